/*
 * A wrap-content, focusable pop-up with a text line and a progress bar taken from its layout. The
 * empty BitmapDrawable background, together with outside-touchable, lets touches outside the
 * pop-up close it. Callers switch each part's visibility and text through the setters.
 */
package com.oblalio.sdk.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalio.sdk.R;

public class c_loging_popwindow extends PopupWindow {

	private View contentView;
	private TextView textview;
	private ProgressBar progressBar;

	public c_loging_popwindow(Context context) {
		super(context);
		contentView = LayoutInflater
				.from(context)
				.inflate(
						R.layout.weme_login_popwindow_layout, null);


		textview = (TextView) contentView.findViewById(R.id.weme_id_login_text);
		progressBar = (ProgressBar) contentView.findViewById(R.id.weme_id_login_progress);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());

		setOutsideTouchable(true);
		setTouchable(true);

		setContentView(contentView);
	}

	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE, not a boolean.
	 */
	public void settextviewVisable(int b_ishow) {
		textview.setVisibility( b_ishow);
	}
	
	public void settextview(String tx) {
		textview.setText(tx);
	}
	

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void setProgressVisable(int b_ishow) {
		progressBar.setVisibility(b_ishow);
	}

}
