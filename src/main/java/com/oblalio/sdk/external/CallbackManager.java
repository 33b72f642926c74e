/*
 * Singleton bridge that holds a single external Weme_Callback and a Handler on the main looper.
 * Each event method calls the callback's plain method on the caller's thread and then posts the
 * matching UI method to the main thread. Friend and profile events that arrive with no callback
 * registered are saved through SynchDao. addListener later replays them on a worker thread,
 * re-issues stored failed operations, and requests the server friend list. Head changes, kicks,
 * account events and pushed friend lists are not stored; they are dropped when no callback is set.
 */
package com.oblalio.sdk.external;

import android.content.Context;
import android.os.Handler;

import com.oblalio.sdk.db.dao.SynchDao;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.weme_message.Weme_MessageService;

import java.util.List;

public class CallbackManager {
	private static final String tag = "CallbackManager";
	private static CallbackManager instance;
	
	private Weme_Callback callback;
	
	private Handler mHandlder;
	private CallbackManager(){}
	
	public static synchronized CallbackManager getInstance(){
		if(instance == null){
			instance = new CallbackManager();
		}
		return instance;
	}
	
	/**
	 * A later call replaces the earlier callback. The handler is created only once, from the first
	 * context's application main looper.
	 */
	public synchronized void addListener(final Context context, Weme_Callback callback){
		this.callback = callback;
		
		if(mHandlder == null){
			mHandlder = new Handler(context.getApplicationContext().getMainLooper());
		}
		
		
		
		TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				if(hasNewMessage(context)){
					onNewMessage();
				}
				
				LLog.i(tag, "addListener");
				// Stored records are dispatched by type. Info, add and delete records go back
				// through the event methods, which delete them once delivered. Records of the
				// three failure types re-run the matching Weme_Interface call instead. A type
				// matching no case is skipped.
				List<SynchBean> beans = SynchDao.query(context);
				if(beans != null && !beans.isEmpty()){
					for (SynchBean bean : beans) {
						switch (bean.type) {
						case SynchBean.TYPE_PARAMS:
							onInfoChanged(context,bean);
							break;

						case SynchBean.TYPE_ADD_FRIEND:
							onAddFriend(context,bean);
							break;
							
						case SynchBean.TYPE_DEL_FRIEND:
							onDelFriend(context,bean);
							break;

						case SynchBean.TYPE_ADD_FRIEND_FAIL: 
							Weme_Interface.addFriends(context, bean.game_id);
							break;
						
						case SynchBean.TYPE_DEL_FRIEND_FAIL:
							Weme_Interface.delFriends(context, bean.game_id);
							break;
						case SynchBean.TYPE_PARAMS_FAIL:
							Weme_Interface.updateUserInfo(context, (Weme_LoginBean)bean.parse());
							break;
						}
					}
				}
				
				
				// The list is handled on a worker thread again, so onPushFriends runs off the main
				// thread. A null or empty list triggers no callback.
				SynchHttpHelper.requestFriends(context, UserHelper.getGameId(context), new HttpSimpleAsyncCallback(context, false) {
					@Override
					public void onSuccess(final Object... objects) {
						super.onSuccess(objects);
						TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
							public void run() {
								List<String> list = (List<String>) objects[0];
								if(list != null && ! list.isEmpty()){
									onPushFriends(context, list);
								}
							}
						});
						
						
					}
				});
			}
		});

	}
	
	/**
	 * The plain callback runs on the calling thread and the UI variant runs later on the main
	 * thread, both with the same list.
	 */
	public synchronized void onPushFriends(final Context context, List<String> gameIds){
		final List<String> list = gameIds;
		if(callback != null ){
			callback.onPushFriends(list);
			if(mHandlder != null){
				mHandlder.post(new Runnable() {
					public void run() {
						callback.onPushFriendsUI(list);
					}
				});
			}
			
		}
	}
	
	
	
	
	
	/**
	 * Delivery and storage are exclusive. With a callback, the record is parsed, delivered and
	 * then deleted by id; without one, it is saved for replay by addListener.
	 */
	public synchronized void onInfoChanged(final Context context,final SynchBean bean){
		if(callback != null ){
			final Weme_LoginBean params = (Weme_LoginBean) bean.parse();
			callback.onInfoChanged(params);
			if(mHandlder != null){
				mHandlder.post(new Runnable() {
					public void run() {
						callback.onInfoChangedUI(params);
					}
				});
			}
			SynchDao.delete(context, bean.id);
		}else{
			SynchDao.saveToDB(context, bean);
		}
	}
	
	public synchronized void onAddFriend(final Context context, final SynchBean bean){
		if(callback != null ){
			callback.onAddFriend(bean.game_id);
			if(mHandlder != null){
				mHandlder.post(new Runnable() {
					public void run() {
						callback.onAddFriendUI(bean.game_id);
					}
				});
			}
			
			SynchDao.delete(context, bean.id);
		}else{
			SynchDao.saveToDB(context, bean);
		}
	}
	
	/**
	 * Unlike the other events, both methods run synchronously on the caller's thread, and the UI
	 * method's return value is passed back. The result is false when no callback is set.
	 */
	public synchronized boolean onAccountBind(String acc_id,String account,boolean isLogin){
		if(callback != null ){
			callback.onWemeAccountLogin(account);
			return callback.onWemeAccountLoginUI(acc_id,account,isLogin);
		}
		return false;
	}
	
	public synchronized boolean onAccountUnbind(){
		if(callback != null ){
			callback.onWemeAccountExit();
			return callback.onWemeAccountExitUI();
		}
		return false;
	}
	
	/**
	 * Only a main-thread call exists for this event, and nothing is stored when no callback is
	 * set.
	 */
	public synchronized void onModifyHead(final String headLocal, final String headUrl){
		if(callback != null ){
			if(mHandlder != null){
				mHandlder.post(new Runnable() {
					public void run() {
						callback.onModifyHead(headLocal,headUrl);
					}
				});
			}
		}
	}
	
	public synchronized void onKicked(){
		if(callback != null ){
			if(mHandlder != null){
				mHandlder.post(new Runnable() {
					public void run() {
						callback.onKicked();
					}
				});
			}
		}
	}
	
	
	
	public synchronized void delGameFriend(final Context context, String userId){
		final String gameId = SynchHttpHelper.getGameId(context, userId);
		
		// Unknown user ids (null or empty game id) are ignored. The friend sync state for the game id is
		// cleared before notifying.
		if(gameId != null && gameId.length() > 0){
			
			SynchDao.clearFriends(context,gameId);
			
			SynchBean bean = SynchBean.createSynchBean(SynchBean.TYPE_DEL_FRIEND, gameId, null);
			onDelFriend(context, bean);
			
		}
		
	}
	
	
	/**
	 * Follows the same steps as delGameFriend but creates a TYPE_ADD_FRIEND record and routes it
	 * through onAddFriend.
	 */
	public synchronized void addGameFriend(final Context context, String userId){
		final String gameId = SynchHttpHelper.getGameId(context, userId);
		
		if(gameId != null && gameId.length() > 0){
			
			SynchDao.clearFriends(context,gameId);
			
			SynchBean bean = SynchBean.createSynchBean(SynchBean.TYPE_ADD_FRIEND, gameId, null);
			onAddFriend(context, bean);
		}
	}
	
	
	
	
	
	public synchronized void onDelFriend(final Context context,final SynchBean bean){
		if(callback != null ){
			callback.onDelFriend(bean.game_id);
			if(mHandlder != null){
				mHandlder.post(new Runnable() {
					public void run() {
						callback.onDelFriendUI(bean.game_id);
					}
				});
			}
			SynchDao.delete(context, bean.id);
		}else{
			SynchDao.saveToDB(context, bean);
		}
	}
	
	
	public synchronized void onNewMessage(){
		if(callback != null ){
			callback.onReciverNewMessage();
			if(mHandlder != null){
				mHandlder.post(new Runnable() {
					public void run() {
						callback.onReciverNewMessageUI();
					}
				});
			}
		}
	}
	
	
	private synchronized boolean hasNewMessage(Context context){
		return NotifyDispatch.getInstance(context).isReceiverNewMessage || Weme_MessageService.isReceiverNewMessage;
	}
	
	
}
