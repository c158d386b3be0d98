/*
 * Looks up the broadcast's FROM_URI in the activity playlist and plays that index, but only when
 * the AUTOPLAY extra is true and a playlist exists.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Plays a track that was downloaded (or already cached) for "download and play".
 */
public class Audio85689$AudioCacheServiceReceiver extends BroadcastReceiver
{
	final Audio85689 activity;

	public Audio85689$AudioCacheServiceReceiver(Audio85689 audio)
	{
		super();
		activity = audio;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && activity.playlist != null)
		{
			final int index = activity.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
			// A URI not found in the playlist gives -1, and the broadcast is ignored.
			if (index != -1)
			{
				activity.playTrack(index);
			}
		}
	}
}
