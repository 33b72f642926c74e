/*
 * Signs a player in to Sina Weibo through the SDK's single sign-on handler, saves the returned
 * access token in a private preferences file, then fetches the user's profile and hands the raw
 * profile text to the game's handler. A caller builds the object with that handler and a context
 * that must be an Activity, then calls gotoSsoLogin. The public ssoHandler field is set only by
 * that call, so it is null before it. The static helpers save, read and clear the uid, token and
 * expiry under fixed keys, and build a browser authorize URL apart from the SSO flow.
 */
package org.oblalio.candy.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.oblalio.candy.activity.c_game_candy;

public class SinaWeiboOauther {
	// 授权范围
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	/**
	 * Ends with '?', so getOauthURL appends the query parameters straight after it.
	 */
	public static String OAUTH2_URL_PREFIX = "https://open.weibo.cn/oauth2/authorize?";
	private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";
	/** 你应用的回调页 */
	public static final String REDIRECTURL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * The uid, token and expiry all live in this one preferences file, so clearAccessToken removes
	 * all three at once.
	 */
	private static final String PREFERENCES_NAME = "candy_sina_oauth";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	/** 直接登陆授权API */
	WeiboAuth mWeiboAuth;

	/**
	 * gotoSsoLogin casts this to Activity, so a non-Activity context fails there.
	 */
	Context context;
	/**
	 * 微博SSO
	 */
	public SsoHandler ssoHandler;
	c_game_candy.CandyHandler candyHandler;
	/**
	 * Replaced by a new instance on each successful authorization.
	 */
	UsersAPI usersAPI;

	public SinaWeiboOauther(c_game_candy.CandyHandler candyHandler,
			Context context) {
		this.candyHandler = candyHandler;
		this.context = context;
	}
	/**
	 * appKey is appended without encoding; for key "123" the result is the prefix plus
	 * client_id=123&response_type=code&redirect_uri=<REDIRECTURL URL-encoded>&display=mobile.
	 */
	public static String getOauthURL(String appKey) {
		StringBuilder sb = new StringBuilder();
		sb.append(OAUTH2_URL_PREFIX);
		sb.append("client_id=");
		sb.append(appKey);
		sb.append("&response_type=code&redirect_uri=");
		// 回调页URL编码后的形式
		sb.append("https%3A%2F%2Fapi.weibo.com%2Foauth2%2Fdefault.html");
		sb.append("&display=mobile");
		return sb.toString();
	}

	/**
	 * 保存 Token 对象到 SharedPreferences。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token 对象
	 */
	@SuppressWarnings("deprecation")
	public static void writeAccessToken(Context context,
			Oauth2AccessToken token) {
		// A null context or token is ignored silently, so nothing is saved.
		if (null == context || null == token) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		// commit writes synchronously, so a following readAccessToken sees the new values.
		editor.commit();
	}

	/**
	 * 从 SharedPreferences 读取 Token 信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * 
	 * @return 返回 Token 对象
	 */
	@SuppressWarnings("deprecation")
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (null == context) {
			return null;
		}
		// For any non-null context a token object comes back even when nothing was saved; its uid
		// and token are then empty strings and its expiry 0, so callers must check validity rather
		// than null.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

	/**
	 * 清空 SharedPreferences 中 Token信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	@SuppressWarnings("deprecation")
	public static void clearAccessToken(Context context) {
		if (null == context) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * True when the package manager knows the Weibo package; the flag also counts apps that were
	 * uninstalled but kept their data.
	 */
	public static final boolean isApkInstalled(final Context context) {
		try {
			context.getPackageManager().getApplicationInfo(WEIBO_PACKAGE_NAME,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Each call builds a fresh WeiboAuth and SsoHandler, dropping any earlier ones.
	 */
	public void gotoSsoLogin(String appKey) {
		mWeiboAuth = new WeiboAuth(this.context, appKey, REDIRECTURL, SCOPE);
		ssoHandler = new SsoHandler((Activity) this.context, mWeiboAuth);
		ssoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(context, "授权失败.", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(Bundle values) {
				// 从 Bundle 中解析 Token
				Oauth2AccessToken accessToken = new Oauth2AccessToken(
						values.getString("access_token"),
						values.getString("expires_in"));
				accessToken.setUid(values.getString("uid"));
				writeAccessToken(context, accessToken);
				usersAPI = new UsersAPI(accessToken);
				// The uid from the result must be numeric for the profile lookup.
				Long uid = Long.parseLong(accessToken.getUid());
				usersAPI.show(uid, new RequestListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
						Toast.makeText(context, "获取信息失败.", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onComplete(String userinfo) {
						if (!TextUtils.isEmpty(userinfo)) {
							// Sends message code 950004 with the profile response string as the
							// message object.
							candyHandler.sendMessage(candyHandler
									.obtainMessage(
											950004,
											userinfo));
						} else {
							Toast.makeText(context, "获取信息失败.", Toast.LENGTH_LONG)
									.show();
						}
					}
				});
			}

			@Override
			public void onCancel() {
				Toast.makeText(context, "授权取消.", Toast.LENGTH_LONG).show();
			}
		});
	}
	
	

}
