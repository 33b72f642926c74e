/*
 * Runs as an Android service that turns app broadcasts into server work: posting a stored chat
 * message, or fetching a user's profile. A message is loaded from the local database by ID and
 * marked sent. A picture message has each image compressed on a worker thread, then uploaded one
 * at a time, and the returned server URLs are collected before the message itself is posted. A
 * static instance, set in onCreate and cleared in onDestroy, backs the static helpers around a
 * list of message IDs already handed to the HTTP layer, so each ID is posted once; that list is
 * guarded by the class lock. Failed uploads are retried a bounded number of times, then the
 * message is marked failed in the database and an error event is posted on EventBus.
 */
package com.oblalio.sdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.MessageContent;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.c_broadcast_message_svr_data;
import com.oblalio.sdk.bean.callback.BeanSendMsgErrorCallback;
import com.oblalio.sdk.broadcast.c_comm_broadcast;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.comm.MsgConstant;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.helper.BitmapHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ConversationHttpHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IGetUserInfo;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.interfaces.IHttpClientUploadingStatus;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.JSONUtils;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.weme_message.Weme_MessageService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Weme_MessageGetPostService extends Service {
	/**
	 * Created in onCreate; it dispatches each received c_broadcast_message_svr_data by its type
	 * value.
	 */
	private BroadcastReceiver m_broadcast_myself_send;

	/**
	 * The static helpers read this, so while the service is not running they do nothing, and the
	 * check returns false.
	 */
	private static Weme_MessageGetPostService instance;
	// 缓存已经发送给HTTP服务器的消息记录
	private ArrayList<Integer> mlist_cache_send = null;

	/*********************************************************************************************************/
	/**
	 * 判断消息是否已经被发送过服务器了，
	 * 
	 * @param id
	 *            消息ID值
	 */
	public static boolean check_message_is_exist_in_http(Integer id) {
		// With no running service the check reports false, so a caller sees the message as not yet
		// sent.
		if (instance == null)
			return false;
		else
			return instance.check_message_is_exist_in_http_ex(id);
	}

	/**
	 * 当消息被发送到HTTP服务器的时候，记录下消息的ID值，以便于之后的判断。
	 * 
	 * @param id
	 *            消息ID值
	 */
	public static synchronized void add_message_one_in_http(Integer id) {
		// The list is created lazily because onCreate sets instance before it creates the list.
		if (instance != null) {
			if (instance.mlist_cache_send == null)
				instance.mlist_cache_send = new ArrayList<Integer>();
			instance.mlist_cache_send.add(id);
		}
	}
	/**
	 * 在消息服务器，列表中清空指定的ID值。
	 * 
	 * @param id
	 *            消息ID值
	 */
	public static synchronized void check_message_reomve_in_http_list(Integer id) {
		// The id is an Integer, so remove(Object) removes that value rather than the element at
		// that index.
		if (instance != null && instance.mlist_cache_send != null) {
			instance.mlist_cache_send.remove(id);
		}
	}
	// 判断消息是否已经在HTTP列表中存在了
	private boolean check_message_is_exist_in_http_ex(Integer id) {
		boolean bRet = false;
		// Locks the Class object, the same lock the static synchronized helpers use, so reads
		// never interleave with adds or removes.
		synchronized (Weme_MessageGetPostService.class) {
			for(int i:mlist_cache_send){
				if(i==id){
					bRet = true;
					break;
				}
			}
		}
		return bRet;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		m_broadcast_myself_send = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					LLog.e("m_broadcast_myself_send", "intent is null");
					return;
				} else {
					LLog.d("ybd", "\u63a5\u6536\u5230\u53d1\u9001\u8bdd\u9898\u7684\u5e7f\u64ad");
					c_broadcast_message_svr_data m = intent
							.getParcelableExtra("content");
					if (m != null) {
						// Types 1280, 1283 and any unlisted type all upload the message; only 1281
						// fetches user info, passing 0 for both id_in_db and verify.
						switch (m.get_type()) {
							case 1280:
							case 1283:
								upload_message_2_svr(context,m.get_message_id(),m.get_user_id(),m.getGroup_id(),m.getMsgType());
								break;
							case 1281:// 下载用户信息
								download_user_info_from_svr(m.get_user_id(),0, 0);
								break;
							default:// 发送普通消息
								upload_message_2_svr(context,m.get_message_id(),m.get_user_id(),m.getGroup_id(),m.getMsgType());// 立即将消息发送给服务器
						}
					} else
						Log.e("m_broadcast_myself_send", "c_broadcast_message_svr_data is null");
				}
			}
		};
		// Action names are built with AppDefine.addPrefix from the application context, so senders
		// must use the same prefixed names. m_broadcast_send_error is already non-null here
		// because field initializers run before onCreate.
		Weme_MessageService.registerAppReceiver(this, m_broadcast_send_error, new IntentFilter(
				AppDefine.addPrefix(getApplicationContext(),
						"define_app_broadcast_message_send_error")));
		/* 注册广播，自已发布消息监听 */
		Weme_MessageService.registerAppReceiver(this, m_broadcast_myself_send, new IntentFilter(AppDefine
				.addPrefix(getApplicationContext(),
						"define_activity_broadcast_action_myself_send_2_svr")));
		
		// Replaces any list that add_message_one_in_http created lazily after instance was set.
		mlist_cache_send = new ArrayList<Integer>();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		
		// Both receivers registered in onCreate are unregistered, and their fields are nulled.
		unregisterReceiver(m_broadcast_send_error);
		m_broadcast_send_error = null;
		
		unregisterReceiver(m_broadcast_myself_send);
		m_broadcast_myself_send = null;
		
		// Cleared under the class lock so it cannot interleave with the check-and-add in
		// send_message_2_svr.
		synchronized (Weme_MessageGetPostService.class) {
			mlist_cache_send.clear();
		}
	}
	public class c_my_binder extends Binder {
		public Weme_MessageGetPostService get_service() {
			return Weme_MessageGetPostService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder that gives a caller in the same process direct access to
		// this service object.
		return new c_my_binder();
	}

	/**
	 * 这里调用的消息发送到服务器时的返回错误值 发送消息到服务器时错误回调类
	 */
	private BroadcastReceiver m_broadcast_send_error = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// A missing extra yields 0; the int is widened to long for send_message_failed.
				int message_id = intent.getIntExtra("message_id", 0);
				send_message_failed(message_id);
			}
		}
	};
	/** 消息发送失败了。需要更新到界面上和更新数据库 **/
	private void send_message_failed(long message_id) {
		LLog.w("ybd", "\u6d88\u606f\u53d1\u9001\u5931\u8d25\u4e86="+message_id);
		// The database is updated first, then BeanSendMsgErrorCallback is posted so EventBus
		// subscribers can show the failure.
		MessageDao.message_set_send_faild(getApplicationContext(), message_id);
		EventBus.getDefault().post(new BeanSendMsgErrorCallback(message_id));
	}

	/**** 下载用户信息 **/
	private void download_user_info_from_svr(final String user_id,final int id_in_db,final int verify) {
		// The callback ignores user_no_exist_delete; a null profile is only logged.
		ConversationHttpHelper.get_user_head_info_by_id(getApplicationContext(), user_id, new IGetUserInfo() {
			
			@Override
			public void user_no_exist_delete(String user_id) {
				
				
			}
			
			@Override
			public void user_info_notify(BeanUserInfoOneItem m) {
				if (m == null) {
					LLog.d("\u53d6\u7528\u6237\u4fe1\u606f\u5931\u8d25,c_user_info_one_item is null", "userID:" + user_id);
				} else
					download_user_info_ok(m, id_in_db, verify);
			}
		});
		
	}
	/** 下载用户信息OK了 **/
	private void download_user_info_ok(final BeanUserInfoOneItem m,final int id_in_db,final int verify) {
		// Both branches broadcast the same user ID; from this class id_in_db is always 0.
		if (id_in_db >= 1) {
			// 如果存在
			if (m != null) {
				this.send_broadrecive_2_activity_download_user_info_ok(m.get_userid());
			}
		} else {
			// 如果不存在
			if (m != null) {
				this.send_broadrecive_2_activity_download_user_info_ok(m.get_userid());
			}
		}
	}
	
	/**** 上传消息到服务器。 **/
	private void upload_message_2_svr(final Context context,String message_id,String userId,final String groupId,final String msgType) {
		final MessageItem msgItem = MessageDao.message_get_one_chat_message(getApplicationContext(), message_id, false);
		if (msgItem == null) {
			LLog.d("upload_message","\u6570\u636e\u5e93\u83b7\u53d6\u5bf9\u8c61\u4e3a\u7a7a\uff0cID\u503c\u4e3a" + message_id);
			return;
		}
		// The message is marked successful before any network work; a later upload failure
		// overrides this through send_state and send_message_failed.
		MessageDao.message_set_send_success(getApplicationContext(), msgItem.getId());// 设置为成功
		
		// Only emotion and text/image types lead to a send; any other type is left marked
		// successful with nothing posted.
		switch (Integer.parseInt(msgItem.getMessage_type())) {
			case MsgConstant.msgTypeEmotion:
				send_message_2_svr(msgItem, userId, groupId,msgType);
				break;
			case MsgConstant.msgTypetxtORImg: // 图片消息
				// The picture list is a comma-separated string; a null or empty list sends the
				// message directly.
				if (msgItem.getmMessageContent().getMlist_message_pic() != null && msgItem.getmMessageContent().getMlist_message_pic().length() > 0) {
					TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
						@Override
						public void run() {
							// Clearing the server URL array makes upload_file allocate a fresh one
							// sized to the compressed list.
							msgItem.getmMessageContent().msgSvrPicList =null;
							String[] mlist_pic = msgItem.getmMessageContent().getMlist_message_pic().split(",");
							for(int i = 0 ;i < mlist_pic.length;i++){
								String picPath = mlist_pic[i];
								// Each path is replaced by its compressed copy. For example
								// "a.jpg,b.jpg" becomes two new paths joined as "x,y,". The
								// trailing comma is harmless because String.split drops trailing
								// empty strings, so upload_file still sees two entries.
								File file = new File(BitmapHelper.compressFileFromBmp(picPath, 50));
								mlist_pic[i] = file.toString();
							}
							
							String list_pic = "";
							for(String pic:mlist_pic){
								list_pic+=pic+",";
							}
							msgItem.getmMessageContent().setMlist_message_pic(list_pic);
							upload_file(context,msgItem, groupId,msgType);
						}
					});
				} else {
					send_message_2_svr(msgItem, userId,groupId,msgType);
				}
				break;
		}
	}

	/**
	 * 调用上层消息发送函数
	 * 
	 * @param msgItem	消息体对象
	 * @param userId	用户ID
	 * @param groupId	消息群组ID
	 * @param msgType	消息类型
	 */
	private void send_message_2_svr(MessageItem msgItem,String userId,String groupId,String msgType) {
		boolean bSend;
		synchronized (Weme_MessageGetPostService.class) {
			// Check and add happen under one lock (reentrant for the static synchronized add), so
			// when two sends of one ID race, only one reaches the HTTP call.
			bSend = check_message_is_exist_in_http_ex(msgItem.getId()) == false;
			if (bSend)
				add_message_one_in_http(msgItem.getId());// 缓存一下消息ID值
		}
		if (bSend) {
			// userId is "" when the call comes from the picture upload path.
			ConversationHttpHelper.message_send(getApplicationContext(),msgItem,userId,groupId,msgType);
		}
	}

	private void upload_file(final Context context,final MessageItem m ,final String groupId,final String msgType) {
		// Re-entered after every completed upload: it finds the first picture whose server URL
		// slot is still null and uploads it. For example, slots [url, url, null] upload index 2.
		// Once every slot is filled it joins the URLs and sends the message.
		String[] mlist_pic = m.getmMessageContent().getMlist_message_pic().split(",");
		if (m.getmMessageContent().msgSvrPicList == null) {
			m.getmMessageContent().msgSvrPicList = new String[mlist_pic.length];
		}
		boolean b_finish = true;
		int index = 0;
		String local_path = "";
		for (; index < mlist_pic.length; index++) {
			local_path = mlist_pic[index];
			if (m.getmMessageContent().msgSvrPicList[index] == null) {
				b_finish = false;
				break;
			}
		}
		if (b_finish == false)
			this.upload_file_ex_ex(context,index,new String[] { "", "" }, local_path, m,groupId,msgType);
		else {
			String list_pic = "";
			if (m.getmMessageContent().msgSvrPicList != null) {
				for (String s : m.getmMessageContent().msgSvrPicList) {
					list_pic += s + ",";
				}
			}
			m.getmMessageContent().setMlist_message_pic(list_pic);
			// The message JSON is rebuilt from the content so that the server URLs replace the
			// local paths.
			m.setMessage(MessageContent.toJsonString(m.getmMessageContent()));
			this.send_message_2_svr(m,"",groupId,msgType);
		}
	}

	private void upload_file_ex_ex(final Context context,final int index,final String[] result,
			final String local_path, final MessageItem m,final String groupId,final String msgType) {
		// result[1] is used as the upload path when non-empty; m is passed through as the callback
		// object.
		HttpClientEx.hc_post_file((result[1] == null || result[1].length() == 0)? local_path : result[1], new IHttpClientUploadingStatus() {
			
			@Override
			public void hcusUploading(Long l_current_uploaed_bytes, Long l_total_bytes,Object object) {
				
			}
			
			@Override
			public void hcusUploadingError(Object object) {
				// object is the MessageItem given as the last argument to hc_post_file.
				MessageItem n = (MessageItem) object;
				upload_file_failed(context,n,groupId,msgType);
			}
			
			@Override
			public void hcusUploadingCompleted(String s_ok, Object object) {
				LLog.d("ybd", "\u4e0a\u4f20\u6587\u4ef6\u5b8c\u6210---->  s_ok="+s_ok);
				MessageItem msg = (MessageItem) object;
				try {
					if (s_ok != null && s_ok.length() > 0) {

						JSONObject mjson = JSONUtils.getJSONByString(s_ok);
						String cmd=null;
						if (mjson != null)
							cmd = mjson.getString("cmd");
						// Only a "cmd" containing "100" counts as success. Anything else, an empty
						// reply, or any exception while parsing leads to upload_file_failed.
						if (cmd != null && cmd.contains("100")) {
							JSONObject chileJson = new JSONObject(mjson.getString("content"));
							final String service_url = chileJson.getString("url");
							final int file_size = chileJson.getInt("file_size");
							
							// Filling this slot is what lets the next upload_file call move on to
							// the following picture.
							m.getmMessageContent().msgSvrPicList[index] = service_url;
							
							if (TextUtils.isEmpty(service_url) == false && result[0] != null
									&& result[1] != null && result[1].equals(local_path) == false) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("userid", UserHelper.getUserid(context));
								map.put("group_id", msg.getUser_receive_id());
								// pic_info is the MD5 of the server URL, then "^", then result[0].
								map.put("pic_info", CharHelper.getMd5Str(service_url) + "^"+ result[0]);
								
								// The reply is ignored and errors are only logged, so this post
								// never stops the upload chain.
								HttpClientEx.hcPost(HttpWrapper.getWhUrl(93), map, new IHttpClientPost() {
									
									@Override
									public void hcpoOk(String str_ok) {
										
									}
									
									@Override
									public void hcpoError(String errorStr) {
										LLog.e("ybd", "\u4e0a\u4f20\u5931\u8d25\uff0c\u4f46\u662f\u8fd9\u91cc\u6ca1\u5904\u7406\u4ec0\u4e48\u60c5\u51b5\uff1f\uff1f\uff1f="+errorStr);
									}
								});
							}
							if (result[1] != null)
								new File(result[1]).delete();
							// Continues with the next missing picture or, when all are done, sends
							// the message.
							upload_file(context,msg,groupId,msgType);
						} else {
							upload_file_failed(context,msg,groupId,msgType);
						}
					} else {
						upload_file_failed(context,msg,groupId,msgType);
					}
				} catch (Exception e) {
					upload_file_failed(context,msg,groupId,msgType);
				}
			}
		}, m);
		
	}

	/** 
	 * 上传文件失败，再次发送
	 * 
	 * @param n 	消息体对象
	 * @param groupId	 消息分组ID
	 * @param msgType 消息类型
	 */
	private void upload_file_failed(Context context,MessageItem n ,String groupId,String msgType) {
		if (n == null)
			return;
		else{
			
			// The counter lives on the MessageItem and is only reset after giving up, so retries
			// count across all pictures of the message. From 0, values 0 to 4 allow a retry,
			// giving five retries before failure.
			if(n.upload_file_times<=4){
				n.upload_file_times = n.upload_file_times + 1;
				LLog.e("upload_file_failed", "\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25\uff0c\u91cd\u53d1\u7b2c" + String.valueOf(n.upload_file_times)+"\u6b21");
				// upload_file restarts at the first empty slot, so pictures already uploaded are
				// not sent again.
				upload_file(context,n,groupId,msgType);
			}else{
				LLog.e("upload_file_failed", "\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25\uff0c\u91cd\u53d14\u6b21\u90fd\u5931\u8d25\u4e86\uff0c\u53ef\u6076\u554a");
				// On giving up, the counter is reset, send_state is set to "1", an error record is
				// stored, and the failure is reported through send_message_failed.
				n.upload_file_times = 0;
				MessageDao.messageUpdateValus(context, n.getId()+"", "send_state", "1");
				MessageDao.insertMsgError(context, n.getId()+"", n.getMessage_session_uuid(), "", groupId);
				//此处更新消息发送失败
				send_message_failed(n.getId());
			}
		}
	}
	/**
	 * 发送用户信息下载完成的广播
	 */
	private void send_broadrecive_2_activity_download_user_info_ok(String user_id) {
		// Delegates to c_comm_broadcast with the application context.
		c_comm_broadcast.send_broadcast_2_client_download_user_info_ok(getApplicationContext(), user_id);
	}
}
