/*
 * Keeps an animation at its start value for the first 60% of its time, then follows
 * AccelerateInterpolator.
 */
package com.oblalio.sdk.view;

import android.view.animation.AccelerateInterpolator;

/**
 *  需要延时展示的插值器 可在0 至0.6 时间占比内无显示效果
 *
 */
public class DelayInterpolator extends AccelerateInterpolator{

	@Override
	public float getInterpolation(float input) {
		// Below 0.6 the output is 0; from 0.6 the default factor gives input squared, so it jumps
		// to 0.36 and reaches 1 at the end.
		if(input<0.6f){
			return 0;
		}
		return super.getInterpolation(input);
	}

}
