package com.mivorio.dev331365.app440174;

/**
 * Fills the track info fields from loaded metadata, then swaps dialog 3 for dialog 2. A null
 * TrackInfo leaves artist, album and year empty, while title and URL still come from the item.
 */
final class TrackInfoLoadedCallback implements MetadataListener {
    final Radio86643 radio;
    final AudioItem item;

    TrackInfoLoadedCallback(Radio86643 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        // Cleared first so that no field from an earlier track survives.
        Radio86643.clearTrackInfo(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoUrl = this.item.getUrl();
        Radio86643.updateTrackInfoFields(this.radio);
        this.radio.showingTrackInfo = true;
        Radio86643.refreshTrackInfoView(this.radio);
        this.radio.showDialog(2);
    }
}
