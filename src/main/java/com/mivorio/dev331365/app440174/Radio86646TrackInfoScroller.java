/*
 * Scrolls a given ScrollView to the Radio86646 screen's saved trackInfoScrollY, with zero
 * horizontal offset.
 */
package com.mivorio.dev331365.app440174;

import android.widget.ScrollView;

final class Radio86646TrackInfoScroller implements Runnable {
    final Radio86646 radio;
    final ScrollView view;

    Radio86646TrackInfoScroller(final Radio86646 radio, final ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    public final void run() {
        // The offset is read when run executes, not when the runnable is built.
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
