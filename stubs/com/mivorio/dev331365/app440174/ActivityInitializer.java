// Stand-in for the start-up hook of an outside SDK (ads or rating) that each station screen calls at
// the end of onCreate; it does nothing.
package com.mivorio.dev331365.app440174;

import android.app.Activity;

public final class ActivityInitializer {

	public static void initialize(Activity activity) {
	}
}
