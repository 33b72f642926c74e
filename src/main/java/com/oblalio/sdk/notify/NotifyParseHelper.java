/*
 * Turns raw notification records into typed beans: createNotifyBean picks a subclass from a type
 * code, and parseNotifyContent then fills that bean from the JSON held in its notify content.
 * parseNotifyTime and isMyself each read one fact from the same JSON. NotifyWrap compares bean
 * types against these same constants when it groups parsed beans. Each parsing method builds its
 * own JSONObject from the content string, so nothing is cached between calls.
 */
package com.oblalio.sdk.notify;

import android.text.TextUtils;

import com.oblalio.sdk.utils.LLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyParseHelper {

    /**
     * 点评
     */
    public static final String TYPE_GROUP_REVIEW = "10001";
    /**
     * 回复
     */
    public static final String TYPE_GROUP_REPLY = "10002";

    /**
     * 点赞
     */
    public static final String TYPE_GROUP_PRAISE = "10003";
    /**
     * 添加好友
     */
    public static final String TYPE_ADD_FRIEND = "10004";
    /**
     * 删除主题回复消息
     */
    public static final String DELETETOPICMSG = "10005";

    /**
     * 更新主题回复消息
     */
    public static final String UPDATETOPICMSG = "10006";


    /**
     * Like the two codes above it, this one has no subclass or parse branch here, so it produces a
     * plain NotifyBean with only the shared fields filled.
     */
    public static final String EMAIL_VERIFY = "10007";

    /**
     * 其他
     */
    public static final String TYPE_OTHER = "11111";


    /**
     * 获取实施消息的具体实例
     */
    public static NotifyBean createNotifyBean(String type) {
        NotifyBean bean;
        // Testing the constant first means a null type falls through to the plain NotifyBean
        // instead of throwing; unknown codes end up there too.
        if (TYPE_GROUP_REVIEW.equals(type)) {
            bean = new NotifyReview();
        } else if (TYPE_GROUP_REPLY.equals(type)) {
            bean = new NotifyReply();
        } else if (TYPE_GROUP_PRAISE.equals(type)) {
            bean = new NotifyPraise();
        } else if (TYPE_ADD_FRIEND.equals(type)) {
            bean = new NotifyAddFriend();
        } else {
            bean = new NotifyBean();
        }
        return bean;
    }

    /**
     * 解析实时消息内容
     */
    public static NotifyBean parseNotifyContent(NotifyBean item) throws UnsupportedEncodingException {
        if (null == item)
            return item;

        // Null or empty content skips parsing and returns the bean unchanged.
        if (!TextUtils.isEmpty(item.getNotifyContent())) {
            JSONObject json;
            JSONObject content;
            // This type must agree with the bean's class as createNotifyBean made it, because each
            // branch below casts to the subclass for that code.
            String type = item.getNotifyType();
            try {
                json = new JSONObject(item.getNotifyContent());
                // optString gives an empty string, not null, for a missing key; the same holds for
                // every string field read below.
                item.setNotifyTime(json.optString("time"));
                item.setNotifyIdx(json.optString("idx"));
                // The payload must hold a "content" object, since getJSONObject throws
                // JSONException when it does not.
                content = json.getJSONObject("content");
                item.setSendUserId(content.optString("send_userid"));
                item.setNickName(content.optString("send_nickname"));
                item.setHeadUrl(content.optString("send_avatar"));
                // Praise reads five post fields, reply and review read the same seven including
                // the reply sn and text, and add-friend reads only relation, which is 0 when
                // missing.
                if (TYPE_GROUP_PRAISE.equals(type)) {//点赞
                    NotifyPraise bean = ((NotifyPraise) item);
                    bean.setMainSn(content.optString("main_sn"));
                    bean.setMainId(content.optString("main_id"));
                    bean.setMainText(content.optString("main_text"));
                    bean.setMainPic(content.optString("main_pic"));
                    bean.setGroupId(content.optString("group_id"));
                } else if (TYPE_GROUP_REPLY.equals(type)) {//回复
                    NotifyReply bean = ((NotifyReply) item);
                    bean.setMainSn(content.optString("main_sn"));
                    bean.setMainId(content.optString("main_id"));
                    bean.setMainText(content.optString("main_text"));
                    bean.setMainPic(content.optString("main_pic"));
                    bean.setReplySn(content.optString("reply_sn"));
                    bean.setReplyText(content.optString("reply_text"));
                    bean.setGroupId(content.optString("group_id"));
                } else if (TYPE_GROUP_REVIEW.equals(type)) {//点评
                    NotifyReview bean = ((NotifyReview) item);
                    bean.setMainSn(content.optString("main_sn"));
                    bean.setMainId(content.optString("main_id"));
                    bean.setMainText(content.optString("main_text"));
                    bean.setMainPic(content.optString("main_pic"));
                    bean.setReplySn(content.optString("reply_sn"));
                    bean.setReplyText(content.optString("reply_text"));
                    bean.setGroupId(content.optString("group_id"));
                } else if (TYPE_ADD_FRIEND.equals(type)) {//添加好友
                    ((NotifyAddFriend) item).setRelation(content.optInt("relation"));
                }

            } catch (JSONException e) {
                // A parse failure is only printed and the bean is still returned; fields set
                // before it stay, so a payload with time and idx but no content object comes back
                // with just those two set.
                e.printStackTrace();
            }

        }

        return item;
    }

    /**
     * 获取通知时间的字符串
     */
    public static String parseNotifyTime(NotifyBean item) {
        // Empty content, or content that isn't valid JSON, returns this empty string.
        String content = "";
        if (!TextUtils.isEmpty(item.getNotifyContent())) {
            JSONObject json;
            try {
                json = new JSONObject(item.getNotifyContent());
                LLog.i("notify_json",
                        "content:" + item.getNotifyContent());
                // A missing time key falls back to the current clock in milliseconds, turned into
                // text.
                content = json.optString("time", System.currentTimeMillis() + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return content;
    }

    /**
     * 判断此通知是否为自己当前操作，对于此情况的通知将不显示
     */
    public static boolean isMyself(NotifyBean item, String myUserId) {
        boolean isMyself = false;
        if (!TextUtils.isEmpty(item.getNotifyContent())) {
            JSONObject json = null;
            try {
                json = new JSONObject(item.getNotifyContent());
                LLog.i("notify_json",
                        "content:" + item.getNotifyContent());
                // optJSONObject returns null instead of throwing when content is missing or not an
                // object, and such payloads count as not the user's own.
                JSONObject content = json.optJSONObject("content");
                if (content != null) {
                    String sendUserid = content.optString("send_userid");
                    // A missing sender becomes an empty string, so it matches only an empty
                    // myUserId; a null myUserId never matches.
                    if (sendUserid.equals(myUserId))
                        isMyself = true;
                }
            } catch (JSONException e) {
                LLog.e("notify_json",
                        "err isMyself:" + item.getNotifyContent());
                e.printStackTrace();
            }
        }

        return isMyself;

    }




}
