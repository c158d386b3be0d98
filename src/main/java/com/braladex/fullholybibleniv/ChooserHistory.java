/*
 * Keeps the activities that can handle an intent, ranked by a history of weighted choices. There
 * is one shared instance per history file name. Reads and saves of the history run on a single
 * background thread, so they execute in the order they were submitted. Choosing an activity or
 * setting a default appends a record, trims the history to its size limit, schedules a save, and
 * re-ranks. Re-ranking hands the activity list and a read-only view of the history to the sorter,
 * then notifies observers. All list access that goes through dataLock shares that lock.
 */
package com.braladex.fullholybibleniv;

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

class ChooserHistory
extends DataSetObservable {
    /**
     * Instances keyed by history file name and guarded by INSTANCE_LOCK, so callers passing the
     * same name share one object.
     */
    private static final Map instances;
    private static final Object INSTANCE_LOCK;
    static final String TAG;
    /**
     * A single thread, so a save queued after a read cannot overtake it.
     */
    private static final Executor executor;
    final Object dataLock = new Object();
    private final List activities = new ArrayList();
    final List history = new ArrayList();
    private Intent launchIntent;
    private ListsCallback sorter = new PackageRanker(this, (byte) 0);
    final Context context;
    final String historyFileName;
    private int historySize = 50;
    /**
     * Both this and historyChanged start true, so the first getInstance for a name schedules a
     * read.
     */
    private boolean pendingRead = true;
    /**
     * Must be true before any record is added, or addHistoricalRecord throws.
     */
    private boolean historyRead = false;
    boolean historyChanged = true;
    final Handler handler = new Handler();
    private OnChooseActivityListener listener;

    static {
        TAG = ChooserHistory.class.getSimpleName();
        INSTANCE_LOCK = new Object();
        instances = new HashMap();
        executor = Executors.newSingleThreadExecutor();
    }

    private ChooserHistory(Context context, String fileName) {
        // The application context is kept rather than the caller's.
        this.context = context.getApplicationContext();
        // Adds the extension unless the name is empty or already has it. For example, "history"
        // becomes "history.xml", while "history.xml" is unchanged.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            fileName = fileName + ".xml";
        }
        this.historyFileName = fileName;
    }

    public static ChooserHistory getInstance(Context context, String fileName) {
        synchronized (INSTANCE_LOCK) {
            ChooserHistory defaultState = (ChooserHistory)instances.get(fileName);
            if (defaultState == null) {
                defaultState = new ChooserHistory(context, fileName);
                instances.put(fileName, defaultState);
            }
            synchronized (defaultState.dataLock) {
                // The read is scheduled at most once per pendingRead cycle. Clearing pendingRead
                // here stops repeated getInstance calls from queueing more reads.
                if (defaultState.pendingRead && defaultState.historyChanged) {
                    defaultState.pendingRead = false;
                    defaultState.historyRead = true;
                    // An empty file name marks the history as read but schedules no read.
                    if (!TextUtils.isEmpty(defaultState.historyFileName)) {
                        executor.execute(new ReadHistoryTask(defaultState, (byte) 0));
                    }
                }
            }
            return defaultState;
        }
    }

    private boolean addHistoricalRecord(ComponentTimeWeight historicalRecord) {
        synchronized (this.dataLock) {
            boolean added = this.history.add(historicalRecord);
            // When the list rejects the record, nothing is saved or re-sorted.
            if (!added) return added;
            this.historyChanged = true;
            this.trimHistory();
            synchronized (this.dataLock) {
                // Guards against adding records before getInstance has marked the history as read.
                if (!this.historyRead) {
                    throw new IllegalStateException("No preceding call to #readHistoricalData");
                }
                if (this.historyChanged) {
                    this.historyChanged = false;
                    // Resets the change flag and schedules a background save of the history.
                    this.pendingRead = true;
                    if (!TextUtils.isEmpty(this.historyFileName)) {
                        executor.execute(new PersistHistoryTask(this, (byte) 0));
                    }
                }
            }
            this.sortActivities();
            return added;
        }
    }

    final void sortActivities() {
        synchronized (this.dataLock) {
            // With no sorter or no activities, observers are not notified.
            if (this.sorter != null && !this.activities.isEmpty()) {
                ListsCallback listsCallback = this.sorter;
                Intent intent = this.launchIntent;
                // The sorter receives the live activity list and an unmodifiable view of the
                // history, so it can reorder activities but not edit records.
                listsCallback.onListsReady(this.activities, Collections.unmodifiableList(this.history));
                this.notifyChanged();
            }
            return;
        }
    }

    final void trimHistory() {
        List list = this.history;
        // New records are appended, so removal from index 0 drops the oldest. For example, 53
        // records against the limit of 50 removes the first 3.
        int excess = list.size() - this.historySize;
        if (excess > 0) {
            this.historyChanged = true;
            int i = 0;
            while (i < excess) {
                list.remove(0);
                ++i;
            }
        }
    }

    public final int getActivityCount() {
        synchronized (this.dataLock) {
            return this.activities.size();
        }
    }

    public final int getActivityIndex(ResolveInfo resolveInfo) {
        List list = this.activities;
        int count = list.size();
        int i = 0;
        // Matches by reference, not by equality, and returns -1 when no entry holds this exact
        // ResolveInfo.
        while (i < count) {
            AppWeight appWeight = (AppWeight)list.get(i);
            if (appWeight.resolveInfo == resolveInfo) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (this.dataLock) {
            AppWeight appWeight = (AppWeight)this.activities.get(index);
            return appWeight.resolveInfo;
        }
    }

    public final void setIntent(Intent intent) {
        synchronized (this.dataLock) {
            // The same intent object is a no-op, so callers can set it repeatedly without
            // re-querying.
            if (this.launchIntent == intent) {
                return;
            }
            this.launchIntent = intent;
            this.activities.clear();
            if (this.launchIntent != null) {
                // Every handler the package manager reports is wrapped with a weight and then
                // ranked.
                List<ResolveInfo> list = this.context.getPackageManager().queryIntentActivities(this.launchIntent, 0);
                int count = list.size();
                int i = 0;
                while (i < count) {
                    ResolveInfo resolveInfo = list.get(i);
                    this.activities.add(new AppWeight(this, resolveInfo));
                    ++i;
                }
                this.sortActivities();
            } else {
                // A null intent leaves the list empty and still notifies observers.
                this.notifyChanged();
            }
            return;
        }
    }

    public final void setOnChooseActivityListener(OnChooseActivityListener onChooseActivityListener) {
        this.listener = onChooseActivityListener;
    }

    public final Intent chooseActivity(int index) {
        AppWeight appWeight = (AppWeight)this.activities.get(index);
        // Builds an explicit intent for the chosen handler from a copy of the launch intent.
        ComponentName componentName = new ComponentName(appWeight.resolveInfo.activityInfo.packageName, appWeight.resolveInfo.activityInfo.name);
        Intent intent = new Intent(this.launchIntent);
        intent.setComponent(componentName);
        if (this.listener != null) {
            Intent intentCopy = new Intent(intent);
            // When the listener reports the choice as handled, null is returned and no history
            // record is added.
            if (this.listener.onBeforeChoose()) {
                return null;
            }
        }
        // An ordinary choice adds a record with weight 1.0, stamped with the current time.
        this.addHistoricalRecord(new ComponentTimeWeight(componentName, System.currentTimeMillis(), 1.0f));
        return intent;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveInfo;
        synchronized (this.dataLock) {
            resolveInfo = this.activities.isEmpty() ? null : ((AppWeight)this.activities.get(0)).resolveInfo;
        }
        return resolveInfo;
    }

    public final void setDefaultActivity(int index) {
        float weight;
        AppWeight appWeight = (AppWeight)this.activities.get(index);
        AppWeight firstWeight = (AppWeight)this.activities.get(0);
        if (firstWeight != null) {
            // Weights the record to lift the chosen entry past the current first one. For example,
            // a first weight of 3.0 and a chosen weight of 1.0 give a record weight of 7.0.
            weight = firstWeight.weight - appWeight.weight + 5.0f;
        } else {
            weight = 1.0f;
        }
        ComponentName componentName = new ComponentName(appWeight.resolveInfo.activityInfo.packageName, appWeight.resolveInfo.activityInfo.name);
        this.addHistoricalRecord(new ComponentTimeWeight(componentName, System.currentTimeMillis(), weight));
    }

}
