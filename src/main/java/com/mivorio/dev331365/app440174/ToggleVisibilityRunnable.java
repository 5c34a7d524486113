package com.mivorio.dev331365.app440174;

final class ToggleVisibilityRunnable implements Runnable {
	final Radio86645 radio;

	ToggleVisibilityRunnable(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.fullscreenEnabled)
				radio.currentTimeView.setVisibility(0);
			else {
				radio.currentTimeView.setVisibility(4);
			}
			radio.fullscreenEnabled = !radio.fullscreenEnabled;
		}
	}
}
