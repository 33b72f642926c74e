/*
 * A feedback page: a text box plus a bar with close and submit buttons, where submit posts the
 * trimmed text with the user and cp ids. The base onActivityCreated first builds the bar, which
 * sets optionalBtn and titleRight. initView then finds the box, and a text watcher keeps submit
 * enabled only while the trimmed text is non-empty. A loading popup covers the request; every
 * response path clears the box and dismisses it, and only status "0" exits the activity.
 */
package com.oblalio.sdk.home;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.oblalio.sdk.R;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.c_loging_popwindow;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpClientEx;
import com.oblalio.sdk.helper.http.HttpWrapper;
import com.oblalio.sdk.interfaces.IHttpClientPost;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends BaseMenuFragment {

	private RelativeLayout titleRight;// 标题栏右边的布局
	private ImageView optionalBtn;// 标题栏右边的可选按钮
	public EditText mEditContent;// 二级页面中的编辑框
	private c_loging_popwindow loadingPop;

	/**
	 * Static, so one timestamp is shared by every instance.
	 */
	private static long lastClickTime;

	private int res;

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Must run first, because it calls onBarViewCreate, which sets optionalBtn and titleRight
		// for refreshInput.
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		initView();
		edt_listener();
	}

	/**
	 * 
	 * @Title: initView
	 * @Description:初始化控件
	 * @return void
	 */
	private void initView() {
		res = R.id.weme_id_feedback_edit;
		mEditContent = (EditText) getView().findViewById(res);
		// Deferred by 300 ms; showInput checks isAdded because the fragment may have been removed
		// before the delay ends.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showInput();
			}
		}, 300);
		
	}

	/** 
	* @Title: showInput 
	* @Description: 弹出键盘
	* @return void    
	*/
	public void showInput(){
		if (isAdded()) {
			PhoneHelper.inputMethodShow(getActivity(), mEditContent);
		}
		
	}
	
	/**
	 * 是否监听输入内容标记
	 */
	public interface OnInputListener {
		public void onInput(boolean isInput);
	}

	@Override
	public void onStart() {
		// Skips the refresh while the fragment is hidden or detached, so the bar buttons are
		// restyled only for a visible page.
		if (isAdded() && !isHidden()) {
			refreshInput();
		}
		super.onStart();
	}


	/**
	 * @Title: commitData
	 * @Description:提交信息
	 * @return void
	 */
	public void commitData() {

		show_commit_pop_progress();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserHelper.getUserid(getActivity()));
		map.put("bug_info", mEditContent.getText().toString().trim());
		map.put("cp_id", UserHelper.getCpId(getActivity()));
		map.put("sdk_version", "1.1.1");
		HttpClientEx.hcPost(HttpWrapper.getWhUrl(40), map, new IHttpClientPost() {

			@Override
			public void hcpoOk(String strOk) {
				// The response may arrive after the fragment has left its activity; getActivity is
				// then null, so nothing is shown.
				if (isActivityNull()) {
					return;
				}
				try {
					JSONObject job = new JSONObject(strOk);

					String success_status = job.getString("status");
					// Only status "0" counts as success. Any other status, or a body without
					// "status" (getString throws), shows the failure tip.
					if (success_status != null && success_status.equals("0")) {
						dimiss_commit_pop_progress();
						WindowHelper.showTips(getActivity(), "已收入，谢谢你的支持");
						WindowHelper.exitActivity(getActivity());
					} else {
						dimiss_commit_pop_progress();
						WindowHelper.showTips(getActivity(), "反馈失败");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dimiss_commit_pop_progress();
					WindowHelper.showTips(getActivity(), "反馈失败");
				}

			}

			@Override
			public void hcpoError(String errorStr) {
				if (isActivityNull()) {
					return;
				}
				dimiss_commit_pop_progress();
				WindowHelper.showTips(getActivity(), "反馈失败");
			}
		});

	}

	/**
	 * 刷新输入框后是否有值输入
	 */
	public void refreshInput() {
		// Trims first, so text made only of spaces leaves submit disabled with its unselected
		// backgrounds.
		if (mEditContent.getText().toString().trim().length() > 0) {
			optionalBtn.setEnabled(true);
			optionalBtn.setBackgroundResource(R.drawable.weme_actionbar_item_background_select);
			titleRight.setBackgroundResource(R.drawable.weme_actionbar_item_background_select);
		} else {
			optionalBtn.setEnabled(false);
			optionalBtn.setBackgroundResource(R.color.weme_transparent);
			titleRight.setBackgroundResource(R.drawable.weme_actionbar_item_background);
		}
	}

	private void show_commit_pop_progress() {
		// Creates the popup only if none exists, so a second submit while one is pending does not
		// stack popups.
		if (loadingPop == null) {
			loadingPop = new c_loging_popwindow(getActivity());
			loadingPop.settextview("正在提交...");
			loadingPop.showAtLocation(mEditContent, Gravity.CENTER, 0, 0);
		}
	}

	private void dimiss_commit_pop_progress() {
		// Clearing the text fires the watcher, which disables submit again; this happens on
		// failure too, so the user must retype.
		mEditContent.setText("");
		if (loadingPop != null) {
			loadingPop.dismiss();
			loadingPop = null;
		}
	}

	/**
	 * @Title: edt_listener
	 * @Description: 编辑框监听
	 * @return void
	 */
	public void edt_listener() {
		mEditContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() <= 0) {// 内容为空时，发表按钮未选中
					refreshInput();
				} else {// 有内容时，发表按钮显示为选中状态可用
					refreshInput();
				}
			}
		});
	}

	/**
	 * Reports a click within 800 ms of the last accepted one. Example: with a click accepted at
	 * 1000, a click at 1500 gives timeD 500 and returns true, and lastClickTime stays 1000. A
	 * click at 1900 gives 900, returns false and becomes the new reference. A zero or negative gap
	 * returns false.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		res = R.layout.weme_slidingmenu_feedback_frame;
		return inflater.inflate(res, container, false);
	}

	public void onDestroy() {

		close_input();
		super.onDestroy();

	};

	/**
	 * @Title: close_input
	 * @Description: 收起输入法
	 * @return void
	 */
	public void close_input() {
		PhoneHelper.inputMethodHide(getActivity().getApplicationContext(), mEditContent);
	}

	@Override
	public View onBarViewCreate() {
		int layoutid = R.layout.weme_h_feedback_bar;
		// Inflated without a parent; ActionBarInflater later adds it to the top bar with its own
		// layout params.
		View view = LayoutInflater.from(getActivity()).inflate(layoutid, null);
		titleRight = (RelativeLayout) view.findViewById(R.id.weme_id_comm_title_right_rl);

		view.findViewById(R.id.weme_id_feedback_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowHelper.exitActivity(getActivity());
			}
		});

		optionalBtn = (ImageView) view.findViewById(R.id.weme_id_feedback_ok);
		optionalBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commitData();
				//点击发表
				UserOperationDao.save2DBEX(getActivity(), 6101);
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						PhoneHelper.inputMethodHide(getActivity());
					}
				}, 500);
				
				
			}
		});

		return view;

	}
}
