/*
 * Lets the user whose id arrives in the "userid" argument choose an account name and password,
 * validates both on the device, posts them to the server, and on success swaps the form for a
 * confirmation panel. onActivityCreated loads the user's nickname and avatar from the local
 * database, wires the listeners, then asks mHandler to focus the account field after a delay.
 * Focus and text listeners keep the isAccountNumberOk and ispasswordOk flags, and the enabled
 * state of the action-bar button rightView, in step with the input. okClick re-checks the fields
 * and calls registerAccountNumber, whose callback stores the new account, broadcasts the change
 * and sets isRegister so the same button then closes the activity.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.account.AccountsActivity;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.fragment.ActionbarBaseFragment;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善weme账号
 */
public class PerfectAccountNumberFragment extends ActionbarBaseFragment {

	/**
	 * Host activity captured in onCreateView; listeners, the dialog and the database calls all use
	 * it.
	 */
	private Context mContext;

	private EditText accountNumbet;
	private TextView accountNumberTips;
	private EditText password;
	private EditText confirmPassword;
	private TextView okShowAccountNumberTxt;
	private LinearLayout registerNo;//注册信息输入界面
	private LinearLayout registerOk;//注册成功展示界面
	private TextView passwordErrorTips;

	private View rightView;
	private TextView rightTipsTxt;
	private Dialog dialog;
	private TextView showOkTips;
	private TextView setPhoneEmail;
	/**
	 * A letter followed by 5 to 19 letters, digits or underscores, so 6 to 20 characters in all:
	 * "a12345" matches, while "1abcde" (leading digit) and "abc" (too short) do not.
	 */
	private String rex = "^[A-Za-z]\\w{5,19}$";//正则表达式 账号

	/**
	 * Set by the account field's focus listener and again on each click of the action-bar button;
	 * together with ispasswordOk it gates enabling the button and sending the request.
	 */
	private boolean isAccountNumberOk = false;
	// 判断密码格式是否正确
	private boolean ispasswordOk = false;
	// 是否已注册成功，此参数代表右侧完成按钮的功能，false提交前验证，true关闭本页面
	private boolean isRegister = false;

	private DisplayImageOptions optionsHead;
	/**
	 * Snapshots taken in okClick; registerAccountNumber sends them and changViewShow shows
	 * accountNumber, so they must be set before either runs.
	 */
	private String accountNumber;
	private String passwordstr;
	
	private ImageView userHeadImg;
	private TextView userName;
	private String userId;
	/**
	 * Stays null when no arguments were given; setDate then leaves the header empty.
	 */
	private BeanUserInfoOneItem userInfo;
	/**
	 * Handler message codes: MSG_SHOW_KEYBOARD focuses the account field and shows the keyboard,
	 * MSG_SHOW_DIALOG shows the loading dialog, and MSG_DISMISS_DIALOG dismisses it.
	 */
	private static final int MSG_SHOW_KEYBOARD = 1;
	private static final int MSG_SHOW_DIALOG = 2;
	private static final int MSG_DISMISS_DIALOG = 3;

	/**
	 * Message codes come from the constants above; registerAccountNumber's callbacks show and
	 * dismiss the dialog through here, so that dialog work runs on the thread that created this
	 * handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_KEYBOARD:
				request_focus_edittetx();//获取光标
				PhoneHelper.replyInputMethodShow(mContext, accountNumbet);
				break;
			case MSG_SHOW_DIALOG:
				showDialog();
				break;
			case MSG_DISMISS_DIALOG:
				dismissDialog();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(R.layout.weme_register_weme_account_number_activity, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initDate must run before setDate, which reads userInfo, and initView before initEvent,
		// which attaches listeners to the views it looks up.
		initDate();
		initView();
		setDate();
		initEvent();
		// The short delay gives the layout time to attach before focus is requested and the
		// keyboard opened.
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 500);
	}
	
	/**
	 * Reads "userid" from the arguments and loads that user's record; optionsHead is the
	 * placeholder style for the avatar image.
	 */
	private void initDate(){
		optionsHead = ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE);
		if(getArguments() != null){
			userId = getArguments().getString("userid");
			userInfo = c_db_help_user_info.user_get_info(mContext,userId);
		}
	}
	
	private void initView(){
		View v = getView();
		userHeadImg = (ImageView) v.findViewById(R.id.weme_iv_register_user_head);
		userName = (TextView) v.findViewById(R.id.weme_tv_register_user_name);
		
		accountNumbet = (EditText) v.findViewById(R.id.weme_et_register_account_number_input_view);
		password = (EditText) v.findViewById(R.id.weme_et_register_input_password_view);
		confirmPassword = (EditText) v.findViewById(R.id.weme_et_register_confirm_input_password_view);
		accountNumberTips = (TextView) v.findViewById(R.id.weme_tv_register_account_number_input_tips);
		passwordErrorTips = (TextView) v.findViewById(R.id.weme_tv_register_password_error_tips);
		okShowAccountNumberTxt = (TextView) v.findViewById(R.id.weme_tv_register_show_ok_txt);
		setPhoneEmail = (TextView)v.findViewById(R.id.weme_tv_register_show_ok_set_phone_email);
		registerNo = (LinearLayout)v.findViewById(R.id.weme_ll_register_no_area);
		registerOk = (LinearLayout)v.findViewById(R.id.weme_ll_register_ok_area);
		// Starts on the input form; changViewShow swaps these two panels after a successful
		// request.
		registerNo.setVisibility(View.VISIBLE);
		registerOk.setVisibility(View.GONE);

		// 密码错误提示
		passwordErrorTips.setVisibility(View.GONE);
	}
	
	private void setDate(){
		// 设置标题
		setTitle(R.string.weme_str_perfect_title_account_number);
		if(userInfo != null){
			userName.setText(userInfo.get_nickname());
			String headUrl = CharHelper.headUrl(mContext,userInfo.get_pic_for_user_avatar());
			ImageLoader.getInstance().displayImage(headUrl, userHeadImg,optionsHead);
		}
	}

	private void initEvent() {
		View home = getView().findViewById(R.id.weme_title_bar_home_layout);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		//设置手机或邮箱
		setPhoneEmail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, AccountsActivity.class);
				WindowHelper.enterNextActivityBack(getActivity(), it,true);
			}
			
		});
		// rightView is assigned in inflateMenuView, so that method must have run before this line
		// or the call fails on null.
		rightView.setOnClickListener(okClick);
		// 账号焦点监听
		accountNumbet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasfocus) {
				if (!hasfocus) {
					String str = accountNumbet.getText().toString().trim();
					if (str.matches(rex)) {
						isAccountNumberOk = true;
						accountNumberTips.setText(R.string.weme_str_register_create_account_number_tips_txt);
						accountNumberTips.setTextColor(mContext.getResources().getColor(R.color.weme_color_aaaaaa));
					} else {
						isAccountNumberOk = false;
						accountNumberTips.setText(R.string.weme_str_register_create_account_number_hint_txt);
						accountNumberTips.setTextColor(mContext.getResources().getColor(R.color.weme_font_color_prompt));
					}
				}
			}
		});
		// 密码的焦点监听
		password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean arg1) {

				if (!arg1) {
					String cc = password.getText().toString().trim();
					// Length is counted after trimming: "  abc123  " counts as 6 and passes, while
					// 21 characters fail.
					if (cc.length() >= 6 && cc.length() <= 20) {
						ispasswordOk = true;
						passwordErrorTips.setVisibility(View.GONE);
					} else {
						ispasswordOk = false;
					}
				}
			}
		});
		// 密码输入框监听
		password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String cc = arg0.toString().trim();
				if (cc.length() >= 6 && cc.length() <= 20) {
					passwordErrorTips.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// 确认密码输入监听，长度合格时启用右侧完成按钮
		confirmPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Does nothing until both flags are true, so typing here first leaves the button
				// as it was; length alone is checked, not equality with the password.
				if (isAccountNumberOk && ispasswordOk) {
					String cc = s.toString().trim();
					if (cc.length() >= 6 && cc.length() <= 20) {
						// 右侧完成按钮高亮可点
						rightView.setEnabled(true);
						rightView.setBackgroundResource(R.drawable.weme_actionbar_item_background_select);
						passwordErrorTips.setVisibility(View.GONE);
					} else {
						rightView.setEnabled(false);
						rightView.setBackgroundResource(R.drawable.weme_actionbar_item_background);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected View inflateMenuView() {

		// The button starts disabled and is enabled by the confirm-password watcher.
		rightView = getActivity().getLayoutInflater().inflate(R.layout.weme_phone_verify_menu, null);
		rightTipsTxt = (TextView) rightView.findViewById(R.id.weme_verify_menu);
		rightView.setEnabled(false);
		return rightView;
	}

	/**
	 * Two modes chosen by isRegister: before success it validates and submits, afterwards it
	 * closes the activity.
	 */
	View.OnClickListener okClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isRegister) {
				PhoneHelper.inputMethodHide(getActivity());
				// 请求提交请求
				rightView.setBackgroundResource(R.drawable.weme_actionbar_item_background);

				accountNumber = accountNumbet.getText().toString().trim();
				passwordstr = password.getText().toString().trim();
				String firmPwd = confirmPassword.getText().toString().trim();
				// Any blank field, for example a password of only spaces, shows a tip and stops
				// here.
				if (TextUtils.isEmpty(accountNumber) || TextUtils.isEmpty(passwordstr) || TextUtils.isEmpty(firmPwd)) {
					WindowHelper.showTips(mContext,"请检查输入项");
					return;
				}
				// Both passwords are non-blank at this point; a mismatch such as "abc123" against
				// "abc124" reveals the error tip and stops.
				if (! TextUtils.isEmpty(passwordstr) && ! TextUtils.isEmpty(firmPwd) && ! passwordstr.equals(firmPwd)) {
					passwordErrorTips.setVisibility(View.VISIBLE);
					return;
				}
				String str = accountNumbet.getText().toString().trim();
				// Re-runs the account check because the field may still have focus, in which case
				// the focus listener has not yet run.
				if (str.matches(rex)) {
					isAccountNumberOk = true;
					accountNumberTips.setText(R.string.weme_str_register_create_account_number_tips_txt);
					accountNumberTips.setTextColor(mContext.getResources().getColor(R.color.weme_color_aaaaaa));
				} else {
					isAccountNumberOk = false;
					accountNumberTips.setText(R.string.weme_str_register_create_account_number_hint_txt);
					accountNumberTips.setTextColor(mContext.getResources().getColor(R.color.weme_font_color_prompt));
				}
				// ispasswordOk is not recomputed here, so if the password field never lost focus
				// nothing is sent and no tip appears.
				if (isAccountNumberOk && ispasswordOk) {
					registerAccountNumber();
				}
			} else {
				WindowHelper.exitActivity(getActivity());
			}
		}
	};
	
	/**
	 * Makes the account field focusable in touch mode before requesting focus so the keyboard
	 * shown next attaches to it.
	 */
	public void request_focus_edittetx() {
		accountNumbet.setFocusableInTouchMode(true);
		accountNumbet.setFocusable(true);
		accountNumbet.requestFocus();
	}

	/**
	 * 设置完账号
	 */
	private void registerAccountNumber() {
		// The dialog is shown here and dismissed first thing in either callback.
		mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
		String url = HttpWrapper.getWhUrl(1400);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", accountNumber);
		map.put("pwd", passwordstr);
		map.put("userid",userId);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			
			@Override
			public void hcpoOk(String strOk) {
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				if (! TextUtils.isEmpty(strOk)) {
					JSONObject json;
					try {
						json = new JSONObject(strOk);
						if (json != null) {
							int errMsg = json.getInt("status");
							// Only status 0 counts as success; other statuses are ignored without
							// a message, and malformed JSON is just logged.
							if (errMsg == 0) {
								changViewShow();
								// Saves the new account in the local user table and through
								// UserHelper, then sends a local broadcast so listening screens
								// can refresh.
								c_db_help_user_info.update_user_one_value(mContext, userId, "weme_account", accountNumber);
								UserHelper.setWemeAccount(mContext, accountNumber);
								//发送广播
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("WEME_ACC_BIND"));
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			
			@Override
			public void hcpoError(String errorStr) {
				// Shows the server's "description" field when the error body is JSON with one,
				// otherwise a generic failure tip.
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				if(!TextUtils.isEmpty(errorStr)){
					try {
						String error = new JSONObject(errorStr).getString("description");
						WindowHelper.showTips(mContext,error);
					} catch (JSONException e) {
						e.printStackTrace();
						WindowHelper.showTips(mContext,"注册失败");
					}
				}else{
					WindowHelper.showTips(mContext,"注册失败");
				}
			}
		});
	}
	
	/**
	 * 界面设置
	 */
	private void changViewShow() {
		// Turns the action-bar button into a finish button: isRegister makes the next click close
		// the activity instead of submitting again.
		rightTipsTxt.setText("完成");
		setTitle("注册成功");
		rightView.setBackgroundResource(R.drawable.weme_actionbar_item_background_select);
		isRegister = true;
		registerNo.setVisibility(View.GONE);
		Animation openEnter = AnimationUtils.loadAnimation(mContext, R.anim.weme_activity_open_enter);
		registerOk.setVisibility(View.VISIBLE);
		registerOk.startAnimation(openEnter);
		okShowAccountNumberTxt.setText("weme帐号 ："+accountNumber);
	}
	
	/**
	 * Clearing the reference lets showDialog build a new dialog next time.
	 */
	private void dismissDialog() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Reuses an existing dialog; the window attributes are read and written back unchanged before
	 * showing.
	 */
	private void showDialog() {
		if (null == dialog) {
			// 加载中对话框
			dialog = c_my_dialog.getWeakSpinnerDialog(mContext);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
}
