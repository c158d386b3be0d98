/*
 * Clears the activity's showingTrackInfo flag when the dialog it is attached to is cancelled, so
 * the flag no longer reports that dialog as open.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

class DialogDismissCancelListener2 implements DialogInterface.OnCancelListener {
    
    private final Audio85741 activity;
    
    DialogDismissCancelListener2(Audio85741 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
