package com.mivorio.dev331365.app440174;

import android.view.View;

final class Radio86646TimeBlinker implements Runnable {
    final Radio86646 radio;

    Radio86646TimeBlinker(final Radio86646 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips the time view between VISIBLE and INVISIBLE (which keeps its layout
     * space). timeHidden holds the blink phase.
     */
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.timeHidden) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            this.radio.timeHidden = !this.radio.timeHidden;
        }
    }
}
