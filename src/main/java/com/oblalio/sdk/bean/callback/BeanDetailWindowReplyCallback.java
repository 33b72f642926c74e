package com.oblalio.sdk.bean.callback;

/**
 * Asks the topic reply input to answer the user userId, shown with userNickName.
 */
public class BeanDetailWindowReplyCallback
{
    private String userId;
    private String userNickName;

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
