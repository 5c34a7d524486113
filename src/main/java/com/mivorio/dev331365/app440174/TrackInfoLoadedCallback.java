package com.mivorio.dev331365.app440174;

/**
 * Fills the track info fields from loaded metadata, then swaps dialog 3 for dialog 2. A null
 * TrackInfo leaves artist, album and year empty, while title and description still come from the item.
 */
final class TrackInfoLoadedCallback implements MetadataListener {
    final Radio86643 radio;
    final AudioItem item;

    TrackInfoLoadedCallback(Radio86643 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        // Cleared first so that no field from an earlier track survives.
        this.radio.resetTrackInfo();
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
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.refreshTrackInfoView();
        this.radio.showingTrackInfo = true;
        this.radio.hideTrackInfoLoading();
        this.radio.showDialog(2);
    }
}
