/*
 * Holds the fields parsed for a reply notification: the main post's sn, id, text and picture, the
 * reply's sn and text, and the group id. Setting the main sn or group id also writes it into the
 * inherited conversation fields.
 */
package com.oblalio.sdk.notify;

/**
 * 通知—回复
 *
 */
public class NotifyReply extends NotifyBean {
    private static final long serialVersionUID = 5780199010472733499L;
    private String mainSn;
    private String mainId;
    private String mainText;
    private String mainPic;
    private String replyText;
    private String replySn;
    private String groupId;

    /**
     * 构造方法
     */
    public NotifyReply() {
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
        // The conversation main sn is set in the same call, so both take the value together.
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
        setConversationGroupId(groupId);
    }

    /**
     * 得到通知默认标题
     */
    @Override
    public String getTickerText() {
        // The title is the sender's nick name, a space, then a fixed escaped suffix; a null nick
        // name is printed as "null".
        return getNickName() + " \u56de\u590d\u4e86\u4f60";
    }
}
