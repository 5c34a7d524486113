/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, matching what the close-button
 * listener does.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class Radio86646TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio86646 radio;

    Radio86646TrackInfoCancelListener(final Radio86646 radio) {
        this.radio = radio;
    }

    public final void onCancel(final DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
