/*
 * Places a fragment's bar view at the right edge of a top-bar RelativeLayout, replacing any bar
 * added before. A pre-draw listener records the layout's height once so the bar can fill it.
 * replaceBar then removes the previous bar, tracked as the last child, and adds the new one.
 */
package com.oblalio.sdk.home;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * 
 * @Description: 用于处理ActionBar的显示与隐藏等变化
 * 
 */
public class ActionBarInflater {

    private RelativeLayout group;
    private IActionBar bar;
    private boolean hasBar;
    private RelativeLayout.LayoutParams params;
    private int barHeight;

    public ActionBarInflater(RelativeLayout group) {
        if (group == null)
            throw new RuntimeException("group is null!");
        // Acts on the first pre-draw only, when the group has a measured height; returning true
        // lets that draw go ahead.
        group.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            private boolean hasPreDraw;

            public boolean onPreDraw() {
                if (!hasPreDraw) {
                    hasPreDraw = true;
                    barHeight = group.getHeight();
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, barHeight);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                return hasPreDraw;
            }
        });
        this.group = group;
    }

    public void replaceBar(IActionBar bar) {
        this.bar = bar;
        bindToLayout(group, barHeight);
    }

    private void bindToLayout(RelativeLayout group, int height) {
        if (bar == null || bar.getBarView() == null) {
            if (hasBar) {
                // Relies on the bar having been added last; any child added to the group after the
                // bar would be removed instead.
                group.removeViewAt(group.getChildCount() - 1);
                hasBar = false;
            }
        } else {
            if (hasBar) {
                group.removeViewAt(group.getChildCount() - 1);
                hasBar = false;
            }
            // Reached when replaceBar runs before the first pre-draw; the bar then matches the
            // parent's height instead of the recorded one.
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            group.addView(bar.getBarView(), params);
            hasBar = true;
        }
    }
}
