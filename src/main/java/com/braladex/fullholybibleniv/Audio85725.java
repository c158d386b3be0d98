/*
 * Drives the playlist screen: it lists the tracks, mirrors a bound audio service on the play,
 * pause, seek and time controls, and offers per-track actions such as playing, caching, sharing
 * and setting a track as a ringtone, notification or alarm sound. The playlist is either built
 * straight from resource arrays or, when expandable, obtained from a playlist manager service that
 * loads, expands and saves it and reports back by broadcast. onStart binds the audio and cache
 * services and registers four receivers; onStop reverses that, so the receivers and service
 * references are valid only between those calls. Shuffle and repeat choices live in a private
 * preferences file and are reapplied to each new playlist, while list scroll position goes to the
 * activity's own preferences.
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

public class Audio85725 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate asks it whether the action bar home icon should act as
	 * up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private static boolean sEnabled = true;

	/**
	 * Dialog ids for showDialog and onCreateDialog; preparing the downloading dialog is what
	 * starts the track info fetch.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_DOWNLOADING_TRACK_INFO = 3;

	/**
	 * Context-menu group ids: the group picks the action in onContextItemSelected, and the item id
	 * carries the list position.
	 */
	private static final int CONTEXT_GROUP_RINGTONE = 1;
	private static final int CONTEXT_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_GROUP_ALARM = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_GROUP_DOWNLOAD = 11;
	private static final int CONTEXT_GROUP_PRECACHE = 12;
	private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_GROUP_PLAY = 14;
	private static final int CONTEXT_GROUP_QUEUE_AS_NEXT = 15;
	private static final int CONTEXT_GROUP_PAUSE = 16;
	private static final int CONTEXT_GROUP_STOP = 17;
	private static final int CONTEXT_GROUP_MARK_AS_UNPLAYED = 18;
	private static final int CONTEXT_GROUP_REMOVE_FROM_CACHE = 19;

	/**
	 * Name set on both the resource-built and the expandable playlist.
	 */
	static final String PLAYLIST_LOCATION = "Audio85725/playlist_513932_530702_85725";
	/**
	 * File name passed to the playlist manager with load, expand and save requests.
	 */
	static final String PLAYLIST_FILENAME = "Audio85725_playlist.json";

	/**
	 * 24 * 60 * 60 * 1000 ms, passed as the maximum age of a saved playlist when requesting a
	 * load.
	 */
	private static final long TWENTY_FOUR_HOURS = 86400000L;

	/**
	 * Private preferences file holding REPEAT_MODE and PLAYLIST_MODE; the list position goes to
	 * getPreferences instead.
	 */
	private static final String prefsFilename = "com.braladex.fullholybibleniv.AudioActivity";

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate or
	 * onRestoreInstanceState.
	 */
	private static final String LIST_STATE_KEY = "listState";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String LAST_BAD_7_HTML = "LastBad7Html";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	private Audio85725$PlaylistManagerReceiver playlistManagerReceiver;
	private TrackInfoTask metadataTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog, saved in the bundle only while the dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * Fields shown by the track info dialog; onPrepareDialog hides the heading, rule and text of
	 * each one that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; when it survives a restart, onCreate requests the saved
	 * playlist with max age 0 rather than 24 hours.
	 */
	AudioItem pendingItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Compared by isNewBadHtml and kept in the saved bundle.
	 */
	volatile String lastBadHtml;
	/**
	 * Whether the playlist comes through the playlist manager rather than straight from resources;
	 * decided from the track types in onCreate and kept in the bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, refreshListAdapter starts track 0 once the service is bound; onCreate clears it.
	 */
	boolean pendingPlaybackSync;
	private boolean retainingInstance;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item; null until the options menu exists or when the menu has no refresh
	 * action.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner is wanted before the refresh item exists; onCreateOptionsMenu starts it
	 * then.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh action; true for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indexes.
	 */
	private int listOffset;
	Playlist playlist;
	CacheSyncTask2 listTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle; the receiver compares it with the no-track string and the
	 * bundle saves it.
	 */
	String statusText;
	AudioService audioService;
	private Audio85725$AudioServiceReceiver audioServiceReceiver;
	/**
	 * onStop unbinds the cache service connection only when this is set.
	 */
	boolean playlistIsPlaying;
	AudioCacheService audioCacheService;
	private Audio85725$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85725$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * -1 means not yet looked up; onCreate resolves it once.
	 */
	int themeId = -1;
	private PlayerType playbackType = PlayerType.STREAM;
	boolean serviceConnected = false;
	/**
	 * Keeps onStart from binding the audio service a second time before the connection arrives;
	 * onStop clears it together with serviceConnected.
	 */
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkOn = false;
	/**
	 * Created with the activity, so runnables posted to it run on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Rotation read at the end of onCreate; stays -1 when no display is returned.
	 */
	private int displayRotation = -1;
	private ServiceConnection serviceConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(this);
	/**
	 * Drives the paused-time blink; startTimeBlink and stopTimeBlink start and stop it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable4(this));
	/**
	 * Posted by updateSeekBar to run 1000 ms later while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	//******************************************************************************************
	//												              *
	//				Protected Methods and Overridden Methods Follow			      *
	//												              *
	//******************************************************************************************/

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {

		// The ad manager gets its save hook before super finishes the activity.
		AdManager.onActivitySaveInstanceState(this);

		super.onBackPressed();
	}
	
	public void onClick(View v) {
		
		// Buttons are matched by view id; a null view is ignored.
		if (v != null) {
			int id = v.getId();
			
			if (id == R.id.play) {

				if (audioService != null) {

					// The service gets this playlist before the play intent, so the track index in
					// the intent refers to it.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					Intent service = new Intent(audioService.getPlayAction(),
							null,
							this,
							audioService.getClass());

					// Without a playlist the service is told to play index 0.
					service.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX",
							((playlist != null) ? playlist.getCurrentIndex() : 0));
					service.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
							0);

					startService(service);
				}
				
			} else if ( id == R.id.pause ) {

				if (audioService != null) {

					Intent service = new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
					startService(service);
				}
				
			} else if ( id == R.id.stop ) {

				if (audioService != null) {

					Intent service = new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
					startService(service);
				}
				
			} else if ( id == R.id.prev) {
				
				// When the service is playing this playlist it moves the track itself; otherwise
				// only the local cursor moves and the rows are redrawn, with nothing played.
				if (isPlayingThisPlaylist()) {
					Intent service = new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass());
					startService(service);
				} else {

					if (playlist != null) {
						playlist.previous();

						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}						
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			
			} else if ( id == R.id.next) {
				
				// Same split as previous: service step when playing this playlist, local cursor
				// step otherwise.
				if (isPlayingThisPlaylist()) {
					Intent service = new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass());
					startService(service);
				} else {

					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}						
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				
			} else if ( id == R.id.indicator_shuffle_box ) {
				
				// Toggles the order; any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							this.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							this.getString(R.string.audio_shuffle_is_off));
				}
				
			} else if ( id == R.id.indicator_repeat_box ) {

				RepeatMode repeatMode = getRepeatMode();
				
				// Each tap moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
				// storing the choice and toasting it.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		
		boolean result = false;
		
		int itemId = item.getItemId();
		
		// An id of -1 is not a track item, so super handles it.
		if (itemId == -1) {
			result = super.onContextItemSelected(item);
		} else {
			
			// Item ids are the list positions set in onCreateContextMenu; with offset 0, position
			// 3 gives track 3.
			int trackIndex = listOffset + itemId;

			switch (item.getGroupId()) {
			// Each sound type is applied only while its feature flag is on.
			case CONTEXT_GROUP_RINGTONE:
				if (this.ringtoneEnabled) {
					setTrackAsSound(trackIndex,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_GROUP_NOTIFICATION:
				if (this.notificationEnabled) {
					setTrackAsSound(trackIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_GROUP_ALARM:
				if (this.alarmEnabled) {
					setTrackAsSound(trackIndex,
							RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_GROUP_SHARE:
				if (this.shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							// The share text describes the chosen row, not what the service is
							// playing.
							String text = buildNowPlayingText(audioItem);
							
							String title = text;

							if (title.length() == 0) {
								String appTitle =
										ActionBarHelper.getAppTitle(
												this,
												this.themeId);
								title = this.getString(R.string.listening_to, appTitle);
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, title);			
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
				break;
			case CONTEXT_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {

						pendingItem = audioItem;

						// onPrepareDialog for this dialog starts the fetch for pendingItem.
						showDialog(DIALOG_DOWNLOADING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// Only cacheable, non-live items are downloaded; a bound cache service is
						// called directly, otherwise the service is started with AUTOPLAY true,
						// which makes the cache receiver play the track once it is stored, if it
						// is still in this list.
						if (audioItem.isCacheable()) {

							if (!audioItem.getType().isLiveStream()) {

								if (audioCacheService != null) {

									audioCacheService.download(
											audioItem.getUri(),
											false,
											true);

								} else {
									Intent svc = new Intent(
											"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
											null, 
											this.getApplicationContext(), 
											AudioCacheService.class);
									svc.putExtra(
											"com.braladex.fullholybibleniv.extra.FROM_URI", 
											audioItem.getUri());
									svc.putExtra(
											"com.braladex.fullholybibleniv.extra.AUTOPLAY", 
											true);

									this.startService(svc);
								}
							}
						}
					}
				}
				break;
			// Same path as download, but with autoplay off, so the track is only stored.
			case CONTEXT_GROUP_PRECACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {

							if (!audioItem.getType().isLiveStream()) {

								if (audioCacheService != null) {

									audioCacheService.download(
											audioItem.getUri(),
											false,
											false);

								} else {
									Intent svc = new Intent(
											"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
											null, 
											this.getApplicationContext(), 
											AudioCacheService.class);
									svc.putExtra(
											"com.braladex.fullholybibleniv.extra.FROM_URI", 
											audioItem.getUri());
									svc.putExtra(
											"com.braladex.fullholybibleniv.extra.AUTOPLAY", 
											false);

									this.startService(svc);
								}
							}
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one nothing happens.
			case CONTEXT_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			case CONTEXT_GROUP_PLAY:
				playTrackAt(trackIndex);
				break;
			case CONTEXT_GROUP_QUEUE_AS_NEXT:
				playTrackAt(trackIndex);
				break;
			// Pause acts only when the service holds this playlist and the chosen row is its
			// current track; autoresume is turned off first.
			case CONTEXT_GROUP_PAUSE:
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(trackIndex)) {
								audioService.updatePlaylist();
								audioService.setAutoResume(false);
								Intent service = new Intent(
										audioService.getPauseAction(),
										null,
										this,
										audioService.getClass());
								startService(service);
							}
						}
					}
				}
				break;
			// Stop follows the same checks as pause.
			case CONTEXT_GROUP_STOP:
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(trackIndex)) {
								audioService.updatePlaylist();
								audioService.setAutoResume(false);
								Intent service = new Intent(
										audioService.getStopAction(),
										null,
										this,
										audioService.getClass());
								startService(service);
							}
						}
					}
				}
				break;
			// On the playing track the service seeks to 0 and cached progress resets; on any other
			// track only cached progress resets, which needs the cache service. Rows are redrawn
			// only when something changed.
			case CONTEXT_GROUP_MARK_AS_UNPLAYED:
				if (audioService != null) {
					if (playlist != null) {
						boolean changed = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(trackIndex)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getUri(trackIndex),
										0);
							}

							changed = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getUri(trackIndex),
										0);

								changed = true;
							}
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
							if (adapter != null) { 
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			// Removes the cached copy, directly through a bound cache service or by starting it
			// with DELETE.
			case CONTEXT_GROUP_REMOVE_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {

							audioCacheService.deleteCached(audioItem.getUri());

						} else {
							Intent svc = new Intent(
									"com.braladex.fullholybibleniv.AudioCache.action.DELETE", 
									null, 
									this.getApplicationContext(), 
									AudioCacheService.class);
							svc.putExtra(
									"com.braladex.fullholybibleniv.extra.FROM_URI", 
									audioItem.getUri());

							this.startService(svc);
						}
					}
				}
				break;
			default:
				// Unknown groups go to super and skip the result = true below.
				return super.onContextItemSelected(item);
			}

			result = true;
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Music controls come from a stub inflated here; if inflation yields no view, the stub is
		// hidden.
		ViewStub musicControlsStub = (ViewStub) this.findViewById(R.id.music_controls);

		if (musicControlsStub != null) {

			musicControlsStub.setLayoutResource(R.layout.music_controls);

			// -1 keeps the inflated layout's own root id.
			musicControlsStub.setInflatedId(-1);
			
			View musicControlsView = musicControlsStub.inflate();
			
			if (musicControlsView == null) {
				
				musicControlsStub.setVisibility(View.GONE);
				
			} else {

				TextView trackTitleView = (TextView) musicControlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {

					// A color string that ColorParser rejects with IllegalArgumentException leaves
					// the default color.
					String trackTitleColorName = "#bebebe";

					try {
						trackTitleView.setTextColor(ColorParser.parseColor(trackTitleColorName));
					} catch (IllegalArgumentException e) {
						// leave unchanged
					}
				}
			}
		}

		// Play and pause are cached in fields for updatePlayPauseButtons; prev, next and the two
		// mode boxes are only wired to onClick.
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

		// Theme id is resolved once per instance and reused by the action bar and the share title.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setupActionBar(
					actionBar,
					false,
					homeUpHelper.shouldUseHomeAsUp(
							this,
							"classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);			
		}

		ListView listView = getListView();
		
		// A long press on a row opens onCreateContextMenu.
		registerForContextMenu(listView);

		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null) {
			final int frostingColor = 0x7F333333;
			frosting.setBackgroundColor(frostingColor);
		}

		boolean showTrackInfo = false;

		// On recreation, dialog and track info fields come back from the bundle before the
		// playlist is requested, since a restored pendingItem decides the load age below.
		if (savedInstanceState != null) {
			
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);

			pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingItem != null) {
				showTrackInfo = true;
			}
			
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if ( statusText != null ) {
				// The title is restored before any service broadcast arrives.
				setTrackTitle(statusText);
			}
			
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		// Reset on every creation; nothing later in this method sets it.
		pendingPlaybackSync = false;

		// While the manager is already busy, no new request is sent: expandability is computed
		// only on a fresh start, and the spinner shows while an expansion runs.
		if (Audio85725_PlaylistManager.isLoadingOrExpanding(this)) {
			
			if (savedInstanceState == null) {

				playlistExpandable =
						Playlist.isExpandable(
								this,
								R.array.Audio85725_track_types,
								R.array.Audio85725_track_files);
				
				needRefreshAction = playlistExpandable;
			}

			boolean isExpanding = Audio85725_PlaylistManager.isExpanding(this);
			
			if (isExpanding) {

				showProgressIndicator();

			}
		} else {

			// Expandable playlists are loaded through the manager and arrive by broadcast; others
			// are built here from the four resource arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio85725_track_types,
					R.array.Audio85725_track_files);
			
			if (playlistExpandable) {

				needRefreshAction = true;

				boolean expand = true;

				if (showingTrackInfo || showTrackInfo) {
					expand = false;
				}

				// a track info dialog is being restored, so accept any saved playlist
				requestPlaylistLoad(expand ? TWENTY_FOUR_HOURS : 0L);
				
			} else {
				
				// The built playlist takes the stored shuffle and repeat modes.
				playlist = new PlaylistExpander(this)
						.setName(Audio85725.PLAYLIST_LOCATION).loadFromResources(this,
								R.array.Audio85725_track_files,
								R.array.Audio85725_track_titles,
								R.array.Audio85725_track_descriptions,
								R.array.Audio85725_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(this.getClass().getName())
						.build();

				refreshListAdapter(listView);
			}
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);

		Display display =
				((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {

			displayRotation = display.getRotation();

		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// menuInfo is cast to the adapter form that a ListView registered in onCreate supplies.
		final AdapterView.AdapterContextMenuInfo adapterInfo =
				(AdapterView.AdapterContextMenuInfo) menuInfo;

		// Same position-to-track mapping as onContextItemSelected, so both agree on the track.
		int trackIndex = listOffset + adapterInfo.position;

		if (this.playlist != null) {
			// For no playlist or an invalid index, no items are added here.
			if (playlist.isValidIndex(trackIndex)) {

				AudioItem audioItem = playlist.getItem(trackIndex);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());

					// Each item's id is the list position, which onContextItemSelected turns back
					// into a track index.
					menu.add(
							CONTEXT_GROUP_TRACK_INFO,
							adapterInfo.position,
							0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);					
				}

				if (ringtoneEnabled) {
					// Ringtone is offered only on devices hasTelephony reports as phones.
					if (hasTelephony()) {
						menu.add(
								CONTEXT_GROUP_RINGTONE,
								adapterInfo.position,
								0,
								R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationEnabled) {
					menu.add(
							CONTEXT_GROUP_NOTIFICATION,
							adapterInfo.position,
							0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(
							CONTEXT_GROUP_ALARM,
							adapterInfo.position,
							0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(
							CONTEXT_GROUP_SHARE,
							adapterInfo.position,
							0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);				
			break;
		case DIALOG_DOWNLOADING_TRACK_INFO:
			// Indeterminate spinner; cancelling it goes to TaskCancelListener.
			ProgressDialog pdialog = new ProgressDialog(this);
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new TaskCancelListener(this));
			dialog = pdialog;
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.track_info_dialog_title);
			builder.setView(trackInfoView);
			builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this));
			builder.setOnCancelListener(new DialogCancelListener3(this));
			dialog = builder.create();
			break;
		default:
			// Other ids go to the platform, which returns null for ids it does not know.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// ShareActionProvider here is the app's own class; it takes the history file name and
		// then the share intent.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider actionProvider =
							(ShareActionProvider) shareItem.getActionProvider();
					if (actionProvider != null) {
						actionProvider.setShareHistoryFileName("share_history.xml");
						actionProvider.setShareIntent(buildShareIntent());
					}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Default items are added after the share item; the refresh item is then kept only when
		// needRefreshAction is set.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (this.needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed starts now that the refresh item does.
			if (this.startProgressWhenReady) {
				this.showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onDestroy()
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {

		AdManager.onActivityDestroyed(this);

		super.onDestroy();

		// The info task is cancelled with interruption allowed, and pendingItem is dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true /* mayInterruptIfRunning */);
			trackInfoTask = null;
		}
		
		this.pendingItem = null;
			
		audioService = null;
		
		// Drawables are detached from the background image, and the field is cleared.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int listPosition, long id) {
		
		// List position plus offset gives the track; negative indexes are ignored.
		int trackIndex = listPosition + listOffset;

		if (trackIndex >= 0) {

			playTrackAt(trackIndex);

		}

		super.onListItemClick(listView, v, listPosition, id);
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = false;

		switch (item.getItemId())
		{

		case R.id.stop:
			if (audioService != null) {
				Intent service = new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
				startService(service);
			}
			result = true;
			break;

		case R.id.refresh:
			// The list position is saved first, so refreshListAdapter can restore it after the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			result = true;
			break;
			
		// Shuffle items leave result false, so they still pass to ActionBarHelper and then super.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;

		// Repeat items are applied, and count as handled, only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);

				result = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);

				result = true;
			}
			break;
		
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);

				result = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			result = true;
			break;
		}

		// ActionBarHelper gets any item not handled above before super.
		if (result || ActionBarHelper.handleOptionsItem(this, item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onPause()
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {

		AdManager.onActivityPaused(this);

		super.onPause();
		
		// List position and current track are written on every pause.
		saveListPosition();

		retainingInstance = false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Fields are filled only while showingTrackInfo is set and onCreateDialog has inflated
			// the view.
			if (showingTrackInfo) {
				if (this.trackInfoView != null) {

					TextView infoTitle =
							(TextView) this.trackInfoView.findViewById(R.id.title_text);

					if (infoTitle != null) {
						// A missing title shows a placeholder; the fields below are hidden,
						// heading and rule included, when empty.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							infoTitle.setText(trackInfoTitle);
						} else {
							infoTitle.setText(this.getString(R.string.track_has_no_title));
						}
					}

					View infoArtistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
					View infoArtistLine = this.trackInfoView.findViewById(R.id.artist_line);
					TextView infoArtist = (TextView) this.trackInfoView.findViewById(R.id.artist_text);

					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (infoArtistHeading != null) {
							infoArtistHeading.setVisibility(View.VISIBLE);
						}
						if (infoArtistLine != null) {
							infoArtistLine.setVisibility(View.VISIBLE);
						}
						if (infoArtist != null) {
							infoArtist.setText(trackInfoArtist);
							infoArtist.setVisibility(View.VISIBLE);
						}
					} else {

						if (infoArtistHeading != null) {
							infoArtistHeading.setVisibility(View.GONE);
						}
						if (infoArtistLine != null) {
							infoArtistLine.setVisibility(View.GONE);
						}
						if (infoArtist != null) {
							infoArtist.setVisibility(View.GONE);
						}
					}

					View infoAlbumHeading = this.trackInfoView.findViewById(R.id.album_heading);
					View infoAlbumLine = this.trackInfoView.findViewById(R.id.album_line);
					TextView infoAlbum = (TextView) this.trackInfoView.findViewById(R.id.album_text);

					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (infoAlbumHeading != null) {
							infoAlbumHeading.setVisibility(View.VISIBLE);
						}
						if (infoAlbumLine != null) {
							infoAlbumLine.setVisibility(View.VISIBLE);
						}
						if (infoAlbum != null) {
							infoAlbum.setText(trackInfoAlbum);
							infoAlbum.setVisibility(View.VISIBLE);
						}

					} else {
						if (infoAlbumHeading != null) {
							infoAlbumHeading.setVisibility(View.GONE);
						}
						if (infoAlbumLine != null) {
							infoAlbumLine.setVisibility(View.GONE);
						}
						if (infoAlbum != null) {
							infoAlbum.setVisibility(View.GONE);
						}
					}

					View infoYearHeading = this.trackInfoView.findViewById(R.id.year_heading);
					View infoYearLine = this.trackInfoView.findViewById(R.id.year_line);
					TextView infoYear = (TextView) this.trackInfoView.findViewById(R.id.year_text);

					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (infoYearHeading != null) {
							infoYearHeading.setVisibility(View.VISIBLE);
						}
						if (infoYearLine != null) {
							infoYearLine.setVisibility(View.VISIBLE);
						}
						if (infoYear != null) {
							infoYear.setText(trackInfoYear);
							infoYear.setVisibility(View.VISIBLE);
						}

					} else {
						if (infoYearHeading != null) {
							infoYearHeading.setVisibility(View.GONE);
						}
						if (infoYearLine != null) {
							infoYearLine.setVisibility(View.GONE);
						}
						if (infoYear != null) {
							infoYear.setVisibility(View.GONE);
						}
					}

					View infoShoutcastHeading =
							this.trackInfoView.findViewById(R.id.shoutcast_heading);
					View infoShoutcastLine =
							this.trackInfoView.findViewById(R.id.shoutcast_line);
					TextView infoShoutcast =
							(TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);

					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if ( infoShoutcastHeading != null) {
							infoShoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (infoShoutcastLine != null) {
							infoShoutcastLine.setVisibility(View.VISIBLE);
						}
						if (infoShoutcast != null) {
							infoShoutcast.setText(trackInfoShoutcast);
							infoShoutcast.setVisibility(View.VISIBLE);
						}
					} else {
						if (infoShoutcastHeading != null) {
							infoShoutcastHeading.setVisibility(View.GONE);
						}
						if (infoShoutcastLine != null) {
							infoShoutcastLine.setVisibility(View.GONE);
						}
						if (infoShoutcast != null) {
							infoShoutcast.setVisibility(View.GONE);
						}
					}

					View infoDescriptionHeading =
								this.trackInfoView.findViewById(R.id.description_heading);
					View infoDescriptionLine =
							this.trackInfoView.findViewById(R.id.description_line);
					TextView infoDescription =
							(TextView) this.trackInfoView.findViewById(R.id.description_text);

					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (infoDescriptionHeading != null) {
							infoDescriptionHeading.setVisibility(View.VISIBLE);
						}
						if (infoDescriptionLine != null) {
							infoDescriptionLine.setVisibility(View.VISIBLE);
						}
						if (infoDescription != null) {
							infoDescription.setText(trackInfoDescription);
							infoDescription.setVisibility(View.VISIBLE);

							ScrollView scrollView =
									(ScrollView) this.trackInfoView.findViewById(R.id.scrollview);

							if (scrollView != null) {
								// The saved scroll offset is reapplied through a runnable posted
								// to the scroll view.
								scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
							}
						}
					} else {
						if (infoDescriptionHeading != null) {
							infoDescriptionHeading.setVisibility(View.GONE);
						}
						if (infoDescriptionLine != null) {
							infoDescriptionLine.setVisibility(View.GONE);
						}
						if (infoDescription != null) {
							infoDescription.setVisibility(View.GONE);
						}
					}	
				}
			}
		} else if (id == DIALOG_DOWNLOADING_TRACK_INFO) {
			AudioItem audioItem = this.pendingItem;
			if (audioItem != null) {
				// Live streams fetch stream metadata unless their URL equals lastBadHtml, in which
				// case empty info is posted at once.
				if (audioItem.getType().isLiveStream()) {

					if (isNewBadHtml(audioItem.getUri())) {

						pendingItem = audioItem;

						AudioEventListener eventListener = new AudioEventListener(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(eventListener);
						trackInfoTask = task;
						String httpUrl = audioItem.getUri();

						task.execute(httpUrl);

					} else {
						postTrackInfo(audioItem, TrackInfo2.empty());
					}

				} else {
					pendingItem = audioItem;

					TrackInfoReadyCallback callback = new TrackInfoReadyCallback(this, audioItem);

					// Asset items are read from the app's assets; with folder "audio" and uri
					// "a.mp3", the asset opened is "audio/a.mp3".
					if (audioItem.isAsset()) {

						AssetInfoTask infoTask = new AssetInfoTask(callback);
						this.trackInfoTask = infoTask;

						try {
							String filename = audioItem.getUri();

							String folderPath = playlist != null ? playlist.getFolder() : null;

							if (folderPath != null && !"".equals(folderPath)) {

								filename = folderPath + "/" + filename;

							}

							AssetFileDescriptor afd = this.getAssets().openFd(filename);
							infoTask.execute(afd);
						} catch (IOException e) {

							// If the asset cannot be opened, the task and pendingItem are cleared
							// and ShowTrackInfoRunnable is posted.
							e.printStackTrace();

							trackInfoTask = null;
							pendingItem = null;

							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, audioItem));
							}
						}
					} else {

						// Other items are read over the network by URI.
						NetworkInfoTask infoTask = new NetworkInfoTask(callback);
						trackInfoTask = infoTask;

						infoTask.execute(audioItem.getUri());
					}
				}
			} else {
				// With no pending item, the error runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable3(this));
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu submenu = shuffleMenu.getSubMenu();

			if (submenu != null) {
				// The checked submenu item follows the stored mode each time the menu is shown; an
				// unknown repeat mode checks off.
				int id = (getPlaylistMode() == PlayOrder.SEQUENTIAL) ?
						R.id.shuffle_mode_off :
						R.id.shuffle_mode_on;

				MenuItem moSubItem = submenu.findItem(id);
				if (moSubItem != null) {
					moSubItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu submenu = repeatMenu.getSubMenu();

			if (submenu != null) {

				int id; 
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

				MenuItem repeatSubItem = submenu.findItem(id);
				if (repeatSubItem != null) {
					repeatSubItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onRestart()
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		
		// On return from the background, an expanded playlist is expanded again and a saved one is
		// reloaded with the 24-hour limit; other statuses do nothing.
		if (playlistExpandable) {

			PlaylistStatus status =
					Audio85725_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(TWENTY_FOUR_HOURS);
			}				
		}
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onRestoreInstanceState(android.os.Bundle)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onResume()
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		
		super.onResume();

		if (listState != null) {

			// Applied once and cleared, so later resumes keep the user's scroll.
			getListView().onRestoreInstanceState(listState);

			listState = null;
		}

		AdManager.onActivityResumed(this);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onRetainNonConfigurationInstance()
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onSaveInstanceState(android.os.Bundle)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();

		savedInstanceState.putParcelable(LIST_STATE_KEY, listState);
		
		// pendingItem is saved only when set; its presence on restore marks a fetch still in
		// progress.
		if (pendingItem != null) {
			savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		
		savedInstanceState.putString(LAST_BAD_7_HTML, lastBadHtml);

		savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The scroll offset is read only while the info dialog shows; otherwise no
					// offset is written.
					trackInfoScrollY = scrollView.getScrollY();
					
					savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}


	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onStart()
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		
		super.onStart();

		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeId);

		// playbackType is read again on every start.
		playbackType = PodcastPreferences.getPlayerType(this);

		// The audio service is bound once until onStop clears serviceConnected and bindRequested.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;

			Intent service = new Intent(
					"com.braladex.fullholybibleniv.audio.action.START", 
					null, 
					this, 
					AudioService.class);
			service.putExtra(
					"com.braladex.fullholybibleniv.extra.PLAYER_TYPE",
					0);

			bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and nulls it, keeping every register paired with one unregister.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.audioServiceReceiver = new Audio85725$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}

		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio85725$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85725.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio85725$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new Audio85725$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Runs after the bind request; if the service is not connected yet, the seek bar is
		// disabled.
		updateSeekBar();
	}


	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onStop()
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		
		super.onStop();

		// An expandable playlist is saved on stop, unless the manager is still loading or already
		// saving.
		if (this.playlistExpandable) {
			if (!Audio85725_PlaylistManager.isLoadingOrExpanding(this) && !Audio85725_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Unbinding also clears bindRequested, so the next onStart binds again.
		if (this.serviceConnected) {
			this.unbindService(this.serviceConnection);
			this.serviceConnected = false;
			this.bindRequested = false;
		}
		if (this.playlistIsPlaying) {
			this.unbindService(this.cacheServiceConnection);
			this.playlistIsPlaying = false;
		}

		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		if (this.audioCacheServiceReceiver != null) {
			this.unregisterReceiver(audioCacheServiceReceiver);
			this.audioCacheServiceReceiver = null;
		}

		// Views are dropped so setTrackTitle and updateSeekBar look them up again.
		this.trackTitleView = null;
		this.seekBar = null;
		// Clears any spinner, including one still waiting for the menu.
		this.hideProgressIndicator();
		
		AdManager.onActivityStopped(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint()
	{
	}


	/**
	 * One toast, reused by showToast so a new message replaces the old one.
	 */
	private Toast toast = null;

    /**
	 * Set the state for the repeat indicator
	 * 
	 * @param repeatMode the RepeatMode
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		// Unknown modes show the off icon.
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
    /**
	 * Set the state for the shuffle indicator
	 * 
	 * @param playlistMode the PlayOrder
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(
						this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Null or empty messages are ignored; the toast is created once and only its text changes.
	 */
	private void showToast(String message) {
		if (message != null) {
			if (message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Applies the order to this playlist and the service's, shuffles both on SHUFFLE, updates the
	 * icon and stores the mode under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);

			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}			
		}

		Playlist activePlaylist = null; 
		if (audioService != null) {
			activePlaylist = audioService.getPlaylist();
		}
		if (activePlaylist != null) {
			activePlaylist.setPlayOrder(playlistMode);

			if (playlistMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					// The service playlist is reshuffled only when hasSameOrder reports it differs
					// from this one.
					if (!activePlaylist.hasSameOrder(playlist)) {
						activePlaylist.shuffle();
					}
				} else {
					activePlaylist.shuffle();		
				}
			}
		}

		updateShuffleIndicator(playlistMode);

		SharedPreferences preferences =
				this.getSharedPreferences(
						prefsFilename,
						Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor =
					preferences.edit();

			if (editor != null) {
				String key = "PLAYLIST_MODE";
				String value = playlistMode.name();
				editor.putString(key, value);
				// commit writes the change before returning.
				editor.commit();
			}
		}			
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}

	}

    /**
     * Service first, then this playlist, the icon and REPEAT_MODE in preferences; a null toast
     * message, as from the options menu, shows nothing.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {

		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences preferences =
				this.getSharedPreferences(
						prefsFilename,
						Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {

				String key = "REPEAT_MODE";
				String value = repeatMode.name();
				editor.putString(key, value);

				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as its
     * maximum age; the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
		
		Intent svc = new Intent(
				"com.braladex.fullholybibleniv.Audio85725.PlaylistManager.action.LOAD",
				null,
				this,
				Audio85725_PlaylistManager.class);
		svc.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				Audio85725.PLAYLIST_FILENAME);
		svc.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(svc);
    }
	
    private void saveListPosition() {
		
		// Index of the first visible row plus its top edge; with no child rows the offset is 0.
		// With row 12 half scrolled off the top, this stores listIndex 12 and a negative listTop.
		int listIndex = getListView().getFirstVisiblePosition();
		final View c = getListView().getChildAt(0);
		int listTop = (c == null) ? 0 : c.getTop();

		SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {

			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {

				String key = "listIndex";
				int value = listIndex;
				editor.putInt(key, value);

				key = "listTop";
				value = listTop;
				editor.putInt(key, value);

				// Player state name and current track are stored only when a playlist exists.
				if (playlist != null) {
					String playerTypeStr = playlist.getState().name();
					key = "playerState";
					editor.putString(key, playerTypeStr);
					
					key = "currentTrack";
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt(key, currentTrack);
				}

				editor.commit();
			}
		}
    }
	
    /**
     * The view is looked up lazily and cached; calls made before the layout has it do nothing.
     */
    final void setCurrentTime(String timeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) this.findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}
    
    private void setTotalTime(String timeStr) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) this.findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeStr);
		}
	}

    /**
     * statusText is updated even when no view is found, so the text still reaches the bundle.
     */
    final void setTrackTitle(String title) {

		this.statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    /**
	 * Get this activity's RepeatMode
	 * 
	 * @return the RepeatMode
	 */
	final RepeatMode getRepeatMode() {

		// The stored name wins; the playlist and service fallbacks run only when preferences is
		// null. A stored name that is not a constant makes valueOf throw IllegalArgumentException.
		RepeatMode value = null;

		SharedPreferences preferences =
				this.getSharedPreferences(
						prefsFilename,
						Context.MODE_PRIVATE);
		if (preferences != null) {
			String key = "REPEAT_MODE";
			String valueStr = RepeatMode.OFF.name();				

			valueStr = preferences.getString(key, valueStr);
			value = RepeatMode.valueOf(valueStr);
		}

		if (value == null) {
			if (playlist != null) {
				value = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					value = audioService.getRepeatMode();
				} else {
					value = RepeatMode.OFF;
				}
			}
		}

		return value;		
	}

    /**
	 * Get this activity's PlaylistMode
	 * 
	 * @return the PlaylistMode
	 */
	final PlayOrder getPlaylistMode() {
		// Same lookup as getRepeatMode, with SEQUENTIAL as the default.
		PlayOrder value = null;

		SharedPreferences preferences =
				this.getSharedPreferences(
						prefsFilename,
						Context.MODE_PRIVATE);
		if (preferences != null) {
			String key = "PLAYLIST_MODE";
			String valueStr = PlayOrder.SEQUENTIAL.name();				

			valueStr = preferences.getString(key, valueStr);
			value = PlayOrder.valueOf(valueStr);
		}

		if (value == null) {
			if (playlist != null) {
				value = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					value = audioService.getPlayOrder();
				} else {
					value = PlayOrder.SEQUENTIAL;
				}
			}
		}

		return value;		
	}

	/**
	 * Whether the audio service is playing this activity's playlist
	 * 
	 * @return true if the service's playlist is this activity's playlist
	 */
	final boolean isPlayingThisPlaylist() {
		
		// False when either side is missing; otherwise isSamePlaylist decides, so a paused or
		// stopped service holding this playlist also counts.
		boolean result = false;

		if (audioService != null) {
			if (playlist != null) {
				
				Playlist activePlaylist = audioService.getPlaylist();
				result = playlist.isSamePlaylist(activePlaylist);

			}
		}
		
		return result;
	}

	/**
	 * Check whether the device has a phone radio
	 * 
	 * @return false only if the device reports no phone type
	 */
	private boolean hasTelephony() {
		boolean result = false;

		// A missing telephony manager is treated as a phone; only PHONE_TYPE_NONE returns false.
		TelephonyManager telephony =
					(TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
			if (telephony == null ||
					telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				result = true;
			}

		return result;
	}

	private Intent buildShareIntent() {

		String textToShare = "";
		
		// With a loaded track, the text is the listening_to string around the service title,
		// skipped when that title is the no-track text, plus the track URI when the item allows
		// sharing it.
		if (audioService != null && audioService.isTrackLoaded()) {

			String audioTitle = audioService.getTrackTitle();
			if (audioTitle != null && audioTitle.length() > 0 &&
					!audioTitle.equals(this.getString(R.string.no_track))) {

				textToShare =
						this.getString(R.string.listening_to, audioTitle);
			}

			AudioItem nowPlayingAudioItem = audioService.getCurrentItem();

			if (nowPlayingAudioItem != null) {
				if (nowPlayingAudioItem.shouldShareUri()) {
					if (textToShare.length() > 0) {
						textToShare = textToShare + " ";
					}
					textToShare = textToShare + nowPlayingAudioItem.getUri();
				}
			}

		} else {
			// Otherwise the playlist's current item is described, if one is selected.
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					AudioItem audioItem = playlist.getCurrentItem();
					textToShare = buildNowPlayingText(audioItem);
				}
			}
		}

		String title = textToShare;

		// Empty text falls back to the listening_to string built from the app title.
		if (title.length() == 0) {
			title = ActionBarHelper.getAppTitle(this, this.themeId);
			title = this.getString(R.string.listening_to, title);	
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, title);

		return intent;
	}

	/**
	 * Builds the item title followed by artist, album and year in parentheses, skipping empty
	 * parts: title T, artist A, no album, year Y gives T (A, Y). A sharable URI is appended after
	 * a space, and an item without a title uses its URI alone.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
	
		String title = "";

		if (audioItem != null) {

			String id = audioItem.getTitle();

			if (id != null && id.length() > 0) {

				String name = audioItem.getArtist();
				String albumTitle = audioItem.getAlbum();
				String artistName = audioItem.getYear();

				boolean hasName = (name != null && name.length() > 0);
				boolean hasAlbum = (albumTitle != null && albumTitle.length() > 0);
				boolean hasArtist = (artistName != null && artistName.length() > 0);
				
				boolean doDescription = (hasName || hasAlbum || hasArtist);

				title = id;

				if (doDescription) {
					title += " (";
					if (hasName) {

						title += name;
						if (hasAlbum) {
							title += ", " + albumTitle;
						}
						if (hasArtist) {
							title += ", " + artistName;
						}
					} else if (hasAlbum) {

						title += albumTitle;

						if (hasArtist) {
							title += ", " + artistName;
						}
					} else if (hasArtist) {

						title += artistName;

					}

					title += ")";
				}

				if (audioItem.shouldShareUri()) {

					if (title.length() > 0) {
						title += " ";
					}
					title += audioItem.getUri();

				}
			} else {
				String filename = audioItem.getUri();

				if (filename != null && filename.length() > 0) {
					title += audioItem.getUri();
				}
			}
		}

		// The result is always wrapped, so a null item still yields the listening_to text around
		// an empty string.
		title = getString(R.string.listening_to, title);
		
		return title;		
	}

	/**
	 * Shows a spinner on the refresh action or, if the menu is not built yet, records the request
	 * in startProgressWhenReady for onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {

		if (this.refreshMenuItem != null) {

			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			this.startProgressWhenReady = false;

		} else {
			this.startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears the pending flag, so a later menu creation will not start the spinner.
	 */
	final void hideProgressIndicator() {

		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}

		this.startProgressWhenReady = false;
	}

	final void updateSeekBar() {

		// Looked up again on every call, since onStop drops the field.
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);

		if (seekBar != null) {

			// Enabled only while the service holds this playlist; otherwise it is disabled and the
			// buttons are left as they are.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isTrackLoaded()) {

					int duration = audioService.getDuration();

					// Max is the service duration, so progress values match the positions the
					// service reports.
					seekBar.setMax(duration);

					if (this.trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}

					int pos = audioService.getCurrentPosition();

					// A position of -1 is shown as 0, and a duration of -1 as 0:00.
					if (pos != -1) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.format(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					if (audioService.isPlaying()) {

						// progressUpdater is posted to run after 1000 ms.
						seekBar.postDelayed(progressUpdater, 1000);
					}

				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(
						new ProgressSeekListener(this));

				updatePlayPauseButtons(audioService.isPlaying()); 
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	void refreshListAdapter(ListView listView) {

		if (listView != null) {

			// The adapter is created once and afterwards only given the new playlist.
			if (getListAdapter() == null) {

				PlaylistAdapter listAdapter = new PlaylistAdapter(
							this,
							playlist,
							R.layout.audio_list_row_audio85725);

				this.setListAdapter(listAdapter);

			} else {
				
				PlaylistAdapter listAdapter = 
						(PlaylistAdapter) getListAdapter();
				
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// The position saved by saveListPosition is reapplied after each refresh, defaulting
			// to the top.
			SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Autoplay of track 0 runs only when the service is idle, or paused on another
			// playlist, and the flag is cleared only once the service is bound.
			if (pendingPlaybackSync && playlist != null) {

				if (audioService != null) {

					boolean isPlayingThisPlaylist =
							playlist.isSamePlaylist(audioService.getPlaylist());

					if (audioService.isIdle()) {
						playTrackAt(0);
					} else if (audioService.isPaused() && !isPlayingThisPlaylist) {
						playTrackAt(0);
					}

					pendingPlaybackSync = false;
				}
			}
		}
	}
	
	/**
	 * Selects trackIndex in this playlist, hands the playlist to the service and sends the play
	 * intent.
	 */
	void playTrackAt(int trackIndex) {

		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

        // The adapter is asked for the item at trackIndex, so adapter rows and playlist indexes
        // must line up.
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);

        if (audioItem != null && audioService != null) {

			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			// Autoresume is turned off before an explicit play.
			audioService.setAutoResume(false);

			Intent service = new Intent(
					audioService.getPlayAction(),
					null,
					this,
					audioService.getClass());

			service.putExtra(
					"com.braladex.fullholybibleniv.extra.TRACK_INDEX",
					trackIndex);

			startService(service);

			// Clearing the title view makes updateSeekBar set the service's track title again.
			trackTitleView = null;

			// If not yet connected, the same play intent is used for the bind; otherwise the seek
			// bar refreshes at once.
			if (!serviceConnected) {

				bindRequested = true;

				bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);

			} else {

				updateSeekBar();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int type) {

		String soundType = null;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			soundType = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundType = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundType = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return soundType;
	}

	/**
	 * True when the URL differs from lastBadHtml; a null URL is never new, and with lastBadHtml
	 * null any other URL is new.
	 */
	boolean isNewBadHtml(String httpUrl) {

		final boolean result = (httpUrl != null) ? !httpUrl.equals(lastBadHtml) : false;

		return result;
	}

	/**
	 * Clears the fetch task and pending item, then posts PlayTrackRunnableTwo with the result to
	 * the handler.
	 */
	void postTrackInfo(AudioItem audioItem, TrackInfo2 info) {

		trackInfoTask = null;
		pendingItem = null;

		if (handler != null) {
			handler.post(new PlayTrackRunnableTwo(this, audioItem, info));
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {

		// Pause shows only while playing this playlist; play shows in every other case.
		final boolean enablePauseButton = isPlaying && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}

		if (playButton != null) {
			if (enablePauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (enablePauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks in order: mounted external storage, a playlist, a valid index, not a live stream, and
	 * for ringtones a phone. Each failure toasts, and success hands item, folder and type to
	 * SetRingtoneService.
	 */
	private void setTrackAsSound(int trackIndex, int soundType) {

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			if (playlist != null) {

				AudioItem audioItem = null;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				}

				if (audioItem != null) {

					if (audioItem.getType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent svc = new Intent(this, SetRingtoneService.class);
						svc.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", audioItem);
						svc.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						svc.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(svc);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts a fresh expansion from the resource arrays.
	 */
	final void expandPlaylist() {

		Intent svc = new Intent(
				"com.braladex.fullholybibleniv.Audio85725.PlaylistManager.action.EXPAND",
				null,
				this.getApplicationContext(),
				Audio85725_PlaylistManager.class);

		// A playlist with only name, modes and owner is published as the manager's current
		// playlist before the service is started.
		Playlist expandablePlaylist = new PlaylistExpander(this)
				.setName(Audio85725.PLAYLIST_LOCATION)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(this.getClass().getName())
				.build();

		if (expandablePlaylist != null) {

			Audio85725_PlaylistManager.setCurrentPlaylist(expandablePlaylist);

			svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio85725_track_files);
			svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio85725_track_titles);
			svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio85725_track_descriptions);
			svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio85725_track_types);
			svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					Audio85725.PLAYLIST_FILENAME);
			// SAVE_AFTER_EXPANDING asks the manager to save the result itself, which is why the
			// expanded path in the receiver does not save.
			svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(svc);

			// The spinner runs until PlaylistManagerReceiver hides it on PLAYLIST_EXPANDED or
			// ERROR_EXPANDING.
			showProgressIndicator();

		} else {

			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			refreshListAdapter(getListView());
		}
	}

	final void savePlaylist() {

		Intent svc = new Intent(
				"com.braladex.fullholybibleniv.Audio85725.PlaylistManager.action.SAVE",
				null,
				this,
				Audio85725_PlaylistManager.class);
		svc.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				Audio85725.PLAYLIST_FILENAME);

		// The playlist goes through the manager's static slot, set before startService so the save
		// request finds it.
		Audio85725_PlaylistManager.setCurrentPlaylist(playlist);

		startService(svc);
	}

	/**
	 * Fill the track info fields from an audio item and its stream metadata
	 */
	void setTrackInfo(AudioItem audioItem, TrackInfo2 info) {

		// Stream metadata puts its song title under the item title: item "News" and song "Intro"
		// give "News", a blank line, then "Intro".
		if (info != null && info != TrackInfo2.empty()) {

			String newline = System.getProperty("line.separator");

			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}

			// Status reads online for any non-zero status, followed by lines for current, peak and
			// max listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()),
							Integer.valueOf(info.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always emptied, so the dialog hides those rows; the
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only with a bound cache service, a non-empty URL and an existing file at the path the
	 * service gives for it.
	 */
	boolean isCached(String url) {

		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getFilePath(url)).exists();
	}

	/**
	 * Hand a newly loaded playlist to the audio service, keeping the track it is playing
	 */
	void syncServicePlaylist(Playlist newPlaylist) {

		// Nothing happens without a service or a new playlist.
		if (audioService != null && newPlaylist != null) {

			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {

				// When the service already holds this activity's current playlist object, no index
				// mapping is done and only the state is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {

					// A service holding some other playlist keeps it, and this method returns
					// early.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int currentTrackIndex = servicePlaylist.getCurrentIndex();

					// If the service index is -1 or points at a different item in the new list,
					// the now-playing item is searched by item, then by URI; a service at index 4
					// whose item sits at 6 in the new list gives 6.
					if (currentTrackIndex == -1
							|| !AudioItem.isSame(newPlaylist.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {

						AudioItem nowPlayingAudioItem = audioService.getCurrentItem();

						if (nowPlayingAudioItem != null) {
							currentTrackIndex = newPlaylist.indexOf(nowPlayingAudioItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOf(nowPlayingAudioItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}

					// An index still -1 or out of range leaves the new playlist's own current
					// index.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}

				newPlaylist.setPlaybackState(audioService.getState());
			}

			// Reached when the service has no playlist or the two lists match.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	void stopTimeBlink() {

		// Stops the blink and leaves the time visible; does nothing until the time view has been
		// looked up.
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetSeekBar() {

		// Looks up the bar if needed, then zeroes it and the time text.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void startTimeBlink() {

		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	void updateModeIndicators() {

		// Both icons follow the stored modes, not the playlist's own.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
}
