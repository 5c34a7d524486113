/*
 * Clears the radio's showingTrackInfo flag when the dialog it is attached to is cancelled, such as
 * with the back key.
 */
package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Radio86643 radio;

    DialogCancelListener(Radio86643 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
