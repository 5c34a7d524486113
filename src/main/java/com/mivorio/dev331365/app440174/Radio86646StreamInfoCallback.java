/*
 * Fills the Radio86646 track-info fields from stream metadata for one item and swaps the loading
 * dialog for the track-info dialog. The title and a multi-line status block come from the
 * StreamInfo when present. Artist, album and year are always blank, and the description is taken
 * from the item.
 */
package com.mivorio.dev331365.app440174;

final class Radio86646StreamInfoCallback implements MetadataCallback {
    final Radio86646 radio;

    final AudioItem item;

    Radio86646StreamInfoCallback(final Radio86646 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onStreamInfoLoaded(final StreamInfo streamInfo) {
        // The loading dialog is removed and the fields reset before new values are written.
        this.radio.removeDialog(Radio86646.DIALOG_GETTING_TRACK_INFO);
        this.radio.resetTrackInfo();

        // StreamInfo.empty() is compared by reference, so only that exact instance, or null,
        // counts as no data.
        if ((streamInfo != null) && streamInfo != StreamInfo.empty()) {
            final String nl = System.getProperty("line.separator");

            // A non-empty song title follows the item title after a blank line, e.g. "Jazz Radio"
            // and "Blue Train" give "Jazz Radio", an empty line, then "Blue Train".
            if (streamInfo.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + nl + nl + streamInfo.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            // Five lines joined with the platform line separator: online or offline (any nonzero
            // status is online), current and unique listeners, peak listeners, maximum listeners,
            // then bitrate, each formatted through a string resource.
            this.radio.trackInfoShoutcast = (new StringBuilder()).append(streamInfo.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline))
                .append(nl)
                .append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())))
                .append(nl)
                .append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())))
                .append(nl)
                .append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())))
                .append(nl)
                .append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()))).toString();
        } else {
            // With no metadata only the item title is shown and the status block is empty.
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.refreshTrackInfoView();
        // The flag is set before the dialog is shown; the track-info cancel and close listeners
        // clear it.
        this.radio.showingTrackInfo = true;
        this.radio.hideTrackInfoLoading();
        this.radio.showDialog(Radio86646.DIALOG_TRACK_INFO);
    }
}
