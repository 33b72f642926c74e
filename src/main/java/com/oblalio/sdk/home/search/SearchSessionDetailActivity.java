/*
 * Shows the messages of one session that matched a search, using a SessionMessageBeanWarp passed
 * in the "warp" extra. Without that extra, it shows a warning tip and closes. Otherwise the title
 * bar shows the session label, the header shows the match count and keyword, and
 * SearchSessionDetailAdapter fills the list. Tapping any row records a user operation and opens
 * the chat screen for that session.
 */
package com.oblalio.sdk.home.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.WindowHelper;

public class SearchSessionDetailActivity extends BaseFragmentActivity {
	
	private ListView content;
	private SearchSessionDetailAdapter adapter;
	
	private SessionMessageBeanWarp wrap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weme_search_session_detail);
		
		// The wrapper must arrive as a Serializable extra under the key "warp"; the rest of
		// onCreate depends on it.
		wrap = (SessionMessageBeanWarp) getIntent().getSerializableExtra("warp");
		if (wrap == null) {
			WindowHelper.showTips(this, getString(R.string.weme_search_session_detail_warning));
			finish();
			return;
		}
		
		TextView groupTex = (TextView) findViewById(R.id.weme_id_search_group_tex);
		
		TextView title = (TextView)findViewById(R.id.weme_title_bar_title);
		
		String sessionName = wrap.getSession().getSessionLabel();
		title.setText(sessionName);
		
		// A null message list counts as 0 in the header text.
		groupTex.setText(getString(R.string.weme_search_session_detail_label,
				wrap.getMessages() == null ? 0 : wrap.getMessages().size(),
						wrap.getKeyword()));
		findViewById(R.id.weme_title_bar_home_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				WindowHelper.exitActivity(SearchSessionDetailActivity.this);
			}
		});
		
		content = (ListView) findViewById(R.id.weme_search_session_detail_list);
		adapter = new SearchSessionDetailAdapter(this, wrap);
		content.setAdapter(adapter);
		
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The clicked position is not used, so every row opens the same session.
				SessionBean session = wrap.getSession();
				
				// The session id is passed to the chat screen as a string.
				String session_id = new StringBuilder(String.valueOf(session.getSession_id())).toString();

				String session_chat_name = session.getSession_name();
				// With no session name, multi-member sessions get a fixed group-chat label and
				// other sessions fall back to their title.
				if(CharHelper.isEmpty(session_chat_name)){
					if(session.isSession_is_multi())
						session_chat_name ="群聊";
					else
						session_chat_name = session.getSession_title();
				}
				
				// The default operation code is kept unless the session is a world session, which
				// uses the CLICK_WORLD_SESSION constant.
				int op=3002;
				if(session.isWorldSession())
				{
					op=UserOperationComm.SessionList.CLICK_WORLD_SESSION;
				}
				else if(session.isPublicSession())
				{
				}
				else if(session.isSession_is_multi())
				{
				}
				UserOperationDao.save2DBEX(SearchSessionDetailActivity.this, op);
				
				Intent mIntent = new Intent(SearchSessionDetailActivity.this, Weme_SessionChatActivity.class);
				// The chat screen receives the id, the display name, and the status, group type,
				// leader and member count read from the SessionBean.
				mIntent.putExtra("session_chat_id", session_id);
				mIntent.putExtra("session_chat_name", session_chat_name);
				mIntent.putExtra("session_session_status", session.getSession_status());
				mIntent.putExtra("session_group_type", session.getGroup_type());
				mIntent.putExtra("session_session_leader", session.getSession_leader());
				mIntent.putExtra("session_member_numbers", session.getSession_member_count());

				WindowHelper.enterNextActivity(SearchSessionDetailActivity.this, mIntent);
				
			}
		});
	}

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_title_bar_app_icon;
	}

}
