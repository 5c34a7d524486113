package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

/**
 * Cancelling the loading dialog interrupts the running loader and clears the info. Does nothing
 * when no loader exists.
 */
final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio86643 radio;

    LoadCancelListener(Radio86643 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            Radio86643.refreshTrackInfoView(this.radio);
            Radio86643.clearTrackInfo(this.radio);
            this.radio.removeDialog(3);
        }

    }
}
