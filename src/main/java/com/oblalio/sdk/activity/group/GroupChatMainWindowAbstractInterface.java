/*
 * Base activity for a group chat window. On creation it switches the language, reads the chat id
 * from the intent, loads that group from the group database and passes a new fragment transaction
 * to the subclass through add_fragment_view. On each resume it stores the id as the current chat
 * in preferences, cancels every notification and reloads the group. On destroy it resets that
 * preference to "0", but only if it still holds this window's id. Fragments read the id and group
 * through the public getters.
 */
package com.oblalio.sdk.activity.group;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.group.c_group_data;
import com.oblalio.sdk.helper.LanguageHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.utils.PreferencesUtils;

public abstract class GroupChatMainWindowAbstractInterface extends BaseFragmentActivity {
	public Context mContext;
	private FragmentTransaction m_fragment_transtion;
	private String m_chat_u_id; // 对方的id
	private c_group_bean group_bean = null;// 当前群组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that code holding only this object can still reach it as a Context.
		mContext = this;
		this.setContentView(R.layout.weme_group_chat_main_window_layout);
		// initdata must run first, because initview uses m_chat_u_id to look up the group.
		initdata();
		initview();
		init_broadcast();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroy_broadcast();
		// Resets the stored current chat id to "0" once this window is gone, if it still holds this window's id.
		if ((m_chat_u_id + "").equals(PreferencesUtils.getStringValue(GroupChatMainWindowAbstractInterface.this, "key_current_chat_user_id", "0"))) {
			PreferencesUtils.setString(GroupChatMainWindowAbstractInterface.this, "key_current_chat_user_id", "0");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If the intent had no id, m_chat_u_id + "" stores the text "null" rather than an empty
		// value.
		PreferencesUtils.setString(this, "key_current_chat_user_id", m_chat_u_id + "");
		NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancelAll();
		// This lookup passes an extra "0" argument that the lookup in initview does not pass.
		c_group_bean group_bean_temp = c_group_data.get_group_db().getGroup(this, null, UserHelper.getUserid(this), null, m_chat_u_id, null, "0");
		if (group_bean_temp != null) {
			group_bean = group_bean_temp;
		} else {
			// If the group is no longer found, the group loaded earlier is kept and marked with
			// join status "1".
			if (group_bean != null) {
				group_bean.setGroup_join_status("1");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initdata() {
		// 先适应语言
		LanguageHelper.languageSwitch(getApplicationContext());
		m_chat_u_id = getIntent().getStringExtra("key_chat_window_user_receive_id");
	}

	private void initview() {

		group_bean = c_group_data.get_group_db().getGroup(this, null, UserHelper.getUserid(this), null, m_chat_u_id, null);
		start_add_fragment();
	}

	/**
	 * The transaction is not committed here, so add_fragment_view has to commit whatever it adds.
	 */
	private void start_add_fragment() {
		m_fragment_transtion = getSupportFragmentManager().beginTransaction();

		add_fragment_view(m_fragment_transtion);
	}

	public String get_chat_u_id() {
		return m_chat_u_id;
	}

	public c_group_bean get_group_bean() {
		return group_bean;
	}

	public void set_group_bean(c_group_bean group_bean) {
		this.group_bean = group_bean;
	}

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_id_group_chat_main_title_app_icon_img;
	}

	private void init_broadcast() {
	}

	private void destroy_broadcast() {

	}

	public abstract int get_session_type();

	public abstract void add_fragment_view(FragmentTransaction transtion);
}
