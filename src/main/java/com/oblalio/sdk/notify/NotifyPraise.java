/*
 * Praise notification carrying the praised main post's sn, id, text, picture and group. setMainSn
 * and setGroupId also copy their value into the NotifyBean base through setConversationMainSN and
 * setConversationGroupId. This keeps the base's conversation fields equal to whatever these
 * setters last received.
 */
package com.oblalio.sdk.notify;

/**
 * 通知—点赞
 */
public class NotifyPraise extends NotifyBean {
    private static final long serialVersionUID = 1L;
    /**
     * 主贴
     */
    private String mainSn;
    private String mainId;
    private String mainText;
    private String mainPic;
    private String groupId;

    public String getMainSn() {
        return mainSn;
    }

    public void setMainSn(String mainSn) {
        this.mainSn = mainSn;
        // Mirrored into the base conversation main SN, which NotifyWrap groups praises by.
        setConversationMainSN(mainSn);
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
        // As in setMainSn, the base's conversation group id follows this field, and NotifyWrap can
        // read it there.
        setConversationGroupId(groupId);
    }
}
