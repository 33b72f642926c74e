/*
 * Keeps a full-screen activity usable while the soft keyboard is open. It does this by scrolling
 * views up instead of letting the layout shrink. A factory method installs a global-layout
 * listener on the activity's root layout only when the window is already full screen. On each
 * layout pass, it compares the visible window height with the root's height. If the gap exceeds a
 * quarter of the root's height, the keyboard counts as open, and the root, a fixed "stop" view and
 * a list (or, in the other mode, a single view) are scrolled by that gap. Otherwise, they are
 * scrolled back.
 */
package com.oblalio.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.oblalio.sdk.utils.LLog;

import java.lang.reflect.Field;

/**
 * 此类解决了全屏模式下弹起键盘的时候，会将原界面压缩问题
 * 
 * 
 */
public class AndroidFullScreenKeyboardBug {
	/**
	 * Visible height handled at the last processed layout pass; starting at 0, the first pass with
	 * a real height is always processed.
	 */
	private int mShowHeight;

	/**
	 * Set by the layout checks and read through isShowKeyborad.
	 */
	private boolean isShowKeyborad;

	private View mContentView;

	private OnGlobalLayoutListener contentGlobalLayoutListener;

	private ListView mCenterView;

	/**
	 * Layout bounds of the list, recorded once at its first draw.
	 */
	private Rect mCenterRect;

	private int titleBarHeight;

	/**
	 * Layout bounds of the stop view, recorded once it has been laid out.
	 */
	private Rect mStopViewRect;

	private View mStopView;

	private View upView;
	

	/**
	 * 兼容全屏导致的布局异常
	 * 
	 * @param activity 当前页面的Activity
	 * @param stopView 当键盘弹起时不需要做布局改变的View
	 * @param centerView
	 *            当键盘弹起来时，切点位底部不遮住当前阅读任务
	 */
	public static AndroidFullScreenKeyboardBug assistActivity(
			Activity activity, View stopView, ListView centerView) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		int attr = attrs.flags;
		int flag = attr | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// OR-ing in FLAG_FULLSCREEN leaves the flags unchanged only if the bit was already set;
		// otherwise no listener is installed and null is returned, so callers must check for null.
		if (attr == flag) {
			return new AndroidFullScreenKeyboardBug(activity, stopView,
					centerView);
		}
		return null;
	}

	/**
	 * 兼容全屏时键盘窗体导致键盘上移的问题，如果界面中有EditText，需要把EditText的外围布局传进来
	 * 
	 * @param activity 
	 * @param upView    当键盘弹起时会随键盘整体向上移动的View
	 */
	public static AndroidFullScreenKeyboardBug assistActivity(
			Activity activity, View upView) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		int attr = attrs.flags;
		int flag = attr | WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// Same full-screen test as the other factory; without the flag this also returns null.
		if (attr == flag) {
			return new AndroidFullScreenKeyboardBug(activity, upView);
		}
		return null;
	}

	public boolean isShowKeyborad() {
		return isShowKeyborad;
	}

	/**
	 * 根据View获取对应的Rect
	 * 
	 * @param view
	 */
	@SuppressLint("NewApi")
	private Rect getRectByView(View view) {
		// Uses the view's position inside its parent from the last layout; every edge is 0 before
		// the first layout.
		Rect rect = new Rect();
		rect.top = view.getTop();
		rect.bottom = view.getBottom();
		rect.left = view.getLeft();
		rect.right = view.getRight();
		return rect;
	}

	private AndroidFullScreenKeyboardBug(Activity activity, View v) {
		upView = v;
		titleBarHeight = getStatusBarHeight(activity);
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		// The first child of the android.R.id.content frame is the activity's own root layout,
		// whose tree observer reports every layout pass.
		mContentView = content.getChildAt(0);
		contentGlobalLayoutListener = new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContentByUp(false);
			}
		};
		this.mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
				contentGlobalLayoutListener);
	}

	private AndroidFullScreenKeyboardBug(Activity activity, View stopView,
			ListView centerView) {
		titleBarHeight = getStatusBarHeight(activity);
		mStopView = stopView;
		if (mStopView != null) {
			// A height of 0 means the stop view is not laid out yet, so its bounds are taken at
			// its first draw; until then the stop-view scroll is skipped.
			if (mStopView.getHeight() == 0) {
				mStopView
						.getViewTreeObserver()
						.addOnPreDrawListener(
								new OnPreDrawListener() {
									boolean isDraw;

									@Override
									public boolean onPreDraw() {
										// Bounds are recorded only on the first call; returning
										// true lets drawing go on.
										if (isDraw == false) {
											isDraw = true;
											mStopViewRect = getRectByView(mStopView);
										}
										return isDraw;
									}
								});
			} else {
				mStopViewRect = getRectByView(mStopView);
			}
		}
		mCenterView = centerView;
		if (mCenterView != null) {
			// Until the list's bounds are recorded at its first draw, the list adjustment is
			// skipped.
			mCenterView.getViewTreeObserver().addOnPreDrawListener(
					new OnPreDrawListener() {
						boolean isDraw;

						@Override
						public boolean onPreDraw() {
							if (isDraw == false) {
								isDraw = true;
								mCenterRect = getRectByView(mCenterView);
							}
							return isDraw;
						}
					});
		}
		FrameLayout content = (FrameLayout) activity
				.findViewById(android.R.id.content);
		mContentView = content.getChildAt(0);
		contentGlobalLayoutListener = new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent(false);
			}
		};
		this.mContentView.getViewTreeObserver().addOnGlobalLayoutListener(
				contentGlobalLayoutListener);
	}

	public void possiblyResizeChildOfContent(boolean f) {
		int showHeight = computeUsableHeight();
		LLog.w("showHeight", "showHeight:"+showHeight);
		// Acts only when the visible height changed since the last handled pass, or when the
		// caller forces it with f set to true.
		if ((showHeight != mShowHeight) || f) {
			int height = mContentView.getBottom() - mContentView.getTop();
			// For example, a root 1920 px high with 1000 px visible gives 920, which is above
			// 1920/4 = 480, so the keyboard counts as open.
			int keyboradHeight = height - showHeight;
			LLog.i("size", "height:" + height + ", keyboradHeight:"
					+ keyboradHeight + ", showHeight:"+showHeight);
			if (keyboradHeight > (height / 4)) {
				isShowKeyborad = true;
				// Scrolls the root's content up by the keyboard height so its lower part sits
				// above the keyboard.
				mContentView.scrollTo(0, keyboradHeight);
				if (mStopView != null && mStopViewRect != null) {
					// With a recorded top of 1500 and a keyboard of 900, the stop view is scrolled
					// to y = 600.
					mStopView.scrollTo(mStopViewRect.left, mStopViewRect.top
							- keyboradHeight);
				}
				if (mCenterView != null && mCenterRect != null) {
					if (mCenterView.getChildCount() > 0) {
						Log.i("size", "centerSize:" + mCenterView.getChildCount());
						// Bottom of the last child the list currently holds, in the list's own
						// coordinates.
						int centerSize = mCenterView.getChildAt(
								mCenterView.getChildCount() - 1).getBottom();
						// Positive only when the recorded list bottom lies below that last child's
						// bottom.
						int centerVisibleBottom = mCenterRect.bottom
								- centerSize;
						if (centerVisibleBottom > 0) {
							// With a list bottom of 1700, a root bottom of 1920 and a keyboard of
							// 900, the first branch needs the difference to be at least 220 + 900
							// = 1120.
							if (centerVisibleBottom >= (mContentView.getBottom()
									- mCenterRect.bottom + keyboradHeight)) {
								mCenterView
										.scrollTo(
												0,
												mCenterRect.top - keyboradHeight
														- (mContentView.getBottom() - mCenterRect.bottom));
							} else {
								mCenterView.scrollTo(0, mCenterRect.top
										- centerVisibleBottom);
							}
						}
					}
				}
			} else {
				isShowKeyborad = false;
				// Keyboard closed: the vertical scroll is reset and the root's horizontal scroll
				// is kept.
				mContentView.scrollTo(mContentView.getScrollX(), 0);
				if (mStopView != null && mStopViewRect != null) {
					mStopView.scrollTo(0, 0);
				}
				if (mCenterView != null && mCenterRect != null) {
					if (mCenterView.getChildCount() > 0) {
						mCenterView.scrollTo(0, 0);
					}
				}
			}
			// Remembered so later passes with the same visible height do nothing.
			mShowHeight = showHeight;
		}
	}

	private void possiblyResizeChildOfContentByUp(boolean f) {
		int showHeight = computeUsableHeight();
		if ((showHeight != mShowHeight) || f) {
			int height = mContentView.getBottom() - mContentView.getTop();
			int keyboradHeight = height - showHeight;
			// Same quarter-height rule as possiblyResizeChildOfContent, but only upView is moved,
			// scrolled by the whole keyboard height.
			if (keyboradHeight > (height / 4)) {
				isShowKeyborad = true;
				upView.scrollTo(0, keyboradHeight);
			} else {
				upView.scrollTo(0, 0);
				isShowKeyborad = false;
			}
			mShowHeight = showHeight;
		}
	}

	public void addOnPreDrawListener(OnPreDrawListener listener) {
		// Does nothing without a root view; the stop view gets the listener too when one was
		// given.
		if (mContentView != null) {
			mContentView.getViewTreeObserver().addOnPreDrawListener(listener);
			if (mStopView != null) {
				mStopView.getViewTreeObserver().addOnPreDrawListener(listener);
			}
		}
	}

	private int computeUsableHeight() {
		Rect r = new Rect();
		// The visible display frame shrinks while the soft keyboard is shown, so its height is the
		// space left for the layout.
		mContentView.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);

	}

	public static int getStatusBarHeight(Context context) {
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0, statusBarHeight = 0;

		try {
			// Reads the integer id of status_bar_height from the platform's internal dimen class
			// and converts it to pixels. Any failure along the way is printed, and 0 is returned.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

}
