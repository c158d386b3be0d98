/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled, such as by the back key.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {

    DismissCancelListener3(final Audio85705 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
    
    private final Audio85705 activity;
}
