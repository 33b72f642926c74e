/*
 * Builds a dialog showing the current user's avatar, nickname and account, with a switch-account
 * button and a confirm button. onAttach requires the host activity to implement
 * OnSwtichAccountButtonClick and throws otherwise. onCreateDialog inflates the content view, fills
 * it from UserHelper and wraps it in a CustomDialog. Each button dismisses the dialog and then
 * forwards the click to the host. onDetach clears the listener, so clicks after detaching reach no
 * one.
 */
package com.oblalio.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.bean.BeanSimpleUser;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.UserHelper;

public class SwitchAccountDialogFragment extends DialogFragment {

    public static final String KEY_SHOW = "com.oblalio.sdk.KEY_SHOW";

    /**
     * Callbacks the host activity receives after the dialog has already been dismissed.
     */
    public interface OnSwtichAccountButtonClick {

        void onSwitchButtonClick(View v);

        void onOkButtonClick(View v);
    }

    private OnSwtichAccountButtonClick listener;
    private ImageView avatar;
    private TextView nickname;
    private TextView account;
    private Button switchBtn;
    private Button okBtn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BeanSimpleUser user = UserHelper.getUser(getActivity());
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(R.string.weme_account_switch_title);

        View view = getActivity().getLayoutInflater().inflate(R.layout.weme_accout_swtich_dialog, null);
        avatar = (ImageView) view.findViewById(R.id.weme_account_switch_dialog_avatar);
        nickname = (TextView) view.findViewById(R.id.weme_account_switch_dialog_nickname);
        account = (TextView) view.findViewById(R.id.weme_account_switch_dialog_weme_account);
        
        // With no stored user, the avatar, nickname and account views keep their layout defaults.
        if (user != null) {
            // The avatar URL comes from CharHelper.headUrl, and the male-user display options from
            // ImageLoaderHelper supply the loading and fallback images.
            ImageLoader.getInstance().displayImage(CharHelper.headUrl(getActivity(), UserHelper.getUser(getActivity()).getHeadUrl()),
                    avatar, ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
            nickname.setText(user.getNickname());
            // The account string resource is a format string that takes the current account name
            // as its argument.
            account.setText(getString(R.string.weme_account_switch_current_account, UserHelper.getWemeAccount(getActivity())));
        }
        switchBtn = (Button) view.findViewById(R.id.weme_account_switch_btn);
        okBtn = (Button) view.findViewById(R.id.weme_account_switch_ok);

        switchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissal happens before the callback; the null check covers a listener cleared
                // by onDetach.
                getDialog().dismiss();
                if (listener != null) {
                    listener.onSwitchButtonClick(v);
                }

            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	getDialog().dismiss();
                if (listener != null) {
                    listener.onOkButtonClick(v);
                }
            }
        });

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing fast here surfaces a host that lacks the callbacks at attach time rather than at
        // the first click.
        if (activity instanceof OnSwtichAccountButtonClick) {
            listener = (OnSwtichAccountButtonClick) activity;
        } else {
            throw new IllegalArgumentException(activity + " should implement OnSwtichAccountButtonClick ");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to a detached activity.
        listener = null;
    }
}
