/*
 * Copies the audio service's position into the Radio86646 seek bar and elapsed-time text. While
 * the service is playing, it posts positionUpdater again after 1000 ms, giving a once-per-second
 * loop that ends once playback is no longer playing.
 */
package com.mivorio.dev331365.app440174;

final class Radio86646ProgressUpdater implements Runnable {
    final Radio86646 radio;

    Radio86646ProgressUpdater(final Radio86646 radio) {
        this.radio = radio;
    }

    public final void run() {
        // With no service nothing is updated and nothing is rescheduled.
        if (this.radio.audioService != null) {

            int position;

            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getPosition();

                // A position of -1 is shown as "0:00" instead of being formatted.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(TimeFormat.format(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime("0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    // Rescheduling goes through radio.positionUpdater on the seek bar's message
                    // queue.
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
                }

                return;
            }

            // Without a seek bar only the time text is updated, and the next run is posted on
            // timeCurrentView.
            position = this.radio.audioService.getPosition();

            if (position != -1) {
                this.radio.setCurrentTime(TimeFormat.format(position));
            } else {
                this.radio.setCurrentTime("0:00");
            }

            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000);
            }
        }
    }
}
