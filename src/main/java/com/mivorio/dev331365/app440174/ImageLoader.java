/*
 * Decodes the bitmap synchronously on the calling thread and shows it; if decoding yields null,
 * the view is cleared.
 */
package com.mivorio.dev331365.app440174;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Puts a bitmap resource into an image view.
 */
public final class ImageLoader {

	public static void loadResource(ImageView imageView, Resources resources, int resId) {
		imageView.setImageBitmap(BitmapFactory.decodeResource(resources, resId));
	}
}
