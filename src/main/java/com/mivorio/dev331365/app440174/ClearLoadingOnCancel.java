/*
 * Clears the activity's showingTrackInfo flag when the dialog it listens to is cancelled, so later
 * code no longer sees the track-info dialog as shown.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class ClearLoadingOnCancel implements DialogInterface.OnCancelListener {
	final Radio86644 radio;

	ClearLoadingOnCancel(Radio86644 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
