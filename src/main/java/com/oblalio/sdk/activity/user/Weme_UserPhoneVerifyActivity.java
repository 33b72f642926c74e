/*
 * Runs a screen flow that binds a phone number to the signed-in user, or replaces the bound one,
 * and confirms it with an SMS code. The activity picks the first screen from the intent:
 * PhoneNumberFragment takes a new number, and ChangePhoneFragment takes the old and new numbers.
 * Both post to the server with the user id and login token. On status 0 each replaces itself with
 * VerifyingFragment and passes the target number under KEY_PHONE_NUMBER. VerifyingFragment sends
 * the typed code; on success it stores the number, sends a local WEME_ACC_PHONE broadcast and
 * shows VerifyFinishFragment, whose button closes the activity. Every request shows a
 * WeakSpinnerDialogFragment that the user can't cancel and that the request's callbacks dismiss.
 */
package com.oblalio.sdk.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.fragment.ActionbarBaseFragment;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.utils.LLog;
import com.oblalio.sdk.utils.Phone344TextWatcherImpl;
import com.oblalio.sdk.utils.RegexUtils;
import com.oblalio.sdk.utils.TextWatcherImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** 
 * @Description 用户手机验证
 */
public class Weme_UserPhoneVerifyActivity extends BaseFragmentActivity {

	/**
	 * Values for KEY_ENTER_TYPE. onCreate treats 0 as binding, which is also the default when the
	 * extra is absent, and any other value as a change.
	 */
	public static final int ENTER_BINDING = 0;
	public static final int ENTER_CHANGE = 1;
	/**
	 * Keys carry the simple class name as a prefix, giving for example
	 * "Weme_UserPhoneVerifyActivity.KEY_PHONE_NUMBER".
	 */
	public static final String KEY_PHONE_NUMBER = Weme_UserPhoneVerifyActivity.class.getSimpleName()
			+ ".KEY_PHONE_NUMBER";
	public static final String KEY_PHONE_NUMBER_VERIFIED = Weme_UserPhoneVerifyActivity.class.getSimpleName()
			+ ".KEY_PHONE_NUMBER_VERIFIED";
	public static final String KEY_ENTER_TYPE = Weme_UserPhoneVerifyActivity.class.getSimpleName()
			+ ".KEY_ENTER_TYPE";

	FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fm = getSupportFragmentManager();
		Fragment fragment = null;
		// The change path forwards all intent extras, so the caller must put KEY_PHONE_NUMBER
		// there, because ChangePhoneFragment.onCreate reads it at once; the binding path starts
		// with no arguments.
		if (getIntent().getIntExtra(KEY_ENTER_TYPE, 0) == 0) {
			fragment = PhoneNumberFragment.newInstance(null);
		} else {
			fragment = ChangePhoneFragment.newInstance(getIntent().getExtras());
		}

		// After recreation the fragment manager has already restored the last screen into
		// android.R.id.content, so the new fragment is added only on a first start; without this
		// check the screens would stack.
		if (fm != null && fm.findFragmentById(android.R.id.content) == null) {
			fm.beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	protected int getIconImageViewId() {
		return 0;
	}

	@Override
	public void onBackPressed() {
		// Back is handled wholly by WindowHelper.exitActivity; super is not called, so the default
		// back handling does not run.
		WindowHelper.exitActivity(this);
	}

	/**
	 * 手机认证输入界面
	 * 
	 */
	public static class PhoneNumberFragment extends ActionbarBaseFragment
			implements OnClickListener {

		protected static final String TAG = PhoneNumberFragment.class
				.getSimpleName();

		private EditText phoneInput;

		public static PhoneNumberFragment newInstance(Bundle args) {
			PhoneNumberFragment fragment = new PhoneNumberFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.weme_phone_verify,
					container, false);
			view.findViewById(R.id.weme_id_resend_verify_code).setVisibility(
					View.GONE);
			phoneInput = (EditText) view.findViewById(R.id.weme_id_input);
			phoneInput.setHint("填写手机号");
			// The text may contain spaces, so they are stripped before RegexUtils checks it; the
			// menu item is enabled only while the digits form a valid mobile number.
			phoneInput.addTextChangedListener(new Phone344TextWatcherImpl() {

				@Override
				public void afterTextChangedNew(Editable s) {
					super.afterTextChangedNew(s);
					((TextView) getView().findViewById(R.id.weme_verify_menu))
							.setEnabled(RegexUtils.isMobileNumber(s.toString().replaceAll(" ", "")));
				}

			});
			((TextView) view.findViewById(R.id.weme_id_verify_hint))
					.setTextColor(phoneInput.getHintTextColors());
			((TextView) view.findViewById(R.id.weme_id_verify_hint))
					.setText("验证你的手机号，weme会向你发送一条验证短信。");
			((TextView) view.findViewById(R.id.weme_id_text1))
					.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.weme_id_text2))
					.setText("设置安全手机可提升帐号安全性，便捷的找回密码，还可通过手机号进行登录。");
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			setTitle("设置安全手机");
		}

		@Override
		protected View inflateMenuView() {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.weme_phone_verify_menu, null);
			// The whole menu view is the click target; onClick checks the number again rather than
			// relying on the item's enabled state.
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			String phoneNumber = phoneInput.getText().toString().replaceAll(" ",
					"");
			if (RegexUtils.isMobileNumber(phoneNumber)) {
				requestVeryficationCode(phoneNumber);
			} else {
				WindowHelper.showTips(getActivity(), "手机号码格式不正确");
			}
		}
		
		
		// 请求验证码
		public static synchronized void requestVerificationCode(Fragment fragment, final String phoneNumber, final DialogFragment dialog, IHttpClientPost callback){
			// Shared by the entry screen and VerifyingFragment's resend button. The caller
			// supplies the dialog, and its callback must dismiss it on every path, since the user
			// can't close it. The request sends userid, login_token and phone to the URL
			// HttpWrapper.getWhUrl returns for 211.
			PhoneHelper.inputMethodHide(fragment.getActivity());
			dialog.show(fragment.getFragmentManager(),
					dialog.getClass().getSimpleName());

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserHelper.getUserid(fragment.getActivity()));
			map.put("login_token", UserHelper.getLoginToken(fragment.getActivity()));
			map.put("phone", phoneNumber);
			HttpClientEx.hcPost(HttpWrapper.getWhUrl(211),
					map, callback);
		}

		/**
		 * On status 0 the number goes into a new Bundle and VerifyingFragment replaces this
		 * screen. Any other status shows the server's description after CharHelper.sqliteEscape.
		 * An empty reply or bad JSON only dismisses the dialog and gives the user no message.
		 */
		private synchronized void requestVeryficationCode(
				final String phoneNumber) {
			requestVerificationCode(this, phoneNumber, dialog, new IHttpClientPost() {
				
				@Override
				public void hcpoOk(String strOk) {
					dialog.dismissAllowingStateLoss();
					if (!TextUtils.isEmpty(strOk)) {
						try {
							JSONObject json = new JSONObject(strOk);
							if (json.optInt("status") == 0) {
								Bundle args = new Bundle();
								args.putString(KEY_PHONE_NUMBER, phoneNumber);
								enterNextFragment(android.R.id.content,
										VerifyingFragment.newInstance(args),
										false, true);
							} else {
								WindowHelper.showTips(getActivity(), CharHelper.sqliteEscape(json.optString("description")));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void hcpoError(String errorStr) {
					// The error is shown before the dialog is dismissed; both happen on every
					// network failure.
					WindowHelper.showErrorHttpRequest(getActivity(), errorStr);
					dialog.dismissAllowingStateLoss();
				}
			});
		}

		/**
		 * One dialog per fragment, built with it and reused for each request it makes.
		 */
		WeakSpinnerDialogFragment dialog = new WeakSpinnerDialogFragment();

	}

	/**
	 * 
	 * 手机验证（验证手机）
	 */
	public static final class VerifyingFragment extends
			ActionbarBaseFragment implements OnClickListener {

		/**
		 * Timer step and length in seconds; ResendCountDown multiplies both by 1000.
		 */
		private static final int INTERVAL = 1;
		private static final int SECOND_60 = 60 + 30;

		protected static final String TAG = VerifyingFragment.class
				.getSimpleName();

		public static VerifyingFragment newInstance(Bundle args) {
			VerifyingFragment fragment = new VerifyingFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.weme_phone_verify,
					container, false);
			phoneInput = (EditText) view.findViewById(R.id.weme_id_input);
			phoneInput.setHint("验证码");
			// The submit item is enabled only when RegexUtils.isVerifyCode accepts the code with
			// spaces removed.
			phoneInput.addTextChangedListener(new TextWatcherImpl() {

				@Override
				public void afterTextChanged(Editable s) {
					super.afterTextChanged(s);
					((TextView) getView().findViewById(R.id.weme_verify_menu))
							.setEnabled(RegexUtils.isVerifyCode(s.toString()
									.replaceAll(" ", "")));
				}

			});
			resendButton = (Button) view
					.findViewById(R.id.weme_id_resend_verify_code);
			resendButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					synchronized (resendButton) {
						// Resends to the number this screen was opened for, read from its
						// arguments.
						PhoneNumberFragment.requestVerificationCode(VerifyingFragment.this, getArguments().getString(
								KEY_PHONE_NUMBER), dialog, new IHttpClientPost() {

							@Override
							public void hcpoOk(String strOk) {
								// The countdown restarts on any reply before the status is read,
								// so even a rejected resend locks the button again. Unlike the
								// other handlers there is no empty check: an empty reply makes
								// JSONObject throw, and that exception is only printed.
								dialog.dismissAllowingStateLoss();
								countdown.start();
								try {
									JSONObject json = new JSONObject(strOk);
									if(json.optInt("status") == -1) {
										WindowHelper.showTips(getActivity(), CharHelper.sqliteEscape(json.optString("description")));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void hcpoError(String errorStr) {
								dialog.dismissAllowingStateLoss();
								// The button can only be clicked after onFinish, so cancelling
								// here leaves it enabled for another try.
								countdown.cancel();
								WindowHelper.showErrorHttpRequest(getActivity(), errorStr);
							}
						});
					}
				}
			});
			// 倒计时
			countdown = new ResendCountDown(resendButton);
			// Started as the view is built, so the first resend is blocked for the full countdown
			// after the first code was requested.
			countdown.start();
			((TextView) view.findViewById(R.id.weme_id_verify_hint))
					.setTextColor(phoneInput.getHintTextColors());
			((TextView) view.findViewById(R.id.weme_id_verify_hint))
					.setText("输入验证码");
			view.findViewById(R.id.weme_id_verify_hint)
					.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.weme_id_text1))
					.setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.weme_id_text2))
					.setText("根据不同的通信网络情况，验证码到达需要花费一些时间，请耐心等待…");
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			setTitle("填写验证码");
		}

		@Override
		public void onDestroy() {
			// Stops the timer so that it doesn't tick after the fragment is gone; countdown is
			// null only if onCreateView never ran.
			if (countdown != null)
				countdown.cancel();
			super.onDestroy();
		}

		@Override
		protected View inflateMenuView() {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.weme_phone_verify_menu, null);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Only emptiness is checked here; the format rule applies only to the menu item's
			// enabled state.
			String code = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				WindowHelper.showTips(getActivity(), "输入验证码");
				phoneInput.requestFocus();
			} else {
				verifyCode();
			}

		}

		/**
		 * Posts userid, login_token, the phone from the arguments and the trimmed code to the URL
		 * for 212.
		 */
		private synchronized void verifyCode() {
			PhoneHelper.inputMethodHide(getActivity());
			dialog.show(getFragmentManager(), dialog.getClass()
					.getSimpleName());

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserHelper.getUserid(getActivity()));
			map.put("login_token", UserHelper.getLoginToken(getActivity()));
			map.put("phone", getArguments().getString(KEY_PHONE_NUMBER));
			map.put("code", phoneInput.getText().toString().trim());
			HttpClientEx.hcPost(HttpWrapper.getWhUrl(212), map,
					new IHttpClientPost() {

						@Override
						public void hcpoOk(String strOk) {
							dialog.dismissAllowingStateLoss();
							if (!TextUtils.isEmpty(strOk)) {
								try {
									JSONObject json = new JSONObject(strOk);
									// On status 0 the number is saved to both preferences and the
									// user-info row, a local WEME_ACC_PHONE broadcast goes out,
									// and the finish screen gets the same arguments so it can show
									// the number.
									if (json.optInt("status") == 0) {
										// 保存验证的手机号
										UserHelper
												.setWemePhone(
														getActivity(),
														getArguments().getString(KEY_PHONE_NUMBER));
										// The preference gets the full number, as the logins (204,
										// 1401) store it; ChangePhoneFragment masks it for display.
										// The user-info row gets the same number.
										c_db_help_user_info.update_user_one_value(
														getActivity(),
														UserHelper.getUserid(getActivity()),
														"weme_phone",
														getArguments().getString(
														 		KEY_PHONE_NUMBER));
										LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
												.getInstance(getActivity());
										Intent intent = new Intent(
												"WEME_ACC_PHONE");
										localBroadcastManager
												.sendBroadcast(intent);
										LLog.i(TAG, "verify phone number : "
												+ getArguments());
										enterNextFragment(
												android.R.id.content,
												VerifyFinishFragment
														.newInstance(getArguments()),
												false, true);
									} else {
										// Rejections show the server description, escaped the same
										// way as on the other screens.
										WindowHelper.showTips(getActivity(), CharHelper.sqliteEscape(json.optString("description")));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void hcpoError(String errorStr) {
							dialog.dismissAllowingStateLoss();
							WindowHelper.showErrorHttpRequest(getActivity(), errorStr);
						}
					});
		}

		private EditText phoneInput;
		Button resendButton;
		ResendCountDown countdown;

		WeakSpinnerDialogFragment dialog = new WeakSpinnerDialogFragment();

		/**
		 * Holds the button through a WeakReference so that a running timer doesn't keep a
		 * destroyed view alive; each callback does nothing once the button is gone.
		 */
		public static class ResendCountDown extends CountDownTimer {

			private WeakReference<Button> objRef;

			public ResendCountDown(Button button) {
				// The countdown runs 1000 * 90 = 90000 ms and ticks every 1000 ms. The button is
				// disabled at once and on each tick, so a restarted countdown disables it too; only
				// onFinish enables it again.
				super(1000 * SECOND_60, 1000 * INTERVAL);
				objRef = new WeakReference<Button>(button);
				button.setEnabled(false);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				Button btn = objRef.get();
				if (btn != null) {
					btn.setEnabled(false);
					// Shows whole seconds left, rounded down: at 89500 ms the text gets 89.
					btn.setText(btn.getContext().getString(
							R.string.weme_phone_verify_countdown,
							millisUntilFinished / 1000));
				}
			}

			@Override
			public void onFinish() {
				Button btn = objRef.get();
				if (btn != null) {
					btn.setEnabled(true);
					// Only here does the button become clickable again, now labelled for
					// resending.
					btn.setText("重新发送");
				}
			}
		}
	}

	/**
	 * 更换手机号
	 */
	public static class ChangePhoneFragment extends ActionbarBaseFragment
			implements OnClickListener {

		protected static final String TAG = ChangePhoneFragment.class
				.getSimpleName();

		public static ChangePhoneFragment newInstance(Bundle args) {
			ChangePhoneFragment fragment = new ChangePhoneFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Read in onCreate, so the arguments must carry KEY_PHONE_NUMBER;
			// formatMobileNumber344Hidden with true builds the label shown above the inputs.
			phoneNumber = getArguments().getString(KEY_PHONE_NUMBER);
			hidenPhoneNumber = RegexUtils.formatMobileNumber344Hidden(
					phoneNumber, true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.weme_phone_verify_change,
					container, false);
			((TextView) view.findViewById(R.id.weme_id_verified_phone))
					.setText(getString(R.string.weme_phone_verify,
							hidenPhoneNumber.toString()));
			currentPhoneInput = (EditText) view
					.findViewById(R.id.weme_id_current_phone);
			currentPhoneInput.addTextChangedListener(watcher);
			changedPhoneInput = (EditText) view
					.findViewById(R.id.weme_id_change_phone);
			changedPhoneInput.addTextChangedListener(watcher);
			return view;
		}

		/**
		 * One watcher serves both inputs and reads both fields, which onCreateView sets before
		 * attaching it. The menu item is enabled only when both numbers, with spaces removed, pass
		 * isMobileNumber; both values are logged on each change.
		 */
		private TextWatcher watcher = new Phone344TextWatcherImpl() {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				LLog.i(TAG,
						currentPhoneInput.getText().toString()
								+ ":"
								+ RegexUtils.isMobileNumber(currentPhoneInput
										.getText().toString()
										.replaceAll(" ", "")));
				LLog.i(TAG,
						changedPhoneInput.getText().toString()
								+ ":"
								+ RegexUtils.isMobileNumber(changedPhoneInput
										.getText().toString()
										.replaceAll(" ", "")));
				((TextView) getView().findViewById(R.id.weme_verify_menu))
						.setEnabled(RegexUtils.isMobileNumber(currentPhoneInput
								.getText().toString().replaceAll(" ", ""))
								&& RegexUtils
										.isMobileNumber(changedPhoneInput
												.getText().toString()
												.replaceAll(" ", "")));
			}

		};

		private EditText currentPhoneInput;
		private EditText changedPhoneInput;
		private String phoneNumber;
		private String hidenPhoneNumber;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			setTitle("更换安全手机");
		}

		@Override
		protected View inflateMenuView() {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.weme_phone_verify_menu, null);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Replacing the single-space literal gives the same result as the replaceAll calls
			// elsewhere. The current number is checked first, and focus moves to the first field
			// that fails.
			String currentNumber = currentPhoneInput.getText().toString()
					.replace(" ", "");
			String changeNumber = changedPhoneInput.getText().toString()
					.replace(" ", "");
			if (!RegexUtils.isMobileNumber(currentNumber)) {
				currentPhoneInput.requestFocus();
				WindowHelper.showTips(getActivity(), "手机格式不正确");
			} else if (!RegexUtils.isMobileNumber(changeNumber)) {
				changedPhoneInput.requestFocus();
				WindowHelper.showTips(getActivity(), "手机格式不正确");
			} else {
				changeVerifyPhoneNumber(currentNumber, changeNumber);
			}
		}

		private void changeVerifyPhoneNumber(final String currentNumber,
				final String changeNumber) {
			PhoneHelper.inputMethodHide(getActivity());
			dialog.show(getFragmentManager(), dialog.getClass()
					.getSimpleName());

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserHelper.getUserid(getActivity()));
			// Posts userid, old_phone, new_phone and login_token to the URL for 217.
			map.put("old_phone", currentNumber);
			map.put("new_phone", changeNumber);
			map.put("login_token", UserHelper.getLoginToken(getActivity()));
			HttpClientEx.hcPost(HttpWrapper.getWhUrl(217),
					map, new IHttpClientPost() {

						@Override
						public void hcpoOk(String strOk) {
							dialog.dismissAllowingStateLoss();
							if (!TextUtils.isEmpty(strOk)) {
								try {
									JSONObject json = new JSONObject(strOk);
									if (json.optInt("status") == 0) {
										// The new number overwrites KEY_PHONE_NUMBER in this
										// fragment's own arguments, which came from the intent
										// extras. That same bundle goes on to VerifyingFragment,
										// so resending, verifying and the finish screen all use
										// the new number.
										Bundle bundle = getArguments();
										bundle.putString(KEY_PHONE_NUMBER,
												changeNumber);
										enterNextFragment(
												android.R.id.content,
												VerifyingFragment.newInstance(getArguments()),
												false, true);
									} else if(json.optInt("status") == -1) {
										WindowHelper.showTips(getActivity(), CharHelper.sqliteEscape(json.optString("description")));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void hcpoError(String errorStr) {
							dialog.dismissAllowingStateLoss();
							WindowHelper.showErrorHttpRequest(getActivity(), errorStr);
						}
					});
		}

		WeakSpinnerDialogFragment dialog = new WeakSpinnerDialogFragment();

	}

	/**
	 * 验证完成
	 * 
	 */
	public static class VerifyFinishFragment extends ActionbarBaseFragment
			implements OnClickListener {

		public static VerifyFinishFragment newInstance(Bundle args) {
			VerifyFinishFragment fragment = new VerifyFinishFragment();
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.weme_phone_verify_finish,
					container, false);
			((TextView) view.findViewById(R.id.weme_id_verified_phone))
					.setText(getString(R.string.weme_phone_verified,
							RegexUtils.formatMobileNumber344Hidden(
									getArguments().getString(KEY_PHONE_NUMBER),
									false)));
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			setTitle("安全手机设置成功");
		}

		@Override
		protected View inflateMenuView() {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.weme_phone_verify_menu, null);
			// Uses the same menu layout as the other screens, restyled and relabelled as the done
			// button.
			view.setBackgroundResource(R.drawable.weme_actionbar_item_background_select);
			((TextView) view.findViewById(R.id.weme_verify_menu)).setText("完成");
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			// Finishing the activity ends the flow; no result is set for the caller.
			getActivity().finish();
		}
	}

	/**
	 * 伪模态验证框
	 * 
	 */
	public static class WeakSpinnerDialogFragment extends DialogFragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Retained across configuration changes, so the same dialog fragment survives them.
			setRetainInstance(true);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = c_my_dialog.getWeakSpinnerDialog(getActivity());
			// Neither back nor an outside tap closes it, so it stays up until a request callback
			// calls dismissAllowingStateLoss. That call works even when the reply arrives after
			// the activity has saved its state.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}
	}

}
