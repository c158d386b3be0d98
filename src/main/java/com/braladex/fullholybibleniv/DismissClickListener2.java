/*
 * Clears the activity's showingTrackInfo flag when any button of the dialog this listener is
 * attached to is clicked; the button index is ignored.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {

    DismissClickListener2(final Audio85705 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
    
    private final Audio85705 activity;
}
