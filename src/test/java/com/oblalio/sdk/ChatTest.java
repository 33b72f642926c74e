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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblalio.sdk.activity.Weme_SessionChatActivity;
import com.oblalio.sdk.activity.Weme_UserInfoSpaceActivity;
import com.oblalio.sdk.activity.photo_gallery.Weme_MainTopicSelectImageActivity;
import com.oblalio.sdk.activity.photoview.PhotoView;
import com.oblalio.sdk.activity.photoview.Weme_LargeImageActivity;
import com.oblalio.sdk.adapter.SessionChatAdapter;
import com.oblalio.sdk.at.view.CallOtherEditText;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.bean.BeanKeyWordFilter;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.comm.SmallEmotionDefine;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.SessionMessageIsReadDao;
import com.oblalio.sdk.db.dao.SessionMessageDao;
import com.oblalio.sdk.dialog.RecorderDialog;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.MessageFilterHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.external.Weme_Interface;
import com.oblalio.sdk.service.NewMessageNotificationService;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.PreferencesUtils;
import com.oblalio.sdk.weme_message.Weme_MessageService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Chats between the player and a second player, 小红, whose part the test
 * plays through the stand-in server (her client's requests); hers reach the player over the chat
 * socket.
 */
public class ChatTest extends GameStartedTest {

    private String partner;
    /**
     * Null unless startMessageService ran in this test, which is why stopMessageService checks it
     * first.
     */
    private ServiceController<Weme_MessageService> messageService;

    @Before
    public void meetPartner() throws Exception {
        // The keyword list is a static field, so it is cleared before each test to keep one test's
        // keywords out of the next.
        MessageFilterHelper.weme_list_static = null;
        partner = otherPlayer("player-2", "小红");
    }

    @After
    public void stopMessageService() {
        if (messageService != null)
            messageService.destroy();
    }

    private static ListView list(Activity chat) {
        return (ListView) chat.findViewById(R.id.weme_id_session_chat_activity_list);
    }

    private static SessionChatAdapter rows(Activity chat) {
        // The list wraps its adapter in a HeaderViewListAdapter because it has header views.
        // Unwrapping gives indexes that count messages only, with no headers.
        return (SessionChatAdapter) ((HeaderViewListAdapter) list(chat).getAdapter()).getWrappedAdapter();
    }

    /** Row i as the list draws it. */
    private static View row(Activity chat, int i) {
        // Builds a fresh view with a null convertView, so the row reflects the item's current
        // state rather than a recycled view's.
        return rows(chat).getView(i, null, list(chat));
    }

    private static String shown(Activity chat, int i, int id) {
        return ((TextView) row(chat, i).findViewById(id)).getText().toString();
    }

    /** The chat socket service that the game's login started, running. */
    private void startMessageService() throws Exception {
        // Builds the service from the intent the login started, then creates it and delivers one
        // start command. Waiting for the server to see the socket ensures later messages arrive
        // over it.
        messageService = Robolectric.buildService(Weme_MessageService.class, startedService(Weme_MessageService.class)).create().startCommand(0, 1);
        waitFor(() -> server.socketConnected(userid));
    }

    private static CallOtherEditText input(Activity chat) {
        return (CallOtherEditText) chat.findViewById(R.id.weme_id_session_chat_activity_chat_box);
    }

    /** The player types text and taps send. */
    private static void type(Activity chat, String text) {
        input(chat).setText(text);
        chat.findViewById(R.id.weme_id_session_chat_activity_layout_send).performClick();
    }

    /** The messages that the server holds in a session. */
    private List<JSONObject> held(int session) {
        // Reads the server's message list for the session on every call, so waits on its size see
        // new messages.
        return server.chats.sessions.get(session).messages;
    }

    @Test
    public void openChatFromSessionListShowsHistoryThenOlderPages() throws Exception {
        // Twenty-four texts plus the notice make 25 messages in total.
        int id = server.chats.create(userid, partner).getInt("session_id");
        for (int i = 1; i <= 24; i++)
            send(text(partner, id, "第" + i + "条"));
        // the server's own notice carries no sender
        server.chats.sessions.get(id).messages.add(new JSONObject().put("message_sn", "notice-1").put("sender", "-1")
                .put("receiver", String.valueOf(id)).put("message_content", "小红 加入了聊天").put("send_time", server.chats.sessions.get(id).updateTime + 1));

        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        assertEquals("小红", ((TextView) chat.findViewById(R.id.weme_id_session_chat_activity_title_name_tv)).getText().toString());
        // The first page holds the newest 20 of the 25, so texts 1 to 5 are left out: row 0 is
        // "第6条" and row 19 is the notice.
        waitFor(() -> rows(chat).getCount() == 20);
        assertEquals("第6条", shown(chat, 0, R.id.weme_id_session_chat_content));
        assertEquals("小红", shown(chat, 0, R.id.weme_id_session_chat_user_name));
        assertEquals("小红 加入了聊天", shown(chat, 19, R.id.weme_id_session_chat_system_message));

        // scrolled to the top: the page before the oldest shown, kept for the next time
        AbsListView.OnScrollListener scroll = shadowOf(list(chat)).getOnScrollListener();
        scroll.onScroll(list(chat), 0, 5, 21);
        scroll.onScrollStateChanged(list(chat), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The older page adds the five left-out texts, giving 25 rows from "第1条", and all 25 are
        // stored locally.
        waitFor(() -> rows(chat).getCount() == 25);
        assertEquals("第1条", shown(chat, 0, R.id.weme_id_session_chat_content));
        assertEquals(25, SessionMessageDao.getSessionMessages(app, String.valueOf(id)).size());

        // opened again without the server: the stored rows
        HttpWrapper.baseUrl = "http://127.0.0.1:1/";
        Weme_SessionChatActivity offline = screen(Weme_SessionChatActivity.class, chat.getIntent());
        assertEquals(20, rows(offline).getCount());
        assertEquals("第6条", shown(offline, 0, R.id.weme_id_session_chat_content));
    }

    @Test
    public void sendTextWithEmotionReachesPartner() throws Exception {
        // the emotion pack this phone downloaded earlier (209)
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
        // Writes one small PNG per smiley name into the files folder and sets the stored
        // EmotionRequestJson value, so the emotion panel finds its images on the phone.
        for (String name : SmallEmotionDefine.samllResId)
            Files.write(new File(app.getFilesDir(), name + ".png").toPath(), png);
        PreferencesUtils.setFloat(app, "EmotionRequestJson", 1f);
        int id = server.chats.create(userid, partner).getInt("session_id");
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();

        input(chat).setText("你好");
        // The cursor goes to the end of "你好" (index 2), so the smiley code is inserted after it.
        input(chat).setSelection(2);
        chat.findViewById(R.id.weme_id_img_session_chat_activity_emotion_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = (ViewPager) chat.findViewById(R.id.weme_vp_emotion_area_item);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.weme_ll_emotion_item_layout).getVisibility());
        GridView smileys = (GridView) pages.getChildAt(0);
        // The first cell of the first emotion page inserts the text code "[憨笑]".
        smileys.performItemClick(null, 0, 0);
        assertEquals("你好[憨笑]", input(chat).getText().toString());
        chat.findViewById(R.id.weme_id_session_chat_activity_layout_send).performClick();

        waitFor(() -> held(id).size() == 1);
        JSONObject sent = held(id).get(0);
        // The server keeps the text code, and the sender is the player.
        assertEquals("你好[憨笑]", sent.getString("message_content"));
        assertEquals(userid, sent.getJSONObject("message_sender").getString("userid"));
        waitFor(() -> rows(chat).getCount() == 1);
        assertEquals("", input(chat).getText().toString());
        TextView shown = (TextView) row(chat, 0).findViewById(R.id.weme_id_session_chat_content);
        // The shown row draws the code as exactly one ImageSpan instead of the bracketed text.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
        // The local message ends in the SUCCESS status once the server has answered.
        waitFor(() -> SessionMessageDao.getSessionMessage(app, sent.getString("message_sn")).getMessage_status() == SessionMessageBean.SUCCESS);
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        server.chats.create(userid, partner);
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        // Input that is only spaces counts as empty.
        type(chat, "   ");
        shadowOf(Looper.getMainLooper()).idle();
        // Gives a send, if one were made, time to reach the server before the checks: no row is
        // added and no 1204 request is sent.
        Thread.sleep(300);
        assertEquals(0, rows(chat).getCount());
        assertTrue(server.requests(1204).isEmpty());
    }

    @Test
    public void keywordIsMaskedBeforeSending() throws Exception {
        // the keyword list the login fetched (409); it was emptied before the fetch
        waitFor(() -> !server.requests(409).isEmpty() && !MessageFilterHelper.b_flag);
        MessageFilterHelper.message_info_insert(app, Collections.singletonList(new BeanKeyWordFilter(1, "外挂")));
        int id = server.chats.create(userid, partner).getInt("session_id");
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        type(chat, "卖外挂啦");
        waitFor(() -> held(id).size() == 1);
        // Each character of the two-character keyword becomes one asterisk, so "卖外挂啦" is sent as
        // "卖**啦". The shown row shows the masked text too.
        assertEquals("卖**啦", held(id).get(0).getString("message_content"));
        waitFor(() -> rows(chat).getCount() == 1);
        assertEquals("卖**啦", shown(chat, 0, R.id.weme_id_session_chat_content));
    }

    @Test
    public void quotesInMessageAndNicknameKeptAsTyped() throws Exception {
        PreferencesUtils.setString(app, "user_nickname", "小\"明\"");
        int id = server.chats.create(userid, partner).getInt("session_id");
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        // The text mixes double quotes, an apostrophe and a backslash. The server copy, the shown
        // row and the session's last message must all keep it exactly as typed.
        String typed = "他说\"好的\"，it's ok \\ 1";
        type(chat, typed);
        waitFor(() -> held(id).size() == 1);
        // Parses the server's JSON the way the client would, so the nickname with quotes is
        // checked after that round trip.
        SessionMessageBean received = new SessionMessageBean(held(id).get(0));
        assertEquals(typed, received.getMessage_content());
        assertEquals("小\"明\"", received.getMessage_sender().get_nickname());
        waitFor(() -> rows(chat).getCount() == 1);
        assertEquals(typed, shown(chat, 0, R.id.weme_id_session_chat_content));
        // the session list's last message
        waitFor(() -> SessionMessageBean.SUCCESS == SessionMessageDao.getSessionMessage(app, received.getMessage_sn_ex()).getMessage_status());
        assertEquals(typed, SessionDao.getSessionById(app, String.valueOf(id)).getLastMessage().getMessage_content());
    }

    @Test
    public void failedSendShownAsFailedThenResent() throws Exception {
        int id = server.chats.create(userid, partner).getInt("session_id");
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        // Requests fail from here on. The message gets a row with a visible failed icon, and the
        // server holds nothing.
        HttpWrapper.baseUrl = "http://127.0.0.1:1/";
        type(chat, "在吗");
        waitFor(() -> rows(chat).getCount() == 1 && row(chat, 0).findViewById(R.id.weme_id_session_chat_status).getVisibility() == View.VISIBLE);
        assertTrue(held(id).isEmpty());

        HttpWrapper.baseUrl = server.baseUrl();
        // Tapping the failed icon asks for confirmation; weme_button1 confirms the resend.
        row(chat, 0).findViewById(R.id.weme_id_session_chat_status).performClick();
        assertEquals("确认重发该消息？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.weme_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_button1).performClick();
        waitFor(() -> held(id).size() == 1);
        assertEquals("在吗", held(id).get(0).getString("message_content"));
        // After the resend, the same single row loses its failed icon.
        waitFor(() -> rows(chat).getCount() == 1 && row(chat, 0).findViewById(R.id.weme_id_session_chat_status).getVisibility() == View.GONE);
        List<SessionMessageBean> stored = SessionMessageDao.getSessionMessages(app, String.valueOf(id));
        // The resend reuses the stored message instead of adding a second one, and that message
        // ends in SUCCESS.
        assertEquals(1, stored.size());
        waitFor(() -> SessionMessageDao.getSessionMessages(app, String.valueOf(id)).get(0).getMessage_status() == SessionMessageBean.SUCCESS);
    }

    @Test
    public void partnersMessageOverSocketShowsInOpenChat() throws Exception {
        // The socket service must be running, because 小红's message reaches the player over the
        // socket.
        startMessageService();
        int id = server.chats.create(userid, partner).getInt("session_id");
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        // long enough to come in several reads
        String longText = String.join("", Collections.nCopies(6000, "长")) + " end";
        send(text(partner, id, longText));
        waitFor(() -> rows(chat).getCount() == 1);
        assertEquals(longText, shown(chat, 0, R.id.weme_id_session_chat_content));
        // The long text arrives whole, both in the row and in the stored message.
        assertEquals(longText, SessionMessageDao.getSessionMessages(app, String.valueOf(id)).get(0).getMessage_content());
        shadowOf(Looper.getMainLooper()).idle();
        // the open chat took the message: no notification
        assertNull(startedService(NewMessageNotificationService.class));
    }

    @Test
    public void partnersMessageWithChatClosedIsNotified() throws Exception {
        startMessageService();
        int id = server.chats.create(userid, partner).getInt("session_id");
        // No chat is open when the message arrives, so it leads to a notification.
        send(text(partner, id, "晚上好"));
        // a session this phone doesn't know yet is fetched (1207)
        Intent[] notify = new Intent[1];
        waitFor(() -> (notify[0] = startedService(NewMessageNotificationService.class)) != null);
        assertNotNull(SessionDao.getSessionById(app, String.valueOf(id)));
        // The notification service is run by hand from the captured intent; exactly one
        // notification is then posted.
        Robolectric.buildService(NewMessageNotificationService.class, notify[0]).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("干掉布丁(小红)", shadowOf(notification).getContentTitle().toString());
        // The notification text is the sender's nickname, a colon and a space, then the message.
        assertEquals("小红: 晚上好", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void playedVoiceIsReportedReadAndUnreadCountReset() throws Exception {
        startMessageService();
        int id = server.chats.create(userid, partner).getInt("session_id");
        ActivityController<Weme_SessionChatActivity> controller = openNewestChat(openHome());
        Weme_SessionChatActivity chat = controller.get();
        JSONObject voice = sendVoice(id, 3000);
        waitFor(() -> rows(chat).getCount() == 1);
        // Before anything is played, the server counts one unread message for the player, and the
        // row shows the unread dot.
        assertEquals(1, (int) server.chats.sessions.get(id).unread.get(userid));
        View unheard = row(chat, 0);
        assertEquals(View.VISIBLE, unheard.findViewById(R.id.weme_id_session_chat_audio_unread).getVisibility());

        // Playing the voice hides the dot at once. Its sn is stored locally as unread-by-server,
        // which pausing later reports.
        unheard.findViewById(R.id.weme_id_session_chat_audio_ll).performClick();
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.weme_id_session_chat_audio_unread).getVisibility());
        String sn = voice.getString("message_sn");
        waitFor(() -> sn.equals(SessionMessageIsReadDao.getAllUnreadSessionMessageSN(app)));
        // leaving the chat tells the server what was heard (1217), then resets the unread count (1215)
        controller.pause();
        waitFor(() -> server.chats.readBy.containsKey(sn) && SessionMessageIsReadDao.getAllUnreadSessionMessageSN(app).isEmpty());
        assertTrue(server.chats.readBy.get(sn).contains(userid));
        controller.stop().destroy();
        waitFor(() -> server.chats.sessions.get(id).unread.get(userid) == 0);
    }

    /** A picture of this size on the phone's storage, the gallery's newest. */
    private static String picture(String name, int width, int height) throws Exception {
        // Returns the path of the picture that PhoneGallery writes under DCIM.
        return PhoneGallery.picture("DCIM", name, width, height);
    }

    /** The player taps the picture button, which opens the gallery, picks the newest picture there and sends it. */
    private void pickNewestPicture(Activity chat) {
        chat.findViewById(R.id.weme_id_session_chat_activity_layout_send).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        // The gallery is told it was opened from a session, so its send goes back to the chat.
        assertEquals("com.oblalio.sdk.ENTRY_SESSION", intent.getStringExtra("com.oblalio.sdk.KEY_ENTRY"));
        Weme_MainTopicSelectImageActivity gallery = screen(Weme_MainTopicSelectImageActivity.class, intent);
        PhoneGallery.tap(gallery, 1);
        gallery.findViewById(R.id.weme_id_select_img_trends_botton_send_btn).performClick();
        // Sending from the gallery finishes it, handing the picture to the chat.
        assertTrue(gallery.isFinishing());
    }

    private static boolean failedShown(Activity chat, int i) {
        // The count is checked first, so row is never asked for a row the adapter lacks.
        return rows(chat).getCount() > i && row(chat, i).findViewById(R.id.weme_id_session_chat_status).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sendPictureCompressedUploadedThenSent() throws Exception {
        int id = server.chats.create(userid, partner).getInt("session_id");
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        // A 2000×500 picture is wider than the 1280 px limit, so the upload must be scaled down;
        // only the width is checked.
        picture("wide.png", 2000, 500);
        pickNewestPicture(chat);

        waitFor(() -> held(id).size() == 1);
        JSONObject sent = held(id).get(0);
        // Message type 1 is a picture, whose URL is sent in picture_url.
        assertEquals(1, sent.getInt("message_type"));
        // uploaded (202, then the file server) at most 1280 px wide, then sent with its url (1204)
        byte[] uploaded = server.file(sent.getString("picture_url"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Decoding with inJustDecodeBounds reads only the size, not the pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length, size);
        assertEquals(1280, size.outWidth);
        // Exactly one 202 request, so there was one upload for the one picture.
        assertEquals(1, server.requests(202).size());
        // shown from the image cache, where the upload was put under its url
        assertNotNull(ImageLoader.getInstance().getDiskCache().get(sent.getString("picture_url")));
        waitFor(() -> SessionMessageDao.getSessionMessage(app, sent.getString("message_sn")).getMessage_status() == SessionMessageBean.SUCCESS);
        assertEquals(1, rows(chat).getCount());
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.weme_id_session_img_content).getVisibility());
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.weme_id_session_chat_status).getVisibility());
    }

    @Test
    public void pictureRefusedWhereSessionBansPictures() throws Exception {
        int id = server.chats.create(userid, partner).getInt("session_id");
        // The ban is set on the server before the chat opens, so the chat learns of it when it
        // loads.
        server.chats.sessions.get(id).status = SessionBean.STATUS_BAN_PICTURE;
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        ImageView button = (ImageView) chat.findViewById(R.id.weme_img_reply_bottom_input_send_img);
        assertEquals(R.drawable.weme_sent_chat_disabled, shadowOf(button.getDrawable()).getCreatedFromResId());
        chat.findViewById(R.id.weme_id_session_chat_activity_layout_send).performClick();
        // The disabled button opens no gallery.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void pictureUploadFailureShownAsFailedThenResent() throws Exception {
        int id = server.chats.create(userid, partner).getInt("session_id");
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        // Both the upload and the send fail, so the row shows as failed with status FAILED, and
        // the server holds nothing.
        HttpWrapper.baseUrl = "http://127.0.0.1:1/";
        picture("cat.png", 200, 100);
        pickNewestPicture(chat);
        waitFor(() -> failedShown(chat, 0));
        SessionMessageBean failed = rows(chat).getItem(0);
        assertEquals(SessionMessageBean.FAILED, SessionMessageDao.getSessionMessage(app, failed.getMessage_sn_ex()).getMessage_status());
        assertTrue(held(id).isEmpty());

        HttpWrapper.baseUrl = server.baseUrl();
        // The resend does the whole picture path again, upload and send, ending with a type 1
        // message whose file the server has.
        row(chat, 0).findViewById(R.id.weme_id_session_chat_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weme_button1).performClick();
        waitFor(() -> held(id).size() == 1);
        assertEquals(1, held(id).get(0).getInt("message_type"));
        assertNotNull(server.file(held(id).get(0).getString("picture_url")));
        waitFor(() -> rows(chat).getCount() == 1 && !failedShown(chat, 0));
    }

    private static void touch(View view, int action, float x, float y) {
        // A bare event with a down time of 0, recycled after dispatch, since the view does not
        // keep it.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The player switches the input to voice and holds the voice button down: the recorder's
     * dialog shows and records from the microphone.
     */
    private static TextView holdVoiceButton(Activity chat) throws Exception {
        // Mounted external storage lets the recorder write its file. A quiet microphone starts
        // recording with no queued sound.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Microphone.quiet();
        TextView button = (TextView) chat.findViewById(R.id.weme_chat_message_voice_button);
        // The voice input is switched on only if it is hidden, so a second or third hold in the
        // same test does not switch it back.
        if (button.getVisibility() != View.VISIBLE)
            chat.findViewById(R.id.weme_id_img_session_chat_activity_audio_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        touch(button, MotionEvent.ACTION_DOWN, button.getWidth() / 2f, button.getHeight() / 2f);
        // Half the long-press timeout is enough: the recorder dialog must already show by then, so
        // it opens on the press itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() / 2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RecorderDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("松开结束", button.getText().toString());
        // Drains whatever sound is queued before the caller speaks more.
        waitFor(Microphone::heardAll);
        return button;
    }

    /** The amr files the recorder left in the voice folder. */
    private static List<File> recordings() {
        // Keeps only names of 36 hex digits and dashes ending in .amr, the length of a UUID
        // string, so other files in the voice folder are ignored.
        List<File> list = new ArrayList<>();
        for (File f : new File(FileHelper.getAppDirForAudio()).listFiles())
            if (f.getName().matches("[0-9a-f-]{36}\\.amr"))
                list.add(f);
        return list;
    }

    @Test
    @Config(shadows = Microphone.class)
    public void holdToRecordVoiceUploadsAndSendsIt() throws Exception {
        int id = server.chats.create(userid, partner).getInt("session_id");
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        TextView button = holdVoiceButton(chat);
        // After speaking, the dialog's level image has drawable level 5, which follows the voice
        // level.
        Microphone.speak(30);
        waitFor(Microphone::heardAll);
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog's picture follows the voice's level
        ImageView level = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.weme_chat_messag_recorder_dialog_img);
        assertEquals(5, level.getDrawable().getLevel());
        // The recording's bytes are read before release, because the file is later moved to its
        // URL-based name.
        File recorded = recordings().get(0);
        byte[] spoken = Files.readAllBytes(recorded.toPath());

        // Releasing inside the button sends the voice: the dialog closes and the button text
        // resets.
        touch(button, MotionEvent.ACTION_UP, button.getWidth() / 2f, button.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("按住说话", button.getText().toString());

        waitFor(() -> held(id).size() == 1);
        JSONObject sent = held(id).get(0);
        // Message type 3 is voice. audio_time is in milliseconds, and rounding it to seconds gives
        // 3.
        assertEquals(3, sent.getInt("message_type"));
        assertEquals(3, Math.round(sent.getInt("audio_time") / 1000.0));
        String url = sent.getString("picture_url");
        // The server's file matches the recorded bytes exactly.
        assertArrayEquals(spoken, server.file(url));
        // the recording is kept where the chat looks for the url's voice
        File kept = new File(FileHelper.getAppDirForAudio() + new HashCodeFileNameGenerator().generate(url) + ".amr");
        waitFor(kept::exists);
        assertFalse(recorded.exists());
        waitFor(() -> SessionMessageDao.getSessionMessage(app, sent.getString("message_sn")).getMessage_status() == SessionMessageBean.SUCCESS);
        // The row shows the length in whole seconds followed by two apostrophes.
        assertEquals("3''", shown(chat, 0, R.id.weme_id_session_chat_audio_time));
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recordingUnderOneSecondSlidUpOrCancelledIsNotSent() throws Exception {
        server.chats.create(userid, partner);
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        TextView button = holdVoiceButton(chat);
        Microphone.speak(3);
        waitFor(Microphone::heardAll);
        touch(button, MotionEvent.ACTION_UP, button.getWidth() / 2f, button.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        // A recording that is too short gets the toast and is not sent.
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // the short recording is thrown away in the background
        TaskManager.getInstance().getSingleThreadPool().submit(() -> { }).get();
        assertTrue(recordings().toString(), recordings().isEmpty());

        // slid up past the band above the button: cancelled
        button = holdVoiceButton(chat);
        Microphone.speak(20);
        waitFor(Microphone::heardAll);
        // Ten pixels beyond a band of 100 dp above the button's top, with y relative to the
        // button. This is far enough to cancel.
        float above = -PhoneHelper.screenDpToPx(chat, 100) - 10;
        touch(button, MotionEvent.ACTION_MOVE, button.getWidth() / 2f, above);
        TextView hint = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.weme_chat_message_recorder_dialog_content);
        // While the finger is above, the dialog's hint changes to the cancel text, and releasing
        // there throws the recording away.
        assertEquals("松开手指，取消发送", hint.getText().toString());
        touch(button, MotionEvent.ACTION_UP, button.getWidth() / 2f, above);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(recordings().toString(), recordings().isEmpty());

        // the screen takes the gesture from the button (a cancel, not a release): cancelled
        button = holdVoiceButton(chat);
        Microphone.speak(20);
        waitFor(Microphone::heardAll);
        // ACTION_CANCEL is treated like sliding up: the dialog closes, the button resets and no
        // file remains.
        touch(button, MotionEvent.ACTION_CANCEL, button.getWidth() / 2f, button.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("按住说话", button.getText().toString());
        assertTrue(recordings().toString(), recordings().isEmpty());
        // Gives any background upload time to appear. After the three holds there is still no 202
        // request and no row.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests(202).isEmpty());
        assertEquals(0, rows(chat).getCount());
    }

    /** 小红 records a voice message of this many ms and sends it. */
    private JSONObject sendVoice(int session, int ms) throws Exception {
        // A voice message from 小红 with a three-byte file put on the server. Its URL goes in
        // picture_url and its length in ms in audio_time.
        JSONObject voice = text(partner, session, "").put("message_type", 3).put("audio_time", ms)
                .put("picture_url", server.putFile("voice.amr", new byte[] { 1, 2, 3 }));
        send(voice);
        return voice;
    }

    /** Where the chat keeps a voice message's file; the player plays it for that many ms. */
    private static String playable(JSONObject voice) throws Exception {
        // Registers the path with ShadowMediaPlayer, with a duration of audio_time and no
        // preparation delay, so playback there ends after exactly that many ms of looper time.
        String path = FileHelper.getAppDirForAudio() + new HashCodeFileNameGenerator().generate(voice.getString("picture_url")) + ".amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(voice.getInt("audio_time"), 0));
        return path;
    }

    @Test
    public void playVoiceMarksItReadThenPlaysNextUnread() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer created, so the test can find the one playing a
        // given file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        startMessageService();
        int id = server.chats.create(userid, partner).getInt("session_id");
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        // Each file is registered before it is downloaded. The wait for both files to exist makes
        // sure playback finds them.
        String first = playable(sendVoice(id, 2000));
        waitFor(() -> rows(chat).getCount() == 1);
        String second = playable(sendVoice(id, 3000));
        waitFor(() -> rows(chat).getCount() == 2 && new File(first).exists() && new File(second).exists());

        View bubble = row(chat, 0);
        bubble.findViewById(R.id.weme_id_session_chat_audio_ll).performClick();
        ShadowMediaPlayer voice = players.stream().filter(p -> DataSource.toDataSource(first).equals(p.getDataSource())).findFirst().get();
        assertTrue(voice.isReallyPlaying());
        // While playing, the bubble's speaker animation runs. The played row's dot is hidden, and
        // the next row's dot still shows.
        assertTrue(((AnimationDrawable) ((ImageView) bubble.findViewById(R.id.weme_id_session_chat_audio)).getDrawable()).isRunning());
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.weme_id_session_chat_audio_unread).getVisibility());
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.weme_id_session_chat_audio_unread).getVisibility());

        // a second after the first ends, the next unread one plays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(voice.isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(DataSource.toDataSource(second), voice.getDataSource());
        assertTrue(voice.isReallyPlaying());
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.weme_id_session_chat_audio_unread).getVisibility());
        // Both sns are now in the local comma-separated unread-report list, and every stored
        // message is marked read.
        waitFor(() -> SessionMessageIsReadDao.getAllUnreadSessionMessageSN(app).split(",").length == 2);
        for (SessionMessageBean heard : SessionMessageDao.getSessionMessages(app, String.valueOf(id)))
            assertEquals(1, heard.getIs_read());
    }

    @Test
    public void earpieceChosenByLongPressOrHeldToEar() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, an event of 5 means away from the ear and 0 means held to it.
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        int id = server.chats.create(userid, partner).getInt("session_id");
        JSONObject message = sendVoice(id, 5000);
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        waitFor(() -> rows(chat).getCount() == 1);
        playable(message);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

        // A long press on the voice opens the speaker choice. Choosing the earpiece ticks it,
        // closes the dialog, stores is_headphone_sound and puts audio in MODE_IN_CALL.
        row(chat, 0).findViewById(R.id.weme_id_session_chat_audio_ll).performLongClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        ImageView earpiece = (ImageView) choice.findViewById(R.id.weme_iv_editing_update_user_sex_male_checkbox);
        assertEquals("使用听筒播放", ((TextView) choice.findViewById(R.id.weme_tv_editing_update_user_sex_male_txt)).getText().toString());
        assertEquals(R.drawable.weme_comm_checkbox_normal, shadowOf(earpiece.getDrawable()).getCreatedFromResId());
        choice.findViewById(R.id.weme_rl_editing_update_user_sex_male_item).performClick();
        assertEquals(R.drawable.weme_comm_checkbox_pressed, shadowOf(earpiece.getDrawable()).getCreatedFromResId());
        assertFalse(choice.isShowing());
        assertEquals("已切换到听筒模式播放", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesUtils.getBooleanValue(app, "is_headphone_sound", false));
        waitFor(() -> audio.getMode() == AudioManager.MODE_IN_CALL);

        // playing, the phone is taken away from the ear: the speaker; held to it again: the earpiece
        row(chat, 0).findViewById(R.id.weme_id_session_chat_audio_ll).performClick();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 5f }).build());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertEquals("已切换到扬声器播放模式 ", ShadowToast.getTextOfLatestToast());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { 0f }).build());
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        assertEquals("已切换到听筒播放模式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void largeImagesInChatPageThroughSessionsPictures() throws Exception {
        int id = server.chats.create(userid, partner).getInt("session_id");
        List<String> urls = new ArrayList<>();
        byte[] png = Files.readAllBytes(new File(picture("small.png", 40, 30)).toPath());
        // Seventeen picture messages share one small PNG under different URLs, so each page can be
        // found by its URL tag.
        for (int i = 0; i < 17; i++) {
            urls.add(server.putFile("p" + i + ".png", png));
            send(text(partner, id, "").put("message_type", 1).put("picture_url", urls.get(i)));
        }
        Weme_SessionChatActivity chat = openNewestChat(openHome()).get();
        waitFor(() -> rows(chat).getCount() == 17);

        // Opening row 10 starts the viewer, whose pager has 15 places and stands at place 10 on
        // the tapped picture.
        row(chat, 10).findViewById(R.id.weme_id_session_img_content).performClick();
        Weme_LargeImageActivity viewer = screen(Weme_LargeImageActivity.class, shadowOf(chat).getNextStartedActivity());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.weme_id_topic_large_image_hacky_viewpager);
        // the ten pictures around the tapped one (1220), after five not loaded yet
        waitFor(() -> pager.getAdapter().getCount() == 15);
        assertEquals(10, pager.getCurrentItem());
        assertNotNull(pager.findViewWithTag(urls.get(10)));

        // at the second loaded picture the earlier ones come, in the places kept for them
        pager.setCurrentItem(6, false);
        waitFor(() -> server.requests(1220).size() == 2 && pager.findViewWithTag(urls.get(4)) != null);
        assertEquals(15, pager.getAdapter().getCount());
        // at the last one the later ones
        pager.setCurrentItem(14, false);
        waitFor(() -> pager.getAdapter().getCount() == 17);
        pager.setCurrentItem(16, false);
        PhotoView last = (PhotoView) pager.findViewWithTag(urls.get(16));
        // Waits for the picture to load before tapping it.
        waitFor(() -> last.getDrawable() != null);

        // a tap on the picture closes the viewer
        tapPicture(viewer, last);
        assertTrue(viewer.isFinishing());
    }

    /** The user taps the middle of the large picture, once. */
    static void tapPicture(Activity viewer, View picture) {
        int[] at = new int[2];
        // Taps the picture's centre in window coordinates, since the events go to the activity and
        // not to the view.
        picture.getLocationInWindow(at);
        float x = at[0] + picture.getWidth() / 2f, y = at[1] + picture.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, as a quick tap.
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles past the double-tap timeout, so the tap is taken as a confirmed single tap and not
        // the start of a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    @Test
    public void copyTextOpenSendersSpaceAndKeepDraft() throws Exception {
        int id = server.chats.create(userid, partner).getInt("session_id");
        send(text(partner, id, "暗号：1234"));
        ActivityController<Weme_SessionChatActivity> controller = openNewestChat(openHome());
        Weme_SessionChatActivity chat = controller.get();
        waitFor(() -> rows(chat).getCount() == 1);

        // A long press on the text copies it to the clipboard and shows a toast.
        row(chat, 0).findViewById(R.id.weme_id_session_chat_content).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("暗号：1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Tapping the sender's head opens her space, with her id passed as show_user_id.
        row(chat, 0).findViewById(R.id.weme_id_session_chat_user_head).performClick();
        Intent space = shadowOf(chat).getNextStartedActivity();
        assertEquals(Weme_UserInfoSpaceActivity.class.getName(), space.getComponent().getClassName());
        assertEquals(partner, space.getStringExtra("show_user_id"));

        input(chat).setText("明天见");
        // Text left in the input when going back is kept as the draft. It returns when the chat
        // reopens and is stored on the only session.
        chat.onBackPressed();
        waitFor(chat::isFinishing);
        Weme_SessionChatActivity again = screen(Weme_SessionChatActivity.class, chat.getIntent());
        waitFor(() -> "明天见".equals(input(again).getText().toString()));
        assertEquals("明天见", SessionDao.getSessions(app).get(0).getDraft());
    }

    @Test
    public void partnersSpaceOpensTheChatThatTheSessionListShows() throws Exception {
        int id = server.chats.create(userid, partner).getInt("session_id");
        HomeNewActivity home = openHome();
        // Opening the chats tab and waiting for one row makes sure the session is known locally
        // before the space is used.
        openTab(home, "聊天");
        ListView sessions = (ListView) home.findViewById(R.id.weme_id_home_group_list);
        waitFor(() -> sessions.getCount() == 1);

        Weme_UserInfoSpaceActivity space = screen(Weme_UserInfoSpaceActivity.class,
                new Intent(app, Weme_UserInfoSpaceActivity.class).putExtra("show_user_id", partner));
        waitFor(() -> "小红".equals(text(space, R.id.weme_tv_user_info_space_titile_name)));
        space.findViewById(R.id.weme_rl_user_info_space_send_msg).performClick();
        Intent chat = nextStarted(space);
        // Sending a message from the space opens the existing session, with no 1201 request to the
        // server.
        assertEquals(String.valueOf(id), chat.getStringExtra("session_chat_id"));
        assertTrue(server.requests(1201).isEmpty());
    }

    @Test
    public void openPublicSessionChatsWithGamesPublicAccount() throws Exception {
        Weme_Interface.openPublicSession(game);
        // With no account marked as managed, opening the public session only shows a toast.
        waitFor(() -> "未指定公众号".equals(ShadowToast.getTextOfLatestToast()));

        String account = otherPlayer("official", "官方客服");
        // Marking the account with user_is_manage "1" makes it the game's public account.
        server.accounts.user(account).put("user_is_manage", "1");
        Weme_Interface.openPublicSession(game);
        Intent next = nextStarted(game);
        Weme_SessionChatActivity chat = screen(Weme_SessionChatActivity.class, next);
        assertEquals("官方客服", ((TextView) chat.findViewById(R.id.weme_id_session_chat_activity_title_name_tv)).getText().toString());

        type(chat, "怎么领奖励");
        int id = Integer.parseInt(next.getStringExtra("session_chat_id"));
        waitFor(() -> held(id).size() == 1);
        // The message goes out with receiver_type 2, and the server counts it as unread for the
        // account.
        assertEquals(2, held(id).get(0).getInt("receiver_type"));
        assertEquals(1, (int) server.chats.sessions.get(id).unread.get(account));
    }
}
