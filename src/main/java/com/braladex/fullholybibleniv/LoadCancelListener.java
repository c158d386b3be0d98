/*
 * When the attached dialog is cancelled, this cancels the owner's pending task, forgets the
 * pending task and item, and removes dialog 3. If no task is pending, it does nothing.
 */
package com.braladex.fullholybibleniv;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener
{
    final Audio85687 owner;

    LoadCancelListener(final Audio85687 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface)
    {
        if(this.owner.pendingTask != null)
        {
            this.owner.pendingTask.cancel(true);

            this.owner.pendingTask = null;
            this.owner.pendingTrackItem = null;

            this.owner.removeDialog(3);
        }
    }
}
