/*
 * Chooses banner ad handlers and forwards start, resume and pause to them, keeping all state in
 * static fields that every instance shares. selectNetwork splits 100 percentage points among the
 * counted networks: AdMob unless disabled, and LeadBolt when its constant flag is on. It turns the
 * shares into cumulative cut-offs and picks a handler with a random roll from 0 to 99.
 * attachToView is the fallback path: each call moves fallbackIndex forward and, when the new index
 * belongs to a network, swaps a placeholder view for that handler's fallback layout. release and a
 * successful selection reset the index to 0, and resetCutOffs makes the next selection rebuild the
 * cut-offs.
 */
package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;

import java.util.Random;

public final class AdNetworkManager implements ActivityViewHook {
	/**
	 * This constant gates every LeadBolt branch. It adds nothing to the network count, the
	 * LeadBolt share and cut-off are skipped, and the index-5 fallback in attachToView is never
	 * taken.
	 */
	private static final boolean leadBoltEnabled = false;
	//flag indicating if ads are displayed at all
	private static final boolean enabled = true;

	/**
	 * Percent shares out of 100, where -1 means no share has been assigned yet. selectNetwork
	 * assigns admobPercentage and leadBoltPercentage from the number of counted networks.
	 */
	private static int admobPercentage = -1;
	private static int facebookPercentage = -1;
	private static int millennialMediaPercentage = -1;
	private static int mobPartnerPercentage = -1;
	private static int adZerkPercentage = -1;
	private static int javascriptPercentage = -1;
	private static int staticAdPercentage = -1;
	private static int leadBoltPercentage = -1;
	private static int adIQuityPercentage = -1;
	private static int amazonPercentage = -1;
	private static int samsungAdHubPercentage = -1;
	private static int appLovinPercentage = -1;
	private static int startAppPercentage = -1;
	private static int airpushPercentage = -1;
	private static int airpush360Percentage = -1;

	/**
	 * Cut-offs are cumulative upper bounds over the roll range 0..99, so a network wins when the
	 * roll is below its cut-off and was not caught by an earlier one. The value -1 marks a cut-off
	 * as invalid, and no roll can be below it.
	 */
	private static int admobCutOff = -1;
	private static int facebookCutOff = -1;
	private static int millennialMediaCutOff = -1;
	private static int mobPartnerCutOff = -1;
	private static int adZerkCutOff = -1;
	private static int javascriptCutOff = -1;
	private static int leadBoltCutOff = -1;
	private static int adIQuityCutOff = -1;
	private static int amazonCutOff = -1;
	private static int samsungAdHubCutOff = -1;
	private static int appLovinCutOff = -1;
	private static int startAppCutOff = -1;
	private static int airpushCutOff = -1;
	private static int airpush360CutOff = -1;
	private static int staticAdCutOff = -1;

	/**
	 * While this is false, the next selectNetwork call rebuilds the cut-offs from the current
	 * percentages. resetCutOffs sets it back to false.
	 */
	private static boolean percentagesInitialized = false;

	/**
	 * Position in the fallback sequence walked by attachToView. At 0 the next call tries index 1
	 * (AdMob) first.
	 */
	private static int fallbackIndex;

	/**
	 * When true, AdMob is left out: it is not counted, gets no share or cut-off, and is skipped at
	 * fallback index 1. resetCutOffs clears it.
	 */
	private static boolean disabled;

	// ************************************** Fallback networks
	// ********************************
	private static AdMobFallbackNetwork adMobNetwork;
	private static FacebookAdNetwork facebookNetwork;
	private static MillennialMediaNetwork millennialMediaNetwork;
	private static MobPartnerNetwork mobPartnerNetwork;
	private static NoOpPlaybackDelegate adZerkNetwork;
	private static LeadBoltNetwork leadBoltNetwork;
	private static JavascriptAdNetwork javascriptNetwork;
	private static AdIQuityNetwork adIQuityNetwork;
	private static NullAdsProvider amazonNetwork;
	private static SamsungAdHubNetwork samsungAdHubNetwork;
	private static AppLovinNetwork appLovinNetwork;
	private static DisabledAdNetwork startAppNetwork;
	private static NullAdHelper airpushNetwork;
	private static Airpush360Network airpush360Network;
	private static DisabledFallbackAdNetwork staticAdNetwork;
	// ******************************************************************************************

	private static final int maxFallbackIndex = Math.max(countEnabledNetworks(), 9);

	/**
	 * Forwards start to each handler in a fixed order. Handlers are created lazily, so fields
	 * still null are skipped, and calling this before any handler exists does nothing.
	 */
	static void startAll(Activity activity) {
		if(adMobNetwork != null) {
			adMobNetwork.start(activity);
		}

		if(facebookNetwork != null) {
			facebookNetwork.start(activity);
		}

		if(millennialMediaNetwork != null) {
			millennialMediaNetwork.start(activity);
		}

		if(mobPartnerNetwork != null) {
			mobPartnerNetwork.start(activity);
		}

		if(adZerkNetwork != null) {
			adZerkNetwork.start(activity);
		}

		if(leadBoltNetwork != null) {
			leadBoltNetwork.start(activity);
		}

		if(javascriptNetwork != null) {
			javascriptNetwork.start(activity);
		}

		if(adIQuityNetwork != null) {
			adIQuityNetwork.start(activity);
		}

		if(amazonNetwork != null) {
			amazonNetwork.start(activity);
		}

		if(samsungAdHubNetwork != null) {
			samsungAdHubNetwork.start(activity);
		}

		if(appLovinNetwork != null) {
			appLovinNetwork.start(activity);
		}

		if(startAppNetwork != null) {
			startAppNetwork.start(activity);
		}

		if(airpushNetwork != null) {
			airpushNetwork.start(activity);
		}

		if(airpush360Network != null) {
			airpush360Network.start(activity);
		}

		if(staticAdNetwork != null) {
			staticAdNetwork.start(activity);
		}

	}

	/**
	 * The cut-offs are invalidated and percentagesInitialized is cleared only when AdMob had been
	 * excluded. The next selectNetwork then rebuilds the cut-offs with AdMob counted again.
	 */
	static void resetCutOffs() {
		if(disabled) {
			percentagesInitialized = false;

			// mark every cut-off invalid
			admobCutOff = -1;
			facebookCutOff = -1;
			millennialMediaCutOff = -1;
			mobPartnerCutOff = -1;
			adZerkCutOff = -1;
			javascriptCutOff = -1;
			leadBoltCutOff = -1;
			adIQuityCutOff = -1;
			amazonCutOff = -1;
			samsungAdHubCutOff = -1;
			appLovinCutOff = -1;
			startAppCutOff = -1;
			airpushCutOff = -1;
			airpush360CutOff = -1;
			staticAdCutOff = -1;
		}

		// This must come after the check. Clearing disabled first would always skip the
		// invalidation above.
		disabled = false;
	}

	/**
	 * Uses the same order and null skipping as startAll, forwarding resume.
	 */
	static void resumeAll(Activity activity) {
		if(adMobNetwork != null) {
			adMobNetwork.resume(activity);
		}

		if(facebookNetwork != null) {
			facebookNetwork.resume(activity);
		}

		if(millennialMediaNetwork != null) {
			millennialMediaNetwork.resume(activity);
		}

		if(mobPartnerNetwork != null) {
			mobPartnerNetwork.resume(activity);
		}

		if(adZerkNetwork != null) {
			adZerkNetwork.resume(activity);
		}

		if(leadBoltNetwork != null) {
			leadBoltNetwork.resume(activity);
		}

		if(javascriptNetwork != null) {
			javascriptNetwork.resume(activity);
		}

		if(adIQuityNetwork != null) {
			adIQuityNetwork.resume(activity);
		}

		if(amazonNetwork != null) {
			amazonNetwork.resume(activity);
		}

		if(samsungAdHubNetwork != null) {
			samsungAdHubNetwork.resume(activity);
		}

		if(appLovinNetwork != null) {
			appLovinNetwork.resume(activity);
		}

		if(startAppNetwork != null) {
			startAppNetwork.resume(activity);
		}

		if(airpushNetwork != null) {
			airpushNetwork.resume(activity);
		}

		if(airpush360Network != null) {
			airpush360Network.resume(activity);
		}

		if(staticAdNetwork != null) {
			staticAdNetwork.resume(activity);
		}

	}

	/**
	 * Uses the same order and null skipping as startAll, forwarding pause.
	 */
	static void pauseAll(Activity activity) {
		if(adMobNetwork != null) {
			adMobNetwork.pause(activity);
		}

		if(facebookNetwork != null) {
			facebookNetwork.pause(activity);
		}

		if(millennialMediaNetwork != null) {
			millennialMediaNetwork.pause(activity);
		}

		if(mobPartnerNetwork != null) {
			mobPartnerNetwork.pause(activity);
		}

		if(adZerkNetwork != null) {
			adZerkNetwork.pause(activity);
		}

		if(leadBoltNetwork != null) {
			leadBoltNetwork.pause(activity);
		}

		if(javascriptNetwork != null) {
			javascriptNetwork.pause(activity);
		}

		if(adIQuityNetwork != null) {
			adIQuityNetwork.pause(activity);
		}

		if(amazonNetwork != null) {
			amazonNetwork.pause(activity);
		}

		if(samsungAdHubNetwork != null) {
			samsungAdHubNetwork.pause(activity);
		}

		if(appLovinNetwork != null) {
			appLovinNetwork.pause(activity);
		}

		if(startAppNetwork != null) {
			startAppNetwork.pause(activity);
		}

		if(airpushNetwork != null) {
			airpushNetwork.pause(activity);
		}

		if(airpush360Network != null) {
			airpush360Network.pause(activity);
		}

		if(staticAdNetwork != null) {
			staticAdNetwork.pause(activity);
		}

	}

	static void validateNetworks() {
		if(adMobNetwork != null) {
			AdMobFallbackNetwork network = adMobNetwork;
		}

		if(facebookNetwork != null) {
			FacebookAdNetwork network = facebookNetwork;
		}

		if(millennialMediaNetwork != null) {
			MillennialMediaNetwork network = millennialMediaNetwork;
		}

		if(mobPartnerNetwork != null) {
			MobPartnerNetwork network = mobPartnerNetwork;
		}

		if(adZerkNetwork != null) {
			NoOpPlaybackDelegate network = adZerkNetwork;
		}

		if(leadBoltNetwork != null) {
			LeadBoltNetwork network = leadBoltNetwork;
		}

		if(javascriptNetwork != null) {
			JavascriptAdNetwork network = javascriptNetwork;
		}

		if(adIQuityNetwork != null) {
			AdIQuityNetwork network = adIQuityNetwork;
		}

		if(amazonNetwork != null) {
			NullAdsProvider network = amazonNetwork;
		}

		if(samsungAdHubNetwork != null) {
			SamsungAdHubNetwork network = samsungAdHubNetwork;
		}

		if(appLovinNetwork != null) {
			AppLovinNetwork network = appLovinNetwork;
		}

		if(startAppNetwork != null) {
			DisabledAdNetwork network = startAppNetwork;
		}

		if(airpushNetwork != null) {
			NullAdHelper network = airpushNetwork;
		}

		if(airpush360Network != null) {
			Airpush360Network network = airpush360Network;
		}

		if(staticAdNetwork != null) {
			DisabledFallbackAdNetwork network = staticAdNetwork;
		}

	}

	static void validateNetworksAgain() {
		if(adMobNetwork != null) {
			AdMobFallbackNetwork network = adMobNetwork;
		}

		if(facebookNetwork != null) {
			FacebookAdNetwork network = facebookNetwork;
		}

		if(millennialMediaNetwork != null) {
			MillennialMediaNetwork network = millennialMediaNetwork;
		}

		if(mobPartnerNetwork != null) {
			MobPartnerNetwork network = mobPartnerNetwork;
		}

		if(adZerkNetwork != null) {
			NoOpPlaybackDelegate network = adZerkNetwork;
		}

		if(leadBoltNetwork != null) {
			LeadBoltNetwork network = leadBoltNetwork;
		}

		if(javascriptNetwork != null) {
			JavascriptAdNetwork network = javascriptNetwork;
		}

		if(adIQuityNetwork != null) {
			AdIQuityNetwork network = adIQuityNetwork;
		}

		if(amazonNetwork != null) {
			NullAdsProvider network = amazonNetwork;
		}

		if(samsungAdHubNetwork != null) {
			SamsungAdHubNetwork network = samsungAdHubNetwork;
		}

		if(appLovinNetwork != null) {
			AppLovinNetwork network = appLovinNetwork;
		}

		if(startAppNetwork != null) {
			DisabledAdNetwork network = startAppNetwork;
		}

		if(airpushNetwork != null) {
			NullAdHelper network = airpushNetwork;
		}

		if(airpush360Network != null) {
			Airpush360Network network = airpush360Network;
		}

		if(staticAdNetwork != null) {
			DisabledFallbackAdNetwork network = staticAdNetwork;
		}

	}

	static void reserved() {}

	/**
	 * Counts AdMob unless disabled, plus LeadBolt when its flag is on. With the constant flag the
	 * result is 1, or 0 while disabled. At class initialisation disabled is false, so
	 * maxFallbackIndex = max(1, 9) = 9.
	 */
	private static int countEnabledNetworks() {
		int count = 0;

		if (!disabled) ++count;
		if (leadBoltEnabled) ++count;

		return count;
	}

	/**
	 * Creates the AdMob fallback handler on first use and returns the same instance afterwards.
	 * Every caller therefore shares its manager and active fields.
	 */
	private static AbstractPanelHandler getAdMobFallback() {
		if(adMobNetwork == null) {
			adMobNetwork = new AdMobFallbackNetwork();
		}

		return adMobNetwork;
	}

	/**
	 * Lazily creates the shared javascriptNetwork handler and reuses it on later calls. Both
	 * LeadBolt branches get their handler here.
	 */
	private static AbstractPanelHandler getLeadBoltNetwork() {
		if (javascriptNetwork == null) {
			javascriptNetwork = new JavascriptAdNetwork();
		}

		return javascriptNetwork;
	}

	/**
	 * Resetting the index makes the next attachToView start again at fallback index 1.
	 */
	@Override
	public final void release() {
		fallbackIndex = 0;
	}

	/**
	 * Example: with fallbackIndex 0 and AdMob counted, i = 1 picks AdMob and stores 1. On the next
	 * call i runs from 2 to 9 and matches nothing while LeadBolt is off, so the placeholder stays
	 * as it is. A null placeholder changes nothing, not even the index.
	 */
	@Override
	public final void attachToView(Activity activity, View placeholderView) {
		if (placeholderView != null) {
			// do while for each fallback index
			AbstractPanelHandler adNetwork = null;
			// The pre-increment persists even when no index matches, so each call moves at least
			// one step. The scan ends at maxFallbackIndex inclusive, which is 9 after class
			// initialisation.
			for (int i = ++this.fallbackIndex; i <= maxFallbackIndex; ++i) {
				// Index 1 is AdMob's slot and index 5 is LeadBolt's. Storing i before breaking
				// lets the next call continue past the handler just used.
				if (!disabled && i == 1) {
					fallbackIndex = i;
					adNetwork = this.getAdMobFallback();
					break;
				}
				if (leadBoltEnabled && i == 5) {
					fallbackIndex = i;
					adNetwork = getLeadBoltNetwork();
					break;
				}
			}
			// The handler is bound to this manager and marked inactive before its fallback view is
			// filled.
			if (adNetwork != null) {
				adNetwork.manager = this;
				adNetwork.active = false;
			}
			if (adNetwork != null) {
				// The placeholder is swapped for the handler's fallback layout, and the
				// handler fills it only if a view came back.
				View view = ViewUtils.replaceView(placeholderView, adNetwork.getFallbackLayoutId());
				if (view != null) {
					adNetwork.fillFallbackView(activity, view);
				}
			}
		}
	}

	/**
	 * Example: with AdMob counted alone, its share is reset to 100 and its cut-off becomes 100, so
	 * every roll from 0 to 99 selects AdMob. If AdMob and LeadBolt were both counted, each would
	 * get 50 and the cut-offs would be 50 and 100. While disabled, nothing is counted and null is
	 * returned.
	 */
	public final AbstractPanelHandler selectNetwork() {
		AbstractPanelHandler adNetwork = null;
		if (enabled) {
			int randomValue = new Random().nextInt(100);
			int networkCount = countEnabledNetworks();
			int totalPercentage = 0;
			if (!disabled) totalPercentage += admobPercentage;

			if (leadBoltEnabled) totalPercentage += leadBoltPercentage;
			// Shares are spread equally whenever the counted ones do not total 100, as on the
			// first call when they are still -1. The networkCount > 0 guard keeps the division off
			// zero. The remainder of 100 % count goes to the first counted network and is then
			// zeroed, so the next network gets the plain share.
			if (totalPercentage != 100 && networkCount > 0) {
				int divisionRemainder = 100 % networkCount;
				int equalPercentage = networkCount == 1 ? 100 : 100 / networkCount;
				if(!disabled) {
					admobPercentage = equalPercentage + divisionRemainder;
					divisionRemainder = 0;
				}
				if (leadBoltEnabled) {
					leadBoltPercentage = equalPercentage + divisionRemainder;
				}
			}
			// Cut-offs are running sums in the same order in which the roll is tested below, so
			// each network owns a contiguous range. AdMob at 100 owns 0..99.
			if(!percentagesInitialized) {
				int cumulative = 0;
				if (!disabled) {
					admobCutOff = cumulative += admobPercentage;
				}
				if (leadBoltEnabled) {
					leadBoltCutOff = cumulative += leadBoltPercentage;
				}
				String mMessage1 = "initAdPercentages mAdMobPercentage: " + admobPercentage;
				String mMessage2 = "initAdPercentages mFacebookPercentage: " + facebookPercentage;
				String mMessage3 = "initAdPercentages mMillennialMediaPercentage: " + millennialMediaPercentage;
				String mMessage4 = "initAdPercentages mMobPartnerPercentage: " + mobPartnerPercentage;
				String mMessage5 = "initAdPercentages mAdZerkPercentage: " + adZerkPercentage;
				String mMessage6 = "initAdPercentages mJavascriptAdPercentage: " + javascriptPercentage;
				String mMessage7 = "initAdPercentages mLeadBoltPercentage: " + leadBoltPercentage;
				String mMessage8 = "initAdPercentages mAdIQuityPercentage: " + adIQuityPercentage;
				String mMessage9 = "initAdPercentages mAmazonPercentage: " + amazonPercentage;
				String mMessage10 = "initAdPercentages mSamsungAdHubPercentage: " + samsungAdHubPercentage;
				String mMessage11 = "initAdPercentages mAppLovinPercentage: " + appLovinPercentage;
				String mMessage12 = "initAdPercentages mStartAppPercentage: " + startAppPercentage;
				String mMessage13 = "initAdPercentages mAirpushPercentage: " + airpushPercentage;
				String mMessage14 = "initAdPercentages mAirpush360Percentage: " + airpush360Percentage;
				String mMessage15 = "initAdPercentages mStaticAdPercentage: " + staticAdPercentage;
				String mMessage16 = "initAdPercentages mAdMobCutOff: " + admobCutOff;
				String mMessage17 = "initAdPercentages mFacebookCutOff: " + facebookCutOff;
				String mMessage18 = "initAdPercentages mMillennialMediaCutOff: " + millennialMediaCutOff;
				String mMessage19 = "initAdPercentages mMobPartnerCutOff: " + mobPartnerCutOff;
				String mMessage20 = "initAdPercentages mAdZerkCutOff: " + adZerkCutOff;
				String mMessage21 = "initAdPercentages mJavascriptAdCutOff: " + javascriptCutOff;
				String mMessage22 = "initAdPercentages mLeadBoltCutOff: " + leadBoltCutOff;
				String mMessage23 = "initAdPercentages mAdIQuityCutOff: " + adIQuityCutOff;
				String mMessage24 = "initAdPercentages mAmazonCutOff: " + amazonCutOff;
				String mMessage25 = "initAdPercentages mSamsungAdHubCutOff: " + samsungAdHubCutOff;
				String mMessage26 = "initAdPercentages mAppLovinCutOff: " + appLovinCutOff;
				String mMessage27 = "initAdPercentages mStartAppCutOff: " + startAppCutOff;
				String mMessage28 = "initAdPercentages mAirpushCutOff: " + airpushCutOff;
				String mMessage29 = "initAdPercentages mAirpush360CutOff: " + airpush360CutOff;
				String mMessage30 = "initAdPercentages mStaticAdCutOff: " + staticAdCutOff;
			}

			// A roll at or above the last cut-off leaves adNetwork null.
			if (!disabled && randomValue < admobCutOff) {
				adNetwork = this.getAdMobFallback();
			} else if (leadBoltEnabled && randomValue < leadBoltCutOff) {
				adNetwork = this.getLeadBoltNetwork();
			}
			// A successful pick binds the handler to this manager, marks it inactive, and resets
			// fallbackIndex so a later attachToView starts from index 1.
			if(adNetwork != null) {
				adNetwork.manager = this;
				adNetwork.active = false;
				fallbackIndex = 0;
			}
		}

		return adNetwork;
	}
}
