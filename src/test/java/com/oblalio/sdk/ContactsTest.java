/*
 * Drives the SDK's contact screens under Robolectric against the test server started by
 * GameStartedTest. Each test registers other players with otherPlayer and sets up friend requests
 * or topics on server.contacts or server.groups. It then opens a screen through the contacts tab
 * or its own Intent and checks rows, toasts and dialogs together with the server's and the local
 * database's state. Lists fill asynchronously, so a count is first polled with waitFor, and the
 * main looper is idled so child views exist before getChildAt reads them. Screens built with
 * screen() are destroyed by the base class after each test.
 */
package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.activity.Weme_UserInfoSpaceActivity;
import com.oblalio.sdk.activity.Weme_UserSearchActivity;
import com.oblalio.sdk.adapter.UsetInfoSpaceGroupListAdapter;
import com.oblalio.sdk.bean.BeanGroupInfoOrMsgInfo;
import com.oblalio.sdk.db.dao.FriendDao;
import com.oblalio.sdk.db.dao.NotifyDao;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.SynchDao;
import com.oblalio.sdk.external.SynchBean;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.home.contact.ContactNewFriendActivity;
import com.oblalio.sdk.service.Weme_PullNotifyCenterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import standin.Groups;

/**
 * The contacts tab, new friends, user search and a user's space, with other players on the
 * stand-in.
 */
public class ContactsTest extends GameStartedTest {

    /** The pull service fetches the user's notifications (1000) when the native push says there are some. */
    private void pullNotifications(int friendRequests) throws Exception {
        // The service is created before push() so it exists when the push arrives. waitFor then
        // polls until the local table holds exactly friendRequests notifications with status 1,
        // and only after that is the service destroyed.
        ServiceController<Weme_PullNotifyCenterService> pull = Robolectric.buildService(Weme_PullNotifyCenterService.class).create();
        push();
        waitFor(() -> NotifyDao.queryFriendsNotifysByStatus(app, userid, 1).size() == friendRequests);
        pull.destroy();
    }

    /** The game opens the SDK, the user opens the drawer and picks the contacts tab; the drawer closes. */
    private HomeNewActivity contactsTab() {
        HomeNewActivity home = openHome();
        openTab(home, "好友");
        return home;
    }

    @Test
    public void contactsTabListsServersFriendsWithNewFriendBadgeAndDeletesOne() throws Exception {
        String xiaohong = otherPlayer("player-2", "小红");
        String xiaoming = otherPlayer("player-3", "小明");
        // the user asked 小红, who accepted; 小明's request is still open
        server.contacts.ask(userid, xiaohong);
        server.contacts.ask(xiaohong, userid);
        server.contacts.ask(xiaoming, userid);
        // Two status-1 notifications are expected from the three asks, yet the badge checked below
        // shows only one new friend.
        pullNotifications(2);

        HomeNewActivity home = contactsTab();
        ListView list = list(home);
        waitFor(() -> list.getCount() == 2);
        assertEquals("1", text(home, R.id.weme_id_search_child_img_tip));
        assertEquals(View.VISIBLE, home.findViewById(R.id.weme_id_search_child_img_tip).getVisibility());
        // Idling lays out the list; without it getChildAt may return null for rows the adapter
        // already has.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小红", text(list.getChildAt(1), R.id.weme_id_search_child_name_tex));

        // Long-presses position 1, 小红's row. In the dialog that opens, the item with the copy-text
        // id is the one that runs the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_ll_comm_copy_txt_item).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.contacts.friends(userid, xiaohong));
        // The count drops from 2 to 1 as 小红's row goes.
        assertEquals(1, list.getCount());
        // queryAllFriends returns null, not an empty list, once no friend is stored.
        assertEquals(null, FriendDao.queryAllFriends(app, userid));
        // the game, not listening yet, hears of it once it registers its callback
        waitFor(() -> SynchDao.query(app).size() == 1);
        // The queued entry carries 小红's game id, player-2, not her SDK userid.
        SynchBean told = SynchDao.query(app).get(0);
        assertEquals(SynchBean.TYPE_DEL_FRIEND, told.type);
        assertEquals("player-2", told.game_id);
    }

    /** The new-friends screen, opened from the contacts tab's header, once it lists this many requests. */
    private ContactNewFriendActivity newFriends(int requests) throws Exception {
        HomeNewActivity home = contactsTab();
        home.findViewById(R.id.weme_id_new_item).performClick();
        // The header's new-item view starts the screen, and screen() builds it from that Intent.
        // waitFor polls until the list reaches requests rows, then idling lays out the children.
        ContactNewFriendActivity screen = screen(ContactNewFriendActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> list(screen).getCount() == requests);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The contacts tab and the new-friends screen share this list id, so one lookup serves both
     * HomeNewActivity and ContactNewFriendActivity.
     */
    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.weme_contact_listview);
    }

    @Test
    public void newFriendAcceptedBecomesFriendAndClearKeepsIt() throws Exception {
        String xiaohong = otherPlayer("player-2", "小红");
        server.contacts.ask(xiaohong, userid);
        ContactNewFriendActivity screen = newFriends(1);
        ListView list = list(screen);
        Button accept = (Button) list.getChildAt(0).findViewById(R.id.weme_id_new_friend_accept_btn);
        assertEquals("小红", text(list.getChildAt(0), R.id.weme_id_new_friend_name_tex));
        assertEquals("接受", accept.getText().toString());

        accept.performClick();
        // Polls both the server's friendship and the button text. buttonText idles first, so the
        // text read reflects the adapter's rebind.
        waitFor(() -> server.contacts.friends(userid, xiaohong) && "已添加".equals(buttonText(list)));
        // The accepted row keeps its button, now disabled.
        assertFalse(list.getChildAt(0).findViewById(R.id.weme_id_new_friend_accept_btn).isEnabled());

        // onDelClick is called directly with a null view and still opens the confirm dialog, whose
        // button1 runs the clear.
        screen.onDelClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_button1).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // Clearing empties only the new-friend list: queryAllNewFriends returns null while the
        // accepted friend stays both locally and on the server.
        assertEquals(0, list.getCount());
        assertEquals(null, FriendDao.queryAllNewFriends(app, userid));
        assertEquals(1, FriendDao.queryAllFriends(app, userid).size());
        assertTrue(server.contacts.friends(userid, xiaohong));
    }

    private static String buttonText(ListView list) {
        // Reads only row 0, so it fits the one-request lists of this class.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Button) list.getChildAt(0).findViewById(R.id.weme_id_new_friend_accept_btn)).getText().toString();
    }

    @Test
    public void friendRequestRefusedByClearIsDeletedOnServerAndHere() throws Exception {
        String xiaoming = otherPlayer("player-3", "小明");
        server.contacts.ask(xiaoming, userid);
        // Here the notification is pulled first and the screen is started by its own Intent, not
        // through the contacts tab.
        pullNotifications(1);
        ContactNewFriendActivity screen = screen(ContactNewFriendActivity.class, new Intent(app, ContactNewFriendActivity.class));
        ListView list = list(screen);
        waitFor(() -> list.getCount() == 1);

        screen.onDelClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_button1).performClick();
        // The clear is awaited through the database; by then the list is already empty.
        waitFor(() -> FriendDao.queryAllNewFriends(app, userid) == null);
        assertEquals(0, list.getCount());
        assertEquals("0", server.contacts.ask(userid, xiaoming));
        // No status-1 notification is left for 小明's request.
        assertTrue(NotifyDao.queryFriendsNotifysByStatus(app, userid, 1).isEmpty());
    }

    @Test
    public void userSpaceAddsFriendWhoAskedStartsChatAndDeletesFriend() throws Exception {
        String xiaohong = otherPlayer("player-2", "小红");
        server.contacts.ask(xiaohong, userid);
        ContactNewFriendActivity requests = newFriends(1);
        shadowOf(list(requests)).performItemClick(0);
        // nextStarted polls, because the tap on the request row starts the asker's space
        // asynchronously.
        Weme_UserInfoSpaceActivity space = screen(Weme_UserInfoSpaceActivity.class, nextStarted(requests));
        waitFor(() -> "小红".equals(text(space, R.id.weme_tv_user_info_space_titile_name)));
        View add = space.findViewById(R.id.weme_rl_user_info_space_add_friend);
        View menu = space.findViewById(R.id.weme_rl_user_info_space_title_right_tips);
        // Before adding, the add button shows and the title menu, which holds delete, is hidden.
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());

        // Because 小红 had already asked, adding makes a friendship at once; in the search test the
        // same button only sends a request.
        add.performClick();
        waitFor(() -> "已添加为好友".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.contacts.friends(userid, xiaohong));
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());

        // a one-to-one chat is made on the server (1201) and opened
        space.findViewById(R.id.weme_rl_user_info_space_send_msg).performClick();
        Intent chat = nextStarted(space);
        assertEquals(Weme_SessionChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat's id extra is the id of the user's first session on the server, as a string.
        assertEquals(String.valueOf(server.chats.sessionsOf(userid).get(0).id), chat.getStringExtra("session_chat_id"));
        // The session is also stored locally with 小红 as its partner.
        assertEquals(xiaohong, SessionDao.getSessionByPartner(app, xiaohong).getPartner());

        menu.performClick();
        // Delete is reached through the menu's popup window and then confirmed in a dialog.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.weme_tv_user_info_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_button1).performClick();
        waitFor(() -> "已删除好友".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.contacts.friends(userid, xiaohong));
        // The add button returns once the friendship is gone.
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    /** The user search screen, opened from the contacts tab's header, after searching for text. */
    private Weme_UserSearchActivity userSearch(String text) {
        HomeNewActivity home = contactsTab();
        home.findViewById(R.id.weme_id_new_item_add).performClick();
        Weme_UserSearchActivity search = screen(Weme_UserSearchActivity.class, shadowOf(home).getNextStartedActivity());
        find(search, text);
        return search;
    }

    private static void find(Weme_UserSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.weme_id_comm_search_edt)).setText(text);
        search.findViewById(R.id.weme_id_comm_sure_search_btn).performClick();
    }

    @Test
    public void userSearchFindsPlayerWhoseSpaceSendsRequest() throws Exception {
        String xiaohong = otherPlayer("player-2", "小红");
        otherPlayer("player-3", "小明");
        // Only 小红's nickname contains 红, so one result is expected.
        Weme_UserSearchActivity search = userSearch("红");
        ListView results = (ListView) search.findViewById(R.id.weme_id_seach_result_listview);
        waitFor(() -> results.getCount() == 1);
        // The first search request asks for pages of 24, the page size the paging test relies on.
        assertEquals("24", server.requests(715).get(0).get("limit"));
        shadowOf(Looper.getMainLooper()).idle();
        View row = results.getChildAt(0);
        assertEquals("小红", text(row, R.id.weme_id_search_child_name_tex));
        // The row's search_info starts hidden; it shows only once a request has been sent from the
        // space.
        assertEquals(View.GONE, row.findViewById(R.id.weme_search_info).getVisibility());

        shadowOf(results).performItemClick(0);
        Weme_UserInfoSpaceActivity space = screen(Weme_UserInfoSpaceActivity.class, shadowOf(search).getNextStartedActivity());
        waitFor(() -> "小红".equals(text(space, R.id.weme_tv_user_info_space_titile_name)));
        space.findViewById(R.id.weme_rl_user_info_space_add_friend).performClick();
        waitFor(() -> "已发送好友请求".equals(ShadowToast.getTextOfLatestToast()));
        // a request, not yet a friendship; the result row shows it was sent
        assertFalse(server.contacts.friends(userid, xiaohong));
        assertEquals("1", server.contacts.ask(xiaohong, userid));
        shadowOf(Looper.getMainLooper()).idle();
        // After idling rebinds the adapter, the same row's search_info is visible.
        assertEquals(View.VISIBLE, results.getChildAt(0).findViewById(R.id.weme_search_info).getVisibility());
    }

    @Test
    public void userSearchPagesOnWhenAFullPageFollowsAShortOne() throws Exception {
        otherPlayer("player-2", "小红");
        // 25 players match 蓝, one more than the 24-row page, so the second page holds one.
        for (int i = 0; i < 25; i++)
            otherPlayer("player-b" + i, "小蓝" + i);
        Weme_UserSearchActivity search = userSearch("红");
        ListView results = (ListView) search.findViewById(R.id.weme_id_seach_result_listview);
        // The search for 红 returns one row, a short page with no footer.
        waitFor(() -> results.getCount() == 1);

        // a full first page gets the footer that loads the next page
        find(search, "蓝");
        // The second request returns a full page of 24. The count is checked with >=, since once
        // attached the footer adds one.
        waitFor(() -> server.requests(715).size() == 2 && results.getCount() >= 24);
        assertEquals(1, results.getFooterViewsCount());
        // Position 24 is the footer, right after the 24 rows; clicking its view loads page 2.
        results.getAdapter().getView(24, null, results).performClick();
        // 26 is the 25 matching rows plus the footer.
        waitFor(() -> results.getCount() == 26);
        // The third request, at index 2, asks for page 2.
        assertEquals("2", server.requests(715).get(2).get("page"));
    }

    @Test
    public void userSearchWithoutMatchShowsNoResultInsteadOfLastOnes() throws Exception {
        otherPlayer("player-2", "小红");
        Weme_UserSearchActivity search = userSearch("红");
        ListView results = (ListView) search.findViewById(R.id.weme_id_seach_result_listview);
        waitFor(() -> results.getCount() == 1);

        find(search, "蓝");
        TextView none = (TextView) search.findViewById(R.id.weme_id_search_result_no_tx);
        // The no-result text is shown and the list is hidden, rather than left showing 红's row.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("没有找到“蓝”相关的用户", none.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void userSpaceScrolledToItsEndAddsHerOlderTopicsAfterTheFirstOnes() throws Exception {
        String xiaohong = otherPlayer("player-2", "小红");
        List<String> older = new ArrayList<>();
        long last = 0;
        // 13 topics: the first three posted are the oldest and are collected in older, while last
        // ends with the newest topic's time.
        for (int i = 0; i < 13; i++) {
            Groups.Message topic = topic(xiaohong, "话题" + i);
            if (i < 3)
                older.add(topic.sn);
            last = topic.time;
        }
        // the space lists topics older than the server's clock, which the SDK keeps to the second
        long posted = last;
        waitFor(() -> ServerTimeHelper.getInstance(app).getServerTimeInMillis() > posted);
        Weme_UserInfoSpaceActivity space = screen(Weme_UserInfoSpaceActivity.class,
                new Intent(app, Weme_UserInfoSpaceActivity.class).putExtra("show_user_id", xiaohong));
        ListView topics = (ListView) space.findViewById(R.id.weme_lv_user_info_space_list);
        // The first page holds 10 topics, leaving the 3 oldest for the next load.
        waitFor(() -> rows(topics) == 10);
        List<String> first = topicsShown(topics);

        AbsListView.OnScrollListener scroll = shadowOf(topics).getOnScrollListener();
        // The scroll listener is driven by hand: onScroll reports every item visible, then the
        // idle state triggers the next page load.
        scroll.onScroll(topics, 0, topics.getCount(), topics.getCount());
        scroll.onScrollStateChanged(topics, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(topics) == 13);
        // the first ten stay where they were; her three oldest come after them
        List<String> shown = topicsShown(topics);
        assertEquals(first, shown.subList(0, 10));
        // The three added topics are compared as a set, so their order among themselves is not
        // checked.
        assertEquals(new HashSet<>(older), new HashSet<>(shown.subList(10, 13)));
    }

    private static List<String> topicsShown(ListView topics) {
        List<String> shown = new ArrayList<>();
        // ListView wraps the space's adapter in a HeaderViewListAdapter; unwrapping it gives the
        // rows, and each row's message sn is read in list order.
        for (BeanGroupInfoOrMsgInfo row : ((UsetInfoSpaceGroupListAdapter) ((HeaderViewListAdapter) topics.getAdapter()).getWrappedAdapter()).groupOrMsgList)
            shown.add(row.getMsgBean().getMessage_sn_ex());
        return shown;
    }
}
