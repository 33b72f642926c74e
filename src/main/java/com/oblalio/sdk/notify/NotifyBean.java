/*
 * Serializable holder for one notification: its sender, time, read status, text, conversation
 * links and type. The adapter picks the concrete subclass by notifyType, casting beans of type
 * 10001, 10002 and 10003 to NotifyReview, NotifyReply and NotifyPraise. getContentText and
 * getTickerText return empty strings in this class.
 */
package com.oblalio.sdk.notify;

import java.io.Serializable;

public class NotifyBean implements Serializable {

    /**
     * The fixed serialVersionUID keeps data serialized earlier readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -3133479108151604048L;
    /**
     * 发送的时间
     */
    private String            notifyTime;
    /**
     * 发送人ID
     */
    private String            sendUserId;
    /**
     * 发送人昵称
     */
    private String            nickName;
    /**
     * 发送人的头像
     */
    private String            headUrl;
    /**
     * 通知状态
     */
    private int               notifyStatus;
    /**
     * 消息ID
     */
    private String            notifyId;
    /**
     * 提示的内容
     */
    private String            notifyContent;
    /**
     * 消息之间的关联ID
     */
    private String            conversationMainSN;
    /**
     * 群ID
     */
    private String            conversationGroupId;
    /**
     * 用户ID
     */
    private String            notifyUserId;
    /**
     * 类型
     */
    private String            notifyType;
    private String            notifyIdx;
    /**
     * notifyStatus holds one of these values. The adapter tests only for STATUS_UN_READ and draws
     * every other value, including 0 and 2, as read.
     */
    public static final int   STATUS_READ   = 0;
    public static final int   STATUS_UN_READ= 1;
    public static final int   STATUS_ALL    = 2;

    /**
     * Holds epoch milliseconds as text. The adapter parses it with Long.valueOf, so a null or
     * non-numeric value throws there.
     */
    public String getNotifyTime()
    {

        return this.notifyTime;

    }

    public void setNotifyTime( String notifyTime )
    {

        this.notifyTime = notifyTime;

    }

    public String getSendUserId()
    {

        return this.sendUserId;

    }

    public void setSendUserId( String sendUserId )
    {

        this.sendUserId = sendUserId;

    }

    public String getNickName()
    {

        return this.nickName;

    }

    public void setNickName( String nickName )
    {

        this.nickName = nickName;

    }

    public String getHeadUrl()
    {

        return this.headUrl;

    }

    public void setHeadUrl( String headUrl )
    {

        this.headUrl = headUrl;

    }

    /**
     * The adapter calls equals on this value, so it must be set before the bean is displayed.
     */
    public String getNotifyType()
    {

        return this.notifyType;

    }

    public void setNotifyType( String notifyType )
    {

        this.notifyType = notifyType;

    }

    public String getNotifyUserId()
    {

        return this.notifyUserId;

    }

    public void setNotifyUserId( String notifyUserId )
    {

        this.notifyUserId = notifyUserId;

    }

    public String getNotifyContent()
    {

        return this.notifyContent;

    }

    public void setNotifyContent( String notifyContent )
    {

        this.notifyContent = notifyContent;

    }

    public String getNotifyId()
    {

        return this.notifyId;

    }

    public void setNotifyId( String notifyId )
    {

        this.notifyId = notifyId;

    }

    /**
     * Defaults to 0, which is STATUS_READ, when it was never set.
     */
    public int getNotifyStatus()
    {

        return this.notifyStatus;

    }

    public void setNotifyStatus( int notifyStatus )
    {

        this.notifyStatus = notifyStatus;

    }

    public String getNotifyIdx()
    {

        return this.notifyIdx;

    }

    public void setNotifyIdx( String notifyIdx )
    {

        this.notifyIdx = notifyIdx;

    }

    /**
     * Delegates to Object.toString, which gives the class name and hash code rather than field
     * values.
     */
    public String toString()
    {

        return super.toString();

    }

    /**
     * 通知的内容.
     */
    public String getContentText()
    {

        // Returns empty text here whatever fields are set.
        return "";

    }

    /**
     * 通知的标题.
     */
    public String getTickerText()
    {

        return "";

    }

    public String getConversationMainSN()
    {

        return this.conversationMainSN;

    }

    public void setConversationMainSN( String conversationMainSN )
    {

        this.conversationMainSN = conversationMainSN;

    }

    public String getConversationGroupId()
    {

        return this.conversationGroupId;

    }

    public void setConversationGroupId( String conversationGroupId )
    {

        this.conversationGroupId = conversationGroupId;

    }

    /**
     * Key strings whose names differ from their values: UN_READ_NUM_FRIEND maps to addFriendNum
     * and UN_READ_NUM_GROUP maps to unReadMember.
     */
    public static class Contact {

        public static final String HEAD_URL            = "headUrl";
        public static final String UN_READ_NUM_FRIEND  = "addFriendNum";
        public static final String UN_READ_NUM_GROUP   = "unReadMember";
    }
}
