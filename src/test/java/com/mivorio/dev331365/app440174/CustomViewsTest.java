/*
 * Checks three small custom views under Robolectric: SlidingPanel takes its duration from an XML
 * attribute or falls back to a default, ScrollingTextView keeps focus after clearFocus, and
 * DelayedAnimationStarter attaches its animation only to views that are not GONE. Each test builds
 * its own views from the application context, so the tests share no state.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the private duration field by reflection because the panel has no getter; renaming
     * that field makes this throw NoSuchFieldException instead of failing an assertion.
     */
    private static int duration(SlidingPanel panel) throws Exception {
        Field field = SlidingPanel.class.getDeclaredField("duration");
        field.setAccessible(true);
        return field.getInt(panel);
    }

    @Test
    public void slidingPanelTakesItsDurationFromXmlElseThreeHundred() throws Exception {
        assertEquals(500, duration(new SlidingPanel(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.duration, "500").build())));
        // With an empty attribute set, no duration is given, so the panel must fall back to 300.
        assertEquals(300, duration(new SlidingPanel(context, Robolectric.buildAttributeSet().build())));
    }

    @Test
    public void scrollingTextViewKeepsFocusForItsMarquee() {
        ScrollingTextView view = new ScrollingTextView(context);
        // Focus is expected to survive clearFocus, since the marquee only scrolls while the view
        // is focused.
        view.clearFocus();
        assertTrue(view.isFocused());
    }

    @Test
    public void delayedAnimationStartsOnlyOnViewsNotGone() {
        View shown = new View(context);
        View gone = new View(context);
        gone.setVisibility(View.GONE);
        Animation animation = new AlphaAnimation(0, 1);
        new DelayedAnimationStarter(shown, animation).run();
        // The same Animation is handed to both starters; the gone view must end with no animation
        // at all.
        new DelayedAnimationStarter(gone, animation).run();
        assertSame(animation, shown.getAnimation());
        assertNull(gone.getAnimation());
    }
}
