package com.oblalio.sdk;

import static com.oblalio.sdk.HomeScreenTest.otherPlayer;
import static com.oblalio.sdk.SdkLoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.activity.group.Weme_GroupChatMainWindowActivity;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.home.search.SearchActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import standin.Groups;

/**
 * T1-T3, T8, T12, T13: the public group's window, its topics and replies, publishing, comments,
 * resending, name links and emotions, with another member (小红) on the stand-in.
 */
public class GroupTopicsTest extends GameStartedTest {

    private String xiaohong;

    /** 小红 logs in too, and so joins the public group. */
    @Before
    public void otherMember() throws Exception {
        xiaohong = otherPlayer("player-2", "小红");
    }

    /** A topic that a member posted in the public group, as 600 keeps it. */
    private Groups.Message topic(String sender, String text) throws Exception {
        String sn = UUID.randomUUID().toString();
        return server.groups.post(sender, Groups.PUBLIC, "1", "2001", sn, new JSONObject().put("send_user_id", sender)
                .put("message_type", 2001).put("message_text", text).put("mlist_message_pic", "")
                .put("message_main_sn", sn).put("message_uuid", "1"));
    }

    /** A member's reply to a topic. */
    private Groups.Message reply(String sender, Groups.Message topic, String text) throws Exception {
        String sn = UUID.randomUUID().toString();
        return server.groups.post(sender, topic.group, "-2", "2001", sn, new JSONObject().put("send_user_id", sender)
                .put("message_type", 2001).put("message_text", text).put("mlist_message_pic", "")
                .put("message_main_sn", topic.sn).put("message_reply_sn", sn).put("message_uuid", "-2"));
    }

    private static ListView topics(View window) {
        return (ListView) window.findViewById(R.id.weme_id_group_chat_main_window_middle_ll);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of the list's position-th topic, laid out. */
    private static View row(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The user searches the home tab for the group's name and opens the group it finds. */
    private Weme_GroupChatMainWindowActivity openGroupFromSearch() throws Exception {
        HomeNewActivity home = openHome();
        home.findViewById(R.id.weme_id_home_search).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.weme_search_layout_edit)).setText("广场");
        ExpandableListView results = (ExpandableListView) search.findViewById(R.id.weme_id_home_search_list);
        waitFor(() -> results.getExpandableListAdapter().getGroupCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        results.performItemClick(null, 1, 1);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(Groups.PUBLIC, intent.getStringExtra("key_chat_window_user_receive_id"));
        Weme_GroupChatMainWindowActivity window = Robolectric.buildActivity(Weme_GroupChatMainWindowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return window;
    }

    @Test
    public void searchOpensGroupWindowThatLoadsMoreTopicsAndRefreshes() throws Exception {
        for (int i = 1; i <= 12; i++)
            topic(xiaohong, "话题" + i);
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        assertEquals("玩家广场", text(window.getWindow().getDecorView(), R.id.weme_id_group_chat_main_title_name_tv));
        ListView list = topics(window.getWindow().getDecorView());
        waitFor(() -> rows(list) == 10);
        assertEquals("话题12", text(row(list, 0), R.id.weme_id_main_topic_msg_txt));

        // the footer loads the next page after the last topic shown
        window.findViewById(R.id.weme_ll_list_footer_more_tips_area).performClick();
        waitFor(() -> rows(list) == 12);
        assertEquals("3", server.requests(606).get(server.requests(606).size() - 1).get("v_message_current_id"));

        // pulling the list down fetches the first page again
        topic(xiaohong, "话题13");
        for (int y = 10; y <= 1010; y += 100)
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 1010, 0));
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("话题13", text(row(list, 0), R.id.weme_id_main_topic_msg_txt));
    }

    @Test
    public void homeTabShowsPublicGroupsTopicsWithTheirReplies() throws Exception {
        Groups.Message topic = topic(xiaohong, "今晚一起冲关");
        reply(userid, topic, "好啊");
        HomeNewActivity home = openHome();
        ListView list = topics(home.getWindow().getDecorView());
        waitFor(() -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("今晚一起冲关", text(row, R.id.weme_id_main_topic_msg_txt));
        waitFor(() -> text(row(list, 0), R.id.weme_tv_main_topic_user_name).equals("小红"));
        assertEquals("1", text(row, R.id.weme_tv_main_topic_reply_number));
    }
}
