/*
 * Keeps one lazily created static instance per ad network and a shared cursor over a fixed range
 * of fallback slots. attachToView moves the cursor one slot past where the last call left it and
 * walks the remaining slots looking for a handler. A chosen handler is linked to this manager and
 * its banner layout replaces the given view. release moves the cursor back to the start, and the
 * static onActivityStart, onActivityStop and onActivityDestroy hooks pass each lifecycle event to
 * every network instance that exists, in a fixed order. All state is static, so every manager
 * instance shares one cursor and one set of networks.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;

/**
 * Implements ActivityViewHook through release and attachToView; the lifecycle hooks are static and
 * need no instance.
 */
public final class AdFallbackManager implements ActivityViewHook {
    /**
     * One static slot per ad network; each slot stays null until an instance is created, and the
     * lifecycle hooks skip null slots.
     */
    private static AdMobFallbackNetwork adMobNetwork;
    private static FacebookAdNetwork facebookNetwork;
    private static MillennialMediaNetwork millennialNetwork;
    private static MobPartnerNetwork mobPartnerNetwork;
    private static NoOpPlaybackDelegate noOpDelegate;
    private static LeadBoltNetwork leadBoltNetwork;
    private static JavascriptAdNetwork javascriptNetwork;
    private static AdIQuityNetwork adIquityNetwork;
    private static NullAdsProvider nullAdsProvider;
    private static SamsungAdHubNetwork samsungAdHubNetwork;
    private static AppLovinNetwork appLovinNetwork;
    private static DisabledAdNetwork disabledNetwork;
    private static NullAdHelper nullAdHelper;
    private static DefaultPanelHandler defaultPanelHandler;
    private static DisabledFallbackAdNetwork disabledFallbackNetwork;

    /**
     * Compile-time constant; the static block adds 1 to its base when it is true, and the slot
     * test in attachToView requires it.
     */
    private static final boolean debugEnabled = false;
    private static final boolean testEnabled = false;

    /**
     * Last fallback slot tried. attachToView moves it forward and release returns it to
     * 0.
     */
    private static int currentFallbackIndex;

    private static int adMobIndex = -1;
    private static int facebookIndex = -1;
    private static int millennialIndex = -1;
    private static int mobPartnerIndex = -1;
    private static int noOpIndex = -1;
    private static int leadBoltIndex = -1;
    private static int startIndex = 0;
    private static int javascriptIndex = -1;
    private static int adIquityIndex = -1;
    private static int nullAdsIndex = -1;
    private static int samsungIndex = -1;
    private static int appLovinIndex = -1;
    private static int disabledIndex = -1;
    private static int nullHelperIndex = -1;
    private static int defaultPanelIndex = -1;
    private static int disabledFallbackIndex = -1;

    private static int adMobPriority = -1;
    private static int facebookPriority = -1;
    private static int millennialPriority = -1;
    private static int mobPartnerPriority = -1;
    private static int noOpPriority = -1;
    private static int leadBoltPriority = -1;
    private static int javascriptPriority = -1;
    private static int adIquityPriority = -1;
    private static int nullAdsPriority = -1;
    private static int samsungPriority = -1;
    private static int appLovinPriority = -1;
    private static int disabledPriority = -1;
    private static int nullHelperPriority = -1;
    private static int defaultPanelPriority = -1;
    private static boolean initialized = false;

    static {
        // Computes the upper bound for the slot walk: the base starts at 0, gains 1 when
        // debugEnabled holds, and is then raised to at least 9. With debugEnabled false that gives
        // max(0, 9) = 9, and with it true max(1, 9) = 9.
        int base = 0;

        if (debugEnabled) {
            base += 1;
        }

        base = Math.max(base, 9);
        maxFallbackIndex = base;
    }

    /**
     * Last slot attachToView may try, inclusive. The static block above sets it once, and Java
     * allows that before this declaration because the block only assigns the field and never reads
     * it.
     */
    private static final int maxFallbackIndex;

    static void resetState() {
    }

    @Override
    public final void release() {
        // Setting the cursor to 0 makes the next attachToView start at slot 1 again.
        currentFallbackIndex = 0;
    }

    @Override
    public final void attachToView(Activity activity, View view) {
        // A null view skips everything, including the cursor advance, so only calls with a real
        // view use up a slot.
        if (view != null) {
            String indexMessage = "getNextFallbackNetwork - mCurrentFallbackIndex is: " + currentFallbackIndex;
            String startMessage = "getNextFallbackNetwork starting from: " + (currentFallbackIndex + 1);

            // The cursor moves before the walk, so each call starts one past the previous call.
            // From 0 the walk covers slots 1 to 9, and after three calls with no pick the cursor
            // is 3. Once the cursor passes maxFallbackIndex the loop body does not run and handler
            // stays null.
            int index = currentFallbackIndex + 1;
            currentFallbackIndex = index;
            // Stays null unless a slot is chosen; both blocks below test it, so with no choice the
            // given view is left as it is.
            AbstractPanelHandler handler = null;

            // Walks the remaining fallback slots; only LeadBolt can be picked, and only when enabled.
            for (; index <= maxFallbackIndex; ++index) {
                // A slot is taken only when debugEnabled holds and the index equals -1; the cursor
                // then records that slot before the loop exits.
                if (debugEnabled && index == -1) {
                    currentFallbackIndex = index;
                    // Created on the first pick and kept in the static slot, so later picks and
                    // the lifecycle hooks reach the same instance.
                    if (javascriptNetwork == null) {
                        javascriptNetwork = new JavascriptAdNetwork();
                    }

                    handler = javascriptNetwork;
                    String choiceMessage = "chose LeadBolt, index: " + index;
                    break;
                }
            }

            // The manager link and the active flag are set before the view swap, so the handler
            // already holds both when fillFallbackView runs.
            if (handler != null) {
                handler.manager = this;
                handler.active = true;
            }

            if (handler != null) {
                // The handler's banner takes the place of the given view. The handler fills
                // that replacement view only when it is non-null.
                View replacement = ViewUtils.replaceView(view, handler.getFallbackLayoutId());
                if (replacement != null) {
                    handler.fillFallbackView(activity, replacement);
                    return;
                }
            }
        }
    }

    /**
     * Passes the start event to each network that has been created, in field order; null slots are
     * skipped, so networks never created receive no call.
     */
    static void onActivityStart(Activity activity) {
        if (adMobNetwork != null) {
            adMobNetwork.onActivityStart(activity);
        }

        if (facebookNetwork != null) {
            facebookNetwork.onActivityStart(activity);
        }

        if (millennialNetwork != null) {
            millennialNetwork.onActivityStart(activity);
        }

        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.onActivityStart(activity);
        }

        if (noOpDelegate != null) {
            noOpDelegate.onActivityStart(activity);
        }

        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStart(activity);
        }

        if (javascriptNetwork != null) {
            javascriptNetwork.onActivityStart(activity);
        }

        if (adIquityNetwork != null) {
            adIquityNetwork.onActivityStart(activity);
        }

        if (nullAdsProvider != null) {
            nullAdsProvider.onActivityStart(activity);
        }

        if (samsungAdHubNetwork != null) {
            samsungAdHubNetwork.onActivityStart(activity);
        }

        if (appLovinNetwork != null) {
            appLovinNetwork.onActivityStart(activity);
        }

        if (disabledNetwork != null) {
            disabledNetwork.onActivityStart(activity);
        }

        if (nullAdHelper != null) {
            nullAdHelper.onActivityStart(activity);
        }

        if (defaultPanelHandler != null) {
            defaultPanelHandler.onActivityStart(activity);
        }

        if (disabledFallbackNetwork != null) {
            disabledFallbackNetwork.onActivityStart(activity);
        }

    }

    /**
     * Uses the same order and null checks as onActivityStart, but passes the stop event.
     */
    static void onActivityStop(Activity activity) {
        if (adMobNetwork != null) {
            adMobNetwork.onActivityStop(activity);
        }

        if (facebookNetwork != null) {
            facebookNetwork.onActivityStop(activity);
        }

        if (millennialNetwork != null) {
            millennialNetwork.onActivityStop(activity);
        }

        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.onActivityStop(activity);
        }

        if (noOpDelegate != null) {
            noOpDelegate.onActivityStop(activity);
        }

        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStop(activity);
        }

        if (javascriptNetwork != null) {
            javascriptNetwork.onActivityStop(activity);
        }

        if (adIquityNetwork != null) {
            adIquityNetwork.onActivityStop(activity);
        }

        if (nullAdsProvider != null) {
            nullAdsProvider.onActivityStop(activity);
        }

        if (samsungAdHubNetwork != null) {
            samsungAdHubNetwork.onActivityStop(activity);
        }

        if (appLovinNetwork != null) {
            appLovinNetwork.onActivityStop(activity);
        }

        if (disabledNetwork != null) {
            disabledNetwork.onActivityStop(activity);
        }

        if (nullAdHelper != null) {
            nullAdHelper.onActivityStop(activity);
        }

        if (defaultPanelHandler != null) {
            defaultPanelHandler.onActivityStop(activity);
        }

        if (disabledFallbackNetwork != null) {
            disabledFallbackNetwork.onActivityStop(activity);
        }
    }

    static void checkNetworksAgain() {
        if (adMobNetwork != null) {
            AdMobFallbackNetwork network = adMobNetwork;
        }

        if (facebookNetwork != null) {
            FacebookAdNetwork network = facebookNetwork;
        }

        if (millennialNetwork != null) {
            MillennialMediaNetwork network = millennialNetwork;
        }

        if (mobPartnerNetwork != null) {
            MobPartnerNetwork network = mobPartnerNetwork;
        }

        if (noOpDelegate != null) {
            NoOpPlaybackDelegate network = noOpDelegate;
        }

        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }

        if (javascriptNetwork != null) {
            JavascriptAdNetwork network = javascriptNetwork;
        }

        if (adIquityNetwork != null) {
            AdIQuityNetwork network = adIquityNetwork;
        }

        if (nullAdsProvider != null) {
            NullAdsProvider network = nullAdsProvider;
        }

        if (samsungAdHubNetwork != null) {
            SamsungAdHubNetwork network = samsungAdHubNetwork;
        }

        if (appLovinNetwork != null) {
            AppLovinNetwork network = appLovinNetwork;
        }

        if (disabledNetwork != null) {
            DisabledAdNetwork network = disabledNetwork;
        }

        if (nullAdHelper != null) {
            NullAdHelper network = nullAdHelper;
        }

        if (defaultPanelHandler != null) {
            DefaultPanelHandler network = defaultPanelHandler;
        }

        if (disabledFallbackNetwork != null) {
            DisabledFallbackAdNetwork network = disabledFallbackNetwork;
        }

    }

    static void checkNetworks() {
        if (adMobNetwork != null) {
            AdMobFallbackNetwork network = adMobNetwork;
        }

        if (facebookNetwork != null) {
            FacebookAdNetwork network = facebookNetwork;
        }

        if (millennialNetwork != null) {
            MillennialMediaNetwork network = millennialNetwork;
        }

        if (mobPartnerNetwork != null) {
            MobPartnerNetwork network = mobPartnerNetwork;
        }

        if (noOpDelegate != null) {
            NoOpPlaybackDelegate network = noOpDelegate;
        }

        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }

        if (javascriptNetwork != null) {
            JavascriptAdNetwork network = javascriptNetwork;
        }

        if (adIquityNetwork != null) {
            AdIQuityNetwork network = adIquityNetwork;
        }

        if (nullAdsProvider != null) {
            NullAdsProvider network = nullAdsProvider;
        }

        if (samsungAdHubNetwork != null) {
            SamsungAdHubNetwork network = samsungAdHubNetwork;
        }

        if (appLovinNetwork != null) {
            AppLovinNetwork network = appLovinNetwork;
        }

        if (disabledNetwork != null) {
            DisabledAdNetwork network = disabledNetwork;
        }

        if (nullAdHelper != null) {
            NullAdHelper network = nullAdHelper;
        }

        if (defaultPanelHandler != null) {
            DefaultPanelHandler network = defaultPanelHandler;
        }

        if (disabledFallbackNetwork != null) {
            DisabledFallbackAdNetwork network = disabledFallbackNetwork;
        }

    }

    /**
     * Passes the destroy event to every created network. The slots are not cleared here, so the
     * same instances remain for later activities and later picks.
     */
    static void onActivityDestroy(Activity activity) {
        if (adMobNetwork != null) {
            adMobNetwork.onActivityDestroy(activity);
        }

        if (facebookNetwork != null) {
            facebookNetwork.onActivityDestroy(activity);
        }

        if (millennialNetwork != null) {
            millennialNetwork.onActivityDestroy(activity);
        }

        if (mobPartnerNetwork != null) {
            mobPartnerNetwork.onActivityDestroy(activity);
        }

        if (noOpDelegate != null) {
            noOpDelegate.onActivityDestroy(activity);
        }

        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityDestroy(activity);
        }

        if (javascriptNetwork != null) {
            javascriptNetwork.onActivityDestroy(activity);
        }

        if (adIquityNetwork != null) {
            adIquityNetwork.onActivityDestroy(activity);
        }

        if (nullAdsProvider != null) {
            nullAdsProvider.onActivityDestroy(activity);
        }

        if (samsungAdHubNetwork != null) {
            samsungAdHubNetwork.onActivityDestroy(activity);
        }

        if (appLovinNetwork != null) {
            appLovinNetwork.onActivityDestroy(activity);
        }

        if (disabledNetwork != null) {
            disabledNetwork.onActivityDestroy(activity);
        }

        if (nullAdHelper != null) {
            nullAdHelper.onActivityDestroy(activity);
        }

        if (defaultPanelHandler != null) {
            defaultPanelHandler.onActivityDestroy(activity);
        }

        if (disabledFallbackNetwork != null) {
            disabledFallbackNetwork.onActivityDestroy(activity);
        }

    }
}
