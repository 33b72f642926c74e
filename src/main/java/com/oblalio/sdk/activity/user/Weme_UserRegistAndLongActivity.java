/*
 * Opens one of three account fragments, chosen by the "open_type" extra, inside the content area.
 * Each fragment gets the current user id, which comes from UserHelper and not from the intent. The
 * user's stored info is also loaded from the database by that id. As in the other screens, the
 * root fragment sits on the back stack, and back presses pop later steps before exiting through
 * WindowHelper.
 */
package com.oblalio.sdk.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;

public class Weme_UserRegistAndLongActivity extends BaseFragmentActivity {

	private Context mContext;
	private int openType;
	FragmentManager fm;
	private RegisterAndLoginFragment registerAndLogin;
	private PerfectAccountNumberFragment perfectFragment;
	private String userId;
	private BeanUserInfoOneItem userInfo;
	private LoginWemeAccountNumberFragment loginFragment;
	@Override
	protected int getIconImageViewId() {
		return R.id.weme_title_bar_app_icon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		initDate();
		if (savedInstanceState == null) {
			initFM();
		} else {
			fm = getSupportFragmentManager();
		}
	}

	private void initDate() {
		Intent intent =  getIntent();
		// The id read here is the one put into every fragment's bundle, so the fragments work on
		// the signed-in user rather than on a caller-supplied id.
		userId =  UserHelper.getUserid(mContext);
		// A missing extra defaults to 0, which selects the register-and-login fragment.
		openType = intent.getIntExtra("open_type", 0);
		
		userInfo = c_db_help_user_info.user_get_info(mContext, userId);
		
	}
	
	private void initFM(){
		
		fm = getSupportFragmentManager();

		// 0 adds RegisterAndLoginFragment, 1 adds PerfectAccountNumberFragment, and 2 adds
		// LoginWemeAccountNumberFragment. Any other value adds nothing, so the back stack stays
		// empty and the first back press goes straight to the exit branch.
		if(openType==0){
			registerAndLogin = new RegisterAndLoginFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("userid", userId);
			
			registerAndLogin.setArguments(bundle);
			
			fm.beginTransaction().addToBackStack(registerAndLogin.getClass().getSimpleName()).add(android.R.id.content, registerAndLogin).commit();
			
		}else if(openType==1){
			perfectFragment = new PerfectAccountNumberFragment();
					
			Bundle bundle = new Bundle();
			bundle.putString("userid", userId);
			
			perfectFragment.setArguments(bundle);
			fm.beginTransaction().addToBackStack(perfectFragment.getClass().getSimpleName()).add(android.R.id.content, perfectFragment).commit();
			
		}else if(openType==2){
			loginFragment = new LoginWemeAccountNumberFragment();
			
			Bundle bundle = new Bundle();
			bundle.putString("userid", userId);
			
			loginFragment.setArguments(bundle);
			fm.beginTransaction().addToBackStack(loginFragment.getClass().getSimpleName()).add(android.R.id.content, loginFragment).commit();

		}
	}
	
	@Override
	public void onBackPressed() {
		PhoneHelper.inputMethodHide(this);
		
		// The count includes the root fragment, so the screen exits when one entry is left rather
		// than showing an empty content area.
		if(fm.getBackStackEntryCount()>1){
			fm.popBackStack();
		}else{
			WindowHelper.exitActivity(this);
		}
	}
}
