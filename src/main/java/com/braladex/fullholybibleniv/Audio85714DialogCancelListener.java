package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85714DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio85714 activity;

    Audio85714DialogCancelListener(Audio85714 audio85714) {
        this.activity = audio85714;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Dismissing the info dialog by back or outside touch clears the showing flag.
        this.activity.showingTrackInfo = false;
    }
}
