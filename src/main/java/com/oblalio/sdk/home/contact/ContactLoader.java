/*
 * Loads a user's friend list and new-friend list for the contact screens. It reads FriendDao first
 * and then, depending on the case, falls back to the server through AccountHttp or checks the
 * local rows against it. Results go to a LoaderCallback tagged TYPE_LOCAL, TYPE_SUCCEED or
 * TYPE_FAIL, and one loadNewFriends call can report twice: once with local rows and again when the
 * server answers. On server success the rows are written back to the database and local rows the
 * server no longer lists are deleted. Friends are written on the worker pool; new friends are
 * written inline in the HTTP callback. The loader keeps no per-request fields, so each call works
 * only from its arguments.
 */
package com.oblalio.sdk.home.contact;

import android.app.Activity;
import android.content.Context;

import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.bean.BeanHttpError;
import com.oblalio.sdk.db.dao.FriendDao;
import com.oblalio.sdk.db.dao.NotifyDao;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.account.AccountHttp;
import com.oblalio.sdk.service.ConnectionHelper;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.List;

public class ContactLoader {

    /**
     * Created on the first getInstance call and then reused for every caller.
     */
    private static ContactLoader instance;

    private static final String tag = "ContactLoader";

    /** 本地 **/
    public static final int TYPE_LOCAL = 1;

    /** 失败 **/
    public static final int TYPE_FAIL = 2;

    /** 成功 **/
    public static final int TYPE_SUCCEED = 3;

    private ContactLoader() {
    }

    public static ContactLoader getInstance() {
        if (instance == null) {
            instance = new ContactLoader();
        }
        return instance;
    }

    /** @param __callback
     * @return boolen 是否加载本地的数据 */
    public boolean loadAllFriends(Activity __context, String __userid, LoaderCallback __callback) {
        // True means FriendDao already held friends, they were delivered at once as TYPE_LOCAL,
        // and no server request is made. False means the query came back null or empty and the
        // server result arrives later through the callback.
        boolean localData = true;
        List<BeanFriend> data = FriendDao.queryAllFriends(__context, __userid);
        if (data == null || data.size() == 0) {// 本地数据为空
            localData = false;
            // data is null or empty here, so loadServerFriends shows its loading state, requires a
            // network, and skips the delete check.
            loadServerFriends(__context, __userid, data, __callback);
        } else {// 本地不为空
            __callback.loaderFriend(data, ContactLoader.TYPE_LOCAL);
        }
        return localData;
    }

    /** 加载本地数据
     * 
     * @param context void */
    public void loadLoaclFriends(Context context, String __userid, LoaderCallback __callback) {
        // No emptiness check, so a null or empty result is still reported as TYPE_LOCAL.
        List<BeanFriend> data = FriendDao.queryAllFriends(context, __userid);
        __callback.loaderFriend(data, ContactLoader.TYPE_LOCAL);
    }

    /** 加载服务器的数据
     * 
     * @param context
     * @param userid
     * @param locData
     * @param callback void */
    public void loadServerFriends(final Context context, final String userid,
            final List<BeanFriend> locData, final LoaderCallback callback) {
        // Collects the server list. It is also what onFailure hands back, where it is still empty.
        final List<BeanFriend> data = new ArrayList<BeanFriend>();

        // True only when there are no local rows. It then turns on both the loading indicator
        // given to HttpSimpleAsyncCallback and the network check below.
        boolean _show = false;
        if (locData == null || locData.isEmpty()) { // 本地没数据的情况下
            _show = true;
        }

        // 如果当前没有网络就不发送请求了
        if (_show) {
            // With no network the method returns without calling the callback at all. When local
            // rows exist, the request is sent without this check.
            if (!(ConnectionHelper.getInstance().checkNetwork(true))) {
                return;
            }
        }

        AccountHttp.requestFriends(context, userid,
                new HttpSimpleAsyncCallback(context, _show) {
                    @Override
                    public void onSuccess(Object... __params) {
                        super.onSuccess(__params);

                        // The first success parameter is taken to be the server's friend list.
                        List<BeanFriend> follows = (List<BeanFriend>) __params[0];
                        data.addAll(follows);
                        // 进行对本地数据的删除 如果存在本地已经删除的好友的情况 那么进行删除

                        List<BeanFriend> dels = null;

                        // Any local friend whose userid appears nowhere in the server list is
                        // queued for deletion. Example: local A, B, C and server A, C, D give dels
                        // = [B]; D is then saved by updateDb.
                        if (locData != null && !locData.isEmpty()) {
                            dels = new ArrayList<BeanFriend>();
                            boolean isDel = true;

                            for (BeanFriend loc : locData) {
                                isDel = true;
                                for (BeanFriend ser : data) {
                                    if (loc.get_userid().equals(ser.get_userid())) {
                                        isDel = false;
                                        break; // 存在 不删除
                                    }
                                }
                                if (isDel) { // 服务器不存在 删除
                                    dels.add(loc);
                                }
                            }
                        }

                        final List<BeanFriend> delBeans = dels;

                        // 更新数据库
                        final List<BeanFriend> updateBeas = new ArrayList<BeanFriend>();
                        // The worker task gets its own copy, so it does not share the list that is
                        // handed to the callback.
                        if (data != null) {
                            updateBeas.addAll(data);
                        }

                        // Database writes and game-friend removal run on the worker pool. The
                        // callback below fires without waiting, so the UI can show the server list
                        // before the database has caught up.
                        TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (updateBeas != null && !updateBeas.isEmpty()) {
                                    // isNewFriends is false, so FriendDao.updateFromStatus is not
                                    // called for plain friends.
                                    updateDb(context, updateBeas, userid, false);
                                }

                                if (delBeans != null && !delBeans.isEmpty()) {
                                    // Removes each stale friend's row and its notifications, then
                                    // tells CallbackManager about every removed userid.
                                    deleteDb(context, delBeans);

                                    for (BeanFriend item : delBeans) {
                                        CallbackManager.getInstance().delGameFriend(context,
                                                item.get_userid());
                                    }

                                }
                            }
                        });

                        callback.loaderFriend(data, ContactLoader.TYPE_SUCCEED);
                    }

                    @Override
                    public void onFailure(Object... __params) {
                        super.onFailure(__params);
                        // The error is logged and the still-empty data list is passed back with
                        // TYPE_FAIL.
                        BeanHttpError error = (BeanHttpError) __params[0];
                        LLog.i(
                                tag,
                                new StringBuilder("loader fail ").append("requestFriends")
                                        .append(" :").append(error.id).append(",")
                                        .append(error.description).toString());
                        callback.loaderFriend(data, ContactLoader.TYPE_FAIL);
                    }
                });
    }

    /** @param __callback
     * @return boolen 是否加载本地的数据 */
    public boolean loadNewFriends(Activity __context, String __userid, LoaderCallback __callback) {
        // Unlike loadAllFriends, local rows do not stop the server request; they are shown first
        // and then checked against the server.
        boolean localData = true;
        List<BeanFriend> data = FriendDao.queryAllNewFriends(__context, __userid);
        if (data == null || data.size() == 0) {// 本地数据为空
            localData = false;
            // No local rows: the server call shows loading and has no local list to compare
            // against.
            loadServerNewFriends(__context, __userid, __callback, true, null);
        } else {// 本地不为空
            __callback.loaderFriend(data, ContactLoader.TYPE_LOCAL);
            // The same list object just given to the callback is passed on and is later edited in
            // place by removeAll and addAll.
            loadServerNewFriends(__context, __userid, __callback, false, data);
        }
        return localData;
    }

    /** 加载本地新朋友 void */
    public void loadLoaclNewFriends(Context context, String __userid, LoaderCallback __callback) {
        List<BeanFriend> data = FriendDao.queryAllNewFriends(context, __userid);
        // Nothing is reported when the database has no new friends.
        if (data != null && data.size() > 0) {
            __callback.loaderFriend(data, ContactLoader.TYPE_LOCAL);
        }
    }

    /** 加载服务器新朋友 void */
    private void loadServerNewFriends(final Context context, final String userid,
            final LoaderCallback callback, final boolean isShowLoading,
            final List<BeanFriend> localData) {

        // 如果当前没有网络就不发送请求了
        if (!PhoneHelper.checkNetworkAndPrompts(context)) {
            // With no network, no callback is made.
            return;
        }

        final List<BeanFriend> data = new ArrayList<BeanFriend>();
        AccountHttp.requestFans(context, userid, new HttpSimpleAsyncCallback(context, isShowLoading) {

            @Override
            public void onSuccess(Object... __params) {
                super.onSuccess(__params);
                List<BeanFriend> fans = (List<BeanFriend>) __params[0];
                data.addAll(fans);

                // True only when there were no local rows. In that case the server list replaces
                // everything directly.
                boolean isCut = isShowLoading;
                if (isCut) { // 本地没有数据时 直接保存并显示服务器数据
                    // Saves with isNewFriends true, so updateFromStatus also runs for each row.
                    // The rows are then marked unread in memory after the save.
                    updateDb(context, data, userid, true);
                    for (BeanFriend item : data) {
                        item.setRead(false);
                    }
                    callback.loaderFriend(data, ContactLoader.TYPE_SUCCEED);

                } else {
                    // 本地已有数据 与服务器数据做比对 计算需要删除的本地数据

                    List<BeanFriend> delFriends = new ArrayList<BeanFriend>();

                    // A local row is passed over at a server row only when its relation flag is 3
                    // and the userids differ; any other server row adds it to delFriends. Example:
                    // local X(flag 3), Y(flag 1) and server Y, Z: X passes Y and Z and is kept,
                    // while Y is added at the first server row. An empty server list deletes
                    // nothing.
                    for (BeanFriend loc : localData) { // 本地
                        for (BeanFriend ser : data) { // 服务器
                            if (loc.getRelationFlag() == 3
                                    && !ser.get_userid().equals(loc.get_userid())) {
                                continue;
                            }
                            delFriends.add(loc);
                            break;
                        }
                    }
                    // delFriends 是需要在本地数据库中删除的
                    updateNewFriends(context, userid, localData, delFriends);
                    localData.removeAll(delFriends);
                    // localData 是剩下的本地数据 data服务器的数据
                    // 将服务器的数据添加到集合的前面
                    localData.addAll(0, data);
                    // This overload deletes delFriends and saves the server rows under
                    // UserHelper.getUserid rather than the userid argument.
                    updateDb(context, data, delFriends);
                    // This is the same list object the caller already received as TYPE_LOCAL.
                    callback.loaderFriend(localData, ContactLoader.TYPE_SUCCEED);
                }
            }

            @Override
            public void onFailure(Object... __params) {
                super.onFailure(__params);
                BeanHttpError error = (BeanHttpError) __params[0];
                LLog.i(tag, new StringBuilder("loader fail").append(":").append(error.id)
                        .append(",").append(error.description).toString());
                // localData is null here when there were no local rows, so TYPE_FAIL can carry
                // null.
                callback.loaderFriend(localData, ContactLoader.TYPE_FAIL);
            }
        });
    }

    /**
     * Deletes first, then writes user info and friend rows. The owner id always comes from
     * UserHelper.getUserid, and it does not call updateFromStatus.
     */
    private void updateDb(Context context, List<BeanFriend> data, List<BeanFriend> dels) {

        // 进行本地数据库数据删除
        if (dels != null && dels.size() > 0) {
            for (BeanFriend item : dels) {
                FriendDao.deleteFriend(context, UserHelper.getUserid(context), item.get_userid());
            }
        }

        if (data != null && data.size() > 0) {
            for (BeanFriend item : data) {
                c_db_help_user_info.user_inser_info_2_db(context, item);
                FriendDao.saveToDB(context, UserHelper.getUserid(context), item);
            }
        }
    }

    /**
     * Deletes delFriends by userid, then saves every row of locData under the given userid.
     */
    private void updateNewFriends(Context context, String userid, List<BeanFriend> locData,
            List<BeanFriend> delFriends) {

        if (!delFriends.isEmpty()) {
            for (int i = 0; i < delFriends.size(); i++) {
                FriendDao.deleteFriend(context, userid, delFriends.get(i).get_userid());
            }
        }

        for (BeanFriend item : locData) {
            FriendDao.saveToDB(context, userid, item);
        }
    }

    /** 更新数据库 void */
    private void updateDb(Context context, List<BeanFriend> data, String userid,
            boolean isNewFriends) {

        // Skips null or empty lists. For each row it logs the row, stores the user info, then the
        // friend row.
        if (data != null && data.size() > 0) {
            for (BeanFriend item : data) {
                LLog.w("+==========================================================+",
                        item.toString());
                c_db_help_user_info.user_inser_info_2_db(context, item);
                FriendDao.saveToDB(context, userid, item);
                if (isNewFriends) { // 新朋友 有可能状态发生更改
                    // Only new-friend rows also get their status written.
                    FriendDao.updateFromStatus(context, userid, item);
                }
            }
        }
    }

    /** 删除本地数据库 */
    private void deleteDb(Context context, List<BeanFriend> dels) {
        // For each removed friend, deletes both the friend row and that friend's notification
        // records for the current user.
        for (BeanFriend item : dels) {
            FriendDao.deleteFriend(context, UserHelper.getUserid(context), item.get_userid());
            NotifyDao.deleteFriendNotify(context, UserHelper.getUserid(context), item.get_userid());
        }
    }

    /**
     * data may be null with TYPE_LOCAL or TYPE_FAIL, so implementers check it before use.
     */
    public interface LoaderCallback {
        /** @param **data** 加载到的数据
         * @param **type** 数据的状态 */
        public void loaderFriend(List<BeanFriend> data, int type);
    }

}
