/*
 * Lists the activities that can handle an intent and records which one the user picks, keeping one
 * shared model per history file name. getInstance creates or returns that model and queues one
 * background load of the stored history. Each new record is appended, trimmed to the limit and
 * queued for saving on the same single-thread executor, so loads and saves run in the order they
 * were queued. historyLock guards the activity list, the records and the three load/save flags.
 * Changes are passed to the data listener and then to the DataSetObservable observers. getInstance
 * must run before any record is added, because addHistoryRecord throws until a load has been
 * started.
 */
package com.mivorio.dev331365.app440174;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistoryModel extends DataSetObservable {
    static final String TAG = ActivityHistoryModel.class.getSimpleName();

    /**
     * Guards INSTANCES and the get-or-create step, so two callers with the same name share one
     * model.
     */
    private static final Object LOCK = new Object();

    /**
     * One model per file name, keyed by the name as passed, before the .xml suffix is added;
     * nothing in this class removes an entry.
     */
    private static final Map INSTANCES = new HashMap();

    /**
     * One worker thread, so load and save tasks run one after another in the order they were
     * queued.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Guards activities, historyRecords and the pending, loaded and dirty flags; every
     * synchronized block on an instance in this class uses it.
     */
    final Object historyLock = new Object();

    private final List activities = new ArrayList();
    /**
     * Oldest first: records are appended at the end and trimHistory removes from index 0.
     */
    final List historyRecords = new ArrayList();
    final Context context;
    final String historyFileName;
    private Intent intent;
    private ChooserListener chooserListener;
    private ChooserDataListener dataListener = new DefaultDataListener(this);
    /**
     * Maximum number of records kept after each trim.
     */
    private int historyLimit = 50;
    /**
     * historyPending and historyDirty both start true, so the first getInstance for a name queues
     * a load.
     */
    private boolean historyPending = true;
    /**
     * addHistoryRecord throws while this is false.
     */
    private boolean historyLoaded = false;
    boolean historyDirty = true;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the model, and that thread must have a looper.
     */
    final Handler handler = new Handler();

    private ActivityHistoryModel(Context context, String fileName) {
        this.context = context.getApplicationContext();
        // Example: "history" becomes "history.xml", while "history.xml", null and empty names are
        // kept as given.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            this.historyFileName = fileName + ".xml";
        } else {
            this.historyFileName = fileName;
        }

    }

    public static ActivityHistoryModel getInstance(Context context, String fileName) {
        synchronized (LOCK) {
            ActivityHistoryModel model = (ActivityHistoryModel) INSTANCES.get(fileName);
            if (model == null) {
                model = new ActivityHistoryModel(context, fileName);
                INSTANCES.put(fileName, model);
            }

            // Start reading the stored history once per pending load.
            synchronized (model.historyLock) {
                if (model.historyPending && model.historyDirty) {
                    model.historyPending = false;
                    // historyLoaded becomes true even when the name is empty and no task is
                    // queued, so records can still be added without a file.
                    model.historyLoaded = true;
                    if (!TextUtils.isEmpty(model.historyFileName)) {
                        EXECUTOR.execute(new LoadHistoryTask(model));
                    }
                }
            }

            return model;
        }
    }

    private boolean addHistoryRecord(HistoryRecord record) {
        synchronized (this.historyLock) {
            boolean added = this.historyRecords.add(record);
            if (added) {
                this.historyDirty = true;
                // Trimming runs before the save is queued, so the list is no longer than
                // historyLimit at that point.
                this.trimHistory();
                // This re-enters a lock the thread already holds, which Java allows.
                synchronized (this.historyLock) {
                    if (!this.historyLoaded) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }

                    // Clearing dirty and setting pending makes later getInstance calls skip the
                    // load until the history is marked dirty again.
                    if (this.historyDirty) {
                        this.historyDirty = false;
                        this.historyPending = true;
                        if (!TextUtils.isEmpty(this.historyFileName)) {
                            EXECUTOR.execute(new SaveHistoryTask(this));
                        }
                    }
                }

                // Listeners see the new record at once, before the save task has run.
                this.notifyListener();
            }

            return added;
        }
    }

    final void notifyListener() {
        synchronized (this.historyLock) {
            // Nothing is sent while no activities are resolved, so a record added then reaches no
            // listener.
            if (this.dataListener != null && !this.activities.isEmpty()) {
                // Records are passed as a read-only view, so the listener cannot change the
                // history list.
                this.dataListener.onDataChanged(this.activities, Collections.unmodifiableList(this.historyRecords));
                this.notifyChanged();
            }

        }
    }

    /**
     * Callers hold historyLock; this method takes no lock itself.
     */
    final void trimHistory() {
        List records = this.historyRecords;
        // Example: 53 records with a limit of 50 gives an excess of 3, so the first three are
        // removed.
        int excess = records.size() - this.historyLimit;
        if (excess > 0) {
            this.historyDirty = true;

            // Drop the oldest records beyond the limit.
            for (int index = 0; index < excess; ++index) {
                records.remove(0);
            }

        }
    }

    public final int getActivityCount() {
        synchronized (this.historyLock) {
            return this.activities.size();
        }
    }

    public final int getActivityIndex(ResolveInfo resolveInfo) {
        // Compares by reference, so only the exact ResolveInfo object held in the list matches; -1
        // when none does.
        List list = this.activities;
        int size = list.size();

        for (int index = 0; index < size; ++index) {
            if (((WeightedResolveInfo) list.get(index)).resolveInfo == resolveInfo) {
                return index;
            }
        }

        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (this.historyLock) {
            return ((WeightedResolveInfo) this.activities.get(index)).resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (this.historyLock) {
            // Passing the same Intent object again does nothing, even if its contents changed.
            if (this.intent != intent) {
                this.intent = intent;
                this.activities.clear();
                if (this.intent != null) {
                    // Each resolved activity is wrapped in a WeightedResolveInfo, in the order the
                    // package manager returns them.
                    List resolveInfos = this.context.getPackageManager().queryIntentActivities(intent, 0);
                    int size = resolveInfos.size();

                    for (int index = 0; index < size; ++index) {
                        ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(index);
                        this.activities.add(new WeightedResolveInfo(this, resolveInfo));
                    }

                    // If the query found nothing, notifyListener sends nothing, since the list is
                    // empty.
                    this.notifyListener();
                } else {
                    // A null intent leaves the list empty and only tells the observers.
                    this.notifyChanged();
                }

            }
        }
    }

    public final void setChooserListener(ChooserListener listener) {
        this.chooserListener = listener;
    }

    public final Intent chooseActivity(int index) {
        // An index outside the activity list throws from List.get.
        WeightedResolveInfo chosen = (WeightedResolveInfo) this.activities.get(index);
        ComponentName componentName = new ComponentName(chosen.resolveInfo.activityInfo.packageName,
                chosen.resolveInfo.activityInfo.name);
        // The copy keeps the stored intent's action, data and extras, now aimed at the chosen
        // component.
        Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(componentName);
        if (this.chooserListener != null) {
            // An abort returns null before anything is recorded, so the choice leaves no history.
            if (this.chooserListener.shouldAbort()) {
                return null;
            }
        }

        // An ordinary choice is recorded with weight 1.0 and the current time.
        this.addHistoryRecord(new HistoryRecord(componentName, System.currentTimeMillis(), 1.0F));
        return choiceIntent;
    }

    public final ResolveInfo getDefaultActivity() {
        synchronized (this.historyLock) {
            ResolveInfo resolveInfo = null;
            if (!this.activities.isEmpty()) {
                // The entry at index 0, or null when no activities are resolved.
                resolveInfo = ((WeightedResolveInfo) this.activities.get(0)).resolveInfo;
            }

            return resolveInfo;
        }
    }

    public final void boostActivity(int index) {
        WeightedResolveInfo target = (WeightedResolveInfo) this.activities.get(index);
        WeightedResolveInfo first = (WeightedResolveInfo) this.activities.get(0);
        // Example: a first entry with weight 3.0 and a target with weight 1.0 give 7.0; boosting
        // the first entry itself gives 5.0.
        float weight = 1.0F;
        if (first != null) {
            // Enough weight to move the target ahead of the current first entry.
            weight = first.weight - target.weight + 5.0F;
        }

        ComponentName componentName = new ComponentName(target.resolveInfo.activityInfo.packageName,
                target.resolveInfo.activityInfo.name);
        // The boost is stored as a history record like a choice, so it is saved and the listeners
        // are notified.
        this.addHistoryRecord(new HistoryRecord(componentName, System.currentTimeMillis(), weight));
    }
}
