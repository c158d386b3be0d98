package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but ignores every broadcast.
 */
public class Audio85680$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio85680 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here.
	}
}
