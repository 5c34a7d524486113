/*
 * Starts an animation on a view when run. The view is held weakly, so a pending post does not keep
 * it reachable. Nothing happens if the view was collected, the animation is null, or the view is
 * GONE.
 */
package com.mivorio.dev331365.app440174;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
	private final WeakReference viewRef;
	private final Animation animation;

	public DelayedAnimationStarter(View view, Animation animation) {
		viewRef = new WeakReference(view);
		this.animation = animation;
	}
	
	@Override
	public final void run() {
		final View view = (View) viewRef.get();
		final Animation animation = this.animation;
		
		if (view == null || animation == null) return;

		/*
		 * Don't start animations on gone views.
		 */
		if (view.getVisibility() == View.GONE) return;

		view.startAnimation(animation);
	}

}
