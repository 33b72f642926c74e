/*
 * Carries the fields parsed for a review notification, shaped like the reply bean: the main post's
 * sn, id, text and picture, the review's sn and text, and the group id. NotifyWrap groups these
 * beans by main sn, and getTickerText builds the default title from the sender's nick name.
 */
package com.oblalio.sdk.notify;

/**
 * 通知—点评
 *
 */
public class NotifyReview extends NotifyBean {
    private static final long serialVersionUID = 1860090429002763311L;
    /**
     * 主贴
     */
    private String mainSn;
    private String mainId;
    private String mainText;
    private String mainPic;
    /**
     * 点评内容
     */
    private String replyText;
    /**
     * 点评对应ID
     */
    private String replySn;
    private String groupId;

    /**
     * 构造方法
     */
    public NotifyReview() {
    }

    public String getReplySn() {
        return replySn;
    }

    public void setReplySn(String replySn) {
        this.replySn = replySn;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public String getMainSn() {
        return mainSn;
    }

    public void setMainSn(String mainSn) {
        this.mainSn = mainSn;
        // Also copies the sn into the inherited conversation main sn; this sn is the key
        // NotifyWrap groups reviews by.
        setConversationMainSN(mainSn);
    }

    public String getMainId() {
        return mainId;
    }

    public void setMainId(String mainId) {
        this.mainId = mainId;
    }

    public String getMainText() {
        return mainText;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public String getMainPic() {
        return mainPic;
    }

    public void setMainPic(String mainPic) {
        this.mainPic = mainPic;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
        // Mirrors the group id into the inherited conversation group id in the same call.
        setConversationGroupId(groupId);
    }

    /**
     * 得到通知默认标题
     */
    @Override
    public String getTickerText() {
        return getNickName() + " \u8bc4\u8bba\u4e86\u4f60\u7684\u8bdd\u9898";

    }
}
