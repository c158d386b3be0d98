/*
 * When the dialog is cancelled and a track info task exists, it cancels that task with
 * interruption, forgets the task and its item, and removes dialog 3.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

class TaskCancelDialogListener implements DialogInterface.OnCancelListener {
    
    private final Audio85741 activity;
    
    TaskCancelDialogListener(Audio85741 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.trackInfoItem = null;

            // The removal is inside the check, so a cancel with no task leaves dialog 3 alone.
            activity.removeDialog(3);
        }
    }
}
