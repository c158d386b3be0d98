/*
 * Shows the playlist's tracks with play, pause, seek, shuffle and repeat controls, driving an
 * AudioService for playback and an AudioCacheService for downloads. onStart binds both services
 * and registers four receivers that feed service and playlist-manager broadcasts back into these
 * fields and views; onStop unbinds and unregisters them and drops cached view references. The
 * playlist is either built from resource arrays in onCreate or, when expandable, loaded or
 * expanded by Audio85697_PlaylistManager, whose results arrive through the playlist receiver and
 * syncServicePlaylist. Repeat mode and play order live in shared preferences and are read back on
 * each use, while the list scroll position goes into the activity's own preferences. The static
 * helpers give the receiver classes and other helpers access to private members.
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
 * <p>Displays a list of audio tracks that can be played, together with
 * playback controls.</p>
 *
 */
public class Audio85697 extends SherlockListActivity implements View.OnClickListener {

	private static boolean debugLogEnabled = true;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private Audio85697$PlaylistManagerReceiver playlistManagerReceiver;
	private ExpandTask expandTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState while that
	 * dialog shows, restored in onCreate and zeroed by resetTrackInfoScroll.
	 */
	int trackInfoScrollY;
	/**
	 * These six strings fill the track-info dialog in onPrepareDialog, where a null or empty one
	 * hides its heading, rule and text. All of them survive recreation through the saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog 3 is fetching. It is saved as "GettingTrackInfo" while non-null and
	 * cleared once a result is posted, which tells a recreated activity whether a fetch was under
	 * way.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info fetch; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * A live-stream URI equal to this value skips the metadata fetch in onPrepareDialog and gets
	 * empty info instead. The value is kept across recreation under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Chooses how onCreate, onRestart and onStop obtain and save the list: through the playlist
	 * manager when true, and straight from the resource arrays when false.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next updateTrackList that sees both a playlist and the service may start
	 * track 0, and then it clears the flag.
	 */
	boolean needsListRefresh;
	private boolean activityPaused;
	/**
	 * List view state from onRestoreInstanceState. onResume applies it once and then drops it.
	 */
	private Parcelable savedListState;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner is requested before the refresh menu item exists.
	 * onCreateOptionsMenu shows the spinner once it finds the item.
	 */
	private boolean refreshProgressPending;
	/**
	 * Keeps the refresh item in the options menu. It is set when the list is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Dialog 2 fills its views only while this is true. onCreate restores it from saved state.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions in list clicks and context menus to turn them into playlist
	 * indexes.
	 */
	private int listOffset;
	Playlist playlist;
	ExpandTask playlistLoader;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no-track string before
	 * blanking the title, and it is saved as "StatusText".
	 */
	String statusText;
	AudioService audioService;
	private Audio85697$AudioServiceReceiver audioServiceReceiver;
	/**
	 * When true, onStop unbinds playlistServiceConnection, which is the AudioCacheService binding
	 * made in onStart, and then clears this flag.
	 */
	boolean audioServiceBound;
	AudioCacheService audioCacheService;
	private Audio85697$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85697$AudioCacheServiceReceiver cacheServiceReceiver;
	/**
	 * Stays -1 until onCreate asks ActionBarHelper for the theme.
	 */
	int themeId;
	private PlayerType streamType;
	private Toast toast;
	/**
	 * Together with serviceBindRequested, this keeps AudioService from being bound twice. onStart
	 * binds only when both are false, playTrack binds only when this one is false, and onStop
	 * clears both after unbinding.
	 */
	boolean serviceConnected;
	private boolean serviceBindRequested;
	/**
	 * These five flags start true in the constructor. The first four gate context-menu entries and
	 * their actions, and the last decides whether the share action provider is kept.
	 */
	private boolean ringtoneMenuEnabled;
	private boolean notificationMenuEnabled;
	private boolean alarmMenuEnabled;
	private boolean shareMenuEnabled;
	private boolean shareActionEnabled;
	boolean blinkOn;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the
	 * activity. Fetch results and failure toasts reach the UI through it.
	 */
	private final Handler uiHandler;
	private int displayRotation;
	private ServiceConnection audioServiceConnection;
	private ServiceConnection playlistServiceConnection;
	/**
	 * Blinks the current-time view through BlinkRunnable17; startBlinking and stopBlinking drive
	 * it.
	 */
	ProgressIndicator progressHandler;
	/**
	 * Posted on the seek bar one second after updateSeekBar whenever the service is playing.
	 */
	Runnable seekBarUpdater;


	/**
	 * The service connections and runnables are built here with a reference to this activity,
	 * before any lifecycle method runs.
	 */
	public Audio85697() {
		super();

		themeId = -1;
		streamType = PlayerType.STREAM;
		toast = null;
		serviceConnected = false;
		serviceBindRequested = false;
		ringtoneMenuEnabled = true;
		notificationMenuEnabled = true;
		alarmMenuEnabled = true;
		shareMenuEnabled = true;
		shareActionEnabled = true;
		blinkOn = false;
		uiHandler = new Handler();
		displayRotation = -1;
		audioServiceConnection = new PlayerServiceConnection8(this);
		playlistServiceConnection = new CacheServiceConnection21(this);
		progressHandler = new ProgressIndicator(new BlinkRunnable17(this));
		seekBarUpdater = new ProgressTicker2(this);
	}

	/**
	 * Converts a service position into the text shown beside the seek bar, using TimeFormatter.
	 */
	static String formatPosition(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Builds the listening_to string around the item's title. Album, artist and year follow in
	 * parentheses when any of them is non-empty, and the URI is added when the item asks to share
	 * it. For example, title "Track", album "A", artist "B" and an empty year give "Track (A, B)".
	 * An untitled item uses its URI alone, and a null item formats an empty string.
	 */
	private String buildTrackTitle(AudioItem audioItem) {
		String s = "";

		if (audioItem != null) {
			s = audioItem.getTitle();
			if (s == null || s.length() <= 0) {
				s = audioItem.getUri();
				if (s == null || s.length() <= 0) {
					s = "";
				}
				else {
					s = audioItem.getUri();
				}
			}
			else {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean useAlbum = album != null && album.length() > 0;
				boolean useArtist = artist != null && artist.length() > 0;
				boolean useYear = year != null && year.length() > 0;

				if (useAlbum || useArtist || useYear) {
					s = s + " (";
					if (useAlbum) {
						s = s + album;
						if (useArtist) {
							s = s + ", " + artist;
						}
						if (useYear) {
							s = s + ", " + year;
						}
					}
					else if (useArtist) {
						s = s + artist;
						if (useYear) {
							s = s + ", " + year;
						}
					}
					else if (useYear) {
						s = s + year;
					}

					s = s + ")";
				}

				// The URI is appended only on the titled path, because an untitled item already
				// shows it.
				if (audioItem.shouldShareUri()) {
					if (s.length() > 0) {
						s = s + " ";
					}
					s = s + audioItem.getUri();
				}
			}
		}

		s = getString(R.string.listening_to, s);
		return s;
	}

	/**
	 * Shows a toast and stops in several cases: external storage is not mounted, there is no
	 * playlist, the index is out of range, the item is a live stream, or a ringtone is requested
	 * on a device without telephony. Otherwise SetRingtoneService receives the item, the playlist
	 * folder and the type.
	 */
	private void setAsRingtone(int listIndex, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(listIndex)) {
					audioItem = playlist.getItem(listIndex);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						// getTypeName throws for a type other than the three RingtoneManager ones,
						// so every caller must pass one of those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON list, passing the file name and a
	 * maximum age. playlistManagerReceiver handles the LOADED or NOT_LOADED broadcasts that
	 * follow.
	 */
	private void loadPlaylist(long cacheExpirationMillis) {
		Intent loadPlaylistIntent = new Intent("com.braladex.fullholybibleniv.Audio85697.PlaylistManager.action.LOAD", null, this, Audio85697_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85697_playlist.json");
		loadPlaylistIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheExpirationMillis);
		startService(loadPlaylistIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. It then
	 * restores the scroll position that saveListPosition stored, and does nothing when listView is
	 * null.
	 */
	private void updateTrackList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85697);
				setListAdapter(playlistAdapter);
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// Restores from listIndex and listTop. For example, 12 and -30 put row 12 at the
				// top with 30 pixels scrolled out of view.
				getListView().setSelectionFromTop(index, top);
			}
			
			// Track 0 starts only when the service is idle, or when it is paused on another list;
			// a service playing or paused on this list is left alone. The flag is cleared here
			// only when both a playlist and a service were present.
			if (needsListRefresh && playlist != null && audioService !=  null) {
				boolean matchesService = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !matchesService)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	static void showTrackList(Audio85697 activity, ListView listView) {
		activity.updateTrackList(listView);
	}

	static void setTrackInfo(Audio85697 activity, AudioItem audioItem, TrackInfo2 loadedTrack) {
		// The identity comparison against TrackInfo2.empty() relies on empty() returning one
		// shared instance; that is the value postTrackInfoReady is given when a stream lookup is
		// skipped.
		if (loadedTrack != null && loadedTrack != TrackInfo2.empty()) {
			// The title gets the current song after a blank line; for example, item "Radio" with
			// song "Song" gives "Radio", two separators, then "Song". The block below lists
			// status, listeners, peak, maximum and bitrate one per line, reporting online when
			// getStatus is non-zero.
			String lineSeparator = System.getProperty("line.separator");
			if (loadedTrack.getSongTitle().length() > 0) {
				activity.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
			}
			else {
				activity.trackInfoTitle = audioItem.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
				.append(loadedTrack.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
						: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(activity.getString(R.string.metadata_current_listeners,
						loadedTrack.getCurrentListeners(), loadedTrack.getUniqueListeners())).append(lineSeparator)
				.append(activity.getString(R.string.metadata_peak_listeners,
						loadedTrack.getPeakListeners())).append(lineSeparator)
				.append(activity.getString(R.string.metadata_max_listeners,
						loadedTrack.getMaxListeners())).append(lineSeparator)
				.append(activity.getString(R.string.metadata_bitrate,
						loadedTrack.getBitrate())).toString();
		}
		else {
			activity.trackInfoTitle = audioItem.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those sections for
		// every item set here.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * Clears the task and the pending item before posting, so onSaveInstanceState no longer
	 * records a fetch in progress. TrackReadyRunnable2 then runs on the handler's thread with the
	 * result.
	 */
	private void postTrackInfoReady(final AudioItem audioItem, final TrackInfo2 loadedTrack) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackReadyRunnable2(this, audioItem, loadedTrack));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		final ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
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

	/**
	 * Applies the order to the activity's list and the service's list separately. When shuffling,
	 * the service's list is shuffled again only if hasSameOrder reports a different order from the
	 * freshly shuffled activity list, or if there is no activity list. The mode is then shown in
	 * the indicator and saved as PLAYLIST_MODE for getPlaylistMode.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(mode);
			
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
				serviceList.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);

		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		final ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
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
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service, the activity's list, the indicator and the REPEAT_MODE
	 * preference that getRepeatMode reads. A null or empty toastMessage shows no toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Shows play and pause opposite each other. Pause appears only when isPrepared is true and the
	 * service holds this list, so isPrepared true with the service on another list still shows
	 * play. Each button is looked up once and then kept.
	 */
	private void updatePlayPauseButtons(boolean isPrepared) {
		final boolean isPlayingPlaylist = isPrepared && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}						
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the service gives for that URI.
	 */
	static boolean isCached(Audio85697 activity, String uriString) {
		return activity.audioCacheService != null && uriString != null && uriString.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uriString)).exists();
	}

	/**
	 * A null URI is never new. Any other URI that differs from lastBadHtml is new, which includes
	 * every non-null URI while lastBadHtml is null.
	 */
	private boolean isNewTrack(String uriString) {
		boolean isNewTrack = false;

		if (uriString != null) {
			isNewTrack = !uriString.equals(lastBadHtml);
		}

		return isNewTrack;
	}

	/**
	 * Needs the list adapter that updateTrackList sets, because the item is read from it. The
	 * service receives this playlist, auto-resume is turned off and the play action starts with
	 * TRACK_INDEX. If the service is not connected yet, the same intent is also bound.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);

		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the cached view lets the next updateSeekBar fetch the new track title from
			// the service, since it sets the title only while this reference is null.
			trackTitleView = null;

			if (!serviceConnected) {
				serviceBindRequested = true;
				// Setting serviceBindRequested stops onStart from binding a second time.
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	static void postTrackInfo(Audio85697 activity, AudioItem audioItem, TrackInfo2 loadedTrack) {
		activity.postTrackInfoReady(audioItem, loadedTrack);
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the track
	 * the service is currently on when the lists match.
	 */
	static void syncServicePlaylist(Audio85697 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist previousPlaylist = activity.audioService.getPlaylist();
			if (previousPlaylist != null) {
				// When the service already holds the activity's list object, the current index is
				// left as it is. The code goes on to copy the player state and hand over
				// the new list.
				if (!previousPlaylist.isSameInstance(activity.playlist)) {
					// A service busy with a different playlist keeps it and receives nothing.
					if (!previousPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = previousPlaylist.getCurrentIndex();
					// The service's index is trusted only if the new list's item at that index is
					// the item the service is playing. Otherwise the playing item is searched in the
					// new list, first as an item and then by its URI. -1 means it was not found.
					if (trackIndex == -1 || !AudioItem.isSame(newPlaylist.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOf(audioItem.getUri());
							}
						}
						else {
							trackIndex = -1;
						}
					}
					// Example: the service is on index 4 and the new list holds that item at 6.
					// getItem(4) differs, indexOf finds 6, and the new list's current index
					// becomes 6. A result of -1 leaves the index as it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// This line is reached when the service's list is the activity's own object or the
				// same playlist, so its playback state carries over. With no previous list, the
				// new list is handed over without that state.
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.updatePlaylist();
		}
	}

	static void showPlayPause(Audio85697 activity, boolean isPrepared) {
		activity.updatePlayPauseButtons(isPrepared);
	}

	/**
	 * One Toast is created on first use and reused with new text on each later call. A null or
	 * empty message shows nothing.
	 */
	private void showToast(final String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	static boolean checkNewTrack(Audio85697 activity, String uriString) {
		return activity.isNewTrack(uriString);
	}

	/**
	 * Maps the three RingtoneManager types to their display names and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getTypeName(int ringtoneType) {
		String typeName = null;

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

	private void setTotalTime(String newTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)this.findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(newTime);
		}
	}

	/**
	 * Returns 0, the value it stores.
	 */
	static int resetTrackInfoScroll(Audio85697 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTime(String newTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(newTime);
		}
	}

	static AudioItem clearPendingTrackInfoItem(Audio85697 activity) {
		activity.pendingTrackInfoItem = null;
		return null;
	}

	/**
	 * Builds a list from the playlist name, current play order, repeat mode and owner class,
	 * without loading the resource arrays, and makes it the manager's current playlist. It then
	 * starts the EXPAND action with the resource array ids and SAVE_AFTER_EXPANDING set. The
	 * result comes back as PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent intent = null;
		Playlist expandedList = null;

		{
			intent = new Intent("com.braladex.fullholybibleniv.Audio85697.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio85697_PlaylistManager.class);
			expandedList = new PlaylistExpander(this)
			.setName("Audio85697/playlist_513932_530702_85697")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		}

		if (expandedList != null) {
			Audio85697_PlaylistManager.setCurrentPlaylist(expandedList);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85697_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85697_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85697_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85697_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85697_playlist.json");
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			// playlistManagerReceiver clears this spinner on PLAYLIST_EXPANDED or on an ERROR with
			// status ERROR_EXPANDING.
			showRefreshProgress();
		}
		else {
			// When the builder returns null, a toast reports it and the list redraws with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateTrackList(getListView());
		}
	}

	/**
	 * statusText is updated even when the title view is missing, so the receivers comparing it see
	 * the latest text. The view is looked up once and then cached until onStop or playTrack drops
	 * it.
	 */
	final void setTrackTitle(String trackTitle) {
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	static TrackInfoTask clearTrackInfoTask(Audio85697 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE with OFF as the default. Enum.valueOf throws on an unknown stored name and
	 * never returns null, so the playlist, service and OFF fallbacks apply only when no
	 * preferences object comes back.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Works like getRepeatMode, reading PLAYLIST_MODE with SEQUENTIAL as the default. Any stored
	 * name must match a PlayOrder constant.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;

		SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			}
			else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its top offset, which is 0 when no row is laid out. With a
	 * playlist, it also stores the playlist's state and current track. updateTrackList reads the
	 * first two values back; for example, row 12 scrolled 30 pixels up saves 12 and -30.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * True only when the service is bound and holds a playlist that isSamePlaylist reports equal
	 * to this one. Controls and receivers use it to decide whether service actions and broadcasts
	 * apply to this screen.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Does nothing until setCurrentTime has found the time view. After that, it stops the blinking
	 * and leaves the time visible.
	 */
	static void stopBlinking(Audio85697 activity) {
		if (activity.progressHandler != null && activity.currentTimeView != null) {
			activity.progressHandler.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasTelephony() {
		boolean result = false;

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			result = true;
		}
		else {
			result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return result;
	}

	/**
	 * Share text comes from the service's loaded track first: listening_to with its title, plus
	 * the URI when the item is shareable. Without a loaded track, it comes from the playlist's
	 * current item. A title equal to the no-track string is skipped.
	 */
	private Intent buildShareIntent() {
		String shareSubject = "";

		if (audioService != null && audioService.isTrackLoaded()) {
			String currentTrackTitle = audioService.getTrackTitle();
			String noTrackTitle = getString(R.string.no_track);
			if (currentTrackTitle != null && currentTrackTitle.length() > 0 && !currentTrackTitle.equals(noTrackTitle)) {
				shareSubject = getString(R.string.listening_to, currentTrackTitle);
			}
			AudioItem currentAudioItem = audioService.getCurrentItem();
			if (currentAudioItem != null) {
				if (currentAudioItem.shouldShareUri()) {
					if (shareSubject.length() > 0) {
						shareSubject += " ";
					}
					shareSubject += currentAudioItem.getUri();
				}
			}

		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareSubject = buildTrackTitle(playlist.getCurrentItem());
		}

		// Also reached when the service has a track whose title is empty or no_track and whose URI
		// is not shareable. In that case the app title stands in.
		if (shareSubject.length() == 0) {
			String appName = ActionBarHelper.getAppTitle(this, themeId);
			shareSubject = getString(R.string.listening_to, appName);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareSubject);
		return shareIntent;
	}

	/**
	 * Before the options menu exists, the request is only recorded, and onCreateOptionsMenu
	 * replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Looks up the seek bar if needed, then sets both it and the time text to zero.
	 */
	static void resetSeekBar(Audio85697 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshProgressPending = false;
	}

	/**
	 * Finds the seek bar again on every call. It is disabled unless the service holds this list.
	 * Otherwise the maximum and progress come from the service's duration and position, and -1
	 * from either shows 0:00. The ticker is re-posted while the service plays, and a fresh change
	 * listener is attached.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}
					int curPos = audioService.getCurrentPosition();
					if (curPos != -1) {
						seekBar.setProgress(curPos);
						setCurrentTime(TimeFormatter.format(curPos));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					}
					else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000);
					}

				}
				else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener11(this));

				// Passing isPlaying shows pause only while the service is actually playing.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}

	}

	/**
	 * The SAVE intent carries only the file name. The list itself reaches the manager through
	 * setCurrentPlaylist, which is called before the service starts.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.braladex.fullholybibleniv.Audio85697.PlaylistManager.action.SAVE", null, this, Audio85697_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85697_playlist.json");
		Audio85697_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistIntent);
	}

	static void startBlinking(Audio85697 activity) {
		if (activity.progressHandler != null) {
			activity.progressHandler.start();
		}
	}

	/**
	 * Both indicators follow the saved preferences, not the playlist's own modes.
	 */
	static void updateIndicators(Audio85697 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio85697 activity) {
		activity.playTrack(0);
	}

	static boolean clearNeedsListRefresh(Audio85697 activity) {
		activity.needsListRefresh = false;
		return false;
	}

	static ExpandTask clearPlaylistLoader(Audio85697 activity) {
		activity.playlistLoader = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}
	
	/**
	 * Play gives the service this list and starts it at the list's current index, or at 0 when
	 * there is no list. Prev and next move the service when it holds this list; otherwise only the
	 * activity list's current index moves and the rows redraw. The shuffle box toggles between
	 * SEQUENTIAL and SHUFFLE. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
	 * showing a toast each time.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int listIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", listIndex);
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {

				PlayOrder playlistMode = getPlaylistMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode)
				{
				case OFF:
				{
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				}
				break;

				case ONE_TRACK:
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				}
				break;

				case ALL_TRACKS:
				{
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				}
				break;

				default:
					break;
				}

			}
		}
	}

	/**
	 * The item id carries the adapter position set in onCreateContextMenu, and the group id picks
	 * the action. Groups 1 to 3 set sounds, 4 shares, 6 opens track info, 11 and 12 download, and
	 * 13 cancels a download. Groups 14 and 15 play, 16 pauses, 17 stops, 18 restarts and 19
	 * deletes the cached copy. Id -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aMenuItem) {
		boolean result = false;
		int listAdapterPosition = aMenuItem.getItemId();

		if (listAdapterPosition != -1) {
			int listIndex = listOffset + listAdapterPosition;
			int menuGroup = aMenuItem.getGroupId();

			switch (menuGroup) {
			case 1:
				if (ringtoneMenuEnabled) {
					setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case 2:
				if (notificationMenuEnabled) {
					setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case 3:
				if (alarmMenuEnabled) {
					setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null) {
							String title = buildTrackTitle(audioItem);
							if (title.length() == 0) {
								String appName = ActionBarHelper.getAppTitle(this, themeId);
								title = getString(R.string.listening_to, appName);
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				result = true;
				break;
			case 6:
				if (this.playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						pendingTrackInfoItem = audioItem;
						// The onPrepareDialog step for dialog 3 starts the fetch for
						// pendingTrackInfoItem.
						showDialog(3);
					}
				}
				result = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					// Live streams and non-cacheable items are skipped. A bound cache service is
					// called directly; otherwise the DOWNLOAD action starts the service with the
					// URI and AUTOPLAY set to true. Group 12 differs only in passing false in both
					// places.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						}
						else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				result = true;
				break;
			case 14:
				playTrack(listIndex);
				result = true;
				break;
			case 15:
				playTrack(listIndex);
				result = true;
				break;
			case 16:
				if (audioService != null&& playlist != null) {
					boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause and stop act only when the chosen row is the current track of the list
					// the service holds.
					boolean isCurrent = isCurrentList && playlist.isCurrentIndex(listIndex);
					if (isCurrent) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				result = true;
				break;
			case 17:
				if (audioService != null&& playlist != null) {
					boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrent = isCurrentList && playlist.isCurrentIndex(listIndex);
					if (isCurrent) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				result = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean needsUpdate = false;
					boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrent = isCurrentList && playlist.isCurrentIndex(listIndex);
					// For the current track, the service also seeks to 0. Any other row only has
					// its cached progress reset, which needs the cache service.
					if (isCurrent) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(listIndex), 0);
						}
						needsUpdate = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(listIndex), 0);
						needsUpdate = true;
					}

					if (needsUpdate) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(listIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						}
						else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				result = true;
				break;
			default:
				return super.onContextItemSelected(aMenuItem);
			}
		}
		else {
			result = super.onContextItemSelected(aMenuItem);
		}
		return result;
	}

	
	/**
	 * Inflates the control stub, wires the click listeners, applies the theme and restores the
	 * saved fields, then obtains a playlist. With the manager idle, an expandable list is loaded
	 * asynchronously and any other list is built from the resource arrays at once. While the
	 * manager is busy, its broadcasts deliver the list instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// An inflated id of View.NO_ID keeps the inflated layout's own id.
			viewStub.setInflatedId(View.NO_ID);
			View inflatedViewStub = viewStub.inflate();
			if (inflatedViewStub != null) {
				TextView textView = (TextView)inflatedViewStub.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
			else {
				viewStub.setVisibility(View.GONE);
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

		{
			View shuffleBox = findViewById(R.id.indicator_shuffle_box);
			if (shuffleBox != null) {
				shuffleBox.setOnClickListener(this);
			}
		}

		{
			View repeatBox = findViewById(R.id.indicator_repeat_box);
			if (repeatBox != null) {
				repeatBox.setOnClickListener(this);
			}
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean pendingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A recreated activity counts as having track info pending when a fetch was saved or
			// the info dialog was showing.
			pendingTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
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
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// With this false, updateTrackList starts no track during creation.
		needsListRefresh = false;
		if (!Audio85697_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio85697_track_types, R.array.Audio85697_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// A cached playlist up to one day old is accepted unless track info was being shown
				long maxAgeInMillis = (showingTrackInfo || pendingTrackInfo) ? 0L : 86400000L;
				loadPlaylist(maxAgeInMillis);
			}
			else {
				playlist = new PlaylistExpander(this)
				.setName("Audio85697/playlist_513932_530702_85697")
				.loadFromResources(this, R.array.Audio85697_track_files, R.array.Audio85697_track_titles, R.array.Audio85697_track_descriptions, R.array.Audio85697_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();

				updateTrackList(listView);
			}
		}
		else {
			// A recreated activity keeps its saved expandable and refresh flags; only a fresh
			// start recomputes them here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio85697_track_types, R.array.Audio85697_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Shows the spinner when an expansion is already running, so the receiver can clear it
			// when that expansion ends.
			if (Audio85697_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item ids are the adapter position, and group ids match onContextItemSelected. The ringtone
	 * entry also needs telephony, and nothing is added for an out-of-range position.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int listPosition = adapterMenuInfo.position + listOffset;

		AudioItem audioItem = null;
		if (playlist != null && playlist.isValidIndex(listPosition)) {
			audioItem = playlist.getItem(listPosition);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationMenuEnabled) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmMenuEnabled) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 comes from AboutDialogFactory, 2 is the track-info view, and 3 is the progress
	 * shown while info is fetched. The content of dialogs 2 and 3 is filled or started in
	 * onPrepareDialog on each show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			// The view is kept so onPrepareDialog and onSaveInstanceState can reach the dialog's
			// fields.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new PlayDismissListener2(this))
			.setOnCancelListener(new PlayCancelListener2(this))
			.create();
			break;

		case 3:
			final ProgressDialog pd = new ProgressDialog(this);

			dialog = pd;

			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new LoadCancelListener22(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider's intent is built now, so it reflects the track at the time the menu is
	 * created. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested earlier is shown once the item is known.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * After the superclass teardown, cancels any info fetch, drops the service reference and
	 * clears the album art drawables.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Positions are shifted by listOffset, and a negative result starts nothing.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int adjustedListPosition = listOffset + position;

		if (adjustedListPosition >= 0) {
			playTrack(adjustedListPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items change the mode but report the item as unhandled, so ActionBarHelper and
	 * the superclass also see it. The repeat items apply only when there is a playlist. Refresh
	 * saves the scroll position first, so updateTrackList can restore it after the expansion.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
			
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			handled = false;
			break;
		}

		if (handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem)) {
			return true;
		}
		return false;
	}

	/**
	 * Saves the list position on every pause.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);

		super.onPause();
		saveListPosition();
		activityPaused = false;
	}

	/**
	 * For dialog 2, each of the six sections is shown or hidden depending on whether its string is
	 * empty. For dialog 3, this starts the info fetch for pendingTrackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				{
					TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							titleView.setText(getString(R.string.track_has_no_title));
						}
						else {
							titleView.setText(trackInfoTitle);
						}
					}
				}
				{
					View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
					View artistLineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}
					else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistLineView != null) {
							artistLineView.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					}
				}
				{
					View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					View albumLineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}
					else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumLineView != null) {
							albumLineView.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					}
				}
				{
					View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					View yearLineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}
					else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearLineView != null) {
							yearLineView.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					}
				}
				{
					View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					}
					else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastLineView != null) {
							shoutcastLineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					}
				}
				{
					View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
					else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionLineView != null) {
							descriptionLineView.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);

							ScrollView descriptionScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (descriptionScrollView != null) {
								// The runnable is posted to the scroll view rather than run now,
								// so it executes on a later pass of the main loop after this text
								// change.
								descriptionScrollView.post(new DescriptionScrollRunnable(this, descriptionScrollView));
								
							}
						}						
					}
				}
			}
		}
		else if (id == 3) {
			AudioItem audioItem = pendingTrackInfoItem;

			if (audioItem != null) {
				// Live streams go to MetadataFetchTask unless the URI equals lastBadHtml, in which
				// case empty info is posted at once. Other items use AssetInfoTask for assets and
				// NetworkInfoTask otherwise, each calling back through TrackInfoCallbackItem2.
				if (audioItem.getType().isLiveStream()) {
					String newUri = audioItem.getUri();
					if (isNewTrack(newUri)) {
						pendingTrackInfoItem = audioItem;

						PlayerCallbackItem2 callback = new PlayerCallbackItem2(this,  audioItem);

						MetadataFetchTask trackInfoTask = new MetadataFetchTask(callback);

						this.trackInfoTask = trackInfoTask;

						trackInfoTask.execute(new String[] {
								newUri
						});
					}
					else {
						postTrackInfoReady(audioItem, TrackInfo2.empty());
					}
				}
				else {
					pendingTrackInfoItem = audioItem;

					final TrackInfoCallbackItem2 callback = new TrackInfoCallbackItem2(this, audioItem);

					if (audioItem.isAsset()) {
						AssetInfoTask trackInfoTask = new AssetInfoTask(callback);
						this.trackInfoTask = trackInfoTask;

						try {
							AssetFileDescriptor assetFd = null;
							String fileName = audioItem.getUri();
							// Asset paths get the playlist folder as a prefix. For example, folder
							// "audio" and URI "a.mp3" open "audio/a.mp3", while a null or empty
							// folder opens the URI as it is.
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								fileName = assetFolder + "/" + fileName;
							}
							assetFd = getAssets().openFd(fileName);
							trackInfoTask.execute(new AssetFileDescriptor[] {
									assetFd
							});
						}
						catch (IOException e) {
							// An asset that cannot be opened clears the fetch state and posts
							// TrackInfoRunnable22 for the item.
							e.printStackTrace();
							this.trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoRunnable22(this, audioItem));
							}
						}
					}
					else {
						NetworkInfoTask trackInfoTask = new NetworkInfoTask(callback);

						this.trackInfoTask = trackInfoTask;

						trackInfoTask.execute(new String[] {
								audioItem.getUri()
						});
					}
				}
			}
			else {
				// Without a pending item there is nothing to fetch, so a failure toast is posted.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoFailedToast2(this));
				}
			}
		}
	}

	/**
	 * Checks the shuffle submenu entry that matches the saved order, which is shuffle_mode_off for
	 * SEQUENTIAL. It also checks the repeat entry that matches the saved mode, using OFF for any
	 * other value.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		{
			MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
			if (shuffleItem != null) {
				SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
				if (shuffleSubMenu != null) {
					PlayOrder shuffleMode = getPlaylistMode();
					int excludeItemId = shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

					MenuItem shuffleOnOffMenuItem = shuffleSubMenu.findItem(excludeItemId);
					if (shuffleOnOffMenuItem != null) {
						shuffleOnOffMenuItem.setChecked(true);
					}
				}
			}
		}

		{
			MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
			if (repeatItem != null) {
				SubMenu repeatSubMenu = repeatItem.getSubMenu();
				if (repeatSubMenu != null) {
					int selectedMenuItem = 0;
					RepeatMode repeatMode = getRepeatMode();
					switch (repeatMode) {
					case OFF:
						selectedMenuItem = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						selectedMenuItem = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						selectedMenuItem = R.id.repeat_mode_all;
						break;

					default:
						selectedMenuItem = R.id.repeat_mode_off;
						break;
					}
					MenuItem selected = repeatSubMenu.findItem(selectedMenuItem);
					if (selected != null) {
						selected.setChecked(true);
					}
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * After a stop, an expandable list is refreshed according to the manager's last status.
	 * EXPANDED expands again and SAVED reloads with a one-day maximum age; other statuses do
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			PlaylistStatus status = Audio85697_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * The state is kept until onResume applies it to the list view.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		activityPaused = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The info dialog's scroll offset is captured only
	 * while that dialog shows.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollViewObj = trackInfoView.findViewById(R.id.scrollview);
			if (scrollViewObj != null) {
				trackInfoScrollY = scrollViewObj.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);			
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds AudioService only when no binding is connected or requested, and binds the cache
	 * service on every start. Each receiver is registered only while its field is null, matching
	 * the unregistering in onStop. updateSeekBar then brings the controls in line with whatever
	 * the service already holds.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getPlayerType(this);

		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);

			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), playlistServiceConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio85697$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio85697$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85697.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85697.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85697.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85697.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio85697$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheServiceReceiver = new Audio85697$AudioCacheServiceReceiver(this);
			registerReceiver(cacheServiceReceiver, filter);
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable list when the manager is neither loading, saving nor expanding. It then
	 * cancels expandTask, unbinds both services and unregisters the four receivers. Finally it
	 * drops the cached title view and seek bar so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio85697_PlaylistManager.isLoadingOrExpanding(this) && !Audio85697_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		if (serviceConnected) {
			this.unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (audioServiceBound) {
			this.unbindService(playlistServiceConnection);
			audioServiceBound = false;
		}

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

		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
