/*
 * Shows the user's friends as a ListView with a header row for new-friend requests and a side
 * letter index. Friends are loaded through ContactLoader, from local storage or from the server.
 * Each result goes to refreshData, which sorts it, filters it and copies it into the friends list
 * the adapter reads. refreshData also rebuilds indexerMap so that index touches can scroll the
 * list to each letter group. New-friend notifications are read on a background thread and shown as
 * a count and an avatar in the header. A registered notify callback updates that header later.
 * onCreateView must inflate headView before initView adds it, and initView must run before any
 * data arrives.
 */
package com.oblalio.sdk.home.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.Weme_UserSearchActivity;
import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.db.dao.FriendDao;
import com.oblalio.sdk.db.dao.NotifyDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.account.AccountHttp;
import com.oblalio.sdk.home.BaseMenuFragment;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.home.search.SearchActivity;
import com.oblalio.sdk.notify.NotifyAddFriend;
import com.oblalio.sdk.notify.NotifyBean;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.notify.dispatch.SimpleNotifyStatusCallback;
import com.oblalio.sdk.task.TaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ContactFragment extends BaseMenuFragment implements ContactRightView.OnIndexerChangedListener {
	/**
	 * Stays false until the first onClosed starts a server load. After that, every onStart reloads
	 * local data.
	 */
	private boolean isInitData = false;
	private ListView mList;
	/**
	 * Same instance the adapter was given, so every update clears and refills it rather than
	 * replacing it.
	 */
	private List<BeanFriend> friends = new ArrayList<BeanFriend>();
	private ContactAdapter adapter;
	// 加载框的视图内容
	private View mLoadingView;
	private ImageView headNewImg;
	private TextView newFriendsNumTex;
	/**
	 * Maps each alpha to the index of its first friend in friends, without the header offset.
	 */
	private HashMap<String, Integer> indexerMap;
	// 索引的字母
	private ContactRightView indexerView;
	// 第一个添加好友的item
	private View headView;

	/**
	 * If both sort keys are empty, both compare by nickname, and an empty key comes after a
	 * non-empty one. Otherwise two letter keys or two non-letter keys compare by sort key, and a
	 * letter key comes before a non-letter key.
	 */
	public static Comparator<BeanFriend> comparator = new Comparator<BeanFriend>() {
		@Override
		public int compare(BeanFriend lhs, BeanFriend rhs) {
			// 如果没有排序，则直接按昵称排
			if (TextUtils.isEmpty(lhs.getSortKey()) || TextUtils.isEmpty(rhs.getSortKey())) {
				if (TextUtils.isEmpty(lhs.getSortKey()) && TextUtils.isEmpty(rhs.getSortKey())) {
					return lhs.get_nickname().compareTo(rhs.get_nickname());
				}
				return TextUtils.isEmpty(lhs.getSortKey()) ? 1 : -1;
			}

			// 同是字母或者同是符号
			if (CharHelper.isLetter(lhs.getSortKey()) == CharHelper.isLetter(rhs.getSortKey())) {
				// Uses String.compareTo, so keys order by char code and case matters: "B" sorts
				// before "a".
				return lhs.getSortKey().compareTo(rhs.getSortKey());
			}

			if (CharHelper.isLetter(lhs.getSortKey()) && !CharHelper.isLetter(rhs.getSortKey())) {
				return -1;
			}
			if (!CharHelper.isLetter(lhs.getSortKey()) && CharHelper.isLetter(rhs.getSortKey())) {
				return 1;
			}
			return lhs.get_nickname().compareTo(rhs.get_nickname());
		}
	};
	/**
	 * Written by the background thread in resetNotifyNewFriends and read by the header click
	 * thread.
	 */
	private List<NotifyBean> notifyFriends;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent so that initView can add it to the list as a header.
		headView = inflater.inflate(R.layout.weme_contact_list_header, null);
		headNewImg = (ImageView) headView.findViewById(R.id.weme_id_new_img);
		newFriendsNumTex = (TextView) headView.findViewById(R.id.weme_id_search_child_img_tip);
		headView.findViewById(R.id.weme_id_new_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newFriendsNumTex.setVisibility(View.GONE);
				Intent i = new Intent();
				i.setClass(getActivity(), ContactNewFriendActivity.class);
				WindowHelper.enterNextActivity(getActivity(), i);
				UserOperationDao.save2DBEX(getActivity(), 4001);
				// Runs on a new thread. It marks every relation-0 request as status 0 in
				// NotifyDao, matching the badge being hidden above.
				new Thread() {
					@Override
					public void run() {
						if (notifyFriends != null && !notifyFriends.isEmpty()) {
							for (NotifyBean item : notifyFriends) {
								if (((NotifyAddFriend) item).getRelation() == 0) {
									item.setNotifyStatus(0);
									NotifyDao.saveToDB(getActivity(), item);
								}
							}
						}
					}
				}.start();
			}
		});

		headView.findViewById(R.id.weme_id_new_item_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Weme_UserSearchActivity.class);
				WindowHelper.enterNextActivity(getActivity(), i);
				UserOperationDao.save2DBEX(getActivity(), 4003);
			}
		});

		// Only the fragment layout is returned; the header is attached to the list later in
		// initView.
		return inflater.inflate(R.layout.weme_slidingmenu_contact_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView runs first because loadLocalData's callback reaches refreshData, which uses
		// adapter, indexerMap, mLoadingView and mList.
		initView();
		NotifyDispatch.getInstance(getActivity()).registerNotifyCallback(callback);
		resetNotifyNewFriends();
		loadLocalData();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated, so the dispatcher stops calling into
		// this fragment.
		NotifyDispatch.getInstance(getActivity()).unRegisterNotifyCallback(callback);
		if (indexerView != null) {
			indexerView.destory();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The first onStart is skipped. After the first server load, each start re-reads local
		// data.
		if (isInitData) {
			loadLocalData();
		}
	}

	void loadLocalData() {
		ContactLoader.getInstance().loadLoaclFriends(getActivity(), UserHelper.getUserid(getActivity()), new ContactLoader.LoaderCallback() {

			@Override
			public void loaderFriend(List<BeanFriend> data, int type) {
				// A null or empty result still goes through refreshData, so the loading view is
				// hidden and the list is shown either way.
				if (data != null && data.size() > 0) {
					refreshData(data);
				} else {
					friends.clear();
					refreshData(friends);
				}
			}
		});
	}

	/**
	 * 初始化加载布局
	 */
	void initView() {
		mLoadingView = getView().findViewById(R.id.weme_loading_view);
		mList = (ListView) getView().findViewById(R.id.weme_contact_listview);
		// The header takes list position 0 and is not selectable, so friend index = list position
		// - 1.
		mList.addHeaderView(headView, null, false);
		adapter = new ContactAdapter(getActivity(), friends);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one for the header so that list position 1 maps to friends.get(0).
				EnterActivityHelper.enter_space_info(getActivity(), false, friends.get(position - 1).get_userid());
				UserOperationDao.save2DBEX(getActivity(), 4002);
			}
		});

		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDialog(position - 1);
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		// Stays invisible until refreshData first runs, which also hides the loading view.
		mList.setVisibility(View.INVISIBLE);

		indexerMap = new HashMap<String, Integer>();
		indexerView = (ContactRightView) getView().findViewById(R.id.weme_contact_right_bar);
		indexerView.setOnIndexerChangedListener(this);
	}

	private c_my_dialog dialog;

	private void showDialog(final int position) {
		final BeanFriend target = friends.get(position);
		// The dialog is built once and reused. Its click listener is set again on every call so
		// that it captures the current target.
		if (dialog == null) {
			dialog = new c_my_dialog(getActivity(), R.layout.weme_del_friend_dialog);
			dialog.set_show_in_middle();
		}
		dialog.getDialogView().findViewById(R.id.weme_ll_comm_copy_txt_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AccountHttp.delFriends(getActivity(), UserHelper.getUserid(getActivity()), target.get_userid(), new HttpSimpleAsyncCallback(getActivity(), true) {
					@Override
					public void onSuccess(Object... objects) {
						super.onSuccess(objects); 
						final BeanFriend removeItem = target;
						// Walks backwards so that remove(i) does not shift items not yet checked.
						// It removes every entry whose userid string matches the target's.
						for (int i = friends.size() - 1; i >= 0; i--) {
							if (String.valueOf(friends.get(i).get_userid()).equals(String.valueOf(target.get_userid()))) {
								friends.remove(i);
							}
						}
						adapter.notifyDataSetChanged();
						// The success tip and the removal of the friend's notifications happen
						// only when FriendDao reports that the local delete succeeded.
						if (FriendDao.deleteFriend(getActivity(), UserHelper.getUserid(getActivity()), removeItem.get_userid())) {
							WindowHelper.showTips(getActivity(), "删除成功");
							NotifyDao.deleteFriendNotify(getActivity(), UserHelper.getUserid(getActivity()), removeItem.get_userid());
						}

						// CallbackManager.delGameFriend runs on TaskManager's worker pool instead
						// of the callback thread.
						TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {

							@Override
							public void run() {
								CallbackManager.getInstance().delGameFriend(getActivity(), removeItem.get_userid());
							}
						});

					}

					@Override
					public void onFailure(Object... objects) {
						super.onFailure(objects);
						WindowHelper.showTips(getActivity(), "删除好友失败");
					}
				});
			}
		});
		dialog.show();
	}

	private void resetNotifyNewFriends() {
		final Activity activity = getActivity();
		new Thread() {

			public void run() {
				// Reads status-1 friend notifications. Relation-0 entries count as new requests;
				// all others are set to status 0 and saved.
				notifyFriends = NotifyDao.queryFriendsNotifysByStatus(activity, UserHelper.getUserid(activity), 1);
				final List<NotifyAddFriend> newFriends = new ArrayList<NotifyAddFriend>();
				if (notifyFriends != null && !notifyFriends.isEmpty()) {
					for (NotifyBean item : notifyFriends) {
						if (((NotifyAddFriend) item).getRelation() == 0) {
							newFriends.add((NotifyAddFriend) item);
						} else {
							item.setNotifyStatus(0);
							NotifyDao.saveToDB(activity, item);
						}
					}
				}
				// For three entries where two have relation 0, the badge shows 2 and the header
				// shows the first new friend's avatar.
				final int number = newFriends.size();
				if (number > 0) {
					// View updates go through runOnUiThread using the activity captured before the
					// thread started.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							newFriendsNumTex.setVisibility(View.VISIBLE);
							newFriendsNumTex.setText(number + "");
							loadNewFriendsHeadUrl(newFriends.get(0).getHeadUrl());// 只显示第一个好友的头像
						}
					});
				}
			};
		}.start();
	}

	private void loadNewFriendsHeadUrl(String headUrl) {
		// Skips the image load if the fragment has been detached by the time the posted runnable
		// runs.
		if (isAdded()) {
			ImageLoader.getInstance().displayImage(CharHelper.headUrl(getActivity(), headUrl), headNewImg, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_NEW));
		}
	}

	private void refreshData(List<BeanFriend> data) {
		if (data == null) {
			data = new ArrayList<BeanFriend>();
		}
		// Sorts first, so the sorted list is what BeanFriend.friendFilter receives, and its result
		// becomes the display order.
		Collections.sort(data, comparator);
		List<BeanFriend> list = BeanFriend.friendFilter(data);
		if (list.size() > 0) {
			friends.clear();
			friends.addAll(list);
			indexerMap.clear();
			String currentAlpha = null;
			String previewAlpha = null;
			for (int i = 0; i < (friends.size()); i++) {
				currentAlpha = list.get(i).getAlpha();

				if ((i - 1) >= 0) {
					previewAlpha = list.get(i - 1).getAlpha();
				} else {
					previewAlpha = " ";
				}

				// Records only the first index of each alpha group: alphas A, A, B, # give {A:0,
				// B:2, #:3}.
				if (!previewAlpha.equals(currentAlpha)) {
					String alpha = list.get(i).getAlpha();
					indexerMap.put(alpha, i);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			friends.clear();
			friends.addAll(list);
			adapter.notifyDataSetChanged();
			if (isAdded()) {
			}
		}
		// Both branches end by swapping the loading view for the list.
		mLoadingView.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}

	@Override
	public View onBarViewCreate() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.weme_h_contact_bar, null);
		// The bar's add button is hidden; adding friends goes through the list header instead.
		view.findViewById(R.id.weme_id_contact_add).setVisibility(View.GONE);
		view.findViewById(R.id.weme_id_contact_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((HomeNewActivity) getActivity()).backToGame();
			}
		});

		view.findViewById(R.id.weme_id_contact_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), SearchActivity.class);
				i.putExtra("search_type", 1);
				startActivity(i);
				UserOperationDao.save2DBEX(getActivity(), 4002);
			}
		});
		return view;
	}

	private void loadServer() {
		ContactLoader.getInstance().loadServerFriends(getActivity(), UserHelper.getUserid(getActivity()), friends, new ContactLoader.LoaderCallback() {

			@Override
			public void loaderFriend(List<BeanFriend> data, int type) {
				// The current friends list is passed to the loader. Type 3 refreshes the list with
				// the returned data, type 2 shows a failure tip, and other types are ignored.
				if (type == 3) {
					refreshData(data);
				} else if (type == 2) {
					WindowHelper.showTips(getActivity(), "加载好友失败");
				}
			}
		});
	}

	@Override
	protected void onClosed() {
		super.onClosed();
		// Only the first close triggers a server load. isInitData then lets onStart take over with
		// local reloads.
		if (!isInitData) {
			loadServer();
			isInitData = true;
		}
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// Reloads the server list and the new-friend badge only while the fragment is attached.
		if (isAdded()) {
			loadServer();
			resetNotifyNewFriends();
		}
	}

	@Override
	public void OnIndexerChanged(String alpha, int index) {
		// This entry of the index jumps to position 0, the header row.
		if (alpha.equals("\u2191")) {
			mList.setSelection(0);
		}
		if (alpha != null && alpha.trim().length() > 0) {
			if (indexerMap.get(alpha) != null) {
				int position = indexerMap.get(alpha);
				// Adds the header count to a stored index: B stored at 2 becomes selection 3.
				position += mList.getHeaderViewsCount();
				mList.setSelection(position);
			}
		}
	}

	/**
	 * Registered in onActivityCreated. Read, cleared and accept events hide the badge, with
	 * cleared and accept also reloading the header avatar. onFriendAccept reloads the list from
	 * the server.
	 */
	private SimpleNotifyStatusCallback callback = new SimpleNotifyStatusCallback() {
		public void onFriendRead() {
			newFriendsNumTex.setVisibility(View.GONE);
		};

		public void onFriendCleared() {
			ImageLoader.getInstance().displayImage("", headNewImg, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_NEW));
			newFriendsNumTex.setVisibility(View.GONE);
		}

		@Override
		public void onAccept() {
			ImageLoader.getInstance().displayImage("", headNewImg, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_NEW));
			newFriendsNumTex.setVisibility(View.GONE);
		}

		// Reloads from the server so that a newly accepted friend appears in the list.
		public void onFriendAccept() {
			loadServer();
		}
	};
}
