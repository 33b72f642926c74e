package com.oblalio.sdk.account;

import android.os.Bundle;

import com.oblalio.sdk.activity.BaseFragmentActivity;

/**
 * Change password, opened from SecurityAccountsFragment with a plain Intent.
 */
public class ChangePwdActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException();
    }

    @Override
    protected int getIconImageViewId() {
        return 0;
    }

}
