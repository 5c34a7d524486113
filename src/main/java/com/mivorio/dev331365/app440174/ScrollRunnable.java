/*
 * Scrolls the given view to the radio's trackInfoScrollY at x 0, reading that value when it runs
 * rather than when it is posted.
 */
package com.mivorio.dev331365.app440174;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio86643 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio86643 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
