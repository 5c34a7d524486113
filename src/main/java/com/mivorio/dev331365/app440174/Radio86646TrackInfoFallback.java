package com.mivorio.dev331365.app440174;

/**
 * Shows dialog 2 using only the item's title and description, with every other field blank. It
 * replaces dialog 3 just like the metadata callbacks do.
 */
final class Radio86646TrackInfoFallback implements Runnable {
    final Radio86646 radio;

    final AudioItem item;

    Radio86646TrackInfoFallback(final Radio86646 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void run() {
        this.radio.removeDialog(Radio86646.DIALOG_GETTING_TRACK_INFO);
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
        this.radio.showDialog(Radio86646.DIALOG_TRACK_INFO);
    }
}
