/*
 * Clears the showingTrackInfo flag on Radio86645 when the dialog this listener is set on is
 * cancelled.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class Radio86645TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio86645 radio;

	Radio86645TrackInfoCancelListener(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
