/*
 * Relays change and invalidation notices from an observed data set to the chooser view's adapter,
 * so that adapter in turn notifies its own observers.
 */
package com.braladex.fullholybibleniv;

import android.database.DataSetObserver;

/**
 * DataSetObserver for the ActivityChooserView.
 * Forwards the notifications to the view's adapter.
 */
final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;
    public void onChanged() {
        super.onChanged();
        // The base call runs first, then the relay.
        view.adapter.notifyDataSetChanged();
    }

    public void onInvalidated() {
        super.onInvalidated();
        view.adapter.notifyDataSetInvalidated();
    }

    ChooserDataObserver(ActivityChooserView chooserView) {
        super();
        view = chooserView;
    }
}
