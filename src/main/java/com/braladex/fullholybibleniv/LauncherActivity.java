/*
 * Start screen that lists one row per audio book from two string arrays and, on a tap, passes that
 * row's activity name and label to ActivityLauncher.
 */
package com.braladex.fullholybibleniv;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: one row per audio book; a tap opens that book's screen.
 */
public class LauncherActivity extends SherlockListActivity
{
	private String[] activityNames;
	private String[] labels;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The two arrays are matched by index, so they must have the same order. If this one is
		// shorter than the labels, tapping a late row throws.
		activityNames = getResources().getStringArray(R.array.launcher_activities);
		labels = getResources().getStringArray(R.array.launcher_labels);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		ActivityLauncher.launchActivityByName(this, activityNames[position], labels[position]);
	}
}
