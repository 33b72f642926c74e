/*
 * Builds a title-less dialog from one inflated layout, using a Builder that gathers the title,
 * icon, message or custom view, and up to three buttons before assembly. The Builder setters only
 * store values. create() inflates the layout, fills the title and icon, and shows or hides each
 * button and its dividers according to which button texts were set. It then puts either the
 * message or the custom view in the body. A click is forwarded to the stored listener with the
 * dialog and a DialogInterface button constant, and the window width is applied in onCreate from a
 * dp constant.
 */
package com.oblalio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.helper.PhoneHelper;

public class CustomDialog extends Dialog {

    /**
     * A theme of 0 makes Dialog fall back to the context's default dialog theme.
     */
    public CustomDialog(Context context) {
        this(context, 0);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        // Window features must be requested before any content is added, so this runs in the
        // constructor, ahead of the addContentView call in create().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is set here, once the window exists, by converting WIDTH_DP to pixels through
        // PhoneHelper. The height keeps whatever the window already has.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = PhoneHelper.screenDpToPx(getContext(), WIDTH_DP);
        getWindow().setAttributes(params);
    }

    private static final int WIDTH_DP = 284;

    public static class Builder {
        private String      message;
        private String      title;
        private String      positiveButtonText;
        private String      negativeButtonText;
        private String      neutralButtonText;
        private View        contentView;
        /**
         * These are package-private and are read by the anonymous click handlers in create() when
         * the click happens. Replacing a listener on this Builder after create() therefore changes
         * what an existing button calls, as long as a listener was non-null at create() time.
         */
        OnClickListener     positiveButtonClickListener;
        OnClickListener     negativeButtonClickListener;
        OnClickListener     neutralButtonClickListener;

        private Drawable    icon;
        /**
         * Only setIcon(int) sets this, and create() draws the image from iconId. A Drawable passed
         * to setIcon(Drawable) therefore only counts toward showing the title divider.
         */
        private int         iconId;

        private Context     context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int res) {
            icon = context.getResources().getDrawable(res);
            iconId = res;
            return this;
        }

        public Builder setIcon(Drawable drawable) {
            icon = drawable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            // Context.getText returns a CharSequence, so this cast requires the resource to be
            // unstyled text. A styled string comes back as a non-String and the cast throws.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setView(View v) {
            contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, final OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, final OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, final OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, final OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Whatever the parameter name, the text becomes the neutral button's label and the
         * listener its click handler.
         */
        public Builder setNeutralButton(int positiveButtonText, final OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(positiveButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String positiveButtonText, final OnClickListener listener) {
            this.neutralButtonText = positiveButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * Assembles the dialog from the stored fields. Visibility is decided in steps that depend
         * on each other: the button panel first, then the title divider and top panel, then the
         * dividers that copy the panel's final visibility, and finally the body.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context, R.style.weme_dialog);
            View layout = inflater.inflate(R.layout.weme_comm_dialog_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the dialog title
            ((TextView) layout.findViewById(R.id.weme_alert_title)).setText(title);

            ((ImageView) layout.findViewById(R.id.weme_icon)).setBackgroundResource(iconId);

            /**
             * first button is dialog ok button,second is cancel button,third is neutral button.
             * */
            layout.findViewById(R.id.weme_button_panel).setVisibility(View.GONE);
            // The button panel was hidden just above, and each of the three button blocks sets it
            // visible when its text is non-null. The panel therefore shows when at least one
            // button text was given, and an empty string counts as given.
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.weme_button1)).setText(positiveButtonText);
                // With text but no listener, the button is shown but nothing in this code reacts
                // to its clicks, and the dialog is not dismissed.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.weme_button1))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The dialog instance and DialogInterface.BUTTON_POSITIVE are
                                    // passed, matching the standard
                                    // DialogInterface.OnClickListener contract.
                                    positiveButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
                layout.findViewById(R.id.weme_button_panel).setVisibility(View.VISIBLE);
            } else {
                // if no ok button text provided, hide it
                layout.findViewById(R.id.weme_button1).setVisibility(View.GONE);
                // Hiding the positive button also hides divider2, so no separator is left next to
                // a missing button.
                layout.findViewById(R.id.weme_divider2).setVisibility(View.GONE);
            }

            // The title area counts as present when an icon drawable exists or the title is
            // non-empty. For example, setIcon(R.drawable.x) with no title keeps the divider
            // visible. Unlike the buttons, an empty title string counts as absent.
            layout.findViewById(R.id.weme_title_divider).setVisibility(
                    (icon == null && TextUtils.isEmpty(title)) ? View.GONE : View.VISIBLE);

            // The top panel copies the divider's visibility, so this must run after the line above
            // has set it.
            layout.findViewById(R.id.weme_top_panel).setVisibility(
                    layout.findViewById(R.id.weme_title_divider).getVisibility());

            // set the negative button
            if (negativeButtonText != null) {
                // Any negative text re-shows the panel, even when the positive block left it
                // hidden.
                layout.findViewById(R.id.weme_button_panel).setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.weme_button2)).setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.weme_button2))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button text provided, hide it
                layout.findViewById(R.id.weme_button2).setVisibility(View.GONE);
            }

            // set the neutral button
            if (neutralButtonText != null) {
                ((Button) layout.findViewById(R.id.weme_button3)).setText(neutralButtonText);
                layout.findViewById(R.id.weme_button_panel).setVisibility(View.VISIBLE);
                if (neutralButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.weme_button3))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    neutralButtonClickListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                }
            } else {
                // if no neutral button text provided, hide it
                layout.findViewById(R.id.weme_button3).setVisibility(View.GONE);
                // A missing neutral button also takes divider1 with it.
                layout.findViewById(R.id.weme_divider1).setVisibility(View.GONE);
            }

            // Divider3 copies the panel's final visibility. It must come after all three button
            // blocks, because any of them may have turned the panel visible.
            layout.findViewById(R.id.weme_divider3)
                    .setVisibility(
                            layout.findViewById(R.id.weme_button_panel).getVisibility());

            // set the content message
            if (!TextUtils.isEmpty(message)) {
                ((TextView) layout.findViewById(R.id.weme_message)).setText(message);
                // A non-empty message takes precedence, and the custom panel is hidden even when a
                // view was also set. When neither is set, both panels keep their layout defaults.
                layout.findViewById(R.id.weme_custom_panel).setVisibility(View.GONE);
            } else if (contentView != null) {
                // When only a view is given, the message area is hidden and the frame is emptied
                // before the view is added at full width, so only one custom view is ever inside
                // it.
                layout.findViewById(R.id.weme_content_panel).setVisibility(View.GONE);
                // if no message set add the contentView to the dialog body
                ((FrameLayout) layout.findViewById(R.id.weme_content)).removeAllViews();
                ((FrameLayout) layout.findViewById(R.id.weme_content)).addView(contentView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            dialog.setContentView(layout);
            return dialog;
        }

    }

}
