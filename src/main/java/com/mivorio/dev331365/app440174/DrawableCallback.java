/*
 * Receives a loaded icon drawable, delivered through the icon loader's handler.
 */
package com.mivorio.dev331365.app440174;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
	void onDrawableLoaded(Drawable drawable);
}
