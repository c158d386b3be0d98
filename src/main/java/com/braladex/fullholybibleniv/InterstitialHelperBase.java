package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Base of the interstitial networks that AdNetworkSelector picks from. Its static part pauses the
 * audio that plays while an ad shows; InterstitialAdListener hands the paused track back to
 * AudioService when the ad closes.
 */
abstract class InterstitialHelperBase {
	/** Set for a network that must hear onStart; AdMob need not. */
	static boolean lifecycleCallbacksEnabled;

	/** The activity the ad shows over, until the ad closes. */
	static Context pendingContext;
	/** Set when the showing ad asked AudioService to pause what plays. */
	static boolean audioPausedForAd;
	/** The track the ad paused, to play on when the ad closes. */
	static AudioItem pendingAudioItem;
	/** True while the ad waits for AudioService to say whether it plays. */
	static boolean playPending;

	/** Set on the network AdNetworkSelector picked. */
	boolean active;

	/**
	 * One static connection serves all networks, so only one ad at a time can use it.
	 */
	private static final ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			AudioService service = ((ServiceBinder<AudioService>) binder).getService();
			if (playPending && service.isPlaying()) {
				// Kept only when something played, so there is a track to resume only if the ad
				// paused one.
				pendingAudioItem = service.getCurrentItem();
				service.startService(new Intent(service.getPauseAction(), null, service, AudioService.class));
			}
			// Cleared on each connect, so a reconnect of the service does not pause again.
			playPending = false;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	abstract boolean isReady();

	/**
	 * Shows the loaded ad and takes over the callback: it runs exactly once, when the ad closes, or
	 * at once when no ad could be shown.
	 */
	abstract boolean showInterstitial(Activity activity, Runnable onComplete);

	/**
	 * Starts loading an ad for the activity; false when the network cannot.
	 */
	abstract boolean initializeInterstitial(Activity activity);

	abstract void onDestroy(Activity activity);

	static void onPause(Activity activity) {}

	static void onStart(Activity activity) {}

	/**
	 * An ad is about to show over the activity: the audio that plays, if any, pauses. AudioService
	 * is asked only if it runs, and answers once bound.
	 */
	static void pauseAudio(Activity activity) {
		pendingContext = activity;
		audioPausedForAd = true;
		playPending = true;
		activity.bindService(new Intent(activity, AudioService.class), audioConnection, 0);
	}

	/**
	 * The ad closed: lets go of AudioService, which the listener then asks to play on.
	 */
	static void resumeAudio(Context context) {
		audioPausedForAd = false;
		// unbindService throws IllegalArgumentException when audioConnection is not bound to this
		// context, so it must follow pauseAudio on the same context.
		context.unbindService(audioConnection);
	}
}
