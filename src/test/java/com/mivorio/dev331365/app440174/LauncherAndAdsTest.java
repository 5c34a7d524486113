/*
 * Tests ActivityLauncher's two entry points and the static lifecycle hooks of AdFallbackManager.
 * launchActivityByName resolves a name inside the app package: an Activity subclass is started
 * with FLAG_ACTIVITY_CLEAR_TOP, any other class has runIntent(activity) called on it, and an
 * unknown name starts nothing. The ad test fills the manager's static no-op adapter slots by
 * reflection and empties them afterwards, because those slots would otherwise carry over into
 * other tests.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LauncherAndAdsTest {
    /**
     * Public and static so the launcher can find and start it by the name
     * LauncherAndAdsTest$Target.
     */
    public static class Target extends Activity {
    }

    public static class Runner {
        /**
         * Static because the launcher creates its own Runner, so the call can only be observed
         * through shared state.
         */
        static Activity ranWith;

        public void runIntent(Activity activity) {
            ranWith = activity;
        }
    }

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void startsActivitiesByIntentAndByClassName() {
        ShadowActivity shadow = shadowOf(activity);
        Intent intent = new Intent(activity, Target.class);
        ActivityLauncher.launchIntent(activity, intent);
        assertSame(intent, shadow.getNextStartedActivity());

        // Only the nested-class name is passed; the launcher is expected to resolve it inside the
        // app package.
        ActivityLauncher.launchActivityByName(activity, "LauncherAndAdsTest$Target", "pub");
        Intent started = shadow.getNextStartedActivity();
        assertEquals(Target.class.getName(), started.getComponent().getClassName());
        // Masking isolates the one flag, so any other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // An unknown class name must start nothing and must not throw.
        ActivityLauncher.launchActivityByName(activity, "Nope", "pub");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void aNonActivityClassHasItsRunIntentCalled() {
        ActivityLauncher.launchActivityByName(activity, "LauncherAndAdsTest$Runner", "pub");
        assertSame(activity, Runner.ranWith);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void adFallbackHooksRunOnTheNoOpAdaptersAndShowNothing() throws Exception {
        List<Field> slots = new ArrayList<>();
        for (Field field : AdFallbackManager.class.getDeclaredFields()) {
            // Slots are chosen by the simple-name prefix of their type; the count check below
            // fails if a slot is added or renamed.
            if (field.getType().getSimpleName().startsWith("NoOp")) {
                field.setAccessible(true);
                field.set(null, field.getType().getDeclaredConstructor().newInstance());
                slots.add(field);
            }
        }
        assertEquals(5, slots.size());
        try {
            FrameLayout adView = new FrameLayout(activity);
            AdFallbackManager.onActivityCreated(activity);
            AdFallbackManager.onActivityResumed(activity);
            AdFallbackManager manager = new AdFallbackManager();
            // Eleven calls run well past the five slots, so the fallback index has to keep cycling
            // without throwing.
            for (int i = 0; i < 11; i++) manager.getNextFallbackNetwork(activity, adView);
            manager.resetFallbackIndex();
            AdFallbackManager.onActivityPaused(activity);
            AdFallbackManager.onActivityDestroyed();
            for (Field slot : slots) {
                AdAdapterBase adapter = (AdAdapterBase) slot.get(null);
                assertFalse(adapter.enabled);
                assertFalse(adapter.showAd(activity));
                assertFalse(adapter.showInGroup(activity, adView, new AdPlacement()));
            }
            assertEquals(0, adView.getChildCount());
        } finally {
            // Runs in finally so that a failed assertion still resets the static slots to null.
            for (Field slot : slots) slot.set(null, null);
        }
    }
}
