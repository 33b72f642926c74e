/*
 * Shows the signed-in user's security page: account name, bound phone and email with their status,
 * and entries for changing the password, phone or email. onCreateView inflates the layout and sets
 * up the title bar. onActivityCreated then fills the fields through init and registers a local
 * broadcast receiver for three actions, which update the phone and email text and the bind flags
 * while the fragment lives. onDestroy unregisters that receiver. The isBindPhone flag, set both by
 * init and by the receiver, decides which phone flow a tap on the phone row opens.
 */
package com.oblalio.sdk.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;

public class SecurityAccountsFragment extends BaseFragment {

    private TextView accountTex;
    private View changePwdView;
    private View phoneView;
    private TextView phoneTex;
    private View emailView;
    private TextView emailTex;

    /**
     * Becomes true once a phone number is known, either from stored data in init or from a
     * WEME_ACC_PHONE broadcast; nothing here resets it to false.
     */
    private boolean isBindPhone;
    /**
     * Set to true when an email exists, whether verified or not, either at init or on a
     * WEME_ACC_EMAIL broadcast.
     */
    private boolean isBindEmail;
    
    private BroadcastReceiver receiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only these three actions, so the action is one of them; a newly
            // bound email shows its address only if it is already verified, otherwise the waiting
            // text.
            if (intent.getAction().equals("WEME_ACC_EMAIL")) {
                isBindEmail = true;
                if (UserHelper.isVerifiedEmail(getActivity())) {
                    emailTex.setText(UserHelper.getWemeEmail(getActivity()));
                } else {
                    emailTex.setText("等待验证");
                }
                
            } else if (intent.getAction().equals("WEME_ACC_PHONE")) {
                phoneTex.setText(UserHelper.getWemePhone(getActivity()));
                isBindPhone = true;
                
            }else if(intent.getAction().equals("WEME_ACC_EMAIL_VERIFIED")){
                emailTex.setText(UserHelper.getWemeEmail(getActivity()));
                
            }
        }
        
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.weme_security_accounts_fragment, container,false);

        initTitleBar(view);
        return  view;
    }

    private void initTitleBar(View view) {

        // The title bar icon uses the host application's launcher icon rather than an SDK
        // drawable.
        view.findViewById(R.id.weme_home_top_bar_img_app_icon).setBackgroundResource(
                getActivity().getApplicationInfo().icon);
        ((TextView) view.findViewById(R.id.weme_id_home_top_bar_tv_title)).setText("帐号与安全");

        view.findViewById(R.id.weme_home_top_bar_left_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.exitActivity(getActivity());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it finds views through getView(),
        // which returns the view only after onCreateView has returned it.
        init();
        
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("WEME_ACC_EMAIL");
        iFilter.addAction("WEME_ACC_PHONE");
        iFilter.addAction("WEME_ACC_EMAIL_VERIFIED");
        // Registration comes after init so that the text views the receiver writes to exist before
        // any broadcast can arrive.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, iFilter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // Pairs with the registration in onActivityCreated, so broadcasts stop reaching a
            // destroyed fragment's views.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
    
    private void init() {
        changePwdView = getView().findViewById(R.id.weme_acc_changed_pwd_layout);
        phoneView = getView().findViewById(R.id.weme_acc_phone_layout);
        emailView = getView().findViewById(R.id.weme_acc_email_layout);
        getView().findViewById(R.id.weme_id_bar_right_tex).setVisibility(View.GONE);

        accountTex = (TextView) getView().findViewById(R.id.weme_acc_tex);
        phoneTex = (TextView) getView().findViewById(R.id.weme_acc_phone_tex);
        emailTex = (TextView) getView().findViewById(R.id.weme_acc_email_tex);
        accountTex.setText(UserHelper.getWemeAccount(getActivity()));

        String email = UserHelper.getWemeEmail(getActivity());
        String phone = UserHelper.getWemePhone(getActivity());
        // An empty or null email shows the not-set text, and the verified flag is only checked
        // when an address exists.
        if (TextUtils.isEmpty(email)) {
            emailTex.setText("未设置");
        } else {
            if (UserHelper.isVerifiedEmail(getActivity())) {
                emailTex.setText(email);
            } else {
                emailTex.setText("等待验证");
            }
            isBindEmail = true;
        }
        if (TextUtils.isEmpty(phone)) {
            phoneTex.setText("未设置");
        } else {
            isBindPhone = true;
            phoneTex.setText(phone);
        }

        changePwdView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePwdActivity.class);
                WindowHelper.enterNextActivity(getActivity(), intent);

            }
        });

        phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With a bound phone, the current number is passed to the change flow; without
                // one, the bind flow starts instead.
                if (isBindPhone) {
                    EnterActivityHelper.changeVerifyPhone(getActivity(), UserHelper.getWemePhone(getActivity()), false);
                } else {
                    EnterActivityHelper.bindingVerifyPhone(getActivity(), false);
                }
                
            }
        });
        emailView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),EmailActivity.class);
                WindowHelper.enterNextActivity(getActivity(), intent);
            }
        });

    }
}
