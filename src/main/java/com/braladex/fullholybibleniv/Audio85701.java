/*
 * Runs a single playlist screen for an audio player. onCreate builds the playlist straight from
 * resource arrays, or, when it is expandable, asks Audio85701_PlaylistManager by start intent to
 * load, expand or save it. The manager's answer arrives later as a broadcast handled by
 * Audio85701$PlaylistManagerReceiver. onStart binds AudioService and AudioCacheService and
 * registers four receivers that write back into this activity's package-private fields, and onStop
 * undoes each of these. Playback runs through start intents to the bound service's own class,
 * while list clicks, context menu groups and option items lead into playItemAt, the mode setters
 * or the cache service.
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

/**
 * Shows one playlist in a list, drives AudioService through start intents, and keeps shuffle and
 * repeat in the shared "com.braladex.fullholybibleniv.AudioActivity" preferences, so every activity
 * that uses that file sees the same modes.
 */
public class Audio85701 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * -1 means not read yet; onCreate then takes the theme from ActionBarHelper, and the value is
	 * reused for the action bar and the app title.
	 */
	int themeId = -1;

	private PlayerType streamMode = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * Cleared together with bindRequested in onStop after unbinding. onStart binds only when both
	 * are false, and playItemAt binds whenever this is false.
	 */
	boolean bound = false;

	private boolean bindRequested = false;

	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private boolean ringtoneAllowed = true;

	private boolean notificationAllowed = true;

	private boolean alarmAllowed = true;

	private boolean shareAllowed = true;

	private boolean shareMenuEnabled = true;

	private TextView trackTitleView;

	private TextView totalTimeView;

	TextView currentTimeView;

	SeekBar seekBar;

	private ImageView albumArtView;

	private ImageButton playButton;

	private ImageButton pauseButton;

	boolean blinkOn = false;

	/**
	 * List scroll state, kept from onRestoreInstanceState or onSaveInstanceState until onResume
	 * applies it to the list view and drops it.
	 */
	private Parcelable listState;

	/**
	 * Set when the refresh spinner is requested before the options menu has provided a refresh
	 * item; onCreateOptionsMenu then shows it. It is saved in the bundle, so a recreation during
	 * an expansion keeps the spinner.
	 */
	private boolean progressPending;

	/**
	 * Keeps the refresh item in the options menu; only an expandable playlist sets it.
	 */
	private boolean needRefreshAction;

	private boolean retainingInstance;

	private MenuItem refreshItem;

	/**
	 * Added to list positions to get playlist indices. It is private and never assigned here, so
	 * it stays 0 and a row's position is its playlist index.
	 */
	private int positionOffset;

	Playlist playlist;
	
	/**
	 * When set, the next bindListAdapter that has both a playlist and a service starts item 0 if
	 * the service is idle, or paused on another playlist, and then clears the flag. onCreate also
	 * clears it.
	 */
	boolean refreshPending;
	
	AudioCacheService cacheService;

	AudioService audioService;

	boolean cacheServiceBound;

	CacheSyncTaskVariant playlistTask;

	/**
	 * Last text given to setTrackTitle. It is saved in the bundle and compared with no_track by
	 * AudioServiceReceiver.
	 */
	String statusText;

	/**
	 * True while the track info dialog should be showing. onCreate restores it, and there it also
	 * makes the playlist load use an age limit of 0.
	 */
	boolean showingTrackInfo;

	private View trackInfoView;

	/**
	 * Vertical scroll of the track info text, read from the dialog's scroll view in
	 * onSaveInstanceState.
	 */
	int trackInfoScrollY;

	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Item whose info the progress dialog (id 3) fetches. It is saved in the bundle so the fetch
	 * can start again after recreation, and it is cleared when the info is shown or the fetch
	 * fails.
	 */
	AudioItem pendingItem;

	/**
	 * Running info task; onDestroy cancels it.
	 */
	TrackInfoTask pendingTask;

	/**
	 * Compared with a live stream's URI by hasNewHtml; an equal value makes the info dialog show
	 * empty info instead of fetching again. Kept across recreation under LastBad7Html.
	 */
	volatile String lastHtml;

	/**
	 * Created with the activity on the main thread, so runnables posted to it run on the UI thread
	 * even when posted from a task callback.
	 */
	private final Handler mainHandler = new Handler();

	/** Screen rotation recorded when the activity was created. */
	private int rotation = -1;

	private Audio85701$PlaylistManagerReceiver playlistReceiver;

	/**
	 * Whether the playlist comes from the manager rather than straight from resources. It is saved
	 * in the bundle, so a recreated activity that finds the manager still loading keeps the old
	 * value.
	 */
	private boolean playlistExpandable;

	private CacheSyncTaskVariant loadTask;

	/** Connection to the audio service. */
	private ServiceConnection serviceConnection = new AudioServiceConnection16(this);
	
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection26(this);

	/**
	 * The receivers start it while the service is paused on this playlist and stop it in the other
	 * states.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator (new BlinkRunnable18(this));
	
	/**
	 * updateSeekBar posts it one second after each update while the service plays.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable13(this);

	/** The receiver used to listen for Service state broadcasts. */
	private Audio85701$AudioServiceReceiver audioServiceReceiver;

	private Audio85701$SetRingtoneReceiver ringtoneReceiver;

	private Audio85701$AudioCacheServiceReceiver cacheReceiver;

	private static boolean autoStartEnabled = true;

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivitySaveInstanceState(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons and the shuffle and repeat boxes that onCreate registers.
	 * Playback commands go out as start intents addressed to the service's own class, with the
	 * action string taken from the service. A null service makes play, pause and stop do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				if (audioService != null) {
					// The service is given this playlist before play so that TRACK_INDEX refers to
					// it; with no playlist the index is 0.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent i = new Intent(audioService.getPlayAction(), null, this, audioService
							.getClass());
					i.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					i.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(i);
				}
				break;

			case R.id.pause:
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
				break;

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
				break;

			case R.id.prev:
				// If the service is playing this playlist it changes track itself. Otherwise only
				// the playlist's current position moves and the adapter redraws, with no audio.
				if (this.isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;

			case R.id.next:
				if (this.isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next (AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			
			case R.id.indicator_shuffle_box:
				// Toggle the shuffle state.
				if (this.getPlaylistMode () == PlayOrder.SEQUENTIAL) {
					// Switch to shuffle
					setShuffleMode (PlayOrder.SHUFFLE, 
							getString (R.string.audio_shuffle_is_on));
				} else {
					// Switch to sequential
					setShuffleMode (PlayOrder.SEQUENTIAL, 
							getString (R.string.audio_shuffle_is_off));
				}
				break;

			case R.id.indicator_repeat_box:
				// Toggle the repeat mode.
				RepeatMode mode = this.getRepeatMode ();
				switch (mode) {
				case OFF:
					// Repeating current song
					setRepeatMode (RepeatMode.ONE_TRACK,
							getString (R.string.repeating_current_song));
					break;
				
				case ONE_TRACK:
					// Repeating all songs
					setRepeatMode (RepeatMode.ALL_TRACKS,
							getString (R.string.repeating_all_songs));
					break;
				
				case ALL_TRACKS:
					// Don't repeat
					setRepeatMode (RepeatMode.OFF, 
						getString (R.string.repeat_is_off));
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

	/**
	 * The menu item's id carries the row's list position, as onCreateContextMenu adds it, and its
	 * group id picks the action. A known group returns true even when its permission flag blocks
	 * the action. An unknown group returns the superclass's result straight away.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean didIt;
		final int index = item.getItemId();
		// An id of -1 is not a row position, so the selection goes to the superclass.
		if (index != -1) {
			// For example, a long press on row 3 with an offset of 0 acts on playlist item 3.
			final int actualIndex = index + positionOffset;
			// Handle item selection
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					// Set as ringtone
					setAsRingtone(actualIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationAllowed) {
					// Set as notification
					setAsRingtone(actualIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmAllowed) {
					// Set as alarm
					setAsRingtone(actualIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareAllowed) {
					// Set up a share intent.
					Intent intent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(actualIndex);
						if (item2 != null) {
							String nowPlaying = buildNowPlayingText(item2);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(
										R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this,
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
				// Get track info
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(actualIndex);
					if (item2 != null) {
						pendingItem = item2;
						showDialog(3);
					}
				}
				break;

			case 11:
				// Start streaming
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(actualIndex);
					// Live streams and items that are not cacheable are skipped. A bound cache
					// service downloads directly, passing true as the third argument where case 12
					// passes false. Otherwise a DOWNLOAD start intent carries the URI with
					// AUTOPLAY true, the flag AudioCacheServiceReceiver checks before playing.
					if (item2 != null 
							&& item2.isCacheable()
							&& !item2.getType ().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item2.getUri(), false, true);
						} else {
							Intent intent = new Intent ("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
									null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra( "com.braladex.fullholybibleniv.extra.FROM_URI", item2.getUri());
							intent.putExtra( "com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService (intent);
						}
					}
				}
				break;

			case 12:
				// Start caching
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(actualIndex);
					// Same as streaming, but with false in both the call and the AUTOPLAY extra.
					if (item2 != null 
							&& item2.isCacheable()
							&& !item2.getType ().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(item2.getUri(), false, false);
						} else {
							Intent intent = new Intent ("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
									null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra( "com.braladex.fullholybibleniv.extra.FROM_URI", item2.getUri());
							intent.putExtra( "com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService (intent);
						}
					}
				}
				break;
				
			// Cancelling needs the bound cache service; unlike download and delete, it has no
			// start-intent path.
			case 13:
				// Stop download
				if (playlist != null && cacheService != null) {
					AudioItem item2 = playlist.getItem(actualIndex);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
					}
				}
				break;
				
			// Resume and Restart both go through playItemAt with the same index.
			case 14:
				// Resume
				playItemAt (actualIndex);
				break;

			case 15:
				// Restart
				playItemAt (actualIndex);
				break;

			case 16:
				// Pause
				if (audioService != null && playlist != null) {
					// Pause, like Stop and Reset below, acts only when the service is playing this
					// playlist and the row is its current item. Auto-resume is turned off before
					// the command is sent.
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					if (playingPlaylist
							&& playlist.isCurrentIndex(actualIndex)) {
						audioService.updatePlaylist();
						audioService
							.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
				}
				break;

			case 17:
				// Stop
				if (audioService != null && playlist != null) {
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					if (playingPlaylist
							&& playlist.isCurrentIndex(actualIndex)) {
						audioService.updatePlaylist();
						audioService
							.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
				}
				break;

			case 18:
				// Reset
				if (audioService != null && playlist != null) {
					// Reset rewinds the playing item with seekTo(0) and also zeroes its cached
					// progress. For any other row only the cached progress is zeroed, which needs
					// the cache service. The list redraws only when something changed.
					boolean changed;
					boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
					if (playingPlaylist
							&& playlist.isCurrentIndex(actualIndex)) {
						audioService.updatePlaylist();
						audioService
							.setAutoResume(false);
						audioService.seekTo (0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(actualIndex), 0);
						}
						changed = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(actualIndex), 0);
							changed = true;
						} else {
							changed = false;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				// Delete
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(actualIndex);
					if (item2 != null) {
						// Deleting uses the bound cache service when there is one, else a DELETE
						// start intent with the URI.
						if (cacheService != null) {
							cacheService.deleteCached(item2.getUri());
						} else {
							Intent intent = new Intent ("com.braladex.fullholybibleniv.AudioCache.action.DELETE", 
									null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra( "com.braladex.fullholybibleniv.extra.FROM_URI", item2.getUri());
							startService (intent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			didIt = true;
		} else {
			didIt = super.onContextItemSelected(item);
		}
		return didIt;
	}

	/**
	 * Called when the activity is first created. This is where you should do
	 * all of your normal static set up: create views, bind data to lists, and
	 * so on. This method is passed a Bundle object containing the state of any
	 * previously frozen activity, or null if the activity had never existed
	 * before. Always followed by onStart().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// If inflation yields no view the stub is hidden, and the lookups below skip any button
		// they do not find.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// setInflatedId(View.NO_ID) means the inflated controls keep their own view ids, so
			// findViewById for play, pause and seekbar below still finds them.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View stubBody = stub.inflate();
			if (stubBody == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleV = (TextView) stubBody.findViewById(R.id.track_title);
				if (trackTitleV != null) {
					try {
						trackTitleV.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color.
					}
				}
			}
		}
		// The buttons are cached in fields so updatePlayPauseButtons can toggle them without
		// another lookup.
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
		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		View box = findViewById (R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById (R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		// Get ActionBar and show icon as Up but not title
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar,
					themeId);
		}
		final ListView lv = getListView();
		// Associate listView with Context Menu
		registerForContextMenu(lv);
		View frostOwner = findViewById(R.id.background_frosting);
		if (frostOwner != null) {
			frostOwner.setBackgroundColor(2134061875);
		}
		boolean pendingTrackInfo = false;
		// Restores what onSaveInstanceState wrote, under the same keys.
		if (savedInstanceState != null) {
			// pendingTrackInfo is true when the info dialog was open or an info fetch was in
			// progress; it only affects the playlist age chosen below.
			pendingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				pendingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is pushed to the view at once, and setTrackTitle sets statusText
			// again.
			if (statusText != null) {
				this.setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		refreshPending = false;
		// If the manager reports it is still loading, no new load is started here. A fresh start
		// recomputes expandability from the resource arrays, while a restored one keeps the saved
		// values. An expansion in progress shows the spinner.
		if (Audio85701_PlaylistManager.isLoading(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable (this, 
					R.array.Audio85701_track_types,
					R.array.Audio85701_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio85701_PlaylistManager.isExpanding(this)) {
				showRefreshProgress ();
			}
		} else {
			playlistExpandable = Playlist.isExpandable (this, 
					R.array.Audio85701_track_types,
					R.array.Audio85701_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 × 3600 × 1000 = 86,400,000 ms, so a saved playlist up to a day old is
				// accepted; a restored track info state passes 0 instead.
				long maxAge = 24 * 3600 * 1000L; // 24 hours
				if (showingTrackInfo || pendingTrackInfo) {
					maxAge = 0L;
				}
				loadPlaylist(maxAge);
			} else {
				// A playlist that does not expand is built synchronously from the resource arrays
				// and bound to the list at once, with no manager round trip. Its name matches the
				// one expandPlaylist uses.
				playlist = new PlaylistExpander(this)
				.setName("Audio85701/playlist_513932_530702_85701")
				.loadFromResources(
					this, 
					R.array.Audio85701_track_files,
					R.array.Audio85701_track_titles,
					R.array.Audio85701_track_descriptions,
					R.array.Audio85701_track_types)
				.setLoadMode (PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(this.getPlaylistMode ())
				.setRepeatMode(this.getRepeatMode ())
				.setOwnerClass(this.getClass ().getName ())
				.build ()
				;
				bindListAdapter(lv);
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);
		// Save screen orientation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

	}

	/**
	 * Each entry is added with the row's list position as its item id and the action as its group
	 * id: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share. onContextItemSelected decodes
	 * these. Rows outside the playlist get no entries, the ringtone entry also needs telephony,
	 * and the info entry needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + positionOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneAllowed && hasTelephony ()) {
					// Set as ringtone
					menu.add(1, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationAllowed) {
					// Set as notification
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed) {
					// Set as alarm
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed) {
					// Share
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/** Called to create a dialog to be shown. */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are 0 for about, 2 for track info and 3 for the indeterminate progress shown
		// while info is fetched. Fetching starts in onPrepareDialog, not here.
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case 2:
			// The inflated view is kept because onPrepareDialog fills it and onSaveInstanceState
			// reads its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
					null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListener3(this))
					.setOnCancelListener(
							new DialogCancelListener7(this));
			dialog = builder.create();
			break;
			
		case 3:
			// Progress dialog for getting track info
			ProgressDialog progressDialog = new ProgressDialog (this);
			dialog = progressDialog;
			progressDialog.setMessage (getString (R.string.getting_track_info));
			progressDialog.setIndeterminate (true);
	        progressDialog.setOnCancelListener(new TaskCancelListener3(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** Called to prepare the Options Menu when the menu key is pressed. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Locate MenuItem with ShareActionProvider
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			ShareActionProvider provider = null;
			if (item != null) {
				provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					// Set default share history filename
					provider.setShareHistoryFileName("share_history.xml");
					// Set the intent that shares what is listened to
					Intent intent = buildShareIntent();
					// The share intent is built once, when the menu is created, so it describes
					// the track playing at that moment.
					provider.setShareIntent(intent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// Add a progress indicator to the refresh menu item, if it is needed
		// to indicate reload in progress.
		if (needRefreshAction) {
			// Keeping the refresh item lets showRefreshProgress attach a spinner later, and a
			// request made before the menu existed is honoured now. Without the refresh action the
			// item is removed and the field nulled, so progress requests only set progressPending.
			this.refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			this.refreshItem = null;
			// Remove refresh button from options menu
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/** Called when the hosting activity has been destroyed. */
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		// Clearing audioService here makes the handlers that check it for null do nothing after
		// the activity is gone.
		// A running info task is cancelled so its callback won't post into a destroyed activity.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		
		if (albumArtView != null) {
			albumArtView.setImageDrawable (null);
			albumArtView.setBackgroundDrawable (null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Play the clicked item
		int itemNumber = position + positionOffset;
		if (itemNumber >= 0) {
			playItemAt (itemNumber);
		}
		super.onListItemClick(l, v, position, id);
	}

	/** Called upon selection of an option menu item. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		boolean didIt = false;

		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			didIt = true;
			break;

		case R.id.refresh:
			// The list position is saved before expanding, so bindListAdapter can restore it once
			// the expanded playlist arrives.
			savePlaybackPosition();
			// Expand the playlist file
			expandPlaylist();
			didIt = true;
			break;

		case R.id.share:
			// Set up a share intent.
			Intent intent = buildShareIntent();
			startActivity(intent);
			didIt = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode (PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode (PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat changes need a playlist; without one, the item falls through to the handlers
			// below.
			if (playlist != null) {
				setRepeatMode (RepeatMode.OFF, null);
				didIt = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode (RepeatMode.ONE_TRACK, null);
				didIt = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode (RepeatMode.ALL_TRACKS, null);
				didIt = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			didIt = true;
			break;

		default:
			break;
		}

		// Items not handled above go to ActionBarHelper first and reach the superclass only if it
		// declines.
		if (!didIt
				&& (ActionBarHelper.handleOptionsItem(this, item) || super
						.onOptionsItemSelected(item))) {
			didIt = true;
		}
		return didIt;
	}

	/** Called when the activity loses focus. */
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Save the list position and playback state.
		savePlaybackPosition();
		retainingInstance = false;
	}

	/** Called right before your activity's dialog is displayed. */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2:
			// Filled only while showingTrackInfo is set. Each section hides its heading, divider
			// and text when its value is null or empty, and shows all three otherwise. A dialog
			// view reused from an earlier item therefore gets every section set again.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = null;
				View headingView = null;
				View lineView = null;
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText (trackInfoTitle);
					} else {
						textView.setText (getString (R.string.track_has_no_title));
					}
				}
				headingView = trackInfoView.findViewById(R.id.artist_heading);
				lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					// Hide the empty artist
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					// Show the non-empty artist
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText (trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					// Hide the empty album name
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					// Show the non-empty album name
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText (trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					// Hide the empty year
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					// Show the non-empty year
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText (trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					// Hide the empty shoutcast name
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					// Show the non-empty shoutcast name
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText (trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					// Hide the empty description name
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					// Show the non-empty description name
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText (trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView view = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (view != null) {
							// The scroll is posted, so it runs after this method returns and the
							// description text has been set.
							view.post (new ScrollToPositionRunnable12(this, view));
						}
					}
				}
			}
			break;
			
		case 3:
			// Show progress dialog for getting track info
			if (pendingItem != null) {
				AudioItem item = pendingItem;
				// A live stream's info is fetched from its URI only when that URI differs from
				// lastHtml; otherwise empty info is shown. Other items are read from a bundled
				// asset or over the network, and each task reports through a callback that holds
				// the item.
				if (item.getType().isLiveStream()) {
					String html = item.getUri();
					if (hasNewHtml (html)) {
						pendingItem = item;
						TrackCallback callback = new TrackCallback(
								this, item);
						// Need to get track info from html
						MetadataFetchTask task = new MetadataFetchTask (
								callback);
						pendingTask = task;
						task.execute(html);
					} else {
						// Same item showed before
						showTrackInfo(item,
								TrackInfo2.empty());
					}
				} else {
					// Determine if we have a local or network file
					pendingItem = item;
					TrackInfoCallback13 infoCallback = new TrackInfoCallback13(
							this, item);
					if (item.isAsset()) {
						// A local file
						AssetInfoTask task = new AssetInfoTask (
								infoCallback);
						pendingTask = task;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder () : null;
							// Asset paths are relative to the playlist folder: folder audio and
							// URI a.mp3 give audio/a.mp3. An empty or null folder leaves the URI
							// as it is.
							if (folder != null && !"".equals (folder)) {
								path = folder + '/' + path;
							}
							task.execute(
									getAssets().openFd(
											path));
						} catch (IOException e) {
							// If the asset can't be opened, the pending state is dropped and
							// ResetTrackRunnable runs on the main handler afterwards.
							e.printStackTrace();
							// Clean up with error message
							pendingTask = null;
							pendingItem = null;
							if (mainHandler != null) {
								mainHandler.post(
									new ResetTrackRunnable(this, item)
									);
							}
						}
					} else {
						// A network file
						NetworkInfoTask task = new NetworkInfoTask (
								infoCallback);
						pendingTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With nothing to fetch, UnableToGetInfoRunnable is posted rather than run now, so
				// it runs after preparation finishes.
				if (mainHandler != null) {
					mainHandler.post(
						new UnableToGetInfoRunnable(this)
						);
				}
			}
			break;
		}
	}

	/** Called when preparing the options menu to be shown. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the radio entries to match the modes stored in shared preferences; any shuffle
		// mode other than SEQUENTIAL counts as on.
		boolean shuffleMode = (getPlaylistMode () != PlayOrder.SEQUENTIAL);
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				item = submenu
						.findItem(shuffleMode ? R.id.shuffle_mode_on
								: R.id.shuffle_mode_off);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		RepeatMode mode = getRepeatMode ();
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				// OFF is the fallback when the mode matches none of the cases.
				int subItemId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					subItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					subItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					subItemId = R.id.repeat_mode_all;
					break;
				}
				item = submenu.findItem(subItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called after onStop () when an activity is being restarted. Prior to
	 * calling onStart ().
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resyncs with the manager after the activity was stopped. An EXPANDED status triggers a
		// new expansion and a SAVED one reloads with the 24 hour limit; other statuses change
		// nothing.
		if (playlistExpandable) {
			PlaylistStatus status = Audio85701_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = 24 * 3600 * 1000L; // 24 hours
				loadPlaylist (maxAge);
			} 
		}
	}

	/** Called to restore the UI state from Bundle. */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which runs later and applies it to the list.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Called after onRestoreInstanceState (Bundle), onRestart (), or onPause
	 * (), for your activity to start interacting with the user.
	 */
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/** Saves the UI state in the Bundle. */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save list state
		listState = getListView().onSaveInstanceState();
		// The list state is also kept in the field, which onResume applies if the activity resumes
		// without being recreated.
		savedInstanceState.putParcelable("listState", listState);
		// Save state in Bundle for later restoration
		if (pendingItem != null) {
			// GettingTrackInfo is written only when a fetch is pending; otherwise onCreate reads
			// null and treats it as no fetch.
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise no
		// key is written and onCreate falls back to 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById (R.id.scrollview);
				if (scrollView != null) {
					this.trackInfoScrollY = scrollView.getScrollY ();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/** Called when the activity becomes visible to the user. */
	@Override
	protected void onStart() {
		super.onStart();

		AdManager.onActivityStarted(this);
		// Update the ActionBar each time in case my theme has changed
		ActionBarHelper.updateTheme(getSupportActionBar(),
				themeId);
		streamMode = PodcastPreferences.getPlayerType(this);
				
		// Bind to the audio service.
		if (bound == false && bindRequested == false) {
			// The audio service is bound once per start. bindRequested blocks a second bind before
			// the connection arrives, and onStop clears both flags after unbinding.
			bindRequested = true;
			Intent i = new Intent("com.braladex.fullholybibleniv.audio.action.START", null,
					this, AudioService.class);
			i.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start; onStop unbinds it only when cacheServiceBound
		// is set.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
				Context.BIND_AUTO_CREATE);
		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// clears the field, so registrations and unregistrations stay paired across start and stop
		// cycles.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85701$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio85701$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio85701$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio85701$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, filter);
		}
		// With no service connected yet, this leaves the seek bar disabled.
		updateSeekBar();
	}

	/** Called when the activity is no longer visible to the user. */
	@Override
	protected void onStop() {
		super.onStop();
		// Save playlist and player data if needed
		if (playlistExpandable && !Audio85701_PlaylistManager.isLoading(this) && !Audio85701_PlaylistManager.isSaving(this)) {
			// The playlist is saved only when it came from the manager and the manager is neither
			// loading nor saving, so no save is started while the manager is loading or saving.
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (bound) {
			unbindService(serviceConnection);
			bound = false;
			this.bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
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
		// Clearing the cached views makes setTrackTitle and updateSeekBar look them up again after
		// the next start.
		trackTitleView = null;
		seekBar = null;
		// This also clears progressPending, since no refresh item should keep a spinner request.
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/** Builds a string that describes what the user is listening to. */
	private String buildNowPlayingText(AudioItem item) {
		// With a title, the text is the title, then in parentheses whichever of artist, album and
		// year are non-empty, joined by commas, then the URI if the item shares it. Without a
		// title it is the URI. For example, title John 3, artist Reader and album Gospels give
		// John 3 (Reader, Gospels). The result always passes through the listening_to format, even
		// when empty.
		String retval = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				retval = title;
				String speaker = item.getArtist();
				String series = item.getAlbum();
				String event = item.getYear();
				boolean hasSpeaker = speaker != null && speaker.length() > 0;
				boolean hasSeries = series != null && series.length() > 0;
				boolean hasEvent = event != null && event.length() > 0;
				if (hasSpeaker || hasSeries || hasEvent) {
					retval += " (";
					if (hasSpeaker) {
						retval += speaker;
						if (hasSeries) {
							retval += ", " + series;
						}
						if (hasEvent) {
							retval += ", " + event;
						}
					} else if (hasSeries) {
						retval += series;
						if (hasEvent) {
							retval += ", " + event;
						}
					} else if (hasEvent) {
						retval += event;
					}
					retval += ")";
				}
				if (item.shouldShareUri()) {
					if (retval.length() > 0) {
						retval += " ";
					}
					retval += item.getUri();
				}
			} else {
				String unescTitle = item.getUri();
				if (unescTitle != null && unescTitle.length() > 0) {
					retval = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, retval);
	}

	/** Builds an Intent for sharing what the user is listening to. */
	private Intent buildShareIntent() {
		// Prefers the title of the track the service has loaded, skipping the no_track
		// placeholder, and adds the current item's URI if it shares it. With no loaded track it
		// describes the playlist's current item. If neither gives anything, the app title is
		// shared.
		String nowPlaying = "";
		if (audioService != null && audioService.isTrackLoaded()) {
			String title = audioService.getTrackTitle();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else {
			// Check playlist
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * Asks SetRingtoneService to use the selected track as a ringtone,
	 * notification or alarm sound.
	 * 
	 * @param index
	 *            The index of the item in the playlist.
	 * @param ringtoneType
	 *            The RingtoneManager type: ringtone, notification or alarm.
	 */
	private void setAsRingtone(final int index, int ringtoneType) {
		// Checks run in order: external storage mounted, a playlist, a valid index with an item,
		// not a live stream, and telephony for the ringtone type. Each failure shows its own
		// toast. SetRingtoneService does the rest with the item, the playlist folder and the type.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// A live stream can't be used as a ringtone.
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else {
						if (!hasTelephony() && ringtoneType ==
								RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this, 
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// Start service to set ringtone file.
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra(
									"com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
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
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	final PlayOrder getPlaylistMode() {
		// The stored name defaults to SEQUENTIAL, and valueOf throws on a stored name that is not
		// a PlayOrder constant. The fallback chain below runs only when no preferences object is
		// returned.
		PlayOrder retval = null;
		// Get the saved shuffle mode
		SharedPreferences prefs = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			retval = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (retval == null) {
			if (playlist != null) {
				retval = playlist.getPlayOrder();
			} else if (audioService != null) {
				retval = audioService.getPlayOrder();
			} else {
				retval = PlayOrder.SEQUENTIAL;
			}
		}
		return retval;
	}

	/** Get the repeat mode from shared preferences */
	final RepeatMode getRepeatMode() {
		// Same lookup as getPlaylistMode, under REPEAT_MODE and defaulting to OFF.
		RepeatMode retval = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			retval = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (retval == null) {
			if (playlist != null) {
				retval = playlist.getRepeatMode();
			} else if (audioService != null) {
				retval = audioService.getRepeatMode();
			} else {
				retval = RepeatMode.OFF;
			}
		}
		return retval;
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String retval;
		// Only the three RingtoneManager types the context menu uses are accepted; any other value
		// throws.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			retval = getString(R.string.alarm_sound);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			retval = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			retval = getString(R.string.ringtone);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return retval;
	}

	/** Returns true if the device has a telephone. */
	private boolean hasTelephony() {
		// Defaults to true when no TelephonyManager is returned; only PHONE_TYPE_NONE gives false.
		boolean retval = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				retval = false;
			}
		}
		return retval;
	}

	/** Returns true if the service is currently using this playlist. */
	final boolean isPlayingPlaylist() {
		boolean retval;
		// False while either side is null, so callers can use it as a guard before touching the
		// service.
		if (audioService != null
				&& playlist != null) {
			retval = playlist.matches(audioService.getPlaylist());
		} else {
			retval = false;
		}
		return retval;
	}

	/** Saves the list position and playback state to preferences */
	private void savePlaybackPosition() {
		final ListView lv = getListView();
		// The first visible row and its top offset in pixels are stored. For example, row 12
		// scrolled 30 px up stores 12 and -30, which bindListAdapter passes to
		// setSelectionFromTop.
		int index = lv.getFirstVisiblePosition();
		View v = lv.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor settingsEditor = settings.edit();
			if (settingsEditor != null) {
				settingsEditor.putInt("listIndex", index);
				settingsEditor.putInt("listTop", top);
				if (playlist != null) {
					// playerState and currentTrack are written only when there is a playlist, and
					// commit writes them before returning.
					settingsEditor.putString("playerState", playlist.getState().name ());
					settingsEditor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				settingsEditor.commit();
			}
		}
	}

	final void setCurrentTime(String time) {
		if (this.currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String formattedTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(formattedTime);
		}
	}

	final void setTrackTitle(String trackTitle) {
		// statusText is recorded even when the view can't be found, so the title still reaches the
		// bundle.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	final void updateSeekBar() {
		// The bar is looked up on every call, because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar only works while the service plays this playlist; otherwise it is disabled
			// and left as it is.
			if (audioService == null || (!isPlayingPlaylist())) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					// We have a track loaded
					seekBar.setMax(audioService.getDuration());
					// A null trackTitleView, as after playItemAt or onStop, means the shown title
					// may be out of date, so it is set again from the service.
					if (trackTitleView == null) {
						this.setTrackTitle(audioService.getTrackTitle());
					}
					int position = audioService.getCurrentPosition();
					// A position or duration of -1 is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					position = audioService.getDuration();
					if (position != -1) {
						setTotalTime(TimeFormatter.format(position));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater,
								1000L);
					}
				} else {
					seekBar.setProgress (0);
				}
				seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	void updatePlayPauseButtons(boolean playing) {
		// Of the two buttons, one is shown and the other hidden. Pause shows only when playing
		// this playlist; play shows otherwise, including when another playlist is playing.
		boolean show = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				// Hide the play button if it's playing
				playButton.setVisibility(View.GONE);
			} else {
				// Show if it's not playing
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				// Show the pause button if it's playing
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				// Hide if it's not playing
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void playItemAt(int index) {
		if (playlist != null) {
			// The playlist's current index is set first, so the service, given this playlist
			// below, starts from the same item as TRACK_INDEX.
			playlist.setCurrentIndex(index);
		}
		// The item is read from the list adapter at the same index, which matches the playlist
		// because positionOffset is 0.
		AudioItem item = (AudioItem) this.getListAdapter ().getItem (index);
		if (item != null && audioService != null) {
			audioService.setPlaylist (playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService
					.getClass());
			i.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
			startService(i);

			// Force loading of new track info
			trackTitleView = null;

			// When the service is not yet bound, the same play intent is used to bind it;
			// otherwise the seek bar is refreshed at once.
			if (!bound) {
				// Bind the service first
				bindRequested = true;
				bindService(i, serviceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				// Update Seek bar
				updateSeekBar();
			}
		}
	}

	/** Sets the shuffle mode. */
	private void setShuffleMode (PlayOrder mode, String message) {
		// Update to playlist
		if (playlist != null) {
			// Turning shuffle on reshuffles the local playlist. The service's playlist is
			// reshuffled only when there is no local playlist or the two orders differ, so a
			// service already in step with this list keeps its order.
			playlist.setPlayOrder (mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle ();
			}
		}
		// Update to service playlist if not null
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder (mode);
			if (mode == PlayOrder.SHUFFLE
					&& (playlist == null
					|| !servicePlaylist.hasSameOrder (playlist))) {
				servicePlaylist.shuffle ();
			}
		}
		updateShuffleIndicator (mode);
		// Save shuffle mode to shared preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// getPlaylistMode and onPrepareOptionsMenu read this stored name back.
				editor.putString ("PLAYLIST_MODE", mode.name ());
				editor.commit();
			}
		}
		// Show the message
		if (message != null && message.length() > 0) {
			showMessage (message);
		}
	}

	/** Sets the repeat mode */
	private void setRepeatMode (RepeatMode mode, String message) {
		// Update service repeat mode, if not null
		if (audioService != null) {
			// Unlike shuffle, the mode is set on the service itself rather than on its playlist.
			audioService.setRepeatMode (mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode (mode);
		}
		updateRepeatIndicator (mode);
		// Save repeat mode to shared preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString ("REPEAT_MODE", mode.name ());
				editor.commit();
			}
		}
		// Show the message
		if (message != null && message.length() > 0) {
			showMessage (message);
		}
	}

	/** Updates the repeat mode indicator icon */
	void updateRepeatIndicator (RepeatMode mode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			// Any mode outside the three cases shows the off icon.
			switch (mode) {
			case OFF:
				// No repeat
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			
			case ONE_TRACK:
				// Repeat the current track
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			
			case ALL_TRACKS:
				// Repeat all the tracks
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			
			default:
				// No repeat
				repeatIndicator.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/** Updates the shuffle mode indicator icon */
	void updateShuffleIndicator (PlayOrder mode) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				// Shuffle off
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			
			case SHUFFLE:
				// Shuffle on
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				// Shuffle off
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is created and reused, so a quick series of mode changes updates one
			// message instead of queueing several.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	

	private void showRefreshProgress() {
		// Without a refresh item yet, the request is only remembered in progressPending, which
		// onCreateOptionsMenu acts on.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// The flag is cleared even without a refresh item, which drops a spinner request made
		// before the menu existed.
		this.progressPending = false;
	}

	/** Expands the player service playlist file */
	final void expandPlaylist() {
		// Builds a named playlist with the stored modes and no resources loaded, and hands it to
		// the manager through its static setter, since the intent carries only resource ids and
		// the file name. SAVE_AFTER_EXPANDING asks the manager to save afterwards. Its
		// PLAYLIST_EXPANDED or ERROR broadcast ends the spinner started here.
		Intent intent = new Intent ("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio85701_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistExpander (this).setName(
			"Audio85701/playlist_513932_530702_85701")
		.setLoadMode (PlaylistLoadMode.AUTOMATIC)
		.setPlayOrder(this.getPlaylistMode ())
		.setRepeatMode(this.getRepeatMode ())
		.setOwnerClass(this.getClass ().getName ())
		.build ()
		;
		if (expandedPlaylist != null) {
			Audio85701_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio85701_track_files);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio85701_track_titles);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio85701_track_descriptions);
			intent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio85701_track_types);
			intent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					"Audio85701_playlist.json");
			intent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				true);
			startService (intent);
			showRefreshProgress();
		} else {
			// If the builder returns null, a toast is shown and the list is rebound to the
			// playlist it already has.
			Toast.makeText(this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			bindListAdapter (getListView ());
		}
	}

	/** Saves the playlist file */
	final void savePlaylist () {
		// Save the file
		Intent intent = new Intent ("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.action.SAVE", null,
				this, Audio85701_PlaylistManager.class);
		intent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85701_playlist.json");
		// The playlist reaches the manager through its static setter before the start intent is
		// sent, since the intent names only the file.
		Audio85701_PlaylistManager.setCurrentPlaylist(playlist);
		startService (intent);
	}

	/**
	 * The result is not returned here. The manager broadcasts PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the receiver either installs the playlist or starts an expansion.
	 */
	private void loadPlaylist (long maxAgeInMillis) {
		// Read the saved playlist if it is not older than maxAgeInMillis
		final Intent intent = new Intent ("com.braladex.fullholybibleniv.Audio85701.PlaylistManager.action.LOAD", null,
				this, Audio85701_PlaylistManager.class);
		intent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85701_playlist.json");
		intent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeInMillis);
		startService (intent);
	}
	
	void bindListAdapter (ListView lv) {
		if (lv != null) {
			// The adapter is created once and afterwards only given the new playlist, so the list
			// keeps the same adapter across reloads.
			if (this.getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter (
						this, playlist, R.layout.audio_list_row_audio85701));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			final SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int prevTop = settings.getInt("listTop", 0);
				// Restores the position savePlaybackPosition wrote, or row 0 at offset 0 when
				// nothing was saved.
				getListView().setSelectionFromTop(index, prevTop);
			}
			if (refreshPending
				&& playlist != null
				&& audioService != null
				) {
				boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
				// By operator precedence this means idle, or paused with another playlist; a
				// service paused on this playlist is left alone.
				if (audioService.isIdle()
						|| audioService.isPaused() && !playingPlaylist) {
					playItemAt (0);
				}
				// Cleared after the check whether or not anything played, so it triggers at most
				// once.
				refreshPending = false;
			}
		}
	}
	
	boolean hasNewHtml (String html) {
		// A null URI never counts as new, so it never starts a fetch.
		boolean retval = ((html != null) && (!html.equals(lastHtml)));
		return retval;
	}
	
	void showTrackInfo (AudioItem item, TrackInfo2 info) {
		// Pending state is cleared at once, and the dialog update is posted to the main handler,
		// so the UI work runs on the main thread whichever thread calls this.
		pendingTask = null;
		pendingItem = null;
		if (mainHandler != null) {
			mainHandler.post(new TrackLoadRunnable3(this, item, info));
		}
	}

	/** Fills the track info fields from the item and its stream metadata. */
	void setTrackInfo (AudioItem item, TrackInfo2 info) {
		// TrackInfo2.empty() is compared by identity, so only that instance or null counts as no
		// metadata. A song title is appended after two line separators: Station and Song give
		// Station, a blank line, then Song. Artist, album and year are cleared, so onPrepareDialog
		// hides those sections.
		if (info != null && info != TrackInfo2.empty()) {
			String newline = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The stream-status section lists the online state, where any status other than 0
			// reads as online, then the listener counts and the bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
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
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Returns true if the cache service has a file for this URI. */
	boolean isCached (String uri) {
		// False with no bound cache service or an empty URI; otherwise the file at the cache
		// service's path for the URI must exist.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the service, keeping the service's
	 * current track selected when both playlists hold the same tracks.
	 */
	void syncServicePlaylist (Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's current playlist object, no index
				// needs repairing. Otherwise a service playlist that does not match the new one is
				// left in place, and the method returns without handing anything over.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// When the service's index doesn't point at its current item in the new list,
					// the item is looked up there, first by identity and then by URI.
					if (index == -1
							|| !AudioItem.isSame(newPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentServiceItem = audioService.getCurrentItem();
						if (currentServiceItem != null) {
							index = newPlaylist.indexOf(currentServiceItem);
							if (index == -1) {
								index = newPlaylist.indexOf(currentServiceItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// For example, if the service's index 4 points at an item that is now at 6 in
					// the new list, the lookup gives 6 and the new playlist's current index
					// becomes 6. An item not found gives -1, and the new index is then left
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's playback state before it replaces the
				// service's playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// A service with no playlist receives the new one directly, with no state copied.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
}
