package com.mivorio.dev331365.app440174;

final class Radio86647TimeBlinker implements Runnable {
    final Radio86647 radio;

    Radio86647TimeBlinker(final Radio86647 radio) {
        this.radio = radio;
    }

    /**
     * Each run toggles the time view between VISIBLE (0) and INVISIBLE (4, which keeps its layout
     * space). trackInfoLoading is the blink phase.
     */
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.trackInfoLoading) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }

            this.radio.trackInfoLoading = this.radio.trackInfoLoading ? false : true;
        }
    }
}
