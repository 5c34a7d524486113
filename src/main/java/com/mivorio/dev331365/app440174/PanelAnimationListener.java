/*
 * Holds a SlidingPanel but reacts to no animation event: the start, repeat and end callbacks all
 * do nothing.
 */
package com.mivorio.dev331365.app440174;

import android.view.animation.Animation;

final class PanelAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
	}
}
