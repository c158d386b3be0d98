package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for background copy service broadcasts.
 *
 */
public class Audio85688$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Never assigned in the shown code.
	 */
	Audio85688 audio;

	
	/** {@inheritDoc} */
	@Override
	public void onReceive(Context context, Intent intent) {
		// No cache events are handled here.
	}
}
