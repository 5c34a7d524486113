/*
 * Toggles the time view between visible and invisible and flips timeHidden to match; with no view
 * it does nothing and the flag is unchanged.
 */
package com.mivorio.dev331365.app440174;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
	final Radio86645 radio;

	ToggleVisibilityRunnable(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.timeHidden)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else {
				// INVISIBLE keeps the view's space in the layout, so nearby views do not move
				// while it is hidden.
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
