/*
 * Shows a fixed list of tracks with player controls and drives playback through a bound audio
 * service and a bound cache service. onCreate builds the playlist from resource arrays, or for an
 * expandable playlist asks the playlist manager service to load or expand it. The four receivers
 * registered in onStart then write results back into fields such as playlist, seekBar and the
 * title text. Buttons, list clicks and context menus send intents or calls to the services.
 * Shuffle and repeat choices go to shared preferences and to both the local and the service's
 * playlist, and onStop saves the playlist, unbinds and unregisters the receivers.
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

public class Audio85738 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means not yet read; onCreate fills it once from ActionBarHelper and it is reused for the
	 * action bar and share text.
	 */
	int theme = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it and sets the
	 * field back to null.
	 */
	private Parcelable listState;
	
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private static boolean initialized = true;
	
	/**
	 * A single toast reused by showToast, so repeated mode changes update one message rather than
	 * queue new ones.
	 */
	private Toast toast = null;
	
	/**
	 * onStop unbinds audioConnection only while this is true, then clears both binding flags.
	 */
	boolean serviceBound = false;
	/**
	 * Keeps onStart and playTrack from issuing a second bind while one is already requested;
	 * cleared in onStop.
	 */
	private boolean serviceBindRequested = false;
	
	private boolean retainingConfig;
	/**
	 * True when the track resources need the playlist manager service; it decides loading in
	 * onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item and refreshMenuItem stays null.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a progress request made before the refresh item exists; onCreateOptionsMenu
	 * replays it, and it survives recreation through the saved state.
	 */
	private boolean progressPending;
	/**
	 * When set, refreshList starts track 0 if the service is idle or paused on another playlist,
	 * then clears it; onCreate clears it on every creation.
	 */
	boolean autoplayPending;
	private MenuItem refreshMenuItem;
	
	/**
	 * Feature switches checked by the context menu and share action; all start true, so every such
	 * item is offered.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	
	/**
	 * Last text passed to setTrackTitle, kept even without a view so it can be saved and compared
	 * with the no-track string by the receivers.
	 */
	String statusText;
	boolean blinkOn = false;
	// True while playlistConnection holds the cache service bound
	boolean starting;

	
	private View trackInfoView;
	
	/**
	 * The playlist the list shows; receivers replace it after loading or expanding and it stays
	 * null until then for an expandable playlist.
	 */
	Playlist playlist;
	/**
	 * Never assigned here, so it is 0 and list positions equal playlist indexes in every handler
	 * that adds it.
	 */
	private int listOffset;
	
	/**
	 * Created with the activity, so runnables posted to it run on the main thread.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	/**
	 * Null until the service is bound and again after onDestroy, so callers test it before use.
	 */
	AudioService audioService;
	
	private Audio85738$AudioServiceReceiver audioServiceReceiver;
	private Audio85738$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85738$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio85738$AudioCacheServiceReceiver cacheServiceReceiver;	
	/**
	 * May be null; context actions then fall back to starting AudioCacheService with an intent.
	 */
	AudioCacheService audioCacheService;
	private ServiceConnection audioConnection = new PlayerServiceConnectionCopy(this);
	private ServiceConnection playlistConnection = new CacheServiceConnectionCopy(this);

	private CacheRefreshTask6 loadTask;
	PlaylistPresenter playlistTask;
	
	/**
	 * Views are found lazily by findViewById; onStop nulls trackTitleView and seekBar so they are
	 * looked up again after a restart.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView artView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	
	
	/**
	 * Builds the share text in three tiers: the service's loaded track, as its title in
	 * listening_to plus the URI when shareable; else the playlist's selected item through
	 * describeItem; else listening_to with the app title. Example: a loaded track titled T with an
	 * unshareable URI gives listening_to formatted with T.
	 */
	private Intent buildShareIntent() {
		String mostRecentTrackHeard = "";
		if (audioService != null && audioService.isTrackLoaded()) {
			String title = audioService.getTrackTitle();
			// The no-track placeholder is not shared as if it were a title.
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				mostRecentTrackHeard = getString(R.string.listening_to, title);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.shouldShareUri()) {
				if (mostRecentTrackHeard.length() > 0) {
					mostRecentTrackHeard += " ";
				}
				mostRecentTrackHeard += track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			mostRecentTrackHeard = describeItem(item);
		}
		// Nothing describable was found, so the app title stands in as what is being listened to.
		if (mostRecentTrackHeard.length() == 0) {
			mostRecentTrackHeard = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, theme));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, mostRecentTrackHeard);
		return intent;
	}
	
	/**
	 * Formats "title (album, artist, year)" from only the non-empty parts, adds the URI when the
	 * item allows sharing it, and uses the bare URI when there is no title. Example: title T,
	 * empty album, artist R, year Y gives "T (R, Y)". The result is always wrapped in
	 * listening_to, even when it is empty or the item is null.
	 */
	private String describeItem(final AudioItem item) {
		String result = "";
		if (item != null) {
			result = item.getTitle();
			if (result != null && result.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The parentheses appear only when at least one of album, artist or year is
				// present.
				if (hasAlbum || hasArtist || hasYear) {
					result += " (";
					if (hasAlbum) {
						result += album;
						if (hasArtist) {
							result += ", " + artist;
						}
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasArtist) {
						result += artist;
						if (hasYear) {
							result += ", " + year;
						}
					} else if (hasYear) {
						result += year;
					}
					result += ")";
				}
				if (item.shouldShareUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					result = item.getUri();
				} else {
					result = "";
				}
			}
		}
		return getString(R.string.listening_to, result);
	}

	ProgressIndicator progressHelper = new ProgressIndicator(new BlinkRunnableCopy(this));
	/**
	 * updateSeekBar posts this on the seek bar one second ahead while the service is playing.
	 */
	Runnable positionUpdater = new ProgressRunnableCopy(this);
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws, and the callers
	 * here only pass the three handled constants.
	 */
	private String ringtoneTypeName(final int type) {
		String typeName = "";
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
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones, that the device has a phone radio; the first
	 * failed check shows its toast. Otherwise it hands the item, playlist folder and type to
	 * SetRingtoneService.
	 */
	private void setAsSound(final int index, final int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, which shows the could-not-get toast
				// instead of throwing.
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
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
	 * Finds the seek bar afresh because onStop nulls it. It is enabled only while the service
	 * plays this activity's playlist; then it copies duration and position from the service, shows
	 * -1 values as 0:00, reinstalls the change listener and syncs the play and pause buttons.
	 * Otherwise the bar is disabled and left as it is.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					seekBar.setMax(audioService.getDuration());
					// The view is null after playTrack or onStop cleared it, so the title is
					// refilled from the service here.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}
					
					int position = audioService.getCurrentPosition();
					// -1 means the service has no position yet, so the bar and time start at zero.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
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
						// Scheduled only while playing, one second ahead, so a paused track does
						// not keep updating.
						seekBar.postDelayed(positionUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerCopy(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Looks the view up on first use and does nothing when the layout has no such view.
	 */
	private void setTotalTime(final String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Same lazy lookup as setTotalTime; also called by the service receiver for every position
	 * broadcast.
	 */
	final void setCurrentTime(final String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Builds a playlist with the name, the stored modes and this class as owner, but without
	 * reading the resource arrays as onCreate does. It then asks the manager service to expand and
	 * save it from those arrays. The result arrives at PlaylistManagerReceiver as
	 * PLAYLIST_EXPANDED or ERROR.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio85738_PlaylistManager.class);
		Playlist aPlaylist = 
			new PlaylistExpander(this).
				setName("Audio85738/playlist_513932_530702_85738").
                setLoadMode(PlaylistLoadMode.AUTOMATIC).
                setPlayOrder(getPlaylistMode()).
                setRepeatMode(getRepeatMode()).
                setOwnerClass(this.getClass().getName()).
                build();
		if (aPlaylist != null) {
			// Put in the manager's static slot before the service starts; the receiver reads the
			// finished playlist back from the same slot.
			Audio85738_PlaylistManager.setCurrentPlaylist(aPlaylist);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85738_track_files);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85738_track_titles);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85738_track_descriptions); 
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85738_track_types);  
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85738_playlist.json");
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING, or
			// onStop hides it.
			showProgress();
		} else {
			// When build returns null, the list is redrawn with whatever playlist it already had.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the off icon; no indicator view means nothing changes.
	 */
	private void updateShuffleIndicator(final PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Null or empty text is ignored; otherwise the one cached toast gets the new text and is shown
	 * again.
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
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
	 * Applies the order to the local playlist, reshuffling it for SHUFFLE, then to the service's
	 * playlist. The service's copy is reshuffled only when hasSameOrder says it differs from the
	 * local one or there is no local playlist. The mode is then stored under PLAYLIST_MODE, which
	 * getPlaylistMode reads back, and the message is toasted if given.
	 */
	private void setPlaylistMode(final PlayOrder mode, final String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist aPlaylist = null;
		if (audioService != null) {
			aPlaylist = audioService.getPlaylist();
		}
		if (aPlaylist != null) {
			aPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean needShuffle = false;
				if (playlist != null) {
					needShuffle = !aPlaylist.hasSameOrder(playlist);
				} else {
					needShuffle = true;
				}
				if (needShuffle) {
					aPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit stores the value before the method returns, so the next getPlaylistMode
				// call sees it.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	/**
	 * Picks one of three icons for the repeat mode; any other value shows the off icon.
	 */
	private void updateRepeatIndicator(final RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * The service gets the mode directly, the local playlist gets it too, and the name is stored
	 * under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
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
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	// Refreshes both mode indicators from the stored preferences
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Shows pause and hides play only when playing and the service holds this playlist; otherwise
	 * the reverse, so when both buttons are found exactly one is visible.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		boolean isPlayList = isPlaying && isPlayingCurrentPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayList) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayList) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * statusText is stored even when the view is missing, so saved state and the receivers'
	 * no-track checks still see the latest title.
	 */
	final void setTrackTitle(final String text) {
        statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Reads REPEAT_MODE with OFF as its default, so the fallback chain below runs only when
	 * getSharedPreferences returns null; a stored name that is not a constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String mode = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(mode);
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
	 * Same pattern as getRepeatMode with SEQUENTIAL as the default; the playlist and service
	 * fallbacks run only without a preferences object.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playMode = null;
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			String mode = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playMode = PlayOrder.valueOf(mode);
		}
		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playMode = audioService.getPlayOrder();
			} else {
				playMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playMode;
	}
	
	/**
	 * Stores the first visible row and its pixel offset for refreshList's setSelectionFromTop.
	 * Example: row 5 scrolled 12 px off the top stores listIndex 5 and listTop -12. With a
	 * playlist, its state name and current index are stored too.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
    	View v = getListView().getChildAt(0);
    	int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", position);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
		    	edit.commit();
			}
		}
	}
	
	/**
	 * The test the receivers and controls use to decide whether service events and buttons apply
	 * to this screen's playlist.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null
			&& playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Publishes playlist through the manager's static slot and asks the manager to write it to the
	 * JSON file; the receiver ignores the PLAYLIST_SAVED reply.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.action.SAVE", null, this, Audio85738_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85738_playlist.json");
		Audio85738_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Returns false only for a device reporting PHONE_TYPE_NONE and true otherwise, including when
	 * no TelephonyManager is available; call state is not consulted.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Removes the spinner from the refresh item and drops any pending request.
	 */
	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Without a refresh item, for example before the menu is built, the request is remembered and
	 * onCreateOptionsMenu calls this again.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	// Stops blinking the current time and makes sure it is visible
	void stopProgressBlink() {
		if (progressHelper != null && currentTimeView != null) {
			progressHelper.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Starts blinking the current time
	void startProgressBlink() {
		if (progressHelper != null) {
			progressHelper.start();
		}
	}

	/**
	 * Finds the seek bar if it is not cached, then zeroes it and the elapsed time.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdManager is told before super finishes the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands the local playlist to the service first, so the service plays what the
			// list shows, starting at the playlist's current index or 0 without a playlist.
			if (id == R.id.play) {
				// Hit Play button
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					
					// Each control intent targets the service's own class with the action that
					// service reports.
					Intent aIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					aIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					aIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(aIntent);
				}
			} else if (id == R.id.pause) {
				// Hit Pause Button
				if (audioService != null) {
					Intent aIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(aIntent);
				}
			} else if (id == R.id.stop) {
				// Hit Stop button
				if (audioService != null) {
					Intent aIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(aIntent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist it moves itself; otherwise only the local
				// selection moves and the rows are redrawn.
				if (isPlayingCurrentPlaylist()) {
					Intent aIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(aIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent aIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(aIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new mode.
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
				}
			}
		}
	}

	
	/**
	 * Group ids pick the action and item ids carry the list position, as onCreateContextMenu adds
	 * them; the index adds listOffset. An id of -1 and any unknown group go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		if (item.getItemId() != -1) {
			int index = listOffset + item.getItemId();
			
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			case 4:
				// Shares the chosen row rather than the playing track, falling back to the app
				// title when no description results.
				if (shareEnabled) {
					String mostRecentTrackHeard = "";
					Intent intent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							mostRecentTrackHeard = describeItem(track);
							if (mostRecentTrackHeard.length() == 0) {
								mostRecentTrackHeard = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, theme));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, mostRecentTrackHeard);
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
				result = true;
				break;
			// Remembers the track and opens the loading dialog; onPrepareDialog then starts the
			// metadata fetch for pendingTrack.
			case 6:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						pendingTrack = track;
						showDialog(DIALOG_LOADING_TRACK_ID);
					}
				}
				result = true;
				break;
			// Downloads a cacheable, non-live track with autoplay; without a bound cache service
			// the same request goes as a DOWNLOAD intent. AudioCacheServiceReceiver plays it only
			// when its broadcast carries AUTOPLAY true.
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", track.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			// Same as group 11 but with autoplay off, so the track is only cached.
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null && track.isCacheable() && !track.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(track.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", track.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			// Cancelling needs a bound cache service; there is no intent fallback here.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				result = true;
				break;
			// Both groups play the chosen row from the start of playTrack.
			case 14:
				playTrack(index);
				result = true;
				break;
			case 15:
				playTrack(index);
				result = true;
				break;
			// Only the row of the service's current track in this playlist can be paused; other
			// rows do nothing.
			case 16:
				if (audioService != null && playlist != null) {
					boolean isPlaylist = 
						 playlist.isSamePlaylist(audioService.getPlaylist())
						 && playlist.isCurrentIndex(index);
						
					if (isPlaylist) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent aIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(aIntent);
					}
				}
				result = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean isPlaylist = 
						 playlist.isSamePlaylist(audioService.getPlaylist())
						 && playlist.isCurrentIndex(index);
						
					if (isPlaylist) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent aIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(aIntent);
					}
				}
				result = true;
				break;
			// For the service's current track it seeks to 0 and also clears the stored cache
			// progress; other tracks only have their stored progress cleared, and only with a
			// bound cache service. Rows are redrawn when either happened.
			case 18:
				if (audioService != null && playlist != null) {
					boolean isPlaylist = 
						 playlist.isSamePlaylist(audioService.getPlaylist())
						 && playlist.isCurrentIndex(index);
					boolean didReset = false;
					if (isPlaylist) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						didReset = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						didReset = true;
					}
					if (didReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;
			case 19:
				// Deletes the cached file, through an intent when the cache service is not bound.
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(track.getUri());
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				result = true;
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
	 * Inflates the controls stub, wires the click listeners, applies the theme and restores dialog
	 * and title state. It then obtains the playlist: a load request when the manager is idle and
	 * the playlist is expandable, a direct build from resource arrays when it is not, and only
	 * flags and progress when the manager is busy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					// parseColor throws IllegalArgumentException for text it cannot read, in which
					// case the title keeps its default color.
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default text color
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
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
		if (theme == -1) {
			theme = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, theme);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info is being restored when a fetch was pending or the info dialog was open.
			restoringTrackInfo = pendingTrack != null ? true : showingTrackInfo;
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}
		autoplayPending = false;
		// While the manager is still loading or expanding, its result will reach the receiver, so
		// no new request is made.
		if (!Audio85738_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio85738_track_types, R.array.Audio85738_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is one day, passed as the maximum age of the saved playlist; with
				// track info showing or being restored, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			} else {
				playlist = 
					new PlaylistExpander(this).
						setName("Audio85738/playlist_513932_530702_85738").
		                loadFromResources(this,
		                             R.array.Audio85738_track_files,
		                             R.array.Audio85738_track_titles,
		                             R.array.Audio85738_track_descriptions,
		                             R.array.Audio85738_track_types).
		                setLoadMode(PlaylistLoadMode.AUTOMATIC).
		                setPlayOrder(getPlaylistMode()).
		                setRepeatMode(getRepeatMode()).
		                setOwnerClass(getClass().getName()).
		                build();
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				// On a fresh start with the manager busy the flags are computed here; after
				// recreation they already came from the bundle.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio85738_track_types, R.array.Audio85738_track_files);
			}
			if (Audio85738_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Asks the manager to read the playlist JSON file, passing maxAgeMillis as the age limit; the
	 * reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver starts an expansion for
	 * the latter.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.action.LOAD", null, this, Audio85738_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85738_playlist.json");
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on first use, otherwise swaps in the current playlist. It restores the
	 * scroll position that saveListPosition stored, and runs a pending autoplay of track 0 when
	 * the service is idle or paused on a different playlist.
	 */
	void refreshList(final ListView lv) {
		if (lv != null)
		{
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85738));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, top);
			}
			if (autoplayPending && playlist != null && audioService != null) {
				boolean matchesService = playlist.isSamePlaylist(audioService.getPlaylist());
				
				if (audioService.isIdle()
						|| (audioService.isPaused() && !matchesService))
				{
					playTrack(0);
				}
				// Cleared only when a playlist and service were both present, so without them the
				// autoplay waits for a later refresh.
				autoplayPending = false;
			}
		}
	}

	// Hands a freshly loaded playlist to the service, keeping the track it is playing selected
	void updatePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// The service holds a separate copy: a different playlist leaves everything as it
				// is, but for the same playlist the new copy is pointed at the item the service is
				// on. It tries the service's index first, then searches by item, then by URI.
				// Example: service at index 3, but the new copy has that item at 4, so indexOf
				// gives 4.
				if (!current.isSameInstance(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOf(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied even when it holds this very instance.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Selects index locally, reads the item through the list adapter, hands the playlist to the
	 * service and starts playing that index with auto-resume off. It binds the service if no
	 * binding exists yet, otherwise it refreshes the seek bar.
	 */
	void playTrack(int index) {
		if (playlist != null) {	
			playlist.setCurrentIndex(index);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
				startService(intent);
				
				// Clearing the cached view makes updateSeekBar refill the title from the service.
				trackTitleView = null;
				
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent,
							audioConnection, 
		                    Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		// cancel(true) may interrupt the running metadata task; the reference is dropped either
		// way.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrack = null;
		audioService = null;
		
		// Drawables are cleared so the image view no longer holds them after destruction.
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}

	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are skipped; with listOffset 0 every row position plays its own track.
		int index = listOffset + position;
		if (index >= 0)	{
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				// Hit Stop button
				if (audioService != null) {
					Intent aIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(aIntent);
				}
				handled = true;
				break;
				
			// The scroll position is saved first so refreshList can restore it once the expanded
			// playlist arrives.
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			// The shuffle items leave handled false, so they continue on to ActionBarHelper and
			// the superclass after changing the mode.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				
				break;
				
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				
				break;
				
			// Repeat items count as handled only when a playlist exists; without one the mode is
			// not changed.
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
				
		}
		// Items not handled above go to ActionBarHelper first and then to the superclass.
		if (handled || ActionBarHelper.handleOptionsItem(this, item)) {
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The list position is saved on every pause so refreshList can restore it later.
		saveListPosition();
		
		retainingConfig = false;
	}

	/**
	 * Checks the submenu item matching each stored mode so the menu shows the current shuffle and
	 * repeat choices.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getPlaylistMode();
				int id = mode == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem modeItem = subMenu.findItem(id);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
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
		// On return from the stopped state an EXPANDED playlist is expanded again and a SAVED one
		// is reloaded with a one-day age limit; other statuses do nothing.
		if (playlistExpandable) {
			PlaylistStatus status = Audio85738_PlaylistManager.getStatus(this);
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
		
		// Kept in a field until onResume, after the list has its adapter, applies it.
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
		// Marked true here and reset to false on the next pause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back. The track-info scroll offset is captured only while
	 * that dialog is showing, and the list state is also kept in the field.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putParcelable("listState", listState = getListView().onSaveInstanceState());
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		outState.putString("LastBad7Html", lastBad7Html);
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

	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), theme);
		playerType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound only once per start; onStop clears both flags after
		// unbinding.
		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent aIntent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
			aIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(aIntent,
					     audioConnection, 
	                     Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on each start; onStop unbinds it when starting says the
		// binding is held.
		bindService(new Intent(this, AudioCacheService.class), playlistConnection, Context.BIND_AUTO_CREATE);
		
		// Each receiver is created and registered only when its field is null; onStop unregisters
		// it and nulls the field.
		if (audioServiceReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			serviceFilter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			serviceFilter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			serviceFilter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			serviceFilter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85738$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, serviceFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			serviceFilter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio85738$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, serviceFilter);
			}
		}
		
		
		if (playlistManagerReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.PLAYLIST_LOADED");
			serviceFilter.addAction("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			serviceFilter.addAction("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.PLAYLIST_SAVED");
			serviceFilter.addAction("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			serviceFilter.addAction("com.braladex.fullholybibleniv.Audio85738.PlaylistManager.broadcast.ERROR");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio85738$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, serviceFilter);
			}
		}
		if (cacheServiceReceiver == null) {
			IntentFilter serviceFilter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			serviceFilter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Audio85738$AudioCacheServiceReceiver(this);
			registerReceiver(cacheServiceReceiver, serviceFilter);
		}
		
		// Runs after the receivers are registered so the controls reflect any playback already in
		// progress.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Saves only when the manager is not loading, saving or expanding, so no save request
		// overlaps one of those.
		if (playlistExpandable) {
			if (!Audio85738_PlaylistManager.isLoadingOrExpanding(this) && !Audio85738_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (starting) {
			unbindService(playlistConnection);
			starting = false;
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

		// Views are dropped so the next start finds them afresh, and the spinner is cleared.
		trackTitleView = null;
		seekBar = null;
		hideProgress();
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Text for the track info dialog, filled by setTrackInfo and carried across recreation in the
	 * saved state.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * The loading dialog id; 0 is the about dialog in onCreateDialog.
	 */
	static final int DIALOG_LOADING_TRACK_ID = 3;
	static final int DIALOG_TRACK_INFO_ID = 2;
	/**
	 * The track whose info is being fetched; cleared by loadTrackInfo or when an asset cannot be
	 * opened.
	 */
	AudioItem pendingTrack;
	boolean showingTrackInfo;
	
	volatile String lastBad7Html;
	
	/**
	 * True only for non-null html that differs from lastBad7Html; null gives false.
	 */
	boolean hasNewHtml(final String html) {
		boolean hasNewHtml = false;
		if (html != null) {
			hasNewHtml = !html.equals(lastBad7Html);
		}
		return hasNewHtml;
	}

	/**
	 * True when a cache service is bound, the path is non-empty and the cache's file for it
	 * exists.
	 */
	boolean isTrackCached(final String path) {
		return audioCacheService != null
			&& path != null
			&& path.length() > 0
			&& new File(audioCacheService.getFilePath(path)).exists();
	}
	
	TrackInfoTask trackInfoTask;
	
	/**
	 * For the info dialog, fills each section from the trackInfo fields, hiding its heading, rule
	 * and text when the value is empty. For the loading dialog, starts the matching metadata task
	 * for pendingTrack: remote metadata for live streams, a file descriptor read for assets and a
	 * network read otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = null;
	
				// Without a stored title the dialog shows the no-title string.
				String title = getString(R.string.track_has_no_title);
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title = trackInfoTitle;
						textView.setText(title);
					} else {
						title = getString(R.string.track_has_no_title);
						textView.setText(title);
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
					
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the new description text has been
							// laid out.
							scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_LOADING_TRACK_ID) {
			AudioItem track = pendingTrack;
			if (track != null) {
				if (track.getType().isLiveStream()) {
					String html = track.getUri();
					// A URI equal to lastBad7Html skips the fetch and shows empty metadata through
					// loadTrackInfo.
					if (hasNewHtml(html)) {
						pendingTrack = track;
						ActivityTrackCallback callback = new ActivityTrackCallback(this, track);
						MetadataFetchTask remoteTask = new MetadataFetchTask(callback);
						trackInfoTask = remoteTask;
						remoteTask.execute(track.getUri());
					} else {
						loadTrackInfo(track, TrackInfo2.empty());
					}
				} else {
					pendingTrack = track;
					TrackMetadataCallback callback = new TrackMetadataCallback(this, track);
					if (track.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String path = track.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set;
							// without a playlist the path is used as it is.
							if (folder != null && !"".equals(folder)) {
								// Example: folder f and URI t.mp3 open the asset f/t.mp3.
								path = folder + "/" + path;
							}
							assetTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new MissingTrackInfoRunnable(this, track));
							}
						}
					} else {
						NetworkInfoTask networkTask = new NetworkInfoTask(callback);
						trackInfoTask = networkTask;
						networkTask.execute(track.getUri());
					}
				}
			} else {
				// No pending track, for example after recreation lost it, posts the unable-to-get
				// message.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable(this));
				}
			}
		}
	}
	
	/**
	 * Ends a fetch by clearing the task and pending track, then posts PrepareTrackRunnableCopy
	 * with the results to the main-thread handler.
	 */
	void loadTrackInfo(final AudioItem track, final TrackInfo2 metadata) {
		trackInfoTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new PrepareTrackRunnableCopy(this, track, metadata));
		}
	}

	// Fills the track info fields, adding stream statistics when metadata was loaded
	void setTrackInfo(final AudioItem item, final TrackInfo2 metadata) {
		// The identity test treats the shared empty instance as no metadata. Example: item T with
		// song S gives T, two line separators, then S; without a song title the item title alone
		// is used.
		if (metadata != null && metadata != TrackInfo2.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Status reads online when getStatus is non-zero, followed by listener counts,
			// peak, maximum and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, and the description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Id 0 is the about dialog. The loading dialog is indeterminate and has its own cancel
	 * listener. The info dialog inflates trackInfoView, which onPrepareDialog and
	 * onSaveInstanceState read later.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_LOADING_TRACK_ID:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadingDialogCancelListener(this));
			break;
		case DIALOG_TRACK_INFO_ID:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
	                                                     	 null);
			
			dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
			new DialogOkClickListener(this)
	        )
            .setOnCancelListener(
			new DialogDismissCancelListener(this)
	        )
            .create();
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
		
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is built now, so it describes the track as it was when the menu
				// was created.
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
					provider.setShareIntent(intent);

				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Keeps the refresh item only when a refresh is possible and replays a progress request
		// made before the menu existed.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Item ids are list positions and group ids choose the action in onContextItemSelected; an
	 * invalid index adds nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				int trackInfoMsgId = R.string.audio_context_menu_track_info; 
				menu.add(6, info.position, 0, trackInfoMsgId);
			} else {
				int headerId = R.string.audio_context_menu_title; 
				menu.setHeaderTitle(headerId);
			}
			// The ringtone action is offered only on devices with a phone radio, matching the
			// check in setAsSound.
			if (ringtoneEnabled
					&& isPhoneIdle()) {
				int actionTitleId = R.string.audio_context_menu_ringtone; 
				menu.add(1, info.position, 0, actionTitleId);
			}
			if (notificationEnabled) {
				int actionTitleId = R.string.audio_context_menu_notification_sound; 
				menu.add(2, info.position, 0, actionTitleId);
			}
			if (alarmEnabled) {
				int actionTitleId = R.string.audio_context_menu_alarm_sound; 
				menu.add(3, info.position, 0, actionTitleId);
			}
			if (shareEnabled) {
				int actionTitleId = R.string.audio_context_menu_share; 
				menu.add(4, info.position, 0, actionTitleId);
			}
		}
	}
}
