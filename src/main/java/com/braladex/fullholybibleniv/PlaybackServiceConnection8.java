package com.braladex.fullholybibleniv;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * When bound, adopts or pushes the playlist so the activity and the service share one list.
 */
final class PlaybackServiceConnection8 implements ServiceConnection
{
	final Audio85712 audio;
	
	PlaybackServiceConnection8(final Audio85712 a)
	{
		audio = a;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service)
	{
		audio.audioService = (AudioService)((ServiceBinder)service).getService();
		audio.serviceBound = true;
		audio.updateControls();
		Audio85712.expandPlaylist();
		// A paused service gets its playback restored before the playlist comparison.
		if (audio.audioService.getState() == PlaybackState.Paused)
		{
			Audio85712.restorePlayback(audio);
		}
		if ((audio.playlist != null) && (audio.audioService != null))
		{
			final Playlist plist = audio.audioService.getPlaylist();
			// A non-empty service playlist takes priority when it differs; an empty or null one is
			// replaced by the activity's list.
			if ((plist != null) && (plist.size() != 0))
			{
				// compare lists
				final boolean differs = audio.playlist.differsFrom(plist);
				if (differs)
				{
					audio.playlist = plist;
					audio.audioService.refresh();
					audio.audioService.setSelection(Audio85712.currentSelection());
					Audio85712.currentSelection();
					PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(plist);
					}
				}
			}
			else
			{
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.refresh();
				audio.audioService.setSelection(Audio85712.currentSelection());
			}
			Audio85712.currentSelection();
			// Saved state and scroll are applied only after the playlist has been synced.
			if (audio.playlistPending)
			{
				Audio85712.applySavedState(audio);
				Audio85712.restoreScroll(audio);
			}
		}
		Audio85712.finishConnect(audio);
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName name)
	{
		// Only the bound flag is cleared; audioService still holds the old reference.
		audio.serviceBound = false;
	}
}
