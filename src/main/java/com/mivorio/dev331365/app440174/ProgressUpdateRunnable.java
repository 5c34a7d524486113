/*
 * Updates the elapsed-time display from the service position and reposts nowPlayingUpdater every
 * second while audio plays. It posts through the seek bar when there is one, otherwise through the
 * time view, so the loop stops by itself once playback stops.
 */
package com.mivorio.dev331365.app440174;

final class ProgressUpdateRunnable implements Runnable {
	final Radio86645 radio;

	ProgressUpdateRunnable(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null) {
			int position;
			if (this.radio.seekBar != null) {
				position = this.radio.audioService.getPosition();
				// A position of -1 means the service has none, so the time shows 0:00 while the
				// seek bar still receives -1.
				if (position != -1) {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTime(TimeFormat
							.format(position));
				} else {
					this.radio.seekBar.setProgress(position);
					this.radio.setCurrentTime("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(
							this.radio.nowPlayingUpdater, 1000L);
				}
			} else {
				position = this.radio.audioService.getPosition();
				if (position != -1) {
					this.radio.setCurrentTime(TimeFormat
							.format(position));
				} else {
					this.radio.setCurrentTime("0:00");
				}

				if (this.radio.audioService.isPlaying()) {
					this.radio.currentTimeView.postDelayed(
							this.radio.nowPlayingUpdater, 1000L);
				}
			}
		}

	}
}
