/*
 * Runs a track list screen for one fixed set of audio tracks: it builds or loads a Playlist, shows
 * it through a PlaylistAdapter, and drives playback by sending intents to the bound AudioService.
 * An expandable playlist is loaded, expanded or saved by Audio85700_PlaylistManager, which gets
 * and returns it through a static current-playlist slot and reports by broadcasts caught by the
 * receiver classes. Shuffle and repeat modes live in shared preferences and are pushed to both the
 * local and the service playlist. onStart binds services and registers receivers; onStop saves,
 * unbinds and unregisters them.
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
 * Shows a list of tracks that can be played.
 */
public class Audio85700 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sPlayingList = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar home icon acts as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private Audio85700$PlaylistManagerReceiver playbackReceiver;
	private CacheSyncTask7 syncTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState only while that
	 * dialog is shown.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown by track info dialog 2; applyTrackInfo fills them and they are saved and
	 * restored with the instance state so the dialog survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; non-null means a fetch is under way, and it is saved as
	 * GettingTrackInfo so onCreate can tell.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running fetch task, cancelled in onDestroy and cleared once its result is posted.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * URL for which no further metadata lookup is made.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resources allow expansion; it decides whether a refresh action exists
	 * and whether onStop and onRestart talk to the playlist manager.
	 */
	private boolean mPlaylistIsExpandable;
	/**
	 * When set, updateListAdapter starts track 0 if the service is idle or paused on another
	 * playlist, then clears it.
	 */
	boolean mPlaylistNeedsReload;
	/**
	 * Set while the instance is retained for a configuration change and
	 * cleared when the activity is paused.
	 */
	private boolean inForeground;
	/**
	 * Remember the list state so it can be restored in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item, or null when the menu has no refresh action or has not been built yet.
	 */
	private MenuItem mRefreshItem;
	/**
	 * Records a spinner request that arrived before the menu existed; onCreateOptionsMenu replays
	 * it.
	 */
	private boolean mStartProgressWhenReady;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
	 */
	private boolean mNeedRefreshAction;
	/**
	 * True while the track info dialog is up; it gates filling that dialog in onPrepareDialog and
	 * saving its scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes; nothing here assigns it, so it stays zero.
	 */
	private int listOffset;
	/**
	 * Playlist to use with audio service
	 */
	Playlist mPlaylist;
	CacheSyncTask7 listUpdater;
	/**
	 * the SeekBar that displays the playback position in the song and lets the
	 * user select a playback position.
	 */
	SeekBar mSeekBar;
	/**
	 * Displays the current time at the player's current position.
	 */
	TextView mCurrentTimeView;
	boolean blinkOn = false;
	/**
	 * Displays the total time of the selected track.
	 */
	private TextView mTotalTimeView;
	private TextView mTrackTitleView;
	private ImageView mAlbumArtView;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	/**
	 * Last text given to setTrackTitle, kept even if the title view is missing; the receivers
	 * compare it with the no_track string and it is saved across recreation.
	 */
	String mStatusText;
	/**
	 * AudioService performs audio playback. It must be bound before
	 * performing playback actions.
	 */
	AudioService audioService;
	private Audio85700$AudioServiceReceiver audioServiceReceiver;
	/**
	 * True while the cache service connection is held; onStop unbinds that connection only then.
	 */
	boolean mReady;
	/**
	 * Bound cache service or null; several context actions fall back to starting the service with
	 * an intent when it is null.
	 */
	AudioCacheService audioCacheService;
	private Audio85700$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85700$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it once.
	 */
	int mThemeId = -1;
	/**
	 * Refreshed from the podcast preferences on every onStart.
	 */
	private PlayerType mPlayerType = PlayerType.STREAM;
	/**
	 * One toast is reused so a new status message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast mStatusToast = null;
	/**
	 * true if this activity is bound to a service. This should be true
	 * immediately after calling bindService and false immediately after
	 * calling unbindService.
	 */
	boolean mBound = false;
	/**
	 * Remembers if a bind request has been made and a connection should
	 * be established as soon as it is available.
	 */
	private boolean mBindRequested = false;
	/**
	 * True if the current track may be used as a ringtone.
	 */
	private boolean mRingtoneAllowed = true;
	/**
	 * True if the current track may be used as a notification sound.
	 */
	private boolean mNotificationAllowed = true;
	/**
	 * True if the current track may be used as an alarm sound.
	 */
	private boolean mAlarmAllowed = true;
	/**
	 * True if the current track may be shared via a context menu item.
	 */
	private boolean mShareContextAllowed = true;
	/**
	 * True if the current track may be shared using a menu item.
	 */
	private boolean mShareMenuAllowed = true;
	boolean mStopServiceOnFinish = false;
	/**
	 * Created with the activity, so posted runnables for track info results and error toasts run
	 * on the main thread.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Screen rotation recorded in onCreate; -1 until then.
	 */
	private int mDisplayRotation = -1;
	/**
	 * Our connection to the playback service
	 */
	private ServiceConnection mPlaybackConnection = new PlaybackConnection(this);
	/**
	 * Our connection to the AudioCacheService
	 */
	private ServiceConnection mAudioCacheServiceConnection = new SecondaryCacheConnection(this);
	/**
	 * Started while playback is paused and stopped in the other handled states, after which
	 * stopProgress forces the current-time text visible.
	 */
	ProgressIndicator progress = new ProgressIndicator(new SecondaryVisibilityToggle(this));
	/**
	 * Updates the seek bar position every second.
	 */
	Runnable seekBarUpdater = new SecondaryProgressUpdater2(this);

	/**
	 * Used by the service receiver for seek positions; updateSeekBar calls the same formatter
	 * directly.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds share text for an item: the title, then artist, album and year in parentheses
	 * skipping empty parts, then the URI if the item allows sharing it. For title "Song", no
	 * artist, album "Live" and year "1999" the inner text is "Song (Live, 1999)". An item without
	 * a title falls back to its URI with no suffix, and a null item to an empty string, before
	 * listening_to wraps the result.
	 */
	private String buildNowPlayingText(AudioItem album) {
		String trackTitle;
		if (album != null) {
			trackTitle = album.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String artist = album.getArtist();
				String albumTitle = album.getAlbum();
				String year = album.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = albumTitle != null && albumTitle.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Parentheses are added only when at least one of the three parts is non-empty.
				if (hasArtist || hasAlbum || hasYear) {
					String tmp = trackTitle;
					tmp += " (";
					if (hasArtist) {
						tmp += artist;
						if (hasAlbum) {
							tmp += ", " + albumTitle;
						}
						if (hasYear) {
							tmp += ", " + year;
						}
					} else if (hasAlbum) {
						tmp += albumTitle;
						if (hasYear) {
							tmp += ", " + year;
						}
					} else if (hasYear) {
						tmp += year;
					}
					tmp += ")";
					trackTitle = tmp;
				}
				if (album.shouldShareUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}
					trackTitle += album.getUri();
				}
			} else {
				String url = album.getUri();
				if (url != null && url.length() > 0) {
					trackTitle = album.getUri();
				} else {
					trackTitle = "";
				}
			}
		} else {
			trackTitle = "";
		}
		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones, the device has a phone radio; the first
	 * failure shows a toast and returns. On success the ringtone service does the work and reports
	 * by broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int type) {
		// Make sure the external storage is available
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			// ringtoneTypeName throws for any type other than the three RingtoneManager constants,
			// so only those may be passed in.
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			return;
		}

		if (mPlaylist != null) {
			AudioItem item = mPlaylist.isValidIndex(position) ? mPlaylist.getItem(position) : null;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					return;
				}
				// Only ringtones need telephony; notification and alarm sounds are still allowed
				// on devices without a phone radio.
				if (!isCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
				intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist, which answers with
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. maxAge is in milliseconds, so 86400000 allows a file
	 * up to one day old; onCreate passes 0 while track info is being restored.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.action.LOAD", null, this,
				Audio85700_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85700_playlist.json");
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise only swaps its playlist, so the list keeps
	 * one adapter across reloads; a null list view makes the whole method do nothing.
	 */
	private void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio85700));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(mPlaylist);
				}
			}
			// Restore the position of the list view
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				// listIndex and listTop are written by savePosition; both default to 0, which
				// shows the top of the list.
				int index = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// && binds tighter than ||, so an idle service starts track 0 even if it holds this
			// playlist, while a paused one does so only on a different playlist.
			if (mPlaylistNeedsReload && mPlaylist != null && audioService != null) {
				boolean playingSame = mPlaylist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isPaused() && !playingSame) {
					playTrack(0);
				}
				// Cleared only when the playlist and service are both present, so otherwise the
				// request waits for a later call.
				mPlaylistNeedsReload = false;
			}
		}
	}

	static void refreshList(Audio85700 audio, ListView listView) {
		audio.updateListAdapter(listView);
	}

	/**
	 * Copies the fetched track information into the fields shown by the
	 * track info dialog.
	 */
	static void applyTrackInfo(Audio85700 audio, AudioItem item, TrackInfo2 info) {
		// The comparison with TrackInfo2.empty() is by reference, so only that shared instance
		// counts as no info. With a song title of "Hymn", the title becomes the item title, a
		// blank line, then "Hymn".
		if (info != null && info != TrackInfo2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline depending on a non-zero status, then current and
			// unique listeners, peak, maximum and bitrate, each through its own format string.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those sections and
		// only title, stream data and description can show.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	private void showTrackInfo(AudioItem item, TrackInfo2 info) {
		// Task and item are cleared first so a later onSaveInstanceState no longer records a
		// running fetch, then the result is posted to the main thread for display.
		trackInfoTask = null;
		trackInfoItem = null;
		if (mHandler != null) {
			mHandler.post(new SecondaryPlayRunnable(this, item, info));
		}
	}

	/**
	 * Updates the display of the current shuffle mode.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies an order to both playlists, stores it under PLAYLIST_MODE and toasts the text when
	 * non-empty; menu choices pass null to stay silent.
	 */
	private void setPlaylistMode(PlayOrder mode, String text) {
		if (mPlaylist != null) {
			mPlaylist.setPlayOrder(mode);
			// Choosing SHUFFLE reshuffles every time, even if shuffle was already on.
			if (mode == PlayOrder.SHUFFLE) {
				mPlaylist.shuffle();
			}
		}
		// The service may hold a different Playlist object from mPlaylist, so it is updated
		// separately.
		Playlist playlist = audioService != null ? audioService.getPlaylist() : null;
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			// Shuffle the service's playlist only if it doesn't share items with this one
			if (mode == PlayOrder.SHUFFLE && (mPlaylist != null ? !playlist.hasSameOrder(mPlaylist) : true)) {
				playlist.shuffle();
			}
		}
		updateShuffleIndicator(mode);

		SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes before returning, so a getPlaylistMode call right after sees the
				// new value.
				editor.commit();
			}
		}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Updates the display of the current repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike the play order, repeat mode is set on the service itself rather than on its playlist;
	 * it is also set on mPlaylist, stored under REPEAT_MODE and toasted when text is non-empty.
	 */
	private void setRepeatMode(RepeatMode mode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (mPlaylist != null) {
			mPlaylist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Exactly one of play and pause is visible. showPlay is true unless force is set and the
	 * service is playing this playlist: force false shows play, force true while this playlist
	 * plays shows pause. Both buttons are looked up lazily if not found before.
	 */
	private void updatePlayPauseButtons(boolean force) {
		boolean showPlay = !force || !isPlayingPlaylist();

		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);
		}
		if (mPlayButton != null) {
			if (showPlay) {
				mPlayButton.setVisibility(View.VISIBLE);
			} else {
				mPlayButton.setVisibility(View.GONE);
			}
		}

		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (mPauseButton != null) {
			if (showPlay) {
				mPauseButton.setVisibility(View.GONE);
			} else {
				mPauseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	static boolean isPlayingList() {
		return true;
	}

	/**
	 * True only with a bound cache service and a non-empty URL whose cache file exists; each call
	 * checks the file system.
	 */
	static boolean isCached(Audio85700 audio, String url) {
		return audio.audioCacheService != null && url != null && url.length() > 0
				&& new File(audio.audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Returns true if metadata should be retrieved for the given location.
	 */
	private boolean needsMetadata(String location) {
		return location != null && !location.equals(lastBadHtml);
	}

	/**
	 * Selects position in the local playlist, then, when the adapter has an item there and the
	 * service is bound, hands the playlist over and sends a play intent with TRACK_INDEX.
	 */
	void playTrack(int position) {
		if (mPlaylist != null) {
			mPlaylist.setCurrentIndex(position);
		}

		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(mPlaylist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", position);
			startService(intent);

			// Dropping the cached title view makes the next updateSeekBar copy the service's track
			// title into it.
			mTrackTitleView = null;

			// If the connection is not up yet the same intent binds it; otherwise the seek bar is
			// refreshed at once.
			if (!mBound) {
				mBindRequested = true;
				bindService(intent, mPlaybackConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	static void postTrackInfo(Audio85700 audio, AudioItem item, TrackInfo2 info) {
		audio.showTrackInfo(item, info);
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track selected when the playlists match.
	 */
	static void swapPlaylist(Audio85700 audio, Playlist playlist) {
		// Nothing happens without a bound service and a playlist. When the service has no
		// playlist, the new one is handed over with no index or state copied.
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// If the service already holds the activity's current playlist object, its index
				// is kept as is and no search runs.
				if (!servicePlaylist.isSameInstance(audio.mPlaylist)) {
					// A service playing an unrelated playlist keeps it, with its state and index
					// untouched.
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					// When the service's current index is -1 or in the new list points at another
					// item, the index is found again in the new list by item and then by URL. A
					// result of -1 or out of range leaves the new playlist's index unchanged.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(playlist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1) {
								index = playlist.indexOf(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Copied so the new playlist carries the service's current PlaybackState.
				playlist.setPlaybackState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.updatePlaylist();
		}
	}

	static void setPlayPauseButtons(Audio85700 audio, boolean force) {
		audio.updatePlayPauseButtons(force);
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (mStatusToast == null) {
				mStatusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (mStatusToast != null) {
				mStatusToast.setText(text);
				mStatusToast.show();
			}
		}
	}

	static boolean isPositionLogEnabled() {
		return false;
	}

	static boolean shouldFetchMetadata(Audio85700 audio, String location) {
		return audio.needsMetadata(location);
	}

	private String ringtoneTypeName(int type) {
		String name;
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Sets the text for the total playback time, like "0:37" or "1:04".
	 */
	private void setTotalTimeText(String text) {
		if (mTotalTimeView == null) {
			mTotalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (mTotalTimeView != null) {
			mTotalTimeView.setText(text);
		}
	}

	static boolean isNowPlayingTextEnabled() {
		return true;
	}

	/**
	 * Returns the reset value so callers can use it directly.
	 */
	static int resetTrackInfoScroll(Audio85700 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTimeText(String text) {
		if (mCurrentTimeView == null) {
			mCurrentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (mCurrentTimeView != null) {
			mCurrentTimeView.setText(text);
		}
	}

	static boolean isCacheLogEnabled() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio85700 audio) {
		audio.trackInfoItem = null;
		return null;
	}

	/**
	 * Builds an empty named playlist with the stored modes, publishes it through the manager's
	 * static slot, and asks the manager to fill it from the four resource arrays and save it to
	 * the JSON file. The refresh spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio85700_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this)
			.setName("Audio85700/playlist_513932_530702_85700")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();

		if (playlist != null) {
			// The playlist travels through this static slot rather than the intent, so it is set
			// before the service is started.
			Audio85700_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85700_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85700_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85700_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85700_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85700_playlist.json");
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// With no playlist built, the user is told and the list is refreshed with whatever
			// mPlaylist already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Sets the track title text. During playback, the track title is
	 * updated when each new track is loaded.
	 */
	final void setTrackTitle(String text) {
		// Stored first so the text survives when the view is missing and can be saved with the
		// instance state.
		mStatusText = text;
		if (mTrackTitleView == null) {
			mTrackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (mTrackTitleView != null) {
			mTrackTitleView.setText(text);
		}
	}

	static TrackInfoTask clearTrackInfoTask(Audio85700 audio) {
		audio.trackInfoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE with OFF as the default, so the preference wins over any playlist or
	 * service value; valueOf throws if the stored name matches no constant. The playlist, service
	 * and OFF fallbacks run only if getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (mPlaylist != null) {
				repeatMode = mPlaylist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;

		SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (mPlaylist != null) {
				playOrder = mPlaylist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Saves the first visible row and its top offset for updateListAdapter; if row 5 is first and
	 * scrolled up by 30 pixels, listIndex is 5 and listTop is -30. With no child views the top is
	 * 0. The playlist's state and current index are stored alongside.
	 */
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (mPlaylist != null) {
					editor.putString("playerState", mPlaylist.getState().name());
					editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns true if the service is playing this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && mPlaylist != null &&
				mPlaylist.matches(audioService.getPlaylist());
	}

	static void stopProgress(Audio85700 audio) {
		// Acts only once the current-time view has been looked up; then it stops the indicator and
		// forces that view visible.
		if (audio.progress != null && audio.mCurrentTimeView != null) {
			audio.progress.stop();
			audio.mCurrentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isCellularPhone() {
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means no radio.
		TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Returns an intent for sharing the current track.
	 */
	private Intent createShareIntent() {
		// Text comes from the first source that yields something: the service's loaded track title
		// plus the URI when allowed, else the playlist's current item, else the app title inside
		// listening_to.
		String listeningToText = "";
		if (audioService != null && audioService.isTrackLoaded()) {
			String trackName = audioService.getTrackTitle();
			// The no_track placeholder is not a real title, so it is never shared.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				listeningToText = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (listeningToText.length() > 0) {
					listeningToText += " ";
				}
				listeningToText += item.getUri();
			}
		} else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
			listeningToText = buildNowPlayingText(mPlaylist.getCurrentItem());
		}

		if (listeningToText.length() == 0) {
			listeningToText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, mThemeId));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, listeningToText);
		return sendIntent;
	}

	/**
	 * Shows an indeterminate spinner in place of the refresh item; before the menu exists the
	 * request is remembered and onCreateOptionsMenu shows it.
	 */
	private void showRefreshProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			mStartProgressWhenReady = false;
		} else {
			mStartProgressWhenReady = true;
		}
	}

	static void resetSeekBar(Audio85700 audio) {
		if (audio.mSeekBar == null) {
			audio.mSeekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.mSeekBar != null) {
			audio.mSeekBar.setProgress(0);
		}
		audio.setCurrentTimeText("0:00");
	}

	final void hideRefreshProgress() {
		if (mRefreshItem != null) {
			mRefreshItem.setActionView(null);
		}
		// Also drops a deferred request, so the spinner does not appear later when the menu is
		// built.
		mStartProgressWhenReady = false;
	}

	/**
	 * The seek bar is looked up on every call because onStop clears it. Only while the service
	 * plays this playlist is it enabled and synced: the max is the track duration, progress and
	 * times come from the service, and a -1 position or duration shows 0:00.
	 */
	final void updateSeekBar() {
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				mSeekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					mSeekBar.setMax(audioService.getDuration());

					if (mTrackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}

					int position = audioService.getCurrentPosition();
					if (position != -1) {
						mSeekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						mSeekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						// Keep updating the seek bar while playing
						mSeekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					mSeekBar.setProgress(0);
				}

				mSeekBar.setOnSeekBarChangeListener(new SecondarySeekBarListener(this));
				// Passing isPlaying as force shows pause while playing and play otherwise.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Text views still show the last values
				mSeekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Asks the manager to write mPlaylist to the JSON file; success comes back as PLAYLIST_SAVED,
	 * which the receiver ignores.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.action.SAVE", null, this,
				Audio85700_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85700_playlist.json");
		// Pass the current playlist to the service
		Audio85700_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(intent);
	}

	static void startProgress(Audio85700 audio) {
		if (audio.progress != null) {
			audio.progress.start();
		}
	}

	static void updateIndicators(Audio85700 audio) {
		// Both indicators follow the stored preferences, not the playlist fields.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio85700 audio) {
		audio.playTrack(0);
	}

	static boolean clearPlaylistNeedsReload(Audio85700 audio) {
		audio.mPlaylistNeedsReload = false;
		return false;
	}

	static CacheSyncTask7 clearListUpdater(Audio85700 audio) {
		audio.listUpdater = null;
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

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				// Play resends the local playlist with its current index, or 0 without a playlist;
				// with no bound service the press does nothing.
				if (audioService != null) {
					audioService.setPlaylist(mPlaylist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is not playing this playlist, prev and next only move this
				// list's selection and redraw it; nothing starts playing.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (mPlaylist != null) {
						mPlaylist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (mPlaylist != null) {
						mPlaylist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so the next press turns shuffle
				// off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Each press cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// naming the new mode.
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
		// The item id carries the adapter position given to menu.add and the group id carries the
		// action; an id of -1 leaves the item to the superclass.
		int position = item.getItemId();
		boolean handled = position != -1;
		if (handled) {
			// listOffset turns the row position into a playlist index.
			position += listOffset;
			int type = item.getGroupId();
			switch (type) {
			case 1:
				// Ringtone
				if (mRingtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Notification sound
				if (mNotificationAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Alarm sound
				if (mAlarmAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share...
				if (mShareContextAllowed) {
					Intent sendIntent = null;
					if (mPlaylist != null) {
						AudioItem mediaItem = mPlaylist.getItem(position);
						if (mediaItem != null) {
							String text = buildNowPlayingText(mediaItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, mThemeId));
							}

							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			// Only the item is recorded here; showDialog(3) shows the progress dialog and
			// onPrepareDialog starts the fetch for trackInfoItem.
			case 6:
				// Track info
				if (mPlaylist != null) {
					AudioItem mediaItem = mPlaylist.getItem(position);
					if (mediaItem != null) {
						trackInfoItem = mediaItem;
						showDialog(3);
					}
				}
				break;
			// Only cacheable, non-live items are downloaded. A bound cache service is called
			// directly; otherwise the service is started with AUTOPLAY true and
			// AudioCacheServiceReceiver plays the track when the download or cache hit is
			// broadcast.
			case 11:
				// Cache and play
				if (mPlaylist != null) {
					AudioItem mediaItem = mPlaylist.getItem(position);
					if (mediaItem != null && mediaItem.isCacheable() && !mediaItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(mediaItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", mediaItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			// Same as the previous case, but the intent path sets AUTOPLAY false, so the later
			// broadcast starts nothing.
			case 12:
				// Cache without playing
				if (mPlaylist != null) {
					AudioItem mediaItem = mPlaylist.getItem(position);
					if (mediaItem != null && mediaItem.isCacheable() && !mediaItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(mediaItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", mediaItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; without it the choice is ignored.
			case 13:
				// Cancel download
				if (mPlaylist != null && audioCacheService != null) {
					AudioItem mediaItem = mPlaylist.getItem(position);
					if (mediaItem != null) {
						audioCacheService.cancelDownload(mediaItem.getUri());
					}
				}
				break;
			// Both play choices call playTrack the same way.
			case 14:
				// Play from beginning
				playTrack(position);
				break;
			case 15:
				// Play (resume track)
				playTrack(position);
				break;
			// Pause and stop apply only when the service plays this playlist and the position is
			// its current track, so another track is never interrupted.
			case 16:
				// Pause
				if (audioService != null && mPlaylist != null && mPlaylist.matches(audioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				// Stop
				if (audioService != null && mPlaylist != null && mPlaylist.matches(audioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			// If the track is current in the service, playback seeks to 0 and its saved cache
			// progress is zeroed; otherwise only the saved progress is zeroed, which needs the
			// cache service. The list is redrawn only when something changed.
			case 18:
				// Reset to beginning
				if (audioService != null && mPlaylist != null) {
					boolean dirty = false;
					if (mPlaylist.matches(audioService.getPlaylist()) && mPlaylist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(mPlaylist.getUri(position), 0);
						}
						dirty = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setProgress(mPlaylist.getUri(position), 0);
							dirty = true;
						}
					}
					if (dirty) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy of the item's URI, directly or through a DELETE intent when
			// the cache service is not bound.
			case 19:
				// Delete
				if (mPlaylist != null) {
					AudioItem mediaItem = mPlaylist.getItem(position);
					if (mediaItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(mediaItem.getUri());
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", mediaItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass result straight away.
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The controls layout is inflated into a stub; if inflation yields no view the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A parse failure is swallowed and the title keeps its default colour.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		mPlayButton = (ImageButton) findViewById(R.id.play);
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		mPauseButton = (ImageButton) findViewById(R.id.pause);
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}

		ImageButton button = null;
		button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		if (mThemeId == -1) {
			mThemeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean enable_home = homeUpHelper.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.setupActionBar(actionBar, false, enable_home);
			ActionBarHelper.applyTheme(this, actionBar, mThemeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean gettingTrackInfo;
		// gettingTrackInfo is true when a fetch was under way or the dialog was showing, which
		// changes the maximum age used to load the playlist below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Get the last status text
			mStatusText = savedInstanceState.getString("StatusText");
			if (mStatusText != null) {
				setTrackTitle(mStatusText);
			}

			// Get update progress of action bar refresh button
			mStartProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			// Get whether the action bar should have a refresh button
			mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			// Get whether the playlist may be expanded
			mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}

		mPlaylistNeedsReload = false;
		// When the manager is idle, the playlist is either requested from it or built directly
		// from resources; while it is busy, this instance waits for its broadcast instead.
		if (!Audio85700_PlaylistManager.isLoadingOrExpanding(this)) {
			mPlaylistIsExpandable = Playlist.isExpandable(this, R.array.Audio85700_track_types, R.array.Audio85700_track_files);
			if (mPlaylistIsExpandable) {
				mNeedRefreshAction = true;
				// While track info is being restored any saved playlist may be used
				loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			} else {
				// A non-expandable playlist is built from the four resource arrays with the stored
				// modes and shown at once.
				mPlaylist = new PlaylistExpander(this)
						.setName("Audio85700/playlist_513932_530702_85700")
						.loadFromResources(this, R.array.Audio85700_track_files, R.array.Audio85700_track_titles, R.array.Audio85700_track_descriptions, R.array.Audio85700_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		} else {
			// After recreation the restored flags are kept; only a fresh start recomputes
			// expandability.
			if (savedInstanceState == null) {
				mPlaylistIsExpandable = Playlist.isExpandable(this, R.array.Audio85700_track_types, R.array.Audio85700_track_files);
				mNeedRefreshAction = mPlaylistIsExpandable;
			}
			// An expansion already running keeps its spinner visible across recreation.
			if (Audio85700_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			mDisplayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(
			ContextMenu menu,
			View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterMenuInfo.position;
		// Entries below use the unadjusted adapter position as their id, and onContextItemSelected
		// adds listOffset again.
		position += listOffset;
		if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
			// Create the context menu for the clicked item
			AudioItem item = mPlaylist.getItem(position);
			// Track info is offered only when the row has an item; the other entries are added for
			// any valid index.
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio.
			if (mRingtoneAllowed && isCellularPhone()) {
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (mNotificationAllowed) {
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (mAlarmAllowed) {
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (mShareContextAllowed) {
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 0 is the about box, 2 shows track info and 3 is the cancellable progress shown
		// while info is fetched.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new SecondaryClickListener(this))
					.setOnCancelListener(new SecondaryCancelListener(this))
					.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new SecondaryStopTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (mShareMenuAllowed) {
			// Add sharing functionality
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is fixed when the menu is built, so it reflects the track
					// at that moment.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (mNeedRefreshAction) {
			mRefreshItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now that the refresh item is
			// found.
			if (mStartProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			mRefreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// A fetch still running is cancelled, and references to the service and album art are
		// dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (mAlbumArtView != null) {
			mAlbumArtView.setImageDrawable(null);
			mAlbumArtView.setBackgroundDrawable(null);
			mAlbumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + this.listOffset;
		// Negative indexes are ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// Expand playlist
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// Shuffle choices leave handled false, so ActionBarHelper and the superclass are still
			// asked.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat choices do nothing without a playlist and then fall through to the other
			// handlers.
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (mPlaylist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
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
		// Saves the scroll position that updateListAdapter restores.
		savePosition();
		inForeground = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Content is filled only while showingTrackInfo is set; each of the artist, album,
			// year, stream and description sections is hidden when its text is null or empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				/**
				 * Hide the artist box unless we have some information
				 */
				{
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}
				}
				{
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}
				}
				{
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}
				}
				{
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					}
				}
				{
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so it runs after the new text is laid out.
								scrollView.post(new SecondaryScrollRunnable2(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3, live streams get a metadata fetch unless the URL equals lastBadHtml,
			// which shows empty info at once; other items use an asset task for bundled files or a
			// network task otherwise.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					if (needsMetadata(item.getUri())) {
						trackInfoItem = item;
						MetadataFetchTask fetchTask = new MetadataFetchTask(new SecondaryTrackListener2(this, item));
						trackInfoTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					trackInfoItem = item;
					SecondaryTrackInfoCallback callback = new SecondaryTrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String path = item.getUri();
							// Asset paths are relative to the playlist folder when it has one.
							// While the playlist is still loading no folder is applied.
							String folder = mPlaylist != null ? mPlaylist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							AssetFileDescriptor pfd = getAssets().openFd(path);
							assetTask.execute(new AssetFileDescriptor[] { pfd });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (mHandler != null) {
								mHandler.post(new SecondaryPrepareRunnable(this, item));
							}
						}
					} else {
						NetworkInfoTask networkTask = new NetworkInfoTask(callback);
						trackInfoTask = networkTask;
						networkTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (mHandler != null) {
				// With no item recorded, an error toast is posted.
				mHandler.post(new SecondaryErrorToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The submenu entries matching the stored modes are checked each time the menu is shown.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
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
				MenuItem checkedItem = subMenu.findItem(itemId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from stopped, a playlist still marked expanded is expanded again and a saved
		// one is loaded with the one-day limit; other statuses leave it alone.
		if (mPlaylistIsExpandable) {
			PlaylistStatus status = Audio85700_PlaylistManager.readStatus(this);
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
		// Only kept here; onResume hands it to the list view.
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		inForeground = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// GettingTrackInfo is written only while a fetch is running, so onCreate can tell a
		// pending fetch apart.
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while it is showing; otherwise the previous
		// value is not written.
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
		outState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", mPlaylistIsExpandable);
		outState.putString("StatusText", mStatusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), mThemeId);
		mPlayerType = PodcastPreferences.getPlayerType(this);
		// The playback service is bound once per start; mBindRequested stops a second request
		// while one is pending, including one made by playTrack.
		if (!mBound && !mBindRequested) {
			mBindRequested = true;
			Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(intent, mPlaybackConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start; onStop releases it only when mReady is set.
		bindService(new Intent(this, AudioCacheService.class), mAudioCacheServiceConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is registered only after onStop has cleared it, keeping registrations
		// paired with the unregisters there.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85700$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio85700$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playbackReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playbackReceiver = new Audio85700$PlaylistManagerReceiver(this);
			if (playbackReceiver != null) {
				registerReceiver(playbackReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio85700$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// Syncs the seek bar now; with no service bound yet it is simply disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The expandable playlist is saved on stop unless a load or a save is already running.
		if (mPlaylistIsExpandable && !Audio85700_PlaylistManager.isLoadingOrExpanding(this) && !Audio85700_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}
		// Clearing both flags lets the next onStart bind again.
		if (mBound) {
			unbindService(mPlaybackConnection);
			mBound = false;
			mBindRequested = false;
		}
		if (mReady) {
			unbindService(mAudioCacheServiceConnection);
			mReady = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playbackReceiver != null) {
			unregisterReceiver(playbackReceiver);
			playbackReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again and updateSeekBar copies
		// the service title.
		mTrackTitleView = null;
		mSeekBar = null;
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
