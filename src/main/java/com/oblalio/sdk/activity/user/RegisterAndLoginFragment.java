/*
 * Shows the current user's avatar and nickname and offers two choices: a register item that opens
 * PerfectAccountNumberFragment and a login item that opens LoginWemeAccountNumberFragment. Both
 * get the "userid" argument this fragment received and replace the activity's content view on the
 * back stack, so Back returns here, while the title-bar home button closes the whole activity.
 */
package com.oblalio.sdk.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.fragment.ActionbarBaseFragment;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.WindowHelper;

public class RegisterAndLoginFragment extends ActionbarBaseFragment {

	private Context mContext;
	private DisplayImageOptions optionsHead;
	private String userId;
	private BeanUserInfoOneItem userInfo;
	
	private ImageView userHead;
	private TextView userName;
	
	private PerfectAccountNumberFragment pergectFragment; 
	private LoginWemeAccountNumberFragment loginFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(R.layout.weme_register_and_login_activity, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDate();
		initView();
		setDate();
		initEvent();
	}

	/**
	 * Sets the title and loads the user record named by the "userid" argument; without arguments
	 * userId and userInfo stay null.
	 */
	private void initDate() {
		optionsHead = ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE);
		setTitle(R.string.weme_str_user_weme_account_number);
		if (getArguments() != null) {
			userId = getArguments().getString("userid");
			userInfo = c_db_help_user_info.user_get_info(mContext,userId);
		}
	}

	private void initView() {
		View v = getView();
		userHead = (ImageView)v.findViewById(R.id.weme_iv_select_user_head_view);
		userName = (TextView)v.findViewById(R.id.weme_tv_select_user_name_view);
	}
	

	private void setDate() {
		// With no record the nickname and avatar views keep their layout defaults.
		if (userInfo == null) {
			return;
		}
		userName.setText(userInfo.get_nickname());
		String headUrl = CharHelper.headUrl(mContext,userInfo.get_pic_for_user_avatar());
		ImageLoader.getInstance().displayImage(headUrl, userHead,optionsHead);
	}

	private void initEvent() {
		//注册item单击
		View registerAndLogin = getView().findViewById(R.id.weme_ll_register_and_login_register_item);
		registerAndLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new fragment is built on each click and given the same "userid", so the child
				// screen loads the same user record.
				pergectFragment = new PerfectAccountNumberFragment();
				Bundle data = new Bundle();
				data.putString("userid",userId);
				pergectFragment.setArguments(data);
				// The back-stack entry is named after the fragment class; the animations are set
				// before replace so they apply to it, the last two playing when Back pops the
				// entry.
				getFragmentManager().beginTransaction().addToBackStack(pergectFragment.getClass().getSimpleName())
				.setCustomAnimations(R.anim.weme_activity_open_enter,
						R.anim.weme_activity_open_exit,
						R.anim.weme_activity_finish_enter,
						R.anim.weme_activity_finish_exit)
						.replace(android.R.id.content,
								pergectFragment)
								.commit();			
			}
		});
		//登陆item单击
		View login = getView().findViewById(R.id.weme_ll_register_and_login_login_item);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same transaction pattern as the register item, with the login fragment in its
				// place.
				loginFragment = new LoginWemeAccountNumberFragment();
				Bundle data = new Bundle();
				data.putString("userid",userId);
				loginFragment.setArguments(data);
				getFragmentManager().beginTransaction().addToBackStack(loginFragment.getClass().getSimpleName())
				.setCustomAnimations(R.anim.weme_activity_open_enter,
						R.anim.weme_activity_open_exit,
						R.anim.weme_activity_finish_enter,
						R.anim.weme_activity_finish_exit)
						.replace(android.R.id.content,
								loginFragment)
								.commit();		
			}
		});
		View home = getView().findViewById(R.id.weme_title_bar_home_layout);
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the activity rather than popping the back stack, since this fragment is
				// the entry screen of the flow.
				exit();		
			}
		});
	}

	/**
	 * 退出当前界面
	 */
	private void exit() {

		WindowHelper.exitActivity(getActivity());
	}
}
