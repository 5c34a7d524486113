/*
 * Clears the showingTrackInfo flag on Radio86645 when a button of the dialog it is set on is
 * clicked, whichever button the which argument names.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class Radio86645TrackInfoCloseListener implements DialogInterface.OnClickListener {
	final Radio86645 radio;

	Radio86645TrackInfoCloseListener(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
