package com.mivorio.dev331365.app440174;

/**
 * Each run toggles the current-time view between VISIBLE and INVISIBLE, flipping wasStopped. Does
 * nothing without the view.
 */
final class AltBlinkRunnable implements Runnable {
    final Radio86644 radio;

    AltBlinkRunnable(Radio86644 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.wasStopped) {
                this.radio.currentTimeView.setVisibility(0);
            } else {
                this.radio.currentTimeView.setVisibility(4);
            }

            this.radio.wasStopped = !this.radio.wasStopped;
        }

    }
}
