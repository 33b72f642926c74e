/*
 * Each test starts from a game already running, seeds the server with topics, replies, likes,
 * friend requests or raw notifications, then starts the pull service and pushes. It then checks
 * what the SDK stores, counts, shows and broadcasts. A dispatch callback registered before every
 * test adds the unread counts that pulls report into two counters, which most tests wait on. Pull
 * services built by pullService are collected and destroyed after each test, so none keeps asking
 * the server during the next one. Work done off the test thread is awaited with waitFor, and the
 * main looper is idled before views are read.
 */
package com.oblalio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.oblalio.candy.Waits.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.oblalio.sdk.activity.tworeply.Weme_TopicTwoReplyActivity;
import com.oblalio.sdk.db.dao.MessageDao;
import com.oblalio.sdk.db.dao.NotifyDao;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.external.Weme_SimpleCallback;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.MessageFilterHelper;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.jni.main;
import com.oblalio.sdk.notify.NotifyBean;
import com.oblalio.sdk.notify.NotifyReview;
import com.oblalio.sdk.notify.Weme_NotifyCenterActivity;
import com.oblalio.sdk.notify.dispatch.NotifyDispatch;
import com.oblalio.sdk.notify.dispatch.SimpleNotifyStatusCallback;
import com.oblalio.sdk.service.Weme_MessageGetPostService;
import com.oblalio.sdk.service.Weme_PullNotifyCenterService;
import com.oblalio.sdk.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Groups;
import standin.StandInServer;

/**
 * The notification centre, the pull service, the native push, the keyword filter,
 * the crash report, the statistics and the system's broadcasts, with another player (小红) on the
 * stand-in.
 */
public class NotificationsTest extends GameStartedTest {

    /**
     * User id of the second player, returned by otherPlayer; it sends the replies, likes and
     * friend requests the tests expect to see.
     */
    private String xiaohong;
    /**
     * Every controller pullService builds; a test that destroys one early also removes it, so
     * stopServices does not destroy it twice.
     */
    private final List<ServiceController<?>> services = new ArrayList<>();
    /** The unread counts the pulls reported: topic notifications, friend requests. */
    private final AtomicInteger conversations = new AtomicInteger(), friends = new AtomicInteger();

    @Before
    public void otherPlayerAndListener() throws Exception {
        xiaohong = otherPlayer("player-2", "小红");
        // Each report is added, not stored, so two reports of 1 read as 2; a test that expects one
        // pull to be counted once can see a duplicate as an overshoot.
        NotifyDispatch.getInstance(app).registerNotifyCallback(new SimpleNotifyStatusCallback() {
            @Override
            public void onConversationUnreadChanged(int unreadNumber, String headUrl) {
                conversations.addAndGet(unreadNumber);
            }

            @Override
            public void onFriendUnreadChanged(int unreadNumber, String headUrl) {
                friends.addAndGet(unreadNumber);
            }
        });
    }

    /**
     * Destroying the services stops their pulls, which would otherwise run into the next test's
     * server.
     */
    @After
    public void stopServices() {
        for (ServiceController<?> service : services)
            service.destroy();
    }

    /** The pull service, started with this intent and created as the system creates it. */
    private void pullService(Intent started) {
        // onCreate then onStartCommand with flags 0 and start id 1, the order the system uses; a
        // null intent is passed through to the service as it is.
        services.add(Robolectric.buildService(Weme_PullNotifyCenterService.class, started).create().startCommand(0, 1));
    }

    /** The user's topic notifications stored, read or not. */
    private List<NotifyBean> stored() {
        // The upper time bound Long.MAX_VALUE lets every stored time in, and 100 caps the rows
        // read.
        return NotifyDao.queryNotifysByStatusAndTime(app, userid, NotifyBean.STATUS_ALL, Long.MAX_VALUE, false, 100);
    }

    private static ListView topics(Activity home) {
        return (ListView) home.findViewById(R.id.weme_id_group_chat_main_window_middle_ll);
    }

    /** The position of the centre's row that says this (a comment, or 赞了你的话题). */
    private static int row(ListView list, String says) {
        // Idling the main looper lets the adapter's posted updates lay rows out; only laid-out
        // children are searched, so a row off screen fails with AssertionError.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++)
            if (says.equals(text(list.getChildAt(i), R.id.weme_notify_msg_content_tex)))
                return i;
        throw new AssertionError("no row " + says);
    }

    @Test
    public void newNotificationsTipOpensCentreWhoseReviewOpensTheTopicAndOneIsDeleted() throws Exception {
        // Two topics of the user, so the group shows exactly two rows before any notification
        // arrives.
        Groups.Message topic = topic(userid, "今晚一起冲关");
        topic(userid, "旧话题");
        pullService(null);
        HomeNewActivity home = openHome();
        ListView group = topics(home);
        waitFor(() -> rows(group) == 2);
        Groups.Message reply = reply(xiaohong, topic, "我来");
        server.groups.like(xiaohong, topic.sn);

        // the push brings both; the home tab's group shows the tip above its topics
        push();
        // The reply and the like each count as one unread topic notification.
        waitFor(() -> conversations.get() == 2);
        // Three rows: the tip, placed first after the headers, and the two topics.
        assertEquals(3, rows(group));
        assertEquals("2条新消息", text(group.getChildAt(group.getHeaderViewsCount()), R.id.weme_id_group_tip_tex));

        // the user deletes the other topic (603) from its detail; the tip stays above the one left
        group.getChildAt(group.getHeaderViewsCount() + 1).findViewById(R.id.weme_id_main_topic_msg_txt).performClick();
        // The topic row's click only asks for an activity; screen launches the intent it asked
        // for, as the system would.
        Weme_TopicTwoReplyActivity old = screen(Weme_TopicTwoReplyActivity.class, shadowOf(home).getNextStartedActivity());
        // The title opens a popup whose delete item opens a confirm dialog, and its first button
        // confirms.
        old.findViewById(R.id.weme_rl_topic_two_reply_title_tips).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.weme_tv_msg_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_button1).performClick();
        assertEquals(2, rows(group));
        View tip = group.getChildAt(group.getHeaderViewsCount());
        assertEquals("2条新消息", text(tip, R.id.weme_id_group_tip_tex));
        assertEquals("今晚一起冲关", text(group.getChildAt(group.getHeaderViewsCount() + 1), R.id.weme_id_main_topic_msg_txt));

        // Opening the centre from the tip marks the notifications seen, so the tip leaves the
        // group and one row remains.
        tip.findViewById(R.id.weme_id_group_tip_rel).performClick();
        Weme_NotifyCenterActivity centre = screen(Weme_NotifyCenterActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("通知提醒", text(centre.getWindow().getDecorView(), R.id.weme_title_name));
        assertEquals(1, rows(group));

        ListView list = (ListView) centre.findViewById(R.id.weme_nc_lv_list);
        // The adapter counts the paging footer too, so it is subtracted to get notification rows.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        int review = row(list, "我来");
        assertEquals("小红", text(list.getChildAt(review), R.id.weme_send_name_tex));
        assertEquals(" 评论:", text(list.getChildAt(review), R.id.weme_send_type_tex));
        assertEquals("今晚一起冲关", text(list.getChildAt(review), R.id.weme_content_text_tex));
        // Position and id are both the row index, as the list's own click would pass them.
        list.performItemClick(list.getChildAt(review), review, review);
        Intent detail = shadowOf(centre).getNextStartedActivity();
        assertEquals(Weme_TopicTwoReplyActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is opened on the liked topic, scrolled to the reply, in the public group.
        assertEquals(topic.sn, detail.getStringExtra("msg_sn"));
        assertEquals(reply.sn, detail.getStringExtra("reply_sn"));
        assertEquals(Groups.PUBLIC, detail.getStringExtra("receive_id"));

        int praise = row(list, "赞了你的话题");
        // A long press opens a one-item dialog; its item deletes the notification from the list at
        // once and from the database later, hence the waitFor.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(praise), praise, praise);
        assertEquals("删除该条通知", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.weme_dialog_item_tex));
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_ll_comm_copy_txt_item).performClick();
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        waitFor(() -> stored().size() == 1);
        // The one left in the store is the review, found by its reply's serial.
        assertEquals(reply.sn, ((NotifyReview) stored().get(0)).getReplySn());
    }

    @Test
    public void notificationsTabListsThemAndClearsAllButFriendRequests() throws Exception {
        Groups.Message topic = topic(userid, "今晚一起冲关");
        reply(xiaohong, topic, "我来");
        server.contacts.ask(xiaohong, userid);
        pullService(null);
        push();
        // The topic reply and the friend request are reported through separate callbacks.
        waitFor(() -> conversations.get() == 1 && friends.get() == 1);

        HomeNewActivity home = openHome();
        openTab(home, "通知提醒");
        ListView list = (ListView) home.findViewById(R.id.weme_nc_lv_list);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        row(list, "我来");
        // the paging footer below the rows is no notification
        list.performItemClick(null, 1, 1);
        // No activity was asked for, so the click on the footer was ignored.
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.weme_id_notify_del).performClick();
        assertEquals("清空通知提醒？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.weme_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_button1).performClick();
        // The confirm's list refresh is posted, so the looper is idled before counting rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("还没有通知提醒喔", text(home.getWindow().getDecorView(), R.id.weme_empty_data_hint_tex));
        waitFor(() -> stored().isEmpty());
        // Clearing the tab removes topic notifications only; the friend request stays stored and
        // unread.
        assertEquals(1, NotifyDao.queryFriendsNotifysByStatus(app, userid, NotifyBean.STATUS_UN_READ).size());
    }

    @Test
    public void notificationOfAReplyDeletedSinceLeavesTheCentre() throws Exception {
        Groups.Message topic = topic(userid, "今晚一起冲关");
        Groups.Message reply = reply(xiaohong, topic, "我来");
        pullService(null);
        push();
        waitFor(() -> stored().size() == 1);
        // Deleted after the pull, so the centre still lists the notification but the detail finds
        // the reply gone.
        server.groups.delete(xiaohong, reply.sn, false);

        Weme_NotifyCenterActivity centre = screen(Weme_NotifyCenterActivity.class, new Intent(app, Weme_NotifyCenterActivity.class));
        ListView list = (ListView) centre.findViewById(R.id.weme_nc_lv_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(centre).getNextStartedActivity();
        Weme_TopicTwoReplyActivity detail = screen(Weme_TopicTwoReplyActivity.class, started);
        // The detail finishes on its own once it learns the reply is gone, setting the result
        // handed back below.
        waitFor(detail::isFinishing);

        // the detail says the reply is gone; the centre drops its notification, stored one too, and shows its empty page
        shadowOf(centre).receiveResult(started, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        // With no rows the list is hidden and the empty page shows in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(stored().isEmpty());
    }

    @Test
    public void pullServiceStartedAtLoginStoresNotificationsAndDropsDeletedTopics() throws Exception {
        Groups.Message mine = topic(userid, "今晚一起冲关");
        Groups.Message hers = topic(xiaohong, "谁来组队");
        openHome();
        // Waiting for the home screen's sync to store her topic locally, so the delete below has a
        // local copy to drop.
        waitFor(() -> MessageDao.message_get_one_chat_message(app, hers.sn) != null);
        // The intent login used to start the pull service; the service is then run with that same
        // intent.
        Intent started = startedService(Weme_PullNotifyCenterService.class);
        assertNotNull(started);
        pullService(started);

        reply(xiaohong, mine, "我来");
        server.groups.delete(xiaohong, hers.sn, true);
        push();
        waitFor(() -> conversations.get() == 1);
        // Exactly one unread notification, the reply to the user's topic.
        assertEquals(1, NotifyDao.queryNotifysByStatusAndTime(app, userid, NotifyBean.STATUS_UN_READ, 0, true, 100).size());
        assertNull(MessageDao.message_get_one_chat_message(app, hers.sn));
        assertTrue(MessageDao.message_get_one_chat_message(app, mine.sn) != null);
        // One push led to exactly one request to the pull endpoint.
        assertEquals(1, server.requests(1000).size());
        // the game hears of it once it listens
        AtomicInteger told = new AtomicInteger();
        // The listener is added only after the pull has finished, yet the test still waits for one
        // call.
        Weme_Interface.addCallback(app, new Weme_SimpleCallback() {
            @Override
            public void onReciverNewMessage() {
                told.incrementAndGet();
            }
        });
        waitFor(() -> told.get() == 1);
    }

    /** A notification of another type than the SDK's topic and friend ones. */
    private void addNotify(String type) throws Exception {
        // Time is now as a millisecond string, idx is "1" and content is an empty object; only the
        // type differs between calls.
        server.addNotify(userid, type, new JSONObject().put("time", String.valueOf(System.currentTimeMillis()))
                .put("idx", "1").put("content", new JSONObject()).toString());
    }

    @Test
    public void unknownNotificationTypeIsNeitherShownNorCountedAndOtherOnlyBroadcast() throws Exception {
        AtomicInteger broadcasts = new AtomicInteger();
        // Counts broadcasts of the package name followed by "_service_notify_start".
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter(app.getPackageName() + "_service_notify_start"));
        addNotify("10099");
        addNotify("11111");
        server.contacts.ask(xiaohong, userid);
        pullService(null);
        push();
        // Of the two types, exactly one broadcast is expected, and the friend request is counted
        // as usual.
        waitFor(() -> friends.get() == 1 && broadcasts.get() == 1);
        assertEquals(0, conversations.get());
        // Neither type is stored as a topic notification nor counted as a conversation.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void notificationPulledTwiceIsStoredAndCountedOnce() throws Exception {
        Groups.Message topic = topic(userid, "今晚一起冲关");
        reply(xiaohong, topic, "我来");
        // the server answers its first batch a second time
        StandInServer.Endpoint pull = server.endpoint(1000);
        String[] first = new String[1];
        // Trace: on the first request the count is 1, so its answer is computed and saved; on the
        // second the count is 2, so the saved answer is replayed; later requests are handled
        // normally.
        server.on(1000, r -> server.requests(1000).size() == 2 ? first[0] : (first[0] = pull.handle(r)));
        pullService(null);
        push();
        waitFor(() -> conversations.get() == 1);
        // a push that comes while an answer is still being read is dropped: push until one is taken
        waitFor(() -> {
            push();
            Thread.sleep(300);
            return server.requests(1000).size() >= 2;
        });
        // A friend request after the replay; seeing it counted proves a pull ran after the
        // duplicate answer was read.
        server.contacts.ask(xiaohong, userid);
        waitFor(() -> {
            push();
            Thread.sleep(300);
            return friends.get() == 1;
        });
        // The replayed reply was neither stored a second time nor counted again.
        assertEquals(1, stored().size());
        assertEquals(1, conversations.get());
    }

    @Test
    public void pullThatKeepsGettingEmptyAnswersStopsWithItsService() throws Exception {
        // Every pull request gets an empty body.
        server.on(1000, r -> "");
        pullService(null);
        // each empty answer is asked again at once, until the service is destroyed
        waitFor(() -> {
            push();
            Thread.sleep(300);
            return server.requests(1000).size() >= 3;
        });
        // Removed from the list so @After does not destroy it a second time.
        services.remove(0).destroy();
        // One second lets a request already sent finish; the next second must then see no new
        // request.
        Thread.sleep(1000);
        int asked = server.requests(1000).size();
        Thread.sleep(1000);
        assertEquals(asked, server.requests(1000).size());
    }

    @Test
    public void nativePushDataStartsThePullOnlyWhenItSaysThereAreNotifications() throws Exception {
        server.contacts.ask(xiaohong, userid);
        pullService(null);
        // a heartbeat and a "nothing new", in one hand-over
        main.receive_network_data("{\"cmd\":1,\"content\":\"\"}1_2_3_4{\"cmd\":200,\"content\":\"false\"}");
        // For 1.5 s the main looper is kept idle, so any pull start posted to it would have run.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(server.requests(1000).isEmpty());

        // Same hand-over, now with "true": one pull follows and brings the pending friend request.
        main.receive_network_data("{\"cmd\":1,\"content\":\"\"}1_2_3_4{\"cmd\":200,\"content\":\"true\"}");
        waitFor(() -> friends.get() == 1);
        assertEquals(1, server.requests(1000).size());
        assertEquals(1, NotifyDao.queryFriendsNotifysByStatus(app, userid, NotifyBean.STATUS_UN_READ).size());
    }

    @Test
    public void keywordListIsFetchedInPagesAtLoginAndMasksMessages() throws Exception {
        // The login done during setup has already asked for the keyword list; its polling must end
        // before counting.
        waitFor(() -> !server.requests(409).isEmpty());
        keywordPollingStopped();
        int before = server.requests(409).size();
        server.background.keywords.addAll(Arrays.asList("外挂", "代练", "刷钻", "私服"));
        // The list is cached statically; clearing it makes the next login fetch it again.
        MessageFilterHelper.weme_list_static = null;
        Weme_Interface.loginSDK(app, null);
        waitFor(() -> server.requests(409).size() >= before + 3);
        keywordPollingStopped();
        List<String> asked = new ArrayList<>();
        // Only the requests after before are compared, so earlier logins' requests do not count.
        for (StandInServer.Request r : server.requests(409).subList(before, server.requests(409).size()))
            asked.add(r.get("id"));
        assertEquals(Arrays.asList("0", "3", "4"), asked);
        // Both keywords in the text are masked, each character becoming one asterisk, so four
        // asterisks follow the first character.
        assertEquals("卖****", MessageFilterHelper.message_filter(app, "卖私服外挂"));
    }

    /**
     * Every keyword poller (this login's, or one an earlier test's login left running) asks again
     * 2 s after a reply while b_flag holds: waits until none has asked for longer than that.
     */
    private void keywordPollingStopped() throws Exception {
        int asked;
        do {
            // The count at the start of this round; any change after the sleep means a poller is
            // still asking.
            asked = server.requests(409).size();
            waitFor(() -> !MessageFilterHelper.b_flag);
            // 2.5 s is longer than a poller's 2 s gap, so a live poller would ask within it.
            Thread.sleep(2500);
        } while (MessageFilterHelper.b_flag || server.requests(409).size() != asked);
    }

    @Test
    public void crashIsKeptAndReportedWhenTheNetworkComesBack() throws Exception {
        pullService(null);
        // An uncaught exception on its own thread, handed to whatever default handler the SDK
        // installed.
        Thread level = new Thread(() -> {
            throw new IllegalStateException("关卡 \"3\" 损坏, 重新下载");
        });
        level.start();
        // Uncaught exception handlers run on the dying thread, so join returns only after the
        // crash has been recorded.
        level.join();
        String crashs = PreferencesUtils.getStringValue(app, "crashs", "");
        // The report starts with the exception's toString and a CRLF.
        assertTrue(crashs.startsWith("java.lang.IllegalStateException: 关卡 \"3\" 损坏, 重新下载\r\n"));
        // The same text is also written to a single file in the log directory, possibly later,
        // hence the waitFor.
        waitFor(() -> new File(FileHelper.getAppDirForLog()).listFiles().length == 1);
        assertEquals(crashs, new String(Files.readAllBytes(new File(FileHelper.getAppDirForLog()).listFiles()[0].toPath()), "UTF-8"));

        // A connectivity change is what triggers the upload of kept crashes.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> server.background.crashes.size() == 1);
        JSONObject report = server.background.crashes.get(0);
        assertEquals(userid, report.getString("userid"));
        assertEquals("android", report.getString("os"));
        assertEquals(1, report.getJSONArray("crash").length());
        assertEquals(crashs, report.getJSONArray("crash").getString(0));
        // Once sent, the kept crash text is emptied so it is not reported again.
        assertEquals("", PreferencesUtils.getStringValue(app, "crashs", ""));
    }

    @Test
    public void statisticsAreSentAfterLogin() throws Exception {
        // Login sends exactly one statistics record.
        waitFor(() -> server.background.logs.size() == 1);
        JSONObject log = server.background.logs.get(0);
        assertEquals(userid, log.getString("UID"));
        assertEquals("wemesdk", log.getString("source"));
        assertEquals("android", log.getString("os"));
        assertEquals("1.0.1", log.getString("game_version"));
    }

    @Test
    public void systemBroadcastsStartServicesAndKeepScreenAndServerTime() throws Exception {
        // Drains the started-service queue so services started by login are not mistaken for the
        // boot broadcast's.
        while (shadowOf(app).getNextStartedService() != null)
            ;
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot completion starts the pull service first, then the message service.
        assertEquals(Weme_PullNotifyCenterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(Weme_MessageGetPostService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        pullService(null);
        // The screen state is stored as "no" on screen off and "yes" on screen on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no", PreferencesUtils.getStringValue(app, "weme_app_screen_status", ""));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", PreferencesUtils.getStringValue(app, "weme_app_screen_status", ""));

        // the phone's clock is set: the server's clock is read again (a HEAD request)
        waitFor(() -> heads() == 1);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        waitFor(() -> heads() == 2);
    }

    /**
     * Counts HEAD requests among all requests the server has received.
     */
    private int heads() {
        int heads = 0;
        for (StandInServer.Request r : server.requests)
            if (r.method.equals("HEAD"))
                heads++;
        return heads;
    }
}
