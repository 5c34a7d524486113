/*
 * Clears the radio's showingTrackInfo flag on a button click, whichever button was pressed.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Radio86643 radio;

    DialogClickListener(Radio86643 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
