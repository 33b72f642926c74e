/*
 * Title bar fragment for the notification screen. onActivityCreated reads the isGetNewNotify
 * argument first, defaulting to true when it is absent, because init_view picks the title text and
 * the read or clear icon from it; the bar also shows the host application's icon. Tapping the back
 * layout finishes the activity with an animation and records user operation 2702.
 */
package com.oblalio.sdk.notify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.WindowHelper;

public class NotifyCenterTitle extends Fragment {

	private TextView title_name;
	private ImageView weme_read_all_iv;
	private RelativeLayout back_layout;
	private boolean isGetNewNotify=true;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init_data();
		init_view();
		init_event();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.weme_layout_notify_center_title, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void init_data(){
		if(getArguments()!=null){
			isGetNewNotify=getArguments().getBoolean("isGetNewNotify", true);
		}
	}
	
	/**
	 * getView is non-null here because onCreateView has already returned the inflated layout.
	 */
	private void init_view(){
		back_layout=(RelativeLayout)getView().findViewById(R.id.weme_back_layout);
		title_name=(TextView)getView().findViewById(R.id.weme_title_name);
		weme_read_all_iv=(ImageView)getView().findViewById(R.id.weme_read_all_iv);
		int resId=R.drawable.weme_group_notify_center_read;
		if(!isGetNewNotify){
			title_name.setText("历史通知");
			resId=R.drawable.weme_group_notify_center_clear;
		}else{
			title_name.setText("通知提醒");
			resId=R.drawable.weme_group_notify_center_read;
		}
		//初始化基本信息
		getView().findViewById(R.id.weme_home_top_bar_img_app_icon).setBackgroundResource(getActivity().getApplicationInfo().icon);
		weme_read_all_iv.setBackgroundResource(resId);
	}

	private void init_event(){
		back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exit();
			}
		});
	}

	/**
	 * Both the finish animation and the operation record go through the host activity.
	 */
	private void exit() {
		WindowHelper.activityFinshAnimation(getActivity(), R.anim.weme_activity_finish_enter, R.anim.weme_activity_finish_exit);
		UserOperationDao.save2DBEX(getActivity(), 2702);//退出通知界面
	}
}
