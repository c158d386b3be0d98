/*
 * Runs once for each activity name in the launcher's launcher_activities string array, with a book
 * screen as the parameter. The first test opens the screen from LauncherActivity, taps the first
 * track, and delivers the AudioService start intents by hand. It then checks that the track plays
 * and that the track info dialog from the row's context menu shows the same title. The second test
 * rebuilds a screen from a saved state that holds a pending progress dialog while the playlist
 * manager's preferences say LOADING. It passes if that restart throws nothing. Both tests use real
 * AudioCacheService and AudioService instances bound through bindServices, which also makes
 * AsyncTasks run on the calling thread.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every book screen the launcher lists: a tap on its row opens it, a tap on a track plays that
 * track in AudioService, and its track info dialog shows the track's title.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BookScreenTest {
	/** The launcher's R.array.launcher_activities, read from its file: the runner asks before Android is up. */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() throws Exception {
		// The relative path resolves against the working directory, so the test must run from the
		// module directory.
		final NodeList arrays = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/res/values/launcher.xml")).getElementsByTagName("string-array");
		final List<Object[]> screens = new ArrayList<>();
		for (int i = 0; i < arrays.getLength(); i++) {
			final Element array = (Element) arrays.item(i);
			final NodeList items = array.getElementsByTagName("item");
			// The name check sits in the loop condition, so items of every other string-array are
			// skipped; each item is trimmed of surrounding whitespace.
			for (int j = 0; "launcher_activities".equals(array.getAttribute("name")) && j < items.getLength(); j++) {
				screens.add(new Object[] { items.item(j).getTextContent().trim() });
			}
		}
		return screens;
	}

	private final String screen;

	public BookScreenTest(final String screen) {
		this.screen = screen;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(final ListView list, final int row) {
		// The adapter builds a fresh row view for the click; position and id are both the row
		// index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** Binds the screens to running cache and audio services, and runs AsyncTasks at once. */
	private static AudioService bindServices() {
		final Application app = RuntimeEnvironment.getApplication();
		// The cache service is registered by intent and the audio service by component, so
		// bindService calls for either connect to these instances.
		final AudioCacheService cache = Robolectric.setupService(AudioCacheService.class);
		final ShadowApplication shadowApp = shadowOf(app);
		shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		final AudioService audio = Robolectric.setupService(AudioService.class);
		shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(null));
		// Every track the service sets as its data source decodes as one second of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Runs every AsyncTask on the calling thread, so its work and results are done before
		// execute returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return audio;
	}

	@Test
	public void opensFromTheLauncherPlaysATrackAndShowsItsInfo() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final ShadowApplication shadowApp = shadowOf(app);
		final AudioService audio = bindServices();

		final LauncherActivity launcher = LauncherTest.startFromManifest();
		// The row tapped is this screen's position in the launcher array.
		tap(launcher.getListView(), Arrays.asList(launcher.getResources().getStringArray(R.array.launcher_activities))
				.indexOf(screen));
		final Intent opened = shadowOf(launcher).getNextStartedActivity();
		// The activity the launcher starts must be the package name plus the array item.
		assertEquals(app.getPackageName() + "." + screen, opened.getComponent().getClassName());
		// The screen is built with the launcher's own intent, so it sees the same extras.
		final ListActivity book = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(ListActivity.class), opened)
				.setup().get();
		idle();

		final ListView tracks = book.getListView();
		// The title is read before the tap so it can be compared with what AudioService reports.
		final String title = ((AudioItem) tracks.getAdapter().getItem(0)).getTitle();
		tap(tracks, 0);
		// Drains every started service but delivers only AudioService intents; the others are
		// dropped.
		for (Intent started = shadowApp.getNextStartedService(); started != null; started = shadowApp.getNextStartedService()) {
			if (AudioService.class.getName().equals(started.getComponent().getClassName())) {
				audio.onStartCommand(started, 0, 1);
			}
		}
		idle();
		assertTrue(audio.isPlaying());
		assertEquals(title, audio.getTrackTitle());

		// A long click on the first visible row opens the context menu as an alert dialog.
		tracks.getChildAt(0).performLongClick();
		final ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		int item = 0;
		// The track info entry is found by its title, so the test does not depend on the menu's
		// order.
		while (!book.getString(R.string.audio_context_menu_track_info).equals(((MenuItem) menu.getAdapter().getItem(item)).getTitle().toString())) {
			item++;
		}
		menu.clickOnItem(item);
		idle();
		final Dialog info = ShadowDialog.getLatestDialog();
		// The info dialog's title view must show the track's title.
		assertEquals(title, ((TextView) info.findViewById(R.id.title_text)).getText().toString());
	}

	/**
	 * The screen turns while a track's info is being fetched and its playlist manager is still
	 * loading, so the restored info dialog is prepared before the screen has its playlist.
	 */
	@Test
	public void turnsWhileItsPlaylistLoadsAndTrackInfoIsFetched() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		bindServices();
		final Class<? extends ListActivity> book = Class.forName(app.getPackageName() + "." + screen).asSubclass(ListActivity.class);
		final ActivityController<? extends ListActivity> before = Robolectric.buildActivity(book).setup();
		idle();
		before.get().getListView().getChildAt(0).performLongClick();
		final ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		int item = 0;
		while (!app.getString(R.string.audio_context_menu_track_info).equals(((MenuItem) menu.getAdapter().getItem(item)).getTitle().toString())) {
			item++;
		}
		// The info task is left pending: it never runs.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		menu.clickOnItem(item);
		final Bundle state = new Bundle();
		// The state is saved while that dialog is still up.
		before.saveInstanceState(state);
		// What Android's saveManagedDialogs adds for the showing progress dialog 3; Robolectric's
		// showDialog keeps no managed dialogs.
		final Bundle dialogs = new Bundle();
		// Marks dialog 3 as showing, using the keys under which Android restores managed dialogs.
		dialogs.putIntArray("android:savedDialogIds", new int[] { 3 });
		dialogs.putBundle("android:dialog_3", ShadowDialog.getLatestDialog().onSaveInstanceState());
		state.putBundle("android:savedDialogs", dialogs);
		before.pause().stop().destroy();
		// Written after destroy, with commit so it is stored at once, so the new activity reads
		// LOADING and has no playlist yet when it restores the dialog.
		app.getSharedPreferences(app.getPackageName() + "." + screen + ".PlaylistManager", 0).edit()
				.putString("STATUS", PlaylistStatus.LOADING.name()).commit();

		// Replays the lifecycle in Android's order with the same bundle. There are no assertions,
		// so the test fails only if something throws here or in idle.
		Robolectric.buildActivity(book).create(state).start().restoreInstanceState(state).postCreate(state).resume();
		idle();
	}
}
