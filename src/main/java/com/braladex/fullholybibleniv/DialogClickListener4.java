/*
 * Clears the owner's showingTrackInfo flag when any button of the attached dialog is pressed;
 * which button was pressed is ignored.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener
{
    final Audio85687 owner;

    DialogClickListener4(final Audio85687 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which)
    {
        this.owner.showingTrackInfo = false;
    }
}
