package com.mivorio.dev331365.app440174;

import android.widget.Toast;

final class Radio86646TrackInfoErrorNotifier implements Runnable {
    final Radio86646 radio;

    Radio86646TrackInfoErrorNotifier(final Radio86646 radio) {
        this.radio = radio;
    }

    /**
     * Removes dialog 3 and shows the error as a long Toast.
     */
    public final void run() {
        this.radio.removeDialog(Radio86646.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
