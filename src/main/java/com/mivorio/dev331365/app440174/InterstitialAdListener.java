/*
 * Google Mobile Ads listener that reports interstitial events to its InterstitialController. A
 * load stops the loading state, and a failed load clears the ad and requests the next one. Closing
 * the ad clears it, may resume audio through InterstitialHelperBase, and then notifies the
 * controller.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
	final InterstitialController owner;
	
	InterstitialAdListener(InterstitialController owner) {
		this.owner = owner;
	}

	@Override
	public final void onAdLoaded() {
		owner.stopLoading();
	}
	
	@Override
	public final void onAdFailedToLoad(int error) {
		owner.stopLoading();
		owner.interstitialAd = null;
		owner.loadNextAd();
	}	

	@Override
	public final void onAdClosed() {
		owner.interstitialAd = null;
		
		final Context context = InterstitialHelperBase.appContext;
		
		/*
		 * If the ad was resuming from audio playback, restart the player.
		 */
		if (context!=null && InterstitialHelperBase.resumeOnClose) {
			InterstitialHelperBase.resumeAudio(context);
			
			// A queued item is sent to AudioService with the play-if-paused action and then
			// cleared, so it is sent only once. Without a queued item, only the paused flag is
			// reset.
			if (InterstitialHelperBase.pendingAudio!=null) {
				final Intent intent = new Intent("com.mivorio.dev331365.app440174.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
				intent.putExtra("com.mivorio.dev331365.app440174.extra.AUDIO_ITEM", InterstitialHelperBase.pendingAudio);
				context.startService(intent);
				InterstitialHelperBase.pendingAudio = null;
			} else {
				InterstitialHelperBase.audioPaused = false;
			}
		}
		
		// The stored context is cleared on every close, whether or not audio was resumed.
		InterstitialHelperBase.appContext = null;
		
		owner.onAdDismissed();
	}	
}
