/*
 * Closes dialog 3 and shows a long toast saying track information could not be fetched, using the
 * owner as the toast's context.
 */
package com.braladex.fullholybibleniv;

import android.widget.Toast;

final class ShowLoadErrorTask implements Runnable
{
    final Audio85687 owner;

    ShowLoadErrorTask(final Audio85687 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.removeDialog(3);

        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
