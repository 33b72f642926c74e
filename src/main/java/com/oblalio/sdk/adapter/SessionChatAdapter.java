/*
 * Backs a chat ListView with SessionMessageBean rows, inflating a right-hand layout for the
 * current user's messages and a left-hand layout for everyone else, then filling in text, picture,
 * voice or fallback content by message type. A time-header index built by initShowTimes decides
 * which rows show a timestamp, and it is extended whenever the list changes through setData, add
 * or addAll. Tapping a voice bubble leads to playSound, which marks the message read, starts the
 * injected AudioPlayer and records the local path in audioUrls so rebinding animates that row's
 * icon. The player's completion callback clears the path and posts a delayed handler message that
 * plays the next row if it is an unread voice message. setmAudioPlayer must run before any voice
 * bubble is tapped, because playSound uses the player with no null check. Earpiece or speaker
 * playback is a stored preference that is switched through a dialog and applied as an AudioManager
 * mode.
 */
package com.oblalio.sdk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.oblalio.sdk.R;
import com.oblalio.sdk.adapter.group.GroupChatMainWindowMiddleListViewCentreItem;
import com.oblalio.sdk.at.util.CallOtherUtil;
import com.oblalio.sdk.audio.AudioPlayer;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.comm.SmallEmotionDefine;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.db.dao.SessionMessageDao;
import com.oblalio.sdk.db.dao.SessionMessageIsReadDao;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.ServerTimeHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.listener.ChatHolderImageLoadingListener;
import com.oblalio.sdk.task.TaskManager;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class SessionChatAdapter extends BaseAdapter {

    private static final String TAG = SessionChatAdapter.class.getSimpleName();

    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000). It is both the minimum gap after the
     * last headed message before another time header appears, and the window in which a message
     * counts as recent relative to server time.
     */
    private static final long TIME_DIVIDER = 5 * 60 * 1000;

    /**
     * Holds the caller's list by reference, not as a copy, so add and addAll change the caller's
     * list in place; getPosition synchronizes on this object.
     */
    private List<SessionMessageBean> messages;

    /**
     * Read once in the constructor. Each row's sender id is compared with it to choose the right
     * or left layout and the matching voice icon set.
     */
    private String userId = "";

    protected ImageLoader imageLoader;

    private Activity context;

    /**
     * Scratch holder for the emoticon-expanded text of the most recently bound text row; it is
     * overwritten on every text bind.
     */
    private SpannableString mSpannableString;

    private OnDisplayFailedClickListener onDisplayFailedClickListener;

    /**
     * Static so the static AnimateFirstDisplayListener can show the default avatar while an image
     * loads. It stays 0 until initImageLoadOptions runs in the first adapter's constructor.
     */
    private static int resId = 0;

    /**
     * Width of 150dp converted to pixels and passed to CharHelper.convertUrl when building picture
     * message URLs.
     */
    private static int pic_width = 0;

    /**
     * Avatar display options: rounded corners, the default head used as placeholder, and caching
     * in memory and on disk.
     */
    protected DisplayImageOptions options;

    /**
     * Picture-content options: the failure drawable serves as the loading, empty and error
     * placeholder, and the image is decoded as RGB_565 with EXACTLY scaling.
     */
    private DisplayImageOptions imgContentOptions;

    /**
     * Shared by every avatar load; it fades an image in only the first time its URI is shown.
     */
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private ChatHolderImageLoadingListener mChatHolderImageLoadingListener = new ChatHolderImageLoadingListener();

    /**
     * Session of the first message in the most recent list passed to initShowTimes, reloaded from
     * the database on each call. It may be null when the lookup finds nothing, but several click
     * handlers dereference it.
     */
    private SessionBean session = null;

    /**
     * First comma-separated entry of the session's member pictures. Avatars are only loaded while
     * this is non-empty, and public receiver messages show it in place of the sender's picture.
     */
    private String sessionAvatar = null;

    /**
     * Upload progress per message_sn_ex: -1 means failed, 0 to 99 means in progress, 100 means
     * done. getView removes the 100 entry the first time it binds that row.
     */
    private HashMap<String, Integer> showProgress = new HashMap<String, Integer>();

    /**
     * Local file paths of the voice messages currently marked as playing. getView checks them to
     * animate a row's voice icon, and completion removes them.
     */
    private ArrayList<String> audioUrls = new ArrayList<String>();

    /**
     * Width of a 60-second voice bubble, 200dp converted to pixels in the constructor.
     */
    private int MAX_AUDIO_WIDTH = 0;

    /**
     * Width of a 1-second voice bubble, 80dp converted to pixels in the constructor.
     */
    private int MIN_AUDIO_WIDTH = 0;

    /**
     * Turns a remote audio URL into a cache file name. getView and playSound must map URLs the
     * same way so their paths match in audioUrls.
     */
    private HashCodeFileNameGenerator mHashCodeFileNameGenerator;

    /**
     * Used by myHandler to find the next voice row's view through the tag that getView sets on
     * audio_view.
     */
    private ListView mListView;

    /**
     * When the DISABLE_CHAT_EXPAND flag is set, the sender's game level label is hidden on every
     * row.
     */
    private boolean isChatUserLevelDisabled = false;

    /**
     * Reads device and user state once: the audio manager, the voice width bounds, the image
     * loader and the current user id. initShowTimes runs last so that the time headers and the
     * session fields exist before the list first binds rows.
     */
    public SessionChatAdapter(Activity context, List<SessionMessageBean> messages, ListView mListView) {
        this.context = context;
        this.mListView = mListView;
        this.messages = messages;

        isChatUserLevelDisabled = DisableHelper.isDisabled(context, "DISABLE_CHAT_EXPAND");

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mHashCodeFileNameGenerator = new HashCodeFileNameGenerator();

        MAX_AUDIO_WIDTH = PhoneHelper.screenDpToPx(context, 200);
        MIN_AUDIO_WIDTH = PhoneHelper.screenDpToPx(context, 80);
        imageLoader = ImageLoader.getInstance();
        userId = UserHelper.getUserid(context);
        initImageLoadOptions();
        initShowTimes(messages);
    }

    /**
     * Fills the static resId and pic_width and builds both option sets. It runs from the
     * constructor before any row is bound.
     */
    protected void initImageLoadOptions() {
        resId = R.drawable.weme_comm_default_head_big;
        // The RoundedBitmapDisplayer with radius 200 rounds the avatar corners, and
        // EXACTLY_STRETCHED scales the image to fit the target view.
        options = new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
                .showImageOnFail(resId).displayer(new RoundedBitmapDisplayer(200)).cacheInMemory(true).cacheOnDisk(true)
                .resetViewBeforeLoading(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        final int failure_resId = R.drawable.weme_session_chat_space_default_failure;
        imgContentOptions = new DisplayImageOptions.Builder().showImageOnLoading(failure_resId).showImageForEmptyUri(failure_resId).showImageOnFail(failure_resId)
                .displayer(new SimpleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

        pic_width = PhoneHelper.screenDpToPx(context, 150);
        mChatHolderImageLoadingListener.setNeedScale(true);
    }

    /**
     * 播放音频消息的播放器
     */
    private AudioPlayer mAudioPlayer;

    public void setmAudioPlayer(AudioPlayer mAudioPlayer) {
        this.mAudioPlayer = mAudioPlayer;

        // Applies the same is_headphone_sound preference that showUpdateListenDialog writes: true
        // selects MODE_IN_CALL, false selects MODE_NORMAL. setAudioInCall and setAudioNormal use
        // mAudioManager without a null check, so this must not be called after
        // destoryAudioManager.
        if (PreferencesUtils.getBooleanValue(context, "is_headphone_sound", false)) {
            setAudioInCall();
        } else {
            setAudioNormal();
        }

        this.mAudioPlayer.setAudioPlayerEventListener(new AudioPlayer.AudioPlayerEventListener() {
            @Override
            public void onCompletion(MediaPlayer mp, boolean interrupt, String url, View view, Object tag) {
                // Resets the player, then removes the url so the next rebind, triggered by
                // notifyDataSetChanged, shows that row's voice icon as static again.
                mp.reset();
                audioUrls.remove(url);
                notifyDataSetChanged();

                // Releases the transient focus that playSound requested.
                mAudioManager.abandonAudioFocus(null);

                // The tag is the SessionMessageBean that playSound passed to mAudioPlayer.start,
                // and the handler uses it to locate the following row.
                if (tag != null) {// 判断是自己手动点击的音频消息文件则播放下一个，连续播放
                    PhoneHelper.playMusic(context, R.raw.weme_play_voice_end);

                    // Only a finish that was not interrupted chains to the next voice. The message
                    // is posted with a 1000 ms delay, so the next playback begins one second after
                    // the end tone starts.
                    if (!interrupt) {
                        Message msg = myHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = tag;
                        myHandler.sendMessageDelayed(msg, 1000);
                    }
                }
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra, String url, View view, Object tag) {
                onCompletion(mp, true, url, view, tag);// 播放出错则按照中断播放的类型进行处理
                return false;
            }
        });
    }

    private AudioManager mAudioManager = null;

    /**
     * Releases focus and drops the manager. After this, playSound returns at once and
     * pauseAudioManager and resumeAudioManager do nothing.
     */
    public void destoryAudioManager() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(null);
            mAudioManager = null;
        }
    }

    /**
     * Switches to MODE_NORMAL. The dialog uses this for speaker playback.
     */
    public void pauseAudioManager() {
        if (mAudioManager != null) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Switches to MODE_IN_CALL. The dialog uses this for earpiece playback.
     */
    public void resumeAudioManager() {
        if (mAudioManager != null) {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    public void setOnDisplayFailedClickListener(OnDisplayFailedClickListener onDisplayFailedClickListener) {
        this.onDisplayFailedClickListener = onDisplayFailedClickListener;
    }

    /**
     * Keeps the existing time headers and adds headers for the new list. Neither setData overload
     * calls notifyDataSetChanged, so the caller must do that.
     */
    public void setData(List<SessionMessageBean> messages) {
        setData(messages, false);
    }

    /**
     * Passing true drops every previous header before the new list is indexed. Without it, stale
     * entries for earlier messages stay in both maps.
     */
    public void setData(List<SessionMessageBean> messages, boolean clearShowTimes) {
        this.messages = messages;
        if (clearShowTimes) {
            showTimes.clear();
            fShowTimes.clear();
        }
        initShowTimes(this.messages);
    }

    /**
     * Appends one message and re-indexes the whole list for time headers, but does not notify the
     * list view.
     */
    public void add(SessionMessageBean msg) {
        if (messages == null) {
            messages = new ArrayList<SessionMessageBean>();
        }
        messages.add(msg);

        // 数据改变后的显示时间也得跟着改变
        initShowTimes(messages);
    }

    /**
     * Stores upload progress for a picture message and redraws. The values 0, -1 and 100 always
     * redraw. An intermediate value is stored only when its rise since the last stored value is at
     * least a random draw from 0 to 4, which thins redraws. Example: stored 40, new 42, draw 3, so
     * 2 < 3 and nothing changes; a later 45 gives a rise of 5, which beats every draw, so it is
     * stored.
     */
    public void updateProgress(String messageSN, int progress) {
        Integer currentProgress = showProgress.get(messageSN);
        if (progress == 0 || progress == -1 || progress == 100) {
            showProgress.put(messageSN, progress);
            notifyDataSetChanged();
        } else {
            // A message with no stored progress counts from 0, so its first intermediate value is
            // measured against zero.
            int updateVal = progress - (currentProgress == null ? 0 : currentProgress);
            int random = new Random().nextInt(5);// 随机生成[0,4]的整数
            if (updateVal >= random) {
                showProgress.put(messageSN, progress);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps a formatted chat time string to the message_sn_ex of the row that shows it. Because the
     * key is the formatted string, two messages with the same string share one header, held by the
     * first one indexed.
     */
    private HashMap<String, String> showTimes = new HashMap<String, String>();

    /**
     * Reverse map from message_sn_ex to formatted time. It only receives the first message of each
     * list passed to initShowTimes.
     */
    private HashMap<String, String> fShowTimes = new HashMap<String, String>();

    /**
     * Marks which messages get a time header. The first message always gets one. A later message
     * gets one only when its formatted time is not yet a key and either it is within five minutes
     * of server time or it is at least five minutes after the last headed message. Entries only
     * accumulate unless setData clears them. Example with old messages: header at 10:00, then
     * 10:03 is skipped (3-minute gap) and 10:06 is headed (6 ≥ 5).
     */
    public synchronized void initShowTimes(List<SessionMessageBean> messages) {
        if (messages == null || messages.size() <= 0) {
            return;
        }
        SessionMessageBean bean = messages.get(0);
        // In addAll this list is the added chunk, so session and sessionAvatar come from the first
        // message of that chunk.
        session = SessionDao.getSessionById(context, bean.getMessage_session_id());

        if (session != null && !TextUtils.isEmpty(session.getSession_member_pictures())) {
            // If the pictures field is empty, the previous sessionAvatar is kept rather than
            // cleared.
            sessionAvatar = session.getSession_member_pictures().split(",")[0];// 第一张就是群聊的头像
        }

        // Compared against each message's send time to decide whether the recent-message rule
        // applies.
        long serverTime = ServerTimeHelper.getInstance(context).getServerTimeInMillis();

        // The first message is registered in both maps, so it always shows its time.
        showTimes.put(ServerTimeHelper.changeChatTime(bean.getMessage_send_time()), bean.getMessage_sn_ex());
        fShowTimes.put(bean.getMessage_sn_ex(), ServerTimeHelper.changeChatTime(bean.getMessage_send_time()));

        long time = bean.getMessage_send_time();
        SessionMessageBean msg = null;
        int j = messages.size();

        for (int i = 1; i < j; i++) {
            msg = messages.get(i);
            // Recent messages are headed by distinct formatted time alone, with no five-minute gap
            // required.
            if (serverTime - msg.getMessage_send_time() < TIME_DIVIDER) {
                if (!showTimes.containsKey(ServerTimeHelper.changeChatTime(msg.getMessage_send_time()))) {
                    showTimes.put(ServerTimeHelper.changeChatTime(msg.getMessage_send_time()), msg.getMessage_sn_ex());
                    time = msg.getMessage_send_time();
                }
            } else {
                // Older messages also need a gap of at least TIME_DIVIDER from the last headed
                // message; time only moves forward when a header is added.
                if (msg.getMessage_send_time() - time >= TIME_DIVIDER && !showTimes.containsKey(ServerTimeHelper.changeChatTime(msg.getMessage_send_time()))) {
                    showTimes.put(ServerTimeHelper.changeChatTime(msg.getMessage_send_time()), msg.getMessage_sn_ex());
                    time = msg.getMessage_send_time();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public SessionMessageBean getItem(int position) {
        return messages.get(position);
    }

    public List<SessionMessageBean> getMessages() {
        return messages;
    }

    /**
     * Unlike setData, this replaces the list without indexing time headers or notifying the view.
     */
    public void setMessages(List<SessionMessageBean> messages) {
        this.messages = messages;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final SessionMessageBean message = getItem(position);
        final int type = getItemViewType(position);

        // getItemViewType only returns 0 for the current user or 1 for others, so one of these two
        // cases always fills viewHolder.
        switch (type) {
            case 0:// 右边
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    // Only the right-hand layout binds progressBar and imgDisplayFail, so those
                    // fields stay null in left-hand holders.
                    convertView = LayoutInflater.from(context).inflate(R.layout.weme_session_chat_item_right, parent, false);
                    viewHolder.tv_msg_time = (TextView) convertView.findViewById(R.id.weme_id_session_chat_time);
                    viewHolder.iv_sender_avatar = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_user_head);
                    viewHolder.tv_sender_name = (TextView) convertView.findViewById(R.id.weme_id_session_chat_user_name);
                    viewHolder.tv_msg_content = (TextView) convertView.findViewById(R.id.weme_id_session_chat_content);
                    viewHolder.tv_game_level = (TextView) convertView.findViewById(R.id.weme_id_session_chat_user_game_level);
                    viewHolder.tv_msg_system = (TextView) convertView.findViewById(R.id.weme_id_session_chat_system_message);
                    viewHolder.imgDisplayFail = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_status);
                    viewHolder.progressBar = convertView.findViewById(R.id.weme_id_session_chat_progress_loading);
                    viewHolder.msg_view = convertView.findViewById(R.id.weme_id_session_chat_view);
                    viewHolder.imgContentImage = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_image);
                    viewHolder.imgContentImageBg = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_image_bg);
                    viewHolder.imgLayout = convertView.findViewById(R.id.weme_id_session_img_content);
                    viewHolder.imgUploadProgress = (TextView) convertView.findViewById(R.id.weme_id_img_upload_progress_text);
                    viewHolder.uploadProgress = convertView.findViewById(R.id.weme_id_img_upload_progress_ll);
                    viewHolder.audio_view = convertView.findViewById(R.id.weme_id_session_audio_content);
                    viewHolder.audio_bg_view = convertView.findViewById(R.id.weme_id_session_chat_audio_ll);
                    viewHolder.tv_audio_time = (TextView) convertView.findViewById(R.id.weme_id_session_chat_audio_time);
                    viewHolder.img_audio = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_audio);
                    viewHolder.img_audio_unread = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_audio_unread);
                    viewHolder.imgManagerIcon = (ImageView) convertView.findViewById(R.id.weme_id_user_is_manager);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                // Status 2 shows the failure icon. Status 1 and every other value hide it, and the
                // progress bar is hidden in all three branches.
                if (message.getMessage_status() == 1) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.imgDisplayFail.setVisibility(View.GONE);
                } else if (message.getMessage_status() == 2) {// 失败
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.imgDisplayFail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.imgDisplayFail.setVisibility(View.GONE);
                }
                break;
            case 1:// 左边
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.weme_session_chat_item_left, parent, false);
                    viewHolder.tv_msg_time = (TextView) convertView.findViewById(R.id.weme_id_session_chat_time);
                    viewHolder.iv_sender_avatar = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_user_head);
                    viewHolder.tv_sender_name = (TextView) convertView.findViewById(R.id.weme_id_session_chat_user_name);
                    viewHolder.tv_msg_content = (TextView) convertView.findViewById(R.id.weme_id_session_chat_content);
                    viewHolder.tv_game_level = (TextView) convertView.findViewById(R.id.weme_id_session_chat_user_game_level);
                    viewHolder.tv_msg_system = (TextView) convertView.findViewById(R.id.weme_id_session_chat_system_message);
                    viewHolder.msg_view = convertView.findViewById(R.id.weme_id_session_chat_view);
                    viewHolder.imgContentImage = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_image);
                    viewHolder.imgContentImageBg = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_image_bg);
                    viewHolder.imgLayout = convertView.findViewById(R.id.weme_id_session_img_content);
                    viewHolder.uploadProgress = convertView.findViewById(R.id.weme_id_img_upload_progress_ll);
                    viewHolder.imgUploadProgress = (TextView) convertView.findViewById(R.id.weme_id_img_upload_progress_text);
                    viewHolder.audio_view = convertView.findViewById(R.id.weme_id_session_audio_content);
                    viewHolder.audio_bg_view = convertView.findViewById(R.id.weme_id_session_chat_audio_ll);
                    viewHolder.tv_audio_time = (TextView) convertView.findViewById(R.id.weme_id_session_chat_audio_time);
                    viewHolder.img_audio = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_audio);
                    viewHolder.img_audio_unread = (ImageView) convertView.findViewById(R.id.weme_id_session_chat_audio_unread);
                    viewHolder.imgManagerIcon = (ImageView) convertView.findViewById(R.id.weme_id_user_is_manager);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                break;
            default:
                break;
        }

        // myHandler's findViewWithTag depends on this tag to find the next voice row when it
        // chains playback.
        viewHolder.audio_view.setTag(message.getMessage_pictures_url());// setTag 用于按音频路径查找对应的视图

        // Only right-hand rows have a failure icon. Tapping it logs the resend action and then
        // hands the message to the registered listener, if any.
        if (viewHolder.imgDisplayFail != null) {
            viewHolder.imgDisplayFail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserOperationDao.save2DBEX(v.getContext(), SessionBean.wrapUserOperationCode(session, UserOperationComm.Chat.CLICK_RESEND));

                    if (onDisplayFailedClickListener != null) {
                        onDisplayFailedClickListener.onDisplayFailedClick(v, message);
                    }
                }
            });
        }
        viewHolder.iv_sender_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Avatar taps do nothing for messages that isPublicReceiverMessage flags, since
                // those rows show the session rather than a user.
                if (SessionMessageBean.isPublicReceiverMessage(session, message, context)) {
                    return;
                }

                // Logs a different operation code depending on whether the tapped avatar is the
                // current user's own or another user's.
                int openType = UserHelper.getUser(context).getUserId().equals(message.getMessage_sender_id()) ? UserOperationComm.Chat.CLICK_OWN_AVATAR : UserOperationComm.Chat.CLICK_USER_AVATAR;
                UserOperationDao.save2DBEX(context, SessionBean.wrapUserOperationCode(session, openType));
                if (message != null) {
                    EnterActivityHelper.enter_space_info(context, false, message.getMessage_sender_id());
                }
            }
        });
        // Opens the picture viewer at index 0 with every comma-separated URL of the message,
        // scaling up from the tapped view's bounds. It reads messages.get(position) when the tap
        // happens rather than using the captured message.
        viewHolder.imgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserOperationDao.save2DBEX(v.getContext(), SessionBean.wrapUserOperationCode(session, UserOperationComm.Chat.CLICK_PICTURE_MESSAGE));

                String userid = UserHelper.getUserid(context);

                ArrayList<String> pathes = new ArrayList<String>();

                String[] urls = null;
                urls = messages.get(position).getMessage_pictures_url().split(",");

                if (urls != null && urls.length > 0) {
                    int j = urls.length;
                    for (int i = 0; i < j; i++) {
                        pathes.add(urls[i]);
                    }
                    ActivityOptionsCompat opt = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
                    // Uses session.getSession_id(), so session must be loaded by the time a
                    // picture is tapped.
                    EnterActivityHelper.enter_scan_picture(context, false, userid, false, pathes, 0, "scan_picture", opt, session.getSession_id() + "", messages
                            .get(position).getMessage_sn_ex());
                }
            }
        });

        viewHolder.audio_bg_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(v, position);
            }
        });

        // A long press on a voice bubble opens the earpiece and speaker choice, and returning true
        // stops a click from also firing.
        viewHolder.audio_bg_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showUpdateListenDialog(v, position);
                return true;
            }
        });

        // Consumes long presses on pictures so that nothing else reacts to them.
        viewHolder.imgLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Copies only text messages (type 0). The content is passed through CharHelper.stringSpace
        // and CallOtherUtil.filterCallOther first, and then the device vibrates briefly as
        // confirmation.
        viewHolder.tv_msg_content.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                UserOperationDao.save2DBEX(v.getContext(), SessionBean.wrapUserOperationCode(session, UserOperationComm.Chat.LONG_PRESS_TEXT_MESSAGE));
                SessionMessageBean msg = messages.get(position);
                if (msg != null && msg.getMessage_type() == 0) {
                    String content = CharHelper.stringSpace(msg.getMessage_content());
                    PhoneHelper.copyText2Clipboard(context, CallOtherUtil.filterCallOther(content));
                    WindowHelper.showTips(context, "复制成功");
                    PhoneHelper.startShaking(context, 100, 200);
                }
                return true;
            }
        });

        int message_type = 0;
        if (message != null) {
            message_type = message.getMessage_type();
        }
        // The admin badge is shown only for admin senders outside public sessions.
        boolean isVisible = (!SessionBean.isPublicSession(session) && UserHelper.isAdmin(message.getMessage_sender_id()));// 公屏不显示
        viewHolder.imgManagerIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // Public receiver messages show the session name. Other messages show the sender's
        // nickname, or an empty string when there is no sender object.
        String title = SessionMessageBean.isPublicReceiverMessage(session, message, context) ? session.getSession_name() : message.getMessage_sender() == null ? "" : message.getMessage_sender().get_nickname();
        viewHolder.tv_sender_name.setText(title);

        String game_level = message.getMessage_sender() == null ? null : message.getMessage_sender().getGame_level();
        // The level label is hidden when the feature flag is set or the level is blank.
        if (isChatUserLevelDisabled || CharHelper.isNull(game_level)) {
            viewHolder.tv_game_level.setVisibility(View.GONE);
        } else {
            viewHolder.tv_game_level.setVisibility(View.VISIBLE);
            viewHolder.tv_game_level.setText(game_level);
        }
        // Type 1 is a picture, 0 is text, 3 is voice, and any other type falls to the unsupported
        // text.
        switch (message_type) {
            case 1:// 图片
                viewHolder.msg_view.setVisibility(View.VISIBLE);
                // A picture message with an empty URL falls back to showing the text view instead
                // of the image.
                viewHolder.imgLayout.setVisibility(TextUtils.isEmpty(message.getMessage_pictures_url()) ? View.GONE : View.VISIBLE);
                viewHolder.imgContentImageBg.setVisibility(TextUtils.isEmpty(message.getMessage_pictures_url()) ? View.GONE : View.VISIBLE);
                viewHolder.tv_msg_content.setVisibility(TextUtils.isEmpty(message.getMessage_pictures_url()) ? View.VISIBLE : View.GONE);
                viewHolder.tv_msg_system.setVisibility(View.GONE);
                viewHolder.audio_view.setVisibility(View.GONE);
                if (viewHolder.imgLayout.getVisibility() == View.VISIBLE) {
                    // Builds a width-specific URL for pic_width, then URL-decodes it before
                    // loading.
                    String decodeUrl = CharHelper.convertUrl(message.getMessage_pictures_url(), pic_width, 0);
                    decodeUrl = Uri.decode(decodeUrl);
                    imageLoader.displayImage(decodeUrl, viewHolder.imgContentImage, imgContentOptions, mChatHolderImageLoadingListener);
                }

                // No entry or -1 hides the overlay. 100 hides it and deletes the entry, so later
                // binds treat the upload as done. Any other value is shown as a percentage, for
                // example 37 shows "37%".
                Integer progress = showProgress.get(message.getMessage_sn_ex());
                if (progress == null) {
                    viewHolder.uploadProgress.setVisibility(View.GONE);
                } else if (progress == -1) {// 失败
                    viewHolder.uploadProgress.setVisibility(View.GONE);
                } else if (progress == 100) {
                    viewHolder.uploadProgress.setVisibility(View.GONE);
                    showProgress.remove(message.getMessage_sn_ex());
                } else {
                    viewHolder.uploadProgress.setVisibility(View.VISIBLE);
                    viewHolder.imgUploadProgress.setText(new StringBuilder().append(progress).append("%").toString());
                }
                break;
            case 0:// 文字
                String content = CharHelper.stringSpace(message.getMessage_content());
                viewHolder.audio_view.setVisibility(View.GONE);
                viewHolder.uploadProgress.setVisibility(View.GONE);
                viewHolder.imgLayout.setVisibility(View.GONE);
                viewHolder.imgContentImageBg.setVisibility(View.GONE);
                viewHolder.tv_msg_content.setVisibility(View.VISIBLE);
                // Sender id "-1" marks a system notice. It is shown in the system text view, and
                // the user's own nickname is replaced with 你.
                if (message.getMessage_sender_id().equals("-1")) {// 系统通知的消息
                    viewHolder.tv_msg_system.setVisibility(View.VISIBLE);
                    String user_name = UserHelper.getNickname(context);
                    if (!TextUtils.isEmpty(content)) {
                        // Pattern.quote makes the nickname match literally. Example with nickname
                        // Amy: "Amy joined" becomes "你joined", because the name and the space
                        // after it are replaced together.
                        if (content.startsWith(user_name)) {// 以自己的昵称开头的，替换为你显示
                            content = content.replaceFirst(Pattern.quote(user_name) + " ", "你");
                        } else {
                            // Handles the nickname in the middle of the notice or in a list
                            // separated by 、, then collapses every "、 " into "、".
                            content = content.replaceFirst(" " + Pattern.quote(user_name) + " ", " 你 ");
                            content = content.replaceFirst("、 " + Pattern.quote(user_name) + "、", "、 你、");
                            content = content.replaceFirst(Pattern.quote(user_name) + "、", "你、");
                            content = content.replaceAll("、 ", "、");
                        }
                    }
                    viewHolder.tv_msg_system.setText(content);
                    viewHolder.msg_view.setVisibility(View.GONE);
                } else {
                    viewHolder.tv_msg_system.setVisibility(View.GONE);
                    viewHolder.msg_view.setVisibility(View.VISIBLE);
                    // Replaces bracketed tokens such as [smile] with emoticon spans; the lazy
                    // pattern stops at the first closing bracket.
                    mSpannableString = SmallEmotionDefine.getExpressionString(context, content, "\\[\\S*?\\]");
                    viewHolder.tv_msg_content.setText(mSpannableString);
                }
                break;
            case 3:// 语音
                viewHolder.msg_view.setVisibility(View.VISIBLE);
                viewHolder.uploadProgress.setVisibility(View.GONE);
                viewHolder.imgLayout.setVisibility(View.GONE);
                viewHolder.imgContentImageBg.setVisibility(View.GONE);
                viewHolder.tv_msg_content.setVisibility(View.GONE);
                viewHolder.tv_msg_system.setVisibility(View.GONE);
                viewHolder.audio_view.setVisibility(View.VISIBLE);
                // is_read 0 shows the unread dot. playSound sets it to 1.
                int audio_unread = message.getIs_read();
                viewHolder.img_audio_unread.setVisibility(audio_unread == 0 ? View.VISIBLE : View.GONE);
                // Rounds milliseconds to seconds and clamps the result to 1–60. Examples: 1499 ms
                // gives 1, 400 ms rounds to 0 and becomes 1, and 61600 ms rounds to 62 and becomes
                // 60.
                int show_time = (int) Math.round(message.getAudio_time() * 1.0 / 1000);
                if (show_time > 60) {
                    show_time = 60;
                } else if (show_time < 1) {
                    show_time = 1;
                }
                viewHolder.tv_audio_time.setText(show_time + "''");
                String path = message.getMessage_pictures_url();
                if (path.startsWith("http://")) {
                    path = FileHelper.getAppDirForAudio() + mHashCodeFileNameGenerator.generate(path) + ".amr";
                }
                updateVoiceView(viewHolder.img_audio, audioUrls.contains(path), message.getMessage_sender_id().equals(userId));

                // Scales linearly from MIN at 1 s to MAX at 60 s. Example at density 1 (80 and 200
                // px) with 30 s: 120 × 29 / 59 ≈ 58.98, plus 80 gives 138 after truncation.
                int width = (int) ((MAX_AUDIO_WIDTH - MIN_AUDIO_WIDTH) * 1.0 * (show_time - 1) / 59 + MIN_AUDIO_WIDTH);// 语音最短为 MIN_AUDIO_WIDTH 最长为
                                                                                                                        // MAX_AUDIO_WIDTH
                ViewGroup.LayoutParams params = viewHolder.audio_bg_view.getLayoutParams();
                params.width = width;
                viewHolder.audio_bg_view.setLayoutParams(params);
                break;
            default:// 因为当前发的消息暂时只支持语音，文字，图片，下面是为了显示其他类型的消息时不至于让消息为空，而是显示“此版本暂不支持”
                viewHolder.tv_msg_content.setText("此版本暂不支持");
                viewHolder.msg_view.setVisibility(View.VISIBLE);
                viewHolder.tv_msg_system.setVisibility(View.GONE);
                viewHolder.tv_msg_content.setVisibility(View.VISIBLE);
                viewHolder.imgLayout.setVisibility(View.GONE);
                viewHolder.audio_view.setVisibility(View.GONE);
                break;
        }
        // The avatar loads only when the sender is known and sessionAvatar is non-empty. Otherwise
        // a recycled view keeps whatever image it had before.
        if (message.getMessage_sender() != null) {
            String s1 = CharHelper.headUrl(context, message.getMessage_sender().get_pic_for_user_avatar());

            if (!TextUtils.isEmpty(sessionAvatar)) {
                imageLoader.displayImage(SessionMessageBean.isPublicReceiverMessage(session, message, context) ? CharHelper.headUrl(context, sessionAvatar) : s1,
                        viewHolder.iv_sender_avatar, options, animateFirstListener);
            }
        }
        viewHolder.tv_msg_content.setMovementMethod(GroupChatMainWindowMiddleListViewCentreItem.link);
        // A header shows if the message began some indexed list (fShowTimes key) or holds a
        // showTimes slot. containsValue scans every entry, so its cost grows with the number of
        // headers.
        if (fShowTimes.containsKey(message.getMessage_sn_ex()) || showTimes.containsValue(message.getMessage_sn_ex())) {
            viewHolder.tv_msg_time.setText(ServerTimeHelper.changeChatTime(message.getMessage_send_time()));
            viewHolder.tv_msg_time.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_msg_time.setVisibility(View.GONE);
        }

        // World sessions hide every time header, whatever initShowTimes decided.
        if (viewHolder.tv_msg_time.getVisibility() == View.VISIBLE) {
            // 世界频道不展示发言时间
            if (session != null && session.isWorldSession()) {
                viewHolder.tv_msg_time.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Chains voice playback. The finished message is located by identity, the adapter moves one
     * row down, and that row is played only if it is an unread voice message. Example: after row 4
     * finishes, an unread voice in row 5 plays, while a read or text row 5 ends the chain. The
     * last row never chains.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 继续播放下一个语音消息
                    SessionMessageBean bean = (SessionMessageBean) msg.obj;
                    int position = getPosition(bean);
                    if (position >= 0 && position < messages.size() - 1) {
                        position++;
                        bean = messages.get(position);
                        if (bean.getIs_read() == 0 && bean.getMessage_type() == 3) {
                            // findViewWithTag matches by equals on the URL tag. An off-screen row
                            // returns null, and playSound then does nothing.
                            View view = mListView.findViewWithTag(bean.getMessage_pictures_url());
                            playSound(view, position);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Must exceed the highest value getItemViewType returns, which is 1.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        SessionMessageBean message = getItem(position);
        // Messages sent by the current user use the right-hand layout (0); all others use the
        // left-hand one (1).
        return message.getMessage_sender_id().equals(userId) ? 0 : 1;
    }

    /**
     * Compares by reference, so an equal but separate bean yields -1. It holds the list's monitor
     * while scanning.
     */
    public int getPosition(SessionMessageBean message) {
        synchronized (messages) {
            for (int index = 0; index < messages.size(); index++) {
                if (messages.get(index) == message) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Searches the visible children for an audio view whose tag is the very same object (==) as
     * position. Each child is cast to ViewGroup.
     */
    public View findViewByPosition(AbsListView listView, Object position) {
        View view = null;
        View target = null;
        for (int i = 0; i < listView.getChildCount(); i++) {
            view = ((ViewGroup) listView.getChildAt(i)).findViewById(R.id.weme_id_session_audio_content);
            if (view != null && view.getTag() == position) {
                target = view;
                break;
            }
        }
        return target;
    }

    /**
     * isTop prepends older history and otherwise appends. Headers are indexed for the added chunk
     * only, which also reloads session from that chunk's first message, and then the view is
     * notified.
     */
    public void addAll(boolean isTop, List<SessionMessageBean> msgs) {
        if (messages == null) {
            messages = new ArrayList<SessionMessageBean>();
        }
        if (isTop) {
            messages.addAll(0, msgs);
        } else {
            messages.addAll(msgs);
        }

        // 数据改变后的显示时间也得跟着改变
        initShowTimes(msgs);
        notifyDataSetChanged();
    }

    /**
     * Caches the row's child views. Left-hand holders leave progressBar and imgDisplayFail null.
     */
    private class ViewHolder {
        View uploadProgress, imgLayout, audio_view, progressBar, msg_view, audio_bg_view;

        TextView tv_sender_name, tv_msg_time, tv_msg_content, tv_game_level, tv_audio_time, imgUploadProgress, tv_msg_system;

        ImageView iv_sender_avatar, img_audio, img_audio_unread, imgManagerIcon, imgDisplayFail, imgContentImage, imgContentImageBg;

    }

    public interface OnDisplayFailedClickListener {
        void onDisplayFailedClick(View v, SessionMessageBean message);
    }

    /**
     * Fades an image in only the first time its URI is displayed. The record of URIs is static and
     * synchronized, so it is shared by every adapter and every thread, and a rebind never replays
     * the fade.
     */
    protected static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // 首次显示的图片才做淡入动画
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            ((ImageView) view).setImageResource(resId);
            super.onLoadingStarted(imageUri, view);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    private void showUpdateListenDialog(View pView, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.weme_upeate_editing_user_sex_dialog, null);

        final ImageView maleCheckbox = (ImageView) view.findViewById(R.id.weme_iv_editing_update_user_sex_male_checkbox);
        final ImageView womenCheckbox = (ImageView) view.findViewById(R.id.weme_iv_editing_update_user_sex_women_checkbox);

        final boolean isInCall = PreferencesUtils.getBooleanValue(context, "is_headphone_sound", false);

        ((TextView) view.findViewById(R.id.weme_tv_editing_update_user_sex_male_txt)).setText("使用听筒播放");
        ((TextView) view.findViewById(R.id.weme_tv_editing_update_user_sex_women_txt)).setText("使用扬声器播放");

        view.findViewById(R.id.weme_tv_editing_update_user_sex_male_icon).setVisibility(View.GONE);
        view.findViewById(R.id.weme_tv_editing_update_user_sex_women_icon).setVisibility(View.GONE);

        if (isInCall) {
            maleCheckbox.setImageResource(R.drawable.weme_comm_checkbox_pressed);
            womenCheckbox.setImageResource(R.drawable.weme_comm_checkbox_normal);
        } else {
            womenCheckbox.setImageResource(R.drawable.weme_comm_checkbox_pressed);
            maleCheckbox.setImageResource(R.drawable.weme_comm_checkbox_normal);
        }

        final Dialog dialog = new CustomDialog.Builder(context).setTitle("语音播放设置").setView(view).create();

        // 听筒播放
        view.findViewById(R.id.weme_rl_editing_update_user_sex_male_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInCall) {
                    maleCheckbox.setImageResource(R.drawable.weme_comm_checkbox_pressed);
                    womenCheckbox.setImageResource(R.drawable.weme_comm_checkbox_normal);

                    // Saves the preference, closes the dialog and shows a tip, then switches the
                    // audio mode on the work thread pool.
                    PreferencesUtils.setBoolean(context, "is_headphone_sound", true);

                    dialog.dismiss();

                    WindowHelper.showTips(context, "已切换到听筒模式播放");
                    TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            resumeAudioManager();
                        }
                    });
                }
            }
        });

        // 扬声器播放
        view.findViewById(R.id.weme_rl_editing_update_user_sex_women_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInCall) {
                    maleCheckbox.setImageResource(R.drawable.weme_comm_checkbox_normal);
                    womenCheckbox.setImageResource(R.drawable.weme_comm_checkbox_pressed);
                    // Clears the preference and then switches back to MODE_NORMAL on the work
                    // thread pool.
                    PreferencesUtils.setBoolean(context, "is_headphone_sound", false);

                    dialog.dismiss();

                    WindowHelper.showTips(context, "已切换到扬声器模式播放");
                    TaskManager.getInstance().getworkThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            pauseAudioManager();
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    /**
     * Own messages use the right-hand animation and idle icon; others use the left-hand ones. When
     * playing, any running animation is stopped and cleared first, so the new one starts from its
     * first frame. When not playing, the static idle icon is shown.
     */
    public static void updateVoiceView(ImageView imageView, boolean playing, boolean isMy) {
        if (isMy) {
            if (playing) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                    imageView.setImageDrawable(null);
                }

                imageView.setImageResource(R.drawable.weme_session_chat_item_voice_animation_right);
                ((AnimationDrawable) imageView.getDrawable()).start();
            } else {
                imageView.setImageResource(R.drawable.weme_chat_message_voice_my_3);
            }
        } else {
            if (playing) {
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                    imageView.setImageDrawable(null);
                }
                imageView.setImageResource(R.drawable.weme_session_chat_item_voice_animation_left);
                ((AnimationDrawable) imageView.getDrawable()).start();
            } else {
                imageView.setImageResource(R.drawable.weme_chat_message_voice_other_3);
            }
        }
    }

    /**
     * Returns early if the view is null, the manager is gone, or focus is denied. An unread
     * message is marked read in memory and then saved on the single thread pool, so database
     * writes keep their order. If the player is playing this path, it stops and clears it;
     * otherwise it starts the message and records the path.
     */
    public void playSound(View v, int position) {
        if (v == null) {
            return;
        }

        if (mAudioManager == null) {
            return;
        }

        // Requests transient focus that lets other audio duck. The completion callback abandons
        // it.
        int result = mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        final SessionMessageBean cMessage = messages.get(position);
        if (cMessage.getIs_read() == 0) {
            cMessage.setIs_read(1);
            notifyDataSetChanged();

            TaskManager.getInstance().getSingleThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String message_sn = cMessage.getMessage_sn_ex();
                    SessionMessageIsReadDao.saveSession2DBEX(context, message_sn);
                    SessionMessageDao.sessionUpdateValuesBySN(context, message_sn, "is_read", "1");
                }
            });

        }

        String path = cMessage.getMessage_pictures_url();
        if (path.startsWith("http://")) {
            path = FileHelper.getAppDirForAudio() + mHashCodeFileNameGenerator.generate(path) + ".amr";
        }
        ImageView imageView = (ImageView) v.findViewById(R.id.weme_id_session_chat_audio);
        // The stop path applies only while the player is playing and this path is marked as
        // playing. Tapping a different voice starts it instead.
        if (mAudioPlayer.isPlaying() && audioUrls.contains(path)) {
            mAudioPlayer.pause();
            mAudioPlayer.stop();
            mAudioPlayer.resetData();
            audioUrls.remove(path);
            notifyDataSetChanged();
        } else {
            // The path is recorded whatever start returns. isOk only decides whether the icon
            // animates now.
            boolean isOk = mAudioPlayer.start(path, v, cMessage);
            audioUrls.add(path);
            if (cMessage.getMessage_sender_id().equals(userId)) {
                updateVoiceView(imageView, isOk, true);
            } else {
                updateVoiceView(imageView, isOk, false);
            }
        }
    }

    /**
     * Routes playback through MODE_IN_CALL. It uses mAudioManager directly, so it must run before
     * destoryAudioManager.
     */
    public void setAudioInCall() {
        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
    }

    /**
     * Routes playback through MODE_NORMAL. It uses mAudioManager directly, so it must run before
     * destoryAudioManager.
     */
    public void setAudioNormal() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }
}
