/*
 * When the dialog it is set on is cancelled, cancels the running trackInfoTask with interruption.
 * It also hides the loading indicator, resets the track-info fields and removes dialog 3.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class Radio86645TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
	final Radio86645 radio;

	Radio86645TrackInfoLoadCancelListener(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task recorded, cancelling does nothing.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.hideTrackInfoLoading();
			radio.resetTrackInfo();
			radio.removeDialog(3);
		}
	}
}
