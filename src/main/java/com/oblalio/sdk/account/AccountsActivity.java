package com.oblalio.sdk.account;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.oblalio.sdk.activity.BaseFragmentActivity;

/**
 * The account and security screen. SecurityAccountsFragment fills android.R.id.content and closes
 * the activity from its own title bar.
 */
public class AccountsActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new SecurityAccountsFragment());
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected int getIconImageViewId() {
        return 0;
    }

}
