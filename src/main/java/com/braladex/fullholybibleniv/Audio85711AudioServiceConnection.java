/*
 * Binds the activity to the audio service and reconciles playlists. On connect it stores the
 * service from the binder, marks it connected, refreshes the seek bar, and starts blinking if
 * playback is paused. If the service's playlist is absent or empty, the service takes the
 * activity's playlist. If the activity's playlist matches the service's, the activity adopts the
 * service's instance, and the list adapter is pointed at it too. A pending sync then plays track
 * 0, and the mode icons are updated on every connect.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85711AudioServiceConnection implements ServiceConnection
{
	final Audio85711 activity;

	Audio85711AudioServiceConnection(Audio85711 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The cast expects the bound service to hand back a ServiceBinder; any other IBinder
		// throws ClassCastException here.
		ServiceBinder<?> binder = (ServiceBinder<?>)service;
		activity.audioService = (AudioService)binder.getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();

		if (activity.audioService.getState() == PlaybackState.Paused)
		{
			activity.startBlinking();
		}

		if (activity.playlist != null)
		{
			if (activity.audioService != null)
			{
				Playlist sp = activity.audioService.getPlaylist();
				if (sp == null || sp.size() == 0)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
					activity.audioService.setAutoResume(false);
				}
				else
				{
					if (activity.playlist.matches(sp))
					{
						activity.playlist = sp;
						activity.audioService.updatePlaylist();
						activity.audioService.setAutoResume(false);

						PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(sp);
						}
					}
				}

				if (activity.needsSync)
				{
					activity.playTrackAt(0);
					activity.needsSync = false;
				}
			}
		}
		activity.updateModeIcons();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceConnected = false;
	}
}
