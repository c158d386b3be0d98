/*
 * Runs the list screen for one bundled audio playlist. The list is either built at once from
 * resource arrays or, when those arrays mark it expandable, loaded, expanded and saved by
 * Audio85678_PlaylistManager through intents whose results come back as broadcasts. Taps, menu
 * items and context-menu actions hand the activity's Playlist to the bound AudioService and send
 * it play, pause, stop, next or previous intents. Four receivers, registered in onStart and
 * removed in onStop, carry state back into the seek bar, buttons, title and rows. Shuffle and
 * repeat live in a shared preferences file, and scroll position in the activity's own preferences.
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
 * List activity for one bundled audio playlist: it binds to AudioService for playback, talks to
 * the playlist manager service through intents and broadcasts, and keeps list position, shuffle
 * and repeat settings across restarts.
 */
public class Audio85678 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean firstRunFlag = true;
	/**
	 * One helper shared by all instances. With the "classic" key, onCreate asks it whether the
	 * action bar's home button should act as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * Dialog ids for the managed-dialog calls. onCreateDialog builds each dialog, and
	 * onPrepareDialog fills SHOW_TRACK_INFO and starts the fetch for GETTING_TRACK_INFO each time
	 * it is shown.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_SHOW_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu groups
	private static final int MENU_RINGTONE = 1;
	/**
	 * Each value is used as a menu item's group id, while the item id holds the list position, so
	 * onContextItemSelected can switch on the group alone.
	 */
	private static final int MENU_NOTIFICATION_SOUND = 2;
	private static final int MENU_ALARM_SOUND = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_DOWNLOAD = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY_NOW = 14;
	private static final int MENU_PLAY = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESET_POSITION = 18;
	private static final int MENU_DELETE_CACHED = 19;

	// One day
	private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

	// Background colour of the frosting view, 0x7F333333
	private static final int FROSTING_COLOR = 2134061875;

	/**
	 * Registered in onStart only while null, then unregistered and cleared in onStop, so each
	 * visible period has exactly one registration.
	 */
	private Audio85678$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheRefreshTask9 refreshTask;

	/*
	 * 	Track info dialog
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog. onSaveInstanceState reads it from the dialog's
	 * scroll view, and onCreate restores it from TrackInfoScrollY, or 0 when the key is absent.
	 */
	int trackInfoScrollY;
	/**
	 * Texts for the track info dialog. setTrackInfo writes them, onPrepareDialog shows each one
	 * only when it is non-empty, and all six survive rotation in the saved state.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
		trackInfoDescription;
	/**
	 * The item whose info is being fetched. MENU_TRACK_INFO sets it before showing the progress
	 * dialog, onPrepareDialog reads it, and showTrackInfo or a failure clears it, so a non-null
	 * value means a fetch is pending.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running metadata task, kept so onDestroy can cancel it. It is cleared when results reach
	 * showTrackInfo or when the asset open fails.
	 */
	TrackInfoTask metadataTask;
	/**
	 * Holds the URI of the last live stream whose metadata was fetched; isNewUri compares against
	 * it, and it survives rotation under the "LastBad7Html" key.
	 */
	volatile String lastMetadataHtml;

	/**
	 * Whether the resource arrays describe a list that the manager must expand. It decides the
	 * refresh action, reloading in onRestart and saving in onStop, and it is saved across
	 * rotation.
	 */
	private boolean playlistIsExpandable;
	/**
	 * One-shot request to start track 0 the next time refreshList sees a playlist. onCreate resets
	 * it to false, and refreshList clears it after the check.
	 */
	boolean playWhenLoaded;

	/*
	 * 	Rotation handling
	 */
	private boolean configChanging;
	/**
	 * List view state taken in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable savedListState;
	/**
	 * The refresh action found in onCreateOptionsMenu. It is null before the menu is built or when
	 * the list is not expandable.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a progress request made before refreshMenuItem existed. onCreateOptionsMenu shows
	 * the progress at that point, and the flag survives rotation under
	 * StartProgressWhenActionReady.
	 */
	private boolean progressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; it is true only for expandable lists.
	 */
	private boolean needRefreshAction;

	/**
	 * True while the track info dialog is meant to be visible; onPrepareDialog fills the dialog
	 * only when it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Offset from a list position to a playlist index. With 0, the row at position 3 is playlist
	 * index 3.
	 */
	private int listOffset;
	/**
	 * The activity's own track list. It is null until it is built or a load from the manager
	 * arrives, so most handlers check it and show error_no_playlist when it is missing.
	 */
	Playlist playlist;
	CacheRefreshTask9 cacheRequest;

	/*
	 * 	GUI
	 */
	SeekBar seekBar;
	/**
	 * These views are looked up lazily by their setters, so layouts without them are tolerated and
	 * onStop can drop the references.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * The last text given to setTrackTitle, kept even when there is no title view. The receiver
	 * compares it with no_track, and it is restored from StatusText.
	 */
	String statusText;
	/**
	 * Service reference used by nearly every handler. It stays null until the connection object
	 * supplies it, and onDestroy clears it.
	 */
	AudioService audioService;
	private Audio85678$AudioServiceReceiver audioServiceReceiver;
	/**
	 * onStop unbinds the cache service and clears this flag only when it is true.
	 */
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio85678$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85678$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * -1 means not read yet; onCreate fills it from ActionBarHelper once per instance.
	 */
	int themeStyle = -1;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;

	/**
	 * serviceBound marks a live connection, and bindRequested marks a bind call already made.
	 * onStart and playTrack bind only when these flags allow it, and onStop clears both together.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Feature switches, all starting true. They are checked both when menu items are added and
	 * again when those items are handled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareItemEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean sliderTracking = false;

	/**
	 * Created on the main thread along with the activity, so runnables posted to it run on the
	 * main thread even when posted from a task callback.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Built once per instance because bindService and unbindService must receive the same
	 * connection object.
	 */
	private ServiceConnection serviceConnection =
		new AudioServiceConnection9(this);

	private ServiceConnection cacheServiceConnection =
		new AudioCacheServiceConnection4(this);

	boolean blinkOn;
	/**
	 * Blinks the elapsed time while playback is paused; startTimeBlink and stopTimeBlink control
	 * it.
	 */
	ProgressIndicator timeIndicator =
		new ProgressIndicator(new BlinkRunnable12(this));

	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while audio plays.
	 */
	Runnable seekBarUpdater =
		new ProgressUpdateRunnable7(this);

	/**
	 * @return The "listening to" text for sharing the given item.
	 */
	private String getShareText(final AudioItem item)
	{
		// Example: title T with artist A, no album and year Y gives "T (A, Y)"; with only an album
		// B it gives "T (B)". When shouldShareUri is true, the URI follows after a space.
		String text;
		if (item != null)
		{
			text = item.getTitle();
			if (text != null && text.length() > 0)
			{
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear)
				{
					String details = text + " (";
					if (hasArtist)
					{
						details = details + artist;
						if (hasAlbum)
						{
							details = details + ", " + album;
						}
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasAlbum)
					{
						details = details + album;
						if (hasYear)
						{
							details = details + ", " + year;
						}
					}
					else if (hasYear)
					{
						details = details + year;
					}
					text = details + ")";
				}

				if (item.shouldShareUri())
				{
					if (text.length() > 0)
					{
						text = text + " ";
					}
					text = text + item.getUri();
				}
			}
			else
			{
				// With no title, the URI alone is shared, or an empty text when there is no URI
				// either.
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0)
				{
					text = item.getUri();
				}
				else
				{
					text = "";
				}
			}
		}
		else
		{
			text = "";
		}
		// Every branch, including the empty one, is wrapped in the listening_to format string with
		// the text as its argument.
		return getString(R.string.listening_to, text);
	}

	/**
	 * The copy is done by SetRingtoneService, so this only checks preconditions: mounted external
	 * storage, a loaded playlist, a valid index, a non-live item, and phone service when the type
	 * is a ringtone. Every failure ends in a toast instead.
	 */
	private void setAsRingtone(final int position, final int ringtoneType)
	{
		// The literal equals Environment.MEDIA_MOUNTED. Any other storage state, including
		// read-only, ends in the no-external-storage toast.
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem element = null;
				// An index outside the playlist leaves element null, which leads to the
				// could-not-get-item toast rather than an exception.
				if (playlist.isValidIndex(position))
				{
					element = playlist.getItem(position);
				}

				if (element != null)
				{
					// Live streams are refused before the phone check, whatever the ringtone type.
					if (element.getType().isLiveStream())
					{
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// A device with no telephony can still use a track as a notification or
						// alarm sound; only TYPE_RINGTONE needs phone service.
						if (hasPhoneService()
							|| ringtoneType != RingtoneManager.TYPE_RINGTONE)
						{
							final Intent intent =
								new Intent(this, SetRingtoneService.class);
							intent.putExtra(
									"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
									element);
							intent.putExtra(
									"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
						else
						{
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the PlaylistManager service to load the saved playlist.
	 */
	private void loadPlaylist(final long maxAgeMillis)
	{
		final Intent i =
				new Intent("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.action.LOAD", null,
						this, Audio85678_PlaylistManager.class);
		// The file name matches the one that savePlaylist and expandPlaylist send, so load, save
		// and expand all work on the same stored list.
		i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85678_playlist.json");
		// The age limit is passed through unchanged. onCreate sends 0 while track info was showing
		// or pending and the one-day limit otherwise; onRestart always sends one day.
		i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(i);
	}

	/**
	 * Creates the adapter on first use and later only swaps its playlist, so the ListView keeps
	 * the same adapter instance. It then restores the scroll position saved by saveListPosition.
	 */
	final void refreshList(final ListView listView)
	{
		if (listView != null)
		{
			// Only the first call creates an adapter; later calls keep the ListView's adapter and
			// give it the new list.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85678));
			}
			else
			{
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			final SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
			if (p != null)
			{
				// Both values default to 0, so before saveListPosition has run the list opens at
				// its top.
				final int listIndex = p.getInt("listIndex", 0);
				final int listTop = p.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// playWhenLoaded is a one-shot flag: it is cleared whether or not playback starts.
			// Track 0 starts only when the service is idle, or paused while holding a different
			// playlist.
			if (playWhenLoaded && playlist != null && audioService != null)
			{
				final boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// The condition reads idle || (paused && !samePlaylist). A service that is paused
				// on this same list, or playing anything, is left alone; a service paused on
				// another list is switched to track 0 of this one.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist)
				{
					playTrack(0);
				}
				playWhenLoaded = false;
			}
		}
	}

	/**
	 * Artist, album and year are always cleared here, so the dialog hides those rows. The stream
	 * statistics block is built only when info is real data and not the none() placeholder.
	 */
	final void setTrackInfo(final AudioItem item, final TrackInfo2 info)
	{
		// empty() is compared by identity, so only that exact instance counts as having no data;
		// any other non-null info takes the first branch.
		if (info != null && info != TrackInfo2.empty())
		{
			final String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				// Example: item title "Station" and song title "Song" give "Station", two line
				// separators, then "Song". An empty song title leaves just "Station".
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else
			{
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description always comes from the item, whether or not metadata was found.
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending task state before posting, so a later dialog preparation does not treat
	 * this fetch as still running.
	 */
	final void showTrackInfo(final AudioItem item, final TrackInfo2 info)
	{
		metadataTask = null;
		trackInfoItem = null;
		if (uiHandler != null)
		{
			// The dialog work is posted through uiHandler, so this can be called from a task's
			// callback and the views are still touched on the main thread.
			uiHandler.post(new Audio85678StartPlaybackRunnable(this, item, info));
		}
	}

	/**
	 * The icon view is looked up on every call. Any order other than SHUFFLE, including
	 * SEQUENTIAL, shows the off icon.
	 */
	final void updateShuffleIndicator(final PlayOrder mode)
	{
		final ImageView iv =
				(ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * The activity's list and the service's list are shuffled separately. The service's list is
	 * not shuffled again when it holds the same tracks, because the shared tracks were already
	 * shuffled through the activity's list.
	 */
	private void setPlayOrder(final PlayOrder mode, final String toastMessage)
	{
		if (playlist != null)
		{
			// The order is stored on the activity's list even when another list is playing, so a
			// later playTrack hands the service a list that is already in the chosen order.
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist activeTracks;
		// The service's current list may be this activity's own list or a different one; both
		// cases go through the block below.
		if (audioService != null)
		{
			activeTracks = audioService.getPlaylist();
		}
		else
		{
			activeTracks = null;
		}
		if (activeTracks != null)
		{
			activeTracks.setPlayOrder(mode);
			// The service's list is shuffled here only if it does not share this activity's tracks
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !activeTracks.hasSameOrder(playlist) : true))
			{
				activeTracks.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		// Saved in the shared "AudioActivity" preferences file, which getPlaylistMode reads first,
		// so the choice outlives both the playlist and the service.
		final SharedPreferences p = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (p != null)
		{
			final SharedPreferences.Editor ed = p.edit();
			if (ed != null)
			{
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}

		// Menu callers pass null, so no toast appears; the shuffle and repeat boxes pass a
		// message.
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * Same lazy lookup as the shuffle indicator; an unexpected mode falls back to the off icon.
	 */
	final void updateRepeatIndicator(final RepeatMode mode)
	{
		final ImageView iv =
				(ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null)
		{
			switch (mode)
			{
				case OFF:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the indicator, audio service and playlist objects.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toastMessage)
	{
		// Unlike play order, repeat is set on the service itself rather than on its current list,
		// and nothing is reordered.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		// Same preferences file and key that getRepeatMode reads back.
		final SharedPreferences p = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (p != null)
		{
			final SharedPreferences.Editor ed = p.edit();
			if (ed != null)
			{
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	/**
	 * The pause button shows only while playing and the service holds this activity's playlist;
	 * otherwise play shows, even if some other list is playing.
	 */
	final void updatePlayPauseButtons(final boolean playing)
	{
		boolean isThisPlaylist =
				playing && isActivePlaylist();

		// Both buttons are looked up once and cached, so later calls only change visibility.
		// Whenever both exist they are set opposite to each other.
		if (playButton == null)
		{
			playButton =
					(ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isThisPlaylist)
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
			pauseButton =
					(ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isThisPlaylist)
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
	 * @return True if the URI has already been downloaded to the audio cache.
	 */
	final boolean isCached(final String uri)
	{
		// The test is only whether the mapped cache file exists. An unbound cache service or an
		// empty URI gives false without touching the disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * @param newUri
	 *           A URI to check for equality.
	 * @return True if the URI is different than mLastBad7Html (which starts out as
	 *         null)
	 */
	final boolean isNewUri(final String newUri)
	{
		// A null URI is never new, so a live item without a URI gets no fetch.
		return newUri != null && !newUri.equals(lastMetadataHtml);
	}

	/**
	 * The current index is set on the activity's playlist before it is handed to the service, so
	 * the service starts from the chosen track. Nothing is sent when the adapter has no item at
	 * that position or the service is not bound.
	 */
	final void playTrack(final int position)
	{
		if (playlist != null)
		{
			// The chosen index is set on the activity's list before anything is sent, so it stays
			// set even when no service is bound yet.
			playlist.setCurrentIndex(position);
		}

		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null)
		{
			// The list is handed over and updatePlaylist is called before the play intent goes
			// out, so the service starts from the index set above. setAutoResume(false) also comes
			// before the intent.
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);

			Intent i =
					new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
			// The index also travels in the intent under TRACK_INDEX, the same key the play button
			// uses.
			i.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", position);

			startService(i);

			// Requery as to what is playing
			trackTitleView = null;

			// The play intent doubles as the bind intent when no bind is active yet; onStop resets
			// bindRequested when it unbinds.
			if (!serviceBound)
			{
				bindRequested = true;
				// BIND_AUTO_CREATE creates the service if needed. Until the connection reports
				// back, bindRequested stops onStart from binding again.
				bindService(i, serviceConnection, BIND_AUTO_CREATE);
			}
			else
			// Bound already
			{
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands the new playlist to the service, keeping the service's current track
	 * selected in it when the service was playing an equivalent list.
	 */
	final void syncServicePlaylist(final Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			final Playlist currentTracks = audioService.getPlaylist();
			if (currentTracks != null)
			{
				// When the service already holds the activity's current list object, the index
				// search is skipped and only the state copy and hand-over run.
				if (!currentTracks.isSameInstance(playlist))
				{
					// A list with other tracks is never pushed to the service; the method returns
					// before making any change.
					if (!currentTracks.isSamePlaylist(newPlaylist))
					{
						return;
					}
					int index = currentTracks.getCurrentIndex();

					// Is the current track at the same place in the new playlist?
					if (index == -1 || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						// It is not; look it up by item first, then by URI
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
							{
								// The URI lookup finds the track even when the item objects differ
								// but point to the same URI.
								index = newPlaylist.indexOf(currentItem.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}

					// -1 is not a valid index, so when the track is not found the new list keeps
					// its own current index.
					if (newPlaylist.isValidIndex(index))
					{
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the state lets the new list show the same playing or paused marker as
				// the list it replaces.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * A single Toast is reused so rapid taps replace the text instead of queuing several toasts.
	 */
	private void showToast(final String text)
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

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int ringtoneType)
	{
		String name;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	private void setTotalTime(final String text)
	{
		// Lazy lookup like the other view setters; a missing view is ignored.
		if (timeTotalView == null)
		{
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
		{
			timeTotalView.setText(text);
		}
	}

	final void setCurrentTime(final String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	/**
	 * The built list is parked in the manager's static slot before the EXPAND intent goes out,
	 * because the intent carries only resource ids and the file name. The result comes back as a
	 * PLAYLIST_EXPANDED broadcast.
	 */
	final void expandPlaylist()
	{
		final Intent i =
				new Intent("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.action.EXPAND", null,
						getApplicationContext(),
						Audio85678_PlaylistManager.class);

		// The list is built with the saved shuffle and repeat modes and with this class as owner,
		// so the expanded result starts in the modes the user chose.
		Playlist p =
				new PlaylistExpander(this).setName("Audio85678/playlist_513932_530702_85678")
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

		if (p != null)
		{
			Audio85678_PlaylistManager.setLoadedPlaylist(p);
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio85678_track_files);
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio85678_track_titles);
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio85678_track_descriptions);
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio85678_track_types);
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					"Audio85678_playlist.json");
			// With this flag, the manager saves the result to the same file that loadPlaylist
			// reads.
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			// Progress shows now or, if the menu does not exist yet, once onCreateOptionsMenu
			// runs.
			showRefreshProgress();
		}
		else
		// Could not expand, just use default
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// The list shown is whatever playlist the activity already holds, which may be null.
			refreshList(getListView());
		}
	}

	/**
	 * @param title
	 *           The text to display as the track title.
	 */
	final void setTrackTitle(final String title)
	{
		// statusText is updated even without a view, so the title can still be saved and compared.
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
	 * Gets the repeat mode from the preferences, the playlist or the service.
	 * 
	 * @return The repeat mode
	 */
	final RepeatMode getRepeatMode()
	{
		// The stored preference takes priority; the playlist and the service are consulted only
		// when no preferences are available. An unknown stored name makes valueOf throw
		// IllegalArgumentException.
		RepeatMode m = null;

		SharedPreferences p =
				getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (p != null)
		{
			// The mode is stored under its enum name, as setRepeatMode writes it; a missing key
			// reads as OFF.
			String name = p.getString("REPEAT_MODE", RepeatMode.OFF.name());
			m = RepeatMode.valueOf(name);
		}

		if (m == null)
		{
			if (playlist != null)
			{
				m = playlist.getRepeatMode();
			}
			else
			{
				if (audioService != null)
				{
					m = audioService.getRepeatMode();
				}
				else
				{
					m = RepeatMode.OFF;
				}
			}
		}

		return m;
	}

	/**
	 * @return The playlist mode for the active track list.
	 */
	final PlayOrder getPlaylistMode()
	{
		// Same lookup order as getRepeatMode, defaulting to SEQUENTIAL; an unknown stored name
		// makes valueOf throw.
		PlayOrder m = null;

		final SharedPreferences p =
				getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (p != null)
		{
			// A missing key reads as SEQUENTIAL. The shuffle box in onClick and
			// onPrepareOptionsMenu both read the mode through here.
			final String name =
					p.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			m = PlayOrder.valueOf(name);
		}

		if (m == null)
		{
			if (playlist != null)
			{
				m = playlist.getPlayOrder();
			}
			else
			{
				if (audioService != null)
				{
					m = audioService.getPlayOrder();
				}
				else
				{
					m = PlayOrder.SEQUENTIAL;
				}
			}
		}

		return m;
	}

	/**
	 * Saves the first visible row and its pixel offset, which refreshList passes to
	 * setSelectionFromTop, along with the playback state and the current track.
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View first = getListView().getChildAt(0);
		// Example: with row 12 first and scrolled 30 px above the top, 12 and -30 are stored, and
		// setSelectionFromTop(12, -30) puts the list back exactly. An empty list stores 0.
		int listTop = (first == null) ? 0 : first.getTop();

		SharedPreferences p = getPreferences(Context.MODE_PRIVATE);
		if (p != null)
		{
			SharedPreferences.Editor ed = p.edit();
			if (ed != null)
			{
				ed.putInt("listIndex", listIndex);
				ed.putInt("listTop", listTop);

				if (playlist != null)
				{
					// The playlist's state is stored by enum name and its current index as a plain
					// int.
					ed.putString("playerState", playlist.getState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}

	/**
	 * @return True if the selected track list and the 'active' list in the service is
	 *         the same.
	 */
	final boolean isActivePlaylist()
	{
		// The service must exist and isSamePlaylist must match. This check gates next and previous
		// in onClick and the seek bar in updateSeekBar.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	final void stopTimeBlink()
	{
		if (timeIndicator != null && timeCurrentView != null)
		{
			// The elapsed time is forced visible after stopping, so the blink cannot leave it
			// hidden.
			timeIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @return True if the device has phone service and false otherwise (e.g. Wifi
	 *         tablet).
	 */
	private boolean hasPhoneService()
	{
		final TelephonyManager manager =
				(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE gives
		// false.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Uses the service's loaded track when there is one, and otherwise the playlist's current
	 * item. If both give nothing, it falls back to the app name.
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";

		if (audioService != null && audioService.isTrackLoaded())
		{
			String title = audioService.getTrackTitle();
			// The no_track text is left out so that it is not shared as a track title; the URI can
			// still be added below.
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri())
			{
				if (shareText.length() > 0)
				{
					shareText += " ";
				}
				shareText += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			shareText = getShareText(playlist.getCurrentItem());
		}

		// Example: with no track loaded and no current index, shareText stays empty, so the app
		// title for this theme goes into listening_to.
		final String text = shareText.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle))
				: shareText;

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Shows the progress indicator on the refresh action, or remembers to do so once
	 * the action exists.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			// The action view replaces the refresh icon with the indeterminate progress layout;
			// hideRefreshProgress restores the icon by setting it to null.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}

	final void resetSeekBar()
	{
		// Used for Stopped broadcasts; the seek bar's max is left unchanged.
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared even when no item exists, so a menu built later does not
		// start progress.
		progressWhenReady = false;
	}

	/**
	 * The view is looked up again on every call because onStop clears the field. The seek bar is
	 * enabled only when the service is playing this activity's list, and the periodic updater is
	 * scheduled one second ahead only while audio plays.
	 */
	final void updateSeekBar()
	{
		seekBar =
				(SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isActivePlaylist())
			{
				seekBar.setEnabled(true);

				if (audioService.isTrackLoaded())
				{
					// Max and progress use the service's position units, the same numbers that
					// TimeFormatter turns into text.
					seekBar.setMax(audioService.getDuration());

					// Set this in case the playlist just loaded asynchronously
					// even though the service had been started and was playing or paused
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getTrackTitle());
					}

					final int position = audioService.getCurrentPosition();
					// -1 means the service has no position, which shows as 0 and 0:00; a duration
					// of -1 likewise shows 0:00.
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
					final int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalTime(TimeFormatter.format(duration));
					}
					else
					{
						setTotalTime("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new listener is attached on every call, replacing any earlier one.
				seekBar.setOnSeekBarChangeListener(new Audio85678SeekBarListener(this));

				// The buttons follow the service only when this list is active. Otherwise only the
				// seek bar is disabled, and the buttons stay as they were.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Tells the PlaylistManager service to save the playlist.
	 */
	final void savePlaylist()
	{
		final Intent i =
				new Intent("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.action.SAVE", null,
						this, Audio85678_PlaylistManager.class);
		i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85678_playlist.json");
		// The manager reads the list from its static slot, so the slot is filled before
		// startService; expandPlaylist uses the same slot to carry its list.
		Audio85678_PlaylistManager.setLoadedPlaylist(playlist);
		startService(i);
	}

	final void startTimeBlink()
	{
		if (timeIndicator != null)
		{
			timeIndicator.start();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Ad state is saved before the superclass finishes the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view)
	{
		if (view != null)
		{
			final int resId = view.getId();
			if (resId == R.id.play)
			{
				if (audioService != null)
				{
					// Play always hands the activity's list to the service first. That switches
					// the service to this list, at its current index, or at 0 when there is no
					// list.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent i =
							new Intent(audioService.getPlayAction(), null, this,
									audioService.getClass());
					i.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex
							() : 0);
					// Player type 0 is sent, the same value the bind in onStart uses.
					i.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(i);
				}
			}
			else if (resId == R.id.pause)
			{
				// Pause and stop go straight to the service, whatever list it is playing.
				if (audioService != null)
				{
					Intent i =
							new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass());
					startService(i);
				}
			}
			else if (resId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent i =
							new Intent(audioService.getStopAction(), null, this,
									audioService.getClass());
					startService(i);
				}
			}
			else if (resId == R.id.prev)
			{
				// When the service holds a different list, prev and next move only this activity's
				// selection and send nothing to the service.
				if (isActivePlaylist())
				{
					// isActivePlaylist returning true guarantees that audioService is non-null
					// here.
					Intent i =
							new Intent(audioService.getPreviousAction(), null, this,
									audioService.getClass());
					startService(i);
				}
				else
				{
					if (playlist != null)
					{
						// The selection moves only in the activity's list, and
						// notifyDataSetChanged redraws the rows to show it.
						playlist.previous();
						BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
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
			}
			else if (resId == R.id.next)
			{
				// Same playlist?
				if (isActivePlaylist())
				{
					Intent i =
							new Intent(audioService.getNextAction(), null, this,
									audioService.getClass());
					startService(i);
				}
				else
				// Not the same playlist
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter =
								(BaseAdapter) getListAdapter();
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
			}
			else if (resId == R.id.indicator_shuffle_box)
			{
				PlayOrder playOrder =
						getPlaylistMode();
				// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (playOrder == PlayOrder.SEQUENTIAL)
				{
					setPlayOrder(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlayOrder(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (resId == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode =
						getRepeatMode();
				// Each tap moves to the next repeat mode: OFF, then ONE_TRACK, then ALL_TRACKS,
				// then back to OFF.
				switch (repeatMode)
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
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Menu handlers
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		boolean result;
		final int itemId = item.getItemId();
		// Items are added with the list position as their id and the action as their group id, so
		// the group decides the action and listOffset turns the id into a playlist index.
		if (itemId != -1)
		{
			// Example: the row at list position 3 carries item id 3, which becomes playlist index
			// 3 while listOffset is 0.
			final int index = listOffset + itemId;
			switch (item.getGroupId())
			{
				case MENU_RINGTONE:
					if (ringtoneEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case MENU_NOTIFICATION_SOUND:
					if (notificationSoundEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case MENU_ALARM_SOUND:
					if (alarmSoundEnabled)
					{
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case MENU_SHARE:
					if (shareItemEnabled)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							final AudioItem aitem = playlist.getItem(index);
							if (aitem != null)
							{
								final String text = getShareText(aitem);
								// Uses the same fallback to the app title as buildShareIntent.
								final String shareText = text.length() == 0
										? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle))
										: text;
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else
							{
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;
				case MENU_TRACK_INFO:
					if (playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							// The item is parked for onPrepareDialog, which starts the fetch when
							// the progress dialog appears.
							trackInfoItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case MENU_DOWNLOAD_AND_PLAY:
					if (playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream())
						{
							// When the cache service is bound it is called directly; otherwise the
							// same request is sent as a DOWNLOAD intent, which also starts the
							// service.
							if (audioCacheService != null)
							{
								// The direct call breaks out of the switch, so no intent is sent
								// as well.
								audioCacheService.download(selectedItem.getUri(), false, true);
								break;
							}
							final Intent i = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedItem.getUri());
							i.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(i);
						}
					}
					break;
				case MENU_DOWNLOAD:
					if (playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream())
						{
							if (audioCacheService != null)
							{
								audioCacheService.download(selectedItem.getUri(), false, false);
								break;
							}
							final Intent i = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedItem.getUri());
							i.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(i);
						}
					}
					break;
				case MENU_CANCEL_DOWNLOAD:
					if (playlist != null && audioCacheService != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					break;
				case MENU_PLAY_NOW:
					// Play now and play do the same thing here.
					playTrack(index);
					break;
				case MENU_PLAY:
					playTrack(index);
					break;
				case MENU_PAUSE:
					// Pause and stop act only when the chosen row is the current track of the list
					// the service holds; any other row does nothing.
					if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
					break;
				case MENU_STOP:
					if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
					break;
				case MENU_RESET_POSITION:
					if (audioService != null && playlist != null)
					{
						boolean changed;
						// For the track now playing, the player seeks back to 0 as well as
						// clearing the saved position; for other tracks only the cache's saved
						// position is cleared.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
						{
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							// Seeking to 0 moves the live player, and setProgress clears the
							// position stored for that URI.
							audioService.seekTo(0);
							if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(index), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setProgress(playlist.getUri(index), 0);
							changed = true;
						}
						else
						{
							changed = false;
						}

						if (changed)
						{
							BaseAdapter adapter =
									(BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case MENU_DELETE_CACHED:
					if (playlist != null)
					{
						final AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.deleteCached(selectedItem.getUri());
								break;
							}
							final Intent i = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedItem.getUri());
							startService(i);
						}
					}
					break;
				default:
					// Unknown groups go to the superclass and skip the result = true that follows
					// the switch.
					return super.onContextItemSelected(item);
			}
			result = true;
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The control bar comes from a stub that is inflated once; if inflation yields no view,
		// the stub is hidden.
		final ViewStub musicControlsStub =
				(ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null)
		{
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			musicControlsStub.setInflatedId(-1);
			View controls = musicControlsStub.inflate();
			if (controls == null)
			{
				musicControlsStub.setVisibility(View.GONE);
			}
			else
			{
				TextView tv =
						(TextView) controls.findViewById(R.id.track_title);
				if (tv != null)
				{
					// ColorParser.parseColor may throw IllegalArgumentException for a bad string;
					// in that case the catch keeps the layout's own colour.
					try
					{
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException iae) {}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// Get Previous/Next Buttons
		final ImageButton previousButton = (ImageButton)findViewById(R.id.prev);
		if (previousButton != null) {
			previousButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// Read once per instance; the same id themes the action bar here and in onStart.
		if (themeStyle == -1)
		{
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false,
				homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		final ListView lv = getListView();
		// Long presses on rows then open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		// Set the background frosting view for transparent window themes
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(FROSTING_COLOR);
		}

		/*
		 * track info & state of playlist
		 */
		boolean trackInfoActive;
		// Restores the dialog and progress flags written in onSaveInstanceState. trackInfoActive
		// is true when a fetch was pending or the dialog was showing before the restart.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			// Get the last URI loaded for metadata check. If the current track in the
			// playlist is different, there will be another background fetch.
			lastMetadataHtml = savedInstanceState.getString("LastBad7Html");

			trackInfoItem =
					(AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoActive = trackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle =
					savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =
					savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =
					savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =
					savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// A restored title is shown at once, before any service is connected.
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoActive = false;
		}

		// A restart never auto-plays; only code that sets playWhenLoaded afterwards can start
		// track 0.
		playWhenLoaded = false;
		// When the manager is already loading or expanding, nothing new is requested; its
		// broadcast will deliver the list. needRefreshAction is worked out again only on a fresh
		// start.
		if (!Audio85678_PlaylistManager.isLoadingOrExpanding(this))
		// Not loading or expanding the playlist already
		{
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio85678_track_types,
					R.array.Audio85678_track_files);
			// An expandable playlist is loaded asynchronously from the saved file; otherwise it is
			// built straight from the resource arrays.
			if (playlistIsExpandable)
			{
				needRefreshAction = true;
				// Example: after a rotation with the track info dialog open, 0 is sent instead of
				// 86400000, the one-day limit.
				loadPlaylist(!showingTrackInfo && !trackInfoActive ? PLAYLIST_MAX_AGE_MILLIS : 0L);
			}
			else
			{
				// A non-expandable list is built synchronously from the four resource arrays with
				// the saved modes, so refreshList can show it at once.
				playlist = new PlaylistExpander(this).setName("Audio85678/playlist_513932_530702_85678")
						.loadFromResources(this, R.array.Audio85678_track_files,
								R.array.Audio85678_track_titles,
								R.array.Audio85678_track_descriptions,
								R.array.Audio85678_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
				refreshList(lv);
			}
		}
		else
		// Loading already going on
		{
			// After a restart, the flags already restored from the bundle are kept; only a fresh
			// start reads them from the resource arrays.
			if (savedInstanceState == null)
			{
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio85678_track_types, R.array.Audio85678_track_files);
			}
			if (Audio85678_PlaylistManager.isExpanding(this))
			{
				// Only an expansion in progress shows refresh progress; a plain load does not.
				showRefreshProgress();
			}
		}

		// Make voldown/volup buttons control streaming music
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The banner goes into contentLayout, which must be a LinearLayout for the cast to
		// succeed.
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);

		// Initialize the rotation variable
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
		    displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the menu coming from the list registered in onCreate, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The menu item ids store the raw list position, matching what onContextItemSelected
		// expects.
		final int index = info.position + listOffset;
		// Rows outside the playlist, and every row while the playlist is null, get no items.
		if (playlist != null && playlist.isValidIndex(index))
		{
			final AudioItem item = playlist.getItem(index);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// Track info appears only for an existing item; the sound and share entries appear
				// for any valid index.
				menu.add(MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtones only make sense if the device has phone service
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(MENU_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(MENU_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(MENU_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareItemEnabled) {
				menu.add(MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog;
		switch (id)
		{
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case DIALOG_SHOW_TRACK_INFO:
				// The inflated view is kept in a field so that onPrepareDialog and
				// onSaveInstanceState can reach its text and scroll views.
				trackInfoView =
						LayoutInflater.from(this).inflate(R.layout.audio_track_info,
								null);
				dialog =
						new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
								.setView(trackInfoView).setPositiveButton(android.R.string.ok,
										new ResetFlagOnClickListener(this))
								.setOnCancelListener(new ResetFlagOnCancelListener(this))
								.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelLoadOnCancelListener
						(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater inflater =
			this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			// Share submenu
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider sap =
					(ShareActionProvider)shareItem.getActionProvider();
				if (sap != null) {
					// Share history goes to share_history.xml. The share intent is built once,
					// from the state at the moment the menu is created.
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// The default menu is inflated after the audio menu, so its items come after.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh action appears only for expandable playlists; any progress request that
		// arrived before the menu existed is shown now.
		if (needRefreshAction)
		{
			// Kept so that showRefreshProgress and hideRefreshProgress can swap its action view
			// later.
			refreshMenuItem = menu.findItem(R.id.refresh);

			// If we're expanding, start the progress indicator animating
			if (progressWhenReady) {
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		// Ads are told first, before the superclass tears the activity down.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		// The field is cleared, and the pending metadata task is cancelled so it cannot post to a
		// destroyed activity.
		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;

		// Only the reference is dropped; unbinding already happened in onStop.
		audioService = null;

		if (albumArtView != null)
		{
			// Drawables are detached from the album art view before the reference is dropped.
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id)
	{
		final int adjustedPosition = listOffset + position;

		// Negative positions start nothing; with an offset of 0, every row plays its own index.
		if (adjustedPosition >= 0) {
			playTrack(adjustedPosition);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean result = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				result = true;
				break;

			case R.id.refresh:
				// The scroll position is saved first, so refreshList can restore it when the
				// expanded list arrives.
				saveListPosition();
				expandPlaylist();
				result = true;
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
				break;

			case R.id.shuffle_mode_on:
				setPlayOrder(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// The repeat items need a loaded playlist; without one they fall through to the
				// helper and then the superclass.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;

			case R.id.goto_current_track:
				// No jump is made; the item only shows no_current_track.
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				result = true;
				break;

			default:
				break;
		}
		// Items not handled here go on to the shared helper and then to the superclass. The
		// shuffle items leave result false, so they also reach those handlers.
		return result ? result : ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		AdManager.onActivityPaused(this);
		super.onPause();

		// The scroll position is saved on every pause, so leaving the screen and coming back
		// restores it from preferences.
		saveListPosition();

		// Cleared on every pause; it is set again in onRetainNonConfigurationInstance.
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_SHOW_TRACK_INFO)
		{
			// Each block below shows its heading, separator and text only for a non-empty value
			// and hides all three otherwise. setTrackInfo always empties artist, album and year,
			// so those blocks stay hidden unless restored values are non-empty.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView tv;

				tv =
						(TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						tv.setText(trackInfoTitle);
					}
					else
					{
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View viewArtistHeader =
						trackInfoView.findViewById(R.id.artist_heading);
				View viewArtistSeparator = trackInfoView.findViewById(R.id.artist_line);
				tv =
						(TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (viewArtistHeader != null)
					{
						viewArtistHeader.setVisibility(View.VISIBLE);
					}
					if (viewArtistSeparator != null)
					{
						viewArtistSeparator.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				// No artist key in metadata
				{
					if (viewArtistHeader != null)
					{
						viewArtistHeader.setVisibility(View.GONE);
					}
					if (viewArtistSeparator != null)
					{
						viewArtistSeparator.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				View viewAlbumHeader = trackInfoView.findViewById(R.id.album_heading);
				View viewAlbumSeparator = trackInfoView.findViewById(R.id.album_line);
				tv =
						(TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (viewAlbumHeader != null)
					{
						viewAlbumHeader.setVisibility(View.VISIBLE);
					}
					if (viewAlbumSeparator != null)
					{
						viewAlbumSeparator.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				// No album key in metadata
				{
					if (viewAlbumHeader != null)
					{
						viewAlbumHeader.setVisibility(View.GONE);
					}
					if (viewAlbumSeparator != null)
					{
						viewAlbumSeparator.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				View viewYearHeader =
						trackInfoView.findViewById(R.id.year_heading);
				View viewYearSeparator = trackInfoView.findViewById(R.id.year_line);
				tv =
						(TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (viewYearHeader != null)
					{
						viewYearHeader.setVisibility(View.VISIBLE);
					}
					if (viewYearSeparator != null)
					{
						viewYearSeparator.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				// No year key in metadata
				{
					if (viewYearHeader != null)
					{
						viewYearHeader.setVisibility(View.GONE);
					}
					if (viewYearSeparator != null)
					{
						viewYearSeparator.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				View viewShoutcastHeader =
						trackInfoView.findViewById(R.id.shoutcast_heading);
				View viewShoutcastSeparator =
						trackInfoView.findViewById(R.id.shoutcast_line);
				tv =
						(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
					&& trackInfoShoutcast.length() > 0)
				{
					if (viewShoutcastHeader != null)
					{
						viewShoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (viewShoutcastSeparator != null)
					{
						viewShoutcastSeparator.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				// No Shoutcast track key in metadata
				{
					if (viewShoutcastHeader != null)
					{
						viewShoutcastHeader.setVisibility(View.GONE);
					}
					if (viewShoutcastSeparator != null)
					{
						viewShoutcastSeparator.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				View viewDescriptionHeader =
						trackInfoView.findViewById(R.id.description_heading);
				View viewDescriptionSeparator =
						trackInfoView.findViewById(R.id.description_line);
				tv =
						(TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
					&& trackInfoDescription.length() > 0)
				{
					if (viewDescriptionHeader != null)
					{
						viewDescriptionHeader.setVisibility(View.VISIBLE);
					}
					if (viewDescriptionSeparator != null)
					{
						viewDescriptionSeparator.setVisibility(View.VISIBLE);
					}
					if (tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// The scroll is posted to run after this method returns, once the new
							// description is in the view.
							sv.post(new ScrollToPositionTask3(this, sv));
						}
					}
				}
				else
				// No description key in metadata
				{
					if (viewDescriptionHeader != null)
					{
						viewDescriptionHeader.setVisibility(View.GONE);
					}
					if (viewDescriptionSeparator != null)
					{
						viewDescriptionSeparator.setVisibility(View.GONE);
					}
					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			// Live streams get a metadata fetch only for a URI different from the last one
			// fetched. Assets are read through an AssetFileDescriptor, looked up under the
			// playlist folder when one is set, and other items through a network task. A failed
			// open, or a missing item, posts an error task instead.
			final AudioItem item = trackInfoItem;
			if (item != null)
			{
				if (item.getType().isLiveStream())
				// Podcast, Shoutcast, etc
				{
					// An equal URI skips the fetch and shows the item with TrackInfo2.empty(), so
					// only the item's own fields appear.
					if (isNewUri(item.getUri()))
					// Got a new URI, start the async task
					{
						trackInfoItem = item;
						final AudioItemListener listener =
								new AudioItemListener(this, item);
						MetadataFetchTask task =
								new MetadataFetchTask(listener);
						metadataTask = task;
						// The listener holds the item, so the result is tied to the track that was
						// asked about.
						task.execute(new String[] { item.getUri() });
					}
					else
					// Already had track info for this URI, just show it
					{
						showTrackInfo(item, TrackInfo2.empty());
					}
				}
				else
				// Not a podcast or Shoutcast
				{
					trackInfoItem = item;
					final TrackInfoCallback6 handler =
							new TrackInfoCallback6(this, item);
					if (item.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(handler);
						metadataTask = task;
						try
						{
							String fn = item.getUri();
							String foldername = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and file "a.mp3" open audio/a.mp3; a null or
							// empty folder opens a.mp3 from the asset root.
							String path = foldername != null && !"".equals(foldername)
									? foldername + "/" + fn : fn;
							// openFd throws an IOException when the asset is missing or stored
							// compressed, and the catch below handles it.
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (final IOException ioe)
						{
							ioe.printStackTrace();
							// Pending state is cleared before the error is posted, the same way
							// showTrackInfo clears it.
							metadataTask = null;
							trackInfoItem = null;
							if (uiHandler != null)
							{
								uiHandler.post(new PreparePlaybackTask(this, item));
							}
						}
					}
					else
					// Not an asset
					{
						NetworkInfoTask task =
								new NetworkInfoTask(handler);
						metadataTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (uiHandler != null)
			// No AudioItem for some reason
			{
				// A null item posts ShowTrackInfoErrorTask instead of starting a fetch.
				uiHandler.post(new ShowTrackInfoErrorTask(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		final MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			final SubMenu shuffleMenuSub = shuffleMenu.getSubMenu();
			if (shuffleMenuSub != null)
			{
				// The checked item follows the stored mode each time the menu opens, so a change
				// made through the shuffle box shows here too.
				final MenuItem modeChecked =
						shuffleMenuSub.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeChecked != null)
				{
					modeChecked.setChecked(true);
				}
			}
		}

		final MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			final SubMenu repeatMenuSub = repeatMenu.getSubMenu();
			if (repeatMenuSub != null)
			{
				int menuId;
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
						menuId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						menuId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						menuId = R.id.repeat_mode_all;
						break;
					default:
						menuId = R.id.repeat_mode_off;
						break;
				}
				final MenuItem modeChecked = repeatMenuSub.findItem(menuId);
				if (modeChecked != null)
				{
					modeChecked.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// When the manager reports the list as EXPANDED it is expanded again; when SAVED, it is
		// reloaded from the file, still under the one-day age limit.
		if (playlistIsExpandable)
		{
			// Reload if the playlist was expanded or saved
			PlaylistStatus status = Audio85678_PlaylistManager.getStatus(this);
			// Any other status, such as still loading, leaves the list untouched.
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Only stored here; onResume applies it once the list exists.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (savedListState != null)
		{
			getListView().onRestoreInstanceState(savedListState);

			// Cleared after use, so a later resume does not jump back to this position.
			savedListState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// The system calls this only when recreating the activity for a configuration change, so
		// the flag marks a rotation; nothing is retained beyond the superclass's object.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Save list state
		super.onSaveInstanceState(savedInstanceState);
		// The list state is stored both in the bundle and in the field; onResume applies it once
		// and then clears it.
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);

		// The pending item is saved only when present; onCreate treats its presence as a fetch
		// that was under way.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		// Saved even when null, in which case the restore yields null.
		savedInstanceState.putString("LastBad7Html", lastMetadataHtml);

		// Track info dialog
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll is read only while the dialog shows; otherwise the key is absent and onCreate
		// restores 0.
		if (showingTrackInfo && trackInfoView != null)
		{
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Save view state
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

		/*
		 * GUI
		 */
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AdManager.onActivityStarted(this);

		// Set the action bar color
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		/*
		 *  Music player service binding
		 */
		playerType =
				PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first connection is still pending; onStop
		// clears both flags.
		if (!serviceBound && !bindRequested)
		{
			// Set before the bind call because the connection reports back later; until then, a
			// second onStart or a playTrack will not bind again.
			bindRequested = true;
			final Intent i =
					new Intent(
							"com.braladex.fullholybibleniv.audio.action.START",
							null, this, AudioService.class);
			i.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service binds through its own connection object; onStop unbinds it when
		// cacheServiceBound is set.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);

		/*
		 * Registration
		 */
		if (audioServiceReceiver == null)
		{
			// Each receiver is created and registered only while its field is null, and onStop
			// unregisters and clears it, so every start registers it exactly once.
			IntentFilter intentFilter =
					new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			// Adding CATEGORY_DEFAULT to the filter lets it also match broadcasts sent with that
			// category.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver =
					new Audio85678$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				this.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter intentFilter =
				new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver =
					new Audio85678$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				this.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (audioCacheServiceReceiver == null)
		{
			IntentFilter intentFilter =
				new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver =
					new Audio85678$AudioCacheServiceReceiver(this);
			this.registerReceiver(audioCacheServiceReceiver, intentFilter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter =
				new IntentFilter("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.braladex.fullholybibleniv.Audio85678.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver =
					new Audio85678$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				this.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		/*
		 * Update state of music (position(s), buttons, actions)
		 */
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Don't save the playlist if a save (or expansion) operation is already in progress
		if (playlistIsExpandable
				&& !Audio85678_PlaylistManager.isLoadingOrExpanding(this)
				&& !Audio85678_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (refreshTask != null)
		{
			refreshTask.cancel(true);
			refreshTask = null;
		}

		if (serviceBound)
		{
			// Both flags are cleared with the unbind, so the next onStart binds again.
			this.unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound)
		{
			this.unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null)
		{
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (audioCacheServiceReceiver != null)
		{
			this.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		/*
		 * GUI
		 */
		trackTitleView = null;
		// Views are dropped here and looked up again in onStart through updateSeekBar.
		seekBar = null;

		// Refresh progress is cleared on stop, including any pending request.
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
