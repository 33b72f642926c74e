/*
 * Base for menu pages that supply an optional action-bar view. Each subclass builds it in
 * onBarViewCreate, which runs once in onActivityCreated before the base step, and getBarView
 * returns that cached view, or null if there is none.
 */
package com.oblalio.sdk.home;

import android.os.Bundle;
import android.view.View;

import com.oblalio.sdk.fragment.BaseFragment;

/**
 * 
 * @Description: 导航菜单
 * 
 */
public abstract class BaseMenuFragment extends BaseFragment implements IActionBar {

    private View mBarView;
    /**
     * True between onResume and onPause.
     */
    protected boolean isResume;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mBarView = onBarViewCreate();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View getBarView() {
        return mBarView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    protected void onRefresh() {
    }

    protected void onClosed() {
    }

    protected boolean isActivityNull() {
        return getActivity() == null;
    }
}
