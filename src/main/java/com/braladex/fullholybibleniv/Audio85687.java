/*
 * Shows a playlist of audio tracks as a list screen and drives playback through a bound
 * AudioService, an AudioCacheService for downloads and a playlist manager service that loads,
 * expands and saves the playlist as "Audio85687_playlist.json". When the playlist is expandable,
 * onCreate asks the manager to load it, and the manager's replies reach PlaylistManagerReceiver,
 * which installs the new playlist, hands it to the service and refreshes the list adapter;
 * otherwise the playlist is built at once from array resources. onStart binds the services and
 * registers four broadcast receivers, and onStop saves the playlist, unbinds and unregisters them,
 * so broadcasts reach the screen only between those two calls. Player broadcasts update the seek
 * bar, times, title and play/pause buttons, but only while the service is playing this screen's
 * playlist. Shuffle and repeat modes are kept in shared preferences and copied into both the local
 * playlist and the service's playlist.
 */
package com.braladex.fullholybibleniv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * The activity is its own click listener: onCreate registers it on the play, pause, previous,
 * next, shuffle and repeat views, and onClick tells them apart by view id, so any new control
 * needs both a registration there and a branch in onClick.
 */
public class Audio85687 extends SherlockListActivity implements View.OnClickListener {
	private static boolean defaultFlag = true;

    // Dialog ids.
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * The fetch for this dialog starts in onPrepareDialog, not onCreateDialog, so each time it is
     * shown a new task is launched for pendingTrackItem, and that field must be set before
     * showDialog is called.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Set while the activity is retaining its state across a configuration change.
    private boolean stateRetained;
    /**
     * Filled from the saved bundle in onRestoreInstanceState and applied then cleared in onResume,
     * so a saved scroll position is restored once and does not override later scrolling.
     */
    private Parcelable listState;
    
    // Refresh action state.
    private MenuItem refreshMenuItem;    
    /**
     * True while a refresh should be shown but the refresh menu item does not exist yet;
     * onCreateOptionsMenu applies it once the item is found. It is saved across recreation under
     * "StartProgressWhenActionReady".
     */
    private boolean refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for expandable
     * playlists, since only they go through the playlist manager's expand step.
     */
    private boolean needRefreshAction;    
    
    /**
     * Added to adapter positions in onListItemClick, onCreateContextMenu and onContextItemSelected
     * to turn a row position into a playlist index; with the value 0 the two are equal.
     */
    private int listOffset; // offset added to list positions
	/**
	 * True when the resource arrays describe a playlist that can be expanded; such a playlist is
	 * loaded, expanded and saved through the playlist manager instead of being built directly, and
	 * onStop and onRestart act only when it is set.
	 */
	private boolean playlistExpandable;

	// Used to track the status of the track info dialog.
	boolean needsTrackSelect;
	/**
	 * Restored from the saved bundle; while set, onPrepareDialog fills the track info view, and
	 * onCreate asks for a fresh playlist load with a maximum age of 0.
	 */
	boolean showingTrackInfo;
    boolean blinkOn = false;

    
    /**
     * Static, so one helper instance is shared by every instance of this activity.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * -1 means no theme chosen yet; onCreate replaces it with ActionBarHelper.getThemeId only when
	 * it is still -1.
	 */
	int themeStyle = -1;
		
    
    
    // Service state
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * serviceConnected and serviceBinding together stop onStart from binding twice: binding starts
     * only when neither is set, and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * Null until a service connection supplies it and set back to null in onDestroy; callers check
     * it or go through isPlayingPlaylist before using it.
     */
    AudioService audioService;
    /**
     * onStop unbinds the cache connection only when this flag is set, so it must be true exactly
     * while cacheServiceConnection is bound.
     */
    boolean cacheServiceBound;
    AudioCacheService cacheService;
    /**
     * Each connection object is given this activity so it can fill in the service fields when the
     * bind completes.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection14(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection18(this);
    
    // Variables for the player state.
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageView backgroundView;
    /**
     * Package-private like seekBar and statusText so the receivers and helper tasks can reach
     * them; it is looked up lazily by setCurrentTimeText because onStop and other paths may leave
     * it unset.
     */
    TextView currentTimeView;
    
    private TextView totalTimeView;
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * Holds the last text passed to setTrackTitle, even when the title view could not be found; it
     * is saved across recreation and compared with the no_track string to decide whether a stopped
     * player clears the title.
     */
    String statusText;
    
    // Variables and controls for track info dialog.
    private CacheRefreshTask13 loadTask;
    /**
     * Inflated in onCreateDialog for DIALOG_TRACK_INFO and read by onPrepareDialog and
     * onSaveInstanceState; it stays null until that dialog has been created once.
     */
    private View trackInfoView;
	String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info scroll view, saved in onSaveInstanceState and restored in
     * onCreate so the description keeps its position after rotation.
     */
    int trackInfoScrollY;

    /**
     * Saved under "GettingTrackInfo" so a recreated activity knows a fetch was in progress;
     * showTrackInfo and onDestroy clear it.
     */
    AudioItem pendingTrackItem;  // saved object while getting track info

    /**
     * Saved and restored under "LastBad7Html"; isDifferentTrack compares a URI with it. It is
     * volatile, so a value written on one thread is seen at once on others.
     */
    volatile String lastHtml;

	CacheRefreshTask13 expandTask;
	/**
	 * The running info fetch started in onPrepareDialog; showTrackInfo clears it and onDestroy
	 * cancels it with interruption.
	 */
	TrackInfoTask pendingTask;
	/**
	 * Created on first use by showToast and then reused, so quick repeated toggles replace the
	 * shown text instead of queueing one toast after another.
	 */
	private Toast toast = null;
	
	/**
	 * These flags decide which context-menu entries onCreateContextMenu adds, and
	 * onContextItemSelected checks them again before acting; shareMenuEnabled decides whether the
	 * share action stays in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

    // Playlist support
    Playlist playlist;

    // Rotation handling
    private int displayRotation = -1;
    
    // Used for Player status updates
    private final Handler handler = new Handler();
	/**
	 * Started when playback is paused and stopped on Preparing, Playing and Stopped broadcasts;
	 * its task is a ButtonBlinkTask bound to this activity.
	 */
	ProgressIndicator progressLoop = new ProgressIndicator(new ButtonBlinkTask(this));
	/**
	 * Posted on the seek bar with a 1000 ms delay by updateSeekBar whenever the service reports it
	 * is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateTask3(this);
    
    /**
     * Handler object for getting information from the AudioService.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
    	/**
    	 * The outer activity is passed in and held here, and every UI change in onReceive goes
    	 * through it.
    	 */
    	final Audio85687 audio;
    	
    	/**
    	 * Initializes a new instance of the AudioServiceReceiver class.
    	 * @param audio 
    	 */
    	public AudioServiceReceiver( Audio85687 audio )
    	{
       		this.audio = audio;
    	}
    	
    	/**
    	 * This method is called when the BroadcastReceiver is receiving an Intent broadcast. 
    	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {
    	    // The early return below drops every broadcast, error messages included, while the
    	    // service plays another playlist or no service is bound.
    	    final String action = intent.getAction();
    	    
    	    // Don't do UI updates unless playing the playlist.
    	    if (!this.audio.isPlayingPlaylist())
    	    	return;
    	    
        	if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action))        	
	        {
	        	String stateName = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
	        	// Enum.valueOf throws for a missing or unknown STATE extra, so a broadcast without
	        	// a valid state name raises out of onReceive.
	        	PlaybackState state = PlaybackState.valueOf(stateName);
	        	
	        	// Stream state has changed.  Update UI as necessary.
	        	switch (state)
	        	{
	        		// Buffering...
					case Preparing:
						// Set the track title
						if (this.audio.audioService != null)
							this.audio.setTrackTitle(this.audio.audioService.getTrackTitle());
						// Preparing counts as playing for the buttons, so the pause button shows
						// while buffering; the seek bar and current time are reset to 0:00 for the
						// new track.
						this.audio.updatePlayPauseButtons(true);
						if (this.audio.progressLoop != null)
						{
							if (this.audio.currentTimeView != null)
							{
								this.audio.progressLoop.stop();
								this.audio.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (this.audio.seekBar != null)
							this.audio.seekBar.setProgress(0);
						this.audio.setCurrentTimeText("0:00");
						break;

					// New playing state
					case Playing:
						// Update the seek bar and player controls.
						this.audio.updateSeekBar();
						// A new Playing state reloads duration, position and title through
						// updateSeekBar, which also schedules the next periodic position update.
						this.audio.updatePlayPauseButtons(true);
						if (this.audio.progressLoop != null)
						{
							if (this.audio.currentTimeView != null)
							{
								this.audio.progressLoop.stop();
								this.audio.currentTimeView.setVisibility(View.VISIBLE);	
							}
						}
						break;
						
					// Playback stopped.
					case Stopped:
						// Update the UI.
						if (this.audio.seekBar == null)
							this.audio.seekBar = (SeekBar)this.audio.findViewById(R.id.seekbar);		
						// The lookup just above refills seekBar, which onStop sets to null, so a
						// Stopped broadcast can still reset the bar.
						if (this.audio.seekBar != null)		
							this.audio.seekBar.setProgress(0);
						// After a stop the title is cleared, unless statusText is null or equal to
						// the no_track string, in which case the shown text stays.
						this.audio.setCurrentTimeText("0:00");
						this.audio.updatePlayPauseButtons(false);
						if (this.audio.progressLoop != null)
						{
							if (this.audio.currentTimeView != null)
							{
								this.audio.progressLoop.stop();
								this.audio.currentTimeView.setVisibility(View.VISIBLE);	
							}
						}
						
						// Don't clear status title if showing error message.
						if (this.audio.statusText != null && 
							!this.audio.statusText.equals(this.audio.getString(R.string.no_track)))
							this.audio.setTrackTitle("");
				
						break;
					
					// Playback paused.
	        		case Paused:
	        			// A paused player shows the play button, and the progress loop is started
	        			// so the paused state stays visible until the next state change stops it
	        			// again.
	        			this.audio.updatePlayPauseButtons(false);
	        			if (this.audio.progressLoop != null)
							this.audio.progressLoop.start();
						break;
					default:
						break;
	        	}

	        	// Call the adapter to update the currently playing icon.
	        	BaseAdapter adapter = (BaseAdapter)this.audio.getListAdapter();
	        	// notifyDataSetChanged runs after every state change, whichever case matched, so
	        	// rows redraw their playing marker.
	        	if (adapter != null)
	        		adapter.notifyDataSetChanged();
	        }
	        else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action))
	        {
	        	if (this.audio.seekBar != null)
	        	{
		        	// The position is set straight as seek bar progress, so it must be in the same
		        	// units as the duration that updateSeekBar uses as the bar's maximum.
		        	int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
		        	this.audio.seekBar.setProgress(position);
					this.audio.setCurrentTimeText(TimeFormatter.format(position));
	        	}
	        }	        
	        else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
	        	// Set the track title.
	        	String nowPlaying = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
	        	// An empty or missing text becomes the no_track string; a non-empty text is
	        	// replaced by an empty one when the service is stopped and statusText is not the
	        	// no_track string, so a stopped player does not show a stale title.
	        	if (nowPlaying == null || nowPlaying.length() == 0)
	        		nowPlaying = this.audio.getString(R.string.no_track);
	        	else
	        		if (this.audio.audioService != null && this.audio.audioService.getState() == PlaybackState.Stopped && 
	        			this.audio.statusText != null && !this.audio.statusText.equals(this.audio.getString(R.string.no_track)))
	        			nowPlaying = "";
	        	this.audio.setTrackTitle(nowPlaying);
	        }
	        else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action))
	        {
	        	// Nothing to update on a track change.
	        }
	        else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action))
	        {
	        	// set the error message in the UI.
	        	String errorMessage = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
	        	// Only a non-null message replaces the title; the next successful title update
	        	// overwrites it.
	        	if (errorMessage != null)
	        		this.audio.setTrackTitle(errorMessage);
	        }            
    	}
    }

    
    /**
     * Receiver for AudioCacheService broadcasts.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
    	final Audio85687 audio;
    	
    	public AudioCacheServiceReceiver( Audio85687 audio ) {
    		this.audio = audio;
    	}
    	
    	/**
    	 * This method is called when the BroadcastReceiver is receiving an Intent broadcast. 
    	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// The filter covers the DOWNLOADED and ALREADY_IN_CACHE actions, and both are treated
    		// alike: with AUTOPLAY set and a playlist present, the track whose URI matches
    		// FROM_URI starts playing.
    		if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && this.audio.playlist != null)
    		{
    			int index = this.audio.playlist.indexOf(intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI"));
    			// indexOf returns -1 when the downloaded URI is not in the current playlist, for
    			// example after the playlist was replaced, and then nothing plays.
    			if (index != -1)
    				this.audio.playTrack(index);
    		}
    	}
    }
    
    
    /**
     * Receiver for SetRingtoneService broadcasts.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
    	final Audio85687 audio;
    	
    	/**
    	 * Initializes a new instance of the Audio85687.SetRingtoneReceiver class.
    	 * @param audio
    	 */
    	public SetRingtoneReceiver( Audio85687 audio ) {
    		this.audio = audio;
    	}
    	
    	/**
    	 * This method is called when the BroadcastReceiver is receiving an Intent broadcast. 
    	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {
    	    final String action = intent.getAction();
        	if (!"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action))
        	{
        		"com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action);
        	}
    	}
    }

    /**
     * Handler object for getting information from the PlaylistManager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
    	final Audio85687 audio;
    	
    	/**
    	 * Initializes a new instance of the Audio85687.PlaylistManagerReceiver class.
    	 * @param audio Audio85687
    	 */
    	public PlaylistManagerReceiver( final Audio85687 audio) {
    		this.audio = audio;
    	}
    	
    	/**
    	 * This method is called when the BroadcastReceiver is receiving an Intent broadcast. 
    	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {
    	    String action = intent.getAction();
        	if ("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))        	
	        {
        		// The service is free or already plays this playlist.
        		boolean isAudioPlaying = false;
        		// Worked out before audio.playlist is replaced below, so isSamePlaylist compares
        		// the service's playlist with the old local playlist.
        		if (this.audio.audioService != null && (this.audio.audioService.getPlaylist() == null ||
        			this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist)))
        			isAudioPlaying = true;
        		
        		// Get the state of the last playlist we were working with.
        		RepeatMode repeatMode = this.audio.getRepeatMode();
        		// Both modes are read before the new playlist is installed; getRepeatMode and
        		// getPlaylistMode take the stored preferences first, so the loaded playlist takes
        		// the user's current modes rather than the saved ones.
        		PlayOrder playMode = this.audio.getPlaylistMode();

        		// Get the newly loaded playlist.
    	    	Playlist newPlaylist = Audio85687_PlaylistManager.getPlaylist();
        		// The loaded playlist is handed over through the manager's static slot rather than
        		// in the intent; a null slot leaves the current playlist and adapter untouched.
        		if (newPlaylist != null)
        		{
        			this.audio.playlist = newPlaylist;
        			this.audio.playlist.setRepeatMode(repeatMode);  // Set from preferences...
        			this.audio.playlist.setPlayOrder(playMode); 

        			// Set it as the active playlist in the AudioService.
        			this.audio.applyPlaylistToService(this.audio.playlist);

        			// Set the listAdapter.
        			this.audio.refreshListAdapter(this.audio.getListView());
        			
        			// Set the list indicators based on the new list.
                    this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
                    this.audio.updateRepeatIndicator(this.audio.getRepeatMode());

        			// Save this playlist.
        			this.audio.savePlaylist();

                    // When the service was free or already on this playlist, it is handed the new
                    // playlist again, after applyPlaylistToService above has already passed it the
                    // playlist.
                    if (isAudioPlaying)
        			{
        				this.audio.audioService.setPlaylist(this.audio.playlist);
        				this.audio.audioService.updatePlaylist();
        			}

        			// Update the UI.
        			this.audio.updateSeekBar();
        			// After a reload, a paused player gets its progress loop restarted, since no
        			// Paused broadcast will come to start it.
        			if (this.audio.audioService != null && this.audio.isPlayingPlaylist())
        			{
        				if (this.audio.audioService.getState() == PlaybackState.Paused)
        				{
        					if (this.audio.progressLoop != null)
        						this.audio.progressLoop.start();
        				}
        			}
        		}
	        }
        	else if ("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        	{
        		// A failed load falls back to expanding the playlist from the array resources.
        		this.audio.expandPlaylist();
        	}        	
      		else if ("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))        	
	        {
        		// The service is free or already plays this playlist.
            	boolean isAudioPlaying = false;
        		// Same steps as PLAYLIST_LOADED except that no save is started here, since
        		// expandPlaylist asks the manager to save after expanding.
        		if (this.audio.audioService != null && (this.audio.audioService.getPlaylist() == null ||
            		this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist)))
            	{
            		isAudioPlaying = true;
            	}    				

    			RepeatMode repeatMode = this.audio.getRepeatMode();
        		PlayOrder playMode = this.audio.getPlaylistMode();

        		// Get the newly expanded playlist.
    	    	Playlist newPlaylist = Audio85687_PlaylistManager.getPlaylist();
        		if (newPlaylist != null)
        		{
        			this.audio.playlist = newPlaylist;
        			this.audio.playlist.setRepeatMode(repeatMode);  // Set from preferences...
        			this.audio.playlist.setPlayOrder(playMode); 

        			// Set it as the active playlist in the AudioService.
        			this.audio.applyPlaylistToService(this.audio.playlist);

        			// Set the listAdapter.
        			this.audio.refreshListAdapter(this.audio.getListView());
        			
        			// Set the list indicators based on the new list.
                    this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
                    this.audio.updateRepeatIndicator(this.audio.getRepeatMode());

        			if (isAudioPlaying)
        			{
						this.audio.audioService.setPlaylist(this.audio.playlist);
						this.audio.audioService.updatePlaylist();
        			}
				}

        	// The refresh progress is hidden even when the manager returned no playlist, so the
        	// spinner never stays on after an expansion finishes.
        	this.audio.hideRefreshProgress();
        	
	        }
	        else if ("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
	        {
	        	// Nothing to do after saving.
	        }
	        else if ("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.ERROR".equals(action))
	        {
	        	String status = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
	        	if (status != null)
	        	{
		        	// valueOf throws for an unknown status name; only ERROR_EXPANDING changes the
		        	// screen, by stopping the refresh progress.
		        	PlaylistStatus updateStatus = PlaylistStatus.valueOf(status);
		        	switch (updateStatus)
		        	{
		        		// If we were expanding, hide the progress icon.
		        		case ERROR_EXPANDING:
		        			this.audio.hideRefreshProgress();
		        			break;
		        		default:
		        			break;
		        	}
	        	}
	        }            
    	}
    }


    /**
     * Builds the "listening to" text for the given track.
     */
    private String buildTitleText(AudioItem item) {
        // Builds "title (artist, album, year)" leaving out empty parts; for example title "T",
        // artist "" and album "B" give "T (B)". With no title the item's URI is used alone, and
        // the whole text is passed to the listening_to string, an empty one for a null item.
        String text;
        if (item != null)
        {
            text = item.getTitle();
            if (text != null && text.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = text + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum)
                            details = details + ", " + album;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    else if (hasAlbum)
                    {
                        details = details + album;
                        if (hasYear)
                            details = details + ", " + year;
                    }
                    else if (hasYear)
                        details = details + year;
                    text = details + ")";
                }
                // The URI is added after a title only for items that ask for it, so "T (B)"
                // becomes "T (B) " followed by the URI.
                if (item.shouldShareUri())
                {
                    if (text.length() > 0)
                        text = text + " ";
                    text = text + item.getUri();
                }
            }
            else
            {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    text = item.getUri();
                else
                    text = "";
            }
        }
        else
            text = "";
        return getString(R.string.listening_to, text);
    }


    /**
     * Sets the track at the given index as ringtone, notification or alarm sound.
     */
    private void setRingtone(int index, int type) {
        // Checks run in order: external storage mounted, a playlist present, a valid index, not a
        // live stream and, for ringtones only, isPhoneIdle; each failure shows its own toast and
        // nothing is started.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (this.playlist != null)
            {
                AudioItem item;
                if (this.playlist.isValidIndex(index))
                    item = this.playlist.getItem(index);
                else
                    item = null;
                if (item != null)
                {
                    // Because isPhoneIdle is true whenever a TelephonyManager reports any phone
                    // type, the ringtone case is refused only on devices reporting PHONE_TYPE_NONE
                    // or whose phone type is NONE.
                    if (item.getType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    else if (!isPhoneIdle() && type == android.media.RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        // The item, the playlist folder and the RingtoneManager type go to
                        // SetRingtoneService in the intent; its reply broadcasts arrive at
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }


    /**
     * Asks the playlist manager to load the saved playlist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The reply comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
        // PlaylistManagerReceiver, which then installs the playlist or expands it from resources.
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.action.LOAD", null, this, Audio85687_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85687_playlist.json");
        // onCreate and onRestart pass 24*3600*1000 = 86,400,000 ms, one day; onCreate passes 0
        // while a track info dialog was showing or being fetched.
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }


    /**
     * Sets or updates the list adapter and restores the saved list position.
     */
    private void refreshListAdapter(ListView listView) {
        if (listView != null)
        {
            // The first call creates the adapter; later calls keep it and only swap its playlist,
            // so the list keeps its scroll state.
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio85687));
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(this.playlist);
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null)
            {
                // The saved position comes from saveListPosition's private preferences: row
                // listIndex placed listTop pixels from the top, or row 0 at offset 0 when nothing
                // was saved.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // needsTrackSelect is a one-shot request to start track 0, cleared after one check
            // whether or not a track was started.
            if (this.needsTrackSelect && this.playlist != null && this.audioService != null)
            {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // && binds tighter than ||, so track 0 starts when the service is idle, or when it
                // is paused on a different playlist; a paused service on this playlist is left as
                // it is.
                if (this.audioService.isIdle() || this.audioService.isPaused() && !samePlaylist)
                    playTrack(0);
                this.needsTrackSelect = false;
            }
        }
    }


    /**
     * Stores the track info shown for a stream.
     */
    void setStreamTrackInfo(AudioItem item, TrackInfo2 info) {
        // The check against TrackInfo2.empty() compares references, so only that exact shared
        // instance counts as no stream info.
        if (info != null && info != TrackInfo2.empty())
        {
            // With a song title the info title becomes the item title, an empty line and then the
            // song title.
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0)
                this.trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            else
                this.trackInfoTitle = item.getTitle();
            // Five lines follow: online or offline from a status other than 0, current and unique
            // listeners, peak listeners, maximum listeners and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate())).toString();
        }
        else
        {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared so onPrepareDialog hides those sections for streams.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }


    /**
     * Clears the pending request and shows the track info on the UI thread.
     */
    void showTrackInfo(AudioItem item, TrackInfo2 info) {
        // The pending request is cleared before the result is posted, so onSaveInstanceState no
        // longer saves it and a recreated activity does not fetch again.
        this.pendingTask = null;
        this.pendingTrackItem = null;
        if (this.handler != null)
            this.handler.post(new AltTrackLoadedRunnable(this, item, info));
    }


    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon; a missing indicator view is ignored.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            switch (mode)
            {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }


    /**
     * The local playlist is reshuffled each time SHUFFLE is chosen; message may be null or empty,
     * and then no toast is shown.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if (this.playlist != null)
        {
            this.playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
                this.playlist.shuffle();
        }
        Playlist servicePlaylist;
        if (this.audioService != null)
            servicePlaylist = this.audioService.getPlaylist();
        else
            servicePlaylist = null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(mode);
            // The service's playlist is shuffled on its own only when it is a different instance
            // from the local one, so a shared instance is shuffled once, not twice.
            if (mode == PlayOrder.SHUFFLE && (this.playlist == null || !servicePlaylist.isSameInstance(this.playlist)))
                servicePlaylist.shuffle();
        }
        updateShuffleIndicator(mode);
        // The mode is stored under "PLAYLIST_MODE" in the same named preferences that
        // getPlaylistMode reads, so it survives restarts and overrides any mode saved with a
        // loaded playlist.
        SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the preferences synchronously, so a read straight afterwards in
                // getPlaylistMode already sees the new mode.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }


    /**
     * Shows the icon for OFF, ONE_TRACK or ALL_TRACKS; any other mode shows the repeat-off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            switch (mode)
            {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }


    /**
     * The service takes the mode through its own setRepeatMode while the local playlist is set
     * directly; the mode is then saved under "REPEAT_MODE" for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null)
            this.audioService.setRepeatMode(mode);
        if (this.playlist != null)
            this.playlist.setRepeatMode(mode);
        updateRepeatIndicator(mode);
        SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showToast(message);
    }


    /**
     * Shows the pause button while this playlist plays, the play button otherwise.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Exactly one of the two buttons is visible: pause only when playing is true and the
        // service plays this playlist, so a playing service on another playlist still shows play
        // here.
        boolean showPause = playing && isPlayingPlaylist();
        if (this.playButton == null)
            this.playButton = (ImageButton)findViewById(R.id.play);
        if (this.playButton != null)
        {
            if (showPause)
                this.playButton.setVisibility(View.GONE);
            else
                this.playButton.setVisibility(View.VISIBLE);
        }
        if (this.pauseButton == null)
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        if (this.pauseButton != null)
        {
            if (showPause)
                this.pauseButton.setVisibility(View.VISIBLE);
            else
                this.pauseButton.setVisibility(View.GONE);
        }
    }


    /**
     * True only while the cache service is bound and the file at the path it gives for a non-empty
     * URI exists on disk.
     */
    boolean isFileCached(String uri) {
        return this.cacheService != null && uri != null && uri.length() > 0 && new File(this.cacheService.getFilePath(uri)).exists();
    }


    /**
     * True for a non-null URI that differs from lastHtml; a null URI always gives false.
     */
    boolean isDifferentTrack(String uri) {
        return uri != null && !uri.equals(this.lastHtml);
    }


    /**
     * Starts playing the track at the given index.
     */
    void playTrack(int index) {
        // The local playlist moves to the index even when the service is missing; the play request
        // itself needs both a row at that index and a bound service.
        if (this.playlist != null)
            this.playlist.setCurrentIndex(index);
        if ((AudioItem)getListAdapter().getItem(index) != null && this.audioService != null)
        {
            // The service is given the local playlist before the play intent, so TRACK_INDEX
            // refers to this playlist's order.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.updatePlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the title view makes updateSeekBar fetch the new title, since it sets the
            // title only while this reference is null.
            this.trackTitleView = null;
            // When not yet connected, the same play intent also binds the service, and
            // serviceBinding keeps onStart from binding a second time.
            if (!this.serviceConnected)
            {
                this.serviceBinding = true;
                bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            }
            else
                updateSeekBar();
        }
    }


    /**
     * Hands the new playlist to the AudioService, keeping the service's current track.
     */
    private void applyPlaylistToService(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. When the service already holds
        // this.playlist itself, the index check is skipped and only the playback state is copied;
        // when the service holds an unrelated playlist, the method returns and leaves the service
        // alone.
        if (this.audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                if (!servicePlaylist.isSameInstance(this.playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;
                    // The service playlist's own index is trusted only when the new playlist's item
                    // there matches the service's current item. Otherwise the index is looked up again
                    // in the new playlist; -1 means not found.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // For example, a service at index 3 keeps 3 when the new playlist's item 3
                    // matches the service's current item; otherwise the item is searched by value
                    // and then by URI.
                    if (trackIndex == -1 || !AudioItem.isSame(newPlaylist.getItem(trackIndex), this.audioService.getCurrentItem()))
                    {
                        // Look up the service's current track in the new playlist.
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null)
                        {
                            trackIndex = newPlaylist.indexOf(item);
                            if (trackIndex == -1)
                                trackIndex = newPlaylist.indexOf(item.getUri());
                        }
                        else
                            trackIndex = -1;
                    }
                    // setCurrentIndex is only called when the index is valid, so a -1 from a
                    // failed lookup leaves the new playlist's current track unchanged.
                    if (newPlaylist.isValidIndex(trackIndex))
                        newPlaylist.setCurrentIndex(trackIndex);
                }
                // The new playlist takes the service's playback state before it replaces the
                // service's playlist.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.updatePlaylist();
        }
    }


    /**
     * Empty or null messages are ignored; one Toast object is reused with new text.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0)
        {
            if (this.toast == null)
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (this.toast != null)
            {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }


    /**
     * The cases match RingtoneManager's TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) and TYPE_ALARM
     * (4); any other type throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type)
        {
            case 1:
                name = getString(R.string.ringtone);
                break;
            case 2:
                name = getString(R.string.notification_sound);
                break;
            case 4:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }


    /**
     * The view is looked up only when the cached reference is null, and a missing view drops the
     * text.
     */
    private void setTotalTimeText(String text) {
        if (this.totalTimeView == null)
            this.totalTimeView = (TextView)findViewById(R.id.time_total);
        if (this.totalTimeView != null)
            this.totalTimeView.setText(text);
    }


    final void setCurrentTimeText(String text) {
        if (this.currentTimeView == null)
            this.currentTimeView = (TextView)findViewById(R.id.time_current);
        if (this.currentTimeView != null)
            this.currentTimeView.setText(text);
    }


    /**
     * Asks the playlist manager to expand the playlist from the array resources.
     */
    final void expandPlaylist() {
        // The application context is used for the intent, so the request is not tied to this
        // activity instance.
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio85687_PlaylistManager.class);
        // The playlist is built with the current shuffle and repeat modes and the owner class
        // name, then placed in the manager's static slot before the service is started.
        Playlist newPlaylist = new PlaylistExpander(this)
            .setName("Audio85687/playlist_513932_530702_85687")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();
        if (newPlaylist != null)
        {
            Audio85687_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85687_track_files);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85687_track_titles);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85687_track_descriptions);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85687_track_types);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85687_playlist.json");
            // Asks the manager to save after expanding, which is why the PLAYLIST_EXPANDED handler
            // starts no save of its own.
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner shown here is hidden by the PLAYLIST_EXPANDED or ERROR_EXPANDING
            // broadcast, or by onStop.
            showRefreshProgress();
        }
        else
        {
            // With no playlist built, the current playlist is shown again so the list and saved
            // position still refresh.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }


    final void setTrackTitle(String text) {
        // statusText is stored first, even when the title view is missing, so onSaveInstanceState
        // and the stop logic still see the latest text.
        this.statusText = text;
        if (this.trackTitleView == null)
            this.trackTitleView = (TextView)findViewById(R.id.track_title);
        if (this.trackTitleView != null)
            this.trackTitleView.setText(text);
    }


    /**
     * The stored preference wins; when "REPEAT_MODE" is absent the default name gives OFF. The
     * playlist and service are asked only when no preferences object is returned. A stored name
     * that is not a RepeatMode makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if (mode == null)
        {
            if (this.playlist != null)
                mode = this.playlist.getRepeatMode();
            else if (this.audioService != null)
                mode = this.audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        }
        return mode;
    }


    /**
     * Same lookup as getRepeatMode for "PLAYLIST_MODE", with SEQUENTIAL as the default when
     * nothing is stored.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (preferences != null)
            mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        if (mode == null)
        {
            if (this.playlist != null)
                mode = this.playlist.getPlayOrder();
            else if (this.audioService != null)
                mode = this.audioService.getPlayOrder();
            else
                mode = PlayOrder.SEQUENTIAL;
        }
        return mode;
    }


    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // top is the first visible row's pixel offset from the list top, 0 for an empty list, so
        // refreshListAdapter can restore the exact scroll with setSelectionFromTop.
        int top = firstChild == null ? 0 : firstChild.getTop();
        // getPreferences uses this activity's private file, kept apart from the named preferences
        // that hold the shuffle and repeat modes.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.playlist != null)
                {
                    editor.putString("playerState", this.playlist.getState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }


    /**
     * The one test for whether the service is playing this screen's playlist; it is false whenever
     * the service or the local playlist is null.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }


    // Ringtones are only offered on devices with telephony.
    private boolean isPhoneIdle() {
        // True when no TelephonyManager is returned or the phone type is anything but
        // PHONE_TYPE_NONE; it gates the ringtone menu entry and the ringtone case of setRingtone.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }


    /**
     * Text is chosen in order: the service's loaded track title, unless it is empty or the
     * no_track string, plus the URI when the item asks for it; otherwise the playlist's current
     * item through buildTitleText; if still empty, listening_to with the app title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.isTrackLoaded())
        {
            String nowPlaying = this.audioService.getTrackTitle();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, nowPlaying);
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.shouldShareUri())
            {
                if (text.length() > 0)
                    text = text + " ";
                text = text + item.getUri();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
            text = buildTitleText(this.playlist.getCurrentItem());
        // The fallback keeps the shared text from ever being empty.
        String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeStyle)) : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }


    /**
     * If the refresh item does not exist yet, only the flag is set and onCreateOptionsMenu shows
     * the spinner later; once shown, the flag is cleared so it is not applied twice.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null)
        {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
        }
        else
            this.refreshInProgress = true;
    }


    /**
     * Clears the flag as well, so a refresh cut short by onStop is not shown again when the menu
     * is rebuilt.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null)
            this.refreshMenuItem.setActionView(null);
        this.refreshInProgress = false;
    }


    /**
     * Updates the seek bar, times and buttons from the AudioService.
     */
    final void updateSeekBar() {
        // The seek bar is looked up again on every call, since onStop clears the reference.
        this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (this.seekBar != null)
        {
            // The bar is enabled and filled only while the service plays this playlist; otherwise
            // it is disabled and its values are left as they are.
            if (this.audioService != null && isPlayingPlaylist())
            {
                this.seekBar.setEnabled(true);
                if (this.audioService.isTrackLoaded())
                {
                    // The bar's maximum is the service's duration, so positions from the service
                    // and from POSITION_CHANGED broadcasts map straight onto progress.
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null)
                        setTrackTitle(this.audioService.getTrackTitle());
                    int position = this.audioService.getCurrentPosition();
                    // A position of -1 means none is known and shows as 0 and "0:00"; a duration
                    // of -1 is shown as "0:00" in the same way.
                    if (position != -1)
                    {
                        this.seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        this.seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = this.audioService.getDuration();
                    if (duration != -1)
                        setTotalTimeText(TimeFormatter.format(duration));
                    else
                        setTotalTimeText("0:00");
                    // Only a playing service schedules seekUpdater, 1000 ms later; each call adds
                    // another post.
                    if (this.audioService.isPlaying())
                        this.seekBar.postDelayed(this.seekUpdater, 1000L);
                }
                else
                    this.seekBar.setProgress(0);
                // A new listener is attached on each call so seek gestures go to the current
                // service state.
                this.seekBar.setOnSeekBarChangeListener(new AltProgressSeekListener3(this));
                updatePlayPauseButtons(this.audioService.isPlaying());
            }
            else
                this.seekBar.setEnabled(false);
        }
    }


    /**
     * The playlist is handed over through the manager's static slot before the SAVE intent, and
     * the PLAYLIST_SAVED reply needs no action.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.action.SAVE", null, this, Audio85687_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85687_playlist.json");
        Audio85687_PlaylistManager.setPlaylist(this.playlist);
        startService(intent);
    }
    
	
	/**
	 * Called when a view has been clicked.
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				// Play button.
				if (this.audioService != null)
				{
					// Set the current playlist.
					this.audioService.setPlaylist(this.playlist);
					this.audioService.updatePlaylist();
					
					// Start/resume the player.
					Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					// The play intent carries the local playlist's current index, or 0 without a
					// playlist, so play resumes at the selected row; the player type is always 0
					// here.
					serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			}
			else if (id == R.id.pause)
			{
				// Pause button.
				if (this.audioService != null)
				{
					// Pause/resume the player.
					Intent serviceIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.stop)
			{
				// Stop button.
				if (this.audioService != null)
				{
					// Stop the player.
					Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// While the service plays this playlist, previous and next go to the service;
				// otherwise only the local playlist's cursor moves and the rows are redrawn,
				// without starting playback.
				if (this.isPlayingPlaylist())
				{
					// Previous track.
					Intent serviceIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
					startService(serviceIntent);
				}
				else
				{
					if (this.playlist != null)
			        {
		        		this.playlist.previous();
		        		
		        		// Update the Adapter
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
	                     if (adapter != null)
	                    	 adapter.notifyDataSetChanged();
		        	}
		        	else
		        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (this.isPlayingPlaylist())
				{
					// Next track.
					Intent serviceIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
					startService(serviceIntent);
				}
				else
				{
					if (this.playlist != null)
			        {
		        		// next is given AdvanceReason.MANUAL, the same as a user skip, for the
		        		// local-only move.
		        		this.playlist.next(AdvanceReason.MANUAL);
		        		
		        		// Update the Adapter.
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
 		                if (adapter != null)
 		                	adapter.notifyDataSetChanged();
		        	}		        	
		        	else
		        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Toggle play order mode.
				if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				else 
					setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{				
				// Toggle repeat mode.
		        RepeatMode repeatMode = this.getRepeatMode();
		        // Each tap moves the mode one step: OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS,
		        // ALL_TRACKS to OFF, with a toast for the new mode.
		        switch (repeatMode)
		        {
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
	
    
    /**
     * Passes activity results on to the superclass.
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
   }
	    
    
    /**
     * Notifies the ad manager before going back.
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {	
		// The ad manager is notified before super, while the activity is still in place.
		AdManager.onActivitySaveInstanceState(this);
    	super.onBackPressed();
    }
    
    
    /**
     * Called when the context menu for this list item is selected.
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the row position set in onCreateContextMenu and the group id names the
        // action; listOffset is added here to turn the row into a playlist index, and an item id
        // of -1 goes straight to super.
        int index = item.getItemId();
        if (index != -1)
        {
        	// Get the selected index.
        	index += this.listOffset;
        	int type = item.getGroupId();
	        AudioItem selectedTrack;
        	switch (type)
        	{       	
	        	// Cases 1 to 3 check their enable flags again, since an item added earlier could
	        	// remain after a flag change; a disabled action is still reported as handled.
	        	case 1:		// Ringtone
	        		if (this.ringtoneEnabled)
	        			setRingtone(index, android.media.RingtoneManager.TYPE_RINGTONE);
	        		break;
	        	case 2:		// Notification ringtone
	        		if (this.notificationEnabled)
	        			setRingtone(index, android.media.RingtoneManager.TYPE_NOTIFICATION);
	        		break;
	        	case 3:		// Alarm ringtone
	        		if (this.alarmEnabled)
	        			setRingtone(index, android.media.RingtoneManager.TYPE_ALARM);
	        		break;
	        	case 4:		// Share
	        		if (this.shareEnabled)
	        		{
	            		Intent shareIntent = null;
	        			if (this.playlist != null)
	            		{
	            			selectedTrack = playlist.getItem(index);
	            			if (selectedTrack != null)
	            			{	
	                    		String broadcastText = buildTitleText(selectedTrack);

	                    		// Builds the same text as buildTitleText, and falls back to the
	                    		// app title when that text is empty.
	                    		if (broadcastText.length() == 0)
	                				broadcastText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeStyle));

	                    		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	                    		shareIntent.setType("text/plain");	
	                    		shareIntent.putExtra(Intent.EXTRA_TEXT, broadcastText);
	            			}	            			
	            			else
		        				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            		}
	            		else
	    	        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        			
	        			if (shareIntent != null)
	        				startActivity(shareIntent);
	        		}	        			
	        		break;
	        	case 6:		// Track info
	        		if (this.playlist != null)
		        	{
		        		selectedTrack = this.playlist.getItem(index);
	        			if (selectedTrack != null)
	        			{
	        				// Only the item is stored here; showing DIALOG_GETTING_TRACK_INFO
	        				// makes onPrepareDialog start the fetch.
	        				this.pendingTrackItem = selectedTrack;
	        				showDialog(DIALOG_GETTING_TRACK_INFO);
	        			}
		        	}
	    			break;
	        	case 11:	// Download and play.
	        		if (this.playlist != null)
	        		{
		        		selectedTrack = this.playlist.getItem(index);
			        	// Downloads are offered only for cacheable items that are not live
			        	// streams; with the cache service bound the call goes straight to it,
			        	// otherwise a DOWNLOAD intent with AUTOPLAY starts the service, and
			        	// AudioCacheServiceReceiver plays the track when its broadcast arrives.
			        	if (selectedTrack != null && selectedTrack.isCacheable() && !selectedTrack.getType().isLiveStream())
			        	{		        	
			        		if (this.cacheService != null)
			        			this.cacheService.download(selectedTrack.getUri(), false, true);
			        		else
			        		{
				        		Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				        		intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedTrack.getUri());
				        		intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
				        		startService(intent);
			        		}
			        	}
	        		}
	        		break;		        		
	        	case 12:	// Download.
	        		if (this.playlist != null)
	        		{
		        		selectedTrack = this.playlist.getItem(index);
			        	if (selectedTrack != null && selectedTrack.isCacheable() && !selectedTrack.getType().isLiveStream())
			        	{		        	
			        		if (this.cacheService != null)
			        			this.cacheService.download(selectedTrack.getUri(), false, false);
			        		else
			        		{
				        		Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
				        		intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", selectedTrack.getUri());
				        		intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
				        		startService(intent);
			        		}
			        	}
	        		}
	        		break;
	        	case 13:	// Cancel download.
	        		// Cancelling needs the bound cache service; without it the request is dropped.
	        		if (this.playlist != null && this.cacheService != null)
	        		{
		        		selectedTrack = this.playlist.getItem(index);
			        	if (selectedTrack != null)
					    	this.cacheService.cancelDownload(selectedTrack.getUri());
	        		}
	        		break;
	        	// Play Next and Play do the same thing and start the chosen track at once.
	        	case 14:	// Play Next
	        		playTrack(index);
					break;
	        	case 15:	// Play
	        		playTrack(index);
					break;
	        	case 16:	// Pause
	        		if (this.audioService != null && this.playlist != null)
	        		{
		        		// Pause and stop act only when the chosen row is the current track of the
		        		// playlist the service is playing; any other row is ignored.
		        		if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
		        		{
		        			this.audioService.updatePlaylist();
		        			this.audioService.setAutoResume(false);
		        			Intent serviceIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
			        		startService(serviceIntent);
		        		}
	        		}
	        		break;
	        	case 17:	// Stop
	        		if (this.audioService != null && this.playlist != null)
	        		{
		        		if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
		        		{
		        			this.audioService.updatePlaylist();
		        			this.audioService.setAutoResume(false);
		        			Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
			        		startService(serviceIntent);
		        		}
	        		}
	        		break;
	        	case 18:	// Reset position
	        		if (this.audioService != null && this.playlist != null)
	        		{
		        		boolean found = false;
		        		// For the current track the player seeks to 0 and the cached progress is
		        		// cleared too; for any other row only the cached progress is cleared,
		        		// which needs the bound cache service.
		        		if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index))
		        		{
		        			this.audioService.updatePlaylist();
		        			this.audioService.setAutoResume(false);
		        			this.audioService.seekTo(0);
		        			if (this.cacheService != null)
		        				this.cacheService.setProgress(this.playlist.getUri(index), 0);
		        			found = true;
		        		}
		        		else if (this.cacheService != null)
						{
							this.cacheService.setProgress(this.playlist.getUri(index), 0);
							found = true;
						}

		        		// Rows are redrawn only when a position was actually reset.
		        		if (found)
		        		{
		        			BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
		        			if (adapter != null)
		        				adapter.notifyDataSetChanged();
		        		}
	        		}
	        		break;
	        	// Without the bound cache service, deletion is sent as a DELETE intent to
	        	// AudioCacheService instead.
	        	case 19:	// Delete from cache
	        		if (this.playlist != null)
	        		{
		        		AudioItem audioItem = this.playlist.getItem(index);
		        		if (audioItem != null)
		        		{
		        			if (this.cacheService != null)
		        				this.cacheService.deleteCached(audioItem.getUri());
		        			else
		        			{
		        				Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
		        				intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
		        				startService(intent);
		        			}
		        		}
	        		}
	        		break;
	        		
	        	default:
					return super.onContextItemSelected(item);
        	}

        	// Every listed group is reported as handled, even when its checks let nothing happen.
        	return true;
        }
        else
        	return super.onContextItemSelected(item);
    }
    
    
    /**
     * Initialize the player screen.
     * @see android.app.ListActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
                
        // Get Controls.
        ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
        // The controls stub must be inflated before the button lookups below, or those lookups
        // find nothing and no click listeners are attached.
        if (controlsView != null)
        {
            // Set controls to stub 
            controlsView.setLayoutResource(R.layout.music_controls);
            // With -1 (View.NO_ID) the inflated layout keeps its own ids, so R.id.play and the
            // other controls can be found from the activity.
            controlsView.setInflatedId(-1);

            // Inflate stub.
            View inflated = controlsView.inflate();
            if (inflated == null)
            {
            	controlsView.setVisibility(View.GONE);
            }
            else
            {
            	TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
            	if (trackTitle != null)
            	{
	                // A colour string that cannot be parsed throws IllegalArgumentException, which
	                // is caught so the title keeps its default colour.
	                try { trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));  } catch(IllegalArgumentException ignore){}
            	}
            }
        }
        
		if (this.playButton == null)
			this.playButton	= (ImageButton)findViewById(R.id.play);
		if (this.playButton != null)
			this.playButton.setOnClickListener(this);
		if (this.pauseButton == null)
			this.pauseButton	= (ImageButton)findViewById(R.id.pause);
		if (this.pauseButton != null)
			this.pauseButton.setOnClickListener(this);
		
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);
		
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);
		
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);
				
        if (this.themeStyle == -1)
        	this.themeStyle = ActionBarHelper.getThemeId(this);

        // Set up the action bar.
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
	        ActionBarHelper.setupActionBar(bar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
	        ActionBarHelper.applyTheme(this, bar, this.themeStyle);
        }
        
        // Need to register the list view for context menu activity.
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set the blurred background.
		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);
		// Set when a track info fetch was in progress before recreation; it and showingTrackInfo
		// force a fresh playlist load with maximum age 0.
		boolean getTrackInfo = false;
		if (savedInstanceState != null)
		{
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastHtml = savedInstanceState.getString("LastBad7Html");

			this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if (this.pendingTrackItem != null)
				getTrackInfo = true;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null)
            	this.setTrackTitle(this.statusText);
            // refreshInProgress, needRefreshAction and playlistExpandable are restored so the menu
            // and spinner come back as they were even when the manager is still busy.
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction= savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
    	// The playlist manager may still be loading or expanding if the activity was recreated.

		this.needsTrackSelect = false;
		// When the manager is neither loading nor expanding, the playlist is requested again;
		// otherwise its pending reply will arrive at PlaylistManagerReceiver after onStart
		// registers it.
		if (!Audio85687_PlaylistManager.isLoadingOrExpanding(this))
    	{
        	// The expandable check reads the track types and files arrays; an expandable playlist
        	// goes through loadPlaylist, and the result arrives asynchronously.
        	this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio85687_track_types, R.array.Audio85687_track_files);
        	if (this.playlistExpandable)
        	{
        		// Load from playlist manager.
        		this.needRefreshAction = true;
        		// The maximum age is 0 while track info was showing or being fetched, otherwise
        		// one day, 24*3600*1000 = 86,400,000 ms.
        		this.loadPlaylist(this.showingTrackInfo || getTrackInfo ? 0 : 24*3600L*1000L);        		
        	}
        	else
        	{
        		// If the playlist is not expandable, simply load from the array resources.
            	this.playlist = new PlaylistExpander(this)
            		.setName("Audio85687/playlist_513932_530702_85687")
        			.loadFromResources(this, R.array.Audio85687_track_files,
        				R.array.Audio85687_track_titles, 
        				R.array.Audio85687_track_descriptions,
        				R.array.Audio85687_track_types)
        			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlayOrder(this.getPlaylistMode())
					.setRepeatMode(this.getRepeatMode())
					.setOwnerClass(this.getClass().getName())
					.build();
            		
        		// A resource-built playlist is ready at once, so the adapter is set now instead of
        		// from a broadcast.
        		this.refreshListAdapter(listView);
        	}        	
    	}
		else
		{
	    	if (savedInstanceState == null)
	        	this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio85687_track_types, R.array.Audio85687_track_files);
			// If the manager is still expanding, the spinner is turned on again so the
			// PLAYLIST_EXPANDED broadcast has something to hide.
			if (Audio85687_PlaylistManager.isExpanding(this))
				this.showRefreshProgress();		// In case the playlist was expanding during a restart.
		}

        // Volume keys on this screen change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Set the AdManager ad link.
    	LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
    	// The banner is placed in the content layout, which must exist in audio_list.
    	AdManager.showBanner(this, layout);

    	ScreenHelper.apply(this);
    	  
   	// Get the current display rotation.
		Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is stored in displayRotation when a display is available; otherwise it
		// stays -1.
		if (display != null)
			this.displayRotation = display.getRotation();
  }
    
    
    /**
     * Builds the context menu for a list item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, view, menuInfo);
    	
        // Create the context menu.
        AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	// The cast assumes the menu belongs to the list view registered in onCreate; rows outside
    	// the playlist get no entries.
    	int index = contextInfo.position + this.listOffset;
    	if (this.playlist != null && this.playlist.isValidIndex(index))
    	{
    		// Get the selected track and set the title.
    		AudioItem selectedTrack = this.playlist.getItem(index);
			if (selectedTrack != null)
			{		
				menu.setHeaderTitle(selectedTrack.getTitle());
   				// Items use the raw row position as their id, and onContextItemSelected adds
   				// listOffset to it again.
   				menu.add(6, contextInfo.position, 0, R.string.audio_context_menu_track_info);			
    		}	
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (this.ringtoneEnabled)
			{
	    		// The ringtone entry also needs isPhoneIdle, which rules out devices whose phone
	    		// type is NONE.
	    		if (isPhoneIdle())
	    		{
	    			menu.add(1, contextInfo.position, 0, R.string.audio_context_menu_ringtone);
	    		}	    		
			}
			if (this.notificationEnabled)
    			menu.add(2, contextInfo.position, 0, R.string.audio_context_menu_notification_sound);
			if (this.alarmEnabled)
    			menu.add(3, contextInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			if (this.shareEnabled)
			    menu.add(4, contextInfo.position, 0, R.string.audio_context_menu_share);
     	}
    }

    
    /**
     * Called when a dialog is being created. Place your controls in the AlertDialog.Builder and return.
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(final int id)
    {    	
    	Dialog dialog;
    	// Managed dialogs are created once per id and reused; the content is filled in
    	// onPrepareDialog each time a dialog is shown.
    	switch (id)
        {
    		case 0:
   			 	dialog = AboutDialogFactory.createAboutDialog(this);
                break;
			case DIALOG_TRACK_INFO:
    			LayoutInflater factory = LayoutInflater.from(this);
    			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
    			// onSaveInstanceState can read its scroll position.
    			this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    			AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this)
    				.setTitle(R.string.track_info_dialog_title)
    				.setView(this.trackInfoView)
    				.setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
   			        .setOnCancelListener(new DialogCancelListener6(this));

    			dialog = trackInfoBuilder.create();
    			break;
			// The progress dialog is indeterminate and its cancel listener gets the activity, so
			// cancelling can stop the pending fetch.
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));   
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new LoadCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
        }
    	
    	return dialog;
    }
    
    
	/**
	 * Initialize the contents of the Activity's standard options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Create menu.
	    MenuInflater inflater = this.getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
	    // The share provider gets a snapshot of the share intent made now, so its text reflects
	    // the track playing when the menu was built.
	    if (this.shareMenuEnabled)
		{
	    	// Set the share intent.
    		MenuItem item = menu.findItem(R.id.share);
    		if (item != null)
    		{
    			ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
    			if (actionProvider != null)
    			{
    				actionProvider.setShareHistoryFileName("share_history.xml");
    				actionProvider.setShareIntent(createShareIntent());
    			}
    		}
		}
		else
			menu.removeItem(R.id.share);
	    inflater.inflate(R.menu.default_options_menu, menu);	    
    	// The refresh item is kept only for expandable playlists; a spinner requested earlier
    	// through showRefreshProgress is applied once the item is found.
    	if (this.needRefreshAction)
    	{
        	this.refreshMenuItem = menu.findItem(R.id.refresh);
        	if (this.refreshInProgress)
        		this.showRefreshProgress();
    	}
	    else
	    {
	    	this.refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
		return super.onCreateOptionsMenu(menu);
	}
	
	
    /**
     * Cancel pending track info requests and release references.
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {    
		// Pending work is cleared after super, and cancel(true) lets the running track info task
		// be interrupted.
		AdManager.onActivityDestroyed(this);
    	super.onDestroy();
    	
    	AudioService service = this.audioService;

    	// Clear the current track info calls.
    	if (this.pendingTask != null)
    	{
    		this.pendingTask.cancel(true);
    		this.pendingTask = null;    		
    	}
    	
    	this.pendingTrackItem = null;
    	// Dropping the service and background references lets the destroyed activity be collected
    	// while the service keeps running.
    	this.audioService = null;
    	
        if (this.backgroundView != null)
        {
        	this.backgroundView.setImageDrawable(null);
        	this.backgroundView.setBackgroundDrawable(null);
            this.backgroundView = null;
        }
    }
	
	
	/**
	 * This method will be called when an item in the list is selected.
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	int index = this.listOffset + position;
    	// Negative indices are skipped; any other index goes to playTrack, which looks the row up
    	// in the adapter.
    	if (index >= 0)
    	{
       		playTrack(index);
    	}
    	super.onListItemClick(l, v, position, id);
    }

	
	/**
	 * This hook is called whenever an item in the options menu is selected.
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  	boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (this.audioService != null)
				{
					// Stop the player.
					Intent serviceIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					startService(serviceIntent);
				}

      			handled = true;				
	      		break;
			case R.id.refresh:
				// The list position is saved before expanding, so refreshListAdapter can restore
				// it once the expanded playlist arrives.
				this.saveListPosition();
				this.expandPlaylist();
	      		handled = true;					
				break;
			case R.id.share:
				startActivity(createShareIntent());
	      		handled = true;					
				break;
			
	        // The shuffle items leave handled false, so ActionBarHelper and super still see them
	        // after the mode changes.
	        case R.id.shuffle_mode_on:
	            this.setPlaylistMode(PlayOrder.SHUFFLE, null);
	            break;        
	        case R.id.shuffle_mode_off:
	            this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
	            break;
	            
	        case R.id.repeat_mode_off:
	        	// Repeat items need a playlist; without one the selection is passed on to the
	        	// helpers.
	        	if (this.playlist != null)
	        	{
		            this.setRepeatMode(RepeatMode.OFF, null);
		      		handled = true;					
	        	}
	            break;
	        case R.id.repeat_mode_single:
	        	if (this.playlist != null)
	        	{
		            this.setRepeatMode(RepeatMode.ONE_TRACK, null);
		      		handled = true;					
	        	}
	            break;
	        case R.id.repeat_mode_all:
	        	if (this.playlist != null)
	        	{
		            this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
		      		handled = true;					
	        	}
	            break;
	            
	        case R.id.goto_current_track:
	            // The current track is always reported as unavailable.
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	      		handled = true;	
	        	break;
	        default:
	        	break;
		}

		// The item counts as handled when this switch, ActionBarHelper or the superclass handles
		// it.
		if (handled || 
			ActionBarHelper.handleOptionsItem(this, item) ||
			super.onOptionsItemSelected(item))
			return true;
		else		
			return false;
	}

	
    /**
     * Saves the list view position before the activity is paused.
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
		AdManager.onActivityPaused(this);
    	super.onPause();
    	
    	// Save the list view position.
    	this.saveListPosition();
    	// Cleared on every pause and set again by onRetainNonConfigurationInstance when a
    	// configuration change follows.
    	this.stateRetained = false;
    }


	/**
	 * Called to prepare a dialog to be shown.  The dialog is used to show track information.
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO)
		{
	       // The info view is filled only when the track info is flagged as showing and the view
	       // exists; otherwise the dialog keeps its previous content.
	       if (this.showingTrackInfo && this.trackInfoView != null)
	       {
		       TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
		       if (titleText != null)
		       {
			       	// An empty or missing title shows the track_has_no_title text instead.
			       	if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
			       		titleText.setText(this.trackInfoTitle);
			       	else
			       		titleText.setText(getString(R.string.track_has_no_title));
		       }
		       
		       // Show artist if available.
	           View heading = this.trackInfoView.findViewById(R.id.artist_heading);
	           View line = this.trackInfoView.findViewById(R.id.artist_line);
	           TextView info = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
	           
	           // Each section, artist, album, year, stream and description, shows its heading,
	           // divider and text only for a non-empty value and hides all three otherwise.
	           if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0)
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.VISIBLE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.VISIBLE);		        	   	 
	        	   if (info != null)
	        	   {
	        		   info.setText(this.trackInfoArtist);
	        		   info.setVisibility(View.VISIBLE);		        	   	 
	        	   }
	           }
	           else
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.GONE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.GONE);		        	   	 
	        	   if (info != null)
	        		   info.setVisibility(View.GONE);
	           }
	           
	           // Show album if available.
	           heading = this.trackInfoView.findViewById(R.id.album_heading);
	           line = this.trackInfoView.findViewById(R.id.album_line);
	           info = (TextView)this.trackInfoView.findViewById(R.id.album_text);
	           if (this.trackInfoAlbum!= null && this.trackInfoAlbum.length() > 0)
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.VISIBLE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.VISIBLE);		        	   	 
	        	   if (info != null)
	        	   {
	        		   info.setText(this.trackInfoAlbum);
	        		   info.setVisibility(View.VISIBLE);		        	   	 
	        	   }
	           }
	           else
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.GONE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.GONE);		        	   	 
	        	   if (info != null)
	        		   info.setVisibility(View.GONE);
	           }
	           	           
	           // Show year if available.
	           heading = this.trackInfoView.findViewById(R.id.year_heading);
	           line = this.trackInfoView.findViewById(R.id.year_line);
	           info = (TextView)this.trackInfoView.findViewById(R.id.year_text);
	           if (this.trackInfoYear != null && this.trackInfoYear.length() > 0)
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.VISIBLE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.VISIBLE);		        	   	 
	        	   if (info != null)
	        	   {
	        		   info.setText(this.trackInfoYear);
	        		   info.setVisibility(View.VISIBLE);		        	   	 
	        	   }
	           }
	           else
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.GONE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.GONE);		        	   	 
	        	   if (info != null)
	        		   info.setVisibility(View.GONE);
	           }
	           
	           // Shoutcast station.
	           heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
	           line = this.trackInfoView.findViewById(R.id.shoutcast_line);
	           info = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
	           if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0)
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.VISIBLE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.VISIBLE);		        	   	 
	        	   if (info != null)
	        	   {
	        		   info.setText(this.trackInfoShoutcast);
	        		   info.setVisibility(View.VISIBLE);		        	   	 
	        	   }
	           }
	           else
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.GONE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.GONE);		        	   	 
	        	   if (info != null)
	        		   info.setVisibility(View.GONE);
	           }
	           
	           // Show description if available.
	           heading = this.trackInfoView.findViewById(R.id.description_heading);
	           line = this.trackInfoView.findViewById(R.id.description_line);
	           info = (TextView)this.trackInfoView.findViewById(R.id.description_text);
	           if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0)
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.VISIBLE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.VISIBLE);		        	   	 
	        	   if (info != null)
	        	   {
	        		   info.setText(this.trackInfoDescription);
	        		   info.setVisibility(View.VISIBLE);		
	        		   
	        		   // The scroll position is restored in a posted task so it runs after the
	        		   // dialog content is laid out; setting it at once could act on a view with
	        		   // no height yet.
	        		   final ScrollView scrollView= (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
	        	       if (scrollView != null)
	        	       {
	        	    	   scrollView.post(new ScrollToPositionTask4(this, scrollView));
	        	       }	        		   	 
	        	   }
	           }
	           else
	           {
	        	   if (heading != null)
	        		   heading.setVisibility(View.GONE);		        	   	 
	        	   if (line != null)
	        		   line.setVisibility(View.GONE);		        	   	 
	        	   if (info != null)
	        		   info.setVisibility(View.GONE);
	           }
	       }
		}
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
			AudioItem item = this.pendingTrackItem;
			if (item != null)
			{
				// Live streams are fetched only when their URI differs from lastHtml; otherwise
				// empty stream info is shown at once without a network call.
				if (item.getType().isLiveStream())			
				{
					// Live stream.  Get the stream info.
					if (this.isDifferentTrack(item.getUri()))
					{
            			this.pendingTrackItem = item;
	        			// The callback is given the item so the result can be matched to it; the
	        			// task is stored in pendingTask so onDestroy can cancel it.
	        			TrackLoadListener3 callback = new TrackLoadListener3(this, item);
	        			MetadataFetchTask task = new MetadataFetchTask(callback);
	        			this.pendingTask = task;
	        	        task.execute(item.getUri());
					}
					else
						this.showTrackInfo(item, TrackInfo2.empty());
				}
				else 
				{
					// Get the info.
					this.pendingTrackItem = item;
					// Other items get a TrackInfoCallback11 and either read an asset through a
					// file descriptor or fetch info by URI.
					TrackInfoCallback11 callback = new TrackInfoCallback11(this, item);					
					if (item.isAsset())
					{
						// asset
						AssetInfoTask task= new AssetInfoTask(callback);
						this.pendingTask = task;
						try
						{
							String fileName= item.getUri();
							String assetsPath = this.playlist != null ? this.playlist.getFolder() : null;
							// The playlist folder prefixes asset names; for example folder "audio"
							// and URI "a.mp3" open "audio/a.mp3", while a null or empty folder
							// opens the URI as is.
							if (assetsPath != null && !"".equals(assetsPath))
								fileName= assetsPath +"/" + fileName;
							AssetFileDescriptor descriptor = this.getAssets().openFd(fileName);
							task.execute(descriptor);
						}
						catch (IOException ex)
						{
							ex.printStackTrace();
							// When the asset cannot be opened, the pending state is cleared and a
							// ShowTrackInfoTask3 for the item is posted to the main thread.
							this.pendingTask = null;
							this.pendingTrackItem = null;
				
							if (handler != null)
								handler.post(new ShowTrackInfoTask3(this, item));
						}
					}
					else
					{
						NetworkInfoTask task = new NetworkInfoTask(callback);
						this.pendingTask = task;
						task.execute(item.getUri());
					}					
				}
			}
			else
			{
				// With no pending item, for example when the dialog is shown again after the
				// request was cleared, a ShowLoadErrorTask is posted.
				if (handler != null)
					handler.post(new ShowLoadErrorTask(this));
			}
		}
	}
	
	
	/**
	 * Prepare the Screen's standard options menu to be displayed.  This is
	 * called right before the menu is shown, every time it is shown.  You
	 * can use this method to efficiently enable/disable items or otherwise
	 * dynamically modify the contents.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{	
	    // Check the shuffle mode.	    
	    MenuItem subMenuItem =  menu.findItem(R.id.shuffle_mode);
        if (subMenuItem != null)
        {
	        SubMenu subMenu = subMenuItem.getSubMenu();        
	        if (subMenu != null)
	        {
	        	// Runs each time the menu is shown, so the checked items follow the stored modes;
	        	// any mode other than SEQUENTIAL checks shuffle-on.
	        	PlayOrder mode = this.getPlaylistMode();
	        	MenuItem item = subMenu.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
	        	if (item != null)
	        		item.setChecked(true);
	        }
        }
		
	    // Check the repeat mode.	    
	    subMenuItem =  menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null)
        {
	        SubMenu subMenu = subMenuItem.getSubMenu();        
	        if (subMenu != null)
	        {
	        	// Any other repeat mode checks repeat-off, matching updateRepeatIndicator.
	        	int mode = -1;	        		
	        	RepeatMode repeatMode = this.getRepeatMode();
		        switch (repeatMode)
		        {
		        	case OFF:
		        		mode = R.id.repeat_mode_off;
		        		break;
		        	case ONE_TRACK:
		        		mode = R.id.repeat_mode_single;
		        		break;
		        	case ALL_TRACKS:
		        		mode = R.id.repeat_mode_all;
		        		break;
		        	default:
		        		mode = R.id.repeat_mode_off;
		        		break;		
		        }

	        	MenuItem item = subMenu.findItem(mode);
	        	if (item != null)
	        		item.setChecked(true);
	        }
        }	    

        return super.onPrepareOptionsMenu(menu);
    }

	
    /**
     * Reloads or expands the playlist if the playlist manager finished while stopped.
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	
    	// While stopped, no receivers were registered, so manager results that finished then are
    	// picked up here from its status: an expanded playlist is expanded again and a saved one
    	// is loaded with a one-day maximum age.
    	if (this.playlistExpandable)
		{
    		PlaylistStatus status = Audio85687_PlaylistManager.getStatus(this);
    		if (status == PlaylistStatus.EXPANDED)
    		{
    			// Playlist was expanded while we were stopped.
    			this.expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED)
    		{
    			// Playlist was saved while we were stopped.
    			this.loadPlaylist(24*3600L*1000L);
    		}
		}
    }


    /**
     * restore the last list selection and scroll offset
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it once the list is ready.
		this.listState = savedInstanceState.getParcelable("listState");
    }

    
    /**
     * restore the last list selection and scroll offset
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The state is applied once and then dropped, so later resumes keep the user's scrolling.
        if (this.listState != null)
        {
	        getListView().onRestoreInstanceState(listState);
	        this.listState = null;
        }
		AdManager.onActivityResumed(this);
    }
    

    /**
     * Marks the state as retained across a configuration change.
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// The flag marks the activity as being recreated for a configuration change; onPause
    	// clears it.
    	this.stateRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
    
    
    /**
     * Save the state of the user interface for screen rotates and restores
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
	@Override
	public void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list view position.
        this.listState = this.getListView().onSaveInstanceState();
		// The list state is also kept in the field, where onResume would apply it again if the
		// activity resumes without being recreated.
		outState.putParcelable("listState", this.listState);
		
        // Save the pending track item so that we can retry the
        // getTrackInfo command.
        if (this.pendingTrackItem != null)
        	outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);

        // Restored in onCreate under the same key, so the live-stream check in onPrepareDialog
        // keeps working after rotation.
        outState.putString("LastBad7Html", this.lastHtml);
        
    	// Saved state when show the track info box.
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read only while track info shows and its view exists; otherwise
		// nothing is written and onCreate falls back to 0.
		if (this.showingTrackInfo) 
        {
            if (this.trackInfoView != null)
            {
				final View scrollView= this.trackInfoView.findViewById(R.id.scrollview);
	            if (scrollView != null)
	            {
	               this.trackInfoScrollY = scrollView.getScrollY();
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
		
		// Saved so a spinner that could not be shown yet, or that was showing, is restored after
		// recreation.
		outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		
		// Status text.
		outState.putString("StatusText", this.statusText);
	}
    
    
    /**
     * Binds to the audio service and registers the broadcast receivers.
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        // Theme and player type are refreshed from preferences on each start, since they may have
        // changed while the screen was stopped.
        AdManager.onActivityStarted(this);

        // Set the color scheme.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeStyle);

		// Set the streamType based on the saved preference.
        this.streamType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service.
        if (!this.serviceConnected && !this.serviceBinding)
        {
        	// serviceBinding is set before bindService so a second onStart or playTrack during the
        	// bind does not bind again.
        	this.serviceBinding = true;
        	Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
        	intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
        	this.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on each start; onStop unbinds it only when cacheServiceBound
        // was set by its connection.
        this.bindService(new Intent(this, AudioCacheService.class), this.cacheServiceConnection, BIND_AUTO_CREATE);

        // Create a broadcast receivers for Audio, SetRingtone and PlaylistManager events.
        if (this.audioServiceReceiver == null)
        {
	        // Receivers are created only when null; onStop unregisters them and sets them to null,
	        // so each start registers a fresh set.
	        IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
	        filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");	        
	        filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
	        filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
	        filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        this.audioServiceReceiver = new AudioServiceReceiver(this);
	        // The audio receiver listens for state, now-playing text, position, track and error
	        // broadcasts, all in the default category.
	        if (this.audioServiceReceiver != null )
	        	this.registerReceiver(this.audioServiceReceiver, filter);
        }
        
        if (this.ringtoneReceiver == null)
        {
	        IntentFilter ringtoneFilter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
	        ringtoneFilter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
	        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        this.ringtoneReceiver = new SetRingtoneReceiver(this);
	        if (this.ringtoneReceiver!= null )
	        	this.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
        }  

        // The cache receiver hears DOWNLOADED and ALREADY_IN_CACHE, the two cases that can trigger
        // autoplay.
        if (this.cacheReceiver == null)
        {
	        IntentFilter cacheFilter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
	        cacheFilter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
	        cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        this.cacheReceiver = new AudioCacheServiceReceiver(this);
	        this.registerReceiver(this.cacheReceiver, cacheFilter);
        }

        // Playlist manager replies for load, not loaded, save, expand and error all go to one
        // receiver, which tells them apart by action.
        if (this.playlistReceiver == null)
        {
	        IntentFilter playlistFilter = new IntentFilter("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        playlistFilter.addAction("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        playlistFilter.addAction("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        playlistFilter.addAction("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        playlistFilter.addAction("com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.ERROR");
	        playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        this.playlistReceiver = new PlaylistManagerReceiver(this);
	        if (this.playlistReceiver!= null )
	        	this.registerReceiver(this.playlistReceiver, playlistFilter);
        }            
    
    	// Called before the service bind completes, so on a cold start the seek bar is usually
    	// disabled until broadcasts arrive.
    	updateSeekBar();
    }


    /**
     * Saves the playlist if needed, cancels pending work, unbinds from the AudioService
     * and unregisters the receivers.
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // The playlist is saved only when it is expandable and the manager is idle, so a save
        // never overlaps a load, a save or an expansion.
        super.onStop();

		// Save the playlist.
	    if (this.playlistExpandable && !Audio85687_PlaylistManager.isLoadingOrExpanding(this) && !Audio85687_PlaylistManager.isSavingOrExpanding(this))
	    	this.savePlaylist();

        // Cancel any pending load.
        if (this.loadTask != null)
        {
        	// The load task is cancelled with interruption and the reference dropped.
        	this.loadTask.cancel(true);
        	this.loadTask = null;
        }

        // Unbind from the service.
        if (this.serviceConnected)
        {        	
        	// Both binding flags are reset together, so the next onStart binds again.
        	this.unbindService(this.serviceConnection);
    		this.serviceConnected = false;        	
            this.serviceBinding = false;
		}
        if (this.cacheServiceBound)
        {
        	this.unbindService(this.cacheServiceConnection);
        	this.cacheServiceBound = false;
        }
		
		// Clear any broadcast receivers.
        if (this.audioServiceReceiver != null)
        {
        	// Each receiver is unregistered and set to null so onStart registers it anew;
        	// broadcasts sent while stopped are not received.
        	this.unregisterReceiver(this.audioServiceReceiver);
        	this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver!= null)
        {
        	this.unregisterReceiver(this.ringtoneReceiver);
        	this.ringtoneReceiver = null;
        }
        if (this.cacheReceiver != null)
        {
        	this.unregisterReceiver(this.cacheReceiver);
        	this.cacheReceiver = null;
        }
        if (this.playlistReceiver!= null)
        {
        	this.unregisterReceiver(this.playlistReceiver);
        	this.playlistReceiver = null;
        }
        
        // Release view references.
        this.trackTitleView = null;
        // The view references are dropped so the lazy lookups find the views again after the next
        // start.
        this.seekBar = null;
        // The spinner is hidden and its pending flag cleared; onRestart checks the manager's
        // status to pick up any expansion that finished while stopped.
        this.hideRefreshProgress();
        
		AdManager.onActivityStopped(this);

    }


    @Override
    protected void onUserLeaveHint() {
    	AudioService service = this.audioService;
    }
    
}
