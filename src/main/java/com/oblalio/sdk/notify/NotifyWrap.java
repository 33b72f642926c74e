/*
 * Merges parsed notifications into display rows: reviews and praises on the same main post
 * collapse into one grouped row, while each reply stays its own row. A grouped row keeps its
 * members in a list and shows the first as its representative bean; an ungrouped row holds one
 * bean. getOtherSize reports how many people or likes a row stands for.
 */
package com.oblalio.sdk.notify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyWrap {

    /**
     * True only for grouped rows; it decides whether getBean returns bean or the first entry of
     * notifise.
     */
    private boolean isWrap;

    private NotifyBean bean;

    private List<NotifyBean> notifise;

    private String mainSn;

    private String groupId;

    private String time;

    public NotifyWrap(NotifyBean bean) {
        this.bean = bean;
    }

    public NotifyWrap() {
    }

    /**
     * 将通知列表进行合并
     */
    public static List<NotifyWrap> wrapNotifies(List<NotifyBean> notifys) {
        List<NotifyWrap> datas = null;
        Map<String, List<NotifyBean>> wrap = new HashMap<String, List<NotifyBean>>();
        // A null or empty input returns null, not an empty list.
        if (notifys == null || notifys.isEmpty())
            return datas;
        datas = new ArrayList<NotifyWrap>();
        for (NotifyBean bean : notifys) {
            if (bean.getNotifyType().equals(NotifyParseHelper.TYPE_GROUP_REVIEW)) {
                NotifyReview review = (NotifyReview) bean;

                // The key joins main sn and type code, so reviews and praises on one post group
                // apart: main sn "a1" gives "a110001" for reviews and "a110003" for praises.
                if (wrap.containsKey(review.getMainSn() + bean.getNotifyType())) {
                    wrap.get(review.getMainSn() + bean.getNotifyType()).add(bean);
                } else {
                    List<NotifyBean> wrapItems = new ArrayList<NotifyBean>();
                    wrapItems.add(bean);
                    wrap.put(review.getMainSn() + bean.getNotifyType(), wrapItems);
                }
            } else if (bean.getNotifyType().equals(NotifyParseHelper.TYPE_GROUP_PRAISE)) {
                NotifyPraise review = (NotifyPraise) bean;
                if (wrap.containsKey(review.getMainSn() + bean.getNotifyType())) {
                    wrap.get(review.getMainSn() + bean.getNotifyType()).add(bean);
                } else {
                    List<NotifyBean> wrapItems = new ArrayList<NotifyBean>();
                    wrapItems.add(bean);
                    wrap.put(review.getMainSn() + bean.getNotifyType(), wrapItems);
                }
            } else if (bean.getNotifyType().equals(NotifyParseHelper.TYPE_GROUP_REPLY)) {
                NotifyWrap wrapReply = new NotifyWrap(bean);
                wrapReply.setTime(bean.getNotifyTime());
                // Replies are added at once in input order; any other type gets no row.
                datas.add(wrapReply);
            }
        }


        // Grouped rows follow all replies, in HashMap order, which need not match input order;
        // each group's time comes from its first member in input order.
        for (String key : wrap.keySet()) {
            NotifyWrap wrapcontent = new NotifyWrap();

            wrapcontent.setWrap(true);

            wrapcontent.notifise = wrap.get(key);

            wrapcontent.setTime(wrapcontent.notifise.get(0).getNotifyTime());

            datas.add(wrapcontent);
        }


        return datas;
    }

    public NotifyBean getBean() {
        return !isWrap ? bean : notifise.get(0);
    }

    public List<NotifyBean> getNotifise() {
        return notifise;
    }

    /**
     * Praise rows count every entry and review rows count distinct senders, so reviews from A, A
     * and B give 2; any other row counts 1, and a row with no bean 0.
     */
    public int getOtherSize() {
        if (getBean() == null)
            return 0;
        if (getBean().getNotifyType().equals(NotifyParseHelper.TYPE_GROUP_PRAISE)) {
            return notifise.size();
        } else if (getBean().getNotifyType().equals(NotifyParseHelper.TYPE_GROUP_REVIEW)) {
            List<String> userids = new ArrayList<String>();
            for (NotifyBean bean : notifise) {
                if (!userids.contains(bean.getSendUserId())) {
                    userids.add(bean.getSendUserId());
                }
            }

            return userids.size();
        }

        return 1;

    }

    public boolean isWrap() {
        return isWrap;
    }

    public void setWrap(boolean isWrap) {
        this.isWrap = isWrap;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMainSn() {
        return mainSn;
    }

    public void setMainSn(String mainSn) {
        this.mainSn = mainSn;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
