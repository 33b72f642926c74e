package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.home.search.SearchActivity;
import com.oblalio.sdk.home.search.SearchBean;
import com.oblalio.sdk.home.search.SearchSessionDetailActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.UUID;

import standin.Chats;

/**
 * The search over friends, sessions and chat records (1221) that the home tab's bar
 * opens, and the detail of one session's records. Friend and session rows are those the phone keeps
 * from the contacts and sessions tabs.
 */
public class SearchTest extends GameStartedTest {

    /**
     * The friend's user id as returned by otherPlayer, used as the message sender.
     */
    private String xiaohong;
    private int session;

    /** 小红 is a friend with a one-to-one chat. */
    @Before
    public void friendWithChat() throws Exception {
        xiaohong = otherPlayer("player-2", "小红");
        // Each player asks the other, so the request is mutual when the tabs are loaded.
        server.contacts.ask(userid, xiaohong);
        server.contacts.ask(xiaohong, userid);
        session = server.chats.create(userid, xiaohong).getInt("session_id");
    }

    /** A message sent in the session, as the chat server keeps it. */
    private void said(String sender, String text) throws Exception {
        Chats.Session s = server.chats.sessions.get(session);
        // A random message_sn keeps every message distinct, and message_type 0 is what all
        // messages in these tests use.
        JSONObject message = new JSONObject().put("message_sn", UUID.randomUUID().toString()).put("sender", sender)
                .put("send_time", System.currentTimeMillis()).put("message_type", 0).put("message_content", text);
        s.messages.add(message);
        // lastMessage is set too, so the session list shows the newest message as well as the
        // stored history.
        s.lastMessage = message;
    }

    /**
     * The user visits the contacts and sessions tabs, goes back to the home tab and searches from its
     * bar for text; returns once the result groups are shown.
     */
    private SearchActivity search(String text, int groups) throws Exception {
        HomeNewActivity home = openHome();
        openTab(home, "好友");
        ListView friends = (ListView) home.findViewById(R.id.weme_contact_listview);
        // Waiting for the list's rows means the contacts tab has loaded and stored the friend
        // before the next tab opens.
        waitFor(() -> friends.getCount() == 2);
        openTab(home, "聊天");
        ListView sessions = (ListView) home.findViewById(R.id.weme_id_home_group_list);
        waitFor(() -> sessions.getCount() == 1);
        openTab(home, "首页");
        home.findViewById(R.id.weme_id_home_search).performClick();
        SearchActivity search = screen(SearchActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.weme_search_layout_edit)).setText(text);
        waitFor(() -> list(search).getExpandableListAdapter().getGroupCount() == groups);
        // Idling the main looper lets pending view work finish, so tests can read rows from the
        // laid-out list.
        shadowOf(Looper.getMainLooper()).idle();
        return search;
    }

    private static ExpandableListView list(SearchActivity search) {
        return (ExpandableListView) search.findViewById(R.id.weme_id_home_search_list);
    }

    private static String group(SearchActivity search, int group) {
        // Reads the group's SearchBean and returns its typeName, the header text the tests
        // compare.
        return ((SearchBean) list(search).getExpandableListAdapter().getGroup(group)).typeName;
    }

    @Test
    public void searchFindsFriendSessionAndChatRecordThatOpensTheChat() throws Exception {
        said(xiaohong, "今晚一起打红色关卡");
        // The single character 红 matches the friend's name, the session shown under her name and
        // the message text, which gives three groups.
        SearchActivity search = search("红", 3);
        assertEquals("好友", group(search, 0));
        assertEquals("群聊", group(search, 1));
        assertEquals("聊天记录", group(search, 2));

        // flat positions: 好友 0, 小红 1, 群聊 2, the chat 3, 聊天记录 4, the record 5
        list(search).performItemClick(null, 5, 5);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(Weme_SessionChatActivity.class.getName(), chat.getComponent().getClassName());
        // The session id travels as a string extra, so it is compared with String.valueOf.
        assertEquals(String.valueOf(session), chat.getStringExtra("session_chat_id"));
    }

    @Test
    public void sessionWithSeveralRecordsOpensItsDetailWhichOpensTheChat() throws Exception {
        said(xiaohong, "红色关卡好难");
        said(userid, "我也卡在红色关卡");
        said(xiaohong, "明天见");
        // Two of the three messages contain 关卡, so only the chat-record group appears, holding one
        // row for the session.
        SearchActivity search = search("关卡", 1);
        // Flat position 0 is the group header and position 1 is the session's row; with several
        // records that row opens the detail screen, not the chat.
        list(search).performItemClick(null, 1, 1);
        SearchSessionDetailActivity detail = screen(SearchSessionDetailActivity.class, shadowOf(search).getNextStartedActivity());
        assertEquals("小红", text(detail, R.id.weme_title_bar_title));
        // The count 2 comes from the two matching messages; 明天见 is left out.
        assertEquals("2条与“关卡”相关的聊天记录", text(detail, R.id.weme_id_search_group_tex));
        ListView records = (ListView) detail.findViewById(R.id.weme_search_session_detail_list);
        assertEquals(2, records.getCount());
        // Clicking the second record still opens the same session's chat.
        shadowOf(records).performItemClick(1);
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(Weme_SessionChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(session), chat.getStringExtra("session_chat_id"));
    }

    @Test
    public void searchTextWithRegexCharactersIsMatchedAsItStands() throws Exception {
        said(xiaohong, "明天(周六见");
        // "(周" would be an unclosed group as a regular expression, so the search only finds the
        // message if the query is taken as plain text.
        SearchActivity search = search("(周", 1);
        assertEquals("聊天记录", group(search, 0));
        // Child 0 is the group header and child 1 is the record row under it.
        TextView record = (TextView) list(search).getChildAt(1).findViewById(R.id.weme_search_session_member_tex);
        assertEquals("明天(周六见", record.getText().toString());
        Spanned marked = (Spanned) record.getText();
        ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // In 明天(周六见 the query "(周" covers characters 2 and 3, so the single colour span runs from
        // 2 to the exclusive end 4.
        assertEquals(2, marked.getSpanStart(spans[0]));
        assertEquals(4, marked.getSpanEnd(spans[0]));
    }
}
