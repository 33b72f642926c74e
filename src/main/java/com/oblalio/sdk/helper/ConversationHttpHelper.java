/*
 * Wraps the chat server calls for topics, replies, likes, message sending, user info, file upload
 * and deletion, and keeps the local MessageDao tables in step with each server answer. Every
 * method is static and builds a parameter map for an endpoint that HttpWrapper.getWhUrl resolves.
 * getTopicListOrReplyListInfo runs a blocking post on its own thread and posts its results back
 * through a Handler. The other methods use HttpClientEx's callback form. message_send retries by
 * calling itself, and after a topic is sent it chains into get_message_sn_from_svr so the local
 * row learns its server id.
 */
package com.oblalio.sdk.helper;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.MessageContent;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.callback.BeanUpdateMsgSnCallback;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IGetUserInfo;
import com.oblalio.sdk.interfaces.IHttpClientGetString;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.interfaces.IHttpClientUploadingStatus;
import com.oblalio.sdk.interfaces.i_get_off_message;
import com.oblalio.sdk.interfaces.i_goo_boo_post;
import com.oblalio.sdk.service.Weme_MessageGetPostService;
import com.oblalio.sdk.utils.Base64Utils;
import com.oblalio.sdk.utils.LLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationHttpHelper {

    /**
     * Fetches the next page of topics or replies, deletes local messages the server reports as
     * deleted, and saves the page to the database before reporting. The listener receives either
     * success(list, count, lastMsgId) or failed(code). The code is "1" when the server answered OK
     * with no messages, the raw response when the status is not "0", and "" for an empty response
     * or any exception.
     */
    public static void getTopicListOrReplyListInfo(final Context c, final String group_id,
                                                   final String message_current_id,
                                                   final i_get_off_message i_ok) {
        // Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one. Every listener call is posted through it, so the listener runs on
        // the calling thread and not on the worker thread.
        final Handler handler = new Handler();
        new Thread() {
            public void run() {
                String str_ok = "";
                try {
                    final ArrayList<MessageItem> mlist_message = new ArrayList<MessageItem>();
                    ArrayList<String> msgSnExlist = new ArrayList<String>();
                    String str_url = HttpWrapper.getWhUrl(606);
                    HashMap<String, Object> o_map = new HashMap<>();
                    o_map.put("v_user_id", UserHelper.getUserid(c));
                    o_map.put("v_group_id", group_id);
                    o_map.put("v_message_current_id", message_current_id);
                    // A numeric message_current_id pages through topics (type "0"). Anything else
                    // is taken as the id of a topic whose replies are wanted (type "1"), and the
                    // full reply bodies are requested too.
                    if (CharHelper.isInteger(message_current_id)) {
                        o_map.put("v_message_type", "0");
                    } else {
                        o_map.put("v_message_type", "1");
                        o_map.put("v_get_full_msg_reply", "yes");
                    }
                    // This is the blocking form of hcPost. It is fine here only because the call
                    // runs on the worker thread started above.
                    str_ok = HttpClientEx.hcPost(str_url, o_map);
                    if (str_ok != null && str_ok.length() > 0) {
                        JSONObject json = new JSONObject(str_ok);
                        final String status = json.getString("status");
                        if (status != null && status.equals("0")) {
                            /*获取全部已删除的msg_sn_ex如果本地消息有,全部删除*/
                            String deleteMsgId = json.optString("delete_msg_sn_ex", "");
                            // optString only tests whether the key is present and non-empty. The
                            // same key is then read again as an array of objects, each holding a
                            // msg_sn_ex, and all of those local messages are removed in one batch.
                            if (!TextUtils.isEmpty(deleteMsgId)) {
                                JSONArray snExArray = json.optJSONArray("delete_msg_sn_ex");
                                if (snExArray.length() > 0) {
                                    for (int i = 0; i < snExArray.length(); i++) {
                                        JSONObject snExObj = snExArray.optJSONObject(i);
                                        String snExStr = snExObj.optString("msg_sn_ex", "");
                                        msgSnExlist.add(snExStr);
                                    }
                                    //找到本地消息进行删除
                                    MessageDao.batchDeleteMsg(c, msgSnExlist);
                                }
                            }

                            JSONArray json_content_list = null;
                            if (json.optJSONObject("content") != null) {
                                json_content_list = json.optJSONObject("content").optJSONArray("messages");
                            }
                            if (json_content_list != null && json_content_list.length() > 0) {
                                // The array is walked from the last element to the first, so
                                // mlist_message holds the messages in the reverse of the server's
                                // order.
                                for (int i = (json_content_list.length() - 1); i >= 0; i--) {
                                    JSONObject json_item = json_content_list.getJSONObject(i);
                                    String str_one_msg_ex = json_item.getString("one_message");
                                    // Each entry's one_message field is decoded with
                                    // Base64Utils.decode_ex before it is parsed. Entries whose
                                    // content cannot be parsed are skipped, and only the others
                                    // are marked as sent (state 0) and kept.
                                    str_one_msg_ex = Base64Utils.decode_ex(str_one_msg_ex);
                                    MessageItem messageItem = new MessageItem(str_one_msg_ex);
                                    if (messageItem != null && messageItem.getmMessageContent() != null) {
                                        messageItem.getmMessageContent().setB_send_data_ok(true);
                                        messageItem.setSendState(0);//消息发送状态，0发送成功
                                        mlist_message.add(messageItem);
                                    }
                                }
                                // A current id of "0" means the first page is being loaded. The
                                // group's stored messages are then updated as a whole before the
                                // new page is saved.
                                if (!TextUtils.isEmpty(message_current_id) && message_current_id.equals("0")) {
                                    MessageDao.message_group_update__all_group_message(c, group_id);
                                }
                                // When replies are loaded, the stored replies of that topic are
                                // deleted first, so the saved page replaces them and is not merged
                                // with them.
                                if (!CharHelper.isInteger(message_current_id)) {
                                    MessageDao.deleteReplyMessage(c, message_current_id, true);
                                }
                                MessageDao.saveOrUpdateMessage2DBTranslationEx(c, mlist_message, group_id);

                                // last_msg_id is the cursor the caller passes back as
                                // message_current_id for the next page. It defaults to "0" when
                                // the server leaves it out.
                                final String msgId = json.getJSONObject("content").optString("last_msg_id", "0");


                                // nums counts the raw server entries, not mlist_message. Entries
                                // skipped above still count: 5 entries with 1 unparseable give
                                // nums 5 and a list of 4.
                                final int nums = json_content_list.length();
                                if (nums > 0) {
                                    handler.post(new Runnable() {
                                        public void run() {
                                            i_ok.success(mlist_message, nums, msgId);
                                        }
                                    });
                                    return;
                                }
                            } else {
                                // Status "0" with a missing or empty messages array is reported as
                                // failed("1"), which tells the caller there is nothing more to
                                // load.
                                handler.post(new Runnable() {
                                    public void run() {
                                        i_ok.failed("1");
                                    }
                                });
                                return;
                            }
                        } else {
                            // When the status is not "0", the whole response text is passed to the
                            // listener as the error.
                            final String error = str_ok;
                            handler.post(new Runnable() {
                                public void run() {
                                    i_ok.failed(error);
                                }
                            });
                            return;
                        }
                    }
                    // Only an empty or null response reaches this point, because every other path
                    // above has already returned.
                    handler.post(new Runnable() {
                        public void run() {
                            i_ok.failed("");
                        }
                    });
                } catch (Exception ex) {
                    // str_ok holds whatever text was received before the failure, so the log shows
                    // the response that could not be parsed.
                    LLog.d("get_svr_group_chat_list_info", str_ok);
                    ex.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            i_ok.failed("");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Sends a like or dislike (type) for a reply and updates the local counts twice: at once with
     * the counts the caller already holds, then again with the counts the server returns. The
     * listener gets goo_boo_post_success(null) only after the second update succeeds.
     */
    public static void goo_boo_upload_svr(final Context c,
                                          final int type, final String message_sn_ex,
                                          final MessageItem msgItem,
                                          final i_goo_boo_post i_ok) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("v_message_id", message_sn_ex);
        map.put("v_message_status_type", String.valueOf(type));
        map.put("v_user_id", UserHelper.getUserid(c));
        map.put("v_message_type", "1");

        // zan_type is 0 when the current user has already liked the message and 1 otherwise. The
        // same value is reused in the server-confirmed update below.
        int zan_type = msgItem.getmMessageContent().isB_me_had_goo() ? 0 : 1;
        //本地库直接更新，服务器成功回调后再次更新
        MessageDao.update_goo_boo_valus(c, message_sn_ex,
                msgItem.getmMessageContent().getM_nums_goo(),
                msgItem.getmMessageContent().getM_nums_boo(),
                msgItem.getmMessageContent().getM_nums_reply(),
                type,
                zan_type);

        String urlstr = HttpWrapper.getWhUrl(607);
        HttpClientEx.hcPost(urlstr, map, new IHttpClientPost() {
            @Override
            public void hcpoOk(String str_ok) {
                boolean b_ok = false;
                // A quick substring test for a numeric status 0 decides whether to parse at all. A
                // response that writes the status as the string "0" does not match and is treated
                // as a failure.
                if (str_ok != null && str_ok.contains("\"status\":0")) {
                    try {
                        JSONObject json = new JSONObject(str_ok);
                        JSONObject json_content = json.getJSONObject("content");
                        String ok_number = json_content.getString("ok_number");
                        // An empty count string becomes "0", so that Integer.valueOf does not
                        // throw on it. A non-numeric count still throws, lands in the catch and is
                        // reported as a failure.
                        if (ok_number.isEmpty() || ok_number.equals("")) {
                            ok_number = "0";
                        }
                        String down_number = json_content.getString("down_number");
                        if (down_number.isEmpty() || down_number.equals("")) {
                            down_number = "0";
                        }
                        // reply_number is optional in this response, and its absence counts as 0.
                        // ok_number and down_number are required, and getString throws if either
                        // is missing.
                        String reply_number = json_content.has("reply_number") ? json_content.getString("reply_number") : "0";
                        if (reply_number.isEmpty() || reply_number.equals("")) {
                            reply_number = "0";
                        }

                        MessageDao.update_goo_boo_valus(c, message_sn_ex,
                                Integer.valueOf(ok_number),
                                Integer.valueOf(down_number),
                                Integer.valueOf(reply_number),
                                type,
                                zan_type);
                        i_ok.goo_boo_post_success(null);
                        b_ok = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // b_ok stays false when the status test fails or parsing throws. Either case leads
                // to exactly one goo_boo_post_failed call.
                if (!b_ok) {
                    i_ok.goo_boo_post_failed();
                }
            }

            @Override
            public void hcpoError(String str_error) {
                i_ok.goo_boo_post_failed();
            }
        });
    }

    /**
     * Reads a message's current like and dislike counts from the server and writes them into
     * msgItem's content and into that row's "message" column. Unlike goo_boo_upload_svr, the reply
     * count is neither read nor stored.
     */
    public static void get_ok_down_reply_number_from_svr(final Context c,
                                                         final String message_sn_ex,
                                                         final MessageItem msgItem,
                                                         final i_goo_boo_post i_ok) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("v_message_id", message_sn_ex);
        map.put("v_message_type", "1");
        String urlstr = HttpWrapper.getWhUrl(613);
        HttpClientEx.hcPost(urlstr, map, new IHttpClientPost() {
            @Override
            public void hcpoOk(String str_ok) {
                boolean b_ok = false;
                if (str_ok != null && str_ok.contains("\"status\":0")) {
                    try {
                        JSONObject json = new JSONObject(str_ok);
                        JSONObject json_content = json.getJSONObject("content");
                        String ok_number = json_content.getString("ok_number");
                        if (ok_number.isEmpty() || ok_number.equals("")) {
                            ok_number = "0";
                        }
                        String down_number = json_content.getString("down_number");
                        if (down_number.isEmpty() || down_number.equals("")) {
                            down_number = "0";
                        }

                        // The counts go onto the caller's own MessageContent object. The caller
                        // therefore sees the new values through both the object it passed in and
                        // the msgItem handed to goo_boo_post_success.
                        if (msgItem != null) {
                            msgItem.getmMessageContent().setM_nums_goo(Integer.valueOf(ok_number));
                            msgItem.getmMessageContent().setM_nums_boo(Integer.valueOf(down_number));
                        }
                        // The whole content object is stored again as JSON in the "message"
                        // column. sqlEscapeString wraps it as a quoted SQL literal with its quotes
                        // escaped.
                        MessageDao
                                .message_update_valus(c, String.valueOf(msgItem.getId()), "message",
                                        DatabaseUtils.sqlEscapeString(MessageContent
                                                .toJsonString(msgItem.getmMessageContent())));
                        i_ok.goo_boo_post_success(msgItem);
                        b_ok = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (!b_ok) {
                    i_ok.goo_boo_post_failed();
                }
            }

            @Override
            public void hcpoError(String str_error) {
                i_ok.goo_boo_post_failed();
            }
        });
    }

    /**
     * Asks the server which message_id it assigned to msgItem's message_sn_ex. When the id is
     * positive, the id is announced on EventBus, copied into the content and written to two
     * columns of the local row. Only then is httpClientPost.hcpoOk called. Every other outcome
     * ends in hcpoError("").
     */
    public static void get_message_sn_from_svr(final Context mContext, final MessageItem msgItem,
                                               final IHttpClientPost httpClientPost) {
        HashMap<String, Object> o_map = new HashMap<>();
        o_map.put("v_message_sn", msgItem.getMessage_sn_ex());
        String url = HttpWrapper.getWhUrl(605);
        HttpClientEx.hcPost(url, o_map, new IHttpClientPost() {

            @Override
            public void hcpoOk(String str_ok) {
                try {
                    JSONObject json = new JSONObject(str_ok);
                    JSONObject json_content = json.getJSONObject("content");
                    String message_id = json_content.getString("message_id");
                    // A non-numeric message_id throws NumberFormatException, and an id of 0 or
                    // less is not accepted. Both cases fall through to hcpoError("").
                    int id = Integer.valueOf(message_id);
                    if (id > 0) {
                        // BeanUpdateMsgSnCallback pairs the server id with the local row id, so
                        // EventBus subscribers can match the server id to a message they hold.
                        EventBus.getDefault().post(
                                new BeanUpdateMsgSnCallback(message_id, msgItem.getId()));
                        msgItem.getmMessageContent().setMessage_svr_sn(message_id);
                        // The server id is stored in the "message_md5_ex" column. The content
                        // JSON, which now carries message_svr_sn, is then written to "message".
                        MessageDao.message_update_valus(mContext,
                                String.valueOf(msgItem.getId()),
                                "message_md5_ex",
                                message_id);

                        MessageDao
                                .message_update_valus(
                                        mContext,
                                        String.valueOf(msgItem.getId()),
                                        "message",
                                        DatabaseUtils.sqlEscapeString(MessageContent
                                                .toJsonString(msgItem.getmMessageContent())));
                        httpClientPost.hcpoOk(str_ok);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                httpClientPost.hcpoError("");
            }

            @Override
            public void hcpoError(String str_error) {
                httpClientPost.hcpoError("");
            }
        });
    }

    /**
     * Loads one user's base info and caches it with c_db_help_user_info before notifying. Status
     * "-1" is reported as user_no_exist_delete(user_id), while any other status, error or parse
     * failure gives user_info_notify(null).
     */
    public static void get_user_head_info_by_id(final Context c,
                                                String user_id,
                                                final IGetUserInfo linstener) {
        HashMap<String, Object> map = new HashMap<>();
        // The same id is sent as both userid_myself and userid_other.
        map.put("userid_myself", user_id);
        map.put("userid_other", user_id);
        map.put("chat", "friend_chat");
        HttpClientEx.hcPost(HttpWrapper.getWhUrl(14), map, new IHttpClientPost() {

            @Override
            public void hcpoOk(String str_ok) {
                try {
                    JSONObject json = new JSONObject(str_ok);
                    String success_status = json.getString("status");
                    if (success_status != null && success_status.equals("0")) {
                        json = new JSONObject(str_ok);
                        JSONObject jsoin = json.getJSONObject("content");
                        BeanUserInfoOneItem userInfo = new BeanUserInfoOneItem();
                        // Only the base_info part of the content is parsed into the bean, and the
                        // rest of the response is ignored.
                        userInfo.parse_data(jsoin.getString("base_info"));

                        c_db_help_user_info.user_inser_info_2_db(c, userInfo);
                        linstener.user_info_notify(userInfo);
                    } else if (success_status != null && success_status.equals("-1")) {
                        linstener.user_no_exist_delete(user_id);
                    } else {
                        linstener.user_info_notify(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    linstener.user_info_notify(null);
                }
            }

            @Override
            public void hcpoError(String str_error) {
                linstener.user_info_notify(null);
            }
        });
    }

    //上传文件
    public static void hc_post_file(String str_file_path,
                                    IHttpClientUploadingStatus uploadingStatus,
                                    Object o) {
        // Resolves the upload endpoint and hands the path, the progress listener and o to
        // hcPostFile unchanged. Upload progress and results reach uploadingStatus only through
        // HttpClientEx.
        String svr_url = HttpWrapper.getWhUrl(202);
        HttpClientEx.hcPostFile(svr_url, str_file_path, uploadingStatus, o);
    }

    //删除消息  识别是否删除本地
    public static synchronized void message_delete_reply_message(Context c,
                                                                 String message_sn_ex,
                                                                 int message_id,
                                                                 Boolean b_del_localhost,
                                                                 IHttpClientGetString httpClientGetString) {
        // b_del_localhost is a boxed Boolean that is unboxed here, so a null value throws
        // NullPointerException. When it is true, the local row is deleted before the server is
        // asked, whatever the server then answers.
        if (b_del_localhost) {
            MessageDao.messageDeleteMessage(c, message_id);
        }
        HashMap<String, Object> map = new HashMap<>();
        String v_user_id = UserHelper.getUserid(c);
        map.put("v_user_id", v_user_id);
        map.put("v_message_sn_type", 1);
        map.put("v_message_sn", message_sn_ex);

        // This call is a GET, so the map is passed to getWhUrl to build the request URL rather
        // than sent as a body. synchronized makes callers take turns only for the local delete and
        // the request setup, since the response arrives later through httpClientGetString.
        String str_url = HttpWrapper.getWhUrl(611, map);
        HttpClientEx.hcGet(str_url, httpClientGetString);
    }

    /**
     * Posts one message to the server. On success, the local row is marked as sent and its error
     * record removed. On failure the request is retried, and after the retries run out the row is
     * marked failed and an error record is stored. Both outcomes remove the message from the
     * service's HTTP list and send a broadcast carrying message_id.
     */
    public static void message_send(final Context c, final MessageItem msg, String userId,
                                    String groupId, String msgType) {
        try {
            String user_send_id = msg.getUser_send_id();
            String user_receive_id = msg.getUser_receive_id();
            String message = msg.getMessage();
            String message_session_uuid = msg.getMessage_session_uuid();
            String message_type = msg.getMessage_type();
            String message_sn_ex = msg.getMessage_sn_ex();
            String str_send_message_url = HttpWrapper.getWhUrl(600);

            // The message fields are packed into one string, separated by "____", in a fixed
            // order: sender, receiver, body, session uuid, type, sn_ex. A field that itself
            // contains "____" would make the packed string ambiguous.
            String str_message_send = user_send_id + "____" + user_receive_id + "____"
                    + message + "____" + message_session_uuid + "____" + message_type + "____"
                    + message_sn_ex;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("v_message", str_message_send);
            map.put("group_id", groupId);
            map.put("msg_type", msgType);
            // The send time comes from ServerTimeHelper rather than from the device clock.
            map.put("send_time_long", ServerTimeHelper.getInstance(c).getServerTimeInMillis());
            // is_userid is sent only when userId is non-empty. Otherwise the key is left out of
            // the request entirely.
            if (!TextUtils.isEmpty(userId)) {
                map.put("is_userid", userId);
            }
            Log.d("ybd", "请求发路径" + str_send_message_url + ";发送消息的数据=" + map);
            HttpClientEx.hcPost(str_send_message_url, map, new IHttpClientPost() {
                @Override
                public void hcpoOk(String str_ok) {
                    // Success clears the message from the error table, marks it sent, and sets
                    // send_state back to "0", which a failed earlier attempt may have set to "1".
                    MessageDao.deleteMsgError(c, String.valueOf(msg.getId()));
                    MessageDao.message_set_send_success(c, msg.getId());
                    /*发送成功 记得将发送状态还原为发送成功*/
                    MessageDao.messageUpdateValus(c, String.valueOf(msg.getId()),
                            "send_state", "0");
                    if (msg != null) {
                        Weme_MessageGetPostService.check_message_reomve_in_http_list(msg.getId());
                    }
                    // The action name is passed through AppDefine.addPrefix with the context, and
                    // receivers must register for that prefixed name.
                    Intent i = new Intent(AppDefine.addPrefix(c, "define_app_broadcast_message_send_ok"));
                    i.putExtra("message_id", msg.getId());
                    c.sendBroadcast(i);
                    WindowHelper.showTips(c, "发送成功");
                    // A new topic learns its server id, which the replies to it carry.
                    if ("1".equals(msg.getMessage_session_uuid())) {
                        get_message_sn_from_svr(c, msg, new IHttpClientPost() {
                            @Override
                            public void hcpoOk(String str_ok) {
                            }

                            @Override
                            public void hcpoError(String str_error) {
                            }
                        });
                    }
                }

                @Override
                public void hcpoError(String str_error) {
                    // str_error is parsed as JSON when it is non-empty. An unparseable error skips
                    // the retry and goes straight to recording the failure.
                    LLog.d("ybd", "发送失败,失败数据=" + str_error);
                    /*在这里判断一下返回状态码*/
                    if (!TextUtils.isEmpty(str_error)) {
                        try {
                            JSONObject json = new JSONObject(str_error);
                            if (json != null) {
                                String str_s = json.getString("status");
                                int errorCode = json.getInt("id");
                                // A status of "-1" with error id 650 means the server refused the
                                // message. Its description.status text is shown as a tip, and the
                                // failure is recorded without any retry.
                                if (!TextUtils.isEmpty(str_s) && str_s.equals("-1") && errorCode == 650) {
                                    JSONObject desStr = json.getJSONObject("description");
                                    String tipsStr = desStr.getString("status");
                                    WindowHelper
                                            .showTips(c, tipsStr);
                                } else {
                                    // Retries go through message_send again with msgType "1", and
                                    // sendErrorNumber is carried on the message object itself.
                                    // Starting from 0, failures at counts 0, 1, 2 and 3 each cause
                                    // a resend, making 5 attempts in all. The fifth failure resets
                                    // the counter to 0 and records the message as failed.
                                    if (msg.sendErrorNumber <= 3) {
                                        msg.sendErrorNumber++;
                                        message_send(c, msg, userId, groupId, "1");
                                        return;
                                    } else {
                                        msg.sendErrorNumber = 0;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An empty error text follows the same retry count as an error without
                        // code 650.
                        if (msg.sendErrorNumber <= 3) {
                            msg.sendErrorNumber++;
                            message_send(c, msg, userId, groupId, "1");
                            return;
                        } else {
                            msg.sendErrorNumber = 0;
                        }
                    }
                    Log.d("ybd", "消息发送失败了，这里先保存到失败的表中");
                    //若消息发送失败......
                    MessageDao.messageUpdateValus(c, String.valueOf(msg.getId()),
                            "send_state", "1");/*发送失败*/
                    MessageDao.insertMsgError(c, String.valueOf(msg.getId()),
                            msg.getMessage_session_uuid(), userId, groupId);
                    if (msg != null) {
                        Weme_MessageGetPostService.check_message_reomve_in_http_list(msg.getId());
                    }

                    if (msg != null && (String.valueOf(msg.getId()) != null)) {
                        Intent i = new Intent(AppDefine.addPrefix(c, "define_app_broadcast_message_send_error"));
                        i.putExtra("message_id", msg.getId());
                        c.sendBroadcast(i);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
