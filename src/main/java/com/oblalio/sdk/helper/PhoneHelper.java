package com.oblalio.sdk.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oblalio.library.comm.c_shortcut;
import com.oblalio.library.helper.c_apk;
import com.oblalio.sdk.R;
import com.oblalio.sdk.comm.AppDefine;
import com.oblalio.sdk.home.HomeNewActivity;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.util.List;
import java.util.UUID;

/**
 * Device helpers: network, keyboard, screen, sound and vibration, and the user's notification
 * switches kept by the settings tab.
 */
public class PhoneHelper {

	public static boolean isNetworkOk(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Like isNetworkOk, and shows a tip when there is no network. Callable from any thread.
	 */
	public static boolean checkNetworkAndPrompts(final Context context) {
		boolean ok = isNetworkOk(context);
		if (!ok) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					WindowHelper.showTips(context, "没有可用网络");
				}
			});
		}
		return ok;
	}

	public static String uuidCreate() {
		return UUID.randomUUID().toString();
	}

	/**
	 * The stable id of this device: Android's ANDROID_ID, or else a random id made once and kept.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			id = PreferencesUtils.getStringValue(context, "phone_device_id", "");
			if (TextUtils.isEmpty(id)) {
				id = uuidCreate();
				PreferencesUtils.setString(context, "phone_device_id", id);
			}
		}
		return id;
	}

	/**
	 * The wifi address and gateway as dotted text, e.g. {"192.168.1.5", "192.168.1.1"}; empty
	 * strings without wifi.
	 */
	public static String[] getIPAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
		if (dhcp == null) {
			return new String[]{"", ""};
		}
		return new String[]{intToIp(dhcp.ipAddress), intToIp(dhcp.gateway)};
	}

	/** DhcpInfo holds addresses with the first byte lowest. */
	private static String intToIp(int ip) {
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public static String getPackageVersionName(Context context) {
		return c_apk.get_package_version(context, context.getPackageName());
	}

	/**
	 * Asks the launcher for a shortcut to the SDK's home screen; it adds no second copy.
	 */
	public static void addShortCut(Context context) {
		c_shortcut.addShortcut(context, HomeNewActivity.class.getName(), R.string.weme_short_cut_name, R.drawable.weme_app_icon);
	}

	/**
	 * Class name of the activity on top of this app's task, or "" when there is none.
	 */
	public static String getTopActivtyName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	public static int screenDpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	/**
	 * The display's scale factor, e.g. 2.0 at 320 dpi.
	 */
	public static float getDeviceTargetDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Largest bitmap side drawn on a hardware layer; larger bitmaps go to a software layer. 2048 is
	 * a texture size that phone GPUs support.
	 */
	public static int getMaxTextureSize() {
		return 2048;
	}

	public static void inputMethodHide(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		inputMethodHide(activity, view);
	}

	public static void inputMethodHide(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void inputMethodShow(Context context, View view) {
		inputMethodShow(context, view, false);
	}

	/**
	 * Focuses view and opens the keyboard for it; forced keeps it open until it is hidden on
	 * purpose.
	 */
	public static void inputMethodShow(Context context, View view, boolean forced) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Opens the keyboard for an input, with the cursor after its text.
	 */
	public static void replyInputMethodShow(Context context, EditText editText) {
		editText.setSelection(editText.getText().length());
		inputMethodShow(context, editText);
	}

	/**
	 * Whether a keyboard is open for this app.
	 */
	public static boolean getInputState(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/**
	 * Deletes before the cursor, like the delete key, except that an emotion token such as "[憨笑]"
	 * goes in one piece.
	 */
	public static void deleteEmotion(EditText editText) {
		Editable text = editText.getText();
		int end = editText.getSelectionStart();
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		if (text.charAt(start) == ']') {
			int open = text.toString().lastIndexOf('[', start);
			if (open >= 0 && text.subSequence(open, end).toString().matches(AppDefine.emotion_regex)) {
				start = open;
			}
		}
		text.delete(start, end);
	}

	public static void copyText2Clipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * Waits delay ms, then vibrates for duration ms.
	 */
	public static void startShaking(Context context, long delay, long duration) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(new long[]{delay, duration}, -1);
	}

	/**
	 * Plays a raw sound once.
	 */
	public static void playMusic(Context context, int rawId) {
		MediaPlayer player = MediaPlayer.create(context, rawId);
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	/**
	 * The settings keep each notification switch as "" when on and "<userid>ok" when off, so a
	 * switch that another user turned off is on for this one.
	 */
	private static boolean isSwitchOn(Context context, String key) {
		return !(UserHelper.getUserid(context) + "ok").equals(PreferencesUtils.getStringValue(context, key, ""));
	}

	/** The settings' sound switch. */
	public static boolean isNeedShowVoice(Context context) {
		return isSwitchOn(context, "is_message_show");
	}

	/** The settings' vibration switch. */
	public static boolean isNeedVibrate(Context context) {
		return isSwitchOn(context, "is_voice_show");
	}

	/** Sound for chat message notifications. */
	public static boolean isNeedShowVoiceBySession(Context context) {
		return isSwitchOn(context, "is_message_show_session");
	}

	/** Vibration for chat messages. */
	public static boolean isNeedVibrateBySession(Context context) {
		return isSwitchOn(context, "is_voice_show_session");
	}

	/** Voice messages play through the earpiece. */
	public static boolean isHeadphone(Context context) {
		return PreferencesUtils.getBooleanValue(context, "is_headphone_sound", false);
	}

	/**
	 * The do-not-disturb mode the settings stored for the current user ("<userid>ok2" or
	 * "<userid>ok0"): "2" keeps notifications quiet at night, "0" does not. "0" when this user never
	 * set it.
	 */
	public static String isShowMessage(Context context) {
		String prefix = UserHelper.getUserid(context) + "ok";
		String value = PreferencesUtils.getStringValue(context, "is_message_need_show_type", "");
		return value.startsWith(prefix) ? value.substring(prefix.length()) : "0";
	}
}
