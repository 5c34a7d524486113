/*
 * When the dialog it is set on is cancelled, stops Radio86647's loadTask with interruption. It
 * also hides the loading indicator, resets the track-info fields and removes
 * DIALOG_GETTING_TRACK_INFO.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class Radio86647TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio86647 radio;

    Radio86647TrackInfoLoadCancelListener(final Radio86647 radio) {
        this.radio = radio;
    }

    public final void onCancel(final DialogInterface dialog) {
        // With no loadTask there is nothing to undo.
        if (this.radio.loadTask != null) {
            this.radio.loadTask.cancel(true);
            this.radio.hideTrackInfoLoading();
            this.radio.resetTrackInfo();
            this.radio.removeDialog(Radio86647.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
