/*
 * Runs an audio player screen that lists a playlist and controls a bound AudioService by sending
 * it start-service intents, then mirrors the service's broadcasts onto the seek bar, title and
 * buttons. The playlist is either built straight from resource arrays or, when its tracks are
 * expandable, obtained through a manager service that loads a saved JSON file or expands the
 * arrays, with a receiver installing the result. onStart binds the services and registers four
 * receivers, and onStop saves, unbinds and unregisters, so the receivers act only between the two.
 * Shuffle and repeat choices live in shared preferences and are pushed into both playlists.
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

@SuppressWarnings("deprecation")
public class Audio85696 extends SherlockListActivity implements
		View.OnClickListener {
	private static boolean sDebugEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar should show home as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * isNewTrackTitle compares a live stream's URI with this value to decide whether stream
	 * metadata must be fetched. It is volatile and is carried across recreation under the
	 * LastBad7Html key.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resources can be expanded through the manager service. onRestart and
	 * onStop then reload or save the playlist through the manager, and the value survives
	 * recreation in the bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next updateListAdapter call that finds both a playlist and a service may start
	 * track 0 and then clears the flag; onCreate resets it to false.
	 */
	boolean needsListRefresh;
	/**
	 * Restored from the bundle; onPrepareDialog fills dialog 2 only while it is set, and onCreate
	 * then loads the saved playlist with a zero maximum age.
	 */
	boolean showingTrackInfo;
	private boolean nonConfigRetained;
	/**
	 * refreshActionNeeded keeps the refresh action in the options menu; refreshProgressPending
	 * records a spinner request made before the menu item existed, so onCreateOptionsMenu can show
	 * it once the menu is built.
	 */
	private boolean refreshActionNeeded, refreshProgressPending;
	/**
	 * Null until onCreateOptionsMenu keeps a refresh item; showRefreshProgress and
	 * hideRefreshProgress change its action view only when it is set.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume, then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to each list position to form the playlist index used by the click and context menu
	 * handlers.
	 */
	private int listOffset;
	/**
	 * updateSeekBar looks this up again on each call and onStop clears it, so receivers null-check
	 * it before use.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setCurrentTimeText; stopTimeBlink does nothing until it has been found.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton, pauseButton;
	/**
	 * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog each time
	 * the dialog is shown.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState only while the dialog
	 * is showing and restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the track info dialog rows; an empty or null value hides that row's heading, line
	 * and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog 3 is fetching. It is set before showDialog(3), saved across
	 * recreation, and cleared by showTrackInfo, by a failed asset open and in onDestroy.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * The running metadata task; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Cleared in onDestroy; the code here checks it for null before use, and the receivers do the
	 * same.
	 */
	AudioService audioService;
	/**
	 * The activity's own playlist. It may be null until loading finishes, and the manager receiver
	 * replaces it when a load or expansion completes.
	 */
	Playlist playlist;
	PlaylistPresenter playlistLoader;
	private Audio85696$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Null while the cache service is not connected; download and delete actions then fall back to
	 * start-service intents, and cancel or progress resets do nothing.
	 */
	AudioCacheService audioCacheService;
	boolean serviceBound;
	/**
	 * serviceBindRequested stops onStart from binding again while a bind is outstanding. onStop
	 * clears both flags only when the audio service was connected.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	private PlayerType playlistMode = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so repeated mode changes replace its text instead of queueing
	 * new toasts.
	 */
	private Toast toast = null;
	/**
	 * -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper.
	 */
	int lastThemeStyle = -1;
	boolean dotVisible = false;
	/**
	 * Created with the constructing thread's looper, so posted runnables run on that thread.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * -1 until onCreate stores the display rotation.
	 */
	private int needsRotationCheck = -1;
	/**
	 * Last text given to setTrackTitleText. Receivers compare it with the no-track string, and it
	 * is saved under StatusText and reapplied in onCreate.
	 */
	String statusText;
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection7(
			this);
	private ServiceConnection cacheServiceConnection = new PlayerCacheServiceConnection(
			this);
	private Audio85696$AudioServiceReceiver audioServiceReceiver;
	private Audio85696$SetRingtoneReceiver ringtoneReceiver;
	private Audio85696$AudioCacheServiceReceiver cacheServiceReceiver;
	private CacheRefreshTask15 loadingTask;
	/**
	 * Drives the blinking current-time display while playback is paused.
	 */
	ProgressIndicator progressUpdater;
	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekBarUpdateTask;

	/**
	 * Both helpers are built here because each receives this activity.
	 */
	public Audio85696() {
		progressUpdater = new ProgressIndicator(new PlayerDotBlinkRunnable(this));
		seekBarUpdateTask = new ProgressTicker(this);
	}

	/**
	 * Builds the share text for one item: the title, then album, artist and year joined by commas
	 * inside parentheses, then the URI when the item allows sharing it. Without a title only the
	 * URI is used. Example: title "T", album "A", no artist, year "Y" gives "T (A, Y)". The result
	 * is then passed as the argument of the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";

		if (item != null) {
			String audioTitle = item.getTitle();
			if (audioTitle != null && audioTitle.length() > 0) {
				// Start with the title of the audio
				nowPlayingText = audioTitle;

				// Append the patron, speaker, and year (if provided) within
				// parentheses
				String patron = item.getAlbum();
				String speaker = item.getArtist();
				String year = item.getYear();

				// A part counts only when non-null and non-empty, so empty fields leave no stray
				// commas or empty parentheses.
				boolean hasPatron = patron != null && patron.length() > 0;
				boolean hasSpeaker = speaker != null && speaker.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasPatron || hasSpeaker || hasYear) {
					nowPlayingText += " (";
					if (hasPatron) {
						nowPlayingText += patron;
						if (hasSpeaker) {
							nowPlayingText += ", " + speaker;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasSpeaker) {
						nowPlayingText += speaker;

						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}

				// The URI goes after any text built so far, separated by one space.
				if (item.shouldShareUri()) {
					// Append the URI of the audio
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			} else {
				// No title, so fall back to the URI
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlayingText = item.getUri();
				}
			}
		}

		// A null item or one without title or URI still goes through the format, with an empty
		// argument.
		return (getString(R.string.listening_to, nowPlayingText));
	}

	/**
	 * Runs its checks in order: mounted external storage, a playlist, an item at the index, not a
	 * live stream, and telephony for type 1. Each failure shows a long toast naming the reason.
	 * When all pass, it hands the item, the playlist folder and the type to SetRingtoneService.
	 * Types 2 and 4 still work on devices without phone service.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();

		// Only the MEDIA_MOUNTED state passes, so read-only media is refused as well.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audio = null;
				if (playlist.isValidIndex(index)) {
					audio = playlist.getItem(index);
				}
				if (audio != null) {
					if (audio.getType().isLiveStream()) {
						// Live streams can't be set as ringtones (or
						// notification sounds or alarm sounds)
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == 1) {
						// No telephony services available to set the tone
						// as a ringtone. (We can still set the tone as a
						// notification or alarm sound.)
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// Start a service to set the ringtone.
						Intent keepIntent = new Intent(this,
								SetRingtoneService.class);
						keepIntent.putExtra(
								"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
								audio);
						keepIntent.putExtra(
								"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						keepIntent.putExtra(
								"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(keepIntent);
					}
				} else {
					// No item at this index
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// Playlist doesn't exist, so it wouldn't be possible to get the
				// item to be set as ringtone
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing the file name and
	 * the maximum age. The manager receiver reacts to the loaded and not-loaded actions, and the
	 * not-loaded case falls back to expandPlaylist.
	 */
	private void loadPlaylistFromFile(long maxAgeMilliseconds) {
		// Start our PlaylistManager service to load the playlist.
		Intent managerIntent = new Intent(
				"com.braladex.fullholybibleniv.Audio85696.PlaylistManager.action.LOAD",
				null, this, Audio85696_PlaylistManager.class);
		managerIntent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85696_playlist.json");
		managerIntent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMilliseconds);
		startService(managerIntent);
	}

	/**
	 * Points the list at the current playlist, creating a PlaylistAdapter the first time and
	 * otherwise swapping the playlist into the existing adapter. It then restores the scroll
	 * position that savePlaylistViewState stored. A null listView skips all of this, including the
	 * needsListRefresh check.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// Update list adapter with current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio85696));
			} else {
				// Set the playlist for the existing adapter.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore scroll position of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Missing keys default to row 0 at offset 0, so a first run opens at the top.
				int firstVisibleItem = prefs.getInt("listIndex",
						0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisibleItem, listTop);
			}

			if (needsListRefresh && playlist != null && audioService != null) {
				// Determine if the active service playlist is the same as the
				// new playlist.
				boolean servicePlaysPlaylist = playlist.matches(audioService
						.getPlaylist());

				// Start playback if the service is preparing, or if it is
				// active with a different playlist.
				if (audioService.isIdle()
						|| audioService.isPaused() && !servicePlaysPlaylist) {
					playTrackAt(0);
				}

				needsListRefresh = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the item and optional stream metadata. With metadata, the
	 * title gets the current song appended after a blank line, and the status block lists online
	 * state, current and unique listeners, peak, maximum and bitrate on separate lines. Without
	 * metadata only the item title is kept and the status block is empty. Artist, album and year
	 * are set empty on both paths, so onPrepareDialog hides those rows.
	 */
	void setTrackInfo(AudioItem item, TrackInfo2 metadata) {
		// The comparison is by reference, so only the very object returned by TrackInfo2.empty()
		// is treated as no metadata.
		if (metadata != null && metadata != TrackInfo2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending task and item first, so a later dialog 3 starts a new fetch, then posts
	 * the display step through mainHandler.
	 */
	void showTrackInfo(AudioItem item, TrackInfo2 metadata) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;

		if (mainHandler != null) {
			mainHandler.post(new PlayerPrepareTrackRunnable(this, item, metadata));
		}
	}

	/**
	 * SEQUENTIAL and any other non-shuffle order both show the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (imageView != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's playlist, shuffling the
	 * activity's playlist when SHUFFLE is chosen. It then updates the indicator, stores the order
	 * name under PLAYLIST_MODE, which getPlaylistMode reads back, and shows the toast if one was
	 * given.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);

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

			// The service playlist is shuffled only when there is no activity playlist or
			// hasSameOrder reports that the two orders differ.
			if (playOrder == PlayOrder.SHUFFLE
					&& (playlist == null || !servicePlaylist
							.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(playOrder);

		SharedPreferences prefs = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously before returning, so the stored order is in place
				// before any toast appears.
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Maps each repeat mode to its indicator icon; unknown modes show the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

		if (imageView != null) {
			switch (repeatMode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the playlist separately, so either may be absent. The
	 * name stored under REPEAT_MODE is what getRepeatMode returns later.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences prefs = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	/**
	 * Pause shows and play hides only when playing is true and the service holds a playlist
	 * matching this one. Otherwise play shows, so another playlist running in the service looks
	 * stopped here. The buttons are looked up lazily and then kept.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isThisPlaylistPlaying = playing && isServicePlayingPlaylist();

		// Set the visibility of the play and pause buttons based on the
		// playback state.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isThisPlaylistPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isThisPlaylistPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a connected cache service, a non-empty URI and an existing file at the path
	 * the service gives for that URI.
	 */
	boolean isAudioCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null value is never new; any other value is new unless it equals lastBadHtml.
	 */
	boolean isNewTrackTitle(String badHtml) {
		boolean isNew = false;

		if (badHtml != null && !badHtml.equals(lastBadHtml)) {
			isNew = true;
		}

		return isNew;
	}

	/**
	 * Marks the index current, hands the playlist to the service and sends the service's play
	 * action with TRACK_INDEX. The item is read through the list adapter, so adapter positions
	 * must match playlist indexes. Nothing is sent when that item or the service is null.
	 */
	void playTrackAt(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem selectedAudio = (AudioItem) getListAdapter().getItem(
				trackIndex);
		if (selectedAudio != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			playIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX",
					trackIndex);
			startService(playIntent);

			// Dropping the cached title view makes the next updateSeekBar look it up and set the
			// title again.
			trackTitleView = null;

			// When not yet connected, the same play intent is used to bind, and
			// serviceBindRequested stops onStart from binding a second time.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(playIntent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				// Set the current title and time on the player view.
				updateSeekBar();
			}
		}
	}

	private void showToast(String text) {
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

	/**
	 * Maps the type codes that setAsRingtone uses to labels: 1 ringtone, 2 notification sound, 4
	 * alarm sound. Any other code throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;

		switch (ringtoneType) {
		case 1:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case 2:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case 4:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return (ringtoneTypeName);
	}

	/**
	 * The view is found lazily, so calls made before the controls exist do nothing.
	 */
	private void setTotalTimeText(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	final void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * Builds a fresh playlist with the stored order and repeat settings and publishes it through
	 * the manager's static current playlist. It then asks the manager to expand it from the four
	 * resource arrays and save the result to the JSON file. The refresh spinner runs until the
	 * receiver sees PLAYLIST_EXPANDED or an expand error.
	 */
	final void expandPlaylist() {
		Intent managerIntent = new Intent(
				"com.braladex.fullholybibleniv.Audio85696.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio85696_PlaylistManager.class);
		Playlist expPlaylist = new PlaylistExpander(this)
				.setName("Audio85696/playlist_513932_530702_85696")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();
		if (expPlaylist != null) {
			// Hand the playlist to the manager service.
			Audio85696_PlaylistManager.setCurrentPlaylist(expPlaylist);

			managerIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
							R.array.Audio85696_track_files);
			managerIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Audio85696_track_titles);
			managerIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio85696_track_descriptions);
			managerIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio85696_track_types);
			managerIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
							"Audio85696_playlist.json");
			managerIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);
			startService(managerIntent);

			showRefreshProgress();
		} else {
			// The playlist couldn't be expanded.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// When building fails, the list is refreshed with whatever playlist the activity
			// already holds.
			updateListAdapter(getListView());
		}
	}

	/**
	 * The text is stored in statusText even when no title view is found, so it can be saved and
	 * reapplied in onCreate.
	 */
	final void setTrackTitleText(String text) {
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Reads REPEAT_MODE, with OFF as the default. valueOf never yields null, so the playlist and
	 * service fallbacks apply only when prefs is null. A stored name that matches no constant
	 * makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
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

		return (repeatMode);
	}

	/**
	 * Same lookup as getRepeatMode but for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;

		// Get the playlist play order from the preferences.
		SharedPreferences prefs = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}

		return (playlistMode);
	}

	/**
	 * Saves the first visible row and its top offset in the activity's own preferences, which
	 * updateListAdapter reads later, along with the playlist's state name and current index. These
	 * preferences are separate from the shared ones that hold the modes. Example: with row 12
	 * first and scrolled 30 pixels above the list top, listIndex is 12 and listTop is -30.
	 */
	private void savePlaylistViewState() {
		int firstVisibleItem = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleItem);
				editor.putInt("listTop", listTop);

				// Save the current playlist play state and index.
				if (playlist != null) {
					editor.putString("playerState", playlist.getState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True when the service exists and holds a playlist that matches this one, whatever its
	 * playback state.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean isServicePlayingPlaylist = false;

		if (audioService != null && playlist != null) {
			if (playlist.matches(audioService.getPlaylist())) {
				isServicePlayingPlaylist = true;
			}
		}

		return (isServicePlayingPlaylist);
	}

	/**
	 * The time view is forced visible after the blink stops, so a paused blink cannot leave it
	 * hidden.
	 */
	void stopTimeBlink() {
		if (progressUpdater != null && currentTimeView != null) {
			progressUpdater.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony manager counts as telephony present; only PHONE_TYPE_NONE reports none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasTelephony = (telephonyManager == null || telephonyManager
				.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

		return (hasTelephony);
	}

	/**
	 * Builds the plain-text share intent. With a track loaded in the service, it uses the service
	 * title (unless that is the no-track text) plus the item URI when shareable. Otherwise it uses
	 * the playlist's current item. When both give nothing, it falls back to listening to the app
	 * title.
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";

		if (audioService != null && audioService.isTrackLoaded()) {
			String audioTitle = audioService.getTrackTitle();
			if (audioTitle != null && audioTitle.length() > 0
					&& !audioTitle.equals(getString(R.string.no_track))) {
				// Start with the title of the audio
				nowPlayingText = getString(R.string.listening_to, audioTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					// Append the URI of the audio
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, lastThemeStyle));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return (shareIntent);
	}

	/**
	 * Before the menu exists, the request is only remembered, and onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Clearing the pending flag here keeps a spinner requested before the menu existed from
	 * appearing later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * Resyncs the seek bar with the service. The bar is enabled only when the service holds this
	 * playlist; its max is the track duration, and progress and both time labels come from the
	 * service, with -1 shown as 0:00. While playing, seekBarUpdateTask is posted for 1000 ms
	 * later. The bar is looked up on each call because onStop clears the field.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isTrackLoaded()) {
					// Max is the length of the audio track.
					seekBar.setMax(audioService.getDuration());

					// Set the title for the header.
					if (trackTitleView == null) {
						// The title is set only when the view reference was dropped, as
						// playTrackAt and onStop do.
						setTrackTitleText(audioService.getTrackTitle());
					}

					// Progress is the current playback position.
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormatter.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						// If the player is playing, prepare a runnable to
						// update the seekbar.
						seekBar.postDelayed(seekBarUpdateTask, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new PlayerProgressSeekListener(
						this));

				// Update the play and pause buttons.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Don't allow any changes, because nothing is playing.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the playlist through the manager's static slot, then starts a save to the same
	 * JSON file that loadPlaylistFromFile reads.
	 */
	final void savePlaylist() {
		// Start our PlaylistManager service to save the playlist.
		Intent managerIntent = new Intent(
				"com.braladex.fullholybibleniv.Audio85696.PlaylistManager.action.SAVE",
				null, this, Audio85696_PlaylistManager.class);
		managerIntent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85696_playlist.json");
		Audio85696_PlaylistManager.setCurrentPlaylist(playlist);
		startService(managerIntent);
	}

	void startTimeBlink() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}

	/**
	 * Both modes come from preferences rather than from the playlist, matching what the toggles
	 * stored.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the superclass handles back, which may finish the
		// activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Play, pause and stop go to the service as start-service intents.
	 * Previous and next go to the service only when it holds this playlist; otherwise they move
	 * the local current item and redraw the list. The shuffle and repeat boxes cycle the modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					Intent playIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					// Play resumes at the playlist's current index, or 0 when there is no
					// playlist.
					int trackIndex = playlist != null ? playlist
							.getCurrentIndex() : 0;
					playIntent.putExtra(
							"com.braladex.fullholybibleniv.extra.TRACK_INDEX",
							trackIndex);
					playIntent
							.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
									0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent previousIntent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(previousIntent);
				} else if (playlist != null) {
					// Move to the previous item in the playlist.
					playlist.previous();

					// Reset the list to reflect the new current item.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					// Move to the next item in the playlist.
					playlist.next(AdvanceReason.MANUAL);

					// Reset the list to reflect the new current item.
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each click moves repeat from OFF to ONE_TRACK, then ALL_TRACKS, then back to
				// OFF, with a toast for each step.
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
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

	/**
	 * The item id carries the list position and the group id selects the action; adding listOffset
	 * turns the position into a playlist index. Groups 1 to 3 use ringtone type codes 1, 2 and 4.
	 * An id of -1 or an unknown group goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean consumed;

		int menuItemIndex = menuItem.getItemId();
		if (menuItemIndex != -1) {
			int trackIndex = listOffset + menuItemIndex;

			consumed = true;

			switch (menuItem.getGroupId()) {
			case 1:
				// Ringtone
				if (ringtoneEnabled) {
					setAsRingtone(trackIndex, 1);
				}
				break;
			case 2:
				// Notification sound
				if (notificationSoundEnabled) {
					setAsRingtone(trackIndex, 2);
				}
				break;
			case 3:
				// Alarm sound
				if (alarmSoundEnabled) {
					setAsRingtone(trackIndex, 4);
				}
				break;
			case 4:
				// Share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(trackIndex);
						if (item != null) {
							String nowPlayingText = buildNowPlayingText(item);
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												lastThemeStyle));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									nowPlayingText);
						} else {
							// No item at this index
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						// Playlist doesn't exist, so it wouldn't be possible to get the
						// item to be shared
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				// Track info
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						// Show a progress dialog.
						gettingTrackInfoItem = item;
						// Dialog 3 starts the fetch in onPrepareDialog, which reads
						// gettingTrackInfoItem set just above.
						showDialog(3);
					}
				}
				break;
			case 11:
				// Download and play
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null
							&& item.isCacheable()
							&& !item.getType().isLiveStream()) {
						// With the cache service bound, the download goes through it directly.
						// Otherwise a DOWNLOAD intent starts the service, and the cache receiver
						// plays the track only if the completion broadcast carries AUTOPLAY true.
						if (audioCacheService != null) {
							audioCacheService.download(
									item.getUri(), false, true);
						} else {
							Intent keepIntent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							keepIntent
									.putExtra(
											"com.braladex.fullholybibleniv.extra.FROM_URI",
											item.getUri());
							keepIntent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY",
									true);
							startService(keepIntent);
						}
					}
				}
				break;
			case 12:
				// Download
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null
							&& item.isCacheable()
							&& !item.getType().isLiveStream()) {
						// Same as group 11, but without autoplay.
						if (audioCacheService != null) {
							audioCacheService.download(
									item.getUri(), false, false);
						} else {
							Intent keepIntent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							keepIntent
									.putExtra(
											"com.braladex.fullholybibleniv.extra.FROM_URI",
											item.getUri());
							keepIntent.putExtra(
									"com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(keepIntent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						audioCacheService.cancelDownload(item.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the chosen track.
				playTrackAt(trackIndex);
				break;
			case 15:
				playTrackAt(trackIndex);
				break;
			case 16:
				// Pause
				if (audioService != null
						&& playlist != null
						&& playlist.matches(audioService
								.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);

					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				// Stop
				if (audioService != null
						&& playlist != null
						&& playlist.matches(audioService
								.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);

					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18:
				if (audioService != null
						&& playlist != null) {
					// Restarts a track from zero. For the service's current track, playback seeks
					// to 0 and any stored cache progress is reset. For other tracks only the
					// stored progress is reset, which needs the cache service; without it nothing
					// changes and the list is not redrawn.
					boolean audioChanged = false;
					if (playlist.matches(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						audioChanged = true;

						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(trackIndex), 0);
						}
					} else {
						// Reset the last playback position so that the
						// audio will play from the beginning.
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getUri(trackIndex), 0);
							audioChanged = true;
						}
					}

					if (audioChanged) {
						// Reset the list to reflect the new playback positions.
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete download
				if (playlist != null) {
					AudioItem item = playlist.getItem(trackIndex);
					if (item != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(item.getUri());
						} else {

							Intent deleteIntent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI",
									item.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				consumed = super.onContextItemSelected(menuItem);
				break;
			}
		} else {
			consumed = super.onContextItemSelected(menuItem);
		}

		return (consumed);
	}

	/**
	 * Inflates the controls stub, wires the buttons and action bar, and restores dialog and
	 * refresh state from the bundle. It then obtains the playlist: if the manager is already
	 * loading or expanding, it only restores the refresh spinner; if the tracks are expandable, it
	 * asks the manager to load the saved file; otherwise it builds the playlist from resources and
	 * fills the list at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of View.NO_ID leaves the inflated view with the layout's own id.
			stub.setInflatedId(View.NO_ID);
			View rootView = stub.inflate();
			if (rootView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleTextView = (TextView) rootView
						.findViewById(R.id.track_title);
				if (trackTitleTextView != null) {
					try {
						trackTitleTextView.setTextColor(ColorParser.parseColor(
								"#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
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

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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

		// -1 marks the theme as not yet read, so a value already set is kept.
		if (lastThemeStyle == -1) {
			lastThemeStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, lastThemeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		final View paneHostView = findViewById(R.id.background_frosting);
		if (paneHostView != null) {
			paneHostView.setBackgroundColor(0x7F333333);
		}

		// Set when a track info fetch was in progress at the time of saving, which forces a zero
		// maximum age below.
		boolean gettingInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			gettingTrackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				gettingInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitleText(statusText);
			}

			refreshProgressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		needsListRefresh = false;

		boolean loading = Audio85696_PlaylistManager
				.isLoadingOrExpanding(this);
		if (!loading) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio85696_track_types, R.array.Audio85696_track_files);
			if (playlistExpandable) {
				// The playlist is expandable, so show a refresh indicator while we
				// load it.
				refreshActionNeeded = true;

				// Load the playlist from its file.
				long maxAgeMilliseconds;
				if (showingTrackInfo || gettingInfo) {
					// Don't refresh the playlist if we're showing track info, since we
					// might lose this state.
					maxAgeMilliseconds = 0;
				} else {
					// Keep using the saved items for 24 hours before
					// considering whether to refresh.
					maxAgeMilliseconds = 24 * 60 * 60 * 1000;
				}
				// The age passed is 0 or 86,400,000 ms (24 × 60 × 60 × 1000).
				loadPlaylistFromFile(maxAgeMilliseconds);
			} else {
				// The playlist is not expandable, so just load the normal playlist.
				playlist = new PlaylistExpander(this).setName(
						"Audio85696/playlist_513932_530702_85696").loadFromResources(
						this, R.array.Audio85696_track_files, R.array.Audio85696_track_titles,
						R.array.Audio85696_track_descriptions,
						R.array.Audio85696_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		} else {
			// Expandability is recomputed here only on a fresh start; after recreation the values
			// restored from the bundle stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this, R.array.Audio85696_track_types,
								R.array.Audio85696_track_files);
				refreshActionNeeded = playlistExpandable;
			}

			// Show a refresh indicator if the playlist is being expanded.
			if (Audio85696_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			needsRotationCheck = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index. Each item id is the raw list position, which
	 * onContextItemSelected offsets again by listOffset, and the group id names the action. Track
	 * info appears only when the item exists, and the ringtone entry only on devices with
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast assumes the menu was opened on the registered list view.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 comes from AboutDialogFactory, dialog 2 shows the track info and dialog 3 shows the
	 * fetch progress. The dialogs are filled or started in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		LayoutInflater inflater;

		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			// Track info
			inflater = LayoutInflater.from(this);
			// The view is kept so onPrepareDialog can refill it each time the dialog is shown.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new PlayDismissListener(this))
					.setOnCancelListener(new PlayCancelListener(this)).create();
			break;
		case 3:
			// Getting track info
			ProgressDialog pDialog = new ProgressDialog(this);
			dialog = pDialog;
			pDialog.setMessage(getString(R.string.getting_track_info));
			pDialog.setIndeterminate(true);
			pDialog.setOnCancelListener(new LoadCancelListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return (dialog);
	}

	/**
	 * Inflates the audio menu and then the default menu into the same Menu. The share provider
	 * gets an intent built now, so it reflects the track at menu creation time. The refresh item
	 * stays only while refreshActionNeeded is set, and a spinner requested earlier is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (refreshActionNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return (super.onCreateOptionsMenu(menu));
	}

	@Override
	protected void onDestroy() {
		// Any running track info fetch is cancelled and the album art drawables are released.
		AdManager.onActivityDestroyed(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;

		this.audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; the superclass still receives the click.
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items leave consumed false, so they are also offered to ActionBarHelper and the
	 * superclass. Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent stopIntent = new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(stopIntent);
			}

			consumed = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so updateListAdapter can restore it when the
			// expanded playlist arrives.
			savePlaylistViewState();

			expandPlaylist();

			consumed = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);

			consumed = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE,
					null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL,
					null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF,
						null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK,
						null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,
						null);
				consumed = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();

			consumed = true;
			break;
		default:
			break;
		}

		// The helper and the superclass run only when the switch did not consume the item.
		return (consumed || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item));
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();

		// Saving on each pause keeps the scroll position and current track for the next load.
		savePlaylistViewState();

		nonConfigRetained = false;
	}

	/**
	 * Dialog 2 is refilled on each show, and each row's heading, line and text appear only when
	 * its text is non-empty. Dialog 3 starts the fetch for gettingTrackInfoItem: live streams use
	 * MetadataFetchTask, assets use AssetInfoTask on the asset file, and other items use
	 * NetworkInfoTask on the URI. With no item, a failure toast is posted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;

				textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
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

				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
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
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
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

				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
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

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null) {
							// Scrolling to the saved position is posted so it runs after this
							// preparation step returns.
							sv.post(new ScrollToPositionRunnable11(this, sv));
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
		} else if (id == 3) {
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					// Stream metadata is fetched only when the URI differs from lastBadHtml;
					// otherwise the basic item info is shown with empty metadata.
					if (isNewTrackTitle(item.getUri())) {
						gettingTrackInfoItem = item;

						final PlayerCallbackItem callbackItem = new PlayerCallbackItem(
								this, item);
						MetadataFetchTask remoteTrackInfoTask = new MetadataFetchTask(
								callbackItem);
						trackInfoTask = remoteTrackInfoTask;
						remoteTrackInfoTask.execute(new String[] { item.getUri() });
					} else {
						// Show the basic track info without fetching the
						// stream metadata.
						showTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					gettingTrackInfoItem = item;

					final TrackInfoCallbackItem callbackItem = new TrackInfoCallbackItem(
							this, item);

					if (item.isAsset()) {
						// Asset audio; read the metadata from the asset file.
						AssetInfoTask task = new AssetInfoTask(
								callbackItem);
						trackInfoTask = task;

						try {
							String filename = item.getUri();
							// Asset paths are relative to the playlist folder when one is set.
							// Example: folder "audio" and URI "track1.mp3" open
							// "audio/track1.mp3". Without a loaded playlist the URI is used as is.
							String fileFolder = playlist != null ? playlist.getFolder() : null;
							if (fileFolder != null && !"".equals(fileFolder)) {
								filename = fileFolder + "/" + filename;
							}
							task
									.execute(new AssetFileDescriptor[] { getAssets()
											.openFd(filename) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;

							if (mainHandler != null) {
								mainHandler.post(new TrackInfoRunnable5(this,
										item));
							}
						}
					} else {
						// Not an asset; read the metadata from the URI.
						NetworkInfoTask task = new NetworkInfoTask(
								callbackItem);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (mainHandler != null) {
					mainHandler.post(new TrackInfoFailedToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored shuffle and repeat modes each time the
		// menu opens.
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu subModeMenu = modeItem.getSubMenu();
			if (subModeMenu != null) {
				int itemId = R.id.shuffle_mode_off;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				}
				MenuItem mi = subModeMenu.findItem(itemId);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}

		modeItem = menu.findItem(R.id.repeat_mode);
		if (modeItem != null) {
			SubMenu subModeMenu = modeItem.getSubMenu();
			if (subModeMenu != null) {
				int itemId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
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
					break;
				}
				MenuItem mi = subModeMenu.findItem(itemId);
				if (mi != null) {
					mi.setChecked(true);
				}
			}
		}

		return (super.onPrepareOptionsMenu(menu));
	}
	
	/**
	 * On return from the background, an EXPANDED status expands the playlist again and a SAVED
	 * status reloads the file with a 24-hour maximum age; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// The activity is about to be restarted. Get the playlist from the
		// manager if one is required.
		if (playlistExpandable) {
			PlaylistStatus playlistStatus = Audio85696_PlaylistManager
					.loadStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which runs after the list exists.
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
		// Records that state is being handed across a configuration change; onPause clears the
		// flag.
		nonConfigRetained = true;
		return (super.onRetainNonConfigurationInstance());
	}

	/**
	 * The keys here must match those read in onCreate, including the LastBad7Html spelling, or the
	 * restored values come back null or false.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				// The scroll offset is read from the live dialog view only while it is showing;
				// otherwise the last stored value is not written.
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service unless it is already connected or a bind is pending, and binds the
	 * cache service on each start. It registers the four receivers, each guarded by its null field
	 * so a repeated onStart does not register twice, then syncs the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), lastThemeStyle);

		playlistMode = PodcastPreferences.getPlayerType(this);

		// Bind to the player service.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent bindIntent = new Intent(
					"com.braladex.fullholybibleniv.audio.action.START", null,
					this, AudioService.class);
			// PLAYER_TYPE 0 is the same value the play button sends.
			bindIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
					0);

			bindService(bindIntent, audioServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
		// onStop unbinds the cache service only when serviceBound is set.
		bindService(new Intent(this, AudioCacheService.class),
				cacheServiceConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null) {
			// Register a receiver for audio service events.
			IntentFilter intentFilter = new IntentFilter(
					"com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio85696$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (ringtoneReceiver == null) {
			// Register a receiver for ringtone events.
			IntentFilter ringtoneIntentFilter = new IntentFilter(
					"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter
					.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio85696$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Register a receiver for Audio85696_PlaylistManager events.
			IntentFilter playlistManagerFilter = new IntentFilter(
					"com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter
					.addAction("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter
					.addAction("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter
					.addAction("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter
					.addAction("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio85696$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		if (cacheServiceReceiver == null) {
			// Register a receiver for downloads that should start playing.
			IntentFilter cacheFilter = new IntentFilter(
					"com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			cacheFilter
					.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

			cacheServiceReceiver = new Audio85696$AudioCacheServiceReceiver(this);
			registerReceiver(cacheServiceReceiver, cacheFilter);
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is still loading, saving or expanding. It
	 * then cancels the loading task, unbinds both services, unregisters the four receivers and
	 * drops the cached title and seek bar views so they are looked up again after restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audio85696_PlaylistManager
					.isLoadingOrExpanding(this)
					&& !Audio85696_PlaylistManager
					.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadingTask != null) {
			loadingTask.cancel(true);
			loadingTask = null;
		}

		// Disconnect from the audio service.
		if (serviceConnected) {
			unbindService(audioServiceConnection);

			serviceConnected = false;
			serviceBindRequested = false;
		}

		// Disconnect from the cache service.
		if (serviceBound) {
			unbindService(cacheServiceConnection);
			serviceBound = false;
		}

		// Unregister for audio service events.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister for ringtone events.
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Unregister for playlist manager events.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Unregister for cache service events.
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;

		// Hiding the spinner also clears the pending request, so the rebuilt menu after restart
		// starts without one.
		hideRefreshProgress();

		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
