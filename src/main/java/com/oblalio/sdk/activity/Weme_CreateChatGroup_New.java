/*
 * Screen for picking friends to start a new group chat or add them to an existing one. onCreate
 * reads preselected user ids and an optional chat id from the intent, builds the list, index bar
 * and title buttons, then loads friends asynchronously through ContactLoader. Tapping a row
 * toggles the friend's selection flag and the adapter's selected set, and the adapter reports
 * changes back to update the count on the right button. Pressing that button joins the ids into a
 * comma list and posts either a create or a join request. A parsed response is saved through
 * SessionDao and passed to mHandler, which closes this screen and opens the chat; leaving with a
 * selection first asks for confirmation in a managed dialog.
 */
package com.oblalio.sdk.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.adapter.CreateChatAdapterNew;
import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.fragment.SearchViewFragment;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.home.contact.ContactLoader;
import com.oblalio.sdk.home.contact.ContactRightView;
import com.oblalio.sdk.home.search.SearchDataHelper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.utils.AnimationListenerAdapter;
import com.oblalio.sdk.utils.AvoidLeakHandler;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起群聊的页面
 *
 */
public class Weme_CreateChatGroup_New extends BaseFragmentActivity implements
		SearchViewFragment.OnSearchViewInputChanged, CreateChatAdapterNew.OnSelectedUsersChangedListener,
		ContactRightView.OnIndexerChangedListener {
	
	private static final String TAG = Weme_CreateChatGroup_New.class.getSimpleName();
	
	private ImageView comm_img_change_view;
	private RelativeLayout comm_top_right_relat, comm_back_relat;
	private TextView comm_tops_right_btn, comm_tops_text;
	private View comm_tops_right_btn_rl;

	private ListView seach_result_listview;
	private View mLoadingView;
	private CreateChatAdapterNew adapter;
	
	/**
	 * Backing list handed to the adapter at construction; the item click listener reads and writes
	 * selection flags in it by the clicked row's position.
	 */
	private List<BeanFriend> friends;
	/**
	 * Ids for the managed dialogs built in onCreateDialog: the spinner shown during requests and
	 * the give-up confirmation.
	 */
	private static final int ID_PROGRESS = 1;
	private static final int ID_EXIT = 2;
	/**
	 * User ids passed in under key_user_ids; onCreate replaces a missing extra with an empty list,
	 * so it is never null when given to the adapter.
	 */
	private List<String> keepSelectedUsers;
	/**
	 * Null or empty means a new group is created on confirm; otherwise the selected users are
	 * added to this group. initData overwrites it from the session_chat_id extra, which can leave
	 * it null.
	 */
	private String chatID = "";
	private ContactRightView indexerView;


	{
		// The instance initializer runs before onCreate, so the list exists when initView builds
		// the adapter around it.
		friends = new ArrayList<BeanFriend>();
	}


	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.weme_fans_or_follow_new);

		Intent data = getIntent();
		keepSelectedUsers = data.getStringArrayListExtra("key_user_ids");
		if (keepSelectedUsers == null) {
			keepSelectedUsers = new ArrayList<String>();
		}

		// initView must run first: the loader callback started in initData and refreshData use the
		// adapter, list view and loading view it assigns.
		initView();
		initData();
    }


    void initView() {
    	findViewById(R.id.weme_id_title_right_succeed_img).setVisibility(View.GONE);
    	comm_tops_text = (TextView) findViewById(R.id.weme_id_title_left_show_tv);
		comm_img_change_view = (ImageView) findViewById(R.id.weme_id_title_left_change_img);
		comm_img_change_view.setImageResource(R.drawable.weme_comm_back);
		comm_back_relat = (RelativeLayout) findViewById(R.id.weme_id_title_left_back_rl);
		
		indexerView = (ContactRightView) findViewById(R.id.weme_contact_right_bar);
		indexerView.indexForCreateChatGroup();

		comm_top_right_relat = (RelativeLayout) findViewById(R.id.weme_id_comm_title_right_rl);
		comm_tops_right_btn = (TextView) findViewById(R.id.weme_id_title_right_succeed_btn);
		comm_tops_right_btn_rl = findViewById(R.id.weme_id_photo_gallery_list_send_btn);
		// Clear the counter text; onSelectedUsersChanged later writes the number of selected users
		// here.
		comm_tops_right_btn.setText(null);

		mLoadingView = findViewById(R.id.weme_loading_view);

		
		seach_result_listview = (ListView) findViewById(R.id.weme_seach_result_listview);
		// Hide the soft keyboard on any touch of the list; returning false lets the list still
		// scroll and receive item clicks.
		seach_result_listview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				PhoneHelper.inputMethodHide(Weme_CreateChatGroup_New.this);
				return false;
			}
		});
		
		seach_result_listview.setOnItemClickListener(onItemClickListener);
		
		adapter = new CreateChatAdapterNew(this, friends, false);
		adapter.setOnSelectedUsersChangedListener(this);
		adapter.setKeepSelectedUsers(keepSelectedUsers);
		seach_result_listview.setAdapter(adapter);

		comm_top_right_relat.setVisibility(View.VISIBLE);

		comm_back_relat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(Weme_CreateChatGroup_New.this, UserOperationComm.SessionCreate.CLICK_LEFT_BACK);
				exitActivity();
			}
		});

		// Confirm checks the network first, then rebuilds resultStr from the adapter's selection;
		// nothing is sent when no user is selected. chatID is read at click time, so it reflects
		// the value set in initData.
		comm_tops_right_btn_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserOperationDao.save2DBEX(Weme_CreateChatGroup_New.this, UserOperationComm.SessionCreate.CLICK_RIGHT_BUTTON);
				if (!PhoneHelper.isNetworkOk(Weme_CreateChatGroup_New.this)) {
					WindowHelper.showTips(Weme_CreateChatGroup_New.this, "没有可用网络");
					return;
				}
				convertList2String();
				if(resultStr!=null && resultStr.length() > 0)
				{
					if(CharHelper.isNull(chatID))
						createChatGroup();
					else
						joinChatGroup();
					
				}
			}
		});
		
		indexerView.setOnIndexerChangedListener(this);
	}
	
	private void initData() {

		chatID = super.getIntent().getStringExtra("session_chat_id");

		comm_tops_text.setText("发起聊天");

		
		ContactLoader.getInstance().loadAllFriends(this, UserHelper.getUserid(this), new ContactLoader.LoaderCallback() {
			
			@Override
			public void loaderFriend(List<BeanFriend> data, int endCode) {
				// A null or empty result only hides the loading view and shows a tip; the adapter
				// keeps whatever rows it already had.
				if(data != null && data.size() > 0) { 
					refreshData(data);													
				} else {
					mLoadingView.setVisibility(View.GONE);
					seach_result_listview.setVisibility(View.VISIBLE);
					WindowHelper.showTips(Weme_CreateChatGroup_New.this, "暂时没有好友");
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(indexerView != null)
		{
			indexerView.destory();
		}
	}
	
	@Override
	public void onBackPressed() {
		UserOperationDao.save2DBEX(this, UserOperationComm.SessionCreate.CLICK_BACK);
		exitActivity();
	}

	/**
	 * 退出Actity
	 */
	private void exitActivity() {
		// Asks before leaving only when the adapter has at least one selected user; with no
		// selection, or no adapter, the screen closes at once.
		if (adapter != null) {
			List<String> selectedUsers = adapter.getSelectedUsers();
			if (selectedUsers != null && selectedUsers.size() > 0) {
				UserOperationDao.save2DBEX(this, UserOperationComm.SessionCreate.SHOW_GIVE_UP_EDIT_DIALOG);
				super.showDialog(ID_EXIT);
			} else {
				WindowHelper.exitActivity(this);
			}
		} else {
			WindowHelper.exitActivity(this);
		}
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			
			
			// Read the id now, since the animation callbacks below run later.
			final String user_id = friends.get(position).get_userid();
			UserOperationDao.save2DBEX(Weme_CreateChatGroup_New.this, UserOperationComm.SessionCreate.CLICK_SEARCH_RESULT);
			Animation a = AnimationUtils.loadAnimation(view.getContext(), R.anim.weme_anim_user_selection_scale);
			final View itemView = view;
			// Animation start flips the checkbox image to the state the row is about to have;
			// animation end updates the flag and the adapter's selected set, then re-sorts. toggle
			// receives false when selecting and true when deselecting.
			a.setAnimationListener(new AnimationListenerAdapter() {
				@Override
				public void onAnimationStart(Animation animation) {
					View img = itemView.findViewById(R.id.weme_create_chat_img_add);
					if (img != null && img instanceof ImageView) {
						int res = R.drawable.weme_checkbox_pressed;
						if (friends.get(position).getIsSelected() == 1) {
							res = R.drawable.weme_checkbox_normal;
						}
						((ImageView) img).setImageResource(res);
					}
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if (friends.get(position).getIsSelected()  == 0) {
						friends.get(position).setIsSelected(1);
						adapter.toggle(false, user_id);
					} else {
						friends.get(position).setIsSelected(0);
						adapter.toggle(true, user_id);
					}
					adapter.resortItems();
				}
			});
			// Only selecting is animated; a row whose flag is not 0 is cleared to 0 and removed
			// from the selection immediately.
			if (friends.get(position).getIsSelected() == 0) {
				itemView.findViewById(R.id.weme_create_chat_img_add).startAnimation(a);
			} else {
				if (friends.get(position).getIsSelected() == 0) {
					friends.get(position).setIsSelected(1);
					adapter.toggle(false, user_id);
				} else {
					friends.get(position).setIsSelected(0);
					adapter.toggle(true, user_id);
				}
				adapter.resortItems();
			}
		}

	};
	
	/**
	 * Orders friends by sort key; if either key is empty the pair counts as equal, so "" against
	 * "b" gives 0.
	 */
	Comparator<BeanFriend> comparator = new Comparator<BeanFriend>() {
		public int compare(BeanFriend o1, BeanFriend o2) {
			if (TextUtils.isEmpty(o1.getSortKey()) || TextUtils.isEmpty(o2.getSortKey())) {
				return 0;
			} else {
				return o1.getSortKey().compareTo(o2.getSortKey());
			}
		}
	};

	private void createChatGroup()
	{				
		// Request body: the current user id plus members, the comma-joined ids built by
		// convertList2String.
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("userid", UserHelper.getUserid(getApplicationContext()));
		o_map.put("members", resultStr);
		
		showLoadingDialog("正在创建讨论组...");
		// Posts to the URL that HttpWrapper.getWhUrl builds for 1201; the spinner opened above is
		// closed here on an error, a missing content object or a parse failure, and by mHandler on
		// success.
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(1201), o_map, new IHttpClientPost(){

			public void hcpoOk(String strOk) {
				if (isActivityNull())
				{
					return;
				}
			    
				try
				{
					JSONObject json=new JSONObject(strOk);
					if (json == null)
						return;
					
					if(Weme_CreateChatGroup_New.this != null)
					{
						// Session data sits under content; without it the request is treated as
						// failed and only the spinner is closed.
						json = json.optJSONObject("content");
						if (json == null)
						{
							displayLoadingDialog();
							return;
						}
						SessionBean bean = new SessionBean(json);					
						
						// Save the new session locally, then post it as message 0 so mHandler
						// performs the navigation.
						SessionDao.saveSesion2DBEX(Weme_CreateChatGroup_New.this, bean);
						mHandler.obtainMessage(0, bean).sendToTarget();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					displayLoadingDialog();
				}
			}

			public void hcpoError(String errorStr) {
				if (isActivityNull())
			    {
			    	return;
			    }
				
				displayLoadingDialog();
			}});
	}

	private void joinChatGroup()
	{				
		HashMap<String, Object> o_map = new HashMap<String, Object>();
		o_map.put("userid", UserHelper.getUserid(getApplicationContext()));
		o_map.put("members", resultStr);
		// Same body as createChatGroup plus group_id, sent to the URL built for 1202.
		o_map.put("group_id", chatID);

		showLoadingDialog("正在加入讨论组...");
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(1202), o_map, new IHttpClientPost(){

			public void hcpoOk(String strOk) {
				if (isActivityNull()) {
			    	return;
			    }
				
				try
				{
					JSONObject json=new JSONObject(strOk);
					if (json == null)
						return;
					
					json = json.optJSONObject("content");
					
					if(json != null)
					{

						// Kept in a field so the worker thread can read it; the save runs on a new
						// thread and message 0 is posted from there rather than from this
						// callback.
						session = new SessionBean(json);
						new Thread(new Runnable(){
							
							@Override
							public void run() {
								if(Weme_CreateChatGroup_New.this != null)
								{
									SessionDao.saveSesion2DBEX(Weme_CreateChatGroup_New.this, session);
									mHandler.obtainMessage(0, session).sendToTarget();									
								}
							}
						}).start();
					}						
					else
					{
						displayLoadingDialog();
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
					displayLoadingDialog();
				}
				
			}

			public void hcpoError(String errorStr) {
				if (isActivityNull())
			    {
			    	return;
			    }
				
				displayLoadingDialog();
			}});
	}
	
	/**
	 * Comma-separated selected ids, rebuilt by convertList2String before each request.
	 */
	private String resultStr = "";
	private SessionBean session = null;

	/**
	 * Handles message 0 from both requests: closes the spinner, broadcasts the prefixed update
	 * action so session views can refresh, finishes this screen and opens Weme_SessionChatActivity
	 * with the session's id, name and member count.
	 */
	private Handler mHandler = new AvoidLeakHandler<Weme_CreateChatGroup_New>(this) {
		@Override
		protected void handleMessageEx(Message msg, Weme_CreateChatGroup_New object) {
			// object is the activity reference supplied by AvoidLeakHandler; when it is null the
			// message is dropped.
			if(object == null) return;
			switch (msg.what) {
			case 0:
				displayLoadingDialog();
				Intent nIntent = new Intent();
				nIntent.setAction(AppDefine.addPrefix(getApplicationContext(), "define_broadcast_session_fragment_update_last_message"));
				object.sendBroadcast(nIntent);

				object.finish();
				SessionBean session = (SessionBean) msg.obj;
				String groupId = String.valueOf(session.getSession_id()); 
				String chatName = session.getSession_name();

				Intent mIntent = new Intent(object, Weme_SessionChatActivity.class);
				mIntent.putExtra("session_chat_id", groupId);
				mIntent.putExtra("session_chat_name", chatName);
				mIntent.putExtra("session_member_numbers", session.getSession_member_count());
				WindowHelper.enterNextActivity(object, mIntent);
				break;
			default:
				break;
			}
		}

	};
	
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch ( id ) {
		case ID_PROGRESS:
			dialog = c_my_dialog.getWeakSpinnerDialog(this);
			break;
		case ID_EXIT:
			// Confirmation raised by exitActivity; OK logs the give-up click and closes the
			// screen, cancel only dismisses the dialog.
			dialog = new CustomDialog.Builder(this)
							.setMessage(R.string.weme_create_chat_exit_hint)
							.setNegativeButton(android.R.string.cancel
									, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
							})
							.setPositiveButton(android.R.string.ok
									, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											UserOperationDao.save2DBEX(Weme_CreateChatGroup_New.this, UserOperationComm.SessionCreate.CLICK_GIVE_UP_BUTTON);
											dialog.dismiss();
											WindowHelper.exitActivity(Weme_CreateChatGroup_New.this);
										}
							})
							.create();
			break;
		}
		return dialog;
	}
	
	private void showLoadingDialog(String content) {
		// Shows the managed spinner for a running request; displayLoadingDialog closes it.
		super.showDialog(ID_PROGRESS);
	}
	
	private void displayLoadingDialog() {
		super.dismissDialog(ID_PROGRESS);
	}

	/**
	 * 把list转成字符串
	 */
	private void convertList2String()
	{
		// Ids are appended with a comma after each one, so the selection 12 and 34 first gives
		// "12,34,".
		StringBuffer sb = new StringBuffer();
		if (adapter != null) {
			List<String> allSelectedUsers = adapter.getSelectedUsers();
			for (String id : allSelectedUsers) {
				sb.append(id).append(",");
			}
		}
		if (sb.length() > 0) {
			// Drop the trailing comma, turning "12,34," into "12,34"; an empty selection leaves
			// resultStr empty, which the confirm handler treats as nothing to send.
			resultStr = sb.substring(0, sb.length() - 1).toString();
		} else {
			resultStr = sb.toString();
		}
	}
	
	private void refreshData(List<BeanFriend> data) {
		// BeanFriend.friendFilter decides which friends are listed; if it returns none, existing
		// rows are kept and only the loading view is hidden.
		List<BeanFriend> list = BeanFriend.friendFilter(data);
		if (list.size() > 0) {
			friends.clear();
			adapter.addAll(list);
			// Re-apply the preselected ids after adding rows so their selection covers the new
			// data.
			adapter.setKeepSelectedUsers(keepSelectedUsers);
			adapter.notifyDataSetChanged();
		}
		mLoadingView.setVisibility(View.GONE);
		seach_result_listview.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSelectedUsersChanged(List<String> selectedUsers) {
		// A null list leaves the counter text unchanged but still sets the plain background, the
		// same as an empty selection.
		if (selectedUsers != null) {
			comm_tops_right_btn.setText(String.valueOf(selectedUsers.size()));
		}
		comm_tops_right_btn_rl.setBackgroundResource(
				(selectedUsers == null || selectedUsers.size() == 0) ? 
						R.drawable.weme_actionbar_item_background : 
						R.drawable.weme_actionbar_item_background_select);
	}

	
	/**
	 * Shows either the loading view or the list, never both; each view is skipped if it was not
	 * found.
	 */
	private void showProgress(boolean show) {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (seach_result_listview != null) {
			seach_result_listview.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	
	@Override
	public void onSearchViewInputChanged(Editable input) {
		// The search runs synchronously, so the loading view is shown and hidden within this one
		// call. Keywords are lowercased with Locale.CHINA; an empty input reloads all local
		// friends through the empty keyword.
		showProgress(true);
		UserOperationDao.save2DBEX(this, UserOperationComm.SessionCreate.CLICK_SEARCH);
		if(input.toString().length() > 0)
			showSearchResult(input.toString().toLowerCase(Locale.CHINA));
		else
			resetAdapter();
		showProgress(false);
	}

	/**
	 * 默认搜索结果，显示所有的好友
	 */
	private void resetAdapter() {
		adapter.clear();
		// An empty keyword passed to SearchDataHelper lists every local friend, restoring the
		// unfiltered list after a search is cleared.
		adapter.addAll(SearchDataHelper.getAllLocalFriendsByKeyword(this, UserHelper.getUserid(this), ""));
		adapter.notifyDataSetChanged();
	}

	
	/**
	 * 显示搜索结果
	 * @param input
	 *            输入的关键字
	 */
	private void showSearchResult(CharSequence input) {
		
		adapter.clear();
		// The adapter's rows are replaced by the friends matching the lowercased keyword, then the
		// list is redrawn.
		adapter.addAll(SearchDataHelper.getAllLocalFriendsByKeyword(this, UserHelper.getUserid(this), String.valueOf(input)));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_id_title_left_app_icon_img;
	}


	@Override
	public void OnIndexerChanged(String letter, int index) {
		// The ↑ entry of the index bar scrolls to the first row; any other letter jumps to the
		// adapter's position for it, and a negative position leaves the list where it is.
		if("↑".equals(letter))
		{
			seach_result_listview.setSelection(0);
		}else
		{
			int position = adapter.getIndexPosition(letter);
			
			LLog.i(TAG,String.valueOf(position));
			
			if(position >= 0)
			{
				seach_result_listview.setSelection(adapter.getIndexPosition(letter));
			}
		}
			
	}

}
