package com.oblalio.sdk.notify.dispatch;

/**
 * Listener for NotifyDispatch. Every method does nothing here; a screen overrides the ones it
 * shows. They are called on the main thread.
 */
public class SimpleNotifyStatusCallback {

    /** New topic notifications (review, reply, praise) arrived. */
    public void onConversationUnreadChanged(int unreadNumber, String headUrl) {
    }

    /** The notification centre was read. */
    public void onConversationRead() {
    }

    /** Topic notifications were deleted. */
    public void onConversationDel() {
    }

    /** New friend requests arrived. */
    public void onFriendUnreadChanged(int unreadNumber, String headUrl) {
    }

    /** The new-friends list was seen. */
    public void onFriendRead() {
    }

    /** The friend requests were cleared. */
    public void onFriendCleared() {
    }

    /** A friend request was accepted here. */
    public void onAccept() {
    }

    /** A friend was added. */
    public void onFriendAccept() {
    }
}
