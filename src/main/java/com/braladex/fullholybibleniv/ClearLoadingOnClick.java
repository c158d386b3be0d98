/*
 * Click listener that clears showingTrackInfo on Audio85684 whichever button is pressed, matching
 * what cancelling the dialog does.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class ClearLoadingOnClick implements DialogInterface.OnClickListener {
    private final Audio85684 activity;

    ClearLoadingOnClick(final Audio85684 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.showingTrackInfo = false;
    }
};
