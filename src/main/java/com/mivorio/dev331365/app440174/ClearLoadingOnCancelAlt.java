package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class ClearLoadingOnCancelAlt implements DialogInterface.OnCancelListener {
	final Radio86645 radio;

	ClearLoadingOnCancelAlt(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
