/*
 * Keeps one ProgressDialog in a static field shared by every caller, reached through a singleton
 * from getProgressDialog(). show() reuses the stored dialog when it exists, is hidden and belongs
 * to the same Context; otherwise it dismisses any old dialog and builds a new one through
 * iniProgressDialog. dismiss() closes a visible dialog and clears the field, so the next show()
 * builds afresh.
 */
package com.oblalio.library.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度条
 */
public class c_progress_dialog {

    /**
     * 单例对象
     */
    private static c_progress_dialog instance;

    /**
     * 进度条
     */
    public static ProgressDialog progressDialog;

    /**
     * 构造方法(单例)
     */
    private c_progress_dialog() {
        // nothing to do
    }

    /**
     * 取得当前进度条对象
     * @return
     */
    public static c_progress_dialog getProgressDialog() {
        // Created on the first call; every later call returns the same instance.
        if (instance == null) {
            instance = new c_progress_dialog();
        }

        return instance;
    }

    /**
     * 初始化进度条
     * @param context
     * @param resid_layout        自定义布局id
     * @param b_cancel_ontouch_outside
     */
    private void iniProgressDialog(Context context, int resid_layout, boolean b_cancel_ontouch_outside) {
        progressDialog = null;
        // Creates and shows the dialog at once, with empty title and message, not indeterminate
        // and cancelable by the back key.
        progressDialog = ProgressDialog.show(context, "", "", false, true);

        // When the flag is true, back still cancels but touching outside does not.
        if (b_cancel_ontouch_outside) {
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // -1 keeps the default look; any other id replaces the content of the already shown
        // dialog.
        if (resid_layout != -1) {
            progressDialog.setContentView(resid_layout);
        }
    }

    /**
     * 显示进度条
     * @param context
     * @param resid_layout        自定义布局id
     * @param b_cancel_ontouch_outside
     */
    public void show(Context context, int resid_layout, boolean b_cancel_ontouch_outside) {
        // Hidden dialog with the same Context: shown again as is; with another Context: rebuilt.
        if (progressDialog != null && !progressDialog.isShowing()) {
            // 如果进度存在且未显示，则判断其上下文是否等于传入的上下文
            if (progressDialog.getContext() != null) {
                if (progressDialog.getContext() == context) {
                    // 如果进度条的上下文未改变，则将进度条显示出来
                    progressDialog.show();
                } else {
                    // 如果进度条的上下文改变了，则重新初始化
                    iniProgressDialog(context, resid_layout, b_cancel_ontouch_outside);
                }
            }
        } else {
            // Reached when there is no dialog or it is already visible; a visible one is closed
            // first, so calling show() twice leaves one new dialog on screen.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            iniProgressDialog(context, resid_layout, b_cancel_ontouch_outside);
        }
    }

    /**
     * 隐藏进度条
     */
    public void dismiss() {
        // Only a visible dialog is closed and dropped; a hidden one stays stored for reuse.
        if (instance != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
