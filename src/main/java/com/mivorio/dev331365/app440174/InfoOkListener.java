/*
 * Clears the showingTrackInfo flag of the Radio86647 screen when any button of its dialog is
 * clicked, whichever button it is.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {
    final Radio86647 radio;

    InfoOkListener(final Radio86647 radio) {
        this.radio = radio;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        this.radio.showingTrackInfo = false;
    }
}
