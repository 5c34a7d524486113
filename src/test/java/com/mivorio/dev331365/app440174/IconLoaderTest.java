/*
 * Drives IconLoader through its loader thread and main-looper delivery, with LruDrawableCache as
 * the store. The load helper tags a view with the requested index, starts the load, waits for the
 * loader thread, confirms nothing has been delivered yet, and then idles the main looper so the
 * result can land. The tests then read the drawable and the tag.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ImageView load(IconLoader loader, int index) throws Exception {
        ImageView view = new ImageView(context);
        view.setTag(index);
        loader.loadIcon(index, new ImageViewDrawableTarget(view, index));
        // The 5 s bound keeps a hung loader from blocking the run; the null check that follows
        // shows delivery waits for the main looper and does not happen on the loader thread.
        loader.loaderThread.join(5000);
        assertNull(view.getDrawable());
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void deliversIconsOffTheMainThreadThenFromTheCache() throws Exception {
        LruDrawableCache cache = new LruDrawableCache(context);
        IconLoader loader = new IconLoader(cache, context);
        ImageView first = load(loader, 1);
        assertNotNull(first.getDrawable());
        // A successful delivery clears the index tag the helper set.
        assertNull(first.getTag());
        assertTrue(cache.containsDrawable(1));
        assertTrue(load(loader, 1).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void skipsIndexesOutsideTheArrayAndViewsTakenByAnotherRequest() throws Exception {
        IconLoader loader = new IconLoader(new LruDrawableCache(context), context);
        // Indexes 2 and -1 fall outside the icon array, so the view gets no drawable.
        assertNull(load(loader, 2).getDrawable());
        assertNull(load(loader, -1).getDrawable());
        ImageView reused = new ImageView(context);
        // Tag 5 differs from the target's index 0, so the target treats the view as taken by
        // another request and leaves it blank.
        reused.setTag(5);
        new ImageViewDrawableTarget(reused, 0).onDrawableLoaded(new ColorDrawable(0xff00ff00));
        assertNull(reused.getDrawable());
    }

    @Test
    public void cacheRendersSizelessDrawablesIntoOnePixel() {
        LruDrawableCache cache = new LruDrawableCache(context);
        assertFalse(cache.containsDrawable(42));
        cache.putDrawable(42, new ColorDrawable(0xff00ff00));
        // A ColorDrawable has no intrinsic size, so the cache is expected to render it into a
        // 1-pixel bitmap.
        assertEquals(1, cache.getDrawable(42).getIntrinsicWidth());
    }
}
