/*
 * Runs the audio playlist screen. It either builds the track list directly from resource arrays or
 * asks a playlist manager service to load, expand and save it, and it shows the list through a
 * PlaylistAdapter. Play, pause, stop, previous and next requests go to a bound AudioService as
 * intents. Four receivers, registered in onStart and removed in onStop, feed service state,
 * playlist results, cache downloads and ringtone results back into this activity's package-private
 * fields and methods. After each change, setPlaylist plus updatePlaylist keeps the service's
 * playlist in step with the activity's. Shuffle and repeat choices are stored in shared
 * preferences and read back each time a playlist is built.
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
import android.text.format.DateUtils;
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
 * The activity is its own click listener, so onClick dispatches on view id for the transport
 * buttons and the two mode indicator boxes that onCreate wires up.
 */
public class Audio85691 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The manager's load, expand and save requests all receive this file name, so all three work
	 * on the same stored playlist.
	 */
	static final String PLAYLIST_FILENAME = "Audio85691_playlist.json";

	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// Cancels any running track info fetch and drops the service reference and album art
		// drawables, so the finished activity no longer holds them.
		final AudioService service = this.audioService;
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		if (this.albumArtView != null) {
			this.albumArtView.setImageDrawable(null);
			this.albumArtView.setBackgroundDrawable(null);
			this.albumArtView = null;
		}
	}

	private static boolean firstLaunch = true;
	/**
	 * Shared by all instances. onCreate asks it whether the action bar home button acts as up for
	 * the "classic" style.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/**
	 * List scroll state from onRestoreInstanceState. onResume applies it once and then clears it.
	 */
	private Parcelable savedListState;
	private boolean savingState;
	private View trackInfoView;
	
	/**
	 * Whether the options menu keeps its refresh item. It is true for expandable playlists and is
	 * kept across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when the expand spinner was requested before the refresh menu item existed.
	 * onCreateOptionsMenu shows the spinner once it finds the item.
	 */
	private boolean progressPending;
	
	/**
	 * Refresh menu item whose action view becomes the spinner. It is null when the menu has no
	 * refresh entry.
	 */
	private MenuItem refreshItem;
	
	private TextView totalTimeView;
	
	TextView currentTimeView;
	
	private ImageView albumArtView;
	
	/**
	 * The running track info fetch. It is cleared when a result arrives or the fetch fails, and
	 * cancelled in onDestroy.
	 */
	TrackInfoTask infoTask;

	private CacheSyncTask6 expandTask;

	/**
	 * True from the bind call until onStop unbinds. Together with serviceConnected it keeps
	 * onStart from issuing a second bind while one is pending.
	 */
	private boolean serviceBinding = false;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private TextView trackTitleView;
	
	boolean showingTrackInfo;
	/**
	 * Uri of the last live stream whose info could not be read. isNewHtml uses it to skip fetching
	 * that uri again. The field is volatile, so a write from another thread is seen by the UI
	 * thread.
	 */
	volatile String lastBadHtml;	
	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState saves it while the dialog shows,
	 * and onCreate reads it back, with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the track info dialog. A null or empty field hides its heading, separator line and
	 * text in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose track info is being fetched.
	 */
	AudioItem pendingItem;
	
	/**
	 * Bound player service. It is null until connected and is set to null again in onDestroy.
	 */
	AudioService audioService;
	/**
	 * True while the cache service is bound. onStop unbinds the cache connection only then.
	 */
	boolean serviceBound;
	AudioCacheService audioCacheService;
	/**
	 * The activity's own playlist, null until it is built or loaded. isPlayingPlaylist compares it
	 * with the service's playlist.
	 */
	Playlist playlist;
	CacheSyncTask6 playlistLoader;

	/**
	 * updateSeekBar looks this up again on each call and onStop sets it to null, so the receivers
	 * check it for null.
	 */
	SeekBar seekBar;

	private Audio85691$AudioServiceReceiver audioServiceReceiver;
	
	private Toast toast = null;
	/**
	 * Last text passed to setTrackTitle. It is saved across recreation and compared with no_track
	 * by the audio receiver.
	 */
	String statusText;
	
	private Audio85691$SetRingtoneReceiver setRingtoneReceiver;

	private Audio85691$PlaylistManagerReceiver playlistManagerReceiver;

	private Audio85691$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Whether the player connection is live. onStop unbinds the player only when this is true.
	 */
	boolean serviceConnected = false;

	/**
	 * True when the playlist is handled by the manager service through load, expand and save
	 * rather than built from resources in onCreate.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Each flag adds its entry to the list context menu and also allows the matching action in
	 * onContextItemSelected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true; 
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = true;

	boolean blinkOn = false;
	
	/**
	 * Added to list positions to get playlist indices in context menus and list clicks. For
	 * example, offset 0 and position 5 give index 5.
	 */
	private int listOffset; 
	
	/**
	 * When true, updateListAdapter starts track 0 once a service is bound, then clears the flag.
	 * onCreate sets it to false.
	 */
	boolean needsSync;
	/**
	 * Starts at -1, so onCreate reads the theme from ActionBarHelper. onStart and the share
	 * fallback text reuse it.
	 */
	int themeId = -1;

	/**
	 * Read again from PodcastPreferences in each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Created with the activity, so it posts to the UI thread. Track info results and errors go
	 * through it.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Connections for the player and cache services. They are bound in onStart and playTrack and
	 * unbound in onStop.
	 */
	private ServiceConnection playerConnection = new Audio85691PlaybackConnection(this);
	private ServiceConnection cacheConnection = new Audio85691CacheConnection(this);

	/**
	 * Drives the blink of the current time while paused. startTimeBlink starts it and
	 * stopTimeBlink stops it.
	 */
	ProgressIndicator timerTask = new ProgressIndicator(new Audio85691BlinkRunnable(this));

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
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
				// The activity's playlist goes into the service before the play request, so the
				// service plays this list from its current index, or from 0 when there is no
				// playlist.
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.updatePlaylist();
					final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					final Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()); 
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist, the service changes track. Otherwise only
				// the local index moves and the rows are refreshed, and with no playlist a toast
				// appears.
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(intent);				
				} else if (this.playlist != null) {
					this.playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(intent);				
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between sequential and shuffle. Any order other than SEQUENTIAL counts
				// as on, so the tap turns shuffle off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));					
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));					
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode curMode = getRepeatMode();
				// Each tap cycles the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to
				// OFF, with a toast naming the new mode.
				switch (curMode) {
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
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		// The item id holds the list position and the group id holds the action, as set in
		// onCreateContextMenu. An id of -1 goes straight to the superclass.
		final int target = item.getItemId();
		boolean result = false;
		if (target != -1) {
			final int index = this.listOffset + target;
			final int groupId = item.getGroupId();
			switch (groupId) {
			// Groups 1 to 3 map to ringtone types 1, 2 and 4. Each is checked against its enabled
			// flag again, because the menu may have been built before a flag changed.
			case 1: {
				if (this.ringtoneEnabled) setAsRingtone(index, 1);
				result = true;
				break;
			}
			case 2: {
				if (this.notificationEnabled) setAsRingtone(index, 2);
				result = true;
				break;
			}
			case 3: {
				if (this.alarmEnabled) setAsRingtone(index, 4);
				result = true;
				break;
			} 
			case 4: {
				if (this.shareEnabled) {
					Intent share = null;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							// The share text comes from buildListeningText. The app title fallback
							// covers an empty result.
							String msg = buildListeningText(audioItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, msg);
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
				result = true;
				break;
			}
			case 6: {
				if (this.playlist != null) {
					AudioItem selectedItem = this.playlist.getItem(index);
					if (selectedItem != null) {
						// Remembers the item and opens progress dialog 3. onPrepareDialog for id 3
						// starts the actual fetch for pendingItem.
						this.pendingItem = selectedItem;
						showDialog(3);
					}
				}
				result = true;
				break;
			}
			case 11: {
				if (this.playlist != null) {
					final AudioItem audioItem = this.playlist.getItem(index);
					// Only cacheable, non-live items are downloaded. The bound cache service is
					// used when present; otherwise a DOWNLOAD intent starts it. Group 11 requests
					// autoplay and group 12 does not.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							// With AUTOPLAY true, AudioCacheServiceReceiver starts the track once
							// the download or cache lookup finishes.
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			}
			case 12: {
				if (this.playlist != null) {
					final AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, 
									getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			}
			case 13: {
				// Cancelling needs the bound cache service; without it nothing happens.
				if (this.playlist != null && this.audioCacheService != null) {
					final AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				result = true;
				break;
			}
			case 14: {
				// Groups 14 and 15 both play the selected index through playTrack.
				playTrack(index);
				result = true;
				break;
			}
			case 15: {
				playTrack(index);
				result = true;
				break;
			}
			case 16: {
				if (this.audioService != null && this.playlist != null) {
					// Pause and stop act only when the service is on this playlist and the
					// selected row is its current track. Auto resume is turned off first so the
					// service stays paused or stopped.
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.updatePlaylist();
						this.audioService.setAutoResume(false);
						final Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()); 
						startService(intent);	
					}
				}
				result = true;
				break;
			}
			case 17: {
				if (this.audioService != null && this.playlist != null) {
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.updatePlaylist();
						this.audioService.setAutoResume(false);
						final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()); 
						startService(intent);	
					}
				}
				result = true;
				break;
			}
			case 18: {
				if (this.audioService != null && this.playlist != null) {
					boolean doAdapterNotify;
					// For the current track on this playlist, the service seeks to 0. For any
					// track, the cached progress is reset to 0 when the cache service is bound.
					// Rows refresh only when one of these happened.
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.updatePlaylist();
						this.audioService.setAutoResume(false);
						this.audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
						}
						doAdapterNotify = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
						doAdapterNotify = true;
					} else {
						doAdapterNotify = false;
					}
					if (doAdapterNotify) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) adapter.notifyDataSetChanged();
					}
				}
				result = true;
				break;
			}
			case 19: {
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						// Deletes the cached file through the bound service, or with a DELETE
						// intent that starts the service when it is not bound.
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCached(audioItem.getUri());
						} else {
							final Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null, 
									getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				result = true;
				break;
			}
			default:
				// Unknown groups fall through to the superclass.
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controls are inflated from the stub. If inflation yields no view, the stub is hidden
		// instead.
		setContentView(R.layout.audio_list);
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			final View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView title = (TextView) controls.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// A parse failure keeps the layout's text color.
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}
		}
		// Play and pause are kept in fields so updatePlayPauseButtons can swap them. The other
		// controls only need the click listener.
		if (this.playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
		if (this.playButton != null) this.playButton.setOnClickListener(this);
		if (this.pauseButton == null) this.pauseButton = (ImageButton) findViewById(R.id.pause);
		if (this.pauseButton != null) this.pauseButton.setOnClickListener(this);
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) shuffleBox.setOnClickListener(this);
		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) repeatBox.setOnClickListener(this);
		
		// themeId starts at -1 in every new instance, so the theme is read here.
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		final ListView listView = getListView();
		// A long press on a row opens the menu that onCreateContextMenu builds.
		registerForContextMenu(listView);
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		boolean gettingTrackInfo;
		// After recreation this restores the track info text, the status title and the menu flags
		// saved by onSaveInstanceState.
		if (savedInstanceState != null) {
			final boolean showing = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as in progress when a fetch was pending or the dialog was showing.
			gettingTrackInfo = this.pendingItem != null ? true : showing;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		this.needsSync = false;
		
		// When no load or expand is running, an expandable playlist is requested from the manager,
		// and PlaylistManagerReceiver later fills it in. Otherwise the playlist is built from the
		// resource arrays at once and the list is shown.
		if (!Audio85691_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio85691_track_types, R.array.Audio85691_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// The max age passed is one day, 86,400,000 ms, and 0 while the track info dialog
				// is showing or being fetched.
				loadPlaylist(!this.showingTrackInfo && !gettingTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				this.playlist = new PlaylistExpander(this)
						.setName("Audio85691/playlist_513932_530702_85691")
						.loadFromResources(this, R.array.Audio85691_track_files, R.array.Audio85691_track_titles,
								R.array.Audio85691_track_descriptions, R.array.Audio85691_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClass(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		} else {
			// A load or expand is already running, so only the flags are set. On a fresh start
			// they are recomputed, and the spinner is requested if an expand is running. The
			// receiver delivers the playlist later.
			if (savedInstanceState == null) {
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio85691_track_types, R.array.Audio85691_track_files);
			}
			if (Audio85691_PlaylistManager.isExpanding(this)) {
				showExpandProgress();
			}
		}
		// The volume keys change music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Items use the plain list position as their id. onContextItemSelected adds listOffset
		// back.
		final int index = info.position + this.listOffset;
		// With no playlist or an invalid index, no entries are added.
		if (this.playlist != null && this.playlist.isValidIndex(index)) {
			final AudioItem item = this.playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());	
				// The track info entry appears only for a real item. The sound and share entries
				// depend only on their enabled flags.
				menu.add(6, info.position, Menu.NONE,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneEnabled) {
				// The ringtone entry also needs a phone radio, as reported by hasPhoneService.
				if (hasPhoneService())
					menu.add(1, info.position, Menu.NONE,
							R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled)
				menu.add(2, info.position, Menu.NONE,
						R.string.audio_context_menu_notification_sound);
			if (this.alarmEnabled)
				menu.add(3, info.position, Menu.NONE,
						R.string.audio_context_menu_alarm_sound);
			if (this.shareEnabled) 
				menu.add(4, info.position, Menu.NONE,
						R.string.audio_context_menu_share);
			
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			final Audio85691DismissClickListener dismissClick = new Audio85691DismissClickListener(this);
			final Audio85691DismissCancelListener dismissCancel = new Audio85691DismissCancelListener(this);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(this.trackInfoView)
			.setPositiveButton(android.R.string.ok, dismissClick)
			.setOnCancelListener(dismissCancel);
			
			dialog = builder.create();
			break;
		case 3:
			final ProgressDialog pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.getting_track_info));
			pDialog.setIndeterminate(true);
			pDialog.setOnCancelListener(new Audio85691CancelTaskListener(this));
			dialog = pDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is built from the current track when the menu is created.
				final ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}			
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set. A spinner requested before
		// this point is shown now that the item exists.
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
				showExpandProgress();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		final int calcPosition = this.listOffset + position;
		// A negative position after adding the offset is ignored.
		if (calcPosition >= 0) {
			playTrack(calcPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		final int target = item.getItemId();
		switch (target) {
		case R.id.stop: {
			if (this.audioService != null) { 
				final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		}
		case R.id.refresh: {
			// Saves the list position first, then asks the manager to rebuild the playlist from
			// resources.
			savePlayerState();
			expandPlaylist();
			result = true;
			break;
		}
		case R.id.share: {
			final Intent share = createShareIntent();
			startActivity(share);
			result = true;
			break;		
		}
		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;		
		}
		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;		
		}
		case R.id.repeat_mode_off: {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;		
		}
		case R.id.repeat_mode_single: {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;		
		}
		case R.id.repeat_mode_all: {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;		
		}
		case R.id.goto_current_track: {
			if (this.playlist != null) {
				final AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		default:
			break;
		}
		// Items not handled here go to ActionBarHelper and then to the superclass.
		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// The list position and current track are stored on every pause. updateListAdapter reads
		// the position back.
		savePlayerState();
		this.savingState = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The dialog is filled only while showingTrackInfo is set. Each optional field shows
			// or hides its heading, separator line and text together.
			if (this.showingTrackInfo) {
				if (this.trackInfoView != null) {
					TextView m = (TextView) this.trackInfoView.findViewById(R.id.title_text);
					if (m != null) {
						if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
							m.setText(this.trackInfoTitle);
						} else {
							// A track with no title shows the track_has_no_title text.
							m.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
					m = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
					if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (m != null) {
							m.setText(this.trackInfoArtist);
							m.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (m != null) m.setVisibility(View.GONE);
					}
					
					View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
					View albumLine = this.trackInfoView.findViewById(R.id.album_line);
					m = (TextView) this.trackInfoView.findViewById(R.id.album_text);
					if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (m != null) {
							m.setText(this.trackInfoAlbum);
							m.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (m != null) m.setVisibility(View.GONE);
					}
					
					View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
					View yearLine = this.trackInfoView.findViewById(R.id.year_line);
					m = (TextView) this.trackInfoView.findViewById(R.id.year_text);
					if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (m != null) {
							m.setText(this.trackInfoYear);
							m.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (m != null) m.setVisibility(View.GONE);
					}
					
					View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
					m = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (m != null) {
							m.setText(this.trackInfoShoutcast);
							m.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (m != null) m.setVisibility(View.GONE);
					}
					
					View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
					m = (TextView) this.trackInfoView.findViewById(R.id.description_text);
					if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (m != null) {
							m.setText(this.trackInfoDescription);
							m.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted rather than run at once, so it is applied
								// after the new description text has been set.
								scrollView.post(new ScrollToPositionRunnable9(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (m != null) m.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem item = this.pendingItem;
			if (item != null) {
				// A live stream's metadata is fetched by uri unless that uri failed last time, in
				// which case empty info is shown at once.
				if (item.getType().isLiveStream()) {
					final boolean isNew = isNewHtml(item.getUri());
					if (isNew) {
						this.pendingItem = item;
						final Audio85691TrackCallback listener = new Audio85691TrackCallback(this, item);
						final MetadataFetchTask task = new MetadataFetchTask(listener);
						this.infoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, TrackInfo2.empty());
					}
				} else {
					this.pendingItem = item;
					final Audio85691TrackInfoCallback delegate = new Audio85691TrackInfoCallback(this, item);
					// Bundled assets are opened from the APK with the playlist folder put in front
					// of the path. For example, folder "audio" and uri "track1.mp3" open
					// "audio/track1.mp3". A missing playlist is handled as an I/O failure.
					if (item.isAsset()) {
						final AssetInfoTask task = new AssetInfoTask(delegate);
						this.infoTask = task;
						try {
							String path = item.getUri();
							if (this.playlist == null) {
								throw new IOException("Playlist not loaded");
							}
							final String baseDir = this.playlist.getFolder();
							final boolean realEmpty = baseDir == null || "".equals(baseDir);
							if (!realEmpty) {
								path = baseDir + "/" + path;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							// On failure the fetch state is cleared and the error result is posted
							// to the UI thread.
							e.printStackTrace();
							this.infoTask = null;
							this.pendingItem = null;
							if (this.mainHandler != null) {
								this.mainHandler.post(new Audio85691TrackInfoRunnable(this, item));
							}
						}
					} else {
						// Items that are not assets are fetched over the network by uri.
						final NetworkInfoTask task = new NetworkInfoTask(delegate);
						this.infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (this.mainHandler != null) {
					// Without a pending item, an error runnable is posted.
					this.mainHandler.post(new Audio85691InfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu option that matches the stored shuffle order and repeat mode. An
		// unrecognized repeat mode checks the off option.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				final PlayOrder order = getPlaylistMode();
				final int optionId = (order == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(optionId);
				if (item !=  null) {
					item.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				final RepeatMode mode = getRepeatMode();
				int optionId;
				switch (mode) {
				case OFF:
					optionId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					optionId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					optionId = R.id.repeat_mode_all;
					break;
				default:
					optionId = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(optionId);
				if (item !=  null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// When the screen comes back, the manager's status is read again. An EXPANDED status
		// triggers another expand, and a SAVED one triggers a load with a one-day max age.
		if (this.playlistExpandable) {
			PlaylistStatus status = Audio85691_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applies the list scroll saved across recreation once, then forgets it.
		if (this.savedListState != null) {
			getListView().onRestoreInstanceState(this.savedListState);
			this.savedListState = null;
		}
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being kept over a configuration change. onPause clears the
		// mark.
		this.savingState = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		this.savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.savedListState);
		// A pending fetch item is saved so that onCreate treats the fetch as still in progress.
		if (this.pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo) {
			if (this.trackInfoView != null) {
				final View v = this.trackInfoView.findViewById(R.id.scrollview);
				if (v != null) {
					// The scroll offset is read from the live dialog only while it shows.
					// Otherwise it is not written, and onCreate falls back to 0.
					this.trackInfoScrollY = v.getScrollY();
					outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
				}
			}
		}		
		outState.putString("TrackInfoTitle", this.trackInfoTitle);
		outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
		outState.putString("TrackInfoArtist", this.trackInfoArtist);
		outState.putString("TrackInfoYear", this.trackInfoYear);
		outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		outState.putString("TrackInfoDescription", this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), this.themeId);
		this.playerType = PodcastPreferences.getPlayerType(this);

		// Binds the player only when it is neither connected nor already binding. The START action
		// and PLAYER_TYPE 0 travel with the bind intent.
		if (!this.serviceConnected && !this.serviceBinding) {
			this.serviceBinding = true;
			final Intent aoIntent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this,
					AudioService.class);
			aoIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(aoIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start. onStop unbinds it only if serviceBound has
		// been set.
		bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);

		// Each receiver is created and registered only while its field is null. onStop unregisters
		// it and sets the field to null, so every registration has a matching removal.
		if(this.audioServiceReceiver == null) {
			final IntentFilter oiFilter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			oiFilter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			oiFilter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			oiFilter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			oiFilter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			
			oiFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.audioServiceReceiver = new Audio85691$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) registerReceiver(this.audioServiceReceiver, oiFilter);
		}
		
		if (this.setRingtoneReceiver == null) {
			final IntentFilter oiFilter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			oiFilter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			oiFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.setRingtoneReceiver = new Audio85691$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) registerReceiver(this.setRingtoneReceiver, oiFilter);
		}
		
		if (this.playlistManagerReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			this.playlistManagerReceiver = new Audio85691$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) registerReceiver(this.playlistManagerReceiver, playlistFilter);
		}
		
		if (this.cacheServiceReceiver == null) {
			final IntentFilter cacheFilter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.cacheServiceReceiver = new Audio85691$AudioCacheServiceReceiver(this);
			registerReceiver(this.cacheServiceReceiver, cacheFilter);
		}
		
		// Refreshes the seek bar for a service that may already be playing this playlist.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved when stopping unless a load or save is already running.
		if (this.playlistExpandable) {
			if (!Audio85691_PlaylistManager.isLoadingOrExpanding(this) && !Audio85691_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		// Any running expand task is cancelled before the services are unbound.
		if (this.expandTask != null) {
			this.expandTask.cancel(true);
			this.expandTask = null;
		}
		
		if (this.serviceConnected) {
			unbindService(this.playerConnection);
			this.serviceConnected = false;
			this.serviceBinding = false;
		}
		if (this.serviceBound) {
			unbindService(this.cacheConnection);
			this.serviceBound = false;
		}
		
		if(this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		
		if(this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		
		if (this.cacheServiceReceiver != null) {
			unregisterReceiver(this.cacheServiceReceiver);
			this.cacheServiceReceiver = null;
		}
		
		// The views are dropped so setTrackTitle and updateSeekBar look them up again after a
		// restart.
		this.trackTitleView = null;
		
		this.seekBar = null;
		
		// Clears the spinner and any pending request for it, so a restart does not show a stale
		// spinner.
		hideExpandProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = this.audioService;
	}
	
	/**
	 * Builds "title (album, artist, year)" with missing parts left out, plus the uri when
	 * shareable; with no title it uses the uri alone. The result is always wrapped in the
	 * listening_to string, so it is never empty.
	 */
	private String buildListeningText(final AudioItem item) {
		String playlistItem = "";
		if (item != null) {
			final String info = item.getTitle();
			if (info != null && info.length() > 0) {
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				final boolean haveAlbum = album != null && album.length() > 0;
				final boolean haveArtist = artist != null && artist.length() > 0;
				final boolean haveYear = year != null && year.length() > 0;
				playlistItem = info;
				// For example, title "T" with no album, artist "A" and year "Y" gives "T (A, Y)".
				// With only a year it gives "T (Y)", and with none of the three it gives just "T".
				if (haveAlbum || haveArtist || haveYear) {
					playlistItem += " (";
					if (haveAlbum) {
						playlistItem += album;
						if (haveArtist) {
							playlistItem += (", " + artist);
						}
						if (haveYear) {
							playlistItem += (", " + year);
						}
					} else if (haveArtist) {
						playlistItem +=  artist;
						if (haveYear) {
							playlistItem += (", " + year);
						}
					} else if (haveYear) {
						playlistItem += year;
					}
					playlistItem += ")";
				}
				if (item.shouldShareUri()) {
					if (playlistItem.length() > 0) playlistItem += " ";
					playlistItem += item.getUri();
				}
			} else {
				final String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					playlistItem = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, playlistItem);
	}
	
	/**
	 * Asks {@link SetRingtoneService} to set the given track as ringtone, notification sound
	 * or alarm sound.
	 * 
	 * @param index The index of the AudioItem in the playlist.
	 * @param ringtoneType 1 for ringtone, 2 for notification sound, 4 for alarm sound.
	 */
	private void setAsRingtone(int index, final int ringtoneType) {
		final String storageState = Environment.getExternalStorageState();
		final String MEDIA_MOUNTED = Environment.MEDIA_MOUNTED;
		// External storage must be mounted. Otherwise a toast names the sound type, so the type
		// value must be 1, 2 or 4.
		if (MEDIA_MOUNTED.equals(storageState)) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (this.playlist.isValidIndex(index)) {
					item = this.playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						// Only the ringtone type needs a phone radio. Notification and alarm
						// sounds are allowed without one.
						if (hasPhoneService() || ringtoneType != 1) {
							final Intent intent = new Intent(this, SetRingtoneService.class);
							// The item and the playlist folder are passed so the service can find
							// the file.
							intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
							intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist.
	 */
	private void loadPlaylist(final long maxAge) {
		// The result comes back as one of the playlist manager broadcasts that
		// PlaylistManagerReceiver handles.
		final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.action.LOAD", null, this, Audio85691_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Updates the ListAdapter with the contents of {@link #playlist}.
	 */
	void updateListAdapter(final ListView lv) {
		if (lv != null) {
			// The first call creates the adapter. Later calls swap its playlist, so the list keeps
			// the same adapter.
			if (getListAdapter() == null) {
				final PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio85691);
				setListAdapter(adapter);
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			final SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Restores the first visible row and its pixel offset saved by savePlayerState.
				// Both default to 0.
				final int listIndex = settings.getInt("listIndex", 0);
				final int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (this.needsSync) {
				if (this.playlist != null) {
					if (this.audioService != null) {
						final AudioService service = this.audioService; 
						final Playlist internalPlaylist = service.getPlaylist();
						final boolean currentPlaylist = this.playlist.isSamePlaylist(internalPlaylist);
						boolean shouldPlay = service.isIdle();
						// Starts track 0 when the service is idle, or when it is paused on a
						// different playlist. needsSync is cleared only once a service exists, so
						// without one the next call tries again.
						if (shouldPlay || (service.isPaused() && !currentPlaylist)) {
							playTrack(0);
						}
						this.needsSync = false;
					}
				}
			}
		}
	}

	/**
	 * Displays the track info of an {@link AudioItem} whose info has been retrieved.
	 * 
	 * @param item The AudioItem the info belongs to
	 * @param result The retrieved info
	 */
	void showTrackInfo(final AudioItem item, final TrackInfo2 result) {
		// The fetch is over, so its task and item are cleared before the result is posted to the
		// UI thread for display.
		this.infoTask = null;
		this.pendingItem = null;
		if (this.mainHandler != null) {
			this.mainHandler.post(new Audio85691TrackLoadRunnable(this, item, result));
		}
	}
	
	private void updateShuffleIndicator(final PlayOrder order) {
		final ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (order) {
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
	
	private void setPlaylistMode(final PlayOrder order, final String toastText) {
		if (this.playlist != null) {
			// The activity's playlist is reordered first when shuffle is turned on.
			this.playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist internalPlaylist = null;
		if (this.audioService != null) {
			internalPlaylist = this.audioService.getPlaylist();
		}
		if (internalPlaylist != null) {
			internalPlaylist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// The service's copy is shuffled again only when there is no activity playlist or
				// the two orders differ.
				if (this.playlist == null || !internalPlaylist.hasSameOrder(this.playlist)) {
					internalPlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(order);
		// Stored as the enum name under PLAYLIST_MODE, which getPlaylistMode reads back.
		final SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		// Menu choices pass null, so only taps on the indicator boxes show a toast.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	private void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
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
	
	private void setRepeatMode(final RepeatMode mode, final String toastText) {
		// The mode is set on the service and on the activity's playlist separately, then stored
		// under REPEAT_MODE for getRepeatMode.
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		final SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	void updatePlayPauseButtons(final boolean isPrepared) {
		// Exactly one of play and pause is visible. Pause shows only when the track is prepared
		// and the service is on this playlist.
		final boolean playing = isPrepared && isPlayingPlaylist();
		if (this.playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
		if (this.playButton != null) {
			if (playing) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}	
		}
		if (this.pauseButton == null) this.pauseButton = (ImageButton) findViewById(R.id.pause);
		if (this.pauseButton != null) {
			if (playing) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	boolean isNewHtml(final String uriStr) {
		// Returns false for a null uri or for the uri whose fetch last failed.
		return uriStr != null && !uriStr.equals(this.lastBadHtml);
	}
	
	void playTrack(final int index) {
		// The index is set first, so the service receives the playlist already pointing at the
		// track. The item comes from the list adapter, so updateListAdapter must have run before
		// this.
		if (this.playlist != null) this.playlist.setCurrentIndex(index);
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.updatePlaylist();
				this.audioService.setAutoResume(false);
				final AudioService service = this.audioService;
				final Intent intent = new Intent(service.getPlayAction(), null, Audio85691.this, service.getClass());
				intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
				startService(intent);
				// Drops the cached title view so the next setTrackTitle looks it up again.
				this.trackTitleView = null;
				// Before the player is connected, the same play intent is also used to bind it.
				// Once connected, the seek bar is refreshed straight away.
				if (!this.serviceConnected) {
					this.serviceBinding = true;
					bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	private void showToast(final String toastText) {
		if (toastText != null && toastText.length() > 0) {
			// One Toast is reused, so quick repeated taps change its text instead of creating a
			// new toast each time.
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(toastText);
				this.toast.show();
			}
		}
	}
	
	private String getRingtoneTypeName(final int ringtoneType)
			throws IllegalArgumentException {
		// Maps 1, 2 and 4 to their names. Any other value throws IllegalArgumentException.
		switch (ringtoneType) {
		case 1:
			return getString(R.string.ringtone);
		case 2:
			return getString(R.string.notification_sound);
		case 4:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}
	
	private void setTotalTimeText(final String text) {
		// The view is looked up once and cached in the field.
		if (this.totalTimeView == null) this.totalTimeView = (TextView) findViewById(R.id.time_total);
		if (this.totalTimeView != null) this.totalTimeView.setText(text);
	}

	final void setCurrentTimeText(final String text) {
		if (this.currentTimeView == null) this.currentTimeView = (TextView) findViewById(R.id.time_current);
		if (this.currentTimeView != null) this.currentTimeView.setText(text);
	}

	/**
	 * Asks the playlist manager to expand the playlist from the track resources.
	 */
	final void expandPlaylist() {
		final Intent serviceIntent = new Intent("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio85691_PlaylistManager.class);
		// A playlist shell with this screen's name and stored modes is handed to the manager
		// through setCurrentPlaylist before the intent starts it. The resource array ids tell the
		// manager what to expand, and SAVE_AFTER_EXPANDING asks it to store the result under
		// PLAYLIST_FILENAME.
		final Playlist playlist2 = new PlaylistExpander(this)
				.setName("Audio85691/playlist_513932_530702_85691")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();
		if (playlist2 != null) {
			Audio85691_PlaylistManager.setCurrentPlaylist(playlist2);
			serviceIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85691_track_files);
			serviceIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85691_track_titles);
			serviceIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85691_track_descriptions);
			serviceIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85691_track_types);
			serviceIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			serviceIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			// The spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
			showExpandProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void setTrackTitle(final String title) {
		// statusText is stored even when the view is missing, so onSaveInstanceState can still
		// save it.
		this.statusText = title;
		if (this.trackTitleView == null) this.trackTitleView = (TextView) findViewById(R.id.track_title);
		if (this.trackTitleView != null) this.trackTitleView.setText(title);
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// Reads the stored enum name, with OFF when none is stored. valueOf throws on an
			// unknown name. The playlist and service fallbacks run only if no preferences object
			// comes back.
			String modeStr = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeStr);
		}
		
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				mode = this.audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		final SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// Same as getRepeatMode, with SEQUENTIAL as the default stored name.
			String modeStr = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeStr);
		}
		
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				mode = this.audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	private void savePlayerState() {
		// Stores the first visible row and its top offset. For example, row 7 scrolled up by 30
		// pixels stores 7 and -30, which setSelectionFromTop restores in updateListAdapter.
		int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());	
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when the service holds a playlist that isSamePlaylist matches with this one.
		// The controls use it to choose between steering the service and changing the local
		// playlist.
		return this.audioService != null && this.playlist != null &&
				this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Without a TelephonyManager, a phone radio is assumed.
		if (tm != null) {
			return tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			return true;
		}
	}
	
	private Intent createShareIntent() {
		String playlistItem = "";
		// Uses the service's loaded track title unless it equals the no_track text, plus its uri
		// when the item allows sharing it. Otherwise it uses the playlist's current item, and
		// finally the app title.
		if (this.audioService != null && this.audioService.isTrackLoaded()) {
			String title = this.audioService.getTrackTitle();
			if (title != null && title.length() > 0) {
				final String noTrackStr = getString(R.string.no_track);
				if (!title.equals(noTrackStr)) {
					playlistItem = getString(R.string.listening_to, title);
				}
			}
			final AudioItem item = this.audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (playlistItem.length() > 0) playlistItem += " ";
				playlistItem += item.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			playlistItem = buildListeningText(this.playlist.getCurrentItem());	
		}
		if (playlistItem.length() == 0) {
			playlistItem = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, playlistItem);
		return share;
	}

	private void showExpandProgress() {
		// Before the menu exists, only the request is recorded, so onCreateOptionsMenu can show
		// the spinner later.
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
	}

	final void hideExpandProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.progressPending = false;
	}

	final void updateSeekBar() {
		// Looked up on every call, since onStop sets the field to null.
		this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			// The bar is enabled only while the service is on this playlist. Its max is the track
			// duration.
			if (this.audioService != null && isPlayingPlaylist()) {
				this.seekBar.setEnabled(true);
				if (this.audioService.isTrackLoaded()) {
					this.seekBar.setMax(this.audioService.getDuration());

					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getTrackTitle());
					}

					final int currentTime = this.audioService.getCurrentPosition();
					// A value of -1 from the service means unknown and shows 0:00.
					if (currentTime != -1) {
						this.seekBar.setProgress(currentTime);
						setCurrentTimeText(TimeFormatter.format(currentTime));
					} else {
						this.seekBar.setProgress(0);
						this.setCurrentTimeText("0:00");
					}
					final int duration = this.audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						this.setTotalTimeText("0:00");					
					}

					// While playing, seekRunnable is scheduled one second later to keep the
					// progress moving.
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.seekRunnable, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				this.seekBar.setOnSeekBarChangeListener(new Audio85691SeekListener(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}
	
	Runnable seekRunnable = new Audio85691ProgressRunnable(this);

	final void savePlaylist() {
		final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85691.PlaylistManager.action.SAVE", null, this, Audio85691_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager saves whichever playlist was published, so it is set before the SAVE intent
		// starts the service.
		Audio85691_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(intent);
	}

	/**
	 * Fills the track info fields shown by the track info dialog.
	 */
	void fillTrackInfo(final AudioItem item, final TrackInfo2 info) {
		// The check is by identity against the shared empty instance. Real metadata adds the
		// stream's song title and a status block.
		if (info != null && info != TrackInfo2.empty()) {
			final String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				// For example, item title "Radio" and song title "Hymn" give "Radio", two line
				// breaks, then "Hymn".
				this.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(info.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(info.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(info.getBitrate()))).toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked, so onPrepareDialog hides those rows.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	boolean isCached(final String uri) {
		// True only with a bound cache service and a non-empty uri whose cache file exists.
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			// A service with no playlist simply receives the new one with its own index.
			final Playlist current = this.audioService.getPlaylist();
			if (current != null) {
				// When the service already holds the activity's playlist object, no index matching
				// is needed.
				if (!current.isSameInstance(this.playlist)) {
					// A service on a different playlist is left unchanged.
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int track = current.getCurrentIndex();
					// Keeps the service's index if the new playlist has the same item there.
					// Otherwise it looks for the playing item first by item and then by uri. For
					// example, item X at index 3 in the service and at 5 in the new list gives 5.
					if (track == -1 || !AudioItem.isSame(newPlaylist.getItem(track), this.audioService.getCurrentItem())) {
						final AudioItem item = this.audioService.getCurrentItem();
						if (item != null) {
							track = newPlaylist.indexOf(item);
							if (track == -1) {
								track = newPlaylist.indexOf(item.getUri());
							}
						} else {
							track = -1;
						}
					}
					if (newPlaylist.isValidIndex(track)) {
						newPlaylist.setCurrentIndex(track);
					}
				}
				// Copies the service's playback state so the list rows show the same state.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.updatePlaylist();
		}
	}

	void stopTimeBlink() {
		// Nothing happens before the time view has been looked up. Making the view visible undoes
		// a blink that may have left it hidden.
		if (this.timerTask != null && this.currentTimeView != null) {
			this.timerTask.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	void startTimeBlink() {
		if (this.timerTask != null) {
			this.timerTask.start();
		}
	}

	void updateModeIndicators() {
		// The icons follow the stored preferences, not the playlist objects.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
}
