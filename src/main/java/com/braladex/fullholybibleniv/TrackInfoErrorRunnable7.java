/*
 * Removes dialog 3 and then shows a long toast with the unable_to_get_track_info message.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

class TrackInfoErrorRunnable7 implements Runnable {
    
    private final Audio85741 activity;
    
    TrackInfoErrorRunnable7(Audio85741 activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.removeDialog(3);
        Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
        toast.show();
    }
}
