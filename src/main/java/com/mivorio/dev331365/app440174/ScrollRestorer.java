/*
 * Runnable that scrolls the view to the screen's trackInfoScrollY, read when run() executes rather
 * than when the runnable was built.
 */
package com.mivorio.dev331365.app440174;

import android.widget.ScrollView;

final class ScrollRestorer implements Runnable {
    final Radio86647 radio;
    final ScrollView view;

    ScrollRestorer(final Radio86647 radio, final ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    public final void run() {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
