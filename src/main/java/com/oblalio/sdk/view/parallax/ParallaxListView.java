package com.oblalio.sdk.view.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose header holds a view that scrolls more slowly than the list, so the header
 * picture seems to lie behind the rows.
 */
public class ParallaxListView extends ListView {

	/** The parallaxed view moves at this fraction of the list's speed. */
	private static final float PARALLAX_SPEED = 0.5f;

	private View mHeader;
	private View mParallaxedView;

	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds header as a list header; parallaxedView is a view inside it.
	 */
	public void addParallaxedHeaderView(View header, View parallaxedView) {
		addHeaderView(header);
		mHeader = header;
		mParallaxedView = parallaxedView;
	}

	/**
	 * AbsListView calls this after every scroll step, whatever scroll listener is set.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mParallaxedView != null && mHeader.getParent() == this) {
			mParallaxedView.setTranslationY(-mHeader.getTop() * (1 - PARALLAX_SPEED));
		}
	}
}
