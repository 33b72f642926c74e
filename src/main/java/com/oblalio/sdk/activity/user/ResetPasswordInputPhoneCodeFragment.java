/*
 * Second step of a password reset: it shows the account, starts a resend countdown on the timing
 * button and takes the code sent to the phone. The action bar button is enabled once at least four
 * trimmed characters are typed. Pressing it posts the code with the account, user id and login
 * token, and the reply callbacks only send messages to mHandler. mHandler shows or removes the
 * spinner and, on success, replaces the content area with ResetPasswordNewPasswordFragment,
 * passing the user id, account and code as arguments. The timing button sends the code again and
 * restarts the countdown.
 */
package com.oblalio.sdk.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.oblalio.sdk.utils.JSONUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**	
 *<p> 重置密码，输入验证码</p>
 */
public class ResetPasswordInputPhoneCodeFragment extends
		ActionbarBaseFragment {
	
	/**
	 * Spinner shown while the code is checked; it is null whenever it is not showing, so each show
	 * after a dismiss builds a new one.
	 */
	private Dialog dialog;
	private Context mContext;
	private Button TimingBtn;
	private View rightView;
	private TextView showAccount;
	private EditText inputPhoneCode;
	/**
	 * Countdown bound to TimingBtn, created in SetDate and started again on every resend tap.
	 */
	private Weme_UserPhoneVerifyActivity.VerifyingFragment.ResendCountDown countdown;
	private ResetPasswordNewPasswordFragment newPassword;
	
	/**弹出输入法*/
	private static final int MSG_SHOW_KEYBOARD = 1;
	/**提交验证码，显示对话框*/
	private static final int MSG_SHOW_DIALOG = 2;
	/**提交请求，取消对话框*/
	private static final int MSG_DISMISS_DIALOG = 3;
	/**验证码无误*/
	private static final int MSG_CODE_CHECKED = 4;
	
	/**
	 * userId and account come from the arguments; checkCode holds the trimmed input last
	 * submitted, which is handed on to the next screen.
	 */
	private String userId,account,checkCode;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(R.layout.weme_reset_password_input_phone_code_fragment_item, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The setup order matters: initView needs the inflated view, SetDate uses those views and
		// account, and initEvent uses TimingBtn and the countdown created just before it.
		super.onActivityCreated(savedInstanceState);
		initDate();
		initView();
		SetDate();
		initEvent();
		// Message MSG_SHOW_KEYBOARD opens the keyboard on the code field after a 500 ms delay.
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 500);
	}
	
	private void initDate() {
		if (getArguments() != null) {
			// These keys must match the ones the caller put in the arguments bundle.
			userId = getArguments().getString("userid");
			account = getArguments().getString("account");
		}
	}
	
	private void initView() {
		View view = getView();
		TimingBtn = (Button) view.findViewById(R.id.weme_btn_reset_Timing);
		showAccount = (TextView) view.findViewById(R.id.weme_tv_reset_input_show_account);
		inputPhoneCode = (EditText) view.findViewById(R.id.weme_et_reset_input_phone_code);
		// rightView must already be set by inflateMenuView here; the button starts disabled until
		// the watcher sees four characters.
		rightView.setEnabled(false);
	}
	
	
	private void SetDate() {
		setTitle(R.string.weme_str_input_title_txt);
		showAccount.setText("weme帐号 ："+account);
		countdown = new Weme_UserPhoneVerifyActivity.VerifyingFragment.ResendCountDown(TimingBtn);
		countdown.start();
	}
	
	
	private void initEvent() {
		getView().findViewById(R.id.weme_title_bar_home_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
		TimingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				countdown.start();
				// Each tap restarts the countdown and posts to the URL that getWhUrl builds from
				// 1405; the reply handling is in sendCheckCode.
				sendCheckCode(HttpWrapper.getWhUrl(1405));
			}
		});
		
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is kept in the field so the handler can pass it on after the
				// reply; for example " 12345 " becomes "12345", length 5, which passes both
				// checks.
				checkCode = inputPhoneCode.getText().toString().trim();
				if(TextUtils.isEmpty(checkCode)){
					WindowHelper.showTips(mContext, "请输入验证码");
				}else if(checkCode.length()<4){
					WindowHelper.showTips(mContext, "请检查验证码长度");
				}else{
					PhoneHelper.inputMethodHide(getActivity());
					checkCode();
				}
			}
		});
		
		inputPhoneCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the trimmed length decides: "123" disables the button and restores the
				// plain background, "1234" enables it and switches to the selected background.
				String content = s.toString().trim();
				if(content.length() >= 4){
					rightView.setEnabled(true);
					rightView.setBackgroundResource(R.drawable.weme_actionbar_item_background_select);
				}else{
					rightView.setEnabled(false);
					rightView.setBackgroundResource(R.drawable.weme_actionbar_item_background);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}
	
	@Override
	protected View inflateMenuView() {
		// Inflated with no parent; this view is the right action bar button that initView and
		// initEvent configure.
		rightView = getActivity().getLayoutInflater().inflate(R.layout.weme_phone_verify_menu, null);
		return rightView;
	}
	
	private void checkCode() {
		// The spinner goes up through the handler before the request, and every outcome must send
		// MSG_DISMISS_DIALOG or MSG_CODE_CHECKED to take it down.
		mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("login_token", UserHelper.getLoginToken(mContext));
		map.put("code", checkCode);
		map.put("userid", userId);
		String url = HttpWrapper.getWhUrl(1414);
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				mHandler.sendEmptyMessage(MSG_CODE_CHECKED);
			}
			
			@Override
			public void hcpoError(String errorStr) {
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				if(!TextUtils.isEmpty(errorStr)){
					try {
						// The error body is read as JSON and its description shown; a body that is
						// not JSON or lacks that key falls back to the fixed wrong-code tip.
						String error = new JSONObject(errorStr).getString("description");
						WindowHelper.showTips(mContext, error);
					} catch (JSONException e) {
						e.printStackTrace();
						WindowHelper.showTips(mContext, "验证码错误");
					}
				}else{
					WindowHelper.showTips(mContext, "验证码错误");
				}
			}
		});
		
	}
	
	/**发送验证码*/
	private void sendCheckCode(String url){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("account", account);
		map.put("login_token", UserHelper.getLoginToken(mContext));
		map.put("userid", userId);
		// Only a failure shows a tip, and no spinner is shown for a resend.
		HttpClientEx.hcPost(url, map, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {}
			@Override
			public void hcpoError(String errorStr) {
				// A null result from JSONUtils.getJSONByString gets the generic request-failed
				// tip; optString gives an empty string when description is missing.
				JSONObject json = JSONUtils.getJSONByString(errorStr);
				WindowHelper.showTips(mContext, json != null ? json.optString("description") : "请求失败");
			}
		});
	}
	
	private void showDialog() {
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
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * creates the fragment; the spinner and the move to the next screen happen only here.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_KEYBOARD:
				PhoneHelper.replyInputMethodShow(mContext, inputPhoneCode);
				break;
				
			case MSG_SHOW_DIALOG:
				showDialog();
				break;
				
			case MSG_DISMISS_DIALOG:
				dismissDialog();
				break;
				
			case MSG_CODE_CHECKED:
				// The spinner is removed before the isAdded check so it does not stay up when the
				// fragment is gone.
				dismissDialog();
				// The reply may come after the user left this screen.
				if (!isAdded())
					break;
				newPassword = new ResetPasswordNewPasswordFragment();
				Bundle bundle = new Bundle();
				bundle.putString("userid", userId);
				bundle.putString("account", account);
				// This key must match the one ResetPasswordNewPasswordFragment.initDate reads.
				bundle.putString("chick_code", checkCode);
				newPassword.setArguments(bundle);
				// Replacing android.R.id.content with a back stack entry lets back return to this
				// screen; the four animations are enter, exit, pop enter and pop exit. The reply may
				// also come while the app is in the background, after the state is saved.
				getFragmentManager()
					.beginTransaction()
					.addToBackStack(
							newPassword.getClass().getSimpleName())
					.setCustomAnimations(R.anim.weme_activity_open_enter,
							R.anim.weme_activity_open_exit,
							R.anim.weme_activity_finish_enter,
							R.anim.weme_activity_finish_exit)
					.replace(android.R.id.content, newPassword)
					.commitAllowingStateLoss();
				break;
			default:
				break;
			}
		}};

}
