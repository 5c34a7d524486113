package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/* Loads icon drawables from the icon typed array on a background thread.
 * 
 */
public final class IconLoader {
	final DrawableCache cache;
	final Handler mainHandler = new Handler();
	final IconLoaderTask loaderTask = new IconLoaderTask(this);
	/**
	 * Queue of IconRequest objects. IconLoaderTask removes them from the front.
	 */
	final ArrayList pendingRequests;
	WeakReference contextRef = null;

	WeakReference iconArrayRef = null;
	/**
	 * Kept so that reloadIcons can obtain the same array again after it has been collected.
	 */
	private int iconArrayResId = 0;
	
	Thread loaderThread = new Thread(loaderTask);

	IconLoader(final DrawableCache cache, final Context context) {
		this.cache = cache;
		this.pendingRequests = new ArrayList();

		iconArrayResId = R.array.activity_000_icons;
		
		this.contextRef = new WeakReference(context);

		final Resources resources = context.getResources();				
		if(resources != null) {			
			// The array is held weakly. IconLoaderTask calls reloadIcons when it finds the array
			// gone.
			iconArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
		}						
	}

	/** Queues a request for the icon at index and drains the queue on a new loader thread. */
	public final void loadIcon(int index, DrawableCallback callback) {
		final IconRequest r = new IconRequest(this);
		r.iconIndex = index;
		r.callback = callback;
		synchronized(loaderTask) {
			pendingRequests.add(r);
		}
		loaderThread = new Thread(loaderTask);
		loaderThread.start();
	}

	/**
	 * Recycle the current set of typed array icons.
	 */
	public final void recycleIcons() {
		if(iconArrayRef != null) {
			TypedArray typedArray = (TypedArray) iconArrayRef.get();
			if(typedArray != null) {
				typedArray.recycle();
			}
		}
	}

	/** Recycles the current icons and obtains the icon array again from the given resources. */
	public final void reloadIcons(Resources resources) {
		// The old array is recycled before the reference is replaced.
		recycleIcons();

		if(resources != null) {			
			iconArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayResId));
		}
	}
}
