/*
 * Shows the notification center: it reads from the launching intent whether to fetch new
 * notifications, then adds a title fragment and a list fragment to two containers of its layout,
 * both sharing one argument bundle. Back and the title bar's left button both leave through
 * WindowHelper.exitActivity, activity results are passed on to the list fragment, and readAll is
 * called on that fragment when the activity is destroyed.
 */
package com.oblalio.sdk.notify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;

/**
 * 通知中心 Activity，包含2个Fragment：1.NotifyCenterTitle上部标题栏 2
 * NotifyCenterFragment 通知中心
 *
 */
public class Weme_NotifyCenterActivity extends BaseFragmentActivity {
    private NotifyCenterTitle topFragment;
    private NotifyCenterFragment mNotificationFragment;
    /**
     * Defaults to true when the intent lacks the extra; both fragments receive it under the same
     * key.
     */
    private boolean isGetNewNotify = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends dispatch code 32 with an empty payload before any view is set up.
        NotifyDispatch.getInstance(getApplicationContext()).disptchNotifyCallback(32,"");

        int weme_home_activity=R.layout.weme_notify_center_activity;
        setContentView(weme_home_activity);
        initView();
        // initDatas must run before initFragment, because the bundle built there copies
        // isGetNewNotify at that moment.
        initDatas();
        // On a restore the fragment manager re-adds the saved fragments, so only the list fragment
        // is looked up, by the tag initFragment used; topFragment stays null in that case.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            mNotificationFragment = (NotifyCenterFragment) getSupportFragmentManager().findFragmentByTag("NotifyCenterFragment");
        }
        try {
            // The flag is read by reflection and any failure is swallowed, leaving the window
            // flags unchanged when the field can't be read.
            getWindow().addFlags(WindowManager.LayoutParams.class.getField(
                    "FLAG_NEEDS_MENU_KEY").getInt(null));
        } catch (Exception e) {
        }

    }

    private void initDatas() {
        isGetNewNotify = getIntent().getBooleanExtra("isGetNewNotify", true);
    }

    /**
     * 绑定Fragment页面
     */
    private void initFragment() {
        topFragment = new NotifyCenterTitle();
        mNotificationFragment = new NotifyCenterFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isGetNewNotify", isGetNewNotify);
        mNotificationFragment.setArguments(bundle);
        topFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        int weme_home_top_bar_layout=R.id.weme_home_top_bar_layout;
        int weme_id_slidingmenu_home_activity_frame=R.id.weme_id_slidingmenu_home_activity_frame;
        ft.add(weme_home_top_bar_layout, topFragment, "NotifyCenterTitle");
        ft.add(weme_id_slidingmenu_home_activity_frame, mNotificationFragment,
                "NotifyCenterFragment");
        // Allowing state loss means this doesn't throw if state was already saved, at the cost
        // that the transaction may be dropped.
        ft.commitAllowingStateLoss();
    }

    private void initView() {
        int weme_home_top_bar_left_layout=R.id.weme_home_top_bar_left_layout;
        findViewById(weme_home_top_bar_left_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exit();
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected int getIconImageViewId() {
        return R.id.weme_home_top_bar_img_app_icon;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tag lookup on restore can return null, hence the check before readAll.
        if (mNotificationFragment != null)
            mNotificationFragment.readAll();
    }





    @Override
    public void onBackPressed() {
        // The default back handling runs first, then code 2703 is saved through UserOperationDao
        // before exit is called.
        super.onBackPressed();
        UserOperationDao
                .save2DBEX(Weme_NotifyCenterActivity.this, 2703);
        exit();
    }

    private void exit(){
        WindowHelper.exitActivity(this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the fragment only while it is attached to this activity.
        if (mNotificationFragment != null
                && mNotificationFragment.isAdded()) {
            mNotificationFragment.onActivityResult(requestCode, resultCode,
                    data);
        }
    }

}
