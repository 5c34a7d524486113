// Stand-in for the ad SDK's interstitial helper (ad networks are not rebuilt): it only holds the
// audio state InterstitialAdListener reads when an interstitial closes.
package com.mivorio.dev331365.app440174;

import android.content.Context;

class InterstitialHelperBase {
	static Context appContext;
	static boolean resumeOnClose;
	static boolean audioPaused;
	static AudioItem pendingAudio;

	static void resumeAudio(Context context) {
	}
}
