/*
 * When the dialog is cancelled and a track info task exists, it cancels that task with
 * interruption, forgets the task and its pending item, and removes dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

class TaskCancelListener2 implements DialogInterface.OnCancelListener {
    
    private final Audio85740 activity;
    
    TaskCancelListener2(Audio85740 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.pendingTrackInfoItem = null;

            // The removal is inside the check, so a cancel with no task leaves dialog 3 alone.
            activity.removeDialog(3);
        }
    }
}
