/*
 * Removes dialog 3 from the Radio86645 activity and shows a long toast saying track info could not
 * be fetched.
 */
package com.mivorio.dev331365.app440174;

import android.widget.Toast;

final class Radio86645TrackInfoErrorNotifier implements Runnable {
	final Radio86645 radio;

	Radio86645TrackInfoErrorNotifier(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
