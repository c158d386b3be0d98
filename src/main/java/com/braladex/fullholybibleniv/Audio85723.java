/*
 * Shows a list of audio tracks with play, pause, seek, shuffle and repeat controls, and drives
 * playback through the bound AudioService while downloads go through AudioCacheService. The
 * playlist is built straight from resource arrays, or, when it is expandable, loaded, expanded and
 * saved by the Audio85723_PlaylistManager service. That service hands lists over through its
 * static playlist slot and reports back with broadcasts that the nested receivers turn into calls
 * on the activity. The activity's own playlist, the service reference and the shuffle and repeat
 * preferences are state shared by menus, clicks and receivers. onStart binds the services and
 * registers the receivers, and onStop saves the playlist, unbinds the services and unregisters the
 * receivers, so the two must stay paired.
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
 * One OnClickListener serves every control button; onClick tells them apart by view id.
 */
public class Audio85723 extends SherlockListActivity
		implements View.OnClickListener
{
	private static boolean initialised = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();


	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
	 * expandable and survives recreation through the saved bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a request to show the spinner that arrived before the refresh menu item existed;
	 * onCreateOptionsMenu applies it once the item is found.
	 */
	private boolean progressPending;
	/**
	 * True when the track resource arrays describe an expandable list. This selects loading over
	 * building from resources in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * A live-stream URI equal to this value skips the metadata fetch in onPrepareDialog. Being
	 * volatile, a value written on another thread is visible here; it is kept across recreation
	 * under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	CacheUpdateTask pendingCallback;
	/**
	 * The four receivers are created and registered in onStart only while null, and are
	 * unregistered and nulled in onStop, so each registration is undone exactly once.
	 */
	private Audio85723$AudioServiceReceiver audioServiceReceiver;
	private Audio85723$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85723$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio85723$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Set only when the refresh action is kept; showProgress and hideProgress swap its action view
	 * between the spinner and nothing.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * The view fields here are looked up lazily by the setters. Nulling one, as playTrack and
	 * onStop do with the title view, forces a fresh lookup on next use.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;
	private ImageView frostingView;

	private boolean retainingConfig;
	/**
	 * -1 means no theme yet, so onCreate fills it from ActionBarHelper.getThemeId; it also picks
	 * the app title used in share text.
	 */
	int playerType = -1;
	/**
	 * The activity's own list. It is replaced when the playlist manager broadcasts a loaded or
	 * expanded list, or built from resources in onCreate.
	 */
	Playlist playlist;
	/**
	 * List scroll state saved in onSaveInstanceState and onRestoreInstanceState; onResume applies
	 * it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to turn them into playlist indexes, both in list clicks and in
	 * context menu items.
	 */
	private int listOffset;
	private PlayerType streamMode = PlayerType.STREAM;

	/**
	 * A single Toast is reused so that quick successive messages replace its text instead of
	 * queueing up.
	 */
	private Toast toast = null;
	private ServiceConnection audioServiceConnection = new AudioServiceConnector(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnector(this);

	/**
	 * Null before the service connection supplies it and after onDestroy, so uses here check it
	 * first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	/**
	 * bindRequested stops onStart from binding a second time while a bind is still pending; onStop
	 * clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * When true, restoreListState may start track 0 once the service is present, then clears the
	 * flag; onCreate resets it to false.
	 */
	boolean restoreListPending;
	/**
	 * Feature switches, all true here. They gate both the context menu entries and the handlers
	 * for them.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkOn = false;

	/**
	 * Started when playback pauses and stopped on preparing, playing or stopped, keeping the
	 * current time view visible in those states.
	 */
	ProgressIndicator progressTimer = new ProgressIndicator(new ProgressIndicatorCallback2(this));
	private CacheUpdateTask cacheUpdateTask;
	/**
	 * Posted to the seek bar one second after updateSeekBar runs while playing, to advance the
	 * position display.
	 */
	Runnable positionUpdater = new PositionUpdateRunnable(this);
	/**
	 * Built without a looper argument, so it posts to the thread that created the activity; the
	 * track info results are posted through it.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;

	/**
	 * The trackInfo fields carry the track info dialog across recreation. onSaveInstanceState
	 * writes them, onCreate reads them back, and onPrepareDialog shows them.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The item whose info is being fetched. It is saved as "GettingTrackInfo" so a fetch still
	 * running at recreation is noticed in onCreate.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Mirrors the text last put in the title view so it can be restored after recreation and
	 * compared by the service receiver.
	 */
	String statusText;

	/**
	 * Builds the share text for one item: its title, then any of artist, album and year in
	 * parentheses, then its URI when the item asks for that. For example, title "Psalm 23", artist
	 * "A" and year "1984" with no album gives "Psalm 23 (A, 1984)". A null item gives an empty
	 * string inside the listening_to format.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		String nowPlayingText = "";

		if (audioItem != null)
		{
			nowPlayingText = audioItem.getTitle();

			// With no title, the URI alone stands in and the metadata and URI-sharing steps are
			// skipped.
			if (nowPlayingText == null || nowPlayingText.length() <= 0)
			{
				String s = audioItem.getUri();
				nowPlayingText = (s != null && s.length() > 0) ? audioItem.getUri() : "";
			}
			else
			{
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean artistExists = (artist != null && artist.length() > 0);
				boolean albumExists = (album != null && album.length() > 0);
				boolean yearExists = (year != null && year.length() > 0);

				// Parentheses appear only when at least one of the three parts exists, and the
				// parts are joined by ", " in the fixed order artist, album, year.
				if (artistExists || albumExists || yearExists)
				{
					nowPlayingText += " (";
					if (artistExists)
					{
						nowPlayingText += artist;
						if (albumExists)
						{
							nowPlayingText += ", " + album;
						}
						if (yearExists)
						{
							nowPlayingText += ", " + year;
						}
					}
					else if (albumExists)
					{
						nowPlayingText += album;
						if (yearExists)
						{
							nowPlayingText += ", " + year;
						}
					}
					else if (yearExists)
					{
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}

				if (audioItem.shouldShareUri())
				{
					if (nowPlayingText.length() > 0)
					{
						nowPlayingText += " ";
					}
					nowPlayingText += audioItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Hands an item to SetRingtoneService as ringtone, notification or alarm sound after four
	 * checks: external storage is mounted, a playlist exists, the index is valid, and the item is
	 * not a live stream. Each failure shows its own toast.
	 */
	private void setAsSound(int position, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			Playlist p = playlist;
			if (p != null)
			{
				AudioItem audioItem = p.isValidIndex(position)
									?
										p.getItem(position)
									:
										null;
				if (audioItem != null)
				{
					if (audioItem.getType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
														getSoundTypeName(type)),
														Toast.LENGTH_LONG).show();
					}
					else
					{
						// Notification and alarm sounds are always allowed; a ringtone is allowed
						// only on a device whose TelephonyManager reports a phone type.
						if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE)
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
											Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
											getSoundTypeName(type)),
											Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON list, accepting it only if it is younger
	 * than maxAge milliseconds. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, and the latter leads to expandPlaylist.
	 */
	private void startPlaylistLoad(long maxAge)
	{
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.action.LOAD", null, this,
									Audio85723_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85723_playlist.json");
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Points the list at the current playlist, creating the adapter the first time and swapping
	 * its playlist afterwards. It then restores the scroll position written by saveListPosition,
	 * using index 0 and offset 0 when none was stored.
	 */
	private void restoreListState(final ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist,
										R.layout.audio_list_row_audio85723));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			// These are the activity's own preferences, separate from the shared "AudioActivity"
			// file that holds the repeat and shuffle modes.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// A pending restore needs both the list and the service, so the flag stays set until
			// both are present.
			if (restoreListPending)
			{
				Playlist p = playlist;
				if (p != null && audioService != null)
				{
					boolean isSamePlaylist = p.isSamePlaylist(audioService.getPlaylist());
					// Track 0 is started when the service is idle, or when it is paused and
					// holding a different list.
					if (audioService.isIdle()
						|| (audioService.isPaused() && !isSamePlaylist))
					{
						playTrack(0);
					}
					restoreListPending = false;
				}
			}
		}
	}

	// Fills the track info dialog fields from the item and, for streams, the server metadata.
	void applyTrackInfo(AudioItem audioItem, TrackInfo2 trackInfo)
	{
		// The shared empty instance counts as no metadata, just like null, leaving only the item
		// title and an empty server block.
		if (trackInfo != null && trackInfo != TrackInfo2.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			// A stream's current song title goes under the item title after a blank line, for
			// example "Radio X", an empty line, then "Song Y".
			if (trackInfo.getSongTitle().length() > 0)
			{
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
			}
			else
			{
				trackInfoTitle = audioItem.getTitle();
			}
			// The server block lists, one per line, online or offline (from a non-zero status),
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(trackInfo.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							trackInfo.getCurrentListeners(), trackInfo.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, trackInfo.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, trackInfo.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, trackInfo.getBitrate()))
					.toString();
		}
		else
		{
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// info filled by this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Marks the fetch as finished by dropping the task and item, then posts the result to the
	 * handler so the dialog is updated on the activity's thread.
	 */
	void loadTrackInfo(AudioItem audioItem, TrackInfo2 trackInfo)
	{
		trackInfoTask = null;
		trackInfoItem = null;
		if (handler != null)
		{
			handler.post(new TrackInfoReadyRunnable2(this, audioItem, trackInfo));
		}
	}

	/**
	 * Any play order other than SHUFFLE, including unknown ones, shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(PlayOrder playOrder)
	{
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null)
		{
			switch (playOrder)
			{
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIndicator.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies a play order to both the activity list and the service's list, shuffling each for
	 * SHUFFLE. The mode is persisted under PLAYLIST_MODE, where getPlaylistMode reads it back.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toast)
	{
		Playlist p = playlist;
		if (p != null)
		{
			p.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				p.shuffle();
			}
		}
		Playlist t = audioService != null
						? audioService.getPlaylist()
						: null;
		if (t != null)
		{
			t.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				// The service list is shuffled only when it does not already have the activity
				// list's fresh order, or when there is no activity list; this keeps the two from
				// ending up in different shuffled orders.
				if (p != null ? !t.hasSameOrder(p) : true)
				{
					t.shuffle();
				}
			}
		}

		updateShuffleIndicator(playOrder);

		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so a following getPlaylistMode, such as the one in
				// onPrepareOptionsMenu, already sees the new mode.
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0)
		{
			showToast(toast);
		}
	}

	/**
	 * Maps each repeat mode to its icon; unknown modes show repeat-off.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null)
		{
			switch (repeatMode)
			{
				case OFF:
					repeatIndicator.setImageDrawable(getResources()
										.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIndicator.setImageDrawable(getResources()
														.getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIndicator.setImageDrawable(getResources()
														.getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIndicator.setImageDrawable(getResources()
														.getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service and the activity list, updates the icon, and persists
	 * the mode under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0)
		{
			showToast(toast);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when playback is running and the
	 * service holds this activity's list; in every other case play shows.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean playingPlaylist = isPlaying && isPlayingPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playingPlaylist)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playingPlaylist)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache
	 * service's path for that URI exists.
	 */
	boolean isCached(String uri)
	{
		return audioCacheService != null
		 && uri != null
		 && uri.length() > 0
		 && new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null string is never new. Any other string is new unless it equals the last stream value
	 * recorded in lastBadHtml.
	 */
	boolean isNewHtml(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Starts playback of one track. It marks the track current in the activity list, hands that
	 * list to the service with auto-resume off, and sends the play action with the index. The
	 * adapter must already be set, since the item is taken from it.
	 */
	void playTrack(int index)
	{
		Playlist p = playlist;
		if (p != null)
		{
			p.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(p);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached title view makes updateSeekBar put the service's title back
				// into it.
				trackTitleView = null;
				// When not yet bound, the bind is made here and the seek bar waits for the
				// connection; when bound, it is refreshed at once.
				if (!serviceBound)
				{
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else
				{
					updateSeekBar();
				}
			}
		}
	}

	// Hands the loaded playlist to the service, keeping the service's current track when it holds the same list.
	private void syncServicePlaylist(Playlist newPlaylist)
	{
		// Without a service or a new list nothing changes, and the service keeps whatever list it
		// has.
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// When the service list is the activity's own list, no index remapping is needed
				// and only the player state is copied.
				if (!servicePlaylist.isSameInstance(playlist))
				{
					// A service holding an unrelated list keeps it; returning here also skips the
					// setPlaylist call below.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					// Carries the playing track over to the new list by position. If the item at
					// the old index no longer matches the playing item, it is looked up by item
					// and then by URI. For example, track "x.mp3" at index 5 that moved to 7 after
					// expansion fails the check at 5 and is found at 7.
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					if (currentTrackIndex == -1
					 || !AudioItem.isSame(newPlaylist.getItem(currentTrackIndex),
															audioService.getCurrentItem()))
					{
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							currentTrackIndex = newPlaylist.indexOf(audioItem);
							if (currentTrackIndex == -1)
							{
								currentTrackIndex = newPlaylist.indexOf(audioItem.getUri());
							}
						}
						else
						{
							currentTrackIndex = -1;
						}
					}
					// When no match was found (index -1), the new list keeps the current index it
					// already had.
					if (newPlaylist.isValidIndex(currentTrackIndex))
					{
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// The player state is copied whether or not the track was remapped, so the list
				// rows show the service's state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

    /**
     * Ignores null or empty text and reuses one Toast created on first use.
     */
    private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}

	/**
	 * Gives the display name of a RingtoneManager sound type for messages. Any other type throws
	 * IllegalArgumentException, so callers pass only the three constants.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		String typeName = null;

		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return typeName;
	}

	final void setCurrentTime(String time)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager to rebuild the list from the track resource arrays and save the
	 * result as JSON. The spinner shows until the PLAYLIST_EXPANDED or error broadcast arrives.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.action.EXPAND", null,
									getApplicationContext(), Audio85723_PlaylistManager.class);
		// The list settings do not travel in the intent. They are placed in the manager's static
		// slot before the service starts, and the intent carries only resource ids and the file
		// name.
		Playlist playlist = new PlaylistExpander(this)
						.setName("Audio85723/playlist_513932_530702_85723")
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();

		
		if (playlist != null)
		{
			Audio85723_PlaylistManager.setPlaylist(playlist);

			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85723_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85723_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85723_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85723_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85723_playlist.json");
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	/**
	 * Also records the text in statusText so it survives recreation and can be compared with the
	 * no-track text.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	/**
	 * The stored mode name wins and defaults to OFF. The playlist, the service and then OFF are
	 * consulted only when no preferences object is available.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null)
		{
			Playlist p = playlist;
			AudioService s = audioService;

			if (p != null)
			{
				repeatMode = p.getRepeatMode();
			}
			else if (s != null)
			{
				repeatMode = s.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for the play order: the stored PLAYLIST_MODE name defaults to
	 * SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder playOrder = null;

		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null)
		{
			Playlist p = playlist;
			AudioService s = audioService;

			if (p != null)
			{
				playOrder = p.getPlayOrder();
			}
			else if (s != null)
			{
				playOrder = s.getPlayOrder();
			}
			else
			{
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}

		return playOrder;
	}

	/**
	 * Stores the first visible row and its pixel offset so setSelectionFromTop can put the list
	 * back exactly. For example, row 12 scrolled 30 pixels up is stored as index 12, top -30. It
	 * also stores the list's player state and current track.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service exists and holds a list that isSamePlaylist matches to the activity's
	 * list. Most controls and broadcasts act only when this holds.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null
		 && playlist != null
		 && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager is treated as a phone, so only a reported type of PHONE_TYPE_NONE
	 * blocks ringtones.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the plain-text share intent. A loaded service track gives its title, unless it is the
	 * no-track text, plus its URI when the item asks for that. Otherwise the activity list's
	 * current item is used. With nothing found, the text names the app.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";

		if (audioService != null && audioService.isTrackLoaded())
		{		
		
			String trackName = audioService.getTrackTitle();
			if (trackName != null
			 && trackName.length() > 0
			 && !trackName.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, trackName);
			}

			AudioItem ai = audioService.getCurrentItem();
			if (ai != null
			 && ai.shouldShareUri())
			{
				if (shareText.length() > 0)
				{
					shareText += " ";
				}
				shareText += ai.getUri();
			}
		}
		else
		{
			Playlist p = playlist;
			if (p != null && p.getCurrentIndex() != -1)
			{
				shareText = buildNowPlayingText(p.getCurrentItem());
			}
		}
		if (shareText.length() == 0)
		{
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, playerType));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * With no refresh item yet, the request is remembered in progressPending for
	 * onCreateOptionsMenu.
	 */
	private void showProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	final void hideProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Re-finds the seek bar on each call and enables it only while the service plays this
	 * activity's list. The maximum is the track length; a position or duration of -1 shows "0:00".
	 * While playing, the position updater is scheduled one second later.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			AudioService s = audioService;
			if (s != null
			&& isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (s.isTrackLoaded())
				{
					seekBar.setMax(s.getDuration());
					// The title is filled from the service only when playTrack or onStop has
					// dropped the cached view.
					if (trackTitleView == null)
					{
						setTrackTitle(s.getTrackTitle());
					}
					int position = s.getCurrentPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = s.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}
					if (s.isPlaying())
					{
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				// A fresh listener is installed on each call, replacing any earlier one.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(s.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Places the current list in the manager's static slot and sends SAVE; the manager answers
	 * with PLAYLIST_SAVED.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.action.SAVE", null, this,
									Audio85723_PlaylistManager.class);
		saveIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85723_playlist.json");
		Audio85723_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The ad manager gets the instance-state callback before the activity finishes through super.
	 */
	@Override
	public void onBackPressed()
	{
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}
	/**
	 * The play button sends the activity list's current index (0 without a list) with player type
	 * 0. Pause and stop are sent only when the service is bound.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();

			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// When the service plays this list it moves to the previous track. Otherwise only
				// the activity list's current index moves and the rows are redrawn, without
				// starting playback.
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other order becomes
				// SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				switch (repeatMode)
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
	 * The item id holds the adapter position and the group id picks the action. Groups 1 to 4 set
	 * sounds or share, 6 shows track info, 11 to 13 download or cancel, 14 and 15 play, 16 to 18
	 * pause, stop or restart the current track, and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		boolean handled = false;
		int index = menuItem.getItemId();

		if (index != -1)
		{
			// Adds listOffset to turn the adapter position stored by onCreateContextMenu into a
			// playlist index.
			index += listOffset;
			switch (menuItem.getGroupId())
			{
				case 1:
					if (ringtoneEnabled)
					{
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;

				case 2:
					if (notificationEnabled)
					{
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;

				case 3:
					if (alarmEnabled)
					{
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;

				case 4:
					if (shareEnabled)
					{
						Intent intent = null;
						Playlist p = playlist;
						if (p != null)
						{
							AudioItem ai = p.getItem(index);
							if (ai != null)
							{
								String shareText = buildNowPlayingText(ai);
								if (shareText.length() == 0)
								{
									shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, playerType));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
																		Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					handled = true;
					break;

				case 11:
					if (playlist != null)
					{
						AudioItem ai = playlist.getItem(index);
						// Only cacheable items that are not live streams are downloaded. With the
						// cache service bound the call is direct; otherwise a DOWNLOAD intent is
						// sent with AUTOPLAY true, and AudioCacheServiceReceiver plays the track
						// when the resulting broadcast carries that flag.
						if (ai != null && ai.isCacheable() && !ai.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(ai.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", ai.getUri());
								intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					handled = true;
					break;

				case 12:
					if (playlist != null)
					{
						AudioItem ai = playlist.getItem(index);
						if (ai != null && ai.isCacheable() && !ai.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(ai.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", ai.getUri());
								intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					handled = true;
					break;

				case 13:
					// Cancelling a download needs the bound cache service. Without it the
					// request is dropped.
					if (playlist != null && audioCacheService != null)
					{
						AudioItem ai = playlist.getItem(index);
						if (ai != null)
						{
							audioCacheService.cancelDownload(ai.getUri());
						}
					}
					handled = true;
					break;

				case 14:
					playTrack(index);
					handled = true;
					break;

				case 15:
					playTrack(index);
					handled = true;
					break;

				case 16:
					{
						Playlist p = playlist;
						AudioService s = audioService;
						if (s != null && p != null)
						{
							boolean isCurrentPlaylist = p.isSamePlaylist(s.getPlaylist());
							// Pause, stop and restart act only on the track that is current in a
							// list the service is playing; other rows are ignored.
							if (isCurrentPlaylist && p.isCurrentIndex(index))
							{
								s.updatePlaylist();
								s.setAutoResume(false);
								startService(new Intent(s.getPauseAction(), null, this, s.getClass()));
							}
						}
					}
					handled = true;
					break;

				case 17:
					{
						Playlist p = playlist;
						AudioService s = audioService;
						if (s != null && p != null)
						{
							boolean isCurrentPlaylist = p.isSamePlaylist(s.getPlaylist());
							if (isCurrentPlaylist && p.isCurrentIndex(index))
							{
								s.updatePlaylist();
								s.setAutoResume(false);
								startService(new Intent(s.getStopAction(), null, this, s.getClass()));
							}
						}
					}
					handled = true;
					break;

				case 18:
					{
						Playlist p = playlist;
						AudioService s = audioService;
						boolean needUpdate = false;

						if (s != null && p != null)
						{
							boolean isCurrentPlaylist = p.isSamePlaylist(s.getPlaylist());
							if (isCurrentPlaylist && p.isCurrentIndex(index))
							{
								s.updatePlaylist();
								s.setAutoResume(false);
								// Restarting seeks to 0 and, when the cache service is bound,
								// resets the stored progress. For a row that is not current, only
								// the stored progress is reset, and rows are redrawn only when
								// something changed.
								s.seekTo(0);
								if (audioCacheService != null)
								{
									audioCacheService.setProgress(p.getUri(index), 0);
								}
								needUpdate = true;
							}
							else if (audioCacheService != null)
							{
								audioCacheService.setProgress(p.getUri(index), 0);
								needUpdate = true;
							}
							if (needUpdate)
							{
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null)
								{
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					handled = true;
					break;

				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							trackInfoItem = audioItem;
							// Dialog 3 is the progress dialog; its onPrepareDialog starts the
							// fetch for trackInfoItem.
							showDialog(3);
						}
					}
					handled = true;
					break;

				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCached(audioItem.getUri());
							}
							else
							{
								Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;

				default:
					handled = super.onContextItemSelected(menuItem);
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(menuItem);
		}

		return handled;
	}

	/**
	 * Inflates the list and the control bar, wires the buttons, restores dialog and progress state
	 * from the bundle, then gets the playlist by one of three paths: load the saved JSON, build
	 * from resources, or wait for a load already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of View.NO_ID lets the inflated controls keep the id from their own
			// layout.
			stub.setInflatedId(-1);
			View controls = stub.inflate();

			if (controls != null)
			{
				TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					// If the colour cannot be parsed, the title keeps its default colour.
					try
					{
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					}
					catch (IllegalArgumentException e)
					{
						// ignore
					}
				}
			}
			else
			{
				stub.setVisibility(View.GONE);
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null)
		{
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null)
		{
			repeatButton.setOnClickListener(this);
		}

		if (playerType == -1)
		{
			playerType = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, playerType);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null)
		{
			// A half-transparent dark grey (alpha 0x7f) behind the content.
			frostingBackground.setBackgroundColor(0x7f333333);
		}

		boolean isGettingTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved fetch item or an open info dialog both count as getting track info, which
			// changes the load age below.
			isGettingTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		restoreListPending = false;

		if (!Audio85723_PlaylistManager.isLoading(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
									R.array.Audio85723_track_types,
									R.array.Audio85723_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;

				// The saved list is accepted if it is under one day old (24 * 60 * 60 * 1000 =
				// 86,400,000 ms); while track info is shown or being fetched, 0 is passed instead.
				long maxAge = (!showingTrackInfo && !isGettingTrackInfo)
					?
						24 * 60 * 60 * 1000
					:
						0;
				startPlaylistLoad(maxAge);
			}
			else
			{
				playlist = new PlaylistExpander(this)
					.setName("Audio85723/playlist_513932_530702_85723")
					.loadFromResources(this, R.array.Audio85723_track_files,
							R.array.Audio85723_track_titles,
							R.array.Audio85723_track_descriptions,
							R.array.Audio85723_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();
				restoreListState(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
											R.array.Audio85723_track_types,
											R.array.Audio85723_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio85723_PlaylistManager.isExpanding(this))
			{
				showProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry stores the adapter position as its item id and its action as the group id,
	 * matching onContextItemSelected. Only rows whose index is valid get entries, and the ringtone
	 * entry also needs phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService())
			{
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is About, 2 shows track info, and 3 is the indeterminate progress dialog shown
	 * while info is fetched. Cancelling dialog 3 goes to AudioDownloadCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch (id)
		{
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;

			case 2:
				{
					// The inflated view is kept so onPrepareDialog and onSaveInstanceState can
					// reach its fields and scroll position.
					trackInfoView = LayoutInflater.from(this)
						.inflate(R.layout.audio_track_info, null);
					dialog = new AlertDialog.Builder(this)
									.setTitle(R.string.track_info_dialog_title)
									.setView(trackInfoView)
									.setPositiveButton(android.R.string.ok,
											new AudioOkClickListener(this))
									.setOnCancelListener(new AudioCancelListener(this))
									.create();
				}
				break;

			case 3:
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new AudioDownloadCancelListener(this));
					dialog = progressDialog;
				}
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}
	/**
	 * The share provider gets an intent built at menu creation time. The refresh item stays only
	 * when needRefreshAction is set, and a pending spinner is applied once that item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null)
				{
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Cancels any running info fetch, drops the service and item references, and clears the
	 * frosting view's drawables.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;

		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	/**
	 * Negative indexes are skipped; any other index is passed to playTrack.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int index = position + listOffset;
		if (index >= 0) playTrack(index);
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * The shuffle entries leave handled false, so those items are still passed to ActionBarHelper
	 * and the superclass. Repeat entries act only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		boolean handled = false;

		switch (menuItem.getItemId())
		{
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;

			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.refresh:
				// The scroll position is saved before expanding so restoreListState can put it
				// back when the expanded list arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
		}

		return handled
			||
				ActionBarHelper.handleOptionsItem(this, menuItem)
			 	||
			 	super.onOptionsItemSelected(menuItem);
	}
	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving on every pause keeps the stored scroll position and current track fresh for the
		// next restoreListState.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, fills each info row from the trackInfo fields, hiding its heading, divider and
	 * text when the value is empty. For dialog 3, starts the fetch that suits the item type; its
	 * result reaches loadTrackInfo or a posted runnable.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView;

				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
					if (artistLineView != null) artistLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
					if (artistLineView != null) artistLineView.setVisibility(View.GONE);
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
					if (albumLineView != null) albumLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
					if (albumLineView != null) albumLineView.setVisibility(View.GONE);
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.VISIBLE);
					if (yearLineView != null) yearLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeadingView != null) yearHeadingView.setVisibility(View.GONE);
					if (yearLineView != null) yearLineView.setVisibility(View.GONE);
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
					if (shoutcastLineView != null) shoutcastLineView.setVisibility(View.GONE);
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// The stored scroll offset is applied in a posted runnable, after the
							// text has been laid out.
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
					if (descriptionLineView != null) descriptionLineView.setVisibility(View.GONE);
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null)
			{
				if (audioItem.getType().isLiveStream())
				{
					// A live stream's URI is used as the source for metadata; a value equal to
					// lastBadHtml reports empty info at once instead of fetching again.
					String html = audioItem.getUri();
					if (isNewHtml(html))
					{
						// Hold a reference to the current state
						trackInfoItem = audioItem;

						StreamMetadataListener listener = new StreamMetadataListener(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { html });
					}
					else
					{
						loadTrackInfo(audioItem, TrackInfo2.empty());
					}

				}
				else
				{
					// Hold a reference to the current state
					trackInfoItem = audioItem;

					TrackTagsListener listener = new TrackTagsListener(this, audioItem);
					// Bundled assets are read from the playlist folder when one is set, for
					// example folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
					if (audioItem.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						try
						{
							String filePath = audioItem.getUri();
							String folderPath = playlist != null ? playlist.getFolder() : null;
							if (folderPath != null && !"".equals(folderPath))
							{
								filePath = folderPath + "/" + filePath;
							}
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(filePath);
							task.execute(new AssetFileDescriptor[] { assetFileDescriptor });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new TrackInfoFailedRunnable(this, audioItem));
							}
						}
					}
					else
					{
						NetworkInfoTask task = new NetworkInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else if (handler != null)
			{
				handler.post(new TrackInfoMissingRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null)
		{
			SubMenu submenu = shuffleItem.getSubMenu();
			if (submenu != null)
			{
				MenuItem enabledItem = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
									?
										R.id.shuffle_mode_off
									:
										R.id.shuffle_mode_on);
				if (enabledItem != null)
				{
					enabledItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null)
		{
			SubMenu submenu = repeatItem.getSubMenu();
			if (submenu != null)
			{
				int id = 0;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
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
						break;
				}
				MenuItem enabledItem = submenu.findItem(id);
				if (enabledItem != null)
				{
					enabledItem.setChecked(true);
				}

			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return to the activity, an expanded list is expanded again and a saved list is reloaded
	 * if under one day old.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable)
		{
			PlaylistStatus status = Audio85723_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				long maxAge = 24 * 60 * 60 * 1000;
				startPlaylistLoad(maxAge);
			}
		}
	}

	/**
	 * Keeps the list state for onResume, which applies it after the list exists.
	 */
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
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read. The scroll
	 * offset of the info dialog is captured only while it is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with the START action only when neither bound nor pending. It then
	 * binds the cache service, registers the four receivers and refreshes the seek bar. onStop
	 * undoes each of these.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), playerType);

		// The player type preference is read on each start so a change made elsewhere takes
		// effect.
		streamMode = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio85723$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio85723$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio85723$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new Audio85723$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable list, cancels the cache task, unbinds both services, unregisters every
	 * receiver and drops cached views, so the next onStart starts from scratch.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		// The playlist is saved on stop unless a load or a save is already running, so a save never
		// overlaps either.
		if (playlistExpandable && !Audio85723_PlaylistManager.isLoading(this) && !Audio85723_PlaylistManager.isSaving(this))
		{
			savePlaylist();
		}
		if (cacheUpdateTask != null)
		{
			cacheUpdateTask.cancel(true);
			cacheUpdateTask = null;
		}

		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		hideProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Plays a track when a download or cache-hit broadcast names a URI that is in the current
	 * list.
	 */
	public static class Audio85723$AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Audio85723 activity;

		public Audio85723$AudioCacheServiceReceiver(Audio85723 audio85723)
		{
			activity = audio85723;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A track downloaded (or already cached) for "download and play" is played if it is
			// in this list.
			String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
			if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false)
			 && activity.playlist != null && activity.playlist.indexOf(uri) != -1)
			{
				activity.playTrack(activity.playlist.indexOf(uri));
			}
		}
	}
	/**
	 * Relays service broadcasts to the controls, but only while the service is playing this
	 * activity's list; broadcasts about other lists are ignored.
	 */
	public static class Audio85723$AudioServiceReceiver extends BroadcastReceiver
	{
		final Audio85723 activity;

		public Audio85723$AudioServiceReceiver(Audio85723 audio85723)
		{
			activity = audio85723;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (activity.isPlayingPlaylist())
			{
				if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action))
				{
					String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
					// The extra holds a PlaybackState constant name, which valueOf turns back into
					// the enum.
					PlaybackState state = PlaybackState.valueOf(stateName);
					switch (state)
					{
						case Preparing:
							if (activity.audioService != null)
							{
								activity.setTrackTitle(activity.audioService.getTrackTitle());
							}
							activity.updatePlayPauseButtons(true);
							if (activity.progressTimer != null
							 && activity.currentTimeView != null)
							{
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							if (activity.seekBar != null)
							{
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;

						// Pausing starts the progress timer, and playing, preparing or stopping
						// stops it again.
						case Paused:
							activity.updatePlayPauseButtons(false);
							if (activity.progressTimer != null)
							{
								activity.progressTimer.start();
							}
							break;

						// Playing re-runs updateSeekBar, which resets the maximum and schedules
						// the position updates.
						case Playing:
							activity.updateSeekBar();
							activity.updatePlayPauseButtons(true);
							if (activity.progressTimer != null
							 && activity.currentTimeView != null)
							{
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
							break;

						case Stopped:
							if (activity.seekBar == null)
							{
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null)
							{
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							activity.updatePlayPauseButtons(false);
							if (activity.progressTimer != null
							 && activity.currentTimeView != null)
							{
								activity.progressTimer.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
	
							// On stop the title is cleared, unless it already shows the no-track
							// text.
							if (activity.statusText != null
							 && !activity.statusText.equals(activity.getString(R.string.no_track)))
							{
								activity.setTrackTitle("");
							}
							break;

						default:
							break;
					}
					// Rows are redrawn after any state change so each row shows the new state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action))
				{
					if (activity.seekBar != null)
					{
						int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setCurrentTime(TimeFormatter.format(position));
					}
				}
				else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String npText = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
					// Empty text is replaced by the no-track text. While stopped, real text is
					// blanked when the title is not already the no-track text.
					if (npText == null || npText.length() == 0)
					{
						npText = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null
						  && activity.audioService.getState() == PlaybackState.Stopped)
					{
						if (activity.statusText != null
						 && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							npText = "";
						}
					}
					activity.setTrackTitle(npText);
				}
				else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action))
				{
					String message = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
					if (message != null)
					{
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Turns playlist manager broadcasts into list updates: a loaded or expanded list replaces the
	 * activity's list, a missing saved list triggers an expansion, and an expansion error hides
	 * the spinner.
	 */
	public static class Audio85723$PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Audio85723 activity;

		public Audio85723$PlaylistManagerReceiver(Audio85723 audio85723)
		{
			activity = audio85723;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean activeServicePlaylist = false;

			String action = intent.getAction();
			if ("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed before the playlist field is replaced, so it compares the service with
				// the old list. It is true when the service has no list or holds the one being
				// replaced.
				activeServicePlaylist = activity.audioService != null
									 && (activity.audioService.getPlaylist() == null
									  || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				// The stored modes override whatever the loaded list carried, so the user's
				// shuffle and repeat choices persist across reloads.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio85723_PlaylistManager.getPlaylist();
				if (newPlaylist != null)
				{
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.restoreListState(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					// The loaded list is saved again right away; the expanded path below skips
					// this because the expand request already asked for saving.
					activity.savePlaylist();

					if (activeServicePlaylist)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
					activity.updateSeekBar();
					// If the service is paused on this list, the timer is restarted to match what
					// the Paused broadcast would have done.
					if (activity.audioService != null
					 && activity.isPlayingPlaylist()
					 && activity.audioService.getState() == PlaybackState.Paused)
					{
						if (activity.progressTimer != null)
						{
							activity.progressTimer.start();
						}
					}
				}
			}
			else if ("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				activity.expandPlaylist();
			}
			else if ("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				activeServicePlaylist = activity.audioService != null
									 && (activity.audioService.getPlaylist() == null
									  || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playlistMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio85723_PlaylistManager.getPlaylist();
				if (newPlaylist != null)
				{
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playlistMode);
					activity.syncServicePlaylist(activity.playlist);
					activity.restoreListState(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					if (activeServicePlaylist)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				}

				// The spinner is hidden even when the manager's slot held no list.
				activity.hideProgress();
			}
			else if ("com.braladex.fullholybibleniv.Audio85723.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String statusName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
				if (statusName != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					// Only ERROR_EXPANDING changes anything; other statuses are ignored.
					switch (status)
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
	 * Registered in onStart for the ringtone-set and error broadcasts from SetRingtoneService.
	 */
	public static class Audio85723$SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio85723 activity;

		public Audio85723$SetRingtoneReceiver(Audio85723 audio85723)
		{
			activity = audio85723;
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
}
