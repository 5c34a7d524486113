/*
 * Flips the radio's current-time view between visible and invisible on each run and toggles
 * timeHidden to match, so repeated posts make it blink.
 */
package com.mivorio.dev331365.app440174;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Radio86643 radio;

    BlinkRunnable(Radio86643 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // While the view is absent nothing happens and timeHidden keeps its value.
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
