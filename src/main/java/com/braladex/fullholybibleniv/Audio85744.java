/*
 * An audio list screen that shows one playlist's tracks with player controls and drives a separate
 * playback service by sending intents whose actions it reads from the bound service. The playlist
 * is built directly from resource arrays, or, when it is expandable, it comes from the playlist
 * manager service through load, expand and save requests whose results arrive as broadcasts and
 * replace the playlist field. onStart binds the audio and cache services and registers four
 * receivers, and onStop saves the playlist, unbinds and unregisters them. The receivers share the
 * package-visible fields (playlist, audioService, seekBar, statusText), and playback state flows
 * back to the screen through broadcasts. Shuffle and repeat choices are kept in a shared
 * preferences file that every mode read consults first.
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
import android.content.res.Resources;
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
 * The activity itself is the click listener for the transport buttons and the two mode boxes, and
 * onClick dispatches on the view id.
 */
public class Audio85744 extends SherlockListActivity implements View.OnClickListener {

    private static boolean autoStartEnabled = true;

    /**
     * Looked up lazily by setCurrentTime. The receiver and the progress ticker also use it, so it
     * stays package-visible.
     */
    TextView currentTimeView; // the current time of the track.
	private TextView totalTimeView; // the total length of the current track.
	private TextView titleView;
    /**
     * Re-fetched on every updateSeekBar call and set to null in onStop, so code outside
     * updateSeekBar must check it for null.
     */
    SeekBar seekBar; // the slider that shows the progress of current track.
    private ImageButton playButton; // the play button.
    private ImageButton pauseButton; // the pause button.
	private ImageView backgroundImage;
	
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeStyle = -1;
	
    /**
     * Added to each list position to get a playlist index in the click and context-menu handlers.
     * The context menu stores only the raw position as its item id.
     */
    private int positionOffset;
    
    /**
     * Together with the three flags below, this decides which context-menu entries are added and
     * whether the selected action runs.
     */
    private boolean shareEnabled = true; // show the share item in the context menu?
    private boolean showShareMenu = true; // show the share button?
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;

    /**
     * Decides whether the options menu keeps its refresh item. It is saved and restored with the
     * instance state.
     */
    private boolean needRefreshAction;

	/**
	 * Replaced whenever the playlist manager publishes a new playlist, so this reference should
	 * not be cached across broadcasts.
	 */
	Playlist playlist; // The list of tracks to play.
	Audio85744PlaylistLoadTask loadTask;
	
	/**
	 * Mirrors the last title given to setTrackTitle, even when the title view is missing. The
	 * receivers compare it with the no-track string, and it survives recreation.
	 */
	String statusText;
	
	// Track info dialog:
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Together with the fields below, these hold the text shown in the track info dialog; they are
	 * saved and restored across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is non-null only while a fetch is pending, and it
	 * is cleared when the result is posted.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * Scroll offset of the track info dialog's description, saved on recreation and reapplied by
	 * ScrollRestorer.
	 */
	int scrollY;
	/**
	 * Compared with a live stream's URI before its metadata is fetched; a match skips the fetch
	 * and shows empty info.
	 */
	volatile String lastBadHtml;
	
    // audioService is a reference to the service that plays the music.
    AudioService audioService;
    /**
     * Guards unbinding in onStop. bindRequested stops onStart from binding again while a bind is
     * still pending.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    boolean cacheServiceBound;
    AudioCacheService cacheService;

    /**
     * Refreshed from the podcast preferences on each onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    
    private Audio85744$AudioServiceReceiver audioServiceReceiver;
    private Audio85744$SetRingtoneReceiver ringtoneReceiver;
    private Audio85744$PlaylistManagerReceiver playlistReceiver;
    private Audio85744$AudioCacheServiceReceiver cacheReceiver;
    private Audio85744PlaylistLoadTask playlistLoadTask; // the task to load the saved playlist.

    /**
     * A single toast is reused, so repeated mode toggles replace its text instead of queueing new
     * toasts.
     */
    private Toast toast = null;

    // Blink phase of the current time, flipped by ProgressTickerListener
    boolean blinkOn = false;
    
    /**
     * Created with the activity on the main thread, so results posted through it from background
     * tasks run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Held from onRestoreInstanceState until onResume, when it is applied to the list and cleared.
     */
    private Parcelable savedListState;
    private MenuItem refreshItem;
    /**
     * Set when the refresh spinner is requested before the options menu exists;
     * onCreateOptionsMenu applies it once the refresh item is found.
     */
    private boolean progressPending;

    private ServiceConnection serviceConnection = new Audio85744AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new Audio85744AudioCacheServiceConnection(this);
    
    ProgressIndicator progressTicker = new ProgressIndicator(new ProgressTickerListener(this));

    // This is a runnable that will be called every second to update the seekbar and current time.
    Runnable progressUpdater = new Audio85744ProgressUpdater(this);
    
    private boolean retainingConfig;
    /**
     * Computed from the track type and file arrays. It selects between the manager load path and
     * building the playlist directly from resources.
     */
    private boolean playlistExpandable;
    
    private int rotation = -1;

    /**
     * When true and both the playlist and the service are present, updateListAdapter may start
     * track 0 and then clears the flag.
     */
    boolean pendingSelectionRestore;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The view is looked up only once it is needed; a layout without it makes the call a no-op.
	 */
	final void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);

		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Publishes a freshly built playlist as the manager's current playlist, then asks the manager
	 * to fill it from the resource arrays and save the result as JSON. The outcome arrives as a
	 * PLAYLIST_EXPANDED or ERROR broadcast, which is handled by PlaylistManagerReceiver. The
	 * refresh spinner stays on until then.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio85744_PlaylistManager.class);

		Playlist playlist = new PlaylistExpander(this)
				.setName("Audio85744/playlist_513932_530702_85744")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClass(getClass().getName())
				.build();

		// If the builder returns null, no request is sent: a toast is shown and the list is
		// refreshed with whatever playlist is already held.
		if (playlist != null) {
			Audio85744_PlaylistManager.setCurrentPlaylist(playlist);
			
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio85744_track_files);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio85744_track_titles);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio85744_track_descriptions);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio85744_track_types);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85744_playlist.json");
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			this.showRefreshProgress();
		} else {
			// Playlist not expanded!
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			
			// Update the play buttons.
	        ListView listView = this.getListView();
			updateListAdapter(listView);
		}
	}

	/**
	 * statusText is stored before the view lookup, so saved state and the receivers' no-track
	 * checks see the title even when the view is absent.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (this.titleView == null)
			this.titleView = (TextView) findViewById(R.id.track_title);
		
		if (this.titleView != null)
			this.titleView.setText(title);
	}

	/**
	 * The stored name must be an exact RepeatMode constant. For example, a stored "ONE_TRACK"
	 * gives ONE_TRACK, and nothing stored gives OFF through the default.
	 */
	final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
    	SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity",
				MODE_PRIVATE);
    	if (settings != null) {
    		mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE",
    			RepeatMode.OFF.name()));
    	}
		
		// The fallbacks to the playlist, then the service, then OFF are reached only when
		// getSharedPreferences returns null.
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
	 * This mirrors getRepeatMode: the stored PLAYLIST_MODE name is read first with SEQUENTIAL as
	 * the default, and the playlist, then the service, are consulted only without preferences.
	 */
	final PlayOrder getPlaylistMode() {
    	PlayOrder playlistMode = null;
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity",
				MODE_PRIVATE);
    	if (settings != null) {
    		playlistMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE",
    			PlayOrder.SEQUENTIAL.name()));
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
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset, so that updateListAdapter can restore a
	 * partly scrolled list. For example, row 5 with top -12 is restored through
	 * setSelectionFromTop(5, -12). The playlist's state and current index are stored alongside
	 * them.
	 */
	private void saveListPosition() {
		ListView listView = this.getListView();
		int firstVisible = listView.getFirstVisiblePosition();
		View topItem = listView.getChildAt(0);
		int top = 0;
		if (topItem != null) {
			top = topItem.getTop();
		}
		// These keys live in the activity-private preferences, separate from the shared mode
		// settings file.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisible);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * Asks the manager to load the saved JSON playlist, passing maxAge in milliseconds. The result
	 * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		android.content.Intent intent = new android.content.Intent(
				"com.braladex.fullholybibleniv.Audio85744.PlaylistManager.action.LOAD", null, this,
				Audio85744_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85744_playlist.json");
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * True only when the service exists, a playlist is held and the service is playing that same
	 * playlist. The receivers and the controls use it to decide whether broadcasts and button
	 * presses concern this screen.
	 */
	final boolean isPlayingPlaylist() {
		return (this.audioService != null && this.playlist != null &&
				this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
	}

	/**
	 * On first use it creates the adapter for the current playlist; after that it hands the
	 * adapter the new playlist, because the playlist object is replaced on each load.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
	    	if (getListAdapter() == null) {
    	    	// Get the list view and set the list adapter:
	        	setListAdapter(new PlaylistAdapter(this, this.playlist,
	        		R.layout.audio_list_row_audio85744));
	    	} else {
	    		// Playlist already there; update it.
    			PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
	    		if (adapter != null)
	    			adapter.setPlaylist(this.playlist);
	    	}

    		// Restores the scroll position written by saveListPosition; with nothing saved, the
    		// list goes to row 0 at offset 0.
    		SharedPreferences settings = getPreferences(MODE_PRIVATE);
    		if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                
                this.getListView().setSelectionFromTop(listIndex, listTop);
    		}
  
    		if (this.pendingSelectionRestore && this.playlist != null && this.audioService != null) {
    			// See whether the service plays this playlist:
    	        final boolean playingSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    	        
    	        // Track 0 starts only when the service is idle, or when it is paused on a
    	        // different playlist; a paused session of this playlist is left alone.
    	        if (this.audioService.isIdle() || (this.audioService.isPaused() && !playingSamePlaylist)) {
    	            // Start the first track:
    	            this.playTrack(0);
    	        }
    	        
        		this.pendingSelectionRestore = false;
    		}
		}
	}
	
	/**
	 * Called from fetch callbacks. It clears the in-flight markers at once and applies the result
	 * later on the UI thread through the handler.
	 */
	void loadTrackInfo(final AudioItem item, final TrackInfo2 trackInfo) {
		trackInfoTask = null;
		trackInfoItem = null;
		
		if (uiHandler != null) {
			uiHandler.post(new TrackInfoPoster(this, item, trackInfo));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updatePlaylistModeIcon(PlayOrder playlistMode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			Resources res = getResources();
			switch (playlistMode) {
			case SHUFFLE:
				icon.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				icon.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				icon.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's playlist. The service's
	 * copy is shuffled only when its order differs from ours. For example, when both refer to the
	 * same instance, that instance has just been shuffled above, hasSameOrder is true, and it is
	 * not shuffled a second time.
	 */
	private void setPlaylistMode(PlayOrder playlistMode,
			String announcement) {
		if (this.playlist != null) {
			this.playlist.setPlayOrder(playlistMode);
			
			if (playlistMode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		
		Playlist currentPlaylist = null;
		if (this.audioService != null)
			currentPlaylist = this.audioService.getPlaylist();
		
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playlistMode);
			
			if (playlistMode == PlayOrder.SHUFFLE) {
				if (this.playlist == null || !currentPlaylist.hasSameOrder(this.playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		
		updatePlaylistModeIcon(playlistMode);
		
		// Persisting the choice makes later getPlaylistMode calls, and playlists loaded later,
		// pick it up.
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity",
				MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
					playlistMode.name());
				editor.commit();
			}
		}
		
		if (announcement != null &&
				announcement.length() > 0) {
			showToast(announcement);
		}
	}

	/**
	 * The save intent carries only the file name, so the playlist to write is handed over by
	 * making it the manager's current playlist first.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.action.SAVE", null,
				this, Audio85744_PlaylistManager.class);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				"Audio85744_playlist.json");
		Audio85744_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    /**
     * Returns false for a null input and for the URI that was last recorded as bad.
     */
    boolean isDifferentFromLast(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivitySaveInstanceState(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View view) {
		if (view != null) {
			int id = view.getId();

			// Play passes the playlist to the service and starts the current index, or 0 when
			// there is no playlist, with player type 0.
			if (id == R.id.play) {
				if (this.audioService != null) {
					// Set the playlist and player type:
					this.audioService.setPlaylist(this.playlist);
					this.audioService.updatePlaylist();
					Intent intent = new Intent(
							this.audioService.getPlayAction(), null,
							this, this.audioService.getClass());
					int trackNumber = 0;
					if (playlist != null) {
						trackNumber = playlist.getCurrentIndex();
					}
					intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", trackNumber);
					intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					this.startService(new Intent(
							this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					this.startService(new Intent(
							this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is playing this playlist, previous and next go to the service.
				// Otherwise only the local selection moves and the list is redrawn, without
				// starting playback.
				if (this.isPlayingPlaylist()) {
					// Go to the previous track.
					this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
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
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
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
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode that is not SEQUENTIAL toggles back to SEQUENTIAL, so the box always
				// alternates between the two modes.
				PlayOrder playlistMode = this.getPlaylistMode();
				String speech;
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					playlistMode = PlayOrder.SHUFFLE;
					speech = getString(R.string.audio_shuffle_is_on);
				} else {
					playlistMode = PlayOrder.SEQUENTIAL;
					speech = getString(R.string.audio_shuffle_is_off);
				}
				this.setPlaylistMode(playlistMode, speech);
			} else if (id == R.id.indicator_repeat_box) {				
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. An unknown
				// mode returns without any change.
				RepeatMode repeatMode = this.getRepeatMode();
				String speech;
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					speech = getString(R.string.repeating_current_song);
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					speech = getString(R.string.repeating_all_songs);
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					speech = getString(R.string.repeat_is_off);
					break;
				default:
					return;
				}
				this.setRepeatMode(repeatMode, speech);
			}
		}
	}
	
	/**
	 * Each menu item's id is the list position it was created for, and the group id names the
	 * action. The offset is added to turn the id into a playlist index. Groups whose feature flag
	 * is off are still reported as handled, so they are not passed on to the base class.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
        // Check the group ID, which indicates what type of menu item it is:
        int itemId = item.getItemId();
    	
        // An id of -1 has no track position and goes straight to the base class.
        if (itemId != -1) {
        	
        	itemId += positionOffset;
        	
            switch (item.getGroupId()) {
        	case 1:
        		if (this.ringtoneEnabled)
        			this.setAsRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
        		handled = true;
        		break;
        	case 2:
        		if (this.notificationEnabled)
        			this.setAsRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
        		handled = true;
        		break;
        	case 3:
        		if (this.alarmEnabled)
        			this.setAsRingtone(itemId, RingtoneManager.TYPE_ALARM);
        		handled = true;
        		break;
        	case 4:
        		// The share text comes from getNowPlayingText. If that text is empty, a "listening
        		// to" line with the app title is shared instead.
        		if (this.shareEnabled) {
        			Intent shareIntent = null;
    	        	if (this.playlist != null) {
    	        		// Get the selected AudioItem:
    	        		AudioItem audioItem = this.playlist.getItem(itemId);
  
    	        		if (audioItem != null) {
    	        			// Create and start the Share intent:
    			        	String text = getNowPlayingText(audioItem);
							if (text.length() == 0) {
	        					text = getString(R.string.listening_to, 
	        							ActionBarHelper.getAppTitle(this, this.themeStyle));
	        				}
	        				
    		        		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    			            shareIntent.setType("text/plain");
    			            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
    	        		} else {
    	        			Toast.makeText(this, R.string.error_could_not_get_selected_item,
    	        					Toast.LENGTH_LONG).show();
    	        		}
    	        	} else {
    	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	        	}
        			
        			if (shareIntent != null)
        				startActivity(shareIntent);
        		}
        		handled = true;
        		break;
                
            case 6:
            	if (this.playlist != null) {
            		AudioItem audioItem = this.playlist.getItem(itemId);
            		if (audioItem != null) {
                        trackInfoItem = audioItem;
                        this.showDialog(3);
            		}
            	}
            	handled = true;
        		break;
            case 14:
            	playTrack(itemId);
            	handled = true;
            	break;
            case 15:
            	playTrack(itemId);
            	handled = true;
            	break;
            // Only cacheable, non-live items are downloaded. With the cache service bound, the
            // call is made directly. Otherwise an intent starts the service with AUTOPLAY set, and
            // its later DOWNLOADED broadcast lets AudioCacheServiceReceiver play the track.
            case 11:
            	if (this.playlist != null) {
            		AudioItem audioItem = this.playlist.getItem(itemId);
            		if (audioItem != null && audioItem.isCacheable() &&
            				!audioItem.getType().isLiveStream()) {
            			if (this.cacheService != null) {
            				this.cacheService.download(audioItem.getUri(), false, true);
            			} else {
            				Intent intent = new Intent(
            						"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
            						this.getApplicationContext(), AudioCacheService.class);
            				intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
            						audioItem.getUri());
            				intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
            				this.startService(intent);
            			}
            		}
            	}
            	handled = true;
            	break;
            // This is the same as the previous case but without autoplay, so a finished download
            // is not played.
            case 12:
            	if (this.playlist != null) {
            		AudioItem audioItem = this.playlist.getItem(itemId);
            		if (audioItem != null && audioItem.isCacheable() &&
            				!audioItem.getType().isLiveStream()) {
            			if (this.cacheService != null) {
            				this.cacheService.download(audioItem.getUri(), false, false);
            			} else {
            				Intent intent = new Intent(
            						"com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
            						this.getApplicationContext(), AudioCacheService.class);
            				intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
            						audioItem.getUri());
            				intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
            				this.startService(intent);
            			}
            		}
            	}
            	handled = true;
            	break;
            case 13:
            	// Cancelling needs the bound cache service; with no binding nothing happens.
            	if (this.playlist != null && this.cacheService != null) {
            		AudioItem audioItem = this.playlist.getItem(itemId);
            		if (audioItem != null) {
            			this.cacheService.cancelDownload(audioItem.getUri());
            		}
            	}
            	handled = true;
            	break;
            case 19:
            	// Deletes the cached copy, either directly or through a DELETE intent when the
            	// cache service is not bound.
            	if (this.playlist != null) {
            		AudioItem audioItem = this.playlist.getItem(itemId);
            		if (audioItem != null) {
            			if (this.cacheService != null) {
            				this.cacheService.deleteCached(audioItem.getUri());
            			} else {
            				Intent intent = new Intent(
        							"com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
        							this.getApplicationContext(), AudioCacheService.class);
        					intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
        							audioItem.getUri());
        					this.startService(intent);
            			}
            		}
            	}
            	handled = true;
            	break;
            case 16:
            	// Pause is sent only when the selected row is the current track of the playlist
            	// the service is playing. Auto-resume is turned off first so the pause stays in
            	// effect.
            	if (this.audioService != null && this.playlist != null) {
            		boolean restartAudio = (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
            				this.playlist.isCurrentIndex(itemId));
    		        if (restartAudio) {
    		        	// The current player is playing the item that was selected; pause it.
    		        	this.audioService.updatePlaylist();
    		    		this.audioService.setAutoResume(false);
    		    		this.startService(new Intent(this.audioService.getPauseAction(), null, this, 
        						this.audioService.getClass()));
    	        	}
            	}
            	handled = true;
            	break;
            case 17:
            	// Works the same as pause, but sends the stop action instead.
            	if (this.audioService != null && this.playlist != null) {
            		boolean restartAudio = (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
            				this.playlist.isCurrentIndex(itemId));
    		        if (restartAudio) {
    		        	// The current player is playing the item that was selected; stop it.
    		        	this.audioService.updatePlaylist();
    		    		this.audioService.setAutoResume(false);
    		    		this.startService(new Intent(this.audioService.getStopAction(), null, this, 
        						this.audioService.getClass()));
    	        	}
            	}
            	handled = true;
            	break;
            case 18:
            	// For the playing track, the service seeks to 0 and the cached progress for its
            	// URI is reset. For any other track, only the cached progress is reset, which
            	// needs the cache service. The list is redrawn only when something was reset.
            	if (this.audioService != null && this.playlist != null) {
    		        boolean needRefresh = false;
    		        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) &&
    		        		this.playlist.isCurrentIndex(itemId)) {
    		        	// The current player is playing the item that was selected.
    		        	// Reset the playback position and the cached position.
    		        	this.audioService.updatePlaylist();
    		    		this.audioService.setAutoResume(false);
    		    		this.audioService.seekTo(0);
    		    		if (this.cacheService != null) {
    		    			this.cacheService.setProgress(this.
    		    				playlist.getUri(itemId), 0);
    		    		}
    		    		
        				needRefresh = true;
    	        	} else {
    	        		if (this.cacheService != null) {
    		    			this.cacheService.setProgress(this.
    		    				playlist.getUri(itemId), 0);
    	        			needRefresh = true;
    	        		}
    	        	}
    		        
    		        if (needRefresh) {
			        	BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
			        	if (adapter != null) {
			        		adapter.notifyDataSetChanged();
			        	}
    		        }
            	}
            	handled = true;
            	break;
        	default:
        		handled = super.onContextItemSelected(item);
        		break;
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

        // The controls layout is inflated into the stub. An inflate result of null hides the stub.
        final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
    		controlsStub.setLayoutResource(R.layout.music_controls);
    		controlsStub.setInflatedId(-1);
	        View controls = controlsStub.inflate();
	        if (controls == null) {
	        	controlsStub.setVisibility(View.GONE);
	        } else {
				TextView textView = (TextView) controls.findViewById(R.id.track_title);
				if (textView != null) {
					// If the colour string cannot be parsed, the default title colour is kept.
					final String trackTitleColorName = "#bebebe";
					try {
						textView.setTextColor(ColorParser.parseColor(trackTitleColorName));
					} catch (IllegalArgumentException ex) {
					}
				}
	        }
		}
                
        // Get the views for the player buttons:
        if (playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        
        // Apply shuffle mode:
        View indicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorBox != null) {
        	indicatorBox.setOnClickListener(this);
        }
        
        // Apply repeat mode:
        indicatorBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorBox != null) {
        	indicatorBox.setOnClickListener(this);
        }
        
		if (this.themeStyle == -1) {
			this.themeStyle = ActionBarHelper.getThemeId(this);
		}
    	
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
				homeUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar,
				this.themeStyle);
		}
                
        ListView listView = this.getListView();
        
        registerForContextMenu(listView);
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
        	// The ARGB value has alpha 0x7F, which gives a roughly half-transparent dark grey
        	// layer over the background.
        	backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        
        // Check whether we need to restore anything:
    	boolean showTrackInfoIfReady = false;
        // Restores the dialog and refresh state saved by onSaveInstanceState under the same keys.
        // showTrackInfoIfReady is true when a fetch was pending or the dialog was open.
        if (savedInstanceState != null) {
        	this.showingTrackInfo =
        		savedInstanceState.getBoolean("ShowingTrackInfo");
        	this.lastBadHtml =
        		savedInstanceState.getString("LastBad7Html");
    		
    		this.trackInfoItem =
    			(AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
    		showTrackInfoIfReady = this.trackInfoItem != null || this.showingTrackInfo;
    		
    		this.trackInfoTitle =
    			savedInstanceState.getString("TrackInfoTitle");
    		this.trackInfoAlbum =
        		savedInstanceState.getString("TrackInfoAlbum");
    		this.trackInfoArtist =
    			savedInstanceState.getString("TrackInfoArtist");
    		this.trackInfoYear =
        		savedInstanceState.getString("TrackInfoYear");
    		this.trackInfoShoutcast =
    			savedInstanceState.getString("TrackInfoShoutcast");
    		this.trackInfoDescription =
        		savedInstanceState.getString("TrackInfoDescription");
    		this.scrollY =
    			savedInstanceState.getInt("TrackInfoScrollY", 0);
    		
    		this.statusText = savedInstanceState.getString("StatusText");
    		// Reapplies the saved title to the view; this also resets statusText to the same
    		// value.
    		if (this.statusText != null) {
    			this.setTrackTitle(this.statusText);
    		}
    		
    		this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.pendingSelectionRestore = false;
        
        // When the manager is idle, the playlist source is chosen here; when it is busy from a
        // previous launch, its broadcasts will deliver the playlist instead.
        if (!Audio85744_PlaylistManager.isLoading(this)) {
        	this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio85744_track_types,
    				R.array.Audio85744_track_files);
        	if (this.playlistExpandable) {
            	this.needRefreshAction = true;
    			// A maximum age of 0 is passed when track info must be shown. Otherwise one day is
    			// passed: 24 × 60 × 60 × 1000 = 86 400 000 ms.
    			this.loadPlaylist(this.showingTrackInfo || showTrackInfoIfReady ?
    				0 : 24 * 60 * 60 * 1000);
        	} else {
        		// The playlist is not expandable, so build it from resources.
        		this.playlist = new PlaylistExpander(this)
    				.setName("Audio85744/playlist_513932_530702_85744")
    				.loadFromResources(this,
					R.array.Audio85744_track_files,
					R.array.Audio85744_track_titles,
					R.array.Audio85744_track_descriptions,
					R.array.Audio85744_track_types)
    				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    				.setPlayOrder(this.getPlaylistMode())
    				.setRepeatMode(this.getRepeatMode())
    				.setOwnerClass(this.getClass().getName())
    				.build();
        		updateListAdapter(listView);
        	}
        } else {
        	 // On a fresh launch the expandable flag is recomputed, because no saved bundle holds
        	 // it.
        	 if (savedInstanceState == null) {
        		 this.playlistExpandable = Playlist.isExpandable(this,
            			 R.array.Audio85744_track_types,
            			 R.array.Audio85744_track_files);
        		 // The playlist manager is still busy from a prior launch.
        		 this.needRefreshAction = this.playlistExpandable;
        	 }
			
			// An expansion that is still running shows the spinner, or defers it until the menu
			// exists.
			if (Audio85744_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
        }
        
		/*
		 * When the user adjusts the volume, do it on the track that's playing.
		 */
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		
		// Apply keep-screen-on setting:
		ScreenHelper.apply(this);	
		
		Display display = ((WindowManager) getSystemService(
			Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The display rotation is recorded only when a default display is returned.
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}
   	
   	/**
   	 * Items are added with the raw list position as their id, because onContextItemSelected adds
   	 * positionOffset itself. The menu appears only for a valid playlist index.
   	 */
   	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
        	(AdapterView.AdapterContextMenuInfo) menuInfo;
        
        int index = info.position + this.positionOffset;
        
        if (this.playlist != null &&
        		this.playlist.isValidIndex(index)) {
    		AudioItem item = this.playlist.getItem(index);
    		
    	    if (item != null) {
    	    	menu.setHeaderTitle(item.getTitle());
    	    	
    	    	menu.add(6, info.position, 0,
    	    		R.string.audio_context_menu_track_info);
	    	} else {
	    		// Use default title
    	    	menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
    	    
    		// The ringtone entry is offered only on devices that report a phone type.
    		if (this.ringtoneEnabled && this.hasPhoneService()) {
				menu.add(1, info.position, 0,
        				R.string.audio_context_menu_ringtone);
    		}

    		if (this.notificationEnabled) {
				menu.add(2, info.position, 0,
        				R.string.audio_context_menu_notification_sound);
    		}

    		if (this.alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
    		}

    		if (this.shareEnabled) {
    			menu.add(4, info.position, 0,
    				R.string.audio_context_menu_share);
    		}
		}
	}
	
	/**
	 * Dialog 2 keeps its inflated view in trackInfoView so that onPrepareDialog can fill it.
	 * Dialog 3 is the spinner shown while onPrepareDialog starts the info fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case 0: {
			result = AboutDialogFactory.createAboutDialog(this);
			break;
		}
		case 2: {
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(
					R.layout.audio_track_info, null);
			
			result = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
						new TrackInfoPositiveListener(this))
					.setOnCancelListener(new Audio85744TrackInfoCancelListener(this))
					.create();
			break;
		}
		case 3: {
		    final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.getting_track_info));
			dialog.setIndeterminate(true);
		    dialog.setOnCancelListener(new Audio85744ProgressCancelListener(this));
		    
		    result = dialog;
			break;
		}
		default: {
			result = super.onCreateDialog(id);
			break;
		}
		}
			
		return result;
	}
	 
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = this.getSupportMenuInflater();
    	
    	inflater.inflate(R.menu.audio_list_options_menu, menu);

    	// The share provider gets a snapshot intent that is built when the menu is created.
    	if (this.showShareMenu) {
			MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
	    		ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
	        	if (sap != null) {
	        	    // Set history different from the default before setting the share intent
	        	    sap.setShareHistoryFileName("share_history.xml");
	        	    sap.setShareIntent(this.createShareIntent());
	        	}
	        }
    	} else {
    		menu.removeItem(R.id.share);
    	}
    	
    	inflater.inflate(R.menu.default_options_menu, menu);
    	
    	// The refresh item is kept so the spinner can be attached to it. A spinner requested
    	// before the menu existed is applied now.
    	if (this.needRefreshAction) {
    		refreshItem = menu.findItem(R.id.refresh);
        	if (this.progressPending) {
        		this.showRefreshProgress();
        	}
    	} else {
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	
		return super.onCreateOptionsMenu(menu);
	}
    
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		AdManager.onActivityDestroyed(this);
		
		super.onDestroy();

        // Cancelling the info task and clearing the item stop a late result from being posted to a
        // destroyed screen.
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
        	trackInfoTask = null;
        }
        trackInfoItem = null;
        
        this.audioService = null;
        
        // The image's drawables are detached so the view no longer holds them.
        if (this.backgroundImage != null) {
        	this.backgroundImage.setImageDrawable(null);
        	this.backgroundImage.setBackgroundDrawable(null);
        	this.backgroundImage = null;
        }
    }
        
	@Override
	protected void onListItemClick(ListView lv, View v, int position, long id) {
		// Get the selected track:
		int itemId = position + this.positionOffset;
		// Negative indexes, which can come from the offset, do not start a track.
		if (itemId >= 0) {
			playTrack(itemId);
		}
		super.onListItemClick(lv, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {			
			case R.id.stop:
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this
							.audioService.getClass()));
				}
				handled = true;
				break;

			// The scroll position is saved first so that the list can be restored after the
			// expanded playlist replaces the current one.
			case R.id.refresh: {
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			}
			case R.id.share:
				startActivity(this.createShareIntent());
				handled = true;
				break;
				
			case R.id.shuffle_mode_on: {
				this.setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			}
			// Repeat changes from the menu count as handled only when a playlist exists; otherwise
			// the item falls through to the helper and the base class.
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
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		// Unhandled items go first to ActionBarHelper, which handles items such as home
		// navigation, and only then to the base class.
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	
	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		
		super.onPause();
		
		// Writes the scroll position and current track each time the screen leaves the foreground.
		saveListPosition();

		this.retainingConfig = false;
		
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case 2:
			// Fills the track info dialog. Each optional section, with its heading, rule and text,
			// is shown only when its field is non-empty and is hidden otherwise.
			if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView;
                
				textView = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if ( textView != null ) {
					// An empty or missing title shows the "no title" string instead.
					if (this.trackInfoTitle != null &&
							this.trackInfoTitle.length() > 0) { 
						textView.setText(this.trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = this.trackInfoView
						.findViewById(R.id.artist_heading);
				View line = this.trackInfoView
						.findViewById(R.id.artist_line);
				textView = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null &&
						this.trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					
					if (textView != null) {
						textView.setText(this.trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = this.trackInfoView
						.findViewById(R.id.album_heading);
				line = this.trackInfoView
						.findViewById(R.id.album_line);
				textView = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null &&
						this.trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					
					if (textView != null) {
						textView.setText(this.trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = this.trackInfoView
						.findViewById(R.id.year_heading);
				line = this.trackInfoView
						.findViewById(R.id.year_line);
				textView = (TextView) this.trackInfoView
						.findViewById(R.id.year_text);
				if (this.trackInfoYear != null &&
						this.trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					
					if (textView != null) {
						textView.setText(this.trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				line = this.trackInfoView
						.findViewById(R.id.shoutcast_line);
				textView = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null &&
						this.trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					
					if (textView != null) {
						textView.setText(this.trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				heading = this.trackInfoView
						.findViewById(R.id.description_heading);
				line = this.trackInfoView
						.findViewById(R.id.description_line);
				textView = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null &&
						this.trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					
					if (textView != null) {
						textView.setText(this.trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)
							this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is restored in a post so it runs after the dialog has
							// been laid out with the new text.
							Runnable runnable = new ScrollRestorer(this, scrollView);
							scrollView.post(runnable);
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			AudioItem audioItem = this.trackInfoItem;
			if (audioItem != null) {
				// For a live stream, metadata is fetched from its URI, unless that URI matches
				// lastBadHtml; then empty info is shown at once.
				if (audioItem.getType().isLiveStream()) {
					if (this.isDifferentFromLast(audioItem.getUri())) {
						this.trackInfoItem = audioItem;
			        	Audio85744MetadataCallback metadataCallback = new Audio85744MetadataCallback(this, audioItem);
			        	MetadataFetchTask task = new MetadataFetchTask(metadataCallback);
						this.trackInfoTask = task;
				        task.execute(audioItem.getUri());
					} else {
						loadTrackInfo(audioItem, TrackInfo2.empty());
					}
				} else {
					this.trackInfoItem = audioItem;
					
					Audio85744TrackLoadCallback trackLoadCallback =
						new Audio85744TrackLoadCallback(this, audioItem);
					// An asset's path is prefixed with the playlist folder. For example, folder
					// "audio" and URI "a.mp3" open "audio/a.mp3", while an empty folder leaves the
					// URI as it is.
					if (audioItem.isAsset()) {
				    	AssetInfoTask task = new AssetInfoTask(trackLoadCallback);
						this.trackInfoTask = task;
						try {
							String uri = audioItem.getUri();
							String basePath = this.playlist != null ? this.playlist.getFolder() : null;
							if (basePath != null && !"".equals(basePath)) {
								uri = basePath + "/" + uri;
							}
							task.execute(getAssets().openFd(
								uri));
						} catch (IOException e) {
							e.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackLoadFailureRunnable(this, audioItem));
							}
						}
					} else {
				        // Items that are neither live streams nor assets are read over the network
				        // from their URI.
				        NetworkInfoTask task = new NetworkInfoTask(trackLoadCallback);
						this.trackInfoTask = task;
				        task.execute(audioItem.getUri());
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new Audio85744NoTrackRunnable(this));
			}
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem parent = menu.findItem(R.id.shuffle_mode);
        if (parent != null) {
            SubMenu subMenu = parent.getSubMenu();
            if (subMenu != null) {
            	PlayOrder mode = this.getPlaylistMode();
            	// Any mode other than SEQUENTIAL checks the shuffle-on item.
            	MenuItem menuItem = subMenu.findItem(mode == PlayOrder.SEQUENTIAL ?
            	    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            	if (menuItem != null) {
            		menuItem.setChecked(true);
            	}
            }
        }

        parent = menu.findItem(R.id.repeat_mode);
        if (parent != null) {
            SubMenu subMenu = parent.getSubMenu();
            if (subMenu != null) {
            	RepeatMode repeatMode = this.getRepeatMode();
            	int id;
            	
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
            	
            	MenuItem menuItem = subMenu.findItem(id);
            	if (menuItem != null) {
            		menuItem.setChecked(true);
            	}
            }
        }

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only an expandable playlist is reloaded on restart. An EXPANDED status runs the
		// expansion again, and a SAVED status loads the file if it is under one day old.
		if (this.playlistExpandable) {
			// If the playlist needs to be loaded, start loading it.
			
			PlaylistStatus playlistStatus = Audio85744_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore the state of the list (applied in onResume()):
		this.savedListState = savedInstanceState.getParcelable("listState");
	}
        
    @Override
	protected void onResume() {
        super.onResume();
        
        // Restore the state of the list
        if (this.savedListState != null) {
        	this.getListView().onRestoreInstanceState(savedListState);
        	this.savedListState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
	public Object onRetainNonConfigurationInstance() {
    	Object result;
    	
    	// The flag is set before the base class builds its retained object.
    	this.retainingConfig = true;
    	result = super.onRetainNonConfigurationInstance();
    	
		return result;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        // Save the state of the list:
		this.savedListState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (this.trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}

		outState.putString("LastBad7Html", this.lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The dialog's scroll offset is read only while the dialog is shown; otherwise the last
		// stored value is kept in the field.
		if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView =
            	this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
            	this.scrollY = scrollView.getScrollY();
            	outState.putInt("TrackInfoScrollY", this.scrollY);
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

	/**
	 * Prefers the service's loaded track. It builds "listening to" with the title unless the title
	 * is the no-track text, then appends the item URI when the item allows sharing it. Without a
	 * loaded track, it uses the playlist's selected item. An empty result falls back to the app
	 * title.
	 */
	private Intent createShareIntent() {
		String title = "";
		
    	if (this.audioService != null &&
    			this.audioService.isTrackLoaded()) {
    		String audioTitle = this.audioService.getTrackTitle();
	        if (audioTitle != null && audioTitle.length() > 0 &&
	        		!(audioTitle.equals(getString(R.string.no_track)))) {
        		title = getString(R.string.listening_to,
        				audioTitle);
	        }
	        
	        AudioItem currentAudioItem = this.audioService.getCurrentItem();
	        if (currentAudioItem != null) {
	        	if (currentAudioItem.shouldShareUri()) {
	        		if (title.length() > 0) {
	        			title += " ";
	        		}
		        	title += currentAudioItem.getUri();
	        	}
	        }
	        
    	} else if (playlist != null &&
    			playlist.getCurrentIndex() != -1) {
    		// Something's selected.
    		title = getNowPlayingText(playlist.getCurrentItem());
    	}
        if (title.length() == 0) {
        	title = getString(R.string.listening_to,
        			ActionBarHelper.getAppTitle(this, this.themeStyle));
        }
    	
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        
        return shareIntent;
	}
	
	/**
	 * Builds "title (artist, album, year)" and skips the empty parts. For example, title "T" with
	 * only a year "Y" gives "T (Y)". The URI is appended when the item allows sharing. An empty
	 * title falls back to the URI. Every result is wrapped in the listening_to format string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String text;
		
		if (item != null) {
			text = item.getTitle();
			
        	// See what other information can be displayed:
        	if (text != null && text.length() > 0) {
        		String artist = item.getArtist();
        		String album = item.getAlbum();
        		String year = item.getYear();
        		boolean artistEnabled = (artist != null && artist.length() > 0);
        		boolean albumEnabled = (album != null && album.length() > 0);
        		boolean yearEnabled = (year != null && year.length() > 0);
        		
        		if (artistEnabled || albumEnabled || yearEnabled) {
        			String suffix = " (";
        			if (artistEnabled) {
    					suffix += artist;
    					if (albumEnabled)
    						suffix += ", " + album;
    					if (yearEnabled)
    						suffix += ", " + year;
        			} else if (albumEnabled) {
    					suffix += album;
    					if (yearEnabled)
    						suffix += ", " + year;
        			} else if (yearEnabled) {
    					suffix += year;
        			}
    				suffix += ")";
    				text += suffix;
        		}
        		
        		if (item.shouldShareUri() ) {
            		if (text.length() > 0) {
            			text += " ";
            		}
            		text += item.getUri();
            	}
        	} else {
        		text = item.getUri();
        		if (text == null || text.length() <= 0) {
        			text = "";
        		}
        	}
		} else {
			text = "";
		}
    	
    	return getString(R.string.listening_to, text);
	}

	/**
	 * A missing telephony manager counts as a phone being present; otherwise any phone type other
	 * than NONE counts.
	 */
	private boolean hasPhoneService() {
		boolean result;
		TelephonyManager tm =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) result = true;
		else result = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(),
			this.themeStyle);
		
		this.streamType = PodcastPreferences.getPlayerType(this);
		
		// If we're not connected to the service, bind to it:
        if (!this.serviceBound && !this.bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		
		// Each receiver is registered once per start and unregistered in onStop, where its field
		// is reset to null so the next start registers it again.
		if (this.audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter(
        		"com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
    		filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
    		filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
    		filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		this.audioServiceReceiver =
        		new Audio85744$AudioServiceReceiver(this);
    		if (this.audioServiceReceiver != null) {
    			// Register to listen for broadcasts from the media service.
	    		registerReceiver(this.audioServiceReceiver,
					filter);
    		}
		}

		if (this.ringtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter(
    				"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
    		filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		this.ringtoneReceiver =
        		new Audio85744$SetRingtoneReceiver(this);
    		if (this.ringtoneReceiver != null) {
    			// Register to listen for broadcasts from the ringtone service.
	    		registerReceiver(this.ringtoneReceiver,
					filter);
    		}
		}

		if (this.playlistReceiver == null) {
    		IntentFilter filter = new IntentFilter(
    				"com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		filter.addAction("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		filter.addAction("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		filter.addAction("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		filter.addAction("com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		this.playlistReceiver =
        		new Audio85744$PlaylistManagerReceiver(this);
    		if (this.playlistReceiver != null) {
    			// Register to listen for broadcasts from the playlist manager.
	    		registerReceiver(this.playlistReceiver, filter);
    		}
		}

		if (this.cacheReceiver == null) {
    		IntentFilter filter = new IntentFilter(
    				"com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
    		filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		this.cacheReceiver =
        		new Audio85744$AudioCacheServiceReceiver(this);
    		// Register to listen for downloads from the cache service.
    		registerReceiver(this.cacheReceiver, filter);
		}
		
		// The seek bar stays disabled until the service is present and playing this playlist.
		this.updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// The playlist is saved only when it came from the manager and the manager is neither
		// loading nor saving, so its own work is not overlapped.
		if (playlistExpandable && !Audio85744_PlaylistManager.isLoading(this) && !Audio85744_PlaylistManager.isSaving(this)) {
			// Save the playlist.
			savePlaylist();
		}
		
		// An unfinished playlist load task is cancelled and dropped when the screen stops.
		if (this.playlistLoadTask != null) {
			this.playlistLoadTask.cancel(true);
			this.playlistLoadTask = null;
		}
		
		// Disconnect from AudioService if needed:
		if (this.serviceBound) {
			unbindService(this.serviceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}

		// Disconnect from AudioCacheService if needed:
		if (this.cacheServiceBound) {
			unbindService(this.cacheServiceConnection);
			this.cacheServiceBound = false;
		}
		
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}

		if (this.playlistReceiver != null) {
			unregisterReceiver(this.playlistReceiver);
			this.playlistReceiver = null;
		}

		if (this.cacheReceiver != null) {
			unregisterReceiver(this.cacheReceiver);
			this.cacheReceiver = null;
		}

		// Clear references to views so they can be garbage collected:
		this.titleView = null;
		this.seekBar = null;
		
		// The spinner is hidden so it does not stay attached to the refresh item after the screen
		// stops.
		this.hideRefreshProgress();
		
		AdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
	}
	
    /*
     * setAsRingtone() - Sets the specified track as a ringtone, notification
     * sound, or alarm sound.
     * ringtoneType is one of the RingtoneManager.TYPE_xxx constants.
     */
    private void setAsRingtone(final int index, final int ringtoneType) {
		// Checks, in order: external storage is mounted, a playlist exists, the index is valid,
		// the item is not a live stream, and for ringtones the device has a phone. Each failure
		// shows its own toast. On success, the item, the folder and the type go to
		// SetRingtoneService.
		String state = Environment.getExternalStorageState();
		
        // Validate the state of external storage: 
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// External storage is available.
	    	
        	// We can set the ringtone if there is a current playlist:
			if (playlist != null) {
        		AudioItem item = null;			        		
	        	if (playlist.isValidIndex(index))
	        		item = playlist.getItem(index);

	        	if (item != null) {
	        		if (item.getType().isLiveStream()) {
	        			String typeStr = getRingtoneTypeLabel(ringtoneType);
	        			
		        		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeStr),
		        				Toast.LENGTH_LONG).show();
		    		} else if (!this.hasPhoneService() &&
		    				ringtoneType == RingtoneManager.TYPE_RINGTONE) {
	        			// Unable to set ringtones on a device without phone service.
		        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
		        				Toast.LENGTH_LONG).show();
		    		} else {
		    			Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
		    			ringtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
		    			ringtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
		    			ringtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		    			startService(ringtoneIntent);
		        	}
	        	} else {
	        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        	}
	    	} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
		} else {
			// External storage is not available.
			String typeStr = getRingtoneTypeLabel(ringtoneType);
			Toast.makeText(this, getString(
				R.string.unable_to_set_no_external_storage, typeStr),
				Toast.LENGTH_LONG).show();
		}
    }
  
    /*
     * playTrack() - Starts playing the track with the specified index.
     */
    void playTrack(int index) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		
    	// The adapter's item confirms that the index names a track; nothing is sent without a
    	// track and a service.
    	AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
    	if (item != null && this.audioService != null) {
    		// Set the player's current playlist:
			this.audioService.setPlaylist(this.playlist);
	    	this.audioService.updatePlaylist();
	    	// The play intent decides when to start, not a leftover auto-resume flag.
	    	this.audioService.setAutoResume(false);
    		
	    	// Prepare to start the audio service:
    		Intent intent = new Intent(this.audioService.getPlayAction(), null, this,
    			this.audioService.getClass());
    		intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
    		this.startService(intent);
    		
    		// titleView is cleared so that the next updateSeekBar reloads the title from the
    		// service.
    		titleView = null;
    		
        	// Bind to the audioService if not already connected:
    		if (!this.serviceBound) {
    			// The same play intent is used to bind when there is no connection yet. The seek
    			// bar is updated only when a connection already exists.
    			bindRequested = true;
    			this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    		} else {
    			// update seekbar
    			this.updateSeekBar();
   			}
    	}
    }
    
	/**
	 * Attaches the spinner to the refresh item, or records a pending request when the menu has not
	 * been created yet.
	 */
	private void showRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.progressPending = false;
	}
    
    /**
     * Applies the mode to the service and the playlist, updates the icon, persists the name for
     * getRepeatMode, and shows the announcement if there is one.
     */
    private void setRepeatMode(RepeatMode repeatMode, String announcement) {
    	if (this.audioService != null) {
    		this.audioService.setRepeatMode(repeatMode);
    	}
    	
    	if (this.playlist != null)
    		this.playlist.setRepeatMode(repeatMode);
    	
		updateRepeatIcon(repeatMode);
		
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity",
				MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
					repeatMode.name());
				editor.commit();
			}
		}
		
		if (announcement != null &&
				announcement.length() > 0) {
			showToast(announcement);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			Resources res = getResources();
			switch (repeatMode) {
			case OFF:
				icon.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				icon.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				icon.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				icon.setImageDrawable(res.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
    
    /*
     * updateSeekBar() - Updates the displayed progress bar to show the progress of the currently
     * playing track.
     */
	final void updateSeekBar() {
    	this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
	        if (this.audioService != null && this.isPlayingPlaylist()) {
		    	// The current player is playing the same playlist we are.
	            int position;
	            
	            this.seekBar.setEnabled(true);
	            
	            if (this.audioService.isTrackLoaded()) {
	            	this.seekBar.setMax(this.audioService.getDuration());
	            	if (this.titleView == null)
	            		this.setTrackTitle(
	            			this.audioService.getTrackTitle());
	            	
	            	position = this.audioService.getCurrentPosition();
	            	if (position != -1) {
	            		// Seek to the previous position:
	            		this.seekBar.setProgress(position);
	            		this.setCurrentTime(TimeFormatter.format(
	                        position));
	            	} else {
	            		this.seekBar.setProgress(0);
	            		this.setCurrentTime("0:00");
	            	}

	            	position = this.audioService.getDuration();
	            	if (position != -1) {
	            		// Display the track length:
	            		this.setTotalTime(
	            			TimeFormatter.format(position));
	            	} else {
	            		// Display 0 for the track length:
	            		this.setTotalTime("0:00");
	            	}
	            	
	            	// While playing, the progress updater is scheduled one second later to keep
	            	// the bar moving.
	            	if (this.audioService.isPlaying()) {
	            		this.seekBar.postDelayed(this.progressUpdater, 1000);
	            	}
	            } else {
	            	this.seekBar.setProgress(0);
	            }

		    	this.seekBar.setOnSeekBarChangeListener(new Audio85744SeekBarListener(this));
	            // The buttons follow the service's actual playing state, not the state of the last
	            // broadcast.
	            this.updatePlayPauseButtons(this.audioService.isPlaying());
	        } else {
	        	// Disable the seek bar:
	        	this.seekBar.setEnabled(false);
	        }
	    }
    }

    /**
     * The total-time view is looked up lazily; if the layout has none, nothing is shown.
     */
    private void setTotalTime(String time) {
		if (this.totalTimeView == null)
			this.totalTimeView = (TextView) findViewById(R.id.time_total);

		if (this.totalTimeView != null)
			this.totalTimeView.setText(time);
	}
    
	/**
	 * Empty or null text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(text);
				this.toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when the caller asks for it and
	 * the service is playing this playlist.
	 */
	void updatePlayPauseButtons(boolean showPauseIfPlaying) {
        boolean showPause = (showPauseIfPlaying && this.isPlayingPlaylist());
        ImageButton button;
        
    	if (this.playButton == null) this.playButton = (ImageButton) findViewById(R.id.play);
    	if ( ( button = this.playButton) != null ) {
    		if (showPause) {
    			button.setVisibility(View.GONE);
    		} else {
    			button.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	if (this.pauseButton == null) this.pauseButton = (ImageButton) findViewById(R.id.pause);
    	if ( ( button = this.pauseButton) != null ) {
    		if (showPause) {
    			button.setVisibility(View.VISIBLE);
    		} else {
    			button.setVisibility(View.GONE);
    		}
    	}
	}

	/**
	 * Accepts only the three RingtoneManager types and throws IllegalArgumentException for any
	 * other value.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
    	String result;
    	
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		result = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		result = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		result = getString(R.string.alarm_sound);
    		break;
    	default:
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    	
    	return result;
    }

	/*
	 * setTrackInfo() - Fills the track info dialog fields from the item and
	 * the stream metadata, if any.
	 */
	void setTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
		// The empty marker is recognised by identity. With real metadata, a non-empty song title
		// is placed under the item title after a blank line, and the stream section lists the
		// status and listener and bitrate figures. A nonzero status reads as online.
		if (trackInfo != null && trackInfo != TrackInfo2.empty()) {
			String separator = System.getProperty("line.separator");
			if (trackInfo.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + separator + separator + trackInfo.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(trackInfo.getCurrentListeners()),
							Integer.valueOf(trackInfo.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(trackInfo.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(trackInfo.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(trackInfo.getBitrate()))).toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared here, so the dialog hides those sections.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	// Whether the cache service holds a downloaded file for the given URI.
	boolean isCached(String uri) {
		// Resolves the cache service's file path for the URI; this needs the service to be bound
		// and a non-empty URI.
		return this.cacheService != null && uri != null && uri.length() > 0
				&& new File(this.cacheService.getFilePath(uri)).exists();
	}

	/*
	 * syncServicePlaylist() - Hands the new playlist to the service, keeping the
	 * service's current track when both refer to the same playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist current = this.audioService.getPlaylist();
			if (current != null) {
				// When the service holds a different instance that is not the same playlist,
				// nothing is handed over. When it is the same playlist, the service's current
				// track is carried over to the new instance.
				if (!current.isSameInstance(this.playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept if the new playlist has the same item there.
					// Otherwise the item is searched for, then its URI. For example, if index 3 no
					// longer matches but the URI is found at 5, the current index becomes 5.
					int position = current.getCurrentIndex();
					if (position == -1 || !AudioItem.isSame(newPlaylist.getItem(position),
							this.audioService.getCurrentItem())) {
						AudioItem audioItem = this.audioService.getCurrentItem();
						if (audioItem != null) {
							position = newPlaylist.indexOf(audioItem);
							if (position == -1) {
								position = newPlaylist.indexOf(audioItem.getUri());
							}
						} else {
							position = -1;
						}
					}
					if (newPlaylist.isValidIndex(position)) {
						newPlaylist.setCurrentIndex(position);
					}
				}
				// The new playlist takes the service's playback state before it replaces the old
				// one in the service.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.updatePlaylist();

		}
	}

	/**
	 * Stopping the ticker leaves the time view visible, because the ticker blinks it.
	 */
	void stopProgressTicker() {
		if (this.progressTicker != null && this.currentTimeView != null) {
			this.progressTicker.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resets progress to zero and the time to "0:00"; the seek bar is looked up again if it was
	 * set to null in onStop.
	 */
	void resetSeekBar() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setCurrentTime("0:00");
	}

	void startProgressTicker() {
		if (this.progressTicker != null) {
			this.progressTicker.start();
		}
	}

	/**
	 * Refreshes both mode icons from the stored settings.
	 */
	void updateModeIcons() {
		this.updatePlaylistModeIcon(this.getPlaylistMode());
		this.updateRepeatIcon(this.getRepeatMode());
	}
}
