/*
 * Runs an audio playlist screen: a list of tracks with play, pause, previous and next buttons, a
 * seek bar, shuffle and repeat indicators, and a per-track context menu for ringtones, sharing,
 * track info and cache downloads. Playback and caching go to a bound AudioService and
 * AudioCacheService, and playlist loading, expanding and saving go to Audio85692_PlaylistManager
 * through started-service intents. Results come back as broadcasts to four nested receivers, which
 * are registered in onStart and unregistered in onStop. Playlist objects pass to and from the
 * manager through its static setCurrentPlaylist and getCurrentPlaylist rather than inside intents.
 * Shuffle and repeat modes are persisted in the "com.braladex.fullholybibleniv.AudioActivity"
 * preferences, and the list scroll position is kept in the activity's own preferences.
 */
package com.braladex.fullholybibleniv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click listener: every control button and indicator box wired in onCreate
 * lands in onClick, which dispatches on the view id.
 */
public class Audio85692 extends SherlockListActivity
    implements View.OnClickListener
{
	/**
	 * Static, so one helper is shared by all instances; onCreate asks it whether the action bar
	 * home button should act as Up for the "classic" style.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    private static boolean debugEnabled = true;
	/**
	 * -1 means the theme is not resolved yet; onCreate resolves it once through ActionBarHelper,
	 * and onStart and the share text reuse that value.
	 */
	int theme = -1;
    
    // Preferences
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Each of these flags gates both the matching entry added in onCreateContextMenu and the
	 * action taken in onContextItemSelected, so a disabled feature neither shows nor runs.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of attaching a share action
	 * provider to it.
	 */
	private boolean shareMenuEnabled = true;

    /**
     * The activity's own playlist, which can be a different object from the service's;
     * isPlayingPlaylist compares the two with isSamePlaylist rather than by identity.
     */
    Playlist playlist;
    /**
     * Checked in onStop to decide whether cacheConnection is unbound, then reset to false.
     */
    boolean audioActive;
    /**
     * Null until the service is connected and set back to null in onDestroy, so nearly every
     * method tests it before use.
     */
    AudioService audioService;
    /**
     * When this is null, the delete and download context actions fall back to starting
     * AudioCacheService with an intent instead of calling it directly.
     */
    AudioCacheService cacheService;

	/**
	 * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; each must stay distinct
	 * from the others.
	 */
	private static final int DIALOG_ID_ABOUT = 0;
	private static final int DIALOG_ID_TRACK_INFO = 2;
	private static final int DIALOG_ID_GET_TRACK_INFO = 3;
	
	// Updates the player controls from the audio service's broadcasts.
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Holds the activity directly, so the receiver reads and writes its package-visible view
		 * fields such as seekBar, currentTimeView and progressIndicator.
		 */
		final Audio85692 activity;
		
		public AudioServiceReceiver(Audio85692 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			// Every broadcast is ignored unless the service is playing this activity's playlist,
			// so state from another playlist never changes these controls.
			if(activity.isPlayingPlaylist()){ 
				if("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action))
				{
					String playerStateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
					// valueOf throws on an unknown or null state name, so the service must always
					// send a PlaybackState name in this extra.
					PlaybackState playerState = PlaybackState.valueOf(playerStateName);
					switch(playerState)
					{
						// A new track is loading: show its title, show the pause button, and reset
						// the seek bar and elapsed time to zero before any position arrives.
						case Preparing:
							// Watch for change in "Now Playing" text
							if(activity.audioService != null)
								activity.setTrackTitle(activity.audioService.getTrackTitle());
							activity.updatePlayPauseButtons(true);
							if(activity.progressIndicator != null && activity.currentTimeView != null)
							{
								// Paused is the only state that starts the progress indicator;
								// every other state stops it and forces the current-time view
								// visible, so the time is shown steadily whenever playback is not
								// paused.
								activity.progressIndicator.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if(activity.seekBar != null) activity.seekBar.setProgress(0);
							activity.setCurrentTime("0:00");
							break;
						case Playing:
						{
							// updateSeekBar re-reads the duration and position from the service
							// and schedules positionUpdater while the service reports it is
							// playing.
							activity.updateSeekBar();
							activity.updatePlayPauseButtons(true);
				
							if(activity.progressIndicator != null && activity.currentTimeView != null)
							{
								activity.progressIndicator.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
						}
						case Paused:
							activity.updatePlayPauseButtons(false);
							if(activity.progressIndicator != null)
							{
								activity.progressIndicator.start();
							}
							break;
						case Stopped:
							// A Stopped broadcast can arrive before updateSeekBar has ever looked
							// up the seek bar, so the view is fetched here if needed.
							if(activity.seekBar == null) activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
							if(activity.seekBar != null) activity.seekBar.setProgress(0);
							activity.setCurrentTime("0:00");
							activity.updatePlayPauseButtons(false);
							if(activity.progressIndicator != null && activity.currentTimeView != null)
							{
								activity.progressIndicator.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							// The title is cleared on stop unless it already shows the "no track"
							// text, which is kept.
							if(activity.statusText != null &&
									!activity.statusText.equals(activity.getString(R.string.no_track)))
								activity.setTrackTitle("");
							break;
						default:
							break;
					}
					
					// List rows are refreshed after every state change so that per-row play state
					// in the adapter matches the service.
					BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
					if(listAdapter != null) listAdapter.notifyDataSetChanged();
				}
				else if("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action))
				{
					if(activity.seekBar != null)
					{
						// The position uses the same units that updateSeekBar passes to setMax
						// from getDuration and that TimeFormatter.format turns into text; a
						// missing extra reads as 0.
						int pos = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(pos);
						activity.setCurrentTime(TimeFormatter.format(pos));
					}
				}
				else if("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String status = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
					// Missing or empty text becomes the "no track" string. Non-empty text is
					// blanked while the service is stopped, unless the title already shows "no
					// track", which matches what the Stopped branch does.
					if(status != null && status.length() != 0)
					{
						if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
								&& activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track)))
							status = ""; 
					}
					else
						status = activity.getString(R.string.no_track);
					activity.setTrackTitle(status);
				}
				else if("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action))
				{
					String errorMsg = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
					// The error text replaces the track title, and a broadcast without a message
					// changes nothing.
					if(errorMsg != null)
						activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
	
	/**
	 * Handles the cache's DOWNLOADED and ALREADY_IN_CACHE broadcasts. Only when the broadcast
	 * carries AUTOPLAY true and its URI is in the current playlist does it start that track, for
	 * example after the download context action sent AUTOPLAY true.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio85692 activity;

		public AudioCacheServiceReceiver(Audio85692 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
			// indexOf returns -1 for a URI not in the playlist, which skips playback; the second
			// call repeats the same lookup to get the index passed to playTrack.
			if(intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
					&& activity.playlist != null && activity.playlist.indexOf(uri) != -1)
			{
				activity.playTrack(activity.playlist.indexOf(uri));
			}
		}
	}
	
	public static class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio85692 activity;
		
		public SetRingtoneReceiver(Audio85692 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
			else if("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}

	/**
	 * Applies the manager's results: a loaded or expanded playlist replaces the activity's
	 * playlist, "not loaded" triggers an expansion, and errors hide the progress spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio85692 activity;
		
		public PlaylistManagerReceiver(Audio85692 activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before activity.playlist is replaced, so it compares the service's
				// playlist with the old one; a service that has no playlist counts as the same, so
				// it receives the new one.
				boolean playlistSameAsServicePlaylist = 
						activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				
				// Modes come from preferences, so the playlist read from the file takes the user's
				// current shuffle and repeat choices rather than the ones stored with it.
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder playOrder = activity.getPlaylistMode();
				// The manager hands the loaded playlist over through its static current playlist,
				// not through the broadcast intent.
				final Playlist loadedPlaylist = Audio85692_PlaylistManager.getCurrentPlaylist();
				if(loadedPlaylist != null)
				{
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					
					// Runs before updateListView so that the list highlights whichever track the
					// service already considers current.
					activity.syncWithService(activity.playlist);
					
					activity.updateListView(activity.getListView());
					activity.updatePlaylistIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					// Writes the freshly loaded playlist straight back to the JSON file through
					// the manager.
					activity.savePlaylist();
					
					// The service's playlist is replaced only when it was ours or empty, so a
					// different playlist the service is playing keeps running untouched.
					if(playlistSameAsServicePlaylist)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					activity.updateSeekBar();
					// updateSeekBar does not start the blinking indicator, so a playlist that
					// reloads while paused restarts it here.
					if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
					{
						if(activity.progressIndicator != null) activity.progressIndicator.start();
					}
				}
			}
			else if("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// Loading from the saved file failed, so the playlist is rebuilt from the track
				// resources; this is the second step after loadPlaylist in onCreate or onRestart.
				activity.expandPlaylist();
			}
			else if("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// If the audio service is set to the playlist we were managing, update the audio service too

				final boolean playlistSameAsServicePlaylist = 
						activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				
				// Apply the saved repeat and shuffle modes
				final RepeatMode repeatMode = activity.getRepeatMode();
				final PlayOrder playOrder = activity.getPlaylistMode();
	
				// Same order of steps as PLAYLIST_LOADED, except that it does not save, because
				// expandPlaylist already asked the manager to save after expanding.
				final Playlist playlistFromDb = Audio85692_PlaylistManager.getCurrentPlaylist();
				if(playlistFromDb != null)
				{
					activity.playlist = playlistFromDb;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					
					activity.syncWithService(activity.playlist);
					
					activity.updateListView(activity.getListView());
					activity.updatePlaylistIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					// Only set the audio service's playlist if it's expanding the same playlist that it's
					// currently playing.
					if(playlistSameAsServicePlaylist)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				}

				// Pairs with showProgress in expandPlaylist and runs even when no playlist came
				// back, so the spinner cannot stay on after an expansion ends.
				activity.hideProgress();
			}
			else if("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusStr = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
				if(statusStr != null)
				{
					// valueOf throws on a name that is not a PlaylistStatus, so the manager must
					// send an exact constant name; only ERROR_EXPANDING hides the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
					switch(status)
					{
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * track is not a live stream, and, for the ringtone type only, that the device has a phone. It
	 * then starts SetRingtoneService with the item, the playlist folder and the type, and shows a
	 * toast for whichever check fails first.
	 */
	private void setRingtone(int trackIndex, int type)
	{

		// Storage is checked first, so even a valid track reports the storage error when no card
		// is mounted.
		final String externalStorageState = Environment.getExternalStorageState(); 
		if(Environment.MEDIA_MOUNTED.equals(externalStorageState))
		{
			if(playlist != null)
			{
				final AudioItem item = 
					playlist.isValidIndex(trackIndex)? playlist.getItem(trackIndex) : null; 
				if(item != null)
				{
					if(item.getType().isLiveStream())
					{
						Toast.makeText(Audio85692.this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Notification and alarm sounds are allowed without telephony; only the
						// ringtone type needs a phone.
						if(!hasPhone() && type == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(Audio85692.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							final Intent intent = new Intent(Audio85692.this, SetRingtoneService.class);
							intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
				
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(Audio85692.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Audio85692.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// SD card error
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to read the playlist from "Audio85692_playlist.json". onCreate passes one
	 * day (24 * 60 * 60 * 1000 = 86,400,000 ms), or 0 while a track info dialog is shown or being
	 * restored; onRestart passes one day. The outcome comes back as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.action.LOAD",
				null, Audio85692.this, Audio85692_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85692_playlist.json");
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	/**
	 * On the first call it creates the adapter, and afterwards it only swaps the playlist into the
	 * existing adapter. It then restores the saved scroll position and, once per needsRefresh, may
	 * start playback.
	 */
	private void updateListView(ListView listView)
	{
		if(listView != null)
		{
			if(getListAdapter() == null)
			{
				// Tell the list to show the playlist
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85692));
			}
			else
			{
				final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) adapter.setPlaylist(playlist);
			}
	
			// Restore the list position
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null)
			{
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);
				// Uses the row index and pixel offset written by saveListPosition; with nothing
				// saved both default to 0, which shows the top of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// See whether the audio service needs to be told to start playing.
			if(needsRefresh && playlist != null && this.audioService != null)
			{
				// Captured before playTrack runs, because playTrack hands our playlist to the
				// service and the comparison would then always match.
				final boolean playlistsPreviouslySame = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// An idle service, or a service paused on a different playlist, starts ours from
				// track 0; needsRefresh is then cleared so this happens only once per request.
				if(audioService.isIdle())
				{
					playTrack(0);
				}
				else if(audioService.isPaused() && !playlistsPreviouslySame)
				{
					playTrack(0);
				}
				needsRefresh = false;
			}
		}
	}
	
	/**
	 * Fills the trackInfo fields that onPrepareDialog shows. With stream metadata whose song title
	 * is "Song", an item titled "Item" gets the title "Item", two line separators, then "Song",
	 * plus a stats block that reads online for any non-zero status. Without metadata only the item
	 * title and description are used.
	 */
	void setTrackInfo(AudioItem item, TrackInfo2 metadata)
	{
		// The != test compares references, so only the exact object returned by TrackInfo2.empty()
		// counts as "no metadata".
		if(metadata != null && metadata != TrackInfo2.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// sections for any track whose info came through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the pending task and item first, so onSaveInstanceState stops saving the item and a
	 * recreated activity does not fetch it again. The dialog work is then posted through the
	 * handler so it runs as a separate step on the UI thread.
	 */
	void postTrackInfo(AudioItem item, TrackInfo2 metadata)
	{
		pendingTask = null;
		pendingItem = null;
		if(handler != null)
		{
			handler.post(new ShowTrackDialogRunnable(this, item, metadata));
		}
	}
	
	/**
	 * Any play order other than SHUFFLE shows the "off" drawable.
	 */
	void updatePlaylistIndicator(PlayOrder playOrder)
	{
		final ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if(imageView != null)
		{
			switch(playOrder)
			{
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to our playlist and to the service's playlist, reshuffling where needed,
	 * then updates the indicator, saves the mode and shows the optional toast.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String message)
	{
		if(playlist != null)
		{
			playlist.setPlayOrder(playOrder);
			if(playOrder == PlayOrder.SHUFFLE) playlist.shuffle();
		}
		
		Playlist servicePlaylist = audioService != null? audioService.getPlaylist() : null;
		if(servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(playOrder);
			// With no playlist of our own, the service's list is always reshuffled. Otherwise it
			// is reshuffled only when its order differs from ours, so after our shuffle a service
			// holding the same order keeps it and both stay in step.
			if(playOrder == PlayOrder.SHUFFLE && (playlist != null? !servicePlaylist.hasSameOrder(playlist) : true))
			{
				// Reshuffle the service's playlist only if it doesn't contain ours
				servicePlaylist.shuffle();
			}
		}
		
		updatePlaylistIndicator(playOrder);
		
		final SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				// Save the playlist mode
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so the next getPlaylistMode call, such as the
				// following tap on the shuffle box, already reads the new mode.
				editor.commit();
			}
		}
		
		if(message != null && message.length() > 0) showToast(message);
	}

	/**
	 * Unknown repeat modes fall back to the "repeat off" drawable.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
		final ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if(imageView != null)
		{
			switch(repeatMode)
			{
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * The mode goes to the service and the playlist before it is saved, and the indicator shows it
	 * even when neither of them exists yet.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message)
	{
		if(audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);

		final SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if(prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				// Save the repeat mode
				editor.putString("REPEAT_MODE", repeatMode.name());
				// Saved synchronously, so the OFF, ONE_TRACK, ALL_TRACKS cycle in onClick reads
				// the value just written.
				editor.commit();
			}
		}

		if(message != null && message.length() > 0) showToast(message);
	}

	/**
	 * Exactly one of play or pause is visible at a time; pause appears only when the service is
	 * playing this activity's playlist.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// The pause button should not appear if a different playlist is
		// being played.
		boolean showPauseButton = isPlaying && isPlayingPlaylist();
		
		if(playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if(playButton != null)
		{
			playButton.setVisibility(showPauseButton? View.GONE : View.VISIBLE);
		}
		if(pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if(pauseButton != null)
		{
			pauseButton.setVisibility(showPauseButton? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * True only when the cache service is connected, the URL is non-empty, and a file exists at
	 * the path the cache service maps that URL to.
	 */
	boolean isCached(String url)
	{
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getFilePath(url)).exists();
	}
	
	/**
	 * False for null or for the URI stored in lastBadHtml; onPrepareDialog then skips the metadata
	 * fetch for that live stream and shows empty info instead.
	 */
	boolean hasNewHtml(String url)
	{
		return url != null && !url.equals(lastBadHtml);
	}
	
	/**
	 * Needs the list adapter to be set, because the item is read through getListAdapter(). It
	 * makes index the playlist's current track, gives the playlist to the service, sends the play
	 * action with TRACK_INDEX, and binds with the same intent if no binding exists yet.
	 */
	void playTrack(int index)
	{
		if(playlist != null)
		{
			// Update the playlist's saved position
			playlist.setCurrentIndex(index);
		}
		
		// Play the selected track
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if(item != null)
		{
			if(audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				
				final Intent intent = new Intent(audioService.getPlayAction(), null, Audio85692.this, audioService.getClass());
				intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
				startService(intent);
				// Dropping the cached title view makes updateSeekBar look it up again and reload
				// the title from the service for the new track.
				trackTitleView = null;
				if(!bound)
				{
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else updateSeekBar();
			}
		}
	}
	
	/**
	 * Make sure the playlist and service agree on what track is "current" and whether
	 * the playlist is currently loaded.
	 */
	private void syncWithService(Playlist newPlaylist)
	{
		// Callers pass this.playlist, so the identity test asks whether the service already holds
		// that very object; if it does, no index work is needed.
		if (this.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				if(!servicePlaylist.isSameInstance(playlist))
				{
					// Do the URLs match?
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						// The service is playing a playlist with different URLs, so it is left
						// entirely alone and keeps its own playlist.
						return;
					}
					// Example: the service's playlist points at index 3, but our new copy has a
					// different item at 3; the service's current item is then searched in the new
					// playlist, first as an item and then by its URI.
					int newCurrentIndex = servicePlaylist.getCurrentIndex();
					// Do the current tracks match?
					if (newCurrentIndex == -1
							|| !AudioItem.isSame(newPlaylist.getItem(newCurrentIndex), audioService.getCurrentItem()))
					{
						// Use the service's current item as the current item of the new playlist.
						AudioItem currentItem = audioService.getCurrentItem();
						if(currentItem != null)
						{
							newCurrentIndex = newPlaylist.indexOf(currentItem);
							// The URI fallback finds the track even when the item objects differ,
							// for example after the playlist was reloaded from the file.
							if(newCurrentIndex == -1) newCurrentIndex = newPlaylist.indexOf(currentItem.getUri());
						}
						else
						{
							newCurrentIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's current index
					// as it was loaded.
					if (newPlaylist.isValidIndex(newCurrentIndex))
					{
						newPlaylist.setCurrentIndex(newCurrentIndex);
					}
				}
				// The playlist copies the service's playback state, so adapter rows can show
				// playing or paused for the current track.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			// Set the service's playlist to the one we're currently holding
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	/**
	 * One Toast is reused, so fast repeated taps replace the text on screen instead of queuing a
	 * toast per tap.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(Audio85692.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, and the error toast in setRingtone would not be shown.
	 */
	private String ringtoneTypeName(int type)
	{
		String str = null;
		switch(type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				str = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				str = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				str = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return str;
	}
	
	private void setTotalTime(String text)
	{
      // The view is looked up lazily and cached; onStop does not clear this one, unlike
      // trackTitleView and seekBar.
      if(totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
		if(totalTimeView != null)
			totalTimeView.setText(text);

	}
	
	final void setCurrentTime(String text)
	{
      if(currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
		if(currentTimeView != null)
			currentTimeView.setText(text);

	}
  
  // Asks the playlist manager to expand the playlist from the track resources.
  final void expandPlaylist()
  {
		// The playlist is built without tracks and stored as the manager's static current
		// playlist; the manager fills it from the four resource arrays, saves it to the JSON file,
		// and answers with PLAYLIST_EXPANDED or ERROR.
		final Intent expandIntent = new Intent("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio85692_PlaylistManager.class);

		// Create the builder with everything but the resources
		Playlist playlist = new PlaylistExpander(this)
			.setName("Audio85692/playlist_513932_530702_85692")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		// When build() returns null there is nothing to expand, so the current playlist is shown
		// as it stands and no spinner is started.
		if(playlist != null)
		{
			Audio85692_PlaylistManager.setCurrentPlaylist(playlist);

			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85692_track_files);
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85692_track_titles);
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85692_track_descriptions);
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85692_track_types);
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85692_playlist.json");
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);
			
			// The spinner is cleared again by hideProgress in the PLAYLIST_EXPANDED and
			// ERROR_EXPANDING branches of PlaylistManagerReceiver.
			showProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// Update anyway with what we have
			updateListView(getListView());
		}
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
  	super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed()
	{
		// The ad manager is told before super.onBackPressed, which may finish the activity.
		AdManager.onActivitySaveInstanceState(this);

		super.onBackPressed();
	}

@Override
  public void onClick(View view)
  {
    // A null view is ignored; the ids cover play, pause, stop, previous, next and the two mode
    // indicator boxes.
    if(view != null)
    {
      int id = view.getId();
			if(id == R.id.play)
			{
				// Play first hands our playlist to the service, so pressing play after browsing
				// another playlist switches playback to this one.
				if(audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					
					final Intent intent = new Intent(audioService.getPlayAction(), null, Audio85692.this, audioService.getClass());
					// Resumes at the playlist's current track, or track 0 when there is no
					// playlist.
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if(id == R.id.pause)
			{
				if(audioService != null)
				{
					final Intent intent = new Intent(audioService.getPauseAction(), null, Audio85692.this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == R.id.stop)
			{
				// Stop the audio player
				if(audioService != null)
				{
					final Intent intent = new Intent(audioService.getStopAction(), null, Audio85692.this, audioService.getClass());
					startService(intent);
				}
			}
			else if(id == R.id.prev)
			{
				// When the service is playing our playlist, the request goes to the service.
				// Otherwise only the local current index moves and the rows refresh, without
				// starting playback.
				if(isPlayingPlaylist())
				{
					final Intent intent = new Intent(audioService.getPreviousAction(), null, Audio85692.this, audioService.getClass());
					startService(intent);
				}
				else if(playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter(); 
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next)
			{
				if(isPlayingPlaylist())
				{
					final Intent intent = new Intent(audioService.getNextAction(), null, Audio85692.this, audioService.getClass());
					startService(intent);
				}
				else if(playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter(); 
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box)
			{
				// A simple toggle: any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if(getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(id == R.id.indicator_repeat_box)
			{
				// Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
				RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
    }
  }

	/**
	 * onCreateContextMenu stores the list position as the item id and the action as the group id.
	 * Here listOffset is added to turn that position into a playlist index before dispatching on
	 * the group.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int index = item.getItemId();
		final boolean handled;
		// An item id of -1 is not a track row, so it goes straight to the superclass.
		if (index != -1)
		{
			index += listOffset;
			// Group ids must stay distinct, because the switch dispatches on them alone; ringtone
			// and notification reuse the RingtoneManager type constants as their group ids.
			switch(item.getGroupId())
			{
				// Set selected track as ringtone
				case RingtoneManager.TYPE_RINGTONE:
					if(ringtoneEnabled)
					{
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case RingtoneManager.TYPE_NOTIFICATION:
					if(notificationEnabled)
					{
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case CONTEXT_MENU_GROUP_ALARM:
					if(alarmEnabled)
					{
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				// Share selected track
				case CONTEXT_MENU_GROUP_SHARE:
					if(shareEnabled)
					{
						// The share intent is created only after a playlist item is found, so a
						// missing item produces a toast and no chooser.
						Intent intent = null;
						if(playlist != null)
						{
							final AudioItem selectedItem = playlist.getItem(index);
							if(selectedItem != null)
							{
								String itemDescription = describeItem(selectedItem);
								// Create intent to send it somewhere
								String text = itemDescription.length() == 0? 
										getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, theme)) : itemDescription;
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(intent != null)
						{
							startActivity(intent);
						}
					}
					break;
				case CONTEXT_MENU_TRACK_INFO:
					if(playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						if(selectedItem != null)
						{
							// onPrepareDialog reads pendingItem when the progress dialog appears
							// and starts the matching info task from it.
							pendingItem = selectedItem;
							showDialog(DIALOG_ID_GET_TRACK_INFO);
						}
					}
					break;
				case CONTEXT_MENU_PLAY:
					playTrack(index);
					break;
				case CONTEXT_MENU_PLAY_SELECTED:
					playTrack(index);
					break;
				case CONTEXT_MENU_CLEAR:
					if(audioService != null && playlist != null)
					{
						boolean cleared;
						// If the row is the service's current track, playback also seeks to 0.
						// Either way the cached progress for that URI is reset, and rows refresh
						// only when something was actually reset.
						if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if(cacheService != null)
							{
								cacheService.setProgress(playlist.getUri(index), 0);
							}
							cleared = true;
						}
						else if(cacheService != null)
						{
							cacheService.setProgress(playlist.getUri(index), 0);
							cleared = true;
						}
						else
						{
							cleared = false;
						}
						if(cleared)
						{
							BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
							if(listAdapter != null) listAdapter.notifyDataSetChanged();
						}
					}
					break;
				// Stop and pause act only when the chosen row is the current track of the playlist
				// the service is playing; on any other row they do nothing.
				case CONTEXT_MENU_STOP:
					// Stop the audio playback, using the same action as the Stop button
					if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						
						final Intent intent = new Intent(audioService.getStopAction(), null, Audio85692.this, audioService.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_MENU_PAUSE:
					// Pause the audio playback, using the same action as the Pause button
					if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						
						final Intent intent = new Intent(audioService.getPauseAction(), null, Audio85692.this, audioService.getClass());
						startService(intent);
					}
					break;
				case CONTEXT_MENU_DELETE:
					if(playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						if(selectedItem != null)
						{
							// A bound cache service is called directly; otherwise a DELETE intent
							// starts the service with the URI.
							if(cacheService != null)
							{
								cacheService.deleteCached(selectedItem.getUri());
							}
							else
							{
								final Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				case CONTEXT_MENU_DOWNLOAD:
					if(playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						// Only cacheable, non-live items are downloaded. The intent fallback sets
						// AUTOPLAY true, which AudioCacheServiceReceiver uses to start the track
						// once the cache broadcasts back.
						if(selectedItem != null && selectedItem.isCacheable())
						{
							final TrackType sourceType = selectedItem.getType();
							if(!sourceType.isLiveStream())
							{
								if(cacheService != null)
								{
									cacheService.download(selectedItem.getUri(), false, true);
								}
								else
								{
									final Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case CONTEXT_MENU_DOWNLOAD_WITHOUT_PLAYING:
					if(playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						if(selectedItem != null && selectedItem.isCacheable())
						{
							final TrackType sourceType = selectedItem.getType();
							if(!sourceType.isLiveStream())
							{
								if(cacheService != null)
								{
									// Same as the download action, but the intent fallback sends
									// AUTOPLAY false, so the finished download does not start
									// playback.
									cacheService.download(selectedItem.getUri(), false, false);
								}
								else
								{
									final Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedItem.getUri());
									intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case CONTEXT_MENU_CANCEL_DOWNLOAD:
					// Cancelling needs the bound cache service; without it the action does
					// nothing.
					if(playlist != null && cacheService != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						if(selectedItem != null)
						{
							cacheService.cancelDownload(selectedItem.getUri()); 
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly, skipping the handled =
					// true set below.
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The order here matters: the layout and controls are set up before any restored title is
        // applied, and the playlist source is chosen only after the saved state is read.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // Set up the player panel
      ViewStub playerStub = (ViewStub)findViewById(R.id.music_controls);
      if(playerStub != null)
        {
                playerStub.setLayoutResource(R.layout.music_controls);
                // -1 is View.NO_ID, so the inflated panel keeps the id given in its own layout
                // instead of taking a new one.
                playerStub.setInflatedId(-1);
                View inflatedNode = playerStub.inflate();
              if(inflatedNode == null)
              {
                // Make it gone so it doesn't show up blank
                playerStub.setVisibility(ViewStub.GONE);  
              }
              else
              {
                    TextView track = (TextView)inflatedNode.findViewById(R.id.track_title);
                    if (track != null)
                    {
                        // parseColor throws IllegalArgumentException on bad input; the title then
                        // keeps its layout color.
                        try
                        {
                            track.setTextColor(ColorParser.parseColor("#bebebe"));
                        }
                        catch (IllegalArgumentException e)
                        {
                            // Continue on
                        }
                    }
            }
        }
      // Buttons are cached in fields because updatePlayPauseButtons toggles their visibility on
      // every state change.
      if(this.playButton == null) this.playButton = (ImageButton)findViewById(R.id.play);
      if(this.playButton != null)
      {
          this.playButton.setOnClickListener(this);
      }
      if(this.pauseButton == null) this.pauseButton = (ImageButton)findViewById(R.id.pause);
      if(this.pauseButton != null)
      {
          this.pauseButton.setOnClickListener(this);
      }
      ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
      if(prevButton != null)
      {
      	prevButton.setOnClickListener(this);
      }
      ImageButton nextButton = (ImageButton)findViewById(R.id.next);
      if(nextButton != null)
      {
      	nextButton.setOnClickListener(this);
      }

      // Set up the playlist mode indicators
      View shuffleBox = findViewById(R.id.indicator_shuffle_box);
      if(shuffleBox != null)
      {
      	shuffleBox.setOnClickListener(this);
      }
      View repeatBox = findViewById(R.id.indicator_repeat_box);
      if(repeatBox != null)
      {
      	repeatBox.setOnClickListener(this);
      }
      
      // A theme resolved earlier on this instance is kept; only -1 triggers a lookup.
      if(theme == -1) theme = ActionBarHelper.getThemeId(this);
      
      	ActionBar actionBar = getSupportActionBar();
      	if (actionBar != null)
      	{
      		ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
      		ActionBarHelper.applyTheme(this, actionBar, theme);
      	}
        		
    	ListView listView = getListView();
    	
    	// Only the list view is registered, which is why onCreateContextMenu can cast the menu
    	// info to AdapterContextMenuInfo.
    	registerForContextMenu(listView);

      	View rootView = findViewById(R.id.background_frosting);
      	if(rootView != null)
      	{
      		rootView.setBackgroundColor(2134061875);
      	}

    	// True if a track info dialog is being restored
    	boolean restoringTrackInfo = false;
    	
	        if (savedInstanceState != null)
	        {
	            // These keys must match the ones written in onSaveInstanceState, including
	            // "LastBad7Html".
	            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	            lastBadHtml = savedInstanceState.getString("LastBad7Html");
	            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
	            // True when a track info fetch was in progress or its dialog was open; the
	            // playlist is then loaded with a max age of 0 instead of one day.
	            restoringTrackInfo = pendingItem != null || showingTrackInfo;
	            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	            statusText = savedInstanceState.getString("StatusText");
	            if(statusText != null)
	            {
	            	// The saved title is shown right away rather than waiting for the next
	            	// now-playing broadcast.
	            	setTrackTitle(statusText);
	            }
	            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	        }
	        
	        needsRefresh = false;
			// When the manager is already loading or expanding, for example after a rotation,
			// nothing new is started; the result arrives by broadcast once onStart registers the
			// receiver.
			if(!Audio85692_PlaylistManager.isLoadingOrExpanding(this))
			{
				// Whether the playlist can be expanded is decided from the track type and file
				// resource arrays.
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio85692_track_types, R.array.Audio85692_track_files);
				if(playlistExpandable)
				{
					needRefreshAction = true;
					
					boolean tracksNeedRefresh = !showingTrackInfo && !restoringTrackInfo;
					// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, for a normal start.
					loadPlaylist(tracksNeedRefresh? 24 * 60 * 60 * 1000L : 0L);
				}
				else
				{
					// Set up the list from the static track resources
					playlist = new PlaylistExpander(this)
					.setName("Audio85692/playlist_513932_530702_85692")
					.loadFromResources(this,
							R.array.Audio85692_track_files,
							R.array.Audio85692_track_titles,
							R.array.Audio85692_track_descriptions,
							R.array.Audio85692_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();
	
					updateListView(listView);
				}
			}
			else
			{
				if(savedInstanceState == null)
				{
					// A fresh start during a running load has no saved flags, so both are
					// recomputed from the resources; a restart takes them from the saved state
					// read above.
					needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio85692_track_types, R.array.Audio85692_track_files);
				}
				
				if(Audio85692_PlaylistManager.isExpanding(this))
				{
					// Show progress indicator in the actionbar
					showProgress();
				}
			}
	        
        // Let the volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        
    	ScreenHelper.apply(this);
    	
        // Try to get the rotation value of the screen
        final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation stays -1 when no default display is available.
        if(display != null) rotation = display.getRotation();
    }

    /**
     * Builds a share line. Title "T" with artist "A", no album and year "Y" gives "T (A, Y)",
     * followed by " " and the URI when the item allows sharing its URI. An item without a title
     * gives only its URI. The result is always passed through the listening_to format.
     */
    private String describeItem(AudioItem item)
    {
    	String text = "";
    	if(item != null)
    	{
	    	final String title = item.getTitle();
	    	if(title != null && title.length() > 0)
	    	{
		    	final String artist = item.getArtist();
		    	final String album = item.getAlbum();
		    	final String year = item.getYear();
		    	final boolean hasArtist = artist != null && artist.length() > 0; 
		    	final boolean hasAlbum = album != null && album.length() > 0; 
		    	final boolean hasYear = year != null && year.length() > 0; 
		    	
		    	text += title;
		    	if(hasArtist || hasAlbum || hasYear)
		    	{
		    		text += " (";
		    		if(hasArtist)
		    		{
		    			text += artist;
		    			if(hasAlbum) text += ", " + album;
		    			if(hasYear) text += ", " + year;
		    		}
		    		else if(hasAlbum)
		    		{
		    			text += album;
		    			if(hasYear) text += ", " + year;
		    		}
		    		else if(hasYear)
		    		{
		    			text += year;
		    		}
		    		text += ")";
		    	}
		    	if(item.shouldShareUri())
		    	{
		    		if(text.length() > 0) text += " ";
		    		text += item.getUri();
		    	}
	    	}
	    	else
	    	{
	    		String url = item.getUri();
	    		if(url != null && url.length() > 0)
	    		{
	    			text = item.getUri();
	    		}
	    	}
    	}
    	return getString(R.string.listening_to, text);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo menuInfo)
    {
      // The menu gets entries only for a valid playlist index, so rows without a track show no
      // actions.
      super.onCreateContextMenu(menu, view, menuInfo);
      
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int selectedPosition = info.position;
      // Each entry's item id is the raw list position; onContextItemSelected adds listOffset
      // again, so both places must use the same offset.
      int trackIndex = selectedPosition + this.listOffset;
      if(playlist != null && playlist.isValidIndex(trackIndex))
      {
      	final AudioItem selectedItem = playlist.getItem(trackIndex);
      	if(selectedItem != null)
      	{
      		menu.setHeaderTitle(selectedItem.getTitle());
      		// Track info is offered only when the item exists; ringtone additionally requires a
      		// phone.
      		menu.add(CONTEXT_MENU_TRACK_INFO, selectedPosition, 0, R.string.audio_context_menu_track_info);
      	}
      	else
      	{
      		menu.setHeaderTitle(R.string.audio_context_menu_title);
      	}
        
        if(ringtoneEnabled && hasPhone())
        {
        	menu.add(RingtoneManager.TYPE_RINGTONE, selectedPosition, 0, R.string.audio_context_menu_ringtone);
        }
        if(notificationEnabled)
        {
        	menu.add(RingtoneManager.TYPE_NOTIFICATION, selectedPosition, 0, R.string.audio_context_menu_notification_sound);
        }
        if(alarmEnabled)
        {
        	menu.add(CONTEXT_MENU_GROUP_ALARM, selectedPosition, 0, R.string.audio_context_menu_alarm_sound);
        }
        if(shareEnabled)
        {
        	menu.add(CONTEXT_MENU_GROUP_SHARE, selectedPosition, 0, R.string.audio_context_menu_share);
        }
      }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
    	// Managed dialogs are created once per id and then reused; trackInfoView is kept so that
    	// onPrepareDialog and onSaveInstanceState can reach the views inside it.
    	Dialog dialog;
    	switch(id)
    	{
    		case DIALOG_ID_ABOUT:
    			dialog = AboutDialogFactory.createAboutDialog(this);
    			break;
    		case DIALOG_ID_TRACK_INFO:
    			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
    			dialog = new AlertDialog.Builder(this)
    				.setTitle(R.string.track_info_dialog_title)
    				.setView(trackInfoView)
    				.setPositiveButton(android.R.string.ok, new DialogDismissClickListener2(this))
    				.setOnCancelListener(new DialogDismissCancelListener3(this))
    				.create();
    			break;
    		case DIALOG_ID_GET_TRACK_INFO:
    		{
    			ProgressDialog progressDialog = new ProgressDialog(this);
    			dialog = progressDialog;
    			progressDialog.setMessage(getString(R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
    			// Cancelling the progress dialog goes through CancelTaskDialogListener2 with this
    			// activity.
    			progressDialog.setOnCancelListener(new CancelTaskDialogListener2(this));
    			break;
    		}
    		default:
    			dialog = super.onCreateDialog(id);
    			break;
    	}
    	return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
    	if(shareMenuEnabled)
    	{
    		MenuItem shareItem = menu.findItem(R.id.share);
    		if(shareItem != null)
    		{
    			// The share intent is built when the menu is created, so it describes the track
    			// that was current at that moment.
    			ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
    			if(actionProvider != null)
    			{
    				actionProvider.setShareHistoryFileName("share_history.xml");
    				actionProvider.setShareIntent(createShareIntent());
    			}
    		}
    	}
    	else
    	{
    		menu.removeItem(R.id.share);
    	}
    	inflater.inflate(R.menu.default_options_menu, menu);
    	// refreshItem is stored only when the refresh action is kept; a showProgress request that
    	// came before the menu existed is applied now through progressPending.
    	if(needRefreshAction)
    	{
    		refreshItem = menu.findItem(R.id.refresh);
    		if(progressPending) showProgress();
    	}
    	else
    	{
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
    	AdManager.onActivityDestroyed(this);

    	super.onDestroy();
    	
      	AudioService service = audioService;
      	// A metadata task still running is cancelled, and its item cleared, so it cannot report
      	// back to this destroyed activity.
      	if(pendingTask != null)
      	{
      		pendingTask.cancel(true);
      		pendingTask = null;
      	}
      	pendingItem = null;

      	audioService = null;

    	// The drawables are detached from the art view before the reference is dropped.
    	if(artView != null)
    	{
    		artView.setImageDrawable(null);
    		artView.setBackgroundDrawable(null);
    		artView = null;
    	}
    }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // listOffset maps the list position to a playlist index; negative results are ignored.
    final int trackIndex = position + listOffset; 
    if(trackIndex >= 0)
    {
      playTrack(trackIndex);
    }

    super.onListItemClick(l, v, position, id);
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean handled;
    	switch(item.getItemId())
    	{
    		case R.id.stop:
    			if(audioService != null)
    			{
    				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    			}
    			handled = true;
    			break;
    		case R.id.refresh:
    			// The list position is saved first so that updateListView restores it after the
    			// expansion redraws the list.
    			saveListPosition();
    			expandPlaylist();
    			handled = true;
    			break;
    		case R.id.share:
    			startActivity(createShareIntent());
    			handled = true;
    			break;
    		// The shuffle items set the mode but return false, so the item is still offered to
    		// ActionBarHelper and the superclass.
    		case R.id.shuffle_mode_on:
    			setPlaylistMode(PlayOrder.SHUFFLE, null);
    			handled = false;
    			break;
    		case R.id.shuffle_mode_off:
    			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
    			handled = false;
    			break;
    		case R.id.repeat_mode_off:
    			if(playlist != null)
    			{
    				setRepeatMode(RepeatMode.OFF, null);
    				handled = true;
    				break;
    			}
    			handled = false;
    			break;
    		case R.id.repeat_mode_single:
    			if(playlist != null)
    			{
    				setRepeatMode(RepeatMode.ONE_TRACK, null);
    				handled = true;
    				break;
    			}
    			handled = false;
    			break;
    		case R.id.repeat_mode_all:
    			if(playlist != null)
    			{
    				setRepeatMode(RepeatMode.ALL_TRACKS, null);
    				handled = true;
    				break;
    			}
    			handled = false;
    			break;
    		case R.id.goto_current_track:
    			if(playlist != null)
    			{
    				AudioService service = audioService;
    			}
    			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    			handled = true;
    			break;
    		default:
    			handled = false;
    			break;
    	}
    	// Short-circuit order: the helper and the superclass see the item only when the switch did
    	// not handle it.
    	return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
    	AdManager.onActivityPaused(this);
    	super.onPause();
    	// Saving on every pause keeps the scroll position for the next updateListView.
    	saveListPosition();
    	retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);
    	if(id == DIALOG_ID_TRACK_INFO)
    	{
    		// Each section below, with its heading, rule line and text, is shown only when its
    		// field is non-empty and is hidden otherwise.
    		if(showingTrackInfo && trackInfoView != null)
    		{
    			TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if(titleView != null)
    			{
    				if(trackInfoTitle != null && trackInfoTitle.length() > 0)
    					titleView.setText(trackInfoTitle);
    				else
    					titleView.setText(getString(R.string.track_has_no_title));
    			}

    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if(trackInfoArtist != null && trackInfoArtist.length() > 0)
    			{
    				if(artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
    				if(artistLine != null) artistLine.setVisibility(View.VISIBLE);
    				if(artistText != null)
    				{
    					artistText.setText(trackInfoArtist);
    					artistText.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{
    				if(artistHeading != null) artistHeading.setVisibility(View.GONE);
    				if(artistLine != null) artistLine.setVisibility(View.GONE);
    				if(artistText != null) artistText.setVisibility(View.GONE);
    			}

    			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
    			{
    				if(albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
    				if(albumLine != null) albumLine.setVisibility(View.VISIBLE);
    				if(albumText != null)
    				{
    					albumText.setText(trackInfoAlbum);
    					albumText.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{
    				if(albumHeading != null) albumHeading.setVisibility(View.GONE);
    				if(albumLine != null) albumLine.setVisibility(View.GONE);
    				if(albumText != null) albumText.setVisibility(View.GONE);
    			}

    			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if(trackInfoYear != null && trackInfoYear.length() > 0)
    			{
    				if(yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
    				if(yearLine != null) yearLine.setVisibility(View.VISIBLE);
    				if(yearText != null)
    				{
    					yearText.setText(trackInfoYear);
    					yearText.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{
    				if(yearHeading != null) yearHeading.setVisibility(View.GONE);
    				if(yearLine != null) yearLine.setVisibility(View.GONE);
    				if(yearText != null) yearText.setVisibility(View.GONE);
    			}

    			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
    			{
    				if(shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
    				if(shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
    				if(shoutcastText != null)
    				{
    					shoutcastText.setText(trackInfoShoutcast);
    					shoutcastText.setVisibility(View.VISIBLE);
    				}
    			}
    			else
    			{
    				if(shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
    				if(shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
    				if(shoutcastText != null) shoutcastText.setVisibility(View.GONE);
    			}

    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if(trackInfoDescription != null && trackInfoDescription.length() > 0)
    			{
    				if(descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
    				if(descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
    				if(descriptionText != null)
    				{
    					descriptionText.setText(trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);
    					// Restore the scroll position once the text is laid out
    					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
    					if(scrollView != null)
    					{
    						// Posted to the scroll view so that the saved scroll offset is applied
    						// after the new description text has been laid out.
    						scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
    					}
    				}
    			}
    			else
    			{
    				if(descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
    				if(descriptionLine != null) descriptionLine.setVisibility(View.GONE);
    				if(descriptionText != null) descriptionText.setVisibility(View.GONE);
    			}
    		}
    	}
    	else if(id == DIALOG_ID_GET_TRACK_INFO)
    	{
    		AudioItem item = pendingItem;
    		if(item != null)
    		{
    			// Live streams fetch stream metadata unless their URI is the one stored in
    			// lastBadHtml; in that case empty info is posted at once.
    			if(item.getType().isLiveStream())
    			{
    				if(hasNewHtml(item.getUri()))
    				{
    					pendingItem = item;
    					PlaybackErrorListener callback = new PlaybackErrorListener(this, item);
    					MetadataFetchTask task = new MetadataFetchTask(callback);
    					pendingTask = task;
    					task.execute(new String[] { item.getUri() });
    				}
    				else
    				{
    					postTrackInfo(item, TrackInfo2.empty());
    				}
    			}
    			else
    			{
    				pendingItem = item;
    				TrackInfoCallbackImpl callback = new TrackInfoCallbackImpl(this, item);
    				// Asset items open a file descriptor in the APK's assets. Folder "audio" with
    				// URI "a.mp3" gives "audio/a.mp3"; a null or empty folder uses the URI alone.
    				if(item.isAsset())
    				{
    					AssetInfoTask task = new AssetInfoTask(callback);
    					pendingTask = task;
    					try
    					{
    						String url = item.getUri();
    						String folder = playlist != null? playlist.getFolder() : null;
    						String path = folder != null && !"".equals(folder)? folder + "/" + url : url;
    						task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
    					}
    					catch(IOException e)
    					{
    						// openFd throws IOException for a missing asset; the pending state is
    						// cleared and TrackInfoUpdateRunnable is posted instead, so the
    						// progress dialog does not hang.
    						e.printStackTrace();
    						pendingTask = null;
    						pendingItem = null;
    						if(handler != null)
    						{
    							handler.post(new TrackInfoUpdateRunnable(this, item));
    						}
    					}
    				}
    				else
    				{
    					// Items that are neither live streams nor assets get their info from a
    					// NetworkInfoTask given the item's URI.
    					NetworkInfoTask task = new NetworkInfoTask(callback);
    					pendingTask = task;
    					task.execute(new String[] { item.getUri() });
    				}
    			}
    		}
    		else if(handler != null)
    		{
    			// The dialog opened without a pending item, for example after a restore that had
    			// none, so the error runnable is posted.
    			handler.post(new TrackInfoErrorRunnable10(this));
    		}
    	}
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	// The check marks are rebuilt from preferences each time the menu opens, so they follow
    	// changes made with the indicator boxes.
    	MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    	if(shuffleItem != null)
    	{
    		SubMenu subMenu = shuffleItem.getSubMenu();
    		if(subMenu != null)
    		{
    			MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL?
    					R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    			if(checkedItem != null) checkedItem.setChecked(true);
    		}
    	}
    	MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    	if(repeatItem != null)
    	{
    		SubMenu subMenu = repeatItem.getSubMenu();
    		if(subMenu != null)
    		{
    			int checkedId;
    			switch(getRepeatMode())
    			{
    				case OFF:
    					checkedId = R.id.repeat_mode_off;
    					break;
    				case ONE_TRACK:
    					checkedId = R.id.repeat_mode_single;
    					break;
    				case ALL_TRACKS:
    					checkedId = R.id.repeat_mode_all;
    					break;
    				default:
    					checkedId = R.id.repeat_mode_off;
    					break;
    			}
    			MenuItem checkedItem = subMenu.findItem(checkedId);
    			if(checkedItem != null) checkedItem.setChecked(true);
    		}
    	}
    	return super.onPrepareOptionsMenu(menu);
    }

	final void setTrackTitle(String title)
	{
	    // statusText is stored even when the view is missing, so onSaveInstanceState keeps the
	    // title and onCreate restores it.
	    statusText = title;
	    if(this.trackTitleView == null)
	    {
	    	this.trackTitleView = (TextView)findViewById(R.id.track_title);
	    }
		if(trackTitleView != null)
			this.trackTitleView.setText(title);

	}
	
    final RepeatMode getRepeatMode()
    {
		// The default is "OFF", and valueOf throws on a stored name that is not a RepeatMode. The
		// playlist and service fallbacks below run only when no preferences object came back.
		final SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);

		RepeatMode repeatMode = null;
		if (prefs != null)
		{
			final String repeatModeStr = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeStr);
		}

		// If repeat mode wasn't found in prefs, use the playlist's or the audio service's.
		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
    }

    final PlayOrder getPlaylistMode()
    {
        	// Mirrors getRepeatMode: SEQUENTIAL is the default, an unknown stored name throws, and
        	// the fallbacks apply only when preferences are unavailable.
        	final SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
    
			PlayOrder playOrder = null;
        
			if(prefs != null)
	        {
	            final String playOrderStr = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
	            playOrder = PlayOrder.valueOf(playOrderStr);
	        }
            
			// If playlist mode wasn't found in prefs and playlist is set, use the play order
			// from the playlist.
			if (playOrder == null)
			{
				if (playlist != null)
				{
					playOrder = playlist.getPlayOrder();
				}
				else if (audioService != null)
				{
					playOrder = audioService.getPlayOrder();
				}
				else
				{
					playOrder = PlayOrder.SEQUENTIAL;
				}
			}
			return playOrder;
    }
    
    private void saveListPosition()
    {
		// Save the list position
		final int listIndex = getListView().getFirstVisiblePosition();
		View listIndexView = getListView().getChildAt(0);
		final int listTop = listIndexView == null? 0 : listIndexView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if(playlist != null)
				{
					// The playlist's state and current index are stored alongside the scroll
					// position under "playerState" and "currentTrack".
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
    }
    
    final boolean isPlayingPlaylist()
    {
    	// True only when the service is connected and its playlist has the same URLs as ours; most
    	// control and broadcast logic depends on this check.
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
	private boolean hasPhone()
	{
		boolean hasPhone = false;
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
		// A missing TelephonyManager counts as having a phone; only a reported PHONE_TYPE_NONE
		// blocks ringtones.
		hasPhone = telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasPhone;
	}

	private Intent createShareIntent()
	{
		// Use the track name/album/artist/year to create a blurb
		String album = "";
		String shareText = "";
		// The service's loaded track wins: its title, unless it is the "no track" text, plus the
		// URI when sharing it is allowed. Otherwise the playlist's current item is described, and
		// with no text at all the app title is used.
		if(audioService != null && audioService.isTrackLoaded())
		{
			album = audioService.getTrackTitle();
			if(album != null && album.length() > 0 && !album.equals(getString(R.string.no_track)))
			{
				shareText += getString(R.string.listening_to, album);
			}
			
			{
				AudioItem currentItem = audioService.getCurrentItem();
				if(currentItem != null)
				{
		    		if(currentItem.shouldShareUri())
		    		{
		    			if(shareText.length() > 0) shareText += " ";
		    			shareText += currentItem.getUri();
		    		}
				}
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1)
		{
			shareText = describeItem(playlist.getCurrentItem());
		}
		if(shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, theme));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    return shareIntent;
	}

	private void showProgress()
	{
		// Before the options menu exists there is no refresh item, so the request is remembered in
		// progressPending and applied in onCreateOptionsMenu.
		if(refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			// Show the progress once the refresh action exists
			progressPending = true;
		}
	}
	
	final void hideProgress()
	{
		// Also clears any pending request, so a spinner asked for before the menu existed is not
		// shown later.
		if(this.refreshItem != null) refreshItem.setActionView(null);
		progressPending = false;
	}

	final void updateSeekBar()
	{
		// The seek bar is looked up on every call because onStop clears the field.
		this.seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(this.seekBar != null)
		{
			// The bar is enabled only while the service plays our playlist, so it cannot seek a
			// track from another playlist.
			if(audioService != null && isPlayingPlaylist())
			{
				this.seekBar.setEnabled(true);
				if(audioService.isTrackLoaded())
				{
					this.seekBar.setMax(audioService.getDuration());
                        
					if(trackTitleView == null)
					{
						setTrackTitle(this.audioService.getTrackTitle());
					}
					int currentPos = this.audioService.getCurrentPosition();
					// -1 means the service has no position, and the bar and text show zero; the
					// same rule holds for a duration of -1.
					if(currentPos != -1)
					{
						this.seekBar.setProgress(currentPos);
						setCurrentTime(TimeFormatter.format(currentPos));
					}
					else
					{
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = this.audioService.getDuration();				
					if(duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}
					if(this.audioService.isPlaying())
					{
						// A tick is scheduled one second ahead only while the service is playing.
						this.seekBar.postDelayed(positionUpdater, 1000L);
					}
				}
				else
				{
					this.seekBar.setProgress(0);
				}
		            
				// Allow user to move the seek position
				this.seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener2(this));
				
				updatePlayPauseButtons(this.audioService.isPlaying());
			}
			else
			{
				this.seekBar.setEnabled(false);
			}
		}

	}

	/**
	 * The playlist must be placed in the manager's static slot before the service starts, since
	 * the SAVE intent carries only the file name.
	 */
	final void savePlaylist()
	{
		final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.action.SAVE",
				null, this, Audio85692_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85692_playlist.json");
		Audio85692_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Added to list positions to get playlist indices in the context menu and in list clicks.
	 */
	private int listOffset;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	private MenuItem refreshItem;
	/**
	 * True while a showProgress call waits for the refresh menu item to exist; it is saved and
	 * restored across recreation.
	 */
	private boolean progressPending;
	/**
	 * Context menu group ids; alarm and share use their own constants, and every group id must
	 * differ from the others.
	 */
	private static final int CONTEXT_MENU_GROUP_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	static final int CONTEXT_MENU_PLAY = 14;
	static final int CONTEXT_MENU_PLAY_SELECTED = 15;
	static final int CONTEXT_MENU_TRACK_INFO = 6;
	static final int CONTEXT_MENU_PAUSE = 16;
	static final int CONTEXT_MENU_STOP = 17;
	static final int CONTEXT_MENU_CLEAR = 18;
	static final int CONTEXT_MENU_DOWNLOAD = 11;
	static final int CONTEXT_MENU_DOWNLOAD_WITHOUT_PLAYING = 12;
	static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	static final int CONTEXT_MENU_DELETE = 19;
	private boolean needRefreshAction;
	/**
	 * When set, updateListView may start track 0 on an idle service and then clears it; onCreate
	 * resets it to false.
	 */
	boolean needsRefresh;

	/**
	 * Saved list state: written in onSaveInstanceState, read back in onRestoreInstanceState, and
	 * applied once in onResume.
	 */
	private Parcelable listState;

	boolean showingTrackInfo;
	/**
	 * The item whose track info is being fetched; it is saved as a Parcelable so a recreated
	 * activity can reopen the fetch.
	 */
	AudioItem pendingItem;
	TrackInfoTask pendingTask;
	/**
	 * volatile, so a write from any thread is visible to the next read on the UI thread.
	 */
	volatile String lastBadHtml; // last bad 7 HTML

	boolean bound = false;
	/**
	 * Stops onStart from binding the audio service a second time while an earlier bind is still in
	 * progress; onStop clears it together with bound.
	 */
	private boolean bindRequested = false;

	private boolean playlistExpandable;

	private CacheSyncTaskAlt loaderTask;
	PlaylistPresenter backgroundPresenter;
	private ImageView artView;
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; track info
	 * results are delivered through it.
	 */
	private final Handler handler = new Handler();
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// On return to the screen, a playlist whose last status was EXPANDED is expanded again and
		// a SAVED one is reloaded with a one-day max age; other statuses do nothing here.
		if(playlistExpandable)
		{
			PlaylistStatus status = Audio85692_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being kept across a configuration change; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list state is applied only once and then cleared, so a later resume does not jump
		// back to it.
		if (listState != null) 
		{ 
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // The list's own state is saved as well as the preferences scroll position written in
        // onPause.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        
        if(pendingItem != null)
        {
        	savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
        	View scrollV = trackInfoView.findViewById(R.id.scrollview);
        	if(scrollV != null)
        	{
        		// The scroll offset is captured only while the dialog is showing; otherwise the
        		// key is not written and onCreate reads it as 0.
        		trackInfoScrollY = scrollV.getScrollY();
            	savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        
        // progressPending is saved so that a spinner asked for before the menu existed is shown
        // after recreation.
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        savedInstanceState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart()
	{
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), theme);
		playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is bound once per start, and both flags are reset in onStop.
		if(!bound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on each start.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is created only when its field is null; onStop unregisters it and nulls
		// the field, so it is registered again on the next start.
		if(audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new AudioServiceReceiver(this);
			if(audioReceiver != null)
			{
				registerReceiver(audioReceiver, filter);
			}
		}
		if(ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if(ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if(playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if(playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
			}
		}
		if(cacheReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, filter);
		}
		// Refreshes the controls from the service's current state straight after the receivers are
		// registered.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The playlist is saved only when no manager load, expand or save is running, so a running
		// operation is not overlapped by a second write.
		if(playlistExpandable && !Audio85692_PlaylistManager.isLoadingOrExpanding(this) && !Audio85692_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if(loaderTask != null)
		{
			loaderTask.cancel(true);
			loaderTask = null;
		}
		// Unbinding resets both flags, so the next onStart binds again.
		if(bound)
		{
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		if(audioActive)
		{
			unbindService(cacheConnection);
			audioActive = false;
		}
		if(audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if(ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if(cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// The views are dropped so that the next start looks them up again in updateSeekBar and
		// setTrackTitle.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	boolean blinkOn;

	/**
	 * Package-visible so that AudioServiceReceiver can set and read it directly.
	 */
	SeekBar seekBar;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Shows which track is playing.
	 */
	private TextView trackTitleView;
	/**
	 * Package-visible because the receivers show it whenever they stop the progress indicator.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;

	private View trackInfoView;
	
	// Track Info
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Vertical scroll offset of the track info dialog, saved in onSaveInstanceState and restored
	 * in onCreate.
	 */
	int trackInfoScrollY;
	
	private AudioServiceReceiver audioReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private AudioCacheServiceReceiver cacheReceiver;

	/**
	 * Display rotation captured in onCreate; it stays -1 when no display is available.
	 */
	private int rotation = -1;

	/**
	 * The title of the track or stream that should be showing in the text view.
	 */
	String statusText;

	/**
	 * Created lazily by showToast and reused for every later message.
	 */
	private Toast toast = null;

	/**
	 * Connection used for binding the audio service in onStart and playTrack and for unbinding in
	 * onStop.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection4(this);

	/**
	 * Connection for the cache service, unbound in onStop only when audioActive is set.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection19(this);
	
	/**
	 * Started by AudioServiceReceiver on pause and by PlaylistManagerReceiver when a reloaded
	 * playlist is paused, and stopped for every other playback state.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable16(this));

	/**
	 * Posted with a one-second delay by updateSeekBar while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable11(this);
	}
