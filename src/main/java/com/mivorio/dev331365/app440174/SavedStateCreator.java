/*
 * Parcelable creator that rebuilds SlidingPanel.SavedState from a parcel and makes typed arrays of
 * it.
 */
package com.mivorio.dev331365.app440174;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel in) {
		return new SlidingPanel.SavedState(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SlidingPanel.SavedState[size];
	}
}
