/*
 * Settings screen shown as a menu fragment: it displays the current user's nickname, avatar and
 * account line, and binds four toggle rows whose changes are written to preferences and recorded
 * through UserOperationDao. onActivityCreated runs init to find views and attach listeners, then
 * initData to load the toggle states, then registers a local broadcast receiver that reruns init
 * on account-bind and user-info broadcasts. The exit row opens a choice dialog for switching or
 * leaving the account, and the handler clears the stored account data and rebuilds the screen. The
 * dialog field is shared by the choice dialog and the spinner helpers, and is nulled after each
 * dismiss so that a fresh dialog is built next time.
 */
package com.oblalio.sdk.home;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.helper.ActivityStackHelper;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.utils.PreferencesUtils;

public class SettingFragment extends BaseMenuFragment {

	private ImageView headImg;
	private TextView nickNameTex, wemeNameTex;
	/**
	 * exitLogin is the logout row; init shows it only when an account name is stored and the
	 * account feature is not disabled.
	 */
	private View infoSettingView, exitLogin, aboutBtn, accView;
	private View headphoneBtn;
	private View discussMsgSoundBtn;
	private View discussMsgShakeBtn;
	private View dnaBtn;

	private CheckBox headphoneCheck;
	private CheckBox discussMsgSoundCheck;
	private CheckBox discussMsgShakeCheck;
	private CheckBox dnaCheck;
    private static final int MSG_CLEAR_WEME_ACCOUNT = 1;
	private static final int MSG_SHOW_DIALOG = 2;
	private static final int MSG_DISMISS_DIALOG = 3;
	/**
	 * Holds whichever dialog is currently built; null means none is held.
	 */
	private c_my_dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.weme_setting_fragment, container, false);
		return view;
	}

	/**
	 * init must run before initData because initData sets check states on CheckBox fields that
	 * init looks up; the other order would use null fields.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		initData();
		initReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.unregisterReceiver(receiver);
		}
	}

	/**
	 * Both actions go to the same receiver, so either broadcast rebuilds the screen through init.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter("WEME_ACC_BIND");
		filter.addAction("WEME_UPDATE_USER_INFO");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				receiver, filter);
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			init();
		}
	};

	/**
	 * Reads every view through getView(), so the fragment's view must exist. It runs from
	 * onActivityCreated, the receiver and the handler; each call finds the views again, replaces
	 * their listeners and reads the account name afresh.
	 */
	private void init() {
		// Captured once per init call and used by the info-row click below, so it stays current
		// only because account broadcasts rerun init.
		final String wemeAcc = UserHelper.getWemeAccount(getActivity());
		exitLogin = getView().findViewById(R.id.weme_ll_setting_exit_login);
		infoSettingView = getView().findViewById(R.id.weme_setting_info_layout);
		infoSettingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is true when the account feature is disabled, and then the editor opens
				// even with no account name; with the feature on and an empty name, the
				// register/login screen opens with mode 0 instead.
				final boolean isWemeAcc = DisableHelper.isDisabled(
						getActivity(), "DISABLE_ACCOUNT");
				if (!isWemeAcc && TextUtils.isEmpty(wemeAcc)) {
					EnterActivityHelper.openRegisterAndLginActivity(
							getActivity(), 0, false);
					return;
				}
				EnterActivityHelper.enterEditingUserinfo(getActivity(), false,
						UserHelper.getUserid(getActivity()));
			}
		});

		nickNameTex = (TextView) getView().findViewById(
				R.id.weme_setting_nickname_tex);
		wemeNameTex = (TextView) getView().findViewById(
				R.id.weme_setting_wemename_tex);
		headImg = (ImageView) getView().findViewById(
				R.id.weme_setting_head_img);

		nickNameTex.setText(UserHelper.getNickname(getActivity()));
		accView = getView().findViewById(R.id.weme_setting_info_tex);
		// Hidden first so that the disabled branch below, which does not touch it, leaves it
		// hidden.
		exitLogin.setVisibility(View.GONE);
		boolean isWemeAcc = DisableHelper.isDisabled(getActivity(),
				"DISABLE_ACCOUNT");
		// Three cases: feature disabled hides the account text and the prompt view; an empty name
		// shows the unset label and the prompt; a stored name shows it together with the exit row.
		if (isWemeAcc) {
			wemeNameTex.setVisibility(View.GONE);
			accView.setVisibility(View.GONE);
		} else {
			if (TextUtils.isEmpty(wemeAcc)) {
				wemeNameTex.setText("weme帐号:未设置");
				accView.setVisibility(View.VISIBLE);
				exitLogin.setVisibility(View.GONE);
			} else {
				exitLogin.setVisibility(View.VISIBLE);
				wemeNameTex.setText("weme帐号:" + wemeAcc);
				accView.setVisibility(View.GONE);
			}
		}
		// The avatar URL goes through CharHelper.convertUrl with a 64dp square converted to pixels
		// for the current screen, and the loader uses the male-user image options.
		ImageLoader.getInstance().displayImage(
				CharHelper.convertUrl(UserHelper.getHeadUrl(getActivity()),
						PhoneHelper.screenDpToPx(getActivity(), 64.0F),
						PhoneHelper.screenDpToPx(getActivity(), 64.0F)),
				headImg, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));

		headphoneBtn = getView().findViewById(R.id.weme_setting_headphone);
		// Only a row that the layout left visible is hidden when chat is disabled; a row already
		// hidden stays as it is.
		if (headphoneBtn.getVisibility() == View.VISIBLE
				&& DisableHelper
						.isDisabled(getActivity(), "DISABLE_CHAT")) {
			headphoneBtn.setVisibility(View.GONE);
		}
		headphoneCheck = (CheckBox) getView().findViewById(
				R.id.weme_setting_headphone_check);
		// Tapping the row toggles its checkbox, so the checkbox listener below does the work
		// whether the row or the box is tapped; the other three rows follow the same pattern.
		headphoneBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				headphoneCheck.setChecked(!headphoneCheck.isChecked());
			}
		});

		headphoneCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The operation code is recorded before the preference write, on every
						// change in either direction.
						UserOperationDao.save2DBEX(getActivity(), 6002);
						if (isChecked) {
							PreferencesUtils.setBoolean(getActivity(),
									"is_headphone_sound", true);
						} else {
							PreferencesUtils.setBoolean(getActivity(),
									"is_headphone_sound", false);
						}
					}
				});

		discussMsgSoundBtn = getView()
				.findViewById(R.id.weme_setting_discuss_sound);
		discussMsgSoundCheck = (CheckBox) getView().findViewById(
				R.id.weme_setting_discuss_sound_check);
		discussMsgSoundBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				discussMsgSoundCheck.setChecked(!discussMsgSoundCheck
						.isChecked());
			}
		});

		discussMsgSoundCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The stored value is inverted: a checked box writes empty strings, an
						// unchecked one writes the user id with "ok" appended, so user id 123
						// gives "123ok". The global key and the session key always get the same
						// value.
						if (isChecked) {
							PreferencesUtils.setString(getActivity(),
									"is_message_show", "");
							PreferencesUtils.setString(getActivity(),
									"is_message_show_session", "");
						} else {
							PreferencesUtils.setString(getActivity(),
									"is_message_show",
									UserHelper.getUserid(getActivity()) + "ok");
							PreferencesUtils
									.setString(
											getActivity(),
											"is_message_show_session",
											UserHelper.getUserid(getActivity())
													+ "ok");
						}
						UserOperationDao.save2DBEX(getActivity(), 6004);
					}
				});

		discussMsgShakeBtn = getView().findViewById(
				R.id.weme_setting_discuss_shake);
		discussMsgShakeCheck = (CheckBox) getView().findViewById(
				R.id.weme_setting_discuss_shake_check);
		discussMsgShakeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				discussMsgShakeCheck.setChecked(!discussMsgShakeCheck
						.isChecked());
			}
		});

		discussMsgShakeCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Same encoding as the sound toggle, applied to the voice keys: checked
						// clears them, unchecked stores the user id plus "ok".
						if (isChecked) {
							PreferencesUtils.setString(getActivity(),
									"is_voice_show", "");
							PreferencesUtils.setString(getActivity(),
									"is_voice_show_session", "");
						} else {
							PreferencesUtils
									.setString(
											getActivity(),
											"is_voice_show",
											UserHelper.getUserid(getActivity())
													+ "ok");
							PreferencesUtils
									.setString(
											getActivity(),
											"is_voice_show_session",
											UserHelper.getUserid(getActivity())
													+ "ok");
						}
						UserOperationDao.save2DBEX(getActivity(), 6005);
					}
				});

		dnaBtn = getView().findViewById(R.id.weme_setting_dna);
		dnaCheck = (CheckBox) getView().findViewById(R.id.weme_setting_dna_check);
		dnaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dnaCheck.setChecked(!dnaCheck.isChecked());
			}
		});
		dnaCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Appends a digit after the id and "ok": for user id 123, checked stores "123ok2"
				// and unchecked stores "123ok0".
				if (isChecked) {
					PreferencesUtils.setString(getActivity(),
							"is_message_need_show_type", UserHelper.getUserid(getActivity()) + "ok" + 2);
				} else {
					PreferencesUtils.setString(getActivity(),
							"is_message_need_show_type", UserHelper.getUserid(getActivity()) + "ok" + 0);
				}
				UserOperationDao.save2DBEX(getActivity(), 6006);
			}
		});
		
		aboutBtn = getView().findViewById(R.id.weme_setting_about);
		aboutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getActivity(), AboutActivity.class);
				// The operation code is recorded after the about screen has been started.
				WindowHelper.enterNextActivity(getActivity(), i);

				UserOperationDao.save2DBEX(getActivity(), 6008);
			}
		});

		exitLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
		});
	}

	/**
	 * Reloads only the toggle states when the menu closes; the account line is refreshed only by
	 * init.
	 */
	@Override
	protected void onClosed() {
		super.onClosed();
		initData();
	}

	private void initData() {
		// Because init has already attached the checkbox listeners, these setChecked calls fire
		// them whenever the loaded value differs from the box's current state, which rewrites the
		// same preferences and records the operation codes.
		discussMsgSoundCheck.setChecked(PhoneHelper
				.isNeedShowVoice(getActivity()));
		discussMsgShakeCheck.setChecked(PhoneHelper
				.isNeedVibrate(getActivity()));

		headphoneCheck.setChecked(PhoneHelper.isHeadphone(getActivity()));
		// The box is checked only when the helper returns "2"; any other value unchecks it.
		if(PhoneHelper.isShowMessage(getActivity()).equals("2")){
			dnaCheck.setChecked(true);
		}else{
			dnaCheck.setChecked(false);
		}
	}

	@Override
	public View onBarViewCreate() {
		final View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.weme_h_setting_bar, null);
		// The close button casts the host activity to HomeNewActivity, so this bar works only
		// inside that activity.
		view.findViewById(R.id.weme_id_setting_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((HomeNewActivity) getActivity()).backToGame();
					}
				});
		return view;
	}

	/**
	 * Reuses the held dialog when the field is set; both item handlers dismiss it and null the
	 * field, so the next open builds a fresh one. The layout's three items are repurposed: the
	 * copy item becomes the switch-account choice, the delete item the exit choice, and the report
	 * item is hidden.
	 */
	private void showSelectDialog() {
		if (null == dialog) {
			dialog = new c_my_dialog(getActivity(),
					R.layout.weme_comm_item_long_press_dialog);
			dialog.set_show_in_middle();
		}
		final LinearLayout copyTxtItem = (LinearLayout) dialog
				.findViewById(R.id.weme_ll_comm_copy_txt_item);
		TextView copyTxt = (TextView) dialog
				.findViewById(R.id.weme_tv_comm_copy_txt);
		copyTxt.setText("切换帐号");
		final LinearLayout deleteItem = (LinearLayout) dialog
				.findViewById(R.id.weme_ll_comm_delete_reply_item);
		TextView deleteLogin = (TextView) dialog
				.findViewById(R.id.weme_tv_comm_delete_txt);
		deleteLogin.setText(R.string.weme_exit_long);
		final LinearLayout reportItem = (LinearLayout) dialog
				.findViewById(R.id.weme_ll_comm_report_reply_item);
		reportItem.setVisibility(View.GONE);
		deleteItem.setVisibility(View.VISIBLE);
		copyTxtItem.setVisibility(View.VISIBLE);
		String gameId = UserHelper.getGameId(getActivity());
		String oldgameId = UserHelper.getGameIdByOld(getActivity());
		if (gameId.equals(oldgameId)) {// 登录账号与游戏账号相同 不能退出
			deleteItem.setVisibility(View.GONE);
		}
		copyTxtItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the register/login screen with mode 2, then drops the dialog.
				EnterActivityHelper.openRegisterAndLginActivity(getActivity(),
						2, false);
				dialog.dismiss();
				dialog = null;
			}
		});
		deleteItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The logout runs before the dialog is dismissed and the field is cleared.
				exitLogin();
				dialog.dismiss();
				dialog = null;
			}
		});
		if (null != dialog && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Shows a tip and clears both stored game ids before notifying CallbackManager. When
	 * onAccountUnbind returns false, the SDK is restarted through ActivityStackHelper; otherwise
	 * nothing more happens here.
	 */
	private void exitLogin() {
		WindowHelper.showTips(getActivity(), "已退出");
		UserHelper.setGameId(getActivity(), "");
		UserHelper.setGameIdByOld(getActivity(), "");
		 boolean isRunningInBack = CallbackManager.getInstance()
		 .onAccountUnbind();
		 if (!isRunningInBack) {
			 ActivityStackHelper.getInstance().restartSDK();
		 }
	}

	/**
	 * Message codes: MSG_CLEAR_WEME_ACCOUNT clears the account locally and in the user table, then
	 * rebuilds the view; MSG_SHOW_DIALOG shows the spinner dialog; MSG_DISMISS_DIALOG dismisses it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_CLEAR_WEME_ACCOUNT:

				// Clears the preference values first, then the same three columns in the user
				// table for the current user id, so both stores end up empty.
				UserHelper.setWemeAccount(getActivity(), "");
				UserHelper.setWemeEmail(getActivity(), "");
				UserHelper.setWemePhone(getActivity(), "");
				UserHelper.setVerifiedEmail(getActivity(), false);
				UserHelper.setGameId(getActivity(), "");
				String userID = UserHelper.getUserid(getActivity());
				c_db_help_user_info.update_user_one_value(getActivity(),
						userID, "weme_account", "");
				c_db_help_user_info.update_user_one_value(getActivity(),
						userID, "weme_email", "");
				c_db_help_user_info.update_user_one_value(getActivity(),
						userID, "weme_phone", "");
				// Rebuilding with the now-empty account shows the unset label and hides the exit
				// row.
				init();
				break;
			case MSG_SHOW_DIALOG:
				showDialog();
				break;

			case MSG_DISMISS_DIALOG:
				dismissDialog();
				break;

			}
		}
	};

	private void showDialog() {
		if (null == dialog) {
			// Builds a spinner only when the field is empty; otherwise the dialog already held is
			// shown.
			dialog = c_my_dialog.getWeakSpinnerDialog(getActivity());
		}
		WindowManager.LayoutParams attr = dialog.getWindow().getAttributes();
		dialog.getWindow().setAttributes(attr);
		dialog.show();
	}

	private void dismissDialog() {
		// Nulling the field after dismiss lets both showDialog and showSelectDialog build a new
		// dialog next time.
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
