/*
 * Completes a track info request for Radio86647. When tags arrive it closes the loading dialog,
 * rewrites the screen's track info fields from the item and the tags, refreshes the view, and
 * opens the info dialog.
 */
package com.mivorio.dev331365.app440174;

final class TrackCallback implements MetadataListener {
    final Radio86647 radio;

    final AudioItem item;

    TrackCallback(final Radio86647 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onTrackInfoLoaded(final TrackInfo info) {
        this.radio.removeDialog(Radio86647.DIALOG_GETTING_TRACK_INFO);
        this.radio.resetTrackInfo();
        this.radio.trackInfoTitle = this.item.getTitle();

        // A null result leaves the three tag fields blank. Tags inside a non-null TrackInfo may
        // themselves be null and are copied as they are.
        if (info != null) {
            this.radio.trackInfoArtist = info.getArtist();
            this.radio.trackInfoAlbum = info.getAlbum();
            this.radio.trackInfoYear = info.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        // The stream status text always ends up empty on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.refreshTrackInfoView();
        this.radio.showingTrackInfo = true;
        this.radio.hideTrackInfoLoading();
        this.radio.showDialog(Radio86647.DIALOG_TRACK_INFO);
    }
}
