/*
 * Shows one fixed playlist as a list with transport controls. From it the user can play, pause,
 * skip, shuffle, repeat, share, cache tracks, set them as ringtones and open track info. Commands
 * go to AudioService as startService intents; the bound connection gives a reference for queries
 * and for handing over the playlist, and the service answers with broadcasts caught by receivers
 * registered in onStart and removed in onStop. The list is either built directly from resource
 * arrays or, when expandable, loaded, expanded and saved by Audio85681_PlaylistManager through a
 * static field and broadcasts. Shuffle and repeat modes live in shared preferences and are pushed
 * to both the local and the service playlist.
 */
package com.braladex.fullholybibleniv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
 * Activity that lists one playlist's tracks and drives playback through a bound AudioService. When
 * the track list is expandable, it also loads, expands and saves that list through
 * Audio85681_PlaylistManager.
 */
public class Audio85681 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * The activity's own track list, possibly a different object from the one the service holds;
	 * isPlayingThisPlaylist and syncServicePlaylist compare the two. onCreate builds it only for a
	 * non-expandable list, so every use is null-checked.
	 */
	Playlist                        playlist;

	// If true, playback may be started when the list is next refreshed.
	boolean                         needsSync;

	/**
	 * -1 means not read yet; onCreate then asks ActionBarHelper once, and the value is reused for
	 * the action bar theme and the app title in share text.
	 */
	int                             themeId        = -1;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType              playbackType   = PlayerType.STREAM;

	/**
	 * Cleared in onStop and looked up again by updateSeekBar, or by the receiver on a Stopped
	 * broadcast, so it can be null in between.
	 */
	SeekBar                         seekBar;
	TextView                        currentTimeView;
	/**
	 * The bound player service. It is null before the connection delivers it and after onDestroy.
	 * Commands still go out as startService intents; this reference serves queries and playlist
	 * hand-over.
	 */
	AudioService                    audioService;

	/**
	 * Static, so the value is shared by every instance of this activity in the process.
	 */
	private static boolean          skipInitialLoad      = true;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean                 retainingConfig;

	/**
	 * Inflated by onCreateDialog for id 2 and reused by onPrepareDialog and onSaveInstanceState;
	 * it stays null until that dialog is first created.
	 */
	private View                    trackInfoView;
	/**
	 * Text shown in the track info dialog, filled by applyStreamInfo or the other info callbacks.
	 * All of these are written to the saved-instance bundle and read back in onCreate, so a
	 * recreated activity shows the same content.
	 */
	String                          trackInfoTitle;
	String                          trackInfoAlbum;
	String                          trackInfoArtist;
	String                          trackInfoYear;
	String                          trackInfoDescription;
	String                          trackInfoShoutcast;
	/**
	 * Vertical scroll of the info dialog, read from the live scroll view in onSaveInstanceState.
	 */
	int                             trackInfoScrollY;
	/**
	 * onPrepareDialog fills the info dialog only while this is true; it survives recreation
	 * through the bundle.
	 */
	boolean                         showingTrackInfo;
	/**
	 * The running info load; postTrackInfo clears it when a result comes back and onDestroy
	 * cancels it.
	 */
	TrackInfoTask                   metadataTask;
	/**
	 * Cancelled and dropped on every onStop.
	 */
	private Audio85681CacheRefreshTask refreshTask;
	/**
	 * URI whose info fetch last failed. onPrepareDialog gives that URI empty stream info instead
	 * of fetching again, and the value survives recreation.
	 */
	volatile String                 lastBadHtml;
	/**
	 * Item whose info is being loaded. It is saved under GettingTrackInfo only when non-null, so
	 * after recreation a non-null value means a load was under way.
	 */
	AudioItem                       pendingItem;
	Audio85681CacheRefreshTask      cacheRequest;

	/**
	 * Set when the spinner was asked for before the refresh item existed; see showProgressAction.
	 */
	private boolean                 progressPending;
	/**
	 * Whether the refresh item stays in the options menu; onCreate sets it from
	 * playlistExpandable.
	 */
	private boolean                 needRefreshAction;
	/**
	 * Null before the options menu exists and whenever the refresh item has been removed.
	 */
	private MenuItem                refreshMenuItem;

	/**
	 * Taken from the restored bundle and applied once in onResume, then nulled so later resumes
	 * keep the live scroll.
	 */
	private Parcelable              savedListState;
	/**
	 * Computed from the track type and file arrays. When true, the list is loaded, expanded and
	 * saved through the playlist manager; when false, onCreate builds it directly.
	 */
	private boolean                 playlistExpandable;

	/**
	 * Receivers are created in onStart and unregistered and nulled in onStop. The null checks
	 * there keep each one registered at most once.
	 */
	private Audio85681$AudioServiceReceiver    audioServiceReceiver;
	private Audio85681$SetRingtoneReceiver     ringtoneReceiver;
	private Audio85681$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio85681$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Lazily created by showToast and reused for every mode message.
	 */
	private Toast                   toast          = null;

	/**
	 * serviceBound and bindRequested together stop onStart from binding twice. onStop clears both
	 * after unbinding, so the next start binds again.
	 */
	boolean                         serviceBound   = false;
	private boolean                 bindRequested  = false;

	/**
	 * Each flag gates one context-menu action twice: when onCreateContextMenu adds the item and
	 * again when onContextItemSelected handles it. shareMenuEnabled decides whether the action-bar
	 * share item is kept.
	 */
	private boolean                 ringtoneEnabled = true;
	private boolean                 notificationEnabled = true;
	private boolean                 alarmEnabled = true;
	private boolean                 shareEnabled = true;
	private boolean                 shareMenuEnabled = true;

	boolean                         blinkOn;
	/**
	 * The bound cache service, or null. When null, download and delete requests go out as intents
	 * instead, and cancelling a download is skipped.
	 */
	AudioCacheService               cacheService;

	/**
	 * Added to every list position before it is used as a playlist index. A list row and a
	 * playlist index differ by this amount.
	 */
	private int                     listOffset;

	/**
	 * Static, so one helper serves every instance.
	 */
	private static HomeUpHelper     homeUpHelper = new HomeUpHelper();

	private TextView                totalTimeView;
	private TextView                trackTitleView;
	/**
	 * Last text passed to setTrackTitle. It is kept even when the title view is missing, saved
	 * across recreation, and compared with the no_track string by the receiver.
	 */
	String                          statusText;

	private ImageButton             playButton;
	private ImageButton             pauseButton;
	
	private ImageView               backgroundView;

	/**
	 * onStop unbinds the cache connection only while this is true, then clears it.
	 */
	boolean                         inForeground = false;

	/**
	 * Read in onCreate from the default display. It stays -1 when no display is returned.
	 */
	private int                     displayRotation = -1;

	/**
	 * Created with the activity on the main thread, so runnables posted here run on the UI thread;
	 * info callbacks use it to reach the dialogs.
	 */
	private final Handler uiHandler = new Handler();
	// Progress indicator (blinker)
	ProgressIndicator progressTimer = new ProgressIndicator(new AltBlinkRunnable(this));
	/**
	 * Posted by updateSeekBar 1000 ms ahead while the service is playing, so the seek bar and time
	 * keep moving.
	 */
	Runnable progressUpdater = new AltProgressUpdateRunnable(this);

	/**
	 * Connection for the player service. onStart and playTrackAt bind it; onStop unbinds it only
	 * when serviceBound is set.
	 */
	private ServiceConnection audioConnection = new AltPlayerServiceConnection(this);
	/**
	 * Connection for AudioCacheService, bound in onStart.
	 */
	private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

	/**
	 * Handles the transport buttons and the shuffle and repeat indicators. Every service action is
	 * sent as an intent through startService, not as a direct call.
	 */
	@Override
	public void onClick(View v)
	{
		int id;
		Intent intent;

		if (v == null)
			return;

		id = v.getId();
		if (id == R.id.play)
		{
			// Without a bound service the tap is ignored; nothing is queued for later.
			if (audioService != null)
			{
				// Make sure service knows about latest playlist
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				// Send intent to start/resume playback
				intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				// Falls back to index 0 when there is no playlist.
				intent.putExtra(
						"com.braladex.fullholybibleniv.extra.TRACK_INDEX",
						(playlist != null ? playlist.getCurrentIndex() : 0));
				// Player type 0 is the same constant the bind intent in onStart carries.
				intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
						0);
				startService(intent);
			}
		}
		else if (id == R.id.pause)
		{
			if (audioService != null)
			{
				intent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.stop)
		{
			if (audioService != null)
			{
				intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
		}
		else if (id == R.id.prev)
		{
			// prev and next act on the service only when it is playing this same playlist.
			// Otherwise they just move the local selection and redraw the list.
			if (isPlayingThisPlaylist())
			{
				intent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			else
			{
				// Without a service on this list the skip moves only the local selection, and the
				// adapter is told to redraw the rows.
				if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (id == R.id.next)
		{
			if (isPlayingThisPlaylist())
			{
				intent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			else
			{
				if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		else if (id == R.id.indicator_shuffle_box)
		{
			// Toggles between the two orders. Any mode other than SEQUENTIAL counts as shuffle on.
			if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				setPlaylistMode(PlayOrder.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
			else
				setPlaylistMode(PlayOrder.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
		}

		else if (id == R.id.indicator_repeat_box)
		{
			// The current mode comes from preferences first; see getRepeatMode.
			RepeatMode mode = getRepeatMode();
			// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Each step shows a toast
			// naming the new mode.
			switch (mode)
			{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name. Any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type)
	{
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * Asks SetRingtoneService to set the track at position as the given sound type. The request
	 * needs mounted external storage and a valid index. Live streams are refused, and so is a
	 * phone ringtone on a device with no telephony.
	 */
	private void setRingtone(int position, int type)
	{
		AudioItem item;

		// Storage is checked first, so with nothing mounted even a bad position gets the storage
		// message.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()))
		{
			if (playlist != null)
			{
				// An out-of-range position gives null and ends at the could-not-get-item toast.
				item = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
				if (item != null)
				{
					if (item.getType().isLiveStream())
					{
						String typeName = ringtoneTypeName(type);
						Toast.makeText(
								Audio85681.this,
								getString(R.string.unable_to_set_live_stream,
										typeName), Toast.LENGTH_LONG).show();
					}
					else if (!isTelephonyDevice() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(Audio85681.this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// The service gets the item, the playlist folder and the type. Its outcome
						// comes back as a RINGTONE_SET or ERROR broadcast to the receiver
						// registered in onStart.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					Toast.makeText(Audio85681.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Audio85681.this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String typeName = ringtoneTypeName(type);
			Toast.makeText(
				Audio85681.this,
				getString(R.string.unable_to_set_no_external_storage, typeName),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file. maxAge is in milliseconds;
	 * onCreate passes 0 or 86400000 (24 hours). The result arrives as a broadcast to
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge)
	{
		Intent intent;

		// The file name is the same one savePlaylist and expandPlaylist pass, so loading reads
		// what they saved.
		intent = new Intent("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.action.LOAD", null, this,
				Audio85681_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85681_playlist.json");
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Refreshes the list view from the current playlist.
	 * @param listView the ListView to refresh
	 */
	void refreshList(ListView listView)
	{
		SharedPreferences prefs;
		int index;
		int top;
		boolean playing;

		if (listView == null)
			return;

		// The first call creates the adapter. Later calls only swap the playlist in, so the
		// ListView keeps its adapter.
		if (getListAdapter() == null)
		{
			setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio85681));
		}
		else
		{
			// The cast holds because the branch above is the only place this class sets an
			// adapter.
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Restore saved scroll position
		prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			// Defaults of 0 and 0 scroll to the top when saveListState has stored nothing.
			index = prefs.getInt("listIndex", 0);
			top = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(index, top);
		}

		// needsSync is consumed once here. Playback starts at track 0 only when the service is
		// idle, or when it is paused on a different playlist.
		if (needsSync && playlist != null && audioService != null)
		{
			// True when the service already holds this same list. Example: a service paused on
			// another playlist gives isPaused true and playing false, so track 0 starts; paused on
			// this list, it stays paused.
			playing = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle() ||
				(audioService.isPaused() && !playing))
			{
				playTrackAt(0);
			}
			// Cleared only when both playlist and service exist, so a refresh before the service
			// connects keeps the request for a later refresh.
			needsSync = false;
		}
	}

	// Fills the track info fields from live stream information.
	void applyStreamInfo(AudioItem item, TrackInfo2 info)
	{
		String newline;

		// Both null and the shared TrackInfo2.empty() instance fall through to the plain title
		// with no stream status.
		if (info != null && info != TrackInfo2.empty())
		{
			// The platform line separator, used between title and song and between the status
			// lines.
			newline = System.getProperty("line.separator");
			// A live song title goes under the item title, separated by a blank line, e.g.
			// "Title\n\nSong".
			if (info.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A status of 0 reads as offline and any other value as online. The listener counts,
			// peak, maximum and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()),
					Integer.valueOf(info.getUniqueListeners())))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(info.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year. Clearing them makes onPrepareDialog hide those
		// rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description still comes from the item, so a stream can show its description row.
		trackInfoDescription = item.getDescription();
	}

	// Returns true if the given URI has a file in the audio cache.
	boolean isCached(String uri)
	{
		// The file check runs only when the service is connected and the URI is non-empty.
		// Otherwise the URI counts as not cached.
		return cacheService != null && uri != null && uri.length() > 0 &&
			new File(cacheService.getFilePath(uri)).exists();
	}

	// Hands the given playlist to the service, keeping the service's
	// current track selected when both lists hold the same tracks.
	void syncServicePlaylist(Playlist newPlaylist)
	{
		Playlist servicePlaylist;
		AudioItem item;
		int index;

		if (audioService != null && newPlaylist != null)
		{
			// The service's list is compared with the activity's current list by identity and with
			// the new one by content.
			servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// If the service's list is identical to the activity's current one, the selection
				// is left as it is.
				if (!servicePlaylist.isSameInstance(playlist))
				{
					// A service list with other tracks ends the method here: the service keeps its
					// own list and nothing is handed over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// Starts from the service's position, for example 3; it is kept only if item 3
					// of the new list is the service's current item.
					index = servicePlaylist.getCurrentIndex();
					// When the service's current index is unset or no longer points at its current
					// item, the item is looked up in the new list. The lookup tries the item
					// itself first, then its URI.
					if (index == -1 ||
						!AudioItem.isSame(newPlaylist.getItem(index),
							audioService.getCurrentItem()))
					{
						item = audioService.getCurrentItem();
						if (item != null)
						{
							index = newPlaylist.indexOf(item);
							if (index == -1)
								index = newPlaylist.indexOf(item.getUri());
						}
						else
						{
							index = -1;
						}
					}
					// A failed lookup leaves -1, which is not valid, so the new list keeps its own
					// selection.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Copies the service's playback state even when the index was not changed, so the
				// list shows the right playing state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached when the service had no list or its list matches the new one; the service
			// then switches to the new object and refreshes.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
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
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	/**
	 * Context menu items carry the list row as their item id and the action as their group id. The
	 * row is converted to a playlist index with listOffset.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		int itemId;
		int position;
		AudioItem audioItem;
		Intent intent;

		itemId = item.getItemId();
		if (itemId == -1)
			return super.onContextItemSelected(item);

		// The menu was built with info.position only. listOffset is added back here to get the
		// playlist index, matching onCreateContextMenu.
		position = listOffset + itemId;
		// Groups 1 to 4 and 6 are the ones onCreateContextMenu adds. Every case that does not
		// return to super ends with true.
		switch (item.getGroupId())
		{
			// Set as ringtone
			case 1:
				// The flag is checked again here, so a disabled action does nothing even if its
				// item was already shown.
				if (ringtoneEnabled)
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;

			// Set as notification sound
			case 2:
				if (notificationEnabled)
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;

			// Set as alarm sound
			case 3:
				if (alarmEnabled)
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				break;

			// Share
			case 4:
				if (shareEnabled)
				{
					if (playlist != null)
					{
						// Unlike setRingtone, this path does not check isValidIndex before
						// getItem.
						audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							String subject = describeTrack(audioItem);
							// describeTrack always wraps its text in the listening_to string. This
							// empty check therefore only fires if that string itself is empty.
							if (subject.length() == 0)
								subject = getString(R.string.listening_to,
									ActionBarHelper.getAppTitle(this, themeId));
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, subject);
						}
						else
						{
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null)
						startActivity(intent);
				}
				break;

			// Track info
			case 6:
				// Nothing happens without a playlist or for a missing item; otherwise the progress
				// dialog drives the load.
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						pendingItem = audioItem;
						// Dialog 3 is the progress dialog. onPrepareDialog for id 3 starts the
						// info load for pendingItem.
						showDialog(3);
					}
				}
				break;

			// Download and play
			case 11:
				// Only cacheable, non-live items are downloaded; others are ignored without a
				// message.
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() &&
						!audioItem.getType().isLiveStream())
					{
						if (cacheService != null)
						{
							// The last argument is autoplay. When the cache service is not bound,
							// the same request is sent as a DOWNLOAD intent instead.
							cacheService.download(audioItem.getUri(), false, true);
						}
						else
						{
							intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			// Download without playing
			case 12:
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() &&
						!audioItem.getType().isLiveStream())
					{
						if (cacheService != null)
						{
							// Same as the case above, with autoplay false.
							cacheService.download(audioItem.getUri(), false, false);
						}
						else
						{
							intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service. Unlike download and delete there is no
				// intent fallback, so without a binding nothing happens.
				if (playlist != null && cacheService != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
						cacheService.cancelDownload(audioItem.getUri());
				}
				break;

			// Groups 14 and 15 both play the track at this playlist index.
			case 14:
				playTrackAt(position);
				break;

			case 15:
				playTrackAt(position);
				break;

			// Pause
			case 16:
				// Pause and stop act only on the track the service is currently on, in this same
				// playlist. Otherwise nothing happens.
				if (audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position))
				{
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;

			// Stop
			case 17:
				if (audioService != null && playlist != null &&
					playlist.isSamePlaylist(audioService.getPlaylist()) &&
					playlist.isCurrentIndex(position))
				{
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
				break;

			// Restart track
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean changed;

					// Rewinds the live track and clears its saved position. For any other track
					// only the saved position is reset. With no cache service, only the live track
					// can be reset.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
						playlist.isCurrentIndex(position))
					{
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setProgress(playlist.getUri(position), 0);
						// changed decides whether the list is redrawn to show the reset position.
						changed = true;
					}
					else if (cacheService != null)
					{
						cacheService.setProgress(playlist.getUri(position), 0);
						changed = true;
					}
					else
					{
						changed = false;
					}

					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			// Delete from cache
			case 19:
				if (playlist != null)
				{
					audioItem = playlist.getItem(position);
					if (audioItem != null)
					{
						// With the bound service the delete is a direct call. Otherwise a DELETE
						// intent carrying the URI is sent to the cache service.
						if (cacheService != null)
						{
							cacheService.deleteCached(audioItem.getUri());
						}
						else
						{
							intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Every view looked up below is null-checked, so a missing view only disables its feature.
		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub. setInflatedId(-1) leaves the inflated
		// view without a replacement id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			// inflate replaces the stub with the controls layout and returns its root.
			View controls = stub.inflate();
			if (controls == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView v;
				v = (TextView)controls.findViewById(R.id.track_title);
				if (v != null)
				{
					// parseColor throws IllegalArgumentException on a bad color string. The
					// default color is kept then.
					try
					{
						v.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex)
					{
						// no change
					}
				}
			}
		}

		// A button already found is kept; all transport controls route to onClick.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prev = (ImageButton)findViewById(R.id.prev);
		if (prev != null)
			prev.setOnClickListener(this);

		ImageButton next = (ImageButton)findViewById(R.id.next);
		if (next != null)
			next.setOnClickListener(this);

		View v;
		v = findViewById(R.id.indicator_shuffle_box);
		if (v != null)
			v.setOnClickListener(this);

		v = findViewById(R.id.indicator_repeat_box);
		if (v != null)
			v.setOnClickListener(this);

		// Keeps a theme already chosen. -1 means it has not been read yet.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			// HomeUpHelper decides from the classic key whether the home icon acts as up.
			boolean useHomeAsUp = homeUpHelper.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setupActionBar(actionBar, false, useHomeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Darken the background image behind the list.
		View frostingView = findViewById(R.id.background_frosting);
		// 0x7f333333 is dark gray at about half opacity (alpha 0x7f).
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7f333333);

		// Passed to setVolumeControlStream below, so the volume keys adjust the music stream.
		int streamId = AudioManager.STREAM_MUSIC;
		// Set when an info load was under way before recreation; together with showingTrackInfo it
		// makes loadPlaylist get 0 instead of the 24-hour age.
		boolean haveTrackInfo = false;

		// Restores the track info dialog and action-bar state saved by onSaveInstanceState. A
		// non-null GettingTrackInfo means an info load was under way.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// These keys match the ones written in onSaveInstanceState.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null)
			{
				haveTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Puts the restored title into the view at once.
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A refreshList called from onCreate therefore never starts playback.
		needsSync = false;

		// When the manager is already loading or expanding, its broadcast will supply the
		// playlist. The activity then only restores the refresh action and the progress spinner.
		if (!Audio85681_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Check whether the playlist needs expanding
			playlistExpandable = Playlist.isExpandable(
				this, R.array.Audio85681_track_types, R.array.Audio85681_track_files);
			// Example: with showingTrackInfo or a pending item restored, loadPlaylist gets 0;
			// otherwise it gets 86400000.
			if (playlistExpandable)
			{
				// Show refresh icon
				needRefreshAction = true;
				// Load and expand playlist if necessary
				loadPlaylist((showingTrackInfo || haveTrackInfo) ? 0 :
					86400000L);
			}
			else
			{
				// A non-expandable playlist is built directly from the resource arrays and shown
				// at once.
				playlist = new PlaylistExpander(this)
					.setName("Audio85681/playlist_513932_530702_85681")
					.loadFromResources(this, R.array.Audio85681_track_files,
						R.array.Audio85681_track_titles,
						R.array.Audio85681_track_descriptions,
						R.array.Audio85681_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();
				// The list appears at once, and with needsSync false nothing starts playing.
				refreshList(listView);
			}
		}
		else
		{
			// After a config change the saved bundle already restored these two flags.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(
					this, R.array.Audio85681_track_types, R.array.Audio85681_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Show progress if the playlist manager is expanding the playlist.
			if (Audio85681_PlaylistManager.isExpanding(this))
				showProgressAction();
		}

		setVolumeControlStream(streamId);
		// The banner goes into contentLayout; the cast expects that view to be a LinearLayout.
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);
		WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		// Rotation of the default display, stored once at creation.
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Builds the per-track menu with the list row as item id. Items appear only for a valid
	 * playlist index, and the ringtone item only on telephony devices.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterView.AdapterContextMenuInfo info;
		int position;
		AudioItem item;

		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast expects the menu to come from the list, the only view registered for it.
		info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The playlist index is used only to check and fetch the item; the items themselves carry
		// info.position.
		position = info.position + listOffset;

		// For an invalid index nothing is added, so no menu appears.
		if (playlist != null && playlist.isValidIndex(position))
		{
			item = playlist.getItem(position);

			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Track info
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// isTelephonyDevice treats a missing TelephonyManager as a phone, so the item then
			// appears.
			if (ringtoneEnabled && isTelephonyDevice())
				menu.add(1, info.position, 0,
					R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
		}
	}

	/**
	 * Id 0 is About, 2 is the track info view and 3 is the "getting track info" progress dialog.
	 * The task started for 3 later fills the fields shown in 2.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		ProgressDialog progress;
		dialog = null;

		switch (id)
		{
			// About
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;

			// Track info
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
				// dialog's views.
				trackInfoView = inflater.inflate(
						R.layout.audio_track_info, null);
				// showDialog builds this once and keeps it, so onPrepareDialog refreshes its text
				// every time it is shown.
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new Audio85681ClickFlagListener(this))
						.setOnCancelListener(
								new Audio85681CancelFlagListener(this)).create();
				break;

			// Getting track info
			case 3:
				progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new Audio85681CancelTaskListener(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Builds the text/plain share intent. It uses the now-playing text when the service has a
	 * track, else the selected track, else a generic "listening to" line with the app title.
	 */
	private Intent createShareIntent()
	{
		String subject;
		String title;
		AudioItem item;
		Intent intent;

		subject = "";
		// isTrackLoaded decides between the service's track and the local selection.
		if (audioService != null && audioService.isTrackLoaded())
		{
			title = audioService.getTrackTitle();
			// The service's "no track" placeholder is not worth sharing, so it is skipped.
			if (title != null && title.length() > 0 &&
				!title.equals(getString(R.string.no_track)))
			{
				subject = getString(R.string.listening_to, title);
			}
			item = audioService.getCurrentItem();
			// Example: with title T the subject becomes the listening_to text for T, a space, then
			// the URI. With no usable title only the URI remains, and it is not wrapped.
			if (item != null && item.shouldShareUri())
			{
				if (subject.length() > 0)
					subject += " ";
				subject += item.getUri();
			}
		}
		// Not playing, use current track if one is selected
		else if (playlist != null &&
			playlist.getCurrentIndex() != -1)
		{
			// describeTrack always returns listening_to text, even for a null item.
			subject = describeTrack(playlist.getCurrentItem());
		}

		if (subject.length() == 0)
			subject = getString(R.string.listening_to,
				ActionBarHelper.getAppTitle(this, themeId));
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, subject);
		return intent;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is fixed when the menu is created, so it shows the state at that
		// moment.
		if (shareMenuEnabled)
		{
			// Locate MenuItem with ShareActionProvider
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem
					.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// If progress was requested before the menu existed, progressPending carries it over. The
		// spinner is then shown as soon as the refresh item is found.
		if (needRefreshAction)
		{
			// Kept so showProgressAction can later swap the spinner into this item.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showProgressAction();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track info load and drops the service reference so no callback uses the
	 * destroyed activity. The service itself is unbound in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		AudioService audioService;

		super.onDestroy();

		audioService = this.audioService;

		if (metadataTask != null)
		{
			// cancel(true) also interrupts a task that is already running.
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		// Dropping the reference keeps later calls through this destroyed instance from reaching
		// the service.
		this.audioService = null;

		if (backgroundView != null)
		{
			// Both drawables are cleared so the view no longer holds the images.
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View v, int position, long id)
	{
		// Negative results are ignored. playTrackAt gets the playlist index, not the list row.
		int trackIndex = position + listOffset;
		if (trackIndex >= 0)
			playTrackAt(trackIndex);
		super.onListItemClick(list, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed;
		processed = true;

		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
					startService(intent);
				}
				break;

			case R.id.refresh:
				// The scroll position is stored first, so refreshList can restore it when the list
				// is shown again.
				saveListState();
				expandPlaylist();
				break;

			case R.id.share:
				Intent intent;
				intent = createShareIntent();
				// Unlike the share provider's intent, which is fixed when the menu is created,
				// this one reflects the state at tap time.
				startActivity(intent);
				break;

			// These mode items return false, so the action bar helper and super also see them.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				processed = false;
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				processed = false;
				break;

			// Without a playlist the repeat items are left unhandled.
			case R.id.repeat_mode_off:
				if (playlist != null)
					setRepeatMode(RepeatMode.OFF, null);
				else
					processed = false;
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				else
					processed = false;
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				else
					processed = false;
				break;

			// This branch always shows the "no current track" toast.
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				break;

			default:
				processed = false;
		}

		// Handled items stop here; others go to ActionBarHelper and then to super.
		return processed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saves the scroll position on every pause, so refreshList can restore it later.
		saveListState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		AudioItem item;
		TextView textView;
		View labelView;
		View seperatorView;
		ScrollView scrollView;

		// Track info
		if (id == 2)
		{
			// Nothing is filled until showingTrackInfo is set; a missing or empty title shows the
			// track_has_no_title text.
			if (showingTrackInfo && trackInfoView != null)
			{
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}

				// Artist, album, year, stream status and description all follow one rule: heading,
				// separator and text are visible only when the value is non-empty, otherwise all
				// three are GONE.
				labelView = trackInfoView.findViewById(R.id.artist_heading);
				seperatorView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = trackInfoView.findViewById(R.id.album_heading);
				seperatorView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = trackInfoView.findViewById(R.id.year_heading);
				seperatorView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
				seperatorView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				labelView = trackInfoView.findViewById(R.id.description_heading);
				seperatorView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (labelView != null)
						labelView.setVisibility(View.VISIBLE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posted so the scroll runs after layout. Scrolling earlier would do
							// nothing on a view that has no height yet.
							scrollView.post(new Audio85681ScrollToRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (labelView != null)
						labelView.setVisibility(View.GONE);
					if (seperatorView != null)
						seperatorView.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		}

		// Getting track info
		else if (id == 3)
		{
			// Dialog 3 starts a load for pendingItem each time it is shown, and the task type
			// depends on the item.
			item = pendingItem;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				{
					// A URI equal to lastBadHtml already failed. It gets empty stream info instead
					// of another fetch.
					if (isNewBadHtml(item.getUri()))
					{
						pendingItem = item;
						AltLoadErrorListener callback = new AltLoadErrorListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						metadataTask = task;
						// The stream fetch runs with the URI, and its outcome comes back through
						// the error listener.
						task.execute(item.getUri());
					}
					else
					{
						postTrackInfo(item, TrackInfo2.empty());
					}
				}
				else
				{
					pendingItem = item;
					AltTrackInfoCallback callback = new AltTrackInfoCallback(this, item);

					// Bundled assets are read from an asset file descriptor; other non-stream
					// items go to NetworkInfoTask by URI.
					if (item.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(callback);
						metadataTask = task;
						try
						{
							// Example: folder audio and URI one.mp3 open audio/one.mp3; a null or
							// empty folder leaves the URI as is.
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set.
							if (folder != null && !"".equals(folder))
								filename = folder + "/" + filename;
							// openFd throws IOException for a missing asset. The catch clears the
							// pending load and still posts the applier for the item.
							task.execute(getAssets().openFd(filename));
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (uiHandler != null)
								uiHandler.post(
									new Audio85681TrackInfoApplier(this, item));
						}
					}
					else
					{
						NetworkInfoTask task = new NetworkInfoTask(callback);
						metadataTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no pending item there is nothing to load, so only the failure toast is
				// posted.
				if (uiHandler != null)
					uiHandler.post(new Audio85681LoadFailureToast(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item;
		SubMenu submenu;
		MenuItem submenuItem;
		int id;

		// Check the current shuffle mode
		item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			submenu = item.getSubMenu();
			if (submenu != null)
			{
				// Any mode other than SEQUENTIAL checks the shuffle-on item.
				id = (getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				submenuItem = submenu.findItem(id);
				if (submenuItem != null)
					submenuItem.setChecked(true);
			}
		}

		// Check the current repeat mode
		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			submenu = item.getSubMenu();
			if (submenu != null)
			{
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
				}
				submenuItem = submenu.findItem(id);
				if (submenuItem != null)
					submenuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		PlaylistStatus status;

		// On return to the activity, an expanded but unsaved list is expanded again, and a saved
		// list is reloaded if it is under 24 hours old.
		if (playlistExpandable)
		{
			// Other statuses do nothing, and a non-expandable list keeps the one built in
			// onCreate.
			status = Audio85681_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);

		// Same key as onSaveInstanceState; the state is applied later, in onResume.
		savedListState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Restore saved list state
		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		AdManager.onActivityResumed(this);
	}

	/**
	 * Flags that the activity is being recreated for a configuration change. onPause clears the
	 * flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Save list position
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		// Written only when a load is pending; onCreate reads a missing key as no load under way.
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				// Read from the live view only while the dialog shows; otherwise no scroll key is
				// written and onCreate restores 0.
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Shows pause only while the player runs this activity's playlist. Otherwise it shows play;
	 * exactly one of the two is visible.
	 */
	void updatePlayPauseButtons(boolean playerRunning)
	{
		boolean showPause;

		// Example: playerRunning true while the service holds another list gives showPause false,
		// so play stays visible.
		showPause = playerRunning && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
		{
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		IntentFilter filter;

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		// Read on every start, so a changed preference applies on return.
		playbackType = PodcastPreferences.getPlayerType(this);

		// Bind to the player service
		if (!serviceBound && !bindRequested)
		{
			// Set before bindService, so a second onStart before the connection arrives does not
			// bind again.
			bindRequested = true;

			Intent intent;
			intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
				0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

		// Monitor player service broadcasts
		if (audioServiceReceiver == null)
		{
			filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85681$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		// Monitor ringtone set broadcasts
		if (ringtoneReceiver == null)
		{
			filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio85681$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		// Monitor cache service broadcasts
		if (cacheServiceReceiver == null)
		{
			filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Audio85681$AudioCacheServiceReceiver(this);
			registerReceiver(cacheServiceReceiver, filter);
		}

		// Monitor playlist manager broadcasts
		if (playlistManagerReceiver == null)
		{
			filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio85681$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}

		// Brings the seek bar, times and buttons in line with the service. Before the connection
		// arrives audioService is null and the bar is just disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		// Saves an expandable playlist on every stop unless the manager is already loading, saving or
		// expanding it.
		super.onStop();

		// If playlist is expandable, save current playlist
		if (playlistExpandable &&
			!Audio85681_PlaylistManager.isLoadingOrExpanding(this) &&
			!Audio85681_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (refreshTask != null)
		{
			refreshTask.cancel(true);
			refreshTask = null;
		}

		// Unbinding clears both flags so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (inForeground)
		{
			unbindService(cacheConnection);
			inForeground = false;
		}

		// Unsubscribe from player service broadcasts
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unsubscribe from set ringtone broadcasts
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Unsubscribe from cache service broadcasts
		if (cacheServiceReceiver != null)
		{
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		// Unsubscribe from playlist manager broadcasts
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cleared so the views are looked up again after restart. findViewById may return
		// different views then.
		trackTitleView = null;
		seekBar = null;

		// This also drops any pending spinner request, so a restarted activity begins without one.
		hideProgressAction();
		AdManager.onActivityStopped(this);
	}

	// Returns a "listening to" text describing a track with its format,
	// artist and album when present.
	private String describeTrack(AudioItem item)
	{
		String desc;
		desc = "";

		if (item != null)
		{
			// The title is preferred. With no title the URI is used bare, with no details and no
			// second URI.
			desc = item.getTitle();
			if (desc == null || desc.length() == 0)
			{
				desc = item.getUri();
				if (desc == null || desc.length() == 0)
				{
					desc = "";
				}
				else
				{
					desc = item.getUri();
				}
			}
			else
			{
				// The parentheses list, in order and comma-separated, the non-empty values of
				// getArtist, getAlbum and getYear. Example: artist A, no album, year Y gives Title
				// (A, Y).
				String format = item.getArtist();
				String artist = item.getAlbum();
				String album = item.getYear();
				boolean hasFormat = (format != null && format.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);

				if (hasFormat || hasArtist || hasAlbum)
				{
					desc += " (";
					if (hasFormat)
					{
						desc += format;
						if (hasArtist)
							desc += ", " + artist;
						if (hasAlbum)
							desc += ", " + album;
					}
					else if (hasArtist)
					{
						desc += artist;
						if (hasAlbum)
							desc += ", " + album;
					}
					else if (hasAlbum)
					{
						desc += album;
					}
					desc += ")";
				}
				// The URI is added after a space when the item asks for it; this happens only on
				// the titled path.
				if (item.shouldShareUri())
				{
					if (desc.length() > 0)
						desc += " ";
					desc += item.getUri();
				}
			}
		}

		// Every path is wrapped in listening_to, so a null item returns that text with an empty
		// argument.
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Builds an empty playlist shell, hands it to the manager through a static field, and asks the
	 * manager to expand it from the resource arrays and then save it. The result arrives as
	 * PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist()
	{
		Intent intent;
		Playlist expandedPlaylist;

		intent = new Intent("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio85681_PlaylistManager.class);

		// The builder gets no source arrays; the manager fills the list from the resource ids put
		// in the intent below.
		expandedPlaylist = new PlaylistExpander(this)
			.setName("Audio85681/playlist_513932_530702_85681")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();

		if (expandedPlaylist != null)
		{
			// Place Playlist object in our static field so service can access it.
			Audio85681_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio85681_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio85681_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio85681_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio85681_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					"Audio85681_playlist.json");
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);

			// Show progress in the action bar
			showProgressAction();
		}
		else
		{
			// Without a playlist object the current list is just redrawn as it is.
			Toast.makeText(Audio85681.this,
					R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String text)
	{
		// Stored even when the view is missing, so saved state and the receiver still see the
		// text.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}

	final void setCurrentTime(String time)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	/**
	 * Re-reads the seek bar and syncs it with the service. It is enabled only while the service
	 * plays this playlist. A position or duration of -1 shows as 0:00.
	 */
	final void updateSeekBar()
	{
		// Always looked up again, since onStop nulls the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingThisPlaylist())
			{
				seekBar.setEnabled(true);

				if (audioService.isTrackLoaded())
				{
					// The bar's range is the duration, in the same units as the position and
					// TimeFormatter.
					seekBar.setMax(audioService.getDuration());
					// The service's title is taken only when the title view has not been looked up
					// since onStop or playTrackAt cleared it.
					if (trackTitleView == null)
						setTrackTitle(audioService.getTrackTitle());

					int pos = audioService.getCurrentPosition();
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int dur = audioService.getDuration();
					if (dur != -1)
						setTotalTime(TimeFormatter.format(dur));
					else
						setTotalTime("0:00");

					// Schedules the next progress tick 1000 ms ahead. A tick is scheduled only
					// while playing.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressUpdater, 1000);
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A new listener is installed on every call.
				seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener2(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// Disabled while the service is absent or plays another list; the bar keeps its
				// old values.
				seekBar.setEnabled(false);
			}
		}
	}

	final boolean isPlayingThisPlaylist()
	{
		// Compared by content with isSamePlaylist, not by identity.
		return audioService != null &&
			playlist != null &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}

	final void savePlaylist()
	{
		Intent intent;

		intent = new Intent("com.braladex.fullholybibleniv.Audio85681.PlaylistManager.action.SAVE", null, this,
				Audio85681_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
			"Audio85681_playlist.json");
		// The manager reads the list from its static field, not from the intent, so it must be set
		// before startService.
		Audio85681_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void showToast(final String message)
	{
		if (message != null && message.length() > 0)
		{
			// Reuses one Toast, so a new message replaces the one on screen instead of queuing
			// behind it.
			if (toast == null)
				toast = Toast.makeText(Audio85681.this, "",
						Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Applies the repeat mode to the service and the list, updates the indicator, and stores the
	 * mode in shared prefs. The prefs take priority in getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		// Service and local list are set separately, so each gets the mode even when the other is
		// absent.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);

		// Remember the mode
		prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				// commit writes synchronously, so the next getRepeatMode already reads the new
				// value.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator;
		Resources res;

		indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			res = getResources();
			switch (mode)
			{
				case OFF:
					indicator.setImageDrawable(res.getDrawable(
						R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					indicator.setImageDrawable(res.getDrawable(
						R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					indicator.setImageDrawable(res.getDrawable(
						R.drawable.ic_indicator_repeat_all));
					break;
				default:
					indicator.setImageDrawable(res.getDrawable(
						R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	final RepeatMode getRepeatMode()
	{
		SharedPreferences prefs;
		RepeatMode mode = null;

		// Example: with nothing stored the default gives OFF; a stored ONE_TRACK gives ONE_TRACK.
		prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		// valueOf throws on an unknown stored name. The fallback below runs only when the prefs
		// object is null.
		if (prefs != null)
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
				RepeatMode.OFF.name()));
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}

		return mode;
	}

	/**
	 * Applies the play order to both lists. The service list is reshuffled only when its order
	 * differs from the local shuffled one, or when there is no local list.
	 */
	private void setPlaylistMode(PlayOrder mode, String message)
	{
		Playlist servicePlaylist;
		SharedPreferences prefs;
		SharedPreferences.Editor editor;

		if (playlist != null)
		{
			playlist.setPlayOrder(mode);
			// The local list is reshuffled on every switch to SHUFFLE.
			if (mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		servicePlaylist = (audioService != null ?
			audioService.getPlaylist() : null);
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(mode);
			// Example: when the service list already has the local list's shuffled order, it is
			// not reshuffled and both keep one order; otherwise the service list is shuffled on
			// its own.
			if (mode == PlayOrder.SHUFFLE &&
				(playlist != null ? !servicePlaylist.hasSameOrder(playlist) :
				true))
			{
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);

		// Remember the mode
		prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	void updateShuffleIndicator(PlayOrder mode)
	{
		ImageView indicator;
		Resources res;

		indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			res = getResources();
			switch (mode)
			{
				case SEQUENTIAL:
					indicator.setImageDrawable(res.getDrawable(
						R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(res.getDrawable(
						R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(res.getDrawable(
						R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	final PlayOrder getPlaylistMode()
	{
		SharedPreferences prefs;
		PlayOrder mode = null;

		prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		// As in getRepeatMode, an unknown stored name throws, and the fallback runs only without
		// prefs.
		if (prefs != null)
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
				PlayOrder.SEQUENTIAL.name()));
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}

		return mode;
	}

	private void saveListState()
	{
		SharedPreferences prefs;
		int index;
		int top;
		View v;
		SharedPreferences.Editor prefsEditor;

		// Stores the first visible row and its pixel offset, so refreshList can restore the exact
		// scroll position.
		index = getListView().getFirstVisiblePosition();
		v = getListView().getChildAt(0);
		top = (v == null) ? 0 : v.getTop();

		prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			prefsEditor = prefs.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				if (playlist != null)
				{
					// State and current track are stored too, but refreshList reads only listIndex
					// and listTop.
					prefsEditor.putString("playerState",
						playlist.getState().name());
					prefsEditor.putInt("currentTrack",
						playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	private boolean isTelephonyDevice()
	{
		TelephonyManager tm = (TelephonyManager)
			getSystemService(Context.TELEPHONY_SERVICE);
		// With no TelephonyManager, the device counts as a phone.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The refresh item may not exist yet before the menu is created. progressPending records the
	 * request until onCreateOptionsMenu can show the spinner.
	 */
	private void showProgressAction()
	{
		if (refreshMenuItem != null)
		{
			// Swaps the refresh icon for an indeterminate spinner and clears the pending request.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	final void hideProgressAction()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Cleared even when the item is missing, so a later onCreateOptionsMenu does not show the
		// spinner.
		progressPending = false;
	}

	/**
	 * Selects the track and tells the service to play it. The same intent is used to bind when no
	 * binding is active.
	 */
	void playTrackAt(int position)
	{
		AudioItem item;

		// The local selection changes even when no service is bound.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// The adapter is indexed by the same position as the playlist here, with no listOffset
		// applied.
		item = (AudioItem)getListAdapter().getItem(position);
		if (item != null)
		{
			if (audioService != null)
			{
				// Make sure service knows about latest playlist
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra(
						"com.braladex.fullholybibleniv.extra.TRACK_INDEX",
						position);
				startService(intent);

				// Cleared so the next updateSeekBar looks the view up again and takes the new
				// title from the service.
				trackTitleView = null;
				// An unbound activity binds with the play intent; once bound, the seek bar is
				// synced at once.
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(intent, audioConnection,
							Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Clears the pending load, then posts the dialog update to the UI thread. The callback may run
	 * off the main thread.
	 */
	void postTrackInfo(AudioItem item, TrackInfo2 info)
	{
		// Clearing both first lets a new load start, and keeps onSaveInstanceState from recording
		// a finished load as pending.
		metadataTask = null;
		pendingItem = null;
		if (uiHandler != null)
			uiHandler.post(new AltPlaybackStarter(this, item, info));
	}

	/**
	 * Returns false for null, so a null URI is never fetched.
	 */
	boolean isNewBadHtml(String uri)
	{
		return (uri != null && !uri.equals(lastBadHtml));
	}
}
