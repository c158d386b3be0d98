/*
 * Runs the audio playlist screen. It obtains the track list, shows it in a list view, and drives a
 * separate playback service and download cache by starting them with action intents while bound to
 * both. onStart binds the services and registers four receivers that push state, position,
 * playlist-manager and cache events back into this activity's fields. onStop saves an expandable
 * playlist and unbinds and unregisters them. Shuffle and repeat choices are stored in shared
 * preferences and applied to both the local and the service playlist. Menus route per-track
 * actions such as ringtones, sharing, caching and a track-info dialog.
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
 * The main activity for playing audio files.
 */
public class Audio85739 extends SherlockListActivity implements View.OnClickListener {
	
	// Data members
	private static boolean sEnabled = true;
	/**
	 * onCreate asks this helper whether the action bar's home icon acts as up navigation.
	 */
	private static HomeUpHelper sHomeUpHelper = new HomeUpHelper();
	private Audio85739$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheRefreshTask7 metadataTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog. It is captured in onSaveInstanceState and restored
	 * in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Section texts for the track-info dialog, all kept across restarts through the saved state.
	 * onPrepareDialog hides the album, artist, year, stream and description sections when their
	 * text is null or empty, while an empty title shows a placeholder instead.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info dialog is being prepared. A non-null value restored in onCreate marks the
	 * info dialog as showing, and postTrackInfo clears it once a result is on its way.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The lookup that feeds the info dialog. It is cancelled in onDestroy and cleared by
	 * postTrackInfo.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URI whose stream metadata is not fetched again: hasNewTrackInfo rejects it, and an empty
	 * result is delivered instead. It is volatile, so a write made on another thread is seen here.
	 */
	volatile String lastBad7Html;
	/**
	 * True when the track resources can be expanded by the playlist manager. It decides whether
	 * the playlist goes through the manager, is saved in onStop and is refreshed in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * A one-shot flag. onCreate resets it to false, and bindListAdapter clears it after deciding
	 * whether to start track 0.
	 */
	boolean needsSelectionRestore;
	/**
	 * Set while a configuration-change instance is being retained and reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state saved with the instance. onResume applies it once and then drops it, so
	 * later resumes do not jump back.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before refreshMenuItem existed. onCreateOptionsMenu replays
	 * it once the item is found.
	 */
	private boolean progressPending;
	/**
	 * When false, the refresh item is removed from the options menu.
	 */
	private boolean showRefreshAction;
	/**
	 * Saved and restored with the instance state. When the info dialog is or was showing, onCreate
	 * loads the playlist with a zero age limit.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list and context-menu positions to turn them into playlist indices.
	 */
	private int listOffset;
	/**
	 * This screen's playlist. It can be a different object from the service's even when
	 * isSamePlaylist reports a match, which is why syncServicePlaylist copies the current index
	 * across.
	 */
	Playlist playlist;
	PlaylistPresenter playlistLoadTask;
	/**
	 * onStop clears it. updateSeekBar and resetSeekBar look it up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last text given to setTrackTitle, kept even when no title view exists. The receivers
	 * compare it with the no-track string, and it is saved across restarts.
	 */
	String statusText;
	/**
	 * The playback service. It is null until connected and again after onDestroy, so most callers
	 * check it first.
	 */
	AudioService audioService;
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	private Audio85739$AudioServiceReceiver audioServiceReceiver;
	/**
	 * onStop checks this before unbinding the cache connection.
	 */
	boolean serviceBound;
	/**
	 * The bound download cache. When it is null, the cache actions start the service with an
	 * intent instead.
	 */
	AudioCacheService audioCacheService;
	private Audio85739$SetRingtoneReceiver ringtoneReceiver;
	private Audio85739$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackType = PlayerType.STREAM;
	/**
	 * A single reused toast, so quick mode changes replace the message instead of queueing several
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * serviceBindRequested stops onStart and playTrack from binding the player a second time while
	 * a bind is pending. onStop resets both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	/**
	 * Feature switches for the context-menu entries and the share action. All start enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkOn = false;
	/**
	 * Uses the looper of the thread that constructs the activity. Track-info results are posted
	 * through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation of the default display, captured at the end of onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Connections for the player and the cache service. The same instances must be passed to
	 * unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection5(this);
	private ServiceConnection serviceConnection = new CacheServiceConnection11(this);
	/**
	 * Started when the service reports Paused. stopLoadingIndicator stops it and shows the
	 * elapsed-time text again.
	 */
	ProgressIndicator indeterminateProgress = new ProgressIndicator(new BlinkVisibilityRunnable(this));
	/**
	 * updateSeekBar posts it on the seek bar one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable5(this);
	
	// Methods
	static String formatTime(int time) {
		// Static so the service receiver formats positions with the same formatter updateSeekBar
		// uses.
		return TimeFormatter.format(time);
	}

	/**
	 * Builds share text for one item. A titled item gets its non-empty album, artist and year in
	 * parentheses, in that order and comma separated: title T, album A, no artist and year Y give
	 * "T (A, Y)", and artist R alone gives "T (R)". An item that should share its URI gets the URI
	 * appended after a space. With no title the URI alone is used, or empty text if that is null
	 * too. A null item gives empty text, and the result is always wrapped by the listening_to
	 * string.
	 */
	private String formatTrackText(AudioItem audioItem) {
		String track = "";
		if (audioItem != null) {
			track = audioItem.getTitle();
			if ((track != null) && (track.length() > 0)) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean haveAlbum = ((album != null) && (album.length() > 0));
				boolean haveArtist = ((artist != null) && (artist.length() > 0));
				boolean haveYear = ((year != null) && (year.length() > 0));
				if (haveAlbum || haveArtist || haveYear) {
					StringBuilder builder = new StringBuilder();
					builder.append(track).append(" (");
					if (haveAlbum) {
						builder.append(album);
						if (haveArtist) {
							builder.append(", ").append(artist);
						}
						if (haveYear) {
							builder.append(", ").append(year);
						}						
					} else if (haveArtist) {
						builder.append(artist);
						if (haveYear) {
							builder.append(", ").append(year);
						}
					} else if (haveYear) {
						builder.append(year);
					}
					builder.append(')');
					track = builder.toString();
				}
				if (audioItem.shouldShareUri()) {
					if (track.length() > 0) {
						track = track + " ";
					}
					track = track + audioItem.getUri();
				}
			} else {
				track = audioItem.getUri();
				if ((track == null) || (track.length() <= 0)) {
					track = "";
				} else {
					track = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, track);
	}
	
	/**
	 * Checks in order: external storage is mounted, a playlist exists, the index is valid with an
	 * item, the item is not a live stream, and for TYPE_RINGTONE the device has a phone radio.
	 * Each failure shows its own long toast. Otherwise SetRingtoneService receives the item, the
	 * playlist folder and the type.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						String rtStr = getRingtoneTypeName(ringtoneType);
						// The state variable is reused to hold the message text.
						state = getString(R.string.unable_to_set_live_stream, rtStr);
						Toast.makeText(this, state, Toast.LENGTH_LONG).show();
					} else if (!hasCellularPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String rtStr = getRingtoneTypeName(ringtoneType);
			String msg = getString(R.string.unable_to_set_no_external_storage, rtStr);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist and passes the age limit
	 * through unchanged. The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast. Callers pass 0 or 24*60*60*1000 ms, which is one day.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.action.LOAD", null, this,
				Audio85739_PlaylistManager.class);
		String filename = "Audio85739_playlist.json";
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Creates the list adapter on the first call and afterwards only swaps its playlist, so the
	 * list view keeps one adapter. It then scrolls to the row and pixel offset that
	 * savePlaybackPosition stored. A null list does nothing.
	 */
	private void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85739);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Acted on only with a playlist and a connected service, and cleared only in that
			// case.
			if (needsSelectionRestore && (playlist != null) && (audioService != null)) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts only if the service is idle, or paused on a different playlist. A
				// paused session of this same list is left alone.
				if (audioService.isIdle() || (audioService.isPaused() && (!playingPlaylist))) {
					playTrack(0);
				}
				needsSelectionRestore = false;
			}
		}
	}	

	/**
	 * Static entry used by the playlist-manager receiver after it replaces the playlist.
	 */
	static void rebindList(Audio85739 audio, ListView list) {
		audio.bindListAdapter(list);
	}

	/**
	 * Fills the track-info dialog fields from an item and its fetched stream data. With data, a
	 * non-empty song title is placed two line breaks below the item title. The stream text lists
	 * online status (a non-zero status means online), current and unique listeners, peak, maximum
	 * and bitrate, one per line. Without data only the item title is used and the stream section
	 * is emptied. Artist, album and year are always cleared, and the description always comes from
	 * the item.
	 */
	static void applyTrackInfo(Audio85739 audio, AudioItem audioItem, TrackInfo2 loadedTrack) {
		// A result identical to TrackInfo2.empty() is treated as no data.
		if ((loadedTrack != null) && (loadedTrack != TrackInfo2.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (loadedTrack.getSongTitle().length() > 0) {
				audio.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + loadedTrack.getSongTitle();
			} else {
				audio.trackInfoTitle = audioItem.getTitle();
			}
			audio.trackInfoShoutcast = new StringBuilder()
				.append(loadedTrack.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
					: audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(audio.getString(R.string.metadata_current_listeners,
					Integer.valueOf(loadedTrack.getCurrentListeners()),
					Integer.valueOf(loadedTrack.getUniqueListeners()))).append(lineSeparator)
				.append(audio.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(loadedTrack.getPeakListeners()))).append(lineSeparator)
				.append(audio.getString(R.string.metadata_max_listeners,
					Integer.valueOf(loadedTrack.getMaxListeners()))).append(lineSeparator)
				.append(audio.getString(R.string.metadata_bitrate,
					Integer.valueOf(loadedTrack.getBitrate()))).toString();
		} else {
			audio.trackInfoTitle = audioItem.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * The task and pending item are cleared before posting, so state saved after this point no
	 * longer shows a fetch in progress. TrackLoadedRunnable applies the result later on the
	 * handler's thread.
	 */
	private void postTrackInfo(AudioItem audioItem, TrackInfo2 loadedTrack) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackLoadedRunnable(this, audioItem, loadedTrack));
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (indicatorView != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies the order to the local playlist and to the service's playlist, shuffling each when
	 * the order is SHUFFLE. It then updates the icon, stores the choice and shows the description
	 * if one is given. The service's list is shuffled only when there is no local list or its
	 * order differs from the freshly shuffled local list, so a list already in that order is not
	 * shuffled again.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String description) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlst = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlst != null) {
			servicePlst.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean reshuffle;
				if (playlist != null) {
					reshuffle = !servicePlst.hasSameOrder(playlist);
				} else {
					reshuffle = true;
				}
				if (reshuffle) {
					servicePlst.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		// Stored under PLAYLIST_MODE as the enum name, which getPlaylistMode reads back. commit
		// writes synchronously.
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		// Menu selections pass null and stay silent. Taps on the indicator pass a message.
		if ((description != null) && (description.length() > 0)) {
			showToast(description);
		}
	}

	/**
	 * Any mode not listed shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicatorView = (ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorView != null) {
			switch (repeatMode) {
			case OFF:
				indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}		
		}
	}
	
	/**
	 * Mirrors setPlaylistMode for repeat. The service and the local playlist both get the mode,
	 * and the choice is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String description) {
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
		if ((description != null) && (description.length() > 0)) {
			showToast(description);
		}
	}
	
	/**
	 * Shows exactly one of the play and pause buttons. Pause appears only when playing is true and
	 * the service is on this screen's playlist; otherwise play shows. Both buttons are looked up
	 * lazily and cached.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Fixed trace switches: this one and isNowPlayingTraceOn return true, while isPositionTraceOn
	 * and isCacheTraceOn return false.
	 */
	static boolean isPlayingTraceOn() {
		return true;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the cache maps the URI to.
	 */
	static boolean isCached(Audio85739 audio, String uri) {
		return (audio.audioCacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * False for null and for the URI recorded in lastBad7Html. Any other URI is worth fetching.
	 */
	private boolean hasNewTrackInfo(String html) {
		return (html != null) && (!(html.equals(lastBad7Html)));
	}
		
	/**
	 * Moves the local cursor to the index and reads the item through the list adapter, which must
	 * already be set. It then hands the playlist to the service, turns off auto-resume and starts
	 * the service's play action with TRACK_INDEX. Nothing is sent when the item or the service is
	 * missing.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);
		if ((audioItem != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Dropping the cached title view makes the next updateSeekBar take the title from the
			// service.
			trackTitleView = null;
			// Before the connection reports in, the method binds with the same intent. Once
			// connected, it refreshes the seek bar directly.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	static void deliverTrackInfo(Audio85739 audio, AudioItem audioItem, TrackInfo2 loadedTrack) {
		audio.postTrackInfo(audioItem, loadedTrack);
	}

	// Matches the service's current track to the given playlist and hands the playlist to the service
	static void syncServicePlaylist(Audio85739 audio, Playlist playlist) {
		// With no service or no playlist, nothing happens. A service list that is this activity's
		// own object already shares the index. A different list object is aligned only when it is
		// the same playlist; otherwise the method returns before the service is touched.
		if ((audio.audioService != null) && (playlist != null)) {
			Playlist servicePlst = audio.audioService.getPlaylist();
			if (servicePlst != null) {
				if (!servicePlst.isSameInstance(audio.playlist)) {
					if (!servicePlst.isSamePlaylist(playlist)) {
						return;
					}
					// Keeps the service's index when that slot of the new list holds the service's
					// current item; otherwise it searches by item, then by URI. Example: the
					// service is at index 3, but its current item sits at 5 in the reloaded list,
					// so 5 is chosen. -1 leaves the list's own index unchanged.
					int trackIndex = servicePlst.getCurrentIndex();
					if ((trackIndex == -1)
						|| !AudioItem.isSame(playlist.getItem(trackIndex), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							trackIndex = playlist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOf(item.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The playback state is copied whenever the service has a list, including when it
				// is the same object.
				playlist.setPlaybackState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.updatePlaylist();
		}
	}

	static void showPlayingButtons(Audio85739 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}
	
	/**
	 * Null or empty messages are ignored. One toast is created on first use and reused after that.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean isPositionTraceOn() {
		return false;
	}

	static boolean isNewTrackInfo(Audio85739 audio, String html) {
		return audio.hasNewTrackInfo(html);
	}
	
	/**
	 * Throws IllegalArgumentException for any type but alarm, notification or ringtone.
	 * setAsRingtone is called only with those three constants.
	 */
	private String getRingtoneTypeName(int type) {
		String disp;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			disp = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			disp = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			disp = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return disp;
	}
	
	/**
	 * Looks the view up on first use and caches it. A missing view is skipped silently.
	 */
	private void setTotalTime(String total) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(total);
		}
	}

	static boolean isNowPlayingTraceOn() {
		return true;
	}

	/**
	 * Static helpers for the dialog and callback classes. Each clears one field and returns the
	 * value it stored.
	 */
	static int resetTrackInfoScroll(Audio85739 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}
	
	/**
	 * Uses the same lazy lookup as setTotalTime. This view stays cached through onStop.
	 */
	final void setCurrentTime(String current) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(current);
		}
	}

	static boolean isCacheTraceOn() {
		return false;
	}

	static AudioItem clearPendingTrackInfoItem(Audio85739 audio) {
		audio.pendingTrackInfoItem = null;
		return null;
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the track resource arrays. An empty
	 * shell with the name, load mode and current order and repeat settings is published through
	 * setCurrentPlaylist first, so the manager fills that object and then saves it to the same
	 * JSON file savePlaylist uses. PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides the
	 * spinner again. If the shell cannot be built, a toast is shown and the current list is
	 * rebound.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio85739_PlaylistManager.class);	
		Playlist tmp = new PlaylistExpander(this)
			.setName("Audio85739/playlist_513932_530702_85739")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		if (tmp != null) {
			Audio85739_PlaylistManager.setCurrentPlaylist(tmp);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio85739_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 
				R.array.Audio85739_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
				R.array.Audio85739_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
				R.array.Audio85739_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85739_playlist.json");
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * statusText is set even when the title view is missing, so the text still survives a restart
	 * through onSaveInstanceState.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static TrackInfoTask clearTrackInfoTask(Audio85739 audio) {
		audio.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Reads REPEAT_MODE from preferences, with OFF as the default. The playlist, then the service,
	 * then OFF serve as fallbacks only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String repeatVal = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatVal);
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
	 * Same lookup for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String modeVal = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(modeVal);
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}
	
	/**
	 * Stores the first visible row and the pixel top of its view, so bindListAdapter can restore
	 * the exact scroll. Row 12 scrolled 30 px up is saved as listIndex 12 and listTop -30. The
	 * playlist's state and current index are saved too when a playlist exists.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null) ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", index);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}
	
	/**
	 * True when both exist and the service holds the same playlist, compared with isSamePlaylist
	 * rather than by identity.
	 */
	final boolean isPlayingPlaylist() {
		boolean playing = false;
		if ((audioService != null) && (playlist != null)) {
			playing = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return playing;
	}

	/**
	 * Acts only when both the spinner and the time view exist. It stops the spinner and makes the
	 * elapsed-time text visible again.
	 */
	static void stopLoadingIndicator(Audio85739 audio) {
		if ((audio.indeterminateProgress != null) && (audio.currentTimeView != null)) {
			audio.indeterminateProgress.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A missing telephony manager is treated as a phone being present. Only PHONE_TYPE_NONE means
	 * no phone.
	 */
	private boolean hasCellularPhone() {
		boolean hasCellularPhone;
		TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr == null) {
			hasCellularPhone = true;
		} else if (telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			hasCellularPhone = false;
		} else {
			hasCellularPhone = true;
		}
		return hasCellularPhone;
	}
	
	/**
	 * Builds the text shared by the share action and menu. With a track loaded in the service, it
	 * uses the listening_to text for its title (unless the title is empty or the no-track string),
	 * plus the item's URI when that should be shared. Otherwise the playlist's current item goes
	 * through formatTrackText. If that leaves nothing, the app title is used.
	 */
	private Intent createShareIntent() {
		String currentTrackInfo = "";
		if ((audioService != null) && audioService.isTrackLoaded()) {
			String title = audioService.getTrackTitle();
			if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
			{
				currentTrackInfo = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.shouldShareUri()) {
				if (currentTrackInfo.length() > 0) {
					currentTrackInfo = currentTrackInfo + " ";
				}
				currentTrackInfo = currentTrackInfo + item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			AudioItem item = playlist.getCurrentItem();
			currentTrackInfo = formatTrackText(item);
		}
		if (currentTrackInfo.length() == 0) {
			currentTrackInfo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackInfo);
		return shareIntent;
	}
	
	/**
	 * When the refresh item exists, the spinner replaces it right away. Otherwise the request is
	 * parked in progressPending for onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Static so the service receiver can zero the seek bar and the time text after a stop.
	 */
	static void resetSeekBar(Audio85739 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}
	
	/**
	 * Also drops any parked request, so a later menu rebuild does not show the spinner.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	
	/**
	 * Always looks the seek bar up again, since onStop clears it. The bar is enabled only while
	 * the service plays this playlist: its maximum is the track duration, its progress is the
	 * current position, and -1 from the service shows as 0:00. While playing, progressUpdater is
	 * posted one second ahead, a fresh seek listener is installed, and the play and pause buttons
	 * follow the service. Otherwise the bar is disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					int max = audioService.getDuration();
					seekBar.setMax(max);
					// A null title view here means playTrack or onStop dropped it, so the title is
					// refreshed from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}
					int seekPosition = audioService.getCurrentPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				SeekBar.OnSeekBarChangeListener onSeekBarChangedListener = 
					new ProgressSeekListener2(this);
				seekBar.setOnSeekBarChangeListener(onSeekBarChangedListener);
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Publishes the playlist through setCurrentPlaylist before starting the manager's SAVE action,
	 * because the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.action.SAVE", null, this,
				Audio85739_PlaylistManager.class);	
		String filename = "Audio85739_playlist.json";
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
		Audio85739_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startLoadingIndicator(Audio85739 audio) {
		if (audio.indeterminateProgress != null) {
			audio.indeterminateProgress.start();
		}
	}

	/**
	 * Reads both modes from preferences rather than from the playlist, so the icons show the
	 * stored choice.
	 */
	static void refreshModeIndicators(Audio85739 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio85739 audio) {
		audio.playTrack(0);
	}

	static boolean clearSelectionRestore(Audio85739 audio) {
		audio.needsSelectionRestore = false;
		return false;
	}

	static PlaylistPresenter clearPlaylistLoadTask(Audio85739 audio) {
		audio.playlistLoadTask = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The ad manager is told before the superclass handles back.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}
	
	/**
	 * Play restarts the service on the playlist's current index, or 0 without a playlist; pause
	 * and stop only send the service's action. Previous and next go through the service while it
	 * plays this playlist. Otherwise they only move the local cursor and refresh the rows, or show
	 * a toast when there is no playlist. Shuffle toggles between the two orders, and repeat cycles
	 * OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
		    int id = v.getId();
		    if (id == R.id.play) {
		    	if (audioService != null) {
		    		audioService.setPlaylist(playlist);
		    		audioService.updatePlaylist();
		    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    		int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
		    		intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", trackIndex);
		    		intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
		    		startService(intent);
		    	}
		    } else if (id == R.id.pause) {
		    	if (audioService != null) {
		    		Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		    		startService(intent);
		    	}
		    } else if (id == R.id.stop) {
		    	if (audioService != null) {
		    		Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		    		startService(intent);
		    	}
		    } else if (id == R.id.prev) {
		    	// isPlayingPlaylist is true only with a non-null audioService, so the service can
		    	// be used here.
		    	if (isPlayingPlaylist()) {
		    		Intent audioServiceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
		    		startService(audioServiceIntent);
		    	} else if (playlist != null) {
		    		playlist.previous();
		    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    } else if (id == R.id.next) {
		    	if (isPlayingPlaylist()) {
		    		Intent audioServiceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		    		startService(audioServiceIntent);
		    	} else if (playlist != null) {
		    		playlist.next(AdvanceReason.MANUAL);
		    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		    		if (adapter != null) {
		    			adapter.notifyDataSetChanged();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    	}
		    } else if (id == R.id.indicator_shuffle_box) {
		    	PlayOrder playOrder = getPlaylistMode();
		    	if (playOrder == PlayOrder.SEQUENTIAL) {
		    		setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		    	} else {
		    		setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    	}
		    } else if (id == R.id.indicator_repeat_box) {
		    	RepeatMode repeatMode = getRepeatMode();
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
	 * The item id is the list position the context menu was built for. Adding listOffset gives the
	 * playlist index, and the group id picks the action. Id -1 and unknown groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int position = itemId + listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String track = formatTrackText(audioItem);
							if (track.length() == 0) {
								track = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, track);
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
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						pendingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Downloads into the cache with autoplay, through the bound cache service when
			// available or otherwise by starting it with AUTOPLAY true, which the cache receiver
			// later turns into playTrack. Live streams and items that are not cacheable are
			// skipped.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);	
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			// Same as the previous group, but without autoplay.
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);	
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it nothing happens.
			case 13:
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the selected track.
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			// Pause here, and stop in the next group, act only when the service plays this
			// playlist and the chosen row is its current track. Auto-resume is turned off first.
			case 16:
				if (audioService != null) {
					if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null) {
					if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			// Rewinds a track. The service's current track of this playlist is sought to 0. Any
			// track's stored cache progress is reset to 0 when the cache service is bound. The
			// rows are refreshed only if something changed.
			case 18:
				if (audioService != null) {
					if (playlist != null) {
						boolean needToRefresh = false;
						if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							needToRefresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							needToRefresh = true;
						}
						if (needToRefresh) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			// Deletes the cached file, directly or through a DELETE intent when the cache service
			// is not bound.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);	
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;		
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Inflates the music controls into their stub, wires the buttons, applies the theme, and
	 * restores dialog and title state from a saved bundle. The playlist is then loaded through the
	 * manager, built from the resource arrays directly, or left to a manager job already running,
	 * whose broadcast delivers it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub placeholder = (ViewStub)findViewById(R.id.music_controls);
		if (placeholder != null) {
			placeholder.setLayoutResource(R.layout.music_controls);
			// -1 keeps the inflated layout's own root id rather than replacing it.
			placeholder.setInflatedId(-1);
			View musicControls = placeholder.inflate();
			if (musicControls == null) {
				placeholder.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// If the colour is rejected, the title keeps its default colour.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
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
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sHomeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		View frostingLayer = findViewById(R.id.background_frosting);
		if (frostingLayer != null) {
			frostingLayer.setBackgroundColor(0x7f333333);
		}
		boolean wasShowingTrackInfo = false;
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			wasShowingTrackInfo = this.showingTrackInfo;
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			// A saved pending item means an info fetch was running, so the dialog counts as
			// showing even if ShowingTrackInfo was false.
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				wasShowingTrackInfo = true;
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
				setTrackTitle(statusText);
			}
			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.showRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsSelectionRestore = false;
		// When the manager is idle, this activity starts its own load. An expandable list goes
		// through the manager and arrives by broadcast; a fixed list is built from the resource
		// arrays and bound at once.
		if (!Audio85739_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
				R.array.Audio85739_track_types, R.array.Audio85739_track_files);
			if (playlistExpandable) {
				showRefreshAction = true;
				// A one-day age limit is used normally, and 0 when the info dialog is or was
				// showing.
				if (!showingTrackInfo && !wasShowingTrackInfo) {
					loadPlaylist(24 * 60 * 60 * 1000L);
				} else {
					loadPlaylist(0L);
				}
			} else {
				playlist = new PlaylistExpander(this)
					.setName("Audio85739/playlist_513932_530702_85739")
					.loadFromResources(this,
						R.array.Audio85739_track_files,
						R.array.Audio85739_track_titles,
						R.array.Audio85739_track_descriptions,
						R.array.Audio85739_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClass(getClass().getName())
					.build();
				bindListAdapter(list);
			}
		} else {
			// A manager job is already running and its broadcast will deliver the playlist. Only
			// the menu flags are set on a fresh start, and the spinner shows while the job
			// expands.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable
					(this, R.array.Audio85739_track_types, R.array.Audio85739_track_files);
				this.showRefreshAction = this.playlistExpandable;
			}
			if (Audio85739_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// The hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Item ids are list positions, not playlist indices; onContextItemSelected adds listOffset to
	 * them. The info entry needs an item, the ringtone entry also needs a phone radio, and the
	 * rest follow their feature switches. Rows outside the playlist get no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int realPosition = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(realPosition)) {
				AudioItem audioItem = playlist.getItem(realPosition);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled) {
					if (hasCellularPhone()) {
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog 2 shows track info and keeps its inflated view for onPrepareDialog. Dialog 3 is the
	 * indeterminate wait shown while info is fetched, and cancelling it goes to
	 * CancelTaskDialogListener. Dialog 0 is the about box.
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
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
				.setOnCancelListener(new DialogCancelListener4(this))
				.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share intent is computed once, when the menu is built. The refresh item is kept and
	 * remembered only when showRefreshAction is set, and a parked spinner request is replayed now
	 * that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (showRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * After the superclass runs, cancels any info fetch and drops the service reference and the
	 * frosting drawables.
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
		this.audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}
	
	/**
	 * Negative playlist indices are ignored, but the click still reaches the superclass.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Stop sends the service's stop action. Refresh stores the scroll position before expanding,
	 * so the rebind can restore it. The repeat items are handled only with a playlist and
	 * otherwise fall through. Any item left unhandled goes to ActionBarHelper first, then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		switch (menuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			break;
		case R.id.share:
			Intent sendIntent = createShareIntent();
			startActivity(sendIntent);
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			// Returning false lets ActionBarHelper and the superclass see the item as well, after
			// the mode has been set.
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;
		// Always answers with the no-current-track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
		}
		if (!result) {
			if (!ActionBarHelper.handleOptionsItem(this, menuItem)) {
				result = super.onOptionsItemSelected(menuItem);
			}
		}
		return result;
	}

	/**
	 * Saving the list position here lets bindListAdapter restore it on the next bind.
	 */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		savePlaybackPosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, fills each section and hides its heading, divider and text together when the
	 * value is null or empty; only the title shows a placeholder instead. For dialog 3, starts the
	 * lookup for pendingTrackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
							titleText.setText(getString(R.string.track_has_no_title));
						} else {
							titleText.setText(trackInfoTitle);
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							// The scroll is posted to the view's message queue, so it runs after
							// the current layout pass.
							final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollToPositionRunnable7(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Live streams fetch stream metadata unless their URI is recorded in lastBad7Html, in
			// which case an empty result is delivered at once. Assets are opened from the playlist
			// folder: folder "audio" and file "a.mp3" give "audio/a.mp3", and an empty folder uses
			// the file name alone. Other items are looked up over the network. Without a pending
			// item, an error runnable is posted.
			final AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					String html = audioItem.getUri();
					if (hasNewTrackInfo(html)) {
						pendingTrackInfoItem = audioItem;
						ServiceTrackCallback callback = new ServiceTrackCallback(this, audioItem);
						trackInfoTask = new MetadataFetchTask(callback);
						((MetadataFetchTask)trackInfoTask).execute(new String[] {audioItem.getUri()});
					} else {
						postTrackInfo(audioItem, TrackInfo2.empty());
					}
				} else {
					pendingTrackInfoItem = audioItem;
					AudioTrackLoadedCallback callback = new AudioTrackLoadedCallback(this, audioItem);
					if (audioItem.isAsset()) {
						trackInfoTask = new AssetInfoTask(callback);
						try {
							String filename = audioItem.getUri();
							String audioFld = playlist != null ? playlist.getFolder() : null;
							String path = ((audioFld == null) || "".equals(audioFld)) ? 
								filename : audioFld + "/" + filename;
							AssetFileDescriptor afd = getAssets().openFd(path);
							((AssetInfoTask)trackInfoTask).execute(new AssetFileDescriptor[] {afd});
						} catch (IOException ioex) {
							// An asset that cannot be opened clears the fetch state and still
							// posts AudioTrackLoadedRunnable for the item.
							ioex.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new AudioTrackLoadedRunnable(this, audioItem));
							}
						}
					} else {
						trackInfoTask = new NetworkInfoTask(callback);
						((NetworkInfoTask)trackInfoTask).execute(new String[] {audioItem.getUri()});
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable6(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes. An unlisted
	 * repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffle = shuffleModeItem.getSubMenu();
			if (shuffle != null) {
				PlayOrder playOrder = getPlaylistMode();
				int itemId = (playOrder == PlayOrder.SEQUENTIAL) ? 
					R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = shuffle.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeat = repeatModeItem.getSubMenu();
			if (repeat != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId;
				switch (repeatMode) {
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
				}
				MenuItem item = repeat.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed on restart. A manager status of EXPANDED expands
	 * again, and SAVED reloads with a one-day age limit; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			PlaylistStatus status = Audio85739_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 24 * 60 * 60 * 1000L;
				loadPlaylist(maxAgeMillis);
			}
		}
	}
	
	/**
	 * Kept until onResume, which applies it to the list view once.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	/**
	 * Marks that a configuration change is retaining state. onPause resets the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The keys match those read in onCreate. The info dialog's scroll is captured only while it is
	 * showing, and listState is also kept in the field.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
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
		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.showRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service at most once per start cycle, guarded by the two connection flags,
	 * and binds the cache service on every start. Each receiver is registered only when its field
	 * is null, and onStop unregisters and nulls it, so starts and stops stay paired. updateSeekBar
	 * runs last so the bar matches the service as the screen appears.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playbackType = PodcastPreferences.getPlayerType(this);
		if ((!serviceConnected) && (!serviceBindRequested)) {
			serviceBindRequested = true;
			Intent audioServiceIntent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this,
					AudioService.class);
			audioServiceIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(audioServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85739$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio85739$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio85739$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio85739$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, filter);
		}
		updateSeekBar();
	}

	/**
	 * Undoes onStart: cancels the metadata task, unbinds both services, unregisters every
	 * receiver, drops the cached views and hides the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			// Skipped while a load or a save is already running, so two saves of the same file are
			// not queued and no save starts before the list is loaded.
			if (!Audio85739_PlaylistManager.isLoadingOrExpanding(this) && !Audio85739_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		AdManager.onActivityStopped(this);

	}

	@Override
	protected void onUserLeaveHint() {
	}
}
