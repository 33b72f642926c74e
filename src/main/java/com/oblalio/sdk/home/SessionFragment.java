/*
 * Shows the user's chat sessions in a list and keeps that list in step with local storage and the
 * server. When the activity is ready, the fragment loads sessions from SessionDao, fetches the
 * server list, and registers a broadcast receiver for list refreshes and draft changes. Tapping a
 * row records a statistic and opens the chat screen. Long-pressing a private session opens a
 * dialog whose delete action removes the row, asks the server to delete the group, and marks the
 * session deleted locally if the server agrees. The sessions field is shared by the list adapter,
 * the click handlers, the receiver and the server callback.
 */
package com.oblalio.sdk.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.SessionMessageDraftDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.db.helper.WemeDbHelper;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionFragment extends BaseMenuFragment {
	protected static final String TAG = SessionFragment.class.getSimpleName();
	
	private View view;
	private ListView groupList;
	
	private String userId;

	/**
	 * Row positions from the ListView are used to index this list, so every reload assigns the new
	 * list here and also passes it to the adapter with setDatas.
	 */
	private List<SessionBean> sessions = new ArrayList<>();
	
	private SessionListAdapter sessionAdapter;


	/**
	 * Animates and removes rows. Its callback removes the positions from the adapter and then
	 * refreshes the list.
	 */
	private SwipeDismissListViewTouchListener dismissListener;

	/**
	 * Created on first use and set back to null after its delete action runs, so the next long
	 * press builds a fresh dialog.
	 */
	private c_my_dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept because onActivityCreated looks up the ListView through it.
		return view = inflater.inflate(R.layout.weme_home_session_listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		userId = UserHelper.getUserid(getActivity());

		groupList = (ListView) view.findViewById(R.id.weme_id_home_group_list);
		
		// Local rows fill the list at once, before the server reply arrives and replaces them.
		sessions = SessionDao.getSessions(getActivity());

		sessionAdapter = new SessionListAdapter(getActivity(), sessions);

		dismissListener = new SwipeDismissListViewTouchListener(groupList, new SwipeDismissListViewTouchListener.OnDismissCallback() {
			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions) {
				// The positions arrive sorted high to low. Removing the higher index first keeps
				// the lower indices pointing at the same rows.
				for (int position : reverseSortedPositions) {
					sessionAdapter.removeSession(position);
				}
				sessionAdapter.notifyDataSetChanged();
			}
		});

		// Swipe gestures are switched off here. The delete action in the long-press dialog is the
		// place that calls performDismiss.
		dismissListener.setEnabled(false);

		groupList.setAdapter(sessionAdapter);

		groupList.setOnTouchListener(dismissListener);

		groupList.setOnScrollListener(dismissListener.makeNonSwipeScrollListener());

		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				int statConst = 3002;//私有群聊
			
				// A position at or past the end of sessions does nothing.
				if(position < sessions.size()) {

					SessionBean session = sessions.get(position);
					
					String groupId = "" + session.getSession_id();
					String chatName = session.getSession_name();
					// A session with no name falls back to a group label for multi-member sessions
					// and to its title for one-to-one sessions.
					if(CharHelper.isEmpty(chatName)) {
						if (sessions.get(position).isSession_is_multi()) {
							//私有群聊
							chatName = "群聊";
						} else {
							//单聊
							chatName = session.getSession_title();
						}
					}


					// The statistic starts at 3002. Only world sessions change it, to 3001. The
					// inner branch for private multi-member sessions sets the same 3002, so public
					// and one-to-one sessions also record 3002.
					if(session.isWorldSession()) {
						statConst = 3001;//共有世界频道
					} else {
						if(!session.isPublicSession()) {
							if(session.isSession_is_multi()) {
								//私有群聊
								statConst = 3002;//私有群聊
							} else {
								//单聊
							}
						}
					}
					
					UserOperationDao.save2DBEX(getActivity(), statConst);

					// The chat screen gets the id as a string, together with the name chosen above
					// and the status, group type, leader and member count of the tapped session.
					Intent mIntent = new Intent(getActivity(), Weme_SessionChatActivity.class);
					mIntent.putExtra("session_chat_id", groupId);  //传递群组ID
					mIntent.putExtra("session_chat_name", chatName);   //传递群组名称
					mIntent.putExtra("session_session_status",sessions.get(position).getSession_status());
					mIntent.putExtra("session_group_type",sessions.get(position).getGroup_type());
					mIntent.putExtra("session_session_leader",sessions.get(position).getSession_leader());
					mIntent.putExtra("session_member_numbers",sessions.get(position).getSession_member_count());
					WindowHelper.enterNextActivity(getActivity(), mIntent);
				}
			}
		});
		
		groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				// World and public sessions get no menu. The handler still returns true, which
				// consumes the long press.
				if(!sessionAdapter.getItem(position).isWorldSession() && !sessionAdapter.getItem(position).isPublicSession()) {
					showPopupMenu(position, view);
				}
				return true;
			}
		});

		getServerGroups(getActivity(), userId, false);

		initBroadcast();
	}

	/**
	 * The session is checked again here and once more inside the click handler. The dialog's
	 * delete view gets a new click listener on each call, bound to this position and row.
	 */
	private void showPopupMenu(final int position, final View dismissView) {
		final SessionBean session = sessionAdapter.getItem(position);
		if(!session.isPublicSession() && !session.isWorldSession()) {

			if (dialog == null) {
				dialog = new c_my_dialog(getActivity(), R.layout.weme_session_fragment_long_press_dialog);
				dialog.set_show_in_middle();
			}
			
			final View view = dialog.findViewById(R.id.weme_id_delete_session);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					dialog = null;
					
		    		// With no network, the row stays and a tip is shown instead.
		    		if(!PhoneHelper.isNetworkOk(getActivity())) {
						WindowHelper.showTips(getActivity(), "网络连接已断开，无法删除");
					} else {
			    		if(!session.isPublicSession() && !session.isWorldSession()) {
			    			// The row is removed before the server answers. If the request fails,
			    			// only a tip is shown and the row is not put back. The local deleted
			    			// flag is set only when the server reports status 0.
			    			dismissListener.performDismiss(dismissView, position, true);
				    		final int session_id = session.getSession_id();
			    			HashMap<String, Object> params = new HashMap<>();
							params.put("userid", UserHelper.getUserid(getActivity()));
							params.put("group_id", session_id);
							
							HttpClientEx.hcPost(HttpWrapper.getWhUrl(1216), params, new IHttpClientPost() {
								@Override
								public void hcpoOk(String strOk) {
									if(!TextUtils.isEmpty(strOk)) {
										// The callback can arrive after the fragment has lost its
										// activity, so it stops here before touching getActivity.
										if(isActivityNull()) {
											return;
										}
										try {
											JSONObject json = new JSONObject(strOk);
											if(json.optInt("status") == 0) {
												SessionDao.updateSessionDeleted(getActivity(), String.valueOf(session_id), true);
											} else {
												WindowHelper.showTips(getActivity(), "删除聊天失败");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void hcpoError(String errorStr) {
									if(isActivityNull()) {
										return;
									}
									WindowHelper.showTips(getActivity(), "删除聊天失败");
								}
							});

			    		}
		    		}
				}
			});

			if(dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		destroy_broadcast();
		super.onDestroy();
	}

	/**
	 * 注册监听
	 */
	private void initBroadcast() {
		IntentFilter mIntentFilter = new IntentFilter();
		// Action names get the prefix from AppDefine.addPrefix. The receiver adds the same prefix
		// before comparing, so senders must use it too.
		mIntentFilter.addAction(AppDefine.addPrefix(getActivity(),"define_broadcast_session_fragment_update"));
		mIntentFilter.addAction(AppDefine.addPrefix(getActivity(),"define_broadcast_session_fragment_update_last_message"));
		mIntentFilter.addAction(AppDefine.addPrefix(getActivity(),"define_session_draft"));
		getActivity().registerReceiver(this.updateBroadCast, mIntentFilter);
	}

	/**
	 * 取消监听
	 */
	private void destroy_broadcast() {
		getActivity().unregisterReceiver(this.updateBroadCast);
		this.updateBroadCast = null;
	}

	private BroadcastReceiver updateBroadCast = new BroadcastReceiver(){
		public void onReceive(Context context,Intent intent){
			LLog.i(TAG, "onReceive invoked # "+intent.getAction());
			if (intent.getAction().equals(AppDefine.addPrefix(context,"define_broadcast_session_fragment_update")) ||
                    intent.getAction().equals(AppDefine.addPrefix(context,"define_broadcast_session_fragment_update_last_message"))) {

				// Both update actions reload the whole list from the database, not just the
				// changed session.
				sessions = SessionDao.getSessions(context);
				sessionAdapter.setDatas(sessions);
        		sessionAdapter.notifyDataSetChanged();
			}else if(intent.getAction().equals(AppDefine.addPrefix(getActivity(),"define_session_draft"))){
        		//修改草稿
				String sessionID=intent.getIntExtra(SessionBean.class.getSimpleName(), 0)+"";
				String draft = SessionMessageDraftDao.getDraftBySessionId(context,sessionID).getDraft();
				// Only the first session with a matching id gets the draft. The adapter is then
				// refreshed with the same list.
				for(int i=0,j=sessions.size();i<j;i++){
					if(String.valueOf(sessions.get(i).getSession_id()).equals(sessionID)){
					  	sessions.get(i).setDraft(draft);
					  	break;
					}
				}
				sessionAdapter.setDatas(sessions);
				sessionAdapter.notifyDataSetChanged();
        	}
		}
	};

	private void getServerGroups(final Context context, final String userId, boolean showProgress) {
		HashMap<String, Object> o_map = new HashMap<>();

		o_map.put("userid", userId);
		
		o_map.put("package_name", context.getPackageName());


        HttpClientEx.hcPost(HttpWrapper.getWhUrl(1206), o_map, new IHttpClientPost() {
            @Override
            public void hcpoOk(final String strOk) {
				// Parsing and database work run on the worker pool rather than on the thread that
				// delivered the reply.
				TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						if (isActivityNull()) {
							return;
						}

						final List<SessionBean> parsed = SessionBean.convertJsonList(strOk);

						// Every row in session_list is deleted before the parsed server list is
						// saved. After this step, the table holds only what the server returned.
						WemeDbHelper.db_exec(context, "delete from session_list");
						
						SessionDao.saveOrUpdateSession2DBTranslationEx(context,
								parsed);

						// Reading back from the database, instead of using parsed directly, gives
						// the list as SessionDao stores and returns it.
						final List<SessionBean> stored = SessionDao.getSessions(context);

						// The activity can go away during the database work. Without this check,
						// runOnUiThread would be called on null.
						if (getActivity() == null)
							return;
						// The adapter and the sessions field are only changed on the UI thread,
						// the same thread the click handlers read them from.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								sessions = stored;
								sessionAdapter.setDatas(sessions);
								sessionAdapter.notifyDataSetChanged();
							}
						});
					}
				});
            }

            @Override
            public void hcpoError(String errorStr) {
            }
        });
	}

	@Override
	public View onBarViewCreate() {
		// Builds the bar view, whose close button leaves the hosting activity through
		// WindowHelper.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.weme_h_session_bar, null);
		view.findViewById(R.id.weme_id_session_close)
		.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				WindowHelper.exitActivity(getActivity());
			}
		});
		return view;
	}
	
}
