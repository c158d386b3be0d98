package com.braladex.fullholybibleniv;

import android.view.ViewTreeObserver;

/* package private */ // class ChooserLayoutListener
final class ChooserLayoutListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{
    final ActivityChooserView view;

    ChooserLayoutListener(final ActivityChooserView view)
    {
        super();
        this.view = view;
    }

    /**
     * Does nothing unless c() is true. It then keeps the popup from f() in step with whether the
     * view is on screen.
     */
    @Override
    @SuppressWarnings("synthetic-access")
    public void onGlobalLayout()
    {
        if (this.view.c())
        {
            if (!this.view.isShown())
            {
                this.view.f().dismiss();
            }
            else
            {
                this.view.f().show();
                // The listener a is optional, so it is only told the popup became visible when one
                // is set.
                if (this.view.a != null)
                {
                    this.view.a.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
