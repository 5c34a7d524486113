package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LruDrawableCacheTest {
    @Test
    public void storesADrawableUnderItsTag() {
        LruDrawableCache cache = new LruDrawableCache(RuntimeEnvironment.getApplication());
        assertFalse(cache.containsDrawable(42));
        cache.putDrawable(42, new ColorDrawable(0xff00ff00));
        assertTrue(cache.containsDrawable(42));
        Drawable back = cache.getDrawable(42);
        assertNotNull(back);
        assertEquals(1, back.getIntrinsicWidth());
    }
}
