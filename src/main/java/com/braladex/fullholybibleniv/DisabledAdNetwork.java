package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Handler that never loads or shows anything: every query reports false and the fallback layout id is 0.
 */
public class DisabledAdNetwork extends AbstractPanelHandler {

    @Override
    public final boolean loadInto(Activity activity, ViewGroup panelView, ScrollDirection scrollDirection) {
        // Reports that nothing was loaded, so callers must treat the panel as left empty.
        return false;
    }

    @Override
    protected final boolean fillFallbackView(Activity activity, View view) {
        return false;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final int getFallbackLayoutId() {
        return 0;
    }
}
