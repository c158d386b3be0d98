/*
 * Shows one bundled playlist in a list and controls its playback through the AudioService. The
 * activity binds to the service in onStart and drives it with start intents that carry the play,
 * pause, stop, previous and next actions. A static playlist is built straight from resources. A
 * dynamic one comes from Audio85689_PlaylistManager, which loads, expands or saves it in the
 * background and answers through broadcasts to Audio85689$PlaylistManagerReceiver. Playback state
 * comes back through Audio85689$AudioServiceReceiver into the seek bar, time labels, title and
 * buttons. Repeat and play order live in shared preferences, and receivers and bindings are paired
 * between onStart and onStop.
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
import android.content.SharedPreferences.Editor;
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
 * Activity that lists one bundled playlist, drives AudioService playback through start intents and
 * tracks its state through broadcasts.
 */
public class Audio85689 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Last value checked by isDifferentHtml; it is saved and restored with the instance state
	 * under "LastBad7Html".
	 */
	volatile String lastHtml;
	
	/**
	 * Drives the blinking of the current time label while paused, through SecondaryBlinkRunnable.
	 * startTimeBlink and stopTimeBlink start and stop it.
	 */
	ProgressIndicator progressTicker = new ProgressIndicator(new SecondaryBlinkRunnable(this));
	/**
	 * Posted on the seek bar with a 1000 ms delay by updateSeekBar, only while the service is
	 * playing.
	 */
	Runnable progressUpdater = new SecondaryProgressUpdater(this);
	
	/**
	 * Track info text fields shown by dialog 2. onPrepareDialog hides each section whose text is
	 * empty, and onSaveInstanceState and onCreate carry them across recreation under TrackInfo*
	 * keys.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Read by onPrepareDialog before it fills dialog 2, and saved as ShowingTrackInfo. When
	 * restored as true, onCreate loads the playlist with max age 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose track info is being fetched; it is saved under "GettingTrackInfo" so a recreated
	 * activity knows a fetch was running.
	 */
	AudioItem pendingItem;
	/**
	 * Running track info task; onDestroy cancels it, and showTrackInfo clears it once results
	 * arrive.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Content view of dialog 2, inflated in onCreateDialog. onPrepareDialog and
	 * onSaveInstanceState look up its children, so both do nothing with it until the dialog has
	 * been created.
	 */
	private View trackInfoView;
	
	/**
	 * Shared by every instance; onCreate asks it whether the action bar's home button should act
	 * as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	
	/**
	 * Refresh action item, set by onCreateOptionsMenu only when needRefreshAction is true and null
	 * otherwise. Show and hide of the progress view both check it for null.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists, so
	 * onCreateOptionsMenu can show the progress later.
	 */
	private boolean progressActive;
	/**
	 * True when the playlist is built dynamically; then it is loaded from cache, saved in onStop
	 * and reloaded in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set true, updateListAdapter may start playback from track 0, then clears the flag so this
	 * happens only once.
	 */
	boolean needsSelectionRestore;
	SecondaryCacheSyncTask playlistLoader;
	
	// Data related
	
	/** The playlist shown in the list. */
	Playlist playlist;
	
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true only for dynamic
	 * playlists and is restored from NeedRefreshAction after recreation.
	 */
	private boolean needRefreshAction;
	
	private boolean retainingInstance;
	/**
	 * Added to list positions to get playlist indexes; the shown code never changes it from 0.
	 */
	private int listOffset;
	/**
	 * List scroll state handed from onRestoreInstanceState to onResume. It is cleared once applied
	 * so a later resume does not jump back.
	 */
	private Parcelable listState;
	
	/**
	 * Scroll offset of the track info dialog. It is saved only while the dialog shows and restored
	 * from TrackInfoScrollY in onCreate, defaulting to 0.
	 */
	int trackInfoScrollY;

	/** Displays the titles of currently playing tracks. */
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. Both receivers
	 * compare it with the no_track string, and it is saved as StatusText.
	 */
	String statusText;
	
	/** Shows the playback time of the currently playing track. */
	TextView currentTimeView;
	/** Displays the total time of the current track. */
	private TextView totalTimeView;
	
	/** Allows the user to seek anywhere within the current track. */
	SeekBar seekBar;
	/** The play button. */
	private ImageButton playButton;
	/** The pause button. */
	private ImageButton pauseButton;
	
	/** The background image. */
	private ImageView backgroundImage;
	
	/**
	 * Cache service reference. While it is null, copy and delete requests go out as
	 * AudioCacheService intents instead of direct calls, and cancel copy does nothing.
	 */
	AudioCacheService audioCacheService;
	
	/** Background task cancelled when the activity stops. */
	private SecondaryCacheSyncTask loadTask;
	
	/**
	 * When true, onStop unbinds playlistConnection and resets this flag.
	 */
	boolean hasPendingPlay;
	
	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int displayRotation = -1;
	
	// Audio service related
	
	/** The preferred audio player type. */
	private PlayerType playerType = PlayerType.STREAM;
	
	/** The audio service reference. */
	AudioService audioService;
	/** Handles communication with the {@link AudioService}. */
	private ServiceConnection audioServiceConnection = new SecondaryServiceConnection(this);
	/** Handles Audio Service-related broadcasts. */
	private Audio85689$AudioServiceReceiver audioServiceReceiver;

	/**
	 * The receivers below are created and registered in onStart only while null, and unregistered
	 * and nulled in onStop.
	 */
	private Audio85689$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85689$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/** Handles Playlist Manager-related broadcasts. */
	private Audio85689$PlaylistManagerReceiver playlistManagerReceiver;
	
	/**
	 * One toast created lazily by showToast and reused for every message.
	 */
	private Toast toast = null;
	
	/** Index of the current theme. */
	int themeIndex = -1;
	
	/**
	 * Set when the audio service connection is up. While false, playTrack binds instead of
	 * refreshing the seek bar, and onStop unbinds only when it is true.
	 */
	boolean serviceConnected = false;
	/**
	 * Guards against a second bindService call while a bind is still pending; onStop resets it
	 * along with serviceConnected.
	 */
	private boolean serviceBinding = false;
	
	/**
	 * Connection to AudioCacheService, bound in every onStart.
	 */
	private ServiceConnection playlistConnection = new SecondaryCacheServiceConnection(this);
	
	boolean blinkOn = false;
	
	/**
	 * Defaults for the context menu options. Each instance copies them into the fields below,
	 * which onCreateContextMenu checks before adding items and onContextItemSelected checks before
	 * acting.
	 */
	private static final boolean DEFAULT_RINGTONE_ENABLED = true;
	
	private static final boolean DEFAULT_NOTIFICATION_ENABLED = true;
	
	private static final boolean DEFAULT_ALARM_ENABLED = true;
	
	private static final boolean DEFAULT_SHARE_ENABLED = true;
	private static final boolean DEFAULT_SHARE_MENU_ENABLED = true;
	
	
	/**
	 * This static is shadowed by the local of the same name in setRingtone.
	 */
	private static boolean enabled = true;
	

	/**
	 * Per-instance option switches; the shown code keeps them at their defaults.
	 */
	private boolean ringtoneEnabled = DEFAULT_RINGTONE_ENABLED;
	private boolean notificationEnabled = DEFAULT_NOTIFICATION_ENABLED;
	private boolean alarmEnabled = DEFAULT_ALARM_ENABLED;
	private boolean shareEnabled = DEFAULT_SHARE_ENABLED;
	private boolean shareMenuEnabled = DEFAULT_SHARE_MENU_ENABLED;
	
	
	/**
	 * Created on the main thread, so runnables posted here touch views on the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Creates a new text string describing a audio item to be played.
	 *
	 * @param listItem The audio to be played.
	 * @return A new text string describing a audio item to be played.
	 */
	private String buildNowPlayingText(AudioItem listItem) {
		// Builds "title (book, chapter, author)", leaving out empty parts, and appends the URI
		// when the item asks to show it. With no title the URI alone is used. A null item gives an
		// empty track name.
		String trackTitle;
		if (listItem != null) {
			trackTitle = listItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				boolean hasBookTitle;
				boolean hasChapterTitle;
				boolean hasAuthorName;
				
				String bookTitle = listItem.getArtist();
				hasBookTitle = bookTitle != null && bookTitle.length() > 0;
				
				String chapterTitle = listItem.getAlbum();
				hasChapterTitle = chapterTitle != null && chapterTitle.length() > 0;
				
				String authorName = listItem.getYear();
				hasAuthorName = authorName != null && authorName.length() > 0;
				
				// The parentheses are added only when at least one of book, chapter or author is
				// present. Example: title "Ps 23" and author "X" give "Ps 23 (X)".
				if (hasBookTitle || hasChapterTitle || hasAuthorName) {
					trackTitle += " (";
					// Parts are joined with commas in book, chapter, author order. E.g. title "T",
					// book "B" and chapter "C" with no author give "T (B, C)".
					if (hasBookTitle) {
						trackTitle += bookTitle;
						if (hasChapterTitle) {
							trackTitle += ", " + chapterTitle;
						}
						if (hasAuthorName) {
							trackTitle += ", " + authorName;
						}
					} else if (hasChapterTitle) {
						trackTitle += chapterTitle;
						if (hasAuthorName) {
							trackTitle += ", " + authorName;
						}
					} else if (hasAuthorName) {
						trackTitle += authorName;
					}
					trackTitle += ")";
				}
				// When the item asks to share its URI, it is added after a space, e.g. "T (B, C)
				// uri".
				if (listItem.shouldShareUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += listItem.getUri();
				}
			} else {
				trackTitle = listItem.getUri();
				if (trackTitle == null || trackTitle.length() <= 0) {
					trackTitle = "";
				} else {
					trackTitle = listItem.getUri();
				}
			}
		} else {
			trackTitle = "";
		}

		// Every result, including an empty name, is formatted through the listening_to string
		// resource with the name as its argument.
		return getString(R.string.listening_to, trackTitle);
	}
	
	/**
	 * Provides functionality for setting a audio item as the device
	 * ringtone, notification, or alarm.
	 *
	 * @param item The index of the item to set the ringtone for.
	 * @param ringtoneType Values passed to setRingtone() (1=ringtone, 2=notification, 4=alarm).
	 */
	private void setRingtone(int item, int ringtoneType) {
		// Requires mounted external storage, a playlist and a valid index. Each failure shows its
		// own toast instead of starting SetRingtoneService.
		AudioItem ringtoneItem = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Available for read/write
			if (playlist != null) {
				// An index outside the playlist leaves ringtoneItem null, which leads to the
				// could-not-get-item toast below.
				if (playlist.isValidIndex(item)) {
					ringtoneItem = playlist.getItem(item);
				}
				if (ringtoneItem != null) {
					boolean enabled = true;
					// Live streams can never be set, whatever the ringtone type.
					if (ringtoneItem.getType().isLiveStream()) {
						// Streams not allowed
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
						enabled = false;
					} else if (!isNotGsmPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						// No ringtones on devices without a phone
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						enabled = false;
					}
					if (enabled) {
						// The item, the playlist's folder and the type go to SetRingtoneService.
						// Its result comes back as RINGTONE_SET or ERROR to
						// Audio85689$SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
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
			// getRingtoneTypeName throws for anything but the three RingtoneManager types, so
			// callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Initiates a request to the {@link Audio85689_PlaylistManager} to load
	 * the cached playlist.
	 *
	 * @param playlistMaxAge The maximum age of the cached playlist, in
	 * milliseconds.
	 */
	private void loadPlaylistFromCache(long playlistMaxAge) {
		// Request playlist from service
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85689.PlaylistManager.action.LOAD", null, this,
				Audio85689_PlaylistManager.class);
		// The file name must match the one used by savePlaylist and expandPlaylist, or the cache
		// loaded here will not be the one saved.
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85689_playlist.json");
		// A max age of 0 asks for a fresh load. onCreate uses 0 while track info is being shown or
		// fetched.
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
				playlistMaxAge);
		// The result arrives later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
		// Audio85689$PlaylistManagerReceiver, which onStart registers.
		startService(intent);
	}
	
	/**
	 * Binds the playlist field to the list, restores the saved scroll position and may start
	 * playback once after a request. It does nothing when listView is null, and the receivers call
	 * it each time a new list is installed.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			int idx = 0;
			int top = 0;
			// The adapter is created once and then reused with the new playlist, so the ListView
			// keeps the same adapter across reloads.
			if (getListAdapter() == null) {
				// Adapter not set yet: create it.
				PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85689);
				setListAdapter(listAdapter);
			} else {
				// Adapter is set. Use it.
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			// Scroll position is restored from what savePosition stored; the defaults of 0 put the
			// list at the top.
			SharedPreferences pos = getPreferences(MODE_PRIVATE);
			// The keys are the ones savePosition writes. On a first run both read 0, so the list
			// opens at its first row with no offset.
			if (pos != null) {
				// Read list state from preferences.
				idx = pos.getInt("listIndex", 0);
				top = pos.getInt("listTop", 0);
				
				// Now restore the previous position.
				getListView().setSelectionFromTop(idx, top);
			}
			// All three must be present. If playlist or service is missing, the flag stays set so
			// a later call can still act on it.
			if (needsSelectionRestore && playlist != null && audioService != null) {
				boolean canSelect = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback starts only when the service is idle, or when it is paused and holds a
				// different playlist. A paused service already on this playlist is left alone.
				if (audioService.isIdle() || (audioService.isPaused() && !canSelect)) {
					// Start playback from the first track
					playTrack(0);
				}
				needsSelectionRestore = false;
			}
		}
	}
	
	/**
	 * Copies the state of the service's active playlist into a newly loaded
	 * playlist and hands the new playlist to the service.
	 *
	 * @param newPlaylist The newly loaded playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Carries the service's current track and state over to newPlaylist, then hands
		// newPlaylist to the service. Does nothing if either the service or newPlaylist is null.
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			// The receivers assign newPlaylist to the playlist field before calling, so the
			// identity check below compares the service's list with the newly installed one.
			if (activePlaylist != null) {
				// If the service's playlist is a different list from the new one, return early:
				// the service keeps its own playlist and state.
				if (!activePlaylist.isSameInstance(playlist)) {
					if (!activePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrackIndex = activePlaylist.getCurrentIndex();
					// The active index is trusted only if it still points at the item the service
					// is playing. Otherwise the item is looked up by identity, then by URI, and
					// becomes -1 if not found.
					if (currentTrackIndex == -1 || !AudioItem.isSame(
							newPlaylist.getItem(currentTrackIndex),
							audioService.getCurrentItem())) {
						// Find the item being played in the new playlist
						AudioItem newItem = audioService.getCurrentItem();
						if (newItem != null) {
							// E.g. the service's item was at index 4 but the reloaded list holds
							// it at 2. indexOf finds 2, and the URI lookup runs only when no such
							// item object is found.
							currentTrackIndex = newPlaylist.indexOf(newItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOf(newItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index that cannot be found is left unset instead of being written as -1.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Runs even when the active playlist is this activity's own list, so playback
				// state always follows the service.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, so a fresh service receives
			// newPlaylist with no state copied.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	/**
	 * Fills the track info fields from stream metadata.
	 *
	 * @param item The item the info belongs to.
	 * @param info The stream metadata, if any.
	 */
	void setStreamTrackInfo(AudioItem item, TrackInfo2 info) {
		// Comparing against TrackInfo2.empty() uses identity (!=), so only that exact instance
		// counts as no metadata.
		if (info != null && info != TrackInfo2.empty()) {
			// The platform line separator is used for every break in the title and in the metadata
			// lines.
			String newline = System.getProperty("line.separator");
			// The stream title is appended after a blank line, e.g. "Title\n\nNow On Air".
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Status shows online for any nonzero value, followed by lines for listeners, peak,
			// max and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							info.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							info.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate,
							info.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams have no artist, album or year, so those are cleared. onPrepareDialog then hides
		// their sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description always comes from the item, whether or not metadata was found.
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the pending track info request and posts the result to the UI.
	 *
	 * @param item The item the info belongs to.
	 * @param info The stream metadata.
	 */
	void showTrackInfo(AudioItem item, TrackInfo2 info) {
		// Both are cleared before posting so a later onSaveInstanceState does not treat the fetch
		// as still running.
		trackInfoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			// Posting runs SecondaryPlaybackStarter on the thread uiHandler was created on,
			// whatever thread delivered the result.
			uiHandler.post(new SecondaryPlaybackStarter(this, item, info));
		}
	}
	
	/**
	 * Configures the playlist shuffle indicator based on playlist shuffle
	 * settings.
	 *
	 * @param newPlaylistMode The new shuffle mode.
	 */
	private void updateShuffleIndicator(PlayOrder newPlaylistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (newPlaylistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			// Any order other than the two named ones shows the shuffle-off icon, the same as
			// SEQUENTIAL.
			default:
				shuffleIndicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the order on the shown playlist and on the service's playlist, and saves it to
	 * preferences.
	 */
	private void setPlaylistMode(PlayOrder newPlaylistMode, String toastText) {
		// Sets the order on the shown list, mirrors it onto the service's list, updates the icon,
		// saves it under PLAYLIST_MODE and shows toastText if it is non-empty.
		if (playlist != null) {
			playlist.setPlayOrder(newPlaylistMode);
			// The shown list is reshuffled each time shuffle is turned on.
			if (newPlaylistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// The service's playlist is handled separately because it can be a different object from
		// the shown one.
		Playlist activePlaylist = null;
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
			
		if (activePlaylist != null) {
			if (activePlaylist != null) {
				activePlaylist.setPlayOrder(newPlaylistMode);
				if (newPlaylistMode == PlayOrder.SHUFFLE) {
					boolean isActivePlaylist = false;
					if (playlist != null) {
						// The service's playlist is reshuffled only when its order does not match
						// the shown list.
						isActivePlaylist = activePlaylist.hasSameOrder(playlist);
					} else {
						isActivePlaylist = false;
					}
					if (!isActivePlaylist) {
						activePlaylist.shuffle();
					}
				}
			}
		}
		updateShuffleIndicator(newPlaylistMode);
		// This preferences file and the "PLAYLIST_MODE" key must match what getPlaylistMode reads.
		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", newPlaylistMode.name());
				edit.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	
	/**
	 * Picks the repeat icon for the mode. Unknown values show repeat off, and nothing happens if
	 * the indicator view is absent.
	 */
	private void updateRepeatIndicator(RepeatMode newRepeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (newRepeatMode) {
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
	 * Updates the shuffle and repeat indicators from the saved modes.
	 */
	void updateModeIndicators() {
		// Both modes come from preferences, so the icons show the saved modes, not the playlist's
		// own fields.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Unlike setPlaylistMode, this sets the mode on the service itself rather than on the
	 * service's playlist, then saves it under REPEAT_MODE and shows toastText if non-empty.
	 */
	private void setRepeatMode(RepeatMode newRepeatMode, String toastText) {
		// The service is updated so the current playback uses the new repeat mode; the playlist is
		// updated so the list header shows it.
		if (audioService != null) {
			// Update playlist so current playback will be correct
			audioService.setRepeatMode(newRepeatMode);
		}
		if (playlist != null) {
			// Update playlist so UI/playlist list header will be correct
			playlist.setRepeatMode(newRepeatMode);
		}
		updateRepeatIndicator(newRepeatMode);
		
		// Save repeat mode to preferences
		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", newRepeatMode.name());
				edit.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Updates the play and pause button states.
	 *
	 * @param playing true if the button's state should show that the audio is
	 * playing; false otherwise.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only when playing and the service holds this same playlist; otherwise
		// Play is shown.
		boolean playbackEnabled = playing && isPlayingCurrentPlaylist();
		
		// Buttons are looked up lazily and then cached. When both exist, exactly one of them is
		// visible after this runs.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playbackEnabled) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playbackEnabled) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Checks whether a cached copy of the given item exists.
	 *
	 * @param uri The item's URI.
	 * @return true if the cached file exists.
	 */
	boolean isCached(String uri) {
		// False when there is no cache service or the URI is empty. Otherwise it checks the cache
		// path on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Compared by equals with lastHtml. E.g. with lastHtml "a", a stream URI of "a" gives false
	 * and onPrepareDialog skips the fetch.
	 */
	boolean isDifferentHtml(final String html) {
		// A null value never counts as different.
		return html != null && ! html.equals(lastHtml);
	}
	
	/**
	 * Pushes the shown playlist to the service and starts the given position. If the service is
	 * not yet connected, it binds with the same intent.
	 */
	void playTrack(int position) {
		// The index is set before the service check, so the list's current row moves even when no
		// service is bound and nothing plays.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		// getListAdapter must already be set. A null adapter here throws NullPointerException.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				// The shown playlist replaces whatever the service held, so picking a row always
				// switches the service to this list.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				// Turned off so the service plays the chosen track instead of resuming an earlier
				// position.
				audioService.setAutoResume(false);
				// The action comes from the service, and the same intent both starts it and, if
				// needed, binds it below.
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", position);
				startService(intent);
				// Cleared so updateSeekBar looks up the view again and refreshes the title from
				// the service.
				trackTitleView = null;
				
				if (!serviceConnected) {
					serviceBinding = true;
					// serviceBinding stops onStart from issuing a second bind until the connection
					// reports back.
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	/**
	 * Displays the specified message using a toast.
	 *
	 * @param message The message to be displayed.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so fast repeated messages replace each other instead of
			// queueing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Updates the track's current play time label.
	 *
	 * @param timeText The track's current play time.
	 */
	final void setCurrentTime(String timeText) {
		// Looked up lazily and cached. stopTimeBlink needs this cached view and does nothing until
		// it is set.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}
	
	/**
	 * Updates the track's play time label.
	 *
	 * @param timeText The track's play time.
	 */
	private void setTotalTime(String timeText) {
		// Looked up lazily and cached; updateSeekBar calls this with the formatted duration or
		// "0:00".
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}
	
	/**
	 * Returns a text string containing the name of the ringtone type where the
	 * type values are those listed in RingtoneManager and the possible return
	 * values are: alarm, notification, or ringtone.
	 *
	 * @param ringtoneType The type for the ringtone name, which must be one of
	 * the values of TYPE_ALARM, TYPE_NOTIFICATION or TYPE_RINGTONE in
	 * RingtoneManager.
	 * @return A text string containing the name of the ringtone for the
	 * specified ringtoneType.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		String ringtoneName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " +
					ringtoneType);
		}
		return ringtoneName;
	}
	
	/**
	 * Displays the specified title text.
	 *
	 * @param trackTitle The title to display.
	 */
	final void setTrackTitle(String trackTitle) {
		// The text is kept in statusText even when the view is missing, so onSaveInstanceState can
		// restore it.
		statusText = trackTitle;
		// playTrack and onStop clear the cached view, so the next call here looks it up again.
		if (trackTitleView == null) {
			trackTitleView = (TextView)
					findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * Requests that the playlist be expanded using an intent sent to the
	 * {@link Audio85689_PlaylistManager}.
	 */
	final void expandPlaylist() {
		// The playlist is built here and handed over through a static setter. The intent carries
		// only resource ids and the target file name.
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85689.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio85689_PlaylistManager.class);
		// The builder takes the saved play order and repeat mode, so the expanded list starts with
		// the user's modes.
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist newPlaylist = expander.setName("Audio85689/playlist_513932_530702_85689").setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		// When build fails the old list is re-bound and no progress indicator is shown.
		if (newPlaylist != null) {
			Audio85689_PlaylistManager.setCachedPlaylist(newPlaylist);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio85689_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio85689_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio85689_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio85689_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85689_playlist.json");
			// Asks the manager to save after expanding, which is why the EXPANDED handler does not
			// save again.
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// The indicator stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
			// playlist receiver.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// The existing playlist field is bound again, so the list keeps showing whatever it
			// had.
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * Gets the repeat mode from shared preferences.
	 *
	 * @return The repeat mode, which is one of the values of the RepeatMode
	 * enum.
	 */
	final RepeatMode getRepeatMode() {
		// A stored name that does not match a constant makes valueOf throw. When preferences exist
		// the fallbacks below are never reached.
		RepeatMode expandedPlaylistRepeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// A missing key falls back to OFF by name, so a first run yields OFF.
			String repeatModeName = prefs.getString("REPEAT_MODE",
				RepeatMode.OFF.name());
			expandedPlaylistRepeatMode = RepeatMode.valueOf(repeatModeName);
		}
		if (expandedPlaylistRepeatMode == null) {
			if (playlist != null) {
				// Get repeat mode from playlist
				expandedPlaylistRepeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					// Get repeat mode from audio service
					expandedPlaylistRepeatMode = audioService.getRepeatMode();
				} else {
					// Default to no repeat set
					expandedPlaylistRepeatMode = RepeatMode.OFF;
				}
			}
		}
		return expandedPlaylistRepeatMode;
	}
	
	/**
	 * Gets the playlist shuffle mode from shared preferences.
	 *
	 * @return The playlist mode, which is one of the values of the PlayOrder
	 * enum.
	 */
	final PlayOrder getPlaylistMode() {
		// Same lookup as getRepeatMode: preferences first, then playlist, then service, then
		// SEQUENTIAL.
		PlayOrder expandedPlaylistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			// A missing key falls back to SEQUENTIAL by name, so a first run yields SEQUENTIAL.
			String modeName = prefs.getString("PLAYLIST_MODE",
				PlayOrder.SEQUENTIAL.name());
			expandedPlaylistMode = PlayOrder.valueOf(modeName);
		}
		if (expandedPlaylistMode == null) {
			if (playlist != null) {
				// Get shuffle mode from the playlist object
				expandedPlaylistMode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					// Get shuffle mode from audio service
					expandedPlaylistMode = audioService.getPlayOrder();
				} else {
					// Default to shuffle off
					expandedPlaylistMode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return expandedPlaylistMode;
	}
	
	/**
	 * Stores the playlist scroll position, player state and current track in
	 * preferences.
	 */
	private void savePosition() {
		// The child's top offset is kept so the exact scroll position can be restored, not just
		// the first row.
		int index = getListView().getFirstVisiblePosition();
		// Row 0 is the first visible row. E.g. a row scrolled 30 px above the top gives top -30,
		// which setSelectionFromTop applies again later.
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		// getPreferences is private to this activity, separate from the AudioActivity file that
		// holds the repeat and order modes.
		SharedPreferences pos = getPreferences(MODE_PRIVATE);
		if (pos != null) {
			Editor edit = pos.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				
				// Save player state and current track
				if (playlist != null) {
					// The state and current track are written only when a playlist exists.
					edit.putString("playerState", playlist.getState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * True only when the service and the shown playlist both exist and isSamePlaylist matches. The
	 * receivers, the buttons and the seek bar all use it to decide whether service events concern
	 * this screen.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	
	/**
	 * Checks whether the device has a phone. The Ringtone menu option is
	 * only displayed on such devices.
	 * 
	 * @return <code>true</code> if the device has a phone.
	 */
	private boolean isNotGsmPhone() {
		// Despite its name, this returns true when the device has a phone, and also when
		// TelephonyManager is unavailable.
		boolean supportsRingtone;
		TelephonyManager telephonyManager = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE is the only case that returns false. E.g. a device with no telephony
		// gets false, and the ringtone option is left out of the context menu.
		if (telephonyManager == null || telephonyManager.getPhoneType() !=
				TelephonyManager.PHONE_TYPE_NONE) {
			supportsRingtone = true;
		} else {
			supportsRingtone = false;
		}
		return supportsRingtone;
	}
	
	/**
	 * Creates an intent to share the currently playing track with a
	 * variety of activities on the device.
	 * 
	 * @return An intent for sharing the currently playing audio item.
	 */
	private Intent createShareIntent() {
		AudioItem shareItem = null;
		String trackTitle = "";
		// The service's now-playing text is preferred when it is prepared, unless it equals the
		// "no track" string. Otherwise the playlist's current item is used.
		if (audioService != null && audioService.isTrackLoaded()) {
			String serviceTrackTitle = audioService.getTrackTitle();
			if (serviceTrackTitle != null && serviceTrackTitle.length() > 0 &&
					!serviceTrackTitle.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, serviceTrackTitle);
			}
			shareItem = audioService.getCurrentItem();
			if (shareItem != null && shareItem.shouldShareUri()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += shareItem.getUri();
			}
		} else {
			if (playlist != null) {
				// An index of -1 means no track has been chosen, so the text stays empty and the
				// app name is used below.
				if (playlist.getCurrentIndex() != -1) {
					shareItem = playlist.getCurrentItem();
					trackTitle = buildNowPlayingText(shareItem);
				}
			}
		}
		// With nothing playing, the share text names the app display name instead.
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeIndex));
		}
		// Plain text in EXTRA_TEXT, so any app that accepts shared text can receive it.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return share;
	}
	
	/**
	 * Displays the progress indicator while a refresh is taking place.
	 * After the refresh finishes, {@link #hideRefreshProgress()} hides the
	 * indicator.
	 */
	private void showRefreshProgress() {
		// If the menu item does not exist yet, the request is remembered in progressActive and
		// onCreateOptionsMenu shows it later.
		if (refreshMenuItem != null) {
			// Replaces the item's icon with the indeterminate progress layout until
			// hideRefreshProgress clears it.
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}
	
	/**
	 * Removes the progress indicator displayed when {@link #showRefreshProgress()}
	 * is called.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a later onCreateOptionsMenu does not show the
		// indicator again.
		progressActive = false;
	}
	
	/**
	 * Resets the seek bar and the current time label.
	 */
	void resetSeekBar() {
		// Used on STOPPED; unlike updateSeekBar, it keeps the bar's max and enabled state and does
		// not touch the total time label.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Stops blinking the current time label and shows it.
	 */
	void stopTimeBlink() {
		// Does nothing when the time view has not been looked up, so blinking is not stopped in
		// that case.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts blinking the current time label.
	 */
	void startTimeBlink() {
		// Called from the PAUSED broadcast and after a playlist reload while paused.
		if (progressTicker != null) {
			progressTicker.start();
		}
	}
	
	/**
	 * Updates the seek bar based on what's currently playing.
	 */
	final void updateSeekBar() {
		// Looked up every time because onStop clears the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean isCurrentPlaylist = false;
			if (audioService != null) {
				isCurrentPlaylist = isPlayingCurrentPlaylist();
			}
			// When the service is absent or on another playlist, the bar is disabled and left as
			// it was, so it cannot seek the service's current track.
			if (isCurrentPlaylist) {
				seekBar.setEnabled(true);
				// Duration and position are read only when a track is loaded. Otherwise the bar is
				// set to zero but stays enabled.
				if (audioService.isTrackLoaded()) {
					// Duration -1 is passed to setMax unchanged; only the label below falls back
					// to "0:00".
					seekBar.setMax(audioService.getDuration());
					
					// Get current track title, since it might have changed
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}
					
					int progress = audioService.getCurrentPosition();
					// A position of -1 means none is known, so the bar and label show zero
					// instead.
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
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
					// Reschedules progressUpdater every 1000 ms only while the service is playing.
					if (audioService.isPlaying()) {
						// Continue playing: update seek bar every second
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					// Not playing: don't update seek bar
					seekBar.setProgress(0);
				}
				// Listen for user seeking
				seekBar.setOnSeekBarChangeListener(new SecondarySeekListener(
						Audio85689.this));
				
				// Update play/pause button states
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Disable seeking
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Saves the current playlist to disk.
	 *
	 * @see Audio85689_PlaylistManager
	 */
	final void savePlaylist() {
		// The playlist is handed over through a static setter before the service is started, so it
		// must be set first.
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85689.PlaylistManager.action.SAVE", null, this,
				Audio85689_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85689_playlist.json");
		Audio85689_PlaylistManager.setCachedPlaylist(playlist);
		// The SAVED broadcast that follows is registered for, but the playlist receiver takes no
		// action on it.
		startService(intent);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// Runs before super.onBackPressed, which may finish the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}
	
	/** {@inheritDoc} */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Play pushes the shown playlist first, so it starts this list even if the
					// service held another one.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					// Plays the playlist's current index, or 0 when there is no playlist.
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// Player type 0 is sent with play, as in the bind intent built in onStart.
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					// Pause and stop use the service's own action strings and do not check which
					// playlist the service holds.
					startService(new Intent(audioService.getPauseAction(), null, this,	audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				boolean playlistAltered = false;
				// When the service is on another playlist, prev and next only move the shown
				// selection and refresh the list. Nothing starts playing.
				if (isPlayingCurrentPlaylist()) {
					
					// Jump back to previous track
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						// Moves only the shown list's current index; the adapter is then told to
						// redraw so the new row is marked.
						playlist.previous();
						playlistAltered = true;
					} else {
						// Display error message since they could be
						// expecting playback
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				if (playlistAltered) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (viewId == R.id.next) {
				boolean playlistAltered = false;
				if (isPlayingCurrentPlaylist()) {
					// Obey audio service settings
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						// Move to next track
						playlist.next(AdvanceReason.MANUAL);
						playlistAltered = true;
					} else {
						// Display error message since they could be
						// expecting playback
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				if (playlistAltered) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as shuffled, so the next click turns
				// shuffle off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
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
	
	/** {@inheritDoc} */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		AudioItem listItem = null;
		// The context menu items were added with the row position as their id, so the id is
		// converted back to a playlist index here.
		int itemPosition = item.getItemId();
		// An id of -1 is left to the superclass; any other id is a row position and is turned into
		// a playlist index.
		if (itemPosition != -1) {
			itemPosition += listOffset;
			switch (item.getGroupId()) {
			// Group ids must match the ones used in onCreateContextMenu. Groups 11 to 19 are
			// handled but are not added in the shown menu code.
			case 1:
				// Set as ringtone
				if (ringtoneEnabled) {
					// Each option is also gated by its enabled flag. With the flag off, the item
					// does nothing but still returns true.
					setRingtone(itemPosition,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Set as notification
				if (notificationEnabled) {
					setRingtone(itemPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Set as alarm
				if (alarmEnabled) {
					setRingtone(itemPosition,
							RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share this
				if (shareEnabled) {
					Intent share = null;
					if (playlist != null) {
						listItem = playlist.getItem(itemPosition);
						if (listItem != null) {
							// Built the same way as the now-playing line, so sharing a row shares
							// that row's title and parts, not the service's current track.
							String trackTitle = buildNowPlayingText(listItem);
							if (trackTitle.length() == 0) {
								trackTitle = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeIndex));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, trackTitle);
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
				break;
			case 6:
				// Track Info
				if (playlist != null) {
					listItem = playlist.getItem(itemPosition);
					if (listItem != null) {
						pendingItem = listItem;
						// Dialog 3 shows a progress spinner. Its onPrepareDialog starts the fetch
						// for pendingItem, and the result later reaches showTrackInfo.
						showDialog(3);
					}
				}
				break;
			case 11:
				// Copy
				
				if (playlist != null) {
					listItem = playlist.getItem(itemPosition);
					// Live streams and items that are not cacheable are never queued.
					if (listItem != null && listItem.isCacheable() &&
							!listItem.getType().isLiveStream()) {
						// With a bound cache service the download is queued directly. Otherwise
						// the same request goes out as a DOWNLOAD intent with AUTOPLAY true.
						if (audioCacheService != null) {
							// Add to queue
							audioCacheService.download(listItem
									.getUri(), false, true);
						} else {
							// Ask AudioCacheService to add to queue
							Intent intent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI", listItem
									.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// Copy Later
				
				if (playlist != null) {
					listItem = playlist.getItem(itemPosition);
					if (listItem != null && listItem.isCacheable() &&
							!listItem.getType().isLiveStream()) {
						// Same as group 11 except that the last download argument and AUTOPLAY are
						// false.
						if (audioCacheService != null) {
							// Add to queue
							audioCacheService.download(listItem
									.getUri(), false, false);
						} else {
							// Ask AudioCacheService to add to queue
							Intent intent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI", listItem
									.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancel Copy
				
				if (playlist != null && audioCacheService != null) {
					listItem = playlist.getItem(itemPosition);
					if (listItem != null) {
						audioCacheService.cancelDownload(listItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both start the row through playTrack.
			case 14:
				// Skip to
				playTrack(itemPosition);
				break;
			case 15:
				// Switch to
				playTrack(itemPosition);
				break;
			case 16:
				// Pause
				if (audioService != null && playlist != null) {
					boolean paused = false;
					// Pause and stop act only when the service holds this playlist and the item is
					// its current track.
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(itemPosition)) {
							// The playlist is pushed and auto-resume is turned off before the
							// pause intent is sent, as playTrack does before playing.
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							paused = true;
						}
					}
					if (paused) {
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				// Stop
				if (audioService != null && playlist != null) {
					boolean stopped = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(itemPosition)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							stopped = true;
						}
					}
					if (stopped) {
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				// Reset progress
				if (audioService != null && playlist != null) {
					boolean positionSet = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(itemPosition)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							// Seeks the playing track to 0 and also zeroes its saved progress in
							// the copy queue.
							audioService.seekTo(0);
							
							// Update copy queue with played position
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(itemPosition), 0);
							}
							positionSet = true;
						}
					}
					// When the item is not the one playing, only the saved position in the cache
					// is reset.
					if (!positionSet && audioCacheService != null) {
						// Update copy queue with played position
						audioCacheService.setProgress(playlist.getUri(itemPosition), 0);
						positionSet = true;
					}
					if (positionSet) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					listItem = playlist.getItem(itemPosition);
					if (listItem != null) {
						if (audioCacheService != null) {
							// Deletes the cached copy directly when the cache service is bound, or
							// through a DELETE intent otherwise.
							audioCacheService.deleteCached(listItem.getUri());
						} else {
							// Ask AudioCacheService to delete the cached
							// copy
							Intent intent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI", listItem
									.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return here, skipping handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/** {@inheritDoc} */ 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the content here
		ViewStub musicControlsViewStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsViewStub != null) {
			musicControlsViewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the ids of the inflated children, so the findViewById calls below still
			// find the controls.
			musicControlsViewStub.setInflatedId(View.NO_ID);
			// inflate replaces the stub with the music_controls layout, whose buttons are looked
			// up and wired next.
			View musicControlsView = musicControlsViewStub.inflate();
			if (musicControlsView == null) {
				musicControlsViewStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) musicControlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					// An invalid color string throws IllegalArgumentException, and the layout's
					// default color stays.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// No color change: use default from layout
					}
				}
			}
		}
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton;
		ImageButton nextButton;
		
		prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// -1 means the theme has not been chosen yet, so it is read once for each instance.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, bar, themeIndex);
		}
		
		ListView listView = getListView();
		// Long presses on rows now reach onCreateContextMenu.
		registerForContextMenu(listView);
		
		// Semi-transparent frosting over the background
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// An ARGB int, used for the semi-transparent frosting layer.
			frostingView.setBackgroundColor(2134061875);
		}
		
		boolean creatingTrackInfo = false;
		
		if (savedInstanceState != null) {
			// Each value is read under the same key that onSaveInstanceState writes. Missing keys
			// give false, null or the stated default.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastHtml = savedInstanceState.getString("LastBad7Html");
			
			pendingItem = (AudioItem)
					savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				creatingTrackInfo = true;
			}
			if (showingTrackInfo) {
				creatingTrackInfo = true;
			}
			trackInfoTitle =
					savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =
					savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =
					savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =
					savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =
					savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =
					savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY =
					savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText =
					savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Set this status text as this shows before 'now playing'
				// text value gets set
				setTrackTitle(statusText);
			}
			
			progressActive =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
					savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsSelectionRestore = false;
		// While the manager is busy, no new load is started. Its broadcast will deliver the
		// playlist.
		if (Audio85689_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				// Computed only on a fresh start; after recreation the flags come from the saved
				// state.
				needRefreshAction = playlistExpandable =
						Playlist.isExpandable(this, R.array.Audio85689_track_types, R.array.Audio85689_track_files);
			}
			if (Audio85689_PlaylistManager.isExpanding(this)) {
				// Playlist is expanding: display progress
				showRefreshProgress();
			}
		} else {
			playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio85689_track_types, R.array.Audio85689_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load local playlist
				long maxAge;
				// 86400000 ms is one day. Showing or fetching track info forces a fresh load with
				// age 0.
				if (showingTrackInfo || creatingTrackInfo) {
					maxAge = 0;
				} else {
					// 1440 min/day * 60secs/min * 1000ms/sec
					maxAge = 86400000;
				}
				loadPlaylistFromCache(maxAge);
			} else {
				// Expand local playlist
				PlaylistExpander expander = new PlaylistExpander(this);
				// A static playlist is built and bound right away, without the manager.
				playlist = expander
						.setName("Audio85689/playlist_513932_530702_85689")
					.loadFromResources(this, R.array.Audio85689_track_files,
							R.array.Audio85689_track_titles,
							R.array.Audio85689_track_descriptions,
							R.array.Audio85689_track_types)
							.setLoadMode(PlaylistLoadMode.AUTOMATIC)
							.setPlayOrder(getPlaylistMode())
							.setRepeatMode(getRepeatMode())
							.setOwnerClass(getClass().getName())
							.build();
				// Bound at once, because no manager broadcast follows for a static list.
				updateListAdapter(listView);
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.apply(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu shows only when this index is a valid playlist item. Item ids are the raw row
		// position, and onContextItemSelected adds the offset back.
		int id = info.position + listOffset;
		// Row position plus listOffset must be a valid playlist index, or the context menu gets no
		// items and no header.
		if (playlist != null && playlist.isValidIndex(id)) {
			AudioItem item = playlist.getItem(id);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info needs the item itself, while the other options need only a valid
				// index.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone option is offered only on devices with a phone, matching the check in
			// setRingtone.
			if (ringtoneEnabled && isNotGsmPhone()) {
				// No ringtones on devices without a phone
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

	/** {@inheritDoc} */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		// Dialog 2 holds the track info; onPrepareDialog fills it each time. Dialog 3 is the
		// progress shown while info is fetched.
		case 2:
			{
				// -- extra dialog to show track information
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				// The OK and cancel listeners are separate classes holding this activity.
				// onPrepareDialog fills the view each time the dialog is shown.
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
						new SecondaryDialogDismissListener(this))
						.setOnCancelListener(new SecondaryLoadCancelListener(this))
						.create();
			}
			break;
		case 3:
		{
			// Indeterminate spinner shown while track info is being fetched. The fetch itself
			// starts in onPrepareDialog, not here.
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(
					getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			// Cancelling the progress dialog goes to SecondaryTaskCancelListener.
			pd.setOnCancelListener(new SecondaryTaskCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built when the menu is created, so it shows the track at that
		// moment.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// A history file name lets the provider keep a record of the share targets used.
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent share = createShareIntent();
					shareActionProvider.setShareIntent(share);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default items are inflated after the audio items, so the refresh item can be found
		// or removed below.
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for dynamic playlists; showRefreshProgress may run now if
		// it was requested earlier.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// Only the reference is dropped here; unbinding happens in onStop.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingItem = null;

		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int adapterPosition = position + listOffset;
		// Negative positions, such as list headers, never start playback.
		if (adapterPosition >= 0) {
			playTrack(adapterPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						Audio85689.this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding, so the rebuilt list reopens at the
			// same row.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			// Returning false here lets ActionBarHelper and super also see the item.
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			// Repeat items are handled only with a playlist. Without one they are passed on to
			// ActionBarHelper and then the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			// This toast is always shown, even when a playlist exists.
			Toast.makeText(this,
					R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		if (!handled) {
			// Items not handled above, or handled with false, get a chance here before the
			// superclass.
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Scroll position is saved on every pause so updateListAdapter can restore it.
		savePosition();
		// The scroll position saved just above is what updateListAdapter restores when the list is
		// bound again.
		retainingInstance = false;
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Each section is shown only when its field is non-empty; otherwise its heading, line
			// and text are hidden.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll restore is posted so it runs after the description has
							// been laid out.
							scrollView.post(new SecondaryScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else {
			if (id == 3) {
				AudioItem item = pendingItem;
				if (item != null) {
					// Streams fetch metadata with MetadataFetchTask. Files use AssetInfoTask or
					// NetworkInfoTask, and each reports through a listener built with this
					// activity and the item.
					if (item.getType().isLiveStream()) {
						// A stream whose URI equals lastHtml skips the fetch and shows empty
						// metadata.
						if(isDifferentHtml(item.getUri()))
						{
							pendingItem = item;
							SecondaryTrackListener listener = new SecondaryTrackListener(this, item);
							MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
							trackInfoTask = fetchTask;
							// trackInfoTask keeps the running task so onDestroy can cancel it.
							fetchTask.execute(item.getUri());
						}
						else
						{
							showTrackInfo(item, TrackInfo2.empty());
						}
					} else {
						pendingItem = item;
						SecondaryTrackInfoListener callback = new SecondaryTrackInfoListener(this, item);
						if (item.isAsset()) {
							// Read the track info from the bundled asset file
							AssetInfoTask assetInfoTask = new AssetInfoTask(
									callback);
							trackInfoTask = assetInfoTask;
							try {
								String copyPath = item.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// Asset paths are relative to the playlist folder when one is set.
								if (folder != null && !"".equals(folder)) {
									// E.g. folder "audio" and URI "a.mp3" open "audio/a.mp3" from
									// the assets.
									copyPath = folder + "/" + copyPath;
								}
								
								// If openFd fails, the pending state is cleared and a fallback
								// result is posted.
								AssetFileDescriptor afd = getAssets().openFd(copyPath);
								assetInfoTask.execute(afd);
							} catch(IOException e) {
								e.printStackTrace();
								trackInfoTask = null;
								pendingItem = null;
								if (uiHandler != null) {
									uiHandler.post(new SecondaryTrackInfoUpdater(this, item));
								}
							}
						} else {
							// Read the track info from the remote file
							NetworkInfoTask networkInfoTask = new NetworkInfoTask(callback);
							trackInfoTask = networkInfoTask;
							networkInfoTask.execute(item.getUri());
						}
					}
				} else {
					// No item to get info for
					if (uiHandler != null) {
						// Without a pending item no task starts, and an error toast is posted
						// instead.
						uiHandler.post(new SecondaryTrackInfoErrorToast(this));
					}
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem;
		SubMenu subMenu;
		// Marks the submenu entries that match the saved modes each time the menu is prepared.
		menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int newItemID;
				switch (getPlaylistMode()) {
				case SEQUENTIAL:
					// Shuffle is off
					newItemID = R.id.shuffle_mode_off;
					break;
				case SHUFFLE:
					// Shuffle is on
					newItemID = R.id.shuffle_mode_on;
					break;
				default:
					// Unknown orders check the shuffle-on item.
					newItemID = R.id.shuffle_mode_on;
					break;
				}
				menuItem = subMenu.findItem(newItemID);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int newItemID;
				switch (getRepeatMode()) {
				case OFF:
					// Repeat is off
					newItemID = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					// Repeat is set for one track
					newItemID = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					// Repeat is on for all tracks
					newItemID = R.id.repeat_mode_all;
					break;
				default:
					// Invalid state
					newItemID = R.id.repeat_mode_off;
					break;
				}
				menuItem = subMenu.findItem(newItemID);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only dynamic playlists are refreshed after a restart: re-expanded if expanded, or
		// reloaded with a one-day max age if saved.
		if (playlistExpandable) {
			// Only EXPANDED and SAVED are acted on; any other status leaves the current list as it
			// is.
			PlaylistStatus playlistStatus = Audio85689_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylistFromCache(86400000);
			}
		}
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		// Restored in onResume, after the adapter may have been rebuilt.
		listState = savedState.getParcelable("listState");
	}
	
	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once the adapter may have been set again, then cleared so a later resume
			// does not jump back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}
	
	/** {@inheritDoc} */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause resets this flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same state is written to the bundle and read back in onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Written only while a fetch is running; onCreate uses its presence to force a fresh
		// playlist load.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		
		// Saved even when null, so a recreated activity still skips a fetch for the same stream
		// URI.
		outState.putString("LastBad7Html", lastHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					// The scroll offset is saved only while the dialog is showing.
					trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressActive);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		// Read from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds only when neither bound nor binding, so repeated onStart calls do not stack binds.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			// START action with player type 0, used here only to bind; the bind creates the
			// service if needed.
			Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this,
					AudioService.class).putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
		
		// Receivers are registered only if null; onStop unregisters them and nulls them, so the
		// pairs stay matched.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85689$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio85689$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio85689$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.Audio85689.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85689.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85689.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85689.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio85689$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Runs right after the bind requests. Until the connection arrives, audioService may be
		// null, so the bar is disabled here.
		updateSeekBar();
	}

    @Override
	protected void onStop() {
		super.onStop();
		// The playlist is not saved while the manager is already saving or expanding.
		if (playlistExpandable
				&& !Audio85689_PlaylistManager.isLoadingOrExpanding(this)
				&& !Audio85689_PlaylistManager.isSavingOrExpanding(this)) {
			// Playlist is dynamic: save it so it can be restored later
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// If a bind is still pending, it is not unbound here.
		if (serviceConnected) {
			// Both connection flags are cleared together, so the next onStart binds again.
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (hasPendingPlay) {
			unbindService(playlistConnection);
			hasPendingPlay = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Drop cached view references
		trackTitleView = null;
		// updateSeekBar and setTrackTitle look these views up again after the next start.
		seekBar = null;
		// Removes any progress action view and clears progressActive, so a restart does not show
		// stale progress.
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}
	/** {@inheritDoc} */
	@Override
	protected void onUserLeaveHint() {
	}
}
