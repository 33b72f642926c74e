/*
 * Drives a chat's settings screen and the friend picker the way the player would, while the test
 * server acts for two friends. Setup makes each friend a contact in both directions.
 * groupChatSettings has 小红 create a three-member group, then opens home, the newest chat and its
 * settings, and keeps group, home and chat in fields that later assertions read. Each gesture
 * helper (open settings, add members, choose a friend, confirm) waits until the server requests or
 * local database rows it triggers are in place, then idles the main looper so the views have
 * settled. The tests check the screen, the local database and the server's session record.
 */
package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.activity.Weme_CreateChatGroup_New;
import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.activity.Weme_SessionChatSetActivity;
import com.oblalio.sdk.activity.Weme_UserInfoSpaceActivity;
import com.oblalio.sdk.db.dao.FriendDao;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.SessionMessageDao;
import com.oblalio.sdk.home.HomeNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import standin.Chats;

/**
 * A chat's settings (members, rename, notifications, clear, leave) and group chats
 * made or grown from the friend picker, with two friends, 小红 and 小蓝, whose part the test plays
 * through the stand-in server.
 */
public class ChatSettingsTest extends GameStartedTest {

    /**
     * User ids that otherPlayer returns; the same strings serve as server member ids and as the
     * expected show_user_id extras.
     */
    private String xiaohong;
    private String xiaolan;
    /**
     * Set by groupChatSettings. home is also set there, and sessionList reads it, so only tests
     * that go through groupChatSettings may call sessionList.
     */
    private HomeNewActivity home;
    private int group;
    /**
     * The chat that the settings were opened from; the leave and rename tests check its title and
     * finishing state.
     */
    private Weme_SessionChatActivity chat;

    /**
     * For each friend, the request is asked in both directions, player to friend and friend to
     * player. The picker tests then expect both friends to be listed, with a count of 2.
     */
    @Before
    public void makeFriends() throws Exception {
        xiaohong = otherPlayer("player-2", "小红");
        xiaolan = otherPlayer("player-3", "小蓝");
        for (String friend : new String[] { xiaohong, xiaolan }) {
            server.contacts.ask(userid, friend);
            server.contacts.ask(friend, userid);
        }
    }

    /** 小红 made a group chat with the player and 小蓝; its id. */
    private int groupByXiaohong() throws Exception {
        // The creator is 小红, and the other members go in as one comma-joined id string, player
        // then 小蓝. The reply's session_id is the group's id.
        return server.chats.create(xiaohong, userid + "," + xiaolan).getInt("session_id");
    }

    /** The settings of the chat that 小红's group opened in, the only session. */
    private Weme_SessionChatSetActivity groupChatSettings() throws Exception {
        // The group must exist before home opens, so that it is the newest session and
        // openNewestChat lands in it. The 3 is the member count that settings waits for.
        group = groupByXiaohong();
        home = openHome();
        chat = openNewestChat(home).get();
        return settings(chat, 3);
    }

    private ListView sessionList() {
        // The home's list of sessions; the leave test expects it to be empty afterwards.
        return (ListView) home.findViewById(R.id.weme_id_home_group_list);
    }

    /** The player taps the chat's settings; they show once the server's session (1207) is in. */
    private Weme_SessionChatSetActivity settings(Activity chat, int members) throws Exception {
        // Tapping the title's tips area starts the settings activity, which is then run from the
        // started intent.
        chat.findViewById(R.id.weme_id_rl_session_chat_activity_title_tips).performClick();
        Weme_SessionChatSetActivity settings = screen(Weme_SessionChatSetActivity.class, shadowOf(chat).getNextStartedActivity());
        // The grid has one cell per member plus a trailing add cell, so 3 members means 4 cells.
        // The settings' session request (1207) must also have reached the server before any test
        // reads its parameters.
        waitFor(() -> grid(settings).getCount() == members + 1 && !server.requests(1207).isEmpty());
        // Runs whatever the finished loading posted to the main thread before the caller asserts
        // on views.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * The managed dialog that the activity asked for last, as Android shows it: Robolectric's
     * showDialog asks only onCreateDialog(int), and the settings build theirs in
     * onCreateDialog(int, Bundle).
     */
    private static Dialog managedDialog(Activity activity) throws Exception {
        // Looked up on Activity.class but invoked on the instance, so the call dispatches to the
        // subclass override. setAccessible is needed because the method is protected.
        Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        create.setAccessible(true);
        // Uses the id that the activity last passed to showDialog and a null Bundle, then shows
        // the dialog so findViewById on it finds the built views.
        Dialog dialog = (Dialog) create.invoke(activity, shadowOf(activity).getLastShownDialogId(), null);
        dialog.show();
        return dialog;
    }

    private static GridView grid(Activity settings) {
        return (GridView) settings.findViewById(R.id.weme_id_session_chat_set_activity_user_head_gridview);
    }

    /** The player taps the grid's last cell, the add button, and the friend picker lists this many friends. */
    private Weme_CreateChatGroup_New addMembers(Weme_SessionChatSetActivity settings, int friends) throws Exception {
        GridView grid = grid(settings);
        // The add button is the last cell. This assumes every cell is laid out as a child, so the
        // child index matches the adapter index.
        grid.getChildAt(grid.getCount() - 1).findViewById(R.id.weme_id_iv_portrait).performClick();
        return picker(shadowOf(settings).getNextStartedActivity(), friends);
    }

    private Weme_CreateChatGroup_New picker(Intent intent, int friends) throws Exception {
        Weme_CreateChatGroup_New picker = screen(Weme_CreateChatGroup_New.class, intent);
        // Both waits are needed: one for the rows shown, and one for the stored friends that the
        // search box filters.
        waitFor(() -> friends(picker).getCount() == friends);
        // the friends the server gave are kept for the search
        waitFor(() -> FriendDao.queryAllFriends(app, userid) != null && FriendDao.queryAllFriends(app, userid).size() == friends);
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static ListView friends(Activity picker) {
        return (ListView) picker.findViewById(R.id.weme_seach_result_listview);
    }

    /** The player taps the friend's row; the row's tick grows, and at its end the friend is chosen. */
    private static void chooseFriend(Activity picker, String nickname) {
        ListView list = friends(picker);
        // Scans only the rows that are laid out as children. A friend who is off screen is
        // reported as not listed.
        for (int i = 0; i < list.getChildCount(); i++)
            if (nickname.equals(((TextView) list.getChildAt(i).findViewById(R.id.weme_create_chat_tv_username)).getText().toString())) {
                shadowOf(list).performItemClick(i);
                // One second of looper time lets the tick animation finish, and the selection
                // counts only at its end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
        throw new AssertionError(nickname + " not listed");
    }

    /** The player taps the picker's confirm button; the chat the server gave back is opened. */
    private Weme_SessionChatActivity confirm(Activity picker) throws Exception {
        // The confirm button sends the choice. The picker must finish itself, and the chat it
        // started is run from the captured intent.
        picker.findViewById(R.id.weme_id_photo_gallery_list_send_btn).performClick();
        Intent next = nextStarted(picker);
        assertTrue(picker.isFinishing());
        return screen(Weme_SessionChatActivity.class, next);
    }

    private static int chatId(Activity chat) {
        // The chat id travels as a string extra, so it is parsed here. A missing extra makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(chat.getIntent().getStringExtra("session_chat_id"));
    }

    private Chats.Session session(int id) {
        // The server's own record of the session, with its name, members, muted set and messages,
        // kept apart from the phone's database.
        return server.chats.sessions.get(id);
    }

    @Test
    public void chatSettingsShowServersMembersAndOpenMembersSpace() throws Exception {
        Weme_SessionChatSetActivity settings = groupChatSettings();

        // The settings asked the server for this group's members; both values arrive as strings.
        assertEquals("true", server.requests(1207).get(0).get("need_members"));
        assertEquals(String.valueOf(group), server.requests(1207).get(0).get("session_id"));
        // A group without a name shows the placeholder text, and notifications start switched on.
        assertEquals("未命名", text(settings, R.id.weme_id_session_chat_set_activity_tv_session_name));
        assertEquals("接收群消息通知", text(settings, R.id.weme_id_session_chat_set_notify_name));
        assertEquals(R.drawable.weme_chat_set_btn_on, shadowOf(((ImageView) settings.findViewById(
                R.id.weme_id_session_chat_set_activity_iv_session_is_notify)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.weme_id_session_chat_set_activity_tv_session_exit).getVisibility());
        GridView grid = grid(settings);
        // The first cell is the creator. Item 3 is the add cell, which has no adapter item, so it
        // is null.
        assertEquals("小红", ((TextView) grid.getChildAt(0).findViewById(R.id.weme_id_tv_name)).getText().toString());
        assertNull(grid.getAdapter().getItem(3));

        // Tapping a member's cell opens that user's space, with the user id passed as
        // show_user_id.
        shadowOf(grid).performItemClick(0);
        Intent space = shadowOf(settings).getNextStartedActivity();
        assertEquals(Weme_UserInfoSpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(xiaohong, space.getStringExtra("show_user_id"));
    }

    /** The player taps the name row, types a name and taps OK. */
    private static Dialog rename(Activity settings, String name) {
        settings.findViewById(R.id.weme_id_session_chat_set_activity_ll_session_name).performClick();
        // The name dialog is the latest dialog shown; weme_button1 is its confirm button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.weme_id_dialog_et_content)).setText(name);
        dialog.findViewById(R.id.weme_button1).performClick();
        // Half a second of looper time lets the delayed handling of the confirm run before the
        // caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return dialog;
    }

    @Test
    public void renameGroupChatShowsNewNameToEveryMember() throws Exception {
        Weme_SessionChatSetActivity settings = groupChatSettings();

        rename(settings, "周末开黑");
        // Waits for both the server's name and the local session row to change, because the chat
        // title is built from local data.
        waitFor(() -> "周末开黑".equals(session(group).name) && "周末开黑".equals(SessionDao.getSessionById(app, String.valueOf(group)).getSession_name()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("周末开黑", text(settings, R.id.weme_id_session_chat_set_activity_tv_session_name));
        // The chat title is the name followed by the member count in parentheses, here "周末开黑" and
        // 3, giving "周末开黑(3)".
        assertEquals("周末开黑(3)", text(chat, R.id.weme_id_session_chat_activity_title_name_tv));
    }

    @Test
    public void renameWithPercentSignShowsItInTheChatTitle() throws Exception {
        Weme_SessionChatSetActivity settings = groupChatSettings();

        // A name containing a percent sign must come through unchanged in the title, giving
        // "五折%开黑(3)".
        rename(settings, "五折%开黑");
        waitFor(() -> "五折%开黑".equals(SessionDao.getSessionById(app, String.valueOf(group)).getSession_name()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("五折%开黑(3)", text(chat, R.id.weme_id_session_chat_activity_title_name_tv));
    }

    @Test
    public void renameLongerThanTwelveIsRefused() throws Exception {
        Weme_SessionChatSetActivity settings = groupChatSettings();

        // Thirteen characters, one over the limit of 12 that the toast states.
        Dialog dialog = rename(settings, "一二三四五六七八九十一二三");
        assertEquals("群名称最长为12位", ShadowToast.getTextOfLatestToast());
        // A refused name keeps the dialog open so the player can edit it.
        assertTrue(dialog.isShowing());
        // Gives any background request time to arrive, so the empty 1208 list shows that nothing
        // was sent rather than that a request was still on its way.
        Thread.sleep(300);
        assertTrue(server.requests(1208).isEmpty());
        // The server's name is still the empty string, and the screen still shows the placeholder.
        assertEquals("", session(group).name);
        assertEquals("未命名", text(settings, R.id.weme_id_session_chat_set_activity_tv_session_name));
    }

    @Test
    public void notifySwitchTurnsGroupMessagesOffAndOn() throws Exception {
        Weme_SessionChatSetActivity settings = groupChatSettings();
        View row = settings.findViewById(R.id.weme_id_session_chat_set_activity_ll_session_is_notify);
        ImageView icon = (ImageView) settings.findViewById(R.id.weme_id_session_chat_set_activity_iv_session_is_notify);

        // The first tap turns notifications off. The wait is on the local flag, since the icon and
        // the chat's mark follow it.
        row.performClick();
        waitFor(() -> !SessionDao.getSessionIsNotity(app, String.valueOf(group)));
        shadowOf(Looper.getMainLooper()).idle();
        // The server got notify "0" and added the player to the session's muted set.
        assertEquals("0", server.requests(1209).get(0).get("notify"));
        assertTrue(session(group).muted.contains(userid));
        assertEquals(R.drawable.weme_chat_set_btn_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the chat's title shows the muted mark
        assertEquals(View.VISIBLE, chat.findViewById(R.id.weme_id_session_is_notify).getVisibility());

        // The second tap turns notifications back on, removing the player from the muted set,
        // restoring the on icon and hiding the chat's mark.
        row.performClick();
        waitFor(() -> SessionDao.getSessionIsNotity(app, String.valueOf(group)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session(group).muted.contains(userid));
        assertEquals(R.drawable.weme_chat_set_btn_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, chat.findViewById(R.id.weme_id_session_is_notify).getVisibility());
    }

    @Test
    public void clearHistoryEmptiesTheChatForThePlayerOnly() throws Exception {
        // The group and its two texts exist before the chat opens, so the chat loads them as
        // history.
        int id = groupByXiaohong();
        send(text(xiaohong, id, "在吗"));
        send(text(xiaohong, id, "开黑吗"));
        chat = openNewestChat(openHome()).get();
        // Waits for three stored rows for the session before opening settings, so clearing has
        // something to remove.
        waitFor(() -> SessionMessageDao.getSessionMessages(app, String.valueOf(id)).size() == 3);
        Weme_SessionChatSetActivity settings = settings(chat, 3);

        settings.findViewById(R.id.weme_id_session_chat_set_session_clear_worldgroup_ll).performClick();
        // Clearing asks for confirmation through a managed dialog, which Robolectric would not
        // build through showDialog, so managedDialog builds it.
        Dialog confirm = managedDialog(settings);
        assertEquals("清空本群聊天记录？", ((TextView) confirm.findViewById(R.id.weme_message)).getText().toString());
        confirm.findViewById(R.id.weme_button1).performClick();
        waitFor(settings::isFinishing);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("清空聊天记录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(SessionMessageDao.getSessionMessages(app, String.valueOf(id)).isEmpty());
        // Both the stored messages and the session's last message are gone, so the session list
        // has no message to show either.
        assertNull(SessionDao.getSessionById(app, String.valueOf(id)).getLastMessage());

        // opened again, the server gives no history either
        Weme_SessionChatActivity again = screen(Weme_SessionChatActivity.class, chat.getIntent());
        waitFor(() -> server.requests(1205).size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView messages = (ListView) again.findViewById(R.id.weme_id_session_chat_activity_list);
        // Only header views remain, so the list holds no message rows.
        assertEquals(messages.getHeaderViewsCount(), messages.getCount());
    }

    @Test
    public void leaveGroupClosesChatAndRemovesItFromSessionList() throws Exception {
        Weme_SessionChatSetActivity settings = groupChatSettings();

        settings.findViewById(R.id.weme_id_session_chat_set_activity_tv_session_exit).performClick();
        // Leaving also confirms through a managed dialog.
        Dialog confirm = managedDialog(settings);
        assertEquals("确定退出群组吗？", ((TextView) confirm.findViewById(R.id.weme_message)).getText().toString());
        confirm.findViewById(R.id.weme_button1).performClick();
        waitFor(settings::isFinishing);
        // The settings report RESULT_OK. Robolectric does not route results between activities, so
        // the result is handed to the chat by hand, matched to the request it started, and the
        // chat must then finish itself.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(chat.isFinishing());

        // The local session row is deleted, so after idling the home's session list is empty.
        assertNull(SessionDao.getSessionById(app, String.valueOf(group)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, sessionList().getCount());
        assertTrue(server.chats.sessionsOf(userid).isEmpty());
        // The server drops only the player from the members; the two friends stay, in their
        // original order.
        assertEquals(List.of(xiaohong, xiaolan), session(group).members);
    }

    @Test
    public void addFriendInOneToOneChatMakesGroupChat() throws Exception {
        // A one-to-one chat between the player and 小红, so its settings show 2 members and a 3-cell
        // grid.
        int pair = server.chats.create(userid, xiaohong).getInt("session_id");
        chat = openNewestChat(openHome()).get();
        Weme_CreateChatGroup_New picker = addMembers(settings(chat, 2), 2);
        // The picker receives the chat's current members, so it can mark them as already in.
        assertEquals(List.of(userid, xiaohong), picker.getIntent().getStringArrayListExtra("key_user_ids"));

        // 小红 is in the chat already: her tick can't be undone
        ListView list = friends(picker);
        // Row 0 is 小红. Tapping her does not change the chosen count, which stays "0".
        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0", text(picker, R.id.weme_id_title_right_succeed_btn));
        // nothing chosen: nothing sent
        picker.findViewById(R.id.weme_id_photo_gallery_list_send_btn).performClick();
        assertFalse(picker.isFinishing());

        // the search box finds 小蓝
        ((EditText) picker.findViewById(R.id.weme_id_comm_search_edt)).setText("蓝");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        chooseFriend(picker, "小蓝");
        assertEquals("1", text(picker, R.id.weme_id_title_right_succeed_btn));

        Weme_SessionChatActivity opened = confirm(picker);
        // The create request lists only the newly chosen friend, not the existing members.
        assertEquals(xiaolan, server.requests(1202).get(0).get("members"));
        int id = chatId(opened);
        // A new group session is made; the one-to-one chat is not turned into a group.
        assertTrue(id != pair);
        assertEquals(3, opened.getIntent().getIntExtra("session_member_numbers", 0));
        assertEquals(List.of(userid, xiaohong, xiaolan), session(id).members);
        assertTrue(SessionDao.getSessionById(app, String.valueOf(id)).isSession_is_multi());
        // both friends have it in their lists, and the one-to-one chat stays
        assertTrue(server.chats.sessionsOf(xiaohong).contains(session(id)) && server.chats.sessionsOf(xiaolan).contains(session(id)));
        // The player now has two sessions on the server: the original pair and the new group.
        assertEquals(2, server.chats.sessionsOf(userid).size());
    }

    @Test
    public void createGroupChatFromChosenFriends() throws Exception {
        // Opened with a plain intent, so no member is preset and both friends can be chosen.
        Weme_CreateChatGroup_New picker = picker(new Intent(app, Weme_CreateChatGroup_New.class), 2);
        chooseFriend(picker, "小红");
        chooseFriend(picker, "小蓝");
        // The title button counts the chosen friends, here 2.
        assertEquals("2", text(picker, R.id.weme_id_title_right_succeed_btn));

        Weme_SessionChatActivity opened = confirm(picker);
        int id = chatId(opened);
        assertEquals(List.of(userid, xiaohong, xiaolan), session(id).members);
        assertTrue(session(id).multi);
        assertTrue(server.chats.sessionsOf(xiaohong).contains(session(id)) && server.chats.sessionsOf(xiaolan).contains(session(id)));
    }
}
