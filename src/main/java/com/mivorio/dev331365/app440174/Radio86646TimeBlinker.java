package com.mivorio.dev331365.app440174;

final class Radio86646TimeBlinker implements Runnable {
    final Radio86646 radio;

    Radio86646TimeBlinker(final Radio86646 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips the time view between VISIBLE (0) and INVISIBLE (4, which keeps its layout
     * space). trackInfoPending holds the blink phase.
     */
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.trackInfoPending) {
                this.radio.timeCurrentView.setVisibility(0);
            } else {
                this.radio.timeCurrentView.setVisibility(4);
            }

            this.radio.trackInfoPending = this.radio.trackInfoPending ? false : true;
        }
    }
}
