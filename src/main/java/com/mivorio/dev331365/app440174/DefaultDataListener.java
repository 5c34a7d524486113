/*
 * Recomputes activity weights each time the activity list or the choice records change, and sorts
 * the given activity list in place so the caller sees the new order. Besides the owner reference,
 * only a reused package map is kept between calls.
 */
package com.mivorio.dev331365.app440174;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weighs each activity by the recorded choices of its package, newest first, each older record
 * counting 0.95 times the one after it, then sorts the activities by weight, heaviest first.
 */
final class DefaultDataListener implements ChooserDataListener {
    private static final float WEIGHT_DECAY = 0.95F;

    final ActivityHistoryModel owner;
    private final Map packageToActivity = new HashMap();

    DefaultDataListener(ActivityHistoryModel owner) {
        this.owner = owner;
    }

    @Override
    public void onDataChanged(List activities, List records) {
        // The map is cleared on each call so packages from an earlier list never receive weight.
        Map map = this.packageToActivity;
        map.clear();
        int size = activities.size();

        for (int index = 0; index < size; ++index) {
            WeightedResolveInfo activity = (WeightedResolveInfo) activities.get(index);
            activity.weight = 0.0F;
            // Keyed by package: when two activities share a package, only the later one is
            // weighted and the other stays at zero.
            map.put(activity.resolveInfo.activityInfo.packageName, activity);
        }

        float coefficient = 1.0F;

        // Walks from the end of the list, so the last record gets full weight. Records A, B, A of
        // weight 1 give A 1 + 0.9025 = 1.9025 and B 0.95.
        for (int index = records.size() - 1; index >= 0; --index) {
            HistoryRecord record = (HistoryRecord) records.get(index);
            WeightedResolveInfo activity = (WeightedResolveInfo) map.get(record.activity.getPackageName());
            if (activity != null) {
                activity.weight += record.weight * coefficient;
                // Decays only on a match, so records of packages not in the list do not lower the
                // weight of the others.
                coefficient *= WEIGHT_DECAY;
            }
        }

        Collections.sort(activities);
    }
}
