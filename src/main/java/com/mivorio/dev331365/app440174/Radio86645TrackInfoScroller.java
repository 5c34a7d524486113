/*
 * Restores a ScrollView to the vertical offset kept in radio.trackInfoScrollY, with horizontal
 * offset 0. The field is read when run, not when the runnable is built.
 */
package com.mivorio.dev331365.app440174;

import android.widget.ScrollView;

final class Radio86645TrackInfoScroller implements Runnable {
	final Radio86645 radio;
	final ScrollView scrollView;

	Radio86645TrackInfoScroller(Radio86645 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
