/*
 * Holds one group's record, mostly as String fields, with snake-case getters and setters over
 * camel-case fields, plus string code constants and SQL ordering suffixes. Most accessors just
 * store and return a value. A few derive their result: the two date getters can pass the stored
 * text through ServerTimeHelper.changeChatTime, four getters turn null into an empty string, and
 * getGroup_owner_id fills the owner id from the JSON in groupSuperIds on first need and keeps it.
 * No value is validated, and one getter writes a field, so a read can change state.
 */
package com.oblalio.sdk.bean.group;

import android.text.TextUtils;

import com.oblalio.sdk.helper.ServerTimeHelper;

import java.util.Map;

import org.json.JSONObject;

public class c_group_bean
{
    
    private String		groupId;																			//-群id
    private String		groupName;																		//-群名称
    private String		groupSn;																			//-群成员号
    private String		groupMaxLimit;																	//-群成员上限
    private String		groupBulletinInfo;																//-群公告信息
    /**
     * Starts as the empty string, so getGroup_description returns "" rather than null until a
     * caller stores null through the setter.
     */
    private String		groupDescription		= "";														//-群描述
    private String		groupUrlForCover;																//-群背景原图
    private String		groupPermission;																	//-群权限
    private String		groupCurrentTotalNumber;															//-群当前成员数
    private String		groupUrlForIcon;																	//-群用户配图
    private String		groupAdate;																		//-群更新时间
    private String		groupAdateCreate;																	//-群创建时间
    private String		groupFlag;																		//-群标志
    private String		groupCategoryId;																	//-群类型
    private String		groupUrl;																			//-二维码路径
    private String		groupBlockMsg;																	//-屏蔽此群消息
    private String		groupJoinStatus;																	//-群状态 成员状态  0已加入		1未加入
    private String		groupMsgNew;																		//-有无未读消息
    private String		groupInvitor;																		//-群成员邀请人员(加入)
    private String		groupPro;																			//-群属性(群标准)
    private String		groupBlacklist;																	//-拉黑与否(0 否 1是)
    private String		groupBlocker;																		//-是否解除(0 否 1是)拉黑
    private String		groupSpecialFlag;																	//-特殊标识(0 私有 1企业)
    private String		groupSuperIds;																	//-成员是否是管理员; 如果是管理员,owner_id,creator_id,admin_ids,格式{"owner_id":"xxx","creator_id":"xxx","admin_ids","[]"}
    private String		groupOwnerId;																		//-群主ID
    private String		groupCategoryName;																//-群分类名
    private String		groupExtra;
    /**
     * Stored and returned as a plain int; this class decodes no bits or digits, so callers must
     * interpret the value themselves.
     */
    private int			groupStatus;																		//--10位数值(110000)、二进制数,为零的数除外:群状态(用到第一位) 1:禁聊 2:审核 0:正常!
    /**
     * The boolean and int fields below read as false and 0 until their setters run.
     */
    private boolean		groupRecommend;
    private int			groupPassNumberRestrict;															// 1表示部分审核
    private int			groupVoteCurScore;
    /**
     * Holds the exact map reference passed to setGroup_ids_flag, so later changes the caller makes
     * to that map show through this field.
     */
    private Map<String, String>	groupIdsFlag;
    
    //企业频道专属字段
    private String subscriptUrl;//订阅地址
    private String shutupStatus;//禁言状态  0允许发言，1禁言中
    private String shutupText;//禁言显示文字 
    private int    toadyConversations;//当天的会话数
    private int    hasNew;//当天是否有会话 1是，0无
    
    /**
     * These are string sentinels and must be compared with equals; note "-1" also appears as
     * GROUP_FLAG_ALL, so the same text means different things depending on which field is tested.
     */
    public static final String	GROUP_PRIVATE_GROUP_CATEGORY_ID		= "0";									//0我的私有群
    public static final String	GROUP_PRIVATE_DEFAULT_GROUP_ID		= "-1";												//默认常驻群
    public static final String	GROUP_PRO_MSG						= "2";
    public static final String	GROUP_PRO_NORMAL					= "1";
    /**
     * Each ordering fragment begins with a space so it can be appended straight onto the end of a
     * query string; the two desc variants put the largest member count or the latest update first.
     */
    public final static String	GROUP_ORDER_BY_ID					= " order by id";
    public final static String	GROUP_ORDER_BY_NUM					= " order by group_current_total_number desc";
    public final static String	GROUP_ORDER_BY_ADATE				= " order by group_adate desc";
    public static final String	GROUP_ID							= "group_id";
    public static final String	GROUP_NAME							= "group_name";
    /**
     * Three special-flag codes exist, "0", "1" and "2"; getGroup_special_flag returns "" when
     * unset, which matches none of them.
     */
    public static final String	GROUP_SPECIAL_FLAG_PUBLIC			= "1";
    public static final String	GROUP_SPECIAL_FLAG_PRIVATE			= "0";
    public static final String	GROUP_SPECIAL_FLAG_NORMAL			= "2";
    public static final String	GROUP_FLAG							= "group_flag";
    public static final String	GROUP_FLAG_PUBLIC					= "1";
    public static final String	GROUP_FLAG_PRIVATE					= "0";
    public static final String	GROUP_FLAG_ALL						= "-1";
    public static final String	GROUP_AVATAR_URL					= "group_avatar_url";
    public static final String	GROUP_MEMBER_NUM					= "group_member_num";
    public static final String	GROUP_ADATE							= "group_adate";
    public final static String	GROUP_DESCRIPTION					= "group_description";
    
    /**
     * Nothing here derives the sort key from other fields; it holds whatever setSortKey last
     * stored, or null.
     */
    private String				sortKey;
    
    /**
     * The join codes run opposite to their yes/no names as text: YES is "0" and NO is "1".
     */
    public final static String	GROUP_JOIN_STATUS_NO				= "1";
    public static final String	GROUP_JOIN_STATUS_YES				= "0";
    /**
     * The block, new-message, blacklist and blocker pairs all use "0" for false and "1" for true.
     */
    public final static String	GROUP_MSG_BLOCK_FALSE				= "0";
    public final static String	GROUP_MSG_BLOCK_TRUE				= "1";
    public final static String	GROUP_MSG_NEW_FALSE					= "0";
    public final static String	GROUP_MSG_NEW_TRUE					= "1";
    public static final String	GROUP_BLACKLIST_FALSE				= "0";
    public static final String	GROUP_BLACKLIST_TRUE				= "1";
    public static final String	GROUP_BLOCKER_FALSE					= "0";
    public static final String	GROUP_BLOCKER_TRUE					= "1";
    
    public static final String	GROUP_WEME_NEW_FRIEND_ID			= "1";
    
    public String getGroup_id()
    {
        return groupId;
    }
    
    public void setGroup_id(String group_id)
    {
        this.groupId = group_id;
    }
    
    /**
     * With changeTime true, the stored server text goes through ServerTimeHelper.changeChatTime
     * and that result is returned; with false, the raw stored string comes back unchanged,
     * possibly null. The field itself is never altered, so each converted read repeats the
     * conversion.
     */
    public String getGroup_adate(boolean changeTime)
    {
        if (changeTime)
        {
            return ServerTimeHelper.changeChatTime(groupAdate);
        }
        else
        {
            return groupAdate;
        }
        
    }
    
    /**
     * Makes the same choice as getGroup_adate but for the creation time; the two times are stored
     * and converted independently.
     */
    public String getGroup_adate_create(boolean changeTime)
    {
        if (changeTime)
        {
            return ServerTimeHelper.changeChatTime(groupAdateCreate);
        }
        else
        {
            return groupAdateCreate;
        }
        
    }
    
    public String getSortKey()
    {
        return sortKey;
    }
    
    public void setSortKey(String sortKey)
    {
        this.sortKey = sortKey;
    }
    
    public void setGroup_adate_create(String group_adate_create)
    {
        this.groupAdateCreate = group_adate_create;
    }
    
    /**
     * Stores the raw string as given; conversion happens only on read with changeTime true.
     */
    public void setGroup_adate(String group_adate)
    {
        this.groupAdate = group_adate;
    }
    
    public String getGroup_name()
    {
        return groupName;
    }
    
    public void setGroup_name(String group_name)
    {
        this.groupName = group_name;
    }
    
    public String getGroup_sn()
    {
        return groupSn;
    }
    
    public void setGroup_sn(String group_sn)
    {
        this.groupSn = group_sn;
    }
    
    public String getGroup_max_limit()
    {
        return groupMaxLimit;
    }
    
    public void setGroup_max_limit(String group_max_limit)
    {
        this.groupMaxLimit = group_max_limit;
    }
    
    public String getGroup_bulletin_info()
    {
        return groupBulletinInfo;
    }
    
    public void setGroup_bulletin_info(String group_bulletin_info)
    {
        this.groupBulletinInfo = group_bulletin_info;
    }
    
    public String getGroup_description()
    {
        return groupDescription;
    }
    
    public void setGroup_description(String group_description)
    {
        this.groupDescription = group_description;
    }
    
    public String getGroup_url_for_cover()
    {
        return groupUrlForCover;
    }
    
    public void setGroup_url_for_cover(String group_url_for_cover)
    {
        this.groupUrlForCover = group_url_for_cover;
    }
    
    public String getGroup_permission()
    {
        return groupPermission;
    }
    
    public void setGroup_permission(String group_permission)
    {
        this.groupPermission = group_permission;
    }
    
    public String getGroup_current_total_number()
    {
        return groupCurrentTotalNumber;
    }
    
    public void setGroup_current_total_number(String group_current_total_number)
    {
        this.groupCurrentTotalNumber = group_current_total_number;
    }
    
    public String getGroup_url_for_icon()
    {
        return groupUrlForIcon;
    }
    
    public void setGroup_url_for_icon(String group_url_for_icon)
    {
        this.groupUrlForIcon = group_url_for_icon;
    }
    
    public String getGroup_flag()
    {
        return groupFlag;
    }
    
    public void setGroup_flag(String group_flag)
    {
        this.groupFlag = group_flag;
    }
    
    public String getGroup_category_id()
    {
        return groupCategoryId;
    }
    
    public void setGroup_category_id(String group_category_id)
    {
        this.groupCategoryId = group_category_id;
    }
    
    public String getGroup_url()
    {
        return groupUrl;
    }
    
    public void setGroup_url(String group_url)
    {
        this.groupUrl = group_url;
    }
    
    public String getGroup_block_msg()
    {
        return groupBlockMsg;
    }
    
    public void setGroup_block_msg(String group_block_msg)
    {
        this.groupBlockMsg = group_block_msg;
    }
    
    /**
     * Returns "" instead of null, so callers can call equals on the result without a null check;
     * an unset status then matches neither GROUP_JOIN_STATUS_YES nor GROUP_JOIN_STATUS_NO.
     */
    public String getGroup_join_status()
    {
        if (groupJoinStatus == null)
        {
            return "";
        }
        else
        {
            return groupJoinStatus;
        }
        
    }
    
    public void setGroup_join_status(String group_join_status)
    {
        this.groupJoinStatus = group_join_status;
    }
    
    /**
     * Null becomes "", which equals neither GROUP_MSG_NEW_TRUE nor GROUP_MSG_NEW_FALSE, so an
     * unset flag reads as neither state.
     */
    public String getGroup_msg_new()
    {
        if (groupMsgNew == null)
        {
            return "";
        }
        else
        {
            return groupMsgNew;
        }
    }
    
    public void setGroup_msg_new(String group_msg_new)
    {
        this.groupMsgNew = group_msg_new;
    }
    
    /**
     * Null-safe like the join status getter: an unset invitor comes back as "" rather than null.
     */
    public String getGroup_invitor()
    {
        if (groupInvitor == null)
        {
            return "";
        }
        else
        {
            return groupInvitor;
        }
    }
    
    public void setGroup_invitor(String group_invitor)
    {
        this.groupInvitor = group_invitor;
    }
    
    public String getGroup_pro()
    {
        return groupPro;
    }
    
    public void setGroup_pro(String group_pro)
    {
        this.groupPro = group_pro;
    }
    
    public boolean isGroup_recommend()
    {
        return groupRecommend;
    }
    
    public void setGroup_recommend(boolean group_recommend)
    {
        this.groupRecommend = group_recommend;
    }
    
    /**
     * Unlike the join and message getters, this returns null when unset, so
     * GROUP_BLACKLIST_TRUE.equals(value) works while value.equals(...) would throw.
     */
    public String getGroup_blacklist()
    {
        return groupBlacklist;
    }
    
    public void setGroup_blacklist(String group_blacklist)
    {
        this.groupBlacklist = group_blacklist;
    }
    
    /**
     * Also returns null when unset; put the constant first when comparing, as with the blacklist
     * value.
     */
    public String getGroup_blocker()
    {
        return groupBlocker;
    }
    
    public void setGroup_blocker(String group_blocker)
    {
        this.groupBlocker = group_blocker;
    }
    
    /**
     * Falls back to "" for null, the same way as the join status getter.
     */
    public String getGroup_special_flag()
    {
        if (groupSpecialFlag == null)
        {
            return "";
        }
        else
        {
            return groupSpecialFlag;
        }
    }
    
    public void setGroup_special_flag(String group_special_flag)
    {
        this.groupSpecialFlag = group_special_flag;
    }
    
    public String getGroup_super_ids()
    {
        return groupSuperIds;
    }
    
    /**
     * Replacing the JSON does not clear an owner id already stored, so getGroup_owner_id keeps
     * returning the old owner until setGroup_owner_id changes it.
     */
    public void setGroup_super_ids(String group_super_ids)
    {
        this.groupSuperIds = group_super_ids;
    }
    
    /**
     * Keeps the caller's map reference itself rather than a copy.
     */
    public void setGroup_ids_flag(Map<String, String> groupIdsFlag)
    {
        this.groupIdsFlag = groupIdsFlag;
    }
    
    public String getGroup_extra()
    {
        return groupExtra;
    }
    
    public void setGroup_extra(String group_extra)
    {
        this.groupExtra = group_extra;
    }
    
    /**
     * Returns the stored owner id, but when that is null or empty and groupSuperIds holds text, it
     * first parses the text as a JSON object and copies its owner_id into the field, so later
     * calls skip the parse. Example: owner unset and super ids {"owner_id":"42","creator_id":"7"}
     * return "42" and store it.
     */
    public String getGroup_owner_id()
    {
        if (TextUtils.isEmpty(groupOwnerId) && !TextUtils.isEmpty(groupSuperIds))
        {
            try
            {
                // Malformed JSON throws here; the catch prints the trace and the method returns
                // the unchanged owner id, null or empty, and tries the parse again on the next
                // call.
                JSONObject json = new JSONObject(groupSuperIds);
                // When the key is absent the field stays empty, so every later call parses the
                // same text again.
                if (json.has("owner_id"))
                {
                    groupOwnerId = json.getString("owner_id");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return groupOwnerId;
    }
    
    public void setGroup_owner_id(String groupOwnerId)
    {
        this.groupOwnerId = groupOwnerId;
    }
    
    public String getGroup_category_name()
    {
        return groupCategoryName;
    }
    
    public void setGroup_category_name(String groupCategoryName)
    {
        this.groupCategoryName = groupCategoryName;
    }
    
    /**
     * Returns the raw status integer, 0 until set.
     */
    public int getGroup_status()
    {
        return groupStatus;
    }
    
    public void setGroup_status(int groupStatus)
    {
        this.groupStatus = groupStatus;
    }
    
    public int getGroup_vote_cur_score()
    {
        return groupVoteCurScore;
    }
    
    public void setGroup_vote_cur_score(int groupVoteCurScore)
    {
        this.groupVoteCurScore = groupVoteCurScore;
    }
    
    public int getGroup_pass_number_restrict()
    {
        return groupPassNumberRestrict;
    }
    
    public void setGroup_pass_number_restrict(int groupPassNumberRestrict)
    {
        this.groupPassNumberRestrict = groupPassNumberRestrict;
    }

    public String getSubscriptUrl() {
        return subscriptUrl;
    }

    public void setSubscriptUrl(String subscriptUrl) {
        this.subscriptUrl = subscriptUrl;
    }

    /**
     * Returned exactly as stored, null until set; the "0" and "1" meanings in the field note are
     * not checked here.
     */
    public String getShutupStatus() {
        return shutupStatus;
    }

    public void setShutupStatus(String shutupStatus) {
        this.shutupStatus = shutupStatus;
    }

    public String getShutupText() {
        return shutupText;
    }

    public void setShutupText(String shutupText) {
        this.shutupText = shutupText;
    }

    /**
     * Both counters are plain ints returned as stored; before the setters run they read as 0.
     */
    public int getToadyConversations() {
        return toadyConversations;
    }

    public void setToadyConversations(int toadyConversations) {
        this.toadyConversations = toadyConversations;
    }

    public int getHasNew() {
        return hasNew;
    }

    public void setHasNew(int hasNew) {
        this.hasNew = hasNew;
    }
}
