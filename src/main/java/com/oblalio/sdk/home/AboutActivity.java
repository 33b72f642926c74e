/*
 * Hosts the static about page: the layout's AboutFragment is looked up, and once it reports its
 * bar view created, ActionBarInflater swaps that bar into the top-bar layout. The title is set in
 * code, and both the top-bar left area and the back key leave through WindowHelper.exitActivity.
 */
package com.oblalio.sdk.home;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.WindowHelper;

public class AboutActivity extends BaseFragmentActivity {

    private ActionBarInflater barInflater;
    private AboutFragment fragment;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weme_about_activity);
        // The inflater must exist before the fragment's callback below can fire, because that
        // callback uses it.
        barInflater = new ActionBarInflater((RelativeLayout) findViewById(R.id.weme_home_top_bar_layout));
        fragment = (AboutFragment) getSupportFragmentManager().findFragmentById(R.id.weme_about_fragment);
        fragment.setOnViewCureatedListener(new BaseFragment.IViewCreateListener() {

            public void onBarViewCreated() {
                barInflater.replaceBar(fragment);
            }
        });
        ((TextView) findViewById(R.id.weme_id_home_top_bar_tv_title)).setText("关于我们");
        findViewById(R.id.weme_home_top_bar_left_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.exitActivity(AboutActivity.this);
            }
        });
    }

    /**
     * Does not call super, so the back key takes the same exit path as the top-bar left button.
     */
    public void onBackPressed() {
        WindowHelper.exitActivity(this);
    };

    @Override
    protected int getIconImageViewId() {
        return R.id.weme_home_top_bar_img_app_icon;
    }

}
