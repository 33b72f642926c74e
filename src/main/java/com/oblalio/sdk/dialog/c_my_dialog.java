/*
 * A dialog that is anchored to the bottom of the screen, with content inflated from a given layout
 * and sized to full screen width. It can be re-centred, and it offers a factory for a small
 * spinner dialog built on the same class.
 */
package com.oblalio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.oblalio.sdk.R;
import com.oblalio.sdk.helper.PhoneHelper;

public class c_my_dialog extends Dialog {
	private View dialogView = null;

	public c_my_dialog(Context context, int res_id_layout) {
		super(context,R.style.weme_MyDialog_alph_Style);

		Window mWindow = this.getWindow(); 
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM; 
		mWindow.setAttributes(lp);

		// The layout is inflated with no parent, so its size comes from the params passed to
		// setContentView: screen width in pixels, and wrap-content height.
		dialogView = LayoutInflater.from(context).inflate(res_id_layout, null); 


		setContentView(dialogView,new ViewGroup.LayoutParams(
				PhoneHelper.getScreenWidth(context),
				ViewGroup.LayoutParams.WRAP_CONTENT));



	}

	public void set_show_in_middle(){
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	public View getDialogView(){
		return dialogView;
	}

	// small centered progress spinner dialog without dimmed background
	public static c_my_dialog getWeakSpinnerDialog(Context ctx) {
		// The constructor's full-width view is replaced by a second inflation of the same layout,
		// sized 40×40 dp and centred.
		c_my_dialog dialog = new c_my_dialog(ctx, R.layout.weme_create_chat_progress);
		View view = LayoutInflater.from(ctx).inflate(
				R.layout.weme_create_chat_progress, null);
		dialog.setContentView(view,
				new ViewGroup.LayoutParams(
						PhoneHelper.screenDpToPx(ctx, 40),
						PhoneHelper.screenDpToPx(ctx, 40)));
		dialog.set_show_in_middle();

		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return dialog;
	}
	
	
	
	
	

}
