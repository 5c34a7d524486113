/*
 * Drawable store keyed by an int tag; the icon loader checks it before reading the typed array.
 */
package com.mivorio.dev331365.app440174;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
	Drawable getDrawable(int requestTag);
	
	void putDrawable(int requestTag, Drawable drawable);

	boolean containsDrawable(int requestTag);
}
