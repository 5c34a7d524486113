package com.mivorio.dev331365.app440174;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
	int value;

	private SlidingPanel$SavedState(Parcel in) {
		// The superclass state comes first, then value. writeToParcel must keep the same order.
		super(in);
		this.value = in.readInt();
	}

	// Lets the parcel creator build instances
	SlidingPanel$SavedState(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeInt(this.value);
	}

	//required field that makes Parcelables from a Parcel
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
