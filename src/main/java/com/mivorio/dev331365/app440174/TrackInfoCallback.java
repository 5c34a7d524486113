/*
 * Fills Radio86643's track info fields from a live stream's StreamInfo, then refreshes the view
 * and opens the dialog. Every field is rewritten, so nothing from an earlier track remains.
 */
package com.mivorio.dev331365.app440174;

/**
 * Shows a live stream's status in Radio86643's track info dialog: the title (with the song title
 * after a blank line) and the status lines. Without a status only the title is shown.
 */
final class TrackInfoCallback implements MetadataCallback {
	final Radio86643 radio;
	final AudioItem item;

	TrackInfoCallback(Radio86643 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamInfoLoaded(StreamInfo info) {
		this.radio.removeDialog(3);
		this.radio.resetTrackInfo();
		// This is an identity test: only null or the shared empty instance counts as no status. A
		// parsed line of all zeros therefore still shows, as offline with zero counts.
		if (info != null && info != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// For example, item A with song Band - Song gives A, two line breaks, then Band -
				// Song.
				this.radio.trackInfoTitle = this.item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			// Any nonzero status reads as online. The lines follow in this order: status, current
			// and unique listeners, peak, maximum, then bitrate.
			this.radio.trackInfoShoutcast = (info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
					: this.radio.getString(R.string.metadata_status_offline)) + separator
					+ this.radio.getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()) + separator
					+ this.radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + separator
					+ this.radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + separator
					+ this.radio.getString(R.string.metadata_bitrate, info.getBitrate());
		} else {
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.refreshTrackInfoView();
		this.radio.showingTrackInfo = true;
		this.radio.hideTrackInfoLoading();
		this.radio.showDialog(2);
	}
}
