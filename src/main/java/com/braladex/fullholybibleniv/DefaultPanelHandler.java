package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/*
 * The default panel handler that does nothing
 */
public final class DefaultPanelHandler extends AbstractPanelHandler {

	@Override
	protected final boolean isEnabled() {return false;}

	@Override
	public final boolean onScroll(final Activity activity,	final ViewGroup mainpanel, final ScrollDirection scrolldir) {return false;}

	@Override
	protected final boolean attach(final Activity activity, final View mainpanel) {return false;}

	@Override
	protected final int getPanelHeight() {return 0;}
}
