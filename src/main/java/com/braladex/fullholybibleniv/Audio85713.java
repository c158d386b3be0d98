/*
 * On creation the activity asks Audio85713_PlaylistManager to load the saved playlist when the
 * tracks are expandable, or builds the playlist at once from the track arrays, and refreshList
 * then shows it through a PlaylistAdapter. onStart binds AudioService and AudioCacheService and
 * registers four receivers, and onStop saves the playlist, unbinds and unregisters them, so
 * audioService, audioCacheService and playlist can be null at many points and are checked before
 * use. Buttons and context menu entries become intents or direct calls on the services, while
 * shuffle and repeat live in shared preferences and are copied onto both playlists. Track info
 * runs through dialog 3, a background task and showTrackInfo.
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
 * Lists the tracks of one playlist and controls playback through a bound AudioService. Loading,
 * expanding and saving the playlist go through Audio85713_PlaylistManager, and the results come
 * back as broadcasts to the receivers registered in onStart.
 */
public class Audio85713 extends SherlockListActivity implements View.OnClickListener {
	private static boolean showStatusFlag = true;
	/**
	 * Static, so every instance of this activity shares it.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * -1 means the theme is not resolved yet; onCreate looks it up only while it is still -1.
	 */
	int themeId = -1;
	
	private PlayerType playerType = PlayerType.STREAM;
	private Audio85713$AudioServiceReceiver audioServiceReceiver;
	private Audio85713$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85713$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio85713$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Filled by onRestoreInstanceState and by onSaveInstanceState, and applied to the list view by
	 * onResume, which then clears it so the same state is not applied twice.
	 */
	private Parcelable listState;	
	private TextView timeTotalView;
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView frostingView;
	/**
	 * Created lazily by the first showToast call and then reused for every later message, so it
	 * lives as long as the activity.
	 */
	private Toast toast = null;		
	/**
	 * Used for the bind in onStart and for the bind in playTrack; onStop unbinds with the same
	 * object.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection11(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection33(this);
	
	/**
	 * onStop unbinds the player only while this is true. playTrack binds when it is false and
	 * refreshes the controls directly when it is true.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so a second bind is not issued while one is pending.
	 * onStop clears both flags after unbinding.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * Each of these flags starts true and decides both whether onCreateContextMenu adds its entry
	 * and whether onContextItemSelected acts on it; shareEnabled covers the share entry, and
	 * shuffleMenuEnabled keeps or removes the share item of the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shuffleMenuEnabled = true;
	boolean blinkOn = false;
	
	/**
	 * The bound player service. onDestroy drops the reference, and every use below checks it
	 * first, either directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
	/**
	 * When this is null, downloads and deletes fall back to intents sent to AudioCacheService,
	 * cancelling does nothing, and isCached reports false.
	 */
	AudioCacheService audioCacheService;
	boolean cacheReady;
	/**
	 * Found in onCreateOptionsMenu only when needRefreshAction is set and null otherwise;
	 * showProgress and hideProgress both check it before changing its action view.
	 */
	private MenuItem refreshItem;

	/**
	 * A progress request that arrived before the options menu existed. It is saved under
	 * StartProgressWhenActionReady, so a recreated activity still shows the spinner once its menu
	 * is built.
	 */
	private boolean startProgress;
	/**
	 * Decides whether the options menu keeps the refresh item. onCreate sets it when the playlist
	 * is expandable, and it is carried through the instance state under NeedRefreshAction.
	 */
	private boolean needRefreshAction;

	private CacheRefreshTask17 metadataTask;
	/**
	 * Restored from the instance state. onPrepareDialog fills dialog 2 only while it is true, and
	 * in onCreate it forces a maximum age of 0 for the playlist load.
	 */
	boolean showingTrackInfo;
	/**
	 * trackInfoTitle and the strings after it hold the text of dialog 2. setTrackInfo fills them
	 * and the instance state carries them; a null or empty value hides its section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Read from the dialog's scroll view in onSaveInstanceState and restored in onCreate with a
	 * default of 0 when nothing was saved.
	 */
	int trackInfoScrollY;
	/**
	 * The running info load, kept so onDestroy can cancel it with interruption. showTrackInfo and
	 * the asset error path in onPrepareDialog set it back to null.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * isNewTrack compares a track URI with this value. It is saved and restored under
	 * "LastBad7Html".
	 */
	volatile String lastHtml;
	/**
	 * The item whose track info is being fetched. It is saved in the instance state so a recreated
	 * activity flags the load, and it is cleared when the info is shown or the load ends.
	 */
	AudioItem pendingItem;
	private View trackInfoView;
	/**
	 * Posted on the seek bar one second after updateControls finds the service playing.
	 */
	Runnable progressRunnable = new ProgressRunnable6(this);
	/**
	 * Started when the receiver reports Paused and stopped on the other states;
	 * stopProgressBlinking also makes the current time visible again.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable21(this));
	/**
	 * Added to a list position to get a playlist index. Context menu items carry the raw position,
	 * and onContextItemSelected adds this offset back.
	 */
	private int listOffset;
	private boolean activityRetained;
	/**
	 * Set from Playlist.isExpandable in onCreate, or restored under PlaylistIsExpandable;
	 * onRestart and onStop talk to the playlist manager only while it is true.
	 */
	private boolean playlistExpandable;
	/**
	 * The list's data. It stays null until a load, an expand or the direct build in onCreate
	 * provides it.
	 */
	Playlist playlist;
	CacheRefreshTask17 pendingLoad;
	/**
	 * While true, the next refreshList that has both a playlist and the service may start track 0,
	 * and then clears the flag.
	 */
	boolean playlistPending;

	/**
	 * The last text passed to setTrackTitle. It is saved in the instance state so the title
	 * survives recreation.
	 */
	String statusText;
	/**
	 * Created with the activity, so it is tied to the thread that created the activity, and the
	 * runnables posted to it run there after the current callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * -1 until onCreate reads the rotation of the default display.
	 */
	private int displayRotation = -1;

	/**
	 * Builds the share text for one item. For example, title "T", album "A" and year "Y" with no
	 * artist give "T (A, Y)", and artist "B" alone gives "T (B)". An empty title falls back to the
	 * URI alone and skips album, artist, year and isUriVisible. A null item, or one with neither
	 * title nor URI, gives an empty label, which is still wrapped in listening_to.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String trackInfo = "";
		if (audioItem != null) {
			trackInfo = audioItem.getTitle();
			// A null or empty title switches to the URI-only path, where album, artist and year
			// are not looked at.
			if (trackInfo == null || trackInfo.length() <= 0) {
				trackInfo = audioItem.getUri();
				if (trackInfo == null || trackInfo.length() <= 0) {
					trackInfo = "";
				} else {
					trackInfo = audioItem.getUri();
				}
			} else {
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				String album = audioItem.getAlbum();
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				String artist = audioItem.getArtist();
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				String year = audioItem.getYear();
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				// Example: title "T" with album "A", artist "B" and year "Y" gives "T (A, B, Y)";
				// with none of the three set, the title stays bare with no brackets.
				if (hasAlbum || hasArtist || hasYear) {
					String details = trackInfo + " (";
					if (hasAlbum) {
						details = details + album;
						if (hasArtist) {
							details = details + ", " + artist;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasArtist) {
						details = details + artist;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					details = details + ")";
					trackInfo = details;
				}
				// The URI is appended only on the titled path, because on the untitled path the
				// URI already is the label.
				if (audioItem.shouldShareUri()) {
					// On this path trackInfo already holds a non-empty title, so the URI is always
					// separated from it by a space.
					if (trackInfo.length() > 0) {
						trackInfo = trackInfo + " ";
					}
					trackInfo = trackInfo + audioItem.getUri();
				}
			}
		}
		// The finished label is passed as the format argument of listening_to, so callers always
		// receive the wrapped text.
		return getString(R.string.listening_to, trackInfo);
	}	

	/**
	 * Each failed check shows a long toast and returns, so the service is started only for a
	 * valid, non-live track. ringType must be one of the three RingtoneManager types, because
	 * ringtoneTypeName throws IllegalArgumentException for any other value.
	 */
	private void setAsRingtone(int currentTrack, int ringType) {
		// Verify state
		String externalStorage = Environment.getExternalStorageState();
		// The storage check comes first, so even a missing playlist or item reports the missing
		// external storage when storage is unavailable.
		if (!Environment.MEDIA_MOUNTED.equals(externalStorage)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringType)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		
		AudioItem item = null;
		// isValidIndex guards getItem, so an out-of-range position ends with the
		// could-not-get-item toast.
		if (playlist.isValidIndex(currentTrack)) {
			item = playlist.getItem(currentTrack);
		}
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}
		// Live stream items are refused for all three types; the toast names the requested type
		// through ringtoneTypeName.
		if (item.getType().isLiveStream()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		// Devices with PHONE_TYPE_NONE are refused only TYPE_RINGTONE. Notification and alarm
		// sounds are still allowed on them.
		boolean isPhone = isPhoneDevice();
		if (!isPhone && ringType == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		// Start a background service to set the ringtone
		Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
		// These extra keys must match what SetRingtoneService reads. Its RINGTONE_SET and ERROR
		// broadcasts arrive at setRingtoneReceiver only while the activity is started.
		ringtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
		ringtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		ringtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", ringType);		
		startService(ringtoneIntent);
	}

	/**
	 * Asks the manager to load Audio85713_playlist.json. Callers pass 0 or 24 * 60 * 60 * 1000 =
	 * 86,400,000 ms (one day). The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and
	 * the second one starts expandPlaylist.
	 */
	private void loadPlaylist(long maxAgesMillis) {
		// Attempt to load up the playlist from storage
		Intent loadIntent = new Intent("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.action.LOAD", null, this, Audio85713_PlaylistManager.class);
		// The file name must match the one expandPlaylist and savePlaylist send, since all three
		// work on the same stored playlist.
		loadIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85713_playlist.json");
		// The age limit travels as a long extra. onCreate passes 0 when track info was showing or
		// pending, and the other callers pass one day.
		loadIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgesMillis);
		startService(loadIntent);		
	}

	/**
	 * A null listView does nothing. The first call creates the adapter; later calls only swap the
	 * playlist into the existing adapter, so the list keeps its adapter instance.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// We have none - create it
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85713);
				setListAdapter(playlistAdapter);
			} else {
				// We have one - update it
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restore list position if we've got saved state
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Both values default to 0, so with nothing saved the list starts at the first
				// row, flush with the top.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				
				// Set list position
				ListView list = getListView();
				// The saved position is applied on every refresh, not only the first, so a reload
				// after a refresh returns to the row saveListPosition last stored.
				list.setSelectionFromTop(listIndex, listTop);
			}

			// If we're waiting for a playlist to load and have the audio service,
			// start playing from the first track when appropriate
			if (playlistPending && playlist != null && audioService != null) {					
				// wasThisPlaylist matters only in the paused case. Example: a service paused on
				// this same playlist stays paused, while one paused on another playlist is
				// switched to track 0 here.
				boolean wasThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads: idle, or (paused and on another
				// playlist). A service that is playing is never interrupted.
				if (audioService.isIdle() || 
					audioService.isPaused() && !wasThisPlaylist) {
					// Start playing
					playTrack(0);
				}
				// Cleared even when nothing started, so the auto-start is tried at most once.
				playlistPending = false;
			}								
		}
	}

	/**
	 * audioItem must be non-null. TrackInfo2.empty() is matched by reference. A song title gives
	 * "item title, blank line, song title". The status block has five lines: online/offline (any
	 * non-zero status counts as online), listeners, peak, max and bitrate.
	 */
	void setTrackInfo(AudioItem audioItem, TrackInfo2 trackInfo) {
		if (trackInfo != null && trackInfo != TrackInfo2.empty()) {
			// The platform line separator is used between every line of the title and of the
			// status block.
			String lineSeparator = System.getProperty("line.separator");
			// getSongTitle must not return null here, because its length is read without a check.
			if (trackInfo.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Example: status 1, 3 current and 2 unique listeners, peak 10, max 50 and bitrate 128
			// give five lines, the first from metadata_status_online and the others from their
			// format strings filled with those numbers.
			trackInfoShoutcast = new StringBuilder()
					.append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							trackInfo.getCurrentListeners(), trackInfo.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							trackInfo.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							trackInfo.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							trackInfo.getBitrate())).toString();
		} else {
			// Without server data the status block is empty, so its section in dialog 2 is hidden.
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Always blanked, so onPrepareDialog hides the artist, album and year sections of the
		// dialog.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description comes from the item in both branches and may be null, which also hides
		// its section in the dialog.
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Clears the task and the pending item first, so instance state saved from now on no longer
	 * flags a pending load. The display is posted to the handler instead of being done inline.
	 */
	void showTrackInfo(AudioItem audioItem, TrackInfo2 trackInfo) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			// Posting defers the display until the current callback has returned, for example
			// after onPrepareDialog for dialog 3 has finished starting or failing the load.
			handler.post(new LoadTrackRunnable(this, audioItem, trackInfo));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the "off" icon. playOrder must not be null, because a
	 * switch on a null enum throws NullPointerException.
	 */
	private void updateShuffleIcon(PlayOrder playOrder) {
		// The icon is looked up on every call instead of being cached, so the current view is
		// always the one updated.
		ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to our playlist and to the service's playlist, updates the icon, and
	 * persists the order under PLAYLIST_MODE. The service playlist is reshuffled only when we have
	 * no playlist or hasSameOrder reports a different order from ours.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			// Our own playlist is reshuffled every time shuffle is chosen, even when it was
			// already in shuffle order.
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();				
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}		
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			// Set new sequence numbers only on service playlist, if necessary
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean doIt = false;
				if (playlist == null) {
					doIt = true;
				} else {
					// Example: our playlist was just reshuffled above; if hasSameOrder says the
					// service playlist's order now differs, the service playlist is reshuffled
					// too, otherwise its sequence is left as it is.
					doIt = !servicePlaylist.hasSameOrder(playlist);
				}
				if (doIt) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(playOrder);
		SharedPreferences sharedPrefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			if (sharedPrefsEditor != null) {
				// Stored by enum name and read back with valueOf, so renaming a PlayOrder constant
				// makes getPlaylistMode throw IllegalArgumentException on the old stored value.
				sharedPrefsEditor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so the next getPlaylistMode call, for example from
				// onPrepareOptionsMenu, already reads the new value.
				sharedPrefsEditor.commit();
			}
		}
		// The options menu passes null, so only a tap on the shuffle box shows a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Each RepeatMode has its own icon. repeatMode must not be null, because a switch on a null
	 * enum throws NullPointerException.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (repeatMode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern as setPlaylistMode: service, playlist, icon, then REPEAT_MODE in the shared
	 * preferences that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			// The service receives the repeat mode directly, while setPlaylistMode sets play order
			// on the service's playlist instead.
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);
		SharedPreferences sharedPrefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
			if (sharedPrefsEditor != null) {
				// Stored by enum name. Renaming a RepeatMode constant makes valueOf in
				// getRepeatMode throw on the value already stored.
				sharedPrefsEditor.putString("REPEAT_MODE", repeatMode.name());
				sharedPrefsEditor.commit();
			}
		}
		// As with play order, the menu passes null and only the repeat box shows a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause is shown only while the service is playing this activity's playlist. Exactly one
		// of the two buttons is visible.
		boolean showPauseButton = isPlaying && isPlayingPlaylist();		
		// The buttons are looked up lazily and cached in fields, so this still works when it runs
		// before onCreate has found them.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);				
			}
		}		
	}

	// True if the audio cache service has a cached file for this URI
	boolean isCached(String uri) {
		// False while the cache service is not bound, even if the file exists.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Example: with lastHtml "u", the URI "u" is not new and "v" is. Dialog 3 fetches live stream
	 * metadata only for a new URI and otherwise shows the item with empty server data.
	 */
	boolean isNewTrack(String trackUri) {
		// A null URI is never new. Otherwise the track is new whenever its URI differs from
		// lastHtml, including while lastHtml is null.
		return trackUri != null && !trackUri.equals(lastHtml);
	}

	/**
	 * An adapter must be set before this is called, because getListAdapter() is dereferenced
	 * without a check. index is used both as a playlist index and as an adapter position. Nothing
	 * plays until the service is available.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			// The cursor on our playlist moves even when the service is not available, so the row
			// is marked current before anything plays.
			playlist.setCurrentIndex(index);
		}							    				    
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			// Hand our playlist to the service
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			// Start playing in service				
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			// TRACK_INDEX carries the same index that was set as current on our playlist just
			// above.
			serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// Nulling the view makes updateControls look it up again and reload the now-playing
			// text, since updateControls sets the title only when this view is null.
			trackTitleView = null;
			if (!Audio85713.this.serviceBound) {
				Audio85713.this.serviceBindRequested = true;						    				    
				// The same play intent is reused for binding. BIND_AUTO_CREATE keeps the service
				// alive while the activity is bound.
				bindService(serviceIntent, Audio85713.this.playerConnection, BIND_AUTO_CREATE);
			} else {
				// When already bound, no new connection callback follows, so the controls are
				// refreshed here instead.
				updateControls();
			}
		}
	}

	// Passes the given playlist to the audio service, keeping its current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// When the service has no playlist yet, the new one is handed over directly, with no
			// track matching.
			if (servicePlaylist != null) {
				// Unless the service holds our current playlist, it is updated only when
				// isSamePlaylist matches it to the new one; a different playlist is left alone.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Still on same track?
					int currentTrack = servicePlaylist.getCurrentIndex();
					// The index is trusted only if the new playlist has the item the service is
					// playing at it. Otherwise the item is searched for in the new playlist, first
					// as an item and then by URI; -1 means no match, and the current track is then
					// left unset.
					if (currentTrack == -1 || !AudioItem.isSame(newPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = newPlaylist.indexOf(currentItem);
							if (currentTrack == -1) {
								// Try the URI instead
								currentTrack = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// Example: the service plays index 4 and the new playlist holds the same item
					// at 4, so 4 is kept. If the item moved to 7, indexOf finds 7. If it is gone,
					// the index is -1 and no current index is set.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// Set current state against newly-created playlist
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Every path that did not return above hands the new playlist to the service and asks
			// it to update.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * A single Toast is reused, so a quick series of mode changes replaces the text on screen
	 * instead of queuing several toasts.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				// Made once with empty text and LENGTH_SHORT; setText then replaces the message
				// before each show.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);						
			}
			if (toast != null) {			
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps only the three RingtoneManager types; any other value throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String typeName = "";
		switch (ringtoneType) {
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

	private void setTotalTime(String timeString) {
		// The view is cached after the first successful lookup. onStop does not clear it, unlike
		// the title view and the seek bar.
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeString);
		}
	}

	/**
	 * The receiver calls this for every position broadcast. The view is cached the same way as the
	 * total time view.
	 */
	final void setCurrentTime(String timeString) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeString);
		}
	}

	/**
	 * Builds an empty playlist with the saved order and repeat mode, then asks the manager to fill
	 * it from the four track arrays. The result arrives as PLAYLIST_EXPANDED or as ERROR with
	 * status ERROR_EXPANDING; both hide the progress started here.
	 */
	final void expandPlaylist() {
		// Start the playlist expander
		Intent expandIntent = new Intent("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio85713_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist builderPlaylist = expander
		.setName("Audio85713/playlist_513932_530702_85713")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		// Pull any prior play control settings
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClass(getClass().getName())
		.build();
		// Only a playlist that was built is handed to the manager and expanded. The static setter
		// must run before startService below, so the manager has the playlist when it handles
		// EXPAND.
		if (builderPlaylist != null) {
			// Pass a reference to the playlist to the playlist manager
			Audio85713_PlaylistManager.setPlaylist(builderPlaylist);

			// Complete the builder intent extras
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio85713_track_files);
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio85713_track_titles);
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio85713_track_descriptions);
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio85713_track_types);
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85713_playlist.json");
			// The manager is asked to save after expanding, so the PLAYLIST_EXPANDED handler does
			// not save again.
			expandIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			// The resource ids travel as extras, and the manager fills the playlist from them,
			// unlike the direct build in onCreate, which reads the arrays itself.
			startService(expandIntent);
			// When the options menu is not created yet, showProgress only remembers the request,
			// and onCreateOptionsMenu shows the spinner later.
			showProgress();
		} else {
			// When building fails, the list is refreshed with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}		
	}
	
	/**
	 * statusText is kept even when the view is missing, so the text is saved in the instance state
	 * and restored later.
	 */
	final void setTrackTitle(String text) {
		// Stored before the view lookup, so the text also survives when the layout has no
		// track_title view.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Stored preferences win, with OFF as the default. The playlist, service and OFF fallbacks
	 * apply only when no preferences object is returned. valueOf throws IllegalArgumentException
	 * for an unknown stored name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences sharedValues = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (sharedValues != null) {
			String savedMode = sharedValues.getString("REPEAT_MODE",
			RepeatMode.OFF.name());
			// With nothing stored, the OFF name comes back and valueOf gives OFF, so the fallbacks
			// below are not used.
			repeatMode = RepeatMode.valueOf(savedMode);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default and as the last fallback.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences sharedValues = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (sharedValues != null) {
			String savedOrder = sharedValues.getString("PLAYLIST_MODE",
			PlayOrder.SEQUENTIAL.name());
			// With nothing stored, SEQUENTIAL's name comes back and valueOf gives SEQUENTIAL.
			playOrder = PlayOrder.valueOf(savedOrder);
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					playOrder = audioService.getPlayOrder();
				} else {
					playOrder = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return playOrder;
	}

	/**
	 * listTop is the pixel offset of the first visible row. For example, row 12 scrolled 30 px up
	 * is stored as 12 and -30, which setSelectionFromTop in refreshList restores exactly. With no
	 * visible child, the offset is 0.
	 */
	private void saveListPosition() {
		// Save list position
		int listIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		int listTop = (firstView == null) ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				// Save player state
				if (playlist != null) {
					// Player state and current track are written only when a playlist exists;
					// otherwise the old values stay in place.
					prefsEditor.putString("playerState", playlist.getState().name());
					// The state is stored by enum name next to the current index, which is -1 when
					// the playlist has no current track.
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// The list position and player state are written together in one synchronous
				// commit.
				prefsEditor.commit();
			}
		}
	}
	
	final boolean isPlayingPlaylist() {
		// False whenever the service is unbound or no playlist is loaded. Callers rely on true
		// meaning that audioService is non-null.
		return (audioService != null && playlist != null) ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
	}

	void stopProgressBlinking() {
		// When the current time view has not been looked up yet, the indicator is not stopped
		// either.
		if (progressIndicator != null && timeCurrentView != null) {
			progressIndicator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhoneDevice() {
		// Defaults to true when there is no TelephonyManager, so the ringtone option stays
		// available in that case.
		boolean isPhone = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {							
			// PHONE_TYPE_NONE means the device has no telephony radio; any other phone type counts
			// as a phone.
			isPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return isPhone;
	}

	/**
	 * Priority for the share text: the prepared service's now-playing text, then our playlist's
	 * current item, then the app name. The no_track placeholder is never shared as a title.
	 */
	private Intent createShareIntent() {
		String trackLabel = "";
		// If we're playing audio as a service, get its track label
		if (audioService != null && audioService.isTrackLoaded()) {
			// A bound service with no track loaded falls through to the playlist branch below.
			String title = audioService.getTrackTitle();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				trackLabel = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (trackLabel.length() > 0) {
					trackLabel = trackLabel + " ";
				}
				// Example: title "T" and a shareable URI "u" give listening_to of "T", then a
				// space and "u". With no usable title the text is just "u", without listening_to.
				trackLabel = trackLabel + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Not playing a service but still have a playlist - build track
			// label
			AudioItem audioItem = playlist.getCurrentItem();
			// buildTrackLabel returns text already wrapped in listening_to.
			trackLabel = buildTrackLabel(audioItem);
		}
		if (trackLabel.length() == 0) {
			// The app title from ActionBarHelper, looked up with themeId, is the last fallback,
			// also wrapped in listening_to.
			trackLabel = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		return shareIntent;
	}
	
	/**
	 * Before the options menu exists there is no refreshItem, so the request is remembered in
	 * startProgress and replayed by onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			// The refresh item shows the indeterminate progress layout until hideProgress sets its
			// action view back to null.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgress = false;
		} else {
			this.startProgress = true;
		}		
	}

	void resetSeekBar() {
		// The seek bar is looked up again when onStop has cleared the field.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		// Keeps the time label matching the zeroed seek bar.
		setCurrentTime("0:00");
	}

	final void hideProgress() {
		// Remove refresh action progress
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Cleared as well, so a request still pending is not replayed when the menu is created.
		this.startProgress = false;
	}

	/**
	 * The seek bar is looked up on every call. It is enabled only while the service is playing our
	 * playlist; otherwise it is disabled and left as it is.
	 */
	final void updateControls() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) { 
				seekBar.setEnabled(true);				
				// isTrackLoaded separates a bound service with nothing prepared, which only zeroes
				// the bar, from one whose duration and position can be read.
				if (audioService.isTrackLoaded()) {
					// Progress, max and the time labels all use the service's position and
					// duration units. -1 from the service means unknown and is shown as 0:00.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						String nowPlayingText = audioService.getTrackTitle();
						setTrackTitle(nowPlayingText);
					}
					// Get the last (or current) playback position
					int streamPos = audioService.getCurrentPosition();
					// Example: position 65000 with duration 180000 puts the bar at 65000 of
					// 180000, and TimeFormatter turns both numbers into the two labels.
					if (streamPos != -1) {
						seekBar.setProgress(streamPos);
						setCurrentTime(TimeFormatter.format(streamPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					// Get the total duration
					int streamDuration = audioService.getDuration();
					if (streamDuration != -1) {
						setTotalTime(TimeFormatter.format(streamDuration));
					} else {
						setTotalTime("0:00");
					}
					// Start the track position ticker if the audio is playing
					if (audioService.isPlaying()) {
						// The first progress tick runs one second (1000 ms) after the controls are
						// refreshed.
						this.seekBar.postDelayed(this.progressRunnable, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				// The listener is attached on every refresh while we are the playing playlist.
				this.seekBar.setOnSeekBarChangeListener(new SeekBarListener16(this));
				// The buttons follow the service's own playing flag; updatePlayPauseButtons checks
				// the playlist match again before showing pause.
				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}	
	
	/**
	 * The playlist is handed over through the static setter, and it may be null. The manager
	 * writes the same file that loadPlaylist reads.
	 */
	final void savePlaylist() {
		// Ask the playlist manager to save the current playlist
		Intent saveIntent = new Intent("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.action.SAVE", null,
				this, Audio85713_PlaylistManager.class);
		saveIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85713_playlist.json");
		// Pass the current playlist to the service
		Audio85713_PlaylistManager.setPlaylist(playlist);
		// startService comes after the static setter, so the manager finds the playlist in place
		// when it handles SAVE; expandPlaylist uses the same order.
		startService(saveIntent);
	}

	void startProgressBlinking() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before super, which may finish the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View widget) {
		if (widget != null) {
			int resourceId = widget.getId();
			if (resourceId == R.id.play) {
				if (audioService != null) {
					// Hand our playlist to the service
					audioService.setPlaylist(playlist);
					// Unlike playTrack, the play button does not change auto-resume or our
					// playlist's current index; it plays whatever index is current.
					audioService.updatePlaylist();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// Default to playing track 0 if playlist is null
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					// Example: with our playlist at index 5 the service is asked for track 5. With
					// no playlist, 0 is sent, and the service has also just been given a null
					// playlist.
					serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", trackIndex);
					// Player type 0, the same value onStart binds with.
					serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);			
				}
			} else if (resourceId == R.id.pause) {
				// Pause and stop act on whatever the service is playing, even a different
				// playlist, because they do not check isPlayingPlaylist.
				if (audioService != null) {
					// Send a pause intent
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (resourceId == R.id.stop) {
				if (audioService != null) {
					// Tell the service to stop
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (resourceId == R.id.prev) {
				// There's a playback service...
				if (isPlayingPlaylist()) {
					// ...and it's playing the same playlist as us
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else {
					// ...and it's not playing the same playlist as us
					if (playlist != null) {
						// With the service on another playlist, prev only moves our own cursor and
						// redraws the list; nothing starts playing.
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (resourceId == R.id.next) {
				// There's a playback service...
				if (isPlayingPlaylist()) {
					// ...and it's playing the same playlist as us
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					// ...and it's not playing the same playlist as us
					if (playlist != null) {
						// As with prev, next only advances our own cursor and redraws the list
						// when the service is not playing this playlist.
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (resourceId == R.id.indicator_shuffle_box) {
				// The current mode is read from preferences, not from the playlist, so the toggle
				// also works before any playlist is loaded.
				PlayOrder playOrder = getPlaylistMode();
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (playOrder == PlayOrder.SEQUENTIAL) {
					// Set to shuffle
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					// Set to sequential
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (resourceId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode) {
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
	 * The group id picks the action, and the item id carries the list position, which becomes a
	 * playlist index once listOffset is added. Unknown groups return super's result directly;
	 * every group listed here counts as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean handled = false;
		int menuItemIndex = menuItem.getItemId();
		// An item id of -1 carries no list position, so the item goes to super. Otherwise, with
		// listOffset 0, the row at position 3 becomes playlist index 3.
		if (menuItemIndex != -1) {
			// Found menu item 
			menuItemIndex = listOffset + menuItemIndex;
			int menuGroupId = menuItem.getGroupId();
			switch (menuGroupId) {
			case 1:
				// Set as ringtone
				if (ringtoneEnabled) {
					setAsRingtone(menuItemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Set as notification sound
				if (notificationEnabled) {
					setAsRingtone(menuItemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Set as alarm sound
				if (alarmEnabled) {
					setAsRingtone(menuItemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(menuItemIndex);
						// A null item from getItem ends with the could-not-get-item toast, and no
						// share activity is started.
						if (audioItem != null) {
							String trackLabel = buildTrackLabel(audioItem);
							if (trackLabel.length() == 0) {
								trackLabel = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();					
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				// Track info
				if (playlist != null) {
					AudioItem item = playlist.getItem(menuItemIndex);
					if (item != null) {
						// Both live and stored tracks go on to dialog 3, which picks the loading
						// method.
						pendingItem = item;
						// Dialog 3 is the progress dialog, and onPrepareDialog reads pendingItem
						// to start the load.
						showDialog(3);
					}
				}
				break;
			case 11:
				// Download to cache, then play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(menuItemIndex);
					// Items that cannot be cached and live streams are skipped without any toast.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							// The third argument matches the AUTOPLAY extra of the intent path.
							// The break skips starting the service when the bound cache service
							// handled the request.
							audioCacheService.download(audioItem.getUri(), false, true);
							break;
						}
						// Not bound to the cache service, so the request goes through an intent
						// instead.
						Intent cacheIntent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
						cacheIntent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
						startService(cacheIntent);
					}
				}
				break;
			case 12:
				// Download to cache only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(menuItemIndex);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							// Download only, with no autoplay, through the bound service when it
							// is available.
							audioCacheService.download(audioItem.getUri(), false, false);
							break;
						}
						Intent cacheIntent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
						cacheIntent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
						startService(cacheIntent);
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it this does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(menuItemIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both go through playTrack, which moves our cursor, hands our
			// playlist to the service and starts the chosen row.
			case 14:
				playTrack(menuItemIndex);
				break;
			case 15:
				playTrack(menuItemIndex);
				break;
			case 16:
				// Pause the track if it's the one playing
				if (audioService != null && playlist != null) {
					boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
					// Acts only when the service is playing our playlist and the chosen row is its
					// current track.
					if (isPlayingList && playlist.isCurrentIndex(menuItemIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;
			case 17:
				// Stop the track if it's the one playing
				if (audioService != null && playlist != null) {
					boolean isPlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
					// The same guard as pause: only the current track of our playlist can be
					// stopped.
					if (isPlayingList && playlist.isCurrentIndex(menuItemIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;				
			case 18:
				// Reset the track
				if (audioService != null && playlist != null) {
					// Set only when the service or the cache service was changed, so the list is
					// redrawn only then.
					boolean isGoingToTrack;
					// Track 0 is set on the service only when it holds our playlist and the row is
					// its current track. The cached status is reset to 0 whenever the cache
					// service is bound.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(menuItemIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(menuItemIndex), 0);
						}
						isGoingToTrack = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(menuItemIndex), 0);
						isGoingToTrack = true;
					} else {
						isGoingToTrack = false;
					}
					// The list is redrawn only if some state changed.
					if (isGoingToTrack) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					// Delete cached audio file
					AudioItem audioItem = playlist.getItem(menuItemIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// The bound service deletes directly; otherwise a DELETE intent asks
							// the service to do it.
							audioCacheService.deleteCached(audioItem.getUri());
							break;
						}
						// Not bound to audio cache, let the service delete it
						Intent cacheIntent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						cacheIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
						startService(cacheIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(menuItem);
			}
			// Reached for every listed group, even when its flag was off or its checks failed and
			// nothing was done.
			handled = true;
		} else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		
		// The audio_list layout must be set before any of the findViewById calls below.
		setContentView(R.layout.audio_list);
		// The controls layout must be inflated before the buttons below are looked up, since they
		// live in it. NO_ID keeps the ids the inflated layout already has.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
		    stub.setLayoutResource(R.layout.music_controls);
		    stub.setInflatedId(View.NO_ID);
		    View inflatedView = stub.inflate();
		    if (inflatedView == null) {
		    	stub.setVisibility(View.GONE);
		    } else {
		    	// Set custom text color		    			
		    	TextView trackTitleView = (TextView)inflatedView.findViewById(R.id.track_title);
		    	if (trackTitleView != null) {
					try {
						// A color the parser rejects leaves the theme default in place.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// No custom color applied, just leave as default
					}
		    	}
		    }
		}
		
		// Set button listener(s)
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
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);		
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);		
		}
		
		// The theme is resolved once per instance; onStart later updates the action bar with the
		// same themeId.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// homeUpHelper, shared by all instances, decides with "classic" whether the home icon
			// acts as up.
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Long presses on rows open the menu built in onCreateContextMenu.
		final ListView listView = getListView();		
		// Register playlist item context menu
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: an alpha of 0x7f (127 of 255, about half opacity) over grey 0x33.
			frosting.setBackgroundColor(0x7f333333);		
		}

		// Use persisted state, if any, to set up defaults
		boolean handoffComplete = false;
		// Every key read here is written in onSaveInstanceState; a missing key reads as null,
		// false or 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Flag that we want Track info data loaded as soon as we can
			if (pendingItem != null) {
				// Records that a track info load was pending, so the playlist is loaded with a
				// maximum age of 0 below.
				handoffComplete = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The title is set only when one was saved, so the layout's own text stays otherwise.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restores a progress request made before the options menu existed.
			startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Reset on each creation, so the auto-start in refreshList waits for a later request to
		// set it again.
		this.playlistPending = false;
		// If the manager is already busy, its result will arrive by broadcast, so no new load or
		// build is started.
		if (!Audio85713_PlaylistManager.isLoading(this)) {
			// An expandable playlist comes from the saved file through the manager, and the list
			// fills when its broadcast arrives; otherwise the playlist is built here from the
			// arrays.
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio85713_track_types,
					R.array.Audio85713_track_files);
			if (playlistExpandable) {
				// Get the playlist from storage asynchronously
				needRefreshAction = true;
				// Maximum age is 0 when track info was showing or being loaded; otherwise it is
				// one day, 86,400,000 ms.
				loadPlaylist(showingTrackInfo || handoffComplete ? 0 : 24 * 60 * 60 * 1000);
			} else {
			// Build the playlist directly from the track arrays
			PlaylistExpander expander = new PlaylistExpander(this);
			// When build returns null, refreshList still creates the adapter, holding a null
			// playlist.
			Playlist builderPlaylist = expander
				.setName("Audio85713/playlist_513932_530702_85713")
				.loadFromResources(this, R.array.Audio85713_track_files,
				           R.array.Audio85713_track_titles,
				           R.array.Audio85713_track_descriptions,
				           R.array.Audio85713_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				// Pull any prior play control settings
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
			// A non-expandable playlist is built synchronously from the track arrays and shown at
			// once.
			playlist = builderPlaylist;
			// Set the adapter, restore the list position, handle auto-play
			refreshList(listView);
			}
		} else {
			// On recreation, playlistExpandable and needRefreshAction were already restored from
			// the saved state.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio85713_track_types,
						R.array.Audio85713_track_files);
				this.needRefreshAction = playlistExpandable;
			}
			// An expand already running in the manager gets its progress spinner back on this new
			// instance.
			if (Audio85713_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {		
			// Rotation is recorded once, at creation.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		// The list registered in onCreate supplies AdapterContextMenuInfo, which the cast relies
		// on.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
		// Menu items store the raw position, not the playlist index; onContextItemSelected adds
		// listOffset back. No items are added for an index outside the playlist.
		int menuIndex = menuInfo.position + listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(menuIndex)) {
			AudioItem audioItem = this.playlist.getItem(menuIndex);
			if (audioItem != null) {
				contextMenu.setHeaderTitle(audioItem.getTitle());
				// Every entry uses the raw list position as its item id and a group id naming the
				// action: 6 for track info and 1 to 4 for ringtone, notification, alarm and share.
				contextMenu.add(6, menuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				// When getItem gives null, the generic title is used and the track info entry is
				// left out.
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item appears only on devices with a phone type, matching the check in
			// setAsRingtone.
			if (this.ringtoneEnabled && this.isPhoneDevice()) {
				contextMenu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				contextMenu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				contextMenu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				contextMenu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog ids: 2 is the track info view, and 3 is the indeterminate progress shown while
		// info loads.
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case 2:
			LayoutInflater trackInfoInflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = trackInfoInflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this);
			
			// OK goes to OkClickListener4 and cancelling to CancelDismissListener; both receive
			// this activity.
			trackInfoBuilder.setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok,
					new OkClickListener4(this)).setOnCancelListener(
					new CancelDismissListener(this));
			AlertDialog trackInfoAlertDialog = trackInfoBuilder.create();
			dialog = trackInfoAlertDialog;
			break;
		case 3:
			// Progress dialog for loading track info
			ProgressDialog loadProgressDialog = new ProgressDialog(this);
			dialog = loadProgressDialog;
			loadProgressDialog.setMessage(getString(R.string.getting_track_info));
			loadProgressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to CancelTaskListener7, which receives this
			// activity.
			loadProgressDialog.setOnCancelListener(new CancelTaskListener7(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the share menu from XML
		MenuInflater inflater = getSupportMenuInflater();

		// The audio menu is inflated before default_options_menu, so its items come first.
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// This flag decides whether the share item is kept. The share intent is built when the
		// menu is created and is not updated afterwards.
		if (shuffleMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				// Set share history file
				if (shareActionProvider != null) {
					// The share provider keeps its history in share_history.xml.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists; a progress request made before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);		
			if (startProgress) {
				showProgress();
			}			
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		// Any running info task is cancelled with interruption. The service reference is dropped
		// without unbinding, because onStop has already unbound.
		super.onDestroy();		
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		pendingItem = null;
		this.audioService = null;								

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}		
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Example: with listOffset 0, tapping the third row, position 2, plays playlist index 2.
		int trackIndex = listOffset + position;
		// Negative indexes, which can only come from a negative offset, are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = false;
		// Handle item selection
		switch (item.getItemId()) {		
		// Stop from the menu is marked handled even when no service is bound.
		case R.id.stop:
			if (audioService != null) {
				// Tell the service to stop
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first, so the refreshList that follows an expand restores
			// it.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			// A fresh share intent is built on each tap, unlike the one the share provider
			// received when the menu was created.
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// Shuffle items leave handled false, so ActionBarHelper and super also get to see the
			// item.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat changes from the menu apply only while a playlist is loaded.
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
			// This toast is shown whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;			
			break;
		default:
			break;
		}
		// The checks short-circuit, so an item handled here is not passed on to ActionBarHelper or
		// super.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The list position is written on every pause, so refreshList can restore it after a
		// reload.
		saveListPosition();
		activityRetained = false;		
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section, meaning its heading, line and text, is shown only when its text is
		// non-empty and is hidden otherwise. The title always shows something, falling back to
		// track_has_no_title.
		if (id == 2) {
			// Nothing is filled unless showingTrackInfo is set and dialog 2 has already been
			// created, which is what provides trackInfoView.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);							
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);							
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);													
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}							
				}					
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);							
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);							
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);													
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}							
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);							
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);							
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);													
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}							
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);							
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);							
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);													
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}							
				}						
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);							
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the text set above is laid
							// out; ScrollRunnable6 receives this activity and the scroll view.
							scrollView.post(new ScrollRunnable6(this, scrollView));
						}						
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);													
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}							
				}
			}
		} else if (id == 3) {
			// Load track info
			AudioItem item = pendingItem;
			// Dialog 3 starts a load each time it is prepared, using the pendingItem that the
			// track info context entry set before showing it.
			if (item != null) {
				// For a URI that is not new, TrackInfo2.empty() is passed, which setTrackInfo
				// treats as having no server data.
				if (item.getType().isLiveStream()) {
					// Live stream - ask the server for metadata if it may have new data
					if (isNewTrack(item.getUri())) {
						pendingItem = item;
						TrackLoadCallback3 shoutcastTaskListener = new TrackLoadCallback3(this, item);
						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(shoutcastTaskListener);
						trackInfoTask = metadataFetchTask;
						// The task receives the stream URI, and its result reaches this activity
						// through TrackLoadCallback3.
						metadataFetchTask.execute(item.getUri());
					} else {
						// Server won't have any data for us, so just show what
						// we have
						showTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback15 trackLoader = new TrackInfoCallback15(this, item);
					if (item.isAsset()) {
						// Read the info from the packaged asset file
						AssetInfoTask assetInfoTask = new AssetInfoTask(trackLoader);
						this.trackInfoTask = assetInfoTask;
						try {
							String path = item.getUri();					
							// A playlist not loaded yet gives no folder. The folder prefixes the asset path,
							// so folder "f" and URI "a.mp3" give "f/a.mp3"; a null or empty folder
							// leaves the URI as it is.
							String expandedFilesPrefix = (playlist != null) ? playlist.getFolder() : null;
							if (expandedFilesPrefix != null && !"".equals(expandedFilesPrefix)) {
								path = expandedFilesPrefix + "/" + path;
							}
							// An asset that cannot be opened as a file descriptor throws
							// IOException and goes to the fallback below.
							AssetFileDescriptor afd = getAssets().openFd(path);
							assetInfoTask.execute(afd);					
						} catch (IOException ex) {
							// A missing asset clears the load state, as showTrackInfo does, and
							// the fallback is posted to the handler.
							ex.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowInfoRunnable2(this, item));
							}
						}
					} else {
						// Remote track - fetch the metadata over the network
						NetworkInfoTask networkInfoTask = new NetworkInfoTask(trackLoader);
						this.trackInfoTask = networkInfoTask;
						// Remote tracks pass their URI to the network task, and the result comes
						// back through the same TrackInfoCallback15.
						networkInfoTask.execute(item.getUri());
					}
				}
			} else {
				// No pending item, so an error toast is posted instead of starting a load.
				if (handler != null) {
					// Handle null value/error
					handler.post(new InfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry that matches the stored mode each time the menu is shown.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu subMenu = shuffleModeItem.getSubMenu();
			if (subMenu != null) {
				MenuItem shuffleSubMenuItem;
				// Any order other than SEQUENTIAL checks the "on" entry.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					shuffleSubMenuItem = subMenu.findItem(R.id.shuffle_mode_off);
				} else {
					shuffleSubMenuItem = subMenu.findItem(R.id.shuffle_mode_on);
				}
				if (shuffleSubMenuItem != null) {
					shuffleSubMenuItem.setChecked(true);
				}
			}
		}
		// The variable names are reused for the repeat submenu; any unexpected mode checks "off".
		shuffleModeItem = menu.findItem(R.id.repeat_mode);
		if (shuffleModeItem != null) {
			SubMenu subMenu = shuffleModeItem.getSubMenu();
			if (subMenu != null) {
				MenuItem shuffleSubMenuItem;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					shuffleSubMenuItem = subMenu.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					shuffleSubMenuItem = subMenu.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					shuffleSubMenuItem = subMenu.findItem(R.id.repeat_mode_all);
					break;
				default:
					shuffleSubMenuItem = subMenu.findItem(R.id.repeat_mode_off);
					break;
					
				}
				if (shuffleSubMenuItem != null) {
					shuffleSubMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only the EXPANDED and SAVED statuses start work; any other status leaves the playlist as
		// it is.
		if (playlistExpandable) {
			// See what the playlist manager last did
			PlaylistStatus status = Audio85713_PlaylistManager.getStatus(this);
			// Acts on the manager's last status only for expandable playlists.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist as long as it is < 1 day old
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when the list view exists and can take it.
		listState = savedInstanceState.getParcelable("listState");								
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and then cleared, so a later resume does not jump back to an older
			// position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being retained across a configuration change; onPause clears
		// it.
		activityRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save ListView position and track info state
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, so if the activity resumes without being
		// recreated, onResume applies this same state.
		listState = getListView().onSaveInstanceState();
		// The keys written here must match the ones onCreate and onRestoreInstanceState read.
		outState.putParcelable("listState", listState);
		
		if (pendingItem != null) {
			// Written only when a load is pending, so onCreate reads null otherwise.
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		// LastBad7Html is written even when lastHtml is null, and onCreate then restores null.
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll position is saved only while the info dialog is shown; otherwise onCreate
		// falls back to 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", startProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		// The theme resolved in onCreate is applied to the action bar again on every start.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);
		// Bind to the audio service if necessary
		if (!this.serviceBound && !this.serviceBindRequested) {
			this.serviceBindRequested = true;
			Intent serviceIntent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null,
					this, AudioService.class);
			// Player type 0, the same value the play button sends.
			serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, this.playerConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start; onStop unbinds it only while cacheReady is
		// set.
		bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);

		// Create AudioService broadcast receiver object and register it
		if (audioServiceReceiver == null) {
			// Each receiver is created only while its field is null. onStop nulls them, so each
			// start registers a fresh set.
			IntentFilter intentFilter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			// TRACK_CHANGED is part of the filter, but the receiver takes no action on it.
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85713$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		
		// Create set-ringtone broadcast receiver object and register it
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio85713$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		// Create playlist manager broadcast receiver object and register it
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.ERROR");			
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio85713$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Download results arrive here as DOWNLOADED or ALREADY_IN_CACHE while the activity is
		// started.
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio85713$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, intentFilter);
		}

		// Runs after the receivers are registered, so the UI starts from the service's current
		// state.
		updateControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			boolean isChanging = Audio85713_PlaylistManager.isLoading(this) || Audio85713_PlaylistManager.isSaving(this);
			// Saving is skipped while the manager is changing the playlist.
			if (!isChanging) {
				savePlaylist();
			}
		}
		// If task is still running, cancel it
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// Unbind from the audio service
		if (this.serviceBound) {
			// Clearing both flags lets the next onStart issue a new bind.
			unbindService(this.playerConnection);
			this.serviceBound = false;
			this.serviceBindRequested = false;
		}
		if (this.cacheReady) {
			unbindService(this.cacheConnection);
			this.cacheReady = false;
		}
		// Unregister receivers
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Views are dropped so the next lookup finds them fresh after a restart.
		trackTitleView = null;
		seekBar = null;
		
		// Clears the refresh spinner and any pending request, so progress is not replayed after a
		// restart.
		hideProgress();
		AdManager.onActivityStopped(this);
	}
	
	/**
	 * Does nothing when the user leaves the activity.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

}
