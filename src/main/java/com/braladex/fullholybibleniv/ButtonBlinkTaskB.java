/*
 * Flips the Audio85688 owner's current-time label between visible and hidden, using blinkOn as the
 * state to apply next. Each run is one flip and does not post itself again; with no label, the
 * flag is left unchanged.
 */
package com.braladex.fullholybibleniv;

import android.view.View;

final class ButtonBlinkTaskB implements Runnable
{
    final Audio85688 owner;

    ButtonBlinkTaskB(final Audio85688 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        if(owner.currentTimeView != null)
        {
            if(owner.blinkOn)
            {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }

            owner.blinkOn = !owner.blinkOn;
        }
    }
}
