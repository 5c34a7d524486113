/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info text, using the
 * radio activity as its context.
 */
package com.mivorio.dev331365.app440174;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Radio86643 radio;

    TrackInfoErrorRunnable(Radio86643 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
