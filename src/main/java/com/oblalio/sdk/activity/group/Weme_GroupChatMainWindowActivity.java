/*
 * Sets up the group chat screen: onCreate reads three string extras from the launching Intent, and
 * two of them are exposed through getters. When handed a FragmentTransaction, add_fragment_view
 * places a title fragment, a message list fragment and a reply input fragment into their
 * containers. Both the title and the list fragments get the id from the inherited get_chat_u_id().
 * The back key records a user operation and then closes the activity, with or without a finish
 * animation depending on the stored "black_activity_name" extra.
 */
package com.oblalio.sdk.activity.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.oblalio.sdk.R;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.view.AndroidFullScreenKeyboardBug;

public class Weme_GroupChatMainWindowActivity extends GroupChatMainWindowAbstractInterface {

	private GroupChatMainWindowTitleItem m_fragment_titile;
	private GroupChatMainWindowMiddleListView middleListView;
	private GroupChatMainWindowReplyBottomInput replyBottomInput;
	private String top_name;
	private String come_frome;
	private String BROWSER_GOTO_CHAT_WINDOW;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		// getStringExtra returns null for any missing extra, so each field may be null; exit()
		// treats a null BROWSER_GOTO_CHAT_WINDOW as the animated case.
		initChatData(in);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 初始化基本数据
	 * 
	 * @param in
	 *            聊天窗口的基本参数
	 */
	private void initChatData(Intent in) {
		top_name = in.getStringExtra("key_chat_top_name");
		come_frome = in.getStringExtra("key_come_frome");
		BROWSER_GOTO_CHAT_WINDOW = in.getStringExtra("black_activity_name");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onBackPressed() {
		// The operation is saved before exit() so the record is written while the activity is
		// still alive.
		UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicSysBackKey);
		exit();
	}
	
	private void exit() {
		// The finish animation runs only when the "black_activity_name" extra is absent or is not
		// "GOTO_HomeActivity_HomeFragment". Otherwise the activity finishes without that animation.
		if(BROWSER_GOTO_CHAT_WINDOW == null || ! BROWSER_GOTO_CHAT_WINDOW.equals("GOTO_HomeActivity_HomeFragment"))
			WindowHelper.activityFinshAnimation(this, R.anim.weme_activity_finish_enter, R.anim.weme_activity_finish_exit);
		else
			finish();
	}
	
	public String get_come_frome(){
		return come_frome;
	}
	
	public String get_top_name(){
		return top_name;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected boolean isCheckNetwork() {
		return true;
	}

	@Override
	public void add_fragment_view(FragmentTransaction fm) {
		m_fragment_titile = new GroupChatMainWindowTitleItem();
		middleListView = new GroupChatMainWindowMiddleListView();
		Bundle bundleList = new Bundle();
		bundleList.putString("group_id", get_chat_u_id());
		middleListView.setArguments(bundleList);
		replyBottomInput = new GroupChatMainWindowReplyBottomInput();
		// The keyboard helper is attached only once the input fragment reports its view as
		// created, because it needs the bottom input container found by findViewById.
		replyBottomInput.setOnViewCureatedListener(new BaseFragment.IViewCreateListener() {
			
			@Override
			public void onBarViewCreated() {
				AndroidFullScreenKeyboardBug.assistActivity(
						Weme_GroupChatMainWindowActivity.this, findViewById(R.id.weme_fl_group_chat_main_window_bottom_input));
			}
		});
		// The title fragment receives the id under "key_group_id" plus group_flag "1", while the
		// list fragment above receives it under "group_id"; each fragment reads its own key.
		Bundle bundle = new Bundle();
		bundle.putString("key_group_id", get_chat_u_id());
		bundle.putString("group_flag", "1");
		m_fragment_titile.setArguments(bundle);
		// With a null transaction the fragments are still built and the fields set, but nothing is
		// attached or committed.
		if (fm != null) {
			fm.replace(R.id.weme_id_group_chat_main_window_titile, m_fragment_titile);
			fm.replace(R.id.weme_id_group_chat_main_window_middle_listview, middleListView);
			fm.replace(R.id.weme_fl_group_chat_main_window_bottom_input, replyBottomInput);
			fm.commit();
		}
	}

	@Override
	public int get_session_type() {
		// Group chat reports session type 1 to the base class.
		return 1;
	}

}
