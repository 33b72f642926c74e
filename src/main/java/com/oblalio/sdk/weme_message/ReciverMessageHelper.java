/*
 * Decodes each JSON string from the message socket by its "cmd" field: heartbeats are ignored,
 * messages are stored and announced, and kickoff commands may end the session. For a main-session
 * message, a voice message from another user is marked unplayed and its audio is fetched ahead of
 * time, then the message is saved to the database. If the session is unknown, a broadcast requests
 * that session's data; if it is known, its last message and time are updated before the
 * new-message broadcasts go out. A kickoff stops the message service and notifies the callback and
 * the activity stack only when the received token differs from the stored one.
 */
package com.oblalio.sdk.weme_message;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.SessionMessageDao;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.helper.ActivityStackHelper;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.interfaces.IHttpClientDownloadFile;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ReciverMessageHelper {

	private static final String TAG = "ReciverMessageHelper";

	/**
	 * 心跳包指令
	 */
	private static final int COMMAND_HEARTBEAT = 0;
	/**
	 * 消息包
	 */
	private static final int COMMAND_MESSAGE = 1;

	/**
	 * 踢下线
	 */
	private static final int COMMAND_KICKOFF = 4;

	private HashCodeFileNameGenerator mHashCodeFileNameGenerator = new HashCodeFileNameGenerator();

	private static ReciverMessageHelper instance;

	/**
	 * Lazily creates the shared instance on first call.
	 */
	public static ReciverMessageHelper getInstance() {
		if (instance == null) {
			instance = new ReciverMessageHelper();
		}
		return instance;
	}

	private ReciverMessageHelper() {

	}

	/**
	 * 解析消息，并刷新界面需要的数据；
	 * 
	 * @param mContext
	 * @param strMessage
	 */
	public void parseMessage(Context mContext, String strMessage) {
		try {
			JSONObject json = new JSONObject(strMessage);
			if (json != null) {
				// A missing cmd yields -1, which matches no case and is ignored, as is any other
				// unhandled value.
				int iCommand = json.optInt("cmd", -1);
				switch (iCommand) {
				// 心跳包
				case COMMAND_HEARTBEAT:

					break;
				// 消息包；
				case COMMAND_MESSAGE:
					JSONObject msgJson = json.optJSONObject("msg");
					if (msgJson != null) {
						LLog.v("Weme_MessageSocket", msgJson.toString());
						SessionMessageBean mSessionMessageBean = new SessionMessageBean(msgJson);
						// 过滤掉非主会话的消息；
						if (mSessionMessageBean.getMessage_main() == 1) {

							// 语音下载 begin (该模块用于提前下载语音，增进语音播放速度)
							if (mSessionMessageBean.getMessage_type() == 3) {
								// Voice messages (type 3) sent by the current user are marked
								// played; all others are marked unplayed and their audio is
								// prefetched.
								if (mSessionMessageBean.getMessage_sender_id().equals(UserHelper.getUserid(mContext))) {
									// 标记为已播放；
									mSessionMessageBean.setIs_read(1);
								} else {
									// 标记为未播放；
									mSessionMessageBean.setIs_read(0);
									downloadAudio(mSessionMessageBean);
								}
							}
							// 语音下载 end

							String strLastMessage = msgJson.toString();

							// 保存到数据库，并且过滤掉有那些是重复的消息；
							receiveMessageFilterSave2DB(mSessionMessageBean, mContext);

							// A session not yet stored locally is requested through a broadcast
							// that carries the message. An existing session is updated, and
							// updateSession then sends the new-message broadcasts.
							if (!SessionDao.sessionIsExist(mContext, mSessionMessageBean.getMessage_session_id())) {
								send2DownloddBroadcast(mContext, mSessionMessageBean.getMessage_session_id(), mSessionMessageBean);
							} else {
								updateSession(mContext, strLastMessage, mSessionMessageBean);
							}

						}
					}
					break;
				case COMMAND_KICKOFF:
					if (shouldKickoff(mContext, json.optString("login_token"))) {
						CallbackManager.getInstance().onKicked();
						ActivityStackHelper.getInstance().kicked();
					}
					break;
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is logged and dropped.
			e.printStackTrace();
		}
	}

	/**
	 * Kicks off only when the server sends a non-empty token that differs from the stored login
	 * token; an empty or matching token keeps the session. The inverse of the result is saved as
	 * the socket_reconnectable preference.
	 */
	private boolean shouldKickoff(Context mContext, String login_token) {
		boolean kickoff = !TextUtils.isEmpty(login_token) && !login_token.equals(UserHelper.getLoginToken(mContext));
		PreferencesUtils.setBoolean(mContext, "socket_reconnectable", !kickoff);
		if (kickoff) {
			mContext.stopService(new Intent(mContext, Weme_MessageService.class));
			LLog.i(TAG, "kick your ass");
		}
		return kickoff;
	}

	/**
	 * 广播数据到对话界面；以及刷新会话界面的最后一条消息；
	 * 
	 * @param mContext
	 * @param obj
	 */
	private void sendBroadcast(Context mContext, Object obj) {
		// Sets the service-wide flag recording that a new message has arrived.
		if (!Weme_MessageService.isReceiverNewMessage)
			Weme_MessageService.isReceiverNewMessage = true;

		{
			Intent mIntent = new Intent();
			mIntent.putExtra("key_chat_window_new_message", (SessionMessageBean) obj);
			mIntent.setAction(AppDefine.addPrefix(mContext, "define_broadcast_new_session_message"));
			// Sent as an ordered broadcast, so receivers get the message one at a time in priority
			// order; the last-message refresh below is a normal broadcast.
			mContext.sendOrderedBroadcast(mIntent, null);
		}

		{
			Intent nIntent = new Intent();
			nIntent.setAction(AppDefine.addPrefix(mContext, "define_broadcast_session_fragment_update_last_message"));
			mContext.sendBroadcast(nIntent);
		}
	}

	/**
	 * 接收到新会话的消息，需要广播请求一次新会话数据；
	 * 
	 * @param mContext
	 * @param session_id
	 * @param mSessionMessageBean
	 */
	private void send2DownloddBroadcast(Context mContext, String session_id, SessionMessageBean mSessionMessageBean) {
		Intent mIntent = new Intent();
		mIntent.putExtra("session_chat_id", session_id);
		mIntent.putExtra("key_chat_window_new_message", mSessionMessageBean);
		mIntent.setAction(AppDefine.addPrefix(mContext, "define_app_broadcast_get_session_list_by_session_id"));
		mContext.sendBroadcast(mIntent);
	}

	/**
	 * 修改已经存在的会话的最后一条消息和时间；并发出广播；
	 * 
	 * @param mContext
	 * @param strLastMessage
	 * @param mSessionMessageBean
	 */
	private void updateSession(Context mContext, String strLastMessage, SessionMessageBean mSessionMessageBean) {
		ContentValues cv = new ContentValues();
		cv.put("session_last_message", strLastMessage);
		// The send time is stored as a long, and the session's deleted flag is then cleared before
		// the broadcasts go out.
		cv.put("session_update_time", Long.valueOf(mSessionMessageBean.getMessage_send_time()));
		SessionDao.sessionUpdateValues(mContext, mSessionMessageBean.getMessage_session_id(), cv);
		SessionDao.updateSessionDeleted(mContext, mSessionMessageBean.getMessage_session_id(), false);
		sendBroadcast(mContext, mSessionMessageBean);
	}

	/**
	 * 接收的消息保存到数据库
	 * 
	 * @param sessionMessage
	 * @param mContext
	 */
	private int receiveMessageFilterSave2DB(SessionMessageBean sessionMessage, Context mContext) {
		// Returns 0 without saving when the context or message is null; otherwise it returns the
		// DAO result as an int.
		if (mContext != null && sessionMessage != null) {
			return SessionMessageDao.saveSession2DBEX(mContext, sessionMessage).intValue();
		}
		return 0;
	}

	private void downloadAudio(SessionMessageBean msg) {
		// 语音下载 begin (该模块用于提前下载语音，增进语音播放速度)
		if (msg.getMessage_type() == 3) {
			final String url = msg.getMessage_pictures_url();
			LLog.d(TAG, "downLoad audio:" + url);
			// The local file name is a hash of the URL plus ".amr" in the audio folder, so the
			// same URL always maps to the same file and an existing file is not downloaded again.
			final String localPath = FileHelper.getAppDirForAudio() + "/" + mHashCodeFileNameGenerator.generate(url) + ".amr";
			File file = new File(localPath);

			if (file == null || !file.exists()) {
				// Both download callbacks are empty, so success and failure are not reported.
				HttpClientEx.hcDownFile(url, localPath, new IHttpClientDownloadFile() {

					@Override
					public void downloadOK() {

					}

					@Override
					public void donwloadError() {

					}
				});
			}

		}
		// 语音下载 end
	}
}
