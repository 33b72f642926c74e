/*
 * Shows what the lookup found for an account and lets the user pick a recovery channel. The
 * arguments decide the layout: with neither email nor phone it shows a no-binding notice and a
 * close button. Otherwise it shows the bound area, and the flags isNull, isPhone and isEmail, set
 * once in showOkBindArea, route a click on the phone row to one of two endpoints. Each channel
 * request posts the account, login token and user id; on success mHandler either swaps the content
 * area to an email-sent notice or opens the reset-password activity. isShowEmailTips records which
 * view is up, so the title-bar back button can return to the bound area instead of leaving.
 */
package com.oblalio.sdk.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.db.dao.c_db_help_user_info;
import com.oblalio.sdk.fragment.ActionbarBaseFragment;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;
import com.oblalio.sdk.utils.JSONUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Desc 介绍：忘记密码  - 是否绑定
 */
public class ForgetShowAndNoBindFragment extends ActionbarBaseFragment {

	// Context
	private Context mContext;
	//显示账号
	private TextView showAccount;
	// 整体显示区域
	private LinearLayout contentArea;
	// 已绑定时显示的提示语
	private TextView okBineTips;
	// 未绑定时显示的提示语
	private TextView noBindTips;
	/**
	 * Holds the phone and email choice rows; hidden when nothing is bound and while the email-sent
	 * notice shows.
	 */
	private LinearLayout okBindArea;
	// phone
	private LinearLayout selectPhone;
	// Email
	private LinearLayout selectEmail;
	/**
	 * Close button, shown in the no-binding view and in the email-sent view; a click exits the
	 * activity.
	 */
	private LinearLayout noBindokItem;
	// 展示Email或者是用户手机号
	private TextView phoneOrEmail;
	private String accountNumber;
	private String userId;
	private BeanUserInfoOneItem userInfo;
	private String emailStr;
	private String phoneStr;
	/**
	 * True while the bound area shows; showSendEmailCheckCode clears it, so back then calls
	 * showBindArea instead of leaving.
	 */
	private boolean isShowEmailTips = true;
	/**
	 * The defaults matter: when both channels exist only isNull changes, leaving isPhone and
	 * isEmail true.
	 */
	private boolean isPhone = true;
	private boolean isEmail = true;
	private boolean isNull = false;
	/**
	 * Chosen in hcpoOk by comparing the request url; any url other than the 1407 one gives
	 * MSG_OPEN_RESET_PASSWORD.
	 */
	private static final int MSG_SHOW_EMAIL_SENT = 1;
	private static final int MSG_OPEN_RESET_PASSWORD = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		return inflater.inflate(
				R.layout.weme_forget_password_show_and_no_bind_ftagment_item,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDate();
		initView();
		SetDate();
		initEvent();
	}

	private void initDate() {
		if (getArguments() != null) {
			userId = getArguments().getString("userid");
			emailStr = getArguments().getString("email");
			phoneStr = getArguments().getString("phone");
			accountNumber = getArguments().getString("account");
			// mContext is already set, since onCreateView runs before onActivityCreated.
			userInfo = c_db_help_user_info.user_get_info(mContext, userId);
		}
	}

	private void initView() {
		View view = getView();
		contentArea = (LinearLayout) view
				.findViewById(R.id.weme_ll_show_content_area);
		showAccount = (TextView) view
				.findViewById(R.id.weme_tv_show_user_account_view);
		okBineTips = (TextView) view
				.findViewById(R.id.weme_tv_show_ok_bind_tips);
		noBindTips = (TextView) view
				.findViewById(R.id.weme_tv_show_no_bind_tips);
		phoneOrEmail = (TextView) view
				.findViewById(R.id.weme_tv_show_tips_phone_email_txt);
		okBindArea = (LinearLayout) view
				.findViewById(R.id.weme_ll_show_ok_bind_area);
		selectPhone = (LinearLayout) view
				.findViewById(R.id.weme_ll_show_select_phone_item);
		selectEmail = (LinearLayout) view
				.findViewById(R.id.weme_ll_show_select_email_item);
		noBindokItem = (LinearLayout) view
				.findViewById(R.id.weme_ll_show_no_bind_ok_item);
	}

	private void SetDate() {
		setTitle(R.string.weme_str_forget_title_txt);
		// With an empty account the label keeps the layout's default text.
		if (!TextUtils.isEmpty(accountNumber)) {
			showAccount.setText("weme帐号 ：" + accountNumber);
		}
		// 根据是否绑定手机号或邮箱来判断显示类型
		if (TextUtils.isEmpty(emailStr) && TextUtils.isEmpty(phoneStr)) {
			okBindArea.setVisibility(View.GONE);
			okBineTips.setVisibility(View.GONE);
			noBindokItem.setVisibility(View.VISIBLE);
			noBindTips.setVisibility(View.VISIBLE);
		} else {
			showOkBindArea();
		}
	}

	/*** 显示绑定的东西 ***/
	private void showOkBindArea() {
		// When both are present, isNull is set, both rows stay visible and phoneOrEmail keeps its
		// layout text.
		if (!TextUtils.isEmpty(phoneStr) && !TextUtils.isEmpty(emailStr)) {
			isNull = true;
		} else if (!TextUtils.isEmpty(phoneStr)) {
			// 只有手机号的情况
			phoneOrEmail.setText(R.string.weme_str_show_ok_bind_phone);
			selectEmail.setVisibility(View.GONE);
			isPhone = true;
			isEmail = false;
		} else if (!TextUtils.isEmpty(emailStr)) {
			// 只有邮箱的情况
			phoneOrEmail.setText(R.string.weme_str_show_ok_bind_email);
			// Only the phone row stays visible here; its listener reaches the isEmail branch and
			// sends the email request with message MSG_SHOW_EMAIL_SENT.
			selectEmail.setVisibility(View.GONE);
			isPhone = false;
			isEmail = true;
		}
		// Reached from every branch, including the both-present case.
		okBindArea.setVisibility(View.VISIBLE);
		okBineTips.setVisibility(View.VISIBLE);
		noBindokItem.setVisibility(View.GONE);
		noBindTips.setVisibility(View.GONE);
	}

	private void initEvent() {
		// 返回
		getView().findViewById(R.id.weme_title_bar_home_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isShowEmailTips is false only after an email was sent, so back first
						// returns to the channel choice.
						if (isShowEmailTips) {
							getActivity().onBackPressed();
						} else {
							showBindArea();
						}
					}
				});
		// 确定按钮
		noBindokItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 这边直接关闭Activity
				WindowHelper.exitActivity(getActivity());
			}
		});
		// 点击手机号
		selectPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 是否两个都有
				if (isNull) {
					sendCheckCode(HttpWrapper
							.getWhUrl(1405));
				} else if (isPhone) {
					sendCheckCode(HttpWrapper
							.getWhUrl(1405));
				} else if (isEmail) {
					sendCheckCode(HttpWrapper
							.getWhUrl(1407));
				}
			}
		});
		// 点击Email
		selectEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With only an email bound this row is hidden, so the row is clickable only when
				// both channels exist.
				sendCheckCode(HttpWrapper
						.getWhUrl(1407));
			}
		});

	}

	/** * 根据参数进行发送验证码 * @param url */
	private void sendCheckCode(final String url) {
		// The same three params are sent on every channel; the url alone selects which one is
		// used.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("account", accountNumber);
		params.put("login_token", UserHelper.getLoginToken(mContext));
		params.put("userid", userId);
		HttpClientEx.hcPost(url, params, new IHttpClientPost() {
			@Override
			public void hcpoOk(String strOk) {
				// The url is compared with a freshly built 1407 url: equal shows the email-sent
				// view, anything else opens reset-password.
				mHandler.sendEmptyMessage(url.equals(HttpWrapper.getWhUrl(1407)) ? MSG_SHOW_EMAIL_SENT : MSG_OPEN_RESET_PASSWORD);
			}

			@Override
			public void hcpoError(String errorStr) {
				// When JSONUtils yields null the fixed text shows; parsed JSON without
				// "description" gives optString's empty default.
				JSONObject json = JSONUtils.getJSONByString(errorStr);
				WindowHelper.showTips(mContext, json != null ? json.optString("description") : "请求失败");
			}
		});
	}

	/**
	 * Case MSG_SHOW_EMAIL_SENT switches to the email-sent view. Case MSG_OPEN_RESET_PASSWORD opens
	 * reset-password with this userId and account.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_EMAIL_SENT:
				showSendEmailCheckCode();
				break;
			case MSG_OPEN_RESET_PASSWORD:
				EnterActivityHelper.openResetPasswordActivity(
						getActivity(), userId, accountNumber, false);
				break;
			default:
				break;
			}
		}
	};

	// 显示已经发送邮件的处理结果
	private void showSendEmailCheckCode() {
		// Clearing the flag makes the next title-bar back press restore the bound area.
		isShowEmailTips = false;
		String tips = mContext.getResources().getString(
				R.string.weme_str_show_send_email_tips);
		// String.format fills the resource's placeholder with emailStr.
		tips = String.format(tips, emailStr);
		okBineTips.setText(tips);
		okBineTips.setVisibility(View.VISIBLE);
		noBindTips.setVisibility(View.GONE);
		okBindArea.setVisibility(View.GONE);
		noBindokItem.setVisibility(View.VISIBLE);
		// 内容区域的切换动画
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.weme_activity_open_enter);
		contentArea.startAnimation(animation);
	}

	// 显示绑定
	private void showBindArea() {
		// Undoes showSendEmailCheckCode: restores the flag, resets the tip to the bound-tips text,
		// hides the close button and shows the choice rows again.
		isShowEmailTips = true;
		okBineTips.setText(R.string.weme_forget_ok_bind_tips);
		noBindokItem.setVisibility(View.GONE);
		okBindArea.setVisibility(View.VISIBLE);
		// 内容区域的切换动画
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.weme_activity_finish_exit);
		contentArea.startAnimation(animation);
		Animation animation2 = AnimationUtils.loadAnimation(mContext,
				R.anim.weme_activity_finish_enter);
		contentArea.startAnimation(animation2);
	}

}
