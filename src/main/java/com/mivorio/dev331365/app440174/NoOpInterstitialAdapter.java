/*
 * AdAdapterBase subclass whose methods all return constants: false from isAvailable and each show
 * method, 0 from getPriority and getTimeout, so no ad is shown. AdFallbackManager types
 * fallbackSlot13 with it.
 */
package com.mivorio.dev331365.app440174;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpInterstitialAdapter extends AdAdapterBase {
	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	public final boolean showAd(Activity activity) {
		return false;
	}
	
	@Override
	protected final boolean showInView(Activity activity, View view) {
		return false;
	}	
	
	@Override
	public final boolean showInGroup(Activity activity, ViewGroup group, AdPlacement adPlacement) {
		return false;
	}

	@Override
	protected final int getPriority() {
		return 0;
	}
	
	@Override
	protected final int getTimeout() {
		return 0;
	}
}
