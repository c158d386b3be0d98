package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class Audio85714DialogClickListener implements DialogInterface.OnClickListener {
    final Audio85714 activity;

    Audio85714DialogClickListener(Audio85714 audio85714) {
        this.activity = audio85714;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Any button press closes the dialog and clears the showing flag, whichever button it was.
        this.activity.showingTrackInfo = false;
    }
}
