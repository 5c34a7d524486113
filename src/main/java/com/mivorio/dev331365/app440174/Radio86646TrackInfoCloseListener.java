/*
 * Clears showingTrackInfo when a track-info dialog button is clicked.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class Radio86646TrackInfoCloseListener implements DialogInterface.OnClickListener {
    final Radio86646 radio;

    Radio86646TrackInfoCloseListener(final Radio86646 radio) {
        this.radio = radio;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        // The which argument is ignored, so every button has this effect.
        this.radio.showingTrackInfo = false;
    }
}
