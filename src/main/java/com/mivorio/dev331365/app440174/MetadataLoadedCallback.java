/*
 * Fills the radio's track info fields from loaded stream info, then replaces dialog 3 with dialog
 * 2. Artist, album and year are always cleared. The title gains the song title when one is
 * present, and the status text lists the online state and listener figures. Missing info leaves
 * the status text empty and the title plain.
 */
package com.mivorio.dev331365.app440174;

final class MetadataLoadedCallback implements MetadataCallback {
    final Radio86644 radio;
    final AudioItem item;

    MetadataLoadedCallback(Radio86644 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfoLoaded(StreamInfo info) {
        // The old dialog and fields are cleared first, so no value from an earlier item survives.
        this.radio.removeDialog(3);
        this.radio.resetTrackInfo();
        // Compared by reference with the shared empty instance; any nonzero status below counts as
        // online.
        if (info != null && info != StreamInfo.empty()) {
            // On Android this is "\n".
            String separator = System.getProperty("line.separator");
            // A song title is appended after a blank line, e.g. "Title", separator, separator,
            // "Song".
            if (info.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            // Stream status and listener statistics, one per line.
            this.radio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
                            : this.radio.getString(R.string.metadata_status_offline)).append(separator)
                    .append(this.radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners()))).append(separator)
                    .append(this.radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners()))).append(separator)
                    .append(this.radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners()))).append(separator)
                    .append(this.radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate()))).toString();
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        // The description always comes from the item, not from the stream info.
        this.radio.trackInfoDescription = this.item.getDescription();
        // Fields are pushed to the view before dialog 2 is shown, so it opens with the new values.
        this.radio.refreshTrackInfoView();
        this.radio.showingTrackInfo = true;
        this.radio.hideTrackInfoLoading();
        this.radio.showDialog(2);
    }
}
