/*
 * Shows the signed-in user's profile (avatar, nickname, gender, account, security state and game
 * role name) and lets the user change the avatar, nickname and gender. Edits go to the server
 * through AccountHttp. On success the code sends a local WEME_UPDATE_USER_INFO broadcast, and this
 * page's own receiver catches it, re-reads userInfo and redraws through setData. A new avatar
 * arrives as a WEME_CUT_PHOTO broadcast carrying a cropped file path; the file is uploaded, and
 * the URL from the reply is passed to updateHeadUrl. With the is_game extra the page skips its
 * click listeners and goes straight to the image picker. It then reports the new head through
 * CallbackManager and closes after the upload succeeds or fails, or when the user returns without
 * picking.
 */
package com.oblalio.sdk.activity.user;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.account.AccountsActivity;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.activity.photo_gallery.Weme_MainTopicSelectImageActivity;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.external.CallbackManager;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.helper.http.account.AccountHttp;
import com.oblalio.sdk.interfaces.IAsyncCallback;
import com.oblalio.sdk.interfaces.IHttpClientUploadingStatus;
import com.oblalio.sdk.utils.LLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人信息主页
 * 
 */
public class Weme_EditingUserInfoActivity extends BaseFragmentActivity {

	private TextView showSetSecuriyTv;
	private TextView userNackTv, wemeAccountNumberTv, userSexTv;
	private ImageView userHeadImg, userSexIconImg;
	/**
	 * Avatar display options, taken once in initView from the TYPE_USER_MALE preset and reused on
	 * every redraw.
	 */
	private DisplayImageOptions optionsHead;
	/**
	 * Read from the editing_usesrid extra in initData; the receiver reuses it to re-fetch the same
	 * user on each refresh.
	 */
	private String userId;
	private Context mContext;
	private RelativeLayout accountNumberItem, accountNumberOrSecurity;
	/**
	 * Replaced on each refresh broadcast. setData and both edit dialogs dereference it, so it must
	 * be non-null before they run.
	 */
	private BeanUserInfoOneItem userInfo;

	/**
	 * Optional target path from the game_head_path extra; after a successful game-mode upload, the
	 * cropped file is copied here.
	 */
	private String gameHeadPath;
	/**
	 * Set only when a cropped file exists and its upload starts. onRestart uses it in game mode to
	 * tell "came back with a photo" from "came back without one".
	 */
	private boolean isUpload;
	private boolean isGame;

	/**
	 * Registered in initReceiver and unregistered in onDestroy, both through
	 * LocalBroadcastManager, so it only hears broadcasts sent inside this app process.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any of these five actions triggers a full re-read and redraw. This includes the
			// WEME_UPDATE_USER_INFO that this page's own submit callbacks send on success.
			if ("WEME_UPDATE_USER_INFO".equals(intent.getAction()) || "WEME_ACC_BIND".equals(intent.getAction()) || "WEME_ACC_EMAIL".equals(intent.getAction()) || "WEME_ACC_PHONE".equals(intent.getAction()) || "WEME_ACC_EMAIL_VERIFIED".equals(intent.getAction())) {
				LLog.d("ybd", "收到广播=" + intent.getAction());
				userInfo = c_db_help_user_info.user_get_info(mContext, userId);
				setData();
			} else if ("WEME_CUT_PHOTO".equals(intent.getAction())) {
				final String headLocal = intent.getStringExtra("crop_finish_image_path");
				// Wraps the upload in the shared simple callback: onFailure on upload error, and
				// onSuccess as soon as any reply body arrives, before the body is checked.
				final IAsyncCallback callback = new HttpSimpleAsyncCallback(mContext, true);
				if (!TextUtils.isEmpty(headLocal)) {
					File file = new File(headLocal);
					// A missing path or a directory is ignored silently: no upload, no tip, and
					// isUpload stays false.
					if (file.exists() && file.isFile()) {
						isUpload = true;
						HttpClientEx.hc_post_file(headLocal, new IHttpClientUploadingStatus() {
							@Override
							public void hcusUploadingError(Object arg0) {
								callback.onFailure();
								WindowHelper.showTips(mContext, "修改失败");
								if (isGame) {
									finish();
								}
							}

							@Override
							public void hcusUploadingCompleted(String responseBody, Object arg1) {
								callback.onSuccess();
								try {
									// The reply must look like {"content":{"url":"..."}}. A
									// missing content object, an empty url or unparsable JSON all
									// fall through to the failure tip below.
									JSONObject jsonObj = new JSONObject(responseBody);
									JSONObject content = jsonObj.optJSONObject("content");
									String url = content == null ? "" : content.optString("url");
									if (!TextUtils.isEmpty(url)) {
										updateHeadUrl(headLocal, url);
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Reached only when no usable URL was found; in game mode the page
								// closes, just as on an upload error.
								WindowHelper.showTips(mContext, "修改失败");
								if (isGame) {
									finish();
								}
							}

							// Upload progress is ignored.
							@Override
							public void hcusUploading(Long arg0, Long arg1, Object arg2) {
							}
						}, null);
					}
				}
			}
		}
	};

	/**
	 * Starts true. submitNickName, submitUserSex and updateHeadUrl call updateWemeInfo only when
	 * this is false and a Weme account is stored; otherwise they call updateUserInfo.
	 */
	private boolean isAccountSycn = true;

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_iv_editing_user_info_app_icon_img;
	}

	/**
	 * The order matters. The layout must be set before initView finds the views, and setData in
	 * initData writes into those views. The receiver is registered before modifyHeadClick opens
	 * the picker, so the crop broadcast that comes back is caught.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			isGame = getIntent().getBooleanExtra("is_game", false);
		}
		gameHeadPath = getIntent().getStringExtra("game_head_path");
		mContext = this;
		setContentView(R.layout.weme_editing_user_info_activity);
		initView();
		initData();
		initReceiver();
		// In game mode no row is clickable, and the picker opens at once.
		if (!isGame) {
			initEventListeners();
		}
		if (isGame) {
			modifyHeadClick();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isGame) {
			if (!isUpload) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != receiver)
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter("WEME_ACC_BIND");
		filter.addAction("WEME_CUT_PHOTO");
		filter.addAction("WEME_UPDATE_USER_INFO");
		filter.addAction("WEME_ACC_EMAIL");
		filter.addAction("WEME_ACC_EMAIL_VERIFIED");
		filter.addAction("WEME_ACC_PHONE");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(receiver, filter);
	}

	/**
	 * The role row shows the game nickname and is hidden when there is none. The DISABLE_ACCOUNT
	 * switch hides both account rows and their divider.
	 */
	private void initView() {
		optionsHead = ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE);

		userHeadImg = (ImageView) findViewById(R.id.weme_iv_editing_user_info_head);
		userNackTv = (TextView) findViewById(R.id.weme_tv_editing_user_info_nick_name_txt);

		userSexTv = (TextView) findViewById(R.id.weme_tv_editing_user_info_sex_txt);
		userSexIconImg = (ImageView) findViewById(R.id.weme_iv_editing_user_info_sex_icon);

		wemeAccountNumberTv = (TextView) findViewById(R.id.weme_tv_editing_user_info_account_number_txt);
		showSetSecuriyTv = (TextView) findViewById(R.id.weme_tv_editing_user_info_account_number_or_security_txt);
		accountNumberItem = (RelativeLayout) findViewById(R.id.weme_rl_editing_user_info_account_number_item);
		accountNumberOrSecurity = (RelativeLayout) findViewById(R.id.weme_rl_editing_user_info_account_number_or_security_item);

		TextView roleName = (TextView) findViewById(R.id.weme_tv_editing_user_info_role_name_txt);
		String gameNickname = UserHelper.getNicknameByGame(this);
		if (!TextUtils.isEmpty(gameNickname)) {
			roleName.setText(gameNickname);
		} else {
			findViewById(R.id.weme_rl_editing_user_role_item).setVisibility(View.GONE);
		}

		if (DisableHelper.isDisabled(this, "DISABLE_ACCOUNT")) {
			accountNumberItem.setVisibility(View.GONE);
			accountNumberOrSecurity.setVisibility(View.GONE);
			findViewById(R.id.weme_h_divider).setVisibility(View.GONE);
		} else {
			accountNumberItem.setVisibility(View.VISIBLE);
			accountNumberOrSecurity.setVisibility(View.VISIBLE);
			findViewById(R.id.weme_h_divider).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * userId must be set before the lookup; setData then needs the views from initView.
	 */
	private void initData() {
		userId = getIntent().getStringExtra("editing_usesrid");
		userInfo = c_db_help_user_info.user_get_info(mContext, userId);
		setData();
	}

	/**
	 * Draws nothing in game mode. Otherwise it fills every row from userInfo and from the phone
	 * and email stored through UserHelper.
	 */
	private void setData() {
		if (!isGame) {
			String headUrl = CharHelper.headUrl(mContext, userInfo.get_pic_for_user_avatar());
			ImageLoader.getInstance().displayImage(headUrl, userHeadImg, optionsHead);

			// Trimmed for display only; the dialog pre-fills the untrimmed value.
			userNackTv.setText(userInfo.get_nickname().trim());

			if (!DisableHelper.isDisabled(this, "DISABLE_ACCOUNT")) {
				// The security row is shown only when an account exists. With no account, the
				// label shows the not-logged-in text and the row is hidden again on every refresh.
				if (TextUtils.isEmpty(userInfo.getWemeAccount())) {
					wemeAccountNumberTv.setText("未登录");
					accountNumberOrSecurity.setVisibility(View.GONE);
				} else {
					wemeAccountNumberTv.setText(userInfo.getWemeAccount());
					accountNumberOrSecurity.setVisibility(View.VISIBLE);
				}
			} else {
				accountNumberOrSecurity.setVisibility(View.GONE);
			}

			// Gender "0" is shown as male and "1" as female. Any other value leaves the icon and
			// text as they were.
			if ("0".equals(userInfo.get_gender())) {
				userSexIconImg.setImageResource(R.drawable.weme_setting_sex_body_img);
				userSexTv.setText(R.string.weme_str_user_male);
			} else if ("1".equals(userInfo.get_gender())) {
				userSexIconImg.setImageResource(R.drawable.weme_setting_sex_girl_img);
				userSexTv.setText(R.string.weme_str_user_women);
			}

			// Neither phone nor email stored gives the prompt colour. Both stored with a verified
			// email gives the button colour and the completed text. Both stored but unverified, or
			// only one of the two stored, gives gray.
			if (TextUtils.isEmpty(UserHelper.getWemePhone(mContext)) && TextUtils.isEmpty(UserHelper.getWemeEmail(mContext))) {
				showSetSecuriyTv.setTextColor(mContext.getResources().getColor(R.color.weme_font_color_prompt));
			} else if (!TextUtils.isEmpty(UserHelper.getWemePhone(mContext)) && !TextUtils.isEmpty(UserHelper.getWemeEmail(mContext))) {
				if (UserHelper.isVerifiedEmail(mContext)) {
					showSetSecuriyTv.setTextColor(mContext.getResources().getColor(R.color.weme_login_btn_bg));
					showSetSecuriyTv.setText("已完成");
				} else {
					showSetSecuriyTv.setTextColor(mContext.getResources().getColor(R.color.weme_color_aaaaaa));
				}
			} else {
				showSetSecuriyTv.setTextColor(mContext.getResources().getColor(R.color.weme_color_aaaaaa));
			}
		}
	}

	/*-------------------------头像操作---------------------------*/
	/**
	 * 更新用户头像
	 * 
	 * @param local
	 * @param url
	 */
	private void updateHeadUrl(final String local, final String url) {
		if (!TextUtils.isEmpty(UserHelper.getWemeAccount(mContext)) && !isAccountSycn) {
			AccountHttp.updateWemeInfo(mContext, url, "", "", new HttpSimpleAsyncCallback(mContext, true) {

				@Override
				public void onSuccess(Object... args) {
					super.onSuccess(args);
					WindowHelper.showTips(mContext, "修改成功");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("WEME_UPDATE_USER_INFO"));
				}

				@Override
				public void onFailure(Object... args) {
					super.onFailure(args);
					WindowHelper.showTips(mContext, "修改失败");
				}
			});
		} else {
			AccountHttp.updateUserInfo(mContext, null, null, url, null, null, new HttpSimpleAsyncCallback(mContext, true) {

				@Override
				public void onSuccess(Object... args) {
					super.onSuccess();
					WindowHelper.showTips(mContext, "修改成功");

					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("WEME_UPDATE_USER_INFO"));

					// In game mode the head is reported to the game and the page closes. For
					// example, if gameHeadPath is set and the copy succeeds, onModifyHead gets
					// gameHeadPath; if the copy fails or no path was given, it gets the original
					// crop path.
					if (isGame) {
						String localHead = local;
						if (!TextUtils.isEmpty(gameHeadPath)) {
							File sourceFile = new File(local);
							File dest = new File(gameHeadPath);
							if (FileHelper.CopySdcardFile(sourceFile, dest, true)) {
								localHead = gameHeadPath;
							}
						}
						CallbackManager.getInstance().onModifyHead(localHead, url);
						Weme_EditingUserInfoActivity.this.finish();
					}
				}

				@Override
				public void onFailure(Object... args) {
					super.onFailure(args);
					WindowHelper.showTips(mContext, "修改失败");
					// A failed save closes the page in game mode as well, so the game side is
					// never left waiting on an open page.
					if (isGame) {
						Weme_EditingUserInfoActivity.this.finish();
					}
				}
			});
		}
	}

	/**
	 * Opens the picker in single-image mode with crop type "0" when head editing is enabled, or
	 * always in game mode. The result does not come back as an activity result but as the
	 * WEME_CUT_PHOTO broadcast handled by the receiver.
	 */
	private void modifyHeadClick() {
		if (UserHelper.isHeadUrlEnable(mContext) || isGame) {
			Intent headCodeImg = new Intent(this, Weme_MainTopicSelectImageActivity.class);
			headCodeImg.putExtra("img_crop_type", "0");
			headCodeImg.putExtra("is_single", true);
			startActivity(headCodeImg);
		}
	}

	/*-------------------------事件监听---------------------------*/
	private void initEventListeners() {

		findViewById(R.id.weme_rl_editing_user_info_title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		findViewById(R.id.weme_rl_editing_user_info_head_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyHeadClick();
			}
		});

		findViewById(R.id.weme_rl_editing_user_info_nick_name_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserHelper.isNicknameEnable(mContext)) {
					showUpdateNickNameDialog();
				}
			}
		});

		// Acts only when the user has no account: it opens register/login. With an account the row
		// does nothing.
		accountNumberItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(userInfo.getWemeAccount())) {
					EnterActivityHelper.openRegisterAndLginActivity(Weme_EditingUserInfoActivity.this, 0, false);
				}
			}
		});

		findViewById(R.id.weme_rl_editing_user_info_user_sex_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UserHelper.isGenderEnable(mContext)) {
					showUpdateUserSexDialog();
				}
			}
		});

		// The role row only displays the game nickname; its listener is empty.
		findViewById(R.id.weme_rl_editing_user_role_item).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Opens AccountsActivity through WindowHelper; the row is visible only when an account
		// exists and DISABLE_ACCOUNT is off.
		accountNumberOrSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AccountsActivity.class);
				WindowHelper.enterNextActivity(Weme_EditingUserInfoActivity.this, intent);
			}
		});
	}

	/*-------------------------昵称修改---------------------------*/
	private void showUpdateNickNameDialog() {
		// Puts the current nickname in an edit field with the cursor at its end; a null or empty
		// nickname puts the cursor at 0.
		View dialogView = LayoutInflater.from(mContext).inflate(R.layout.weme_session_chat_set_update_session_name_dialog, null);

		final EditText mEditText = (EditText) dialogView.findViewById(R.id.weme_id_dialog_et_content);
		mEditText.setText(userInfo.get_nickname());
		mEditText.setSelection(TextUtils.isEmpty(userInfo.get_nickname()) ? 0 : userInfo.get_nickname().length());

		final Dialog dialog = new CustomDialog.Builder(mContext).setTitle("昵称").setView(dialogView).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, int whichButton) {
				final String content = mEditText.getText().toString().trim();
				PhoneHelper.inputMethodHide(mContext, mEditText);

				// An empty or unchanged entry just closes the dialog with no request. An entry
				// that fails nicknameValidation shows the length tip and puts focus back in the
				// field without dismissing the dialog here.
				if (!TextUtils.isEmpty(content) && !content.equals(userInfo.get_nickname())) {
					if (CharHelper.nicknameValidation(content)) {
						dialog.dismiss();
						// The request starts 300 ms after the dismiss and the keyboard hide call
						// above, posted on this page's view: the dismissed dialog's field is
						// detached and would not run it.
						userNackTv.postDelayed(new Runnable() {

							@Override
							public void run() {
								submitNickName(content);
							}
						}, 300);
					} else {
						WindowHelper.showTips(mContext, "昵称最长为12位");
						mEditText.requestFocus();
					}
				} else {
					dialog.dismiss();
				}
			}
		}).create();
		// The keyboard is shown only once the dialog is on screen, so the field exists in a shown
		// window.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				PhoneHelper.inputMethodShow(mContext, mEditText);
			}
		});
		dialog.show();
	}

	/**
	 * 提交昵称
	 * 
	 * @param nickName
	 */
	private void submitNickName(String nickName) {
		// Same branch rule as the avatar: with a stored Weme account and isAccountSycn false, the
		// nickname goes as the second of the three updateWemeInfo values; otherwise it goes as the
		// first updateUserInfo argument.
		if (!TextUtils.isEmpty(UserHelper.getWemeAccount(mContext)) && !isAccountSycn) {
			AccountHttp.updateWemeInfo(mContext, "", nickName, "", new HttpSimpleAsyncCallback(mContext, true) {

				@Override
				public void onSuccess(Object... args) {
					super.onSuccess(args);
					WindowHelper.showTips(mContext, "修改昵称成功");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("WEME_UPDATE_USER_INFO"));
				}

				@Override
				public void onFailure(Object... args) {
					super.onFailure(args);
					WindowHelper.showTips(mContext, "修改昵称失败");
				}
			});
		} else {
			AccountHttp.updateUserInfo(mContext, nickName, null, null, null, null, new HttpSimpleAsyncCallback(mContext, true) {

				@Override
				public void onSuccess(Object... args) {
					super.onSuccess();
					WindowHelper.showTips(mContext, "修改昵称成功");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("WEME_UPDATE_USER_INFO"));
				}

				@Override
				public void onFailure(Object... args) {
					super.onFailure(args);
					WindowHelper.showTips(mContext, "修改昵称失败");
				}
			});
		}
	}

	/*-------------------------个人性别---------------------------*/
	private void showUpdateUserSexDialog() {
		// The checkboxes mirror the current gender: "0" ticks male and "1" ticks female. Any other
		// value leaves both at their layout defaults.
		View showUserSexDialog = LayoutInflater.from(mContext).inflate(R.layout.weme_upeate_editing_user_sex_dialog, null);
		ImageView maleCheckbox = (ImageView) showUserSexDialog.findViewById(R.id.weme_iv_editing_update_user_sex_male_checkbox);
		ImageView womenCheckbox = (ImageView) showUserSexDialog.findViewById(R.id.weme_iv_editing_update_user_sex_women_checkbox);
		if ("0".equals(userInfo.get_gender())) {
			maleCheckbox.setImageResource(R.drawable.weme_comm_checkbox_pressed);
			womenCheckbox.setImageResource(R.drawable.weme_comm_checkbox_normal);
		} else if ("1".equals(userInfo.get_gender())) {
			maleCheckbox.setImageResource(R.drawable.weme_comm_checkbox_normal);
			womenCheckbox.setImageResource(R.drawable.weme_comm_checkbox_pressed);
		}
		final Dialog dialog = new CustomDialog.Builder(mContext).setTitle("性别").setView(showUserSexDialog).create();
		showUserSexDialog.findViewById(R.id.weme_rl_editing_update_user_sex_male_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog always closes; a request is sent only when the choice differs from
				// the stored gender, so re-picking the same one does nothing.
				dialog.dismiss();
				if (!"0".equals(userInfo.get_gender())) {
					submitUserSex(0);
				}
			}
		});
		showUserSexDialog.findViewById(R.id.weme_rl_editing_update_user_sex_women_item).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (!"1".equals(userInfo.get_gender())) {
					submitUserSex(1);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 提交性别
	 * 
	 * @param sex
	 */
	private void submitUserSex(int sex) {
		// The int is sent as its decimal string ("0" or "1"). It goes as the third updateWemeInfo
		// value, or as the fourth updateUserInfo argument.
		if (!TextUtils.isEmpty(UserHelper.getWemeAccount(mContext)) && !isAccountSycn) {
			AccountHttp.updateWemeInfo(mContext, "", "", sex + "", new HttpSimpleAsyncCallback(mContext, true) {

				@Override
				public void onSuccess(Object... args) {
					super.onSuccess(args);
					WindowHelper.showTips(mContext, "修改性别成功");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("WEME_UPDATE_USER_INFO"));
				}

				@Override
				public void onFailure(Object... args) {
					super.onFailure(args);
					WindowHelper.showTips(mContext, "修改性别失败");
				}
			});
		} else {
			AccountHttp.updateUserInfo(mContext, null, null, null, sex + "", null, new HttpSimpleAsyncCallback(mContext, true) {

				@Override
				public void onSuccess(Object... args) {
					super.onSuccess();
					WindowHelper.showTips(mContext, "修改性别成功");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("WEME_UPDATE_USER_INFO"));
				}

				@Override
				public void onFailure(Object... args) {
					super.onFailure(args);
					WindowHelper.showTips(mContext, "修改性别失败");
				}
			});
		}
	}

	/*-------------------------事件操作---------------------------*/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	private void exit() {
		WindowHelper.exitActivity(this);
	}
}
