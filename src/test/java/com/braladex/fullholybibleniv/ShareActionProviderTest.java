/*
 * Tests ShareActionProvider and ChooserHistory against two fake share targets registered with the
 * package manager for text/plain SEND. ChooserHistory keeps one instance per history file name in
 * a static map and does its file work on a static executor. The tests reach both by reflection:
 * they clear the map to act like a new process, and queue a no-op task to wait for pending file
 * work. The first test picks the non-default target from the chooser popup and checks the started
 * intent and the written history. The second records a choice, reopens the model from the file,
 * and checks that the chosen target now ranks first.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

	/**
	 * Two targets are needed so that one becomes the default button and the other appears in the
	 * popup.
	 */
	private static final ComponentName MAIL = new ComponentName("org.example.mail", "org.example.mail.Compose");
	private static final ComponentName CHAT = new ComponentName("org.example.chat", "org.example.chat.Send");

	private Activity activity;
	private final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
			.putExtra(Intent.EXTRA_TEXT, "Listening to Genesis");

	@Before
	public void setUp() throws Exception {
		// One model per file name lives as long as the process: start each test as a fresh process.
		((Map<?, ?>)staticField("instances")).clear();
		activity = Robolectric.setupActivity(Activity.class);
		// The app theme is set before the provider builds its view.
		activity.setTheme(R.style.AppTheme);
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		for (ComponentName target : new ComponentName[] { MAIL, CHAT }) {
			packages.addActivityIfNotPresent(target);
			// Both targets accept SEND of text/plain, so both resolve for the share intent.
			packages.addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
		}
	}

	@Test
	public void choosingATargetStartsTheShareIntentAndWritesTheHistory() throws Exception {
		ShareActionProvider provider = new ShareActionProvider(activity);
		provider.setShareHistoryFileName("share_history.xml");
		provider.setShareIntent(share);
		ActivityChooserView view = (ActivityChooserView)provider.onCreateActionView();
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Runs the layout and posted work left by adding the view.
		shadowOf(Looper.getMainLooper()).idle();

		// One target is the default button; the popup lists the other.
		ComponentName other = component(view.adapter.getDefaultActivity()).equals(MAIL) ? CHAT : MAIL;
		view.expandButton.performClick();
		// Position 0 in the popup is the non-default target.
		view.getListPopupWindow().getListView().performItemClick(null, 0, 0);

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(other, started.getComponent());
		assertEquals(Intent.ACTION_SEND, started.getAction());
		assertEquals("Listening to Genesis", started.getStringExtra(Intent.EXTRA_TEXT));
		// The history write runs on the executor, so the test waits for it before reading the
		// file.
		drainHistoryThread();
		String history = new String(Files.readAllBytes(
				new File(activity.getFilesDir(), "share_history.xml").toPath()), "UTF-8");
		// The history file records the chosen component, flattened, in an activity attribute; the
		// file's text is the failure message.
		assertTrue(history, history.contains("activity=\"" + other.flattenToString() + "\""));
	}

	@Test
	public void aNewModelReadsTheHistoryBackAndRanksTheChosenTargetFirst() throws Exception {
		ChooserHistory model = ChooserHistory.getInstance(activity, "share_history.xml");
		model.setIntent(share);
		// Index 1 is a target that is not ranked first before any choice is made.
		ComponentName second = component(model.getActivity(1));
		model.chooseActivity(1);
		drainHistoryThread();

		((Map<?, ?>)staticField("instances")).clear();
		ChooserHistory reopened = ChooserHistory.getInstance(activity, "share_history.xml");
		// Waits for the file read on the executor, then idles for any results posted to the main
		// thread.
		drainHistoryThread();
		shadowOf(Looper.getMainLooper()).idle();
		reopened.setIntent(share);
		// A single recorded choice is enough for that target to become the default.
		assertEquals(second, component(reopened.getDefaultActivity()));
	}

	private static ComponentName component(ResolveInfo target) {
		return new ComponentName(target.activityInfo.packageName, target.activityInfo.name);
	}

	private static Object staticField(String name) throws Exception {
		Field field = ChooserHistory.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** Waits for the history file reads and writes queued so far. */
	private static void drainHistoryThread() throws Exception {
		// done.get returns once the executor has run this no-op task, and throws TimeoutException
		// after 10 seconds.
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		((Executor)staticField("executor")).execute(done);
		done.get(10, TimeUnit.SECONDS);
	}
}
