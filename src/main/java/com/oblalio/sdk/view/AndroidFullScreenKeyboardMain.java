package com.oblalio.sdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * In a full-screen window the soft keyboard does not resize the layout and covers its bottom.
 * This keeps the activity's root layout as tall as the part of the window the keyboard leaves
 * visible, so the whole layout, input box included, stays on screen. Unlike
 * AndroidFullScreenKeyboardBug, which scrolls views up, it resizes.
 */
public class AndroidFullScreenKeyboardMain {

	private View mContentView;

	private int mShowHeight;

	/**
	 * Call after setContentView. Does nothing unless the window is full screen.
	 */
	public static void assistActivity(Activity activity) {
		int flags = activity.getWindow().getAttributes().flags;
		if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
			new AndroidFullScreenKeyboardMain(activity);
		}
	}

	private AndroidFullScreenKeyboardMain(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mContentView = content.getChildAt(0);
		mContentView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mContentView.getWindowVisibleDisplayFrame(r);
		int showHeight = r.bottom - r.top;
		if (showHeight != mShowHeight) {
			int height = mContentView.getRootView().getHeight();
			ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
			// As in AndroidFullScreenKeyboardBug, only a gap above a quarter of the height counts
			// as a shown keyboard.
			if (height - showHeight > height / 4) {
				lp.height = showHeight;
			} else {
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			mContentView.requestLayout();
			mShowHeight = showHeight;
		}
	}
}
