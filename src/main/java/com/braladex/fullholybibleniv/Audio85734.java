/*
 * Drives one audio playlist screen. On create it either asks Audio85734_PlaylistManager to load
 * the saved JSON playlist, which falls back to expansion from resource arrays, or builds the
 * playlist directly from those arrays. Results arrive through broadcast receivers that onStart
 * registers and onStop removes. Playback goes to the bound AudioService as start intents carrying
 * a track index, and the bound AudioCacheService handles downloads and deletion. The receivers and
 * helper runnables share state such as playlist, audioService and the cached views, and
 * updateSeekBar re-reads service state to refresh the seek bar, title, times and play and pause
 * buttons.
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
import android.content.res.AssetManager;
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
 * Audio list screen for one playlist: loads or expands the playlist through
 * Audio85734_PlaylistManager, binds to AudioService for playback and mirrors its state in the seek
 * bar, buttons and list rows.
 */
public class Audio85734 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared preferences file holding REPEAT_MODE and PLAYLIST_MODE; the getters and setters for
     * both modes use it, while the list position and last track go to the activity's own
     * getPreferences file.
     */
    private static final String PREFS_NAME = "com.braladex.fullholybibleniv.AudioActivity";
    /**
     * Context menu group ids. onCreateContextMenu stores the adapter position as the item id, and
     * onContextItemSelected switches on the group to choose the action, so each value must be
     * unique among the groups.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_SHOW_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_TRACK = 14;
    private static final int MENU_GROUP_PLAY_TRACK_CLEAR_PREV = 15;
    private static final int MENU_GROUP_PAUSE_TRACK = 16;
    private static final int MENU_GROUP_STOP_TRACK = 17;
    private static final int MENU_GROUP_RESTART_TRACK = 18;
    private static final int MENU_GROUP_DELETE_DOWNLOAD = 19;
    /**
     * Ids for the managed dialogs: onCreateDialog builds each once, and onPrepareDialog refills
     * the info dialog or starts the fetch for the progress dialog each time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
    private static boolean defaultEnabled = true;
    /**
     * One helper for all instances; onCreate asks it whether the home button acts as up.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    /**
     * The playlist shown in the list. It may be null until the manager reports a load or
     * expansion, or when building from resources fails, and most handlers check for that.
     */
    Playlist playlist;
    CacheUpdateTask22 playlistTask;
    private Audio85734$PlaylistManagerReceiver playlistReceiver;
    private Audio85734$AudioServiceReceiver audioServiceReceiver;
    private Audio85734$SetRingtoneReceiver ringtoneReceiver;
    private Audio85734$AudioCacheServiceReceiver cacheReceiver;
    private CacheUpdateTask22 playlistLoadTask;
    /**
     * Added to an adapter position to get a playlist index in onListItemClick, onCreateContextMenu
     * and onContextItemSelected; with 0, row 5 is playlist item 5.
     */
    private int listOffset;
    /**
     * True when the resource arrays describe a playlist that goes through the manager; then
     * onCreate loads it, onRestart refreshes it and onStop saves it. Kept across recreation under
     * PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    boolean needsListRefresh;
    private MenuItem refreshMenuItem;
    /**
     * Saved under StartProgressWhenActionReady, so a spinner requested before a rotation is shown
     * again once the new menu exists.
     */
    private boolean progressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable
     * and is restored from the bundle.
     */
    private boolean needRefreshAction;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Cleared by onStop after unbinding. While it is false, playTrack binds with its play intent
     * instead of refreshing the seek bar, and onStart binds unless serviceBinding is set.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    private boolean activityRetained;
    /**
     * Display rotation read at the end of onCreate; stays -1 if no display is returned.
     */
    private int displayRotation = -1;
    boolean blinkOn = false;
    /**
     * Looked up lazily and cached; updatePlayPauseButtons shows one and hides the other with GONE.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * onStop sets this to null, and updateSeekBar finds it again on every call.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;

    private TextView trackTitleView;

    private ImageView frostingView;

    /**
     * Private switches for the context menu entries; they start true and this class never changes
     * them, so every entry is offered, with the ringtone entry further limited to devices with
     * telephony.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring its
     * ShareActionProvider.
     */
    private boolean shareProviderEnabled = true;

    /**
     * Theme index; -1 means not read yet, and onCreate fills it from ActionBarHelper before the
     * action bar is themed.
     */
    int selectedIndex = -1;

    /**
     * Created with the activity on the main thread, so runnables posted through it run on the main
     * looper.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Bound in onStart, or by playTrack when not yet connected, and unbound in onStop only while
     * serviceConnected is true.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection3(this);
    /**
     * Bound on every onStart; onStop unbinds it only when serviceBound is set.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
    /**
     * The progress indicator is driven by BlinkRunnable8: startProgressIndicator starts the blink,
     * and stopProgressIndicator stops it and shows currentTimeView again.
     */
    ProgressIndicator progressHelper =
            new ProgressIndicator(new BlinkRunnable8(this));

    /**
     * Kept in a field so the same instance is posted each time rather than a new one per update.
     */
    Runnable positionUpdater = new ProgressRunnable4(this);

    /**
     * Last title given to setTrackTitle; saved under StatusText and passed back to setTrackTitle
     * in onCreate.
     */
    String statusText;

    /**
     * Null until the connection supplies the service and again after onDestroy; playback requests
     * are skipped while it is null.
     */
    AudioService audioService;
    /**
     * Guards the unbind of the cache connection in onStop and is cleared there.
     */
    boolean serviceBound;
    AudioCacheService audioCacheService;

    /**
     * List scroll state: filled by onSaveInstanceState and onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * True while the track info dialog is up; on recreation it, or a pending item, makes onCreate
     * load with max age 0.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched: set from the context menu, read by onPrepareDialog,
     * cleared when a result or error is posted, and saved under GettingTrackInfo.
     */
    AudioItem pendingAudioItem;
    /**
     * The running fetch of any kind; cancelled and cleared in onDestroy, and cleared by
     * showTrackInfo.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL checked by isNewTrackUrl; saved and restored under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * Texts shown by the info dialog: applyTrackInfo fills them, onPrepareDialog shows each
     * non-empty one, and all are saved across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog's scroll view, read in onSaveInstanceState and restored
     * in onCreate with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Inflated once by onCreateDialog and reused by onPrepareDialog and onSaveInstanceState; null
     * until the info dialog is first created.
     */
    private View trackInfoView;

    /**
     * Asks the playlist manager to load the saved JSON playlist; maxage is in milliseconds and 0
     * forces a reload instead of reusing a cached copy.
     */
    private void loadPlaylist(long maxage) {
        String action = "com.braladex.fullholybibleniv.Audio85734.PlaylistManager.action.LOAD";
        // The intent names the manager class explicitly, so the action string only tells the
        // manager which request this is.
        Intent svc = new Intent(action, null, Audio85734.this,
                Audio85734_PlaylistManager.class);
        // expandPlaylist and savePlaylist use the same file name, so load, expand and save all
        // work on one saved playlist.
        String filename = "Audio85734_playlist.json";
        svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
        svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxage);
        startService(svc);
    }

    /**
     * Builds "Title (artist, album, year)" leaving out empty parts, e.g. title "A", album "B",
     * year "C" gives "A (B, C)". With no title the URL is used, and with neither the label is
     * empty. Shoutcast items get the URL appended.
     */
    private String buildTrackLabel(AudioItem item) {
        // Starts empty, so a null item still returns the listening_to text, with an empty label in
        // it.
        String trackLabel = "";
        if (item != null) {
            trackLabel = item.getTitle();
            // With no title the URL stands alone: artist, album, year and the shared URL suffix
            // are all skipped on this path.
            if (trackLabel == null || trackLabel.length() <= 0) {
                String trackUrl = item.getUri();
                if (trackUrl != null && trackUrl.length() > 0) {
                    trackLabel = item.getUri();
                } else {
                    trackLabel = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                // Only present parts are joined with a comma; for example title T, artist A, year
                // Y and no album gives T (A, Y), and a title with no other parts gets no brackets
                // at all.
                if (haveArtist || haveAlbum || haveYear) {
                    trackLabel += " (";
                    if (haveArtist) {
                        trackLabel += artist;
                        if (haveAlbum) {
                            trackLabel += ", " + album;
                        }
                        if (haveYear) {
                            trackLabel += ", " + year;
                        }
                    } else {
                        if (haveAlbum) {
                            trackLabel += album;
                            if (haveYear) {
                                trackLabel += ", " + year;
                            }
                        } else {
                            if (haveYear) {
                                trackLabel += year;
                            }
                        }
                    }
                    trackLabel += ")";
                }
                // A shared URL follows after a space, so T (A) with URL u becomes T (A) u.
                if (item.shouldShareUri()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += item.getUri();
                }
            }
        }
        // Whatever the label, the result is the listening_to format with the label as its
        // argument.
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * position is a playlist index, already offset by listOffset. Live streams are refused, and a
     * ringtone, as opposed to a notification or alarm sound, needs telephony. External storage
     * must be mounted before anything is attempted.
     */
    private void setRingtone(int position, int type) {
        // Storage is checked before the playlist, so with no storage mounted only the message
        // naming the type is shown; an unknown type throws inside getRingtoneTypeName here.
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem item = null;
            // isValidIndex guards getItem, so an out-of-range position leads to the
            // could-not-get-item message rather than a lookup.
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                    // The service gets the item, the playlist folder and the type as extras; its
                    // outcome comes back as RINGTONE_SET or ERROR to ringtoneReceiver, which
                    // onStart registers.
                    Intent svcintent =
                            new Intent(this, SetRingtoneService.class);
                    svcintent.putExtra(
                            "com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
                            item);
                    svcintent.putExtra(
                            "com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    svcintent.putExtra(
                            "com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
                            type);
                    startService(svcintent);
                } else {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the scroll
     * position saved by saveListPosition.
     */
    void updateListView(ListView list) {
        if (list != null) {
            // The first call creates the adapter with this row layout; later calls keep the same
            // adapter and only swap its playlist, so the list view is not reset.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio85734);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop are written by saveListPosition on pause and before a refresh;
            // both default to 0, the top of the list, on first run.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }
            // needsListRefresh is a one-shot flag and is cleared after the first check, whether or
            // not playback starts.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                // Restarts from track 0 when the service is idle, or is paused on a different
                // playlist.
                if (audioService.isIdle()
                        || (audioService.isPaused() && !playlistMatches)) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * trackInfo is compared by identity with TrackInfo2.empty(), so the shoutcast block is skipped
     * only for that shared instance or null. Artist, album and year are always cleared, so the
     * dialog shows only title, server status and description.
     */
    void applyTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
        if (trackInfo != null && trackInfo != TrackInfo2.empty()) {
            String newline = System.getProperty("line.separator");
            // The stream title goes below the item title, separated by a blank line.
            if (trackInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + trackInfo.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Any non-zero status reads as online. The text has five lines: status, current and
            // unique listeners, peak, maximum and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(trackInfo.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(trackInfo.getCurrentListeners()),
                            Integer.valueOf(trackInfo.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(trackInfo.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(trackInfo.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(trackInfo.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description always comes from the item, with or without stream data.
        trackInfoDescription = item.getDescription();
    }

    /**
     * Existence is checked on disk each call; without a bound cache service every URL counts as
     * not cached.
     */
    boolean isCached(String url) {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * Stops a live-stream metadata fetch from being repeated for the URL recorded in lastBadHtml.
     * A null URL never counts as new.
     */
    boolean isNewTrackUrl(String url) {
        return (url != null) && !url.equals(lastBadHtml);
    }

    /**
     * The adapter is read at position, so the list adapter must already be set. Nothing happens
     * without a bound service.
     */
    void playTrack(int position) {
        if (playlist != null) {
            // Set before the playlist goes to the service, so the service receives it with the
            // chosen track already current.
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        // A null adapter item ends here without touching the service, though the playlist index
        // has already moved.
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                // Play-on-load is switched off because the play intent below starts the track
                // itself.
                audioService.setAutoResume(false);
                // Uses the service's own play action and class, so the request goes to the same
                // service class that is bound.
                Intent svc = new Intent(audioService.getPlayAction(), null,
                        Audio85734.this, audioService.getClass());
                // The same position is used both for the adapter lookup above and as the track
                // index sent to the service.
                svc.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", position);
                startService(svc);
                // Clearing the cached title view makes updateSeekBar look it up again and refill
                // the title for the new track.
                trackTitleView = null;
                // If the service is not bound yet, bind now. serviceBinding stops onStart from
                // binding a second time.
                if (!serviceConnected) {
                    serviceBinding = true;
                    // The play intent doubles as the bind intent.
                    bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Brings the service's playlist in line with a freshly loaded one
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // With no playlist in the service, the new one is handed over as it is, without
            // copying index or playback state.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds this activity's current playlist object, the
                // index search is skipped and only the playback state is copied.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A service working on some other playlist keeps it; the method returns
                    // without handing anything over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The stored index is used only if it still points at the item the service is
                    // playing; otherwise the item is looked up in newPlaylist by item, then by
                    // URL.
                    if (trackIndex == -1
                            || !AudioItem.isSame(newPlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        // For example, stored index 3 that now holds a different item is replaced
                        // by the position of the service's current item, found first as an item
                        // and then by its URL; if neither matches, the index becomes -1 and is not
                        // applied.
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOf(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index of -1 or one past the end leaves newPlaylist's index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // newPlaylist takes the service's playback state whether or not an index was
                // found.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Every path that reaches this point ends with the service holding newPlaylist and
            // being told to update.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Null or empty messages are dropped without showing anything.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // A single Toast is reused so that quick repeated messages replace one another and do
            // not queue up.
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
     * Looks the indicator up on each call; only SHUFFLE shows the on image, and SEQUENTIAL and any
     * other order show off.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIndicator =
                  (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_on));
                    break;
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Looks the indicator up on each call; OFF and any unlisted mode both show the off image.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator =
                (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only while this activity's playlist is the one playing; a
        // different playlist in the service leaves the play button visible.
        boolean playingPlaylist = playing && isPlayingPlaylist();
        // Both buttons are found once and cached; hiding with GONE lets the other button take the
        // same place.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only once currentTimeView has been found, since stopping also has to make the time text
     * visible again.
     */
    void stopProgressIndicator() {
        if (progressHelper != null && currentTimeView != null) {
            progressHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starting does not need the time view; only stopping does.
     */
    void startProgressIndicator() {
        if (progressHelper != null) {
            progressHelper.start();
        }
    }

    /**
     * Progress and current time go back to zero; the total time is left showing.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * If the options menu has not been created yet, the request is remembered in progressWhenReady
     * and applied in onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears a pending request, so a spinner asked for before the menu existed will not
     * appear later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Refreshes the seek bar, title and times from the service. The bar is disabled unless this
     * activity's playlist is the one the service holds.
     */
    final void updateSeekBar() {
        // Found again on every call rather than trusting the field, which onStop sets to null.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is read from the service only while trackTitleView is null, which
                    // playTrack and onStop arrange; otherwise the title already shown stays.
                    if (trackTitleView == null) {
                        String trackName = audioService.getTrackTitle();
                        setTrackTitle(trackName);
                    }
                    int position = audioService.getCurrentPosition();
                    // A value of -1 means the position or duration is unknown and is shown as
                    // 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String time = TimeFormatter.format(position);
                        setCurrentTime(time);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // Duration is read again for the total time, and -1 is shown as 0:00 just as
                    // for the position.
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        String duratxt =
                                TimeFormatter.format(duration);
                        setTotalTime(duratxt);
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Schedules positionUpdater after one second, only while playing.
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is replaced on every call so that it always refers to the current
                // seek bar.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
                // The buttons follow the service's playing flag, combined with the playlist check
                // inside updatePlayPauseButtons.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Throws IllegalArgumentException for anything other than the three RingtoneManager types.
     */
    private String getRingtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Only PHONE_TYPE_NONE counts as no telephony; when no TelephonyManager is returned the device
     * is treated as having one.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Finds the view once and caches it; a missing view makes the call do nothing.
     */
    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * statusText is stored even when the view is missing, so the title still survives recreation
     * through the saved state.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView =
                    (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Sets the order on the activity's playlist and on the service's, skipping a second shuffle
     * when the service list is a copy of this one. Then stores the choice under PLAYLIST_MODE.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Every switch to SHUFFLE reshuffles, even if shuffle was already on, as a
                // repeated shuffle_mode_on menu choice does.
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        // The service's own list gets the same order, and with no local playlist to compare it is
        // always reshuffled.
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!servicePlaylist.hasSameOrder(playlist)) {
                        servicePlaylist.shuffle();
                    }
                } else {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Stored as the enum name, which getPlaylistMode turns back with valueOf.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getPlaylistMode sees the new value at once, for
                // example when onPrepareOptionsMenu runs next.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies the mode to the service, the playlist and the indicator, then stores it under
     * REPEAT_MODE; unlike play order, nothing is reordered.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Stores the first visible row and its pixel offset, plus the playback state and current
     * track, in activity-private preferences.
     */
    private void saveListPosition() {
        ListView list = getListView();
        int index = list.getFirstVisiblePosition();
        View row = getListView().getChildAt(0);
        // The first visible row's top is negative when it is partly scrolled off, which
        // setSelectionFromTop restores exactly; with no rows it is 0.
        int top = (row == null ? 0 : row.getTop());
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    // currentTrack holds the playlist index, -1 when no track is current.
                    int tindex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", tindex);
                }
                editor.commit();
            }
        }
    }

    /**
     * Builds an empty playlist from the asset path, registers it with the manager, and asks the
     * manager to fill it from the resource arrays and save it. If building fails, the current list
     * is redrawn.
     */
    final void expandPlaylist() {
        String action = "com.braladex.fullholybibleniv.Audio85734.PlaylistManager.action.EXPAND";
        Intent svc = new Intent(action, null, getApplicationContext(),
                Audio85734_PlaylistManager.class);
        String path = "Audio85734/playlist_513932_530702_85734";
        // Same builder settings as the direct build in onCreate, except that the resource arrays
        // go to the manager instead of the builder.
        PlaylistExpander builder = new PlaylistExpander(this);
        builder = builder.setName(path);
        builder = builder.setLoadMode(PlaylistLoadMode.AUTOMATIC);
        builder = builder.setPlayOrder(getPlaylistMode());
        builder = builder.setRepeatMode(getRepeatMode());
        builder = builder.setOwnerClass(getClass().getName());
        Playlist expanded = builder.build();
        if (expanded != null) {
            // Set before startService, so the playlist is in place before the request is
            // delivered.
            Audio85734_PlaylistManager.setCurrentPlaylist(expanded);
            svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
                         R.array.Audio85734_track_files);
            svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
                         R.array.Audio85734_track_titles);
            svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                         R.array.Audio85734_track_descriptions);
            svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                         R.array.Audio85734_track_types);
            String filename = "Audio85734_playlist.json";
            svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
            svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(svc);
            // The spinner is hidden again by the EXPANDED broadcast or an ERROR_EXPANDING status
            // in the playlist receiver.
            showRefreshProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // Redraws with the playlist the activity already holds, which may still be null.
            ListView listView = getListView();
            updateListView(listView);
        }
    }

    /**
     * The preference is read first and defaults to OFF, so the playlist and service fallbacks
     * below are reached only if getSharedPreferences returns null. An unknown stored name makes
     * valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlayOrder();
                } else {
                    mode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Matching goes through isSamePlaylist, the same test that syncServicePlaylist and the pause,
     * stop and restart menu cases use.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Prefers the service's now-playing title, then the playlist's current item, and finally the
     * theme name, so the text is never empty.
     */
    private Intent createShareIntent() {
        String trackInfo = "";
        if (audioService != null && audioService.isTrackLoaded()) {
            String trackName = audioService.getTrackTitle();
            // The no_track text is skipped, so the placeholder is never shared as a title.
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                trackInfo = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += item.getUri();
                }
            }
        } else {
            // With no loaded track the playlist's current item is used, and only when the current
            // index is not -1.
            if (playlist != null) {
                AudioItem item = null;
                int index = playlist.getCurrentIndex();
                if (index != -1) {
                    item = playlist.getCurrentItem();
                    trackInfo = buildTrackLabel(item);
                }
            }
        }
        if (trackInfo.length() == 0) {
            // The fallback uses selectedIndex, the theme index read in onCreate.
            String theme = ActionBarHelper.getAppTitle(this, selectedIndex);
            trackInfo = getString(R.string.listening_to, theme);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, trackInfo);
        return share;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * AdManager is told about the saved state before the default back handling finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        AdManager.onActivitySaveInstanceState(this);
        super.onBackPressed();
    }

    /**
     * Play always hands this activity's playlist to the service before starting at the current
     * index, or at 0 when there is no playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, Audio85734.this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
                    // Player type 0 is also what onStart puts in its bind intent.
                    intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop act on whichever playlist the service holds; unlike prev and
                    // next, they do not check isPlayingPlaylist.
                    startService(new Intent(audioService.getPauseAction(), null, Audio85734.this,
                                    audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio85734.this,
                                    audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When another playlist is playing, prev and next only move the local index and
                // redraw the rows.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Audio85734.this,
                                    audioService.getClass()));
                } else if (playlist != null) {
                    // previous() moves only the local index, and notifyDataSetChanged redraws the
                    // rows from it.
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, Audio85734.this,
                                    audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder mode = getPlaylistMode();
                // Any order other than SEQUENTIAL switches back to SEQUENTIAL, so the box toggles
                // between the two.
                if (mode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles the repeat mode OFF, then one track, then all tracks, then back to OFF.
                RepeatMode mode = getRepeatMode();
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
     * Handles the entries added in onCreateContextMenu and the other context groups defined above,
     * each keyed by its group id.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean wasHandled = false;
        // The item id is the adapter position stored in onCreateContextMenu; -1 skips the switch
        // and leaves the item to super.
        int index = item.getItemId();
        if (index != -1) {
            wasHandled = true;
            // Menu item ids hold the adapter position, so listOffset is added to turn them into a
            // playlist index.
            index += listOffset;
            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    if (ringtoneAllowed) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (notificationAllowed) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_GROUP_ALARM:
                    if (alarmAllowed) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_GROUP_SHARE:
                    if (shareAllowed) {
                        Intent share = null;
                        if (playlist != null) {
                            AudioItem media = playlist.getItem(index);
                            if (media != null) {
                                String trackInfo = buildTrackLabel(media);
                                if (trackInfo.length() == 0) {
                                    String theme = ActionBarHelper.getAppTitle(this, selectedIndex);
                                    trackInfo = getString(R.string.listening_to, theme);
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, trackInfo);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    break;
                case MENU_GROUP_SHOW_INFO:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            // The item is parked in pendingAudioItem; onPrepareDialog for the
                            // progress dialog reads it and starts the fetch.
                            pendingAudioItem = selectedItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                // Both play groups currently behave the same.
                case MENU_GROUP_PLAY_TRACK:
                    playTrack(index);
                    break;
                case MENU_GROUP_PLAY_TRACK_CLEAR_PREV:
                    playTrack(index);
                    break;
                case MENU_GROUP_DELETE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Calls the bound cache service directly; when none is bound, the same
                            // request is sent as a DELETE intent carrying the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(audioItem.getUri());
                            } else {
                                Intent svc = new Intent(
                                        "com.braladex.fullholybibleniv.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                svc.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
                                startService(svc);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only cacheable items that are not live streams are downloaded; other
                        // items are ignored without a message.
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // With no bound service the intent path is used, and here it sends
                                // AUTOPLAY true where the plain download sends false.
                                audioCacheService.download(audioItem.getUri(), false, true);
                            } else {
                                String action = "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD";
                                Intent svc = new Intent(
                                        action,
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                svc.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
                                svc.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
                                startService(svc);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent svc = new Intent(
                                        "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                svc.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
                                svc.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
                                startService(svc);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_CANCEL_DOWNLOAD:
                    // Cancelling needs the bound cache service; with none bound nothing is sent.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                // Pause, stop and restart act on the service only when the selected row is the
                // current track of the playing playlist.
                case MENU_GROUP_PAUSE_TRACK:
                {
                    if (audioService != null && playlist != null) {
                        boolean playing = false;
                        boolean samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()));
                        if (samePlaylist && playlist.isCurrentIndex(index)) {
                            playing = true;
                        }
                        if (playing) {
                            // Same preparation as playTrack before the pause: the service
                            // refreshes its playlist and auto-resume is switched off.
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent svc = new Intent(audioService.getPauseAction(), null,
                                    Audio85734.this, audioService.getClass());
                            startService(svc);
                        }
                    }
                }
                break;
                case MENU_GROUP_STOP_TRACK:
                {
                    if (audioService != null && playlist != null) {
                        boolean playing = false;
                        boolean samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()));
                        if (samePlaylist && playlist.isCurrentIndex(index)) {
                            playing = true;
                        }
                        if (playing) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent svc = new Intent(audioService.getStopAction(), null,
                                    Audio85734.this, audioService.getClass());
                            startService(svc);
                        }
                    }
                }
                break;
                case MENU_GROUP_RESTART_TRACK:
                    if (audioService != null && playlist != null) {
                        boolean stateChanged = false;
                        boolean playing = false;
                        boolean samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()));
                        if (samePlaylist && playlist.isCurrentIndex(index)) {
                            playing = true;
                        }
                        if (playing) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            // Moves the current track back to its start without a new play
                            // request.
                            audioService.seekTo(0);
                            // Restarting resets the saved cache progress to 0 even when the track
                            // is not playing.
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            stateChanged = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                                stateChanged = true;
                            }
                        }
                        // Rows are redrawn only when the service or the cache was touched, so the
                        // reset progress appears.
                        if (stateChanged) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups fall through to the framework handler.
                    wasHandled = false;
                    break;
            }
        }
        if (!wasHandled) {
            wasHandled = super.onContextItemSelected(item);
        }
        return wasHandled;
    }

    /**
     * Builds the views, restores saved state, then starts the playlist by a load, a direct build,
     * or by waiting on a manager request already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The music controls come from a ViewStub, so play, pause and the other buttons exist only
        // after it is inflated below.
        setContentView(R.layout.audio_list);
        ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 keeps the ids defined in the inflated layout.
            controlsView.setInflatedId(-1);
            View inflatedView = controlsView.inflate();
            if (inflatedView == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                TextView trackTitle =
                        (TextView)inflatedView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // parseColor may reject the string; the title then keeps its layout color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }
        // Listeners are attached only to views the layout provides; a missing button is skipped.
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        boolean autoReload = false;

        if (selectedIndex == -1) {
            selectedIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    homeUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, selectedIndex);
        }
        ListView listView = getListView();

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // Semi-transparent dark overlay with ARGB 0x7f333333, roughly half alpha.
            frosting.setBackgroundColor(0x7f333333);
        }

        // Remember what mode we're in
        if (savedInstanceState != null) {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml =
                savedInstanceState.getString("LastBad7Html");
            pendingAudioItem =
                (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending or open track-info dialog forces a reload with max age 0.
            autoReload = pendingAudioItem != null ? true : showingTrackInfo;
            trackInfoTitle =
                    savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =
                savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =
                savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =
                savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The title view is filled right away from the saved title, before any service is
            // bound.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Reset on every create and never restored from the bundle.
        needsListRefresh = false;

        // If the manager is already loading or expanding, nothing new is started; progress is
        // shown again only for an expansion.
        if (!Audio85734_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                Playlist.isExpandable(this,
                                      R.array.Audio85734_track_types,
                                      R.array.Audio85734_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
                long maxage = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || autoReload) {
                    maxage = 0;
                }
                loadPlaylist(maxage);
            } else {
                // A playlist that cannot be expanded is built straight from the resource arrays
                // and shown at once, without the manager or a saved file.
                String path = "Audio85734/playlist_513932_530702_85734";
                PlaylistExpander builder = new PlaylistExpander(this);
                builder = builder.setName(path);
                builder = builder.loadFromResources(this,
                        R.array.Audio85734_track_files,
                        R.array.Audio85734_track_titles,
                        R.array.Audio85734_track_descriptions,
                        R.array.Audio85734_track_types);
                builder = builder.setLoadMode(PlaylistLoadMode.AUTOMATIC);
                builder = builder.setPlayOrder(getPlaylistMode());
                builder = builder.setRepeatMode(getRepeatMode());
                builder = builder.setOwnerClass(getClass().getName());
                playlist = builder.build();
                updateListView(listView);
            }
        } else {
            // On a fresh start expandability is worked out again; after recreation the restored
            // value and refresh flag are kept.
            if (savedInstanceState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this,
                                          R.array.Audio85734_track_types,
                                          R.array.Audio85734_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio85734_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
        AdManager.showBanner(this, layout);
        ScreenHelper.apply(this);

        WindowManager wm =
                (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row; nothing is added when there is no playlist or the
     * position is outside it.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // List views supply AdapterContextMenuInfo, which makes this cast hold for the registered
        // list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Menu items store info.position without the offset; onContextItemSelected adds listOffset
        // itself.
        int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // Only the info entry needs a non-null item; the other entries are added for
                    // any valid position.
                    menu.add(
                            MENU_GROUP_SHOW_INFO,
                            info.position,
                            0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry is offered only on devices with telephony, which is the same
                // rule setRingtone enforces.
                if (ringtoneAllowed && hasTelephony()) {
                    menu.add(
                            MENU_GROUP_RINGTONE,
                            info.position,
                            0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(
                            MENU_GROUP_NOTIFICATION,
                            info.position,
                            0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(
                            MENU_GROUP_ALARM,
                            info.position,
                            0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(MENU_GROUP_SHARE,
                            info.position,
                            0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll.
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                AlertDialog.Builder infoDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView).setPositiveButton(
                                android.R.string.ok,
                                new ClickDismissListener(this))
                        .setOnCancelListener(
                                new CancelResetListener2(this));
                dialog = infoDialog.create();
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Adds the options, share and default menus; onPrepareOptionsMenu then checks the current
     * shuffle and repeat entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareProviderEnabled) {
            // Obtain the share menu item.
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                // The share intent is set only here, so it reflects the track at the time the menu
                // was created.
                ShareActionProvider actionProvider =
                        (ShareActionProvider)menuItem.getActionProvider();
                if (actionProvider != null) {
                    String historyFileName = "share_history.xml";
                    actionProvider.setShareHistoryFileName(historyFileName);
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for expandable playlists. A pending progress request is
        // applied once the item is available.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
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
        // Any running track-info task is cancelled so that it cannot post results to a finished
        // activity.
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingAudioItem = null;
        // Dropping the service reference makes later callbacks see no service.
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // A negative index is ignored; otherwise the row is played through playTrack.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (!handled) {
            handled = true;
            switch (itemId) {
                case R.id.stop:
                    if (audioService != null) {
                        Intent svc = new Intent(audioService.getStopAction(), null,
                                Audio85734.this, audioService.getClass());
                        startService(svc);
                    }
                    break;
                case R.id.refresh:
                    // Saving the position first lets updateListView restore the scroll once the
                    // expanded playlist arrives.
                    saveListPosition();
                    expandPlaylist();
                    break;
                case R.id.share:
                    Intent share = createShareIntent();
                    startActivity(share);
                    break;
                // The shuffle and repeat items report themselves as not handled, so
                // ActionBarHelper and super still see them. The repeat items do so only when there
                // is no playlist.
                case R.id.shuffle_mode_on:
                    setPlaylistMode(PlayOrder.SHUFFLE, null);
                    handled = false;
                    break;
                case R.id.shuffle_mode_off:
                    setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                    handled = false;
                    break;
                case R.id.repeat_mode_off:
                    if (playlist != null) {
                        setRepeatMode(RepeatMode.OFF, null);
                    } else {
                        handled = false;
                    }
                    break;
                case R.id.repeat_mode_single:
                    if (playlist != null) {
                        setRepeatMode(RepeatMode.ONE_TRACK, null);
                    } else {
                        handled = false;
                    }
                    break;
                case R.id.repeat_mode_all:
                    if (playlist != null) {
                        setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    } else {
                        handled = false;
                    }
                    break;
                case R.id.goto_current_track:
                    // Only reports that there is no current track.
                    Toast.makeText(Audio85734.this,
                            R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        // Unhandled items go first to ActionBarHelper and then to the framework.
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
        AdManager.onActivityPaused(this);
        super.onPause();
        // The list position is saved on every pause so that updateListView can restore it.
        saveListPosition();
        activityRetained = false;
    }

    /**
     * Refills the info dialog each time it is shown, and for the progress dialog starts the info
     * fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Artist, album, year, shoutcast and description each follow one rule: heading,
                // line and text are shown only when the text is non-empty, otherwise all three are
                // set to GONE.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView =
                            (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            textView.setText(getString(R.string.track_has_no_title));
                        } else {
                            textView.setText(trackInfoTitle);
                        }
                    }
                    View view =
                              trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    view = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    view = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    view = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            ScrollView scroller =
                                    (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // The scroll to the saved position is posted so that it runs after
                                // the dialog has laid out its text.
                                scroller.post(new ScrollRunnable3(this, scroller));
                            }
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Starts the info fetch when the progress dialog is shown: live streams use a metadata
            // task, assets an asset descriptor and other items a network task. A failure to open
            // the asset clears state and posts a reset.
            case DIALOG_TRACK_INFO_PROGRESS:
                if (pendingAudioItem != null) {
                    final AudioItem audioItem = pendingAudioItem;
                    if (audioItem.getType().isLiveStream()) {
                        // A live URL equal to lastBadHtml skips the fetch and shows the item with
                        // the shared empty info.
                        if (isNewTrackUrl(audioItem.getUri())) {
                            pendingAudioItem = audioItem;
                            ItemErrorListener callback = new ItemErrorListener(this, audioItem);
                            MetadataFetchTask metadataTask = new MetadataFetchTask(callback);
                            trackInfoTask = metadataTask;
                            metadataTask.execute(audioItem.getUri());
                        } else {
                            TrackInfo2 trackInfo = TrackInfo2.empty();
                            showTrackInfo(audioItem, trackInfo);
                        }
                    } else {
                        pendingAudioItem = audioItem;
                        InfoCallback callback = new InfoCallback(this, audioItem);
                        if (audioItem.isAsset()) {
                            AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                            trackInfoTask = assetInfoTask;
                            try {
                                String assetPath = audioItem.getUri();
                                String folderName = playlist != null ? playlist.getFolder() : null;
                                // Asset paths are relative to the playlist folder when one is set.
                                if (folderName != null && !"".equals(folderName)) {
                                    assetPath = folderName + "/" + assetPath;
                                }
                                AssetManager assets = getAssets();
                                // openFd works only on an uncompressed asset file; when it fails,
                                // the IOException is handled below.
                                AssetFileDescriptor afd = assets.openFd(assetPath);
                                assetInfoTask.execute(afd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingAudioItem = null;
                                if (uiHandler != null) {
                                    // Posted rather than run at once, so it runs after
                                    // onPrepareDialog returns.
                                    uiHandler.post(new ShowInfoRunnable(this, audioItem));
                                }
                            }
                        } else {
                            // Items that are neither live nor assets are fetched by their URI.
                            NetworkInfoTask networkInfoTask = new NetworkInfoTask(callback);
                            trackInfoTask = networkInfoTask;
                            networkInfoTask.execute(audioItem.getUri());
                        }
                    }
                } else {
                    if (uiHandler != null) {
                        uiHandler.post(new ShowTrackErrorRunnable2(this));
                    }
                }
            // The progress case has no break and falls into default, which does nothing.
            default:
                break;
        }
    }

    /**
     * Clears the task state and posts the result to the UI thread.
     */
    void showTrackInfo(AudioItem item, TrackInfo2 trackInfo) {
        // Clearing pendingAudioItem first means state saved after the result no longer makes
        // onCreate reload with max age 0 on its account.
        trackInfoTask = null;
        pendingAudioItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlayItemRunnable2(this, item, trackInfo));
        }
    }

    /**
     * Marks the submenu entries that match the stored order and repeat mode each time the menu is
     * prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                MenuItem mitem = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on);
                if (mitem != null) {
                    mitem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                MenuItem mitem;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        mitem = submenu.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        mitem = submenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        mitem = submenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        mitem = submenu.findItem(R.id.repeat_mode_off);
                        break;
                }
                if (mitem != null) {
                    mitem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            // Only EXPANDED and SAVED refresh the playlist; any other status leaves it as it is.
            PlaylistStatus status = Audio85734_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (status == PlaylistStatus.SAVED) {
                    // The same one-day age limit as in onCreate. Playlists already expanded are
                    // expanded again.
                    long maxage = 60 * 60 * 24 * 1000;
                    loadPlaylist(maxage);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only when saved state exists, so the bundle is not null.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and then cleared, so later resumes keep the scroll the user left.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause resets the flag.
        activityRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state also stays in the field, so onResume applies it again even when the activity
        // is not recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingAudioItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        // Keys must match the reads in onCreate exactly, including LastBad7Html.
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is saved only while the dialog is shown and its view exists; otherwise no
        // value is written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds both services and registers the four receivers; onStop undoes each step, so starts and
     * stops must stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, selectedIndex);
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only if no connection exists or is in progress; onStop unbinds and clears both
        // flags.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            String action = "com.braladex.fullholybibleniv.audio.action.START";
            Intent intent = new Intent(action, null, Audio85734.this,
                    AudioService.class);
            intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                Context.BIND_AUTO_CREATE);
        // Receivers are created only while null, which onStop ensures by clearing them, so each
        // start registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio85734$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio85734$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio85734$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio85734$AudioCacheServiceReceiver(this);
            registerReceiver(cacheReceiver, filter);
        }
        // Refreshed here because onStop drops the seek bar reference.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves an expandable playlist on stop unless the manager is loading, or already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio85734_PlaylistManager.isLoadingOrExpanding(this)
                    && !Audio85734_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (serviceBound) {
            unbindService(cacheConnection);
            serviceBound = false;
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
        // Cached views are dropped so that they are looked up again after restart.
        trackTitleView = null;
        seekBar = null;
        // Hidden on stop so a spinner is not left in the action item when the activity comes back.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Writes through the manager to the same JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        String action = "com.braladex.fullholybibleniv.Audio85734.PlaylistManager.action.SAVE";
        Intent svc = new Intent(action, null, Audio85734.this,
                Audio85734_PlaylistManager.class);
        String filename = "Audio85734_playlist.json";
        svc.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
        // The playlist is handed over through a static field on the manager, not in the intent.
        Audio85734_PlaylistManager.setCurrentPlaylist(playlist);
        startService(svc);
    }

}
