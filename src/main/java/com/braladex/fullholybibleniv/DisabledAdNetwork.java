package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Handler that never loads or shows anything: every query reports false and priority is 0.
 */
public class DisabledAdNetwork extends AbstractPanelHandler {

    @Override
    public final boolean loadInto(Activity activity, ViewGroup panelView, ScrollDirection scrollDirection) {
        // Reports that nothing was loaded, so callers must treat the panel as left empty.
        return false;
    }

    @Override
    protected final boolean isReadyFor(Activity activity, View view) {
        return false;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }
}
