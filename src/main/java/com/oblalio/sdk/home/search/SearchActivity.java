/*
 * A search screen that reruns a local search on every text change and shows the results grouped by
 * category in an ExpandableListView whose groups are held open. searchByKeywrod builds SearchBean
 * groups according to the search_type extra: friends, sessions, groups and topic messages, plus
 * chat records that arrive through a callback. Each result list is cached per keyword. refreshData
 * copies the results into the list shared with SearchAdapter, and the child click handler opens a
 * profile, group, topic reply or chat screen according to the group's typeIndex. When a topic
 * reply screen returns OK, the current keyword's cache entry is dropped and the search runs again.
 */
package com.oblalio.sdk.home.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.activity.tworeply.Weme_TopicTwoReplyActivity;
import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseFragmentActivity {

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_id_title_left_app_icon_img;
	}

	private EditText input;
	private SearchAdapter adapter;
	private ExpandableListView mList;
	private TextView noDataTex;

	private List<SearchBean> data = new ArrayList<SearchBean>();
	private boolean isDestroy;

	/**
	 * Hides the soft keyboard as soon as the user starts dragging the list, when the keyboard is
	 * showing.
	 */
	private AbsListView.OnScrollListener mListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {
			case SCROLL_STATE_FLING:
				break;
			case SCROLL_STATE_IDLE: // 空闲状态
				break;
			case SCROLL_STATE_TOUCH_SCROLL: // 手指触屏状态
				if (PhoneHelper.getInputState(getApplicationContext()) && input != null) {
					PhoneHelper.inputMethodHide(getApplicationContext(), input);
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	
	/**
	 * Read from the "search_type" extra, which defaults to TYPE_ALL. Any other value makes
	 * searchByKeywrod return an empty group list.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_FRIENDS = 1;
	
	private int searchType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchType = getIntent().getIntExtra("search_type", TYPE_ALL);
		searchCache = new HashMap<String, List<SearchBean>>();
		setContentView(R.layout.weme_home_search_activity);
		// Tapping either outer area closes the screen.
		findViewById(R.id.weme_id_home_search_rel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.weme_home_search_content_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		init();
	}

	/**
	 * Set true by onResume and cleared when a result is opened. onPause disables the transition
	 * animation only while it is still true, so opening a result keeps the normal animation.
	 */
	private boolean isBack;

	@Override
	protected void onPause() {
		super.onPause();
		if (isBack) {
			overridePendingTransition(0, 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isBack = true;
	}

	private void init() {
		mList = (ExpandableListView) findViewById(R.id.weme_id_home_search_list);
		noDataTex = (TextView) findViewById(R.id.weme_search_no_data_tex);
		input = (EditText) findViewById(R.id.weme_search_layout_edit);
		input.requestFocus();
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					PhoneHelper.inputMethodHide(SearchActivity.this);
					// The search key hides the keyboard and records operation 1301. Returning
					// false leaves the editor's default handling in place.
					UserOperationDao.save2DBEX(SearchActivity.this, 1301);
				}
				return false;
			}
		});
		input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A null result means the trimmed text is empty. The results panel is then already
				// hidden and the list is not refreshed.
				List<SearchBean> data = searchByKeywrod(s.toString().trim());
				if (data != null) {
					refreshData(data, s.toString().trim());
				}
			}
		});
		// This listener and the collapse listener below both re-expand any group that is not
		// expanded, so tapping a header never leaves it closed.
		mList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (!mList.isGroupExpanded(groupPosition)) {
					mList.expandGroup(groupPosition);
				}
			}
		});
		mList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				if (!mList.isGroupExpanded(groupPosition)) {
					mList.expandGroup(groupPosition);
				}
			}
		});// 保持分组始终展开
		mList.setOnScrollListener(mListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 4352 is the request code used when opening a topic reply. The current keyword is removed
		// from both the cache and the order list, so searchByKeywrod builds fresh results instead
		// of returning the old list.
		if (requestCode == 4352 && resultCode == Activity.RESULT_OK
				&& input != null) {
			if (searchCache != null) {
				searchCache.remove(input.getText().toString().trim());
				keywords.remove(input.getText().toString().trim());
			}
			List<SearchBean> data = searchByKeywrod(input.getText().toString()
					.trim());
			if (data != null) {
				refreshData(data, input.getText().toString().trim());
			}
		}
	}

	/*
	 * 方法名: refreshData 参数: @param data 返回值:void 描述: 刷新数据
	 */
	public void refreshData(List<SearchBean> data, final String keyword) {
		if (data != null && data.size() > 0) {
			noDataTex.setVisibility(View.GONE);
		} else {
			noDataTex.setVisibility(View.VISIBLE);
		}
		// The list is cleared and refilled rather than replaced, because the adapter holds this
		// same list object.
		this.data.clear();
		this.data.addAll(data);
		// The first call creates the adapter and installs the child click listener once. Later
		// calls only update the highlight keyword, notify the adapter and re-expand.
		if (adapter == null) {
			adapter = new SearchAdapter(this, this.data);
			adapter.setKeyword(keyword);
			mList.setAdapter(adapter);
			expandGroup();
			mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					SearchBean item = SearchActivity.this.data
							.get(groupPosition);
					// Clearing isBack keeps the transition animation when the next screen opens.
					isBack = false;
					// typeIndex, not groupPosition, chooses the action, because empty categories
					// add no group and positions shift. 0 opens a friend's space, 1 a group chat,
					// 2 a topic reply (result code 4352), and 3 a session chat. For 4, a
					// chat-record match opens its chat directly when the session has one message,
					// otherwise a detail list carrying the typed keyword.
					switch (item.typeIndex) {
					case 0:
						BeanFriend contact = ((BeanFriend) item.childData
								.get(childPosition));
						EnterActivityHelper
								.enter_space_info(SearchActivity.this, false,
										contact.get_userid());
						break;
					case 1:
						c_group_bean group = (c_group_bean) item.childData
								.get(childPosition);
						String groupId = group.getGroup_id();
						EnterActivityHelper.startChatGroupWindow(
								SearchActivity.this, false, groupId);
						break;
					case 2:
						MessageItem message = (MessageItem) item.childData
								.get(childPosition);
						Intent in = new Intent(getApplicationContext(),
								Weme_TopicTwoReplyActivity.class);
						in.putExtra("n_id", message.getId());
						in.putExtra("from", "messagemanager");
						in.putExtra("is_main_topic", true);
						WindowHelper.enterNextActivityForResult(
								SearchActivity.this, in, 4352);
						break;
					case 3:
						SessionBean sessionBean = (SessionBean) item.childData
								.get(childPosition);
						toSessionChat(sessionBean);
						break;
					case 4:
						SessionMessageBeanWarp wrap = (SessionMessageBeanWarp) item.childData
								.get(childPosition);
						if (wrap.getMessages().size() == 1) {
							toSessionChat(wrap.getSession());
						} else {
							wrap.setKeyword(input.getText().toString());
							toSearchSessionDetail(wrap);
						}
						break;
					default:
						break;
					}
					return true;
				}
			});
		} else {
			adapter.setKeyword(keyword);
			adapter.notifyDataSetChanged();
			expandGroup();
		}
	}

	private void toSearchSessionDetail(SessionMessageBeanWarp warp) {
		Intent intent = new Intent(this, SearchSessionDetailActivity.class);
		intent.putExtra("warp", warp);
		WindowHelper.enterNextActivity(this, intent);
	}

	private void toSessionChat(SessionBean sessionBean) {
		String chatName = sessionBean.getSession_name();
		// With no session name, multi-person sessions are titled "群聊" and others use the session
		// title.
		if (CharHelper.isEmpty(chatName)) {
			if (sessionBean.isSession_is_multi()) {
				chatName = "群聊";
			} else {
				chatName = sessionBean.getSession_title();
			}
		}
		Intent mIntent = new Intent(this, Weme_SessionChatActivity.class);
		// The session id is sent as a String.
		mIntent.putExtra("session_chat_id", sessionBean.getSession_id() + "");
		mIntent.putExtra("session_chat_name", chatName);
		mIntent.putExtra("session_session_status", sessionBean.getSession_status()); // 聊天窗口类型
		mIntent.putExtra("session_group_type", sessionBean.getGroup_type());
		mIntent.putExtra("session_session_leader",
				sessionBean.getSession_leader()); // 多人的
		mIntent.putExtra("session_member_numbers",
				sessionBean.getSession_member_count()); // 多人的
		WindowHelper.enterNextActivity(this, mIntent);
	}

	/**
	 * 方法名: expandGroup 返回值:void 描述: 展开所有列表
	 */
	public void expandGroup() {
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				mList.expandGroup(i);
			}
		}
	}

	/**
	 * Records keywords in the order they were first searched, so the oldest can be evicted from
	 * searchCache.
	 */
	private List<String> keywords = new ArrayList<String>();
	private Map<String, List<SearchBean>> searchCache;
	private static final int MAX_CACHE = 20;

	/**
	 * Returns null for an empty keyword and hides the results panel. Otherwise it returns the
	 * cached list or builds and caches a new one. At most 20 keywords are kept: the 21st distinct
	 * keyword pushes the size to 21, and keywords.remove(0) evicts the first one. Cache hits do
	 * not reorder the list, so eviction is first in, first out.
	 */
	private List<SearchBean> searchByKeywrod(String keyword) {
		List<SearchBean> data = null;
		if (TextUtils.isEmpty(keyword)) {
			findViewById(R.id.weme_home_search_content_rel).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.weme_home_search_content_rel).setVisibility(
					View.VISIBLE);
			data = new ArrayList<SearchBean>();
			if (searchCache.containsKey(keyword)) {
				data = searchCache.get(keyword);
			} else {
				keywords.add(keyword);
				// Groups are appended in this order, so results show friends, group chats, topics
				// and topic content, with chat records added when their callback arrives.
				if (searchType == TYPE_ALL) {
					loadFriends(keyword, data);
					loadSession(keyword, data);
					loadGroups(keyword, data);
					loadMessageContents(keyword, data);
					loadSessionContent(keyword, data);
				} else if (searchType == TYPE_FRIENDS) {
					loadFriends(keyword, data);
				}
				// The list is cached before the chat-record callback runs. Because the callback
				// appends to this same list object, a later cache hit includes that group.
				searchCache.put(keyword, data);
				if (searchCache.size() > MAX_CACHE) {
					String key = keywords.remove(0);
					searchCache.remove(key);
				}
			}
		}
		return data;
	}

	private void loadFriends(String keyword, List<SearchBean> data) {
		if (!DisableHelper.isDisabled(this, DisableHelper.DISABLE_FRIEND)) {
			List<BeanFriend> contacts = SearchDataHelper
					.getAllLocalFriendsByKeyword(this,
							UserHelper.getUserid(this), keyword);
			// A category with no matches adds no group.
			if (contacts != null && contacts.size() > 0) {
				SearchBean bean = new SearchBean();
				bean.typeIndex = 0;
				bean.typeName = "好友";
				bean.childData = contacts;
				data.add(bean);
			}
		}
	}

	private void loadGroups(String keyword, List<SearchBean> data) {
		if (!DisableHelper.isDisabled(this, DisableHelper.DISABLE_GROUP)) {
			List<c_group_bean> groups = SearchDataHelper.getGroupList(this,
					UserHelper.getUserid(this), keyword);
			if (groups != null && groups.size() > 0) {
				SearchBean bean = new SearchBean();
				bean.typeIndex = 1;
				bean.typeName = "话题";
				bean.childData = groups;
				data.add(bean);
			}
		}
	}

	public void loadMessageContents(String keyword, List<SearchBean> data) {
		// Topic content is gated by the same group flag as loadGroups.
		if (!DisableHelper.isDisabled(this, DisableHelper.DISABLE_GROUP)) {
			List<MessageItem> groups = SearchDataHelper.getMessageContents(
					this, keyword);
			if (groups != null && groups.size() > 0) {
				SearchBean bean = new SearchBean();
				bean.typeIndex = 2;
				bean.typeName = "话题内容";
				bean.childData = groups;
				data.add(bean);
			}
		}
	}

	private void loadSession(String keyword, List<SearchBean> data) {
		if (!DisableHelper.isDisabled(this, DisableHelper.DISABLE_CHAT)) {
			List<SessionBean> sessions = SearchDataHelper.getSessionList(this,
					keyword);
			if (sessions != null && sessions.size() > 0) {
				SearchBean bean = new SearchBean();
				bean.typeIndex = 3;
				bean.typeName = "群聊";
				bean.childData = sessions;
				data.add(bean);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the chat-record callback skip its work after the screen is destroyed.
		isDestroy = true;
	}

	/**
	 * The chat-record group is created empty and filled only when the callback reports success
	 * with a non-empty list. If the adapter still shows this same keyword, the group is also added
	 * to the displayed list and expanded. It is always added to the list passed in, which is the
	 * one stored in the cache.
	 */
	private void loadSessionContent(final String keyword,
			final List<SearchBean> data) {
		if (!DisableHelper.isDisabled(this, DisableHelper.DISABLE_CHAT)) {
			final SearchBean bean = new SearchBean();
			bean.typeIndex = 4;
			bean.typeName = "聊天记录";
			SearchDataHelper.requestSessionContents(this, keyword,
					UserHelper.getUserid(this),
					new SearchDataHelper.ISessionContentCallback() {
						@Override
						public void onLoaded(boolean isSucceed,
								List<SessionMessageBeanWarp> sessionWraps) {
							if (!isDestroy) {
								if (isSucceed) {
									if (sessionWraps != null
											&& !sessionWraps.isEmpty()) {
										bean.childData = sessionWraps;
										bean.isLoaded = true;
										if (adapter.getKeyword().equals(keyword)) {
											SearchActivity.this.data.add(bean);
											adapter.setKeyword(keyword);
											expandGroup();
											LLog.w(SearchActivity.class
													.getSimpleName(),
													"loaded..............");
										}
										data.add(bean);
									}
								}
							}
						}
					});
		}
	}

}
