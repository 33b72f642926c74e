/*
 * Hosts the email settings flow in one activity, showing one of three pages in the content
 * container: entering a first email, changing a verified email, or waiting for verification.
 * initFragment creates all three pages, gives each the shared listener, and picks the first page
 * from the stored account email and its verified flag. When the fragment manager has restored a
 * page, it reuses that page instead. The listener routes the pages' results. Finishing the entry
 * or change page swaps in the waiting page with the chosen email as its argument, while finishing
 * the waiting page or going back from any page closes the activity.
 */
package com.oblalio.sdk.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;

public class EmailActivity extends BaseFragmentActivity {
    
    /**
     * Pages are matched by reference, so the three fields must point at the instances actually
     * shown. onDone records the email in optEamil before toVerifyFragment reads it.
     */
    private IEmailOperationListener listener = new IEmailOperationListener() {

        @Override
        public void onDone(BaseFragment fragment, String email) {
            optEamil = email;
            if (fragment == emailFragment) {
                toVerifyFragment(true);
            } else if (fragment == emailModifyFragment) {
                toVerifyFragment(true);
            } else if (fragment == emailVerifiedFragment) {
                WindowHelper.exitActivity(EmailActivity.this);
            }
        }

        @Override
        public void onBack(BaseFragment fragment) {
            WindowHelper.exitActivity(EmailActivity.this);
        }
    };
    
    private EmailFragment emailFragment;
    private EmailVerifiedFragment emailVerifiedFragment;
    private EmailModifyFragment emailModifyFragment;
    private BaseFragment currentFragment;
    private String optEamil;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFragment();
    }
    
    @Override
    protected int getIconImageViewId() {
        return 0;
    }
    

    /**
     * 跳转到验证提示页面
     */
    private void toVerifyFragment(boolean isNext) {
        // The arguments are set on the page object before the transaction is committed, so the
        // waiting page finds "email" when its init reads it.
        FragmentTransaction ft = getTransaction(isNext);
        ft.replace(android.R.id.content, emailVerifiedFragment);
        Bundle b = new Bundle();
        b.putString("email", optEamil);
        emailVerifiedFragment.setArguments(b);
        ft.commitAllowingStateLoss();
    }
    
    /**
     * Picks open animations for moving forward and finish animations otherwise; every call shown
     * passes true.
     */
    private FragmentTransaction getTransaction(boolean isNext) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (isNext) {
            ft.setCustomAnimations(R.anim.weme_activity_open_enter, R.anim.weme_activity_open_exit);
        } else {
            ft.setCustomAnimations(R.anim.weme_activity_finish_enter, R.anim.weme_activity_finish_exit);
        }
        return ft;
    }
    
    private void initFragment() {
        this.emailFragment = new EmailFragment();
        this.emailFragment.setListener(listener);
        emailVerifiedFragment = new EmailVerifiedFragment();
        emailVerifiedFragment.setListener(listener);
        emailModifyFragment = new EmailModifyFragment();
        emailModifyFragment.setListener(listener);
        // After recreation the restored page is reused, so the identity checks still match it.
        Fragment restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (restored instanceof EmailVerifiedFragment) {
            emailVerifiedFragment = (EmailVerifiedFragment) restored;
            emailVerifiedFragment.setListener(listener);
        } else if (restored instanceof EmailModifyFragment) {
            emailModifyFragment = (EmailModifyFragment) restored;
            emailModifyFragment.setListener(listener);
        } else if (restored instanceof EmailFragment) {
            emailFragment = (EmailFragment) restored;
            emailFragment.setListener(listener);
        }
        // A restored page is already in the container, so adding another would stack a second page
        // on it. Returning keeps the page the framework rebuilt, along with its own arguments.
        if (restored instanceof BaseFragment) {
            currentFragment = (BaseFragment) restored;
            return;
        }
        String email = UserHelper.getWemeEmail(EmailActivity.this);
        // No stored email leads to the entry page, which gets no arguments.
        if (TextUtils.isEmpty(email)) {
            currentFragment = emailFragment;
        } else {
            if (UserHelper.isVerifiedEmail(this)) {
                currentFragment = emailModifyFragment;
            } else {
                // For an unverified account, the waiting page shows the pending address, or the
                // account email when no pending one is stored.
                currentFragment = emailVerifiedFragment;
                email = UserHelper.getNoVerifiyEmail(getApplicationContext());
                if (TextUtils.isEmpty(email)) {
                    email = UserHelper.getWemeEmail(this);
                }
            }
            Bundle b = new Bundle();
            b.putString("email", email);
            currentFragment.setArguments(b);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(android.R.id.content, currentFragment);
        // commitAllowingStateLoss lets the first page be added even if the activity state was
        // already saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
