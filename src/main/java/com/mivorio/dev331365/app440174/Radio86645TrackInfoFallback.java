/*
 * Shows dialog 2 using only the AudioItem's own title and description, with artist, album, year
 * and shoutcast left empty. Dialog 3 is removed, the fields are reset and the loading indicator is
 * hidden first.
 */
package com.mivorio.dev331365.app440174;

final class Radio86645TrackInfoFallback implements Runnable {
	final Radio86645 radio;
	final AudioItem item;

	Radio86645TrackInfoFallback(Radio86645 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.resetTrackInfo();
		radio.hideTrackInfoLoading();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.refreshTrackInfoView();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
