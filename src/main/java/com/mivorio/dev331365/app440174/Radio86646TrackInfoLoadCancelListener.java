/*
 * Cancels the running track-info lookup when its loading dialog is cancelled, then hides the
 * loading state, resets the fields and removes that dialog.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class Radio86646TrackInfoLoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio86646 radio;

    Radio86646TrackInfoLoadCancelListener(final Radio86646 radio) {
        this.radio = radio;
    }

    public final void onCancel(final DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            // With no task recorded nothing happens, not even dialog removal; cancel(true) allows
            // the task's thread to be interrupted.
            this.radio.trackInfoTask.cancel(true);
            this.radio.hideTrackInfoLoading();
            this.radio.resetTrackInfo();
            this.radio.removeDialog(Radio86646.DIALOG_GETTING_TRACK_INFO);
        }
    }
}
