/*
 * A ViewAnimator that shows an adapter's items one at a time and switches to the next after a set
 * interval. Each switch is a posted SwitchTask that re-posts itself. A volatile counter numbers
 * the tasks: every restart bumps it, so older tasks see a different number and stop. Data changes
 * restart from the first item, and pause holds the current task in a 4-second wait loop. Two child
 * slots hold views reused per item view type. Once the view is detached from the window, it no
 * longer switches.
 */
package com.oblalio.sdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Adapter;
import android.widget.ViewAnimator;

import java.util.HashMap;
import java.util.Map;

/**
 * 单行滚动View
 *
 */
public class SwitchView extends ViewAnimator {

	@SuppressWarnings("unused")
	private static final String TAG = "SwitchView";
	/**
	 * 默认滚动时间
	 */
	private long nextDelayeTime = DEFAULT_DELAYE;

	private boolean definedDelaye = false;

	private int currentIndex = 0;
	/**
	 * Next adapter position to show; it wraps around modulo the item count.
	 */
	private int position = 0;
	/**
	 * Child slot, 0 or 1, that the next item's view goes into.
	 */
	private int currentChildIndex = 0;
	/**
	 * 滚动View对应的Adapter
	 */
	private Adapter mAdapter;

	/**
	 * Generation number; only the task whose number equals it keeps running.
	 */
	private volatile long index = 0;
	/**
	 * 滚动暂停标识，当设置为true时，滚动停止
	 */
	private boolean isPause;
	/**
	 * 滚动对象销毁标识，当设置为true时，滚动对象被销毁
	 */
	private boolean isDestory;
	/**
	 * 进In的时间
	 */
	private static final long IN_DURATION = 2000;
	/**
	 * 默认滚动的时间
	 */
	private static final long DEFAULT_DELAYE = 4000;

	/**
	 * 当数据源更新时，滚动使用的DataSetObserver
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {

		public void onChanged() {
			switchStart(false);
		}

		public void onInvalidated() {
			switchStart(false);
		}

	};
	/**
	 * Two reusable views per view type, one for each child slot, passed back to the adapter as
	 * convertView.
	 */
	private Map<Integer, View[]> viewCache = new HashMap<Integer, View[]>();

	private Animation inAnimation;

	/**
	 * Instantiates a new SwitchView.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	@SuppressLint("UseSparseArrays")
	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Over 2000 ms the incoming view stays invisible for 1200 ms, then fades in.
		inAnimation = new AlphaAnimation(0.0f, 1.0f);
		inAnimation.setInterpolator(new DelayInterpolator());
		inAnimation.setDuration(IN_DURATION);
		setInAnimation(inAnimation);
	}

	public void setAdapter(Adapter adapter) {
		// The observer is moved off the old adapter so its changes no longer restart this view.
		if (mAdapter != null && mDataSetObserver != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
			switchStart(false);
		}
	}

	/**
	 * 滚动开始
	 * 
	 * @param isDelaye
	 *            是否延时开始滚动
	 */
	private void switchStart(boolean isDelaye) {
		// Every path that reaches here has a non-null adapter. A detached view or an empty adapter
		// starts nothing.
		if (!isDestory && mAdapter.getCount() > 0) {
			if (!isPause) {
				if (isDelaye == false) {
					// Restart: state is reset and the children are removed so the next task begins
					// from position 0. Pre-incrementing index makes every earlier task stale.
					position = 0;
					currentChildIndex = 0;
					for (int i = 0; i < this.getChildCount(); i++) {
						this.getChildAt(i).clearAnimation();
					}
					this.clearAnimation();
					this.removeAllViews();
					this.post(new SwitchTask(false, ++index, !isDelaye));
				} else {
					// Posted after the switch interval; the enter-animation flag is false here, so
					// the first switch fades in.
					this.postDelayed(new SwitchTask(false, ++index, !isDelaye),
							nextDelayeTime);
				}
			} else {
				// While paused, an empty task is posted. While its number is still current it
				// re-posts itself every DEFAULT_DELAYE, and restarts scrolling once unpaused.
				this.postDelayed(new SwitchTask(true, ++index, !isDelaye),
						DEFAULT_DELAYE);
			}
		} else {
			return;
		}
	}

	/**
	 * 当数据发生变化，需要调用此方法
	 */
	public void pause() {
		// A running task then waits in 4-second steps rather than switching.
		this.isPause = true;
	}

	/**
	 * 数据更新完成后，调用此方法
	 */
	public void resume() {
		// Only clears the flag; a waiting task picks it up at its next check, up to 4 seconds
		// later.
		this.isPause = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// No code sets this back to false, so after detaching no task runs or is started again.
		this.isDestory = true;
	}

	/**
	 * 滚动对象
	 * 
	 */
	private class SwitchTask implements Runnable {

		private long number;
		private boolean isEmpty;
		/**
		 * True only for the first switch after a restart; that switch is shown at once without a
		 * fade.
		 */
		private boolean isInit = false;

		/**
		 * 创建一个SwitchTask
		 * 
		 * @param isEmpty
		 *            true表示是一个停顿任务，false则只是一个滚动任务
		 * @param number
		 *            SwitchView每滚动一次则number增加1
		 * @param enableEnterAnimation
		 *            true表示是第一次滚动
		 */
		public SwitchTask(boolean isEmpty, long number,
				boolean enableEnterAnimation) {
			this.isEmpty = isEmpty;
			this.number = number;
			this.isInit = enableEnterAnimation;
		}

		@Override
		public void run() {

			if (!isDestory) {
				// A stale task cleans up and is not re-posted, which ends its chain.
				if (this.number != index) {
					SwitchView.this.clearAnimation();
					SwitchView.this.destroyDrawingCache();
				} else if (mAdapter == null || mAdapter.getCount() <= 0) {
					return;
				} else if (isPause) {
					// Paused: the same task checks again after DEFAULT_DELAYE.
					SwitchView.this.removeCallbacks(this);
					SwitchView.this.postDelayed(this, DEFAULT_DELAYE);
				} else {
					if (!this.isEmpty) {
						int type = mAdapter.getItemViewType(position);
						if (!viewCache.containsKey(type)) {
							viewCache.put(type, new View[2]);
						}
						View[] v = viewCache.get(type);
						// Passing the slot's cached view lets the adapter reuse it; the returned
						// view replaces it in the cache.
						v[currentChildIndex] = mAdapter.getView(position,
								viewCache.get(type)[currentChildIndex],
								SwitchView.this);
						final View convertView = v[currentChildIndex];
						// Hidden until showNext displays it.
						convertView.setVisibility(View.GONE);
						if (mAdapter.getCount() > 1) {
							// With both slots filled, a slot is replaced only when the adapter
							// returned a different view.
							if (SwitchView.this.getChildCount() == 2) {
								if (SwitchView.this
										.getChildAt(currentChildIndex) != convertView) {
									SwitchView.this
											.removeViewAt(currentChildIndex);
									SwitchView.this.addView(convertView,
											currentChildIndex);
								}
							} else {
								SwitchView.this
										.addView(convertView, currentChildIndex);
							}
							// With 3 items, positions run 0, 1, 2, 0 while slots alternate 0, 1,
							// 0, 1.
							position = (position + 1) % mAdapter.getCount();
							currentChildIndex = (currentChildIndex + 1) % 2;
							if (this.isInit) {
								if (inAnimation != null) {
									inAnimation.setDuration(0);
								}
							} else {
								if (inAnimation != null) {
									inAnimation.setDuration(IN_DURATION);
								}
							}
							// Duration 0 for the first switch and 2000 ms after it; the same
							// animation object is reused for every switch.
							setInAnimation(inAnimation);
							isInit = false;
							SwitchView.super.showNext();
							SwitchView.this.removeCallbacks(this);
							// Re-posting itself after the interval keeps the switching going.
							SwitchView.this.postDelayed(this, nextDelayeTime);
							return;
						} else {
							// A single item is added once and the task is not re-posted, so it
							// stays until a data change restarts the view.
							SwitchView.this.addView(convertView);
						}
					} else {
						// The empty task from a paused restart, once unpaused, performs the full
						// restart.
						switchStart(false);
					}
				}
			}
		}

	}

	/**
	 * 设置滚动间隔时间，小于等于0时使用默认间隔
	 * 
	 * @param time
	 */
	public void setDelayed(long time) {
		// Zero or negative values fall back to the 4000 ms default.
		if (time > 0) {
			nextDelayeTime = time;
			definedDelaye = true;
		} else {
			nextDelayeTime = DEFAULT_DELAYE;
			definedDelaye = false;
		}
	}
}
