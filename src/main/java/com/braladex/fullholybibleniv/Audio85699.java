/*
 * Shows a list of audio tracks with play, pause, stop, previous, next, shuffle and repeat
 * controls, and drives a separate audio service and cache service through start intents and
 * bindings. The list is either built straight from resource arrays or, when it is expandable,
 * loaded or expanded in the background by a playlist manager service that answers through
 * broadcasts. onStart binds both services and registers four receivers that keep the screen
 * current; onStop saves the list, unbinds the services and unregisters the receivers. Shuffle and
 * repeat modes are stored in shared preferences and copied onto both the activity's and the
 * service's playlist. Long-pressing a track opens a menu to set it as a ringtone, share it, show
 * its info or manage its cached download.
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

public class Audio85699 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Named preferences file for the shuffle and repeat modes. The list scroll position goes to
	 * the activity's own getPreferences file instead.
	 */
	private static final String AUDIO_PREFS_NAME = "com.braladex.fullholybibleniv.AudioActivity";
	/**
	 * Keys written by savePosition into getPreferences; refreshList reads the index and top back
	 * to restore the scroll.
	 */
	private static final String LIST_POSITION_INDEX = "listIndex";
	private static final String CURRENT_TRACK_INDEX = "currentTrack";
	private static final String LIST_POSITION_TOP = "listTop";
	private static final String PLAYER_STATE = "playerState";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * BASE_URL plus M3U_FILENAME is the playlist name passed to PlaylistExpander.setName in both
	 * expandPlaylist and onCreate.
	 */
	private static final String BASE_URL = "Audio85699/";
	private static final String M3U_FILENAME = "playlist_513932_530702_85699";
	/**
	 * File name the playlist manager receives for LOAD and SAVE requests and for the save that
	 * follows an expansion.
	 */
	private static final String PLAYLIST_FILENAME = "Audio85699_playlist.json";
	/**
	 * Bundle keys for track-info dialog state, written in onSaveInstanceState and read back in
	 * onCreate.
	 */
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String GETTING_TRACK_INFO_ITEM = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD_7_HTML = "LastBad7Html";
	private static final String LIST_STATE_KEY = "listState";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String EXTRA_PLAYER_TYPE = "com.braladex.fullholybibleniv.extra.PLAYER_TYPE";
	private final static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private static boolean sharedFlagEnabled = true;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper before
	 * the action bar is styled.
	 */
	int themeIndex = -1;
	private PlayerType streamType = PlayerType.STREAM;

	private Toast toast = null;
	/**
	 * onStop unbinds the audio service only while this is true, then clears both flags so the next
	 * onStart binds again.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as a bind is requested in onStart or playTrack, so onStart does not issue a
	 * second bindService before the connection reports back.
	 */
	private boolean bindRequested = false;

	/**
	 * Feature switches for the context-menu entries and their handlers; all of them start as true
	 * and none is changed in this class.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Shown in place of a time when the service reports -1 for the position or duration.
	 */
	private static final String UNKNOWN_TRACK_DURATION = "0:00";

	/**
	 * Dialog ids for showDialog. DIALOG_ABOUT, which is 0, is declared further down.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	boolean blinkOn = false;
	/**
	 * Created while the activity is being constructed on the main thread, so runnables posted to
	 * it update the UI on that thread.
	 */
	private final Handler mainHandler = new Handler();

	private int lastRotation = -1;

	/**
	 * Null whenever no service is connected and again after onDestroy. Callers check for null, and
	 * isPlayingThisPlaylist returns false while it is null.
	 */
	AudioService audioService;
	private ServiceConnection audioServiceConnection = new AudioServiceConnection15(this);

	AudioCacheService audioCacheService;
	private ServiceConnection audioCacheConnection = new PrimaryCacheConnection(this);
	boolean cacheServiceBound;

	private Audio85699$AudioServiceReceiver audioServiceReceiver;
	private Audio85699$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85699$AudioCacheServiceReceiver audioCacheServiceReceiver;
	private PrimaryCheckCacheTask pendingLoadTask;
	/**
	 * The list this screen shows. The service may hold another list, so the two are compared with
	 * isSamePlaylist.
	 */
	Playlist playlist;
	PrimaryCheckCacheTask checkCacheTask;
	/**
	 * When true, refreshList starts track 0 once if the service is idle or paused on another list,
	 * then clears the flag. onCreate sets it false.
	 */
	boolean scrollToCurrentTrack;
	private ImageView backgroundImageView;

	/**
	 * Reads the saved mode from the shared preferences, with OFF when nothing was saved. valueOf
	 * never returns null, so the playlist, service and OFF fallbacks below apply only when
	 * getSharedPreferences returns null. A stored string that is not a RepeatMode name makes
	 * valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeat = null;
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			repeat = RepeatMode.valueOf(settings.getString(REPEAT_MODE,
					RepeatMode.OFF.name()));
		}
		if (repeat == null) {
			if (this.playlist != null) {
				repeat = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeat = this.audioService.getRepeatMode();
			} else {
				repeat = RepeatMode.OFF;
			}
		}
		return repeat;
	}

	/**
	 * Same lookup as getRepeatMode for the play order, with SEQUENTIAL when nothing was saved.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			playlistMode = PlayOrder.valueOf(settings.getString(
					PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (this.playlist != null) {
				playlistMode = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				playlistMode = this.audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Records the first visible row and its pixel offset in the activity's own preferences so
	 * refreshList can restore the scroll. For example, row 12 scrolled up by 30 px is saved as
	 * index 12, top -30. The playlist's state and current index are saved too when a list exists.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child 0, so the offset is then 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(LIST_POSITION_INDEX, index);
				editor.putInt(LIST_POSITION_TOP, top);
				if (this.playlist != null) {
					editor.putString(PLAYER_STATE, this.playlist.getState()
							.name());
					editor.putInt(CURRENT_TRACK_INDEX, this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and the service's list counts as the
	 * same by isSamePlaylist; most player controls depend on this.
	 */
	final boolean isPlayingThisPlaylist() {
		return (this.audioService != null) && (this.playlist != null)
				&& (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
	}

	/**
	 * Checks whether this is a tablet without telephony
	 * 
	 * @return true if telephony is supported (assumes it is if the telephony
	 *         service is unavailable)
	 */
	private boolean hasTelephony() {
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr == null) {
			// If we can't find the info, assume it has a phone. It might a
			// nice phone sans service.
			return true;
		}
		int phoneType = telMgr.getPhoneType();
		return phoneType != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the plain-text ACTION_SEND intent. When the service has a track loaded, the text is
	 * listening_to wrapped around the service's title, with the no-track string skipped, plus the
	 * item URI when the item allows sharing it. Otherwise the playlist's current item is formatted
	 * by buildListeningText. When no text results, the app title is shared instead.
	 */
	private Intent createShareIntent() {
		String listeningToNowText = "";
		if ((this.audioService != null) && this.audioService.isTrackLoaded()) {
			String audioServiceNowPlaying = this.audioService.getTrackTitle();
			if ((audioServiceNowPlaying != null)
					&& (audioServiceNowPlaying.length() > 0)
					&& (!audioServiceNowPlaying
							.equals(getString(R.string.no_track)))) {
				listeningToNowText = getString(
						R.string.listening_to, audioServiceNowPlaying);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					// The space is added only when a title already precedes the URI.
					if (listeningToNowText.length() > 0) {
						listeningToNowText += " ";
					}
					listeningToNowText += item.getUri();
				}
			}
		} else if (this.playlist != null) {
			// If the audio service isn't playing, get the current track
			// from the playlist.
			int position = this.playlist.getCurrentIndex();
			// -1 means the playlist has no current track, so nothing is taken from it.
			if (position != -1) {
				AudioItem selectedItem = this.playlist.getCurrentItem();
				listeningToNowText = buildListeningText(selectedItem);
			}
		}
		if (listeningToNowText.length() == 0) {
			listeningToNowText = getString(
					R.string.listening_to, ActionBarHelper.getAppTitle(
							this, themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent
				.putExtra(Intent.EXTRA_TEXT, listeningToNowText);
		return shareIntent;
	}

	/**
	 * Formats an item as its title followed, in parentheses, by whichever of album, artist and
	 * year are non-empty, in that order and joined by ", ". For example, title "T", album "A", no
	 * artist and year "Y" give "T (A, Y)". An item without a title falls back to its URI. The
	 * result always passes through listening_to, even for a null item.
	 */
	private String buildListeningText(AudioItem audioItem) {
		String listeningToNowText = "";
		if (audioItem != null) {
			String selectedTrackTitle = audioItem.getTitle();
			if ((selectedTrackTitle != null)
					&& (selectedTrackTitle.length() > 0)) {
				String selectedTrackName = audioItem.getAlbum();
				String selectedTrackArtist = audioItem.getArtist();
				String selectedTrackYear = audioItem.getYear();
				boolean hasName = (selectedTrackName != null)
						&& (selectedTrackName.length() > 0);
				boolean hasArtist = (selectedTrackArtist != null)
						&& (selectedTrackArtist.length() > 0);
				boolean hasYear = (selectedTrackYear != null)
						&& (selectedTrackYear.length() > 0);
				listeningToNowText = selectedTrackTitle;
				// Skips the parentheses when album, artist and year are all empty, so a bare title
				// gives just "T".
				if (hasName || hasArtist || hasYear) {
					listeningToNowText += " (";
					if (hasName) {
						listeningToNowText += selectedTrackName;
						if (hasArtist) {
							listeningToNowText += ", "
									+ selectedTrackArtist;
						}
						if (hasYear) {
							listeningToNowText += ", "
									+ selectedTrackYear;
						}
					} else if (hasArtist) {
						listeningToNowText += selectedTrackArtist;
						if (hasYear) {
							listeningToNowText += ", "
									+ selectedTrackYear;
						}
					} else if (hasYear) {
						listeningToNowText += selectedTrackYear;
					}
					listeningToNowText += ")";
				}
				// The URI is appended only in this titled branch, and only when the item allows
				// its URI to be shared.
				if (audioItem.shouldShareUri()) {
					if (listeningToNowText.length() > 0) {
						listeningToNowText += " ";
					}
					listeningToNowText += audioItem.getUri();
				}
			} else if (audioItem.getUri() != null
					&& audioItem.getUri().length() > 0) {
				listeningToNowText = audioItem.getUri();
			}
		}
		listeningToNowText = getString(
				R.string.listening_to, listeningToNowText);
		return listeningToNowText;
	}

	/**
	 * The last text passed to setTrackTitle. The receivers compare it with the no-track string,
	 * and it is saved in the instance state so onCreate can put it back.
	 */
	String statusText;
	private boolean retainingInstance;
	/**
	 * Whether the track list needs the playlist manager. It decides between loading and building
	 * the list in onCreate, re-expanding or reloading in onRestart, and saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Remembers a progress request made before the options menu created refreshItem;
	 * onCreateOptionsMenu shows the spinner once the item exists.
	 */
	private boolean startProgressWhenReady;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item, so the progress spinner has no
	 * item to appear in.
	 */
	private boolean needRefreshAction;
	private static final int DIALOG_ABOUT = 0;

	private Audio85699$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Saved across recreation. onPrepareDialog fills the track-info dialog only while it is true,
	 * and onCreate uses it to pick the load age.
	 */
	boolean showingTrackInfo;
	AudioItem trackInfoItem;
	/**
	 * A live stream whose URI equals this value skips the metadata fetch and gets empty info.
	 * volatile makes writes to it visible across threads.
	 */
	volatile String lastBadHtml;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoShoutcast;
	private View trackInfoView;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoYear;
	int trackInfoScrollY;

	/**
	 * statusText is updated even when the title view cannot be found, so the text can still be
	 * saved and restored later. playTrack and onStop clear trackTitleView, which makes the next
	 * call look the view up again.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(statusText = title);
		}
	}

	private TextView trackTitleView;
	private TextView timeTotalView;

	/**
	 * Looks the view up lazily, like setTrackTitle, and does nothing if the layout has no
	 * time_total view.
	 */
	private void setTimeTotal(String text) {
		if (this.timeTotalView == null) {
			this.timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (this.timeTotalView != null) {
			this.timeTotalView.setText(text);
		}
	}

	TextView timeCurrentView;

	final void setTimeCurrent(String text) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(text);
		}
	}

	/**
	 * Builds a playlist from the fixed playlist name with the saved modes and makes it the
	 * manager's current playlist. It then starts the manager's EXPAND action with the resource
	 * array ids for files, titles, descriptions and types, asking for a save afterwards.
	 * PlaylistManagerReceiver's EXPANDED and ERROR handlers hide the progress indicator shown
	 * here.
	 */
	final void expandPlaylist() {
		Context appContext = getApplicationContext();
		Intent intent = new Intent(
				"com.braladex.fullholybibleniv.Audio85699.PlaylistManager.action.EXPAND", null,
				appContext,
				com.braladex.fullholybibleniv.Audio85699_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist = expander.setName(BASE_URL + M3U_FILENAME)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
		// If build() returns null, a toast is shown and the list is redrawn with the existing
		// playlist.
		if (playlist != null) {
			Audio85699_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio85699_track_files);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio85699_track_titles);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio85699_track_descriptions);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio85699_track_types);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// Shows the spinner now, or defers it through startProgressWhenReady until the refresh
			// menu item exists.
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			refreshList(this.getListView());
		}
	}

	/**
	 * Creates the PlaylistAdapter the first time and afterwards only swaps its playlist. It then
	 * restores the scroll position saved by savePosition and may auto-start playback as described
	 * for scrollToCurrentTrack. A null list argument skips all of this.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist,
						R.layout.audio_list_row_audio85699));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(this.playlist);
				}
			}
			SharedPreferences settings = this.getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				// With nothing saved, both values read as 0 and the list opens at the top.
				final int index = settings.getInt(LIST_POSITION_INDEX, 0);
				final int top = settings.getInt(LIST_POSITION_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (scrollToCurrentTrack && (this.playlist != null)
					&& (this.audioService != null)) {
				final boolean playingThisList = playlist
						.isSamePlaylist(this.audioService.getPlaylist());
				// For example, a service paused on another list or idle makes playTrack(0) start
				// this list, while a service paused on this list is left alone.
				if (this.audioService.isIdle()
						|| (this.audioService.isPaused() && !playingThisList)) {
					playTrack(0);
				}
				// Cleared so the automatic start happens only once per request.
				scrollToCurrentTrack = false;
			}
		}
	}

	/**
	 * Copies stream statistics, when there are any, into the fields shown by
	 * the track info dialog.
	 */
	void fillTrackInfo(AudioItem item, TrackInfo2 info) {
		// Compares with TrackInfo2.empty() by reference, so only that shared instance counts as
		// having no statistics.
		if (info != null && info != TrackInfo2.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty stream song title goes after the item title, separated by a blank line:
			// two line separators in a row.
			if (info.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + info.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online. Each statistic goes on
			// its own line.
			this.trackInfoShoutcast = new StringBuilder()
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
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// fetched info.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * False while the cache service is unbound or for a null or empty URI. Otherwise it checks
	 * whether a file exists at the path the cache service gives for the URI.
	 */
	boolean isCached(String uri) {
		return this.audioCacheService != null && uri != null
				&& uri.length() > 0
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the service, keeping the service's current
	 * track when the service already plays an equivalent list.
	 */
	void applyPlaylistToService(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// If the service's list is the activity's current playlist object, the new list is
				// handed over without index changes. If it is neither that object nor an
				// equivalent list, the method returns and the service keeps its list.
				if (!servicePlaylist.isSameInstance(this.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The playlists are similar, but they might not be the
					// same object. Check both the position and name to be
					// thorough.
					int currentPosition = servicePlaylist.getCurrentIndex();
					// When the service's index is -1 or points to a different item in the new
					// list, the service's current item is looked up by item and then by URI. For
					// example, an item at index 3 in the old list that sits at 5 in the new one
					// moves the new index to 5.
					if ((currentPosition == -1)
							|| !AudioItem.isSame(
									newPlaylist.getItem(currentPosition),
									this.audioService.getCurrentItem())) {
						AudioItem audioItem = this.audioService.getCurrentItem();
						if (audioItem != null) {
							currentPosition = newPlaylist.indexOf(audioItem);
							if (currentPosition == -1) {
								currentPosition = newPlaylist
										.indexOf(audioItem.getUri());
							}
						} else {
							currentPosition = -1;
						}
					}
					// An index of -1, for an item not found, fails this check and leaves the new
					// list's index unchanged.
					if (newPlaylist.isValidIndex(currentPosition)) {
						newPlaylist.setCurrentIndex(currentPosition);
					}
				}
				// Copies the service's playback state so the list shows the state the service is
				// actually in.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			// Reached also when the service had no playlist, in which case the new list is
			// installed as it is.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.updatePlaylist();
		}
	}

	/**
	 * Does nothing until timeCurrentView has been looked up. After stopping, the elapsed-time view
	 * is forced visible.
	 */
	void stopLoadingIndicator() {
		if ((this.loadingIndicator != null) && (this.timeCurrentView != null)) {
			this.loadingIndicator.stop();
			this.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startLoadingIndicator() {
		if (this.loadingIndicator != null) {
			this.loadingIndicator.start();
		}
	}

	/**
	 * Looks the seek bar up if needed, then sets it and the elapsed-time label back to zero.
	 */
	void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setTimeCurrent("0:00");
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * The pause button shows only while playing and while the service plays this list; otherwise
	 * play shows. Exactly one of the two is visible whenever both exist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingThisPlaylist();
		if (playButton == null) {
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
	 * Started for the Paused state and stopped by the other playback states.
	 */
	ProgressIndicator loadingIndicator = new ProgressIndicator(new PrimaryVisibilityToggle(this));
	SeekBar seekBar;
	/**
	 * Posted on the seek bar 1000 ms after updatePlaybackUi finds the service playing.
	 */
	Runnable positionUpdater = new PrimaryProgressUpdater(this);
	/**
	 * Added to list positions to get playlist indices. It is never assigned in this class, so it
	 * stays 0.
	 */
	private int listOffset;
	/**
	 * Scroll state read from the saved bundle; onResume applies it once and clears it.
	 */
	private Parcelable listState;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Removes the spinner from the refresh item, if any, and cancels any deferred request so
	 * onCreateOptionsMenu does not show it again.
	 */
	final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView((View) null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Plays the track at the given index.
	 * 
	 * @param index The index of the track to play.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Needs the list adapter that refreshList sets; the item is taken from the adapter, not
		// from the playlist.
		AudioItem selectedTrack = (AudioItem) getListAdapter().getItem(index);
		if (selectedTrack != null) {
			if (audioService != null) {
				// The service takes the activity's list before the play intent, so TRACK_INDEX
				// refers to that list.
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				String action = audioService.getPlayAction();
				Intent intent = new Intent(action, null, this,
						audioService.getClass());
				intent.putExtra(
						"com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
				this.startService(intent);
				// Clearing the view reference makes the next updatePlaybackUi set the title from
				// the service again.
				trackTitleView = null;
				// Binds with the same play intent when not yet bound; the connection then drives
				// the UI.
				if (!serviceBound) {
					bindRequested = true;
					this.bindService(intent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					// We take care of this in our Receiver, but this way
					// we don't have to wait.
					this.updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Always looks the seek bar up again, because onStop clears the reference. When the service
	 * plays this list with a track loaded, the seek range becomes the duration, the position and
	 * times are shown (-1 shows as 0:00), and a position update is scheduled while playing. A
	 * service on another list disables the seek bar.
	 */
	final void updatePlaybackUi() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if ((this.audioService != null) && this.isPlayingThisPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.isTrackLoaded()) {
					this.seekBar.setMax(this.audioService.getDuration());
					// The title comes from the service only when the view reference was cleared,
					// as playTrack and onStop do.
					if (this.trackTitleView == null) {
						this.setTrackTitle(this.audioService.getTrackTitle());
					}
					final int position = this.audioService.getCurrentPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						this.setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						this.setTimeCurrent(UNKNOWN_TRACK_DURATION);
					}

					final int duration = this.audioService.getDuration();
					if (duration != -1) {
						this.setTimeTotal(TimeFormatter.format(duration));
					} else {
						this.setTimeTotal(UNKNOWN_TRACK_DURATION);
					}

					if (this.audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new PrimarySeekListener(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * False for null and for the same URI as lastBadHtml, in which case the metadata fetch is
	 * skipped.
	 */
	boolean isNewBadHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Clears the running task and pending item first, then posts the result to the main handler so
	 * the dialog is updated on the UI thread whatever thread called this.
	 */
	void applyTrackInfo(AudioItem item, TrackInfo2 info) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (mainHandler != null) {
			mainHandler.post(new MetadataRunnable(this, item, info));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the order on the activity's list and on the service's list, then saves it and shows the
	 * optional toast. When both hold the same instance, shuffle() runs only once, on the
	 * activity's list, so the shared list is not shuffled twice.
	 */
	private void setPlaylistMode(PlayOrder newPlaylistMode, String toast) {
		if (playlist != null) {
			playlist.setPlayOrder(newPlaylistMode);
			if (newPlaylistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist()
				: null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(newPlaylistMode);
			if (newPlaylistMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.isSameInstance(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(newPlaylistMode);
		// The mode is saved even with no playlist, so the next list picks it up through
		// getPlaylistMode.
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, newPlaylistMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Reuses one Toast, so rapid taps replace its text instead of queueing several toasts.
	 */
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
	 * Makes this.playlist the manager's current playlist and starts its SAVE action with the
	 * playlist file name.
	 */
	final void savePlaylist() {
		final Context appContext = this;
		final Intent intent = new Intent(
				"com.braladex.fullholybibleniv.Audio85699.PlaylistManager.action.SAVE", null, appContext,
				com.braladex.fullholybibleniv.Audio85699_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		Audio85699_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	private MenuItem refreshItem;

	/**
	 * Any mode other than ONE_TRACK or ALL_TRACKS shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeat) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeat) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike setPlaylistMode, the service gets the mode through its own setter rather than through
	 * its playlist. The activity's list is updated too, and the mode is saved.
	 */
	private void setRepeatMode(RepeatMode newRepeatMode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(newRepeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newRepeatMode);
		}
		updateRepeatIndicator(newRepeatMode);
		SharedPreferences settings = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, newRepeatMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * The running track-info fetch. onDestroy cancels it, and applyTrackInfo and a failed asset
	 * open clear it.
	 */
	TrackInfoTask trackInfoTask;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play gives the service the activity's list and its current index, or 0 with
					// no list. The player-type extra is always 0 here.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					String action = audioService.getPlayAction();
					final Intent intent = new Intent(action, null, this,
							audioService.getClass());
					intent.putExtra(
							"com.braladex.fullholybibleniv.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(EXTRA_PLAYER_TYPE, 0);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final String action = audioService.getPauseAction();
					this.startService(new Intent(action, null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					String action = audioService.getStopAction();
					this.startService(new Intent(action, null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, it moves to the previous track. Otherwise only
				// the list's current index moves and the rows are redrawn, with nothing played.
				if (this.isPlayingThisPlaylist()) {
					String action = audioService.getPreviousAction();
					this.startService(new Intent(action, null, this,
							audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					final BaseAdapter listAdapter = (BaseAdapter) this
							.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isPlayingThisPlaylist()) {
					String action = audioService.getNextAction();
					Intent intent = new Intent(action, null, this,
							audioService.getClass());
					this.startService(intent);
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter listAdapter = (BaseAdapter) this
							.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, then
				// ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast each time.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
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
	 * The item id holds the list position given in onCreateContextMenu, and adding listOffset
	 * turns it into a playlist index. The group id picks the action, and an id of -1 goes straight
	 * to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int offset = item.getItemId();
		boolean result = false;
		switch (offset) {
		case -1:
			result = super.onContextItemSelected(item);
			break;
		default:
			offset += listOffset;
			final int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(offset, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setAsRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setAsRingtone(offset, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (this.playlist != null) {
						final AudioItem selectedItem = this.playlist
								.getItem(offset);
						if (selectedItem != null) {
							String listeningToNowText = buildListeningText(selectedItem);
							// Empty text falls back to the app title.
							if (listeningToNowText.length() == 0) {
								listeningToNowText = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(
												this,
												this.themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent
									.putExtra(Intent.EXTRA_TEXT, listeningToNowText);
						} else {
							Toast.makeText(
									this,
									com.braladex.fullholybibleniv.R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								com.braladex.fullholybibleniv.R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (this.playlist != null) {
					AudioItem selectedItem = this.playlist.getItem(offset);
					if (selectedItem != null) {
						// Only stores the item. onPrepareDialog for DIALOG_GETTING_TRACK_INFO
						// starts the fetch.
						this.trackInfoItem = selectedItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (this.playlist != null) {
					AudioItem audio = this.playlist.getItem(offset);
					// Download and autoplay, for cacheable items that are not live streams. A
					// bound cache service is called directly; otherwise a DOWNLOAD intent with
					// AUTOPLAY true is started, and AudioCacheServiceReceiver plays the track once
					// the download or already-cached broadcast arrives.
					if ((audio != null) && audio.isCacheable()) {
						if (!audio.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(
										audio.getUri(), false, true);
							} else {
								Intent intent = new Intent(
										"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.braladex.fullholybibleniv.extra.FROM_URI",
										audio.getUri());
								intent.putExtra(
										"com.braladex.fullholybibleniv.extra.AUTOPLAY",
										true);
								this.startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				// Same as group 11 but with AUTOPLAY false.
				if (this.playlist != null) {
					AudioItem audio = this.playlist.getItem(offset);
					if ((audio != null) && audio.isCacheable()) {

						if (!audio.getType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(
										audio.getUri(), false, false);
							} else {
								Intent intent = new Intent(
										"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.braladex.fullholybibleniv.extra.FROM_URI",
										audio.getUri());
								intent.putExtra(
										"com.braladex.fullholybibleniv.extra.AUTOPLAY",
										false);
								this.startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				if (this.playlist != null) {
					// Cancelling works only while the cache service is bound; otherwise nothing
					// happens.
					if (this.audioCacheService != null) {
						AudioItem audio = this.playlist
								.getItem(offset);
						if (audio != null) {
							this.audioCacheService.cancelDownload(audio
									.getUri());
						}
					}
				}
				break;
			case 18:
				if ((this.audioService != null) && this.playlist != null) {
					// Resets the saved progress of a track to 0. When it is the service's current
					// track of this list, the service also seeks to 0. The rows are redrawn only
					// when a reset happened.
					boolean doResetCache = false;
					if (this.playlist.isSamePlaylist(
							this.audioService.getPlaylist())) {
						if (this.playlist.isCurrentIndex(offset)) {
							doResetCache = true;
							this.audioService.updatePlaylist();
							this.audioService.setAutoResume(false);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(
										this.playlist
												.getUri(offset),
										0);
							}
						}
					}
					// For other tracks the reset needs a bound cache service.
					if (!doResetCache) {
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist
									.getUri(offset), 0);
							doResetCache = true;
						}
					}
					if (doResetCache) {
						final BaseAdapter listAdapter = (BaseAdapter) this
								.getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Groups 14 and 15 both play the selected track.
			case 14:
				this.playTrack(offset);
				break;
			case 15:
				playTrack(offset);
				break;
			// Pause for group 16 and stop for group 17 act only when the selected track is the
			// service's current track of this list.
			case 16:
				if ((this.audioService != null) && this.playlist != null) {
					if (this.playlist.isSamePlaylist(
							this.audioService.getPlaylist())) {
						if (this.playlist.isCurrentIndex(offset)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							String action = audioService.getPauseAction();
							this.startService(new Intent(action, null,
									this, audioService.getClass()));
						}
					}
				}
				break;
			case 17:
				if ((this.audioService != null) && this.playlist != null) {
					if (this.playlist.isSamePlaylist(
							this.audioService.getPlaylist())) {
						if (this.playlist.isCurrentIndex(offset)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							String action = audioService.getStopAction();
							this.startService(new Intent(action, null,
									this, audioService.getClass()));
						}
					}
				}
				break;
			// Deletes the cached file, through the bound service or through a DELETE intent.
			case 19:
				if (this.playlist != null) {
					final AudioItem audio = this.playlist.getItem(offset);
					if (audio != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCached(audio.getUri());
						} else {
							Context context = this.getApplicationContext();
							final Intent intent = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DELETE",
									null, context,
									AudioCacheService.class);
							intent.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI",
									audio.getUri());
							this.startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups go to the superclass and skip the result = true below.
				return super.onContextItemSelected(item);
			}
			// Handled groups report true even when a guard skipped the action.
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Needs mounted external storage, a valid index, a track that is not a live stream and, for
	 * TYPE_RINGTONE, a phone radio. It then passes the item, the playlist folder and the type to
	 * SetRingtoneService. Each failed check shows its own toast.
	 */
	private void setAsRingtone(final int offset, final int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (this.playlist != null) {
				if (playlist.isValidIndex(offset)) {
					item = playlist.getItem(offset);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						final String ringtoneText = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneText), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						// Only TYPE_RINGTONE is refused on devices without telephony; notification
						// and alarm sounds still go through.
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent intent = new Intent(this,
								com.braladex.fullholybibleniv.SetRingtoneService.class);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
								this.playlist.getFolder());
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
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
		} else {
			final String ringtoneText = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneText),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types have names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneText;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneText = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneText = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneText = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneText;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo info) {
		super.onCreateContextMenu(menu, view, info);
		// The cast holds because only the list view is registered for context menus in onCreate.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
		// Used only to check the index and fetch the item. The menu items carry the raw position,
		// and onContextItemSelected adds listOffset back.
		int trackOffset = menuInfo.position + listOffset;
		boolean createMenu = (this.playlist != null);
		if (createMenu) {
			createMenu = this.playlist.isValidIndex(trackOffset);
		}
		AudioItem selectedItem = null;
		if (createMenu) {
			selectedItem = this.playlist.getItem(trackOffset);
		}
		if (createMenu) {
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				// The group id picks the action in onContextItemSelected. Track info is added only
				// when an item exists for the index.
				menu.add(6, menuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				// The ringtone entry is left out on devices without telephony, as setAsRingtone
				// would refuse it anyway.
				if (hasTelephony()) {
					menu.add(
							1,
							menuInfo.position,
							0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationSoundEnabled) {
				menu.add(2, menuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, menuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, menuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		// The controls are inflated from a ViewStub. If inflation gives no view, the stub is
		// hidden and the later findViewById calls return null, which every control lookup below
		// checks for.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// Passing View.NO_ID keeps the inflated layout's own root id.
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) stubView
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// An IllegalArgumentException from the parser keeps the default colour.
						int textColor = ColorParser
								.parseColor("#bebebe");
						trackTitle.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
						// If we have an invalid color setting, just
						// continue using the default color.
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
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}

		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false,
					homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, bar, themeIndex);
		}
		ListView listView = this.getListView();
		registerForContextMenu(listView);
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}
		boolean trackInfoPending;
		// Restores the dialog and title state first, because the choice of load age below depends
		// on showingTrackInfo.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable(GETTING_TRACK_INFO_ITEM);
			// Pending when either an info fetch item or a visible dialog was saved.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y,
					0);
			statusText = savedInstanceState
					.getString(STATUS_TEXT_KEY);
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState
					.getBoolean(START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(PLAYLIST_IS_EXPANDABLE);
		} else {
			trackInfoPending = false;
		}
		scrollToCurrentTrack = false;
		// When the manager is not already busy, an expandable list is loaded with a maximum age of
		// 86400000 ms (24 × 60 × 60 × 1000, one day), or 0 while track info is pending. A list
		// that is not expandable is built from the resource arrays and shown at once.
		if (!Audio85699_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio85699_track_types,
					R.array.Audio85699_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				playlist = new PlaylistExpander(this)
						.setName(BASE_URL + M3U_FILENAME)
						.loadFromResources(this, R.array.Audio85699_track_files,
								R.array.Audio85699_track_titles,
								R.array.Audio85699_track_descriptions,
								R.array.Audio85699_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// The manager is already busy, so its reply comes through the receiver registered in
			// onStart. On a fresh start the flags are computed here; after recreation they come
			// from the bundle.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio85699_track_types,
						R.array.Audio85699_track_files);
			}
			if (Audio85699_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// The volume keys control the music stream while this screen is showing.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}
	}

	/**
	 * DIALOG_TRACK_INFO inflates trackInfoView here and onPrepareDialog fills it. The getting-info
	 * dialog is an indeterminate spinner whose cancel listener is built with this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new PrimaryClickListener(this))
					.setOnCancelListener(
							new PrimaryCancelListener(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new PrimaryStopTaskCancelListener(this));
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
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The intent is built when the menu is created, so the shared text reflects
					// the playback state at that moment.
					Intent shareIntent = createShareIntent();
					shareActionProvider
							.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and any deferred spinner
		// request is honoured now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Without a refresh item yet, the request is remembered in startProgressWhenReady for
	 * onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (this.trackInfoTask != null) {
			// Cancels the fetch with interruption allowed and drops it.
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;

		if (this.backgroundImageView != null) {
			this.backgroundImageView.setImageDrawable(null);
			this.backgroundImageView.setBackgroundDrawable(null);
			this.backgroundImageView = null;
		}
	}

	@Override
	protected void onListItemClick(final ListView listView, final View v,
			final int position, final long id) {
		// Negative offsets are ignored. Since listOffset stays 0, the offset equals the row
		// position.
		final int offset = position + listOffset;
		if (offset >= 0) {
			this.playTrack(offset);
		}
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		final int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				String action = audioService.getStopAction();
				this.startService(new Intent(action, null, this,
					audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll is saved first so refreshList can restore it once the expanded list
			// arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		// The shuffle items leave handled false, so they are also passed on to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			this.setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// Only shows the no-current-track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, com.braladex.fullholybibleniv.R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The scroll position is written every time the activity pauses.
		this.savePosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO: {
			// Each optional section (artist, album, year, stream stats and description) shows its
			// heading, divider and text only when its text is non-empty, and hides all three
			// otherwise. An empty title shows the no-title string.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (textView != null) {
						if ((trackInfoTitle != null)
								&& (trackInfoTitle.length() > 0)) {
							textView.setText(trackInfoTitle);
						} else {
							textView
									.setText(getString(R.string.track_has_no_title));
						}
					}
					View areaView = trackInfoView
							.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null)
							&& (trackInfoArtist.length() > 0)) {
						if (areaView != null) {
							areaView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (areaView != null) {
							areaView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					areaView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (areaView != null) {
							areaView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (areaView != null) {
							areaView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					areaView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (areaView != null) {
							areaView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (areaView != null) {
							areaView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					areaView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null)
							&& (trackInfoShoutcast.length() > 0)) {
						if (areaView != null) {
							areaView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (areaView != null) {
							areaView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
					areaView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if ((trackInfoDescription != null)
							&& (trackInfoDescription.length() > 0)) {
						if (areaView != null) {
							areaView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so that the scroll, which uses this activity, runs after
								// the dialog has laid out its content.
								scrollView.post(new PrimaryScrollRunnable2(this, scrollView));
							}
						}
					} else {
						if (areaView != null) {
							areaView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		}
		case DIALOG_GETTING_TRACK_INFO: {
			AudioItem item = this.trackInfoItem;
			if (item != null) {
				// Live streams fetch stream metadata unless their URI matches lastBadHtml, in
				// which case empty info is applied at once. Other items read asset info through a
				// file descriptor or network info from the URI.
				if (item.getType().isLiveStream()) {
					if (isNewBadHtml(item.getUri())) {
						this.trackInfoItem = item;
						PrimaryTrackListener callback = new PrimaryTrackListener(
								this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						applyTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					this.trackInfoItem = item;
					PrimaryTrackInfoCallback callback = new PrimaryTrackInfoCallback(
							this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							String fileName = item.getUri();
							// For example, folder "audio" and file "t1.mp3" give "audio/t1.mp3"; a
							// null or empty folder uses the file name alone.
							String assetBasePath = this.playlist != null ? this.playlist
									.getFolder() : null;
							String assetPath = (assetBasePath != null)
									&& !"".equals(assetBasePath) ? assetBasePath
									+ "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[] { getAssets()
									.openFd(assetPath) });
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared and a
							// runnable for the item is posted instead of running a task.
							e.printStackTrace();
							trackInfoTask = null;
							this.trackInfoItem = null;
							if (this.mainHandler != null) {
								this.mainHandler
										.post(new PrimaryPrepareRunnable(
												this, item));
							}
						}
					} else {
						NetworkInfoTask task = new NetworkInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (this.mainHandler != null) {
				// Without an item, an error toast is posted.
				this.mainHandler.post(new PrimaryErrorToast(this));
			}
			break;
		}
		default:
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				// Marks the submenu entries that match the saved modes each time the menu is
				// shown.
				MenuItem checkedItem = subMenu
						.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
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
				RepeatMode repeat = getRepeatMode();
				int checkedId;
				switch (repeat) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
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
		// Only an expandable list is refreshed: an EXPANDED status expands again, SAVED reloads
		// with a one-day maximum age, and other statuses do nothing.
		if (playlistExpandable) {
			PlaylistStatus status = Audio85699_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	/**
	 * Starts the manager's LOAD action for the playlist file. maxAge is in milliseconds; onCreate
	 * passes 86400000 or 0.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.braladex.fullholybibleniv.Audio85699.PlaylistManager.action.LOAD", null,
				this,
				com.braladex.fullholybibleniv.Audio85699_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list view once.
		this.listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			this.listState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingInstance = true;
		return (super.onRetainNonConfigurationInstance());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both list scroll state and dialog contents are saved. The dialog's scroll offset is
		// saved only while the dialog is showing.
		this.listState = this.getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);
		if (trackInfoItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_ITEM, trackInfoItem);
		}
		outState.putString(LAST_BAD_7_HTML, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		// The player type is read from the preferences at every start.
		this.streamType = PodcastPreferences.getPlayerType(this);
		// The audio service is bound only once per start cycle. bindRequested also covers a bind
		// already started by playTrack.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;
				String action = "com.braladex.fullholybibleniv.audio.action.START";
				Intent intent = new Intent(action, null,
						this, AudioService.class);
				intent.putExtra(EXTRA_PLAYER_TYPE, 0);
				this.bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
		// The cache service is bound on every start, and onStop unbinds it only when
		// cacheServiceBound is set.
		this.bindService(new Intent(this, AudioCacheService.class),
				audioCacheConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is registered only if not registered yet; onStop unregisters them and sets
		// them back to null.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85699$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio85699$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				this.registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio85699$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio85699$AudioCacheServiceReceiver(this);
			this.registerReceiver(audioCacheServiceReceiver, filter);
		}
		// Refreshes the controls with whatever service state is available at this point.
		this.updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable list is saved only when the manager is neither loading, expanding nor
		// saving.
		if (this.playlistExpandable) {
			if (!Audio85699_PlaylistManager.isLoadingOrExpanding(this) && !Audio85699_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (pendingLoadTask != null) {
			pendingLoadTask.cancel(true);
			pendingLoadTask = null;
		}
		// Clearing bindRequested lets the next onStart bind again.
		if (serviceBound) {
			this.unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			this.unbindService(audioCacheConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			this.unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// View references are dropped so the next start looks them up again; updatePlaybackUi and
		// setTrackTitle rely on this.
		this.trackTitleView = null;
		this.seekBar = null;
		// Also clears startProgressWhenReady, so a stopped activity does not show the spinner when
		// it comes back.
		this.hideProgressIndicator();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
