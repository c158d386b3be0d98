/*
 * Provides the share action view for an ActionBarSherlock menu item. onCreateActionView builds an
 * ActivityChooserView whose adapter uses the ChooserHistory for historyFileName, and
 * setShareIntent hands the intent to ChooserHistory under the same name. Both read the name when
 * they are called, so a name set with setShareHistoryFileName applies only to later calls.
 */
package com.braladex.fullholybibleniv;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of the share menu item (named in the menu's actionProviderClass): shows an
 * ActivityChooserView over the ChooserHistory kept in the history file for the share intent.
 */
public class ShareActionProvider extends ActionProvider {

	private final Context context;
	/**
	 * Default history file used until setShareHistoryFileName replaces it.
	 */
	private String historyFileName = "share_history.xml";

	public ShareActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View onCreateActionView() {
		ActivityChooserView view = new ActivityChooserView(this.context);
		view.adapter.setDataModel(ChooserHistory.getInstance(this.context, this.historyFileName));
		TypedValue value = new TypedValue();
		// The theme must define actionModeShareDrawable. Otherwise value.resourceId stays 0 and
		// getDrawable throws Resources.NotFoundException.
		this.context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
		view.setExpandActivityOverflowButtonDrawable(this.context.getResources().getDrawable(value.resourceId));
		view.provider = this;
		return view;
	}

	public void setShareHistoryFileName(String shareHistoryFile) {
		this.historyFileName = shareHistoryFile;
	}

	public void setShareIntent(Intent shareIntent) {
		ChooserHistory.getInstance(this.context, this.historyFileName).setIntent(shareIntent);
	}
}
