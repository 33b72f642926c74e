/*
 * A ListView whose pull-down header and load-more footer are each driven by a small set of flags.
 * Touch events decide the header's state, and setHeadState turns that state into the arrow, the
 * progress bar, the tip text and the header's top padding. The footer's look is recomputed by
 * updateFooter from three flags: shown, can load more, and loading. A running refresh stops pull
 * tracking and load-more starts. A running load stops further loads. The caller must call
 * onRefreshComplete and onLoadMoreComplete to clear the busy states.
 */
package com.oblalio.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with pull-down refresh in a header and load-more in a footer. Pulling the header past
 * its own height and releasing calls OnRefreshListener; reaching the end of the list, or tapping
 * the footer, calls OnLoadMoreListener. Each stays busy until onRefreshComplete or
 * onLoadMoreComplete.
 */
public class Weme_CustomDropDownRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/**
	 * DONE hides the header with a top padding of minus its height. PULL_TO_REFRESH and
	 * RELEASE_TO_REFRESH follow the finger. REFRESHING shows the header at its natural height and
	 * blocks both pull tracking and loading more.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves a third as far as the finger. */
	private static final int RATIO = 3;

	private View mHeadView;
	private View mHeadArrow;
	private ProgressBar mHeadProgress;
	private TextView mHeadTips;
	private TextView mHeadLastUpdated;
	/**
	 * Measured once in the constructor. It is both the padding that hides the header and the pull
	 * distance that arms a refresh.
	 */
	private int mHeadHeight;
	private int mHeadState = DONE;
	/**
	 * True from the moment a gesture at the top of the list starts being tracked until the finger
	 * goes up or is cancelled. mStartY is the finger's y at that moment.
	 */
	private boolean mRecording;
	private float mStartY;

	private View mFootTipsArea;
	private ProgressBar mFootProgress;
	private TextView mFootTips;
	private View mFootEndArea;
	private boolean mShowFooter = true;
	private boolean mCanLoadMore = true;
	/**
	 * Set by startLoadMore and cleared only by onLoadMoreComplete, so repeated scrolls or taps
	 * during a load don't call the listener again.
	 */
	private boolean mIsLoadingMore;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public Weme_CustomDropDownRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeadView = inflater.inflate(R.layout.weme_listview_drop_down_head, this, false);
		mHeadArrow = mHeadView.findViewById(R.id.weme_img_list_drop_down_head_arrow);
		mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.weme_pb_list_drop_down_head_progressBar);
		mHeadTips = (TextView) mHeadView.findViewById(R.id.weme_tv_list_drop_down_head_tips);
		mHeadLastUpdated = (TextView) mHeadView.findViewById(R.id.weme_tv_list_drop_down_head_lastUpdated);
		// The header is not laid out yet, so it is measured with unspecified specs to get its
		// natural height. This must happen before setHeadState(DONE), which uses that height for
		// the padding.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		addHeaderView(mHeadView, null, false);
		// Starts hidden: the top padding equals minus the header's height.
		setHeadState(DONE);

		View footView = inflater.inflate(R.layout.weme_listview_footer_more, this, false);
		mFootTipsArea = footView.findViewById(R.id.weme_ll_list_footer_more_tips_area);
		mFootProgress = (ProgressBar) footView.findViewById(R.id.weme_pb_list_footer_more_refresh);
		mFootTips = (TextView) footView.findViewById(R.id.weme_tv_list_footer_more_tips);
		mFootEndArea = footView.findViewById(R.id.weme_rl_list_footer_more_end_area);
		// A tap on the footer goes through the same guards as reaching the end of the list.
		mFootTipsArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footView, null, false);
		// With the initial flags (shown, can load, not loading), the tips area is visible and the
		// end area is hidden.
		updateFooter();

		// The list listens to its own scrolling to notice when the footer is reached.
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * Closes the header and shows the footer again. The header's time is the one the caller
	 * stored under "topic_drop_down_refresh_time" when it started loading.
	 */
	public void onRefreshComplete() {
		setHeadState(DONE);
		// 0 is the default when nothing is stored. In that case the last-updated label keeps its
		// old text.
		long time = PreferencesUtils.getLongValue(getContext(), "topic_drop_down_refresh_time", 0);
		if (time > 0) {
			mHeadLastUpdated.setText(getContext().getString(R.string.weme_p2refresh_refresh_lasttime)
					+ new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(time)));
		}
		// Shows the footer again even if hideFooterMore hid it earlier.
		setShowFooter(true);
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		updateFooter();
	}

	/**
	 * False marks the end of the data: the footer shows its end area and no more loads start.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		updateFooter();
	}

	public void setShowFooter(boolean showFooter) {
		mShowFooter = showFooter;
		updateFooter();
	}

	/**
	 * Hides the footer, for a list too short to have more.
	 */
	public void hideFooterMore() {
		setShowFooter(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, or during a refresh, events go straight to ListView. In
		// every case super still gets the event, so normal scrolling continues.
		if (mRefreshListener != null && mHeadState != REFRESHING) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Tracking starts on the first down or move while the first item, the header, is
				// visible. A drag that began further down the list starts counting only once the
				// top is reached.
				if (!mRecording && getFirstVisiblePosition() == 0) {
					mRecording = true;
					mStartY = ev.getY();
				}
				// The finger's travel is divided by RATIO. For example, a 300 px drag gives 100.
				// With an 80 px header that is RELEASE_TO_REFRESH with padding 20, so the header
				// shows fully plus 20 px. A 150 px drag gives 50: PULL_TO_REFRESH with padding
				// -30.
				int offset = mRecording ? (int) (ev.getY() - mStartY) / RATIO : 0;
				if (offset > 0) {
					setHeadState(offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
					// Keeps the list pinned at its top while the header grows.
					setSelection(0);
				} else if (mHeadState != DONE) {
					setHeadState(DONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mRecording = false;
				// Only a pull past the header's height starts a refresh. REFRESHING sets the
				// padding to 0, so the header stays visible until onRefreshComplete.
				if (mHeadState == RELEASE_TO_REFRESH) {
					setHeadState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mHeadState == PULL_TO_REFRESH) {
					setHeadState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the header and the footer, so this fires only once the footer itself
		// is on screen and scrolling has stopped.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		// Loads never overlap each other or a refresh, and none start while the footer is hidden
		// or the end of the data was marked.
		if (mLoadMoreListener != null && mShowFooter && mCanLoadMore && !mIsLoadingMore
				&& mHeadState != REFRESHING) {
			mIsLoadingMore = true;
			// The footer shows its progress before the listener runs.
			updateFooter();
			mLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * The arrow is hidden while refreshing and turned 180 degrees once a release would refresh.
	 */
	private void setHeadState(int state) {
		mHeadState = state;
		mHeadArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mHeadArrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		mHeadProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE_TO_REFRESH) {
			mHeadTips.setText(R.string.weme_p2refresh_release_refresh);
		} else if (state == REFRESHING) {
			mHeadTips.setText(R.string.weme_p2refresh_doing_head_refresh);
			mHeadView.setPadding(0, 0, 0, 0);
		} else {
			mHeadTips.setText(R.string.weme_p2refresh_pull_to_refresh);
			// Only DONE resets the padding. PULL_TO_REFRESH keeps the padding onTouchEvent just
			// set.
			if (state == DONE) {
				mHeadView.setPadding(0, -mHeadHeight, 0, 0);
			}
		}
	}

	/**
	 * The footer's root stays in the list; hiding both of its areas collapses it.
	 */
	private void updateFooter() {
		// Footer shown and can load: tips area. Shown and at the end: end area. Not shown: both
		// are gone. The progress bar and the tip text follow mIsLoadingMore on their own.
		mFootTipsArea.setVisibility(mShowFooter && mCanLoadMore ? View.VISIBLE : View.GONE);
		mFootEndArea.setVisibility(mShowFooter && !mCanLoadMore ? View.VISIBLE : View.GONE);
		mFootProgress.setVisibility(mIsLoadingMore ? View.VISIBLE : View.GONE);
		mFootTips.setText(mIsLoadingMore ? R.string.weme_p2refresh_doing_end_refresh
				: R.string.weme_p2refresh_end_click_load_more);
	}
}
