/*
 * Removes the DIALOG_GETTING_TRACK_INFO dialog from the Radio86647 screen first, then shows a long
 * toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev331365.app440174;

import android.widget.Toast;

final class NoTrackInfoRunnable implements Runnable {
    final Radio86647 radio;

    NoTrackInfoRunnable(final Radio86647 radio) {
        this.radio = radio;
    }

    public final void run() {
        this.radio.removeDialog(Radio86647.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
