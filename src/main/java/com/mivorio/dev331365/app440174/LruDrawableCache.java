/*
 * Keeps drawables as bitmaps in a Picasso LruCache keyed by the tag's decimal string, so tag 12 is
 * stored under "12". A BitmapDrawable is stored by its own bitmap, and any other drawable is drawn
 * into a new ARGB_8888 bitmap of its intrinsic size. Each read wraps the bitmap in a new
 * BitmapDrawable that uses the weakly held context's resources.
 */
package com.mivorio.dev331365.app440174;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {	
	private final LruCache cache;
	
	private WeakReference contextRef = null;

	public LruDrawableCache(Context context) {
		cache = new LruCache(context);
		contextRef = new WeakReference(context);
	}

	@Override
	public final Drawable getDrawable(int requestTag) {
		Bitmap bitmap = cache.get(Integer.toString(requestTag));

		Context context = null;
		Resources resources = null;

		if(contextRef != null) {
			context = (Context) contextRef.get();
			if(context != null) {
				resources = context.getResources();
			}
		}

		// Once the context is collected this returns null, even though containsDrawable can still
		// report the tag as present.
		if(bitmap != null && resources != null) {
			return new BitmapDrawable(resources, bitmap);
		}

		return null;
	}

	@Override
	public final void putDrawable(int requestTag, Drawable drawable) {
		final Bitmap bitmap;

		if(drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int intrinsicWidth = drawable.getIntrinsicWidth();
			// A drawable with no intrinsic size, such as a plain colour, reports -1. Clamping to 1
			// keeps Bitmap.createBitmap from getting a non-positive dimension.
			if (intrinsicWidth<=0) intrinsicWidth = 1;
		
			int intrinsicHeight = drawable.getIntrinsicHeight();
			if (intrinsicHeight<=0) intrinsicHeight = 1;
		
			bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
			final Canvas cacheCanvas = new Canvas(bitmap);
			
			// Render the drawable into the bitmap.
			drawable.setBounds(0, 0, cacheCanvas.getWidth(), cacheCanvas.getHeight());
			drawable.draw(cacheCanvas);
		}

		if(bitmap != null) {
			cache.set(Integer.toString(requestTag), bitmap);
		}
	}

	@Override
	public final boolean containsDrawable(int requestTag) {
		return cache.get(Integer.toString(requestTag)) != null;
	}
}
