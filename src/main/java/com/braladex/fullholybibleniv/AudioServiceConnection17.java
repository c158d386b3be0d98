/*
 * Binds the activity to the audio service and reconciles playlists. On connect it stores the
 * service, sets serviceBound, updates the seek bar, and starts the loading indicator if playback
 * is paused. The service takes the activity's playlist when its own is null or empty. When the two
 * playlists match, the activity and its adapter switch to the service's instance and auto-resume
 * is turned off. A pending sync then plays track 0, and the mode indicators are updated on every
 * connect.
 */
package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection17 implements ServiceConnection
{
	final Audio85710 activity;

	AudioServiceConnection17(Audio85710 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// A binder that is not a ServiceBinder throws ClassCastException here.
		ServiceBinder<?> binder = (ServiceBinder<?>)service;
		activity.audioService = (AudioService)binder.getService();
		activity.serviceBound = true;
		activity.updateSeekBar();

		if (activity.audioService.getState() == PlaybackState.Paused)
		{
			activity.startLoadingIndicator();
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
		activity.updateModeIndicators();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceBound = false;
	}
}
