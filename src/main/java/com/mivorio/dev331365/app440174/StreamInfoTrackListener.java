/*
 * Receives stream metadata for an item and fills the activity's track-info fields before showing
 * dialog 2. With usable info, the title gains the current song and a block of status, listener and
 * bitrate lines is built; otherwise only the title and description are shown.
 */
package com.mivorio.dev331365.app440174;

final class StreamInfoTrackListener implements MetadataCallback {
	final Radio86645 radio;
	final AudioItem item;

	StreamInfoTrackListener(Radio86645 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onStreamInfoLoaded(StreamInfo streamInfo) {
		radio.removeDialog(3);
		radio.resetTrackInfo();
		final String delimiter = System.getProperty("line.separator");
		// A null result and the shared StreamInfo.empty() instance are both treated as no info.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			// For example, item title "Jazz FM" and song "Tune" give "Jazz FM", a blank line, then
			// "Tune". An empty song title leaves only the item title.
			if (streamInfo.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + delimiter
						+ delimiter + streamInfo.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			StringBuilder sb = new StringBuilder();
			// Any nonzero status shows the online text; only 0 shows offline.
			sb.append((streamInfo.getStatus() != 0) ? radio
					.getString(R.string.metadata_status_online)
					: radio.getString(R.string.metadata_status_offline));
			sb.append(delimiter);
			sb.append(radio.getString(R.string.metadata_current_listeners,
					streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners()));
			sb.append(delimiter);
			sb.append(radio.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners()));
			sb.append(delimiter);
			sb.append(radio.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners()));
			sb.append(delimiter);
			sb.append(radio.getString(R.string.metadata_bitrate, streamInfo.getBitrate()));
			radio.trackInfoShoutcast = sb.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.refreshTrackInfoView();
		radio.showingTrackInfo = true;
		// Loading is hidden before dialog 2 is shown.
		radio.hideTrackInfoLoading();
		radio.showDialog(2);
	}
}
