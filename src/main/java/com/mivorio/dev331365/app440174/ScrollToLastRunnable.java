/*
 * Scrolls the given view back to the vertical offset held in trackInfoScrollY, always at
 * horizontal offset 0.
 */
package com.mivorio.dev331365.app440174;

import android.widget.ScrollView;

final class ScrollToLastRunnable implements Runnable {
	final Radio86644 radio;
	final ScrollView scrollView;

	ScrollToLastRunnable(Radio86644 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// The field is read when the runnable runs, not when it is built, so the latest stored
		// offset is used.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
