/*
 * Searches users by a typed keyword and shows them in a paged list, 24 per page. A search from the
 * button or the keyboard's search action resets the paging state, bumps a sequence number and
 * calls init_request, whose callback parses the reply into list_user_info and then calls init_list
 * and changeLoadMoreView to refresh the list and its footer. Further pages are requested by
 * tapping the footer or by scrolling until it shows. A reply that belongs to an older search is
 * dropped by comparing sequence numbers. A local broadcast with a userid changes that listed
 * user's relation flag and redraws the list.
 */
package com.oblalio.sdk.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanFriend;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.c_comm_helper;
import com.oblalio.sdk.home.contact.SearchContactAdapter;
import com.oblalio.sdk.listener.post_commit_interface;
import com.oblalio.sdk.utils.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 用户搜索 */
public class Weme_UserSearchActivity extends BaseFragmentActivity implements
		OnClickListener {

	private TextView comm_tops_text;
	private RelativeLayout comm_back_relat;
	private TextView comm_search_edt, search_result_no_tx;
	private View comm_sure_search_btn;
	public ProgressDialog progressDialog;
	private Resources rs;

	private String searh_content = ""; // 搜索内容
	private int i_page = 1; // 加载更多的 页面数
	/**
	 * Page size sent as "limit". A reply shorter than this ends paging, and the footer is attached
	 * only when the first page holds exactly this many items.
	 */
	private int i_limit = 24;
	/**
	 * Scratch holder that is reused for every resource lookup in this class, so its value only
	 * matters right after it is assigned.
	 */
	private int resId;

	private SearchContactAdapter search_adapter; // 好友搜索 适配器
	private ListView seach_result_listview;
	/**
	 * The same list object is handed to the adapter, so it is changed in place: cleared on a new
	 * search, appended to on load-more, then the adapter is notified.
	 */
	List<BeanFriend> list_user_info = new ArrayList<BeanFriend>();
	private ImageView comm_img_change_view;  //标题头栏左图片
	private View mMoreView;             //加载页脚显示的 更多加载的布局
	private View shadeLine;       //底部的阴影条
	/**
	 * Written by onScroll and read when scrolling stops, to tell whether the footer position has
	 * come into view.
	 */
	private int lastVisableIndex;     //最后一条的下标
	private boolean isLoading;           //加载本页数据源 标识   FALSE 可以加载数据   TRUE 加载数据中 
	private boolean isNoData;     //保存 是否已获取数据全部
	/**
	 * Incremented once per accepted search. Each request copies it, so its callbacks can tell
	 * whether a newer search has started since.
	 */
	private int i_search_seq;     //当前搜索的序号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resId = R.layout.weme_user_search_result;
		setContentView(resId);
		rs = this.getResources();
		findView();
		init_data();
		set_listener();
		edt_listener();
		// Registered on the LocalBroadcastManager singleton and unregistered in onDestroy, so the
		// receiver lives exactly as long as the activity.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver,
	     		  new IntentFilter("WEME_ADD_FRIEND"));
	}

	public void findView() {
		resId = R.id.weme_id_title_left_show_tv;
		comm_tops_text = (TextView) findViewById(resId);
		
		resId = R.id.weme_id_title_left_change_img;
		comm_img_change_view = (ImageView)findViewById(resId);
		resId = R.drawable.weme_comm_back;
		comm_img_change_view.setImageResource(resId);
		
		resId = R.id.weme_id_comm_title_right_rl;
		findViewById(resId).setVisibility(View.GONE);
		
		resId = R.id.weme_id_title_left_back_rl;
		comm_back_relat = (RelativeLayout) findViewById(resId);

		resId = R.id.weme_id_comm_search_edt;
		comm_search_edt = (EditText) findViewById(resId);

		resId = R.id.weme_id_comm_sure_search_btn;
		comm_sure_search_btn = findViewById(resId);

		resId = R.id.weme_id_seach_result_listview;
		seach_result_listview = (ListView) findViewById(resId);
		resId = R.id.weme_id_search_result_no_tx;
		search_result_no_tx = (TextView) findViewById(resId);
		
		seach_result_listview.setOnScrollListener(new ListViewSrollListener());
		
		shadeLine = findViewById(R.id.weme_search_shade_line);
		resId = R.layout.weme_more_data;
		// Inflated once and reused across searches. It becomes part of the list only when
		// init_list adds it as a footer.
		mMoreView = getLayoutInflater().inflate(resId, null);
		mMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					loadMoreData();
			}
		});
		
		comm_search_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	search_user_info();
	            }
	            // Returning false lets the default editor-action handling still run after the
	            // search starts.
	            return false;
	        }
	    });
	}

	public void init_data() {
		resId = R.string.weme_add_friend_top;
		comm_tops_text.setText(rs.getString(resId));
		change_edt_bg(0);
	}

	public void set_listener() {
		comm_back_relat.setOnClickListener(this);
		comm_sure_search_btn.setOnClickListener(this);
		
		seach_result_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				if(view != mMoreView){
					// Position indexes list_user_info directly because the list has no header
					// views. The footer sits at position list size, which is past the end, so it
					// has to be skipped here.
					EnterActivityHelper.enter_space_info(Weme_UserSearchActivity.this, false, list_user_info.get(position).get_userid());
				}
			}
			
		});
	}

	/**
	 * 更换EDT 背景 图片
	 * 
	 * @param i_type
	 *            更换类型{默认 ---->0 , 选中 ---->1}
	 */
	public void change_edt_bg(int i_type) {
		if (i_type == 0) {
			resId = R.drawable.weme_textfield_default_holo_light;
			comm_search_edt.setBackgroundResource(resId);
		} else if (i_type == 1) {
			resId = R.drawable.weme_textfield_activated_holo_light;
			comm_search_edt.setBackgroundResource(resId);
		} 
	}
	
	public void edt_listener() {
		comm_search_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Uses the activated background whenever any text is present and the default one
				// when the field is empty.
				if(s.toString().length() <= 0) {
					change_edt_bg(0);
				} else {
					change_edt_bg(1);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.weme_id_title_left_back_rl) { // 返回
			//隐藏软键盘
			PhoneHelper.inputMethodHide(Weme_UserSearchActivity.this, comm_search_edt);
			WindowHelper.exitActivity(Weme_UserSearchActivity.this);
		} else if ( v.getId() == R.id.weme_id_comm_sure_search_btn){  //搜索
			search_user_info(); 
		}
	}

	/**
	 * 对搜索结果为为空时做出判断
	 * 
	 * @param b_flag
	 *            TRUE 无内容     FALSE 有内容
	 */
	public void init_visiable(boolean b_flag) {
		if (b_flag) {
			resId = R.string.weme_search_user_text_01;
			int textResId = R.string.weme_search_user_text_02;
			// Builds the message as text_01, then the search term in Chinese quotes, then text_02.
			search_result_no_tx.setText(rs.getString(resId) + "“" + searh_content + "”" + rs.getString(textResId));
			seach_result_listview.setVisibility(View.GONE);
			search_result_no_tx.setVisibility(View.VISIBLE);
			shadeLine.setVisibility(View.GONE);
		} else {
			search_result_no_tx.setVisibility(View.GONE);
			seach_result_listview.setVisibility(View.VISIBLE);
			shadeLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param b_updata
	 *            如果为TRUE 则更新列表适配器
	 */
	public void init_list(boolean b_updata) {
		if (b_updata) {		// 更新
			isLoading = false;
			changeLoadMoreView(0);
			search_adapter.notifyDataSetChanged();
		} else {
			// The adapter is rebuilt when none exists or no footer is attached. Once a first page
			// of 24 has added the footer, later searches keep the same adapter and only notify it.
			// A first page of, say, 10 items adds no footer, so the next search rebuilds again.
			if (search_adapter == null || seach_result_listview.getFooterViewsCount() == 0) {			// 创建 
				search_adapter = new SearchContactAdapter(this, list_user_info);
				if(list_user_info.size() == i_limit){
					seach_result_listview.addFooterView(mMoreView);
				}
				seach_result_listview.setAdapter(search_adapter);
			} else {
				search_adapter.notifyDataSetChanged();
			}
		}
		// Re-enables the search button that loadMoreData disables while a page is in flight.
		comm_sure_search_btn.setEnabled(true);
	}

	/**
	 * 
	 * 搜索用户关键字
	 */
	public void search_user_info() {
		String conent_str = comm_search_edt.getText().toString().trim();
		// Rejects input that is empty after trimming. In that case only a tip is shown and the
		// paging state is left as it was.
		if (conent_str != null && !"".equals(conent_str)
				&& conent_str.length() > 0) {
			i_page = 1;
			searh_content = conent_str;
			// Reset so that a new search can page again even while a previous load-more is still
			// outstanding. The old reply is then discarded by the sequence check.
			isLoading = false;
			isNoData = false;
			i_search_seq++;
			init_request(false);
		} else {
			resId = R.string.weme_search_user_no_show;
			WindowHelper.showTips(getApplicationContext(), rs.getString(resId));
		}
		// Records operation 4202 on every call, including calls with empty input.
		UserOperationDao.save2DBEX(this, 4202);
	}
	
	//加载下一页面
	private void loadMoreData(){
		// Lets only one page request run at a time. The flag is cleared again by init_list, by the
		// empty-page branch or by error.
		if(!isLoading){
			comm_sure_search_btn.setEnabled(false);
			isLoading = true;
			changeLoadMoreView(1);
			// The page number is advanced before the request so that the request sends the next
			// page. error rolls it back if the request fails.
			i_page += 1;
			init_request(true);
		}
	}
	
	/**
	 * 
	 * @param state
	 * state ：1   点击加载中               主要是正在加载数据时 显示
	 * 		   2 已加载全部数据             主要是当页数据低于 页面显示 来得 显示底部 布局
	 * 		  其它   底部最初的 隐藏状态
	 * 
	 * 改变底部页脚
	 */
	private void changeLoadMoreView(int state){
		if(state == 1 ){
			mMoreView.setVisibility(View.VISIBLE);
			resId = R.id.weme_iggl_vi_bottom_linear;
			// Loading state: hides the bottom bar and shows the "加载中..." text together with the
			// spinner.
			mMoreView.findViewById(resId).setVisibility(View.GONE);
			resId = R.id.weme_more_data_tv;
			((TextView)mMoreView.findViewById(resId)).setVisibility(View.VISIBLE);
			((TextView)mMoreView.findViewById(resId)).setText("加载中...");
			resId = R.id.weme_more_data_progress;
			mMoreView.findViewById(resId).setVisibility(View.VISIBLE);
		}else if(state == 2){
			mMoreView.setVisibility(View.VISIBLE);
			resId = R.id.weme_iggl_vi_bottom_linear;
			int colorResId = R.color.weme_white;
			// All-loaded state: the footer stays visible with a white bottom area, and its text
			// and spinner are hidden.
			mMoreView.findViewById(resId).setBackgroundColor(getResources().getColor(colorResId));
			resId = R.id.weme_more_data_tv;
			((TextView)mMoreView.findViewById(resId)).setVisibility(View.GONE);
			resId = R.id.weme_more_data_progress;
			mMoreView.findViewById(resId).setVisibility(View.GONE);
		}else{
			resId = R.id.weme_iggl_vi_bottom_linear;
			mMoreView.findViewById(resId).setVisibility(View.GONE);
			mMoreView.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 请求数据 加载更多数据
	 * 
	 * @param flag_update
	 *            true 更新状态
	 */
	public void init_request(final boolean flag_update) {
		if (PhoneHelper.checkNetworkAndPrompts(this)) {
			// Captures the sequence number in force when this request was sent, for comparison
			// inside both callbacks.
			final int seq = i_search_seq;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userid",
					UserHelper.getUserid(getApplicationContext()));
			map.put("condition", searh_content);
			map.put("page", i_page);
			map.put("limit", i_limit);
			c_comm_helper.c_fun.commit_date_server.post_commit(
					715, map,
					new post_commit_interface() {

						@Override
						public void success(String str_ok) {
							try {
								// Dismissed before the sequence check, so a stale reply still
								// closes the dialog.
								dimiss_progress_dialog();
								if (seq != i_search_seq) {
									return;
								}
								JSONObject json_main = JSONUtils
										.getJSONByString(str_ok);
								if (json_main != null) {
									// getString and getJSONObject throw when their key is missing.
									// The catch below then prints the stack trace, and the reply
									// changes nothing.
									String flag_str = json_main
											.getString("status");
									if ("0"
											.equals(flag_str)) {
										JSONObject json_content = json_main
												.getJSONObject("content");
										if (json_content != null
												&& json_content.length() > 0) {
											JSONArray friend_info = json_content
													.getJSONArray("friend_info");
											if (friend_info != null
													&& friend_info.length() > 0) {
												// A new search replaces earlier results, while a
												// load-more appends to them.
												if (!flag_update) {
													list_user_info.clear();
												}
												init_visiable(false);
												int length = friend_info.length();
												for (int i = 0; i < friend_info
														.length(); i++) {
													JSONObject json_obj = friend_info.getJSONObject(i);
													BeanFriend mem_bean = new BeanFriend();
													// opt getters do not throw on missing fields, so a
													// partial record is still added to the list. follow
													// becomes 0 when it is absent.
													mem_bean.set_userid(json_obj.optString("userid"));
													mem_bean.set_weme_no(json_obj.optString("weme_no"));
													mem_bean.set_weme_id(json_obj.optString("weme_id"));
													mem_bean.set_nickname(json_obj.optString("nickname"));
													mem_bean.set_signature(json_obj.optString("signature"));
													mem_bean.set_gender(json_obj.optString("gender"));
													mem_bean.set_pic_for_user_avatar(json_obj.optString("pic_for_user_avatar"));
													mem_bean.set_pic_for_user_avatar_big(json_obj.optString("pic_for_user_avatar_big"));
													mem_bean.setRelationFlag(json_obj.optInt("follow"));
													list_user_info.add(mem_bean);
												}
												init_list(flag_update);
												// Example: a page of 10 is fewer than the limit of
												// 24, so isNoData stops scroll-triggered loading and
												// the footer shows its end state. A full page of 24
												// hides the footer again until the next load starts.
												if(length < i_limit){
													isNoData = true;
													changeLoadMoreView(2);
												}else{
													changeLoadMoreView(3);
												}
											} else {
												// An empty first page shows the no-result text. An
												// empty later page marks the end and releases the
												// loading lock and the button.
												if (!flag_update) {
													init_visiable(true);
												} else {
													isLoading = false;
													isNoData = true;
													changeLoadMoreView(2);
													comm_sure_search_btn.setEnabled(true);
												}
											}
										} else {
											// When content is empty only a new search shows the
											// no-result view. A load-more in that case leaves the
											// current list unchanged.
											if (!flag_update) {
												init_visiable(true);
											}
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void error() {
							dimiss_progress_dialog();
							if (flag_update && seq == i_search_seq) {
								// Example: if the request for page 3 fails, i_page returns to 2,
								// so the next attempt asks for page 3 again.
								i_page -= 1;
								isLoading = false;
								changeLoadMoreView(3);
								comm_sure_search_btn.setEnabled(true);
							}
						}
					});
		}
	}

	/**
	 * 
	 * 显示加载动画
	 * 
	 * @param flag_statu
	 *            true 屏蔽用户操作
	 */
	public void show_progress_dialog(boolean flag_statu) {
		if (progressDialog == null) {
			// Created only while no dialog exists, so repeated calls do not stack dialogs. With
			// flag_statu true, back can cancel it but a touch outside cannot.
			progressDialog = ProgressDialog.show(this, "", "", false, true);
			if (flag_statu) {
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			resId = R.layout.weme_comm_progress_dialog;
			progressDialog.setContentView(resId);
		}
	}

	/**
	 * 
	 * 取消显示加载动画
	 */
	public void dimiss_progress_dialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Runs the helper's exit handling first, then lets the default back behaviour finish the
		// activity.
		WindowHelper.exitActivity(Weme_UserSearchActivity.this);
		super.onBackPressed();
	}
	
	private class ListViewSrollListener implements OnScrollListener {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Image loading pauses during touch scrolls and flings and resumes when scrolling
				// stops. A touch scroll also hides the soft keyboard if it is showing.
				ImageLoader.getInstance().pause();
				if (PhoneHelper
						.getInputState(getApplicationContext())) {
					PhoneHelper
							.inputMethodHide(getApplicationContext(),
									comm_search_edt);
				}
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				ImageLoader.getInstance().pause();
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:
				ImageLoader.getInstance().resume();
				break;
			}
			
			if(!isNoData){
				// 当滚动停止并且最后一条可见数据与列表中项目数量相同时加载更多
				if (OnScrollListener.SCROLL_STATE_IDLE == scrollState && lastVisableIndex == search_adapter.getCount()) {
					loadMoreData();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index of the last visible row. Example: first row 20 with 5 rows visible gives 20 +
			// 5 - 1 = 24.
			lastVisableIndex = firstVisibleItem + visibleItemCount - 1;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing the dialog here keeps it from outliving the activity's window.
		dimiss_progress_dialog();
		super.onDestroy();
		if (receiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					receiver);
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("WEME_ADD_FRIEND")) {
				if (list_user_info != null && search_adapter != null) {
					for (BeanFriend mem_bean : list_user_info) {
						if (mem_bean.get_userid().equals(
								intent.getStringExtra("userid"))) {
							// Sets the flag to 2 only on the first entry with a matching userid,
							// then refreshes the list and stops scanning.
							mem_bean.setRelationFlag(2);
							search_adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	};

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_id_title_left_app_icon_img;
	}

	@Override
	protected boolean isCheckNetwork() {
		// Returning true asks the base activity to apply its network check to this screen.
		return true;
	}
}
