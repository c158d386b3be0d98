/*
 * Shows a resource-defined audio playlist in a list with transport controls, and drives a separate
 * playback service, a download cache service and a playlist manager service through intents,
 * bindings and broadcasts. onStart binds the player and cache services and registers four
 * receivers; onStop undoes this and saves the playlist. The receivers feed service state back into
 * package-visible fields such as playlist, seekBar and statusText. The playlist is either built
 * directly from resource arrays or, when expandable, loaded from a cached JSON file or expanded
 * through the manager while a refresh spinner shows. Shuffle and repeat choices live in shared
 * preferences and are copied onto both the activity's and the service's playlist.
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

/**
 * Acts as the click listener for the transport buttons and the two mode indicators that onCreate
 * wires up.
 */
public class Audio85718 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean defaultFlag = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button should act as
     * "up".
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    
    /**
     * Action Bar style to use; -1 until it has been read.
     */
    int actionBarStyle = -1;
    
    /**
     * The type of audio-player which was selected and is supposed to be used
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused, so a new message replaces the one on screen instead of queuing behind
     * it; showToast creates it on first use.
     */
    private Toast toast = null;
    
    /**
     * The PlaylistManager receiver
     */
    private Audio85718$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Each receiver field is non-null from its registration in onStart until onStop unregisters it
     * and clears it; the null checks in onStart keep a receiver from being registered twice.
     */
    private Audio85718$AudioServiceReceiver audioServiceReceiver;
    private Audio85718$AudioCacheServiceReceiver audioCacheServiceReceiver;
    
    /**
     * The Audio-player service
     */
    AudioService audioService;
    /**
     * playTrack reads it to choose between binding now and refreshing the seek bar. onStop unbinds
     * the player connection only while it is true.
     */
    boolean serviceBound = false;
    /**
     * Keeps onStart and playTrack from issuing a second bindService while one is pending. onStop
     * clears it only when the service had become bound.
     */
    private boolean bindRequested = false;
    
    /**
     * The Audio-cache service
     */
    AudioCacheService audioCacheService;
    /**
     * Result of Playlist.isExpandable for the resource arrays. It decides whether onCreate loads
     * through the manager or builds the list directly, and whether onRestart reloads and onStop
     * saves. It survives recreation through the saved state.
     */
    private boolean playlistExpandable;
    /**
     * These flags gate both the context-menu entries added in onCreateContextMenu and the matching
     * actions in onContextItemSelected; shareMenuEnabled separately controls the share item of the
     * options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    /**
     * Show the refresh progress as soon as the refresh action exists
     */
    private boolean startProgressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable and carried across recreation in the saved state.
     */
    private boolean needRefreshAction;
    /**
     * Null until the options menu is created, and also null when the menu has no refresh item;
     * both spinner methods check it before use.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * Set this true if we are re-creating because of a configuration change
     */
    private boolean retainingInstance;
    private Audio85718$SetRingtoneReceiver setRingtoneReceiver;
    boolean blinkOn = false;

    /**
     * Whether or not we are currently showing the Track Info dialog
     */
    boolean showingTrackInfo;

    /**
     * Last failed-to-parse track info html
     */
    volatile String lastHtml;
    /**
     * The track whose info is being fetched. It is set when Track Info is chosen and cleared by
     * postTrackInfo or by a failed asset open. It is saved in the instance state so that a
     * recreated activity knows a fetch was pending.
     */
    AudioItem gettingTrackItem;
    
    /**
     * Currently running Track Info task
     */
    TrackInfoTask trackInfoTask;
    private View trackInfoView;
    
    /**
     * The audio playlist
     */
    Playlist playlist;
    
    CacheRefreshTask19 playlistLoader;

    /**
     * Created with the activity on the main thread, so runnables posted from task callbacks run on
     * the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded at the end of onCreate; it is -1 until then.
     */
    private int lastRotation = -1;
    /**
     * onStop cancels this task and drops it.
     */
    private CacheRefreshTask19 cacheRefreshTask;

    // Blinks the current-time display while playback is paused
    ProgressIndicator progressIndicator = new ProgressIndicator(
            new BlinkRunnable26(this));
    /**
     * updateSeekBar posts it one second ahead on the seek bar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable20(this);
    /**
     * When set, onStop also unbinds the cache connection and then clears the flag.
     */
    boolean playbackPending;

    /**
     * Current progress/status string
     */
    String statusText;

    /**
     * Looked up again on each updateSeekBar call and cleared in onStop, so a later lookup finds
     * the current view.
     */
    SeekBar seekBar;
    /**
     * Found on first use by setTimeCurrent; the receivers make it visible again after blinking
     * stops.
     */
    TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The connections are kept as fields because unbindService must receive the same instance that
     * bindService was given.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection12(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection36(this);

    /**
     * The trackInfo fields hold the Track Info dialog's texts. setTrackInfo fills them,
     * onPrepareDialog displays them, and onSaveInstanceState with onCreate carry them across
     * recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY; // Track Info scroll position
    /**
     * Scroll state taken from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Added to list positions to turn them into playlist indexes when handling taps and context
     * menus.
     */
    private int listOffset;
    /**
     * When true, the next refreshList starts track 0 if the service is idle or paused on another
     * playlist, and then clears the flag; onCreate resets it to false.
     */
    boolean pendingSelection;
    private TextView timeTotalView;
    private TextView trackTitleView;
    
    /**
     * onDestroy releases its drawables; the two indicator update methods use local lookups of
     * their own.
     */
    private ImageView indicatorImage;

    /**
     * Build the "listening to" text for a track.
     * 
     * @param item The track.
     */
    private String getNowPlayingText(AudioItem item) {
        // The name stays empty when there is no item, or the item has neither a title nor a URI.
        // Even then the result is still wrapped in the listening_to string.
        String name = "";
        
        if (item != null) {
            final String trackTitle = item.getTitle(); 

            // With a title, the details go in parentheses in artist, album, year order, joined by
            // ", " and skipping empty ones. Title "T" with artist "A", no album and year "Y" gives
            // "T (A, Y)"; a title with no details stays just "T".
            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                name = trackTitle;
        
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = ((artist != null) && (artist.length() > 0));
                final boolean hasAlbum = ((album != null) && (album.length() > 0));
                final boolean hasYear = ((year != null) && (year.length() > 0));
        
                if (hasArtist || hasAlbum || hasYear) {
                    name += " ("; //$NON-NLS-1$
                    if (hasArtist) {
                        name += artist;
                        if (hasAlbum) {
                            name += ", " + album; //$NON-NLS-1$
                        } 
                        if (hasYear) {
                            name += ", " + year; //$NON-NLS-1$
                        } 
                    } else if (hasAlbum) {
                        name += album;
                        if (hasYear) {
                            name += ", " + year; //$NON-NLS-1$
                        } 
                    } else if (hasYear) {
                        name += year;
                    }
                    name += ")";  //$NON-NLS-1$
                }
                
                // Items that allow sharing their URI get it appended after a space, giving for
                // example "T (A, Y) " followed by the URI.
                if (item.shouldShareUri()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    
                    name += item.getUri();
                }
            } else {
                // Without a title, the URI alone names the track.
                final String fileDescription = item.getUri();
                
                if ((fileDescription != null) && (fileDescription.length() > 0)) {
                    name = item.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, name);
    }
    
    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the
     * position is valid and that the item is not a live stream. Ringtones also need a phone
     * device. Each failed check only shows a toast. On success SetRingtoneService is started with
     * the item, the playlist's folder and the RingtoneManager type, and its outcome comes back as
     * a broadcast to SetRingtoneReceiver.
     */
    private void setAsSound(int position, final int type) {
        final String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selected = null;
                
                // An out-of-range position leaves selected null, which the error toast below
                // reports.
                if (playlist.isValidIndex(position)) {
                    selected = playlist.getItem(position);
                }
                
                if (selected != null) {
                    if (selected.getType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG)
                            .show();
                    } else if (!isPhoneDevice() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        // Devices without telephony cannot use a ringtone
                        Toast.makeText(
                                this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                        .show();
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        
                        intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", selected);
                        intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG)
                        .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the cached JSON playlist, passing maxStaleTimeMillis as
     * the allowed age of the cached copy. The answer arrives at PlaylistManagerReceiver as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second case expands the list from resources.
     */
    private void requestPlaylistLoad(final long maxStaleTimeMillis) {
        final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.action.LOAD", null, Audio85718.this, Audio85718_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", cacheFilename);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxStaleTimeMillis);
        startService(intent);
    }

    /**
     * Binds the list to the current playlist, restores the scroll position that saveListPosition
     * stored, and honours a pending selection. A null list does nothing at all.
     */
    void refreshList(final ListView list) {
        if (list != null) {
            // The adapter is created once and afterwards only given the new playlist, so the list
            // keeps the same adapter across reloads.
            if (getListAdapter() == null) {
                final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85718);
                setListAdapter(adapter);
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            final SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
            
                // listIndex is the first visible row and listTop its pixel offset from the top.
                // With nothing saved, both default to 0, which is the top of the list.
                final int listIndex = settings.getInt("listIndex", 0);
                final int listTop = settings.getInt("listTop", 0);
    
                getListView().setSelectionFromTop(listIndex, listTop);
            }
    
            if (pendingSelection && (playlist != null) && (audioService != null)) {
                final boolean hasCorrectPlaylist = 
                        playlist.isSamePlaylist(audioService.getPlaylist());

                // Track 0 is started only when the service is idle, or paused on a different
                // playlist. A track paused on this same playlist is left for the user to resume.
                if (audioService.isIdle() || 
                        (audioService.isPaused() && !hasCorrectPlaylist)) {
                    playTrack(0);
                }
                pendingSelection = false;
            }
        }
    }

    /**
     * Fill the Track Info fields from a track and its stream metadata.
     */
    void setTrackInfo(final AudioItem item, final TrackInfo2 trackInfo) {
        // TrackInfo2.empty() is compared by reference, and it means that no stream metadata was
        // found.
        if ((trackInfo != null) && (trackInfo != TrackInfo2.empty())) {
            // A stream song title goes two line breaks below the item title, so "Station", an
            // empty line and then "Song" appear as separate paragraphs.
            final String lineSeparator = System.getProperty("line.separator");
            if (trackInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + trackInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines joined by the platform line separator: online or offline, where
            // any non-zero status counts as online; current and unique listeners; peak listeners;
            // maximum listeners; and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(trackInfo.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            trackInfo.getCurrentListeners(), trackInfo.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            trackInfo.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            trackInfo.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            trackInfo.getBitrate())).toString();
        } else {
            // Without stream metadata only the item's own title is used, and the stream section is
            // emptied, which makes onPrepareDialog hide it.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked on both paths, so their dialog rows are hidden; only
        // the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Hand the given playlist to the service, keeping the service's current
     * track and state where the playlist is the same one.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. A service with no playlist yet simply
        // receives the new one below.
        if ((audioService != null) && (newPlaylist != null)) {
            final Playlist existingPlaylist = audioService.getPlaylist();
            if (existingPlaylist != null) {
                // When the service already holds the activity's own playlist object, index
                // matching is skipped and only the playback state is copied.
                if (!existingPlaylist.isSameInstance(playlist)) {
                    // A different playlist in the service is left in place; the method returns
                    // before handing anything over.
                    if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Starts from the service's index and keeps it if the new list has the same
                    // item there; otherwise the service's current item is looked up by item, then
                    // by URI. Example: the service is at index 3 playing X, and the new list has X
                    // at 5, so the new list's current index becomes 5.
                    int newIndex = existingPlaylist.getCurrentIndex();
                    if ((newIndex == -1)
                            || !AudioItem.isSame(newPlaylist.getItem(newIndex),
                                    audioService.getCurrentItem())) {
                        final AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = newPlaylist.indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // When no match is found (-1) or the index lies outside the new list, the new
                    // list keeps whatever current index it had.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // Copies the service's playback state so the new list reports the same playing or
                // paused state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Rebuilds the playlist through the manager. A named playlist with the stored play order and
     * repeat mode is published as the manager's current playlist. An EXPAND intent then carries
     * the resource array IDs for files, titles, descriptions and types, plus the cache file name.
     * The result comes back as PLAYLIST_EXPANDED or as an ERROR with ERROR_EXPANDING, and both
     * hide the spinner shown here.
     */
    final void expandPlaylist() {
        // Get the expander service intent and add all the needed parameters:
        final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Audio85718_PlaylistManager.class);

        final PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
        final PlaylistExpander audioFileCrawler = new PlaylistExpander(this);
        final Playlist newPlaylist = audioFileCrawler.setName(playlistPath)
            .setLoadMode(loadMode).setPlayOrder(getPlayOrder())
            .setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName())
            .build();
        
        if (newPlaylist != null) {
            Audio85718_PlaylistManager.setCurrentPlaylist(newPlaylist);
    
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio85718_track_files);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio85718_track_titles);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio85718_track_descriptions);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio85718_track_types);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", cacheFilename);
    
            // Tells the manager to write the expanded list to the same cache file that
            // requestPlaylistLoad reads.
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    
            // Start the service:
            startService(intent);
    
            // Show the spinning wheel
            showRefreshProgress();
        } else {
            // If the builder yields nothing, the current playlist stays and the list is redrawn
            // from it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            refreshList(getListView());
        }
    }

    /**
     * Set the text describing the current progress
     * 
     * @param status Progress/status string
     */
    final void setTrackTitle(final String status) {
        // statusText is kept even when the view cannot be found, because the receivers compare it
        // with the no_track text and onSaveInstanceState stores it.
        statusText = status;

        // playTrack and onStop clear trackTitleView, so the next call looks the view up again.
        if (trackTitleView == null) {
            trackTitleView  = (TextView) findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    /**
     * Preferences come first: the stored REPEAT_MODE name, or OFF when none is stored. The
     * playlist, then the service, then OFF are used only when no preferences object is returned. A
     * stored name that is not a RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final String modeString = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeString);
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
     * Uses the same order of sources as getRepeatMode, reading PLAYLIST_MODE and defaulting to
     * SEQUENTIAL.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder mode = null;
        
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final String modeString = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(modeString);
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
     * Stores the first visible row and its top offset in this activity's private preferences for
     * refreshList, along with the playlist's state name and current index. For an empty list
     * getChildAt(0) is null, so the offset is 0.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
        
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
    
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
    
                // commit writes synchronously, so the values are stored before onPause or the
                // refresh action goes on.
                editor.commit();
            }
        }
    }

    /**
     * Set the current time as it relates to playback position
     * 
     * @param currentTime Current time
     */
    final void setTimeCurrent(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }
    
    /**
     * Set the total time of the current track
     * 
     * @param totalTime Total time
     */
    private void setTimeTotal(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    /**
     * True only while a service is bound and holds the same playlist as the activity, compared
     * with isSamePlaylist rather than by reference. Most UI updates driven by the service are
     * gated on it.
     */
    final boolean isPlaylistActive() {
        return (audioService != null) && (playlist != null) &&
            playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Re-finds the seek bar on each call and enables it only while this playlist is active. With a
     * track loaded, the bar's maximum is the service duration and the labels show position and
     * length, where a value of -1 from the service shows "0:00". While the service plays,
     * progressUpdater is posted one second later to keep the bar moving.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when the title view has not been
                    // looked up yet, as after playTrack or onStop cleared it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }

                    final int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    final int length = audioService.getDuration();
                    if (length != -1) {
                        setTimeTotal(TimeFormatter.format(length));
                    } else {
                        setTimeTotal("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is attached on each call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener17(this));
                
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Applies the mode to the service and to the activity's playlist, updates the icon, and stores
     * the name under REPEAT_MODE for getRepeatMode. A non-empty message is shown as a toast; the
     * options menu passes null and gets no toast.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        // Update the On-Screen Indicator
        updateRepeatIndicator(repeatMode);
        
        // Save the change to the Preferences file for future use:
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Display the toast if requested:
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(final boolean isPlaying) {
        // Show the pause button only while this playlist is playing:
        final boolean showPauseAndHidePlay = isPlaying && isPlaylistActive(); 

        // Make sure the play and pause buttons have been found:
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        
        if (playButton != null) {
            if (showPauseAndHidePlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }

        }
            
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPauseAndHidePlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True for a non-null value that differs from lastHtml. onPrepareDialog passes a live stream's
     * URI here and skips fetching when it matches.
     */
    boolean isNewHtml(String html) {
        return (html != null) && !html.equals(lastHtml);
    }

    /**
     * True only with a bound cache service, a non-empty URI, and an existing file at the path the
     * cache service gives for that URI.
     */
    boolean isCached(final String uri) {
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Turning shuffle on shuffles the activity's playlist. The service's playlist gets the same
     * play order and is reshuffled only when there is no activity playlist or its order differs
     * from the activity's. The mode is stored as PLAYLIST_MODE for getPlayOrder.
     */
    private void setShuffleMode(final PlayOrder playMode, final String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playMode);
            if (playMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist storedPlaylist = null;
        
        if (audioService != null) {
            storedPlaylist = audioService.getPlaylist();
        }
        
        if (storedPlaylist != null) {
            storedPlaylist.setPlayOrder(playMode);

            if ((playMode == PlayOrder.SHUFFLE)) {
                if ((playlist != null) ? !storedPlaylist.hasSameOrder(playlist) : true) {
                    storedPlaylist.shuffle();
                }
            }
        }

        // Update the On-Screen Indicator
        updateShuffleIndicator(playMode);
        
        // Save the change to the Preferences file for future use:
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playMode.name());
                editor.commit();
            }
        }

        // Display the toast if requested:
        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * The view is looked up on every call; a mode outside the three known ones shows the
     * repeat-off icon.
     */
    void updateRepeatIndicator(final RepeatMode mode) {
        final ImageView indicatorImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorImage != null) {
            switch(mode) {
                case OFF:
                    indicatorImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicatorImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicatorImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Any order other than SHUFFLE shows the shuffle-off icon.
     */
    void updateShuffleIndicator(final PlayOrder mode) {
        final ImageView indicatorImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorImage != null) {
            switch(mode) {
                case SEQUENTIAL:
                    indicatorImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicatorImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicatorImage.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Makes position the current index, hands the playlist to the service with auto-resume off,
     * and sends it the play action with TRACK_INDEX. If the service is not bound yet it is bound
     * now; otherwise the seek bar is refreshed at once. Nothing is sent without a service, or when
     * the adapter has no item at that position.
     */
    void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        
        if (((AudioItem) getListAdapter().getItem(position) != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);

            final Intent intent = new Intent(audioService.getPlayAction(), null, Audio85718.this, audioService.getClass());
            intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null; // force an update in this.setTrackTitle
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    void playFirstTrack() {
        playTrack(0);
    }

    /**
     * Null or empty messages are ignored; anything else replaces the text of the shared toast and
     * shows it.
     */
    private void showToast(final String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }        
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other type throws
     * IllegalArgumentException, so callers must pass one of these three.
     */
    private String getSoundTypeName(final int type) {
        String soundType;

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

    private boolean isPhoneDevice() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A device counts as a phone unless it reports PHONE_TYPE_NONE. A missing TelephonyManager
        // also counts as a phone, which keeps the ringtone option available.
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Build and return an intent to use when sharing what is being listened to
     * 
     * @return Intent to share a text
     */
    private Intent buildShareIntent() {
        // The text comes from the first source that applies. First is the service's loaded track
        // title, unless it is the no_track text, plus the URI when the item allows sharing it.
        // Next is the playlist's current item through getNowPlayingText. Last is "listening to"
        // with the app title. The result is a plain-text ACTION_SEND intent.
        String shareSubject = ""; //$NON-NLS-1$

        if ((audioService != null) && audioService.isTrackLoaded()) {
            // Share what the player currently has:
            final String trackTitle = audioService.getTrackTitle();
            if ((trackTitle != null) && (trackTitle.length() > 0)
                    && !trackTitle.equals(getString(R.string.no_track))) {
                shareSubject = getString(R.string.listening_to, trackTitle);
            }

            AudioItem audioItem = audioService
                    .getCurrentItem();
            if ((audioItem != null) && audioItem.shouldShareUri()) {
                if (shareSubject.length() > 0) {
                    shareSubject += " ";
                }
                shareSubject += audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            final AudioItem audioItem = playlist.getCurrentItem();
            shareSubject = getNowPlayingText(audioItem);
        }

        if (shareSubject.length() == 0) {
            shareSubject = getString(R.string.listening_to, 
                ActionBarHelper.getAppTitle(this, actionBarStyle));
        }

        // Now return the intent for sharing:
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareSubject);
        
        return intent;
    }

    /**
     * cacheFilename names the manager's JSON cache for this playlist, PREFS_NAME the preferences
     * file holding shuffle and repeat, and playlistPath the name given to built playlists.
     */
    private static final String cacheFilename = "Audio85718_playlist.json";
    private static final String PREFS_NAME = "com.braladex.fullholybibleniv.AudioActivity";
    private static final String playlistPath = "Audio85718/playlist_513932_530702_85718";

    /**
     * Puts an indeterminate progress view on the refresh item. Before the options menu exists it
     * only sets startProgressWhenReady, which onCreateOptionsMenu then acts on.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also drops a deferred request, so a later menu creation does not start the spinner.
        startProgressWhenReady = false;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            // Play hands the playlist to the service and sends the play action with the playlist's
            // current index, or 0 without a playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, Audio85718.this, audioService.getClass());
                    intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", 
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);

                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Audio85718.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio85718.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it holds this playlist. Otherwise
                // only the activity's playlist cursor moves and the rows are redrawn; nothing
                // starts playing.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Audio85718.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
                    }
                }
            } else if (id == R.id.next) {
                // Check if the player is available:
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, Audio85718.this, audioService.getClass()));
                } else {
                    // Fallback using 'playlist':
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                final PlayOrder playOrder = getPlayOrder();
                // The shuffle box toggles between the two orders and reports the new one in a
                // toast.
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                final RepeatMode repeatMode = getRepeatMode();
                
                // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast
                // for each step.
                switch(repeatMode) {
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

    @SuppressWarnings("deprecation")
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;

        // The item ID is the adapter position that onCreateContextMenu set, and the group ID
        // selects the action. listOffset turns the position into a playlist index. Handled groups
        // return true; unknown groups and an ID of -1 go to the superclass.
        final int position = item.getItemId();
        if (position != -1) {
            final int itemPosition = listOffset + position;

            switch (item.getGroupId()) {
                case 17: // Stop
                    // Stop and pause act only on the row that is the current track of the playlist
                    // the service is playing; other rows are ignored.
                    if ((audioService != null) && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemPosition)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, Audio85718.this, audioService.getClass()));
                    }
                    break;
                case 16: // Pause
                    if ((audioService != null) && (playlist != null)
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemPosition)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, Audio85718.this, audioService.getClass()));
                    }
                    break;
                case 15:
                    playTrack(itemPosition);
                    break;
                case 14: // Play
                    playTrack(itemPosition);
                    break;
                case 13:
                    // Cancels a download in progress for the item's URI; without a bound cache
                    // service nothing happens.
                    if ((playlist != null) && (audioCacheService != null)) {
                        final AudioItem audioItem = playlist
                                .getItem(itemPosition);

                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem
                                    .getUri());
                        }
                    }
                    break;
                case 12: // Download Only
                    if (playlist != null) {
                        final AudioItem audioItem = playlist
                                .getItem(itemPosition);

                        // Downloads are offered only for cacheable items that are not live
                        // streams. A bound cache service is called directly; otherwise a DOWNLOAD
                        // intent is sent, here with AUTOPLAY false.
                        if ((audioItem != null)
                                && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        audioItem.getUri(),
                                        false, false);
                            } else {
                                final Intent intent = new Intent(
                                        "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                                        null,
                                        Audio85718.this
                                                .getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.braladex.fullholybibleniv.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.braladex.fullholybibleniv.extra.AUTOPLAY",
                                        false);
                                Audio85718.this
                                        .startService(intent);
                            }
                        }
                    }
                    break;
                case 11: // Download and Play
                    if (playlist != null) {
                        final AudioItem audioItem = playlist
                                .getItem(itemPosition);

                        if ((audioItem != null)
                                && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            // Same as download-only but with autoplay set, so
                            // AudioCacheServiceReceiver plays the track once the cache reports it.
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                        audioItem.getUri(),
                                        false, true);
                            } else {
                                final Intent intent = new Intent(
                                        "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                                        null,
                                        Audio85718.this
                                                .getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.braladex.fullholybibleniv.extra.FROM_URI",
                                        audioItem.getUri());
                                intent.putExtra(
                                        "com.braladex.fullholybibleniv.extra.AUTOPLAY",
                                        true);
                                Audio85718.this
                                        .startService(intent);
                            }
                        }
                    }
                    break;
                case 19: // Delete Offline Copy
                    if (playlist != null) {
                        final AudioItem audioItem = playlist
                                .getItem(itemPosition);

                        if (audioItem != null) {
                            // The offline copy is deleted directly, or through a DELETE intent
                            // when the cache service is not bound.
                            if (audioCacheService != null) {
                                audioCacheService
                                        .deleteCached(audioItem.getUri());
                            } else {
                                final Intent intent = new Intent(
                                        "com.braladex.fullholybibleniv.AudioCache.action.DELETE",
                                        null,
                                        Audio85718.this
                                                .getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.braladex.fullholybibleniv.extra.FROM_URI",
                                        audioItem.getUri());
                                Audio85718.this
                                        .startService(intent);
                            }
                        }
                    }
                    break;
                case 18: // Back to the start of the track
                    if ((audioService != null)
                            && (playlist != null)) {
                        boolean updateList = false;

                        // The current track of the active playlist is also sought to 0. For any
                        // other row only the stored progress is reset, which needs the cache
                        // service; without it nothing changes and the list is not redrawn.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemPosition)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService
                                        .setProgress(playlist.getUri(itemPosition), 0);
                            }

                            updateList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUri(itemPosition), 0);
                            updateList = true;
                        }

                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 4: // Share
                    if (shareEnabled) {
                        Intent intent = null;

                        if (playlist != null) {
                            final AudioItem audioItem = playlist
                                    .getItem(itemPosition);

                            if (audioItem != null) {
                                // Sharing from a row uses that row's item, not the one that is
                                // playing.
                                String subject = getNowPlayingText(audioItem);
                                if (subject.length() == 0) {
                                    subject = getString(R.string.listening_to, 
                                        ActionBarHelper.getAppTitle(this, actionBarStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, subject);
                            } else {
                                Toast.makeText(
                                        this,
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
                case 3: // Set As Alarm Sound
                    if (alarmEnabled) {
                        setAsSound(itemPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 2: // Set As Notification Sound
                    if (notificationEnabled) {
                        setAsSound(itemPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 1: // Set As Ringtone
                    if (ringtoneEnabled) {
                        setAsSound(itemPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 6: // Track Info
                    if (playlist != null) {
                        final AudioItem audioItem = playlist
                                .getItem(itemPosition);

                        if (audioItem != null) {
                            // Only records the item and opens the progress dialog; onPrepareDialog
                            // starts the actual fetch.
                            gettingTrackItem = audioItem;

                            showDialog(SHOW_PROGRESS_DIALOG);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Sets up views and listeners and restores saved dialog and status state. It then gets the
     * playlist in one of three ways. It waits when the manager is still loading or expanding. It
     * requests a cached load when the playlist is expandable. Otherwise it builds the playlist
     * straight from the resource arrays and shows it.
     */
    @Override
    public void onCreate(Bundle toBeRestored) {
        super.onCreate(toBeRestored);
        setContentView(R.layout.audio_list);

        final ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
        if (controls != null) {
            controls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps its own root ID instead of receiving a new one.
            controls.setInflatedId(View.NO_ID);
            
            final View inflated = controls.inflate();
            if (inflated == null) {
                controls.setVisibility(View.GONE);
            } else {
                final TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A color string the parser rejects leaves the layout's own text color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {}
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

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        
        final View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        
        final View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }
        
        // The theme is read once; the field keeps it for onStart and for the app-title fallback
        // when sharing.
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }
        
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        final ListView list = getListView();
        registerForContextMenu(list);

        final View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            int defaultColor = 0x7f333333; // translucent dark gray
            frostingView.setBackgroundColor(defaultColor);
        }
        
        boolean startProgressDialog = false;

        // Restores what onSaveInstanceState stored; the keys here must match the ones used there.
        if (toBeRestored != null) {
            this.showingTrackInfo = toBeRestored.getBoolean("ShowingTrackInfo");

            lastHtml = toBeRestored.getString("LastBad7Html");

            this.gettingTrackItem = (AudioItem) toBeRestored.getParcelable("GettingTrackInfo");
            if (this.gettingTrackItem != null) {
                // A pending track-info fetch turns off the one-day cache allowance further down.
                startProgressDialog = true;
            }
            this.trackInfoTitle = toBeRestored.getString("TrackInfoTitle");
            this.trackInfoAlbum = toBeRestored.getString("TrackInfoAlbum");
            this.trackInfoArtist = toBeRestored.getString("TrackInfoArtist");
            this.trackInfoYear = toBeRestored.getString("TrackInfoYear");
            this.trackInfoShoutcast = toBeRestored.getString("TrackInfoShoutcast");
            this.trackInfoDescription = toBeRestored.getString("TrackInfoDescription");
            this.trackInfoScrollY = toBeRestored.getInt("TrackInfoScrollY", 0);

            statusText = toBeRestored.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = toBeRestored.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = toBeRestored.getBoolean("NeedRefreshAction");
            this.playlistExpandable = toBeRestored.getBoolean("PlaylistIsExpandable");
        }
        
        pendingSelection = false;
        // If the manager is still busy from before, its broadcasts will deliver the playlist, so
        // only the spinner is restored for an expansion. Expandability is recomputed only when
        // there is no saved state to restore it from.
        if (Audio85718_PlaylistManager.isLoadingOrExpanding(this)) {
            if (toBeRestored == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio85718_track_types, R.array.Audio85718_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio85718_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = 
                    Playlist.isExpandable(this, R.array.Audio85718_track_types, R.array.Audio85718_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Allows a cached playlist up to 1000 × 60 × 60 × 24 = 86,400,000 ms, one day,
                // old. It passes 0 instead while the Track Info dialog or a fetch is being
                // restored.
                final long maxStaleTimeMillis = (!showingTrackInfo && !startProgressDialog) ? (1000 * 60 * 60 * 24) : 0;
                requestPlaylistLoad(maxStaleTimeMillis);
            } else {
                final PlaylistExpander audioFileCrawler = new PlaylistExpander(this);
                // A non-expandable playlist is built synchronously from the resource arrays and
                // shown at once, with no manager round trip.
                playlist = audioFileCrawler.setName(playlistPath)
                    .loadFromResources(this, R.array.Audio85718_track_files, R.array.Audio85718_track_titles, R.array.Audio85718_track_descriptions, R.array.Audio85718_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlayOrder(getPlayOrder())
                    .setRepeatMode(getRepeatMode())
                    .setOwnerClass(getClass().getName())
                    .build();
                
                refreshList(list);
            }
        }

        // The volume keys control the music stream:
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdManager.showBanner(this, 
                (LinearLayout)findViewById(R.id.contentLayout));

        ScreenHelper.apply(this);
        
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Every item's ID is the raw adapter position, and onContextItemSelected adds listOffset
        // again. Rows outside the playlist get no entries, and the ringtone entry also requires a
        // phone device.
        final int position = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(position)) {
            final AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Track Info is offered only when the row has an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the about, Track Info and progress dialogs by ID. The Track Info view is kept in
     * trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        final AlertDialog.Builder builder;

        switch (id) {
            case SHOW_ABOUT_DIALOG:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case SHOW_TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                
                builder = new AlertDialog.Builder(this);
                dialog = builder
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener22(this))
                        .setOnCancelListener(new DialogCancelListener24(this))
                        .create();
                break;
            case SHOW_PROGRESS_DIALOG:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new CancelLoadTaskListener2(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider's intent is built once here, from whatever is playing when the menu
        // is created.
        final MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // Refresh is kept only when needRefreshAction is set, and a spinner requested before the
        // menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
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
        // Cancels a running track-info task and drops the references to the service, the pending
        // item and the indicator drawables.
        AdManager.onActivityDestroyed(this);

        super.onDestroy();

        final TrackInfoTask task = trackInfoTask;
        if (task != null) {
            task.cancel(true);

            trackInfoTask = null;
        }

        gettingTrackItem = null;
        audioService = null;

        if (indicatorImage != null) {
            indicatorImage.setImageDrawable(null);
            indicatorImage.setBackgroundDrawable(null);
            indicatorImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, long id) {
        // A tap plays the tapped track; negative indexes are ignored.
        final int itemPosition = listOffset + position;
        if (itemPosition >= 0) {
            playTrack(itemPosition);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                handled = true;

                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio85718.this, audioService.getClass()));
                }
                break;
            case R.id.refresh:
                handled = true;
                
                // Save current display position, then expand the playlist again:
                saveListPosition();
                expandPlaylist();
                break;
            case R.id.share:
                handled = true;

                final Intent intent = buildShareIntent();
                startActivity(intent);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items act only with a playlist; otherwise they go on to
                // ActionBarHelper and then to the superclass.
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // Saves the scroll position each time the activity leaves the foreground, and clears
        // retainingInstance, which onRetainNonConfigurationInstance sets.
        AdManager.onActivityPaused(this);
        super.onPause();

        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case SHOW_TRACK_INFO_DIALOG:
                // Fills the dialog only while showingTrackInfo is set. For each optional section
                // the heading, divider and text are hidden together when its field is empty.
                if (showingTrackInfo && (trackInfoView != null)) {
                    TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // An empty title shows the track_has_no_title text instead of a blank
                        // line.
                        if ((trackInfoTitle == null) || (trackInfoTitle.length() == 0)) {
                            text.setText(getString(R.string.track_has_no_title));
                        } else {
                            text.setText(trackInfoTitle);
                        }
                    }

                    View trackInfoHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View trackInfoLine = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    trackInfoHeading = trackInfoView.findViewById(R.id.album_heading);
                    trackInfoLine = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    trackInfoHeading = trackInfoView.findViewById(R.id.year_heading);
                    trackInfoLine = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    trackInfoHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    trackInfoLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }

                    trackInfoHeading = trackInfoView.findViewById(R.id.description_heading);
                    trackInfoLine = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    
                    if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.GONE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    } else {
                        if (trackInfoHeading != null) {
                            trackInfoHeading.setVisibility(View.VISIBLE);
                        }
                        if (trackInfoLine != null) {
                            trackInfoLine.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            
                            final ScrollView scrollView = 
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll runnable is posted rather than run, so it executes
                                // after the dialog has been laid out.
                                scrollView.post(new ScrollRunnable22(this, scrollView));
                            }
                        }
                    }
                }
                break;
            case SHOW_PROGRESS_DIALOG:
                final AudioItem audioItem = gettingTrackItem;
                if (audioItem != null) {
                    // Live streams fetch stream metadata unless the URI matches lastHtml, in which
                    // case empty info is shown at once.
                    if (audioItem.getType().isLiveStream()) {
                        if (isNewHtml(audioItem.getUri())) {
                            gettingTrackItem = audioItem;

                            final PlaybackErrorListener22 callback =
                                    new PlaybackErrorListener22(this, audioItem);
                            final MetadataFetchTask task = new MetadataFetchTask(callback);
                            trackInfoTask = task;

                            // run the background process to retrieve meta-data
                            task.execute(new String[] { audioItem.getUri() });
                        } else {
                            postTrackInfo(audioItem, TrackInfo2.empty());
                        }
                    } else {
                        gettingTrackItem = audioItem;

                        final TrackInfoLoadedCallback22 callback =
                                new TrackInfoLoadedCallback22(this, audioItem);
                        if (audioItem.isAsset()) {
                            final AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;

                            try {
                                String path = audioItem.getUri();
                                // Assets are opened from the app's assets with the playlist's
                                // folder as a prefix when one is set; folder "audio" and URI
                                // "a.mp3" open "audio/a.mp3".
                                final String folder = (playlist != null) ? playlist.getFolder() : null;
                                if ((folder != null) && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                            } catch (IOException ex) {
                                ex.printStackTrace();

                                // When the asset cannot be opened, the fetch state is cleared and
                                // PlayTrackRunnable22 is posted instead of showing any info.
                                trackInfoTask = null;
                                gettingTrackItem = null;

                                if (handler != null) {
                                    handler.post(new PlayTrackRunnable22(this, audioItem));
                                }
                            }
                        } else {
                            // Any other item is handed to NetworkInfoTask with its URI.
                            final NetworkInfoTask task = new NetworkInfoTask(callback);
                            trackInfoTask = task;

                            // run the background process to retrieve meta-data
                            task.execute(new String[] { audioItem.getUri() });
                        }
                    }
                } else {
                    // With no pending item, an error toast runnable is posted instead of starting
                    // a task.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorToast22(this));
                    }
                }
                break;
        }
    }

    void postTrackInfo(AudioItem audioItem, TrackInfo2 trackInfo) {
        // Clears the running task and the pending item first, so the saved state no longer reports
        // a fetch. Then it posts the dialog update to the main thread.
        trackInfoTask = null;
        gettingTrackItem = null;

        if (handler != null) {
            handler.post(new ShowTrackRunnable4(this, audioItem, trackInfo));
        }
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem shuffleIndicatorMenu = menu
                .findItem(R.id.shuffle_mode);
        if (shuffleIndicatorMenu != null) {
            final SubMenu subMenu = shuffleIndicatorMenu.getSubMenu();
            if (subMenu != null) {
                // Checks the submenu entries that match the stored modes. Any order other than
                // SEQUENTIAL checks shuffle-on, and an unknown repeat mode checks repeat-off.
                final PlayOrder shuffleMode = getPlayOrder();
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    final MenuItem item = subMenu
                            .findItem(R.id.shuffle_mode_off);
                    if (item != null) {
                        item.setChecked(true);
                    }
                } else {
                    final MenuItem item = subMenu
                            .findItem(R.id.shuffle_mode_on);
                    if (item != null) {
                        item.setChecked(true);
                    }
                }
            }
        }

        final MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
            final SubMenu subMenu = repeatModeMenu.getSubMenu();
            if (subMenu != null) {
                final RepeatMode repeatMode = getRepeatMode();

                MenuItem item;
                switch(repeatMode) {
                    case OFF:
                        item = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        item = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        item = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        item = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                }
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

        // Coming back from stopped, an expandable playlist is refreshed according to the manager's
        // stored status. EXPANDED expands again, and SAVED reloads the cache with a one-day age
        // limit; other statuses do nothing.
        if (playlistExpandable) {
            final PlaylistStatus status = Audio85718_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long maxStaleTime = 1000 * 60 * 60 * 24;
                requestPlaylistLoad(maxStaleTime);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only kept here; onResume applies it to the list and clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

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
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag again.
        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Stored only while a fetch is pending; onCreate treats its presence as an unfinished
        // fetch.
        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll position is read from the live view only while the dialog is shown. Otherwise
        // no scroll key is written, and onCreate falls back to 0.
        if (showingTrackInfo && (trackInfoView != null)) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), actionBarStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        
        // The player service is bound once per start/stop cycle; bindRequested blocks a second
        // bind while the first is pending.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent intent = new Intent(
                    "com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, with no flag guarding it.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is created and registered only if onStop released the previous one.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio85718$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio85718$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio85718$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if (audioCacheServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio85718$AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // Runs last, so the seek bar shows the service's state even before any broadcast arrives.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved at stop unless the manager is already loading, saving or
        // expanding it.
        if (playlistExpandable && 
                !Audio85718_PlaylistManager.isLoadingOrExpanding(this) &&
                !Audio85718_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbinding resets both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (playbackPending) {
            unbindService(cacheConnection);
            playbackPending = false;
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

        // Cached views are dropped, so the next lookups find the views afresh.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    /**
     * The intent carries only the file name. The playlist itself reaches the manager through its
     * static current playlist, which must be set before the service starts.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.action.SAVE", null, Audio85718.this, Audio85718_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", cacheFilename);

        Audio85718_PlaylistManager.setCurrentPlaylist(playlist);

        // Start the manager:
        startService(intent);
    }

    /**
     * Dialog IDs for showDialog and onCreateDialog; the Track Info ID is package-visible.
     */
    private static final int SHOW_ABOUT_DIALOG = 0;

    /* package */static final int SHOW_TRACK_INFO_DIALOG = 2;

    private static final int SHOW_PROGRESS_DIALOG = 3;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public void onBackPressed() {
        // Calls AdManager's save-instance-state hook before the default back handling.
        AdManager.onActivitySaveInstanceState(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do here
    }
}
