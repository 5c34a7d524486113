// Stand-in for the ad manager that showed an interstitial before a launch: it runs the launch at once.
package com.mivorio.dev331365.app440174;

import android.app.Activity;

final class AdManager {
	static void prepare() {
	}

	static void launch(Activity activity, LaunchAction action) {
		action.run();
	}
}
