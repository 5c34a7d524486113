// Stand-in for the ad SDK's interstitial controller (ad networks are not rebuilt): it loads and shows nothing.
package com.mivorio.dev331365.app440174;

class InterstitialController {
	Object interstitialAd;

	void stopLoading() {
	}

	void loadNextAd() {
	}

	void onAdDismissed() {
	}
}
