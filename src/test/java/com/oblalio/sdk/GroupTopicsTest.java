/*
 * Drives the SDK's group screens under Robolectric as a logged-in user, with a second member whose
 * id the @Before step stores so she can author topics, replies and likes. Each test reaches the
 * public group through the home tab's search, then works the topic list, the publish window, the
 * photo picker, the picture viewer or a topic's detail. Results are checked in three places: the
 * views, what the server recorded (requests per flag, messages, replies, likes, pictures, reports)
 * and the local database. Helpers chain in a set order: openGroupFromSearch, then openPublish or
 * openDetail, then the actions on that screen. Topics leave the phone through the service that
 * topicService() creates, so without it a sent topic stays sending, and each test that creates it
 * destroys it at the end.
 */
package com.oblalio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oblalio.sdk.activity.Weme_UserInfoSpaceActivity;
import com.oblalio.sdk.activity.group.Weme_GroupChatMainWindowActivity;
import com.oblalio.sdk.activity.group.Weme_MainTopicPublishInputWindowActivity;
import com.oblalio.sdk.activity.photo_gallery.Weme_MainTopicSelectImageActivity;
import com.oblalio.sdk.activity.photoview.PhotoView;
import com.oblalio.sdk.activity.photoview.Weme_LargeImageActivity;
import com.oblalio.sdk.activity.tworeply.Weme_TopicTwoReplyActivity;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.bean.MessageItem;
import com.oblalio.sdk.bean.UserOperationBean;
import com.oblalio.sdk.bean.c_bean_event_select_pic;
import com.oblalio.sdk.comm.SmallEmotionUtils;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.db.dao.c_group_db;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.service.Weme_MessageGetPostService;
import com.oblalio.sdk.service.Weme_PullNotifyCenterService;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.home.search.SearchActivity;
import com.oblalio.sdk.utils.Base64Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.UUID;

import javax.imageio.ImageIO;

import de.greenrobot.event.EventBus;

import standin.Groups;
import standin.StandInServer;

/**
 * The public group's window, its topics and replies, publishing, comments, a
 * topic's detail (replies, likes, copy, delete, report), resending, the large pictures, the photo
 * picker, name links and emotions, with another member (小红) on the stand-in.
 */
public class GroupTopicsTest extends GameStartedTest {

    /**
     * User id of the second member, set again before every test. Tests compare it with the
     * "show_user_id" extra, and they use it as the sender of topics and replies and as the liker
     * on the server.
     */
    private String xiaohong;

    /** 小红 logs in too, and so joins the public group. */
    @Before
    public void otherMember() throws Exception {
        // Runs before each test, so every test starts with this member known to the server and
        // already in the public group, ready to be passed to topic(), reply() and the server's
        // like calls.
        xiaohong = otherPlayer("player-2", "小红");
    }

    /**
     * Takes a view, not an activity, so callers pass the window's decor view. The list holds
     * header rows ahead of the topics, and row() skips them when it turns a topic position into a
     * child index.
     */
    private static ListView topics(View window) {
        return (ListView) window.findViewById(R.id.weme_id_group_chat_main_window_middle_ll);
    }

    /** The row of the list's position-th topic, laid out. */
    private static View row(ListView list, int position) {
        // Layout of the list's children is posted to the main looper. Without this idle,
        // getChildAt could return null or a recycled row that still shows older data.
        shadowOf(Looper.getMainLooper()).idle();
        // Only laid-out rows are children, so the child index is the header count plus the
        // position minus the first visible position. With one header, topic 0 and the list at its
        // top, that is child 1. A position scrolled out of view gives null.
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    /** The user searches the home tab for the group's name and opens the group it finds. */
    private Weme_GroupChatMainWindowActivity openGroupFromSearch() throws Exception {
        HomeNewActivity home = openHome();
        // The search button starts the search screen. The started intent is read from the home
        // screen's shadow and turned into a running screen.
        home.findViewById(R.id.weme_id_home_search).performClick();
        SearchActivity search = screen(SearchActivity.class, shadowOf(home).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.weme_search_layout_edit)).setText("广场");
        ExpandableListView results = (ExpandableListView) search.findViewById(R.id.weme_id_home_search_list);
        // The search runs after the text is set and does not answer at once, so the test polls
        // until exactly one group of results is present.
        waitFor(() -> results.getExpandableListAdapter().getGroupCount() == 1);
        // Idle so the expandable list lays out its rows before the click. The click gives no view
        // and picks its target from flat position 1 and id 1 alone.
        shadowOf(Looper.getMainLooper()).idle();
        results.performItemClick(null, 1, 1);
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The chat window reads its group from this extra, so the check proves the search result
        // opens the public group and not another one.
        assertEquals(Groups.PUBLIC, intent.getStringExtra("key_chat_window_user_receive_id"));
        return screen(Weme_GroupChatMainWindowActivity.class, intent);
    }

    /**
     * Twelve topics are more than one page of ten. The test can therefore see the first page, the
     * footer's next page and a pull to refresh that brings in a thirteenth topic.
     */
    @Test
    public void searchOpensGroupWindowThatLoadsMoreTopicsAndRefreshes() throws Exception {
        for (int i = 1; i <= 12; i++)
            topic(xiaohong, "话题" + i);
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        assertEquals("玩家广场", text(window.getWindow().getDecorView(), R.id.weme_id_group_chat_main_title_name_tv));
        ListView list = topics(window.getWindow().getDecorView());
        // The first page holds ten rows, newest first. That puts "话题12" on top and the third topic
        // published as the last row shown.
        waitFor(() -> rows(list) == 10);
        assertEquals("话题12", text(row(list, 0), R.id.weme_id_main_topic_msg_txt));

        // the footer loads the next page after the last topic shown
        window.findViewById(R.id.weme_ll_list_footer_more_tips_area).performClick();
        // The footer's page adds the two older topics left on the server, giving twelve rows.
        waitFor(() -> rows(list) == 12);
        // The latest request under flag 606 is the footer's. Its current id "3" matches the oldest
        // topic on the first page, the third of twelve published, so the next page starts after
        // that topic.
        assertEquals("3", server.requests(606).get(server.requests(606).size() - 1).get("v_message_current_id"));

        // pulling the list down fetches the first page again
        topic(xiaohong, "话题13");
        // Eleven events drag from y 10 to y 1010 in steps of 100: a down at 10, then moves at 110
        // through 1010. Each event time equals its y, so time rises as the finger moves. The up
        // below ends the drag.
        for (int y = 10; y <= 1010; y += 100)
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 1010, 0));
        // The refresh reports success by a toast, and the new rows are posted afterwards. The idle
        // lets them lay out before row 0 is read.
        waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // The topic published after the first page loaded shows at the top, so the pull fetched
        // the first page again.
        assertEquals("话题13", text(row(list, 0), R.id.weme_id_main_topic_msg_txt));
    }

    /** The user taps the window's publish button; the publish window opens for the group. */
    private Weme_MainTopicPublishInputWindowActivity openPublish(Weme_GroupChatMainWindowActivity window) {
        // The title's topic button starts the publish window. The group id travels in
        // "key_group_id" and is checked before the screen is built.
        window.findViewById(R.id.weme_id_group_chat_main_title_main_topic_rl).performClick();
        Intent intent = shadowOf(window).getNextStartedActivity();
        assertEquals(Groups.PUBLIC, intent.getStringExtra("key_group_id"));
        return screen(Weme_MainTopicPublishInputWindowActivity.class, intent);
    }

    /** Photos on the phone, handed to the publish window as the photo picker hands them back. */
    private void choosePhotos(int count) throws Exception {
        // pic_select_path is static and is the list the publish window reads. It is cleared first
        // so that paths left by an earlier test or an earlier call do not add up.
        ArrayList<String> chosen = Weme_MainTopicPublishInputWindowActivity.pic_select_path;
        chosen.clear();
        for (int i = 0; i < count; i++) {
            // Each photo is a 40 by 30 PNG in the app's cache folder, named by its index. Repeated
            // calls overwrite the same files rather than making new ones.
            File photo = new File(app.getCacheDir(), "photo" + i + ".png");
            PhoneGallery.write(photo, 40, 30);
            chosen.add(photo.getPath());
        }
        // The posted list is the static list itself, sent with the tag the publish window listens
        // for. A second call clears and refills that same list before posting it again, so it
        // replaces the first set.
        EventBus.getDefault().post(new c_bean_event_select_pic(chosen, "topicPulishInput"));
    }

    /** The user types the text and taps send. */
    private static void send(Weme_MainTopicPublishInputWindowActivity publish, String text) {
        ((EditText) publish.findViewById(R.id.weme_id_topic_publish_input_ediitext)).setText(text);
        // The idle runs the work the send posts, so the caller sees the window finishing and the
        // new list row.
        publish.findViewById(R.id.weme_id_topic_publish_trends_botton_send_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's background service for topics, as the SDK's pull service starts it. */
    private ServiceController<Weme_MessageGetPostService> topicService() {
        // Only create() is called, with no start command, and the service lives until the test
        // destroys it. A test that creates it must destroy it so its background sending does not
        // run into the next test.
        return Robolectric.buildService(Weme_MessageGetPostService.class).create();
    }

    /** In the picker that the intent opens, the user taps the photo in this cell and confirms. */
    private void pickPhoto(Intent picker, int cell) {
        // In the picker grid the camera holds cell 0, so photos start at cell 1.
        Weme_MainTopicSelectImageActivity screen = screen(Weme_MainTopicSelectImageActivity.class, picker);
        PhoneGallery.tap(screen, cell);
        screen.findViewById(R.id.weme_id_select_img_trends_botton_send_btn).performClick();
        // The confirm button must close the picker. Its selection reaches the publish window
        // through pic_select_path, not through a result intent.
        assertTrue(screen.isFinishing());
    }

    /** The publish window's picture grid, laid out. */
    private static GridView grid(Weme_MainTopicPublishInputWindowActivity publish) {
        // The grid's cells are laid out on the main looper, and getChildCount only counts laid-out
        // cells, so the idle comes before returning.
        GridView grid = (GridView) publish.findViewById(R.id.weme_id_topic_publish_gridview);
        shadowOf(Looper.getMainLooper()).idle();
        return grid;
    }

    /**
     * The two gallery pictures differ in shape, so the widths read back from the server tell the
     * uploads apart: wide.png is 40 wide and tall.png is 30 wide.
     */
    @Test
    public void publishedTopicWithPhotosIsUploadedSentAndReachesTheOtherMember() throws Exception {
        PhoneGallery.picture("DCIM", "tall.png", 30, 40);
        PhoneGallery.picture("DCIM", "wide.png", 40, 30);
        // Created before anything is sent, because this service carries the topic, its uploads and
        // the follow-up request to the server.
        ServiceController<Weme_MessageGetPostService> service = topicService();
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        ListView list = topics(window.getWindow().getDecorView());
        Weme_MainTopicPublishInputWindowActivity publish = openPublish(window);
        // the newest photo from the picture area, then the other through the grid's add cell
        pickPhoto(openPicker(publish), 1);
        // Cell 1 is the newest picture, wide.png, which was written after tall.png. After this
        // pick the grid shows the photo, the add cell and the count: three cells.
        GridView grid = grid(publish);
        assertEquals(3, grid.getChildCount());
        // Child 1 is now the add cell. Its click reopens the picker, where cell 2 is the older
        // tall.png.
        grid.getChildAt(1).performClick();
        pickPhoto(shadowOf(publish).getNextStartedActivity(), 2);
        grid = grid(publish);
        // the two photos, the add cell and the count
        assertEquals(4, grid.getChildCount());
        // The count cell comes after the two photos and the add cell, at index 3.
        assertEquals("已选2张", text(grid.getChildAt(3), R.id.weme_id_topic_publish_select_img_number_tv));
        send(publish, "看我的新关卡");
        // The window closes as soon as send is tapped. The topic already tops the list before any
        // upload has finished.
        assertTrue(publish.isFinishing());
        assertEquals("看我的新关卡", text(row(list, 0), R.id.weme_id_main_topic_msg_txt));

        // each photo goes to the file server once (recorded by 93), then the topic (600), then its server id (605)
        waitFor(() -> !server.requests(605).isEmpty() && server.groups.pictures.size() == 2);
        // Exactly one topic request: two photos do not make two topics, and the service does not
        // repeat the send.
        assertEquals(1, server.requests(600).size());
        // The server's message map holds only this topic, so its first value is the one sent.
        Groups.Message sent = server.groups.messages.values().iterator().next();
        assertEquals(userid, sent.sender);
        // The server keeps the picture URLs as one comma-separated string, in the order the photos
        // were chosen.
        String[] urls = sent.content.getString("mlist_message_pic").split(",");
        assertEquals(2, urls.length);
        // The first URL's file is 40 wide, the picture picked first, and the second is 30 wide.
        // The order therefore survives the uploads.
        assertEquals(40, ImageIO.read(new ByteArrayInputStream(server.file(urls[0]))).getWidth());
        assertEquals(30, ImageIO.read(new ByteArrayInputStream(server.file(urls[1]))).getWidth());
        assertEquals(2, server.groups.pictures.size());
        // The second picture record's info is the MD5 of its URL, computed by CharHelper, followed
        // by a caret.
        assertEquals(CharHelper.getMd5Str(urls[1]) + "^", server.groups.pictures.get(1).get("pic_info"));
        // After the follow-up request, the local copy of the topic, found by its sn, holds the
        // server's id as text in its md5_ex field.
        assertEquals(String.valueOf(sent.id), MessageDao.message_get_one_chat_message(app, sent.sn).getMessage_md5_ex());

        // 小红's list of the group's topics holds it, with both pictures
        HashMap<String, Object> params = new HashMap<>();
        // A direct request under flag 606, made as the other member with the group id and her user
        // id, reads the group's topics as her client would.
        params.put("v_group_id", Groups.PUBLIC);
        params.put("v_user_id", xiaohong);
        // The answer wraps the list in "content". Index 0 is read because this topic is the only
        // one in the group.
        JSONObject first = new JSONObject(HttpClientEx.hcPost(HttpWrapper.getWhUrl(606), params)).getJSONObject("content")
                .getJSONArray("messages").getJSONObject(0);
        // Each entry's "one_message" is Base64 text, and decode_ex turns it into the bytes that
        // MessageItem parses.
        MessageItem seen = new MessageItem(Base64Utils.decode_ex(first.getString("one_message")));
        assertEquals(sent.content.getString("mlist_message_pic"), seen.getmMessageContent().getMlist_message_pic());
        service.destroy();
    }

    /**
     * Two refusals that happen on the phone: blank text with no photos, and a mute the phone has
     * stored. Neither reaches the server or the local store.
     */
    @Test
    public void publishRefusesBlankTextWithoutPhotosAndAMutedUser() throws Exception {
        Weme_MainTopicPublishInputWindowActivity publish = openPublish(openGroupFromSearch());
        // Text made only of spaces counts as empty, so a toast asks for content and the window
        // stays open.
        send(publish, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());

        // muted in the group when the game logs in again
        server.groups.groups.get(Groups.PUBLIC).muted.put(userid, "你已被禁言");
        // The callbacks are empty because the test waits on the local group database instead of on
        // the login's outcome.
        Weme_Interface.loginSDK(game, new Weme_Interface.Weme_LoginCallback() {
            @Override
            public void onSucceed() {
            }

            @Override
            public void onFailed() {
            }
        });
        // isShutUp returns the mute text stored for this user and group. A non-empty value means
        // the login has saved the mute.
        waitFor(() -> c_group_db.isShutUp(app, userid, Groups.PUBLIC).length() > 0);
        send(publish, "我想说话");
        // The refusal uses the server's mute text and happens on the phone before anything is sent
        // or saved.
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
        // No topic request reached the server, and the local store has no topic for the group.
        assertTrue(server.requests(600).isEmpty());
        assertTrue(MessageDao.getMainTopicMsgList(app, Groups.PUBLIC, Long.MAX_VALUE, false, 0, 1).isEmpty());
    }

    /**
     * Back on an empty form closes the window at once. Once text is typed, back has to ask first,
     * and only the dialog's first button drops the text.
     */
    @Test
    public void publishBackLeavesAnEmptyFormButAsksBeforeDroppingText() throws Exception {
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        Weme_MainTopicPublishInputWindowActivity publish = openPublish(window);
        publish.onBackPressed();
        assertTrue(publish.isFinishing());

        // The same group window opens a fresh publish window for the second case.
        publish = openPublish(window);
        ((EditText) publish.findViewById(R.id.weme_id_topic_publish_input_ediitext)).setText("写了一半");
        publish.onBackPressed();
        // With text typed, back shows the confirm dialog instead of closing the window.
        assertFalse(publish.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定放弃编辑的内容吗？", ((TextView) ask.findViewById(R.id.weme_message)).getText().toString());
        ask.findViewById(R.id.weme_button1).performClick();
        assertTrue(publish.isFinishing());
    }

    /**
     * Counts adapter items, not laid-out cells, so no idle is needed. With eight photos the grid
     * holds the eight photos, the add cell and the count: ten items.
     */
    @Test
    public void publishTakesNoTenthPhoto() throws Exception {
        Weme_MainTopicPublishInputWindowActivity publish = openPublish(openGroupFromSearch());
        choosePhotos(8);
        GridView grid = (GridView) publish.findViewById(R.id.weme_id_topic_publish_gridview);
        assertEquals(10, grid.getAdapter().getCount());
        // Nine photos plus the count also make ten items, but the add cell is no longer among
        // them.
        choosePhotos(9);
        // nine photos and the count: no add cell is left for a tenth
        assertEquals(10, grid.getAdapter().getCount());
        // View type 2 marks a photo cell and type 0 the count cell at the end. Each of the ten
        // items is checked, so none of them is an add cell.
        for (int i = 0; i < 9; i++)
            assertEquals(2, grid.getAdapter().getItemViewType(i));
        assertEquals(0, grid.getAdapter().getItemViewType(9));
    }

    /** The user taps the row's picture of this index (a cell's id is its picture's index); the viewer opens. */
    private Weme_LargeImageActivity openPicture(Activity window, View row, int index) {
        // Each cell carries its picture's index as its view id, so findViewById(1) finds the
        // second picture.
        row.findViewById(index).performClick();
        return screen(Weme_LargeImageActivity.class, shadowOf(window).getNextStartedActivity());
    }

    /**
     * Three URLs to the same file let the viewer page through three pictures. Opening index 1
     * starts the viewer on the second one.
     */
    @Test
    public void topicPictureOpensViewerThatPagesCountsSavesAndClosesOnATap() throws Exception {
        byte[] png = Files.readAllBytes(new File(PhoneGallery.picture("DCIM", "level.png", 40, 30)).toPath());
        String[] urls = { server.putFile("a.png", png), server.putFile("b.png", png), server.putFile("c.png", png) };
        topic(xiaohong, "三关", urls);
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        ListView list = topics(window.getWindow().getDecorView());
        waitFor(() -> rows(list) == 1);
        Weme_LargeImageActivity viewer = openPicture(window, row(list, 0), 1);
        View screen = viewer.getWindow().getDecorView();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.weme_id_topic_large_image_hacky_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The counter is two views, the current number and the total with its slash, so their
        // texts are joined: "2" and "/3" give "2/3".
        assertEquals("2/3", text(screen, R.id.weme_id_topic_large_image_text_count_now) + text(screen, R.id.weme_id_topic_large_image_text_count));
        // With no smooth scroll, the page change and the counter update happen at once.
        pager.setCurrentItem(2, false);
        assertEquals("3", text(screen, R.id.weme_id_topic_large_image_text_count_now));
        // Pages are tagged with their URL, which finds the third page's view. The picture loads
        // off the main thread, hence the wait for its drawable.
        PhotoView picture = (PhotoView) pager.findViewWithTag(urls[2]);
        waitFor(() -> picture.getDrawable() != null);
        // the counter and the save button fade 1.5 s after the picture shows
        View count = viewer.findViewById(R.id.weme_id_topic_large_image_text_rl);
        // Moving the main looper's clock forward 1.5 s runs the posted hide, so the counter's area
        // is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, count.getVisibility());

        // saved into the app's picture folder under its name
        viewer.findViewById(R.id.weme_id_topic_large_image_photo_page_relat_sure).performClick();
        // The saved file takes its name from everything after the last slash of the URL.
        File saved = new File(FileHelper.getAppDirForSavePic(), urls[2].substring(urls[2].lastIndexOf('/') + 1));
        // The save confirms itself in a popup window once the file is written. Waiting for the
        // popup avoids reading a missing one.
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        assertEquals("图片已保存至" + FileHelper.getAppDirForSavePic() + "文件夹",
                text(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.photo_popuwidow_tx));
        assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

        // A tap on the picture closes the viewer.
        ChatTest.tapPicture(viewer, picture);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void savingTheUsersUnsentPictureCopiesIt() throws Exception {
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        ListView list = topics(window.getWindow().getDecorView());
        Weme_MainTopicPublishInputWindowActivity publish = openPublish(window);
        // With no topic service the topic stays unsent. Its pictures are then the local files, so
        // the viewer shows them without fetching any URL.
        choosePhotos(2);
        // Index 1 is the second photo, the same one the viewer opens at index 1 below.
        String photo = Weme_MainTopicPublishInputWindowActivity.pic_select_path.get(1);
        byte[] taken = Files.readAllBytes(new File(photo).toPath());
        send(publish, "还没发出");
        Weme_LargeImageActivity viewer = openPicture(window, row(list, 0), 1);
        viewer.findViewById(R.id.weme_id_topic_large_image_photo_page_relat_sure).performClick();
        // For a local picture, the saved copy keeps the file's own name.
        File saved = new File(FileHelper.getAppDirForSavePic(), new File(photo).getName());
        // The copy is written in the background. The test therefore waits until the saved file
        // reaches the original's length before comparing bytes.
        waitFor(() -> saved.length() == taken.length);
        assertArrayEquals(taken, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void viewerTellsWhenAPictureFailsToLoad() throws Exception {
        byte[] png = Files.readAllBytes(new File(PhoneGallery.picture("DCIM", "level.png", 40, 30)).toPath());
        // The second URL names a file the server never stored, and index 1 opens exactly that
        // picture.
        topic(xiaohong, "图没了", server.putFile("a.png", png), server.baseUrl() + "files/gone.png");
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        ListView list = topics(window.getWindow().getDecorView());
        waitFor(() -> rows(list) == 1);
        Weme_LargeImageActivity viewer = openPicture(window, row(list, 0), 1);
        waitFor(() -> "加载图片失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the progress bar is hidden, not left spinning.
        assertEquals(View.GONE, viewer.findViewById(R.id.weme_id_topic_large_image_progressbar).getVisibility());
    }

    /** The user taps the publish window's picture area; the photo picker opens for the topic. */
    private static Intent openPicker(Weme_MainTopicPublishInputWindowActivity publish) {
        // The picture area starts the picker. The entry extra marks this as the group entry, and
        // the test checks it before returning the intent.
        publish.findViewById(R.id.weme_rl_topic_publish_lobi_expand_picture_layout).performClick();
        Intent intent = shadowOf(publish).getNextStartedActivity();
        assertEquals("com.oblalio.sdk.ENTRY_GROUP", intent.getStringExtra("com.oblalio.sdk.KEY_ENTRY"));
        return intent;
    }

    /** The user taps the folder label, the folder list shows: each row's name and count. */
    private static List<String> folders(Activity picker) {
        // Tapping the folder label opens the folder list. The idle lays out its rows before they
        // are read as children.
        picker.findViewById(R.id.weme_selected_folder_tex).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) picker.findViewById(R.id.weme_id_photo_gallery_list_listview_gallery);
        List<String> rows = new ArrayList<>();
        // Each entry joins the row's name and count with nothing between them: a folder Camera
        // with two photos gives "Camera2".
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(text(list.getChildAt(i), R.id.weme_id_photo_gallery_list_text_file_name) + text(list.getChildAt(i), R.id.weme_id_photo_gallery_list_text_file_pic_nums));
        return rows;
    }

    /** The user picks the folder list's row. */
    private static void pickFolder(Activity picker, int row) {
        ListView list = (ListView) picker.findViewById(R.id.weme_id_photo_gallery_list_listview_gallery);
        // The click passes the row's view, its position and id 0.
        list.performItemClick(list.getChildAt(row), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Files are written cat, then shot, then dog, so dog is the newest. Each folder shows under
     * the last part of its path, Camera or Screenshots.
     */
    @Test
    public void publishPicksPhotosFromAllPhotosAFolderAndTheCamera() throws Exception {
        PhoneGallery.picture("DCIM/Camera", "cat.png", 40, 30);
        String shot = PhoneGallery.picture("Pictures/Screenshots", "shot.png", 40, 30);
        String dog = PhoneGallery.picture("DCIM/Camera", "dog.png", 40, 30);
        Weme_MainTopicPublishInputWindowActivity publish = openPublish(openGroupFromSearch());
        // Built through a controller so the test can pause, stop and restart the picker around the
        // camera's turn.
        ActivityController<Weme_MainTopicSelectImageActivity> controller = Robolectric.buildActivity(Weme_MainTopicSelectImageActivity.class, openPicker(publish)).setup();
        Weme_MainTopicSelectImageActivity picker = controller.get();
        View screen = picker.getWindow().getDecorView();
        GridView grid = (GridView) picker.findViewById(R.id.weme_id_select_img_grid_image);
        // the camera, then all photos, the newest first
        assertEquals("全部照片", text(screen, R.id.weme_selected_folder_tex));
        // Four cells: the camera and three photos.
        assertEquals(4, grid.getAdapter().getCount());
        // Cell 1 is dog.png, the newest, and the counter then shows one chosen.
        PhoneGallery.tap(picker, 1);
        assertEquals("1", text(screen, R.id.weme_tv_select_img_right_number));

        // all photos, then each folder by its newest photo
        assertEquals(Arrays.asList("全部照片3", "Camera2", "Screenshots1"), folders(picker));
        // Row 2 is Screenshots. It sits below all photos and Camera, because Camera's newest
        // photo, dog, is newer than shot.
        pickFolder(picker, 2);
        assertEquals("Screenshots", text(screen, R.id.weme_selected_folder_tex));
        // The camera cell plus the single screenshot. Cell 1 is shot.png, chosen next.
        assertEquals(2, grid.getAdapter().getCount());
        PhoneGallery.tap(picker, 1);

        // the camera's photo goes into that folder, chosen
        PhoneGallery.tap(picker, 0);
        // The camera cell starts the camera for a result. Its output URI points at the file the
        // camera is to write.
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        File taken = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The new photo is to go into the folder open in the picker, Screenshots.
        assertEquals(new File(shot).getParentFile(), taken.getParentFile());
        // The picker is paused and stopped as it would be while the camera runs. The file is then
        // written as the camera would write it.
        controller.pause().stop();
        PhoneGallery.write(taken, 40, 30);
        // The result comes back on the camera's own intent with no data, since the picker already
        // knows the output file.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The open folder now holds the camera cell, shot and the new photo. All three chosen
        // photos are counted.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("3", text(screen, R.id.weme_tv_select_img_right_number));
        // back from the camera, the folder list shows and opens the folders as they are now
        assertEquals(Arrays.asList("全部照片4", "Screenshots2", "Camera2"), folders(picker));
        // Screenshots now holds the newest photo, the one just taken, so it moves above Camera,
        // and row 2 is Camera.
        pickFolder(picker, 2);
        assertEquals("Camera", text(screen, R.id.weme_selected_folder_tex));

        picker.findViewById(R.id.weme_id_select_img_trends_botton_send_btn).performClick();
        assertTrue(picker.isFinishing());
        // Destroying the controller ends the picker's lifecycle before its selection is read.
        controller.destroy();
        // The paths keep the order of choosing: dog, shot, then the new photo.
        assertEquals(Arrays.asList(dog, shot, taken.getPath()), Weme_MainTopicPublishInputWindowActivity.pic_select_path);
        // the three photos, the add cell and the count
        assertEquals(5, ((GridView) publish.findViewById(R.id.weme_id_topic_publish_gridview)).getAdapter().getCount());
    }

    @Test
    public void pickerTakesNoTenthPhotoNorATenthShot() throws Exception {
        // Ten photos fill cells 1 to 10 after the camera's cell 0. The taps on cells 1 to 9 then
        // reach the limit of nine.
        for (int i = 0; i < 10; i++)
            PhoneGallery.picture("DCIM", "p" + i + ".png", 8, 8);
        Weme_MainTopicSelectImageActivity picker = screen(Weme_MainTopicSelectImageActivity.class, openPicker(openPublish(openGroupFromSearch())));
        for (int i = 1; i <= 9; i++)
            PhoneGallery.tap(picker, i);
        // The toast is reset before each refused tap, so the assert reads the toast from that tap
        // and not an older one.
        ShadowToast.reset();
        PhoneGallery.tap(picker, 10);
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        // The tenth tap adds nothing to the shared list.
        assertEquals(9, Weme_MainTopicPublishInputWindowActivity.pic_select_path.size());
        ShadowToast.reset();
        // Cleared so that a leftover started activity cannot be mistaken for the camera. The
        // camera tap must start nothing.
        shadowOf(app).clearNextStartedActivities();
        PhoneGallery.tap(picker, 0);
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // one let go makes room again
        PhoneGallery.tap(picker, 1);
        // Tapping cell 1 again dropped it, so cell 10 fits and the count is back to nine.
        PhoneGallery.tap(picker, 10);
        assertEquals("9", text(picker.getWindow().getDecorView(), R.id.weme_tv_select_img_right_number));
    }

    @Test
    public void failedTopicIsShownAsFailedAndResentFromItsDetail() throws Exception {
        ServiceController<Weme_MessageGetPostService> service = topicService();
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        ListView list = topics(window.getWindow().getDecorView());
        // the server mutes the user after the login: it refuses the topic (650)
        server.groups.groups.get(Groups.PUBLIC).muted.put(userid, "你已被禁言");
        send(openPublish(window), "第一次发");
        // View type 1 marks a failed row. It is read at the header count, which is the position of
        // the first topic.
        waitFor(() -> list.getAdapter().getItemViewType(list.getHeaderViewsCount()) == 1);
        assertEquals("你已被禁言", ShadowToast.getTextOfLatestToast());
        // The refused topic is not stored on the server.
        assertTrue(server.groups.messages.isEmpty());

        // unmuted, the user opens the failed topic and resends it
        server.groups.groups.get(Groups.PUBLIC).muted.clear();
        // A tap on the failed row's send area opens that topic's detail.
        row(list, 0).findViewById(R.id.weme_rl_main_topic_msg_send_area).performClick();
        Weme_TopicTwoReplyActivity topic = screen(Weme_TopicTwoReplyActivity.class, shadowOf(window).getNextStartedActivity());
        View error = topic.findViewById(R.id.weme_ll_tow_reply_send_error_area);
        // For a topic that failed, the detail shows its error area with the resend action.
        assertEquals(View.VISIBLE, error.getVisibility());
        topic.findViewById(R.id.weme_ll_tow_reply_send_error_item).performClick();
        assertEquals("正在重发", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.groups.messages.size() == 1);
        // Type 0 marks a sent row. The list row turns from failed to sent once the resend
        // succeeds.
        waitFor(() -> list.getAdapter().getItemViewType(list.getHeaderViewsCount()) == 0);
        assertEquals("第一次发", text(row(list, 0), R.id.weme_id_main_topic_msg_txt));
        service.destroy();
    }

    /** The user taps a row's menu and picks 评论 in the popup; the bottom input opens. */
    private EditText comment(Activity window, View row) {
        // The row's menu button opens a popup, and its reply item opens the group window's bottom
        // input.
        row.findViewById(R.id.weme_rl_main_topic_menu_or_reply_nunber).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.weme_ll_topic_reply_menu_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, window.findViewById(R.id.weme_fl_group_chat_main_window_bottom_input).getVisibility());
        return (EditText) window.findViewById(R.id.weme_et_group_chat_input_lobi_chat);
    }

    private String nickname(String userid) throws Exception {
        // The nickname comes from the server's accounts, so the asserts match whatever name the
        // login gave.
        return server.accounts.user(userid).getString("nickname");
    }

    @Test
    public void commentFromTheListReachesTheTopicAndShowsUnderIt() throws Exception {
        ServiceController<Weme_MessageGetPostService> service = topicService();
        Groups.Message topic = topic(xiaohong, "谁来组队");
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        ListView list = topics(window.getWindow().getDecorView());
        waitFor(() -> rows(list) == 1);
        EditText input = comment(window, row(list, 0));
        assertEquals("评论", input.getHint().toString());
        input.setText("我来");
        window.findViewById(R.id.weme_rl_group_chat_input_lobi_layout_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After send the bottom input closes again.
        assertEquals(View.GONE, window.findViewById(R.id.weme_fl_group_chat_main_window_bottom_input).getVisibility());
        // The reply line joins the sender's nickname, a space, a full-width colon and the text.
        // The row's counter shows one reply.
        assertEquals(nickname(userid) + " ：我来", text(row(list, 0), R.id.weme_reply_switch_item_txt));
        assertEquals("1", text(row(list, 0), R.id.weme_tv_main_topic_reply_number));

        // The reply reaches the server through the background service, so the test waits for it.
        waitFor(() -> topic.replies.size() == 1);
        Groups.Message reply = topic.replies.get(0);
        assertEquals(userid, reply.sender);
        assertEquals("我来", reply.content.getString("message_text"));
        service.destroy();
    }

    @Test
    public void replyLineLinksNamesToTheirSpacesAndRepliesToItsSender() throws Exception {
        ServiceController<Weme_MessageGetPostService> service = topicService();
        String me = nickname(userid);
        Groups.Message topic = topic(xiaohong, "谁来组队");
        reply(userid, topic, "我来");
        reply(xiaohong, topic, "{[^" + userid + "_回复 _" + me + " ^]}好的{[_" + userid + "_^@" + me + " ^]}"
                + "http://links.example/g/1_2_3_" + Groups.PUBLIC + "_5.html");
        // The reply text carries two markups, one naming the user as the one replied to and one as
        // an @-mention, followed by a link that holds the public group id. The line shows them as
        // "回复" plus the name, "@" plus the name, and the group's name.
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        ListView list = topics(window.getWindow().getDecorView());
        waitFor(() -> rows(list) == 1);
        // Wait until the line shows a reply whose sender is 小红 before reading its text and spans.
        waitFor(() -> text(row(list, 0), R.id.weme_reply_switch_item_txt).startsWith("小红"));
        TextView line = (TextView) row(list, 0).findViewById(R.id.weme_reply_switch_item_txt);
        assertEquals("小红 ：回复 " + me + " 好的@" + me + " 玩家广场 ", line.getText().toString());

        // the two names are links, the @-mention and the group are not
        Spanned shown = (Spanned) line.getLayout().getText();
        ClickableSpan[] links = shown.getSpans(0, shown.length(), ClickableSpan.class);
        // Only the sender's name and the replied-to name are clickable, so there are two spans.
        assertEquals(2, links.length);
        // getSpans does not promise text order, so the spans are sorted by where they start.
        Arrays.sort(links, Comparator.comparingInt(shown::getSpanStart));
        assertEquals("小红", shown.subSequence(shown.getSpanStart(links[0]), shown.getSpanEnd(links[0])).toString());
        // The first span, 小红's name, starts the user space screen for her id.
        links[0].onClick(line);
        Intent space = shadowOf(window).getNextStartedActivity();
        assertEquals(xiaohong, space.getStringExtra("show_user_id"));
        links[1].onClick(line);
        assertEquals(userid, shadowOf(window).getNextStartedActivity().getStringExtra("show_user_id"));

        // 小红's space lists her topic (616)
        screen(Weme_UserInfoSpaceActivity.class, space);
        // Opening her space loads her topics into the local store under her id.
        waitFor(() -> MessageDao.getMainTopicMsgList(app, xiaohong, Long.MAX_VALUE, false, 0, 5).size() == 1);

        // a tap on the line itself answers 小红
        CallOtherUtil.isClickingAt = false;
        line.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) window.findViewById(R.id.weme_et_group_chat_input_lobi_chat);
        // The hint names the sender of the tapped line.
        assertEquals("回复小红:", input.getHint().toString());
        input.setText("收到");
        window.findViewById(R.id.weme_rl_group_chat_input_lobi_layout_send).performClick();
        waitFor(() -> topic.replies.size() == 3);
        // The new reply goes out with markup naming 小红 as the one replied to, ahead of the typed
        // text. It is the third reply, after the user's first and hers.
        assertEquals("{[^" + xiaohong + "_回复 _小红 ^]}收到", topic.replies.get(2).content.getString("message_text"));
        service.destroy();
    }

    @Test
    public void replyLineShowsTripleBracketedWordsAsWritten() throws Exception {
        Groups.Message topic = topic(xiaohong, "谁来组队");
        reply(xiaohong, topic, "[[[好,来]]]");
        ListView list = groupTopics(1);
        waitFor(() -> text(row(list, 0), R.id.weme_reply_switch_item_txt).startsWith("小红"));
        // The triple brackets and the comma stay exactly as typed.
        assertEquals("小红 ：[[[好,来]]]", text(row(list, 0), R.id.weme_reply_switch_item_txt));
    }

    @Test
    public void emotionPanelUsesThePackFromTheServer() throws Exception {
        Groups.Message topic = topic(xiaohong, "谁来组队");
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        ListView list = topics(window.getWindow().getDecorView());
        waitFor(() -> rows(list) == 1);
        EditText input = comment(window, row(list, 0));
        View panel = window.findViewById(R.id.weme_ll_emotion_item_layout);
        window.findViewById(R.id.weme_rl_group_chat_input_emotion_area).performClick();
        // Before the pack is downloaded, the emotion button only shows a toast and the panel stays
        // hidden.
        assertEquals("表情下载失败，无法使用表情", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getVisibility());

        // the SDK's pull service fetches the pack (209) when it starts
        ServiceController<Weme_PullNotifyCenterService> pull = Robolectric.buildService(Weme_PullNotifyCenterService.class).create().startCommand(0, 1);
        // downloadSuccess tells when the pack has been saved, after which the button opens the
        // panel.
        waitFor(() -> SmallEmotionUtils.downloadSuccess(app));
        window.findViewById(R.id.weme_rl_group_chat_input_emotion_area).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        // The first page of the emotion pager is a grid, and its item 0 is the first emotion.
        GridView page = (GridView) ((ViewPager) window.findViewById(R.id.weme_vp_emotion_area_item)).getChildAt(0);
        page.performItemClick(null, 0, 0);
        // The emotion goes into the input as its bracketed name, with one image span over it.
        assertEquals("[憨笑]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        pull.destroy();
    }

    /** The user opens the group from search; its list shows the topics. */
    private ListView groupTopics(int count) throws Exception {
        // The group window is reached through search, and then the test waits for the given number
        // of rows.
        ListView list = topics(openGroupFromSearch().getWindow().getDecorView());
        waitFor(() -> rows(list) == count);
        return list;
    }

    /** The user taps the list's position-th topic; its detail screen opens. */
    private Weme_TopicTwoReplyActivity openDetail(ListView list, int position) {
        // The topic's text opens the detail. The list's context is the group window, whose next
        // started intent is read.
        row(list, position).findViewById(R.id.weme_id_main_topic_msg_txt).performClick();
        return screen(Weme_TopicTwoReplyActivity.class, shadowOf((Activity) list.getContext()).getNextStartedActivity());
    }

    private static ListView replies(Activity detail) {
        return (ListView) detail.findViewById(R.id.weme_id_topic_two_reply_centre_lv);
    }

    /** The server is slow with an endpoint: it answers once the returned latch counts down. */
    private CountDownLatch slow(int flag) {
        // A latch with a count of one. Counting it down releases every request that is waiting on
        // it.
        CountDownLatch slow = new CountDownLatch(1);
        // The current handler is read before it is replaced, so the wrapper passes requests to
        // that handler and not to itself.
        StandInServer.Endpoint endpoint = server.endpoint(flag);
        server.on(flag, r -> {
            // Each request waits at most ten seconds, which bounds the wait when a test never
            // counts the latch down.
            slow.await(10, TimeUnit.SECONDS);
            return endpoint.handle(r);
        });
        return slow;
    }

    @Test
    public void topicRowOpensItsDetailWithTheServersRepliesAndLikes() throws Exception {
        Groups.Message topic = topic(xiaohong, "谁来组队");
        reply(xiaohong, topic, "有人吗");
        ListView list = groupTopics(1);
        // after the list loaded, 小红 replies again and likes her topic; the server is slow with the replies (606)
        reply(xiaohong, topic, "快来");
        server.groups.like(xiaohong, topic.sn);
        // Holding 606 back keeps the replies from arriving until the likes have been checked.
        CountDownLatch slowReplies = slow(606);
        Weme_TopicTwoReplyActivity detail = openDetail(list, 0);
        View screen = detail.getWindow().getDecorView();
        // The header text shows at once, from what the list already had, before any server answer.
        assertEquals("谁来组队", text(screen, R.id.weme_id_tow_reply_topic_msg_text));
        // the likes come 300 ms after the screen shows (613)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The like count comes from the server's answer: 小红's one like.
        waitFor(() -> detail.mainMsgInfo.getmMessageContent().getM_nums_goo() == 1);
        // Releasing the latch lets the replies through: the one the list had and the newer one.
        slowReplies.countDown();
        ListView replies = replies(detail);
        waitFor(() -> rows(replies) == 2);
        // The detail's replies request carries the topic's sn as its current id.
        assertEquals(topic.sn, server.requests(606).get(server.requests(606).size() - 1).get("v_message_current_id"));
        assertEquals("评论(2)", text(screen, R.id.weme_tv_tow_reply_topic_number));
        assertEquals("快来", text(row(replies, 1), R.id.weme_id_reply_listview_msg_nomal_top_text));
    }

    @Test
    public void detailCommentsOnTheTopicAndRepliesToAReply() throws Exception {
        ServiceController<Weme_MessageGetPostService> service = topicService();
        Groups.Message topic = topic(xiaohong, "谁来组队");
        reply(xiaohong, topic, "有人吗");
        ListView list = groupTopics(1);
        Weme_TopicTwoReplyActivity detail = openDetail(list, 0);
        ListView replies = replies(detail);
        // Wait until the reply rows are laid out before tapping them.
        waitFor(() -> text(row(replies, 0), R.id.weme_id_reply_listview_msg_nomal_top_name).equals("小红"));
        EditText input = (EditText) detail.findViewById(R.id.weme_id_reply_bottom_input_lobi_chat_box);

        // the header's menu: 评论 answers the topic
        detail.findViewById(R.id.weme_iv_tow_reply_three_icon).performClick();
        // The popup's reply item points the input at the topic itself.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.weme_ll_topic_reply_menu_item).performClick();
        assertEquals("评论", input.getHint().toString());
        // a tap on 小红's reply answers her
        row(replies, 0).performClick();
        // A tap on a reply's row turns the input into a reply to that reply's sender.
        assertEquals("回复小红:", input.getHint().toString());
        input.setText("我来");
        detail.findViewById(R.id.weme_id_reply_bottom_input_lobi_layout_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After send the input is cleared and its hint goes back to the topic.
        assertEquals("", input.getText().toString());
        assertEquals("评论", input.getHint().toString());
        // The new reply shows at once in the detail: two rows and a count of two.
        assertEquals(2, rows(replies));
        assertEquals("评论(2)", text(detail.getWindow().getDecorView(), R.id.weme_tv_tow_reply_topic_number));

        waitFor(() -> topic.replies.size() == 2);
        assertEquals(userid, topic.replies.get(1).sender);
        // The reply reaches the server with the reply-to markup naming 小红.
        assertEquals("{[^" + xiaohong + "_回复 _小红 ^]}我来", topic.replies.get(1).content.getString("message_text"));
        service.destroy();
    }

    @Test
    public void detailLikesATopicAndTakesTheLikeBack() throws Exception {
        Groups.Message topic = topic(xiaohong, "谁来组队");
        // like() toggles: this call adds 小红's like, and the later call takes it back.
        server.groups.like(xiaohong, topic.sn);
        ListView list = groupTopics(1);
        // 小红 replies after the list loaded (the detail's 606 brings it); the server is slow with the likes (613)
        reply(xiaohong, topic, "有人吗");
        // Holding 613 back lets the user's click land before the server's answer about likes.
        CountDownLatch slowLikes = slow(613);
        Weme_TopicTwoReplyActivity detail = openDetail(list, 0);
        waitFor(() -> rows(replies(detail)) == 1);
        TextView like = (TextView) detail.findViewById(R.id.weme_tv_tow_reply_topic_zan_txt);
        // One like, 小红's, from the data the list loaded.
        assertEquals("+1", like.getText().toString());

        // "+1" likes it (607): the server counts both likes
        like.performClick();
        // The count rises at once, before the server answers, and the text turns white.
        assertEquals("+2", like.getText().toString());
        int liked = app.getResources().getColor(R.color.weme_white);
        assertEquals(liked, like.getCurrentTextColor());
        // The server now has the user's like on the topic.
        waitFor(() -> topic.likes.contains(userid));
        // 小红 takes hers back, then the likes asked for 300 ms after the screen showed come; back shows the user's like in the list
        server.groups.like(xiaohong, topic.sn);
        slowLikes.countDown();
        // After the latch is released, moving the clock 300 ms runs the posted likes request. Its
        // answer sets the count to one, the user's.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> "+1".equals(like.getText().toString()));
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the list row shows the like in the liked colour.
        assertEquals(liked, ((TextView) row(list, 0).findViewById(R.id.weme_tv_main_topic_zan_txt)).getCurrentTextColor());

        // back in the detail, the header's menu takes the like back (607 again)
        Weme_TopicTwoReplyActivity again = openDetail(list, 0);
        again.findViewById(R.id.weme_iv_tow_reply_three_icon).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // The user already likes the topic, so the menu offers to take it back.
        assertEquals("取消", text(menu, R.id.weme_tv_topic_menu_zan_txt));
        menu.findViewById(R.id.weme_ll_topic_zan_menu_item).performClick();
        // The text goes back to the unliked colour at once.
        assertEquals(app.getResources().getColor(R.color.weme_color_282e3c),
                ((TextView) again.findViewById(R.id.weme_tv_tow_reply_topic_zan_txt)).getCurrentTextColor());
        waitFor(() -> server.requests(607).size() == 2);
        // After the second 607 request the topic has no likes at all.
        assertTrue(topic.likes.isEmpty());
    }

    @Test
    public void likeTheServerRefusesIsTakenBackInTheListAndTheDetail() throws Exception {
        for (String text : new String[] {"谁来组队", "今晚开黑"})
            server.groups.like(xiaohong, topic(xiaohong, text).sn);
        // Every 607 request now fails with this error.
        server.on(607, r -> StandInServer.error("607", "点赞失败"));
        ListView list = groupTopics(2);
        int unliked = app.getResources().getColor(R.color.weme_color_282e3c);

        // a row's menu likes its topic: "+2" at once, "+1" again when the server refuses
        View row = row(list, 0);
        // Row 0 is the newer topic, "今晚开黑".
        TextView rowLike = (TextView) row.findViewById(R.id.weme_tv_main_topic_zan_txt);
        row.findViewById(R.id.weme_rl_main_topic_menu_or_reply_nunber).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.weme_ll_topic_zan_menu_item).performClick();
        // The count rises at once. After the refusal it falls back, and the colour returns to
        // unliked.
        assertEquals("+2", rowLike.getText().toString());
        waitFor(() -> server.requests(607).size() == 1);
        waitFor(() -> "+1".equals(rowLike.getText().toString()));
        assertEquals(unliked, rowLike.getCurrentTextColor());

        // the same in the other topic's detail
        Weme_TopicTwoReplyActivity detail = openDetail(list, 1);
        // The detail of the other topic, whose like is refused the same way.
        TextView like = (TextView) detail.findViewById(R.id.weme_tv_tow_reply_topic_zan_txt);
        waitFor(() -> "+1".equals(like.getText().toString()));
        like.performClick();
        assertEquals("+2", like.getText().toString());
        waitFor(() -> server.requests(607).size() == 2);
        waitFor(() -> "+1".equals(like.getText().toString()));
        assertEquals(unliked, like.getCurrentTextColor());
    }

    /** The usage count of one operation (UserOperationComm's codes). */
    private int used(int code) {
        // Returns the count of the first operation with this code, or zero when the code was never
        // recorded.
        for (UserOperationBean operation : UserOperationDao.getUserOperations(app))
            if (operation.getCode() == code)
                return operation.getCount();
        return 0;
    }

    @Test
    public void detailCopiesAReplyAndDeletesTheUsersOwnReply() throws Exception {
        Groups.Message topic = topic(xiaohong, "谁来组队");
        reply(xiaohong, topic, "有人吗");
        Groups.Message mine = reply(userid, topic, "我来");
        ListView list = groupTopics(1);
        // the server is slow to answer the detail's 606
        CountDownLatch slow = slow(606);
        // The detail opens while 606 is held back, so its reply list has only what was already
        // known.
        Weme_TopicTwoReplyActivity detail = openDetail(list, 0);
        ListView replies = replies(detail);

        // a long press on 小红's reply: copy or report; the dialog stays while the topic loads
        row(replies, 0).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // For another member's reply, the dialog offers report and hides delete.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.weme_ll_comm_report_reply_item).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.weme_ll_comm_delete_reply_item).getVisibility());
        // A third reply reaches the server while the dialog is open.
        reply(xiaohong, topic, "快来");
        slow.countDown();
        waitFor(() -> rows(replies) == 3);
        // Reloading the replies behind the dialog leaves the dialog showing.
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.weme_ll_comm_copy_txt_item).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // The clipboard holds the text of the reply that was pressed.
        assertEquals("有人吗", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        // a tap on the user's own reply: delete it (611)
        row(replies, 1).performClick();
        // A tap on the user's own reply, row 1, shows the same dialog with delete and without
        // report.
        menu = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, menu.findViewById(R.id.weme_ll_comm_report_reply_item).getVisibility());
        menu.findViewById(R.id.weme_ll_comm_delete_reply_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reply goes from the detail at once, and the counter shows two. The usage count for
        // that delete records one use.
        assertEquals(2, rows(replies));
        assertEquals("评论(2)", text(detail.getWindow().getDecorView(), R.id.weme_tv_tow_reply_topic_number));
        assertEquals(1, used(UserOperationComm.TopicdetailLongReplyDelete));
        // The server removes the reply in the background.
        waitFor(() -> !server.groups.messages.containsKey(mine.sn));
        assertEquals(2, topic.replies.size());
        // the group's list counts the replies left
        assertEquals("2", text(row(list, 0), R.id.weme_tv_main_topic_reply_number));
    }

    /** The user opens the title's menu (…) of the detail; it hides the action that doesn't apply. */
    private static View titleMenu(Activity detail, int hidden) {
        // The title's tips button opens a popup. The method is static, so it takes the application
        // from RuntimeEnvironment.
        detail.findViewById(R.id.weme_rl_topic_two_reply_title_tips).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(hidden).getVisibility());
        return menu;
    }

    @Test
    public void titleMenuDeletesTheUsersOwnTopicAndClosesTheDetail() throws Exception {
        Groups.Message topic = topic(userid, "我发的话题");
        ListView list = groupTopics(1);
        Weme_TopicTwoReplyActivity detail = openDetail(list, 0);
        // For the user's own topic the report entry is hidden.
        View menu = titleMenu(detail, R.id.weme_tv_msg_report);
        menu.findViewById(R.id.weme_tv_msg_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定删除这条话题吗？", ((TextView) ask.findViewById(R.id.weme_message)).getText().toString());
        ask.findViewById(R.id.weme_button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        // The result intent's type 1 tells the group window the topic is gone, and its row
        // disappears.
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("type", 0));
        assertEquals(0, rows(list));
        // The server deletes the topic in the background.
        waitFor(() -> server.groups.deleted.contains(topic.sn));
        assertFalse(server.groups.messages.containsKey(topic.sn));
    }

    /** The report dialog that is showing: a tap on one of its reasons sends the report (552). */
    private static Dialog reportDialog() {
        // The latest dialog must be the report dialog, identified by its title.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("选择举报原因", ((TextView) dialog.findViewById(R.id.cgld_tv_title)).getText().toString());
        // The idle lays out the reason rows, because reason() reads them as children.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static View reason(Dialog report, int position) {
        // Returns the laid-out row at this position, or null before reportDialog's idle has run.
        return ((ListView) report.findViewById(R.id.cgld_lv_list)).getChildAt(position);
    }

    @Test
    public void titleMenuReportsAnotherUsersTopicForAReasonFromTheServer() throws Exception {
        Groups.Message topic = topic(xiaohong, "谁来组队");
        View menu = titleMenu(openDetail(groupTopics(1), 0), R.id.weme_tv_msg_delete);
        menu.findViewById(R.id.weme_tv_msg_report).performClick();
        Dialog report = reportDialog();
        // Four reasons, as the server lists them.
        assertEquals(4, ((ListView) report.findViewById(R.id.cgld_lv_list)).getCount());
        assertEquals("人身攻击", ((TextView) reason(report, 2)).getText().toString());
        // The third row's reason is sent with id "3", with both users, the topic and the group.
        reason(report, 2).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // After success the dialog closes.
        assertFalse(report.isShowing());
        Map<String, String> sent = server.groups.reports.get(0);
        assertEquals(topic.sn, sent.get("message_id"));
        assertEquals("3", sent.get("reason_id"));
        assertEquals(xiaohong, sent.get("report_dst_userid"));
        assertEquals(userid, sent.get("report_src_userid"));
        assertEquals(Groups.PUBLIC, sent.get("group_id"));
    }

    @Test
    public void reportOfAReplyGoneFromTheServerFails() throws Exception {
        Groups.Message topic = topic(xiaohong, "谁来组队");
        Groups.Message gone = reply(xiaohong, topic, "马上删");
        ListView list = groupTopics(1);
        Weme_TopicTwoReplyActivity detail = openDetail(list, 0);
        row(replies(detail), 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_ll_comm_report_reply_item).performClick();
        Dialog report = reportDialog();
        // 小红 deletes her reply before the user picks a reason
        server.groups.delete(xiaohong, gone.sn, false);
        reason(report, 0).performClick();
        waitFor(() -> "举报失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the dialog stays open and the server stores no report.
        assertTrue(report.isShowing());
        assertTrue(server.groups.reports.isEmpty());
    }

    @Test
    public void likeIsRefusedWhileTheTopicIsStillSending() throws Exception {
        Weme_GroupChatMainWindowActivity window = openGroupFromSearch();
        ListView list = topics(window.getWindow().getDecorView());
        // no topic service runs: the topic stays sending
        send(openPublish(window), "还在发");
        // The topic that is still sending opens from row 0.
        Weme_TopicTwoReplyActivity detail = openDetail(list, 0);
        TextView like = (TextView) detail.findViewById(R.id.weme_tv_tow_reply_topic_zan_txt);
        like.performClick();
        assertEquals("发送中不可操作", ShadowToast.getTextOfLatestToast());
        assertEquals("+1", like.getText().toString());
        // The local copy is looked up by its local id, and its like count is still zero.
        assertEquals(0, MessageDao.message_get_one_chat_message(app, String.valueOf(detail.mainMsgInfo.getId()), false)
                .getmMessageContent().getM_nums_goo());
        assertTrue(server.requests(607).isEmpty());
    }

    @Test
    public void topicGoneFromTheServerClosesTheDetailWithType1() throws Exception {
        Groups.Message topic = topic(xiaohong, "马上删");
        ListView list = groupTopics(1);
        // 小红 deletes her topic (603) before the user opens it
        server.groups.delete(xiaohong, topic.sn, true);
        Weme_TopicTwoReplyActivity detail = openDetail(list, 0);
        // The detail closes itself once the server answers that the topic is gone.
        waitFor(detail::isFinishing);
        assertEquals("该话题已被删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("type", 0));
        // The local topic is removed and the list is left empty.
        assertNull(MessageDao.message_get_one_chat_message(app, topic.sn));
        assertEquals(0, rows(list));

        // a topic the server never had, opened by its sn as the notification centre opens one: 606 has no messages
        Weme_TopicTwoReplyActivity unknown = screen(Weme_TopicTwoReplyActivity.class, new Intent(app, Weme_TopicTwoReplyActivity.class)
                .putExtra("receive_id", Groups.PUBLIC).putExtra("msg_sn", UUID.randomUUID().toString()));
        // A random sn is unknown to the server. The detail closes with a different toast but the
        // same type 1.
        waitFor(unknown::isFinishing);
        assertEquals("主话题不存在", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(unknown).getResultIntent().getIntExtra("type", 0));
    }
}
