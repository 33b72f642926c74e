/*
 * Shows the new-friend list and lets the user accept a request, open a profile, or clear all
 * requests. newFriends is the one list the adapter draws, so every load edits it in place and then
 * calls notifyDataSetChanged. Data comes from ContactLoader in refreshData and onRestart. The
 * notify callback registered in onCreate reruns refreshData and is unregistered in onDestroy.
 * Accepting calls AccountHttp.addFriends and writes the new status to FriendDao. Clearing walks
 * newFriends and sends a delete request per pending incoming request; a shared counter lets
 * finishDel empty the list only after every request has succeeded.
 */
package com.oblalio.sdk.home.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.db.dao.FriendDao;
import com.oblalio.sdk.db.dao.NotifyDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.account.AccountHttp;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.notify.dispatch.SimpleNotifyStatusCallback;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;
import java.util.List;

public class ContactNewFriendActivity extends BaseFragmentActivity {
    ListView mList;

    ContactNewFriendAdapter adapter;

    /**
     * Set from loadNewFriends: true when the database already held new friends at the last
     * refresh.
     */
    private boolean hasLocal;

    /**
     * Becomes true once the unread-change callback has fired. onDestroy then dispatches notify
     * code 4.
     */
    private boolean isOpen;

    /**
     * Each unread change reloads the list from the database and server instead of adjusting
     * counts.
     */
    private SimpleNotifyStatusCallback callback = new SimpleNotifyStatusCallback() {
        @Override
        public void onFriendUnreadChanged(int unreadNumer, String headUrl) {
            // 直接刷新 不做消息计算
            refreshData();
            isOpen = true;
        }
    };

    /**
     * The adapter holds this same list, so it must be changed with clear and addAll and never
     * reassigned.
     */
    List<BeanFriend> newFriends;

    /**
     * Reset to true by each onDelClick and set to false by any failed delete. Once false, the loop
     * stops sending requests and finishDel no longer reports success.
     */
    boolean delSucceed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weme_contact_new_friend_activity);
        mList = (ListView) findViewById(R.id.weme_contact_listview);

        newFriends = new ArrayList<BeanFriend>();

        adapter = new ContactNewFriendAdapter(this, newFriends);
        adapter.setOnItemListener(new ContactNewFriendAdapter.OnItemlistener() {

            @Override
            public void onAccept(final int position) {
                // The item is captured at click time, so a list reload before the response does
                // not change which friend is updated.
                final BeanFriend target = newFriends.get(position);
                AccountHttp.addFriends(ContactNewFriendActivity.this, UserHelper
                        .getUserid(ContactNewFriendActivity.this),
                        target.get_userid(), new HttpSimpleAsyncCallback(
                                ContactNewFriendActivity.this, true) {
                            @Override
                            public void onSuccess(Object... __params) {
                                super.onSuccess(__params);

                                // 1 marks the friend as mutual with relation flag 3, so the
                                // adapter shows 已添加 with a disabled button. 0 sets fromStatue 2,
                                // which hides the button. Any other value leaves the item
                                // unchanged but still writes it to FriendDao.
                                int state = (Integer) __params[0];
                                final BeanFriend updateBean = target;
                                if (state == 1) {
                                    LLog.w("from", new StringBuilder(String.valueOf(updateBean
                                            .getFromStatue())).append(
                                            "=================================").toString());
                                    updateBean.setRelationFlag(3);

                                } else if (state == 0) {
                                    updateBean.setFromStatue(2);
                                }
                                // 更新数据库状态
                                FriendDao.updateFromStatus(ContactNewFriendActivity.this, UserHelper.getUserid(ContactNewFriendActivity.this),
                                        updateBean);

                                // 添加成功
                                if (state == 1) {
                                    // The game-friend registration runs on the worker pool,
                                    // outside this callback.
                                    TaskManager.getInstance().getworkThreadPool().execute(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    CallbackManager.getInstance().addGameFriend(
                                                            ContactNewFriendActivity.this,
                                                            updateBean.get_userid());
                                                }
                                            });
                                    // 通知好友列表刷新
                                    NotifyDispatch.getInstance(ContactNewFriendActivity.this)
                                            .disptchNotifyCallback(128, "");

                                    // Records operation code 4101 only for a successful add.
                                    UserOperationDao.save2DBEX(getApplicationContext(), 4101);
                                }
                                // Redraws the rows whatever state was returned.
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(Object... __params) {
                                super.onFailure(__params);
                                // On a failed request only a tip is shown; the row keeps its old
                                // state.
                                WindowHelper.showTips(ContactNewFriendActivity.this, "请求失败");
                            }
                        });
            }
        });
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the friend's profile, then marks the row read in memory so its background
                // changes to the read style.
                EnterActivityHelper.enter_space_info(ContactNewFriendActivity.this, false,
                        newFriends.get(position).get_userid());
                newFriends.get(position).setRead(true);
                adapter.notifyDataSetChanged();

                UserOperationDao.save2DBEX(getApplicationContext(), 4102);

            }
        });
        // Registered before the first load, so unread changes during loading also trigger a
        // reload.
        NotifyDispatch.getInstance(this).registerNotifyCallback(callback);
        refreshData();
    }

    /** 刷新数据 void */
    private void refreshData() {
        // Can report twice: local rows first, then the server-merged list.
        hasLocal = ContactLoader
                .getInstance()
                .loadNewFriends(this, UserHelper.getUserid(this),
                        new ContactLoader.LoaderCallback() {
                            @Override
                            public void loaderFriend(List<BeanFriend> data, int type) {
                                // TYPE_SUCCEED and TYPE_LOCAL both replace the list, but null data
                                // keeps the current rows. TYPE_FAIL only shows a tip and leaves
                                // the list as it is.
                                if (type == ContactLoader.TYPE_SUCCEED) {
                                    if (data != null) {
                                        newFriends.clear();
                                        newFriends.addAll(data);
                                        adapter.notifyDataSetChanged();
                                    }

                                } else if (type == ContactLoader.TYPE_FAIL) {
                                    WindowHelper.showTips(ContactNewFriendActivity.this, "加载新朋友失败");

                                } else if (type == ContactLoader.TYPE_LOCAL) {
                                    if (data != null) {
                                        newFriends.clear();
                                        newFriends.addAll(data);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        });
    }

    @Override
    protected void onRestart() {
        // Reloads from the database only, with no server call. Unlike refreshData, an empty result
        // clears the list.
        super.onRestart();
        ContactLoader.getInstance().loadLoaclNewFriends(getApplicationContext(),
                UserHelper.getUserid(this), new ContactLoader.LoaderCallback() {

                    @Override
                    public void loaderFriend(List<BeanFriend> data, int type) {
                        if (data != null && data.size() > 0) {
                            newFriends.clear();
                            newFriends.addAll(data);
                            adapter.notifyDataSetChanged();
                        } else {
                            newFriends.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected int getIconImageViewId() {
        return R.id.weme_id_title_left_app_icon_img;
    }

    public void onBackClick(View v) {
        WindowHelper.exitActivity(this);

        // Records operation 4105 after starting the exit; the system back key records 4106
        // instead.
        UserOperationDao.save2DBEX(getApplicationContext(), 4105);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        UserOperationDao.save2DBEX(getApplicationContext(), 4106);
    }

    public void onDelClick(View v) {
        // Each clear attempt starts as successful until a delete request fails.
        delSucceed = true;

        UserOperationDao.save2DBEX(getApplicationContext(), 4103);

        // With nothing to clear, operation 4103 is still recorded but no dialog is shown.
        if (newFriends == null || newFriends.isEmpty()) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();

                    UserOperationDao.save2DBEX(getApplicationContext(), 4104);

                    final String userid = UserHelper.getUserid(getApplicationContext());
                    // Starts at 1 to hold the loop itself. Each delete request adds 1, and the
                    // finishDel call after the loop removes that 1. Example: two requests raise it
                    // to 3; the two responses and the post-loop call bring it to 0, in any order,
                    // so success shows only after the loop and all responses. The one-element
                    // array lets the anonymous callbacks change it.
                    final int[] pending = {1};

                    for (final BeanFriend item : newFriends) {
                        if (!delSucceed) {
                            break;
                        }
                        // Only fromStatue 1 rows, the ones that show an accept button, can need a
                        // server delete. Rows with relation flag 3 are just set to status 2 in the
                        // database. Rows with any other fromStatue are set to 0.
                        if (item.getFromStatue() == 1) {
                            // 已经互为好友的不删除
                            if (item.getRelationFlag() == 3) {
                                item.setFromStatue(2);
                                FriendDao.updateFromStatus(getApplicationContext(), userid, item); // 更新数据库状态
                            } else {
                                pending[0]++;
                                // Each request's callback calls finishDel once, on failure as well
                                // as success, so the counter always comes back down.
                                AccountHttp.delFriends(getApplicationContext(), userid,
                                        item.get_userid(), new HttpSimpleAsyncCallback(
                                                getApplicationContext(), false) {

                                            @Override
                                            public void onFailure(Object[] __params) {
                                                super.onFailure(__params);
                                                // 存在失败的情况就认为删除操作失败
                                                delSucceed = false;
                                                WindowHelper.showTips(
                                                        ContactNewFriendActivity.this, "清除失败");
                                                finishDel(pending);
                                            }

                                            @Override
                                            public void onSuccess(Object[] __params) {
                                                super.onSuccess(__params);
                                                // 删除数据库
                                                FriendDao
                                                        .deleteFriend(
                                                                getApplicationContext(),
                                                                UserHelper
                                                                        .getUserid(getApplicationContext()),
                                                                item.get_userid());
                                                // 删除打招呼未读记录
                                                NotifyDao
                                                        .deleteFriendNotify(
                                                                getApplicationContext(),
                                                                UserHelper
                                                                        .getUserid(getApplicationContext()),
                                                                item.get_userid());
                                                finishDel(pending);

                                            }
                                        });

                            }
                        } else {
                            // 将 “是否来自我” 的状态让其处于无状态
                            item.setFromStatue(0);
                            FriendDao.updateFromStatus(getApplicationContext(), userid, item);
                        }
                    }
                    // 成功后 UI 提示
                    finishDel(pending);
                    break;
                }
            }
        };
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("清空请求记录？").setPositiveButton("清空", listener).setNegativeButton("取消",
                listener).create().show();
    }

    private void finishDel(int[] pending) {
        // Runs its body only on the last decrement and only if no delete failed. It then shows the
        // tip, dispatches notify code 8 and empties the list.
        if (--pending[0] == 0 && delSucceed) {
            WindowHelper.showTips(this, "清除成功");
            NotifyDispatch.getInstance(this).disptchNotifyCallback(8, "");
            newFriends.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in onCreate.
        NotifyDispatch.getInstance(this).unRegisterNotifyCallback(callback);
        if (isOpen) {
            NotifyDispatch.getInstance(this).disptchNotifyCallback(4,
                    "");
        }
    }

}
