/*
 * Scrolls the given view to the owner's trackInfoScrollY with the horizontal offset at 0. The
 * value is read when the task runs, not when it is built.
 */
package com.braladex.fullholybibleniv;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable
{
    final Audio85687 owner;
    final ScrollView view;

    ScrollToPositionTask4(final Audio85687 owner, final ScrollView view)
    {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run()
    {
        this.view.scrollTo(0, this.owner.trackInfoScrollY);
    }
}
