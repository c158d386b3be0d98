/*
 * Acts as one static entry point for ads. It shows banners through the primary helper and runs the
 * interstitial cycle of selecting a network, initializing it and showing it, with a cool-down
 * stored in SharedPreferences. The activity lifecycle callbacks forward to both network helpers
 * and track which activity owns the interstitial helper. All state is static, so every activity
 * shares the selected network, its initialized flag and the not-ready counter. Call order matters:
 * showInterstitial and the lifecycle hooks initialize lazily, but a network can only be shown
 * after its helper's initializeInterstitial has returned true.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Random;

public final class AdManager {

    /**
     * The four helpers are created once at class load and live for the whole process, shared by
     * every activity.
     */
    private static AdNetworkManager primaryAdHelper = new AdNetworkManager();
    private static AdFallbackManager secondaryAdHelper = new AdFallbackManager();
    private static AdNetworkSelector interstitialSelector = new AdNetworkSelector();
    private static AdLifecycle adActivityTracker = new AdLifecycle();
    /**
     * Stays null until selectNextInterstitialNetwork runs, and can stay null if the selector
     * returns nothing, so every use is null-checked.
     */
    private static InterstitialHelperBase interstitialHelper;
    /**
     * Counts isReady failures since the last network switch. A successful show does not reset it;
     * only selectNextInterstitialNetwork does.
     */
    private static int notReadyCount;
    /**
     * The activity whose lifecycle drives the interstitial helper. It is set on create and on
     * start, and cleared only when that same activity is destroyed.
     */
    private static Activity currentActivity;
    /**
     * True only after the current helper's initializeInterstitial returned true. Both a network
     * switch and each new initializeInterstitial call clear it first.
     */
    private static boolean interstitialInitialized;

    public static boolean showBanner(final Activity activityIn, final ViewGroup viewIn) {
        AdNetworkManager.resetCutOffs();
        AdNetworkManager.resetCutOffs();
        AbstractPanelHandler panel = AdManager.primaryAdHelper.selectNetwork();
        // Returns false without loading when no network is selected; otherwise it returns the
        // panel's own load result.
        return panel != null ? panel.loadInto(activityIn, viewIn, ScrollDirection.NONE) : false;
    }

    /**
     * The callback runs exactly once: the helper takes it when an ad is shown, otherwise it runs
     * here before returning. The method returns true only when the helper reports a successful
     * show.
     */
    public static boolean showInterstitial(final Activity activityIn, Runnable completeCallback) {
        boolean success = false;
        if (interstitialHelper == null || !interstitialInitialized) {
            Log.w("AdManager",
                    "showInterstitialAd called without any ad network selected, calling initializeInterstitial() to select one and initialize it...");
            initializeInterstitial(activityIn);
        }
        if (interstitialHelper != null && interstitialInitialized) {
            // Inside the cool-down window nothing is shown and the not-ready counter is left
            // untouched.
            boolean enoughTimePassed = hasEnoughTimePassed(activityIn);
            if (enoughTimePassed) {
                if (interstitialHelper.isReady()) {
                    // The timestamp and event count are written before the show call, so the
                    // cool-down starts even if the helper then returns false.
                    updateTimestamp(activityIn);
                    resetEventCount(activityIn);
                    success = interstitialHelper.showInterstitial(activityIn, completeCallback);
                    // the helper now owns the callback
                    completeCallback = null;
                } else {
                    // The pre-increment means the switch happens on the fourth not-ready: counts 1
                    // to 3 only wait, and 4 > 3 switches.
                    if (++notReadyCount > 3) {
                        Log.w("AdManager", "Too many not readies in a row, switching to another ad network.");
                        selectNextInterstitialNetwork();
                    }
                }
            }
        }
        // When nothing was shown the caller's follow-up still runs, so callers need not wait for
        // an ad.
        if (!success && completeCallback != null)
            completeCallback.run();
        return success;
    }

    /**
     * Picks an interstitial network when none is picked yet, ahead of showInterstitial.
     */
    static void prepareInterstitial() {
        if (interstitialHelper == null) {
            selectNextInterstitialNetwork();
        }
    }

    /**
     * Resets the per-network state before asking the selector for the next network, so the new
     * helper starts uninitialized with a zero count.
     */
    static void selectNextInterstitialNetwork() {
        notReadyCount = 0;
        interstitialInitialized = false;
        interstitialHelper = AdManager.interstitialSelector.selectInterstitial();
    }

    static void onActivityPaused(Activity activity) {
        // Delegate to AdFallbackManager
        AdManager.secondaryAdHelper.checkNetworksAgain();

        AdManager.primaryAdHelper.validateNetworksAgain();
        if (AdManager.currentActivity == activity && AdManager.interstitialHelper != null) {
            InterstitialHelperBase interstitialHelperReference = AdManager.interstitialHelper;
            InterstitialHelperBase.onPause(activity);
        }
    }

    private static void resetEventCount(Activity activity) {
        // nextInt(3) yields 0 to 2, so the stored count is 2, 3 or 4.
        int eventCount = new Random().nextInt(3) + 2;
        // All interstitial prefs share this private file; the keys must match those read in
        // hasEnoughTimePassed and initializeInterstitial.
        SharedPreferences prefs = activity.getSharedPreferences("com.braladex.fullholybibleniv.interstitial", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("interstitialAdEventCount", eventCount);
        editor.apply();
    }

    static void onActivityStopped(Activity activity) {
        // Delegate to AdFallbackManager
        AdManager.secondaryAdHelper.onActivityStop(activity);

        AdManager.primaryAdHelper.resumeAll(activity);
        if (AdManager.currentActivity == activity && interstitialHelper != null) {
            InterstitialHelperBase interstitialHelperReference = AdManager.interstitialHelper;
        }
    }

    private static void updateTimestamp(Activity context) {
        // The next interstitial may show once 300000 ms (five minutes) have passed after this
        // show.
        long expirationTime = System.currentTimeMillis() + 300000L;
        SharedPreferences prefs = context.getSharedPreferences("com.braladex.fullholybibleniv.interstitial", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("interstitialAdExpiration", expirationTime);
        editor.apply();
    }

    static void onActivitySaveInstanceState(final Activity activity) {
        if (AdManager.currentActivity == activity && AdManager.interstitialHelper != null) {
            InterstitialHelperBase interstitialHelperReference = AdManager.interstitialHelper;
        }
    }

    static boolean isInterstitialAllowed() {
        return true;
    }

    private static boolean hasEnoughTimePassed(Activity context) {
        long timestamp = context.getSharedPreferences("com.braladex.fullholybibleniv.interstitial", Context.MODE_PRIVATE)
                .getLong("interstitialAdExpiration", -1L);
        // The comparison is strict, and a missing key reads as -1, so a fresh install passes
        // immediately.
        boolean enoughTime = System.currentTimeMillis() > timestamp;
        return enoughTime;
    }

    static void releaseAll() {
        // Delegate to AdNetworkSelector
        AdManager.interstitialSelector.reset();

        // Delegate to AdLifecycle
        AdManager.adActivityTracker.clear();

        // Delegate to AdNetworkManager
        AdManager.primaryAdHelper.reserved();

        // Delegate to AdFallbackManager
        AdManager.secondaryAdHelper.release();
    }

    static void onActivityCreated(final Activity activity) {
        AdManager.currentActivity = activity;
        initializeInterstitial(activity);
    }

    static void onActivityStarted(final Activity activity) {
        // Delegate to AdFallbackManager
        AdManager.secondaryAdHelper.checkNetworks();

        AdManager.primaryAdHelper.validateNetworks();
        // Re-initializes whenever a different activity starts, or when the same one starts with no
        // initialized network, and adopts that activity as current.
        if (activity != AdManager.currentActivity || !AdManager.interstitialInitialized) {
            AdManager.currentActivity = activity;
            initializeInterstitial(activity);
        }
        if (activity != AdManager.currentActivity && !AdManager.interstitialInitialized) {
            AdManager.currentActivity = activity;
            initializeInterstitial(activity);
        }
        if (AdManager.currentActivity == activity && AdManager.interstitialHelper != null) {
            InterstitialHelperBase interstitialHelperReference = AdManager.interstitialHelper;
            // onStart is forwarded only while the static lifecycleCallbacksEnabled flag is set.
            if (InterstitialHelperBase.lifecycleCallbacksEnabled) {
                InterstitialHelperBase.onStart(activity);
            }
        }
    }

    static void onActivityResumed(Activity activity) {
        // Delegate to AdFallbackManager
        AdManager.secondaryAdHelper.onActivityStart(activity);

        AdManager.primaryAdHelper.startAll(activity);
        if (AdManager.currentActivity == activity && AdManager.interstitialHelper != null) {
            InterstitialHelperBase interstitialHelperReference = AdManager.interstitialHelper;
        }
    }

    static void onActivityDestroyed(Activity activity) {
        // Delegate to AdFallbackManager
        AdManager.secondaryAdHelper.onActivityDestroy(activity);

        AdManager.primaryAdHelper.pauseAll(activity);
        // Only the tracked activity tears down the helper and clears the reference; destroying any
        // other activity only notifies the two network helpers.
        if (AdManager.currentActivity == activity) {
            if (AdManager.interstitialHelper != null) {
                AdManager.interstitialHelper.onDestroy(activity);
            }
            AdManager.currentActivity = null;
        }
    }

    /**
     * Tries the current network, and on failure moves to the next network once and tries that one.
     * It never loops further, so interstitialInitialized may end false.
     */
    private static void initializeInterstitial(final Activity activityIn) {
        boolean initialized = false;
        boolean shouldInit = false;
        AdManager.interstitialInitialized = false;
        if (AdManager.interstitialHelper == null) {
            Log.w("AdManager",
                    "initializeInterstitial called without any ad network selected, calling selectNextInterstitialNetwork()...");
            AdManager.selectNextInterstitialNetwork();
        }
        if (AdManager.interstitialHelper != null) {
            long expiryTime = activityIn.getSharedPreferences("com.braladex.fullholybibleniv.interstitial", Context.MODE_PRIVATE)
                    .getLong("interstitialAdExpiration", -1L);
            // Initialization runs unless the expiry lies at least 300000 ms ahead. Example: an
            // expiry set at t0 as t0+300000 and read at t0+10 gives 299990 < 300000, so it
            // initializes; a missing key gives -1 - now, which is negative, so it also
            // initializes.
            shouldInit = expiryTime - System.currentTimeMillis() < 300000L;
            if (shouldInit) {
                initialized = AdManager.interstitialHelper.initializeInterstitial(activityIn);
                if (!initialized) {
                    Log.w("AdManager", "Initialize failed, calling selectNextInterstitialNetwork");
                    AdManager.selectNextInterstitialNetwork();
                    if (AdManager.interstitialHelper != null) {
                        initialized = AdManager.interstitialHelper.initializeInterstitial(activityIn);
                    }
                }
                // When shouldInit is false this line is skipped, and the flag stays false from the
                // reset at the start of the method.
                AdManager.interstitialInitialized = initialized;
            }
        }
    }

}
