/*
 * Shows a list of audio tracks with player controls and drives playback through a bound
 * AudioService, with downloads handled by a bound AudioCacheService. Playback commands go out as
 * startService intents built from the service's own action names. Results come back through four
 * broadcast receivers that onStart registers and onStop removes. The playlist is either built at
 * once from resource arrays or, when expandable, loaded and expanded by
 * Audio85711_PlaylistManager, whose results arrive later through PlaylistManagerReceiver. Shuffle
 * and repeat choices live in a shared preferences file and are reapplied to each new playlist.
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
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio85711 extends SherlockListActivity implements View.OnClickListener {
	private static boolean firstLaunch = true;
	
	/**
	 * -1 means the theme id has not been read yet; onCreate fills it from ActionBarHelper only in
	 * that case, so a value already set is kept.
	 */
	int screenId = -1;
	
	/**
	 * Created along with the activity, so runnables posted here run on the thread that constructed
	 * it; track info results and error toasts are delivered this way.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * The list on screen; null until built or loaded, and replaced wholesale when the playlist
	 * manager reports a load or expansion.
	 */
	Playlist playlist;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	
	private View trackInfoView;
	
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	
	private PlayerType playbackType = PlayerType.STREAM;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Saved across recreation; onPrepareDialog fills the track info view only while this is true.
	 */
	boolean showingTrackInfo;
	private Toast messageToast = null;
	/**
	 * serviceBindRequested keeps onStart from binding the audio service a second time while a bind
	 * is pending; onStop clears both flags only when it unbinds a connected service.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStatusTask trackInfoTask;
	CacheStatusTask playlistLoadTask;
	
	/**
	 * Held from onRestoreInstanceState until onResume applies it to the list view, then cleared so
	 * it is used only once.
	 */
	private Parcelable savedListState;
	private boolean savingState;
	
	/**
	 * These flags decide both which context menu items are added and whether a selected item acts.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner once the item is inflated.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh item stays in the options menu; onCreate sets it from
	 * playlistExpandable unless it was restored.
	 */
	private boolean refreshNeeded;
	
	/* To restore the dialog, we need to know why it was launched: */
	AudioItem pendingItem;
	/**
	 * The running track info fetch, cancelled in onDestroy; applyTrackInfo clears it when a result
	 * is handed over.
	 */
	TrackInfoTask pendingTask;
	boolean blinkOn = false;
	boolean cacheServiceBound;
	
	/* For restoring the track info dialog */
	private boolean playlistExpandable;
	/**
	 * Cleared in onCreate; refreshListContent acts on it once and clears it again.
	 */
	boolean needsSync;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	String statusText;
	/**
	 * Scroll offset of the track info details, saved with the instance state so a recreated dialog
	 * can return to it.
	 */
	int trackInfoScrollY;
	
	/**
	 * Volatile so a value written off the main thread is seen by isNewTrackTitle, which skips the
	 * metadata fetch for a stream whose URI equals it.
	 */
	volatile String lastBadHtml;
	
	private int displayRotation = -1;
	/**
	 * Names the shared preferences file that holds both REPEAT_MODE and PLAYLIST_MODE; list
	 * position goes to the activity's own getPreferences file instead.
	 */
	private static final String SHUFFLE_PREF_NAME = "com.braladex.fullholybibleniv.AudioActivity";
	
	/**
	 * Added to list positions to turn them into playlist indices; it starts at 0.
	 */
	private int listOffset;
	private ImageView albumArtView;
	
	/**
	 * Blinks the current time while playback is paused; the receivers start and stop it through
	 * startBlinking and stopBlinking.
	 */
	ProgressIndicator progressRunner = new ProgressIndicator(new Audio85711BlinkRunnable(this));
	
	/**
	 * Posted by refreshSeekBar one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdater6(this);
	
	/**
	 * Builds the share text for one item: the title, then any non-empty artist, album and year in
	 * parentheses joined by commas, then the URI when the item asks to share it. For title T,
	 * artist A, an empty album and year Y the text is T (A, Y). With no title only the URI is
	 * used. The result always goes through the listening_to format, so a null item still yields
	 * that message around an empty string.
	 */
	private String describeItem(AudioItem playItem) {
		String s = "";
		if (playItem != null) {
			String title = playItem.getTitle();
			if (title != null && title.length() > 0) {
				s = title;
				String location = playItem.getArtist();
				String time = playItem.getAlbum();
				String date = playItem.getYear();
				boolean includeLocation = (location != null && location.length() > 0);
				boolean includeTime = (time != null && time.length() > 0);
				boolean includeDate = (date != null && date.length() > 0);
				if (includeLocation || includeTime || includeDate) {
					s += " (";
					if (includeLocation) {
						s += location;
						if (includeTime) {
							s += ", " + time;
						}
						if (includeDate) {
							s += ", " + date;
						}
					} else if (includeTime) {
						s += time;
						if (includeDate) {
							s += ", " + date;
						}
					} else if (includeDate) {
						s += date;
					}
					s += ")";
				}
				
				if (playItem.shouldShareUri()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += playItem.getUri();
				}
			} else {
				title = playItem.getUri();
				if (title != null && title.length() > 0) {
					s = playItem.getUri();
				} else {
					s = "";
				}
			}
		} 
		s = getString(R.string.listening_to, s);
		return s;
	}
	
	/**
	 * When external storage is mounted and the item at position is valid, it starts
	 * SetRingtoneService with the item, the playlist folder and the ringtone type, and the outcome
	 * arrives later as a broadcast. Each refusal shows a long toast instead: no storage, no
	 * playlist, no item, a live stream, or a phone ringtone on a device without telephony.
	 */
	private void showRingtoneError(int position, int ringtoneType) {
		String ringtoneName;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			String ringtoneErr = null;
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						ringtoneErr = getString(R.string.unable_to_set_live_stream, 
								ringtoneTypeName(ringtoneType));
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						ringtoneErr = getString(R.string.unable_to_set_ringtone_on_wifi);
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					ringtoneErr = getString(R.string.error_could_not_get_selected_item);
				}
			} else {
				ringtoneErr = getString(R.string.error_no_playlist);
			}
			if (ringtoneErr != null) {
				Toast.makeText(this, ringtoneErr, Toast.LENGTH_LONG).show();
			}
		} else {
			ringtoneName = ringtoneTypeName(ringtoneType);
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, ringtoneName), 
					Toast.LENGTH_LONG).show();
		}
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
	public void onClick(android.view.View view) {
		if (view != null) {
			int viewId = view.getId();
			// The on-screen playlist is pushed to the service before asking it to play, so the
			// TRACK_INDEX extra indexes that list; without a playlist, index 0 is sent.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (viewId == R.id.prev) {
				// When the service is playing this list, previous goes to the service; otherwise
				// only the local cursor moves and the list redraws, and nothing plays.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each with its own
				// toast.
				switch (mode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Menu item ids carry the list position, because onCreateContextMenu passes info.position as
	 * the id, so listOffset is added to get the playlist index. An id of -1 goes straight to the
	 * superclass, and so does an unknown group.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			int itemIndex = listOffset + itemId;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_SET_RINGTONE:
				if (ringtoneEnabled) {
					showRingtoneError(itemIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_GROUP_SET_NOTIFICATION:
				if (notificationEnabled) {
					showRingtoneError(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_GROUP_SET_ALARM:
				if (alarmEnabled) {
					showRingtoneError(itemIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent intent;
					if (playlist != null) {
						AudioItem playItem = playlist.getItem(itemIndex);
						if (playItem != null) {
							String msg = describeItem(playItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, 
										ActionBarHelper.getAppTitle(this, screenId));
							}
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(itemIndex);
					if (playItem != null) {
						// Live streams and files both go on to the loading dialog, and onPrepareDialog
						// picks the fetch path.
						// pendingItem must be set before showDialog, because onPrepareDialog for
						// the loading dialog reads it to choose what to load.
						pendingItem = playItem;
						showDialog(DIALOG_LOADING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CACHE_AND_PLAY_TRACK:
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(itemIndex);
					// Live streams and items that cannot be cached are skipped. With the cache
					// service bound, the download starts directly; otherwise the service is
					// started with the URI and AUTOPLAY true, and AudioCacheServiceReceiver plays
					// the track once the cache reports it. The last argument of download matches
					// that AUTOPLAY flag.
					if (playItem != null && playItem.isCacheable() && !playItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(playItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", playItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DOWNLOAD_PASSIVELY:
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(itemIndex);
					// Same as the case above but with autoplay false, so the file is only stored.
					if (playItem != null && playItem.isCacheable() && !playItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(playItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", playItem.getUri());
							intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs the bound cache service; there is no intent path here.
				if (playlist != null && audioCacheService != null) {
					AudioItem playItem = playlist.getItem(itemIndex);
					if (playItem != null) {
						audioCacheService.cancelDownload(playItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_GROUP_PLAY_TRACK:
				playTrackAt(itemIndex);
				break;
			case CONTEXT_MENU_GROUP_RESUME_TRACK:
				playTrackAt(itemIndex);
				break;
			case CONTEXT_MENU_GROUP_PAUSE_TRACK:
				// Pause and stop act only when the chosen row is the current track of the list the
				// service holds; auto-resume is turned off first.
				if (audioService != null && playlist != null 
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case CONTEXT_MENU_GROUP_STOP_TRACK:
				if (audioService != null && playlist != null 
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case CONTEXT_MENU_GROUP_RESTART_TRACK:
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the service's current track, playback seeks to 0 and its saved cache
					// progress is zeroed. For any other track only the saved progress is zeroed,
					// which needs the cache service. The list redraws only when something changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(itemIndex), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DELETE_CACHED:
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(itemIndex);
					if (playItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(playItem.getUri());
						} else {
							// Without a bound cache service, deletion is requested through a
							// DELETE intent.
							Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", 
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", playItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Groups not listed above leave handled unset and return whatever the superclass
				// answers.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Builds the screen, restores the saved track info and refresh state, then picks a playlist
	 * path. A non-expandable playlist is built at once from the resource arrays and shown. An
	 * expandable one is requested from the playlist manager and shown when its broadcast arrives.
	 * When the manager is already busy, its result is awaited and a spinner is shown if it is
	 * expanding.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own id rather than replacing it.
            stub.setInflatedId(View.NO_ID);
	        View inflated = stub.inflate();
	        if (inflated == null) {
	        	stub.setVisibility(View.GONE);
	        } else {
		        TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
		        if (trackTitle != null) {
		        	try {
		        		trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
		        	} catch (IllegalArgumentException e) {
		        		// Do nothing
		        	}
		        }
	        }
        }
        
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
        	button.setOnClickListener(this);
        }
        
        View buttonContainer = findViewById(R.id.indicator_shuffle_box);
        if (buttonContainer != null) {
    		buttonContainer.setOnClickListener(this);
    	}
    	buttonContainer = findViewById(R.id.indicator_repeat_box);
    	if (buttonContainer != null) {
        	buttonContainer.setOnClickListener(this);
    	}
    	
    	if (screenId == -1) {
    		screenId = ActionBarHelper.getThemeId(this);
    	}
    	ActionBar actionBar = getSupportActionBar();
    	if (actionBar != null) {
    		ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
    		ActionBarHelper.applyTheme(this, actionBar, screenId);
    	}
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7f333333);
        }
        
        boolean gettingInfo = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
        	lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_HTML);
        	pendingItem = (AudioItem)savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
        	// A pending fetch or an open dialog both count as getting info, which lowers the load
        	// age limit below.
        	gettingInfo = pendingItem != null;
        	gettingInfo = gettingInfo || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
        	trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
        	trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
        	trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
        	trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
        	trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
        	trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL, 0);
        	statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
        	if (statusText != null) {
        		setTrackTitleText(statusText);
        	}
        	progressPending = savedInstanceState.getBoolean(STATE_PROGRESS_PENDING);
        	refreshNeeded = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
        	playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }
        
        needsSync = false;
        if (!Audio85711_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = 
        		Playlist.isExpandable(this, R.array.Audio85711_track_types, R.array.Audio85711_track_files);
        	if (playlistExpandable) {
            	refreshNeeded = true;
            	// A maximum age of 0 replaces one day when track info was showing or being
            	// fetched.
            	long maxAge = PLAYLIST_MAX_AGE;
            	if (showingTrackInfo || gettingInfo) {
            		maxAge = 0;
            	}
            	loadPlaylistAfter(maxAge);
            } else {
        		// Built synchronously from the four resource arrays with the stored order and
        		// repeat mode, so the list can be shown right away.
        		playlist = new PlaylistExpander(this)   	
        		.setName("Audio85711/playlist_513932_530702_85711").loadFromResources(this, R.array.Audio85711_track_files,
        				R.array.Audio85711_track_titles, R.array.Audio85711_track_descriptions,
        					R.array.Audio85711_track_types)
        		.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
        		.setOwnerClass(getClass().getName())
        		.build();
        		
        		refreshListContent(listView);
        	}
        } else {
        	// On a fresh start the expandable flag is recomputed; after recreation the restored
        	// values are kept.
        	if (savedInstanceState == null) {
	        	playlistExpandable = 
	        		Playlist.isExpandable(this, R.array.Audio85711_track_types, R.array.Audio85711_track_files);
	    		refreshNeeded = playlistExpandable;
        	}
            if (Audio85711_PlaylistManager.isExpanding(this)) {
            	showRefreshProgress();
            }
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	LinearLayout topLayout = (LinearLayout)findViewById((R.id.contentLayout));
    	AdManager.showBanner(this, topLayout);
    	
    	ScreenHelper.apply(this);
    	WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
    	Display display = manager.getDefaultDisplay();
    	if (display != null) {
    		displayRotation = display.getRotation();
    	}
	}
	
	/**
	 * Each item's id is info.position, which onContextItemSelected turns back into a playlist
	 * index; an invalid index gets no items at all. Track info is offered only when the item
	 * exists, and the ringtone item only on devices with telephony.
	 */
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, 
			android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int itemIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(itemIndex)) {
			AudioItem playItem = playlist.getItem(itemIndex);
			if (playItem != null) {
				menu.setHeaderTitle(playItem.getTitle());
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 
						ContextMenu.NONE, 
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(CONTEXT_MENU_GROUP_SET_RINGTONE, info.position, 
					ContextMenu.NONE, 
							R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SET_NOTIFICATION, 
						info.position, ContextMenu.NONE, 
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SET_ALARM, info.position, ContextMenu.NONE, 
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, ContextMenu.NONE, 
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
		// reach its children.
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new DialogOkListener4(this))
					.setOnCancelListener(new DialogCancelListener8(this));
			dialog = builder.create();
			break;
		case DIALOG_LOADING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener3(this));
			dialog = progressDialog;
			break;
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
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
		// The share provider gets an intent built now, so it describes the track playing at menu
		// creation time.
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) { 
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// A spinner requested before the menu existed is shown now that the refresh item is
		// available.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
    		if (progressPending) {
    			showRefreshProgress();
    		}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		// A running fetch is cancelled, and the album art view gives up its drawables and is
		// released.
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView lv, android.view.View v, int position, long id) {
		// Adapter positions are shifted by listOffset; negative results are ignored.
		int itemIndex = position + listOffset;
		if (itemIndex >= 0) {
			playTrackAt(itemIndex);
		}
		super.onListItemClick(lv, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle choices leave handled false, so they still pass on to ActionBarHelper and the
		// superclass.
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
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
		case R.id.refresh:
			// The list scroll position is saved first so refreshListContent can restore it after
			// expansion.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		}
		
		if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			handled = true;
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// List position, playlist state and current index are written on every pause.
		savePlaybackPosition();
		savingState = false;
	}
	
	/**
	 * For the track info dialog, this fills each section from the trackInfo fields and hides the
	 * heading, rule and text of any empty one. For the loading dialog, it starts the fetch for
	 * pendingItem: stream metadata for live streams, asset metadata for asset files, and network
	 * metadata otherwise. Each task is kept in pendingTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				String text;
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						text = trackInfoTitle;
					} else {
						text = getString(R.string.track_has_no_title);
					}
					textView.setText(text);
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) { artistHeading.setVisibility(View.VISIBLE); }
					if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
					if (textView != null) { 
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) { artistHeading.setVisibility(View.GONE); }
					if (artistLine != null) { artistLine.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) { albumHeading.setVisibility(View.VISIBLE); }
					if (albumLine != null) { albumLine.setVisibility(View.VISIBLE); }
					if (textView != null) { 
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) { albumHeading.setVisibility(View.GONE); }
					if (albumLine != null) { albumLine.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) { yearHeading.setVisibility(View.VISIBLE); }
					if (yearLine != null) { yearLine.setVisibility(View.VISIBLE); }
					if (textView != null) { 
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) { yearHeading.setVisibility(View.GONE); }
					if (yearLine != null) { yearLine.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }
				}
				View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (scHeading != null) { scHeading.setVisibility(View.VISIBLE); }
					if (scLine != null) { scLine.setVisibility(View.VISIBLE); }
					if (textView != null) { 
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (scHeading != null) { scHeading.setVisibility(View.GONE); }
					if (scLine != null) { scLine.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }
				}
				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null) { descHeading.setVisibility(View.VISIBLE); }
					if (descLine != null) { descLine.setVisibility(View.VISIBLE); }
					if (textView != null) { 
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView details = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (details != null) {
							// Posted so it runs after the view has laid out the new text.
							details.post(new ScrollToEndRunnable(this, details));
						}
					}
				} else {
					if (descHeading != null) { descHeading.setVisibility(View.GONE); }
					if (descLine != null) { descLine.setVisibility(View.GONE); }
					if (textView != null) { textView.setVisibility(View.GONE); }
				}
			}
		} else if (id == DIALOG_LOADING_TRACK_INFO) {
			AudioItem playItem = pendingItem;
			if (playItem != null) {
				if (playItem.getType().isLiveStream()) {
					// A stream whose URI equals lastBadHtml skips the fetch and shows empty
					// metadata.
					if (isNewTrackTitle(playItem.getUri())) {
						pendingItem = playItem;
						TrackErrorListener3 listener = new TrackErrorListener3(this, playItem);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						pendingTask = task;
						task.execute(playItem.getUri());
					} else {
						applyTrackInfo(playItem, TrackInfo2.empty());
					}
				} else {
					pendingItem = playItem;
					TrackInfoLoader loader = new TrackInfoLoader(this, playItem);
					if (playItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(loader);
						pendingTask = task;
						try {
							String assetFileName = playItem.getUri();
							String subfolder = playlist != null ? playlist.getFolder() : null;
							// Asset names are relative to the playlist folder when one is set, so
							// folder a and file b.mp3 give a/b.mp3.
							if (subfolder != null && !"".equals(subfolder)) {
								assetFileName = subfolder + "/" + assetFileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetFileName);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackLoadRunnable5(this, playItem));
							}
						}
					} else {
						NetworkInfoTask task = new NetworkInfoTask(loader);
						pendingTask = task;
						task.execute(playItem.getUri());
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new TrackInfoErrorToast(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getPlaylistMode();
				int checkItemId = (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = subMenu.findItem(checkItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int checkItemId = R.id.repeat_mode_off;
				switch (mode) {
				case ALL_TRACKS:
					checkItemId = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					checkItemId = R.id.repeat_mode_single;
					break;
				case OFF:
				default:
					checkItemId = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(checkItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed on return: an EXPANDED status reruns expansion,
		// a SAVED status reloads with the one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			PlaylistStatus status = Audio85711_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistAfter(PLAYLIST_MAX_AGE);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		AdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		savingState = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, so onResume reapplies it if this same instance
		// resumes.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		// pendingItem is saved so onCreate can tell that a fetch was running.
		if (pendingItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
		}
		outState.putString(STATE_LAST_BAD_HTML, lastBadHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the dialog only while it shows; otherwise no scroll entry
		// is written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View details = trackInfoView.findViewById(R.id.scrollview);
			if (details != null) {
				trackInfoScrollY = details.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL, trackInfoScrollY);
			}
		}
		
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_PROGRESS_PENDING, progressPending);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, refreshNeeded);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), screenId);
		
		playbackType = PodcastPreferences.getPlayerType(this);
		// Binding happens once per start cycle; the START intent carries PLAYER_TYPE 0, like the
		// play button's intent.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent startIntent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on every start; onStop unbinds it only when cacheServiceBound
		// was set.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		
		// Each receiver is registered only when its field is null; onStop unregisters and nulls
		// each one so the next start registers it again.
		if (audioServiceReceiver == null) {
			IntentFilter theFilter = 
				new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			theFilter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			theFilter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			theFilter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			theFilter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			theFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio85711$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, theFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter theFilter = 
				new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			theFilter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			theFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio85711$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, theFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter theFilter = 
				new IntentFilter("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.PLAYLIST_LOADED");
			theFilter.addAction("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			theFilter.addAction("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.PLAYLIST_SAVED");
			theFilter.addAction("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			theFilter.addAction("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.broadcast.ERROR");
			theFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio85711$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, theFilter);
			}
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter theFilter = 
				new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
			theFilter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
			theFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio85711$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, theFilter);
		}

		// Redraws the seek bar for whatever the service holds at this point; with the service not
		// yet connected, the bar is disabled.
		refreshSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is written to file when the screen leaves, unless the manager is
		// already loading or saving.
		if (playlistExpandable && !Audio85711_PlaylistManager.isLoadingOrExpanding(this) && !Audio85711_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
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
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Cached views are dropped so the next access looks them up again; refreshSeekBar relies
		// on a null trackTitleView to rewrite the title.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	/**
	 * Hands newPlaylist to the audio service while keeping the track the service is on. If the
	 * service holds another instance that is not the same playlist, nothing changes. Otherwise the
	 * service's current item is looked up in newPlaylist, first at the same index, then by item,
	 * then by URI, and made current. Example: the service is on index 3 playing X and X sits at 5
	 * in newPlaylist, so index 3 fails, indexOf gives 5, and 5 becomes current.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist theServicePlaylist = audioService.getPlaylist();
			if (theServicePlaylist != null) {
				// When the service already holds the activity's playlist instance, the index
				// search is skipped and only the state is copied.
				if (!theServicePlaylist.isSameInstance(playlist)) {
					if (!theServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					int index = theServicePlaylist.getCurrentIndex();
					boolean foundIt = false;
					if (index != -1) {
						AudioItem theItem = newPlaylist.getItem(index);
						AudioItem targetItem = audioService.getCurrentItem();
						foundIt = AudioItem.isSame(theItem, targetItem);
					}
					if (!foundIt) {
						AudioItem targetItem = audioService.getCurrentItem();
						if (targetItem != null) {
							index = newPlaylist.indexOf(targetItem);
							if (index == -1) {
								String uri = targetItem.getUri();
								index = newPlaylist.indexOf(uri);
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The state is copied even when the instance matches, so the list shows the
				// service's current playback state.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having telephony.
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	boolean isNewTrackTitle(String title) {
		return (title != null && !title.equals(lastBadHtml)); 
	}
	
	boolean isCached(String uri) {
		// Cached means a file exists at the cache service's path; the result is false when the
		// service is unbound or the URI is null or empty.
		return audioCacheService != null && uri != null && uri.length() > 0 
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file, passing the age limit in
	 * milliseconds.
	 */
	private void loadPlaylistAfter(long maxAge) {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.action.LOAD",
				null, this, Audio85711_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", Audio85711_playlist);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Makes pos current, pushes the whole playlist to the service with auto-resume off, and sends
	 * a play intent with TRACK_INDEX pos. The row is read from the list adapter, which must
	 * already be set. When the service is not yet connected, the same intent is also used to bind
	 * it; otherwise the seek bar is refreshed. Nothing plays while audioService is null.
	 */
	void playTrackAt(int pos) {
		if (playlist != null) {
			playlist.setCurrentIndex(pos);
		}
		AudioItem clickedItem = (AudioItem)getListAdapter().getItem(pos);
		if (clickedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", pos);
				startService(intent);
				// Dropping the view makes the next refreshSeekBar rewrite the title from the
				// service.
				trackTitleView = null;
				if (!serviceConnected) {
					serviceBindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		} 
	}
	
	/**
	 * Creates the adapter on first use or swaps the playlist into the existing one, restores the
	 * scroll position saved by savePlaybackPosition, and then consumes needsSync.
	 */
	void refreshListContent(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85711);
				setListAdapter(adapter);
			} else {
				// Any existing adapter is assumed to be a PlaylistAdapter; another type would fail
				// the cast.
				PlaylistAdapter audioAdapter = (PlaylistAdapter)getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Missing entries put the list at its top.
				int listIndex = settings.getInt(STATE_LIST_INDEX, 0);
				int listTop = settings.getInt(STATE_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// needsSync starts track 0 once: when the service is idle, or when it is paused and
			// holds a different playlist.
			if (needsSync && playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				boolean shouldSync = playlist.isSamePlaylist(audioPlaylist);
				if (audioService.isIdle() || (audioService.isPaused() && !shouldSync)) {
					playTrackAt(0);
				}
				needsSync = false;
			}
		}
	}
	
	/**
	 * Fills the track info fields for a live stream. With metadata, a non-empty song title goes
	 * under the item title after a blank line, and the status, listener, peak, max and bitrate
	 * lines form the stream section. With null, or the value compared with == to
	 * TrackInfo2.empty(), only the title is set. Artist, album and year are always blank, and the
	 * description comes from the item.
	 */
	void applyStreamMetadata(AudioItem item, TrackInfo2 metadata) {
		if (metadata != null && metadata != TrackInfo2.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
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
	 * Clears the pending fetch so a later save does not record it, then posts
	 * Audio85711PlayTrackRunnable with the item and info to the handler.
	 */
	void applyTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
		pendingTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new Audio85711PlayTrackRunnable(this, item, trackInfo));
		}
	}
	
	private void updateShuffleIcon(PlayOrder mode) {
		ImageView imgView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imgView != null) {
			switch (mode) {
			case SHUFFLE:
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Applies a play order to the activity playlist and to the service's playlist, shuffling each
	 * when shuffle is turned on. It then updates the icon, stores the mode name under
	 * PLAYLIST_MODE and shows the toast if one is given.
	 */
	private void setPlaylistMode(PlayOrder newMode, String showToastText) {
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist theServicePlaylist = null;
		if (audioService != null) {
			theServicePlaylist = audioService.getPlaylist();
		}
		if (theServicePlaylist != null) {
			theServicePlaylist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				// The service list is reshuffled only when its order differs from the activity
				// list; when both are the same object, the first shuffle already changed it, so a
				// second one is skipped.
				boolean shouldShuffle = 
					(playlist != null) ? !theServicePlaylist.hasSameOrder(playlist) : true;
				if (shouldShuffle) {
					theServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(newMode);
		SharedPreferences settings = getSharedPreferences(SHUFFLE_PREF_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, newMode.name());
				editor.commit();
			}
		}
		if (showToastText != null && showToastText.length() > 0) {
			showToast(showToastText);
		}
	}
	
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView imgView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imgView != null) {
			switch (mode) {
			case ALL_TRACKS:
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			case ONE_TRACK:
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case OFF:
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			default:
				imgView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	/**
	 * Follows the same order as setPlaylistMode for the repeat mode: service, playlist, icon, the
	 * REPEAT_MODE preference, and then the optional toast.
	 */
	private void setRepeatMode(RepeatMode newMode, String showToastText) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIcon(newMode);
		SharedPreferences settings = getSharedPreferences(SHUFFLE_PREF_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, newMode.name());
				editor.commit();
			}
		}
		if (showToastText != null && showToastText.length() > 0) {
			showToast(showToastText);
		}
	}
	
	void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing and the service holds this list; otherwise the
		// play button shows.
		boolean playingPlaylist = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			int visibility = View.VISIBLE;
			if (playingPlaylist) {
				visibility = View.GONE;
			} else {
				visibility = View.VISIBLE;
			}
			playButton.setVisibility(visibility);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			int visibility = View.GONE;
			if (playingPlaylist) {
				visibility = View.VISIBLE;
			} else {
				visibility = View.GONE;
			}
			pauseButton.setVisibility(visibility);
		}
	}
	
	/**
	 * One Toast is reused, so a new message replaces the current text instead of queueing behind
	 * it.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (messageToast == null) {
				messageToast = Toast.makeText(this, "", Toast.LENGTH_SHORT); 
			}
			if (messageToast != null) {
				messageToast.setText(text);
				messageToast.show();
			}
		}
	}
	
	private String ringtoneTypeName(int ringtoneType) {
		String result = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		default:
			// Only the three RingtoneManager types are named; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}
	
	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	final void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Builds a named playlist with the stored order and repeat mode and puts it in the manager's
	 * static slot. It then asks the manager to fill it from the four resource arrays and save it
	 * to the playlist file, showing the spinner meanwhile. If the builder returns null, a toast
	 * appears and the current list is redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio85711_PlaylistManager.class);

		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedList = expander.setName("Audio85711/playlist_513932_530702_85711")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
		if (expandedList != null) {
			Audio85711_PlaylistManager.setCurrentPlaylist(expandedList);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio85711_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio85711_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio85711_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio85711_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", Audio85711_playlist);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListContent(getListView());
		}
	}
	
	/**
	 * statusText is stored even when the view is missing, so the text still reaches the saved
	 * instance state.
	 */
	final void setTrackTitleText(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * The stored name wins, defaulting to OFF; a stored name that is not a RepeatMode constant
	 * makes valueOf throw. The playlist and then the service are consulted only when the
	 * preferences object is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = 
			getSharedPreferences(SHUFFLE_PREF_NAME, MODE_PRIVATE);
		if (settings != null) {
			String modeStr = settings.getString(REPEAT_MODE, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeStr);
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
	
	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default order.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences(SHUFFLE_PREF_NAME, MODE_PRIVATE);
		if (settings != null) {
			String modeStr = settings.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeStr);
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
	
	/**
	 * Saves the first visible row and its top offset, for example row 12 at -30 px, which
	 * refreshListContent restores with setSelectionFromTop(12, -30). It also saves the playlist
	 * state name and current index.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		android.view.View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(STATE_LIST_INDEX, index);
				editor.putInt(STATE_LIST_TOP, top);
				if (playlist != null) {
					editor.putString(STATE_PLAYER_STATE, playlist.getState().name());
					editor.putInt(STATE_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service is bound and holds the same playlist as the screen; most UI
	 * updates wait on this.
	 */
	final boolean isPlayingPlaylist() {
		return 
			audioService != null && 
			playlist != null && 
			playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	void stopBlinking() {
		// Acts only once the current time view has been looked up; the view is forced visible
		// after the blinker stops.
		if (progressRunner != null && currentTimeView != null) {
			progressRunner.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	void startBlinking() {
		if (progressRunner != null) {
			progressRunner.start();
		}
	}
	
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Prefers the service's loaded track: its title in the listening_to format unless it is the
	 * no-track text, plus the URI when the item shares it. Otherwise it describes the playlist's
	 * current item. An empty result falls back to listening_to with the app title.
	 */
	private Intent buildShareIntent() {
		String msg = "";
		if (audioService != null && audioService.isTrackLoaded()) {
			String shareText = audioService.getTrackTitle();
			if (shareText != null && shareText.length() > 0 
					&& !shareText.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, shareText);
			}
			AudioItem playItem = audioService.getCurrentItem();
			if (playItem != null && playItem.shouldShareUri()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += playItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			msg = describeItem(playlist.getCurrentItem());
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, 
					ActionBarHelper.getAppTitle(this, screenId));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		return intent;
	}
	
	/**
	 * Before the menu exists, the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Looks the seek bar up again on each call and disables it unless the service holds this
	 * playlist. Otherwise its maximum is the track duration, position and times are filled in with
	 * -1 shown as 0:00, and the updater is posted one second out while playing. A new change
	 * listener and the play and pause buttons are then set.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.isTrackLoaded()) {
					int largestSeekPos = audioService.getDuration();
					seekBar.setMax(largestSeekPos);
					// A null title view means the title has not been shown since the view was
					// dropped, so it is refreshed from the service.
					if (trackTitleView == null) {
						setTrackTitleText(audioService.getTrackTitle());
					}
					int pos = audioService.getCurrentPosition();
					if (pos != -1) {
						seekBar.setProgress(pos);
						String timeStr = TimeFormatter.format(pos);
						setCurrentTimeText(timeStr);
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalMsecs = audioService.getDuration();
					if (totalMsecs != -1) {
						String timeStr = TimeFormatter.format(totalMsecs);
						setTotalTimeText(timeStr);
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio85711SeekBarListener(this));
				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			}
		}
	}
	
	/**
	 * The playlist travels through the manager's static slot, not the intent; only the file name
	 * goes as an extra.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85711.PlaylistManager.action.SAVE",
				null, this, Audio85711_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", Audio85711_playlist);
		Audio85711_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	private ServiceConnection audioServiceConnection = new Audio85711AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Audio85711CacheServiceConnection(this);
	AudioCacheService audioCacheService;
	AudioService audioService;
	private Audio85711$AudioServiceReceiver audioServiceReceiver;
	private Audio85711$SetRingtoneReceiver setRingtoneReceiver;
	private Audio85711$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio85711$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	/**
	 * Context menu group ids; the item id inside each group carries the list position.
	 */
	private static final int CONTEXT_MENU_GROUP_SET_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_SET_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_GROUP_SET_ALARM = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING_TRACK_INFO = 3;
	private static final int DIALOG_ABOUT = 0;
	private static final int CONTEXT_MENU_GROUP_CACHE_AND_PLAY_TRACK = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_PASSIVELY = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY_TRACK = 14;
	private static final int CONTEXT_MENU_GROUP_RESUME_TRACK = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE_TRACK = 16;
	private static final int CONTEXT_MENU_GROUP_STOP_TRACK = 17;
	private static final int CONTEXT_MENU_GROUP_RESTART_TRACK = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE_CACHED = 19;
	
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, the age limit passed to the playlist manager on load.
	 */
	private static final long PLAYLIST_MAX_AGE = 24 * 60 * 60 * 1000; // 1 day
	private static final String Audio85711_playlist = "Audio85711_playlist.json";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_LAST_BAD_HTML = "LastBad7Html";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL = "TrackInfoScrollY";
	private static final String STATE_LIST_INDEX = "listIndex";
	private static final String STATE_LIST_TOP = "listTop";
	private static final String STATE_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_CURRENT_TRACK = "currentTrack";
	private static final String STATE_PLAYER_STATE = "playerState";
	private static final String STATE_STATUS_TEXT = "StatusText";
}
