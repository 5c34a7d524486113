/*
 * Static lifecycle entry points called by activities. Created, resumed and paused pass the
 * activity on to AdFallbackManager, destroyed calls it with no argument, and the other hooks are
 * empty.
 */
package com.mivorio.dev331365.app440174;

import android.app.Activity;

/**
 * Lifecycle hooks of the app's activities. The ad fallback manager follows created, resumed, paused
 * and destroyed; the other hooks have nothing to do.
 */
public final class ActivityTracker {

	public static void onActivityCreated(Activity activity) {
		AdFallbackManager.onActivityCreated(activity);
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityResumed(Activity activity) {
		AdFallbackManager.onActivityResumed(activity);
	}

	public static void onActivityPaused(Activity activity) {
		AdFallbackManager.onActivityPaused(activity);
	}

	public static void onActivityStopped(Activity activity) {
	}

	public static void onActivityRestarted() {
	}

	/**
	 * AdFallbackManager.onActivityDestroyed takes no activity, so every destroyed activity reaches
	 * it the same way.
	 */
	public static void onActivityDestroyed(Activity activity) {
		AdFallbackManager.onActivityDestroyed();
	}

	public static void onActivityBackPressed(Activity activity) {
	}
}
