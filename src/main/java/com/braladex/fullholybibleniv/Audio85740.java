/*
 * Lists a playlist's tracks and drives playback through a bound AudioService by sending it play,
 * pause, stop, next and previous intents. It mirrors the service's state in the seek bar, time
 * labels, title and play and pause buttons. onStart binds the services and registers four
 * broadcast receivers that call back into package-private fields and methods here; onStop unbinds
 * the audio service and unregisters them. Playlists are loaded, expanded and saved by
 * Audio85740_PlaylistManager, passed through its static current playlist, and pushed to the
 * service with syncServicePlaylist. Shuffle and repeat modes live in shared preferences, so each
 * new Playlist instance picks them up.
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
 * Implements View.OnClickListener so that the transport buttons and both mode indicator boxes
 * wired up in onCreate all route to onClick.
 */
public class Audio85740 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Dialog IDs passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	
	/**
	 * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper only while it
	 * is still -1, and onStart passes it to the action bar.
	 */
	int themeId = -1;

	// Context menu group IDs
	private static final int RINGTONE_MENU_GROUP_ID = 1;
	private static final int NOTIFICATION_MENU_GROUP_ID = 2;
	private static final int ALARM_MENU_GROUP_ID = 3;
	private static final int SHARE_MENU_GROUP_ID = 4;
	private static final int TRACK_INFO_MENU_GROUP_ID = 6;
	/**
	 * Like the groups above, these are dispatched in onContextItemSelected, where each reads the
	 * track at positionOffset plus the menu item ID.
	 */
	private static final int DOWNLOAD_AND_PLAY_MENU_GROUP_ID = 11;
	private static final int DOWNLOAD_TRACK_MENU_GROUP_ID = 12;
	private static final int CANCEL_DOWNLOAD_MENU_GROUP_ID = 13;
	private static final int PLAY_CONTEXT_MENU_GROUP_ID = 14;
	private static final int BOOKMARK_CONTEXT_MENU_GROUP_ID = 15;
	private static final int PAUSE_CONTEXT_MENU_GROUP_ID = 16;
	private static final int STOP_CONTEXT_MENU_GROUP_ID = 17;
	private static final int RESET_BOOKMARK_CONTEXT_MENU_GROUP_ID = 18;
	private static final int REMOVE_DOWNLOADED_FILE_MENU_GROUP_ID = 19;

	/**
	 * Name of the file that loadPlaylist, expandPlaylist and savePlaylist all pass to the playlist
	 * manager, so all three act on the same stored list.
	 */
	private static final String PLAYLIST_FILE_NAME = "Audio85740_playlist.json";
	/**
	 * Keys in the shared preferences file that setPlaylistMode and setRepeatMode write and
	 * getPlaylistMode and getRepeatMode read back.
	 */
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * These switches decide both which row menu items onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them; shareMenuEnabled decides whether the options menu keeps
	 * its share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
		
	// The play order for a Playlist can be in either 
	// SEQUENTIAL or SHUFFLE mode.
	Playlist playlist;
	
	PlaylistPresenter playlistTask;

	// Handle to our remote service. It remains null until 
	// the service is running and our Activity has connected to it
	AudioService audioService;
	
	/**
	 * True while audioCacheConnection holds the cache service bound; onStop unbinds only then.
	 */
	boolean setPlaylistIntentSent = false;
	
	// Flag indicating whether our activity is currently bound to AudioService
	boolean serviceBound = false;
	/**
	 * Set when a bind of the audio service has been requested, so that onStart and playTrack do
	 * not bind a second time before serviceBound turns true; onStop clears it together with
	 * serviceBound.
	 */
	private boolean bindRequested = false;
	
	/**
	 * Null until the cache connection delivers the service. While it is null, the download and
	 * delete menu actions fall back to startService intents, and cancel and bookmark reset skip
	 * their cache calls.
	 */
	AudioCacheService audioCacheService;
	/**
	 * URI whose stream metadata was last requested. isNewTrackUrl compares against it, and it is
	 * kept across recreation through the saved state. Because it is volatile, a write from any
	 * thread is visible to reads here.
	 */
	volatile String lastFetchedUrl;

	/**
	 * The same connection instances given to bindService must be passed to unbindService in
	 * onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection7(this);
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection2(this);

	/**
	 * Each receiver is created and registered in onStart and unregistered and nulled in onStop, so
	 * a non-null field means that receiver is registered.
	 */
	private Audio85740$AudioServiceReceiver audioServiceReceiver;

	private Audio85740$SetRingtoneReceiver setRingtoneReceiver;
	
	private Audio85740$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio85740$AudioCacheServiceReceiver audioCacheServiceReceiver;
	// Assume that we want to use a streaming source for playback 
	// until we know otherwise.
	private PlayerType playerType = PlayerType.STREAM;

	// Toast for showing user messages so that we can make sure 
	// they don't queue up
	private Toast statusToast = null;
	
	// Polls the AudioService while a track is playing and updates 
	// the progress bar and time display.
	Runnable positionUpdater;
	
	// Blinks the current time display while playback is paused
	ProgressIndicator spinner = new ProgressIndicator(new BlinkRunnable11(this));
	
	// Handler for running tasks on the UI thread
	private final Handler uiHandler = new Handler();
		
	// True if we set the retaining flag.
	private boolean retainingInstance;
	
	// Used to adjust list indices if we add more rows at the 
	// beginning of the list.
	private int positionOffset;

	/**
	 * List view state captured in onSaveInstanceState and read back in onRestoreInstanceState.
	 * onResume applies it once and then clears it.
	 */
	private Parcelable listState;
		
	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 if no display is returned.
	 */
	private int lastRotation = -1;

	// Start the first track once the list is shown if the service 
	// is stopped, or paused on another playlist
	boolean pendingAutoPlay;

	/**
	 * Blink phase of the current time, flipped by BlinkRunnable11.
	 */
	boolean blinkOn;

	private static boolean autoStartEnabled = true;

	/**
	 * Shared by all instances. onCreate asks it whether the action bar home button should act as
	 * up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * Views are cached on first lookup by findViewById in the methods that use them. onStop nulls
	 * seekBar and trackTitleView so that they are looked up again after the next start.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView coverImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Refresh action item from the options menu. It is null before the menu is built or when
	 * needRefreshAction is false, and in that case showRefreshProgress defers the spinner through
	 * progressPending.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * positionUpdater is created here, before onCreate, so updatePlaybackUi can post it on the
	 * seek bar from its first call.
	 */
	public Audio85740() {

		super();

		// Instantiate a runnable for updating the UI 
		positionUpdater = new ProgressUpdateRunnable6(this);
	}

	/**
	 * Reads the stored repeat mode and defaults to OFF when the key is absent. The playlist, then
	 * the service, then OFF are consulted only if no preferences object is returned. A stored name
	 * that is not a RepeatMode constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {

		RepeatMode repeatMode = null;

		SharedPreferences preferences = getSharedPreferences(
			"com.braladex.fullholybibleniv.AudioActivity", 
			0);

		if (preferences != null) {
			String repeatModeName = preferences.getString(
				PREF_REPEAT_MODE,
				RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}

		// Reached only when preferences is null, because valueOf either returns a constant or
		// throws.
		if (repeatMode == null) {
			if (this.playlist != null) {
				// The current instance of Playlist encapsulates the 
				// modes, so retrieve them from there.
				repeatMode = this.playlist.getRepeatMode();
			} else {
				if (this.audioService != null) {
					repeatMode = this.audioService.getRepeatMode();
				} else {
					// No prefs or instances to guide us, so use default.
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		
		return repeatMode;
	}

	/**
	 * Same lookup order as getRepeatMode, applied to the play order: the stored preference first
	 * (SEQUENTIAL when unset), then the playlist, the service and SEQUENTIAL only when there are
	 * no preferences.
	 */
	final PlayOrder getPlaylistMode() {

		PlayOrder playOrder = null;

		SharedPreferences preferences = getSharedPreferences(
			"com.braladex.fullholybibleniv.AudioActivity", 
			0);
		
		if (preferences != null) {
			String playOrderName = preferences.getString(
				PREF_PLAYLIST_MODE, 
				PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(playOrderName);
		}

		if (playOrder == null) {
			if (this.playlist != null) {
				// The current instance of Playlist encapsulates the 
				// modes, so retrieve them from there.
				playOrder = this.playlist.getPlayOrder();
			} else {
				if (this.audioService != null) {
					playOrder = this.audioService.getPlayOrder();
				} else {
					// No prefs or instances to guide us, so use default.
					playOrder = PlayOrder.SEQUENTIAL;
				}
			}
		}
		
		return playOrder;
	}

	/**
	 * State of the track info dialog. The String fields are filled by setTrackInfo, saved and
	 * restored across recreation, and rendered in onPrepareDialog. pendingTrackInfoItem holds the
	 * row whose info is being fetched until fetchTrackInfo or a failed asset open clears it.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	private CacheSyncTask5 trackInfoLoader;
	TrackInfoTask trackInfoTask;
	AudioItem pendingTrackInfoItem;
	/**
	 * Result of Playlist.isExpandable on the track arrays. It decides whether onCreate goes
	 * through the playlist manager or builds the list from resources, and whether onStop and
	 * onRestart call the manager.
	 */
	private boolean playlistExpandable;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item. It is set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Last text given to setTrackTitle. The receivers compare it with the no_track string to
	 * decide whether to blank the title, and it is saved and restored across recreation.
	 */
	String statusText;
	
	/**
	 * Set when refresh progress was requested before refreshMenuItem existed. onCreateOptionsMenu
	 * shows the spinner once the item is found, and the flag survives recreation.
	 */
	private boolean progressPending;

	// Fixed flags checked by the broadcast receivers
	static boolean isPlayingRefreshEnabled() {
		return true;
	}

	static boolean isPositionFallbackEnabled() {
		return false;
	}

	static boolean isNowPlayingTextEnabled() {
		return true;
	}

	static boolean isCacheEventHandlingEnabled() {
		return false;
	}

	// Fill in the track info fields from the stream metadata, if any
	static void setTrackInfo(Audio85740 audio, AudioItem item, TrackInfo2 info) {
		// TrackInfo2.empty() is compared by reference, so it stands for "no metadata" and gives
		// the same result as null.
		if (info != null && info != TrackInfo2.empty()) {
			// With metadata, the title gets a blank line and then the song title when one is
			// present. trackInfoShoutcast becomes five lines: online or offline status (any
			// nonzero status counts as online), current and unique listeners, peak, maximum and
			// bitrate.
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			audio.trackInfoShoutcast = new StringBuilder()
				.append(info.getStatus() != 0
					? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(audio.getString(R.string.metadata_current_listeners,
					info.getCurrentListeners(), info.getUniqueListeners())).append(lineSeparator)
				.append(audio.getString(R.string.metadata_peak_listeners,
					info.getPeakListeners())).append(lineSeparator)
				.append(audio.getString(R.string.metadata_max_listeners,
					info.getMaxListeners())).append(lineSeparator)
				.append(audio.getString(R.string.metadata_bitrate,
					info.getBitrate())).toString();
		} else {
			// Without metadata only the item title is shown. The stream section is left empty, so
			// onPrepareDialog hides its row.
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those rows.
		// Only the description comes from the item.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty, and the file path the
	 * service gives for it exists on disk. A null or empty URL returns false without asking the
	 * service.
	 */
	static boolean isTrackCached(Audio85740 audio, String url) {
		return audio.audioCacheService != null && url != null && url.length() > 0
			&& new File(audio.audioCacheService.getFilePath(url)).exists();
	}

	// Hand the playlist over to the service, keeping its current track if 
	// the service is already playing an identical list
	static void syncServicePlaylist(Audio85740 audio, Playlist playlist) {
		// Does nothing when the service is unbound or the playlist is null.
		if (audio.audioService != null && playlist != null) {
			Playlist serviceList = audio.audioService.getPlaylist();
			if (serviceList != null) {
				// When the service already holds the activity's own playlist instance, only the
				// state is copied before the handover. A different instance is handed over only if
				// isSamePlaylist says it matches; otherwise the method returns and leaves the
				// service untouched.
				if (!serviceList.isSameInstance(audio.playlist)) {
					if (!serviceList.isSamePlaylist(playlist)) {
						return;
					}
					// The service's playhead carries over. Its index is kept if the new list has
					// the service's current item at that position; otherwise the item is looked up
					// by object and then by URI. Example: a service at index 3 whose item now sits
					// at 5 moves the new list's playhead to 5.
					int currentIndex = serviceList.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(
						playlist.getItem(currentIndex), 
						audio.audioService.getCurrentItem())) {
						AudioItem currentTrack = audio.audioService.getCurrentItem();
						if (currentTrack != null) {
							currentIndex = playlist.indexOf(currentTrack);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOf(currentTrack.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index unchanged.
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// The service's playback state is copied into the new list whenever the service
				// has a playlist. With no service playlist, the list is handed over as it is.
				playlist.setPlaybackState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.updatePlaylist();
		}
	}

	// Stops blinking the current time and leaves it visible
	static void stopTimeBlink(Audio85740 audio) {
		if (audio.spinner != null && audio.currentTimeView != null) {
			audio.spinner.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up again if onStop nulled it, then sets both the bar and the current time
	 * label to zero.
	 */
	static void resetSeekBar(Audio85740 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	// Starts blinking the current time
	static void startTimeBlink(Audio85740 audio) {
		if (audio.spinner != null) {
			audio.spinner.start();
		}
	}

	/**
	 * Reads both modes through the preference-backed getters, so the icons show the stored
	 * settings rather than the playlist's own fields.
	 */
	static void updateModeIndicators(Audio85740 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	// Overridden Activity methods

	@Override
	protected void onActivityResult(
		int requestCode,
		int resultCode,
		Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * AdManager is notified before the superclass handles the back press.
	 */
	@Override
	public void onBackPressed() {

		AdManager.onActivitySaveInstanceState(this);

		super.onBackPressed();
	}
		
	/**
	 * Dispatches by view ID. Play, pause and stop act only through service intents and do nothing
	 * while the service is unbound. Prev and next move the local playlist's playhead when this
	 * list is not the one the service is playing, and show a toast when there is no playlist.
	 */
	@Override
	public void onClick(View view) {

		if (view != null) {
			int id = view.getId();
			
			if (id == R.id.play) {

				// The playlist is handed to the service before the play intent, so the TRACK_INDEX
				// extra refers to this list.
				if (this.audioService != null) {
					// Explicitly notify the AudioService of the active playlist 
					// before we ask it to play anything.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.updatePlaylist();
					
					Intent i = new Intent(
						this.audioService.getPlayAction(), 
						null, 
						this, 
						this.audioService.getClass());
					
					// Index 0 is used when there is no playlist; otherwise the playlist's current
					// index is sent as it is.
					int currentIndex = 0;
					if (this.playlist != null) {
						currentIndex = this.playlist.getCurrentIndex();
					}
					
					i.putExtra(
						"com.braladex.fullholybibleniv.extra.TRACK_INDEX",
						currentIndex);
					
					// Player type 0 is the same value onStart puts in its bind intent.
					i.putExtra(
						"com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 
						0);
					
					startService(i);
				}

			} else if (id == R.id.pause) {

				if (this.audioService != null) {
					Intent intent = new Intent(
						this.audioService.getPauseAction(), 
						null,
						this, 
						this.audioService.getClass());
					
					startService(intent);
				}
				
			} else if (id == R.id.stop) {

				if (this.audioService != null) {
					Intent intent = new Intent(
						this.audioService.getStopAction(), 
						null, 
						this, 
						this.audioService.getClass());
					
					startService(intent);
				}

			} else if (id == R.id.prev) {

				// isPlayingPlaylist already guarantees that audioService is non-null here.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
						this.audioService.getPreviousAction(), 
						null, 
						this, 
						this.audioService.getClass());

					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.previous();

					// Notify the list view to update its playhead
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
						this, 
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
				
			} else if (id == R.id.next) {

				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
						this.audioService.getNextAction(), 
						null, 
						this, 
						this.audioService.getClass());

					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);

					// Notify the list view to update its playhead
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.indicator_shuffle_box) {
				
				// Acts as a toggle: SEQUENTIAL switches to SHUFFLE, and any other order switches
				// back to SEQUENTIAL, each with its own toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(
						PlayOrder.SHUFFLE, 
						getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
						PlayOrder.SEQUENTIAL, 
						getString(R.string.audio_shuffle_is_off));
				}
				
			} else if (id == R.id.indicator_repeat_box) {

				// Cycles the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
				// showing a toast for each step.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(
						RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(
						RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(
						RepeatMode.OFF,
						getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}

			} // else this is not a clickable button
		}
	}
	
	// Set the mode (PlayOrder) for the current playlist and   
	// show a toast with the message passed in, if the string contains text.
	private void setPlaylistMode(
		PlayOrder mode, 
		String toast) {

		// Every call with SHUFFLE reshuffles the list, even when it is already in shuffle order,
		// so choosing shuffle again gives a new order.
		if (this.playlist != null) {
			this.playlist.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}

		// Make sure that the AudioService will be in the expected state 
		// if the user has already started playing playlist tracks.
		Playlist serviceList;
		if (this.audioService != null) {
			serviceList = this.audioService.getPlaylist();
		} else {
			serviceList = null;
		}
			
		// The service's own list is updated as well, so a list it is already playing takes the new
		// order immediately.
		if (serviceList != null) {
			serviceList.setPlayOrder(mode);
			// Shuffle the service list only when it is not the list just shuffled above, so that
			// list is not reshuffled a second time.
			if ((mode == PlayOrder.SHUFFLE) && ((this.playlist == null) || 
				!serviceList.hasSameOrder(this.playlist))) {
				serviceList.shuffle();
			}
		}
		
		// Update the mode indicator icon
		updateShuffleIndicator(mode);
		
		// Save the new mode to SharedPreferences so that it can be 
		// applied to the next Playlist instance.
		SharedPreferences preferences = getSharedPreferences(
			"com.braladex.fullholybibleniv.AudioActivity", 
			0);
		
		// commit writes synchronously, so getPlaylistMode and updateModeIndicators see the new
		// value straight away.
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(
					PREF_PLAYLIST_MODE, 
					mode.name());
				editor.commit();
			}
		}
		
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}
	
	// Set the repeat mode for the current playlist and   
	// show a toast with the message passed in, if the string contains text
	private void setRepeatMode(
		RepeatMode repeatMode, 
		String toast) {

		// Unlike setPlaylistMode, the service receives the repeat mode directly rather than
		// through its playlist.
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}

		// Update the mode indicator icon
		updateRepeatIndicator(repeatMode);
		
		// Save the new mode to SharedPreferences so that it can be 
		// applied to the next Playlist instance.
		SharedPreferences preferences = getSharedPreferences(
			"com.braladex.fullholybibleniv.AudioActivity", 
			0);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(
					PREF_REPEAT_MODE,
					repeatMode.name());
				editor.commit();
			}
		}
		
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon. Nothing happens when the layout has no
	 * indicator view.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Picks one of three icons; any unexpected mode shows the off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
				break;
				
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_all));
				break;
				
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_one));
				break;
			
			default:
				indicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Menu item IDs are the list positions set in onCreateContextMenu, and an ID of -1 goes
	 * straight to the superclass. Each known group acts on the track at positionOffset plus the ID
	 * and reports the item as handled, even when its action is switched off or finds no track.
	 * Unknown groups return the superclass result.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		
		if (itemId != -1) {

			// Add the position offset to the list position 
			// before we identify the track.
			int listPosition = positionOffset + itemId;
			
			// Example: with positionOffset 0, an item ID of 4 addresses playlist index 4.
			switch (item.getGroupId()) {
			case RINGTONE_MENU_GROUP_ID:
				
				if (ringtoneEnabled) {
					setRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case NOTIFICATION_MENU_GROUP_ID:
				
				if (notificationEnabled) {
					setRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case ALARM_MENU_GROUP_ID:
				
				if (alarmEnabled) {
					setRingtone(listPosition, RingtoneManager.TYPE_ALARM);
				}
				break;

			case SHARE_MENU_GROUP_ID:
				
				if (shareEnabled) {

					Intent intent;
					
					if (this.playlist != null) {
						AudioItem shareItem = this.playlist.getItem(listPosition);
						if (shareItem != null) {
							String shareText = buildNowPlayingText(shareItem);
							
							if (shareText.length() == 0) {
								String theme = ActionBarHelper.getAppTitle(this, this.themeId);
								shareText = getString(R.string.listening_to, theme);
							}
							
							// ACTION_SEND with type text/plain lets any app that accepts plain
							// text receive the share text.
							intent = new Intent(Intent.ACTION_SEND);

							intent.setType("text/plain");

							// Add data to the intent, the receiving app will decide what to
							// do with it.
							intent.putExtra(Intent.EXTRA_TEXT, shareText);							
						} else {
							Toast.makeText(
								this, 
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(
							this, 
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
						intent = null;
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
				
			case TRACK_INFO_MENU_GROUP_ID:
				
				if (playlist != null) {
					AudioItem infoItem = this.playlist.getItem(listPosition);
					if (infoItem != null) {
						// Stored before showDialog because onPrepareDialog for
						// GETTING_TRACK_INFO_DIALOG reads it to start the fetch.
						this.pendingTrackInfoItem = infoItem;
						
						// Show a progress dialog while the track info loads
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;

			case DOWNLOAD_AND_PLAY_MENU_GROUP_ID:

				if (this.playlist != null) {
					AudioItem playCachedItem = playlist.getItem(listPosition);
				    
					// Live streams and items that are not cacheable are skipped without any
					// message.
					if (playCachedItem != null && playCachedItem.isCacheable()
						&& !playCachedItem.getType().isLiveStream()) {

						// With a bound cache service the download is requested directly, and the
						// break skips the intent fallback below.
						if (audioCacheService != null) {
							audioCacheService.download(
								playCachedItem.getUri(), 
								false,
								true);
							break;
						}

						// Unbound service: request download and start playback
						Intent intent = new Intent(
							"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
							null, 
							getApplicationContext(),
							AudioCacheService.class);
						
						// In the unbound path, the URI and AUTOPLAY true travel in the intent.
						// AudioCacheServiceReceiver reads the same extras from the cache broadcast
						// and plays the track if its URI is in this playlist.
						intent.putExtra(
							"com.braladex.fullholybibleniv.extra.FROM_URI", 
							playCachedItem.getUri());
		
						intent.putExtra(
							"com.braladex.fullholybibleniv.extra.AUTOPLAY",
							true);
						
						startService(intent);
					}
				}
				break;
				
			case DOWNLOAD_TRACK_MENU_GROUP_ID:

				if (this.playlist != null) {
					AudioItem downloadItem = playlist.getItem(listPosition);
				    
					if (downloadItem != null && downloadItem.isCacheable()
						&& !downloadItem.getType().isLiveStream()) {

						if (audioCacheService != null) {
							audioCacheService.download(
								downloadItem.getUri(), 
								false,
								false);
							break;
						}

						// Unbound service: request download
						Intent intent = new Intent(
							"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
							null, 
							getApplicationContext(),
							AudioCacheService.class);
						
						intent.putExtra(
							"com.braladex.fullholybibleniv.extra.FROM_URI", 
							downloadItem.getUri());
		
						// AUTOPLAY false means AudioCacheServiceReceiver will not start playback
						// when the download is reported.
						intent.putExtra(
							"com.braladex.fullholybibleniv.extra.AUTOPLAY",
							false);
						
						startService(intent);
					}
				}
				break;
				
			case CANCEL_DOWNLOAD_MENU_GROUP_ID:

			    // Cancelling needs the bound cache service; there is no intent fallback for it.
			    if (this.playlist != null && audioCacheService != null) {

			    	AudioItem cancelItem = playlist.getItem(listPosition);
			    	
			    	if (cancelItem != null) {
					    audioCacheService.cancelDownload(cancelItem.getUri());
			    	}
			    }
				break;

			case PLAY_CONTEXT_MENU_GROUP_ID:

				// Play and bookmark items both start the track at this row through playTrack.
				playTrack(listPosition);
				break;
				
			case BOOKMARK_CONTEXT_MENU_GROUP_ID:

				playTrack(listPosition);
				break;
				
			case PAUSE_CONTEXT_MENU_GROUP_ID:

				// Pause and stop act only when this row is the current track of the list the
				// service holds. Autoresume is turned off before the intent is sent.
				if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(listPosition)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);

					Intent intent = new Intent(
						audioService.getPauseAction(), 
						null, 
						this, 
						audioService.getClass());

					startService(intent);
				}
				break;
				
			case STOP_CONTEXT_MENU_GROUP_ID:

				if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(listPosition)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);

					Intent intent = new Intent(
						audioService.getStopAction(), 
						null, 
						this, 
						audioService.getClass());

					startService(intent);
				}
				break;
				
			case RESET_BOOKMARK_CONTEXT_MENU_GROUP_ID:

				// Resets the saved position to 0. For the row the service is playing from this
				// list, the player also seeks to 0. Any other row only has its cached progress
				// cleared, which needs the cache service. isReset stays false when nothing
				// changed, so the list is not redrawn.
				if (audioService != null && playlist != null) {

					boolean isReset;
					
					if (playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(listPosition)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(listPosition), 0);
						}
						isReset = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(listPosition), 0);
						isReset = true;
					} else {
						isReset = false;
					}

					if (isReset) {
						// Notify the list view to update its playhead
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case REMOVE_DOWNLOADED_FILE_MENU_GROUP_ID:
				
				// The downloaded file is removed through the bound cache service when one exists,
				// or through a DELETE intent otherwise.
				if (this.playlist != null) {

					AudioItem removeItem = playlist.getItem(listPosition);
					
					if (removeItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(removeItem.getUri());
							break;
						}

						// Unbound service: request removal of downloaded file
						Intent intent = new Intent(
							"com.braladex.fullholybibleniv.AudioCache.action.DELETE",
							null, 
							getApplicationContext(),
							AudioCacheService.class);
						
						intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", removeItem.getUri());
						startService(intent);
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Builds "title (artist, album, year)" from whichever parts are present, appends the URI when
	 * the item asks for it to be shared, and falls back to the bare URI for an untitled item.
	 * Example: title T, artist A and year Y with no album give "T (A, Y)". The result is always
	 * wrapped in the listening_to string, even for a null item.
	 */
	private String buildNowPlayingText (AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			String trackName = item.getTitle();
			if ((trackName != null) && (trackName.length() > 0)) {

				String artist = item.getArtist();
				boolean haveArtist = 
					((artist != null) && (artist.length() > 0));

				String album = item.getAlbum();
				boolean haveAlbum = 
					((album != null) && (album.length() > 0));

				String year = item.getYear();
				boolean haveYear = 
					((year != null) && (year.length() > 0));

				if (haveArtist || haveAlbum || haveYear) {
					nowPlayingText = trackName + " (";

					if (haveArtist) {
						nowPlayingText += artist;

						if (haveAlbum) {
							nowPlayingText += ", " + album;
						}

						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveAlbum) {
						nowPlayingText += album;

						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				} else {
					nowPlayingText = trackName;
				}
				
				// The URI follows after a single space, for example "T (A)", a space, then the
				// URI.
				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			} else {
				String url = item.getUri();
				if ((url != null) && (url.length() > 0)) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}

		String nowPlayingMessage = getString(
			R.string.listening_to, 
			nowPlayingText);
		return nowPlayingMessage;
	}
	
	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, item not
	 * a live stream, and for TYPE_RINGTONE a phone-capable device. The first check that fails
	 * shows a toast. Otherwise SetRingtoneService receives the item, the playlist folder and the
	 * ringtone type.
	 */
	private void setRingtone(
		int listPosition, 
		int ringtoneType) {

		// Verify that the destination is available before instantiating the service.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			
			AudioItem item = null;
			if (this.playlist != null) {
				if (this.playlist.isValidIndex(listPosition)) {
					item = playlist.getItem(listPosition);
				}
				
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(
							this, 
							getString(
								R.string.unable_to_set_live_stream, 
								getRingtoneTypeLabel(ringtoneType)), 
							Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && 
						(ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(
							this, 
							R.string.unable_to_set_ringtone_on_wifi, 
							Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(
							this, 
							SetRingtoneService.class);
						
						intent.putExtra(
							"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", 
							item);

						intent.putExtra(
							"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", 
							playlist.getFolder());
						
						intent.putExtra(
							"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
							ringtoneType);
						
						startService(intent);
					}
				} else {
					Toast.makeText(
						this, 
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
					this, 
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else { // No external storage
			Toast.makeText(
				this, 
				getString(
					R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeLabel(ringtoneType)), 
				Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Label used in the failure toasts. Any type other than the three RingtoneManager kinds throws
	 * IllegalArgumentException out of setRingtone.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * Asks the playlist manager service to read the stored playlist file, passing maxAgeMillisecs
	 * through unchanged. The reply arrives in PlaylistManagerReceiver as PLAYLIST_LOADED, or as
	 * PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent(
			"com.braladex.fullholybibleniv.Audio85740.PlaylistManager.action.LOAD",
			null,
			this,
			Audio85740_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into the existing
	 * one. It then restores the scroll position saved by saveListPosition. A null list view makes
	 * the whole call a no-op.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio85740));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			// Restore the saved scroll position
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// pendingAutoPlay is one-shot. It waits while the playlist or the service is missing,
			// and it is cleared after the check whether or not a track starts. Playback starts at
			// index 0 when the service is idle, or when it is paused on a different list.
			if (this.pendingAutoPlay && this.playlist != null && this.audioService != null) {
				boolean playlistMatches = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if (this.audioService.isIdle() || this.audioService.isPaused() && !playlistMatches) {
					playTrack(0);
				}
				this.pendingAutoPlay = false;
			}
		}
	}

	/**
	 * Moves the playlist's playhead first. Then, if the adapter has an item at that position and
	 * the service is bound, it hands the list to the service and sends a play intent with
	 * TRACK_INDEX. getListAdapter must be non-null before this is called.
	 */
	void playTrack(int listPosition) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(listPosition);
		}

		if ((AudioItem) getListAdapter().getItem(listPosition) != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.updatePlaylist();
			this.audioService.setAutoResume(false);

			Intent intent = new Intent(
				this.audioService.getPlayAction(),
				null,
				this,
				this.audioService.getClass());
			intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", listPosition);
			startService(intent);

			// Dropping the cached title view makes updatePlaybackUi rewrite the title from the
			// service once a track is loaded.
			this.trackTitleView = null;

			// If the service is not yet bound, it is bound with the same play intent, and
			// bindRequested keeps onStart from binding a second time.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * One Toast is reused, so rapid mode changes replace its text instead of queuing separate
	 * toasts.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playing is true and this activity's list is the one in the
	 * service; otherwise the play button shows. When both buttons exist, exactly one of them is
	 * visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is updated even when the view is missing, so the text still reaches the saved
	 * state.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist from its name and the current modes and places it in the manager's static
	 * slot. It then starts EXPAND with the four track resource arrays and asks for a save
	 * afterwards. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides
	 * it. If the builder returns null, a toast is shown and the existing playlist is redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
			"com.braladex.fullholybibleniv.Audio85740.PlaylistManager.action.EXPAND",
			null,
			getApplicationContext(),
			Audio85740_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistExpander(this)
			.setName("Audio85740/playlist_513932_530702_85740")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();

		if (newPlaylist != null) {
			// The static slot is how playlists pass to and from the manager;
			// PlaylistManagerReceiver reads the result back with getCurrentPlaylist.
			Audio85740_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio85740_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio85740_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio85740_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio85740_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Stores the first visible row and its top offset, which refreshList passes to
	 * setSelectionFromTop. For example, row 12 scrolled 30 pixels up is stored as 12 and -30. It
	 * also stores the playlist's state name and current index.
	 */
	private void saveListPosition() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = (firstChild == null) ? 0 : firstChild.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and its playlist matches this activity's list. The audio
	 * service receiver uses it to ignore broadcasts about other lists.
	 */
	final boolean isPlayingPlaylist() {
		return this.audioService != null && this.playlist != null
			&& this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	// Ringtones can only be set on devices with phone capability
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE rules a device
		// out.
		return telephonyManager == null
			|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's loaded track title, ignoring the no_track placeholder, and adds the
	 * URI when the item allows it. Without a loaded track it describes the playlist's current
	 * item. When the result is empty, it shares listening_to filled with the app title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (this.audioService != null && this.audioService.isTrackLoaded()) {
			String trackName = this.audioService.getTrackTitle();
			if (trackName != null && trackName.length() > 0
				&& !trackName.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackName);
			}
			AudioItem currentItem = this.audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + currentItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(this.playlist.getCurrentItem());
		}

		String shareText = (text.length() == 0)
			? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId))
			: text;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Puts an indeterminate progress view into the refresh item's action view.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// Show the progress once the action item exists
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a menu rebuilt later does not show the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks the seek bar up on every call and enables it only when this activity's list is the one
	 * in the service. With a loaded track it sets the maximum to the duration and shows position
	 * and total time, using 0:00 where the service reports -1. If the service is playing,
	 * positionUpdater is posted one second later.
	 */
	final void updatePlaybackUi() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService != null && isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);

				if (this.audioService.isTrackLoaded()) {
					this.seekBar.setMax(this.audioService.getDuration());

					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getTrackTitle());
					}

					int position = this.audioService.getCurrentPosition();
					if (position != -1) {
						this.seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int duration = this.audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				// A new SeekBarProgressListener is attached on each call and replaces the previous
				// one.
				this.seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Places the current playlist in the manager's static slot and starts SAVE.
	 * PlaylistManagerReceiver ignores the PLAYLIST_SAVED reply.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
			"com.braladex.fullholybibleniv.Audio85740.PlaylistManager.action.SAVE",
			null,
			this,
			Audio85740_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		Audio85740_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	/**
	 * Inflates the controls stub, wires the click listeners, theme and action bar, and restores
	 * the track info and refresh state from savedInstanceState. It then obtains the playlist:
	 * through the manager when the list is expandable and no load is running, or directly from the
	 * resource arrays otherwise.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
				
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls are not given a replacement ID.
			stub.setInflatedId(-1);
		 
            View inflated = stub.inflate();
            if (inflated == null) {
				stub.setVisibility(View.GONE);
            } else {
				
				TextView title = (TextView) inflated.findViewById(R.id.track_title);
				if (title != null) {
					try {
						String silver = "#bebebe";
						title.setTextColor(ColorParser.parseColor(silver));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
            }
        }

		// Locate our play button and tell it to call our onClick() method when pressed
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		// Locate our pause button and tell it to call our onClick() method when pressed
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		
		// Tell the shuffle indicator box to call our onClick() method when pressed
		View clickableIcon = findViewById(R.id.indicator_shuffle_box);
		if (clickableIcon != null) {
			clickableIcon.setOnClickListener(this);
		}
		
		// Tell the repeat indicator box to call our onClick() method when pressed
		clickableIcon = findViewById(R.id.indicator_repeat_box);
		if (clickableIcon != null) {
			clickableIcon.setOnClickListener(this);
		}
		
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}

		ListView listView = getListView();
		
		// Register the listView to receive a long click event and a context menu creation event
		registerForContextMenu(listView);
		
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// ARGB value with alpha 0x7F, about half transparent, over a dark grey.
			background.setBackgroundColor(0x7F333333);
		}

		// Restoring statusText through setTrackTitle puts the last title back on screen before any
		// broadcast arrives.
		if (savedInstanceState != null) {
			
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastFetchedUrl = savedInstanceState.getString("LastBad7Html");

			this.pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Set default value
		this.pendingAutoPlay = false;

		// While a manager load is already running, no new one starts and the receiver will deliver
		// the list. The expandable and refresh flags are recomputed only on a fresh start, and the
		// spinner is shown if an expansion is under way.
		if (!Audio85740_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(
				this,
				R.array.Audio85740_track_types,
				R.array.Audio85740_track_files);

			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// Skip the cached playlist while track info is being shown
				long maxCacheAge = (showingTrackInfo || (pendingTrackInfoItem != null)) ? 0L : 86400000L;
				// 86400000 ms is 24 hours. A maximum age of 0 is used while the track info dialog
				// is showing or pending.
				loadPlaylist(maxCacheAge);
			} else {
				// Non-expandable lists are built synchronously from the four arrays and shown at
				// once.
				this.playlist = new PlaylistExpander(this)
					.setName("Audio85740/playlist_513932_530702_85740")
					.loadFromResources(
						this,
						R.array.Audio85740_track_files,
						R.array.Audio85740_track_titles,
						R.array.Audio85740_track_descriptions,
						R.array.Audio85740_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();

				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio85740_track_types,
					R.array.Audio85740_track_files);
				this.needRefreshAction = playlistExpandable;
			}
			if (Audio85740_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Allow the activity to affect volume of any sounds 
		// from the media stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.apply(this);
		
        Display display = ((WindowManager) getSystemService(Audio85740.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            int screenRotation = display.getRotation();
            lastRotation = screenRotation;
        }
    }

	/**
	 * A null URL never counts as new, so no metadata fetch starts for it. A URL equal to
	 * lastFetchedUrl returns false as well.
	 */
	boolean isNewTrackUrl(String trackUrl) {
		// Determine whether the track has changed since our last attempt
		// to load its stream metadata
		boolean isNewTrack = ((trackUrl != null) && (!trackUrl.equals(lastFetchedUrl)));
		
		return isNewTrack;
	}
	
	/**
	 * Clears the running task and the pending item, then posts AudioTrackReadyRunnable with the
	 * item and its metadata to the UI handler.
	 */
	void fetchTrackInfo(AudioItem item, TrackInfo2 track) {
		
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		// Return control to the UI thread so we can show the dialog
		if (uiHandler != null) {
			uiHandler.post(new AudioTrackReadyRunnable(this, item, track));
		}
	}

	/**
	 * Adds items only for a valid playlist row and uses the raw list position as the item ID;
	 * onContextItemSelected adds positionOffset back. Track info is added only when the row has an
	 * item, and the ringtone item only on phone-capable devices.
	 */
	@Override
	public void onCreateContextMenu(
		ContextMenu menu,
		View view,
		ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int trackPosition = info.position + positionOffset;
		
		boolean showMenuItems = 
			(playlist != null) && playlist.isValidIndex(trackPosition);
		
		if (showMenuItems) {

			// Use group IDs to identify the action that the user has selected
			AudioItem item = playlist.getItem(trackPosition);
			if (item != null) {
			    menu.setHeaderTitle(item.getTitle());

				menu.add(
					TRACK_INFO_MENU_GROUP_ID, 
					info.position, 
					0, 
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// Set as ringtone is only available on devices with 
			// phone capability (telephony), not on WiFi-only devices
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(
					RINGTONE_MENU_GROUP_ID, 
					info.position,
					0, 
					R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(
					NOTIFICATION_MENU_GROUP_ID, 
					info.position,
					0, 
					R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(
					ALARM_MENU_GROUP_ID, 
					info.position,
					0, 
					R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(
					SHARE_MENU_GROUP_ID, 
					info.position,
					0, 
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per ID here, and onPrepareDialog fills them each time they
	 * are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;
		
		switch (id) {
		
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case TRACK_INFO_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills its rows and onSaveInstanceState reads
			// its scroll position.
			trackInfoView = 
				factory.inflate(
					R.layout.audio_track_info, 
					null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(
						android.R.string.ok, 
						new DialogOkListener22(this))
					.setOnCancelListener(new DialogCancelListener22(this))
					.create();
			break;

		// Cancelling this dialog goes through TaskCancelListener2 to stop the running fetch.
		case GETTING_TRACK_INFO_DIALOG: {
			// Create a dialog to show while retrieving the track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener2(this));
			break;
		}
			
		default:
			// Use the dialog manager in the superclass
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider receives its intent once here, built from the playback state at the time
	 * the menu is created.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Create the menu and connect it to the inflater
		MenuInflater inflater = getSupportMenuInflater();

		// Inflate the menu from XML.
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// Fetch and store ShareActionProvider
				ShareActionProvider shareActionProvider 
					= (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			// Hide the menu item that offers to share this podcast
			menu.removeItem(R.id.share);  
		}

        inflater.inflate(R.menu.default_options_menu, menu);
		
		// Show an indeterminate Progress Bar in the action view
		// if the playlist is being refreshed
		if (needRefreshAction) {
			// The refresh item is kept only for expandable playlists, and a progress request made
			// before the menu existed is shown now.
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track info task with interruption, then drops the references to the service and
	 * to the cover image and its drawables.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		this.pendingTrackInfoItem = null;
		
		this.audioService = null;
		
		if (this.coverImage != null) {
			this.coverImage.setImageDrawable(null);
			this.coverImage.setBackgroundDrawable(null);
			this.coverImage = null;
		}
	}

	/**
	 * A tap plays the row at pos plus positionOffset; negative results are ignored.
	 */
	@Override
	protected void onListItemClick(
		ListView l, 
		View v, 
		int pos, 
		long id) {

		int listPosition = pos + positionOffset;
		
		if (listPosition >= 0) {
			playTrack(listPosition);
		}

		super.onListItemClick(l, v, pos, id);
	}

	/**
	 * Items not handled here go to ActionBarHelper and then to the superclass. The repeat items
	 * count as handled only when a playlist exists, and otherwise fall through as well.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		
		// Handle item selection.
		switch (item.getItemId()) {

		case R.id.stop:

			if (this.audioService != null) {
				Intent serviceIntent = new Intent(
					this.audioService.getStopAction(), 
					null, 
					this, 
					this.audioService.getClass());
					
				startService(serviceIntent);
			}
			
			handled = true;
			break;
			
		// The scroll position is saved first so that refreshList can restore it once the expanded
		// list arrives.
		case R.id.refresh:

			// Save the list position before reloading the playlist
			saveListPosition();

			expandPlaylist();

			handled = true;
			break;

		case R.id.share:

			Intent intent = createShareIntent();
			startActivity(intent);
			
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			
			setPlaylistMode(
				PlayOrder.SHUFFLE, 
				null);

			// Returning false sends shuffle items on to ActionBarHelper and the superclass as well.
			handled = false;
			break;

		case R.id.shuffle_mode_off:

			setPlaylistMode(
				PlayOrder.SEQUENTIAL, 
				null);
			
			handled = false;
			break;
			
		case R.id.repeat_mode_off:

			if (playlist != null) {
				setRepeatMode(
					RepeatMode.OFF, 
					null);
				handled = true;
			}
			
			break;
			
		case R.id.repeat_mode_single:

			if (playlist != null) {
				setRepeatMode(
					RepeatMode.ONE_TRACK, 
					null);
				handled = true;
			}

			break;
			
		case R.id.repeat_mode_all:
			
			if (playlist != null) {
				setRepeatMode(
					RepeatMode.ALL_TRACKS, 
					null);
				handled = true;
			}

			break;

		// Always shows the no_current_track toast, whatever is playing.
		case R.id.goto_current_track:
			
			Toast.makeText(
				this, 
				R.string.no_current_track, 
				Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			handled = false;
			break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Saves the scroll position and playlist state on every pause and clears retainingInstance.
	 */
	@Override
	protected void onPause() {

		AdManager.onActivityPaused(this);

		super.onPause();
		
		saveListPosition();

		this.retainingInstance = false;
	}

	/**
	 * For TRACK_INFO_DIALOG it fills the title and shows each of the artist, album, year, stream
	 * status and description rows, with heading and divider, only when its text is non-empty. For
	 * GETTING_TRACK_INFO_DIALOG it starts the fetch that fits the pending item (stream metadata,
	 * an asset file or a network file), or posts an error runnable when no item is pending.
	 */
	@Override
	protected void onPrepareDialog(
		int id, 
		Dialog dialog) {

		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG) {
			
			// The dialog is filled only while showingTrackInfo is set; otherwise it keeps its
			// previous contents.
			if (this.showingTrackInfo && (trackInfoView != null)) {
				
				TextView trackName = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackName != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						trackName.setText(trackInfoTitle);
					} else {
						trackName.setText(getString(R.string.track_has_no_title));
					}
				}
				
				// Show the artist cell only if there is an artist
				View artistTagHeader = trackInfoView.findViewById(R.id.artist_heading);
				View artistTagDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTag = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistTagHeader != null) {
						artistTagHeader.setVisibility(View.VISIBLE);
					}
					if (artistTagDivider != null) {
						artistTagDivider.setVisibility(View.VISIBLE);
					}
					if (artistTag != null) {
						artistTag.setText(trackInfoArtist);
						artistTag.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistTagHeader != null) {
						artistTagHeader.setVisibility(View.GONE);
					}
					if (artistTagDivider != null) {
						artistTagDivider.setVisibility(View.GONE);
					}
					if (artistTag != null) {
						artistTag.setVisibility(View.GONE);
					}
				}
				
				// Show the album cell only if there is an album
				View albumTagHeader = trackInfoView.findViewById(R.id.album_heading);
				View albumTagDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumTag = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumTagHeader != null) {
						albumTagHeader.setVisibility(View.VISIBLE);
					}
					if (albumTagDivider != null) {
						albumTagDivider.setVisibility(View.VISIBLE);
					}
					if (albumTag != null) {
						albumTag.setText(trackInfoAlbum);
						albumTag.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumTagHeader != null) {
						albumTagHeader.setVisibility(View.GONE);
					}
					if (albumTagDivider != null) {
						albumTagDivider.setVisibility(View.GONE);
					}
					if (albumTag != null) {
						albumTag.setVisibility(View.GONE);
					}
				}

				// Show the year cell only if there is a year
				View yearTagHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearTagDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearTag = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearTagHeader != null) {
						yearTagHeader.setVisibility(View.VISIBLE);
					}
					if (yearTagDivider != null) {
						yearTagDivider.setVisibility(View.VISIBLE);
					}
					if (yearTag != null) {
						yearTag.setText(trackInfoYear);
						yearTag.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearTagHeader != null) {
						yearTagHeader.setVisibility(View.GONE);
					}
					if (yearTagDivider != null) {
						yearTagDivider.setVisibility(View.GONE);
					}
					if (yearTag != null) {
						yearTag.setVisibility(View.GONE);
					}
				}
				
				View shoutcastTagHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastTagDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTag = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastTagHeader != null) {
						shoutcastTagHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastTagDivider != null) {
						shoutcastTagDivider.setVisibility(View.VISIBLE);
					}
					if (shoutcastTag != null) {
						shoutcastTag.setText(trackInfoShoutcast);
						shoutcastTag.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastTagHeader != null) {
						shoutcastTagHeader.setVisibility(View.GONE);
					}
					if (shoutcastTagDivider != null) {
						shoutcastTagDivider.setVisibility(View.GONE);
					}
					if (shoutcastTag != null) {
						shoutcastTag.setVisibility(View.GONE);
					}
				}
				
				// Show the description cell only if there is a description
				View descriptionTagHeader = trackInfoView.findViewById(R.id.description_heading);
				View descriptionTagDivider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTag = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descriptionTagHeader != null) {
						descriptionTagHeader.setVisibility(View.VISIBLE);
					}
					if (descriptionTagDivider != null) {
						descriptionTagDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionTag != null) {
						descriptionTag.setText(trackInfoDescription);
						descriptionTag.setVisibility(View.VISIBLE);

						// In order to scroll an inner view in a dialog, 
						// post the scroll request so it will be delayed 
						// until the ScrollView is ready.
						ScrollView trackInfoScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (trackInfoScrollView != null) {
							trackInfoScrollView.post(new ScrollToPositionRunnable8(
								this,
								trackInfoScrollView));
						}
					}
				} else {
					if (descriptionTagHeader != null) {
						descriptionTagHeader.setVisibility(View.GONE);
					}
					if (descriptionTagDivider != null) {
						descriptionTagDivider.setVisibility(View.GONE);
					}
					if (descriptionTag != null) {
						descriptionTag.setVisibility(View.GONE);
					}
				}
			}
			
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			
			AudioItem infoItem = this.pendingTrackInfoItem;
			if (infoItem != null) {
				
				// Live streams get stream metadata; every other item gets file tag info.
				boolean isStream = infoItem.getType().isLiveStream();
				
				if (isStream) {
					
					// Fetch the stream metadata only if the stream has changed
					boolean isNewTrack = isNewTrackUrl(infoItem.getUri());
					// A repeated request for the same stream skips the network and passes
					// TrackInfo2.empty(), the value setTrackInfo treats as no metadata.
					if (isNewTrack) {

						this.pendingTrackInfoItem = infoItem;

						// Define a callback
						AudioPlaybackListener2 listener = 
							new AudioPlaybackListener2(this, infoItem);

						MetadataFetchTask currentStreamTask = new MetadataFetchTask(listener);
						// Stored in trackInfoTask so that onDestroy can cancel it.
						trackInfoTask = currentStreamTask;
						currentStreamTask.execute(infoItem.getUri());
					} else {
						// Return control to the UI thread so we can show the dialog
						TrackInfo2 info = TrackInfo2.empty();
						fetchTrackInfo(infoItem, info);
					}
				} else {

					this.pendingTrackInfoItem = infoItem;

					// Create an asynchronous track info task to fetch this MP3's info
					AudioTrackLoadedCallback2 callback = new AudioTrackLoadedCallback2(this, infoItem);

					if (infoItem.isAsset()) {
						AssetInfoTask assetFileTask = new AssetInfoTask(callback);
						trackInfoTask = assetFileTask;
						try {
							String assetPath = infoItem.getUri();
							String subfolderName = playlist != null ? playlist.getFolder() : null;
							// Assets sit under the playlist's folder when one is set, e.g. folder
							// "a" and file "b.mp3" give "a/b.mp3".
							if (!((subfolderName == null) || "".equals(subfolderName))) {
								assetPath = subfolderName + "/" + assetPath;
							}
							assetFileTask.execute(getAssets().openFd(assetPath));
						} catch (IOException e) {
							// If the asset cannot be opened, the task and the pending item are
							// cleared and AudioTrackLoadedRunnable2 is posted with the item
							// instead.
							e.printStackTrace();

							trackInfoTask = null;
							this.pendingTrackInfoItem = null;

							// Return control to the UI thread so we can show the dialog
							if (uiHandler != null) {
								uiHandler.post(new AudioTrackLoadedRunnable2(this, infoItem));
							}
						}
					} else {
						NetworkInfoTask networkTask = new NetworkInfoTask(callback);
						trackInfoTask = networkTask;
						networkTask.execute(infoItem.getUri());
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable22(this));
				}
			}
		}
	}

	/**
	 * Ticks the submenu item that matches each stored mode, reading both modes through the
	 * preference-backed getters.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			// Set the checkmark to on (true) only for the current mode
			SubMenu subMenu = modeItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getPlaylistMode();
				int itemId = (mode == PlayOrder.SEQUENTIAL)
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on;

				MenuItem menuItem = subMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		MenuItem loopItem = menu.findItem(R.id.repeat_mode);
		if (loopItem != null) {
			// Set the checkmark to on (true) only for the current mode
			SubMenu subMenu = loopItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				
				switch (mode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
					
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
					
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
					
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}

				MenuItem menuItem = subMenu.findItem(itemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		boolean result = super.onPrepareOptionsMenu(menu);
		
		return result;
	}

	/**
	 * For expandable playlists, an EXPANDED status from the manager triggers a fresh expansion and
	 * SAVED triggers a load with a one-day age limit; any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			PlaylistStatus status = Audio85740_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Applied once, after onRestoreInstanceState has stored it, and then cleared so that later
		// resumes keep the user's own scroll position.
		if (this.listState != null) {
			getListView().onRestoreInstanceState(listState);
			this.listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	/**
	 * Marks that the instance is being retained across a configuration change; onPause clears the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list state, the track info fields, the info dialog's scroll offset when it is
	 * showing, the refresh flags and statusText, all under the keys onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);

		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable(
				"GettingTrackInfo", 
				pendingTrackInfoItem);
		}

		outState.putString(
			"LastBad7Html", 
			lastFetchedUrl);

		outState.putBoolean(
			"ShowingTrackInfo", 
			showingTrackInfo);
		
		if (this.showingTrackInfo && (this.trackInfoView != null)) {
			
			View trackInfoScroller = this.trackInfoView.findViewById(R.id.scrollview);
			if (trackInfoScroller != null) {
				this.trackInfoScrollY = trackInfoScroller.getScrollY();
				outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		
		outState.putString(
			"TrackInfoTitle", 
			this.trackInfoTitle);
		
		outState.putString(
			"TrackInfoAlbum", 
			this.trackInfoAlbum);
		
		outState.putString(
			"TrackInfoArtist", 
			this.trackInfoArtist);
		
		outState.putString(
			"TrackInfoYear", 
			this.trackInfoYear);
		
		outState.putString(
			"TrackInfoShoutcast", 
			this.trackInfoShoutcast);
		
		outState.putString(
			"TrackInfoDescription", 
			this.trackInfoDescription);
		
		outState.putBoolean(
			"StartProgressWhenActionReady", 
			this.progressPending);
		
		outState.putBoolean(
			"NeedRefreshAction", 
			this.needRefreshAction);
		
		outState.putBoolean(
			"PlaylistIsExpandable", 
			this.playlistExpandable);

		outState.putString(
			"StatusText", 
			this.statusText);
	}

	/**
	 * Refreshes the theme and player type, binds the audio service unless it is bound or already
	 * requested, binds the cache service, registers any receiver that is not yet registered, and
	 * finally updates the playback UI.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);

		// Let the action bar adopt the current theme 
		// in case it changed in the app settings screen
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, this.themeId);

		// Get the current streaming player type in case it just changed
		this.playerType = PodcastPreferences.getPlayerType(this);
		
		// Get a connection to the audio service if we haven't already done so
		if (!serviceBound && !bindRequested) {
			
			bindRequested = true;
			
			Intent intent = new Intent(
				"com.braladex.fullholybibleniv.audio.action.START",
				null, 
				this, 
				AudioService.class);
			
			intent.putExtra(
				"com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 
				0);
			
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Unlike the audio service, the cache service is bound here without checking any flag.
		bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {

			// Listen for playback state changes broadcast by the AudioService
			IntentFilter stateFilter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");

			stateFilter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateFilter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			stateFilter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			stateFilter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");

			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio85740$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, stateFilter);
			}
		}

		// Register a receiver that can respond to a set ringtone action
		if (setRingtoneReceiver == null) {

			IntentFilter stateFilter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");

			stateFilter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");

			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio85740$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, stateFilter);
			}
		}

		// Register a receiver that can respond to playlist manager messages
		if (playlistManagerReceiver == null) {

			// The playlist manager reports the results of the load, 
			// save and expand actions, and errors.
			IntentFilter stateFilter = new IntentFilter("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.PLAYLIST_LOADED");

			stateFilter.addAction("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			stateFilter.addAction("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.PLAYLIST_SAVED");
			stateFilter.addAction("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			stateFilter.addAction("com.braladex.fullholybibleniv.Audio85740.PlaylistManager.broadcast.ERROR");

			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio85740$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, stateFilter);
			}
		}

		// Register a receiver that plays a track once the cache has downloaded it
		if (audioCacheServiceReceiver == null) {

			IntentFilter stateFilter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");

			stateFilter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");

			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new Audio85740$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, stateFilter);
		}
		// If the service connection has not arrived yet, this leaves the seek bar disabled.
		updatePlaybackUi();
	}

	/**
	 * Saves the expandable playlist when safe, cancels trackInfoLoader, unbinds, unregisters every
	 * receiver and drops cached views before telling AdManager.
	 */
	@Override
	protected void onStop() {
		super.onStop();

	    // Skips saving while a load or a save is already running so two writes to the same file do
	    // not overlap and no save starts before the list is loaded.
	    if (playlistExpandable && !Audio85740_PlaylistManager.isLoading(this) && !Audio85740_PlaylistManager.isSaving(this)) {
	        this.savePlaylist();
	    }

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}

		// Unbind from the audio service but let the player keep running
		if (serviceBound) {
			// Unbinding leaves a started service running. bindRequested is reset so the next
			// onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (setPlaylistIntentSent) {
			unbindService(audioCacheConnection);
			setPlaylistIntentSent = false;
		}
			
		// Receivers are unregistered and nulled, so no broadcast reaches the activity while it is
		// stopped and onStart registers fresh ones.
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
		// The cached views are dropped so the next lookup finds them again.
		this.trackTitleView = null;
		this.seekBar = null;

		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}


	@Override
	protected void onUserLeaveHint() {
	}
}
