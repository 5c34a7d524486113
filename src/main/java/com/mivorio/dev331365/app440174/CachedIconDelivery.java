/*
 * Posted through the icon loader's handler; at run time it rereads the drawable from the cache and
 * delivers it only if both callback and drawable are non-null.
 */
package com.mivorio.dev331365.app440174;

import android.graphics.drawable.Drawable;

final class CachedIconDelivery implements Runnable {
	final IconRequest r;
	final IconLoaderTask loader;
	
	CachedIconDelivery(IconLoaderTask loader, IconRequest r) {
		this.loader = loader;
		this.r = r;
	}

	@Override
	public final void run() {
			if(r.callback != null) {
				final Drawable drawable = loader.owner.cache.getDrawable(r.iconIndex);

				if(drawable != null) {
					r.callback.onDrawableLoaded(drawable);
				}
			}		
	}
}
