package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives nothing: onReceive is empty and the activity field is never set here.
 */
public class Audio85679$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio85679 activity;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
	}
}
