/*
 * Clears showingTrackInfo on any button press of its dialog; the which argument is ignored, so
 * every button has the same effect.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class ClearLoadingOnClick implements DialogInterface.OnClickListener {
	final Radio86644 radio;

	ClearLoadingOnClick(Radio86644 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
