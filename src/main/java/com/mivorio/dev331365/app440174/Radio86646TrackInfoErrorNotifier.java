package com.mivorio.dev331365.app440174;

import android.widget.Toast;

final class Radio86646TrackInfoErrorNotifier implements Runnable {
    final Radio86646 radio;

    Radio86646TrackInfoErrorNotifier(final Radio86646 radio) {
        this.radio = radio;
    }

    /**
     * Removes dialog 3 and shows the error as a Toast with duration 1, Toast.LENGTH_LONG.
     */
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
    }
}
