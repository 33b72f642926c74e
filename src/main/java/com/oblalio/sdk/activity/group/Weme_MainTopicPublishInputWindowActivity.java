/*
 * Lets the user compose a new group topic from text, emoticons and up to a grid of picked
 * pictures, then send it or discard it. onCreate reads the group id and n_id extras and registers
 * with EventBus, then builds the views and listeners. Opening the picture picker first copies the
 * current selection into the static pic_select_path. The picker's result comes back as a
 * c_bean_event_select_pic tagged "topicPulishInput", and onEvent uses it to refill
 * mlist_picture_select and the grid adapter. Leaving with unsent text or pictures asks for
 * confirmation, and exit() empties and nulls both lists before closing.
 */
package com.oblalio.sdk.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.adapter.group.MainTopicInputSelectImgGridViewAdapter;
import com.oblalio.sdk.bean.c_bean_event_select_pic;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.dialog.c_my_dialog;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.MessageFilterHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.SendTopicMsgHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.utils.StringUtil;
import com.oblalio.sdk.view.AndroidFullScreenKeyboardMain;
import com.oblalio.sdk.view.Weme_ExpressionView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class Weme_MainTopicPublishInputWindowActivity extends BaseFragmentActivity {

	/**
	 * Public and static, so it outlives this instance and is reachable from other classes;
	 * changPicList fills it with placeholder-free paths, and exit() clears and nulls it.
	 */
	public static ArrayList<String> pic_select_path;
	private GridView gridview;
	private RelativeLayout relatelayout_long_press_pic;
	private Context mContext;
	private c_my_dialog dialog;
	private TextView input_nums;
	private RelativeLayout input_botton_layout1;
	private EditText input_ediitext;
	/**
	 * The "0" defaults are overwritten in init_data, and getStringExtra yields null when an extra
	 * is absent.
	 */
	private String group_id = "0";
	private String n_id = "0";
	private MainTopicInputSelectImgGridViewAdapter mAdapter;
	/**
	 * Backs the grid adapter; besides picture paths it can hold the "add_more" and "已选张"
	 * placeholder entries, which are stripped before sending or copying.
	 */
	private ArrayList<String> mlist_picture_select;
	private PopupWindow popWindow;
	private RelativeLayout textAreaEmotion;
	private ImageView bottomEmotion;
	private ImageView txtAreaEmotion;
	private Weme_ExpressionView mExpressionView;
	private ImageView selectImg;
	
	@Override
	protected int getIconImageViewId() {
		return R.id.weme_id_title_left_app_icon_img;
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mContext = this;
		setContentView(R.layout.weme_main_topic_publish_input_window_activity);
		// Order matters: init_data creates the list the adapter in init_view needs, and init_event
		// and changEmotionImg use views found in init_view.
		init_data();
		init_view();
		init_event();
		changEmotionImg(false);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in init_data, so onEvent stops receiving events once the
		// activity is destroyed.
		EventBus.getDefault().unregister(this);
		if(mExpressionView != null){
			mExpressionView.recycle();
			mExpressionView = null;
		}
		super.onDestroy();
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * init date_state
	 */
	private void init_data() {
		group_id = getIntent().getStringExtra("key_group_id");
		n_id = getIntent().getStringExtra("n_id");
		EventBus.getDefault().register(this);
		mlist_picture_select = new ArrayList<String>();
		pic_select_path = new ArrayList<String>();
	}

	/**
	 * init view
	 */
	private void init_view() {
		relatelayout_long_press_pic = (RelativeLayout) findViewById(R.id.weme_id_topic_publish_relatelayout_long_press_pic);
		relatelayout_long_press_pic.setVisibility(View.GONE);
		relatelayout_long_press_pic
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Tapping the preview overlay fades it out over 300 ms and hides it only
						// when the fade ends.
						Animation alpha_1 = new AlphaAnimation(1.0f, 0.0f);
						alpha_1.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								relatelayout_long_press_pic
										.setVisibility(View.GONE);
							}
						});
						alpha_1.setDuration(300);
						relatelayout_long_press_pic.startAnimation(alpha_1);

					}
				});
		input_nums = (TextView) findViewById(R.id.weme_id_topic_publish_input_nums);
		input_botton_layout1 = (RelativeLayout) findViewById(R.id.weme_id_topic_publish_input_botton_layout1);
		input_ediitext = (EditText) findViewById(R.id.weme_id_topic_publish_input_ediitext);
		gridview = (GridView) findViewById(R.id.weme_id_topic_publish_gridview);
		textAreaEmotion = (RelativeLayout) findViewById(R.id.weme_rl_topic_select_txt_area_emotion);
		bottomEmotion = (ImageView) findViewById(R.id.weme_iv_topic_bottom_emotion);
		txtAreaEmotion = (ImageView) findViewById(R.id.weme_iv_topic_txt_area_emotion);
		selectImg = (ImageView) findViewById(R.id.weme_iv_topic_publish_lobi_pic_photo_img);
		mExpressionView = new Weme_ExpressionView(this, input_ediitext, gridview);
		mExpressionView.hide();
		/** item图片高度要跟宽度一样, 所以在这里动态获取屏幕宽度, 再设置固定高度 **/
		int px = PhoneHelper.screenDpToPx(getApplicationContext(), 10.0f);
		// Example: a 1080 px screen where 10 dp is 30 px gives sreenwi = 1080 - 60 = 1020, then
		// item_width = (1020 - 120) / 5 = 180; integer division drops any remainder.
		int sreenwi = PhoneHelper.getScreenWidth(this) - (px * 2);
		/** 一行显示5个, 四个间隔, 求item宽度 **/
		int item_width = (sreenwi - (px * 4)) / 5;
		// 设置Adapter
		mAdapter = new MainTopicInputSelectImgGridViewAdapter(this,
				mlist_picture_select, item_width);
		gridview.setAdapter(mAdapter);
		// 设置水平间距
		gridview.setHorizontalSpacing(px);
		// 设置垂直间距
		gridview.setVerticalSpacing(px);
		
		AndroidFullScreenKeyboardMain.assistActivity(this);
	
		// The bottom layout starts hidden and nothing shown here makes it visible again.
		input_botton_layout1.setVisibility(View.GONE);
	}

	/**
	 * init event listeners
	 */
	private void init_event() {
		findViewById(R.id.weme_id_topic_publish_back_layout)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserOperationDao.save2DBEX(mContext, UserOperationComm.newTopic_onClickBackBtn);
						String str = input_ediitext.getText().toString().trim();
						// Here the prompt appears only when the list holds more than two entries.
						if (mlist_picture_select.size() - 2 > 0) {
							showDialog();
							return;
						}
						// With two or fewer list entries and empty trimmed text there is nothing
						// to lose, so the screen closes without asking.
						if (!TextUtils.isEmpty(str)) {
							showDialog();
							return;
						}
						exit();
					}
				});
		/**
		 * 响应控件
		 **/
		findViewById(R.id.weme_id_topic_publish_trends_botton_send_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UserOperationDao.save2DBEX(mContext, UserOperationComm.newTopic_onClickOkBtn);
						String str_content = input_ediitext.getText()
								.toString().trim();
						str_content = MessageFilterHelper.message_filter(
								mContext,
								StringUtil
										.replaceAll_N_To_M(str_content));
						// The "add_more" and "已选张" entries are removed from a copy so that only picture
						// paths are passed to send_message. The activity closes only if sending reports
						// success.
						ArrayList<String> send_list = new ArrayList<String>(mlist_picture_select);
						send_list.remove("add_more");
						send_list.remove("已选张");
						// When sending reports false the screen stays open and both lists and the
						// text are left untouched.
						boolean isSeccess = SendTopicMsgHelper.send_message(getApplicationContext(), str_content, send_list, n_id,group_id,-1,"1","",group_id);
						 if (isSeccess) {
							 exit();
						}
					}
				});
		
		findViewById(R.id.weme_rl_topic_select_txt_area_emotion).setOnClickListener(showEmotionArar);
		mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PhoneHelper.deleteEmotion(input_ediitext);
			}
		});
		
		/**
		 * 展开选择图片的大布局
		 * 
		 * */
		findViewById(R.id.weme_rl_topic_publish_lobi_expand_picture_layout)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						UserOperationDao.save2DBEX(mContext, UserOperationComm.newTopic_onClickImageBtn);
						// This runs before the picker opens so pic_select_path holds the current
						// paths without placeholders.
						changPicList();
						// 进入选择图片的Activity
						EnterActivityHelper.enterSelectGallery(
								(Activity)mContext, false, false, 0,
								false, "", "com.oblalio.sdk.ENTRY_GROUP");
						hideEmotion();
					}
				});
		// 设置输入监听
		input_ediitext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null) {
					if (s.length() > 0) {
						findViewById(
								R.id.weme_id_topic_publish_trends_botton_send_btn)
								.setBackgroundResource(
										R.drawable.weme_actionbar_item_background_select);
					} else {
						findViewById(
								R.id.weme_id_topic_publish_trends_botton_send_btn)
								.setBackgroundResource(
										R.drawable.weme_actionbar_item_background);
					}
					// The counter shows what remains of 500 characters, for example 120 typed
					// characters display "380".
					input_nums.setText(String.valueOf(500 - s.length()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		input_ediitext.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideEmotion();
				// Returning false lets the EditText still handle the touch itself, placing the
				// cursor and raising the keyboard, after the emoticon panel is hidden.
				return false;
			}
		});
	}

	public void changPicList() {
		// On an empty list pic_select_path is left as it was, holding whatever the last non-empty
		// call copied.
		if (mlist_picture_select.size() > 0) {
			mlist_picture_select.remove("add_more");
			mlist_picture_select.remove("已选张");
			pic_select_path.clear();
			pic_select_path.addAll(mlist_picture_select);
		}
	}

	/**
	 * 最终退出的方法
	 */
	private void exit() {
		// 清空位置
		if (pic_select_path != null) {
			pic_select_path.clear();
			pic_select_path = null;
		}
		if (mlist_picture_select != null) {
			mlist_picture_select.clear();
			mlist_picture_select = null;
		}
		PhoneHelper.inputMethodHide(getApplicationContext(), getWindow()
				.getDecorView());
		WindowHelper.exitActivity(this);
	}

	@Override
	public void onBackPressed() {
		UserOperationDao.save2DBEX(mContext, UserOperationComm.newTopic_onClickBackKey);
		// While the picture preview is showing, Back only hides it and leaves the draft as it is.
		if (relatelayout_long_press_pic.getVisibility() == View.VISIBLE) {
			relatelayout_long_press_pic.setVisibility(View.GONE);
		} else {
			String str = input_ediitext.getText().toString().trim();
			// The adapter keeps its two placeholders in the list, so only pictures beyond them count.
			if (mlist_picture_select.size() - 2 > 0) {
				showDialog();
				return;
			}
			// Here super.onBackPressed() runs first, then exit() performs the list cleanup, hides
			// the keyboard and calls WindowHelper.exitActivity.
			if (str == null || "".equals(str)) {
				super.onBackPressed();
				exit();
			} else {
				showDialog();
			}
		}

	}

	/**
	 * EventBus event call back
	 */
	@SuppressWarnings("deprecation")
	public void onEvent(c_bean_event_select_pic b) {

		// Events carrying any other activity_name, or none, are ignored.
		if (b.activity_name != null
				&& b.activity_name.equals("topicPulishInput")) {
			// 把list集合从GedView类中移除add_more,跟进入选择图片界面的地址移除
			if (pic_select_path != null) {
				pic_select_path.remove("add_more");
				pic_select_path.remove("已选张");
			}
			// The list is cleared before copying, so it ends up holding exactly the event's
			// entries; this works when lits_pic is pic_select_path because that is a separate
			// list.
			mlist_picture_select.clear();
			mlist_picture_select.addAll(b.lits_pic);
			if (mlist_picture_select != null && mlist_picture_select.size() > 0) {
				// 如果选择图片 改变发送按钮的颜色
				findViewById(R.id.weme_id_topic_publish_trends_botton_send_btn)
						.setBackgroundResource(
								R.drawable.weme_actionbar_item_background_select);
				selectImg.setImageResource(R.drawable.weme_lobi_pic_chat_window_img_show);
				// 设置gridview
				gridview.setVisibility(View.VISIBLE);
				mAdapter.set_list_picture_select(mlist_picture_select);
				// 添加更多操作功能
				if (mlist_picture_select.size() == 11) {
					mAdapter.remove_add_more_item();
				} else {
					mAdapter.add_add_more_item();
				}
				mAdapter.notifyDataSetChanged();
			} else {
				// 不选中的情况下按钮颜色
				findViewById(R.id.weme_id_topic_publish_trends_botton_send_btn)
						.setBackgroundResource(
								R.drawable.weme_actionbar_item_background);
				// An empty result resets the send button, hides the grid and restores the plain
				// picture icon.
				gridview.setVisibility(View.GONE);
				selectImg.setImageResource(R.drawable.weme_lobi_pic_chat_window);
			}
		}

	}

	/**
	 * Previews the entry at position in mlist_picture_select; deleting it removes path from
	 * pic_select_path and replays onEvent with that list, as if the picker had returned it.
	 */
	public void show_long_press_view(final String path, int position, int total) {
		relatelayout_long_press_pic.setVisibility(View.VISIBLE);
		((ImageView) relatelayout_long_press_pic
				.findViewById(R.id.weme_id_topic_publish_show_imageview))
				.setImageDrawable(null);
		ImageLoader.getInstance().displayImage(
				"file:///" + mlist_picture_select.get(position),
				(ImageView) relatelayout_long_press_pic
						.findViewById(R.id.weme_id_topic_publish_show_imageview));
		relatelayout_long_press_pic
				.findViewById(R.id.weme_id_topic_publish_long_layout_delete)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// remove(Object) drops only the first entry equal to path, so a duplicate
						// path would stay in the list.
						pic_select_path.remove(path);
						c_bean_event_select_pic b = new c_bean_event_select_pic(
								pic_select_path, "topicPulishInput");
						relatelayout_long_press_pic.setVisibility(View.GONE);
						onEvent(b);
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 触摸的时候, 如果PopWindow是显示状态, 隐藏它
		if ((popWindow != null) && (popWindow.isShowing())) {
			popWindow.dismiss();
			popWindow = null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected boolean isCheckNetwork() {
		return true;
	}

	/**
	 * Cancel only closes the dialog; OK records the choice, discards the draft through exit() and
	 * then dismisses the dialog.
	 */
	private void showDialog() {
		UserOperationDao.save2DBEX(mContext, UserOperationComm.newTopic_onClickShowIsForgo);
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage(R.string.weme_str_main_topic_tips_content)
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						})
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								UserOperationDao
										.save2DBEX(
												mContext,
												UserOperationComm.newTopic_onClickOkForgoBtn);
								exit();
								dialog.dismiss();
							}
						}).create().show();

	}

	View.OnClickListener showEmotionArar = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			// This toggles the panel: a visible panel is hidden and the keyboard brought back;
			// otherwise the keyboard is hidden first and the panel shown 300 ms later.
			if(mExpressionView != null && mExpressionView.isShow()){
				mExpressionView.hide();
				changEmotionImg(false);
				PhoneHelper.inputMethodShow(mContext, input_ediitext);
				UserOperationDao.save2DBEX(mContext, UserOperationComm.newTopic_onClickEmotionHide);
			}else{
				PhoneHelper.inputMethodHide(Weme_MainTopicPublishInputWindowActivity.this);
				UserOperationDao.save2DBEX(mContext, UserOperationComm.newTopic_onClickEmotionShow);
				// 等输入法收起后再显示表情区
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The state is checked again after the delay because the panel may have
						// been shown, or nulled in onDestroy, during those 300 ms.
						if(mExpressionView != null && ! mExpressionView.isShow()){
							mExpressionView.show();
							changEmotionImg(true);
						}
					}
				}, 300);
				
				
			}
		}
	};
	
	/**
	 * Both the bottom and text-area emoticon icons are switched together so they always show the
	 * same state.
	 */
	private void changEmotionImg(boolean isShow){
		if(isShow){
			bottomEmotion.setImageResource(R.drawable.weme_main_topic_smile_show);
			txtAreaEmotion.setImageResource(R.drawable.weme_main_topic_smile_show);
		}else{
			bottomEmotion.setImageResource(R.drawable.weme_lobi_smaile_chat_window_disabled);
			txtAreaEmotion.setImageResource(R.drawable.weme_lobi_smaile_chat_window_disabled);
		}
	}

	public void hideEmotion() {
		// The icons change only when the panel was actually visible; calling this while it is
		// hidden does nothing.
		if(mExpressionView.isShow()){
			mExpressionView.hide();
			changEmotionImg(false);
		}
	}
	
}
