/*
 * Base for ad network adapters in which every hook returns false or 0, or does nothing, so a
 * subclass overrides only what its network supports.
 */
package com.mivorio.dev331365.app440174;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network adapter. By default it is never available and shows nothing.
 */
public abstract class AdAdapterBase {
	/**
	 * Package-private and never assigned in this class; it is the fallback listener an adapter can
	 * report to.
	 */
	AdFallbackListener owner;
	boolean enabled;

	protected boolean isAvailable() {
		return false;
	}

	public boolean showAd(Activity activity) {
		return false;
	}

	protected boolean showInView(Activity activity, View view) {
		return false;
	}

	public boolean showInGroup(Activity activity, ViewGroup group, AdPlacement adPlacement) {
		return false;
	}

	protected int getPriority() {
		return 0;
	}

	protected int getTimeout() {
		return 0;
	}

	void onActivityCreated(Activity activity) {
	}

	void onActivityResumed(Activity activity) {
	}

	void onActivityPaused(Activity activity) {
	}
}
