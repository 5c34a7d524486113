/*
 * Posted through the icon loader's handler to pass a freshly read drawable to its request's
 * callback; a request with a null callback is skipped.
 */
package com.mivorio.dev331365.app440174;

import android.graphics.drawable.Drawable;

final class IconDeliveryRunnable implements Runnable {
	final Drawable d;
	final IconRequest r;
	final IconLoaderTask loader;

	IconDeliveryRunnable(IconLoaderTask loader, IconRequest r, Drawable d) {
		this.loader = loader;
		this.r = r;
		this.d = d;
	}

	@Override
	public final void run() {
		if(r.callback != null) {
			r.callback.onDrawableLoaded(d);
		}
	}
}
