/*
 * Shows the current user's notifications as a list. NotifyDao rows are loaded in pages of LIMIT
 * into allNotifies, regrouped by NotifyWrap.wrapNotifies, sorted newest first by time string, and
 * copied into notifyWraps, the same list instance the adapter reads. Two time cursors taken from
 * the raw list drive paging: scrolling to the footer fetches older rows below firstTime and
 * appends them, while onRefresh fetches rows newer than lastTime and prepends them. The
 * isGetNewNotify argument picks the status value, 1 or 2, that every query filters on. Deletions
 * update both in-memory lists on the UI thread and remove database rows on a background thread,
 * and a registered dispatch callback reloads everything when a conversation is deleted.
 */
package com.oblalio.sdk.notify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.tworeply.Weme_TopicTwoReplyActivity;
import com.oblalio.sdk.db.dao.NotifyDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.home.BaseMenuFragment;
import com.oblalio.sdk.home.EmptyDataPage;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.notify.dispatch.SimpleNotifyStatusCallback;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotifyCenterFragment extends BaseMenuFragment{
	
	private ListView mList;
	private View loadingView;//初始加载
	private EmptyDataPage emptyPage;
	
	/**
	 * Raw time of the last entry in allNotifies after each non-empty load, passed as the cursor
	 * for older pages; Long.MAX_VALUE after a reset or when a time fails to parse.
	 */
	private long firstTime;//查询item时间用于分页查询
	/**
	 * Raw time of the first entry in allNotifies, passed as the cursor by onRefresh; 0 after a
	 * reset or a parse failure.
	 */
	private long lastTime;//数据更新判断是否为新的item数据用作分页查询，解决分页时的重复问题
	
	private View footerView;
	/**
	 * Set once an older-page query returns null or fewer than LIMIT rows, which stops scroll
	 * paging until resetData clears it.
	 */
	private boolean isLoadOver;
	/**
	 * Lets checkDataResetView hide loadingView only on its first run.
	 */
	private boolean isInitData;//标记初始化查询
	
	private NotifyCenterAdapter adapter;
	private String userId;
	private View view;
	
	
	private final int LIMIT=100;//查询条数
	/**
	 * Read from the fragment arguments; true queries status 1 and logs operation 2701 on click,
	 * false queries status 2 and logs 1202.
	 */
	private boolean isGetNewNotify=false;
	private boolean isLoading=false;
	private c_my_dialog dialog;
	
	/**
	 * Notify opened by the last click that carried a reply sn; removed when the opened screen
	 * returns type 2.
	 */
	private NotifyBean bean;
	private NotifyWrap wrap;//最近点击的item
	/**
	 * Descending by getTime string, so later times come first; strings compare character by
	 * character, so times of equal length order numerically, e.g. "1700" ahead of "1699".
	 */
	private Comparator<NotifyWrap> comparator=new Comparator<NotifyWrap>() {
		@Override
		public int compare(NotifyWrap lhs, NotifyWrap rhs) {
			return rhs.getTime().compareTo(lhs.getTime());
		}
	};
	
	/**
	 * A conversation deletion reported through NotifyDispatch clears both lists and reloads the
	 * first page.
	 */
	private SimpleNotifyStatusCallback callback=new SimpleNotifyStatusCallback(){
		@Override
		public void onConversationDel() {
			resetData();
		}
	};
	
	/*原始notify bean*/
	private List<NotifyBean> allNotifies=new ArrayList<NotifyBean>();
	/**对于通知的类型一些类型是同类型通知信息转化生成新的通知类型*/
	private List<NotifyWrap> notifyWraps=new ArrayList<NotifyWrap>();
	
	/**
	 * Fetches only rows newer than lastTime; skipped when the fragment is not attached.
	 */
	@Override
	protected void onRefresh() {
		if(isAdded()){
			loadData(true);
		}
	}
	
	/**
	 * When the base reports the fragment as resumed, every loaded status-1 notify is set to 0 in
	 * memory at once, then the changed rows are saved on the shared worker pool, followed by
	 * dispatch code 32 so listeners refresh. The activity is read on the UI thread and captured
	 * for the worker.
	 */
	@Override
	protected void onClosed() {
		super.onClosed();
		if(allNotifies!=null&&isResume){
			final List<NotifyBean> unread=new ArrayList<NotifyBean>();
			for (NotifyBean item : allNotifies) {
				if(item.getNotifyStatus()==1){
					item.setNotifyStatus(0);
					unread.add(item);
				}
			}
			final Activity activity=getActivity();
			TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
				@Override
				public void run() {
					for (NotifyBean item : unread) {
						NotifyDao.saveToDB(activity,item);
					}
					//更新数据库状态，同步刷新通知状态
					NotifyDispatch.getInstance(activity).disptchNotifyCallback(32, "");
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.weme_group_notify_center, container,false);
		return view;
	}
	
	/**
	 * Views, empty page and listeners are set up before resetData because its loadData call
	 * touches mList, footerView, the adapter and emptyPage.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		userId=UserHelper.getUserid(getActivity());
		if(getArguments()!=null){
			isGetNewNotify=getArguments().getBoolean("isGetNewNotify", false);
		}
		iniViews();
		initEnptyView();
		initEvent();
		
		NotifyDispatch.getInstance(getActivity()).registerNotifyCallback(callback);
		super.onActivityCreated(savedInstanceState);
		resetData();
	}
	
	/**
	 * The empty page is a child fragment whose view appears later, so its creation listener sets
	 * the description and reapplies checkDataResetView once it can.
	 */
	private void initEnptyView() {
		emptyPage=new EmptyDataPage();
		getChildFragmentManager().beginTransaction().add(R.id.weme_empty_data_notify_fragment, emptyPage).commitAllowingStateLoss();
		emptyPage.setOnViewCureatedListener(new BaseFragment.IViewCreateListener() {
			
			@Override
			public void onBarViewCreated() {
				emptyPage.setDescription("还没有通知提醒喔");
				checkDataResetView();
			}
		});
	}

	private void iniViews() {
		loadingView = view.findViewById(R.id.weme_loading_view);
		loadingView.setVisibility(View.VISIBLE);
		mList = (ListView) view.findViewById(R.id.weme_nc_lv_list);
		//添加加载更多的底部
		View tempView = LayoutInflater.from(getActivity()).inflate(R.layout.weme_home_listview_footer2, null);
		footerView = tempView.findViewById(R.id.weme_id_home_listview_footer2);
		mList.addFooterView(tempView);
	}
	
	private void initEvent() {
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions map straight onto notifyWraps because the list has no header views; the
				// footer comes after them.
				if (position < notifyWraps.size()) itemClick(notifyWraps.get(position));
			}
		});
		
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < notifyWraps.size()) showItemDialog(position);
				return true;
			}
		});
		// When scrolling stops with the last row, the footer, visible, the next older page is
		// loaded. loadData runs synchronously on the UI thread, so isLoading and the footer are
		// reset before this call returns.
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					
					if (mList.getLastVisiblePosition() == mList.getCount()-1&&!isLoading&&!isLoadOver) {
						isLoading=true;
						footerView.setVisibility(View.VISIBLE);
						loadData(false);
						isLoading=false;
						footerView.setVisibility(View.GONE);
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}
	
	private void checkDataResetView() {
		
		if(notifyWraps==null||notifyWraps.isEmpty()){
			emptyPage.show();
			mList.setVisibility(View.GONE);
		}else{
			emptyPage.hide();
			mList.setVisibility(View.VISIBLE);
		}
		if(!isInitData){
			isInitData=true;
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts over: cursors back to their sentinels, paging reopened, both lists emptied, then the
	 * first older page is loaded below Long.MAX_VALUE.
	 */
	private void resetData() {
		firstTime=Long.MAX_VALUE;
		lastTime=0;
		isLoadOver=false;
		isLoading=false;
		if(notifyWraps!=null){
			notifyWraps.clear();
		}
		if(allNotifies!=null){
			allNotifies.clear();
		}
		loadData(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		NotifyDispatch.getInstance(getActivity()).unRegisterNotifyCallback(callback);
	}
	
	/**
	 * isNew true queries past lastTime in the newer direction and prepends; false queries from
	 * firstTime, appends, and marks paging over on a short page, e.g. 100 rows leaves paging open
	 * while 37 closes it. A non-empty result rebuilds all wraps from the full raw list; an empty
	 * one leaves the lists as they are but still refreshes the view state.
	 */
	private void loadData(boolean isNew) {
		List<NotifyBean> notifices = null;
		if(isGetNewNotify){
			notifices=NotifyDao.queryNotifysByStatusAndTime(getActivity(), UserHelper.getUserid(getActivity()),1,isNew?lastTime:firstTime,isNew,LIMIT);
		}else{
			notifices=NotifyDao.queryNotifysByStatusAndTime(getActivity(), UserHelper.getUserid(getActivity()),2,isNew?lastTime:firstTime,isNew,LIMIT);
		}
		if(!isNew&&(notifices==null||notifices.size()<LIMIT)){
			isLoadOver=true;
		}
		
		if(notifices!=null&&!notifices.isEmpty()){
			if(isNew){
				LLog.d("notify", "new size:"+notifices.size());
				allNotifies.addAll(0, notifices);
			}else{
				allNotifies.addAll(notifices);
			}
			footerView.setVisibility(View.GONE);
			// This local list shadows the field; its contents are copied into the field so the
			// adapter keeps the same list reference.
			List<NotifyWrap> notifyWraps = NotifyWrap.wrapNotifies(allNotifies);
			Collections.sort(notifyWraps, comparator);
			
			for (NotifyWrap wrap : notifyWraps) {
				Log.i("notify", wrap.getTime());
			}
			
			this.notifyWraps.clear();
			this.notifyWraps.addAll(notifyWraps);
			
			// The adapter is created on the first non-empty load and holds a reference to
			// this.notifyWraps.
			if(adapter==null){
				adapter=new NotifyCenterAdapter(getActivity(),this.notifyWraps);
				adapter.setNotifyNew(isGetNewNotify);
				mList.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			// Long.valueOf throws on a non-numeric time; both cursors then fall back to their
			// reset values.
			try {
				lastTime=Long.valueOf(allNotifies.get(0).getNotifyTime());
				firstTime=Long.valueOf(allNotifies.get(allNotifies.size()-1).getNotifyTime());
			} catch (Exception e) {
				e.printStackTrace();
				firstTime=Long.MAX_VALUE;
				lastTime=0;
			}
		}
		checkDataResetView();
	}
	
	/**
	 * Reads mainSn, replySn and groupId for type code 10003, 10002 or 10001 by casting to the
	 * matching subclass; any other type leaves all three empty. The topic screen opens with
	 * request code 257, and the clicked wrap is kept for onActivityResult.
	 */
	private void itemClick(final NotifyWrap wrap) {
		this.wrap=wrap;
		NotifyBean notify=wrap.getBean();
		LLog.i("notify", "itemClick:"+notify);
		if (notify!=null) {
			String mainSn="", replySn="",groupId="";
			Intent in = new Intent(getActivity(), Weme_TopicTwoReplyActivity.class);
			if (notify.getNotifyType().equals("10003")) {
				mainSn=((NotifyPraise)notify).getMainSn();
				groupId=((NotifyPraise)notify).getGroupId();
			} else if (notify.getNotifyType().equals("10002")) {
				mainSn=((NotifyReply)notify).getMainSn();
				replySn=((NotifyReply)notify).getReplySn();
				groupId=((NotifyReply)notify).getGroupId();
			} else if (notify.getNotifyType().equals("10001")) {
				mainSn=((NotifyReview)notify).getMainSn();
				replySn=((NotifyReview)notify).getReplySn();
				groupId=((NotifyReview)notify).getGroupId();
			}
			
			in.putExtra("is_main_topic", false);
			in.putExtra("receive_id", groupId);
			if(!TextUtils.isEmpty(replySn)){
				in.putExtra("reply_sn", replySn);
				// bean is only replaced when a reply sn exists, so otherwise it still holds an
				// earlier notify.
				bean=notify;
			}
			in.putExtra("msg_sn", mainSn);
			WindowHelper.enterNextActivityResult(getActivity(), in,257);
			if(isGetNewNotify){
				UserOperationDao.save2DBEX(getActivity(), 2701);//进入话题
			}else{
				UserOperationDao.save2DBEX(getActivity(), 1202);//进入话题
			}
			//更该通知状态为已读
			wrap.getBean().setNotifyStatus(0);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Type 1 removes the whole last-clicked wrap and all of its rows; type 2 removes just bean,
	 * deletes its row on this thread, and regroups the rest. Other types and other results change
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==257&&resultCode==Activity.RESULT_OK){
			LLog.w("result", "requestCode requestCode requestCode requestCode  requestCode");
			int type=data.getIntExtra("type", -1);
			switch (type) {
				case 1:
					notifyWraps.remove(wrap);
					adapter.notifyDataSetChanged();
					delItem(wrap);
					checkDataResetView();
					break;
				case 2:
					if(bean!=null){
						allNotifies.remove(bean);
						NotifyDao.deleteNotify(getActivity(), bean.getNotifyId());
						if(!allNotifies.isEmpty()){
							List<NotifyWrap> notifyWraps = NotifyWrap.wrapNotifies(allNotifies);
							Collections.sort(notifyWraps, comparator);
							this.notifyWraps.clear();
							this.notifyWraps.addAll(notifyWraps);
						}else{
							notifyWraps.clear();
						}
						adapter.notifyDataSetChanged();
						checkDataResetView();
					}
					break;
			}
		}
	}
	/**
	 * Drops a grouped wrap's members, or a single wrap's bean, from allNotifies at once, then
	 * deletes the matching rows on a new thread, one delete per notify.
	 */
	private void delItem(final NotifyWrap wrap) {
		if(wrap.isWrap()){
			allNotifies.removeAll(wrap.getNotifise());
		}else{
			allNotifies.remove(wrap.getBean());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(wrap.isWrap()){
					for (NotifyBean item: wrap.getNotifise()) {
						NotifyDao.deleteNotify(getActivity(), item.getNotifyId());
					}
				}else{
					NotifyDao.deleteNotify(getActivity(), wrap.getBean().getNotifyId());
				}
			}
		}).start();
	}
	
	/**
	 * One dialog is built lazily and reused; its click listener is replaced on each call so it
	 * deletes the wrap at the latest pressed position.
	 */
	private void showItemDialog(final int position) {
		if(dialog==null){
			dialog = new c_my_dialog(getActivity(), R.layout.weme_del_friend_dialog);
			dialog.set_show_in_middle();
		}
		TextView dialogText=(TextView)dialog.getDialogView().findViewById(R.id.weme_dialog_item_tex);
		dialogText.setText("删除该条通知");
		
		dialog.getDialogView().findViewById(R.id.weme_ll_comm_copy_txt_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotifyWrap wrap = notifyWraps.get(position);
				notifyWraps.remove(position);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
				delItem(wrap);
				dialog.dismiss();
				checkDataResetView();
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Sets every loaded notify, including each member of a grouped wrap, to status 0 in memory and
	 * saves them on a new thread; the adapter is not redrawn here.
	 */
	public void readAll() {
		final List<NotifyBean> notifies=new ArrayList<NotifyBean>();
		for (NotifyWrap temp : notifyWraps) {
			if(temp.isWrap()){
				for (NotifyBean bean : temp.getNotifise()) {
					bean.setNotifyStatus(0);
					notifies.add(bean);
				}
			}else{
				NotifyBean bean = temp.getBean();
				bean.setNotifyStatus(0);
				notifies.add(bean);
			}
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (NotifyBean item: notifies) {
					NotifyDao.saveToDB(getActivity(),item);
				}
			}
		}).start();
	}
	
	/**
	 * Does nothing when nothing is loaded; otherwise asks for confirmation, and on confirm empties
	 * both lists at once and deletes every notify row of the current user in the background.
	 */
	public void deleteAllNotifies(){
		if(allNotifies!=null&&!allNotifies.isEmpty()){
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
							break;
						case DialogInterface.BUTTON_POSITIVE:
							
							notifyWraps.clear();
							allNotifies.clear();
							adapter.notifyDataSetChanged();
							new Thread(new Runnable() {
								@Override
								public void run() {
									boolean s=NotifyDao.deleteNotifyByUserId(getActivity(), UserHelper.getUserid(getActivity()));
									LLog.w("del", "sss:"+s);
								}
							}).start();
							dialog.dismiss();
							checkDataResetView();
							break;
					}
				}
			};
			new CustomDialog.Builder(getActivity()).setMessage("清空通知提醒？")
			.setPositiveButton("清空", listener)
			.setNegativeButton("取消",listener).create().show();
		}
	}

	/**
	 * Bar with a delete-all button and a close button; close expects the host activity to be a
	 * HomeNewActivity.
	 */
	@Override
	public View onBarViewCreate() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.weme_h_notify_bar, null);
		view.findViewById(R.id.weme_id_notify_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteAllNotifies();
			}
		});
		view.findViewById(R.id.weme_id_notify_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HomeNewActivity)getActivity()).backToGame();
			}
		});
		return view;
	}
	
}
