/*
 * Cancel listener that clears showingTrackInfo on Audio85684, the flag the track-info callbacks
 * set before showing dialog 2.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class ClearLoadingOnCancel implements DialogInterface.OnCancelListener {
    private final Audio85684 activity;

    ClearLoadingOnCancel(final Audio85684 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
};
