/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog it is attached to is
 * clicked; which button is not checked.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

class DialogDismissClickListener implements DialogInterface.OnClickListener {
    
    private final Audio85741 activity;
    
    DialogDismissClickListener(Audio85741 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
