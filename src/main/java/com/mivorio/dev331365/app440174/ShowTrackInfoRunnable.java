/*
 * Shows dialog 2 for an item using only its title and description, after removing dialog 3 and
 * clearing earlier info.
 */
package com.mivorio.dev331365.app440174;

final class ShowTrackInfoRunnable implements Runnable {
	final Radio86644 radio;
	final AudioItem item;

	ShowTrackInfoRunnable(Radio86644 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		this.radio.removeDialog(3);
		this.radio.resetTrackInfo();
		this.radio.hideTrackInfoLoading();
		// All fields are set before refreshTrackInfoView and showDialog, so the dialog shows this
		// item's values and not leftovers from earlier.
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.refreshTrackInfoView();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
