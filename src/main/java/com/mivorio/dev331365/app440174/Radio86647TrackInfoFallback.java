/*
 * Shows the track-info dialog built from the AudioItem's own fields. It removes
 * DIALOG_GETTING_TRACK_INFO, resets the fields and hides the loading indicator. Title and
 * description come from the item, and artist, album, year and shoutcast are set empty before
 * DIALOG_TRACK_INFO is shown.
 */
package com.mivorio.dev331365.app440174;

final class Radio86647TrackInfoFallback implements Runnable {
    final Radio86647 radio;

    final AudioItem item;

    Radio86647TrackInfoFallback(final Radio86647 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        this.radio.removeDialog(Radio86647.DIALOG_GETTING_TRACK_INFO);
        this.radio.resetTrackInfo();
        this.radio.hideTrackInfoLoading();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.refreshTrackInfoView();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(Radio86647.DIALOG_TRACK_INFO);
    }
}
