package com.braladex.fullholybibleniv;

import android.database.DataSetObserver;

// DataSetObserver for ActivityChooserView.
// Calls updateChooserButtonState() when the backing data source changes.
final class ChooserDataObserver2 extends DataSetObserver {
	final ActivityChooserView view;

	ChooserDataObserver2(ActivityChooserView v) {
		super();
		view = v;
	}

	@Override
	public final void onChanged() {
		// Calls the superclass first, then refreshes the chooser button.
		super.onChanged();
		ActivityChooserView.updateChooserButtonState(view);
	}
}
