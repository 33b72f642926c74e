package com.oblalio.sdk.notify.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.notify.NotifyBean;
import com.oblalio.sdk.notify.NotifyParseHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands notification changes to the registered SimpleNotifyStatusCallbacks, always on the main
 * thread. Each flag names one callback.
 */
public class NotifyDispatch {

    private static final int FLAG_CONVERSATION_UNREAD_CHANGED = 1;
    private static final int FLAG_FRIEND_UNREAD_CHANGED = 2;
    private static final int FLAG_FRIEND_READ = 4;
    private static final int FLAG_FRIEND_CLEARED = 8;
    private static final int FLAG_CONVERSATION_READ = 32;
    private static final int FLAG_FRIEND_ACCEPT = 128;

    private static NotifyDispatch instance;

    /**
     * Set once a pulled batch held a notification; CallbackManager reports it to a game callback
     * registered later.
     */
    public boolean isReceiverNewMessage = false;

    private final List<SimpleNotifyStatusCallback> callbacks = new CopyOnWriteArrayList<SimpleNotifyStatusCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private NotifyDispatch() {
    }

    public static synchronized NotifyDispatch getInstance(Context context) {
        if (instance == null) {
            instance = new NotifyDispatch();
        }
        return instance;
    }

    public void registerNotifyCallback(SimpleNotifyStatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unRegisterNotifyCallback(SimpleNotifyStatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Calls the callback that flag names; headUrl only reaches the two unread callbacks, with a count
     * of 0.
     */
    public void disptchNotifyCallback(int flag, String headUrl) {
        dispatch(flag, 0, headUrl);
    }

    /**
     * Reports a freshly pulled batch: the topic notifications (review, reply, praise) and the friend
     * requests it holds, each with its count and the head of the last sender. The game is told of
     * new messages too.
     */
    public void dispatchNotification(Context context, List<NotifyBean> notifies) {
        int conversations = 0;
        int friends = 0;
        String conversationHead = "";
        String friendHead = "";
        for (NotifyBean bean : notifies) {
            String type = bean.getNotifyType();
            if (NotifyParseHelper.TYPE_ADD_FRIEND.equals(type)) {
                friends++;
                friendHead = bean.getHeadUrl();
            } else if (NotifyParseHelper.TYPE_GROUP_REVIEW.equals(type) || NotifyParseHelper.TYPE_GROUP_REPLY.equals(type)
                    || NotifyParseHelper.TYPE_GROUP_PRAISE.equals(type)) {
                conversations++;
                conversationHead = bean.getHeadUrl();
            }
        }
        if (conversations > 0) {
            dispatch(FLAG_CONVERSATION_UNREAD_CHANGED, conversations, conversationHead);
        }
        if (friends > 0) {
            dispatch(FLAG_FRIEND_UNREAD_CHANGED, friends, friendHead);
        }
        if (conversations + friends > 0) {
            isReceiverNewMessage = true;
            CallbackManager.getInstance().onNewMessage();
        }
    }

    /**
     * Sends a plain broadcast with this action, for the host application.
     */
    public void sendExternalBroadCast(Context context, String action) {
        context.sendBroadcast(new Intent(action));
    }

    private void dispatch(final int flag, final int count, final String headUrl) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (SimpleNotifyStatusCallback callback : callbacks) {
                    switch (flag) {
                        case FLAG_CONVERSATION_UNREAD_CHANGED:
                            callback.onConversationUnreadChanged(count, headUrl);
                            break;
                        case FLAG_FRIEND_UNREAD_CHANGED:
                            callback.onFriendUnreadChanged(count, headUrl);
                            break;
                        case FLAG_FRIEND_READ:
                            callback.onFriendRead();
                            break;
                        case FLAG_FRIEND_CLEARED:
                            callback.onFriendCleared();
                            break;
                        case FLAG_CONVERSATION_READ:
                            callback.onConversationRead();
                            break;
                        case FLAG_FRIEND_ACCEPT:
                            callback.onFriendAccept();
                            break;
                    }
                }
            }
        });
    }
}
