/*
 * Robolectric tests for ActivityHistoryModel and its ranking. Choosing a target makes it the
 * default, and that choice survives a reread from the history file. DefaultDataListener orders
 * activities by history weights that shrink with age and skips unknown packages. trimHistory keeps
 * only the newest fifty records.
 */
package com.mivorio.dev331365.app440174;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityHistoryModelTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a resolve entry for the activity pkg.Send, matching the component that record() uses.
     */
    private static ResolveInfo target(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Send";
        return info;
    }

    private static HistoryRecord record(String pkg, float weight) {
        return new HistoryRecord(new ComponentName(pkg, pkg + ".Send"), 1L, weight);
    }

    @Test
    public void aChoiceIsSavedToTheFileAndRanksFirstWhenReadBack() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, target("a.one"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, target("b.two"));
        ActivityHistoryModel model = ActivityHistoryModel.getInstance(context, "h1");
        model.setIntent(send);
        assertEquals(2, model.getActivityCount());
        // Index 1 is b.two, the second target registered, so choosing it records b.two and makes
        // it the default.
        Intent chosen = model.chooseActivity(1);
        assertEquals(new ComponentName("b.two", "b.two.Send"), chosen.getComponent());
        assertEquals("b.two", model.getDefaultActivity().activityInfo.packageName);

        ActivityHistoryModel reread = ActivityHistoryModel.getInstance(context, "h1.xml");
        // Polls up to 500 times at 10 ms, 5 seconds in all, to give the reread model time to fill
        // its records from the file, then drains the main looper.
        for (int i = 0; i < 500 && reread.historyRecords.isEmpty(); i++) Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
        reread.setIntent(new Intent(send));
        assertEquals("b.two", reread.getDefaultActivity().activityInfo.packageName);
        assertTrue(context.getFileStreamPath("h1.xml").exists());
    }

    @Test
    public void newerChoicesWeighMoreAndUnknownPackagesAreIgnored() {
        List activities = new ArrayList();
        for (String pkg : new String[] {"a", "b", "c"}) activities.add(new WeightedResolveInfo(null, target(pkg)));
        DefaultDataListener sorter = new DefaultDataListener(null);
        // b is the newest record and gets full weight; a, one record older, gets 0.95, so b sorts
        // first.
        sorter.onDataChanged(activities, Arrays.asList(record("a", 1), record("b", 1)));
        assertEquals("b", ((WeightedResolveInfo) activities.get(0)).resolveInfo.activityInfo.packageName);
        assertEquals(0.95F, ((WeightedResolveInfo) activities.get(1)).weight, 1e-6);
        // a's two records together outrank b's newer single record. The weight-9 record for zz
        // matches no activity. c has no record and stays last at weight 0.
        sorter.onDataChanged(activities, Arrays.asList(record("a", 1), record("a", 1), record("zz", 9), record("b", 1)));
        assertEquals("a", ((WeightedResolveInfo) activities.get(0)).resolveInfo.activityInfo.packageName);
        assertEquals(0, ((WeightedResolveInfo) activities.get(2)).weight, 0);
    }

    @Test
    public void historyKeepsTheNewestFiftyRecords() {
        ActivityHistoryModel model = ActivityHistoryModel.getInstance(context, "h2");
        // The list is changed under historyLock, as SaveHistoryTask also holds it when copying the
        // list.
        synchronized (model.historyLock) {
            for (int i = 0; i < 53; i++) model.historyRecords.add(new HistoryRecord(new ComponentName("p", "c"), i, 1));
            model.trimHistory();
            assertEquals(50, model.historyRecords.size());
            // 53 records with times 0 to 52 lose the three oldest, so the first record left has
            // time 3.
            assertEquals(3, ((HistoryRecord) model.historyRecords.get(0)).time);
        }
    }
}
