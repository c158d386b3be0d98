/*
 * Starts playback of a finished download when the AUTOPLAY extra is set and the downloaded uri
 * belongs to the activity's playlist. The activity registers it for the cache service's DOWNLOADED
 * and ALREADY_IN_CACHE broadcasts.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85691$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio85691 activity;

	public Audio85691$AudioCacheServiceReceiver(final Audio85691 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final Audio85691 activity2 = this.activity;
		final String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
		// A uri that is not in the playlist gives an index of -1, so nothing plays. A missing
		// AUTOPLAY extra counts as false.
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
				&& activity2.playlist != null && activity2.playlist.indexOf(uri) != -1) {
			activity2.playTrack(activity2.playlist.indexOf(uri));
		}
	}
}
