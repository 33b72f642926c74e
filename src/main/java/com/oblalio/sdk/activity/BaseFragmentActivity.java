/*
 * Base class for the SDK's activities. It registers each instance with ActivityStackHelper on
 * create and removes it on destroy, and makes sure InitialWemeSdk is initialised. It can also
 * prompt about the network. On every resume it applies the language setting and clears this app's
 * notifications. Subclasses give the id of an icon view through getIconImageViewId, and that view
 * gets the app icon once the layout exists. checkLogin shows a managed dialog whose login button
 * opens the host app's launch activity; dismissing the dialog finishes this activity.
 */
package com.oblalio.sdk.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.oblalio.sdk.InitialWemeSdk;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.helper.ActivityStackHelper;
import com.oblalio.sdk.helper.LanguageHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;

public abstract class BaseFragmentActivity extends FragmentActivity {

    /** 检测是否登录对话框id **/
    protected static final int DIALOG_CHECK_LOGIN = 153;

    /**
     * Return a positive view id to have that view show the app icon; zero or a negative value
     * skips it.
     */
    protected abstract int getIconImageViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the stack holds only activities that are not yet
        // destroyed.
        ActivityStackHelper.getInstance().add(this);

        InitialWemeSdk.getinstance(getApplicationContext());

        // isCheckNetwork returns false by default; subclasses override it to get the network
        // prompt.
        if (isCheckNetwork()) {
            PhoneHelper.checkNetworkAndPrompts(getApplicationContext());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // onPostCreate runs after the subclass's onCreate has set the content view, so
        // findViewById can find the icon view here.
        if (getIconImageViewId() > 0) {
            findViewById(getIconImageViewId()).setBackgroundResource(getApplicationInfo().icon);
        }
    }

    protected boolean isCheckNetwork() {
        return false;
    }

    @Override
    protected void onDestroy() {
        ActivityStackHelper.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ini_activity();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, each time any subclass
        // resumes.
        mNotificationManager.cancelAll();
    }

    /** 初始化操作 **/
    private void ini_activity() {
        // Applying the language on every resume lets a setting changed elsewhere take effect when
        // the user returns.
        LanguageHelper.languageSwitch(getApplicationContext());
    }

    protected boolean isActivityNull() {
        if (BaseFragmentActivity.this == null)
            return true;
        else
            return false;
    }

    /** 检测是否登录，弹出没登录对话框 **/
    protected void checkLogin() {
        if (!UserHelper.isLogin(BaseFragmentActivity.this)) {
            showNoLoginDialog();
        }
    }

    /** 没登陆提示对话框 **/
    private void showNoLoginDialog() {
        // The managed showDialog calls onCreateDialog only the first time for this id and reuses
        // that dialog afterwards.
        showDialog(DIALOG_CHECK_LOGIN);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        CustomDialog mCustomDialog = null;
        switch (id) {
        case DIALOG_CHECK_LOGIN:
            // 没登陆提示
            mCustomDialog = new CustomDialog.Builder(BaseFragmentActivity.this).setMessage("首次使用需先登录游戏。")
                    .setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("登录", new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            backToGameNoFinish();
                        }
                    }).create();
            // Every way of dismissing the dialog finishes the activity: cancel, login or the back
            // key.
            mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    BaseFragmentActivity.this.finish();
                }
            });
            // Touching outside must not dismiss the dialog, because any dismissal would finish the
            // activity.
            mCustomDialog.setCanceledOnTouchOutside(false);
            break;
        }
        // Ids other than DIALOG_CHECK_LOGIN get null.
        return mCustomDialog;
    }

    /** 跳转到游戏，不结束当前页 **/
    protected void backToGameNoFinish() {
        // Records operation code 1012 through UserOperationDao before leaving for the game.
        UserOperationDao.save2DBEX(getApplicationContext(), 1012);

        // Uses the launch intent of this app's own package, which opens the host game's entry
        // activity; finishing happens only through the dialog's dismiss listener.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(intent);
    }
}
