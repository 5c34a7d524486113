/*
 * Callbacks an ad adapter uses to restart or advance the order of fallback networks.
 */
package com.mivorio.dev331365.app440174;

import android.app.Activity;
import android.view.View;

public interface AdFallbackListener {
	void resetFallbackIndex();

	void getNextFallbackNetwork(Activity activity, View adDisplayView);
}
