/*
 * On cancel, stops the radio's pending track info loader, hides the loading state, clears the
 * track info fields and removes dialog 3.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio86643 radio;

    LoadCancelListener(Radio86643 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader set, the cancel does nothing and dialog 3 is kept.
        if (this.radio.trackInfoLoader != null) {
            this.radio.trackInfoLoader.cancel(true);
            this.radio.hideTrackInfoLoading();
            this.radio.resetTrackInfo();
            this.radio.removeDialog(3);
        }

    }
}
