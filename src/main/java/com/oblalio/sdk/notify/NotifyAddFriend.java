package com.oblalio.sdk.notify;

/**
 * 通知—添加好友
 */
public class NotifyAddFriend extends NotifyBean {
    private static final long serialVersionUID = 1L;
    /**
     * 0 is a friend request still waiting for an answer; other values are already settled.
     */
    private int relation;

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }
}
