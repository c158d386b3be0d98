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
     * Does nothing unless isShowingPopup() is true. It then keeps the popup from getListPopupWindow() in step with whether the
     * view is on screen.
     */
    @Override
    @SuppressWarnings("synthetic-access")
    public void onGlobalLayout()
    {
        if (this.view.isShowingPopup())
        {
            if (!this.view.isShown())
            {
                this.view.getListPopupWindow().dismiss();
            }
            else
            {
                this.view.getListPopupWindow().show();
                // The provider is optional, so it is only told the popup became visible when one
                // is set.
                if (this.view.provider != null)
                {
                    this.view.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
