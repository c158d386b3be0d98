package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver stub; onReceive has no effect.
 */
public class Audio85683$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio85683 activity;


	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio85683 activity = this.activity;
	}

}
