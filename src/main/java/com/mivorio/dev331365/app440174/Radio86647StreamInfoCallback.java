/*
 * Builds the Radio86647 track-info fields from stream metadata for one item, then replaces the
 * loading dialog with the track-info dialog. When metadata exists it supplies the title and a
 * multi-line status block. The item supplies the description, and artist, album and year stay
 * blank.
 */
package com.mivorio.dev331365.app440174;

final class Radio86647StreamInfoCallback implements MetadataCallback {
    final Radio86647 radio;

    final AudioItem item;

    Radio86647StreamInfoCallback(final Radio86647 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onStreamInfoLoaded(final StreamInfo streamInfo) {
        // The loading dialog goes first and the fields are reset before being refilled.
        this.radio.removeDialog(Radio86647.DIALOG_GETTING_TRACK_INFO);
        this.radio.resetTrackInfo();

        // Only null or the very instance returned by StreamInfo.empty() counts as no metadata,
        // since the comparison is by reference.
        if ((streamInfo != null) && streamInfo != StreamInfo.empty()) {
            final String nl = System.getProperty("line.separator");

            // A non-empty song title is appended after a blank line, e.g. item "City FM" and song
            // "Night Drive" give "City FM", an empty line, then "Night Drive".
            if (streamInfo.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + nl + nl + streamInfo.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            // Five lines separated by the platform line separator: online or offline (nonzero
            // status means online), current with unique listeners, peak listeners, maximum
            // listeners, and bitrate, each built from a string resource.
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
            // Without metadata the title is the item's alone and the status block is empty.
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.refreshTrackInfoView();
        // showingTrackInfo is set before the dialog is shown; dismissing the dialog through its
        // listeners clears it.
        this.radio.showingTrackInfo = true;
        this.radio.hideTrackInfoLoading();
        this.radio.showDialog(Radio86647.DIALOG_TRACK_INFO);
    }
}
