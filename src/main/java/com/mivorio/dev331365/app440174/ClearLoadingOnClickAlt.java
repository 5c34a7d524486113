package com.mivorio.dev331365.app440174;

import android.content.DialogInterface;

final class ClearLoadingOnClickAlt implements DialogInterface.OnClickListener {
	final Radio86645 radio;

	ClearLoadingOnClickAlt(Radio86645 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
