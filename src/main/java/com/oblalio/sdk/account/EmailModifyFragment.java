/*
 * Replaces a verified security email with a new one. The page shows the stored account email and
 * takes two addresses, the current one and the new one. Each field's watcher enables next only
 * when both fields are non-blank, and clears that field's own error. Pressing next validates the
 * current address first and then the new one, showing only the first failure; if both pass, it
 * calls resetEmail. On success the new address becomes the account email, is marked unverified and
 * stored as pending, and the host is told through onDone so it can move to the waiting page.
 */
package com.oblalio.sdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;

public class EmailModifyFragment extends BaseFragment {
    
    private EditText currentEamilInput;
    private EditText newEmailInput;
    private TextView emailTex;
    private static final String regularExpression =  "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
    private TextView emailPromptTex;
    private TextView newEmailPromptTex;
    
    private IEmailOperationListener listener;
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (checkInput()) {
                rightView.setEnabled(true);
            } else {
                rightView.setEnabled(false);
            }
            // The current-email error is hidden rather than reset, because checkInputAndPrompt
            // makes it visible again with its own text.
            emailPromptTex.setVisibility(View.INVISIBLE);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    private TextWatcher newWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (checkInput()) {
                rightView.setEnabled(true);
            } else {
                rightView.setEnabled(false);
            }
            // Editing the new address restores the normal hint and colour, replacing any format
            // error.
            newEmailPromptTex.setText(R.string.weme_before_prompt);
            newEmailPromptTex.setTextColor(getResources().getColor(R.color.weme_font_color_hint));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    public void setListener(IEmailOperationListener listener) {
        this.listener = listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weme_email_modify_fragment, container, false);
        initTitleBar(view);
        return view;
    }

    private TextView rightView;
    private void initTitleBar(View view) {
        view.findViewById(R.id.weme_home_top_bar_img_app_icon).setBackgroundResource(getActivity().getApplicationInfo().icon);
        TextView titleTv = (TextView) view.findViewById(R.id.weme_id_home_top_bar_tv_title);
        titleTv.setText("更换安全邮箱");
        // Without a listener, the back button closes the activity itself.
        view.findViewById(R.id.weme_home_top_bar_left_layout).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack(EmailModifyFragment.this);
                } else {
                    WindowHelper.exitActivity(getActivity());
                }
            }
        });
        rightView = (TextView) view.findViewById(R.id.weme_id_bar_right_tex);
        rightView.setVisibility(View.VISIBLE);
        rightView.setCompoundDrawables(null, null, null, null);
        rightView.setText("下一步");
        rightView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                checkInputAndPrompt();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }
    
    private void init() {
        // checkInputAndPrompt reads the first field as the current email and the second as the new
        // one.
        currentEamilInput = (EditText) getView().findViewById(R.id.weme_input_new_pwd);
        newEmailInput = (EditText) getView().findViewById(R.id.weme_input_new_pwd_again);
        emailTex = (TextView) getView().findViewById(R.id.weme_id_tex);
        // The account email is read once, when the view is set up.
        emailTex.setText("当前安全邮箱：" + UserHelper.getWemeEmail(getActivity()));
        emailPromptTex = (TextView) getView().findViewById(R.id.weme_id_verify_hint);
        newEmailPromptTex = (TextView) getView().findViewById(R.id.weme_id_verify_new_hint);
        currentEamilInput.addTextChangedListener(watcher);
        newEmailInput.addTextChangedListener(newWatcher);
        currentEamilInput.requestFocus();
    }
    
    private boolean checkInput() {
        // True only if both trimmed fields have text; a single blank field keeps next disabled.
        return !(currentEamilInput.getText().toString().trim().isEmpty() || newEmailInput.getText().toString().trim().isEmpty());
    }
    
    private void checkInputAndPrompt() {
        // This is an else-if chain, so when both fields are malformed only the current-email error
        // is shown until that one passes.
        if (!currentEamilInput.getText().toString().trim().matches(regularExpression)) {
            emailPromptTex.setVisibility(View.VISIBLE);
            emailPromptTex.setText("邮箱格式不正确");
        }  else if (!newEmailInput.getText().toString().trim().matches(regularExpression)) {
            newEmailPromptTex.setText("邮箱格式不正确");
            newEmailPromptTex.setTextColor(getResources().getColor(R.color.weme_font_color_prompt));
        } else {
            // The new address is passed before the current one.
            AccountsHttpHelper.resetEmail(getActivity(), newEmailInput.getText().toString().trim(), 
                    currentEamilInput.getText().toString().trim(), new HttpSimpleAsyncCallback(getActivity(), true) {
                @Override
                public void onSuccess(Object... objects) {
                    super.onSuccess(objects);
                    // With no listener, or with the page detached, every update is skipped,
                    // including the stored email.
                    if (listener != null && isAdded()) {
                        String email = newEmailInput.getText().toString().trim();
                        // All three stored values are written before onDone, so they are in place
                        // when the host switches pages.
                        UserHelper.setWemeEmail(getActivity(), email);
                        UserHelper.setVerifiedEmail(getActivity(), false);
                        UserHelper.setNoVerifiyEmail(getActivity(), email);
                        listener.onDone(EmailModifyFragment.this, email);
                        WindowHelper.showTips(getActivity(), "修改安全邮箱成功");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("WEME_ACC_EMAIL"));
                    }
                }
            });

        }
    }
}
