package com.oblalio.sdk.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Lets a list row be swiped sideways out of a ListView. A row swiped past half its width slides
 * out, its height collapses, and the callback then removes it from the data. performDismiss runs
 * the same removal for a row chosen some other way.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		/**
		 * Positions are sorted highest first, so removing them in order keeps the rest valid.
		 */
		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final OnDismissCallback mCallback;
	private final int mSlop;
	private final long mAnimationTime;
	private boolean mEnabled = true;
	/** Set while the list is being scrolled by touch, so a scroll never turns into a swipe. */
	private boolean mPaused;

	private View mDownView;
	private int mDownPosition;
	private float mDownX;
	private boolean mSwiping;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		mListView = listView;
		mCallback = callback;
		mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * Turns swiping by touch on or off; performDismiss works either way.
	 */
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	/**
	 * To be set as the list's scroll listener.
	 */
	public AbsListView.OnScrollListener makeNonSwipeScrollListener() {
		return new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mEnabled || mPaused) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownView = null;
			Rect rect = new Rect();
			for (int i = 0; i < mListView.getChildCount(); i++) {
				View child = mListView.getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) event.getX(), (int) event.getY())) {
					mDownView = child;
					mDownX = event.getRawX();
					mDownPosition = mListView.getPositionForView(child);
					break;
				}
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDownView == null) {
				return false;
			}
			float deltaX = event.getRawX() - mDownX;
			if (!mSwiping && Math.abs(deltaX) > mSlop) {
				mSwiping = true;
				mListView.requestDisallowInterceptTouchEvent(true);
				// The list saw the down event; cancel it so no press or long press follows.
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mListView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(deltaX);
				mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mListView.getWidth()));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean consumed = mSwiping;
			if (mSwiping) {
				float finalX = event.getRawX() - mDownX;
				final View view = mDownView;
				final int position = mDownPosition;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(finalX) > mListView.getWidth() / 2) {
					view.animate().translationX(finalX > 0 ? mListView.getWidth() : -mListView.getWidth()).alpha(0)
							.setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									view.animate().setListener(null);
									performDismiss(view, position, true);
								}
							});
				} else {
					view.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
				}
			}
			mDownView = null;
			mSwiping = false;
			return consumed;
		default:
			return false;
		}
	}

	/**
	 * Removes the row at position. With anim the row's height first collapses; the row view is
	 * then restored, because the list reuses it for another row.
	 */
	public void performDismiss(final View dismissView, final int position, boolean anim) {
		if (!anim) {
			mCallback.onDismiss(mListView, new int[] { position });
			return;
		}
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		final int originalLpHeight = lp.height;
		ValueAnimator animator = ValueAnimator.ofInt(dismissView.getHeight(), 1).setDuration(mAnimationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				dismissView.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				mCallback.onDismiss(mListView, new int[] { position });
				dismissView.setAlpha(1f);
				dismissView.setTranslationX(0);
				lp.height = originalLpHeight;
				dismissView.setLayoutParams(lp);
			}
		});
		animator.start();
	}
}
