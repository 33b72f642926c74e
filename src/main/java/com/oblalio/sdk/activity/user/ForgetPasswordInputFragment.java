/*
 * Collects an account name for password recovery and posts it, with the stored login token and the
 * passed user id, to a lookup endpoint. On a status-0 reply it opens ForgetShowAndNoBindFragment
 * with the account, email and phone that came back. The spinner and the fragment switch are driven
 * by codes posted to mHandler rather than by the HTTP callbacks themselves. onActivityCreated
 * reads the arguments, binds the views and then sets the listeners, so a click can only start the
 * lookup once accountInput and okItem are bound.
 */
package com.oblalio.sdk.activity.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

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
 * @Desc 忘记密码输入账号
 */
public class ForgetPasswordInputFragment extends ActionbarBaseFragment {

	// EditText
	private EditText accountInput;
	// 确定
	private LinearLayout okItem;
	
	/**
	 * Message codes for mHandler: MSG_SHOW_KEYBOARD shows the keyboard, MSG_SHOW_DIALOG shows the
	 * spinner, MSG_DISMISS_DIALOG closes it and MSG_ACCOUNT_FOUND opens the result fragment.
	 */
	private static final int MSG_SHOW_KEYBOARD=1;
	private static final int MSG_SHOW_DIALOG=2;
	private static final int MSG_DISMISS_DIALOG=3;
	private static final int MSG_ACCOUNT_FOUND=4;
	//输入的账号
	private String account;
	//用户Id
	private String userId;
	
	/**
	 * Taken from getActivity in onCreateView and reused later for tips, the spinner dialog and the
	 * login-token lookup.
	 */
	private Context mContext;
	//Dialog
	private Dialog dialog;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(R.layout.weme_forget_password_input_ftagment_item, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDate();
		initView();
		SetDate();
		initEvent();
		// The keyboard request for accountInput is deferred 500 ms and runs after initView has
		// bound the field, which handler case MSG_SHOW_KEYBOARD needs.
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 500);
	}
	
	/**
	 * Reads the "userid" argument; with no arguments userId stays null and is put into the lookup
	 * params and the next fragment's bundle as null.
	 */
	private void initDate() {
		if (getArguments()!=null) {
			userId=getArguments().getString("userid");
		}
	}
	
	/**
	 * getView is non-null here because onActivityCreated runs after onCreateView returned the
	 * inflated layout.
	 */
	private void initView() {
		View view = getView();
		accountInput=(EditText) view.findViewById(R.id.weme_et_forget_pwd_input_view);
		okItem=(LinearLayout) view.findViewById(R.id.weme_ll_forget_pwd_ok_item);
	}

	private void SetDate() {
		setTitle(R.string.weme_str_forget_title_txt);
	}
	
	private void initEvent() {
		//返回
		getView().findViewById(R.id.weme_title_bar_home_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		//下一步
		okItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so input of only spaces counts as empty and shows the
				// fill-in tip instead of sending a request.
				account=accountInput.getText().toString().trim();
				if (TextUtils.isEmpty(account)) {
					WindowHelper.showTips(mContext, "请填写输入项");
				}else{
					// The keyboard is hidden before getUserBindInfo posts the spinner message.
					PhoneHelper.inputMethodHide(getActivity());
					getUserBindInfo();
				}
			}
		});
	}
	
	/**  Handler - 界面状态处理  **/
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cases run on the Looper of the thread that built this fragment, so callbacks from
			// HttpClientEx reach the dialog and the fragment manager only through these codes.
			switch (msg.what) {
			//一号
			case MSG_SHOW_KEYBOARD:
				PhoneHelper.replyInputMethodShow(mContext,accountInput);
				break;
			//2号
			case MSG_SHOW_DIALOG:
				showDialog();
				break;
			//3号
			case MSG_DISMISS_DIALOG:
				dismissDialog();
				break;
			//4号
			case MSG_ACCOUNT_FOUND:
				// The reply may come after the user left this screen.
				if (!isAdded())
					break;
				// Keys here match those written in hcpoOk: "email", "phone" and "weme_account".
				Bundle bundle = msg.getData();
				String email = bundle.getString("email");
				String phone = bundle.getString("phone");
				String weme_account = bundle.getString("weme_account");
				switchToShowFragment(email, phone,weme_account);
				break;
			default:
				break;
			}
		}
	};
	
	
	/*** 跳转到显示Fragment ***/
	private ForgetShowAndNoBindFragment showAndNoBind;
	/**
	 * Builds the bundle under the keys ForgetShowAndNoBindFragment.initDate reads ("userid",
	 * "account", "email", "phone"). The transaction replaces the whole activity content at
	 * android.R.id.content and is added to the back stack under the class simple name, so back
	 * returns to this input screen.
	 */
	private void switchToShowFragment(String email,String phone,String weme_account) {
		showAndNoBind = new ForgetShowAndNoBindFragment();
		Bundle bundle = new Bundle();
		bundle.putString("userid", userId);
		bundle.putString("account",weme_account);
		bundle.putString("email", email);
		bundle.putString("phone", phone);
		showAndNoBind.setArguments(bundle);
		//切换Fragment - Stack; the reply may come while the app is in the background
		getFragmentManager().beginTransaction()
		.addToBackStack(showAndNoBind.getClass().getSimpleName())
		.setCustomAnimations(R.anim.weme_activity_open_enter, R.anim.weme_activity_open_exit, R.anim.weme_activity_finish_enter, R.anim.weme_activity_finish_exit)
		.replace(android.R.id.content, showAndNoBind).commitAllowingStateLoss();
	}
	
	/*** 获取账号绑定的信息 ***/
	private void getUserBindInfo() {
		//handler更改状态
		mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
		// The request carries the trimmed account, the stored login token and userId.
		String url = HttpWrapper.getWhUrl(1404);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("login_token",UserHelper.getLoginToken(mContext));
		params.put("userid", userId);
		HttpClientEx.hcPost(url, params, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				LLog.d("ybd", "获取成功");
				// The dialog is dismissed before parsing, so it closes on every reply. That
				// includes an empty body, a nonzero status and a parse failure, and none of those
				// three shows a tip.
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				if (!TextUtils.isEmpty(strOk)) {
					try {
						JSONObject json=new JSONObject(strOk);
						if (json!=null) {
							// getInt throws JSONException when "status" is missing, which is
							// caught below; only status 0 goes on to navigation.
							int status = json.getInt("status");
							if (status==0) {
								//weme_account
								String weme_account = json.getJSONObject("content").optString("weme_account", "");
								String email = json.getJSONObject("content").optString("weme_email", "");
								String phone = json.getJSONObject("content").optString("weme_phone", "");
								// The results travel in the message bundle so switchToShowFragment
								// runs on the handler's thread.
								Message msg=new Message();
								msg.what=MSG_ACCOUNT_FOUND;
								Bundle bundle = new Bundle();
								bundle.putString("weme_account", weme_account);
								bundle.putString("email", email);
								bundle.putString("phone", phone);
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void hcpoError(String errorStr) {
				// The error path also closes the spinner first. The tip shows the reply's
				// "description" when the body is JSON with that key; an empty body or a parse
				// failure gets the fixed failure text.
				mHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				LLog.d("ybd", "获取失败");
				if (!TextUtils.isEmpty(errorStr)) {
					try {
						String error = new JSONObject(errorStr).getString("description");
						WindowHelper.showTips(mContext, error);
					} catch (JSONException e) {
						e.printStackTrace();
						WindowHelper.showTips(mContext, "获取帐户信息失败");
					}
				}else{
					WindowHelper.showTips(mContext, "获取帐户信息失败");
				}
			}
		});
	}
	
	//展示进度条
	private void showDialog() {
		// An existing dialog is reused; dismissDialog nulls the field, so the next request builds
		// a fresh spinner.
		if (dialog==null) {
			dialog = c_my_dialog.getWeakSpinnerDialog(mContext);
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
	
	//关闭进度条
	private void dismissDialog() {
		if (dialog!=null) {
			dialog.dismiss();
			dialog=null;
		}
	}
}
