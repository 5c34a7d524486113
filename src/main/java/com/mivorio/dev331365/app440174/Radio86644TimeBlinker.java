/*
 * Toggles the current-time view once per run, keeping timeHidden in step with the visibility it
 * just set.
 */
package com.mivorio.dev331365.app440174;

import android.view.View;

/**
 * Each run toggles the current-time view between VISIBLE and INVISIBLE, flipping timeHidden. Does
 * nothing without the view.
 */
final class Radio86644TimeBlinker implements Runnable {
    final Radio86644 radio;

    Radio86644TimeBlinker(Radio86644 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.currentTimeView != null) {
            if (this.radio.timeHidden) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipped only when the view exists, so timeHidden true means the last run set
            // INVISIBLE.
            this.radio.timeHidden = !this.radio.timeHidden;
        }

    }
}
