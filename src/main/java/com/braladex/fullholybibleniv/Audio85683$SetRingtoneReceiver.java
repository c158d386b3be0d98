/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started, compares the action against both names, and changes no activity state in either case.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85683$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio85683 activity;


	public Audio85683$SetRingtoneReceiver(Audio85683 activity)
	{
		this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action))
		{
		}
	}

}
