/*
 * One progress step for Radio86644: reads the service position, writes it to the seek bar and
 * current-time text, and reposts the activity's positionUpdater through a view's postDelayed.
 */
package com.mivorio.dev331365.app440174;

/**
 * Shows the service position as current time. Posts positionUpdater again after one second only
 * while playing, so the updates stop once playback stops.
 */
final class Radio86644ProgressUpdater implements Runnable {
    final Radio86644 radio;

    Radio86644ProgressUpdater(Radio86644 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no service nothing is drawn and nothing is reposted, so the chain ends until
        // something posts it again.
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 means none is known. The text shows "0:00", but the seek bar
                // still receives -1.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(TimeFormat.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // Reposts the activity's positionUpdater field, not this instance, so the
                    // chain continues with whatever that field holds.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
                }
            } else {
                // Without a seek bar only the text changes, and the repost goes through
                // currentTimeView when there is one.
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    this.radio.setCurrentTime(TimeFormat.format(position));
                } else {
                    this.radio.setCurrentTime("0:00");
                }

                if (this.radio.audioService.isPlaying() && this.radio.currentTimeView != null) {
                    // With neither a seek bar nor currentTimeView, the update is shown once and
                    // not repeated.
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
                }
            }

        }
    }
}
