/*
 * Runs the Weibo OAuth2 authorization-code login inside a WebView and returns the outcome to the
 * caller through setResult. onCreate reads appKey and appSecret from the launching Intent into
 * static fields and loads the authorize page. MWebViewClient watches for the redirect URI, parses
 * its query and routes to onComplete, onCancel or onWeiboException. onComplete exchanges the code
 * for a token in fetchTokenAsync, then fetches the user profile and stores it in preferences. The
 * cancel, error and back paths finish with 9003003; only a stored non-empty profile finishes with
 * 9003004.
 */
package org.oblalio.candy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboAuthException;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.Utility;
import com.oblalio.library.helper.c_preference;

import org.oblalio.candy.oauth.SinaWeiboOauther;
import org.oblalio.candy.oauth.UsersAPI;
import org.oblalio.pudding.R;

public class SinaWebLoginActivity extends Activity implements WeiboAuthListener,View.OnClickListener{

	WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	static String appKey ;
	static String appSecret ;
	WebView  mWebView ;
	public static ProgressDialog mpDialog;
	SsoHandler ssoHandler;
	UsersAPI usersAPI;
	ImageButton backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_webo_activity);
		// Only builds the spinner; onPageStarted shows it when the authorize page begins loading.
		showDialog();
		mWebView = (WebView) findViewById(R.id.sina_webview);
		backButton = (ImageButton)findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		
		appKey = this.getIntent().getStringExtra("appKey");
		appSecret = this.getIntent().getStringExtra("appSecret");
		// The same redirect URI is checked in shouldOverrideUrlLoading and sent again in
		// fetchTokenAsync. All three must stay identical for the code to be caught and exchanged.
		mWeiboAuth = new WeiboAuth(this, appKey,"https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,"
				+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog,"
				+ "invitation_write");
		
		mWebView.getSettings().setNeedInitialFocus(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.clearCache(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebViewClient(new MWebViewClient());
		mWebView.loadUrl(SinaWeiboOauther.getOauthURL(appKey));
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results are forwarded only when an SSO handler has been set; otherwise they are ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onCancel() {
		setResult(9003003);
		finish();
		
	}

	@Override
	public void onComplete(Bundle arg0) {
		// The redirect's query bundle carries the authorization code under "code"; if that key is
		// missing, getString yields null, and null is passed on as is.
		fetchTokenAsync(arg0.getString("code"));
	}



	@Override
	public void onWeiboException(WeiboException arg0) {
		setResult(9003003);
		finish();
	}


	public void showDialog(){
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage("0%");
		mpDialog.setIndeterminate(false);
		mpDialog.setProgress(0);
		mpDialog.incrementProgressBy(1);
		mpDialog.setCancelable(false);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			setResult(9003003);
			finish();
			break;

		default:
			break;
		}
		
	}
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first back event is consumed; auto-repeated events fall through to the default
	    // handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			setResult(9003003);
			finish();
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }

	private class MWebViewClient extends WebViewClient {
		

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			

		}
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Certificate errors cancel the load rather than proceeding past them.
			handler.cancel();
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The spinner is tied to the exact authorize URL, so pages reached later do not show
			// it again.
			if (SinaWeiboOauther.getOauthURL(appKey).equals(url)) {
				mpDialog.setMessage("正在加载中...");
				mpDialog.show();
			}
		}
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every intercepted navigation dismisses the spinner first, whatever the URL.
			mpDialog.dismiss();
			if (url.startsWith("https://api.weibo.com/oauth2/default.html")) {
				// Example: a redirect whose query holds only code=abc has error and error_code
				// both null and goes to onComplete; error=access_denied goes to onCancel; any
				// other error or error_code goes to onWeiboException.
				Bundle values = Utility.parseUrl(url);
				String error = values.getString("error");
				String error_code = values.getString("error_code");
				if (error == null && error_code == null) {
					onComplete(values);
				} else if ("access_denied".equals(error)) {
					// 用户或授权服务器拒绝授予数据访问权限
					onCancel();
				} else {
					WeiboAuthException e = new WeiboAuthException(error,error_code,error_code);
					onWeiboException(e);
				}
				// Stops the WebView from loading the redirect target once the query has been
				// handled.
				view.stopLoading();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView arg0, String arg1) {
			if (SinaWeiboOauther.getOauthURL(appKey).equals(arg1)) {
				mpDialog.dismiss();
			}
		}
	}

	/**
	 * 使用access code获取accessToken
	 * @param code callback中返回的code
	 */
	public void fetchTokenAsync(String code) {
		// Builds a standard OAuth2 authorization_code exchange from the client credentials, the
		// code and the same redirect URI.
		WeiboParameters requestParams = new WeiboParameters();
		requestParams.put("client_id", appKey);
		requestParams.put("client_secret", appSecret);
		requestParams.put("grant_type", "authorization_code");
		requestParams.put("code", code);
		requestParams.put("redirect_uri", "https://api.weibo.com/oauth2/default.html");
		String url = "https://open.weibo.cn/oauth2/access_token";
		AsyncWeiboRunner.requestAsync(url, requestParams, "POST", new RequestListener(){

			@Override
			public void onComplete(String response) {
				Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(response);
				// A null parse or an expired token ends with 9003003; only a valid session goes on
				// to the profile lookup.
				if (accessToken!=null && accessToken.isSessionValid()) {
					mAccessToken = accessToken;
					SinaWeiboOauther.writeAccessToken(SinaWebLoginActivity.this, mAccessToken);
					usersAPI = new UsersAPI(mAccessToken);
					// Long.parseLong throws NumberFormatException if the uid is missing or not
					// numeric.
					Long uid = Long.parseLong(accessToken.getUid());
					usersAPI.show(uid.longValue(), new RequestListener() {
						
						@Override
						public void onWeiboException(WeiboException e) {
							setResult(9003003);
							finish();
						}
						
						@Override
						public void onComplete(String response) {
							// An empty profile response sets no result and leaves the activity
							// open.
							if (!TextUtils.isEmpty(response)) {
								c_preference.set(SinaWebLoginActivity.this, "webUserinfo", response);
								setResult(9003004);
								finish();
							}
						}
					});
					
				} else {
					setResult(9003003);
					finish();
				}
			}

			@Override
			public void onWeiboException(WeiboException arg0) {
				setResult(9003003);
				finish();
			}
			
		});
	}
}
