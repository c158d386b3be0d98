/*
 * Hosts the audio list screen: the playlist's tracks in a list, with play, pause, previous, next,
 * shuffle and repeat controls, a seek bar and a track title, all driven by a bound playback
 * service. The playlist comes either from a playlist manager service, which loads it from a saved
 * file or expands it from resource arrays when it is expandable, or is built directly from
 * resource arrays. Broadcast receivers registered in onStart feed service, playlist, cache and
 * ringtone events back into this activity's package-visible fields. onStart binds the playback and
 * cache services and registers the receivers, and onStop saves, unbinds and unregisters them.
 * Shuffle and repeat modes persist in shared preferences and are pushed to both the local and the
 * service playlist.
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
 * Implements OnClickListener so that one onClick routes every player control button by its view
 * id.
 */
public class Audio85690 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sLoggingEnabled = true;
	
	/**
	 * Static, so it is shared by all instances; onCreate asks it whether the action bar home
	 * button should act as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it is then used
	 * for action bar theming and for the app title in share text.
	 */
	int themeIndex = -1;
	private View trackInfoView;

	// Streaming preference
	private PlayerType streamType = PlayerType.STREAM;

	////////////////////////////
	// Player UI

	private ImageButton playButton;
	/**
	 * Looked up lazily by updatePlayButtons or onCreate; shown only while this playlist is
	 * playing.
	 */
	private ImageButton pauseButton;
	/**
	 * Package-visible so the receivers can move it; refreshSeekBar re-finds it every time and
	 * onStop clears it.
	 */
	SeekBar seekBar;
	/**
	 * Looked up on first use by setTotalTime.
	 */
	private TextView totalTimeView;
	private ImageView albumArtView;
	/**
	 * Cleared by playTrack and onStop so that the next refreshSeekBar re-reads the service's title
	 * into it.
	 */
	private TextView trackTitleView;
	/**
	 * Looked up lazily by setCurrentTime; stopTimeBlink does nothing until that lookup has
	 * happened.
	 */
	TextView currentTimeView;
	/**
	 * A single toast reused by showToast, so repeated messages set new text on the same object.
	 */
	private Toast toast = null;
	
	////////////////////////////////
	// Player Service
	
	AudioService audioService;
	/**
	 * Checked by playTrack and onStop; onStop unbinds the playback connection only when it is
	 * true.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart from binding a second time while a bind is outstanding; onStop resets it after
	 * unbinding.
	 */
	private boolean bindRequested = false;
	
	////////////////////////////////
	// Caching Service
	
	AudioCacheService audioCacheService;
	/**
	 * onStop unbinds the cache connection only when this is true.
	 */
	boolean serviceCacheBound;
	
	//////////////////////////
	// Playlist
	
	Playlist playlist;
	/**
	 * These four flags, with the two share flags, decide which context and share entries exist and
	 * whether selections act; all are true here and none is reassigned in this class.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared so that it
	 * is applied only once.
	 */
	private Parcelable savedListState;
	
	/////////////////////////
	// Screen geometry
	
	private int lastRotation = -1;
	
	////////////////////////////////
	// ActionBarSherlock
	
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner is requested before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner then. It is kept across recreation in the saved state.
	 */
	private boolean progressPending;
	/**
	 * Keeps the refresh item in the options menu; it is set only when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	////////////////////////////////////////////
	// Handlers
	
	private final Handler mainHandler = new Handler();
	
	private boolean retainingInstance;
	
	/////////////////////////////////
	// Playlist Loader
	Audio85690CacheRefreshTask playlistTask;
	
	////////////////////////
	// Track Info
	
	boolean showingTrackInfo;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private Audio85690CacheRefreshTask refreshTask;

	/**
	 * Title text for the track info dialog; together with the fields below it is saved into the
	 * instance state and restored in onCreate so an open dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState while the dialog
	 * shows.
	 */
	int trackInfoScrollY;
	////////////////////
	// Asynchronous task management
	
	TrackInfoTask pendingTask;
	/**
	 * Item whose info is being fetched; after recreation a non-null value counts as an info
	 * request to restore, which forces a fresh playlist load.
	 */
	AudioItem pendingItem;
	/**
	 * Compared by isTrackChanged: a live stream whose URL equals this value is not fetched again
	 * but gets empty info instead.
	 */
	volatile String lastBadHtml;
	
	/**
	 * True when the resource arrays describe a playlist the manager must expand. It chooses
	 * between loading and building directly in onCreate, and it drives saving in onStop and
	 * reloading in onRestart.
	 */
	private boolean playlistExpandable;
	
	//////////////////////
	// Status text
	
	String statusText;
	
	////////////////////////////
	// Broadcast receiver
	
	private Audio85690$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver field is non-null only between its registration in onStart and its
	 * unregistration in onStop.
	 */
	private Audio85690$SetRingtoneReceiver ringtoneReceiver;
	private Audio85690$PlaylistManagerReceiver playlistReceiver;
	private Audio85690$AudioCacheServiceReceiver cacheReceiver;

	////////////////////////
	// ServiceConnection that is notified when AudioService binds
	
	private ServiceConnection serviceConnection = new TertiaryServiceConnection(this);
	
	/**
	 * Connection for the cache service, which onStart binds on every start.
	 */
	private ServiceConnection secondServiceConnection = new Audio85690CacheConnection(this);

	//////////////////////////////////////////////////////
	// Blinks the current time while playback is paused

	ProgressIndicator uiUpdater = new ProgressIndicator(new Audio85690BlinkRunnable(this));
	
	////////////////////////////////////////////////////////
	// Posted to keep the seek bar updated while playing
	
	Runnable seekBarUpdater = new Audio85690ProgressRunnable(this);
	
	////////////////////////
	// Offset added to list positions to get playlist indices
	
	private int listOffset;
	

	/**
	 * Builds the listening-to sentence for sharing an item. Without a title, the URI (or an empty
	 * string) is used and the other details are skipped. With a title, whichever of album, artist
	 * and year are present follow it in parentheses, then the URI if the item asks for it to be
	 * shared. For example, title T with only artist A and year Y gives "T (A, Y)" inside the
	 * listening-to resource.
	 */
	private String buildTitleText(AudioItem audioItem) {
		String titleText = "";
		String album = "";
		String artist = "";
		String year = "";
	
		if (audioItem != null) {
			titleText = audioItem.getTitle();
			// An untitled item never gets album, artist, year or a shared URI appended, only its
			// URI as the title.
			if (titleText == null || titleText.length() <= 0) {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					titleText = audioItem.getUri();
				} else {
					titleText = "";
				}
			} else {
				album = audioItem.getAlbum();
				artist = audioItem.getArtist();
				year = audioItem.getYear();
				boolean albumPresent = (album != null && album.length() > 0);
				boolean artistPresent = (artist != null && artist.length() > 0);
				boolean yearPresent = (year != null && year.length() > 0);
				if (albumPresent || artistPresent || yearPresent) {
					titleText += " (";
					if (albumPresent) {
						titleText += album;
						if (artistPresent) {
							titleText += ", " + artist;
						}
						if (yearPresent) { 
							titleText += ", " + year;
						}
					} else if (artistPresent) {
						titleText += artist;
						if (yearPresent) { 
							titleText += ", " + year;
						}
					} else if (yearPresent) {
						titleText += year;
					}
					titleText += ")";
				}
				// A space separates the URI from any text before it.
				if (audioItem.shouldShareUri()) {
					if (titleText.length() > 0) {
						titleText += " ";
					}
					String detailsUrl = audioItem.getUri();
					titleText += detailsUrl;
				}
			}
		}
		// Even an empty result is wrapped by the format resource.
		return getString(R.string.listening_to, titleText);
	}

	/**
	 * Checks the request and hands the item, the playlist folder and the type to
	 * SetRingtoneService, which does the actual setting. The checks run in order: external storage
	 * mounted, playlist present, item found at a valid index, not a live stream, and a phone radio
	 * present when the type is ringtone. Each failed check shows a long toast instead.
	 */
	private void setRingtoneFromItem(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getType().isLiveStream()) {
						// ringtoneTypeName throws for any type other than the three
						// RingtoneManager constants; only those are passed in from the context
						// menu.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneHardware() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", audioItem);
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
	 * Asks the playlist manager to read the saved playlist file, passing timeout as the maximum
	 * age in milliseconds. The result arrives later as a LOADED or NOT_LOADED broadcast to the
	 * playlist receiver.
	 */
	private void loadPlaylist(long timeout) {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.action.LOAD", null, this, Audio85690_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85690_playlist.json");
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", timeout);
		startService(intent);
	}
	
	/**
	 * Does nothing when listView is null. Otherwise it creates the adapter on first use and
	 * afterwards swaps in the current playlist, restores the scroll position saved by
	 * savePlaybackPosition, and handles a pending needsSync request. That request plays track 0
	 * when the service is idle, or when it is paused on a different playlist, and is then cleared.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,  R.layout.audio_list_row_audio85690));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Both values default to 0, which puts the first row at the top.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// needsSync is cleared after use, so this autostart runs once per request.
			if (needsSync && playlist != null && audioService != null) {
				boolean isSynced = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isPaused() && !isSynced) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * One-shot flag read and cleared by updateListAdapter; onCreate resets it.
	 */
	boolean needsSync = false;

	boolean blinkOn = false;
	
	// Fills the track info fields from a stream's metadata
	void setTrackInfo(AudioItem audioItem, TrackInfo2 trackInfo2) {
		// The empty sentinel is compared by identity, so only the shared TrackInfo2.empty() object
		// takes the plain-title branch; artist, album and year are cleared on both paths.
		if (trackInfo2 != null && trackInfo2 != TrackInfo2.empty()) {
			String separator = System.getProperty("line.separator");
			// With a song title, the dialog title becomes the item title, a blank line, and then
			// the song title.
			if (trackInfo2.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + separator + separator + trackInfo2.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// The status line reads online for any nonzero status; the listener and bitrate lines
			// come from format resources, each separated by the system line separator.
			trackInfoShoutcast = new StringBuilder()
					.append(trackInfo2.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							trackInfo2.getCurrentListeners(), trackInfo2.getUniqueListeners())).append(separator)
					.append(getString(R.string.metadata_peak_listeners, trackInfo2.getPeakListeners())).append(separator)
					.append(getString(R.string.metadata_max_listeners, trackInfo2.getMaxListeners())).append(separator)
					.append(getString(R.string.metadata_bitrate, trackInfo2.getBitrate())).toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	
	/**
	 * Clears the pending fetch first, so a later state save no longer records an info request. The
	 * result is then posted to the main thread through TertiaryPlaybackStarter.
	 */
	void postTrackInfo(AudioItem audioItem, TrackInfo2 trackInfo2) {
		pendingTask = null;
		pendingItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TertiaryPlaybackStarter(this, audioItem, trackInfo2));
		}
	}
	
	/**
	 * Unrecognised orders fall back to the shuffle-off image; nothing happens if the indicator
	 * view is absent.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView v = (ImageView) this.findViewById(R.id.indicator_shuffle);
		if (v != null) {
			switch (mode) {
				case SEQUENTIAL:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Unrecognised modes fall back to the repeat-off image.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView v = (ImageView) this.findViewById(R.id.indicator_repeat);
		if (v != null) {
			switch (mode) {
			case OFF:
				v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				v.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the local playlist, reshuffling it on SHUFFLE, and then to the
	 * service's playlist. The service list is reshuffled only if its order differs from the local
	 * one, or if there is no local playlist. The mode is then shown, persisted and toasted when
	 * msg is non-empty.
	 */
	private void setPlaylistMode(PlayOrder mode, String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);
		// The same file and key that getPlaylistMode reads; commit writes synchronously before the
		// toast.
		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			this.showToast(msg);
		}
	}

	/**
	 * Pushes the mode to the service and the local playlist, updates the indicator and stores it
	 * under REPEAT_MODE, where getRepeatMode reads it.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			this.showToast(msg);
		}
	}

	/**
	 * Shows pause and hides play only when isPlaying is true and this activity's playlist is the
	 * service's; in every other case play is shown. Both buttons are looked up lazily and skipped
	 * if absent.
	 */
	void updatePlayButtons(boolean isPlaying) {
		boolean enabled = false;
		if (isPlaying && isPlayingPlaylist()) {
			enabled = true;
		} else {
			enabled = false;
		}
		if (playButton == null) {
			playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (enabled) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (enabled) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True if the file for this URL is present in the audio cache
	boolean isTrackCached(String url) {
		// False without a bound cache service or a non-empty URL; otherwise the file at the path
		// the cache service maps the URL to must exist.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * True for any non-null URL that differs from lastBadHtml; a null URL yields false.
	 */
	boolean isTrackChanged(String url) {
		boolean trackChanged = false;
		if (url != null) {
			if (!url.equals(lastBadHtml)) {
				trackChanged = true;
			}
		}
		return trackChanged;
	}
	
	/**
	 * Makes index current, publishes the playlist to the service and sends it a play intent for
	 * that index. The item is read from the list adapter, so index must be a valid adapter
	 * position. Nothing is sent while the service is unbound. The service is bound if needed;
	 * otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
				startService(intent);
				// Cleared so the next refreshSeekBar reloads the title from the service.
				trackTitleView = null;
			    if (!serviceBound) {
			        bindRequested = true;
			    	bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			    } else {
			    	refreshSeekBar();
			    }
			}
		}	
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String typeName;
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
	 * Looked up lazily and skipped if the view is absent.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)this.findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/**
	 * Looked up lazily and skipped if the view is absent.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * Builds a playlist shell with the current modes, places it in the manager's static cache and
	 * asks the manager to fill it from the four resource arrays and save it to the JSON file.
	 * Completion comes back as PLAYLIST_EXPANDED or ERROR, both of which hide the spinner shown
	 * here. If the builder returns null, a toast appears and the list is refreshed with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio85690_PlaylistManager.class);
		String urlBase = "Audio85690/playlist_513932_530702_85690";
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist exp = expander.setName(urlBase).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
		if (exp != null) {
			Audio85690_PlaylistManager.setCachedPlaylist(exp);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85690_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85690_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85690_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85690_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85690_playlist.json");
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(this.getListView());
		}
	}
	
	/**
	 * statusText is updated even when the view is missing, so it is the value saved in instance
	 * state and compared by the service receiver.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Reads REPEAT_MODE, defaulting to OFF; valueOf throws on a stored name that is not a
	 * constant. The fallbacks below run only if getSharedPreferences returned null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(repeatModeName);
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
	 * Reads PLAYLIST_MODE, defaulting to SEQUENTIAL; as with repeat mode, the fallbacks run only
	 * if no preferences object is returned.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String playModeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(playModeName);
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
	 * Stores the first visible row and its pixel offset, plus the playlist's state and current
	 * index when a playlist exists. getPreferences is private to this activity, unlike the shared
	 * file that holds the modes.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// An empty list gives offset 0; for example, row 5 scrolled 12 pixels off the top gives
		// listIndex 5 and listTop -12.
		int top = (view == null) ? 0 : view.getTop();
		
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * True only when the service is bound, a local playlist exists and it is the same playlist as
	 * the service's; most UI updates check this first.
	 */
	final boolean isPlayingPlaylist() {
		boolean playingPlaylist = false;
		if (audioService != null) {
			if (playlist != null) {
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					playingPlaylist = true;
				}
			}
		}
		return playingPlaylist;
	}

	// Stops the paused-time blinking and shows the current time
	void stopTimeBlink() {
		// Only acts once the time view has been found; the view is made visible after the blink
		// stops.
		if (uiUpdater != null && currentTimeView != null) {
			uiUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A device counts as a phone unless TelephonyManager reports PHONE_TYPE_NONE, so a missing
	 * manager also counts as a phone.
	 */
	private boolean hasPhoneHardware() {
		boolean hasService = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			int type = manager.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
				hasService = false;
			}
		}
		return hasService;
	}

	/**
	 * Prefers the service's loaded track title, unless it is the no-track text, followed by the
	 * item URI when the item asks for it to be shared. Without a loaded track, it uses the
	 * playlist's current item via buildTitleText. With nothing at all, it falls back to the app
	 * title. Returns a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.isTrackLoaded()) {
			String trackTitle = audioService.getTrackTitle();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				String detailsUrl = item.getUri();
				shareText += detailsUrl;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildTitleText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * Before the options menu exists the request is only remembered, and onCreateOptionsMenu
	 * replays it.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	// Sets the seek bar and current time back to the start
	void resetSeekBar() {
		// The view is looked up if needed, and the time label is reset even when the bar is
		// absent.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * The pending flag is cleared too, so a spinner requested before the menu existed is cancelled
	 * as well.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Re-finds the seek bar on every call and enables it only when this playlist is the service's.
	 * With a loaded track it copies max, position, current time and total time from the service
	 * and schedules seekBarUpdater one second ahead while playing. A position or duration of -1
	 * shows as 0:00. It then installs the seek listener and sets the play and pause buttons.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					int max = audioService.getDuration();
					seekBar.setMax(max);
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}
					int currentSeconds = audioService.getCurrentPosition();
					if (currentSeconds != -1) {
						seekBar.setProgress(currentSeconds);
						String currentString = TimeFormatter.format(currentSeconds);
						setCurrentTime(currentString);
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
						// Posted on the seek bar, so it runs on the UI thread after 1000 ms.
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new TertiarySeekListener(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The playlist reaches the manager through its static cache; the intent carries only the file
	 * name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.action.SAVE", null, this, Audio85690_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85690_playlist.json");
		Audio85690_PlaylistManager.setCachedPlaylist(playlist);
		this.startService(intent);
	}

	// Starts blinking the current time while paused
	void startTimeBlink() {
		if (uiUpdater != null) {
			uiUpdater.start();
		}
	}

	/**
	 * Both indicators are read back from preferences, not from the playlist.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Called when returning to this activity
	 */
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
	
	//////////////////
	// Event handlers
	
	/**
	 * Event handler for audio controls
	 */
    @Override
    public void onClick(View v) {
    	// Ignores null views. Play resends the playlist and asks the service to play the
    	// playlist's current index, or 0 without a playlist. Previous and next go to the service
    	// only while this playlist is the one playing; otherwise they just move the local
    	// selection and redraw the list.
    	if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (this.audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int position = 0;
					if (playlist != null) {
						position = playlist.getCurrentIndex();
					}
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", position);
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;		
			case R.id.pause:
				if (this.audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (this.audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Shuffle toggles between the two orders, based on the stored mode.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new
				// mode.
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
				break;
			default:
				break;
			}
		}
    }
 	
    ///////////////////////////////////////////
	// Event handler for context menu item click
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Each menu item's id holds the list row and its group id selects the action; groups 1 to
		// 4 and 6 are the ones onCreateContextMenu adds. An item id of -1 and unlisted groups are
		// passed to super.
		int itemId = item.getItemId();
		boolean handled = false;
		if (itemId != -1) {
			// listOffset is never assigned in this class, so it stays 0 and the index equals the
			// row, for example row 3 is playlist index 3.
			int index = item.getItemId() + listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				Intent shareIntent = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareText = buildTitleText(audioItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
							}
	
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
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
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						// The chosen item is stored and dialog 3 is shown; its onPrepareDialog
						// starts the fetch.
						pendingItem = selectedItem;
						this.showDialog(3);
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause, stop and rewind apply only to the row that is current in the playlist
					// the service is playing.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean updateView = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						// Rewinding the playing track seeks to 0 and clears its cached progress;
						// for any other row only the cached progress is reset, and only when the
						// cache service is bound.
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						updateView = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						updateView = true;
					}
					if (updateView) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. With the cache service bound
					// it is called directly; otherwise a DOWNLOAD intent starts it. Group 11
					// differs from 12 only in passing true as the last argument and in the
					// AUTOPLAY extra.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Cancel needs the cache service to be bound; otherwise nothing happens.
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// Without a bound cache service the deletion is requested through a
							// DELETE intent instead.
							audioCacheService.deleteCached(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Call super if context is unknown.
				return super.onContextItemSelected(item);
			}
			// Every listed group counts as handled, even when its guard skipped the action.
			handled = true;
		}
		// Handle the case where the super class has a context menu item.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	///////////////////////
	// Activity lifecycle

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the layout and controls, restores dialog and title state, and then obtains the
		// playlist. If the manager is already busy, the playlist arrives by broadcast and only the
		// spinner is shown. Otherwise an expandable playlist is loaded from file in the
		// background, and any other playlist is built synchronously from the resource arrays.
		super.onCreate(savedInstanceState);
		int layout = R.layout.audio_list;
		setContentView(layout);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
			stub.setInflatedId(-1);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				String colorValue = "#bebebe";
				TextView title = (TextView) v.findViewById(R.id.track_title);
				if (title != null) {
					// A parse failure leaves the title with its default color.
					try {
						int color = ColorParser.parseColor(colorValue);
						title.setTextColor(color);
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
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View b = findViewById(R.id.indicator_shuffle_box);
		if (b != null) {
			b.setOnClickListener(this);
		}
		b = findViewById(R.id.indicator_repeat_box);
		if (b != null) {
			b.setOnClickListener(this);
		}
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		final ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, ab, themeIndex);
		}

		ListView listView = getListView();
		// Long-pressing a row builds its context menu in onCreateContextMenu.
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// Set when recreation happens while track info was showing or being fetched; it forces the
		// load timeout below to 0.
		boolean restoreRequestInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoreRequestInfo = (pendingItem != null) || showingTrackInfo;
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
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;

		if (!Audio85690_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio85690_track_types, R.array.Audio85690_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; 0 when track info is being
				// restored.
				long timeout = (showingTrackInfo || restoreRequestInfo) ? 0 : 24 * 60 * 60 * 1000;
				loadPlaylist(timeout);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				// Not expandable: the playlist is built from the four resource arrays and shown at
				// once, without any manager round trip.
				playlist = expander.setName("Audio85690/playlist_513932_530702_85690").loadFromResources(this, R.array.Audio85690_track_files, R.array.Audio85690_track_titles, R.array.Audio85690_track_descriptions, R.array.Audio85690_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// Manager already busy: its broadcast will deliver the playlist. Expandability is
			// recomputed only on a fresh start, otherwise the saved flag is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio85690_track_types, R.array.Audio85690_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio85690_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		AdManager.showBanner(this, contentLayout);
		ScreenHelper.apply(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
			
		// The menu is registered on the list view, so menuInfo is an AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Each entry's item id is the row position and its group id names the action
		// onContextItemSelected dispatches on; no entries are added unless the row maps to a valid
		// playlist index.
		int index = info.position + this.listOffset;
		
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also requires a phone radio, matching the check in
				// setRingtoneFromItem.
				if (ringtoneEnabled && hasPhoneHardware()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog to fill; dialog 3
		// is an indeterminate progress dialog with a cancel listener.
		switch(id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(Audio85690.this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio85690DismissClickListener(this))
					.setOnCancelListener(new Audio85690DismissCancelListener(this))
					.create();
			break;
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new Audio85690CancelTaskListener(this));
			dialog = pd;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Order matters: the share action takes its intent from the state at creation, the default
		// items are inflated after the list menu so they appear last, and refreshMenuItem is
		// captured so a pending spinner can be shown.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

	    if (shareMenuEnabled) {
	    	// Set up ShareActionProvider's default share intent.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName( "share_history.xml" );
					Intent shareIntent = createShareIntent();
					actionProvider.setShareIntent( shareIntent );
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Inflate the default options menu last so it ends up at the end.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Keep the refresh action only when it is needed.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running info task and drops references; the service is unbound in onStop,
		// and only the field is nulled here.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		
		pendingItem = null;
		
		this.audioService = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; with listOffset at 0 every tap plays its row.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh saves the list position before re-expanding so updateListAdapter can restore it.
		// Shuffle items leave handled false and so still reach ActionBarHelper and super. Repeat
		// items count as handled only when a playlist exists. Anything not handled locally is
		// offered to ActionBarHelper and then to super.
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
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
			break;
		}

		boolean homeHandled = handled;
		if (!handled) {
			homeHandled = ActionBarHelper.handleOptionsItem(this, item);
		}

		if (homeHandled) {
			handled = true;
		} else {
			handled = handled | super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving on every pause keeps listIndex and listTop current for the next
		// updateListAdapter.
		savePlaybackPosition();
		this.retainingInstance = false;
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		// Dialog 2 fills each section from the trackInfo fields and hides the heading, divider and
		// text of any empty field. Dialog 3 starts the fetch for pendingItem: stream metadata for
		// a live stream whose URL differs from lastBadHtml, asset info for bundled tracks, and
		// network info otherwise. Results return through callbacks.
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Populate track metadata into UI 
					TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (title != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							title.setText(trackInfoTitle);
						} else {
							title.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (artist != null) {
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (artist != null) {
							artist.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (album != null) {
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (album != null) {
							album.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (year != null) {
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (year != null) {
							year.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (shoutcast != null) {
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (shoutcast != null) {
							shoutcast.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so it runs after the view has been laid out.
								scrollView.post(new Audio85690ScrollRunnable(this, scrollView));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				if (audioItem.getType().isLiveStream()) {
					String url = audioItem.getUri();
					if (isTrackChanged(url)) {
						pendingItem = audioItem;
						Audio85690TrackCallback listener = new Audio85690TrackCallback(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						pendingTask = task;
						task.execute(url);
					} else {
						// Same URL as lastBadHtml: no request is made and empty info is posted.
						TrackInfo2 trackInfo2 = TrackInfo2.empty();
						postTrackInfo(audioItem, trackInfo2);
					}
				} else {
					pendingItem = audioItem;
					Audio85690TrackInfoCallback callback = new Audio85690TrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						pendingTask = assetInfoTask;
						try {
							// The asset path is folder/uri when the playlist has a non-empty
							// folder and uri alone otherwise; for example, folder a and uri b.mp3
							// give a/b.mp3.
							String folder = playlist != null ? playlist.getFolder() : null;
							String url = audioItem.getUri();
							if (folder != null && !"".equals(folder)) {
								url = folder + "/" + url;
							}
							AssetFileDescriptor fileDescriptor = getAssets().openFd(url);
							assetInfoTask.execute(fileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the pending state is cleared and a
							// fallback runnable is posted instead of running a task.
							pendingTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(new Audio85690TrackInfoRunnable(this, audioItem));
							}
						}
					} else {
						NetworkInfoTask networkInfoTask = new NetworkInfoTask(callback);
						pendingTask = networkInfoTask;
						networkInfoTask.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item, an error runnable is posted to the main thread.
				if (mainHandler != null) {
					mainHandler.post(new Audio85690InfoErrorRunnable(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items that match the stored modes each time the menu opens; any order
		// other than SEQUENTIAL checks shuffle on.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		int id = -1;
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				PlayOrder shuffleMode = getPlaylistMode();
				switch (shuffleMode) {
				case SEQUENTIAL:
					id = R.id.shuffle_mode_off;
					break;
				case SHUFFLE:
				default:
					id = R.id.shuffle_mode_on;
					break;
				}
				MenuItem item = shuffleSubMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
				MenuItem item = repeatSubMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		// Coming back from the background, an expandable playlist follows the manager's stored
		// status: EXPANDED re-expands, SAVED reloads with a one-day maximum age, and any other
		// status does nothing.
		super.onRestart();
		if (playlistExpandable) {
			PlaylistStatus status = Audio85690_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}
	
	///////////////////////////////////////////////////////////
	// Restore saved list position
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied to the list in onResume, once the adapter may have rows.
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
		// The flag is reset in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The keys written here are read back in onCreate or onRestoreInstanceState; the scroll
		// offset is taken from the live view only while the dialog is showing.
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	////////////////////////////////////////////////////////////
	// Bind to service
	
	@Override
	protected void onStart() {
		// Binds the playback service unless it is bound or a bind is pending, binds the cache
		// service, registers the four receivers with their action filters and refreshes the seek
		// bar for the current state.
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), themeIndex);
        this.streamType = PodcastPreferences.getPlayerType(this);

	    if (!serviceBound && !bindRequested) {
	        bindRequested = true;
	    	Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
	    	// Same player type value the play button sends.
	    	intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
	    	bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// Bound on every start; onStop unbinds it only when serviceCacheBound is set.
		bindService(new Intent(this, AudioCacheService.class), secondServiceConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85690$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio85690$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85690.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio85690$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				this.registerReceiver(playlistReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio85690$AudioCacheServiceReceiver(this);
			this.registerReceiver(cacheReceiver, filter);
		}

		// If the service is not connected yet, the bar stays disabled until a later refresh.
		refreshSeekBar();
	}
	
	////////////////////////////////////////////////////////////////
	// Disconnect activity from service connection when backgrounded
	
	@Override
	protected void onStop() {
		// The expandable playlist is saved on stop unless the manager is already loading, saving or
		// expanding.
		super.onStop();
		if (playlistExpandable) {
			if (!Audio85690_PlaylistManager.isLoadingOrExpanding(this) && !Audio85690_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		// Cancels any refresh task left running.
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		// Unbinding resets both flags so that the next onStart binds again.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (serviceCacheBound) {
			unbindService(secondServiceConnection);
			serviceCacheBound = false;
		}
		// Receivers are removed so that no broadcast reaches the stopped activity; nulling them
		// lets onStart register fresh ones.
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (cacheReceiver != null) {
			this.unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// These views are looked up again after restart, and hiding the spinner also resets
		// progressPending.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
}
