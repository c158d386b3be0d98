package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio85711AudioServiceConnection implements ServiceConnection
{
	final Audio85711 activity;

	Audio85711AudioServiceConnection(Audio85711 p1)
	{
		activity = p1;
	}

	@Override
	public final void onServiceConnected(ComponentName p1, IBinder p2)
	{
		LocalBinder binder = (LocalBinder)p2;
		activity.audioService = (AudioService)binder.getService();
		activity.serviceConnected = true;
		activity.refreshSeekBar();

		String TAG = Audio85711.access$4000();
		
		if (activity.audioService.getPlaybackState() == PlaybackState.Paused)
		{
			Audio85711.access$6800(activity);
		}

		if (activity.playlist != null)
		{
			if (activity.audioService != null)
			{
				Playlist sp = activity.audioService.getPlaylist();
				// An empty or missing service playlist takes the activity's playlist.
				if (sp == null || sp.size() == 0)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
					activity.audioService.setSourceName(Audio85711.access$4800());
				}
				else
				{
					// A compatible service playlist replaces the local one, and the adapter is
					// pointed at it.
					if (activity.playlist.isCompatibleWith(sp))
					{
						activity.playlist = sp;
						activity.audioService.refresh();
						activity.audioService.setSourceName(Audio85711.access$4800());

						PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
						if (adapter != null)
						{
							adapter.setPlaylist(sp);
						}
					}
				}

				// Sync runs only after the service is bound.
				if (activity.needsSync)
				{
					Audio85711.access$7600(activity);
					Audio85711.access$7700(activity);
				}
			}
		}
		// Runs on every connect, whether or not there is a playlist.
		Audio85711.access$7100(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName p1)
	{
		activity.serviceConnected = false;
	}
}
