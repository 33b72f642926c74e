package com.oblalio.sdk.utils;

import android.view.animation.Animation;

/**
 * All hooks are empty, so a subclass overrides only the ones it needs.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
