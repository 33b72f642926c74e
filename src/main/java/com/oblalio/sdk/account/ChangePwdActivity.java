/*
 * The screen is built in onCreate. It fills the title bar and shows the signed-in user's head
 * picture, nickname and weme account, then hooks one shared TextWatcher to the three password
 * fields. That watcher gates Done and clears old prompts on each edit. Done runs checkAndSubmit,
 * which checks the new password's length and its repeat on the device before
 * AccountsHttpHelper.changePwd posts. On success a tip is shown and the screen exits; on failure
 * the server's description appears under the current password until the next edit.
 */
package com.oblalio.sdk.account;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.oblalio.sdk.R;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.bean.BeanHttpError;
import com.oblalio.sdk.bean.BeanSimpleUser;
import com.oblalio.sdk.helper.CharHelper;
import com.oblalio.sdk.helper.ImageLoaderHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.helper.http.HttpSimpleAsyncCallback;
import com.oblalio.sdk.utils.TextWatcherImpl;

/**
 * Change password, opened from SecurityAccountsFragment with a plain Intent. The user types the
 * current password and the new one twice; the new one follows the register rule (6 to 20
 * characters after trim). A refusal from the server shows under the current password.
 */
public class ChangePwdActivity extends BaseFragmentActivity {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText newPwdAgainInput;
    private TextView oldPromptTex;
    /**
     * Under the new password it shows the rule hint in hint colour, or an error in prompt colour
     * set by showNewPrompt.
     */
    private TextView newPromptTex;
    private TextView rightView;

    /**
     * Done is enabled while all three fields hold text; any edit clears the prompts.
     */
    private TextWatcher watcher = new TextWatcherImpl() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The trimmed text is used, so a field of only spaces counts as empty and keeps Done
            // disabled.
            rightView.setEnabled(!(text(oldPwdInput).isEmpty() || text(newPwdInput).isEmpty() || text(newPwdAgainInput).isEmpty()));
            oldPromptTex.setVisibility(View.INVISIBLE);
            // Puts back the rule hint and its hint colour, undoing any error showNewPrompt set.
            newPromptTex.setText(R.string.weme_pwd_before_prompt);
            newPromptTex.setTextColor(getResources().getColor(R.color.weme_font_color_hint));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weme_acc_changed_pwd_fragment);
        ((TextView) findViewById(R.id.weme_id_home_top_bar_tv_title)).setText("修改密码");
        findViewById(R.id.weme_home_top_bar_left_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WindowHelper.exitActivity(ChangePwdActivity.this);
            }
        });
        rightView = (TextView) findViewById(R.id.weme_id_bar_right_tex);
        rightView.setVisibility(View.VISIBLE);
        // Disabled at start; only the watcher turns it on, once all three fields have text.
        rightView.setEnabled(false);
        rightView.setText("完成");
        rightView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkAndSubmit();
            }
        });

        BeanSimpleUser user = UserHelper.getUser(this);
        ImageLoader.getInstance().displayImage(CharHelper.headUrl(this, user.getHeadUrl()),
                (ImageView) findViewById(R.id.weme_acc_changed_pwd_head_img), ImageLoaderHelper.getInstance().getOptions(ImageLoaderHelper.TYPE_USER_MALE));
        ((TextView) findViewById(R.id.weme_acc_changed_pwd_nickname_tex)).setText(user.getNickname());
        ((TextView) findViewById(R.id.weme_acc_changed_pwd_wemename_tex)).setText(UserHelper.getWemeAccount(this));

        oldPwdInput = (EditText) findViewById(R.id.weme_input_old_pwd);
        newPwdInput = (EditText) findViewById(R.id.weme_input_new_pwd);
        newPwdAgainInput = (EditText) findViewById(R.id.weme_input_new_pwd_again);
        oldPromptTex = (TextView) findViewById(R.id.weme_pwd_old_prompt_tex);
        newPromptTex = (TextView) findViewById(R.id.weme_pwd_new_prompt_tex);
        // All three fields share one watcher that reads every field, Done and both prompts, so it
        // is added only after they have all been found.
        oldPwdInput.addTextChangedListener(watcher);
        newPwdInput.addTextChangedListener(watcher);
        newPwdAgainInput.addTextChangedListener(watcher);
    }

    @Override
    protected int getIconImageViewId() {
        return R.id.weme_home_top_bar_img_app_icon;
    }

    private static String text(EditText input) {
        // Trimmed, so "  abc123 " counts as six characters; the trimmed form is also what gets
        // sent.
        return input.getText().toString().trim();
    }

    private void checkAndSubmit() {
        String newPwd = text(newPwdInput);
        // Example: "abcde" (5 characters) or a 21-character password fails here, while 6 to 20
        // characters go on to the repeat check.
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            showNewPrompt(R.string.weme_pwd_before_prompt_err);
        } else if (!newPwd.equals(text(newPwdAgainInput))) {
            showNewPrompt(R.string.weme_pwd_inconsistent);
        } else {
            // The current password gets no local check and is sent trimmed; only the server judges
            // it.
            AccountsHttpHelper.changePwd(this, text(oldPwdInput), newPwd, new HttpSimpleAsyncCallback(this, true) {

                @Override
                public void onSuccess(Object... objects) {
                    super.onSuccess(objects);
                    WindowHelper.showTips(ChangePwdActivity.this, "修改密码成功");
                    WindowHelper.exitActivity(ChangePwdActivity.this);
                }

                @Override
                public void onFailure(Object... objects) {
                    super.onFailure(objects);
                    // objects[0] is the BeanHttpError that AccountsHttpHelper parses from the
                    // error reply; the watcher hides this text again on the next edit.
                    oldPromptTex.setText(((BeanHttpError) objects[0]).description);
                    oldPromptTex.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showNewPrompt(int text) {
        // Replaces the hint with an error in prompt colour; the watcher restores the hint on the
        // next edit.
        newPromptTex.setText(text);
        newPromptTex.setTextColor(getResources().getColor(R.color.weme_font_color_prompt));
    }
}
