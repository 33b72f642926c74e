package com.oblalio.sdk.bean.callback;

/**
 * Asks the group bottom input to open for a comment on the message msgId in group recivedId. A
 * non-empty userId makes it a reply to that user, shown with userNickName.
 */
public class BeanBottomInputItemCallback
{
    private String msgId;
    private String recivedId;
    private String userId;
    private String userNickName;

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public String getRecivedId()
    {
        return recivedId;
    }

    public void setRecivedId(String recivedId)
    {
        this.recivedId = recivedId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getUserNickName()
    {
        return userNickName;
    }

    public void setUserNickName(String userNickName)
    {
        this.userNickName = userNickName;
    }

}
