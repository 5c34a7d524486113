package com.mivorio.dev331365.app440174;

import android.view.View;

final class Radio86647TimeBlinker implements Runnable {
    final Radio86647 radio;

    Radio86647TimeBlinker(final Radio86647 radio) {
        this.radio = radio;
    }

    /**
     * Each run toggles the time view between VISIBLE (0) and INVISIBLE (4, which keeps its layout
     * space). timeHidden is the blink phase.
     */
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.timeHidden) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.timeHidden = !this.radio.timeHidden;
        }
    }
}
