/*
 * Base type for banner networks. A subclass either loads its banner into a panel or fills the
 * fallback layout that takes a failed banner's place. The manager field lets a failing banner hand
 * control back, and the lifecycle hooks do nothing by default.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of every banner network. The manager that picked a network is kept so that a banner that
 * fails can ask it for the next one; the lifecycle calls that both managers forward do nothing
 * unless a network needs them.
 */
public abstract class AbstractPanelHandler {
	/** The manager that picked this network, primary or fallback. */
	ActivityViewHook manager;
	/** True when the network was picked as an expanded fallback, false when picked first. */
	boolean active;

	/**
	 * Whether this network can be used now; AdMobFallbackNetwork always returns true.
	 */
	protected abstract boolean isAvailable();

	/**
	 * Puts the network's banner into the panel. False means nothing was loaded.
	 */
	public abstract boolean loadInto(Activity activity, ViewGroup panelView, ScrollDirection scrollDirection);

	/**
	 * Fills the view that was inflated from getFallbackLayoutId() in the place of a failed banner.
	 */
	protected abstract boolean fillFallbackView(Activity activity, View view);

	/**
	 * The layout inflated in the place of a failed banner; 0 means no layout.
	 */
	protected abstract int getFallbackLayoutId();

	void start(Activity activity) {}

	void resume(Activity activity) {}

	void pause(Activity activity) {}

	void onActivityStart(Activity activity) {}

	void onActivityStop(Activity activity) {}

	void onActivityDestroy(Activity activity) {}
}
