/*
 * Starts the app the way the launcher would and checks what its first screen lists.
 * startFromManifest asks the package manager for the one activity that answers MAIN/LAUNCHER in
 * this package and builds that class through Robolectric with the resolved intent. The test then
 * prints the title and each row, and compares the rows with the label and activity string arrays.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the system does, from the manifest's MAIN/LAUNCHER entry, and prints what the
 * start screen shows (the README's start command runs this).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Requires exactly one launcher entry. The entry's class must extend LauncherActivity, or
	 * asSubclass throws ClassCastException. setup() takes the activity through create, start and
	 * resume before it is returned.
	 */
	static LauncherActivity startFromManifest() throws ClassNotFoundException {
		final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		final List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// If the manifest has no launcher entry, or two, the test fails here instead of picking
		// one.
		assertEquals(1, entries.size());
		final String name = entries.get(0).activityInfo.name;
		// Makes the intent explicit with the resolved package and class, so the built activity
		// receives an intent that names its own component.
		main.setClassName(entries.get(0).activityInfo.packageName, name);
		return (LauncherActivity) Robolectric.buildActivity(Class.forName(name).asSubclass(LauncherActivity.class), main)
				.setup().get();
	}

	@Test
	public void startsFromTheManifestAndListsTheBooks() throws Exception {
		final LauncherActivity launcher = startFromManifest();
		final ListView list = launcher.getListView();
		final String[] rows = new String[list.getCount()];
		System.out.println(launcher.getTitle());
		for (int i = 0; i < rows.length; i++) {
			// The cast assumes the list adapter holds Strings; any other item type throws
			// ClassCastException.
			rows[i] = (String) list.getItemAtPosition(i);
			System.out.println("  " + rows[i]);
		}
		// Rows must equal the labels in the same order. The activities array must have the same
		// length, so each label pairs with an activity entry by index.
		assertArrayEquals(launcher.getResources().getStringArray(R.array.launcher_labels), rows);
		assertEquals(launcher.getResources().getStringArray(R.array.launcher_activities).length, rows.length);
	}
}
