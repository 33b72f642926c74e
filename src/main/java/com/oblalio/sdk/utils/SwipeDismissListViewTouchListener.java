package com.oblalio.sdk.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Removes list rows with an animation: performDismiss collapses the row's height and the callback
 * then removes it from the data. Rows are not swiped by touch.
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
	private final long mAnimationTime;

	public SwipeDismissListViewTouchListener(ListView listView, OnDismissCallback callback) {
		mListView = listView;
		mCallback = callback;
		mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setEnabled(boolean enabled) {
	}

	/**
	 * To be set as the list's scroll listener; it does nothing.
	 */
	public AbsListView.OnScrollListener makeNonSwipeScrollListener() {
		return new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Removes the row at position once its height has collapsed; the row view is then restored,
	 * because the list reuses it for another row.
	 */
	public void performDismiss(final View dismissView, final int position, boolean anim) {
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
