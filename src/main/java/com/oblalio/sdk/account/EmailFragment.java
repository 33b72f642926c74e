/*
 * Collects a first email address and binds it to the account. Typing enables the title bar's next
 * button only for non-blank input and clears a format error if one is shown. Pressing next checks
 * the address against a pattern, then either shows the error or sends the bind request. On success
 * the page reports the address to its host through IEmailOperationListener, stores it as both the
 * account email and the pending unverified one, and sends a local "WEME_ACC_EMAIL" broadcast. The
 * input and prompt views are bound in onActivityCreated, after the title bar is set up in
 * onCreateView.
 */
package com.oblalio.sdk.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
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

public class EmailFragment extends BaseFragment {
    
    private IEmailOperationListener listener;
    private EditText input;
    /**
     * Clears the error only on the first edit after it was set, so the hint text and colour are
     * not rewritten on every keystroke.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (checkInput()) {
                rightView.setEnabled(true);
            } else {
                rightView.setEnabled(false);
            }
            if (isEmailErr) {
                isEmailErr = false;
                promptTex.setText(R.string.weme_before_prompt);
                promptTex.setTextColor(getResources().getColor(R.color.weme_font_color_hint));
            }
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
    
    /**
     * Text that is blank after trimming, such as three spaces, counts as empty and leaves next
     * disabled.
     */
    private boolean checkInput() {
        return !input.getText().toString().trim().isEmpty();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weme_email_verify_fragment, container, false);
        initTitleBar(view);
        return view;
    }

    private TextView rightView;
    private void initTitleBar(View view) {
        view.findViewById(R.id.weme_home_top_bar_img_app_icon).setBackgroundResource(getActivity().getApplicationInfo().icon);
        TextView titleTv = (TextView) view.findViewById(R.id.weme_id_home_top_bar_tv_title);
        titleTv.setText("设置安全邮箱");
        // Without a listener, the back button closes the activity itself.
        view.findViewById(R.id.weme_home_top_bar_left_layout).setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack(EmailFragment.this);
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
                checkEmailAndRequest();
            }
        });

    }
    
    private void checkEmailAndRequest() {
        boolean isRightEmail = checkEmail(input.getText().toString().trim());
        if (isRightEmail) {
            AccountsHttpHelper.bindEmail(getActivity(), input.getText().toString().trim(), true, new HttpSimpleAsyncCallback(getActivity(), true) {
                @Override
                public void onSuccess(Object... objects) {
                    super.onSuccess(objects);
                    // Nothing happens when no listener is set or when the page was detached before
                    // the response arrived.
                    if (listener != null && isAdded()) {
                        // Reads the field again when the response arrives instead of reusing the
                        // address that was sent, so edits made during the request are what gets
                        // reported and stored.
                        String email = input.getText().toString().trim();
                        // The host's page replacement is only scheduled by the commit, so this
                        // page is still attached for the storage calls and the broadcast below.
                        listener.onDone(EmailFragment.this, email);
                        if (!TextUtils.isEmpty(email)) {
                            UserHelper.setNoVerifiyEmail(getActivity(), email);
                            UserHelper.setWemeEmail(getActivity(), email);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("WEME_ACC_EMAIL"));
                        }
                    }

                }
            });
        } else {
            // isEmailErr lets the text watcher restore the normal hint on the next edit.
            isEmailErr = true;
            promptTex.setText(R.string.weme_before_prompt_err);
            promptTex.setTextColor(getResources().getColor(R.color.weme_font_color_prompt));
        }
    }
    
    private boolean isEmailErr;
    private TextView promptTex;
    private boolean checkEmail(String email) {
        String regularExpression =  "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        return email.matches(regularExpression);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }
    
    private void init() {
        input = (EditText) getView().findViewById(R.id.weme_id_input);
        promptTex = (TextView) getView().findViewById(R.id.weme_id_verify_hint);
        // The watcher is attached only after both views it touches are bound.
        input.addTextChangedListener(watcher);
    }
}
