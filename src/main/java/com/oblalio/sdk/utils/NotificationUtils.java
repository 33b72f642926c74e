/*
 * Builds and posts the chat notification for an incoming session message carried in a Bundle under
 * "key_chat_window_new_message". Both public show methods first check that the message and its
 * session exist, then ask the private helpers for the title, text, ticker and round avatar. Each
 * helper reads the same bundle entry and session again from SessionDao with no null checks of its
 * own, so it relies on those guards. Alert defaults come from getNotificationDefaults, which
 * applies a night-time quiet rule. Both show methods post under the single ID, so each new
 * notification replaces the one before it.
 */
package com.oblalio.sdk.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.SessionBean;
import com.oblalio.sdk.bean.SessionMessageBean;
import com.oblalio.sdk.comm.SmallEmotionDefine;
import com.oblalio.sdk.db.dao.SessionDao;
import com.oblalio.sdk.helper.BitmapHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.home.HomeNewActivity;

import java.io.IOException;
import java.util.Calendar;

/**
 * APP推送通知栏
 */
public class NotificationUtils
{
	/**
	 * Both show methods post with this ID, so only one chat notification is visible at a time.
	 */
	public static final int ID = 1;
	// 震动模式
	public static final long[]	VIBRATE_PATTERN = { 500};
	
	
	private static final String TAG = NotificationUtils.class.getSimpleName();
    /**
     * Sizes in dp; callers turn them into pixels with PhoneHelper.screenDpToPx before decoding or
     * scaling a bitmap.
     */
    public static final int LARGE_ICON_SIZE = 32;
    public static final int SMALL_ICON_SIZE = 32;
    public static final int LARGE_ICON_BIG_SIZE = 50;
    public static final int DEFAULT_RADIUS = 200;
	
	/**
	 * Builds the same notification as showSessionTypeNormal. The two early returns are the
	 * precondition for every helper called below, since the helpers dereference the message and
	 * session without checking.
	 */
	public static void showSessionTypeGroupNotification(Context context, Bundle bundle)
	{
        SessionMessageBean sessionMessageBean = (SessionMessageBean) bundle.getSerializable("key_chat_window_new_message");
        if (sessionMessageBean == null)  return;
        SessionBean sessionBean = SessionDao.getSessionById(context, sessionMessageBean.getMessage_session_id());
        if (sessionBean == null)  return;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(getNotificationDefaults(context));
        builder.setSmallIcon(getAppIcon(context));
        builder.setLargeIcon(getNotificationLargeIcon(context, bundle));
        builder.setContentTitle(getNotificationTitle(context, bundle));
        builder.setContentText(getNotificationContent(context, bundle));
        builder.setTicker(getNotificationTicker(context, bundle));
        // The message id is the request code, and the value 6 travels as an extra. It is not the
        // ID the notification is posted under.
        builder.setContentIntent(getPendingIntent(context, sessionMessageBean.getId(), 6));
        // Tapping does not dismiss the notification, and every repost alerts again rather than
        // only the first.
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(false);
		// When getNotificationDefaults includes DEFAULT_VIBRATE, Android ignores this pattern and
		// uses the default vibration.
		builder.setVibrate(VIBRATE_PATTERN);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notify with an ID already shown updates that notification in place.
        notificationManager.notify(ID, notification);
	}
	
	public static void showSessionTypeNormal(Context context, Bundle bundle) 
	{
        SessionMessageBean sessionMessageBean = (SessionMessageBean) bundle.getSerializable("key_chat_window_new_message");
        if (sessionMessageBean == null)  return;
        SessionBean sessionBean = SessionDao.getSessionById(context, sessionMessageBean.getMessage_session_id());
        if (sessionBean == null)  return;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setDefaults(getNotificationDefaults(context));
        builder.setLargeIcon(getNotificationLargeIcon(context, bundle));
        builder.setSmallIcon(getAppIcon(context));
        builder.setContentTitle(getNotificationTitle(context, bundle));
        builder.setContentText(getNotificationContent(context, bundle));
        builder.setTicker(getNotificationTicker(context, bundle));
        builder.setContentIntent(getPendingIntent(context, sessionMessageBean.getId(), 6));
        builder.setAutoCancel(false);
        builder.setOnlyAlertOnce(false);
        
		builder.setVibrate(VIBRATE_PATTERN);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(ID, notification);
	}

    /**
     * Ignores the context and always returns the SDK's bundled game icon.
     */
    public static int getAppIcon(Context context) 
    {
        return R.drawable.weme_game_icon;
    }
    
    /**
     * Ticker format is sender nickname, then the session name in parentheses (or the title when
     * the name is empty), then ":" and the content. For example, sender "Tom", empty name and
     * title "Team" give "Tom(Team):hi". Public sessions get no parenthesised part.
     */
    private static String getNotificationTicker(Context context, Bundle bundle)
    {
        StringBuffer rst = new StringBuffer();
        SessionMessageBean sessionMessageBean = (SessionMessageBean) bundle.getSerializable("key_chat_window_new_message");
        SessionBean sessionBean = SessionDao.getSessionById(context, sessionMessageBean.getMessage_session_id());
        
        rst.append(sessionMessageBean.getMessage_sender().get_nickname());
        if (!sessionBean.isPublicSession()) 
        {
        	if (TextUtils.isEmpty(sessionBean.getSession_name())) 
            {
				rst.append("(").append(sessionBean.getSession_title()).append(")");
			}
            else
            {
            	rst.append("(").append(sessionBean.getSession_name()).append(")");
            }
		}
        rst.append(":" + sessionMessageBean.getMessage_content());
        
        return rst.toString();
    }

    /**
     * 点击通知后跳转到主界面
     */
    private static PendingIntent getPendingIntent(Context context, int requestCode, int notificationID) 
    {
        // Opens page index 0 of HomeNewActivity. REORDER_TO_FRONT brings a running instance
        // forward instead of stacking a new one.
        Intent intent = new Intent(context, HomeNewActivity.class);
        intent.putExtra(".KEY_PAGE_INDEX", 0);
		intent.putExtra(
				"com.oblalio.sdk.PUSH",
				notificationID);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // FLAG_UPDATE_CURRENT reuses a pending intent with the same request code and replaces its
        // extras, so two notices for one message id share one intent.
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Lights are always on. Because HOUR_OF_DAY is checked as 22 or later, or 8 or earlier, the
     * quiet window runs from 22:00 to 08:59. In that window, if isShowMessage returns anything but
     * "0", lights are all the caller gets. For example, at 23:10 with "1" the result is
     * DEFAULT_LIGHTS. At 23:10 with "0", or at 14:00, the vibrate and sound settings are checked
     * next.
     */
    public static int getNotificationDefaults(Context context) 
    {
        int notificationDefault = Notification.DEFAULT_LIGHTS;
        
        int nHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        //用于设置夜间"勿扰模式"
                
        if((nHour >= 22 || nHour <= 8) && !PhoneHelper.isShowMessage(context).equals("0")) 
        {
        	LLog.i(TAG, "DENIED");
        	return notificationDefault;
        }

        // The flags are OR'd, so with both settings on the result is LIGHTS|VIBRATE|SOUND.
        if (PhoneHelper.isNeedVibrateBySession(context)) 
        {
            notificationDefault |= Notification.DEFAULT_VIBRATE;
        }

        if (PhoneHelper.isNeedShowVoiceBySession(context)) 
        {
            notificationDefault |= Notification.DEFAULT_SOUND;
        }

        return notificationDefault;
    }
    
    /**
     * 获取通知栏大图标（圆形头像），磁盘缓存中没有时使用默认头像
     */
    private static Bitmap getNotificationLargeIcon(Context context, Bundle bundle)
    {
        SessionMessageBean sessionMessageBean = (SessionMessageBean) bundle.getSerializable("key_chat_window_new_message");
        SessionBean sessionBean = SessionDao.getSessionById(context, sessionMessageBean.getMessage_session_id());
        Bitmap rstBitmap = null;
        
        String url = sessionMessageBean.getMessage_sender().get_pic_for_user_avatar();
        // An empty avatar URL, or one pointing at the server's default head, skips the cache and
        // uses the bundled default at 50 dp.
        if (TextUtils.isEmpty(url) || url.contains("pic.x/defaluthead.png")) 
        {//判断url是否为空或者为默认头像
			rstBitmap = getDefaultLargeIcon(context, PhoneHelper.screenDpToPx(context, LARGE_ICON_BIG_SIZE));
		}
        else 
        {
        	int size = 0;
        	// URLs containing "data.x" are requested at 50 dp and all others at 32 dp. The size
        	// also feeds convertUrl, so it changes the cache key looked up below.
        	if (url.contains("data.x")) 
        	{
        		size = PhoneHelper.screenDpToPx(context, LARGE_ICON_BIG_SIZE);
        	}
        	else 
        	{
        		size = PhoneHelper.screenDpToPx(context, LARGE_ICON_SIZE);
        	}
        	// For public sessions the sender's avatar is replaced by the first entry of the
        	// comma-separated member pictures, always at 32 dp.
        	if (sessionBean.isPublicSession()) 
        	{//公会聊天组
        		String[] strArrays = sessionBean.getSession_member_pictures().split(",");
        		url = strArrays[0];
    			size = PhoneHelper.screenDpToPx(context, LARGE_ICON_SIZE);
			}
        	
        	ImageSize imageSize = new ImageSize(size, size);
        	// The converted URL must match the one the image was cached under. Otherwise the
        	// lookup misses and the default head is used.
        	url = CharHelper.convertUrl(url, size, size);
        	
        	// Only the disk cache is consulted. Nothing is downloaded here, so building the
        	// notification never waits on the network.
        	if (ImageLoader.getInstance().getDiskCache().get(url).exists()) 
        	{
        		String imageUri = Uri.fromFile(ImageLoader.getInstance().getDiskCache().get(url)).toString();
        		// CROP scaling fills the square imageSize. The downloader is part of what the
        		// decoder is given, but the URI is a local file.
        		ImageDecodingInfo imageDecodingInfo = new ImageDecodingInfo(url, imageUri, url, imageSize, ViewScaleType.CROP,
        				new BaseImageDownloader(context), DisplayImageOptions.createSimple());
        		try {
        			// The image is decoded cropped to imageSize, then made round. A file that can't be
        			// read or decoded falls back to the default head.
        			rstBitmap = new BaseImageDecoder(false).decode(imageDecodingInfo);
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        		rstBitmap = rstBitmap == null ? getDefaultLargeIcon(context, PhoneHelper.screenDpToPx(context, LARGE_ICON_BIG_SIZE)) : BitmapHelper.convertToRound(rstBitmap);
        	}
        	else 
        	{
        		// An image not yet in the disk cache shows the default head at 50 dp.
        		rstBitmap = getDefaultLargeIcon(context, PhoneHelper.screenDpToPx(context, LARGE_ICON_BIG_SIZE));//获取默认头像
        	}
        }
        return rstBitmap;
    }
    
    /**
     * Decodes the bundled default head again on every call and passes it with the pixel width to
     * BitmapHelper.adjustSize.
     */
    public static Bitmap getDefaultLargeIcon(Context context, final int defaultWidth)
    {
    	Bitmap icon = BitmapHelper.adjustSize(BitmapFactory.decodeResource(context.getResources(), R.drawable.weme_comm_default_head_big), defaultWidth);
    	return icon;
    }
    
    /**
     * Group type 1 titles the notification with the game name and the session name, or the title
     * when the name is empty; any other type uses the sender's nickname. For example, game "G" and
     * sender "Tom" in a normal chat give "G(Tom)".
     */
    private static String getNotificationTitle(Context context, Bundle bundle) 
    {
        SessionMessageBean sessionMessageBean = (SessionMessageBean) bundle.getSerializable("key_chat_window_new_message");
        SessionBean sessionBean = SessionDao.getSessionById(context, sessionMessageBean.getMessage_session_id());
        String rstTitle = null;
        
        if (sessionBean.getGroup_type() == 1) 
        {
        	if (TextUtils.isEmpty(sessionBean.getSession_name())) 
            {
            	rstTitle = UserHelper.getGameName(context) + "(" + sessionBean.getSession_title() + ")";
			}
            else
            {
            	rstTitle = UserHelper.getGameName(context) + "(" + sessionBean.getSession_name() + ")";
            }
		}
        else 
        {//普通会话
        	rstTitle = UserHelper.getGameName(context) + "(" + sessionMessageBean.getMessage_sender().get_nickname() + ")";
		}
        
        return rstTitle;
    }

    /**
     * Group type 1 prefixes the sender's nickname and ":". The text for type 0 comes from the
     * session's last message, not from the bundle's message. Types 0 to 4 each append their own
     * text, and any other type appends nothing after the prefix.
     */
    private static CharSequence getNotificationContent(Context context, Bundle bundle) 
    {
        SessionMessageBean sessionMessageBean = (SessionMessageBean) bundle.getSerializable("key_chat_window_new_message");
        SessionBean sessionBean = SessionDao.getSessionById(context, sessionMessageBean.getMessage_session_id());
        SpannableStringBuilder rstBuilder = new SpannableStringBuilder();
        
        if (sessionBean.getGroup_type() == 1) 
        {
        	rstBuilder.append(sessionMessageBean.getMessage_sender().get_nickname()).append(":");
		}
        
        if (sessionMessageBean.getMessage_type() == 0) 
        {//文字
            // The regex lazily matches each bracketed run of non-space characters, so "[a][b]"
            // yields two tokens for SmallEmotionDefine to turn into emoticon spans.
            rstBuilder.append(" ").append(SmallEmotionDefine.getExpressionString(context, sessionBean.getLastMessage().getMessage_content(), "\\[\\S*?\\]"));
		}
        else if (sessionMessageBean.getMessage_type() == 1) 
        {//图片
        	rstBuilder.append("[\u56fe\u7247]");
		}
        else if (sessionMessageBean.getMessage_type() == 2) 
        {//表情
        	rstBuilder.append("[\u8868\u60c5]");
		}
        else if (sessionMessageBean.getMessage_type() == 3) 
        {//语音
        	rstBuilder.append("[\u8bed\u97f3]");
		}
        else if (sessionMessageBean.getMessage_type() == 4) 
        {//视频
        	rstBuilder.append("[\u89c6\u9891]");
		}

        return rstBuilder;
    }
}
