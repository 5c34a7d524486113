package com.mivorio.dev331365.app440174;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
	final Radio86644 radio;

	TrackInfoErrorRunnable2(Radio86644 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
	}
}
