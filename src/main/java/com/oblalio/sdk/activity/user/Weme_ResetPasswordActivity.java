/*
 * Hosts the password reset flow: it reads the "userid" and "account" extras and passes both in a
 * bundle to a phone-code fragment. That fragment is added to the content area and the back stack
 * on first creation only. Back presses pop any later steps and hand off to WindowHelper when only
 * the root remains.
 */
package com.oblalio.sdk.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;

public class Weme_ResetPasswordActivity extends BaseFragmentActivity {
	FragmentManager fm;
	private ResetPasswordInputPhoneCodeFragment inputPhoneCode;
	private Context mContext;
	private String userId;
	private String account;
	@Override
	protected int getIconImageViewId() {
		return R.id.weme_title_bar_app_icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initDate();
		// On restore the fragment manager brings back the existing fragment itself, so adding
		// another here would duplicate it.
		if (savedInstanceState == null) {
			initFM();
		} else {
			fm = getSupportFragmentManager();
		}
	}

	private void initDate() {
		Intent intent =  getIntent();
		userId = intent.getStringExtra("userid");
		account =intent.getStringExtra("account");
		
	}
	
	private void initFM(){
		
		fm = getSupportFragmentManager();
		inputPhoneCode = new ResetPasswordInputPhoneCodeFragment();
				
		Bundle bundle = new Bundle();
		bundle.putString("userid", userId);
		bundle.putString("account", account);
		
		inputPhoneCode.setArguments(bundle);
		fm.beginTransaction().addToBackStack(inputPhoneCode.getClass().getSimpleName()).add(android.R.id.content, inputPhoneCode).commit();
		
	}
	
	@Override
	public void onBackPressed() {
		PhoneHelper.inputMethodHide(this);
		
		// The root fragment is never popped; a single remaining entry means the helper is called
		// instead.
		if(fm.getBackStackEntryCount()>1){
			fm.popBackStack();
		}else{
			WindowHelper.exitActivity(this);
		}
	}
}
