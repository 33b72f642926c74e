/*
 * A login screen that takes an account and password, posts them with the user id from the fragment
 * arguments, and then stores the returned profile locally. On a successful response, the email,
 * phone, account and game id go into both the user-info database row and UserHelper. Then either
 * the account-bind callback is told, or the SDK is restarted. Keyboard focus and the waiting
 * dialog are driven through mHandler messages, including from the HTTP callbacks. onCreateView
 * must run first because it sets mContext; onActivityCreated then reads the arguments, finds the
 * views, sets the title and attaches the listeners, in that order.
 */
package com.oblalio.sdk.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanSimpleUser;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.fragment.ActionbarBaseFragment;
import com.oblalio.sdk.helper.ActivityStackHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.helper.http.account.AccountHttp;
import com.oblalio.sdk.interfaces.IHttpClientPost;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWemeAccountNumberFragment  extends ActionbarBaseFragment{
	
	/**
	 * Values of Message.what understood by mHandler; each one maps to exactly one case in
	 * handleMessage, and any other value is ignored.
	 */
	private static final int MSG_SHOW_KEYBOARD = 1;
	private static final int MSG_SHOW_DIALOG = 2;
	private static final int MSG_DISMISS_DIALOG = 3;
	
	private EditText accountView  ;
	private EditText passwordView ;
	private LinearLayout loginSubmitItem;
	private TextView forgetPassword ;
	
	/**
	 * Built lazily by showDialog and set back to null by dismissDialog, so a dismiss with no
	 * dialog does nothing and the next show builds a fresh one.
	 */
	private Dialog dialog;
	
	/**
	 * Read from the "userid" argument; it stays null when the fragment has no arguments. It is
	 * sent with the login request and handed to the forgot-password screen.
	 */
	private String userId;
	
	//弹出键盘的焦点设置
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The no-argument Handler binds to the looper of the thread that constructs the
			// fragment, so messages sent from the HTTP callbacks are handled on that thread.
			switch (msg.what) {
			case MSG_SHOW_KEYBOARD:
				request_focus_edittetx();
				PhoneHelper.replyInputMethodShow(mContext, accountView);
				break;
				
			case MSG_DISMISS_DIALOG :
				dismissDialog();
				break;
				
			case MSG_SHOW_DIALOG :
				showDialog ();
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * The hosting activity, assigned in onCreateView; it is null before that and is used by every
	 * helper call below.
	 */
	private Context mContext ;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity () ;
		
		return inflater.inflate(R.layout.weme_login_weme_account_number_activity, container, false);
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order matters: initEvent attaches listeners to the fields that initView assigns, and
		// initView needs getView(), which is only non-null after onCreateView has returned the
		// inflated layout.
		initDate () ;
		initView () ;
		SetDate () ;
		initEvent () ;
		
		// Message MSG_SHOW_KEYBOARD is delayed 500 ms and focuses the account field and opens the
		// soft keyboard; the delay lets the views found in initView exist before focus is requested.
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 500) ;
	}



	
	private void initDate(){
		if (getArguments()!=null){
			userId=getArguments().getString("userid");
			
		}
	}

	private void initView () {
		View view =getView() ;
		accountView = (EditText) view.findViewById(R.id.weme_et_login_account_number_input_view);
		passwordView = (EditText) view.findViewById(R.id.weme_et_login_password_input_view);
		forgetPassword = (TextView) view.findViewById(R.id.weme_tv_login_forget_password_view);
		loginSubmitItem=(LinearLayout) view.findViewById(R.id.weme_ll_login_submit_item);

	}
	
	private void SetDate () {
		setTitle(R.string.weme_str_login_weme_account_number) ;
	}
	
	
	private void initEvent () {
		// Tapping the title bar's home area behaves like the system back button.
		getView().findViewById(R.id.weme_title_bar_home_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EnterActivityHelper.openForgetPasswordActivity(getActivity(), userId,false);
				
			}
		});
		
		loginSubmitItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (TextUtils.isEmpty(UserHelper.getWemeAccount(mContext))) {
					// 1401 is the index passed through to HttpWrapper.getWhUrl to pick the login
					// URL.
					loginWemeAccountNumber(1401) ;
				}else{
					
					loginWemeAccountNumber(1401);
				}
				
			}
		});
	}
	
	/**
	 * Posts the stored nickname, head URL and gender. On success it broadcasts
	 * WEME_UPDATE_USER_INFO, shows a tip and closes the activity.
	 */
	private void updateInfo(){
		AccountHttp.updateUserInfo(mContext, UserHelper.getNickname(mContext),
				null, UserHelper.getHeadUrl(mContext),UserHelper.getGender(mContext),
				null, new HttpSimpleAsyncCallback(mContext,true){
					@Override
					public void onSuccess(Object... objects) {
						super.onSuccess(objects);

						LocalBroadcastManager.getInstance(mContext).sendBroadcast(
								new Intent("WEME_UPDATE_USER_INFO"));// 更新用户信息
						WindowHelper.showTips(mContext, "登录成功");
						WindowHelper.exitActivity(getActivity());

					}

		});
	}
	
	/**
	 * 登陆WemeAccountNumber
	 * @param value  url index
	 */
	private void loginWemeAccountNumber (int value) {
		// Input is trimmed first, so a field holding only spaces counts as empty and stops the
		// request with a tip.
		final String account = accountView.getText().toString().trim();
		final String password = passwordView.getText().toString().trim();
		
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			WindowHelper.showTips(mContext, "请检查输入项");
			return ;
		}

		// The waiting dialog is shown through the handler (message MSG_SHOW_DIALOG), and both response
		// callbacks send message MSG_DISMISS_DIALOG to close it.
		mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
		
		String url = HttpWrapper.getWhUrl(value);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("pwd", password);
        // The map holds the keys account, pwd and userid; userid may be null when no arguments
        // were given.
        map.put("userid", userId);
        
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {

			@Override
			public void hcpoOk(String strOk) {
                // The dismiss is posted before parsing, so the dialog closes even if the JSON
                // turns out to be malformed.
                mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG) ;
                
				// An empty body only closes the dialog and shows no tip; a non-zero status does
				// the same.
				if(!TextUtils.isEmpty(strOk)){

                    try {
                        JSONObject json = new JSONObject(strOk);
                        // getInt throws when "status" is missing; the exception is caught below
                        // and only printed.
                        if(json != null && json.getInt("status") == 0){
                            JSONObject j = json.getJSONObject("content");
                            // optString without a fallback returns an empty string, so gameId is
                            // never null for the equals check further down.
                            String gameId	 = j.optString("game_id");
                            String account   = j.optString("account", "");
                            String email	 = j.optString("email", "") ;
                            String phone     = j.optString("phone", "") ;
                            // These three values are read and then discarded.
                            j.optString("avatar", "");
                            j.optString("nickname", "");
                            j.optString("gender", "");
                            boolean isVerified = j.optBoolean("email_is_verified", false) ;
                            // Loads the row for the currently stored user id, overwrites its email
                            // and phone, and replaces the account only when the server sent a
                            // non-empty one; the row is then written back.
                            BeanUserInfoOneItem userInfo=c_db_help_user_info.user_get_info(mContext,UserHelper.getUserid(mContext));
                            userInfo.setWemeEmail(email);
                            userInfo.setWemePhone(phone);
                            if(!TextUtils.isEmpty(account)){
                                userInfo.setWemeAccount(account);
                            }
                            c_db_help_user_info.user_inser_info_2_db(mContext,userInfo);
                            // UserHelper receives the same email and phone plus the verified flag,
                            // so it matches the database row.
                            UserHelper.setWemeEmail(mContext, email);
                            UserHelper.setWemePhone(mContext, phone);
                            UserHelper.setVerifiedEmail(mContext, isVerified);
                           
                            UserHelper.setGameId(mContext, gameId);
                            BeanSimpleUser user=UserHelper.getUser(mContext);
                            if(!TextUtils.isEmpty(account)){
                                user.setWemeAccount(account);
                            }
                            
                            UserHelper.saveLoginSuccess(mContext,user);
                            
                            // The bind and user-info broadcasts go out only when the returned game
                            // id equals the one from getGameIdByOld. For example, "12" against
                            // "12" broadcasts, while "12" against "" does not.
                            if(gameId.equals(UserHelper.getGameIdByOld(mContext))){
                            	 LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                         new Intent("WEME_ACC_BIND"));
                                 LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                                         new Intent("WEME_UPDATE_USER_INFO"));//更新用户信息
                            }
                           

                            WindowHelper.showTips(mContext, "登录成功");
                            // The SDK is restarted only when onAccountBind returns false.
                            if(!CallbackManager.getInstance().onAccountBind(gameId,account,true)) {
                            	ActivityStackHelper.getInstance().restartSDK();
                            }
                            
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
			}

			@Override
			public void hcpoError(String errorStr) {

                mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG) ;

                // The tip shows the server's "description" when the error body is JSON containing
                // that key; a missing key, a non-JSON body or an empty body all fall back to the
                // generic failure tip.
                String description = null ;

                if (!TextUtils.isEmpty(errorStr)) {
                    try {
                        JSONObject json = new JSONObject(errorStr) ;
                        description = json.getString("description") ;
                        WindowHelper.showTips(mContext, description) ;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WindowHelper.showTips(mContext, "登录失败") ;
                    }
                }else {
                    WindowHelper.showTips(mContext, "登录失败") ;
                }
			}

		});
	}
	
	public void request_focus_edittetx() {
		// Making the view focusable in touch mode lets requestFocus take effect when the device is
		// in touch mode.
		accountView.setFocusableInTouchMode(true);
		accountView.setFocusable(true);
		accountView.requestFocus();
	}
	
	private void showDialog() {
		// The soft keyboard is hidden before the spinner appears so it does not stay over the
		// dialog.
		PhoneHelper.inputMethodHide(getActivity());
		// 显示等待框
		if (null == dialog) {
			dialog = c_my_dialog.getWeakSpinnerDialog(mContext);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	private void dismissDialog() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
