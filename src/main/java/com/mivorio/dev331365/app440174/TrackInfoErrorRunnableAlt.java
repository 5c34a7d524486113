package com.mivorio.dev331365.app440174;

import android.widget.Toast;

final class TrackInfoErrorRunnableAlt implements Runnable {
	final Radio86645 radio;

	TrackInfoErrorRunnableAlt(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
	}
}
