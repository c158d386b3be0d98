/*
 * Shows a playlist of audio tracks as a list with play, pause, seek, shuffle and repeat controls,
 * and drives an AudioService for playback and an AudioCacheService for downloads. In onStart it
 * binds both services and registers four broadcast receivers; onStop saves the playlist, unbinds
 * and unregisters them, so every UI reaction to a service happens through those receivers while
 * the activity is visible. The playlist is built from resource arrays at once, or loaded or
 * expanded by the playlist manager service and handed back through its static current playlist and
 * a broadcast. Shuffle and repeat modes live in a named preferences file and are reapplied to each
 * new playlist. The static helpers give the receivers and callbacks access to private members and
 * fields.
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

public class Audio85736 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Named file for the shuffle and repeat modes; the list scroll position goes to the separate
	 * activity-private file from getPreferences.
	 */
	private static final String ACTIVITY_PREFERENCES_NAME = "com.braladex.fullholybibleniv.AudioActivity";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

	private static final int ABOUT_DIALOG = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Showing this dialog starts the metadata load for pendingItem in onPrepareDialog.
	 */
	static final int DIALOG_GETTING_TRACK_INFO = 3;

	// context menu group ids
	private static final int MENU_AUDIO_SET_RINGTONE_ID = 1;
	/**
	 * Each context menu entry uses one of these as its group id and the raw list row as its item
	 * id; onContextItemSelected switches on the group and adds trackOffset to the item id.
	 */
	private static final int MENU_AUDIO_SET_NOTIFICATION_SOUND_ID = 2;
	private static final int MENU_AUDIO_SET_ALARM_SOUND_ID = 3;
	private static final int MENU_AUDIO_SHARE_ID = 4;
	private static final int MENU_AUDIO_TRACK_INFO_ID = 6;
	private static final int MENU_AUDIO_CACHE_ID = 11;
	private static final int MENU_AUDIO_CACHE_WITHOUT_PLAY_ID = 12;
	private static final int MENU_AUDIO_DELETE_FROM_CACHE_ID = 13;
	private static final int MENU_AUDIO_PLAY_ID = 14;
	private static final int MENU_AUDIO_PLAY_TRACK_ID = 15;
	private static final int MENU_AUDIO_PAUSE_ID = 16;
	private static final int MENU_AUDIO_STOP_ID = 17;
	private static final int MENU_AUDIO_RESET_POSITION_ID = 18;
	private static final int MENU_AUDIO_DELETE_CACHED_ID = 19;

	/**
	 * Used by nearly every control; while it is null, the play, pause and stop actions do nothing.
	 */
	AudioService audioService = null;
	boolean serviceBound = false;
	/**
	 * Set when a bind to the audio service has been asked for, so onStart does not bind a second
	 * time; onStop clears it together with serviceBound.
	 */
	private boolean serviceBindRequested = false;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	
	private static boolean isFirstRun = true;
	
	/**
	 * These flags gate both the context menu entries and their handlers; shareActionEnabled
	 * decides whether the options menu keeps the share action provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	
	/**
	 * Decides whether the refresh item stays in the options menu; it is saved across recreation
	 * because onCreate sets it only in some paths.
	 */
	private boolean needRefreshAction;
	private Audio85736$AudioServiceReceiver audioReceiver;
	private Audio85736$SetRingtoneReceiver ringtoneReceiver;
	private Audio85736$PlaylistManagerReceiver playlistReceiver;
	private Audio85736$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * When true the playlist comes from the manager service and is saved in onStop; when false
	 * onCreate builds it directly from resources.
	 */
	private boolean playlistExpandable; 
	
	/**
	 * Replaced whenever the manager reports a loaded or expanded playlist; it can be a different
	 * instance from the service's playlist even when both hold the same tracks.
	 */
	Playlist playlist;
	/**
	 * Added to a list row position to get the playlist index; with 0, row 3 is track index 3.
	 */
	private int trackOffset = 0;
	/**
	 * -1 means not read yet; onCreate then fills it from ActionBarHelper.
	 */
	int themeStyle = -1;
	private Parcelable listState;
	private int rotation = -1;
	
	private PlayerType playerMode = PlayerType.STREAM;
	
	boolean cacheBound;
	
	AudioCacheService cacheService;

	private ImageView backgroundImage;

	private ImageButton playButton;

	private ImageButton pauseButton;
	
	/**
	 * Cleared in onCreate; when set, the next updateList with a bound service starts track 0 if
	 * the service is idle or paused on another list.
	 */
	boolean needsSync = false;
	SeekBar seekBar;
	TextView currentTimeView;
	private Toast toast = null;
	/**
	 * Blinks the current time while playback is paused; the static start and stop helpers drive
	 * it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable9(this));
	
	private CacheRefreshTask5 loadTask;
	
	private boolean retainingInstance;

	boolean blinkOn = false;
	
	private TextView totalTimeView;

	private MenuItem refreshItem;

	private boolean refreshPending;
	
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	CacheRefreshTask5 expandTask;

	/**
	 * Last text given to the title view, kept even without a view so it can be saved and compared
	 * against the no-track text.
	 */
	String statusText;

	boolean showingTrackInfo;

	private View trackInfoView;

	int trackInfoScrollY;

	/**
	 * Track whose info is being fetched; saved as a parcelable so a recreated activity can restart
	 * the fetch.
	 */
	AudioItem pendingItem;

	TrackInfoTask loadingTask;

	/**
	 * volatile, so a write from any thread is seen by hasNewBadHtml at once.
	 */
	volatile String lastBadHtml;

	private TextView trackTitleView;
	
	/**
	 * Bound to the thread that creates the activity, so posted runnables run there.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection playerConnection = new AudioServiceConnection6(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection9(this);
	/**
	 * Posted from updateSeekBar with a one-second delay while a track plays.
	 */
	Runnable progressTick = new ProgressUpdateRunnable4(this);

	/**
	 * Builds share text for one item as title, then non-empty artist, album and year in
	 * parentheses, then the URI if the item allows sharing it. Example: title "T", artist "A",
	 * album empty, year "Y" gives "T (A, Y)". With an empty title only the URI is used; the result
	 * always goes through the listening_to string.
	 */
	private String trackLabel(AudioItem item) {
		String msg = "";
		if (item != null) {
			msg = item.getTitle();
			if (msg != null && msg.length() > 0) {
				String descString = item.getArtist();
				String family = item.getAlbum();
				String speaker = item.getYear();
				boolean descExists = descString != null && descString.length() > 0;
				boolean familyExists = family != null && family.length() > 0;
				boolean speakerExists = speaker != null && speaker.length() > 0;
				if (descExists || familyExists || speakerExists) {
					msg += " (";
					if (descExists) {
						msg += descString;
						if (familyExists) {
							msg += ", " + family;
						}
						if (speakerExists) {
							msg += ", " + speaker;
						}
					} else if (familyExists) {
						msg += family;
						if (speakerExists) {
							msg += ", " + speaker;
						}
					} else if (speakerExists) {
						msg += speaker;
					}
					msg += ")";
				}
				// The URI is appended after the parenthesis, so "T (A, Y) uri" when sharing is
				// allowed.
				if (item.shouldShareUri()) {
					msg += " " + item.getUri();
				}
			} else {
				msg = item.getUri();
				if (msg == null || msg.length() == 0) {
					msg = "";
				} else {
					msg = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, msg);
	}

	// NB if ringtone changed, playback will stop!
	private void setRingtone(int position, int type) {		
		// Checks run in order: storage mounted, playlist present, valid index, not a live stream,
		// and telephony for the ringtone type; each failure shows a long toast naming the problem.
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the type go to SetRingtoneService; the
						// ringtone receiver registered in onStart listens for its RINGTONE_SET and
						// ERROR broadcasts.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * so callers pass only the three constants used by the context menu.
	 */
	private String ringtoneTypeName(int type) {
		String typeName = null;			
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	/**
	 * Asks the manager service to read the saved JSON playlist, passing the age limit in
	 * milliseconds. onCreate passes 0 while track info is being restored and one day otherwise,
	 * onRestart always one day. The result comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
	 * the playlist receiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent i = new Intent("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.action.LOAD", null, this, Audio85736_PlaylistManager.class);
		i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85736_playlist.json");
		i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(i);		
	}
	
	private void updateList(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist, so the list keeps
			// its adapter across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85736));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the row and pixel offset that saveListPosition stored; on first run both
			// default to 0, the top of the list.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, top);
			}

			if (needsSync && playlist != null && audioService != null) {
				// This value is true when the service already holds this playlist. A service that
				// is paused on a different playlist, or idle, is restarted at track 0.
				boolean startPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isPaused() && !startPlaying)) {
					playTrack(0);
				}
				// Cleared only inside this branch, so a sync asked for before the service is bound
				// waits for a later call.
				needsSync = false;
			}
		}
	}

	/**
	 * Loading fields are cleared before posting, so a new track info request can start while
	 * AudioStartRunnable waits to run on the handler's thread.
	 */
	private void postTrackInfo(AudioItem item, TrackInfo2 info) {
		loadingTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new AudioStartRunnable(this, item, info));
		}
	}

	private void updateShuffleIndicator(PlayOrder mode) {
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
			}
		}
	}

	/**
	 * Sets the order on the activity's playlist and on the service's playlist, shuffling each when
	 * the mode is SHUFFLE. The service's list is reshuffled only if there is no activity playlist
	 * or the two orders differ, so a list that hasSameOrder reports as matching is left as is. The
	 * mode is then stored and a toast shown when msg is non-empty; the options menu passes null
	 * for no toast.
	 */
	private void setPlaylistMode(PlayOrder mode, String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		if (activePlaylist != null) { 
			activePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist == null || !activePlaylist.hasSameOrder(playlist)) {
					activePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);

		SharedPreferences settings = getSharedPreferences(ACTIVITY_PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				// commit writes at once, so the next getPlaylistMode reads the new mode.
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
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
			}
		}
	}

	/**
	 * The service and the activity's playlist both get the mode, so the service uses it even when
	 * it holds a different playlist instance.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences settings = getSharedPreferences(ACTIVITY_PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Exactly one of play and pause is visible when both views exist; playing counts only if the
	 * service holds this playlist, so a service busy with another list shows play here.
	 */
	private void updatePlayPauseButtons(boolean playingState) {
		boolean playing = playingState && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only for a non-null URL different from lastBadHtml; onPrepareDialog fetches live stream
	 * metadata only when this is true.
	 */
	private boolean hasNewBadHtml(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	/**
	 * Sets the playlist index first, then reads the item through the list adapter, so updateList
	 * must have installed an adapter; a null item ends the call. With no bound service only the
	 * index changes.
	 */
	void playTrack(int i) {
		if (playlist != null) {
			playlist.setCurrentIndex(i);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(i);
		if (item == null) {
			return;
		}

		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			// Auto resume is switched off before the explicit play request so it cannot override
			// the track chosen here.
			audioService.setAutoResume(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			startIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", i);
			startService(startIntent);
			// Clearing the cached view makes updateSeekBar, which sets the title only when this
			// view is null, pull the new track title from the service.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBindRequested = true;
				// The start intent doubles as the bind intent; the connection callback then
				// supplies audioService.
				bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * One toast is kept and its text replaced, so repeated mode changes reuse the same toast.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Builds an empty playlist with the current modes, makes it the manager's current playlist and
	 * starts EXPAND with the track resource arrays and SAVE_AFTER_EXPANDING. The playlist receiver
	 * installs the result on PLAYLIST_EXPANDED; an ERROR with ERROR_EXPANDING hides the progress
	 * shown here.
	 */
	final void expandPlaylist() {
		Intent i = new Intent("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio85736_PlaylistManager.class);

		// This local shadows the field; the field changes only when the expanded result arrives.
		Playlist playlist = new PlaylistExpander(this).setName("Audio85736/playlist_513932_530702_85736").
			setLoadMode(PlaylistLoadMode.AUTOMATIC).
			setPlayOrder(getPlaylistMode()).
			setRepeatMode(getRepeatMode()).
			setOwnerClass(getClass().getName()).
			build();

		if (playlist != null) { 
			Audio85736_PlaylistManager.setCurrentPlaylist(playlist);
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85736_track_files);
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85736_track_titles);
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85736_track_descriptions);
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85736_track_types);

			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85736_playlist.json");
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(i);
			
			showExpandingProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// for now just reload the old list
			updateList(getListView());
		}
	}
	
	/**
	 * The text is stored even when the view is missing, so onSaveInstanceState and the receivers
	 * always see the last title.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	/**
	 * A stored name wins; when the key is missing OFF is the default, so the playlist, service and
	 * OFF fallbacks run only if getSharedPreferences returns null. A stored name that is not a
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(ACTIVITY_PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			repeatMode = RepeatMode.valueOf(settings.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode with SEQUENTIAL as the default; an unknown stored name makes
	 * valueOf throw.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences(ACTIVITY_PREFERENCES_NAME, MODE_PRIVATE);
		if (settings != null) {
			mode = PlayOrder.valueOf(settings.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its pixel offset, e.g. row 12 scrolled 30 px above the top
	 * stores 12 and -30, which updateList passes to setSelectionFromTop. The playlist's state and
	 * current index are stored too when a playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex()); 
				}
				editor.commit();
			}
		}
	}

	/**
	 * Uses isSamePlaylist, not instance identity, so a reloaded copy of the service's playlist
	 * still counts; receivers and prev/next rely on this test.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isTelephonyAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing manager counts as available; only PHONE_TYPE_NONE means no telephony.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text is taken in order from the service's loaded track (its title unless it is the
	 * no-track text, plus the URI if shareable), then the playlist's current item, then the app
	 * title. Example: a loaded track with no title but a shareable URI gives just the URI.
	 */
	private Intent buildShareIntent() {
		String msg = "";
		if (audioService != null && audioService.isTrackLoaded()) {
			String trackInfo = audioService.getTrackTitle();
			if (trackInfo != null && trackInfo.length() > 0 && !trackInfo.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, trackInfo);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			msg = trackLabel(playlist.getCurrentItem());
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}

	/**
	 * Needs the refresh menu item; before the menu exists the request is kept in refreshPending,
	 * which onCreateOptionsMenu acts on.
	 */
	private void showExpandingProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			// the menu isn't ready yet; show the progress once it is created
			refreshPending = true;
		}
	}

	/**
	 * refreshPending is cleared as well, so a menu created later does not show stale progress.
	 */
	final void hideExpandingProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}
	
	/**
	 * The seek bar is looked up on every call because onStop drops the reference. It is disabled
	 * unless the service holds this playlist; otherwise it gets the duration as max and the
	 * current position, where -1 from the service shows "0:00". While playing, progressTick is
	 * posted after one second, and a new listener is installed on every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					int max = audioService.getDuration();
					seekBar.setMax(max);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());	            		
					}
					int pos = audioService.getCurrentPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					max = audioService.getDuration();
					if (max != -1) {
						setTotalTime(TimeFormatter.format(max));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressTick, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The manager's current playlist must be set before SAVE starts, because the intent carries
	 * only the file name; the PLAYLIST_SAVED broadcast that follows changes nothing.
	 */
	final void savePlaylist() {
		Intent i = new Intent("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.action.SAVE", null, this, Audio85736_PlaylistManager.class);
		i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85736_playlist.json");
		Audio85736_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	// Helpers used by the broadcast receivers and callbacks

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	static void refreshList(Audio85736 audio, ListView listView) {
		audio.updateList(listView);
	}

	/**
	 * Fills the track info dialog fields from an item and optional stream info; info counts only
	 * if it is not the empty instance, checked by identity. With a song title the title becomes
	 * item title, a blank line and the song title. The stream block lists status, current and
	 * unique listeners, peak, max and bitrate, one per line. Artist, album and year are cleared,
	 * so onPrepareDialog hides those sections; item must not be null.
	 */
	static void setTrackInfo(Audio85736 audio, AudioItem item, TrackInfo2 info) {
		if (info != null && info != TrackInfo2.empty()) {
			String separator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			audio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline)).append(separator)
					.append(audio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(separator)
					.append(audio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(info.getPeakListeners()))).append(separator)
					.append(audio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(info.getMaxListeners()))).append(separator)
					.append(audio.getString(R.string.metadata_bitrate,
					Integer.valueOf(info.getBitrate()))).toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	static boolean isPlayingUpdateEnabled() {
		return true;
	}

	/**
	 * Needs a bound cache service and a non-empty URI; then only the file at the path it returns
	 * is checked.
	 */
	static boolean isCached(Audio85736 audio, String uri) {
		return audio.cacheService != null && uri != null && uri.length() > 0
				&& new File(audio.cacheService.getFilePath(uri)).exists();
	}

	static void sendTrackInfo(Audio85736 audio, AudioItem item, TrackInfo2 info) {
		audio.postTrackInfo(item, info);
	}

	// hands the new playlist to the service, keeping the running track and state where possible
	static void syncWithService(Audio85736 audio, Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			Playlist runningPlaylist = audio.audioService.getPlaylist();
			if (runningPlaylist != null) {
				// When the service already holds this exact object there is nothing to reconcile;
				// otherwise the running track's index is looked up in the new list.
				if (!runningPlaylist.isSameInstance(audio.playlist)) {
					if (!runningPlaylist.isSamePlaylist(playlist)) {
						// A service playing a different playlist keeps it: the method returns
						// before setPlaylist.
						return;
					}
					int i = runningPlaylist.getCurrentIndex();
					// Same index is tried first; if the items differ, e.g. the running track sits
					// at 4 in the service's list but at 7 in a shuffled copy, the item is found by
					// equality, then by URI, and 7 becomes current.
					if (i == -1 || !AudioItem.isSame(playlist.getItem(i), audio.audioService.getCurrentItem())) {
						// if shuffled the playlists won't be in the same order
						AudioItem curItem = audio.audioService.getCurrentItem();
						if (curItem != null) {
							i = playlist.indexOf(curItem);
							if (i == -1) {
								// try by url
								i = playlist.indexOf(curItem.getUri());
							}
						} else {
							i = -1;
						}
					}
					if (playlist.isValidIndex(i)) {
						playlist.setCurrentIndex(i);
					}
				}
				// The service's playback state is copied even for the same instance, so list rows
				// show the real state.
				playlist.setPlaybackState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.updatePlaylist();
		}
	}

	static void updatePlayPause(Audio85736 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	static boolean isPositionLoggingEnabled() {
		return false;
	}

	static boolean checkNewBadHtml(Audio85736 audio, String url) {
		return audio.hasNewBadHtml(url);
	}

	static boolean isNowPlayingUpdateEnabled() {
		return true;
	}

	static int resetTrackInfoScroll(Audio85736 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	static boolean isCacheUpdateEnabled() {
		return false;
	}

	static AudioItem clearPendingItem(Audio85736 audio) {
		audio.pendingItem = null;
		return null;
	}

	static TrackInfoTask clearLoadingTask(Audio85736 audio) {
		audio.loadingTask = null;
		return null;
	}

	/**
	 * Acts only once the time view has been found; the view is forced visible after the indicator
	 * stops.
	 */
	static void stopProgressBlink(Audio85736 audio) {
		if (audio.progressIndicator != null && audio.currentTimeView != null) {
			audio.progressIndicator.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rewinds the bar to 0 and the time label to "0:00"; the bar is looked up if onStop dropped
	 * it.
	 */
	static void resetSeekBar(Audio85736 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	static void startProgressBlink(Audio85736 audio) {
		if (audio.progressIndicator != null) {
			audio.progressIndicator.start();
		}
	}

	static void updateIndicators(Audio85736 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio85736 audio) {
		audio.playTrack(0);
	}

	static boolean clearNeedsSync(Audio85736 audio) {
		audio.needsSync = false;
		return false;
	}

	static CacheRefreshTask5 clearExpandTask(Audio85736 audio) {
		audio.expandTask = null;
		return null;
	}
			
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the activity finishes.
		AdManager.onActivitySaveInstanceState(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play uses the playlist's current index, or 0 without a playlist, and sends the
			// service the playlist first.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					startIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", trackIndex);
					startIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// With the service on this playlist, prev and next go to the service; otherwise
				// only the activity's index moves and the rows redraw to show it.
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);		
				} else {		
					if (playlist != null) {
						playlist.previous();
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS, then back to OFF.
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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

	@Override 
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retVal = false;
		// Item id -1 is left to the superclass; any other id is a list row, turned into a playlist
		// index with trackOffset.
		if (item.getItemId() != -1) {
			retVal = true;
			int position = trackOffset + item.getItemId();
	
			switch (item.getGroupId()) {
			case MENU_AUDIO_SET_RINGTONE_ID: 
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_AUDIO_SET_NOTIFICATION_SOUND_ID: 
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_AUDIO_SET_ALARM_SOUND_ID: 
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_AUDIO_SHARE_ID:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem playItem = playlist.getItem(position);
						if (playItem != null) {
							String msg = trackLabel(playItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case MENU_AUDIO_TRACK_INFO_ID:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						pendingItem = trackItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case MENU_AUDIO_CACHE_ID: 
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(position);
					if (playItem != null && playItem.isCacheable() && 
							!playItem.getType().isLiveStream()) {
						// A bound cache service downloads directly; otherwise a DOWNLOAD intent
						// with AUTOPLAY true is started, and the cache receiver plays the track on
						// DOWNLOADED or ALREADY_IN_CACHE when its URI is in the playlist.
						if (cacheService != null) {
							cacheService.download(playItem.getUri(), false, true);
						} else { 
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", playItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case MENU_AUDIO_CACHE_WITHOUT_PLAY_ID:
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(position);
					if (playItem != null && playItem.isCacheable() && 
							!playItem.getType().isLiveStream()) {
						if (cacheService != null) {
							// Same as above but with AUTOPLAY false, so the cache receiver does
							// not start the track.
							cacheService.download(playItem.getUri(), false, false);
						} else { 
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", playItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case MENU_AUDIO_DELETE_FROM_CACHE_ID: 
				// Needs a bound cache service; without one this entry does nothing.
				if (playlist != null && cacheService != null) {
					AudioItem playItem = playlist.getItem(position);
					if (playItem != null) {
						cacheService.cancelDownload(playItem.getUri());
					}
				}
				break;
			case MENU_AUDIO_PLAY_ID: 
				playTrack(position);
				break;
			case MENU_AUDIO_PLAY_TRACK_ID:
				playTrack(position);
				break;
			case MENU_AUDIO_PAUSE_ID:
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds.
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case MENU_AUDIO_STOP_ID:
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			// Resets the saved position of the track to 0, and rewinds it when it is the current track.
			case MENU_AUDIO_RESET_POSITION_ID: {
				if (audioService != null && playlist != null) {
					boolean modified = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						modified = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						modified = true;
					}
					if (modified) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
			}
				break;
			case MENU_AUDIO_DELETE_CACHED_ID: 
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(position);
					if (playItem != null) {
						if (cacheService != null) {
							cacheService.deleteCached(playItem.getUri());
						} else { 
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", playItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				retVal = super.onContextItemSelected(item);
				break;
			}

		} else {
			retVal = super.onContextItemSelected(item);
		}
		return retVal;
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list); 
        
		// The controls stub is inflated with no id of its own; if inflation yields nothing the
		// stub is hidden.
		final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// keep the default color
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
        
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
        
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
        
		// Kept across calls once set, so the theme is looked up only when still -1.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
        
		ListView listView = getListView();
		registerForContextMenu(listView);

		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ca. 50% opacity
			view.setBackgroundColor(0x7F333333);
		}
		
		// True when a track info request or dialog is being restored, which stops a stale saved
		// playlist from being loaded.
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			// set the showing flag early, so in onStart we know to retrieve track info
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = pendingItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		
		// Reset on every creation, so no auto start is carried over.
		needsSync = false;
        
		// When the manager is idle, an expandable playlist is loaded from JSON and arrives by
		// broadcast, while a plain one is built from resources and shown at once. When the manager
		// is busy, its running job delivers the playlist; only the progress is restored.
		if (!Audio85736_PlaylistManager.isLoadingOrExpanding(this)) { 
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio85736_track_types, R.array.Audio85736_track_files);
			if (playlistExpandable) {
				// need to show this even though the playlist may be in the
				// process of expanding, so we know when a new version
				// is out.
				needRefreshAction = true;
				// a saved playlist may be up to one day old unless track info is being restored
				long maxAge = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistExpander(this).
					setName("Audio85736/playlist_513932_530702_85736").
					loadFromResources(this, R.array.Audio85736_track_files, R.array.Audio85736_track_titles, 
					R.array.Audio85736_track_descriptions, R.array.Audio85736_track_types).
					setLoadMode(PlaylistLoadMode.AUTOMATIC).
					setPlayOrder(getPlaylistMode()).
					setRepeatMode(getRepeatMode()).
					setOwnerClass(getClass().getName()).
					build();
				updateList(listView);
			}
		} else {
			// On recreation the saved flags are kept; only a fresh start recomputes expandability.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio85736_track_types, R.array.Audio85736_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio85736_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);
		ScreenHelper.apply(this);
		
		// The display rotation at creation is kept in rotation.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}	

	/**
	 * Entries get the raw row as item id and the offset is added on selection; rows outside the
	 * playlist get no entries, and ringtone needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		int position = menuInfo.position + trackOffset;
		if (playlist != null && playlist.isValidIndex(position)) { 
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_AUDIO_TRACK_INFO_ID, menuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isTelephonyAvailable()) {
				menu.add(MENU_AUDIO_SET_RINGTONE_ID, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) { 
				menu.add(MENU_AUDIO_SET_NOTIFICATION_SOUND_ID, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) { 
				menu.add(MENU_AUDIO_SET_ALARM_SOUND_ID, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) { 
				menu.add(MENU_AUDIO_SHARE_ID, menuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}	

	/**
	 * DIALOG_TRACK_INFO keeps its inflated view in trackInfoView, which onPrepareDialog and
	 * onSaveInstanceState read.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {			
		Dialog dialog = null;
		switch(id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new PlayerClickListener(this)).
				setOnCancelListener(new PlayerCancelListener(this)).
				create();
			break;    		
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PlayerTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets a share intent built when the menu is created.
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// refreshItem exists only when the refresh action is kept; a pending progress request is
		// applied now that the item exists.
		if (needRefreshAction) {			
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showExpandingProgress();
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
		super.onDestroy();
		AudioService audioService = this.audioService;
		// The running info task is cancelled so it cannot act on this instance after destruction.
		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative positions, e.g. header rows with a non-zero offset, are ignored.
		int trackPosition = trackOffset + position;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;
		switch (item.getItemId()) {
		// Stop goes to the service as an intent; without a service nothing happens, but the item
		// still counts as handled.
		case R.id.stop: 
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			retVal = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so the list returns to the same place after
			// expansion.
			saveListPosition();
			expandPlaylist();
			retVal = true;
			break;
		case R.id.share: 
			startActivity(buildShareIntent());
			retVal = true;
			break;
		// The shuffle cases leave retVal false, so the item is then also offered to
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items are handled only with a playlist; otherwise they pass on to
			// ActionBarHelper.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				retVal = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retVal = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retVal = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			retVal = true;
			break;
		default:
			break;
		}
		if (!retVal) {
			boolean otherReturn = ActionBarHelper.handleOptionsItem(this, item);
			retVal = otherReturn || super.onOptionsItemSelected(item);
		}
		return retVal;
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saved on every pause, so updateList can restore the scroll position later.
		saveListPosition();
		retainingInstance = false;
	}	

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section's heading, line and text show only when its field is non-empty; the
			// title falls back to a no-title text. A description also restores the saved scroll
			// offset through a posted runnable.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new PlayerScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Chooses a loader: a live stream with a new URL fetches metadata, one matching
			// lastBadHtml gets empty info at once; an asset is read from a descriptor, a remote
			// file through a network task. Without a pending item an error toast is posted.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (hasNewBadHtml(item.getUri())) {
						pendingItem = item;
						TrackItemCallback callback = new TrackItemCallback(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						loadingTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						loadingTask = task;
						try {
							String origPath = item.getUri();
							String cachePath = playlist != null ? playlist.getFolder() : null;
							// The playlist folder is prefixed when non-empty: folder "audio" and
							// URI "a.mp3" give "audio/a.mp3".
							String path = cachePath != null && !"".equals(cachePath) ? cachePath + "/" + origPath : origPath;
							task.execute(getAssets().openFd(path));
						} catch (IOException ioe) {
							ioe.printStackTrace();
							loadingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackStartRunnable(this, item));
							}
						}
					} else {
						NetworkInfoTask task = new NetworkInfoTask(callback);
						loadingTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackErrorToastTask(this));
				}
			}
		}
	}
	
	@Override 
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check marks come from the stored modes, so the submenus match what the indicators show.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				MenuItem modeItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				int id;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF: id = R.id.repeat_mode_off; break;
				case ONE_TRACK: id = R.id.repeat_mode_single; break;
				case ALL_TRACKS: id = R.id.repeat_mode_all; break;
				default: id = R.id.repeat_mode_off; break;
				}
				MenuItem modeItem = subMenu.findItem(id);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, an EXPANDED status is expanded again and a SAVED one is loaded with a one-day
		// limit; other statuses change nothing.
		if (playlistExpandable) {
			PlaylistStatus status = Audio85736_PlaylistManager.getStatus(this);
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
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}	

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Cleared after use so the list state is restored only once.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set here, cleared in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override 
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read only while the dialog shows; otherwise no value is written and
		// restore reads 0.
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override 
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		playerMode = PodcastPreferences.getPlayerType(this);
		
		// The player service is bound at most once per start; the cache service is bound on every
		// start.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        
		// Receivers are created only when null, and onStop unregisters them and sets them to null,
		// so each start registers each receiver once.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio85736$AudioServiceReceiver(this);
	        
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio85736$SetRingtoneReceiver(this);
	        
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85736.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio85736$PlaylistManagerReceiver(this);
	        
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio85736$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, filter);
		}
		
		// The service may not be bound yet, in which case the bar stays disabled until a later
		// update.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// The playlist is saved on stop only if the manager is not loading, or already writing or
		// expanding it, so two writers never race on the JSON file.
		if (playlistExpandable && !Audio85736_PlaylistManager.isLoadingOrExpanding(this)
				&& !Audio85736_PlaylistManager.isSavingOrExpanding(this)) {
			// Runs before unbinding, so the save goes to the manager while the activity still
			// holds the playlist.
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			// Clearing the request flag lets the next onStart bind again.
			serviceBindRequested = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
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
		
		// Dropped views are looked up again on next use, and any refresh progress is hidden.
		trackTitleView = null;
		seekBar = null;
		hideExpandingProgress();
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}	
		
}
