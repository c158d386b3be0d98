/*
 * Receives the ringtone service's result broadcasts for the Audio85681 screen; RINGTONE_SET and
 * ERROR are told apart but neither changes anything, and other actions are ignored as well.
 */
package com.braladex.fullholybibleniv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85681$SetRingtoneReceiver extends BroadcastReceiver
{
		final Audio85681 activity;

		public Audio85681$SetRingtoneReceiver(Audio85681 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Ringtone results are not shown on this screen.
			if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
