/*
 * Fills the Radio86645 track-info fields when tags for an AudioItem arrive. Title and description
 * come from the item; artist, album and year come from the tags. It then refreshes the view, marks
 * track info as showing, hides the loading indicator and shows dialog 2.
 */
package com.mivorio.dev331365.app440174;

final class Radio86645TrackInfoCallback implements MetadataListener {
	final Radio86645 radio;
	final AudioItem item;

	Radio86645TrackInfoCallback(Radio86645 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo metadata) {
		// Dialog 3 is removed before dialog 2 is shown.
		radio.removeDialog(3);
		radio.resetTrackInfo();
		radio.trackInfoTitle = item.getTitle();
		// A null result sets these three fields to empty strings, as the fallback runnable does.
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.refreshTrackInfoView();
		radio.showingTrackInfo = true;
		radio.hideTrackInfoLoading();
		radio.showDialog(2);
	}
}
