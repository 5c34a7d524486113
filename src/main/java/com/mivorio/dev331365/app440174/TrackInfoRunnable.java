package com.mivorio.dev331365.app440174;

/**
 * Shows track info with only the title and description. Unlike the loaded callback, this ends the
 * load before setting the fields.
 */
final class TrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Radio86643 radio;

    TrackInfoRunnable(Radio86643 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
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
        this.radio.showDialog(2);
    }
}
