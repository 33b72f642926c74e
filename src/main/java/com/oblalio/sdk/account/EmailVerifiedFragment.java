/*
 * Waiting page shown after an email is bound but not yet confirmed. It displays the address passed
 * in the "email" argument, can ask the server to send the verification mail again, and offers a
 * dialog that replaces the pending address through a new bind request. A local broadcast receiver
 * closes the activity when "WEME_ACC_EMAIL_VERIFIED" arrives, so confirming elsewhere ends the
 * flow. The receiver is registered in onActivityCreated and removed in onDestroy. The done button
 * closes the activity directly, while back goes through the host's onBack.
 */
package com.oblalio.sdk.account;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;

public class EmailVerifiedFragment extends BaseFragment {
    
    private IEmailOperationListener listener;
    private TextView refreshTex;
    private TextView changeEmailTex;
    private EditText emailInput;
    /**
     * Checks isAdded so that a broadcast arriving after the page left its activity does not act
     * without an activity.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("WEME_ACC_EMAIL_VERIFIED") && isAdded()) {
                WindowHelper.exitActivity(getActivity());
            }
        }
    };
    
    public void setListener(IEmailOperationListener listener) {
        this.listener = listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weme_email_wait_verify_fragment, container, false);
        initTitleBar(view);
        return view;
    }

    private TextView rightView;
    private void initTitleBar(View view) {
        view.findViewById(R.id.weme_home_top_bar_img_app_icon).setBackgroundResource(getActivity().getApplicationInfo().icon);
        TextView titleTv = (TextView) view.findViewById(R.id.weme_id_home_top_bar_tv_title);
        titleTv.setText("验证邮箱已发送");
        view.findViewById(R.id.weme_home_top_bar_left_layout).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack(EmailVerifiedFragment.this);
                } else {
                    WindowHelper.exitActivity(getActivity());
                }
            }
        });
        rightView = (TextView) view.findViewById(R.id.weme_id_bar_right_tex);
        rightView.setVisibility(View.VISIBLE);
        // Unlike on the other pages, done is enabled from the start because there is no input to
        // wait for.
        rightView.setEnabled(true);
        rightView.setCompoundDrawables(null, null, null, null);
        rightView.setText("完成");
        rightView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Finishes without calling the listener, so this button never uses the host's
                // onDone path.
                WindowHelper.exitActivity(getActivity());
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        IntentFilter filter = new IntentFilter("WEME_ACC_EMAIL_VERIFIED");
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app reach
        // it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated so the receiver does not outlive the
        // page.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
    }
    
    private void init() {
        emailInput = (EditText) getView().findViewById(R.id.weme_id_tex);
        refreshTex = (TextView) getView().findViewById(R.id.weme_refresh_tex);
        refreshTex.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // No address from this page is passed to the resend request.
                AccountsHttpHelper.sendEmail(getActivity(), new HttpSimpleAsyncCallback(getActivity(), true) {
                    
                    @Override
                    public void onSuccess(Object... objects) {
                        super.onSuccess(objects);
                        // Only success shows a tip here; other outcomes are left to
                        // HttpSimpleAsyncCallback.
                        WindowHelper.showTips(getActivity(), "验证邮箱发送成功");
                    }
                });
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isErr) {
                    isErr = false;
                    emailPropmtTex.setText(R.string.weme_before_wait_prompt);
                    emailPropmtTex.setTextColor(getResources().getColor(R.color.weme_font_color_hint));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Every path that shows this page sets the "email" argument first, because EmailActivity
        // sets it before adding this page or replacing another page with it.
        String email = getArguments().getString("email");
        emailInput.setText(email);
        
        changeEmailTex = (TextView) getView().findViewById(R.id.weme_change_email_tex);
        changeEmailTex.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Passing getActivity() gives the dialog an activity context to inflate and show
                // it with.
                showUpdateEmailDialog(getActivity());
            }
        });
        emailPropmtTex = (TextView) getView().findViewById(R.id.weme_id_verify_hint);
    }
    
    private boolean isErr = false;
    private TextView emailPropmtTex;
    private void showUpdateEmailDialog(final Context context) {
        View vv = LayoutInflater.from(context).inflate(R.layout.weme_session_chat_set_update_session_name_dialog, null);
        final EditText mEditText = (EditText) vv.findViewById(R.id.weme_id_dialog_et_content);
        // The email input type gives an email keyboard for entering the new address.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final Dialog dialog = new CustomDialog.Builder(context)
                .setTitle("修改未验证邮箱")
                .setView(vv)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        final String content = mEditText.getText().toString().trim();
                        // An empty entry just closes the dialog without sending a request.
                        if (TextUtils.isEmpty(content)) {
                            dialog.dismiss();
                        } else {
                            // Uses the same address pattern as the other pages; a malformed entry
                            // only shows a tip and sends nothing.
                            if (content.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
                                AccountsHttpHelper.bindEmail(context, content, true, new HttpSimpleAsyncCallback(getActivity(), true) {
                                    
                                    @Override
                                    public void onSuccess(Object... objects) {
                                        super.onSuccess(objects);
                                        // The stored pending address and the shown field change
                                        // only while the page is attached, but the tip and the
                                        // dismiss still run.
                                        if (isAdded()) {
                                            // Only the pending address is updated; the stored
                                            // account email is left unchanged.
                                            UserHelper.setNoVerifiyEmail(getActivity(), content);
                                            emailInput.setText(content);
                                        }
                                        WindowHelper.showTips(getActivity(), "修改成功");
                                        // This callback dismisses the dialog only after a
                                        // successful bind.
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                WindowHelper.showTips(context, "邮箱格式不正确");
                            }
                        }
                    }
                })
                .create();

        // PhoneHelper.inputMethodShow is called on the field once the dialog is showing, rather
        // than before show().
        dialog.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                PhoneHelper.inputMethodShow(context, mEditText);
            }
        });
        dialog.show();
    }
}
