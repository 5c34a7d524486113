/*
 * Shows the audio service's position on the Radio86647 seek bar and time text. While playing, it
 * re-posts progressUpdater every 1000 ms, so updates continue once a second until playback stops.
 */
package com.mivorio.dev331365.app440174;

final class Radio86647ProgressUpdater implements Runnable {
    final Radio86647 radio;

    Radio86647ProgressUpdater(final Radio86647 radio) {
        this.radio = radio;
    }

    public final void run() {
        // No service means no update and no rescheduling.
        if (this.radio.audioService != null) {

            int position;

            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();

                // -1 from getPosition is displayed as "0:00" instead of formatted.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormat.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // The next run is queued on the seek bar through radio.progressUpdater.
                    this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
                }

                return;
            }

            // Without a seek bar only the time text changes, and the next run is queued on
            // currentTimeView.
            position = this.radio.audioService.getPosition();

            if (position != -1) {
                this.radio.setTimeText(TimeFormat.format(position));
            } else {
                this.radio.setTimeText("0:00");
            }

            if (this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
