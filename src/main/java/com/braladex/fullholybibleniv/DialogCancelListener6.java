/*
 * Clears the owner's showingTrackInfo flag when the attached dialog is cancelled, so the flag no
 * longer claims that the dialog is showing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener
{
    final Audio85687 owner;

    DialogCancelListener6(final Audio85687 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface)
    {
        this.owner.showingTrackInfo = false;
    }
}
