/*
 * Shows a list of audio tracks with transport controls, a seek bar, shuffle and repeat toggles,
 * per-track context actions and track-info dialogs. Playback goes through a bound AudioService and
 * downloads through a bound AudioCacheService; both are bound in onStart and unbound in onStop.
 * Four broadcast receivers are registered in the same start/stop pair and move service events into
 * the views. The playlist is either built at once from resource arrays or, when it is expandable,
 * loaded or expanded by Audio85706_PlaylistManager, which hands the result back through its static
 * current-playlist slot plus a broadcast. Shuffle and repeat modes persist in a named
 * SharedPreferences file, while the list scroll position goes into the activity's own private
 * preferences.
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
 * A single click handler serves every control button; onCreate wires the buttons to this activity
 * and onClick branches on the clicked view's id.
 */
public class Audio85706 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog: onCreateDialog builds the dialog for an id and
     * onPrepareDialog refills it each time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;

    /**
     * The track-info dialog keeps its inflated view in trackInfoView, so onPrepareDialog can fill
     * the same widgets again on each showing.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Indeterminate progress dialog whose preparation step starts the metadata fetch for
     * pendingItem; the fetch result later leads to the track-info dialog.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu group ids
    private static final int CTXMENU_RINGTONE = 1;

    /**
     * Groups 1, 2 and 3 map in onContextItemSelected to RingtoneManager.TYPE_RINGTONE,
     * TYPE_NOTIFICATION and TYPE_ALARM, and each passes through setRingtone.
     */
    private static final int CTXMENU_NOTIFICATION_SOUND = 2;

    private static final int CTXMENU_ALARM_SOUND = 3;

    /**
     * Share group: builds a text/plain ACTION_SEND intent from the row's label text rather than
     * from the track now playing.
     */
    private static final int CTXMENU_SHARE = 4;

    /**
     * Track-info group: stores the row's item in pendingItem and shows the progress dialog that
     * starts the fetch.
     */
    private static final int CTXMENU_TRACK_INFO = 6;

    /**
     * Cache group: downloads the row's item with the autoplay flag set, so
     * AudioCacheServiceReceiver plays it once the download broadcast arrives.
     */
    private static final int CTXMENU_CACHE = 11;

    /**
     * Same download request as the cache group but with autoplay false, so the file is only
     * stored.
     */
    private static final int CTXMENU_CACHE_NO_PLAY = 12;

    /**
     * Cancel acts only while the cache service is bound; with no binding it does nothing.
     */
    private static final int CTXMENU_CACHE_CANCEL = 13;

    /**
     * Both play groups run playTrack on the selected row.
     */
    private static final int CTXMENU_PLAY_TRACK = 14;

    private static final int CTXMENU_PLAY_THIS_TRACK = 15;

    /**
     * Pause and stop act only when the row is the current item of the playlist the service is
     * using.
     */
    private static final int CTXMENU_PAUSE = 16;

    private static final int CTXMENU_STOP = 17;

    /**
     * Resets the saved playback position of the row's track to zero.
     */
    private static final int CTXMENU_RESET_POSITION = 18;

    /**
     * Deletes the row's cached file, through the bound service or else through a DELETE intent.
     */
    private static final int CTXMENU_CACHE_DELETE = 19;

    /**
     * Name of the preferences file that holds shuffle and repeat modes; it is separate from
     * getPreferences, which holds the list position.
     */
    private static final String PLAYER_PREF_FILE_NAME = "com.braladex.fullholybibleniv.AudioActivity";

    /**
     * Both mode keys store an enum name() string, read back with valueOf.
     */
    private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";

    private static final String KEY_REPEAT_MODE = "REPEAT_MODE";

    /**
     * First visible row index and its top pixel offset, fed to setSelectionFromTop in
     * restoreListState.
     */
    private static final String KEY_LIST_POSITION_INDEX = "listIndex";

    private static final String KEY_LIST_POSITION_TOP = "listTop";

    /**
     * Written by saveListPosition together with the list position: the playlist state name and its
     * current index.
     */
    private static final String KEY_LIST_POSITION_PLAYER_STATE = "playerState";

    private static final String KEY_CURRENT_TRACK = "currentTrack";

    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType audioSourceType = PlayerType.STREAM;

    /**
     * Cancelled and cleared in onStop.
     */
    private PrimaryCacheRefreshTask metadataTask;

    private TextView trackTitleView;

    private ImageView artView;

    /**
     * Package-private so the nested receivers can update it directly; setCurrentTimeText looks it
     * up on first use.
     */
    TextView currentTimeView;

    private TextView totalTimeView;

    /**
     * Looked up again in each updateSeekBar and cleared in onStop, so a stale view from an earlier
     * start is not reused.
     */
    SeekBar seekBar;

    private static boolean playlistEnabled = true;

    private ImageButton playButton;

    private ImageButton pauseButton;

    /**
     * -1 means the theme is not yet resolved; onCreate resolves it once through ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * The playlist shown in the list. It may be a different object from the service's playlist, so
     * the code compares the two with matches rather than by reference, and the manager broadcasts
     * replace it.
     */
    Playlist playlist;

    /**
     * Last text put in the title view; saved in the bundle so a recreated activity shows the same
     * title.
     */
    String statusText;

    /**
     * One Toast is reused so that a new message replaces the one on screen instead of queueing
     * behind it.
     */
    private Toast toast = null;

    // true while we're in the process of binding to the service
    private boolean serviceBindRequested = false;

    /**
     * Checked in onStart and playTrack before binding, and cleared together with
     * serviceBindRequested after unbinding in onStop.
     */
    boolean serviceBound = false;

    /**
     * Null until the service connects and again after onDestroy; each use in this class checks it
     * first.
     */
    AudioService audioService;

    /**
     * These flags gate both the building of the context menu and the handling of its choices.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu.
     */
    private boolean shareMenuEnabled = true;

    /**
     * Whether the track arrays must be loaded or expanded by the playlist manager; kept across
     * recreation through the bundle.
     */
    private boolean playlistExpandable;

    /**
     * Set when the refresh spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu applies it once the item is created.
     */
    private boolean refreshProgressPending;

    /**
     * Keeps the refresh item in the options menu; set only for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Null whenever the menu has no refresh item; showRefreshProgress and hideRefreshProgress
     * check it.
     */
    private MenuItem refreshMenuItem;

    /**
     * Whether the track-info dialog is up; saved so onCreate can tell a dialog restore from a
     * fresh start.
     */
    boolean showingTrackInfo = false;

    /**
     * Widgets of the track-info dialog, created by onCreateDialog and filled by onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState and restored
     * from the bundle.
     */
    int trackInfoScrollY;

    /**
     * The trackInfo strings are the dialog's contents: setTrackInfo fills them, onPrepareDialog
     * shows each non-empty one, and all go into the bundle.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Created with the looper of the thread that builds the activity; it is used to post dialog
     * follow-up work back to that thread.
     */
    final private Handler handler = new Handler();

    /**
     * Item whose details are being fetched; saved as a parcelable so a restored progress dialog
     * can resume the fetch.
     */
    AudioItem pendingItem;

    /**
     * Running metadata task, cancelled in onDestroy and cleared by showTrackInfo once a result
     * arrives.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Declared volatile so that reads see writes made on other threads; isNewTrackHtml compares a
     * stream URI against it.
     */
    volatile String lastTrackHtml;

    AudioCacheService cacheService;

    /**
     * Set in onRetainNonConfigurationInstance and cleared on every onPause.
     */
    private boolean retainingConfig;

    /**
     * Display rotation recorded at creation; it stays -1 when no display is available.
     */
    private int rotation = -1;

    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver setRingtoneReceiver;

    private PlaylistManagerReceiver playlistManagerReceiver;

    private AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * Connection objects handed to bindService and unbindService; the same instance must be used
     * for both calls.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection6(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection29(this);

    /**
     * List view scroll state taken from the bundle in onRestoreInstanceState and applied once in
     * onResume, then dropped.
     */
    private Parcelable listState;

    /**
     * Drives the blinking elapsed-time display: it starts on Paused and stops on Preparing,
     * Stopped and Playing.
     */
    ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable20(this));

    /**
     * Added to a list row position to get a playlist index, in the click, context-menu and
     * selection handlers alike.
     */
    private int listOffset;

    /**
     * Guards the unbinding of the cache connection in onStop.
     */
    boolean playerActive;

    /**
     * Posted on the seek bar with a 1000 ms delay by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateTask4(this);

    boolean blinkOn = false;

    /**
     * When true, restoreListState starts track 0 if the service is idle or is paused on another
     * playlist, and then clears the flag.
     */
    boolean needsListRefresh;

    /**
     * Second task slot of the same type as metadataTask.
     */
    PrimaryCacheRefreshTask pendingAction;

    /**
     * Only forwards to the base class.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // AdManager is told about the back press before the default handling finishes the
        // activity.
        AdManager.onActivitySaveInstanceState(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        // Each branch that reaches the service builds an intent whose action comes from the
        // service and whose target is the service's own runtime class.
        Intent intent;

        if (v == null)
            return;

        final int viewId = v.getId();
        if (viewId == R.id.play) {
            if (audioService != null) {
                // The local playlist is pushed to the service before the play intent, so the
                // service plays from this list and not from one it held earlier.
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Without a playlist the play request asks for track 0.
                final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", trackIndex);
                // Player type 0 matches the extra sent when binding in onStart.
                intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
                startService(intent);
            }

        } else if (viewId ==  R.id.pause) {
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());

                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // Prev and next go to the service only when it is playing this playlist; otherwise
            // only the local cursor moves and the list redraws to show the new current row, with
            // no playback change.
            if (isPlayingPlaylist()) {
                intent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());

                startService(intent);
            } else if (playlist != null) {
                playlist.previous();
                final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (isPlayingPlaylist()) {
                intent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());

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
            // Shuffle toggles between its two orders; setPlaylistMode also persists the choice and
            // shows the given message.
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                setPlaylistMode(PlayOrder.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlayOrder.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat_box) {
            final RepeatMode mode = getRepeatMode();
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF on each tap.
            switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
        // The item id carries the list row position and the group id carries the action, as set by
        // onCreateContextMenu; -1 means the item did not come from that menu and goes to the base
        // class.
        final int listPos = item.getItemId();
        if (listPos == -1) {
            return super.onContextItemSelected(item);
        }

        // For example row 3 with listOffset 0 gives playlist index 3, the index used by every case
        // below.
        final int len = listOffset + listPos;

        switch (item.getGroupId()) {
            case CTXMENU_RINGTONE:
                // The enable flags are tested again here as well as when the menu is built, so
                // turning one off also blocks an item already on screen.
                if (ringtoneEnabled) {
                    setRingtone(len, RingtoneManager.TYPE_RINGTONE);
                }
                return true;

            case CTXMENU_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    setRingtone(len, RingtoneManager.TYPE_NOTIFICATION);
                }
                return true;

            case CTXMENU_ALARM_SOUND:
                if (alarmEnabled) {
                    setRingtone(len, RingtoneManager.TYPE_ALARM);
                }
                return true;

            case CTXMENU_SHARE: {
                if (shareEnabled) {
                    Intent share = null;
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(len);
                        if (audioItem != null) {
                            // getTrackLabelText returns text already wrapped in the listening_to
                            // string; if the result is empty, the app title is put in that string
                            // instead.
                            String tracktext = getTrackLabelText(audioItem);
                            if (tracktext.length() == 0) {
                                String appTitle = ActionBarHelper.getAppTitle(this, themeId);
                                tracktext = getString(R.string.listening_to, appTitle);
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, tracktext);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    // A missing playlist or item only produces a toast, because share stays null
                    // and no activity is started.
                    if (share != null) {
                        startActivity(share);
                    }
                }
            }
                return true;

            case CTXMENU_CACHE:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(len);
                    // Live streams and non-cacheable items are skipped without any message.
                    if (audioItem != null
                            && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        // With the cache service bound, the download is requested directly;
                        // otherwise a DOWNLOAD intent starts the service with the same URI and
                        // autoplay flag.
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, true);
                        } else {
                            final Intent intent = new Intent(
                                    "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                return true;

            case CTXMENU_CACHE_NO_PLAY:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(len);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(audioItem.getUri(), false, false);
                        } else {
                            final Intent intent = new Intent(
                                    "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                return true;

            case CTXMENU_CACHE_CANCEL:
                if (playlist != null && cacheService != null) {
                    final AudioItem audioItem = playlist.getItem(len);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }
                return true;

            case CTXMENU_CACHE_DELETE:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(len);
                    if (audioItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCached(audioItem.getUri());
                        } else {
                            final Intent intent = new Intent(
                                    "com.braladex.fullholybibleniv.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                return true;

            case CTXMENU_RESET_POSITION:
                // If the row is the track the service has loaded from this playlist, the service
                // seeks to 0 with auto-resume off and the cached progress is zeroed; for any other
                // row only the cached progress is zeroed, and only when the cache service is
                // bound.
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(len)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(len), 0);
                        }
                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getUri(len),
                                0);
                        changed = true;
                    }

                    // The list is redrawn only when a position was actually reset, so the row
                    // stops showing its old progress.
                    if (changed) {
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                return true;

            case CTXMENU_PLAY_TRACK:
                playTrack(len);
                return true;

            case CTXMENU_PLAY_THIS_TRACK:
                playTrack(len);
                return true;

            case CTXMENU_TRACK_INFO:
                if (playlist != null) {
                    final AudioItem audioItem = playlist.getItem(len);
                    if (audioItem != null) {
                        pendingItem = audioItem;
                        // The fetch itself starts in onPrepareDialog for this dialog id, which
                        // reads pendingItem.
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                return true;

            case CTXMENU_PAUSE:
                if (audioService != null && playlist != null
                        && (playlist.matches(audioService.getPlaylist()))) {
                    // Auto-resume is turned off before the pause or stop so that the service does
                    // not restart this track by itself.
                    if (playlist.isCurrentIndex(len)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                }
                return true;

            case CTXMENU_STOP:
                if (audioService != null && playlist != null
                        && (playlist.matches(audioService.getPlaylist()))) {
                    if (playlist.isCurrentIndex(len)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Builds the controls and the action bar, restores saved fields, then either asks the
        // playlist manager for the playlist or builds it directly.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the music controls
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            // NO_ID as the inflated id leaves the inflated layout with its own root id.
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View inflatedView = stub.inflate();
            if (inflatedView == null) {
                // If inflation yields nothing, the stub is hidden so that no empty space is left.
                stub.setVisibility(View.GONE);
            } else {
                // Show the track title in light gray
                final TextView trackTitle = (TextView)inflatedView
                        .findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // The parse can throw IllegalArgumentException; the catch keeps the
                        // layout's own color in that case.
                        final int color = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(color);
                    } catch (final IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }

        // The play and pause buttons are kept in fields because updatePlayPauseButtons swaps their
        // visibility later; the other buttons are only wired here.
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

        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View button = findViewById(R.id.indicator_shuffle_box);
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = findViewById(R.id.indicator_repeat_box);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // Configure the action bar
        if (themeId == -1) {
            // The theme id is resolved once and reused by onStart and the share fallbacks.
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    homeUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();

        // Registering the list makes a long press call onCreateContextMenu with the row position.
        registerForContextMenu(listView);

        final View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB color: alpha 0x7F is about half opacity over a dark gray.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        boolean showedTrackInfoFromBundle = false;
        if (savedInstanceState != null) {
            // The bundle keys here mirror those written in onSaveInstanceState; strings absent
            // from the bundle come back as null.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored pendingItem means a track-info fetch was under way; this flag later
            // selects a zero maximum age for the playlist load.
            if (pendingItem != null) {
                showedTrackInfoFromBundle = true;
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
                // The saved title is shown at once so the control bar is not blank until the
                // service reports.
                setTrackTitle(statusText);
            }
            refreshProgressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A fresh or recreated activity never carries an earlier request to auto-start track 0.
        needsListRefresh = false;
        // If the manager is already loading or expanding, no new load starts; its broadcast will
        // deliver the playlist.
        if (Audio85706_PlaylistManager.isLoadingOrExpanding(this)) {
            // On a recreation the expandable flags come from the bundle, so they are computed here
            // only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio85706_track_types,
                        R.array.Audio85706_track_files);

                needRefreshAction = playlistExpandable;
            }
            if (Audio85706_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio85706_track_types,
                    R.array.Audio85706_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // A normal start asks for a saved playlist no older than 86,400,000 ms, which is
                // 24 hours; when a track-info dialog is showing or being restored, 0 is passed
                // instead.
                loadPlaylist(!showingTrackInfo && !showedTrackInfoFromBundle ? 86400000L : 0L);
            } else {
                // A non-expandable playlist is built at once from the four resource arrays, with
                // the saved play order and repeat mode applied before build().
                final PlaylistExpander expander = new PlaylistExpander(this)
                        .setName("Audio85706/playlist_513932_530702_85706");
                playlist = expander
                        .loadFromResources(this, R.array.Audio85706_track_files,
                                R.array.Audio85706_track_titles,
                                R.array.Audio85706_track_descriptions,
                                R.array.Audio85706_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName()).build();

                // Sets or updates the adapter with the new playlist and scrolls back to the saved
                // row.
                restoreListState(listView);
            }
        }

        // Volume keys on this screen change the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

        ScreenHelper.apply(this);

        final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Rotation stays -1 if no default display is returned.
            rotation = display.getRotation();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu info is cast to the adapter form, which holds for context menus raised on the
        // list view registered in onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int len = info.position + listOffset;

        // Rows outside the playlist get no menu items at all, so no action can run with a bad
        // index.
        if (playlist != null && playlist.isValidIndex(len)) {
            final AudioItem audioItem = playlist.getItem(len);
            if (audioItem != null) {
                final String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                // Each item's id is the row position, which onContextItemSelected reads back to
                // find the track.
                menu.add(CTXMENU_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                // Without an item the header falls back to a generic title and no track-info entry
                // is offered.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony; the other sound types need only their
            // flags.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CTXMENU_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CTXMENU_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CTXMENU_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CTXMENU_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }

        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        // Managed dialogs are created once per id by the framework and then reused, so per-showing
        // content belongs in onPrepareDialog.
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                final LayoutInflater factory = LayoutInflater.from(this);
                // The view is inflated without a parent and kept so that onPrepareDialog and
                // onSaveInstanceState can reach its widgets.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PrimaryOkDismissListener(this))
                        .setOnCancelListener(new PrimaryCancelDismissListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                final ProgressDialog dlg = new ProgressDialog(this);
                dialog = dlg;
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                // Cancelling the progress dialog goes to PrimaryCancelLoadListener.
                dlg.setOnCancelListener(new PrimaryCancelLoadListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Two menu resources are inflated in order: this screen's items first, then the shared
        // default items that include refresh.
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider)shareItem
                        .getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is computed once here, so the provider shares the track
                    // known at menu creation time.
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only for expandable playlists; a spinner requested earlier is
        // shown now that the item is available.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Cancelling the task and dropping the service, item and artwork references leaves nothing
        // that outlives the activity holding it.
        AdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position,
            final long id) {

        // Negative indexes are ignored, so only rows that map into the playlist start playback.
        final int len = listOffset + position;
        if (len >= 0) {
            playTrack(len);
        }
        super.onListItemClick(l, v, position, id);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // handled decides whether the item still goes to ActionBarHelper and then to the base
        // class; the shuffle cases leave it false.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first so that restoreListState can return to the same
                // row when the expanded playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat choices count as handled only when a playlist exists.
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
                // This item only shows a toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();

        // Saving on each pause keeps the stored scroll position current for the next
        // restoreListState.
        saveListPosition();

        retainingConfig = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        // Runs before every showing of a managed dialog, so the track-info sections are rebuilt
        // from the current strings each time.
        super.onPrepareDialog(id, dialog);

        TextView title;
        View albumLabel, artistLabel, yearLabel;
        View descLabel, shoutcastLabel;
        View albumLine, artistLine, yearLine, descLine, shoutcastLine;
        TextView albumText, artistText, yearText, descText, shoutcastText;

        if (id == DIALOG_TRACK_INFO) {
            // Content is filled only while showingTrackInfo is set and the dialog view exists.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    title = (TextView)trackInfoView.findViewById(R.id.title_text);

                    if (title != null) {
                        // A null or empty title shows the no-title string instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title.setText(trackInfoTitle);
                        } else {
                            title.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                    artistLine = trackInfoView.findViewById(R.id.artist_line);
                    artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // For each section a null or empty value hides its heading, divider line and
                    // text, and a value shows all three; the same pattern repeats below for album,
                    // year, stream stats and description.
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (artistLabel != null) {
                            artistLabel.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    } else {
                        if (artistLabel != null) {
                            artistLabel.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }

                    albumLabel = trackInfoView.findViewById(R.id.album_heading);
                    albumLine = trackInfoView.findViewById(R.id.album_line);
                    albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (albumLabel != null) {
                            albumLabel.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    } else {
                        if (albumLabel != null) {
                            albumLabel.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }

                    yearLabel = trackInfoView.findViewById(R.id.year_heading);
                    yearLine = trackInfoView.findViewById(R.id.year_line);
                    yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (yearLabel != null) {
                            yearLabel.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    } else {
                        if (yearLabel != null) {
                            yearLabel.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }

                    shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                    shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    } else {
                        if (shoutcastLabel != null) {
                            shoutcastLabel.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }

                    descLabel = trackInfoView.findViewById(R.id.description_heading);
                    descLine = trackInfoView.findViewById(R.id.description_line);
                    descText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (descLabel != null) {
                            descLabel.setVisibility(View.GONE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.GONE);
                        }
                        if (descText != null) {
                            descText.setVisibility(View.GONE);
                        }
                    } else {
                        if (descLabel != null) {
                            descLabel.setVisibility(View.VISIBLE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.VISIBLE);
                        }
                        if (descText != null) {
                            descText.setText(trackInfoDescription);
                            descText.setVisibility(View.VISIBLE);

                            final ScrollView scrollView = (ScrollView)trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so that it runs after the dialog lays out
                                // its new text.
                                scrollView.post(new PrimaryScrollRunnable3(this, scrollView));
                            }
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            if (pendingItem != null) {
                // Live streams are fetched only when the URI differs from lastTrackHtml; a repeat
                // URI goes straight to showTrackInfo with the empty TrackInfo2, so setTrackInfo
                // uses the item's own title.
                if (pendingItem.getType().isLiveStream()) {
                    final String dataString = pendingItem.getUri();
                    if (isNewTrackHtml(dataString)) {
                        final AudioItem oldItem = pendingItem;
                        pendingItem = oldItem;
                        final TrackLoadListener4 trackLoadListener = new TrackLoadListener4(this, oldItem);
                        final MetadataFetchTask fetchTask = new MetadataFetchTask(trackLoadListener);
                        trackInfoTask = fetchTask;
                        // The task reports through TrackLoadListener4, which carries the item
                        // being queried.
                        fetchTask.execute(dataString);

                    } else {
                        AudioItem pendingItemCopy = pendingItem;
                        showTrackInfo(pendingItemCopy, TrackInfo2.empty());
                    }
                } else {
                    final AudioItem oldItem = pendingItem;
                    pendingItem = oldItem;
                    final MetadataListener metadataListener = new MetadataListener(this,
                            oldItem);
                    // Non-stream items come either from the app's assets or from a URI, and each
                    // kind has its own task, both reporting through the same MetadataListener.
                    if (oldItem.isAsset()) {
                        final AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
                        trackInfoTask = assetTask;
                        String assetPath;
                        try {
                            String bareFileName = oldItem.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // With folder "audio" and file name "a.mp3" the asset path is
                            // "audio/a.mp3"; a null or empty folder uses the file name alone.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                assetPath = audioFolder + "/" + bareFileName;
                            } else {
                                assetPath = bareFileName;
                            }

                            AssetFileDescriptor assetFd = getAssets().openFd(assetPath);
                            assetTask.execute(assetFd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackReloadTask(this, oldItem));
                            }
                        }
                    } else {
                        final NetworkInfoTask networkTask = new NetworkInfoTask(metadataListener);
                        trackInfoTask = networkTask;
                        networkTask.execute(oldItem.getUri());
                    }
                }
            } else {
                // No pending item, as after a restore without one, posts PrimaryTrackInfoRunnable
                // instead of starting a fetch.
                if (handler != null) {
                    handler.post(new PrimaryTrackInfoRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // Make sure the radio menu items are checked properly
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            final SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                final int itemId = getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                menuItem = submenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            final SubMenu submenu = menuItem.getSubMenu();
            if (submenu != null) {
                final RepeatMode mode = getRepeatMode();
                int itemId;
                // Any repeat mode outside the three known ones checks the off entry.
                switch (mode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        itemId = R.id.repeat_mode_off;
                }

                menuItem = submenu.findItem(itemId);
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

        // On return to an expandable playlist the manager's saved status decides: an expanded
        // playlist is expanded again, and a saved one is loaded with the 24-hour maximum age.
        if (playlistExpandable) {
            final PlaylistStatus status = Audio85706_PlaylistManager
                    .readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here; onResume applies it once the list is ready.
        listState = savedInstanceState.getParcelable("listState");
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Restoring once and clearing the field stops a later resume from jumping back to an old
        // scroll position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is going through a configuration change; onPause clears the flag
        // again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in the field as well as the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // pendingItem is written only when set, so onCreate reading a null parcelable means no
        // fetch was under way.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastTrackHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                // The scroll offset is read live from the dialog's scroll view, so a reopened
                // dialog can return to where the user had scrolled.
                final View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // The player type is refreshed from preferences at each start.
        audioSourceType = PodcastPreferences.getPlayerType(this);

        // The two flags ensure only one bind is requested until onStop releases it; the cache
        // service, by contrast, is bound on every start.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        // Listen for service broadcasts
        if (audioServiceReceiver == null) {
            // Each receiver is created and registered only while its field is null, and onStop
            // unregisters it and nulls the field, so each start/stop pair registers it exactly
            // once.
            IntentFilter intentFilterAudioService = new IntentFilter(
                    "com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
            intentFilterAudioService.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilterAudioService.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
            intentFilterAudioService.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
            intentFilterAudioService.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
            // The default category is added to each filter alongside its action strings.
            intentFilterAudioService.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilterAudioService);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerReceiverFilter = new IntentFilter(
                    "com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerReceiverFilter
                    .addAction("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerReceiverFilter
                    .addAction("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerReceiverFilter
                    .addAction("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerReceiverFilter
                    .addAction("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.ERROR");
            playlistManagerReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver,
                        playlistManagerReceiverFilter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            IntentFilter audioCacheServiceFilter = new IntentFilter(
                    "com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
            audioCacheServiceFilter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
            audioCacheServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, audioCacheServiceFilter);
        }

        // Brings the seek bar, times and buttons in line with the service at once rather than
        // waiting for the next broadcast.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            // The playlist is not saved while the manager is loading, saving or expanding, so two
            // writes to the same file cannot overlap.
            if (!Audio85706_PlaylistManager.isLoadingOrExpanding(this) && !Audio85706_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // The metadata task is cancelled on stop, unlike trackInfoTask, which survives until
        // onDestroy.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (serviceBound) {
            // Clearing both flags lets the next onStart bind again.
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (playerActive) {
            unbindService(cacheConnection);
            playerActive = false;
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

        // Nulling the views makes the next setTrackTitle and updateSeekBar look them up again in
        // the current layout.
        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears refreshProgressPending.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Prefers the service's loaded track: its title unless it is the no-track placeholder, plus
     * its URI when the item asks for it to be shared; otherwise it uses the label of the
     * playlist's current item.
     */
    private Intent createShareIntent() {
        String msg = "";
        if (audioService != null && audioService.isTrackLoaded()) {
            final String title = audioService.getTrackTitle();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, title);
            }

            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            final AudioItem audioItem = playlist.getCurrentItem();
            msg = getTrackLabelText(audioItem);
        }

        // An empty message falls back to the listening_to string built with the app title.
        if (msg.length() == 0) {
            msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

        return shareIntent;
    }

    /**
     * Builds "title (artist, album, year)" from the non-empty fields; for example title "T",
     * artist "A", no album, year "Y" gives "T (A, Y)".
     */
    private String getTrackLabelText(final AudioItem item) {
        String trackName = "";

        if (item != null) {
            final String title = item.getTitle();
            if (title != null && title.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // With no artist, album or year the title stands alone, without parentheses.
                if (hasArtist || hasAlbum || hasYear) {
                    String fields = " (";

                    if (hasArtist) {
                        fields += artist;
                        if (hasAlbum) {
                            fields += ", " + album;
                        }
                        if (hasYear) {
                            fields += ", " + year;
                        }
                    } else if (hasAlbum) {
                        fields += album;
                        if (hasYear) {
                            fields += ", " + year;
                        }
                    } else if (hasYear) {
                        fields += year;
                    }
                    fields += ")";

                    trackName = title + fields;
                } else {
                    trackName = title;
                }

                // The URI is appended only on the titled path; an untitled item uses its URI as
                // the whole label instead.
                if (item.shouldShareUri()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUri();
                }
            } else {
                final String url = item.getUri();
                if (url != null && url.length() > 0) {
                    trackName = item.getUri();
                }
            }
        }

        // The result is always wrapped in the listening_to string, even when trackName is still
        // empty.
        return getString(R.string.listening_to, trackName);

    }

    boolean isNewTrackHtml(final String dataString) {
        // A null URI counts as not new, so no stream fetch starts for it.
        return dataString != null && !dataString.equals(lastTrackHtml);
    }

    void setTrackInfo(final AudioItem item, final TrackInfo2 info) {
        // TrackInfo2.empty() is compared by identity, so only that shared instance counts as having
        // no stream data.
        if (info != null && info != TrackInfo2.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            // When the stream reports a song title, it follows the item title after a blank line.
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The stream section is built line by line: online or offline status, current and
            // unique listeners, peak, maximum, then bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(info.getCurrentListeners()),
                            Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(info.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are set empty on every call, so onPrepareDialog hides those
        // sections for these items.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    boolean isCached(final String uri) {
        // A URI counts as cached only with the cache service bound and a file present at the path
        // that the service maps it to.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Installs a playlist in the service while trying to keep the service on the item it already
     * has.
     */
    void applyPlaylistToService(final Playlist playlist) {
        Playlist origList;
        // Nothing happens without both a service and a playlist.
        if (audioService != null && playlist != null) {
            origList = audioService.getPlaylist();
            if (origList != null) {
                // When the service already holds this activity's own playlist object, the index
                // search is skipped and only the playback state is copied.
                if (!origList.isSameInstance(this.playlist)) {
                    if (origList.matches(playlist)) {
                        // The service's current index may point at another item in the new
                        // playlist. The item is then looked up in the new playlist, first by item
                        // and then by URL. -1 means it was not found, and then the current index
                        // is left unchanged.
                        int trackIndex = origList.getCurrentIndex();
                        if (trackIndex == -1
                                || !AudioItem.isSame(
                                        playlist.getItem(trackIndex),
                                        audioService.getCurrentItem())) {
                            AudioItem item = audioService.getCurrentItem();
                            if (item != null) {
                                trackIndex = playlist.indexOf(item);
                                if (trackIndex == -1) {
                                    trackIndex = playlist.indexOf(item.getUri());
                                }
                            } else {
                                trackIndex = -1;
                            }
                        }
                        // An index of -1 or one out of range leaves the new playlist's current
                        // index as it was.
                        if (playlist.isValidIndex(trackIndex)) {
                            playlist.setCurrentIndex(trackIndex);
                        }
                    } else {
                        // A service playlist that matches neither object is left in the service
                        // untouched.
                        return;
                    }
                }
                // The new playlist takes the service's playback state before being handed over, so
                // its rows show what is actually playing.
                playlist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
        }
    }

    final void expandPlaylist() {
        final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio85706_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this).setName("Audio85706/playlist_513932_530702_85706");
        // The playlist is built with no tracks loaded yet, only name, load mode, order, repeat
        // mode and owner class; the manager fills it from the resource ids in the intent.
        final Playlist newPlaylist = expander.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();

        if (newPlaylist != null) {
            // The playlist travels to the manager through its static slot, since the intent
            // carries only resource ids and the file name.
            Audio85706_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio85706_track_files);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio85706_track_titles);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio85706_track_descriptions);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio85706_track_types);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85706_playlist.json");
            // The manager is asked to save after expanding, which is why the EXPANDED broadcast
            // handler does not call savePlaylist itself.
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, the user is told and the list is reset from the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager also counts as having telephony; only a reported phone type
        // of NONE returns false.
        if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        } else {
            return false;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // Removing the action view brings back the plain refresh icon.
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    final boolean isPlayingPlaylist() {
        // True when the service's playlist matches the shown one; the controls, seek bar and
        // receivers all use this to decide whether to follow the service.
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    private void loadPlaylist(final long maxAge) {
        final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.action.LOAD",
                null, this, Audio85706_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85706_playlist.json");
        // The manager is given the saved file name and a maximum age in milliseconds; its reply
        // comes back as a broadcast.
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void restoreListState(final ListView listView) {
        if (listView != null) {
            // The adapter is created once and later only given the new playlist, so the list view
            // keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85706));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // A missing saved position defaults to row 0 at offset 0.
                final int listIndex = prefs.getInt(KEY_LIST_POSITION_INDEX, 0);
                final int listTop = prefs.getInt(KEY_LIST_POSITION_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsListRefresh && playlist != null && audioService != null) {
                final boolean isPlaylistPlaying = playlist.matches(audioService
                        .getPlaylist());
                // Track 0 starts only when the service is idle, or paused on some other playlist.
                if (audioService.isIdle() || (audioService.isPaused() && !isPlaylistPlaying)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    void playTrack(final int index) {
        Intent intent;
        if (playlist != null) {
            // The local cursor moves first so that the list marks the chosen row even if playback
            // cannot start.
            playlist.setCurrentIndex(index);
        }

        // The item is looked up through the list adapter at the same index; playback starts only
        // if the item and the service both exist.
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            // Auto-resume is turned off so that the service starts the requested track instead of
            // resuming an earlier one.
            audioService.setAutoResume(false);
            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
            startService(intent);
            // Nulling the title view makes updateSeekBar set the new track's title.
            trackTitleView = null;
            // If the service is not bound yet, the play intent is also used to bind; otherwise the
            // seek bar is refreshed at once.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    final void savePlaylist() {
        final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.action.SAVE",
                null, this, Audio85706_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85706_playlist.json");
        // The playlist is put into the manager's static slot before the save request, because the
        // manager reads it from there.
        Audio85706_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    private void saveListPosition() {
        final int index = getListView().getFirstVisiblePosition();
        final View v = getListView().getChildAt(0);
        // The offset is the first visible child's top in pixels, or 0 when the list has no
        // children.
        final int top = v == null ? 0 : v.getTop();

        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt(KEY_LIST_POSITION_INDEX, index);
                prefsEditor.putInt(KEY_LIST_POSITION_TOP, top);
                if (playlist != null) {
                    prefsEditor.putString(KEY_LIST_POSITION_PLAYER_STATE, playlist.getState().name());
                    prefsEditor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the position is stored before the activity moves
                // on.
                prefsEditor.commit();
            }
        }
    }

    private String getRingtoneTypeName(final int type) {
        final String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                // Only the three RingtoneManager types are mapped; any other value throws.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    final void setCurrentTimeText(final String timeString) {
        // The view is looked up on first use so that broadcasts arriving early still find it.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    private void setPlaylistMode(final PlayOrder mode, final String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            // Choosing shuffle reshuffles the local playlist at once.
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioList = null;
        if (audioService != null) {
            audioList = audioService.getPlaylist();
        }
        if (audioList != null) {
            audioList.setPlayOrder(mode);
            // The service playlist is shuffled only when its order differs from the local one,
            // which also covers the service sharing the same object; with no local playlist it is
            // always shuffled.
            if (mode == PlayOrder.SHUFFLE
                    && (playlist != null ? !audioList.hasSameOrder(playlist) : true)) {
                audioList.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        final SharedPreferences prefs = getSharedPreferences(PLAYER_PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                // The mode is stored by enum name, the form getPlaylistMode reads back.
                prefsEditor.putString(KEY_PLAYLIST_MODE, mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    final PlayOrder getPlaylistMode() {
        final SharedPreferences prefs = getSharedPreferences(PLAYER_PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        PlayOrder mode = null;
        if (prefs != null) {
            // With no stored value the order defaults to SEQUENTIAL; the playlist and service
            // fallbacks below run only when no preferences object is returned.
            mode = PlayOrder.valueOf(prefs.getString(KEY_PLAYLIST_MODE,
                    PlayOrder.SEQUENTIAL.name()));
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

    final RepeatMode getRepeatMode() {
        final SharedPreferences prefs = getSharedPreferences(PLAYER_PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        RepeatMode mode = null;
        if (prefs != null) {
            // Same lookup as getPlaylistMode, with OFF as the default repeat mode.
            mode = RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE,
                    RepeatMode.OFF.name()));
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

    private void setRepeatMode(final RepeatMode mode, final String message) {

        // The mode goes to the service, the local playlist, the indicator and the preferences, so
        // all four agree.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        final SharedPreferences prefs = getSharedPreferences(PLAYER_PREF_FILE_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(KEY_REPEAT_MODE, mode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }

    }

    private void setRingtone(final int position, final int type) {

        // External storage must be mounted, and then a playlist, a valid item, a non-live track
        // and, for ringtones, telephony are each checked, each failure showing its own toast.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The ringtone work goes to SetRingtoneService with the item, the playlist
                        // folder and the sound type; SetRingtoneReceiver hears its result.
                        final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showRefreshProgress() {
        // If the refresh item exists, the spinner replaces its icon; otherwise the request waits
        // in refreshProgressPending until the menu is built.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    private void setTotalTimeText(final String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    final void setTrackTitle(final String trackTitle) {
        // statusText is updated even when no view is found, so the title still survives a save and
        // restore.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    private void showToast(final String text) {
        // Empty or null text shows nothing; otherwise the one shared toast is given the new text
        // and shown again.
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

    void showTrackInfo(final AudioItem item, final TrackInfo2 trackInfo) {
        // Clearing the task and item first marks the fetch as finished before the result runs on
        // the handler's thread.
        trackInfoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new TrackLoadRunnable4(this, item, trackInfo));
        }
    }

    private void updatePlayPauseButtons(final boolean playing) {
        // The pause button shows only while playing this playlist; in every other case the play
        // button shows.
        final boolean allowPlayPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (allowPlayPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (allowPlayPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service is playing this playlist; otherwise it is
            // disabled.
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    // The bar's range is the track duration, so progress is set in the same units
                    // the service reports.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    final int pos = audioService.getCurrentPosition();
                    // A position of -1 shows 0:00 with the bar at its start; the same 0:00 text
                    // stands in for a duration of -1.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        final String timeString = "0:00";
                        setCurrentTimeText(timeString);
                    }

                    final int total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTimeText(TimeFormatter.format(total));
                    } else {
                        final String timeString = "0:00";
                        setTotalTimeText(timeString);
                    }

                    if (audioService.isPlaying()) {
                        // Progress updates repeat only while playing; progressUpdater is posted
                        // one second out.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call while this playlist is playing.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener15(this));

                final boolean active = audioService.isPlaying();
                updatePlayPauseButtons(active);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    void updateRepeatIndicator(final RepeatMode mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
            // Any mode outside the three known ones shows the repeat-off icon.
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    void updateShuffleIndicator(final PlayOrder mode) {
        ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
        if (view != null) {
            // Any order other than SHUFFLE shows the shuffle-off icon.
            switch (mode) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    view.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Listens for the cache service's download results and, when the request asked for autoplay,
     * plays the matching track.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        Audio85706 activity;

        public AudioCacheServiceReceiver(final Audio85706 activity) {
            this.activity = activity;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String uri = intent.getStringExtra("com.braladex.fullholybibleniv.extra.FROM_URI");
            // The outer activity's playlist is searched by URI; a URI not found there (index -1)
            // is ignored.
            if (intent.getBooleanExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false) && playlist != null) {
                final int index = playlist.indexOf(uri);
                if (index != -1) {
                    playTrack(index);
                }
            }
        }
    }

    /**
     * Moves the playback service's broadcasts into the controls; everything is ignored while the
     * service plays a different playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        final Audio85706 activity;

        public AudioServiceReceiver(final Audio85706 activity) {
            this.activity = activity;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (!activity.isPlayingPlaylist()) {
                return;
            }

            if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(action)) {
                BaseAdapter adapter;
                final String state = intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE");
                // A missing state or a name outside PlaybackState ends handling without touching
                // the views.
                if (state == null) {
                    return;
                }
                PlaybackState audioState;
                try {
                    audioState = PlaybackState.valueOf(state);
                } catch (final IllegalArgumentException e) {
                    return;
                }
                switch (audioState) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getTrackTitle());
                        }

                        // Preparing already shows the pause button, resets the elapsed time to
                        // 0:00 and stops the blinking time display.
                        activity.updatePlayPauseButtons(true);

                        if (activity.progressIndicator != null
                                && activity.currentTimeView != null) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        // The seek bar may have been nulled in onStop, so it is looked up again
                        // before reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        String timeString = "0:00";
                        activity.setCurrentTimeText(timeString);

                        activity.updatePlayPauseButtons(false);

                        if (activity.progressIndicator != null
                                && activity.currentTimeView != null) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // On stop the title is cleared unless it is already the no-track
                        // placeholder.
                        if (activity.statusText != null
                                && !activity.statusText
                                        .equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing: {
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressIndicator != null
                                && activity.currentTimeView != null) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }

                    // Pausing shows the play button and starts the blinking time display.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressIndicator != null) {
                            activity.progressIndicator.start();
                        }
                        break;
                }
                // Any known state change redraws the list so that the playing row's marker
                // updates.
                adapter = (BaseAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position extra defaults to 0 and is shown both on the bar and as
                    // formatted time.
                    final int position = intent.getIntExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title;
                final String extra = intent.getStringExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string; while the service is
                // stopped, and the title is not already that placeholder, a blank title is set
                // instead of the text.
                if (extra == null || extra.length() == 0) {
                    title = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        title = "";
                    } else {
                        title = extra;
                    }
                }
                activity.setTrackTitle(title);
            } else if ("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.braladex.fullholybibleniv.broadcast.ERROR".equals(action)) {
                // An error message, when present, replaces the track title.
                final String title = intent.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE");
                if (title != null) {
                    activity.setTrackTitle(title);
                }
            }
        }
    }

    /**
     * Reacts to the playlist manager's broadcasts: a loaded or expanded playlist replaces the
     * shown one, and a failed load falls back to expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio85706 activity;

        public PlaylistManagerReceiver(final Audio85706 activity) {
            this.activity = activity;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced: true when the service has no
                // playlist or still holds one matching the old list.
                final boolean wasPlaying = audioService != null
                        && (audioService.getPlaylist() == null ||
                                audioService.getPlaylist().matches(playlist));

                final RepeatMode repeatMode = getRepeatMode();
                final PlayOrder playOrder = getPlaylistMode();

                final Playlist newPlaylist = Audio85706_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    // The stored repeat mode and play order are applied to the new playlist before
                    // the service or the list see it.
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlayOrder(playOrder);
                    applyPlaylistToService(playlist);
                    restoreListState(getListView());
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The freshly loaded playlist is saved back through the manager.
                    savePlaylist();

                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                    updateSeekBar();

                    // If this playlist is paused in the service, the blinking time display starts,
                    // the same as on a Paused broadcast.
                    if (audioService != null
                            && isPlayingPlaylist()
                            && audioService.getState() == PlaybackState.Paused) {
                        if (progressIndicator != null) {
                            progressIndicator.start();
                        }
                    }

                }
            } else if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // A playlist that could not be loaded is expanded from the resource arrays
                // instead.
                expandPlaylist();
            } else if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                final boolean wasPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().matches(playlist));
                final RepeatMode repeatMode = getRepeatMode();
                final PlayOrder playOrder = getPlaylistMode();

                final Playlist newPlaylist = Audio85706_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlayOrder(playOrder);
                    applyPlaylistToService(playlist);

                    restoreListState(getListView());
                    updateShuffleIndicator(getPlaylistMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                }

                // The spinner is hidden whether or not the expanded playlist arrived.
                hideRefreshProgress();
            } else if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusString = intent
                        .getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status;
                    try {
                        status = PlaylistStatus.valueOf(statusString);
                    } catch (final IllegalArgumentException e) {
                        return;
                    }
                    // Of the error statuses, only ERROR_EXPANDING changes anything here: the
                    // refresh spinner is hidden.
                    switch (status) {
                        case ERROR_EXPANDING:
                            hideRefreshProgress();
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Audio85706 activity;

        public SetRingtoneReceiver(final Audio85706 activity) {
            this.activity = activity;
        }

        /*
         * (non-Javadoc)
         *
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
         * android.content.Intent)
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.braladex.fullholybibleniv.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
