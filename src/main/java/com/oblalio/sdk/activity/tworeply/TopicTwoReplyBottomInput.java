/*
 * Fragment for the bottom input bar of the two-level reply screen: a text box with @-mentions, an
 * emotion panel and a send button. On startup, onActivityCreated reads the arguments, finds the
 * views, wires the listeners and registers on EventBus. A BeanDetailWindowReplyCallback event sets
 * or clears the reply target (userId, userNickName). Message 1010 then focuses the box and opens
 * the keyboard 500 ms later. The send click filters the text, prefixes the reply target, hands it
 * to SendTopicMsgHelper and clears the target. The host activity must be a
 * Weme_TopicTwoReplyActivity: its reply_emotion_id, mainMsgInfo and list scrolling are read and
 * changed through casts.
 */
package com.oblalio.sdk.activity.tworeply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oblalio.sdk.R;
import com.oblalio.sdk.at.view.CallOtherEditText;
import com.oblalio.sdk.bean.BeanUserInfoOneItem;
import com.oblalio.sdk.bean.callback.BeanDetailWindowReplyCallback;
import com.oblalio.sdk.bean.callback.BeanReplayButtomHeightChangeCallback;
import com.oblalio.sdk.bean.callback.BeanSendEmotionCallback;
import com.oblalio.sdk.comm.UserOperationComm;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.MessageFilterHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.SendTopicMsgHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.utils.StringUtil;
import com.oblalio.sdk.view.Weme_ExpressionView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TopicTwoReplyBottomInput extends BaseFragment {
	
	// 发送区域
	private RelativeLayout sendLayout;
	// 发送按钮
	private ImageView sendImg;
	// 回复编辑框
	private CallOtherEditText inputEdiitext;
	// 回复表情按钮
	private ImageView replyEmotionImg;
	// 表情区域
	private Weme_ExpressionView mExpressionView;
	private RelativeLayout emotionArea;
	/**
	 * Public bottom layout. It is given to Weme_ExpressionView and its height is measured in
	 * send_view_change_height.
	 */
	public LinearLayout replyBottomInput;
	//参数
	private String group_id;
	/**
	 * Starts as "0" and is replaced by the "n_id" argument in initData. It is passed as the second
	 * id to send_message.
	 */
	private String id_2 = "0";
	private String messageId;
	private String userId;
	private String userNickName;
	private Context mContext;
	
	// 底部输入区域当前的高度
	private int height_bottom_before = 0;
	// 底部输入区域上次记录的高度
	private int height_bottom_after = 0;
	// 当前有@的用户信息
	private List<BeanUserInfoOneItem> atUserInfos;
	/**
	 * Handles only what == 1010, which onEvent schedules 500 ms after a reply target changes. It
	 * focuses the box and shows the keyboard.
	 */
	private Handler mHandler=new Handler(){
		@Override public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what==1010) {
				request_focus_edittetx();
				PhoneHelper.replyInputMethodShow(mContext, inputEdiitext);
			}
		};
	};


    /**
     * initView needs getView(), so it runs after onCreateView. initEvent uses mExpressionView,
     * which initView creates. isSendButton(false) applies the idle look. Registering here lets
     * onEvent receive reply events, and onDestroy unregisters.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initData();
        initView();
        initEvent();
        isSendButton(false);
		EventBus.getDefault().register(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Application context, used for tips, the operation DAO and the delayed keyboard call.
    	mContext = getActivity().getApplicationContext();
    	
        return inflater.inflate(R.layout.weme_topic_two_reply_bottom_input_item, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        PhoneHelper.inputMethodHide(getActivity());
    }

    @Override
    public void onDestroy() {
        // Nulling the panel lets the delayed show runnable in the emotion click skip it after
        // destruction.
        if (mExpressionView != null) {
            mExpressionView.recycle();
            mExpressionView = null;
        }
		EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

	private void initData(){
		// Without arguments, group_id and messageId stay null and id_2 keeps "0".
		if (getArguments() != null){
			group_id = getArguments().getString("group_id");
			id_2=getArguments().getString("n_id");
			messageId=getArguments().getString("message_id");

		}
		// No reply target at start; only onEvent sets one.
		userId = null;
		userNickName = null;
	}

	private void initView(){
        inputEdiitext = (CallOtherEditText) getView().findViewById(R.id.weme_id_reply_bottom_input_lobi_chat_box);
		sendLayout = (RelativeLayout) getView().findViewById(R.id.weme_id_reply_bottom_input_lobi_layout_send);
        sendImg = (ImageView) getView().findViewById(R.id.weme_img_reply_bottom_input_send_img);
		replyEmotionImg = (ImageView) getView().findViewById(R.id.weme_img_reply_bottom_input_lobi_emotion);
		
		emotionArea = (RelativeLayout) getView().findViewById(R.id.weme_rl_reply_bottom_input_emotion_area);
		replyBottomInput = (LinearLayout) getView().findViewById(R.id.weme_id_reply_bottom_input);
		
		// The box cannot take focus by touch until request_focus_edittetx runs, which the touch
		// listener calls on first touch.
		inputEdiitext.setFocusableInTouchMode(false);
		// The emotion panel is bound to the edit box and bottom layout, and starts hidden with the
		// plain smile icon.
		mExpressionView = new Weme_ExpressionView(getActivity(), inputEdiitext, replyBottomInput);
		mExpressionView.hide();
		replyEmotionImg.setImageResource(R.drawable.weme_lobi_smaile_chat_window);

	}

	/**
	 * Called from the touch listener, the emotion toggle and message 1010 to make the box
	 * focusable and focus it.
	 */
	public void request_focus_edittetx() {
		inputEdiitext.setFocusableInTouchMode(true);
		inputEdiitext.setFocusable(true);
		inputEdiitext.requestFocus();
	}
	/**
	 * 与更新后的@列表进行同步
	 * @param newAtUserInfos
	 */
	private void syncAtWithNewList(List<BeanUserInfoOneItem> newAtUserInfos) {
		// Diffs by user id. For example, old [A,B] and new [B,C] give a kept list of [B]; C is
		// inserted and A's @name is deleted. Old items' get_userid() must be non-null because
		// equals is called on it.
		if (this.atUserInfos == null || this.atUserInfos.size() <= 0) {//如果以前的列表是空的，就直接插入所有@好友的名字
			insertAtStr(newAtUserInfos);
		} else {//如果以前的列表不为空，就需要分别分析剩下的，增加的，和减小的好友，根据情况分别插入和删除
			if (newAtUserInfos == null || newAtUserInfos.size() <= 0) {//无论如何，新的列表为空，则删除以前的列表好友在@列表中的名字
				removeAtStr(this.atUserInfos);
			} else {
				//开始找出剩下没有删除的实际列表
				List<BeanUserInfoOneItem> sameListNew = new ArrayList<BeanUserInfoOneItem>();
				List<BeanUserInfoOneItem> sameListOld = new ArrayList<BeanUserInfoOneItem>();
				for (BeanUserInfoOneItem newItem : newAtUserInfos) {
					for (BeanUserInfoOneItem oldItem : this.atUserInfos) {
						if (oldItem.get_userid().equals(newItem.get_userid())) {
							sameListNew.add(newItem);
							sameListOld.add(oldItem);
							break;
						}
					}
				}
				// When no ids overlap, every new name is inserted and every old name removed.
				if (sameListNew == null || sameListNew.size() <= 0) {//剩余列表为空，则直接替换
					insertAtStr(newAtUserInfos);
					removeAtStr(this.atUserInfos);
				} else {
					//找出需要添加的列表
					List<BeanUserInfoOneItem> tempAddList = new ArrayList<BeanUserInfoOneItem>();
					for (BeanUserInfoOneItem newItem : newAtUserInfos) {
						if (!sameListNew.contains(newItem)) {
							tempAddList.add(newItem);
						}
					}
					//转为添加动作
					insertAtStr(tempAddList);
					//找出需要移除的列表
					List<BeanUserInfoOneItem> tempdeleteList = new ArrayList<BeanUserInfoOneItem>();
					for (BeanUserInfoOneItem oldItem : this.atUserInfos) {
						if (!sameListOld.contains(oldItem)) {
							tempdeleteList.add(oldItem);
						}
					}
					//转化为移除动作
					removeAtStr(tempdeleteList);
				}
			}
		}
		// The new list is stored even when null or empty, so the next call treats the old list as
		// empty.
		this.atUserInfos = newAtUserInfos;
	}
	
	/**
	 * 输入@好友的名字
	 * @param listAtUserInfos 要插入@好友的列表
	 */
	private void insertAtStr(List<BeanUserInfoOneItem> listAtUserInfos) {
		// A null or empty list inserts nothing.
		if (listAtUserInfos == null|| listAtUserInfos.size() == 0) {
			return;
		}
		for (BeanUserInfoOneItem addItem : listAtUserInfos) {
			inputEdiitext.insertAtStr(addItem.get_nickname(), addItem.get_userid(), true);
		}
	}
	
	/**
	 * 移除@好友的名字
	 * @param listAtUserInfos 要移除@好友的列表
	 */
	private void removeAtStr(List<BeanUserInfoOneItem> listAtUserInfos) {
		if (listAtUserInfos == null|| listAtUserInfos.size() == 0) {
			return;
		}
		for (BeanUserInfoOneItem item : listAtUserInfos) {
			// Names are removed by nickname, not by user id.
			inputEdiitext.deleteAtStr(item.get_nickname());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK, data must be non-null. The @ key just typed is deleted before the chosen
		// names are synced into the box.
		if (resultCode == Activity.RESULT_OK) {
			//每次操作@列表的时候，如果之前@的用户信息不为空，就需要删除@的快捷键，再按照实际选择的用户信息来插入
			inputEdiitext.deleteAtKey();
			@SuppressWarnings("unchecked")
			List<BeanUserInfoOneItem> newAtUserInfos = (List<BeanUserInfoOneItem>) data.getSerializableExtra("atUserInfos");
			syncAtWithNewList(newAtUserInfos);
			//弹出键盘
			inputEdiitext.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state, so it opens the keyboard only if it was
			// hidden.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			return;
		} else if (resultCode == Activity.RESULT_CANCELED) {
			//弹出键盘
			inputEdiitext.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);			
			return;
		}

	}
	
	/**
	 * Valid only after onActivityCreated, since mExpressionView is created in initView and is null
	 * before that.
	 */
	public void setOnExpressionStatusChangeListener(Weme_ExpressionView.OnExpressionStatusChangeListener listener) {
        mExpressionView.setOnExpressionStatusChangeListener(listener);
    }

	private void initEvent(){
		emotionArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// 如果点击显示表情
                if (mExpressionView.isShow()) {
					replyEmotionImg.setImageResource(R.drawable.weme_lobi_smaile_chat_window);
					mExpressionView.hide();
					// 弹出键盘
					PhoneHelper.inputMethodShow(getActivity(), inputEdiitext);
				}
				// 如果点击显示软件盘
				else {
					replyEmotionImg.setImageResource(R.drawable.weme_main_topic_smile_show);
					
					PhoneHelper.inputMethodHide(getActivity());
					
					request_focus_edittetx();

					// 等键盘收起后再显示表情
					paramView.postDelayed(new Runnable() {
						@Override public void run() {
							if (mExpressionView!=null) {
								mExpressionView.show();
							}
						}
					}, 300);
				}
			};
		});

		getView().findViewById(R.id.weme_id_reply_bottom_input_lobi_chat_box).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});


		mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneHelper.deleteEmotion(inputEdiitext);
			}
		});
		
		// Touching the box closes the panel and focuses it. On ACTION_DOWN the host list scrolls
		// to the bottom. Returning false leaves the touch to the EditText for cursor and keyboard
		// handling.
		inputEdiitext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mExpressionView.isShow()) {
					mExpressionView.hide();
					replyEmotionImg.setImageResource(R.drawable.weme_lobi_smaile_chat_window);
				}
				request_focus_edittetx();

				if (event.getAction()== MotionEvent.ACTION_DOWN) {
					((Weme_TopicTwoReplyActivity) getActivity()).scroll_to_listView_bottom();
				}
				
				return false;
			}
		});
		
		inputEdiitext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text gives the active look. Empty text returns to the idle look only when no
				// emotion is chosen (reply_emotion_id == -1).
				if (s != null && s.length() > 0) {
					// 输入框中有字符输入的功能判断
					isSendButton(true);
				} else {
					if (((Weme_TopicTwoReplyActivity) getActivity()).reply_emotion_id ==-1) {
						isSendButton(false);
					}
				}
			}

			// 输入之前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit triggers a height check, which only acts while an emotion is chosen.
				send_view_change_height();
			}
		});

		sendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 主消息发送失败或发送中时不可回复
				if (((Weme_TopicTwoReplyActivity) getActivity()).mainMsgInfo.getmMessageContent().isB_send_data_ok() == false) {
					WindowHelper.showTips(mContext, "发送失败，请重新发送");
				} else {
					if (((Weme_TopicTwoReplyActivity) getActivity()).mainMsgInfo.getSendState() == 2) {
						WindowHelper.showTips(mContext, "发送中不可操作");
					} else {
						mExpressionView.hide();
						replyEmotionImg.setImageResource(R.drawable.weme_lobi_smaile_chat_window);

						// Text is passed through StringUtil.replace_str and then
						// MessageFilterHelper.message_filter. A null, empty or whitespace-only
						// result stops with a tip.
						String str_content = MessageFilterHelper.message_filter(getActivity(), StringUtil.replace_str(inputEdiitext.getText().toString()));

						if (str_content == null || str_content.length() <= 0 || str_content.trim().isEmpty()) {
							WindowHelper.showTips(mContext, "请输入内容");
						} else {// save user action
							// The send action is recorded before the message goes out.
							UserOperationDao.save2DBEX(mContext, UserOperationComm.TopicdetailInputSendReply);
							//拼接被回复用户的userid
							if (userId!=null&&!"".equals(userId)) {
								// For example, userId "42", nickname "Ann" and text "hi" give
								// "{[^42_回复 _Ann ^]}hi".
								str_content = "{[^"+userId+"_回复 _"+userNickName+" ^]}"+str_content;
							}

							if ("".equals(str_content)&&str_content.length()<=0&&((Weme_TopicTwoReplyActivity) getActivity()).reply_emotion_id != -1) {
								EventBus.getDefault().post(new BeanSendEmotionCallback("ok"));
								isSendButton(false);
								((Weme_TopicTwoReplyActivity) getActivity()).reply_emotion_id = -1;
							} else {

								// On a true result the box is cleared. A chosen emotion is
								// announced with "none_hide_view" and reset to -1, and the
								// keyboard is hidden.
								if (SendTopicMsgHelper.send_message(getActivity(), str_content, null, id_2, group_id, ((Weme_TopicTwoReplyActivity) getActivity()).reply_emotion_id, "-2",userId,group_id)) {
									inputEdiitext.setText("");
									if (((Weme_TopicTwoReplyActivity) getActivity()).reply_emotion_id!=-1) {
										EventBus.getDefault().post(new BeanSendEmotionCallback("none_hide_view"));
										((Weme_TopicTwoReplyActivity) getActivity()).reply_emotion_id = -1;
									}
									PhoneHelper.inputMethodHide(getActivity(), getActivity().getWindow().getDecorView());
								}
								// The reply target and hint are reset whether or not the send
								// succeeded.
								userId = null;
								userNickName = null;
								inputEdiitext.setHint("评论");
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Trimmed empty text takes the active look only when flag is true, and the grey look
	 * otherwise. Non-empty text is always active. The send layout stays enabled on every path, so
	 * only the look changes.
	 */
	public void isSendButton(boolean flag) {
		String str = inputEdiitext.getText().toString().trim();
		if (str == null || "".equals(str)) {
			if (flag) {
				setSendBtnRes();
			} else {
				inputEdiitext.setTextColor(getResources().getColor(R.color.weme_color_e8e8e8));
				sendImg.setImageResource(R.drawable.weme_sent_chat_disabled);
				sendLayout.setBackgroundResource(R.drawable.weme_comm_expression_btn_selector);
			}
			sendLayout.setEnabled(true);
		} else {
			setSendBtnRes();
			sendLayout.setEnabled(true);
		}
	}
	
	/**
	 * Active look: dark text, white send icon, selectable background.
	 */
	private void setSendBtnRes(){
		inputEdiitext.setTextColor(getResources().getColor(R.color.weme_color_454545));
		sendImg.setImageResource(R.drawable.weme_sent_chat_white);
		sendLayout.setBackgroundResource(R.drawable.weme_input_item_background_select);
	}

    /**
     * 高度改变
     */
    public void send_view_change_height() {
        // Acts only while an emotion is chosen. After 500 ms it measures the bottom layout and
        // posts its height, tagged "ReplyActivity", only when that height differs from the last
        // one posted. For example, 120 then 120 posts once.
        if (((Weme_TopicTwoReplyActivity) getActivity()).reply_emotion_id != -1) {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    height_bottom_before = replyBottomInput.getHeight();
                    if (height_bottom_before != height_bottom_after) {
                        EventBus.getDefault().post(new BeanReplayButtomHeightChangeCallback(height_bottom_before, "ReplyActivity"));
                        height_bottom_after = height_bottom_before;
                    }
                }
            }, 500);
        }
    }

	/**
	 * EventBus calls this by its onEvent name. The target is cleared first, so a null event leaves
	 * no target and an unchanged hint. A non-empty user id sets the target and hint; otherwise the
	 * hint returns to the plain comment text. Either way the panel closes and focus with the
	 * keyboard follows 500 ms later.
	 */
	public void onEvent(BeanDetailWindowReplyCallback messageEvent) {
		userId=null;
		userNickName=null;
		if (messageEvent!=null) {
			if (messageEvent.getUserId()!=null&&!"".equals(messageEvent.getUserId())) {
				inputEdiitext.setHint("回复"+messageEvent.getUserNickName()+":");
				userId=messageEvent.getUserId();
				userNickName=messageEvent.getUserNickName();
				
			}else{
				userId=null;
				userNickName=null;
				inputEdiitext.setHint("评论");
			}
			hideEmotionArea();
			mHandler.sendEmptyMessageDelayed(1010, 500);
		}
	}

    /**
     * Closes the panel and resets the icon only when the panel exists and is showing.
     */
    public void hideEmotionArea(){
        if (mExpressionView!=null&&mExpressionView.isShow()) {
            mExpressionView.hide();
            replyEmotionImg.setImageResource(R.drawable.weme_lobi_smaile_chat_window);
        }
    }
}
