/*
 * Clears the showingTrackInfo flag of the Radio86647 screen when the dialog it is attached to is
 * cancelled, for example with the back key.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio86647 radio;

    InfoCancelListener(final Radio86647 radio) {
        this.radio = radio;
    }

    public final void onCancel(final DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
