/*
 * Drives a playlist screen: it binds to AudioService for playback and to AudioCacheService for
 * downloads, shows the list through PlaylistAdapter, and turns button, menu and context menu
 * choices into service requests. The playlist is either built straight from resource arrays or,
 * when expandable, obtained from Audio85719_PlaylistManager through LOAD, EXPAND and SAVE intents,
 * with results returned as broadcasts to Audio85719$PlaylistManagerReceiver. Bindings and
 * receivers are set up in onStart and removed in onStop, so service and broadcast callbacks arrive
 * only while the screen is started. Shuffle and repeat modes are kept in the AUDIOPREF shared
 * preferences, and the scroll position in the activity's own preferences.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Playlist screen that binds to AudioService, shows and controls its playback, and loads, expands
 * and saves the playlist through Audio85719_PlaylistManager, whose results arrive as broadcasts.
 */
public class Audio85719 extends com.actionbarsherlock.app.SherlockListActivity implements
		View.OnClickListener {
	private static boolean sFirstRun = true;
	/**
	 * Created and registered in onStart only while null, then unregistered and set to null in
	 * onStop, so each start gets a fresh receiver.
	 */
	private Audio85719$PlaylistManagerReceiver playlistReceiver;
	/** Dialog IDs. */
	private static final int DIALOGID_ABOUT = 0;
	/**
	 * The track info dialog and its progress dialog; onCreateDialog builds each one, and
	 * onPrepareDialog fills the first and starts the fetch for the second.
	 */
	private static final int DIALOGID_TRACK_INFO = 2;
	private static final int DIALOGID_GETTING_TRACK_INFO = 3;
	/**
	 * Shared preferences file for the PLAYLIST_MODE and REPEAT_MODE keys, separate from
	 * getPreferences, which holds the list position and current track.
	 */
	private static final String AUDIOPREF = "com.braladex.fullholybibleniv.AudioActivity";
	CacheRefreshTask pendingLoader;
	/**
	 * When true, the next refreshListAdapter may start track 0. onCreate resets it to false, and
	 * refreshListAdapter clears it after one check.
	 */
	boolean pendingListSync;
	/**
	 * True when the resource arrays describe a list the manager must expand. It decides between
	 * loading and building in onCreate, whether onRestart reloads, and whether onStop saves; it is
	 * kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Static, so all instances share it; onCreate asks it whether the action bar shows home as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	/**
	 * Stays -1 until onCreate reads the theme, so a value set earlier is kept.
	 */
	int themeIndex = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playbackMode = PlayerType.STREAM;
	/**
	 * Content view of the track info dialog; null until onCreateDialog builds that dialog, and
	 * checked before each use.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Text for each section of the track info dialog. setTrackInfo fills them, onSaveInstanceState
	 * keeps them, and onPrepareDialog hides any section left null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private Toast toast = null;
	/**
	 * The running track info fetch, if any; showTrackInfo clears it and onDestroy cancels it.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Item whose info is being fetched. It is saved as GettingTrackInfo so that, after recreation,
	 * the fetch is started again when the progress dialog is prepared.
	 */
	AudioItem pendingItem;
	/**
	 * Last stream URI whose metadata fetch failed; isNewHtml skips it so the same URI is not
	 * fetched twice in a row. Kept across recreation under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * Saved ListView state: onSaveInstanceState fills it, onRestoreInstanceState reloads it, and
	 * onResume applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Cleared in onStop after unbinding; onStart binds again only when both this and bindRequested
	 * are false.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/** Set while the activity is being recreated for a configuration change. */
	private boolean retainingConfig;
	/**
	 * Refresh action item taken from the menu in onCreateOptionsMenu. It is null before the menu
	 * is built or when the menu has no refresh item, and showProgress then defers.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when showProgress ran before refreshItem existed; it is saved across recreation so the
	 * spinner appears once the menu is built.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item; it is set for expandable lists and saved
	 * across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True while track info is being shown. It is saved across recreation and, when set, makes
	 * onCreate reload the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * These flags gate the ringtone, notification, alarm and share choices in both the context
	 * menu builder and its handler; all of them start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Added to a list position or context menu item id to get the playlist index;
	 * onCreateContextMenu and onContextItemSelected must use the same offset.
	 */
	private int groupOffset;
	boolean blinkOn = false;
	/**
	 * The list this screen shows. The service may hold a different instance, so isSamePlaylist,
	 * not identity, decides whether the service is playing this list.
	 */
	Playlist playlist;
	/**
	 * Bound playback service. It is null before connecting and after onDestroy, and each use is
	 * guarded by a null check or by isPlayingThisPlaylist, which checks it.
	 */
	AudioService audioService;
	private Audio85719$AudioServiceReceiver audioServiceReceiver;
	/**
	 * True while the cache service binding is live; onStop unbinds playerConnection only when it
	 * is set, then clears it.
	 */
	boolean playerReady;
	/**
	 * Last title passed to setTrackTitle; it is saved across recreation and shown again in
	 * onCreate.
	 */
	String statusText;
	/**
	 * Created with the activity on its thread, so runnables posted through it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Read from the default display at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private static final String ACTION_START_AUDIO = "com.braladex.fullholybibleniv.audio.action.START";
	/**
	 * Bound to AudioService in onStart, and in playTrack when no connection exists yet. onStop
	 * unbinds it once serviceConnected is set.
	 */
	private ServiceConnection startConnection = new Audio85719PlayerServiceConnection(
			this);
	/**
	 * Bound to AudioCacheService on every onStart; onStop unbinds it only when playerReady is set.
	 */
	private ServiceConnection playerConnection = new Audio85719CacheServiceConnection(
			this);
	/**
	 * Started by startProgressTimer and stopped by stopProgressTimer, which also makes the current
	 * time view visible again.
	 */
	ProgressIndicator progressTimer = new ProgressIndicator(new Audio85719BlinkRunnable(
			this));
	/**
	 * Posted on the seek bar one second after updatePlayerUi finds the service playing.
	 */
	Runnable progressRunnable = new Audio85719ProgressUpdateRunnable(this);
	/**
	 * Path given to PlaylistExpander; the playlist manager itself reads and writes
	 * "Audio85719_playlist.json".
	 */
	private static final String PLAYLIST_FILE = "Audio85719/playlist_513932_530702_85719";
	/**
	 * The first two keys live in AUDIOPREF as enum names. The other four live in getPreferences,
	 * next to the scroll position written by savePosition.
	 */
	private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
	private static final String PLAYER_STATE_KEY = "playerState";
	private static final String LIST_INDEX_KEY = "listIndex";
	private static final String LIST_TOP_KEY = "listTop";
	private static final String CURRENT_TRACK_KEY = "currentTrack";
	/**
	 * Cancelled and cleared in onStop when set.
	 */
	private CacheRefreshTask metadataTask;
	private Audio85719$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85719$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Bound cache service, or null. When it is null, download and delete requests go out as
	 * intents to AudioCacheService instead, and cancel and bookmark reset are skipped.
	 */
	AudioCacheService audioCache;

	/**
	 * Builds "Title (artist, album, year) uri" for sharing. Empty parts and their commas are left
	 * out, the parentheses are dropped when all three are empty, and the URI is added only if
	 * shareable. With no title, only the URI is used, and a null item gives an empty detail.
	 */
	private String buildNowPlayingText(final AudioItem item) {
		// Build the text "Title (detail, detail, detail)".
		String desc = "";

		if (item != null) {
			desc = item.getTitle();

			// Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)";
			// with no artist, album or year, the text is just "Song".
			if (desc != null && desc.length() > 0) {
				// The title is available.
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean haveArtist = artist != null
						&& artist.length() > 0;
				final boolean haveAlbum = album != null
						&& album.length() > 0;
				final boolean haveYear = year != null
						&& year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					desc += " (";

					if (haveArtist) {
						desc += artist;

						if (haveAlbum) {
							desc += (", " + album);
						}

						if (haveYear) {
							desc += (", " + year);
						}
					} else if (haveAlbum) {
						desc += album;

						if (haveYear) {
							desc += (", " + year);
						}
					} else if (haveYear) {
						desc += year;
					}

					desc += ")";
				}

				// Only the titled path checks shouldShareUri; the untitled branch below uses the
				// URI as the whole text whatever that flag says.
				if (item.shouldShareUri()) {
					if (desc.length() > 0) {
						desc += " ";
					}

					desc += item.getUri();
				}
			} else {
				// No title: fall back to the URI.
				final String url = item.getUri();

				if (url == null || url.length() <= 0) {
					desc = "";
				} else {
					desc = item.getUri();
				}
			}
		}

		// The text is formatted into R.string.listening_to; a null item passes an empty string
		// into it.
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Asks SetRingtoneService to set the track at trackIndex as ringtone, notification or alarm.
	 * It refuses with a toast when external storage is not mounted, there is no playlist, the
	 * index is invalid, the item is a live stream, or a ringtone is asked for on a device with no
	 * phone radio. ringtoneType must be a RingtoneManager TYPE_ constant, or getRingtoneTypeName
	 * throws.
	 */
	private void setAsRingtone(final int trackIndex, final int ringtoneType) {
		final String storageState = Environment.getExternalStorageState();

		// Checked before the playlist, so the no-storage toast appears even when no list is
		// loaded.
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			AudioItem item = null;

			// An out-of-range index leaves item null and leads to the could-not-get-item toast
			// instead of a call to getItem.
			if (playlist.isValidIndex(trackIndex)) {
				item = playlist.getItem(trackIndex);
			}

			if (item != null) {
				// A live stream can't be set.
				if (item.getType().isLiveStream()) {
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									getRingtoneTypeName(ringtoneType)),
									Toast.LENGTH_LONG).show();
				} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					// Notification and alarm sounds are still allowed without a phone radio; only
					// the ringtone type is refused.
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					// The service gets the item, the playlist folder and the type. Its result
					// comes back as RINGTONE_SET or ERROR to setRingtoneReceiver, whose filter is
					// registered in onStart.
					final Intent intent = new Intent(this,
							SetRingtoneService.class);
					intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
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
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist. expirationMillisecs is the oldest
	 * saved copy it should accept; 0 forces a fresh load. The result comes back as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(final long expirationMillisecs) {
		// An explicit component intent, so only the manager service receives it; savePlaylist and
		// expandPlaylist pass the same file name.
		final Intent loadIntent = new Intent(
				"com.braladex.fullholybibleniv.Audio85719.PlaylistManager.action.LOAD",
				null, this, Audio85719_PlaylistManager.class);
		loadIntent
		.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85719_playlist.json");
		loadIntent
		.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
				expirationMillisecs);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on first use and after that only swaps in the current playlist, so the
	 * ListView keeps its adapter. It then restores the saved scroll position.
	 */
	void refreshListAdapter(final ListView listView) {
		if (listView != null) {
			final ListAdapter listAdapter = getListAdapter();

			if (listAdapter == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio85719));
			} else {
				// If the playlist has been refreshed, set the list adapter to
				// the
				// new list.
				final PlaylistAdapter adapter = (PlaylistAdapter) listAdapter;

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Resume previous position.
			final SharedPreferences pref = getPreferences(MODE_PRIVATE);

			if (pref != null) {
				// Both values default to 0 and scroll to the top when savePosition has never run.
				final int index = pref.getInt(LIST_INDEX_KEY, 0);
				final int top = pref.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(index, top);
			}

			// pendingListSync starts playback at track 0 only when the service is stopped, or
			// paused on a different list, so a paused track on this list is not restarted.
			if (pendingListSync && playlist != null && audioService != null) {
				// Is the audioService currently playing this playlist?
				final boolean playingSameList = playlist
						.isSamePlaylist(audioService
								.getPlaylist());

				if (audioService.isIdle()
						|| (audioService.isPaused() && !playingSameList)) {
					// Start playback at 0.
					playTrack(0);
				}

				// Cleared even when playback was not started, so one request affects only a single
				// refresh.
				pendingListSync = false;
			}
		}
	}

	/**
	 * Sets the play order on both this playlist and the service's copy, then stores it in
	 * preferences so getPlaylistMode returns it next time.
	 */
	private void setPlaylistMode(final PlayOrder mode, final String feedback) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE) {
				// The list is shuffled again on every switch to SHUFFLE, even when its order was
				// already shuffled.
				playlist.shuffle();
			}
		}

		Playlist serviceList = null;

		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}

		boolean sameList = false;

		if (serviceList != null) {
			// The service's list can be a different instance, so its play order is set separately
			// from this screen's list.
			serviceList.setPlayOrder(mode);

			if (mode == PlayOrder.SHUFFLE) {
				// The service list is shuffled again only when its order differs from this list's,
				// so an already matching shuffle is kept.
				sameList = playlist != null ? serviceList.hasSameOrder(playlist) : false;

				if (!sameList) {
					serviceList.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);
		final SharedPreferences settings = getSharedPreferences(AUDIOPREF,
				MODE_PRIVATE);

		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				// Stored by enum name and read back with valueOf in getPlaylistMode, so renaming a
				// PlayOrder constant makes the stored value fail to parse.
				editor.putString(PLAYLIST_MODE_PREF, mode.name());
				editor.commit();
			}
		}

		if (feedback != null && feedback.length() > 0) {
			showToast(feedback);
		}
	}

	/**
	 * Looks the view up on each call; modes other than SHUFFLE show the off icon.
	 */
	private void updateShuffleIndicator(final PlayOrder mode) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Unlike setPlaylistMode, this sets repeat through the service itself rather than through the
	 * service's playlist, then stores the mode name for getRepeatMode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String feedback) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);
		final SharedPreferences settings = getSharedPreferences(AUDIOPREF,
				MODE_PRIVATE);

		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString(REPEAT_MODE_PREF, mode.name());
				editor.commit();
			}
		}

		if (feedback != null && feedback.length() > 0) {
			showToast(feedback);
		}
	}

	/**
	 * OFF and any unlisted mode share the off icon.
	 */
	private void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Shows pause instead of play only when the service is playing this playlist; playback from
	 * another list shows play.
	 */
	void updatePlayPauseButtons(final boolean stateIsPlaying) {
		final boolean showPause = stateIsPlaying && isPlayingThisPlaylist();

		// Get ImageButtons to toggle.
		if (playButton == null) {
			// The buttons are looked up once and cached in fields; after each call, exactly one of
			// the two is visible when both exist.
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

	/**
	 * Return true if the html is not the last one that failed.
	 * 
	 * @param html
	 *            The HTML that was attempted.
	 * 
	 * @return True if this is worth trying (it is not in the negative cache).
	 */
	boolean isNewHtml(final String html) {
		// A null URI always counts as not new, so no fetch is started for it.
		final boolean newHtml = html != null && !html.equals(lastBadHtml);
		return newHtml;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// Play always hands this screen's list to the service first, so pressing play
					// moves playback away from any other list the service held.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					// create the intent from the AudioService
					final Intent audioIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					// Without a playlist, playback starts at track 0.
					audioIntent.putExtra(
							"com.braladex.fullholybibleniv.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					audioIntent
					.putExtra(
							"com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
							0);

					// send the intent to the AudioService
					startService(audioIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					// Send the Intent to stop playback.
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this list, prev and next are sent to the service.
				// Otherwise they only move this playlist's cursor and redraw the list.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode, so any stored mode other than SEQUENTIAL
				// switches shuffle off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode currentMode = getRepeatMode();

				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (currentMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		final int index = item.getItemId();

		// The group id picks the action and the item id holds the list position set in
		// onCreateContextMenu. Only groups 1, 2, 3, 4 and 6 are added by onCreateContextMenu.
		if (index != -1) {
			// Options are numbered from the top of the playlist, so adjust for
			// group.
			final int trackIndex = groupOffset + index;
			// Example: with groupOffset 0, the share choice on the third row has group 4 and item
			// id 2, so trackIndex is 2 and that item is shared.
			final int groupId = item.getGroupId();

			switch (groupId) {
			// Groups 1 to 3 check their enabled flag again here, matching the check that added
			// each choice to the menu.
			case 1:

				if (ringtoneEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}

				break;

			case 2:

				if (notificationEnabled) {
					setAsRingtone(trackIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}

				break;

			case 3:

				if (alarmEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}

				break;

			case 4:

				if (shareEnabled) {
					String desc = "";
					Intent intent = null;

					if (playlist != null) {
						final AudioItem selectedItem = playlist
								.getItem(trackIndex);

						// A null item gives the could-not-get-item toast, and no intent is
						// started.
						if (selectedItem != null) {
							desc = buildNowPlayingText(selectedItem);

							if (desc.length() == 0) {
								desc = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												themeIndex));
							}

							// A plain-text ACTION_SEND; startActivity below runs only when an item
							// was found and this intent was built.
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, desc);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}

				break;

			case 6:

				if (playlist != null) {
					final AudioItem contextItem = playlist
							.getItem(trackIndex);

					if (contextItem != null) {
						// Live and stored tracks both go to the track info dialog. onPrepareDialog
						// picks the fetch method.
						pendingItem = contextItem;
						showDialog(DIALOGID_GETTING_TRACK_INFO);
					}
				}

				break;

			case 11:

				if (playlist != null) {
					final AudioItem selectedItem = playlist
							.getItem(trackIndex);

					// Downloads are offered only for cacheable tracks that are not live streams;
					// any other item is passed over without a message.
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						// When the cache service is bound it is called directly; otherwise an
						// intent starts it. Group 11 autoplays after downloading and group 12 does
						// not.
						if (audioCache != null) {
							audioCache.download(
									selectedItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI",
									selectedItem.getUri());
							intent.putExtra(
									"com.braladex.fullholybibleniv.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}

				break;

			case 12:

				if (playlist != null) {
					final AudioItem selectedItem = playlist
							.getItem(trackIndex);

					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream()) {
						if (audioCache != null) {
							audioCache.download(
									selectedItem.getUri(), false,
									false);
						} else {
							Intent intent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI",
									selectedItem.getUri());
							intent.putExtra(
									"com.braladex.fullholybibleniv.extra.AUTOPLAY",
									false);
							startService(intent);
						}

					}
				}

				break;

			case 13:

				// Cancelling needs the bound cache service; without it, this choice does nothing.
				if (playlist != null && audioCache != null) {
					final AudioItem selectedItem = playlist
							.getItem(trackIndex);

					if (selectedItem != null) {
						audioCache.cancelDownload(selectedItem.getUri());
					}
				}

				break;

			// Groups 14 and 15 both call playTrack, which also hands this list to the service and
			// turns auto-resume off.
			case 14:

				// Play the selected item.
				playTrack(trackIndex);
				break;

			case 15:
				playTrack(trackIndex);
				break;

			case 16:

				// Pause in groups 16, 17 and 18 acts only when the selected track is the service's
				// current track on this same list. Auto-resume is turned off first so playback
				// does not restart by itself.
				if (audioService != null && playlist != null) {
					final boolean playingSameList = playlist
							.isSamePlaylist(audioService
									.getPlaylist());
					final boolean isCurrentTrackSelected = playingSameList
							&& playlist
							.isCurrentIndex(trackIndex);

					if (isCurrentTrackSelected) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
				}

				break;

			case 17:

				if (audioService != null && playlist != null) {
					final boolean playingSameList = playlist
							.isSamePlaylist(audioService
									.getPlaylist());
					final boolean isCurrentTrackSelected = playingSameList
							&& playlist
							.isCurrentIndex(trackIndex);

					if (isCurrentTrackSelected) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						startService(new Intent(
								audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
				}

				break;

			case 18:
				boolean refresh = false;

				// Group 18 clears the saved position of the selected track. When it is also the
				// current track on this list, the live player is rewound as well.
				if (audioService != null && playlist != null) {
					final boolean playingSameList = playlist
							.isSamePlaylist(audioService
									.getPlaylist());
					final boolean isCurrentTrackSelected = playingSameList
							&& playlist
							.isCurrentIndex(trackIndex);

					if (isCurrentTrackSelected) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						// Rewinds the live player, then clears the bookmark so the track does not
						// resume from the old spot.
						audioService.seekTo(0);

						// clear bookmarked position
						if (audioCache != null) {
							audioCache
							.setProgress(playlist
									.getUri(trackIndex),
									0);
						}

						// The adapter redraw shows the cleared bookmark. With no cache service and
						// a non-current track nothing has changed, so no redraw happens.
						refresh = true;
					} else {
						// clear bookmarked position
						if (audioCache != null) {
							audioCache
							.setProgress(playlist
									.getUri(trackIndex),
									0);
							refresh = true;
						}
					}

					if (refresh) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;

			case 19:

				if (playlist != null) {
					final AudioItem selectedItem = playlist
							.getItem(trackIndex);

					if (selectedItem != null) {
						// Deletion goes to the bound cache service directly, or else through a
						// DELETE intent to AudioCacheService.
						if (audioCache != null) {
							audioCache.deleteCached(selectedItem
									.getUri());
						} else {
							Intent intent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI",
									selectedItem.getUri());
							startService(intent);
						}
					}
				}

				break;

			default:
				// Unknown groups return the superclass's answer directly and skip setting handled
				// to true below.
				return super.onContextItemSelected(item);
			}

			handled = true;
		} else {
			// Item id -1 is passed to the superclass unchanged.
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The controls stub is inflated right after setContentView, so the button lookups below
		// find the inflated views.
		setContentView(R.layout.audio_list);
		final ViewStub requestedViewStub = (ViewStub) findViewById(R.id.music_controls);

		if (requestedViewStub != null) {
			requestedViewStub.setLayoutResource(R.layout.music_controls);
			// -1 means View.NO_ID; the inflated layout keeps its own root id.
			requestedViewStub.setInflatedId(-1);
			final View musicControls = requestedViewStub.inflate();

			if (musicControls == null) {
				requestedViewStub.setVisibility(View.GONE);
			} else {
				final TextView titleView = (TextView) musicControls
						.findViewById(R.id.track_title);

				if (titleView != null) {
					try {
						final String colorString = "#bebebe";
						titleView.setTextColor(ColorParser
								.parseColor(colorString));
					} catch (final IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}

		// Play and pause are cached in fields because updatePlayPauseButtons toggles them later;
		// the other controls are only given this activity as click listener.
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

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);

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

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		final ListView listView = getListView();
		// A long press on a row then builds the menu in onCreateContextMenu.
		registerForContextMenu(listView);

		final View frosting = findViewById(R.id.background_frosting);

		if (frosting != null) {
			// The high byte 0x7f makes this dark grey about half transparent over the background.
			frosting.setBackgroundColor(0x7f333333);
		}

		boolean savedDataCleared = false;

		// Restores what onSaveInstanceState wrote; the keys must match those used there.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

			// A track info fetch was running before recreation, so a fresh playlist load is forced
			// below.
			if (pendingItem != null) {
				savedDataCleared = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				// Shows the saved title at once, before onStart binds to the service.
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		pendingListSync = false;

		// Load the playlist if possible, expanding it as needed.
		if (!Audio85719_PlaylistManager.isLoadingOrExpanding(this)) {
			// With the manager idle, expandability is worked out again from the track type and
			// file arrays.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio85719_track_types,
					R.array.Audio85719_track_files);

			if (playlistExpandable) {
				// Expandable lists get the refresh action; onCreateOptionsMenu keeps the refresh
				// item only when this is true.
				needRefreshAction = true;
				// One day of cache age: 24 × 60 × 60 × 1000 = 86,400,000 ms.
				long maxAge = 86400000; // msec (1 day = 24 hrs = 1440 min =
				// 86400 sec)

				// Reload right away when track info was showing or being
				// fetched.
				if (showingTrackInfo || savedDataCleared) {
					maxAge = 0;
				}

				loadPlaylist(maxAge);
			} else {
				// A playlist that cannot be expanded is built straight from the resource arrays,
				// and the stored shuffle and repeat modes are applied.
				playlist = new PlaylistExpander(this)
						.setName(PLAYLIST_FILE)
						.loadFromResources(this, R.array.Audio85719_track_files,
								R.array.Audio85719_track_titles,
								R.array.Audio85719_track_descriptions,
								R.array.Audio85719_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// During a running load or expand, a fresh start works the flags out again, while a
			// recreated activity keeps the values restored above.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio85719_track_types,
						R.array.Audio85719_track_files);
			}

			// An expansion already in progress shows the spinner, which is deferred until the menu
			// exists.
			if (Audio85719_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// The hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout)); 
		ScreenHelper.apply(this);
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast assumes the menu comes from a ListView row, which is the only view registered
		// in onCreate.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The menu is built for a list position; groupOffset turns it into a playlist index.
		final int trackIndex = info.position + groupOffset;

		if (playlist != null) {
			final boolean validItem = playlist
					.isValidIndex(trackIndex);

			if (validItem) {
				final AudioItem item = playlist
						.getItem(trackIndex);

				if (item != null) {
					// The item id is the raw list position, not trackIndex; onContextItemSelected
					// adds groupOffset back.
					menu.setHeaderTitle(item.getTitle());

					// Add a menu choice to display track info.
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					// A valid index with a null item still offers the ringtone, notification,
					// alarm and share choices, but not track info.
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone choice appears only on devices with a phone radio.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}

				if (notificationEnabled) {
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}

				if (alarmEnabled) {
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}

				if (shareEnabled) {
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOGID_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case DIALOGID_TRACK_INFO:
			final AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
			final LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated each time this dialog is created and kept in trackInfoView, which
			// onPrepareDialog and onSaveInstanceState read.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			adBuilder.setTitle(R.string.track_info_dialog_title);
			adBuilder.setView(trackInfoView);
			// Listeners hold this activity so they can clear the track info state when the dialog
			// closes.
			final Audio85719DialogDismissListener okListener = new Audio85719DialogDismissListener(this);
			adBuilder.setPositiveButton(android.R.string.ok, okListener);
			final Audio85719DialogCancelListener cancelListener = new Audio85719DialogCancelListener(
					this);
			adBuilder.setOnCancelListener(cancelListener);
			dialog = adBuilder.create();
			break;

		case DIALOGID_GETTING_TRACK_INFO:
			// Cancelling this dialog is handled by Audio85719CancelTaskListener, which holds this
			// activity.
			final ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			final Audio85719CancelTaskListener taskListener = new Audio85719CancelTaskListener(
					this);
			progress.setOnCancelListener(taskListener);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		final com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets its intent when the menu is built, so its text reflects the
		// track playing at that moment.
		if (shareMenuEnabled) {
			final com.actionbarsherlock.view.MenuItem item = menu
					.findItem(R.id.share);

			if (item != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider) item
						.getActionProvider();

				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only for expandable playlists. If progress was asked for before
		// the menu existed, it is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending) {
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
		// The service is only set to null here, not unbound; onStop unbinds.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		// Stops a running metadata fetch so its callback does not touch this destroyed activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		pendingItem = null;
		audioService = null;

		// Drops the background drawables so the bitmaps are not held after destroy.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view,
			final int position, final long id) {
		// The same offset as the context menu maps the row to a playlist index; a negative result
		// is ignored.
		final int trackIndex = groupOffset + position;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		final int id = item.getItemId();

		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}

			handled = true;
		} else if (id == R.id.refresh) {
			// Saves the scroll position first, because expanding replaces the list and
			// refreshListAdapter restores the position from preferences.
			savePosition();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			startActivity(buildShareIntent());
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			// The shuffle choices leave handled false, so they are also passed to ActionBarHelper
			// and then to the superclass.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			// The repeat choices do nothing and stay unhandled when no playlist is loaded.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			// On this screen, the go-to-current-track choice only shows a toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
		}

		if (!handled) {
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

		// Runs on every pause, so the list position and current track are saved even if the
		// process is killed.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOGID_TRACK_INFO) {
			// Fills each section from the stored trackInfo fields. A section whose text is null or
			// empty has its heading, line and text hidden.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (titleText != null) {
					// A missing title shows a placeholder string instead of hiding the section,
					// unlike the other sections.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						final String text = getString(R.string.track_has_no_title);
						titleText.setText(text);
					}
				}

				final View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					// Show the artist.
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
					// Hide the artist.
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

				final View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					// Show the album.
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
					// Hide the album.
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

				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					// Show the year.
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
					// Hide the year.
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

				final View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					// Show the shoutcast.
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
					// Hide the shoutcast.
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

				final View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				
				final View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					// Show the description.
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// The saved scroll position is restored only when a description is shown.
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Scroll to the saved Y position once the view has
							// been laid out.
							final Audio85719ScrollRunnable runnable = new Audio85719ScrollRunnable(this,
									scrollView);
							// Posted so that trackInfoScrollY is applied after layout; scrolling
							// before layout would have no effect.
							scrollView.post(runnable);
						}
					}
				} else {
					// Hide the description.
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
		} else if (id == DIALOGID_GETTING_TRACK_INFO) {
			// Starts the fetch when the progress dialog opens: stream metadata for live streams,
			// an asset probe for bundled files, and a network probe otherwise. Each ends in
			// showTrackInfo.
			final AudioItem item = pendingItem;

			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (isNewHtml(item.getUri())) {
						// The item and the task are stored in fields so that onDestroy can cancel
						// the task and showTrackInfo can clear both.
						pendingItem = item;
						final Audio85719ItemPlaybackListener listener = new Audio85719ItemPlaybackListener(
								this, item);
						final MetadataFetchTask metadataFetchTask = new MetadataFetchTask(
								listener);
						pendingTask = metadataFetchTask;
						metadataFetchTask.execute(item.getUri());
					} else {
						// The URI failed last time, so empty stream info is shown without fetching
						// again.
						showTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					Audio85719TrackInfoLoadedCallback loadedCallback;
					pendingItem = item;
					loadedCallback = new Audio85719TrackInfoLoadedCallback(
							this, item);

					// Assets are read locally through a file descriptor; any other stored item is
					// probed over the network by its URI.
					if (item.isAsset()) {
						pendingTask = new AssetInfoTask(loadedCallback);
						final String uri = item.getUri();
						// Example: folder "audio" and uri "a.mp3" open "audio/a.mp3"; a null or
						// empty folder opens "a.mp3".
						String folder = playlist != null ? playlist.getFolder() : null;

						// Asset path is "folder/uri", or just the uri when the folder is null or
						// empty.
						if (folder != null && !"".equals(folder)) {
							folder += "/";
						} else {
							folder = "";
						}

						try {
							final AssetFileDescriptor afd = getAssets()
									.openFd(folder + uri);
							final AssetInfoTask apTask = (AssetInfoTask) pendingTask;
							// openFd needs the asset to be stored uncompressed; a compressed asset
							// throws and takes the catch path below.
							apTask.execute(afd);
						} catch (final IOException e) {
							// The asset can't be opened; the pending state is cleared and basic
							// info is shown on a later message loop turn.
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;

							if (handler != null) {
								handler.post(new Audio85719ShowTrackRunnable(
										this, item));
							}
						}
					} else {
						final NetworkInfoTask networkInfoTask = new NetworkInfoTask(
								loadedCallback);
						pendingTask = networkInfoTask;
						networkInfoTask.execute(item.getUri());
					}
				}
			} else {
				// Unable to get held track.
				if (handler != null) {
					// With no pending item, an error runnable is posted instead of starting any
					// task.
					handler.post(new Audio85719TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleModeItem != null) {
			final SubMenu subMenu2 = shuffleModeItem.getSubMenu();

			if (subMenu2 != null) {
				final PlayOrder mode = getPlaylistMode();
				// Any stored mode other than SEQUENTIAL checks the shuffle-on item.
				int id = R.id.shuffle_mode_on;

				if (mode == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				}

				final MenuItem modeItem = subMenu2.findItem(id);

				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);

		if (repeatModeItem != null) {
			final SubMenu subMenu3 = repeatModeItem.getSubMenu();

			if (subMenu3 != null) {
				// Marks the item for the stored repeat mode, falling back to off.
				int id = R.id.repeat_mode_off;
				final RepeatMode mode2 = getRepeatMode();

				switch (mode2) {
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

				final MenuItem modeItem = subMenu3.findItem(id);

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

		// Non-expandable playlists are built in onCreate and need no reload. Otherwise the stored
		// status chooses between expanding again or reloading a saved copy up to a day old.
		if (playlistExpandable) {
			final PlaylistStatus status = Audio85719_PlaylistManager
					.getStatus(this);

			// Example: status EXPANDED expands again from resources, SAVED reloads a saved copy up
			// to 86,400,000 ms old, and any other status does nothing.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore previous ListView position on return.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore previous ListView position on return.
		if (listState != null) {
			// Applied once and then cleared, so later resumes keep the user's current scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags the config-change path; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save list and position on view changed.
		listState = getListView().onSaveInstanceState();
		// The state is also kept in the field, so a later resume without recreation restores this
		// same position.
		outState.putParcelable("listState", listState);

		// Saved only while a fetch is pending; onCreate treats its presence as a reason to force a
		// fresh load.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// Scroll is saved only while the dialog is open, because trackInfoView still exists then.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollViewToSave = trackInfoView.findViewById(R.id.scrollview);

			if (scrollViewToSave != null) {
				trackInfoScrollY = scrollViewToSave.getScrollY();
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

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		playbackMode = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first connection is still pending. onStop
		// clears both flags.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			final Intent intent = new Intent(ACTION_START_AUDIO, null, this,
					AudioService.class);
			intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
					0);
			bindService(intent, startConnection, BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), playerConnection, BIND_AUTO_CREATE);

		// Each receiver field is null after onStop, so every start creates and registers a fresh
		// receiver with its filter.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85719$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio85719$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// These actions are the ones Audio85719$PlaylistManagerReceiver branches on; an action
		// added to one must be added to the other.
		if (playlistReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.Audio85719.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85719.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85719.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85719.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85719.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio85719$PlaylistManagerReceiver(this);

			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		if (cacheReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio85719$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, filter);
		}

		// On the first start audioService is still null here, so the seek bar stays disabled until
		// updatePlayerUi runs again with a connected service.
		updatePlayerUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The list is saved on stop unless the manager is loading, or already saving or expanding,
		// which also saves.
		if (playlistExpandable
				&& !Audio85719_PlaylistManager.isLoadingOrExpanding(this)
				&& !Audio85719_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Disconnect from the service.
		if (serviceConnected) {
			// Receivers are registered in onStart and removed in onStop so they are never
			// registered twice.
			unbindService(startConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (playerReady) {
			// playerReady is cleared together with the unbind, so a later onStop does not unbind
			// again.
			unbindService(playerConnection);
			playerReady = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cleared so the next updatePlayerUi looks up the view again and reloads the title.
		trackTitleView = null;
		seekBar = null;
		// The spinner is cleared because the playlist receiver, which would otherwise hide it on
		// PLAYLIST_EXPANDED, is now unregistered.
		hideProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	private boolean hasTelephony() {
		boolean hasTelephony = false;
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (tm != null) {
			// PHONE_TYPE_NONE means the device has no phone radio, as on Wi-Fi-only tablets.
			hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			// If we can't get this information, allow the user to try to set an
			// audio as ringtone anyway.
			hasTelephony = true;
		}

		return hasTelephony;
	}

	/**
	 * Returns the Intent to use for sharing the current audio, if any.
	 * 
	 * @return The Intent to use for sharing the current audio, if any.
	 */
	private Intent buildShareIntent() {
		String desc = "";

		// An active service supplies the now-playing text; otherwise the playlist's current item
		// is used. Both fall back to "listening to <app title>".
		if (audioService != null && audioService.isTrackLoaded()) {
			final String curStatus = audioService.getTrackTitle();

			// A title equal to the no_track string counts as no title.
			if (curStatus != null && curStatus.length() > 0
					&& !curStatus.equals(getString(R.string.no_track))) {
				desc = getString(R.string.listening_to,
						curStatus);
			}

			// The URI is added only when the current item allows sharing it, after the title when
			// there is one.
			final AudioItem contextItem = audioService.getCurrentItem();

			if (contextItem != null && contextItem.shouldShareUri()) {
				if (desc.length() > 0) {
					desc += " ";
				}

				desc += contextItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Reached only when the service has no loaded track and the list has a current index;
			// index -1 falls through to the app title text.
			final AudioItem item = playlist.getCurrentItem();
			desc = buildNowPlayingText(item);
		}

		if (desc.length() == 0) {
			desc = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
					themeIndex));
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		return intent;
	}

	/**
	 * If the refresh item isn't made yet, the request is kept in progressPending and
	 * onCreateOptionsMenu applies it.
	 */
	private void showProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Hides the refresh progress indicator.
	 */
	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		// progressPending is cleared even when there is no menu, so a deferred spinner is dropped
		// too.
		progressPending = false;
	}

	private String getRingtoneTypeName(final int type) {
		String name = null;

		switch (type) {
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
			// Only the three RingtoneManager types used by the context menu are accepted.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	final void updatePlayerUi() {
		// Looked up on every call, because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// The seek bar works only for this playlist's playback. A position or duration of -1
			// shows 0:00.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				// The duration becomes the seek bar's maximum, so progress is in the same unit as
				// getCurrentPosition.
				if (audioService.isTrackLoaded()) {
					// Set the seek bar size, progress, and max.
					seekBar.setMax(audioService.getDuration());

					// The title is read from the service only when the cached view was cleared, as
					// onStop and playTrack do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}

					// Example: position 60 against a maximum of 180 puts the thumb a third of the
					// way along; a position of -1 resets it to the start.
					int position = audioService.getCurrentPosition();

					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter
								.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					final int duration = audioService.getDuration();

					if (duration != -1) {
						setTotalTime(TimeFormatter
								.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {
						final int oneSec = 1000;
						// The first progress tick runs after one second, then progressRunnable
						// keeps ticking.
						seekBar.postDelayed(progressRunnable, oneSec);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new Audio85719PlaybackSeekListener(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			}else
			{
				// When the service is unbound or plays another list, the bar is disabled but keeps
				// its last progress.
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(final String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final void setCurrentTime(final String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Saves the playlist through the playlist manager.
	 */
	final void savePlaylist() {
		final Intent saveIntent = new Intent(
				"com.braladex.fullholybibleniv.Audio85719.PlaylistManager.action.SAVE",
				null, this, Audio85719_PlaylistManager.class);
		saveIntent
		.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85719_playlist.json");
		// The manager service reads the list through this static handoff, so it must be set before
		// the intent is sent.
		Audio85719_PlaylistManager.setCurrentPlaylist(playlist);
		// The manager answers with PLAYLIST_SAVED, which the receiver ignores.
		startService(saveIntent);
	}

	final void expandPlaylist() {
		// The action is set here and the component below, so the manager service is the only
		// target.
		final Intent expandIntent = new Intent(
				"com.braladex.fullholybibleniv.Audio85719.PlaylistManager.action.EXPAND");
		final Context context = getApplicationContext();
		expandIntent.setClass(context, Audio85719_PlaylistManager.class);
		// An empty list with only the path and modes; the manager fills it from the resource
		// arrays and saves it afterward.
		final Playlist newList = new PlaylistExpander(this)
				.setName(PLAYLIST_FILE)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(this.getClass().getName()).build();

		// The null check covers build producing no list; the else path keeps the old list and only
		// refreshes the adapter.
		if (newList != null) {
			// The manager reads the list from this static slot, so this replaces any list a
			// previous save or expand left there.
			Audio85719_PlaylistManager.setCurrentPlaylist(newList);
			expandIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
							R.array.Audio85719_track_files);
			expandIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio85719_track_titles);
			expandIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio85719_track_descriptions);
			expandIntent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio85719_track_types);
			expandIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
							"Audio85719_playlist.json");
			expandIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(expandIntent);
			// The receiver hides the spinner again on PLAYLIST_EXPANDED or on an ERROR_EXPANDING
			// status.
			showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	final boolean isPlayingThisPlaylist() {
		boolean playingThisPlaylist = false;

		// False when either side is missing; otherwise the lists are compared with isSamePlaylist
		// rather than by identity.
		if (audioService != null && playlist != null) {
			playingThisPlaylist = playlist.isSamePlaylist(audioService
					.getPlaylist());
		}

		return playingThisPlaylist;
	}

	final void setTrackTitle(final String text) {
		// statusText is updated even when the view is missing, so the title still survives
		// recreation.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences settings = getSharedPreferences(AUDIOPREF,
				MODE_PRIVATE);

		if (settings != null) {
			// OFF is the default when nothing has been stored.
			String typeName = RepeatMode.OFF.name();
			typeName = settings.getString(REPEAT_MODE_PREF, typeName);
			// valueOf throws on an unknown stored name. With preferences available, mode is never
			// null, so the playlist and service fallbacks are not reached.
			mode = RepeatMode.valueOf(typeName);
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

	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		final SharedPreferences settings = getSharedPreferences(AUDIOPREF,
				MODE_PRIVATE);

		if (settings != null) {
			// SEQUENTIAL is the default when nothing has been stored.
			String typeName = PlayOrder.SEQUENTIAL.name();
			typeName = settings.getString(PLAYLIST_MODE_PREF, typeName);
			// Like getRepeatMode, an unrecognised stored name throws instead of falling back.
			mode = PlayOrder.valueOf(typeName);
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

	private void savePosition() {
		// Save position on exit by getting the top list entry.
		final int index = getListView().getFirstVisiblePosition();
		// Example: if row 12 is the first visible row and is scrolled up by 30 pixels, index 12
		// and top -30 are saved, and setSelectionFromTop(12, -30) puts it back.
		final View view = getListView().getChildAt(0);
		// The offset of the first visible row keeps a partly scrolled row in place when the
		// position is restored.
		final int top = view == null ? 0 : view.getTop();

		final SharedPreferences pref = getPreferences(MODE_PRIVATE);

		if (pref != null) {
			final SharedPreferences.Editor edit = pref.edit();

			if (edit != null) {
				edit.putInt(LIST_INDEX_KEY, index);
				edit.putInt(LIST_TOP_KEY, top);

				if (playlist != null) {
					// The playlist's state name and current index are stored next to the scroll
					// position.
					edit.putString(PLAYER_STATE_KEY, playlist.getState().name());
					edit.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
				}

				edit.commit();
			}
		}
	}

	void playTrack(final int trackIndex) {
		if (playlist != null) {
			// Tell the playlist where to start.
			playlist.setCurrentIndex(trackIndex);
		}

		// The adapter is indexed by trackIndex with no groupOffset, so the two must match for the
		// lookup to be right.
		final AudioItem item = (AudioItem) getListAdapter().getItem(
				trackIndex);

		// The playlist's current index was moved before this check, so it changes even when no
		// item is found.
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				// Auto-resume is turned off before the play intent, as the pause and stop context
				// choices also do.
				audioService.setAutoResume(false);

				// create the intent from the AudioService
				final Intent audioIntent = new Intent(
						audioService.getPlayAction(), null, this,
						audioService.getClass());
				audioIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX",
						trackIndex);

				// send the intent to the AudioService
				startService(audioIntent);
				trackTitleView = null;

				// If the service is not bound yet, it is bound now, and the UI updates when the
				// connection arrives.
				if (!serviceConnected) {
					// We're not connected, so connect.
					bindRequested = true;
					// The bind reuses the play intent, so its action and track index go with it.
					bindService(audioIntent, startConnection, BIND_AUTO_CREATE);
				} else {
					updatePlayerUi();
				}
			}
		}
	}

	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			// A single Toast is reused so quick toggles replace its text instead of stacking
			// toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Fills the track info fields from the item and, when present, the
	 * stream metadata.
	 */
	void setTrackInfo(final AudioItem item, final TrackInfo2 info) {
		// Only a real stream result adds the stream title and the listener and bitrate lines. The
		// empty result leaves the station lines blank.
		if (info != null && info != TrackInfo2.empty()) {
			final String lineSeparator = System.getProperty("line.separator");

			// Example: item title "Station" with song title "Song" gives "Station", two line
			// separators, then "Song".
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// A status of 0 shows offline and any other value shows online; the listener counts
			// and the bitrate follow, one line each.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always emptied, so onPrepareDialog hides those sections for
		// every track.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending request and shows the track info on the UI thread.
	 */
	void showTrackInfo(final AudioItem item, final TrackInfo2 info) {
		pendingTask = null;
		pendingItem = null;

		if (handler != null) {
			// The runnable gets the item and the info directly, because the pending fields are
			// already cleared.
			handler.post(new Audio85719TrackReadyRunnable(this, item, info));
		}
	}

	boolean isCached(final String uri) {
		// Needs a bound cache service; without one the answer is false even when the file exists.
		return audioCache != null && uri != null && uri.length() > 0
				&& new File(audioCache.getFilePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the service, keeping the service's
	 * current track selected when it is part of the new list.
	 */
	void syncServicePlaylist(final Playlist newList) {
		// When the service is playing another list, which is not equal to this one and not the
		// same list as newList, the method returns with no change. Otherwise the service's track
		// is found in newList, by item first and then by URI, and selected.
		if (audioService != null && newList != null) {
			final Playlist serviceList = audioService.getPlaylist();

			if (serviceList != null) {
				// When the service already holds this screen's own list instance, the index search
				// is skipped, but the service's state is still copied.
				if (!serviceList.isSameInstance(playlist)) {
					if (!serviceList.isSamePlaylist(newList)) {
						return;
					}

					int current = serviceList.getCurrentIndex();

					// Example: the service is at index 3 and item 3 of newList is the same track,
					// so 3 is kept; after a reorder, the track is looked up by item and then by
					// URI.
					if (current == -1
							|| !AudioItem.isSame(newList.getItem(current),
									audioService.getCurrentItem())) {
						final AudioItem serviceTrack = audioService.getCurrentItem();

						if (serviceTrack != null) {
							current = newList.indexOf(serviceTrack);

							if (current == -1) {
								current = newList.indexOf(serviceTrack.getUri());
							}
						} else {
							current = -1;
						}
					}

					// An index of -1, or one outside newList, leaves newList's own current index
					// unchanged.
					if (newList.isValidIndex(current)) {
						newList.setCurrentIndex(current);
					}
				}

				// Copying the state makes the new list report the same playing or paused state as
				// the service.
				newList.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newList);
			audioService.updatePlaylist();
		}
	}

	void stopProgressTimer() {
		// Does nothing before the current time view is found, because stopping must also make that
		// view visible again.
		if (progressTimer != null && timeCurrentView != null) {
			progressTimer.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void resetProgress() {
		// Looks the seek bar up again when onStop has cleared the field.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}

		if (seekBar != null) {
			seekBar.setProgress(0);
		}

		setCurrentTime("0:00");
	}

	void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	void updateModeIndicators() {
		// Both icons are set from the stored preferences rather than from the playlist, so they
		// match what getPlaylistMode and getRepeatMode return.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
}
