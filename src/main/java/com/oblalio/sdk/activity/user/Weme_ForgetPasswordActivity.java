/*
 * Hosts the forgot-password flow: on first creation it reads the "userid" extra and adds an input
 * fragment carrying that id to the content area and the back stack. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, closes the screen whenever a
 * "WEME_FORGET_FINISH" broadcast arrives. Back presses pop fragments until only the root entry is
 * left, then exit through WindowHelper and finish.
 */
package com.oblalio.sdk.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;

public class Weme_ForgetPasswordActivity extends BaseFragmentActivity {
	FragmentManager fm;
	ForgetPasswordInputFragment inputFragment;
	private Context mContext;
	private String userId;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != receiver){
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
		}
	}

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_title_bar_app_icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initDate();
		// After a restore the fragment manager recreates the fragments it already held, so only
		// the manager reference is fetched; calling initFM again would stack a second input
		// fragment.
		if (savedInstanceState == null) {
			initFM();
		} else {
			fm = getSupportFragmentManager();
		}
		initReceiver();
	}

	private void initDate() {
		
		userId = getIntent().getStringExtra("userid");
		
	}
	private void initFM(){
		
		fm =getSupportFragmentManager();
		inputFragment = new ForgetPasswordInputFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("userid", userId);
		
		inputFragment.setArguments(bundle);
		// Putting the root fragment on the back stack makes it count as one entry, which is why
		// onBackPressed tests for more than one.
		fm.beginTransaction().addToBackStack(inputFragment.getClass().getSimpleName()).add(android.R.id.content, inputFragment).commit();
		
	}
	/**
	 * Any broadcast matching the filter finishes the activity; the intent's contents are never
	 * read.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	private void initReceiver(){
		
		 // 注册广播
        IntentFilter intentFilter = new IntentFilter("WEME_FORGET_FINISH");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, intentFilter);
		
	}
	@Override
	public void onBackPressed() {
		PhoneHelper.inputMethodHide(this);
		
		// Example: with the input fragment plus one later step the count is 2, so back pops to the
		// input; with only the input left the count is 1 and the activity exits.
		if(fm.getBackStackEntryCount()>1){
			fm.popBackStack();
		}else{
			WindowHelper.exitActivity(this);
			finish();
		}
		
		
	}
}
