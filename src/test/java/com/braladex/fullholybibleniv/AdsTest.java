/*
 * Robolectric tests of the ad flow. They cover launching a screen when no interstitial is ready,
 * choosing the interstitial network, a banner that fails and falls back, and keeping interstitials
 * five minutes apart through a stored expiration time. AdManager keeps its interstitial helper in
 * a private static field, which the tests reset or replace by reflection so every test starts with
 * a known helper. The main looper is idled wherever posted work must finish before checking.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/** An interstitial network whose ad is always loaded. */
	private static final class ReadyHelper extends InterstitialHelperBase {
		/**
		 * Counts showInterstitial calls. This helper never runs onComplete.
		 */
		int shown;
		boolean isReady() { return true; }
		boolean showInterstitial(Activity activity, Runnable onComplete) { shown++; return true; }
		boolean initializeInterstitial(Activity activity) { return true; }
		void onDestroy(Activity activity) {}
	}

	private static void setInterstitialHelper(InterstitialHelperBase helper) throws Exception {
		// The field is static, so set(null, ...) writes it without an instance.
		Field field = AdManager.class.getDeclaredField("interstitialHelper");
		field.setAccessible(true);
		field.set(null, helper);
	}

	@Before
	public void clearInterstitial() throws Exception {
		// Cleared before each test so a helper set by one test does not carry into the next.
		setInterstitialHelper(null);
	}

	@Test
	public void launchStartsTheScreenOnceWhenNoAdIsReady() {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ActivityLauncher.launchActivityByName(launcher, "LauncherActivity", "Start");
		// Lets posted work run before the started intents are checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), started.getComponent().getClassName());
		// Null here shows the screen was started once, not twice.
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}

	@Test
	public void weightedChoicePicksAdMobAndAFailedBannerFallsBack() {
		InterstitialHelperBase interstitial = AdNetworkSelector.selectInterstitial();
		assertTrue(interstitial instanceof AdMobInterstitialHelper);
		assertTrue(interstitial.active);

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout contentLayout = new LinearLayout(activity);
		assertTrue(AdManager.showBanner(activity, contentLayout));
		assertTrue(contentLayout.getChildAt(0) instanceof AdView);
		// The stand-in has no ad: the banner fails once more in AdMob's fallback slot, then stays.
		shadowOf(Looper.getMainLooper()).idle();
		// One child remains, a FrameLayout holding an AdView, so no second banner was added.
		assertEquals(1, contentLayout.getChildCount());
		assertTrue(((FrameLayout) contentLayout.getChildAt(0)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void interstitialsAreFiveMinutesApart() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ReadyHelper helper = new ReadyHelper();
		setInterstitialHelper(helper);
		int[] runs = new int[1];
		Runnable callback = () -> runs[0]++;

		assertTrue(AdManager.showInterstitial(activity, callback));
		// The second call falls inside the five-minute window, so nothing is shown.
		assertFalse(AdManager.showInterstitial(activity, callback));
		assertEquals(1, helper.shown);
		// ReadyHelper never runs onComplete, so the single counted run comes from AdManager
		// itself.
		assertEquals(1, runs[0]);

		// Mode 0 is MODE_PRIVATE. The preferences name and key must match the ones AdManager
		// writes.
		SharedPreferences prefs = activity.getSharedPreferences("com.braladex.fullholybibleniv.interstitial", 0);
		long expiration = prefs.getLong("interstitialAdExpiration", 0);
		// The expiration must be now plus 300000 ms, five minutes, within a 10-second tolerance.
		assertTrue(Math.abs(expiration - System.currentTimeMillis() - 300000L) < 10000L);
		// apply updates the in-memory preferences at once, so the next call already sees an
		// expiration 1 ms in the past and may show again.
		prefs.edit().putLong("interstitialAdExpiration", System.currentTimeMillis() - 1).apply();
		assertTrue(AdManager.showInterstitial(activity, callback));
		assertEquals(2, helper.shown);
	}
}
