package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * No-op ad helper.
 * Extends AbstractPanelHandler and returns false or 0 for all ad-related operations.
 */
public final class NullAdHelper extends AbstractPanelHandler {

    /**
     * Ads are always off. The layout is 0 and every create or attach call reports false.
     */
    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    public boolean loadInto(Activity activity, ViewGroup parentContainer, ScrollDirection scrollDirection) {
        return false;
    }

    @Override
    protected int getFallbackLayoutId() {
        return 0;
    }

    @Override
    protected boolean fillFallbackView(Activity activity, View adView) {
        return false;
    }
}
