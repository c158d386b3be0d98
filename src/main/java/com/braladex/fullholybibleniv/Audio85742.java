/*
 * Activity that lists audio tracks described by resource arrays and controls their playback
 * through a bound audio service and a bound cache service. The playlist is either built at once
 * from the resources or, when expandable, obtained from a playlist manager service that loads,
 * expands and saves it as a JSON file and reports back through broadcasts. onStart binds both
 * services and registers four receivers that push player, cache, ringtone and playlist events into
 * the package-visible fields; onStop saves, unbinds and unregisters them. Shuffle and repeat modes
 * are kept in shared preferences and copied into both this list and the service's list. A long
 * press opens a per-track menu for ringtones, sharing, track info and cache actions.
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

/**
 * Shows a list of audio files and lets the user play them.
 */
public class Audio85742 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance of this activity; it only decides whether the action bar shows
     * home-as-up.
     */
    static private HomeUpHelper homeUpHelper = new HomeUpHelper();
    static private boolean enabled = true;

    /**
     * -1 means not yet resolved; onCreate fills it once from ActivityHelper so a value already set
     * is kept.
     */
    int themeIndex = -1;
    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType sourceType = PlayerType.STREAM;

    /**
     * List shown on screen; the playlist receiver replaces it after a load or expansion, and
     * isPlayingPlaylist compares it with the service's list to decide whether player broadcasts
     * apply here.
     */
    Playlist playlist;
    PlaylistPresenter presenter;
    private Toast toast = null;
    /**
     * onDestroy clears it; every command sent to the service checks it first and does nothing when
     * it is null.
     */
    AudioService audioService;
    /**
     * When null, the download and delete actions fall back to starting AudioCacheService with an
     * intent instead of calling it directly.
     */
    AudioCacheService cacheService;
    // True while cacheConnection holds the cache service bound
    boolean serviceReady;
    /**
     * bound and bindRequested together stop onStart from binding twice while a bind is still
     * pending; onStop clears both after unbinding.
     */
    boolean bound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the context menu entries and their handlers; all start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * True when the resource arrays describe an expandable list. Then the list comes from the
     * manager service, is saved in onStop and is refreshed in onRestart. Kept across recreation in
     * the saved state.
     */
    private boolean playlistExpandable;
    private boolean showShareAction = true;
    
    private Audio85742$AudioServiceReceiver audioServiceReceiver;
    private Audio85742$SetRingtoneReceiver ringtoneReceiver;
    private Audio85742$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio85742$AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * When true, the next updateTrackList may start track 0; onCreate clears it.
     */
    boolean initialLoad;

    /**
     * Created with the activity, so the runnables posted through it run on the activity's thread.
     */
    final private Handler handler = new Handler();
    
    /**
     * Cancelled and cleared in onStop.
     */
    private Audio85742CacheRefreshTask refreshTask;
    
    // List state saved with the instance state and restored in onResume().
    private Parcelable listState;
    /**
     * Display rotation read at the end of onCreate; stays -1 when no default display is returned.
     */
    private int rotation = -1;

    /**
     * Started when the player pauses and stopped when it plays, prepares or stops.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new ProgressBlinkRunnable2(this));
    // Blink phase of the current time, flipped by ProgressBlinkRunnable2
    boolean blinkOn = false;
    private boolean retainingInstance;
    /**
     * Last text passed to setTrackTitle; saved as StatusText and compared with the "no track"
     * string by the service receiver.
     */
    String statusText;
    /**
     * Cached by setCurrentTime on first lookup; the service receiver also tests it before changing
     * visibility.
     */
    TextView currentTimeView;
    /**
     * updateSeekBar looks it up again on every call and onStop drops it; the receivers skip it or
     * look it up when it is null.
     */
    SeekBar seekBar;
    /**
     * Offset added to every list position before it is used as a playlist index; menu item ids
     * carry the raw list position, so the offset is applied again on selection.
     */
    private int listOffset;
    /**
     * Cached by setTotalTime on first lookup.
     */
    private TextView totalTimeView;
    private TextView titleView;
    /**
     * Non-null only when needRefreshAction was set as the menu was created; the spinner is shown
     * as its action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made while refreshMenuItem did not exist yet; saved across
     * recreation.
     */
    private boolean progressPending;
    /**
     * Decides whether the refresh item stays in the options menu; set whenever the list is
     * expandable.
     */
    private boolean needRefreshAction;
    private ImageView indicatorView;
    /**
     * updatePlayButtons keeps exactly one of the two visible.
     */
    private ImageButton playButton, pauseButton;

    // Task that fetches the information shown in the track info dialog.
    /*package*/ TrackInfoTask trackInfoTask;
    /**
     * Track whose info is being fetched. A non-null value means a lookup is pending;
     * onSaveInstanceState saves it and onCreate then forces a fresh playlist load.
     */
    AudioItem trackInfoItem;
    /*package*/ volatile String lastHtml;

    /**
     * Dialog ids for showDialog; DIALOG_GETTING_TRACK_NAME shows a spinner while metadata loads,
     * then DIALOG_TRACK_INFO shows the result.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_NAME = 3;
    /**
     * Content of the track info dialog, inflated once in onCreateDialog.
     */
    private View trackInfoView;
    /**
     * onPrepareDialog fills the info dialog only while this is set; it is saved across recreation.
     */
    boolean showingTrackInfo;
    /**
     * Dialog texts set by setTrackInfo and saved across recreation, so a recreated dialog shows
     * the same values.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last scroll offset of the info dialog; restored with a default of 0.
     */
    int trackInfoScrollY;
    private static final int DIALOG_ABOUT = 0;

    private ServiceConnection playbackConnection = new PlaybackServiceConnection22(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection25(this);

    /**
     * updateSeekBar posts it one second later while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable22(this);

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
     * Handles the transport buttons and the shuffle and repeat indicator boxes; every service
     * command is sent as an explicit intent to the bound service's own class.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this list and refreshed before the play intent, so
                    // TRACK_INDEX refers to this list and not to whatever the service played
                    // before.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    // User selected a new track. Start playing it.
                    Intent audioIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());

                    // With no playlist the service is told to play index 0.
                    int trackIndex = 0;
                    // Example: current index 3 sends TRACK_INDEX 3; with no list at all, index 0
                    // is sent.
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    audioIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", trackIndex);
                    audioIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
                    startService(audioIntent);
                }
            } else if (id == R.id.pause) {
                // Pause and stop go to the service whatever list it plays; unlike previous and
                // next, they do not check isPlayingPlaylist.
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent audioIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(audioIntent);
                }
            } else if (id == R.id.prev) {
                // If the playlist is currently playing, the service handles next, previous, etc.
                // Otherwise, just tell the playlist to go to the previous track.
                if (isPlayingPlaylist()) {
                    // isPlayingPlaylist is true only with a non-null service, so audioService can
                    // be dereferenced here.
                    Intent audioIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    // Only the local list moves and nothing is played; the adapter is redrawn to
                    // show the new current row.
                    playlist.previous();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // If the playlist is currently playing, the service handles next, previous, etc.
                // Otherwise, just tell the playlist to go to the next track.
                if (isPlayingPlaylist()) {
                    Intent audioIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(audioIntent);
                } else if (playlist != null) {
                    // MANUAL marks a user step, as opposed to an automatic advance at the end of a
                    // track.
                    playlist.next(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between just two states; any order other than SEQUENTIAL is
                // switched back to SEQUENTIAL.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF -> ONE_TRACK -> ALL_TRACKS -> OFF on each tap.
                final RepeatMode mode = getRepeatMode();
                // Example: from ONE_TRACK a tap sets ALL_TRACKS and shows the "repeating all
                // songs" toast; an unknown mode is left unchanged.
                switch (mode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));                      
                        break;
                    }

                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }

                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Context menu entries are told apart by group id, and their item id is the list position, so
     * listOffset is added here to get the playlist index. Group ids not handled go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        boolean retval = true;
              
        // onCreateContextMenu adds groups 1, 2, 3, 4 and 6; the remaining group ids are also
        // handled here.
        final int position = item.getItemId();
        // An item id of -1 carries no list position and goes straight to the superclass.
        if (position != -1) {
            // Example: listOffset 0 and row 3 give playlist index 3.
            final int adjustedPosition = listOffset + position;
            switch (item.getGroupId()) {
                case 1:
                    // Each flag is checked again, so a disabled action does nothing even when its
                    // item is selected.
                    if (ringtoneEnabled) {
                        setRingtone(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
    
                case 2:
                    if (notificationEnabled) {
                        setRingtone(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
    
                case 3:
                    if (alarmEnabled) {
                        setRingtone(adjustedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                    
                case 4:
                        if (shareEnabled) {
                            Intent shareIntent = null;
                            if (playlist != null) {
                                final AudioItem track = playlist.getItem(adjustedPosition);
                                if (track != null) {
                                    // The text is built from the chosen row, not from the playing
                                    // track as the action bar share uses.
                                    final String combinedTitle = buildTrackLabel(track);
                                    // Falls back to a "listening to" line with the display name
                                    // when the built label is empty.
                                    final String nowPlaying = (combinedTitle.length() == 0) ?
                                            getString(R.string.listening_to, 
                                                    ActionBarHelper.getAppTitle(this, themeIndex)):
                                            combinedTitle;
                                    Intent playIntent = new Intent(Intent.ACTION_SEND);
                                    playIntent.setType("text/plain");
                                    playIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                                    shareIntent = playIntent;
                                } else {
                                    Toast.makeText(Audio85742.this, R.string.error_could_not_get_selected_item,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(Audio85742.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            }
                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }                   
                        break;
    
                // Only records the track and opens the progress dialog; the metadata lookup itself
                // starts in onPrepareDialog.
                case 6: {
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(adjustedPosition);
                        if (track != null) {
                            trackInfoItem = track;
                            showDialog(DIALOG_GETTING_TRACK_NAME);
                        }
                    }
                    break;
                }
    
                case 11: {
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(adjustedPosition);
                        if (track != null) {
                            // Live streams and non-cacheable tracks are skipped silently.
                            if (track.isCacheable() && !track.getType().isLiveStream())  {
                                // Download the track and play it afterwards.
                                if (cacheService != null) {
                                    // The third argument differs between this case and case 12 in
                                    // the same way as the AUTOPLAY extra of the intent fallback:
                                    // true here, false there.
                                    cacheService.download(track.getUri(), false, true);
                                } else {
                                    // Without a bound cache service the download is requested by
                                    // intent; with AUTOPLAY true, the cache receiver plays the
                                    // track once it reports the URI, provided the URI is still in
                                    // the list.
                                    Intent downloadIntent = new Intent(
                                            "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", track.getUri());
                                    downloadIntent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                }
    
                case 12: {
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(adjustedPosition);
                        if (track != null) {
                            if (track.isCacheable() && !track.getType().isLiveStream())  {
                                // Download the track without playing it.
                                if (cacheService != null) {
                                    cacheService.download(track.getUri(), false, false);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", track.getUri());
                                    downloadIntent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                }
                
                case 13: {
                    // Cancelling needs the bound cache service; unlike download and delete, there
                    // is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        final AudioItem track = playlist.getItem(adjustedPosition);
                        if (track != null) {
                            cacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                }
                
                case 14: {
                    // Groups 14 and 15 both play the chosen row through playTrack.
                    playTrack(adjustedPosition);
                    break;
                }
    
                case 15: {
                    playTrack(adjustedPosition);
                    break;
                }
    
                case 16: {
                    if (audioService != null && playlist != null) {
                        // Acts only when this list is the one the service plays and the chosen row
                        // is its current track; any other row is ignored.
                        boolean firstPart = ((playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                (playlist.isCurrentIndex(adjustedPosition)));
    
                        if (firstPart) {
                            audioService.updatePlaylist();
                            // Auto-resume is switched off first so that the paused track does not
                            // start again on its own.
                            audioService.setAutoResume(false);
    
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                }
                
                case 17: {
                        if (audioService != null && playlist != null) {
                            boolean firstPart = ((playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                    (playlist.isCurrentIndex(adjustedPosition)));
    
                            if (firstPart) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
    
                                Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                        this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                        break;
                    }
                    
                // Resets the saved start position to 0. The service position is reset only when
                // this row is the service's current track; the cache position is reset whenever
                // the cache service is bound.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean firstPart = ((playlist.isSamePlaylist(audioService.getPlaylist())) &&
                                (playlist.isCurrentIndex(adjustedPosition)));
    
                        if (firstPart) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            // The cache service, when bound, also stores 0 for this URI, so both
                            // places agree on the start position.
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(
                                        adjustedPosition),0);
                            }
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(
                                    adjustedPosition), 0);
                            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case 19: {
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(adjustedPosition);
                        if (track != null) {
                            if (cacheService != null) {
                                // Deletes through the bound cache service, or else through a
                                // DELETE intent carrying the URI.
                                cacheService.deleteCached(track.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", track.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }
    
                default: {
                    retval = super.onContextItemSelected(item);                 
                }
            }
        } else {
            retval = super.onContextItemSelected(item);
        }
        
        return retval;
    }

    /**
     * Order matters: the control views are inflated before listeners are attached, and saved state
     * is read before the playlist load decides on its cache age.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The control bar is a ViewStub that is filled with music_controls at this point.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 leaves the inflated layout's own ids in place, so the
            // findViewById calls below can still find the buttons inside it.
            stub.setInflatedId(-1);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // The title is set to a fixed grey; if the colour cannot be parsed, the
                        // layout's colour is kept.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }

        // Play and pause are cached in fields because updatePlayButtons switches them; prev, next
        // and the indicator boxes are only wired to onClick.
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

        final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        final View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    homeUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar,
                    themeIndex);
        }

        final ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(
                    2134061875);
        }

        // Set when a track info lookup was in progress before recreation; it forces a fresh
        // playlist load (max age 0) further down.
        boolean createdFromTrackInfo = false;
        if (savedInstanceState != null) {
            // Reads back the keys written by onSaveInstanceState, so the info dialog and title
            // survive recreation.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                createdFromTrackInfo = true;
            }
            
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle writes statusText again with the same value and puts the text on
                // screen.
                setTrackTitle(statusText);
            }
            
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
       }

        // Cleared here, so updateTrackList does not autoplay from a load started by onCreate.
        initialLoad = false;
        // When the manager is idle, this instance decides how the list is obtained; otherwise it
        // waits for the running job's broadcasts.
        if (!Audio85742_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio85742_track_types, R.array.Audio85742_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Maximum age of the cached playlist file: 0 forces a reload, 86400000 ms is 24
                // hours, used on an ordinary start.
                long maxAgeMillis = 0;
                if (!showingTrackInfo && !createdFromTrackInfo) {
                    maxAgeMillis = 86400000L;
                }
                startPlaylistManager(maxAgeMillis);
            } else {
                // A list that is not expandable is built at once from the four resource arrays
                // with the stored modes and shown without any service round trip.
                playlist = new PlaylistExpander(this).setName(
                        "Audio85742/playlist_513932_530702_85742").loadFromResources(
                                this, R.array.Audio85742_track_files,
                                R.array.Audio85742_track_titles,
                                R.array.Audio85742_track_descriptions,
                                R.array.Audio85742_track_types).setLoadMode(
                                        PlaylistLoadMode.AUTOMATIC).setPlayOrder(
                                                getPlaylistMode()).setRepeatMode(
                                                        getRepeatMode()).setOwnerClass(
                                                                getClass().getName()).build();
                updateTrackList(listView);
            }
        } else {
            // A load is already running from an earlier instance; only a fresh start re-derives
            // the expandable flags, since restored state already holds them.
            if (savedInstanceState == null && 
                    Playlist.isExpandable(this, R.array.Audio85742_track_types, R.array.Audio85742_track_files)) {
                playlistExpandable = true;
                needRefreshAction = true;
            }
            if (Audio85742_PlaylistManager.isExpanding(this)) {
                // Before the menu exists this only sets progressPending; onCreateOptionsMenu shows
                // the spinner later.
                showProgressIndicator();
            }
        }
        
        // Makes the hardware volume keys change music volume while this screen is visible.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ScreenHelper.apply(this);

        final WindowManager windowManager = (WindowManager) 
                getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
   }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the list view being the only view registered for a context menu in
        // onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        
        // Items are added with the raw list position as their id; onContextItemSelected adds
        // listOffset back.
        final int position = info.position + listOffset;
        // For an index out of range, this code adds no items and sets no header.
        if (playlist != null && playlist.isValidIndex(position)) {
            final AudioItem track = playlist.getItem(position);

            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                // Track info, group 6, is offered only when the row has an item.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry is shown only on devices with a phone radio.
            if (ringtoneEnabled && isPhoneCapable()) {
                // Every item uses the raw row as its id and its action as its group.
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone); 
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ABOUT: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }

            // The view is kept in trackInfoView so that onPrepareDialog can refill it and
            // onSaveInstanceState can read its scroll.
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                // The platform creates each dialog once per id and reuses it; onPrepareDialog
                // refills it each time it is shown.
                dialog = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new Audio85742ClickDismissListener(this)).
                    setOnCancelListener(new Audio85742CancelDismissListener(this)).create();
                
                break;
            }

            case DIALOG_GETTING_TRACK_NAME: {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);             
                progressDialog.setOnCancelListener(new Audio85742CancelTaskListener(this));
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set the history file and the share intent on the provider.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");

                    // Set the intent.
                    Intent shareIntent = buildShareIntent();
                    actionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            // With sharing off the share item is removed from the menu.
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item exists only for expandable playlists; a progress request made before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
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
        // A running info lookup is cancelled with interruption allowed, and its item is cleared.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (indicatorView != null) {
            indicatorView.setImageDrawable(null);
            indicatorView.setBackgroundDrawable(null);
            indicatorView = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, int position, long id) {
        // Example: listOffset 0 and a tap on row 2 play index 2.
        final int index = position + listOffset;
        // A negative index, possible with a negative offset, is dropped.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem menuItem) {
        boolean handled = false;

        switch (menuItem.getItemId()) {      
            // Stop counts as handled even when no service is bound.
            case R.id.stop: {
                  if (audioService != null) {
                      Intent audioIntent = new Intent(audioService.getStopAction(),
                              null, this, audioService.getClass());
                      startService(audioIntent);
                  }
                  handled = true;
                  break;
            }

            case R.id.refresh: {
                // The scroll position is saved first; expandPlaylist then rebuilds the list from
                // the resources through the manager and shows the spinner.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            // The shuffle and single repeat entries change the mode; shuffle leaves handled false,
            // so those items are also passed on to ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // With no list the mode is left unchanged and the item is passed on to
                // ActionBarHelper and the superclass.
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

            // Always shows "no current track" and counts as handled.
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;

                break;
            }
        }

        // An item is consumed if it was handled here, by ActionBarHelper, or by the superclass,
        // tried in that order.
        if (handled || ActionBarHelper.handleOptionsItem(this, menuItem) || 
                super.onOptionsItemSelected(menuItem)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);

        super.onPause();
        // Saves the scroll position and player state on every pause so that updateTrackList can
        // restore them later.
        savePosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each optional field (artist, album, year, stream info, description) shows its
            // heading, line and text together when it is non-empty, and hides all three otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        // An empty or missing title shows the "no title" text instead.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);;
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);;
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);;
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);;
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                // Set this last so we can scroll it.
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);;
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after layout; this is why the description
                            // is filled last.
                            scrollView.post(new Audio85742ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_NAME) {
            if (trackInfoItem != null) {
                AudioItem item = trackInfoItem;

                // Live streams are queried remotely only when their URI differs from lastHtml;
                // otherwise empty metadata is posted.
                if (item.getType().isLiveStream()) {
                    // A live stream goes through MetadataFetchTask, whose listener receives the
                    // stream's metadata.
                    if (isNewTrack(item.getUri())) {
                        trackInfoItem = item;
                        final Audio85742TrackListener listener = new Audio85742TrackListener(this, item);
                        final MetadataFetchTask infoTask = new MetadataFetchTask(listener);
                        trackInfoTask = infoTask;
                        infoTask.execute(item.getUri());
                    } else {
                        postTrackInfo(item, TrackInfo2.empty());
                    }
                } else {
                    trackInfoItem = item;
                    Audio85742LoadCallback callback = new Audio85742LoadCallback(this, item);
                    // Asset tracks are read through an AssetFileDescriptor; all other tracks go
                    // through NetworkInfoTask with their URI.
                    if (item.isAsset()) {
                        AssetInfoTask infoTask = new AssetInfoTask(callback);
                        trackInfoTask = infoTask;
                        try {
                            String assetFile = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // Asset tracks in a playlist folder are opened as "folder/file"; a
                            // null or empty folder uses the bare URI.
                            if (folder != null && !"".equals(folder)) {
                                assetFile = folder + "/" + assetFile;
                            }
                            // An IOException from openFd clears the pending lookup and posts
                            // Audio85742ShowTrackRunnable for the item instead.
                            AssetFileDescriptor fd = this.getAssets().openFd(assetFile);
                            infoTask.execute(fd);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            final Handler myHandler = handler;
                            if (myHandler != null) {
                                myHandler.post(new Audio85742ShowTrackRunnable(this, item));
                            }
                        }
                    } else {
                        NetworkInfoTask infoTask = new NetworkInfoTask(callback);
                        trackInfoTask = infoTask;
                        infoTask.execute(item.getUri());
                    }
                }
            } else {
                // With no item to look up, an error runnable is posted instead.
                final Handler myHandler = handler;
                if (myHandler != null) {
                    myHandler.post(new Audio85742TrackErrorRunnable(this));
                }
            }           
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem playlistMenu = menu.findItem(R.id.shuffle_mode);
        if (playlistMenu != null) {
            SubMenu submenu = playlistMenu.getSubMenu();
            if (submenu != null) {
                final PlayOrder mode = getPlaylistMode();
                // Any order other than SEQUENTIAL checks the shuffle-on item.
                final MenuItem indicator = submenu.findItem((mode == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off: R.id.shuffle_mode_on);
                if (indicator != null) {
                    indicator.setChecked(true);
                }
            }
        }

        playlistMenu = menu.findItem(R.id.repeat_mode);
        if (playlistMenu != null) {
            SubMenu submenu = playlistMenu.getSubMenu();
            if (submenu != null) {
                final RepeatMode mode = getRepeatMode();

                // OFF, and any unknown mode, keep repeat_mode_off as the checked item.
                int id = R.id.repeat_mode_off;

                switch (mode) {
                    case OFF: {
                        break;
                    }

                    case ONE_TRACK: {
                        id = R.id.repeat_mode_single;
                        break;
                    }

                    case ALL_TRACKS: {
                        id = R.id.repeat_mode_all;
                        break;
                    }

                    default: {
                        break;
                    }
                }

                final MenuItem indicator = submenu.findItem(id);             
                if (indicator != null) {
                    indicator.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the app returns, an expanded playlist is expanded again; a saved one is reloaded if
        // older than 24 hours.
        if (playlistExpandable) {
            // Any other status, such as a load still running, starts nothing.
            PlaylistStatus status = Audio85742_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistManager(86400000L);
            }
        }
   }

    @Override
    protected void onRestoreInstanceState (Bundle state) {
        // The list state is only stored here; onResume applies it.
        super.onRestoreInstanceState(state);

        // Restore list state.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
 
        // Restore list state.
        if (listState != null) {
            // Applied once and cleared, so a later resume does not jump back to an old scroll
            // position.
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }
    
        @Override
    public Object onRetainNonConfigurationInstance() {
        // Set when the activity is recreated for a configuration change; onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save list state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // GettingTrackInfo is written only while a lookup is pending; on restore its presence
        // forces a fresh playlist load.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        // lastHtml is what isNewTrack compares against, so restoring it keeps repeated live stream
        // lookups answered with empty metadata.
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                // Scroll is read from the live view only while the dialog is showing; otherwise
                // the last stored value is written.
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        
        outState.putBoolean("NeedRefreshAction",  needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",  playlistExpandable);

        outState.putString("StatusText", statusText);
  }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        // Update the theme.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

        // Read on every start, so a changed preference takes effect without recreating the
        // activity.
        sourceType = PodcastPreferences.getPlayerType(this);

        // Binds with BIND_AUTO_CREATE; playbackConnection sets bound once the service connects.
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent audioIntent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null,
                    this, AudioService.class);
            audioIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // onStop unbinds the cache service only while serviceReady is set.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
     
        if (audioServiceReceiver == null) {
			// Each receiver is registered only if it is null; onStop unregisters it and nulls it
			// again, which keeps registrations paired.
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
			filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio85742$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}	
		}

        if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio85742$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio85742$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if (cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheServiceReceiver = new Audio85742$AudioCacheServiceReceiver(this);
            // This filter has no ALREADY_IN_CACHE special case; both actions reach the same
            // autoplay check in the receiver.
            registerReceiver(cacheServiceReceiver, filter);
        }
        
        // Refreshes the bar at once; it stays disabled until a service is bound that plays this
        // list.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Skips saving while the manager is still loading or already saving.
        if (playlistExpandable && !Audio85742_PlaylistManager.isLoadingOrExpanding(this) && !Audio85742_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        // Unbinding happens only after the connection set bound; the flags are then cleared so the
        // next onStart binds again.
        if (bound) {
            unbindService(playbackConnection);
            bound = false;
            bindRequested = false;
        }
        if (serviceReady) {
            unbindService(cacheConnection);
            serviceReady = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        
        // Cached views are dropped so that the next updateSeekBar or setTrackTitle looks them up
        // again.
        titleView = null;
        seekBar = null;
        // hideProgressIndicator also clears progressPending, so a spinner request does not outlive
        // a stop.
        hideProgressIndicator();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Creates the adapter the first time and swaps in the playlist afterwards, then restores the
     * saved scroll position.
     */
    void updateTrackList(final ListView listView) {
        if (listView != null) {
            // Fill up the ListView with the data.
            final ListAdapter listAdapter = getListAdapter();
            if (listAdapter == null) {
                final PlaylistAdapter playlistAdapter =
                    new PlaylistAdapter(this, playlist,
                            R.layout.audio_list_row_audio85742);
                // The first call creates the adapter; later calls only swap its playlist, so the
                // same adapter object lives as long as the list view.
                setListAdapter(playlistAdapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // The scroll position comes from the activity's private preferences written by
            // savePosition; the defaults are row 0 at offset 0.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int selection = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);

                getListView().setSelectionFromTop(selection, top);
            }

            // Autoplays once per initial load: always if the service says so, or for a new
            // playlist when only new lists autoplay. Track 0 is played.
            if (initialLoad && playlist != null && audioService != null && 
                    playlist != null) {
                final boolean continuing = playlist.isSamePlaylist(
                        audioService.getPlaylist());
                // Example: service idle plays 0; service paused on another list plays 0; service
                // paused on this list plays nothing.
                if (audioService.isIdle() ||
                        ((audioService.isPaused()) && !continuing)) {
                        playTrack(0);
                }

                initialLoad = false;
            }
        }
    }

    /**
     * Returns the "listening to" string. Example: display "Song", title "A", artist "B" gives
     * "Song (A, B)", plus " uri" when the track shows its URI; with no display title the URI alone
     * is used. Because the result is never empty, the empty check at its share caller never fires.
     */
    private String buildTrackLabel(final AudioItem track) {
        String combinedTitle = "";
        if (track != null) {
            final String displayTitle = track.getTitle();
            if (displayTitle != null && displayTitle.length() > 0) {
                combinedTitle = displayTitle;
                // The bracket lists album, artist and year from the getters below, in that order
                // and only when non-empty, separated by commas.
                final String teTitle = track.getAlbum();
                final String teAlbum = track.getArtist();
                final String teArtist = track.getYear();

                final boolean artistAvailable = (teArtist != null &&
                    teArtist.length() > 0);

                final boolean albumAvailable = (teAlbum != null && teAlbum.length() > 0);
                final boolean titleAvailable = (teTitle != null && teTitle.length() > 0);

                // Example: title "Song", album "X", no artist, year "1999" gives "Song (X, 1999)".
                if ((artistAvailable || albumAvailable || titleAvailable)) {
                    combinedTitle += " (";
                    if ((titleAvailable)) {
                        combinedTitle += teTitle;
                        if (albumAvailable) {
                            combinedTitle += ", " + teAlbum;
                        }
                        if (artistAvailable) {
                            combinedTitle += ", " + teArtist;
                        }
                    } else if (albumAvailable) {
                        combinedTitle += teAlbum;
                        if (artistAvailable) {
                            combinedTitle += ", " + teArtist;
                        }
                    } else if (artistAvailable) {
                        combinedTitle += teArtist;
                    }
                    combinedTitle += ")";
                }
                if (track.shouldShareUri()) {
                    if (combinedTitle.length() > 0) {
                        combinedTitle += " ";
                    }
                    combinedTitle += track.getUri();
                }
            } else {
                final String url = track.getUri();
                if (url != null && url.length() > 0) {
                    combinedTitle = track.getUri();
                } else {
                    combinedTitle = "";
                }
            }
        }

        return getString(R.string.listening_to, combinedTitle);
    }

    /**
     * type must be TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM; any other value throws in
     * getRingtoneTypeName on the error paths.
     */
    private void setRingtone(final int index, final int type) {
        // Needs mounted external storage. Live streams, and ringtones on devices without a phone
        // radio, are refused with a toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // We have the external storage we need to set the ringtone.

            AudioItem track = null;
            if (playlist != null) {
                // An invalid index leaves track null and shows the "could not get item" toast.
                if (playlist.isValidIndex(index)) {
                    track = playlist.getItem(index);
                }
                if (track != null) {
                    if (track.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the ringtone type;
                        // its outcome comes back as a broadcast to SetRingtoneReceiver.
                        Intent setRingtoneIntent = new Intent(this,
                                SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
                                track);
                        setRingtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setRingtoneIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True for a non-null URL different from lastHtml; a null URL is never new.
     */
    boolean isNewTrack(String url) {
        boolean isNew = false;
        if (url != null && !url.equals(lastHtml)) {
            isNew = true;
        }
        return isNew;
    }

    // True when the cache service already holds a file for the given URI.
    boolean isCached(String uri) {
        // A null or empty URI never counts as cached, and neither does any URI while the cache
        // service is not bound.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    private void startPlaylistManager(long maxAgeMillis) {
        // The result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the
        // receiver start an expansion.
        Intent intent = new Intent(
                "com.braladex.fullholybibleniv.Audio85742.PlaylistManager.action.LOAD", null,
                this, Audio85742_PlaylistManager.class);

        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                        "Audio85742_playlist.json");
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);

        startService(intent);
    }

    // Fills the track info dialog fields from the item and its stream metadata.
    void setTrackInfo(final AudioItem item, final TrackInfo2 loadedTrack) {
        // Stream statistics are shown only for non-empty metadata; artist, album and year are
        // always cleared.
        if (loadedTrack != null && loadedTrack != TrackInfo2.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            // Example: item "Station" and song "Song" give "Station", two line separators, then
            // "Song".
            if (loadedTrack.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + loadedTrack.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of 0 counts as offline and any other value as online; listener counts,
            // peak, maximum and bitrate follow, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(loadedTrack.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            loadedTrack.getCurrentListeners(), loadedTrack.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            loadedTrack.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            loadedTrack.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            loadedTrack.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description always comes from the item, whether or not metadata was found.
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending task before posting, so a later request starts a new lookup.
     */
    void postTrackInfo(final AudioItem trackItem, final TrackInfo2 loadedTrack) {
        trackInfoTask = null;
        trackInfoItem = null;

        final Handler myHandler = handler;
        if (myHandler != null) {
            // The result is posted rather than applied directly, so the dialog update runs on the
            // activity's thread.
            myHandler.post(new TrackLoadRunnable22
                    (this, trackItem, loadedTrack));
        }
    }

    // Hands a newly loaded playlist to the audio service, keeping its current track.
    void syncPlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the activity's current list object, the index is
                // not matched again; only the state is copied below.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // A service playing a different list keeps it: the new list gets no index
                        // or state, and the service is not handed the list.
                        return;
                    }
                    // Example: the service is at index 4, but the new list holds another item
                    // there; the current item is found at 6, and 6 becomes current.
                    int index = servicePlaylist.getCurrentIndex();
                    // If the service's index no longer points at its current item, the index is
                    // found in the new list by item, then by URI; a track that cannot be found is
                    // not selected.
                    if (index == -1 || !AudioItem.isSame(newPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        final AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOf(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied only when the service already has a list; the service
                // always receives the new list.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }
    
    void savePlaylist() {
        // The outcome comes back as PLAYLIST_SAVED, which the receiver ignores.
        final Intent intent = new Intent(
                "com.braladex.fullholybibleniv.Audio85742.PlaylistManager.action.SAVE", null,
                this, Audio85742_PlaylistManager.class);

        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                "Audio85742_playlist.json");
        // The manager saves whatever list is current, so it is handed over before the service
        // starts.
        Audio85742_PlaylistManager.setCurrentPlaylist(
                playlist);

        startService(intent);
    }

    void updateShuffleIndicator(final PlayOrder mode) {
        final ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            switch (mode) {
                // If SEQUENTIAL, we're not shuffling what plays next so we show shuffle "off".
                case SEQUENTIAL: {
                    shuffleView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }

                case SHUFFLE: {
                    shuffleView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }

                default: {
                    shuffleView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Both lists take the new order. The service list is reshuffled only if it does not already
     * have the same order as this one, which keeps the two in the same sequence.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        // We need to make sure the current playlist and the service's playlist are updated.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // shuffle() runs on every switch to SHUFFLE, even when the list is already
                // shuffled, so the order changes each time.
                playlist.shuffle();
            }           
        }
        Playlist asPlaylist = null;
        AudioService asService = audioService;
        if (asService != null) {
            asPlaylist = asService.getPlaylist();
        }
        if (asPlaylist != null) {
            asPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                Playlist teList = playlist;
                // With no local list, match is false and the service list is always reshuffled.
                boolean match = ((teList != null) && (asPlaylist.hasSameOrder(teList)));
                if (!match) {
                    asPlaylist.shuffle();
                }           
            }
        }
        
        updateShuffleIndicator(mode);

        SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                // Saved under the enum name; getPlaylistMode reads it back with valueOf.
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                // commit writes at once, so the next getPlaylistMode already reads the new value.
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            // Menu selections pass null, so only a tap on the indicator box shows a toast.
            showToast(message);
        }
    }

    void updateRepeatIndicator(final RepeatMode mode) {
        final ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (mode) {
                case OFF: {
                    repeatView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_off));               
                    break;
                }

                case ONE_TRACK: {
                    repeatView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_one));               
                    break;
                }

                case ALL_TRACKS: {
                    repeatView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_all));               
                    break;
                }

                default: {
                    repeatView.setImageDrawable(getResources().
                            getDrawable(R.drawable.ic_indicator_repeat_off));               
                    break;
                }
            }
        }
    }

    private void setRepeatMode(final RepeatMode mode, final String message) {
        // The service and the local list are set directly; the mode is not copied into the
        // service's playlist.
        AudioService asService = audioService;       
        if (asService != null) {
            asService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);
        
        SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                // Stored under the enum name, just as the play order is.
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updatePlayButtons(boolean playing) {
        // Pause shows only when playing and the service is playing this list; otherwise play
        // shows.
        final boolean playButtonPlaying = (playing && isPlayingPlaylist());      
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playButtonPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playButtonPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    void playTrack(final int trackIndex) {
        if (playlist != null) {
            // Make it the current track for the playlist.
            playlist.setCurrentIndex(trackIndex);
        }

        // trackIndex indexes the adapter directly, so it must be within range. The service is
        // given the list before play starts.
        final AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // updatePlaylist runs before the play intent, so TRACK_INDEX refers to the list just
            // handed over.
            audioService.updatePlaylist();
            audioService.setAutoResume(false);

            // User selected a new track. Start playing it.
            Intent audioIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

            audioIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", trackIndex);
            startService(audioIntent);

            // titleView is dropped so that updateSeekBar sets the title again from the service.
            titleView = null;
            // If not bound yet, the play intent is also used to bind, and the seek bar is not
            // refreshed here.
            if (!bound) {
                bindRequested = true;
                bindService(audioIntent, playbackConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
    
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // With no TelephonyManager the device is treated as phone-capable.
        return (telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private Intent buildShareIntent() {
        String nowPlaying = "";
        final AudioService asService = audioService;
        // A track loaded in the service is used first, even if it comes from another list;
        // otherwise the list's current item is used.
        if (asService != null && asService.isTrackLoaded()) {
            final String text = asService.getTrackTitle();
        	// The service's "no track" text is not shared.
        	if (text != null && text.length() > 0 && !text.equals(
        	        getString(R.string.no_track))) {
        	    nowPlaying = getString(R.string.listening_to, text);
        	}
        	final AudioItem track = asService.getCurrentItem();
            if ((track != null) && (track.shouldShareUri())) {
                if (nowPlaying.length() > 0) {
                	nowPlaying += " ";
                }
                nowPlaying += track.getUri();
            }
        } else if (playlist != null) {
            // An index of -1 means no current item, and the default text below is used.
            int pPosition = playlist.getCurrentIndex();
            if (pPosition != -1) {
                final String combinedTitle = buildTrackLabel(playlist.getCurrentItem());
                nowPlaying = combinedTitle;
            }
        }

        // Falls back to a "listening to" line with the display name when nothing is playing.
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, 
                    ActionBarHelper.getAppTitle(this, themeIndex));
        }
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One Toast is reused, so quick mode changes replace the shown text instead of
            // queueing new toasts.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }       
            if (toast != null) {
                toast.setText(message);                             
                toast.show();
            }
        }
    }

    private String getRingtoneTypeName(int type) {
        String name = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            
            default: {
                // Only the three RingtoneManager types are accepted.
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }

    /**
     * The bar is disabled unless the service plays this list. While playing it reposts seekUpdater
     * every second. Durations and positions of -1 are shown as 0:00.
     */
    final void updateSeekBar() {
        // Looked up again on every call, since onStop drops the cached bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || 
                    !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);

                if (audioService.isTrackLoaded()) {
                    // The max is the service duration; positions from the service and from
                    // POSITION_CHANGED share these units.
                    int max = audioService.getDuration();
                    seekBar.setMax(max);

                    if (titleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                     }
                    
                    // Repeating is posted only while playing; a paused or stopped track leaves the
                    // bar still until the next broadcast.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on every call that reaches this branch.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener23(this));             
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    private void setTotalTime(String str) {
        final TextView display = (totalTimeView != null) ?
                totalTimeView : (TextView) findViewById(R.id.time_total);
        if (display != null) {
            // The found view is cached, so later calls skip findViewById.
            totalTimeView = display;
            display.setText(str);
        }
    }

    final void setCurrentTime(String str) {
        final TextView display = (currentTimeView != null) ?
                currentTimeView : (TextView) findViewById(R.id.time_current);
        if (display != null ) {
            currentTimeView = display;
            display.setText(str);
        }
    }
    
    final void expandPlaylist() {  
        // Built with the application context so the service does not hold this activity. The list
        // is handed to the manager before the service starts; a null build shows an error and
        // leaves the current list shown.
        final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio85742_PlaylistManager.class);

        // Unlike the path in onCreate, no resource arrays are given to the builder; the manager
        // receives their ids in the intent.
        final PlaylistExpander playlistExpander = new PlaylistExpander(this);

        final Playlist expandedPlaylist =
                playlistExpander.setName("Audio85742/playlist_513932_530702_85742").
                setLoadMode(PlaylistLoadMode.AUTOMATIC).
                setPlayOrder(getPlaylistMode()).
                setRepeatMode(getRepeatMode()).
                setOwnerClass(getClass().getName()).
                build();

        if (expandedPlaylist != null) {
            Audio85742_PlaylistManager.setCurrentPlaylist(
                    expandedPlaylist);

            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio85742_track_files);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio85742_track_titles);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Audio85742_track_descriptions);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Audio85742_track_types);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                    "Audio85742_playlist.json");
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                        true);

            startService(intent);
            // The spinner is hidden by the playlist receiver on PLAYLIST_EXPANDED or on an
            // ERROR_EXPANDING error.
            showProgressIndicator();           
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateTrackList(getListView());
        }
    }

    /**
     * Also keeps the text in statusText so it is saved across recreation.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        TextView titleView = (this.titleView != null) ?
                this.titleView: (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            this.titleView = titleView;
            titleView.setText(title);
        }       
    }

    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            final String modeName =
                    settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
            // valueOf throws on an unknown stored name; because a default is given, the null
            // fallback below is reached only when no preferences object is returned.
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) { 
                mode = audioService.getRepeatMode();
            }  else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        final SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            final String modeName =
                    settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            // valueOf throws on an unknown stored name, as in getRepeatMode.
            mode = PlayOrder.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) { 
                mode = audioService.getPlayOrder();
            }  else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void savePosition() {
        // Position is kept as the first visible row plus its pixel offset; an empty list saves top
        // 0.
        int index = getListView().getFirstVisiblePosition();
        // Example: first visible row 5 scrolled 12 pixels up saves index 5 and top -12.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The player state and current index are stored only when a list exists.
                    editor.putString("playerState",
                            playlist.getState().name());

                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        boolean isPlaylist = false;
        if (audioService != null && playlist != null) {
            // Every receiver and control uses this as the test for whether the service's list is
            // the one on this screen.
            isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }

        return isPlaylist;
    }
        
    /**
     * Before the menu exists, the request is only remembered; onCreateOptionsMenu shows it once
     * the menu is built.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            // The spinner layout takes the refresh item's place in the action bar until
            // hideProgressIndicator clears it.
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            // Clearing the action view brings back the normal refresh icon; with no menu yet, only
            // the pending request is dropped.
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
}
