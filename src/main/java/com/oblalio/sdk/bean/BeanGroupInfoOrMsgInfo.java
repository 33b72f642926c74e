/*
 * Pairs a c_group_bean with a MessageItem so both can be returned together; it is a plain holder
 * with getters and setters and no logic of its own.
 */
package com.oblalio.sdk.bean;

import com.oblalio.sdk.bean.group.c_group_bean;

/**
 * 好友入圈/拒绝/通过后，调用重新加入群组的接口成功后需要的圈子信息和消息对象
 */
public class BeanGroupInfoOrMsgInfo {

    private c_group_bean groupBean;// 入圈后群组对象

    private MessageItem msgBean;// 入群后消息对象

    public c_group_bean getGroupBean() {
        return groupBean;
    }

    public void setGroupBean(c_group_bean _groupBean) {
        groupBean = _groupBean;
    }

    public MessageItem getMsgBean() {
        return msgBean;
    }

    public void setMsgBean(MessageItem _msgBean) {
        msgBean = _msgBean;
    }

}
