/*
 * Immutable record of one chosen activity with its time and weight; two records are equal only
 * when all three fields match, which lets sets drop duplicate records.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;

final class HistoryRecord {
    public final ComponentName activity;
    public final long time;
    public final float weight;

    HistoryRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    @Override
    public int hashCode() {
        int result = 31 + (activity == null ? 0 : activity.hashCode());
        result = 31 * result + (int) (time ^ (time >>> 32));
        return 31 * result + Float.floatToIntBits(weight);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof HistoryRecord)) return false;
        HistoryRecord other = (HistoryRecord) obj;
        // Weight bits are compared rather than values, so NaN matches NaN but 0.0 and -0.0 differ,
        // which keeps equals consistent with hashCode.
        return (activity == null ? other.activity == null : activity.equals(other.activity))
                && time == other.time
                && Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight);
    }
}
