/*
 * Final step of a password reset: it takes a new password twice and posts it with the account,
 * user id and code from the previous step. On success the input area is swapped for a confirmation
 * area. Two text watchers keep the action bar button enabled only while both trimmed fields are 6
 * to 19 characters long; a mismatch is reported only on submit. The request callbacks send
 * messages to mHandler to drop the spinner, and a reply status of 0 sets isReset, after which both
 * the home button and the action bar button close the activity and a local broadcast is sent.
 */
package com.oblalio.sdk.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.fragment.ActionbarBaseFragment;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.utils.LLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**	
 *<p> 重置密码</p>
 */
public class ResetPasswordNewPasswordFragment extends
		ActionbarBaseFragment {
	/**
	 * Spinner dialog shown during submit; it is null whenever it is not shown.
	 */
	private Dialog dialog;
	private Context mContext;
	private EditText inputPassword,confirmPassword;
	private TextView inputShowAccount;
	private LinearLayout inputPwsArea,newPwdOkArea;
	/**
	 * reghtTxt is the label inside rightView, changed to the done text once the reset succeeds.
	 */
	private TextView newPwdOkShowAccount,reghtTxt,errorTips;
	private View rightView;
	
	/**初始化标识*/
	private static final int MSG_SHOW_KEYBOARD = 1;
	/**，对话框标识*/
	private static final int MSG_SHOW_DIALOG = 2;
	/**请求结束标识*/
	private static final int MSG_DISMISS_DIALOG = 3;
	private static final int four = 4;
	
	/**
	 * account, userId and checkCode come from the arguments under the keys set by the code screen;
	 * password and conPassword hold the trimmed text at the last submit.
	 */
	private String account,checkCode,password,conPassword,userId;
	/**
	 * False while the form is shown; showSuccessInfo sets it true, which changes what the home and
	 * action bar buttons do.
	 */
	private boolean isReset = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(R.layout.weme_reset_password_new_pwd_fragment_item, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Order: initView reads rightView, already set by inflateMenuView, and hides the ok area
		// and the tip; SetDate fills the account line; initEvent attaches the listeners.
		super.onActivityCreated(savedInstanceState);
		initDate();
		initView();
		SetDate();
		initEvent();
		// Message MSG_SHOW_KEYBOARD opens the keyboard on the first password field after 500 ms.
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 500);
	}
	
	private void initDate() {
		if (getArguments() != null) {
			userId = getArguments().getString("userid");
			account = getArguments().getString("account");
			// "chick_code" is the key the code screen writes.
			checkCode = getArguments().getString("chick_code");
		}
	}
	
	private void initView() {
		View view = getView();
		inputPwsArea = (LinearLayout) view.findViewById(R.id.weme_ll_new_password_input_area);
		inputShowAccount = (TextView) view.findViewById(R.id.weme_tv_new_password_show_account);
		inputPassword = (EditText) view.findViewById(R.id.weme_et_new_password_input);
		confirmPassword = (EditText) view.findViewById(R.id.weme_et_new_password_confirm_input);
		newPwdOkArea = (LinearLayout) view.findViewById(R.id.weme_ll_reset_new_pwd_ok_area);
		newPwdOkShowAccount = (TextView) view.findViewById(R.id.weme_tv_reset_new_ok_show_account);
		errorTips = (TextView) view.findViewById(R.id.weme_tv_new_password_input_error_tips);
		
		inputPwsArea.setVisibility(View.VISIBLE);
		newPwdOkArea.setVisibility(View.GONE);
		errorTips.setVisibility(View.GONE);
		rightView.setEnabled(false);
	}
	
	private void SetDate() {
		setTitle(R.string.weme_str_new_password_title_txt);
		inputShowAccount.setText("weme帐号 ："+account);
	}
	
	
	private void initEvent() {
		getView().findViewById(
				R.id.weme_title_bar_home_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Before the reset, back returns to the code screen held on the back
						// stack; after it, the whole activity closes.
						if(!isReset){
							getActivity().onBackPressed();
						}else {
							WindowHelper.exitActivity(getActivity());
						}
					}
				});
		
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isReset){
					password = inputPassword.getText().toString().trim();
					conPassword = confirmPassword.getText().toString().trim();
					// Empty fields get a tip; different non-empty values only reveal errorTips and
					// keep the form; equal values submit.
					if(!TextUtils.isEmpty(password) && !TextUtils.isEmpty(conPassword)){
						if(!password.equals(conPassword)){
							errorTips.setVisibility(View.VISIBLE);
						}else{
							
							// The button is disabled before the reply comes, so it cannot be
							// tapped again until the text changes or the reset succeeds; the
							// spinner goes up through the handler, which also hides the keyboard.
							sendCheckCode(HttpWrapper.getWhUrl(1406));
							rightView.setEnabled(false);
							rightView.setBackgroundResource(R.drawable.weme_actionbar_item_background);
							mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
						}
					}else{
						WindowHelper.showTips(mContext, "密码请填写完整");
					}
				}else{
					WindowHelper.exitActivity(getActivity());
				}
			}
		});
		
		inputPassword.addTextChangedListener(pwdWatcher);
		confirmPassword.addTextChangedListener(conWatcher);
		
	}
	
	TextWatcher pwdWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Edits leaving 0 or 1 trimmed characters leave the tip alone and disable the
			// button.
			int index = s.toString().trim().length();
			if(index <= 1){
				changRightBg(false);
			}
			if(index >1){
				errorTips.setVisibility(View.GONE);
				String str = confirmPassword.getText().toString().trim();
				// Both fields must be between 6 and 19 trimmed characters: "abcdef" with the
				// confirm field "abcdefgh" enables the button, while a 20-character password
				// disables it; equality is left to the submit check.
				if(index >= 6 && index < 20){
					if(!TextUtils.isEmpty(str) && str.length() >= 6 && str.length() < 20){
						changRightBg(true);
					}else{
						changRightBg(false);
					}
				}else{
					changRightBg(false);
				}
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		public void afterTextChanged(Editable s) {}
	};
	
	TextWatcher conWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Mirror of pwdWatcher with the roles of the two fields swapped; any edit that leaves
			// more than one character also hides the mismatch tip.
			int index = s.toString().trim().length();
			if(index <= 1){
				changRightBg(false);
			}
			if(index >1){
				errorTips.setVisibility(View.GONE);
				String str = inputPassword.getText().toString().trim();
				if(index >= 6 && index < 20){
					if(!TextUtils.isEmpty(str) && str.length() >= 6 && str.length() < 20){
						changRightBg(true);
					}else{
						changRightBg(false);
					}
				}else{
					changRightBg(false);
				}
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * The enabled state and the background always change together, so the button's look matches
	 * whether it responds.
	 */
	private void changRightBg(boolean isChang){
		if(isChang){
			rightView.setEnabled(true);
			rightView.setBackgroundResource(R.drawable.weme_actionbar_item_background_select);
		}else{
			rightView.setEnabled(false);
			rightView.setBackgroundResource(R.drawable.weme_actionbar_item_background);
		}
	}
	
	@Override
	protected View inflateMenuView() {
		// Inflated without a parent; reghtTxt is taken from it here, so it exists before
		// showSuccessInfo can run.
		rightView = getActivity().getLayoutInflater().inflate(R.layout.weme_phone_verify_menu, null);
		reghtTxt = (TextView) rightView.findViewById(R.id.weme_verify_menu);
		return rightView;
	}
	
	/**提交新密码*/
	private void sendCheckCode(String url){
		// Posts the new password together with the account, login token, user id and code to the
		// URL built from 1406.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("login_token", UserHelper.getLoginToken(mContext));
		map.put("userid", userId);
		map.put("code", checkCode);
		map.put("new_password", password);
		LLog.d("ResetPwd", url);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				LLog.i("ResetPwd", "重置成功数据="+strOk);
				// The spinner is dropped on every reply. Only a JSON body with status 0 moves to
				// the success view and sends the WEME_FORGET_FINISH local broadcast; any other
				// status or an unparsable body leaves the form as it is, with the button disabled.
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				if(!TextUtils.isEmpty(strOk)){
					try {
						JSONObject json = new JSONObject(strOk);
						if(json != null){
							if(json.getInt("status") == 0){
								showSuccessInfo();
								LocalBroadcastManager.getInstance(mContext)
								.sendBroadcast(
										new Intent(
												"WEME_FORGET_FINISH"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void hcpoError(String errorStr) {
				LLog.d("ResetPwd", "重置失败数据="+errorStr);
				// A failure shows the server's description when the body is JSON with that key,
				// and a fixed reset-failed tip otherwise.
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				if(!TextUtils.isEmpty(errorStr)){
					try {
						String error = new JSONObject(errorStr).getString("description");
						WindowHelper.showTips(mContext, error);
					} catch (JSONException e) {
						e.printStackTrace();
						WindowHelper.showTips(mContext, "重置密码失败");
					}
				}else{
					WindowHelper.showTips(mContext, "重置密码失败");
				}
			}
		});
	}
	
	/**显示成功提示页面*/
	private void showSuccessInfo() {
		// From here on rightView is enabled with the done label and, like the home button, closes
		// the activity.
		isReset = true;
		changRightBg(true);
		reghtTxt.setText("完成");
		newPwdOkShowAccount.setText("weme帐号 ："+account);
		inputPwsArea.setVisibility(View.GONE);
		// The ok area is made visible before its animation starts, so the animation runs on a
		// shown view.
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.weme_activity_open_enter);
		newPwdOkArea.setVisibility(View.VISIBLE);
		newPwdOkArea.startAnimation(animation);
	}
	
	/**
	 * No-argument Handler, bound to the looper of the thread that creates the fragment; the
	 * request callbacks reach the spinner through it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_KEYBOARD:
				PhoneHelper.replyInputMethodShow(mContext, inputPassword);
				break;
				
			case MSG_SHOW_DIALOG:
				showDialog();
				// Showing the spinner also hides the keyboard, since this message is sent only on
				// submit.
				PhoneHelper.inputMethodHide(getActivity());
				break;
				
			case MSG_DISMISS_DIALOG:
				dismissDialog();
				break;

			default:
				break;
			}
		}
	};

	
	private void showDialog() {
		// Builds a new dialog only when none is held; dismissDialog clears the field, so the next
		// submit builds a fresh one.
		if (dialog == null) {
			dialog = c_my_dialog.getWeakSpinnerDialog(mContext);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
	
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
