/*
 * Panel handler that does nothing: it never loads into a view group, reports itself unavailable
 * and fills no fallback view.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpPlaybackDelegate 
	extends AbstractPanelHandler {

	@Override
	public final boolean loadInto(final Activity activity, final ViewGroup group, final ScrollDirection scrollDirection) {
		// Every boolean method of this handler returns false, so callers always see that nothing
		// was loaded or filled.
		return false;
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final boolean fillFallbackView(final Activity activity, final View view) {
		return false;
	}

	@Override
	protected final int getFallbackLayoutId() {
		// Returns 0, no layout, because nothing is ever shown.
		return 0;
	}


}
