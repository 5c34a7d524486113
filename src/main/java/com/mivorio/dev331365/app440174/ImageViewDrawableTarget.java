/*
 * Sets a loaded drawable on an ImageView held by soft reference, but only while the view's tag is
 * an Integer equal to requestTag. The tag is then cleared, so a request is applied at most once.
 */
package com.mivorio.dev331365.app440174;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableTarget implements DrawableCallback {
	private final SoftReference imageRef;
	private final int requestTag;

	public ImageViewDrawableTarget(ImageView imageView, int requestTag) {
		imageRef = new SoftReference(imageView);
		this.requestTag = requestTag;
	}

	@Override
	public final void onDrawableLoaded(Drawable drawable) {
		final ImageView imageView = (ImageView) imageRef.get();

		if(imageView != null) {
			Object tag = imageView.getTag();

			// Example: a view whose tag changed from 5 to 7 ignores a late result for request 5.
			if(tag != null && (tag instanceof Integer) && (((Integer) tag).intValue() == this.requestTag)) {
				imageView.setTag(null);
				imageView.setImageDrawable(drawable);
			}
		}
	}
}
