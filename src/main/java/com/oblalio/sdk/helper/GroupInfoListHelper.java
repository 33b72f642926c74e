/*
 * Keeps one process-wide in-memory cache of group records keyed by group id, filled on demand from
 * c_group_data's group database for the current user. getGroupInfo serves cached entries or loads
 * and stores new ones. update drops one entry and reloads it, and clear_all discards the whole
 * map, which getGroupInfo rebuilds on its next call.
 */
package com.oblalio.sdk.helper;

import android.content.Context;

import com.oblalio.sdk.bean.group.c_group_bean;
import com.oblalio.sdk.group.c_group_data;

import java.util.HashMap;

public class GroupInfoListHelper {
    private HashMap<String, c_group_bean> groupListInfos = new HashMap<String, c_group_bean>();

    private static GroupInfoListHelper instance;

    private GroupInfoListHelper() {
    }

    public static GroupInfoListHelper get_instance() {
        if (instance == null) {
            synchronized (GroupInfoListHelper.class) {
                if (instance == null) {
                    instance = new GroupInfoListHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 删除群组信息缓存，重新加载
     *
     * @param context
     * @param group_id
     */
    public void update(Context context, String group_id) {
        if (groupListInfos != null) {
            groupListInfos.remove(group_id);
        }
        // The reloaded record is cached but not returned; callers read it through getGroupInfo.
        getGroupInfo(context, group_id);
    }

    public c_group_bean getGroupInfo(Context context, String group_id) {
        // clear_all leaves the map null, so it is recreated here on first use.
        if (groupListInfos == null) {
            groupListInfos = new HashMap<String, c_group_bean>();
        }

        c_group_bean data;
        if (groupListInfos.containsKey(group_id)) {
            data = groupListInfos.get(group_id);
        } else {
            // The record is loaded for the user id from UserHelper. A null result is not cached,
            // so a missing group is queried again on every call.
            data = c_group_data.get_group_db().getGroup(context, group_id, UserHelper.getUserid(context));
            if (data != null) {
                if (groupListInfos != null) {
                    groupListInfos.put(group_id, data);
                }
            }
        }
        return data;
    }

    public void clear_all() {
        if (groupListInfos != null) {
            groupListInfos.clear();
            groupListInfos = null;
        }
    }
}
