/*
 * Panel handler that never offers anything: it reports itself unavailable, fills no fallback view,
 * returns layout id 0, and loadInto returns false.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullAdsProvider extends AbstractPanelHandler {
	protected final boolean isAvailable() {
		return false;
	}
	
	protected final boolean fillFallbackView(Activity activity, View panel) {
		return false;
	}
	
	protected final int getFallbackLayoutId() {
		return 0;
	}
	
	public final boolean loadInto(Activity activity, ViewGroup container, ScrollDirection scrollDirection) {
		return false;
	}
}
