/*
 * Hosts FeedBackFragment and mirrors the about screen: ActionBarInflater swaps the fragment's bar
 * view into the top bar once the fragment reports it created, and the title is set in code. It
 * also records user actions through UserOperationDao for the top-bar close and the back key.
 */
package com.oblalio.sdk.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.view.AndroidFullScreenKeyboardMain;

public class FeedbackActivity extends BaseFragmentActivity {

    private ActionBarInflater barInflater;
    private FeedBackFragment fragment;
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.weme_feedback_activity);
        barInflater = new ActionBarInflater((RelativeLayout) findViewById(R.id.weme_home_top_bar_layout));
        fragment = (FeedBackFragment) getSupportFragmentManager().findFragmentById(R.id.weme_feedback_fragment);
        fragment.setOnViewCureatedListener(new BaseFragment.IViewCreateListener() {

            @Override
            public void onBarViewCreated() {
                // By the time this runs, getBarView returns the close and submit bar that the
                // fragment built in onBarViewCreate.
                barInflater.replaceBar(fragment);
            }
        });
        ((TextView) findViewById(R.id.weme_id_home_top_bar_tv_title)).setText("意见反馈");
        findViewById(R.id.weme_home_top_bar_left_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.exitActivity(FeedbackActivity.this);
                //点击关闭按钮
                UserOperationDao.save2DBEX(FeedbackActivity.this, 6102);
            }
        });
        
        AndroidFullScreenKeyboardMain.assistActivity(this);
    }
   
    public void onBackPressed() {
    	// Keeps the base back handling and then records the action, whereas the top-bar path exits
    	// through WindowHelper.
    	super.onBackPressed();
    	//手机物理关闭按钮
        UserOperationDao.save2DBEX(FeedbackActivity.this, 6104); 
    };

    @Override
    protected boolean isCheckNetwork() {
        return true;
    }

    @Override
    protected int getIconImageViewId() {
        return R.id.weme_home_top_bar_img_app_icon;
    }
}
