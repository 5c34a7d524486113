/*
 * Fills the activity's track-info fields from loaded tag data for an item and shows dialog 2. It
 * first removes dialog 3 and resets earlier info. Stream fields are always blanked here.
 */
package com.mivorio.dev331365.app440174;

final class TrackMetadataDialogListener implements MetadataListener {
	final Radio86644 radio;
	final AudioItem item;

	TrackMetadataDialogListener(Radio86644 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	/**
	 * A null metadata result blanks artist, album and year and still shows dialog 2 with the title
	 * and description.
	 */
	@Override
	public final void onTrackInfoLoaded(final TrackInfo metadata) {
		radio.removeDialog(3);
		radio.resetTrackInfo();
		radio.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// This path never has stream details, so any text left from an earlier stream lookup is
		// cleared.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The view is refreshed after every field is set and before the dialog opens.
		radio.refreshTrackInfoView();
		radio.showingTrackInfo = true;
		radio.hideTrackInfoLoading();
		radio.showDialog(2);
	}
}
