/*
 * Keeps the fragment's shared isAnimationRunning flag in step with a list animation: it is set
 * when the animation starts and cleared when it ends.
 */
package com.talreria.core;

import android.view.animation.Animation;

import com.talreria.core.LoaderCursorSupport.CursorLoaderListFragment;

/**
 * Keeps the fragment's isAnimationRunning in step with its list animation.
 */
class AnimationEndListener implements Animation.AnimationListener {

	private final CursorLoaderListFragment fragment;

	AnimationEndListener(CursorLoaderListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.isAnimationRunning = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		fragment.isAnimationRunning = false;
	}

	/**
	 * A repeat leaves the flag true, since the animation is still running.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
