/*
 * Shows one bundled playlist as a list and sends play, pause, stop, prev and next to a bound
 * playback service, which may be null at any moment. The playlist either comes from a saved JSON
 * file through the manager service or is built straight from resource arrays. It arrives back
 * through a broadcast, where refreshListView binds it and syncServicePlaylist moves the service's
 * position onto it. Shuffle and repeat modes live in a named preferences file and are copied to
 * both the local playlist and the service. The context menu, the track-info dialogs and the share
 * text are all built from the same playlist, and the fetch state (pendingItem, infoTask) is
 * carried across recreation in the saved bundle.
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
 * Activity showing the bundled playlist with transport controls. Playback runs in AudioService,
 * which is bound in onStart and unbound in onStop; the list is fed by Audio85716_PlaylistManager
 * through broadcasts.
 */
public class Audio85716 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * -1 for themeStyle and rotation means "not read yet"; onCreate fills them in.
	 */
	public Audio85716() {
		themeStyle = -1;
		// onStart replaces this with PodcastPreferences.getPlayerType.
		playerType = PlayerType.STREAM;
		toast = null;
		serviceBound = false;
		// serviceBound and bindRequested together keep onStart and playTrack from binding twice.
		// onStop clears both once it unbinds.
		bindRequested = false;
		// These four flags decide both which entries onCreateContextMenu adds and whether
		// onContextItemSelected acts on them.
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		// When this is false, onCreateOptionsMenu removes the share item and no share provider is
		// set up.
		shareMenuEnabled = true;
		blinkOn = false;
		// A Handler built without a looper argument attaches to the constructing thread, which for
		// an activity is the main thread. Runnables posted through it therefore touch views
		// safely.
		uiHandler = new Handler();
		rotation = -1;
		audioConnection = new AudioServiceConnection19(this);
		cacheConnection = new CacheServiceConnection35(this);
		// startBlinking and stopBlinking start and stop this timer. stopBlinking also makes the
		// time text visible again.
		repeatingTimer = new ProgressIndicator(new BlinkRunnable25(this));
		// updateSeekBar posts this runnable with a one-second delay while the track is playing.
		seekUpdater = new ProgressUpdateRunnable19(this);
	}

	// The static helpers below give the receivers, which are separate classes,
	// access to this activity's private state.

	static String formatTime(int i) {
		// The receiver uses this to turn a seek position into the current-time text.
		return TimeFormatter.format(i);
	}

	/**
	 * Builds the "listening to" share text, e.g. "Title (Artist, Album, Year)". Only the non-empty
	 * fields go in the parentheses, comma-separated, and the parentheses are left out when all
	 * three are empty.
	 */
	private String describeItem(AudioItem audioitem) {
		String text;
		if (audioitem != null) {
			text = audioitem.getTitle();
			if (text != null && text.length() > 0) {
				String artist = audioitem.getArtist();
				String album = audioitem.getAlbum();
				String year = audioitem.getYear();
				boolean hasArtist;
				boolean hasAlbum;
				boolean hasYear;
				// Each field counts only when it is non-null and non-empty. For example, with only
				// an artist A and a year Y the text becomes "T (A, Y)".
				if (artist == null || artist.length() <= 0)
					hasArtist = false;
				else
					hasArtist = true;
				if (album == null || album.length() <= 0)
					hasAlbum = false;
				else
					hasAlbum = true;
				if (year == null || year.length() <= 0)
					hasYear = false;
				else
					hasYear = true;
				// With only album and year this gives "Title (Album, Year)". The separator is
				// added only before the second and later fields, so there is never a leading
				// comma.
				if (hasArtist || hasAlbum || hasYear) {
					text = (new StringBuilder()).append(text).append(" (").toString();
					if (hasArtist) {
						text = (new StringBuilder()).append(text).append(artist)
								.toString();
						if (hasAlbum)
							text = (new StringBuilder()).append(text).append(", ")
									.append(album).toString();
						if (hasYear)
							text = (new StringBuilder()).append(text).append(", ")
									.append(year).toString();
					} else if (hasAlbum) {
						text = (new StringBuilder()).append(text).append(album)
								.toString();
						if (hasYear)
							text = (new StringBuilder()).append(text).append(", ")
									.append(year).toString();
					} else if (hasYear) {
						text = (new StringBuilder()).append(text).append(year)
								.toString();
					}
					text = (new StringBuilder()).append(text).append(")").toString();
				}
				// The URI is added after a space, but only for items that ask to show it.
				if (audioitem.shouldShareUri()) {
					if (text.length() > 0)
						text = (new StringBuilder()).append(text).append(" ")
								.toString();
					text = (new StringBuilder()).append(text)
							.append(audioitem.getUri()).toString();
				}
			} else {
				// An item with no title falls back to its URI alone, or to an empty string, and no
				// parenthesised fields are added.
				String uri = audioitem.getUri();
				if (uri != null && uri.length() > 0)
					text = audioitem.getUri();
				else
					text = "";
			}
		} else {
			text = "";
		}
		// A null item still produces the template, with an empty argument.
		return getString(R.string.listening_to, text);
	}

	/**
	 * i is a playlist index; j is the ringtone type, 1 ringtone, 2 notification or 4 alarm,
	 * matching ringtoneTypeName. The work runs in SetRingtoneService, and its result comes back
	 * through SetRingtoneReceiver.
	 */
	private void setRingtone(int i, int j) {
		// External storage must be mounted. The check comes first, so even an invalid index gets
		// this message.
		if (!"mounted".equals(Environment.getExternalStorageState()))
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(j)),
					Toast.LENGTH_LONG).show();
		else if (playlist != null) {
			AudioItem audioitem;
			// An out-of-range index gives null here, which leads to the could-not-get-item toast
			// below.
			if (playlist.isValidIndex(i))
				audioitem = playlist.getItem(i);
			else
				audioitem = null;
			if (audioitem != null) {
				// Live streams are refused for every type. After that, only type 1, the ringtone,
				// is refused on devices without telephony, while notification and alarm sounds
				// still go through.
				if (audioitem.getType().isLiveStream())
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									ringtoneTypeName(j)),
							Toast.LENGTH_LONG).show();
				else if (!hasTelephony() && j == 1)
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				else {
					// The item is passed as a Parcelable; the same object is stored with
					// putParcelable in onSaveInstanceState. The folder lets the service resolve
					// asset paths relative to the playlist.
					Intent intent = new Intent(this,
							SetRingtoneService.class);
					intent.putExtra(
							"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
							audioitem);
					intent.putExtra(
							"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					intent.putExtra(
							"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
							j);
					startService(intent);
				}
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the saved playlist JSON. l is the maximum age in
	 * milliseconds a saved file may have and still be used; 0 is passed when fresh data is wanted.
	 * The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylistFile(long l) {
		// The intent names both an action and the manager class, so it goes straight to that
		// service, which tells the request apart by its action. The file name is the same one that
		// expandPlaylist and savePlaylist use.
		Intent intent = new Intent(
				"com.braladex.fullholybibleniv.Audio85716.PlaylistManager.action.LOAD",
				null, this, Audio85716_PlaylistManager.class);
		intent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85716_playlist.json");
		intent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
				l);
		startService(intent);
	}

	/**
	 * Binds the current playlist to the list, restores the scroll position saved by
	 * savePlaybackState, and may start the first track.
	 */
	private void refreshListView(ListView listview) {
		if (listview != null) {
			// The adapter is created once and only updated afterwards, so the list keeps its
			// scroll state across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio85716));
			} else {
				PlaylistAdapter playlistadapter = (PlaylistAdapter) getListAdapter();
				if (playlistadapter != null)
					playlistadapter.setPlaylist(playlist);
			}
			SharedPreferences sharedpreferences = getPreferences(Context.MODE_PRIVATE);
			if (sharedpreferences != null) {
				// Both values default to 0, so the first visit shows the top of the list.
				int i = sharedpreferences.getInt("listIndex", 0);
				int j = sharedpreferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(i, j);
			}
			// Starts track 0 only when the service is idle, or paused on a different playlist.
			// This keeps a track the user paused on this same playlist from restarting.
			if (playlistNeedsBind && playlist != null
					&& audioService != null) {
				// Example: the service is paused on playlist A and this activity shows B. flag is
				// false, so track 0 of B starts. If the service were paused on B itself, the
				// paused track would stay.
				boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()
						|| audioService.isPaused() && !flag)
					playTrack(0);
				// This is cleared whether or not a track started, so the automatic start is tried
				// at most once each time the flag is set.
				playlistNeedsBind = false;
			}
		}
	}

	static void refreshList(Audio85716 audio, ListView listview) {
		audio.refreshListView(listview);
	}

	/**
	 * Fills the track-info fields for a live stream. An empty or missing TrackInfo2 leaves only
	 * the title and clears the stream block.
	 */
	static void applyStreamInfo(Audio85716 audio, AudioItem audioitem,
			TrackInfo2 info) {
		// The comparison uses !=, so only the exact object that empty() returns counts as empty.
		if (info != null && info != TrackInfo2.empty()) {
			// The platform line separator splits the lines of both the title and the status block.
			String property = System.getProperty("line.separator");
			// The song title goes two line breaks below the station title.
			if (info.getSongTitle().length() > 0)
				audio.trackInfoTitle = audioitem.getTitle() + property
						+ property + info.getSongTitle();
			else
				audio.trackInfoTitle = audioitem.getTitle();
			// Status flag 0 is shown as offline; any other value is shown as online.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? audio
							.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(property)
					.append(audio.getString(
							R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(property)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(property)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(property)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			audio.trackInfoTitle = audioitem.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Streams have no artist, album or year, so stale values from an earlier item are cleared.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		// The description is kept for streams, unlike artist, album and year.
		audio.trackInfoDescription = audioitem.getDescription();
	}

	/**
	 * Ends the fetch by clearing the task and pending item, then shows the result on the UI
	 * thread, because callers may run off it.
	 */
	private void showTrackInfo(AudioItem audioitem, TrackInfo2 info) {
		infoTask = null;
		pendingItem = null;
		// Without a handler nothing is shown, but the fetch state is still cleared, so a new fetch
		// can start.
		if (uiHandler != null)
			uiHandler.post(new TrackStartRunnable3(this, audioitem, info));
	}

	/**
	 * SEQUENTIAL and any other value except SHUFFLE show the off icon.
	 */
	private void updateShuffleIcon(PlayOrder playorder) {
		ImageView imageview = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageview != null)
			switch (playorder) {
			case SEQUENTIAL:
				imageview.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageview.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageview.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's copy, then stores it in
	 * preferences.
	 */
	private void setPlaylistMode(PlayOrder playorder, String s) {
		if (playlist != null) {
			// The local list is reshuffled on every switch to SHUFFLE, even if it was already
			// shuffled.
			playlist.setPlayOrder(playorder);
			if (playorder == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist playlist1;
		if (audioService != null)
			playlist1 = audioService.getPlaylist();
		else
			playlist1 = null;
		if (playlist1 != null) {
			playlist1.setPlayOrder(playorder);
			// The service copy is reshuffled only when its order differs from the local shuffle,
			// so both play in the same sequence when they already match.
			if (playorder == PlayOrder.SHUFFLE) {
				boolean flag;
				// With no local playlist there is no order to match, so the service's copy is
				// always shuffled.
				if (playlist == null)
					flag = true;
				else
					flag = !playlist1.hasSameOrder(playlist);
				if (flag)
					playlist1.shuffle();
			}
		}
		updateShuffleIcon(playorder);
		// The mode goes into a named preferences file shared with getPlaylistMode and
		// getRepeatMode. It is not the activity's getPreferences file, which holds scroll state.
		SharedPreferences sharedpreferences = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playorder.name());
				// commit writes to disk synchronously on the calling thread.
				editor.commit();
			}
		}
		// Menu selections pass null, so only the indicator-box toggles show a toast.
		if (s != null && s.length() > 0)
			showToast(s);
	}

	/**
	 * Each RepeatMode has its own icon, and any other value falls back to the off icon.
	 */
	private void updateRepeatIcon(RepeatMode repeatmode) {
		ImageView imageview = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageview != null)
			switch (repeatmode) {
			case OFF:
				imageview.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageview.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageview.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageview.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
	}

	/**
	 * Sets the mode on both the service and the local playlist, then stores it under REPEAT_MODE,
	 * which getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode repeatmode, String s) {
		// Unlike setPlaylistMode, the repeat mode is set on the service object itself and not on
		// the service's playlist.
		if (audioService != null)
			audioService.setRepeatMode(repeatmode);
		if (playlist != null)
			playlist.setRepeatMode(repeatmode);
		updateRepeatIcon(repeatmode);
		SharedPreferences sharedpreferences = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatmode.name());
				editor.commit();
			}
		}
		if (s != null && s.length() > 0)
			showToast(s);
	}

	/**
	 * The pause button shows only when playing is true and this playlist is the one the service is
	 * playing; the play button shows in every other case.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean showPause;
		if (playing && isPlaybackActive())
			showPause = true;
		else
			showPause = false;
		// Both buttons are looked up once and cached. After each call exactly one of them is
		// visible, provided both views exist.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	static boolean seekLoggingEnabled() {
		return true;
	}

	/**
	 * True only when the cache service is bound and a file already exists at the cached path for
	 * s.
	 */
	static boolean isCached(Audio85716 audio, String s) {
		return audio.cacheService != null && s != null && s.length() > 0
				&& new File(audio.cacheService.getFilePath(s)).exists();
	}

	/**
	 * Null never counts as different. This lets a stream whose metadata page failed before
	 * (lastBadHtml) skip another fetch.
	 */
	private boolean isDifferentHtml(String s) {
		return s != null && !s.equals(lastBadHtml);
	}

	/**
	 * Commits the playlist to the service and starts track i through an intent, so the service
	 * keeps running after unbinding.
	 */
	void playTrack(int i) {
		if (playlist != null)
			playlist.setCurrentIndex(i);
		// A null service means no track starts, although the playlist's current index has already
		// moved.
		if ((AudioItem) getListAdapter().getItem(i) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			// Auto-resume is turned off so the explicit choice wins over a saved resume position.
			audioService.setAutoResume(false);
			// The action and the class come from the bound instance, so the start intent reaches
			// the same service that was just given the playlist.
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", i);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar refresh the title from the
			// service.
			trackTitleText = null;
			// Binds if not yet bound; once connected the connection callback takes over. When
			// already bound the seek bar is refreshed right away.
			if (!serviceBound) {
				bindRequested = true;
				// The start intent is reused for the bind. Flag 1 is Context.BIND_AUTO_CREATE.
				bindService(intent, audioConnection, 1);
			} else {
				updateSeekBar();
			}
		}
	}

	static void postTrackInfo(Audio85716 audio, AudioItem audioitem,
			TrackInfo2 info) {
		audio.showTrackInfo(audioitem, info);
	}

	/**
	 * Moves the service's current position onto a newly loaded playlist, then gives it to the
	 * service. When both describe the same playlist but are different objects, the index is found
	 * by item, then by URI.
	 */
	static void syncServicePlaylist(Audio85716 audio, Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The service may already hold the exact object shown here. In that case the
				// positions already agree, the index work is skipped, and only the state below is
				// copied.
				if (!servicePlaylist.isSameInstance(audio.playlist)) {
					// A different playlist in the service is left alone, so loading this list
					// never takes over playback of another one.
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// Example: the service's index is 4, but item 4 of the new list is not the one
					// playing. The playing item is found at 7, so 7 becomes the index. If neither
					// the item nor its URI is found, -1 goes to isValidIndex, and the new list's
					// index is kept when that check fails.
					int index = servicePlaylist.getCurrentIndex();
					// The stored index is trusted only when its item is the one actually playing;
					// otherwise the index is looked up again.
					if (index == -1
							|| !AudioItem.isSame(playlist.getItem(index),
									audio.audioService.getCurrentItem())) {
						AudioItem currentItem = audio.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							if (index == -1)
								index = playlist.indexOf(currentItem.getUri());
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index))
						playlist.setCurrentIndex(index);
				}
				// The state is copied whenever the service has a playlist, including when it is
				// already this same object.
				playlist.setPlaybackState(audio.audioService.getState());
			}
			// This is reached even when the service had no playlist, so a fresh service is handed
			// this list. A service playing a different list returned early above and is left
			// untouched.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.updatePlaylist();
		}
	}

	static void showPlayButtons(Audio85716 audio, boolean flag) {
		audio.updatePlayButtons(flag);
	}

	/**
	 * Reuses one Toast so quick toggles replace the message and don't stack up.
	 */
	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	static boolean positionLoggingEnabled() {
		return false;
	}

	static boolean isNewBadHtml(Audio85716 audio, String s) {
		return audio.isDifferentHtml(s);
	}

	/**
	 * Maps the type codes 1, 2 and 4 to display names. Any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int i) {
		String s;
		switch (i) {
		case 1:
			s = getString(R.string.ringtone);
			break;
		case 2:
			s = getString(R.string.notification_sound);
			break;
		case 4:
			s = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException(
					(new StringBuilder()).append("Invalid type: ").append(i)
							.toString());
		}
		return s;
	}

	/**
	 * The view is looked up on first use and cached, the same way as in setCurrentTime and
	 * setTrackTitle.
	 */
	private void setTotalTime(String s) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(s);
	}

	static boolean nowPlayingLoggingEnabled() {
		return true;
	}

	/**
	 * Zeroes the dialog's scroll offset, which onSaveInstanceState stores under TrackInfoScrollY
	 * and onCreate reads back.
	 */
	static int resetTrackInfoScroll(Audio85716 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Unlike seekBar and trackTitleText, the cached view here is not cleared in onStop, so it is
	 * found only once per activity.
	 */
	final void setCurrentTime(String s) {
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(s);
	}

	static boolean cacheLoggingEnabled() {
		return false;
	}

	/**
	 * Marks that no info fetch is pending. The null return matches the field's new value.
	 */
	static AudioItem clearPendingItem(Audio85716 audio) {
		audio.pendingItem = null;
		return null;
	}

	/**
	 * Asks the manager to rebuild the playlist from the track resource arrays and then save it as
	 * JSON. The result arrives as PLAYLIST_EXPANDED. The refresh action shows a spinner until
	 * then.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.braladex.fullholybibleniv.Audio85716.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio85716_PlaylistManager.class);
		// The builder gets the same name, modes and owner class as the resource-built list in
		// onCreate, but no track data. The manager fills it from the resource ids in the extras
		// below.
		Playlist newPlaylist = (new PlaylistExpander(this))
				.setName("Audio85716/playlist_513932_530702_85716")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName()).build();
		if (newPlaylist != null) {
			// The playlist is handed over through a static holder and not in the intent; the
			// service reads it from there.
			Audio85716_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio85716_track_files);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio85716_track_titles);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio85716_track_descriptions);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio85716_track_types);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					"Audio85716_playlist.json");
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			// When building fails, the current playlist is rebound, which may be null, so the list
			// stays consistent with it.
			refreshListView(getListView());
		}
	}

	/**
	 * Keeps the text in statusText so it survives in the saved instance state.
	 */
	final void setTrackTitle(String s) {
		statusText = s;
		if (trackTitleText == null)
			trackTitleText = (TextView) findViewById(R.id.track_title);
		if (trackTitleText != null)
			trackTitleText.setText(s);
	}

	static TrackInfoTask clearInfoTask(Audio85716 audio) {
		audio.infoTask = null;
		return null;
	}

	/**
	 * Preferences come first, with OFF as the default, so the fallbacks below run only when no
	 * preferences object is available. valueOf throws on a stored name it does not know.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatmode = null;
		SharedPreferences sharedpreferences = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (sharedpreferences != null)
			repeatmode = RepeatMode.valueOf(sharedpreferences.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatmode == null)
			if (playlist != null)
				repeatmode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatmode = audioService.getRepeatMode();
			else
				repeatmode = RepeatMode.OFF;
		return repeatmode;
	}

	/**
	 * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playorder = null;
		SharedPreferences sharedpreferences = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", Context.MODE_PRIVATE);
		if (sharedpreferences != null)
			playorder = PlayOrder.valueOf(sharedpreferences.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (playorder == null)
			if (playlist != null)
				playorder = playlist.getPlayOrder();
			else if (audioService != null)
				playorder = audioService.getPlayOrder();
			else
				playorder = PlayOrder.SEQUENTIAL;
		return playorder;
	}

	/**
	 * Saves the first visible row and its pixel offset so refreshListView can restore them with
	 * setSelectionFromTop; also saves the playback state and current index.
	 */
	private void savePlaybackState() {
		int i = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no visible child, for example an empty list, the offset is 0. If row 12 is first
		// and scrolled 30 px off the top, this stores 12 and -30.
		int j = view == null ? 0 : view.getTop();
		SharedPreferences sharedpreferences = getPreferences(Context.MODE_PRIVATE);
		if (sharedpreferences != null) {
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", j);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and holds the same playlist as this activity; many
	 * controls act on the service only in that case.
	 */
	final boolean isPlaybackActive() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Stops the blinking paused indicator and leaves the time text visible, so it never stays
	 * hidden.
	 */
	static void stopBlinking(Audio85716 audio) {
		// Nothing happens until setCurrentTime has looked up the time view, because the visibility
		// reset needs it.
		if (audio.repeatingTimer != null && audio.currentTimeText != null) {
			audio.repeatingTimer.stop();
			audio.currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony. Phone type 0 (PHONE_TYPE_NONE) means
	 * no radio.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonymanager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonymanager == null
				|| telephonymanager.getPhoneType() != 0;
	}

	/**
	 * Share text comes first from the service's now-playing text, then from the playlist's current
	 * item, and last is the app name.
	 */
	private Intent createShareIntent() {
		String s = "";
		// The service's track takes priority. The URI is appended after a space, or stands alone
		// when the title was empty or was the no-track text.
		if (audioService != null && audioService.isTrackLoaded()) {
			String s2 = audioService.getTrackTitle();
			if (s2 != null && s2.length() > 0
					&& !s2.equals(getString(R.string.no_track)))
				s = getString(R.string.listening_to, s2);
			AudioItem audioitem = audioService.getCurrentItem();
			if (audioitem != null && audioitem.shouldShareUri()) {
				if (s.length() > 0)
					s = (new StringBuilder()).append(s).append(" ").toString();
				s = (new StringBuilder()).append(s)
						.append(audioitem.getUri()).toString();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			s = describeItem(playlist.getCurrentItem());
		}
		// An empty result falls back to the template filled with the app title for the current
		// theme.
		String s1 = s.length() == 0 ? getString(R.string.listening_to,
				ActionBarHelper.getAppTitle(this, themeStyle)) : s;
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", s1);
		return intent;
	}

	/**
	 * If the menu item doesn't exist yet, the request is remembered in refreshSpinning.
	 * onCreateOptionsMenu then starts the spinner.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// The flag is cleared once the spinner is shown, so onCreateOptionsMenu does not start
			// it a second time.
			refreshSpinning = false;
		} else {
			refreshSpinning = true;
		}
	}

	/**
	 * Unlike updateSeekBar, this keeps a bar that was already found and leaves its enabled state
	 * and max unchanged.
	 */
	static void resetSeekBar(Audio85716 audio) {
		if (audio.seekBar == null)
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		if (audio.seekBar != null)
			audio.seekBar.setProgress(0);
		audio.setCurrentTime("0:00");
	}

	/**
	 * onStop calls this, so a spinner never outlives the visible activity. Clearing
	 * refreshSpinning also cancels a request that was waiting for the menu.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshSpinning = false;
	}

	/**
	 * Syncs the seek bar, times, title and buttons with the service. The bar is disabled unless
	 * this playlist is the one playing. The view is looked up again every call because onStop
	 * clears it.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlaybackActive()) {
				seekBar.setEnabled(true);
				// With no loaded track the bar stays enabled but shows 0, and the times are left
				// as they were.
				if (audioService.isTrackLoaded()) {
					// The bar is scaled to the duration, so progress uses the same units as
					// getPosition.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleText == null)
						setTrackTitle(audioService.getTrackTitle());
					int i = audioService.getCurrentPosition();
					// -1 means no known position or duration; "0:00" is shown instead.
					if (i != -1) {
						seekBar.setProgress(i);
						setCurrentTime(TimeFormatter.format(i));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int j = audioService.getDuration();
					if (j != -1)
						setTotalTime(TimeFormatter.format(j));
					else
						setTotalTime("0:00");
					// The updater runs again one second later, but only while playing, so a paused
					// track does not keep ticking.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000L);
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener8(this));
				updatePlayButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The static holder must be set before the service starts, because the service saves whatever
	 * it holds.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.braladex.fullholybibleniv.Audio85716.PlaylistManager.action.SAVE",
				null, this, Audio85716_PlaylistManager.class);
		intent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85716_playlist.json");
		Audio85716_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startBlinking(Audio85716 audio) {
		if (audio.repeatingTimer != null)
			audio.repeatingTimer.start();
	}

	/**
	 * Both modes are read from preferences, so the icons match what the next toggle will start
	 * from.
	 */
	static void updateModeIcons(Audio85716 audio) {
		audio.updateShuffleIcon(audio.getPlaylistMode());
		audio.updateRepeatIcon(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio85716 audio) {
		audio.playTrack(0);
	}

	static boolean clearNeedsBind(Audio85716 audio) {
		audio.playlistNeedsBind = false;
		return false;
	}

	static AltCacheSyncTask clearPlaylistLoader(Audio85716 audio) {
		audio.playlistLoader = null;
		return null;
	}

	/**
	 * Only calls the superclass.
	 */
	@Override
	protected void onActivityResult(int i, int j, Intent intent) {
		super.onActivityResult(i, j, intent);
	}

	@Override
	public void onBackPressed() {
		// AdManager is notified before the superclass finishes the activity.
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Prev and next drive the service only when this playlist is the
	 * one playing; otherwise they just move the local selection.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int i = view.getId();
			if (i == R.id.play) {
				if (audioService != null) {
					// The local playlist is committed first so the service plays from this list's
					// current index.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent3 = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					// With no playlist the service is asked to play index 0.
					intent3.putExtra(
							"com.braladex.fullholybibleniv.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent3.putExtra(
							"com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
							0);
					startService(intent3);
				}
			} else if (i == R.id.pause) {
				// Pause and stop go to the service whatever playlist it holds. Prev and next below
				// act on the service only for this playlist.
				if (audioService != null) {
					Intent intent2 = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent2);
				}
			} else if (i == R.id.stop) {
				if (audioService != null) {
					Intent intent1 = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent1);
				}
			} else if (i == R.id.prev) {
				if (isPlaybackActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// With no active service, prev and next only move the local index and redraw.
					// The next play starts from the new index.
					playlist.previous();
					BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
					if (baseadapter1 != null)
						baseadapter1.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (i == R.id.next) {
				if (isPlaybackActive())
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
					if (baseadapter != null)
						baseadapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			} else if (i == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two orders. The repeat box cycles OFF →
				// ONE_TRACK → ALL_TRACKS → OFF.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			} else if (i == R.id.indicator_repeat_box) {
				RepeatMode repeatmode = getRepeatMode();
				switch (repeatmode) {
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
	 * Menu item ids are list positions. listOffset is added to turn them into playlist indexes,
	 * and the group id selects the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuitem) {
		// result stays true for every group handled below. Unknown groups return the superclass's
		// answer directly instead.
		boolean result = true;
		int i = menuitem.getItemId();
		// An item id of -1 is handed straight to the superclass.
		if (i == -1) {
			result = super.onContextItemSelected(menuitem);
		} else {
			// Example: with listOffset 0, long-pressing row 5 gives id 5 and playlist index 5.
			int index = listOffset + i;
			switch (menuitem.getGroupId()) {
			// Group numbers 1–3 map to ringtone types 1, 2 and 4.
			case 1:
				if (ringtoneEnabled)
					setRingtone(index, 1);
				break;

			case 2:
				if (notificationEnabled)
					setRingtone(index, 2);
				break;

			case 3:
				if (alarmEnabled)
					setRingtone(index, 4);
				break;

			case 4:
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// This shares the long-pressed item, not the one currently playing.
							String text = describeItem(selectedItem);
							String shareText = text.length() == 0 ? getString(
									R.string.listening_to,
									ActionBarHelper.getAppTitle(this, themeStyle)) : text;
							shareIntent = new Intent("android.intent.action.SEND");
							shareIntent.setType("text/plain");
							shareIntent.putExtra("android.intent.extra.TEXT", shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;

			case 6:
				// Stores the item and opens dialog 3; onPrepareDialog then starts the metadata
				// fetch for pendingItem.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;

			// Groups 11 and 12 differ only in the autoplay flag. When the cache service isn't
			// bound, the request goes out as an intent instead.
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded, and anything
					// else is ignored without a message.
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream())
						if (cacheService != null)
							cacheService.download(selectedItem.getUri(), false, true);
						else {
							Intent downloadIntent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI",
									selectedItem.getUri());
							downloadIntent.putExtra(
									"com.braladex.fullholybibleniv.extra.AUTOPLAY",
									true);
							startService(downloadIntent);
						}
				}
				break;

			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getType().isLiveStream())
						if (cacheService != null)
							cacheService.download(selectedItem.getUri(), false, false);
						else {
							Intent downloadIntent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI",
									selectedItem.getUri());
							downloadIntent.putExtra(
									"com.braladex.fullholybibleniv.extra.AUTOPLAY",
									false);
							startService(downloadIntent);
						}
				}
				break;

			case 13:
				// Cancelling needs the bound cache service. Unlike download and delete, it has no
				// intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null)
						cacheService.cancelDownload(selectedItem.getUri());
				}
				break;

			case 14:
				// Groups 14 and 15 both just play the selected index through playTrack.
				playTrack(index);
				break;

			case 15:
				playTrack(index);
				break;

			// Groups 16–18 act only when the item is the one currently loaded in the service.
			case 16:
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index))
						isCurrentTrack = true;
					else
						isCurrentTrack = false;
					if (isCurrentTrack) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index))
						isCurrentTrack = true;
					else
						isCurrentTrack = false;
					if (isCurrentTrack) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index))
						changed = true;
					else
						changed = false;
					if (changed) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						// Resets the resume point to 0 in the service and in the cache's per-entry
						// record. The list is redrawn only if something was reset.
						audioService.seekTo(0);
						// For a non-current item only the cache's record is reset. With a
						// non-current item and no cache service nothing changes, and the list is
						// not redrawn.
						if (cacheService != null)
							cacheService.setProgress(playlist.getUri(index), 0);
						changed = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					// Deleting goes through the bound cache service when there is one, otherwise
					// through a DELETE intent to AudioCacheService.
					if (selectedItem != null)
						if (cacheService != null)
							cacheService.deleteCached(selectedItem.getUri());
						else {
							Intent deleteIntent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI",
									selectedItem.getUri());
							startService(deleteIntent);
						}
				}
				break;

			default:
				return super.onContextItemSelected(menuitem);
			}
		}
		return result;
	}

	/**
	 * Builds the controls and picks how the playlist is loaded: from the saved JSON when it is
	 * expandable, or built directly from resources otherwise.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);
		ViewStub viewstub = (ViewStub) findViewById(R.id.music_controls);
		if (viewstub != null) {
			viewstub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, which keeps the stub's own id on the inflated layout.
			viewstub.setInflatedId(-1);
			View view = viewstub.inflate();
			if (view == null) {
				viewstub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A color that fails to parse leaves the default color in place.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		// play and pause may already be cached, so each is looked up only while null. prev, next
		// and the two mode boxes only get the click listener and are not kept.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton previousButton = (ImageButton) findViewById(R.id.prev);
		if (previousButton != null)
			previousButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);
		// The theme is read only while themeStyle still holds the constructor's -1.
		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getThemeId(this);
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			ActionBarHelper.setupActionBar(actionbar, false,
					homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionbar, themeStyle);
		}
		ListView listview = getListView();
		// Registering the list makes a long press call onCreateContextMenu.
		registerForContextMenu(listview);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7F333333);
		boolean trackInfoActive;
		// Restores the track-info dialog state. trackInfoActive is true when the dialog was open or
		// a fetch was pending.
		if (bundle != null) {
			boolean wasShowing = showingTrackInfo = bundle
					.getBoolean("ShowingTrackInfo");
			lastBadHtml = bundle.getString("LastBad7Html");
			pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
			// Example: the dialog was closed but a fetch was pending, so trackInfoActive is true.
			// With neither, it is false.
			trackInfoActive = pendingItem != null ? true : wasShowing;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			// setTrackTitle writes the restored text back into statusText and into the title view.
			if (statusText != null)
				setTrackTitle(statusText);
			refreshSpinning = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoActive = false;
		}
		// This is reset on every create, so the refreshListView call below never starts a track
		// during creation.
		playlistNeedsBind = false;
		// While the manager is still loading or expanding, no new request is sent. Its pending
		// broadcast delivers the playlist, and only the flags and the spinner are restored here.
		if (!Audio85716_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio85716_track_types,
					R.array.Audio85716_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accepts a saved playlist up to a day old (86400000 ms = 24 h). When the info
				// dialog is being restored, 0 is passed.
				loadPlaylistFile(!showingTrackInfo && !trackInfoActive ? 86400000L : 0L);
			} else {
				// Lists that cannot be expanded are built synchronously from the four resource
				// arrays and bound at once, with no manager round trip.
				playlist = (new PlaylistExpander(this))
						.setName("Audio85716/playlist_513932_530702_85716")
						.loadFromResources(this, R.array.Audio85716_track_files,
								R.array.Audio85716_track_titles,
								R.array.Audio85716_track_descriptions,
								R.array.Audio85716_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName()).build();
				refreshListView(listview);
			}
		} else {
			if (bundle == null) {
				// On a fresh start during a running load, expandability is read from resources.
				// After recreation the flags restored from the bundle are kept.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio85716_track_types,
						R.array.Audio85716_track_files);
			}
			if (Audio85716_PlaylistManager.isExpanding(this))
				showRefreshSpinner();
		}
		// 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume.
		setVolumeControlStream(3);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextmenu, View view,
			ContextMenu.ContextMenuInfo contextmenuinfo) {
		super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
		AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo) contextmenuinfo;
		// Items are added with the list position as their id; onContextItemSelected adds
		// listOffset back the same way.
		int i = adaptercontextmenuinfo.position + listOffset;
		// Rows outside the playlist get no menu entries at all.
		if (playlist != null && playlist.isValidIndex(i)) {
			AudioItem audioitem = playlist.getItem(i);
			if (audioitem != null) {
				contextmenu.setHeaderTitle(audioitem.getTitle());
				// Track info is offered only when an item exists. Otherwise the header falls back
				// to a generic title.
				contextmenu.add(6, adaptercontextmenuinfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, the same rule setRingtone applies to type
			// 1.
			if (ringtoneEnabled && hasTelephony())
				contextmenu.add(
						1,
						adaptercontextmenuinfo.position,
						0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				contextmenu.add(
						2,
						adaptercontextmenuinfo.position,
						0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				contextmenu.add(
						3,
						adaptercontextmenuinfo.position,
						0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				contextmenu.add(4, adaptercontextmenuinfo.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog ids: 0 is about, 2 shows track info, 3 is the "getting info" progress dialog while
	 * the fetch runs.
	 */
	@Override
	protected Dialog onCreateDialog(int i) {
		Dialog dialog;
		// Managed dialogs are created here once per id, and onPrepareDialog runs before every
		// showing. That is why the fetch for dialog 3 starts in onPrepareDialog and not here.
		switch (i) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener5(this))
					.setOnCancelListener(new DialogCancelListener9(this))
					.create();
			break;

		case 3:
			ProgressDialog progressdialog = new ProgressDialog(this);
			dialog = progressdialog;
			progressdialog.setMessage(getString(R.string.getting_track_info));
			progressdialog.setIndeterminate(true);
			progressdialog
					.setOnCancelListener(new TaskCancelListener4(this));
			break;

		default:
			dialog = super.onCreateDialog(i);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuinflater = getSupportMenuInflater();
		menuinflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem menuitem1 = menu.findItem(R.id.share);
			if (menuitem1 != null) {
				ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem1
						.getActionProvider();
				if (shareactionprovider != null) {
					shareactionprovider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it describes the
					// track playing at that moment.
					shareactionprovider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		// The default menu is added to the same Menu after the share item has been set up or
		// removed.
		menuinflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists. A spinner requested before the
		// menu existed is started here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshSpinning)
				showRefreshSpinner();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The in-flight info task is cancelled so it can't call back into a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listview, View view, int i, long l) {
		// Negative indexes are ignored.
		int j = listOffset + i;
		if (j >= 0)
			playTrack(j);
		super.onListItemClick(listview, view, i, l);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		boolean flag;
		switch (menuitem.getItemId()) {
		// The stop item sends the same stop action as the stop button.
		case R.id.stop:
			if (audioService != null) {
				Intent intent2 = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent2);
			}
			flag = true;
			break;

		case R.id.refresh:
			// The scroll position is saved first, so refreshListView restores it once the expanded
			// list arrives.
			savePlaybackState();
			expandPlaylist();
			flag = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			flag = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			// The shuffle items return false, so the event still goes on to ActionBarHelper and
			// the superclass.
			flag = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			flag = false;
			break;

		case R.id.repeat_mode_off:
			// Repeat items take effect only when a playlist exists. Otherwise they fall through
			// like unhandled items.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				flag = true;
				break;
			}
			flag = false;
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				flag = true;
				break;
			}
			flag = false;
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				flag = true;
				break;
			}
			flag = false;
			break;

		// Always shows "no current track".
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			flag = true;
			break;

		default:
			flag = false;
			break;
		}
		// Unhandled items go to ActionBarHelper first, then to the superclass.
		return flag || ActionBarHelper.handleOptionsItem(this, menuitem)
				|| super.onOptionsItemSelected(menuitem);
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Saving on every pause keeps the scroll and playback state current even if the process is
		// later killed.
		savePlaybackState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int i, Dialog dialog) {
		super.onPrepareDialog(i, dialog);
		// Fills each track-info section. Headings, divider and text are hidden together when the
		// value is empty.
		if (i == 2) {
			// The dialog is filled only while showingTrackInfo is set and its view exists.
			// Otherwise it keeps its earlier contents.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textview = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				// A missing title shows a placeholder and, unlike the other sections, is never
				// hidden.
				if (textview != null)
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textview.setText(trackInfoTitle);
					else
						textview.setText(getString(R.string.track_has_no_title));
				View view = trackInfoView.findViewById(R.id.artist_heading);
				View view1 = trackInfoView.findViewById(R.id.artist_line);
				TextView textview1 = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null)
						view.setVisibility(View.VISIBLE);
					if (view1 != null)
						view1.setVisibility(View.VISIBLE);
					if (textview1 != null) {
						textview1.setText(trackInfoArtist);
						textview1.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null)
						view.setVisibility(View.GONE);
					if (view1 != null)
						view1.setVisibility(View.GONE);
					if (textview1 != null)
						textview1.setVisibility(View.GONE);
				}
				View view2 = trackInfoView.findViewById(R.id.album_heading);
				View view3 = trackInfoView.findViewById(R.id.album_line);
				TextView textview2 = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view2 != null)
						view2.setVisibility(View.VISIBLE);
					if (view3 != null)
						view3.setVisibility(View.VISIBLE);
					if (textview2 != null) {
						textview2.setText(trackInfoAlbum);
						textview2.setVisibility(View.VISIBLE);
					}
				} else {
					if (view2 != null)
						view2.setVisibility(View.GONE);
					if (view3 != null)
						view3.setVisibility(View.GONE);
					if (textview2 != null)
						textview2.setVisibility(View.GONE);
				}
				View view4 = trackInfoView.findViewById(R.id.year_heading);
				View view5 = trackInfoView.findViewById(R.id.year_line);
				TextView textview3 = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view4 != null)
						view4.setVisibility(View.VISIBLE);
					if (view5 != null)
						view5.setVisibility(View.VISIBLE);
					if (textview3 != null) {
						textview3.setText(trackInfoYear);
						textview3.setVisibility(View.VISIBLE);
					}
				} else {
					if (view4 != null)
						view4.setVisibility(View.GONE);
					if (view5 != null)
						view5.setVisibility(View.GONE);
					if (textview3 != null)
						textview3.setVisibility(View.GONE);
				}
				View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
				View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView textview4 = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (view6 != null)
						view6.setVisibility(View.VISIBLE);
					if (view7 != null)
						view7.setVisibility(View.VISIBLE);
					if (textview4 != null) {
						textview4.setText(trackInfoShoutcast);
						textview4.setVisibility(View.VISIBLE);
					}
				} else {
					if (view6 != null)
						view6.setVisibility(View.GONE);
					if (view7 != null)
						view7.setVisibility(View.GONE);
					if (textview4 != null)
						textview4.setVisibility(View.GONE);
				}
				View view8 = trackInfoView.findViewById(R.id.description_heading);
				View view9 = trackInfoView.findViewById(R.id.description_line);
				TextView textview5 = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (view8 != null)
						view8.setVisibility(View.VISIBLE);
					if (view9 != null)
						view9.setVisibility(View.VISIBLE);
					if (textview5 != null) {
						textview5.setText(trackInfoDescription);
						textview5.setVisibility(View.VISIBLE);
						ScrollView scrollview = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						// The scroll is posted so it runs after the new text has been laid out.
						if (scrollview != null)
							scrollview.post(new ScrollToRunnable2(this, scrollview));
					}
				} else {
					if (view8 != null)
						view8.setVisibility(View.GONE);
					if (view9 != null)
						view9.setVisibility(View.GONE);
					if (textview5 != null)
						textview5.setVisibility(View.GONE);
				}
			}
		} else if (i == 3) {
			// Each showing of dialog 3 starts one fetch for pendingItem. The task is stored in
			// infoTask so onDestroy can cancel it.
			AudioItem audioitem1 = pendingItem;
			if (audioitem1 != null) {
				if (audioitem1.getType().isLiveStream()) {
					// A stream whose metadata page was already bad skips the fetch and shows only
					// the title.
					if (isDifferentHtml(audioitem1.getUri())) {
						// pendingItem stays set while the task runs, so onSaveInstanceState keeps
						// the fetch and onCreate treats it as pending.
						pendingItem = audioitem1;
						TrackErrorListener4 playbackerrorlistener = new TrackErrorListener4(
								this, audioitem1);
						MetadataFetchTask metadatafetchtask = new MetadataFetchTask(
								playbackerrorlistener);
						infoTask = metadatafetchtask;
						metadatafetchtask.execute(new String[] { audioitem1.getUri() });
					} else {
						showTrackInfo(audioitem1, TrackInfo2.empty());
					}
				} else {
					pendingItem = audioitem1;
					TrackInfoCallback16 trackinfoloadedcallback = new TrackInfoCallback16(
							this, audioitem1);
					// An asset is opened here on the calling thread, and the task receives the
					// open descriptor. Any other URI goes to the network task as a string.
					if (audioitem1.isAsset()) {
						AssetInfoTask assetinfotask = new AssetInfoTask(
								trackinfoloadedcallback);
						infoTask = assetinfotask;
						try {
							String s = audioitem1.getUri();
							// Example: folder "audio" and URI "a.mp3" give "audio/a.mp3". A null
							// or empty folder keeps "a.mp3".
							String s1 = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set.
							String s2 = s1 != null && !"".equals(s1) ? s1 + "/" + s : s;
							assetinfotask.execute(new AssetFileDescriptor[] { getAssets().openFd(s2) });
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (uiHandler != null)
								uiHandler.post(new ShowTrackInfoRunnable4(this, audioitem1));
						}
					} else {
						NetworkInfoTask networkinfotask = new NetworkInfoTask(
								trackinfoloadedcallback);
						infoTask = networkinfotask;
						networkinfotask.execute(new String[] { audioitem1.getUri() });
					}
				}
			} else if (uiHandler != null) {
				// With no pending item, an error runnable is posted instead of starting a fetch.
				uiHandler.post(new TrackInfoErrorToast3(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The check marks are read from preferences each time the menu is shown, so they follow
		// changes made with the indicator boxes.
		MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
		if (menuitem != null) {
			SubMenu submenu1 = menuitem.getSubMenu();
			if (submenu1 != null) {
				MenuItem menuitem2 = submenu1.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuitem2 != null)
					menuitem2.setChecked(true);
			}
		}
		MenuItem menuitem1 = menu.findItem(R.id.repeat_mode);
		if (menuitem1 != null) {
			SubMenu submenu = menuitem1.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatmode = getRepeatMode();
				int j;
				switch (repeatmode) {
				case OFF:
					j = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					j = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					j = R.id.repeat_mode_all;
					break;
				default:
					j = R.id.repeat_mode_off;
					break;
				}
				MenuItem menuitem3 = submenu.findItem(j);
				if (menuitem3 != null)
					menuitem3.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When the user returns, a pending expand is redone, or a saved playlist is reloaded if it is
	 * under a day old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			PlaylistStatus playliststatus = Audio85716_PlaylistManager
					.readStatus(this);
			// Any other status does nothing and leaves the playlist already in memory.
			if (playliststatus == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (playliststatus == PlaylistStatus.SAVED)
				loadPlaylistFile(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// onResume applies the saved list state later.
		listState = bundle.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// The list's saved scroll and selection are applied, then dropped so they are applied
			// only once.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way. onPause clears the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// The state is also kept in the field. If the activity resumes without being recreated,
		// onResume applies it.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		// A null pendingItem is not stored, so onCreate reads null and treats no fetch as pending.
		if (pendingItem != null)
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is showing. Otherwise the last value in
		// trackInfoScrollY is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", refreshSpinning);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		Intent intent;
		IntentFilter intentfilter;
		IntentFilter intentfilter1;
		IntentFilter intentfilter2;
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);
		// bindRequested stops a second bind while one is still pending. onStop resets both flags.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// START with player type 0 names the service to bind. The connection then sets
			// serviceBound, and onStop later checks that flag.
			intent = new Intent(
					"com.braladex.fullholybibleniv.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra(
					"com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
					0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start. onStop unbinds it only when serviceRunning is
		// set.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Receivers are registered in onStart and unregistered in onStop, so UI updates come only
		// while the activity is visible.
		if (audioReceiver == null) {
			intentfilter = new IntentFilter(
					"com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			intentfilter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentfilter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			intentfilter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			intentfilter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			// A filter matches an intent only when the intent's categories are a subset of the
			// filter's, so broadcasts sent without any category still match.
			intentfilter.addCategory("android.intent.category.DEFAULT");
			audioReceiver = new Audio85716$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, intentfilter);
		}
		if (ringtoneReceiver == null) {
			intentfilter1 = new IntentFilter(
					"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			intentfilter1.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			intentfilter1.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio85716$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, intentfilter1);
		}
		if (playlistReceiver == null) {
			intentfilter2 = new IntentFilter(
					"com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentfilter2
					.addAction("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentfilter2
					.addAction("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentfilter2
					.addAction("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentfilter2
					.addAction("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.ERROR");
			intentfilter2.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Audio85716$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, intentfilter2);
		}
		if (cacheReceiver == null) {
			IntentFilter intentfilter3 = new IntentFilter(
					"com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			intentfilter3.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentfilter3.addCategory("android.intent.category.DEFAULT");
			cacheReceiver = new Audio85716$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, intentfilter3);
		}
		// This runs right after binding is requested, so on a first start it usually finds no
		// service yet and disables the bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already loading, saving or expanding.
		if (playlistExpandable && !Audio85716_PlaylistManager.isLoadingOrExpanding(this) && !Audio85716_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		// A running load task is cancelled with interruption allowed, so it cannot call back after
		// the stop.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			// Unbinding only while bound avoids the IllegalArgumentException that unbindService
			// throws for a connection that is not bound.
			unbindService(audioConnection);
			serviceBound = false;
			// Clearing bindRequested lets the next onStart bind again.
			bindRequested = false;
		}
		if (serviceRunning) {
			unbindService(cacheConnection);
			serviceRunning = false;
		}
		if (audioReceiver != null) {
			// Each receiver is unregistered and set to null, so the null checks in onStart
			// register a fresh one.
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
		// Cached views are dropped so they are looked up again after restart.
		trackTitleText = null;
		seekBar = null;
		hideRefreshSpinner();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	private static boolean sInitialized = true;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private Audio85716$PlaylistManagerReceiver playlistReceiver;
	private Audio85716$AudioCacheServiceReceiver cacheReceiver;
	private AltCacheSyncTask loadTask;
	private View trackInfoView;
	/**
	 * The saved scroll offset of the track-info dialog. It is stored and restored together with
	 * the dialog texts.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. Non-null means a fetch is pending, and onCreate uses
	 * that to request fresh playlist data.
	 */
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	/**
	 * volatile, so a write made on one thread is seen by the next isDifferentHtml check on
	 * another.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track arrays allow expanding. It enables the refresh item, the save in onStop
	 * and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * refreshListView checks this flag and clears it to start track 0 once.
	 */
	boolean playlistNeedsBind;
	private boolean retainingConfig;
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request waiting for the refresh menu item to exist.
	 */
	private boolean refreshSpinning;
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indexes, both in the context menu and on
	 * item clicks.
	 */
	private int listOffset;
	/**
	 * The list this activity shows. It may be a different object from the service's playlist.
	 */
	Playlist playlist;
	AltCacheSyncTask playlistLoader;
	/**
	 * onStop clears this, and updateSeekBar looks it up again.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView trackTitleText;
	private ImageView backgroundFrosting;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The last title set through setTrackTitle, saved as StatusText and compared against the
	 * no-track text.
	 */
	String statusText;
	/**
	 * The bound playback service, or null before the connection and after onDestroy.
	 */
	AudioService audioService;
	private Audio85716$AudioServiceReceiver audioReceiver;
	/**
	 * Decides whether onStop unbinds cacheConnection.
	 */
	boolean serviceRunning;
	AudioCacheService cacheService;
	private Audio85716$SetRingtoneReceiver ringtoneReceiver;
	int themeStyle;
	private PlayerType playerType;
	private Toast toast;
	/**
	 * True while audioConnection is bound. onStop unbinds it and clears the flag.
	 */
	boolean serviceBound;
	private boolean bindRequested;
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	boolean blinkOn;
	/**
	 * Posts fetch results and error runnables to the main thread.
	 */
	private final Handler uiHandler;
	private int rotation;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	ProgressIndicator repeatingTimer;
	/**
	 * Reposted by updateSeekBar every second while the track plays.
	 */
	Runnable seekUpdater;
}
