/*
 * Shows one fixed playlist in a list and lets the user play, pause, step through, shuffle and
 * repeat it, with per-track context actions for ringtones, sharing, caching, resetting and track
 * info. Playback runs in AudioService, which the activity binds in onStart and then drives with
 * start intents built from action strings it reads back from the service. Loading, expanding and
 * saving the playlist go to Audio85704_PlaylistManager, and results come back as broadcasts. The
 * playlist field is the state everything shares: the list adapter and the service are both pointed
 * at it, and isPlayingPlaylist gates most control updates on the service's playlist matching it.
 * Shuffle and repeat modes persist in the PREFS_NAME preferences, while the list scroll position
 * goes to the activity's own preferences between saveListPosition and restorePlaylistView.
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
 * Activity that shows one fixed playlist, drives AudioService through start intents and mirrors
 * its state through broadcast receivers registered in onStart and removed in onStop.
 */
public class Audio85704 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Static, so every instance of this activity shares one helper; onCreate asks it whether the
	 * action bar home button acts as up, passing the "classic" key.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper only while it
	 * is still -1. The value is later used for the action bar theme in onStart and for the app
	 * title in share text.
	 */
	int themeStyle = -1;
	private static boolean debugMode = true;

	// Player-related
	Playlist playlist;
	CacheSyncTask8 trackListHelper;
	/**
	 * Inflated in onCreateDialog for DIALOG_TRACK_INFO and reused by onPrepareDialog and
	 * onSaveInstanceState; stays null until that dialog has been created once.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved under "TrackInfoScrollY" and restored in
	 * onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are filled by setTrackInfo, survive recreation through the
	 * instance-state bundle, and are rendered by onPrepareDialog, where a null or empty value
	 * hides that row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. The context menu sets it before showing the progress
	 * dialog; showTrackInfo and an asset open failure clear it. A non-null value is saved as
	 * "GettingTrackInfo", and a restored one makes onCreate accept a saved playlist of any age.
	 */
	AudioItem pendingItem;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheSyncTask8 metadataTask;
	/**
	 * The metadata task started by onPrepareDialog; cancelled in onDestroy and cleared by
	 * showTrackInfo once a result is displayed.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Volatile so that a write from a background thread is visible to the main thread. isNewTrack
	 * compares against it, and it is saved and restored under "LastBad7Html".
	 */
	volatile String lastHtml;
	/**
	 * True when the track resources call for the playlist manager, meaning load, expand and save
	 * happen through it instead of building the list directly; onRestart and onStop act only when
	 * it is set.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, restorePlaylistView may start playback at track 0 and then resets it; onCreate
	 * always starts it as false.
	 */
	boolean needsListRefresh;
	/**
	 * Saved across recreation. onPrepareDialog fills the track info views only while it is true,
	 * and a restored true value makes onCreate load the saved playlist with no age limit.
	 */
	boolean showingTrackInfo;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType sourceType = PlayerType.STREAM;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configChanging;

	// Used to remember list scrolling position.
	private Parcelable listState;
	/**
	 * Added to a list row position to get the playlist index in onListItemClick,
	 * onCreateContextMenu and onContextItemSelected; all three must use the same value or the menu
	 * acts on the wrong track.
	 */
	private int listOffset;

	// Action bar and menu variables
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show refresh progress made before the refresh menu item existed;
	 * onCreateOptionsMenu applies it. Saved as "StartProgressWhenActionReady".
	 */
	private boolean refreshPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item or removes it; set when the
	 * playlist is expandable and saved as "NeedRefreshAction".
	 */
	private boolean needRefreshAction;

	// Context menu and share menu features
	private boolean ringtoneEnabled = true;
	/**
	 * These flags and ringtoneEnabled start as true; each one gates both adding its context menu
	 * item and acting on it when chosen.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When true the share item gets a ShareActionProvider loaded with buildShareIntent; when false
	 * the share item is removed from the menu.
	 */
	private boolean shareMenuEnabled = true;

	// Player controls
	AudioService audioService;
	/**
	 * Cached seek bar. refreshPlayerUi looks it up again on every call and onStop clears it.
	 */
	SeekBar progressBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so that onCreate
	 * can put it back after recreation via "StatusText".
	 */
	String statusText;

	/**
	 * Each receiver is non-null exactly while registered: onStart creates and registers it only
	 * when null, and onStop unregisters it and sets it back to null.
	 */
	private Audio85704$SetRingtoneReceiver ringtoneReceiver;
	private Audio85704$AudioServiceReceiver audioServiceReceiver;
	private Audio85704$PlaylistManagerReceiver playlistReceiver;
	private Audio85704$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one on screen
	 * instead of queueing behind it.
	 */
	private Toast toast = null;

	/**
	 * onStop unbinds playerConnection only when this is true.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as a bind is requested, before the connection callback runs, so that onStart and
	 * playTrack do not bind twice; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;
	/**
	 * Gates unbinding cacheConnection in onStop and is reset there.
	 */
	boolean playerReady;

	boolean blinkOn = false;
	/**
	 * Created with the activity on the main thread; results from metadata tasks are posted through
	 * it so that UI updates run there.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Dialog ids for showDialog. DIALOG_GETTING_TRACK_INFO is a progress dialog whose
	 * onPrepareDialog starts the metadata fetch; DIALOG_TRACK_INFO shows the result.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu constants serve as menu group ids, which pick the action; the item id carries
	 * the list row position.
	 */
	private static final int CONTEXT_MENU_SET_AS_RINGTONE = 1;
	private static final int CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_SET_AS_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_PLAY_LATER = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_PLAY = 14;
	private static final int CONTEXT_MENU_PLAY_NOW_ON_TIMEOUT = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_RESET = 18;
	private static final int CONTEXT_MENU_DELETE_DOWNLOAD = 19;

	/**
	 * File name the playlist manager uses for load, expand and save, so all three work on the same
	 * stored playlist.
	 */
	private static final String FILE_PLAYLIST = "Audio85704_playlist.json";
	/**
	 * Shared preferences for shuffle and repeat modes; the list position uses getPreferences
	 * instead, which is private to this activity.
	 */
	private static final String PREFS_NAME = "com.braladex.fullholybibleniv.AudioActivity";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Delay in milliseconds before refreshPlayerUi posts progressUpdater while a track plays.
	 */
	static final int PROGRESS_UPDATER_FREQUENCY_MS = 1000;
	
	AudioCacheService audioCacheService;
	/**
	 * The connections and runnables each receive this activity; progressHelper wraps a visibility
	 * toggle and is driven by startProgressBlink and stopProgressBlink.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection10(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection28(this);
	ProgressIndicator progressHelper = new ProgressIndicator(new VisibilityToggleRunnable(this));
	Runnable progressUpdater = new ProgressUpdateRunnable15(this);

	/**
	 * Fixed logging switches: playback and now-playing logging return true, seeking and cache
	 * logging return false.
	 */
	static boolean logsPlayback() {
		return true;
	}

	static boolean logsSeeking() {
		return false;
	}

	static boolean logsNowPlaying() {
		return true;
	}

	static boolean logsCache() {
		return false;
	}

	/** Constructs a pretty description of the given track */
	private String buildTrackLabel(AudioItem item) {

		// Stays empty when item is null or has neither title nor URI; the listening_to wrapper is
		// still applied.
		String trackName = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				trackName = title;
				
				String album = item.getAlbum();
				String year = item.getYear();
				String comment = item.getDescription();

				// Append the extra details in parentheses if any are present.
				boolean addedSomething = false;
				if (album != null && album.length() > 0) {
					addedSomething = true;
				}
				if (year != null && year.length() > 0) {
					addedSomething = true;
				}
				if (comment != null && comment.length() > 0) {
					addedSomething = true;
				}
				// Only the non-empty parts are joined with ", ". Example: title "Song", album "A",
				// no year, description "C" gives "Song (A, C)"; year "1999" alone gives "Song
				// (1999)".
				if (addedSomething) {
					String parens = trackName + " (";

					if (album != null && album.length() > 0) {
						parens += album;

						if (year != null && year.length() > 0) {
							parens += ", " + year;
						}
						if (comment != null && comment.length() > 0) {
							parens += ", " + comment;
						}
					} else if (year != null && year.length() > 0) {
						parens += year;
						if (comment != null && comment.length() > 0) {
							parens += ", " + comment;
						}
					} else if (comment != null && comment.length() > 0) {
						parens += comment;
					}

					trackName = parens + ")";
				}

				// Append the item's URI if the item asks for it
				if (item.shouldShareUri()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.getUri();
				}
			} else {
				// No title: fall back to the item's URI
				String filename = item.getUri();
				if (filename != null && filename.length() > 0) {
					trackName = item.getUri();
				}
			}
		}

		// Even an empty track name is wrapped in the listening_to format, so callers cannot test
		// the result for emptiness to detect a missing title.
		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Rejects the request with a toast when external storage is not mounted, there is no playlist
	 * or item, the item is a live stream, or a ringtone is requested on a device without a phone
	 * radio. Otherwise the item goes to SetRingtoneService, which reports back through
	 * SetRingtoneReceiver.
	 */
	private void setAsRingtone(int index, int ringtoneType) {

		// Storage is checked first, so this toast appears even when the playlist or item is
		// missing. ringtoneTypeName throws for an unknown type, but only on the paths that build a
		// message.
		final String actualState = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(actualState)) {
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// Obtain actual playlist item
		AudioItem item = null;
		// A non-null playlist with an out-of-range index leaves item null, which gives the "could
		// not get selected item" toast rather than the "no playlist" one.
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
		} else {
			Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// Reject missing item
		if (item == null) {
			Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		if (item.getType().isLiveStream()) {
			String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		// Only TYPE_RINGTONE needs a phone radio; notification and alarm sounds are allowed on any
		// device.
		if (!canSetRingtone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
			Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
			toast.show();
			return;
		}
		
		// Hand the item to the ringtone service
		Intent intent = new Intent(this, SetRingtoneService.class);
		// The item, its playlist folder and the ringtone type go to SetRingtoneService as extras;
		// the result arrives as RINGTONE_SET or ERROR to ringtoneReceiver.
		intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
		intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		startService(intent);
	}

	/**
	 * Results come back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcasts to playlistReceiver,
	 * which exists only between onStart and onStop.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		
		// Ask the playlist manager to load the saved playlist, passing the maximum age it accepts
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.action.LOAD", null, this,
				Audio85704_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", FILE_PLAYLIST);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Reuses the existing adapter when there is one, then restores the scroll position saved by
	 * saveListPosition.
	 */
	void restorePlaylistView(ListView listView) {
		
		// Only the null check uses listView; scrolling is applied to getListView.
		if (listView != null) {
			// Update list adapter
			if (getListAdapter() == null) {
				// The first call creates the adapter with the row layout; later calls hand the
				// current playlist to the same adapter so its state is kept.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85704));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Reads the keys written by saveListPosition; with nothing saved both default to 0,
			// which scrolls to the top.
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			int index = 0;
			int top = 0;
			if (pref != null) {
				index = pref.getInt("listIndex", 0);
				top = pref.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}

			// Start playing if the list needs a refresh
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean p = playlist.matches(audioService.getPlaylist());
				// Playback starts at track 0 when the service is idle, or when it is paused on a
				// different playlist. Example: the service is paused on another list, so p is
				// false and track 0 of this list starts; if it is paused on this list, nothing
				// starts.
				if (audioService.isIdle() || (audioService.isPaused() && p == false)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/** Fills the track info fields from the item and its stream metadata */
	void setTrackInfo(AudioItem item, TrackInfo2 metadata) {
		// The comparison is by reference, so only the exact TrackInfo2.empty() instance counts as
		// empty.
		if (metadata != null && metadata != TrackInfo2.empty()) {
			// The platform line separator joins the title parts and the lines of the station
			// summary.
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Adds two blank-line separators between the item title and the stream's current
				// song title.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: online when status is non-zero, otherwise offline; then current
			// and unique listeners, peak listeners, maximum listeners and bitrate, each through
			// its string resource.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description always comes from the item, with or without stream metadata.
		trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(AudioItem item, TrackInfo2 metadata) {
		
		// Clearing these first keeps onSaveInstanceState from saving a fetch that is already
		// finished.
		pendingTask = null;
		pendingItem = null;

		if (uiHandler != null) {
			// Posted so that the dialog work runs on the main thread, even when the caller is a
			// metadata task callback.
			uiHandler.post(new PlayTrackRunnable2(this, item, metadata));
		}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
		
		// Does nothing when the layout has no shuffle indicator; any mode other than SHUFFLE shows
		// the off icon.
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setPlaylistMode(PlayOrder mode, String toastText) {
		
		// Apply the new shuffle mode to this activity's playlist and to the service's playlist.
		if (playlist != null) {
			// The local playlist is updated first, so the instance check below can skip shuffling
			// the same object twice.
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service may share the activity's playlist instance; shuffling that instance
				// a second time is skipped.
				if (playlist == null || !p.isSameInstance(playlist)) {
					p.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);

		// Save in shared prefs
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				// commit writes synchronously, so getPlaylistMode read right afterwards returns
				// the new mode.
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		
		// Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, String toastTextRes) {

		// Apply the new repeat mode to the service and to this activity's playlist.
		if (audioService != null) {
			// The mode goes to the service and also to the local playlist, because the two may be
			// separate objects.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
				
		// Save in shared prefs
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				// Stores the enum name, which getRepeatMode parses back with valueOf.
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (toastTextRes != null && toastTextRes.length() > 0) {
			showToast(toastTextRes);
		}
	}

	/** Utility method for setting visibility of play and pause buttons */
	void updatePlayPauseButtons(boolean playing) {
		
		// Playing counts only when the service is on this playlist. Example: the service plays
		// another playlist, so playing is true but playingPlaylist is false, and the play button
		// shows while pause is hidden.
		boolean playingPlaylist = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Returns true if the given HTML differs from the one remembered in lastHtml */
	boolean isNewTrack(String htmlFromService) {
		// Null input is never new, and a null lastHtml makes any non-null value new;
		// onPrepareDialog passes an item URI here.
		return (htmlFromService != null && !htmlFromService.equals(lastHtml));
	}

	/** Returns true if the given URI has a cached file on disk */
	boolean isCached(String uri) {
		// False when the cache service is not bound; otherwise asks it for the file path of the
		// URI and checks that the file exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Sets the current index before reading the adapter. The adapter must be non-null here, and
	 * the index is not range-checked before getItem.
	 */
	void playTrack(int index) {
		
		if (playlist != null) {
			// The current index is set before the service gets the playlist, so the service sees
			// the chosen track as current.
			playlist.setCurrentIndex(index);
		}
		
		AudioItem item = (AudioItem)getListAdapter().getItem(index);

		if (item != null && audioService != null) {

			// Hand the playlist to the service
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			// Auto-resume is turned off before the play intent so that this explicit request
			// decides what plays.
			audioService.setAutoResume(false);

			// Actually start the service
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// The index travels in the intent as TRACK_INDEX, and the service also holds the
			// playlist set just above.
			intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes refreshPlayerUi fetch it again and reset the title
			// from the service.
			trackTitleView = null;

			// Bind to the service if not bound yet, otherwise refresh the controls
			if (!serviceBound) {
				bindRequested = true;
				// Binding with the same play intent targets the same service class; bindRequested
				// stops onStart from binding again before the connection callback arrives.
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshPlayerUi();
			}
		}
	}

	/** Points the service at the given playlist, keeping the service's current track selected */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a bound service or a new playlist this does nothing.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds the activity's own playlist instance, index
				// reconciliation is skipped and only the state is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {
					// A service playlist with different content means the service is playing
					// something else, so it is left untouched.
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is re-resolved when it is -1 or in the new playlist does
					// not point at the track the service is actually playing.
					if (index == -1 || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						// Look up the service's current item in the new playlist, first by item, then by URI
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOf(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied even when the playlists are the same object.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// The service then switches to the new playlist, whether or not an index was matched.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	private void showToast(String text) {
		// Empty or null text shows nothing.
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void setTotalTimeText(String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}

	/**
	 * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		// Maps the RingtoneManager type to its display string for toast messages.
		String name = "";
		switch (ringtoneType) {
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

	final void setCurrentTimeText(String timeText) {
		
		// The view is looked up once and cached; missing views are ignored.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Builds a fresh playlist from the track resources and has the manager expand and save it.
	 * Completion arrives as PLAYLIST_EXPANDED or ERROR; if the build returns null, the current
	 * playlist is redisplayed instead.
	 */
	final void expandPlaylist() {
		// Ask the playlist manager to expand the playlist.
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio85704_PlaylistManager.class);

		// The builder applies the saved shuffle and repeat modes and records this class as owner;
		// the track resources go to the manager as extras, not to the builder.
		Playlist list = new PlaylistExpander(this)
		.setName("Audio85704/playlist_513932_530702_85704")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClass(getClass().getName())
		.build();

		if (list != null) {
			// The playlist is handed to the manager through static state, not through the intent.
			Audio85704_PlaylistManager.setCurrentPlaylist(list);
			// The manager gets resource ids for files, titles, descriptions and types, plus the
			// file name and a flag to save once expansion is done.
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85704_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85704_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85704_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85704_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", FILE_PLAYLIST);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// Progress stays on the refresh item until hideRefreshProgress is called, which onStop
			// does.
			showRefreshProgress();
		} else {
			// Give up -- Couldn't build the playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			restorePlaylistView(listView);
		}
	}
	
	final void setTrackTitle(String titleText) {
		
		// statusText is updated before the view lookup so the text survives recreation even
		// without the view.
		statusText = titleText;
		
		// playTrack and onStop clear this cache, forcing a fresh lookup.
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}

	/**
	 * valueOf throws IllegalArgumentException on a stored name that is not a RepeatMode constant.
	 * The fallbacks below run only if the preferences object is null, because getString returns
	 * the OFF default when the key is missing.
	 */
	final RepeatMode getRepeatMode() {
		
		RepeatMode mode = null;
		// Example: a stored "ONE_TRACK" returns ONE_TRACK, and a missing key returns OFF.
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			mode = RepeatMode.valueOf(pref.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Same pattern as getRepeatMode: valueOf throws on an unknown stored name, and SEQUENTIAL is
	 * the default when the key is missing.
	 */
	final PlayOrder getPlaylistMode() {
		
		PlayOrder mode = null;
		// Example: a stored "SHUFFLE" returns SHUFFLE, and a missing key returns SEQUENTIAL.
		SharedPreferences pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (pref != null) {
			mode = PlayOrder.valueOf(pref.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return mode;
	}

	/**
	 * Writes the list index and pixel offset that restorePlaylistView reads back, plus the
	 * playback state and current track.
	 */
	private void saveListPosition() {
		
		// Remember scrolling position
		int itemPosition = getListView().getFirstVisiblePosition();
		// The first visible child's top edge gives the pixel offset. Example: row 12 scrolled up
		// by 30 pixels stores listIndex 12 and listTop -30, which restorePlaylistView feeds to
		// setSelectionFromTop(12, -30).
		View v = getListView().getChildAt(0);
		int offset = 0;
		if (v != null) {
			offset = v.getTop();
		}
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt("listIndex", itemPosition);
				editor.putInt("listTop", offset);
				if (playlist != null) {
					// The playback state name and current index are stored only when a playlist
					// exists.
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously, which matters because onOptionsItemSelected expands
				// the playlist right after saving.
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist matches this one; most UI updates are
	 * skipped otherwise.
	 */
	final boolean isPlayingPlaylist() {
		
		if (audioService != null) {
			if (playlist != null) {
				// A service with no playlist, or one playing another list, gives false here.
				boolean b = playlist.matches(audioService.getPlaylist());
				return b;
			}
		}
		return false;
	}

	/** Returns true unless the device has no phone radio */
	private boolean canSetRingtone() {
		// A missing TelephonyManager counts as able; only PHONE_TYPE_NONE blocks ringtones.
		TelephonyManager t = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (t != null) {
			int type = t.getPhoneType();
			return (type != TelephonyManager.PHONE_TYPE_NONE);
		}
		return true;
	}

	/**
	 * Constructs share intent.
	 * 
	 * @return the share intent
	 */
	private Intent buildShareIntent() {
		
		String shareText = "";
		
		// Priority: the loaded track in the service, then the local playlist's current item, then
		// the app title.
		boolean showCurrentTrack = (audioService != null && audioService.isTrackLoaded());
		
		if (showCurrentTrack) {
			// Playing a track right now? Share that!
			String streamTitle = audioService.getTrackTitle();
			// The no_track placeholder is excluded, so it is never shared as a title.
			if (streamTitle != null && streamTitle.length() > 0 && !streamTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, streamTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			// The URI is appended only when the item asks for it, after a space if text is already
			// present.
			if (item != null && item.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {

			// Not playing: describe the current position in the playlist.
			shareText = buildTrackLabel(playlist.getCurrentItem());
		}

		// Nothing to describe: share the app's title instead
		if (shareText.length() == 0) {
			String s = ActionBarHelper.getAppTitle(this, themeStyle);
			shareText = getString(R.string.listening_to, s);
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return i;
	}

	/** Displays action bar indeterminate progress indicator, or defers it until the menu item exists */
	private void showRefreshProgress() {
		// When the menu item is not created yet, the request is kept in refreshPending for
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}
	
	/** Hides action bar indeterminate progress indicator */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			// Clearing the action view restores the normal refresh icon; refreshPending is cleared
			// so no deferred request survives.
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	void stopProgressBlink() {
		// Does nothing until currentTimeView has been looked up by setCurrentTimeText; the time
		// view is then left visible.
		if (progressHelper != null && currentTimeView != null) {
			progressHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetProgress() {
		// The seek bar and time both reset to zero; the total time label is left as it is.
		if (progressBar == null) {
			progressBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	void startProgressBlink() {
		// Starts whatever progressHelper toggles; stopProgressBlink undoes it.
		if (progressHelper != null) {
			progressHelper.start();
		}
	}

	void updateModeIndicators() {
		// Both indicators come from the saved preferences, not from the playlist or service.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The seek bar is enabled only for this activity's playlist. While playing, progressUpdater is
	 * posted once, 1000 ms later.
	 */
	final void refreshPlayerUi() {
		
		// Looked up on every call, since onStop clears the cached reference.
		progressBar = (SeekBar)findViewById(R.id.seekbar);

		if (progressBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				progressBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					progressBar.setMax(audioService.getDuration());

					// A null title view means playTrack or onStop has run, so the title is fetched
					// from the service again.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}

					int current = audioService.getCurrentPosition();
					// The service reports -1 for an unknown position or duration; these are shown
					// as "0:00".
					if (current != -1) {
						progressBar.setProgress(current);
						setCurrentTimeText(TimeFormatter.format(current));
					} else {
						progressBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					// The delay is posted only while playing; a paused track gets one refresh and
					// no repeat.
					if (audioService.isPlaying()) {
						progressBar.postDelayed(progressUpdater, PROGRESS_UPDATER_FREQUENCY_MS);
					}
				} else {
					progressBar.setProgress(0);
				}
				// A new listener is attached on every refresh.
				progressBar.setOnSeekBarChangeListener(new SeekBarListener14(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				progressBar.setEnabled(false);
			}
		}
	}

	/** Asks the playlist manager to save the current playlist. */
	final void savePlaylist() {
		
		// The manager reports back with PLAYLIST_SAVED or ERROR to playlistReceiver.
		Intent i = new Intent("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.action.SAVE", null, this,
				Audio85704_PlaylistManager.class);
		i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", FILE_PLAYLIST);
		// The manager saves whatever is stored here, so it has to be set before the service
		// starts.
		Audio85704_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Ad state is saved before super, which may finish the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		
		if (v != null) {

			int viewId = v.getId();
			String toastTextRes = null;

			if (viewId == R.id.play) {
				if (audioService != null) {
					// The service is pointed at this playlist before the play intent, so playback
					// always switches to this list.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					// Play the playlist's current track, or the first one without a playlist.
					int currentIndex = 0;
					if (playlist != null) {
						currentIndex = playlist.getCurrentIndex();
					} 
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", currentIndex);
					// PLAYER_TYPE 0 matches the value used when binding in onStart.
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					// Pause and stop go to the service whatever playlist it holds.
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);					
				}
			}

			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev) {
				// When the service plays another playlist, prev and next only move the selection
				// in the local list.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {

				// A two-state toggle: SEQUENTIAL turns to SHUFFLE, and any other mode turns to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					toastTextRes = getString(R.string.audio_shuffle_is_on);
					setPlaylistMode(PlayOrder.SHUFFLE, toastTextRes);
				} else {
					toastTextRes = getString(R.string.audio_shuffle_is_off);
					setPlaylistMode(PlayOrder.SEQUENTIAL, toastTextRes);
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {

				// Cycle through the repeat modes.
				RepeatMode repeatMode = getRepeatMode();
				// The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode) {

				case OFF:
					{
						toastTextRes = getString(R.string.repeating_current_song);
						setRepeatMode(RepeatMode.ONE_TRACK, toastTextRes);
					}
					break;

				case ONE_TRACK:
					{
						toastTextRes = getString(R.string.repeating_all_songs);
						setRepeatMode(RepeatMode.ALL_TRACKS, toastTextRes);
					}
					break;

				case ALL_TRACKS:
					{
						toastTextRes = getString(R.string.repeat_is_off);
						setRepeatMode(RepeatMode.OFF, toastTextRes);
					}
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {

		boolean handled = false;
		int resId = menuItem.getItemId();
		// A menu item id of -1 falls through to the superclass.
		if (resId != -1) {

			// Item ids are list positions, so listOffset is added back to get the playlist index,
			// matching onCreateContextMenu.
			int index = this.listOffset + resId;
			// The group id chosen in onCreateContextMenu picks the action.
			int groupId = menuItem.getGroupId();

			switch (groupId) {

			case CONTEXT_MENU_SET_AS_RINGTONE:
				// The item is reported as handled even when its feature flag is off, so the
				// superclass never sees it.
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;

			case CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;

			case CONTEXT_MENU_SET_AS_ALARM_SOUND:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;

			case CONTEXT_MENU_SHARE:
				if (shareEnabled) {
					Intent share = null;
					if (playlist != null) {
						// getItem is called with no range check here; onCreateContextMenu only
						// offered items for valid indices.
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String shareText = buildTrackLabel(item);

							// Without track info, share the app's title instead.
							if (shareText.length() == 0) {
								String s = ActionBarHelper.getAppTitle(this, themeStyle);
								shareText = getString(R.string.listening_to, s);
							}

							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();						
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_TRACK_INFO:
				{
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							pendingItem = item;
							// Showing this dialog triggers onPrepareDialog, which starts the
							// metadata fetch for pendingItem.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isCacheable()) {
						if (!item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								// The bound cache service is called directly; otherwise a DOWNLOAD
								// intent starts it. DOWNLOAD passes true where PLAY_LATER passes
								// false, and the intent fallback sets AUTOPLAY to match.
								audioCacheService.download(item.getUri(), false, true);
							} else {
								Intent i = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", item.getUri());
								i.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
								startService(i);
							}
						}
					}
				}
				handled = true;
				break;
				
			case CONTEXT_MENU_PLAY_LATER:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isCacheable()) {
						if (!item.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(item.getUri(), false, false);
							} else {
								Intent i = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", item.getUri());
								i.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
				}
				handled = true;
				break;
			
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						// Cancelling needs the bound cache service; with no binding nothing
						// happens.
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				handled = true;
				break;
				
			case CONTEXT_MENU_PLAY:
			case CONTEXT_MENU_PLAY_NOW_ON_TIMEOUT:
				// Both play items start the chosen track right away through playTrack.
				playTrack(index);
				handled = true;
				break;

			case CONTEXT_MENU_PAUSE:
				if (audioService != null && playlist != null) {

					// Pause only if the selected item is the one playing.
					boolean playingCurrentSong = playlist.matches(audioService.getPlaylist());
					int lastIndex = index;
					// Pausing needs this playlist in the service and the chosen row as its current
					// track; otherwise nothing is sent.
					if (playingCurrentSong && playlist.isCurrentIndex(lastIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_STOP:
				if (audioService != null && playlist != null) {

					// Stop only if the selected item is the one playing.
					boolean playingCurrentSong = playlist.matches(audioService.getPlaylist());
					int lastIndex = index;
					if (playingCurrentSong && playlist.isCurrentIndex(lastIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						// Same checks as pause, but sends the stop action.
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;

			case CONTEXT_MENU_RESET:
				if (audioService != null && playlist != null) {
					
					// Resets the selected item's position to the start, rewinding the player
					// too if that item is the one playing.
					boolean playerNeedsResetting = false;
					
					// The player is rewound only when this item is the one playing; in every case
					// the cached resume position is reset when the cache service is bound.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						// The player is rewound to 0 milliseconds, and the cache service's stored
						// progress for the URI is reset so a later resume starts at the beginning.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						playerNeedsResetting = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						playerNeedsResetting = true;
					}
					
					if (playerNeedsResetting) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							// The list is redrawn so rows that show progress pick up the reset.
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			
			case CONTEXT_MENU_DELETE_DOWNLOAD:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (audioCacheService != null) {
							// The bound cache service deletes directly; otherwise a DELETE intent
							// starts it with the URI.
							audioCacheService.deleteCached(item.getUri());
						} else {
							Intent i = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", 
							null, getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", item.getUri());
							startService(i);
						}
					}
				}
				handled = true;
				break;
				
			default:
				return super.onContextItemSelected(menuItem);
			}
		}

		if (handled == false) {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The content layout must be set before any findViewById below.
		setContentView(R.layout.audio_list);

		// Incorporate music controls
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			// The stub is inflated with the music controls layout so that the play, pause, prev
			// and next buttons exist for the lookups that follow.
			viewStub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID keeps the music_controls root's own ID.
			viewStub.setInflatedId(View.NO_ID); // Don't need an ID for these views
			View trackView = viewStub.inflate();
			if (trackView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				// Change track title text color
				TextView label = (TextView)trackView.findViewById(R.id.track_title);
				if (label != null) {
					try {
						// A parse failure leaves the default text color.
						int color = ColorParser.parseColor("#bebebe");
						label.setTextColor(color);
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prev = (ImageButton)findViewById(R.id.prev);
		if (prev != null) {
			prev.setOnClickListener(this);
		}
		ImageButton next = (ImageButton)findViewById(R.id.next);
		if (next != null) {
			next.setOnClickListener(this);
		}
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		// Set theme.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		// Set up the action bar
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, ab, themeStyle);
		}

		final ListView listView = getListView();
		// Long-pressing a list row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View v = findViewById(R.id.background_frosting);
		// Frosting behind the list content.
		if (v != null) {
			// ARGB colour: about half-transparent dark grey.
			v.setBackgroundColor(0x7f333333);
		}

		boolean playerAudio = false;
		if (savedInstanceState != null) {
			// Track info and refresh state come back from the bundle before the playlist is
			// loaded, because the load choices below depend on them.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				playerAudio = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Reapplying the saved title fills the title view before the service connects.
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsListRefresh = false;
		
		// While the manager is already busy, no new load is started; the result arrives through
		// playlistReceiver once onStart has registered it.
		if (Audio85704_PlaylistManager.isLoadingOrExpanding(this)) {
			// Show progress if the manager is already loading or expanding
			if (savedInstanceState == null) {
				// This is computed only on a fresh start, because a recreated activity has already
				// restored playlistExpandable and needRefreshAction from the bundle.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio85704_track_types, R.array.Audio85704_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio85704_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		} else {
			// Load the saved playlist if the playlist is expandable,
			// otherwise build it from the resources.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio85704_track_types, R.array.Audio85704_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Saved playlists older than one day (86,400,000 ms) are passed to the manager as
				// the age limit.
				long expirationMilliseconds = 24 * 60 * 60 * 1000;
				// A limit of 0 is sent when track info was showing or pending, so that the
				// restored dialog can work on the saved playlist.
				if (showingTrackInfo || playerAudio) {
					// Accept a saved playlist of any age while track info is shown or pending.
					expirationMilliseconds = 0;
				}
				loadPlaylist(expirationMilliseconds);
			} else {	
				// A non-expandable playlist is built at once from the four resource arrays and
				// shown without waiting on the manager.
				playlist = new PlaylistExpander(this)
						.setName("Audio85704/playlist_513932_530702_85704")
						.loadFromResources(
							this, 
							R.array.Audio85704_track_files, 
							R.array.Audio85704_track_titles, 
							R.array.Audio85704_track_descriptions, 
							R.array.Audio85704_track_types
						)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				restorePlaylistView(listView);
			}
		}

		// Volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Show the banner ad.
		LinearLayout rootView = (LinearLayout)findViewById(R.id.contentLayout);
		// The banner is placed in the root content layout.
		AdManager.showBanner(this, rootView);

		// Set screen orientation
		ScreenHelper.apply(this);
		
		// Remember the screen rotation at launch.
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (d != null) {
			// A null display leaves displayRotation at -1.
			displayRotation = d.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because the list view is registered for context menus in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The menu item id stores info.position without the offset; onContextItemSelected adds
		// listOffset again when the item is chosen.
		int index = info.position + this.listOffset;

		// An invalid index adds no items, leaving only what the superclass added.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists; the ringtone, notification,
				// alarm and share items are added even when it does not.
				menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled) {
				// The ringtone item is hidden on devices without a phone radio, matching the check
				// in setAsRingtone.
				if (canSetRingtone()) {
					menu.add(CONTEXT_MENU_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_SET_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_SET_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			
			// Inflate the layout for the dialog
			LayoutInflater inflater = LayoutInflater.from(this);
			// The view is inflated each time the dialog is created; showDialog creates it once per
			// activity instance and reuses it.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			dialog = builder
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
			.setOnCancelListener(new DismissOnCancelListener(this))
			.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes through CancelTaskListener6, which receives
				// this activity.
				progressDialog.setOnCancelListener(new CancelTaskListener6(this));
			}
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Need to use the Sherlock Compat MenuInflator for this
		MenuInflater sherlockInflater = getSupportMenuInflater();
		// The audio menu is inflated before the default menu, so its items come first.
		sherlockInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
				if (actionProvider != null) {
					// The share history file name is set before the intent is given to the
					// provider.
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent i = buildShareIntent();
					actionProvider.setShareIntent(i);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The default menu supplies the refresh item handled below.
		sherlockInflater.inflate(R.menu.default_options_menu, menu);

		// onCreateOptionsMenu can run after showRefreshProgress, so a request made while
		// refreshMenuItem was null is stored in refreshPending and applied here.
		if (needRefreshAction) {
			// Get menu item here. The progress view was
			// set by showRefreshProgress() if necessary.
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				this.showRefreshProgress();
			}
		} else {
			// Leave refreshMenuItem set to null and get rid of menu option
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		// The metadata task is cancelled after super.onDestroy; its listener would otherwise reach
		// a destroyed activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		// The activity drops its service reference; the binding itself was released in onStop.
		audioService = null;

		if (albumArtView != null) {
			// Release the image view's drawables
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View clickedView, int positionWithinScreenFoo, long idNotused) {
		
		// Positions are shifted by listOffset to turn screen rows into playlist indices.
		int position = positionWithinScreenFoo + listOffset;
		// A negative result after adding listOffset is ignored.
		if (position >= 0) {
			playTrack(position);
		}
		
		super.onListItemClick(listView, clickedView, positionWithinScreenFoo, idNotused);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				// Stop goes to the service whatever playlist it holds.
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			{
				// Save the scrolling position so we don't jump to the top of the list when
				// we recreate the playlist.
				this.saveListPosition();
				// The position is saved before expanding so that restorePlaylistView can scroll
				// back after the rebuilt list arrives.
				this.expandPlaylist();
			}
			handled = true;
			break;

		case R.id.share:
			{
				Intent i = buildShareIntent();
				// Builds the intent at selection time, so it reflects the current track.
				startActivity(i);
			}
			handled = true;
			break;

		// Shuffle on/off
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			// Leaving handled false lets ActionBarHelper and the superclass also see the item.
			handled = false; // Need rest of method to fire
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false; // Need rest of method to fire
			break;

		// Repeat mode
		case R.id.repeat_mode_off:
			// The repeat items are handled only when a playlist exists; otherwise the item falls
			// through to ActionBarHelper.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

			
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			case R.id.goto_current_track:
			{
				// The toast is shown whether or not a playlist exists.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}

		// Unhandled items go to ActionBarHelper, then to the superclass.
		if (handled == false) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (handled == false) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		
		AdManager.onActivityPaused(this);
		super.onPause();

		// The list position is saved whenever the activity leaves the foreground.
		saveListPosition();
		
		// Cleared here, so configChanging is true only between onRetainNonConfigurationInstance
		// and this onPause.
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
		
		// Each section shows its heading, underline and text when the value is non-empty and hides
		// all three otherwise.
		if (id == DIALOG_TRACK_INFO) {
			// The views are filled only after showTrackInfo's flow has set showingTrackInfo and
			// the dialog view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView label = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (label != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						label.setText(trackInfoTitle);
					} else {
						label.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View underline = trackInfoView.findViewById(R.id.artist_line);
				label = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoArtist);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
				
				// Album name
				heading = trackInfoView.findViewById(R.id.album_heading);
				underline = trackInfoView.findViewById(R.id.album_line);
				label = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoAlbum);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
				
				// Year
				heading = trackInfoView.findViewById(R.id.year_heading);
				underline = trackInfoView.findViewById(R.id.year_line);
				label = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoYear);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
				
				// Shoutcast name
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				underline = trackInfoView.findViewById(R.id.shoutcast_line);
				label = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoShoutcast);
						label.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
				
				// Description
				heading = trackInfoView.findViewById(R.id.description_heading);
				underline = trackInfoView.findViewById(R.id.description_line);
				label = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (underline != null) {
						underline.setVisibility(View.VISIBLE);
					}
					if (label != null) {
						label.setText(trackInfoDescription);
						label.setVisibility(View.VISIBLE);

						// Scroll down to the position the user last remembered
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that the scroll runs after the dialog has been laid out
							// and the content has a height.
							scrollView.post(new ScrollToPositionRunnable13(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (underline != null) {
						underline.setVisibility(View.GONE);
					}
					if (label != null) {
						label.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Reads metadata on a background task whose listener shows the result. Asset files are
			// opened with the playlist folder as a prefix, and an open failure is reported through
			// ResetTrackInfoRunnable.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Live stream: fetch the stream's metadata unless it's the same as last time.
					if (isNewTrack(item.getUri())) {
						pendingItem = item;
						TrackPlaybackListener loadListener = new TrackPlaybackListener(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(loadListener);
						pendingTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					pendingItem = item;
					MetadataLoadCallback metadataListener = new MetadataLoadCallback(
					this,
					item
					);
					if (item.isAsset()) {
						// Start an asynchronous task to read the tags of the bundled asset.
						AssetInfoTask assetInfoTask = new AssetInfoTask(metadataListener);
						pendingTask = assetInfoTask;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A null or empty folder means the URI is already the asset path.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(filename);
							assetInfoTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							// Clearing the pending task and item keeps a failed read from being
							// saved and retried after recreation.
							pendingTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ResetTrackInfoRunnable(this, item));
							}
						}
					} else {
						// Items that are not assets are read from their URI by a network task.
						NetworkInfoTask networkInfoTask = new NetworkInfoTask(metadataListener);
						pendingTask = networkInfoTask;
						networkInfoTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (uiHandler != null) {
					// With no pending item, only a toast is posted.
					uiHandler.post(new UnableTrackInfoToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Make sure correct check appears in submenus
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu subMenu = shuffleMenu.getSubMenu();
			if (subMenu != null) {
				// Any order other than SEQUENTIAL checks the shuffle-on item.
				int resId = R.id.shuffle_mode_on;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					resId = R.id.shuffle_mode_off;
				}
				MenuItem item = subMenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu subMenu = repeatMenu.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				// OFF, or any mode not listed below, checks the off item.
				int resId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				default:
					break;
				}

				MenuItem item = subMenu.findItem(resId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Re-expand or reload the playlist depending on the manager's last status
		if (playlistExpandable) {
			// EXPANDED re-expands from resources, SAVED reloads with a one-day limit, and any
			// other status does nothing.
			PlaylistStatus status = Audio85704_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long expirationMilliseconds = 24 * 60 * 60 * 1000;
				loadPlaylist(expirationMilliseconds);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved list state is held here and applied once in onResume, which then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			final ListView listView = this.getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause resets
		// the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list's own state is saved, in addition to the index and offset that onPause writes
		// to preferences.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Saved only while a fetch is pending, so onCreate can tell whether to treat track info as
		// in progress.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is saved so ScrollToPositionRunnable13 can restore it.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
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
		// The deferred progress request and menu flags are saved so that the menu looks the same
		// after recreation.
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);		
		
		// Update theme, which may have changed while the activity was stopped.
		ActionBar ab = getSupportActionBar();
		ActionBarHelper.updateTheme(ab, themeStyle);

		// The player type is read again on each start in case the preference changed while
		// stopped.
		sourceType = PodcastPreferences.getPlayerType(this);

		// Connect to the local audio playback service
		if (!serviceBound && !bindRequested) {
			// Binds with the START action and PLAYER_TYPE 0, the same type the play button sends.
			bindRequested = true;
			Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start without a guard; onStop unbinds it only when
		// playerReady is set.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null) {
			// Start listening for state changes initiated by the service.
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The null checks after each constructor never fail, since a constructor cannot return
			// null.
			audioServiceReceiver = new Audio85704$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			// Start listening for results from the ringtone service.
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio85704$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			// Start listening for playlist state changes.
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio85704$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			// Start listening for tracks the cache service has ready to play.
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio85704$AudioCacheServiceReceiver(this);
			// Registered at once because the receiver is created just above.
			registerReceiver(cacheReceiver, filter);
		}
		
		// Run last so that the controls show the current state once the receivers are registered.
		refreshPlayerUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist unless the manager is already loading, saving or expanding it
		if (playlistExpandable && !Audio85704_PlaylistManager.isLoadingOrExpanding(this) && !Audio85704_PlaylistManager.isSavingOrExpanding(this)) {
			// Saving is skipped while the manager is busy, so a load or expansion still running is
			// not overwritten with a stale list.
			savePlaylist();
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Unbinding also clears bindRequested so that the next onStart binds again.
		if (serviceBound) {
			// Unbinding clears both flags so the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (playerReady) {
			unbindService(cacheConnection);
			playerReady = false;
		}

		// Every receiver is unregistered here, so broadcasts that arrive while stopped are not
		// seen until onStart registers new receivers.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// The cached views are cleared so that the next refreshPlayerUi looks them up again and
		// sets the title from the service.
		trackTitleView = null;
		progressBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	/**
	 * Overridden with an empty body, so leaving with the Home button adds no behavior here.
	 */
	@Override
	protected void onUserLeaveHint() {
	}	
}
