/*
 * A panel handler that never provides a panel. It reports itself unavailable, loads nothing into
 * the main panel, fills no fallback view and names no fallback layout.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/*
 * The default panel handler that does nothing
 */
public final class DefaultPanelHandler extends AbstractPanelHandler {

	@Override
	protected final boolean isAvailable() {return false;}

	@Override
	public final boolean loadInto(final Activity activity,	final ViewGroup mainpanel, final ScrollDirection scrolldir) {return false;}

	@Override
	protected final boolean fillFallbackView(final Activity activity, final View mainpanel) {return false;}

	/**
	 * Returns 0, which is not a valid Android resource id.
	 */
	@Override
	protected final int getFallbackLayoutId() {return 0;}
}
