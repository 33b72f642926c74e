/*
 * Bottom reply bar of the group chat window. It stays hidden until an EventBus
 * BeanBottomInputItemCallback arrives. That event stores the target group id, the message id and
 * an optional reply-to user, sets the hint, and 300 ms later opens the soft keyboard. While the
 * bar is shown, a BeanIsShowImputCallback hides it after 300 ms through the same handler. The send
 * area filters the text, adds a reply prefix when there is a reply target, and hands the result to
 * SendTopicMsgHelper. The emotion panel and the soft keyboard are switched so that only one of
 * them is visible at a time. A list of mentioned users returned by another activity is compared
 * with the last list so that only the changed mention strings are inserted or removed.
 */
package com.oblalio.sdk.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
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
import com.oblalio.sdk.bean.callback.BeanBottomInputItemCallback;
import com.oblalio.sdk.bean.callback.BeanIsShowImputCallback;
import com.oblalio.sdk.bean.callback.BeanSendEmotionCallback;
import com.oblalio.sdk.comm.SmallEmotionDefine;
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

/**
 * 聊天主窗口界面聊天底部的输入框
 */
public class GroupChatMainWindowReplyBottomInput extends BaseFragment {
    private ImageView emotionImageView;
    private CallOtherEditText inputEdittext;
    private Context mContext;
    private ImageView sendImg;
    private Weme_ExpressionView mExpressionView;
    private RelativeLayout emotionArae;
    private RelativeLayout sendLayout;
    /**
     * Default message id; each show event replaces it through setDate.
     */
    private String id_2 = "0";
    private String messageId;
    private String userId;
    private String userNickName;
    private int height_bottom_before = 0;
    private int height_bottom_after = 0;
    /**
     * Whether the bar is visible. It gates the hide event and is kept in step by showInputIten and
     * hideInputItem.
     */
    private boolean isShowItem = false;
    /**
     * Target group id taken from the last show event. It is passed twice to send_message.
     */
    private String group_id;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initEvent();
        isSendButton(false);
        // Registration comes after initView because both onEvent handlers use the views found
        // there.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept, so tips and operation logging do not hold a reference
        // to the activity.
        mContext = getActivity().getApplicationContext();

        return inflater.inflate(R.layout.weme_group_chat_main_window_bottom_input_item, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideInputItem();
    }

    @Override
    public void onDestroy() {
        // Unregistering and clearing pending messages stops a delayed show or hide from running
        // after the fragment is destroyed.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        if (mExpressionView != null) {
            mExpressionView.recycle();
            mExpressionView = null;
        }
        super.onDestroy();
    }

    /**
     * Public container that is passed to the expression view as its host.
     */
    public LinearLayout replyBottomInput;

    private void initView() {
        inputEdittext = (CallOtherEditText) getView().findViewById(R.id.weme_et_group_chat_input_lobi_chat);
        sendLayout = (RelativeLayout) getView().findViewById(R.id.weme_rl_group_chat_input_lobi_layout_send);
        sendImg = (ImageView) getView().findViewById(R.id.weme_img_group_chat_input_send_img);
        emotionImageView = (ImageView) getView().findViewById(R.id.weme_img_group_chat_input_lobi_emotion);
        emotionArae = (RelativeLayout) getView().findViewById(R.id.weme_rl_group_chat_input_emotion_area);
        replyBottomInput = (LinearLayout) getView().findViewById(R.id.weme_ll_group_chat_bottom_input);
        // Touch focus stays off until request_focus_edittetx turns it on, which happens on touch
        // or on the delayed show message.
        inputEdittext.setFocusableInTouchMode(false);
        // 初始化表情
        mExpressionView = new Weme_ExpressionView(getActivity(), inputEdittext, replyBottomInput);
        hideInputItem();// 默认输入框不显示
    }

    public void request_focus_edittetx() {
        inputEdittext.setFocusableInTouchMode(true);
        inputEdittext.setFocusable(true);
        inputEdittext.requestFocus();
    }

    /**
     * Mention list applied most recently. syncAtWithNewList compares against it and then replaces
     * it.
     */
    private List<BeanUserInfoOneItem> atUserInfos;

    /**
     * Matches users by user id. For example, old [A, B] and new [B, C] give common B, so C is
     * inserted and A is removed. If nothing matches, every new user is inserted and every old user
     * is removed. If the old list is empty, everything new is inserted. If the new list is empty,
     * everything old is removed.
     */
    private void syncAtWithNewList(List<BeanUserInfoOneItem> newAtUserInfos) {

        if ((atUserInfos == null) || (atUserInfos.size() <= 0)) {
            insertAtStr(newAtUserInfos);
        } else {
            if ((newAtUserInfos == null) || (newAtUserInfos.size() <= 0)) {
                removeAtStr(atUserInfos);
            } else {
                List<BeanUserInfoOneItem> sameListNew = new ArrayList<BeanUserInfoOneItem>();
                List<BeanUserInfoOneItem> sameListOld = new ArrayList<BeanUserInfoOneItem>();
                for (BeanUserInfoOneItem newItem : newAtUserInfos) {
                    for (BeanUserInfoOneItem oldItem : atUserInfos) {
                        if (oldItem.get_userid().equals(newItem.get_userid())) {
                            sameListNew.add(newItem);
                            sameListOld.add(oldItem);
                            break;
                        }
                    }
                }
                if ((sameListNew == null) || (sameListNew.size() <= 0)) {
                    // 这时候全都是删除和添加的
                    insertAtStr(newAtUserInfos);
                    removeAtStr(atUserInfos);
                } else {
                    // 添加
                    List<BeanUserInfoOneItem> tempAddList = new ArrayList<BeanUserInfoOneItem>();
                    for (BeanUserInfoOneItem newItem : newAtUserInfos) {
                        // contains finds the item objects collected from this same list, so only
                        // users with no id match are added.
                        if (!sameListNew.contains(newItem)) {
                            tempAddList.add(newItem);
                        }
                    }

                    insertAtStr(tempAddList);

                    List<BeanUserInfoOneItem> tempdeleteList = new ArrayList<BeanUserInfoOneItem>();
                    for (BeanUserInfoOneItem oldItem : atUserInfos) {
                        if (!sameListOld.contains(oldItem)) {
                            tempdeleteList.add(oldItem);
                        }
                    }
                    removeAtStr(tempdeleteList);
                }
            }
        }
        // Stores the new list reference, which may be null or empty, as the base for the next
        // comparison.
        atUserInfos = newAtUserInfos;
    }

    private void insertAtStr(List<BeanUserInfoOneItem> listAtUserInfos) {
        if ((listAtUserInfos == null) || (listAtUserInfos.size() == 0)) {
            return;
        }

        for (BeanUserInfoOneItem addItem : listAtUserInfos) {
            inputEdittext.insertAtStr(addItem.get_nickname(), addItem.get_userid(), true);
        }
    }

    private void removeAtStr(List<BeanUserInfoOneItem> listAtUserInfos) {
        if ((listAtUserInfos == null) || (listAtUserInfos.size() == 0)) {
            return;
        }

        for (BeanUserInfoOneItem item : listAtUserInfos) {
            // Mentions are removed by nickname only, not by user id.
            inputEdittext.deleteAtStr(item.get_nickname());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            inputEdittext.deleteAtKey();
            List<BeanUserInfoOneItem> newAtUserInfos = (List<BeanUserInfoOneItem>) data.getSerializableExtra("atUserInfos");
            syncAtWithNewList(newAtUserInfos);
            inputEdittext.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        } else if (resultCode == Activity.RESULT_CANCELED) {
            inputEdittext.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    private void initEvent() {
        // Tapping the emotion area switches between the emotion panel and the soft keyboard, and
        // swaps the icon to match.
        emotionArae.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mExpressionView.isShow()) {
                    mExpressionView.hide();
                    PhoneHelper.inputMethodShow(getActivity(), inputEdittext);
                    emotionImageView.setImageResource(R.drawable.weme_lobi_smaile_chat_window);
                } else {
                    mExpressionView.show();
                    PhoneHelper.inputMethodHide(getActivity());// 避免表情和软键盘同时显示
                    emotionImageView.setImageResource(R.drawable.weme_main_topic_smile_show);
                }
            }
        });

        // The panel's delete button removes content from the input field through
        // PhoneHelper.deleteEmotion.
        mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneHelper.deleteEmotion(inputEdittext);
            }
        });

        mExpressionView.setOnExpressionStatusChangeListener(new Weme_ExpressionView.OnExpressionStatusChangeListener() {
            @Override
            public void onInputManagerChange(boolean isShow) {

            }

            @Override
            public void onChange(boolean isOpen) {

            }
        });

        getView().findViewById(R.id.weme_et_group_chat_input_lobi_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Every text change refreshes the send button style. Any non-empty text, even only spaces,
        // passes true.
        inputEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0) {
                    isSendButton(true);

                } else {
                    isSendButton(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // A touch closes the emotion panel and enables focus. It returns false so the field still
        // handles the touch itself, for example the cursor and the keyboard.
        inputEdittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mExpressionView.isShow()) {
                    mExpressionView.hide();
                    emotionImageView.setImageResource(R.drawable.weme_lobi_smaile_chat_window);
                }
                request_focus_edittetx();
                motionEvent.getAction();
                return false;
            }
        });

        sendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text goes through StringUtil.replace_str first and then through the
                // message filter; the checks below use the filtered result.
                String str_content = MessageFilterHelper.message_filter(getActivity(), StringUtil.replace_str(inputEdittext.getText().toString()));

                if (str_content == null || str_content.length() == 0 || str_content.trim().isEmpty()) {
                    WindowHelper.showTips(mContext, "请输入内容");
                } else {
                    // Records the send click as a user operation before the message is built.
                    UserOperationDao.save2DBEX(mContext, UserOperationComm.onClickMainTopicSendReplyMsg);
                    if (userId != null && !"".equals(userId)) {
                        // Reply prefix. For example, userId "42" with nickname "Ann" and text "hi"
                        // gives "{[^42_回复 _Ann ^]}hi".
                        str_content = "{[^" + userId + "_回复" + " _" + userNickName + " ^]}" + str_content;
                    }
                    // The bar is hidden before sending, whether or not the send succeeds.
                    hideInputItem();
                    if (!"".equals(str_content) && str_content.length() > 0) {
                        boolean send_flag = SendTopicMsgHelper.send_message(getActivity(), str_content, null, id_2, group_id, -1, "-2", userId, group_id);
                        // The text is cleared and the keyboard closed only when send_message
                        // reports success. On failure the text stays in the hidden field.
                        if (send_flag) {// 发送成功
                            inputEdittext.setText("");
                            PhoneHelper.inputMethodHide(getActivity(), getActivity().getWindow().getDecorView());
                        }
                    } else {
                        EventBus.getDefault().post(new BeanSendEmotionCallback("ok"));
                        isSendButton(false);
                    }
                }
            }
        });
    }

    /**
     * Text that is not blank gives the active style. Blank text also gives the active style when
     * boolOne is true; otherwise it gives the greyed style and grey text colour. The send area is
     * enabled in every branch, so blank input is handled by the tip in the click handler.
     */
    public void isSendButton(boolean boolOne) {
        String str = inputEdittext.getText().toString().trim();
        if (str != null && !"".equals(str)) {
            setSendBtnRes();
            sendLayout.setEnabled(true);
        } else {
            if (boolOne) {
                setSendBtnRes();
            } else {
                inputEdittext.setTextColor(getResources().getColor(R.color.weme_color_e8e8e8));
                sendImg.setImageResource(R.drawable.weme_sent_chat_disabled);
                sendLayout.setBackgroundResource(R.drawable.weme_comm_expression_btn_selector);
            }
            sendLayout.setEnabled(true);
        }
    }

    private void setSendBtnRes() {
        inputEdittext.setTextColor(getResources().getColor(R.color.weme_color_454545));
        sendImg.setImageResource(R.drawable.weme_sent_chat_white);
        sendLayout.setBackgroundResource(R.drawable.weme_input_item_background_select);
    }

    /**
     * Message 1000 opens the keyboard and focuses the field. Message 2000 closes the keyboard and
     * hides the bar. Both are posted with a 300 ms delay by the onEvent handlers.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                PhoneHelper.inputMethodShow(mContext, getActivity().getWindow().getDecorView());
                request_focus_edittetx();
            } else if (msg.what == 2000) {
                PhoneHelper.inputMethodHide(getActivity());// 避免表情和软键盘同时显示
                hideInputItem();
            }
        }
    };

    /**
     * The hide request is ignored while the bar is already hidden.
     */
    public void onEvent(BeanIsShowImputCallback bean) {
        if (bean != null && isShowItem) {
            mHandler.sendEmptyMessageDelayed(2000, 300);
        }
    }

    /**
     * Each show event clears the old text. The hint becomes "回复<nickname>:" for a reply or "评论"
     * otherwise.
     */
    public void onEvent(BeanBottomInputItemCallback bean) {

        if (bean != null) {
            setDate(bean);
            showInputIten();
            inputEdittext.setText("");
            if (bean.getUserId() != null && !"".equals(bean.getUserId())) {
                inputEdittext.setHint("回复" + bean.getUserNickName() + ":");
            } else {
                inputEdittext.setHint("评论");
            }
            mHandler.sendEmptyMessageDelayed(1000, 300);
        }
    }

    /**
     * The reply target is cleared first, so a plain comment after a reply does not keep the
     * earlier user.
     */
    private void setDate(BeanBottomInputItemCallback bean) {
        userId = null;
        userNickName = null;
        group_id = bean.getRecivedId();
        id_2 = bean.getMsgId();
        if (bean.getUserId() != null && !"".equals(bean.getUserId())) {
            userId = bean.getUserId();
            userNickName = bean.getUserNickName();
        }
    }

    /**
     * Returns early when the fragment is detached, because the container is looked up through the
     * activity. It also closes the emotion panel and resets its icon.
     */
    private void hideInputItem() {
        if (getActivity() == null) {
            return;
        }
        getActivity().findViewById(R.id.weme_fl_group_chat_main_window_bottom_input).setVisibility(View.GONE);
        mExpressionView.hide();
        emotionImageView.setImageResource(R.drawable.weme_lobi_smaile_chat_window);
        isShowItem = false;
    }

    private void showInputIten() {
        if (getActivity() == null) {
            return;
        }
        getActivity().findViewById(R.id.weme_fl_group_chat_main_window_bottom_input).setVisibility(View.VISIBLE);
        isShowItem = true;
    }

    /**
     * Turns bracketed tokens such as "[smile]" (the shortest non-space run inside square brackets)
     * into expression spans, then moves the cursor to the end.
     */
    private void setStatusContent(String content) {
        SpannableString spannableString = SmallEmotionDefine.getExpressionString(getActivity(), content, "\\[\\S*?\\]");
        inputEdittext.setText(spannableString);
        inputEdittext.setSelection(inputEdittext.getText().length());
    }
}
