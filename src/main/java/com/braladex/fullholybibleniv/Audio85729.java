/*
 * Shows a fixed audio playlist as a list with play, pause, previous, next, shuffle and repeat
 * controls, and drives a separately running playback service and a download cache service. onStart
 * binds both services and registers four broadcast receivers; those receivers write back into this
 * activity's package-level fields, and onStop undoes the bindings and registrations. The playlist
 * comes either straight from resource arrays or, when expandable, from a playlist manager service
 * that loads, expands and saves it and hands the result over through a static field. Commands
 * reach the playback service as intents built from its own action names. Repeat mode and play
 * order persist in shared preferences, and dialog state and list position survive recreation
 * through the saved instance state.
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

public class Audio85729 extends SherlockListActivity implements
        View.OnClickListener {

    /**
     * Dialog ids passed to showDialog. onCreateDialog also answers id 0 with the about dialog.
     */
    static final int TRACK_INFO_DIALOG_ID = 2;
    static final int PROGRESS_DIALOG_ID = 3;

    private static boolean sFirstLaunch = true;
    private static HomeUpHelper sHomeUpHelper = new HomeUpHelper();

    /**
     * -1 means the theme has not been resolved yet. onCreate fills it once from ActionBarHelper,
     * and it is reused for theming and for the app title in share fallbacks.
     */
    int mThemeIndex = -1;

    private View mTrackInfoView;
    /**
     * Scroll offset of the track-info dialog. onSaveInstanceState reads it from the live dialog,
     * and onCreate restores it.
     */
    int mTrackInfoScrollY;
    private CacheStateUpdateTask mTrackInfoLoader;
    private Audio85729$PlaylistManagerReceiver mPlaylistManagerReceiver;
    /**
     * Mirrors the title line text. The receivers compare it with the no-track string, and it is
     * saved as StatusText and written back in onCreate.
     */
    String mStatusText;
    /**
     * The track-info strings shown by the dialog. setTrackInfo fills them, onPrepareDialog
     * displays them, and they are saved and restored with the instance state.
     */
    String mTrackInfoTitle;
    String mTrackInfoAlbum;
    String mTrackInfoArtist;
    String mTrackInfoYear;
    String mTrackInfoShoutcast;
    String mTrackInfoDescription;
    /**
     * The running track-info fetch. scheduleTrackInfo clears it, and onDestroy cancels it if it is
     * still set.
     */
    TrackInfoTask mTrackInfoTask;
    /**
     * Last stream page URI, compared by hasNewHtml. It is declared volatile so that reads see the
     * latest write from any thread, and it is saved as LastBad7Html.
     */
    volatile String mLastHtmlPage;
    boolean mShowingTrackInfo;
    /**
     * True when the resource arrays describe an expandable playlist. It enables the manager path
     * in onCreate, the reload in onRestart and the save in onStop.
     */
    private boolean mPlaylistExpandable;
    /**
     * When set, the next updateListAdapter call may start track 0. onCreate resets it to false,
     * and updateListAdapter clears it after its check.
     */
    boolean mPendingListRefresh;
    private boolean mRetainingConfig;
    /**
     * List view state taken from the saved bundle and applied in onResume, once the list exists.
     */
    private Parcelable mSavedListState;
    /**
     * Added to each list row position to get the playlist index. With its default of 0, row n is
     * track n.
     */
    private int mListOffset;
    /**
     * The refresh menu item, mProgressPending and mNeedRefreshAction together let
     * showRefreshProgress be called before the options menu exists; onCreateOptionsMenu replays a
     * pending request.
     */
    private MenuItem mRefreshItem;
    private boolean mProgressPending;
    private boolean mNeedRefreshAction;
    /**
     * The item whose details the progress dialog fetches. It is non-null while a fetch is pending
     * and is saved as GettingTrackInfo, so the dialog reopens after recreation.
     */
    AudioItem mTrackInfoItem;
    /**
     * The list shown on screen. It may be a different instance from the service's list, so
     * comparisons go through isSamePlaylist.
     */
    Playlist mPlaylist;
    CacheStateUpdateTask playlistLoader;

    /**
     * Views that are looked up lazily. onStop clears mSeekBar and mTrackInfo, so their users find
     * them again after a restart.
     */
    SeekBar mSeekBar;
    TextView mCurrentTime;
    private TextView mTotalTime;
    private TextView mTrackInfo;
    private ImageView mFrosting;

    private PlayerType mPlayerType = PlayerType.STREAM;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private Toast mToast = null;
    private Audio85729$AudioServiceReceiver mAudioServiceReceiver;
    private Audio85729$SetRingtoneReceiver mSetRingtoneReceiver;
    private Audio85729$AudioCacheServiceReceiver mAudioCacheServiceReceiver;

    AudioService mAudio;
    AudioCacheService mAudioCache;

    boolean mPlayerReady;
    /**
     * mServiceBound marks a live binding to the playback service and mBindRequested a bind already
     * issued, so onStart and playTrack do not bind twice.
     */
    boolean mServiceBound = false;
    private boolean mBindRequested = false;
    /**
     * Switches for the context menu entries and the share action; all of them start out true.
     */
    private boolean mRingtoneEnabled = true;
    private boolean mNotificationEnabled = true;
    private boolean mAlarmEnabled = true;
    private boolean mShareEnabled = true;
    private boolean mShareMenuEnabled = true;
    boolean blinkOn = false;

    /**
     * Created with the activity on the UI thread. It posts track-info results so they run after
     * the current callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Blinks the elapsed time while playback is paused. startTimeBlink and stopTimeBlink drive it.
     */
    ProgressIndicator progressIndicator =
            new ProgressIndicator(new BlinkRunnable6(this));
    /**
     * Posted one second after updateSeekBar runs while the service is playing.
     */
    Runnable progressRunnable = new ProgressRunnable2(this);

    /**
     * Display rotation captured in onCreate; it stays -1 if no display was returned.
     */
    private int mDisplayRotation = -1;
    private ServiceConnection mAudioConnection =
            new PlayerServiceConnection2(this);
    private ServiceConnection mAudioCacheConnection =
            new CacheServiceConnection5(this);

    // Build the share message from the track title, its details and, if it
    // may be shared, its link.
    private String buildNowPlaying(AudioItem item) {
        String message;
        if (item != null) {
            message = item.getTitle();
            if (message != null && message.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Intro", artist "A", no album and year "2001" give "Intro (A,
                // 2001)". With no artist, album or year the title stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = message + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    message = details + ")";
                }
                // The URI follows after one space, so "Intro (A, 2001)" with a shareable URI u
                // becomes "Intro (A, 2001) u".
                if (item.shouldShareUri()) {
                    if (message.length() > 0) {
                        message = message + " ";
                    }
                    message = message + item.getUri();
                }
            } else {
                // Without a title the URI alone is shared, or an empty message if the URI is also
                // empty.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    message = item.getUri();
                } else {
                    message = "";
                }
            }
        } else {
            message = "";
        }
        // The message, possibly empty, fills the listening_to resource string.
        return getString(R.string.listening_to, message);
    }

    /**
     * Sends the chosen track to SetRingtoneService. The checks run in this order: external storage
     * mounted, a playlist present, a valid index, not a live stream, and telephony present when
     * the type is a ringtone. Each failed check shows a long toast instead of starting the
     * service.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) {
            if (mPlaylist != null) {
                AudioItem item;
                if (mPlaylist.isValidIndex(position)) {
                    item = mPlaylist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Live streams are refused for every ringtone type, with the type's display
                    // name in the message.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony()
                            && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the RingtoneManager type travel as
                        // extras. SetRingtoneReceiver is registered for the service's RINGTONE_SET
                        // and ERROR broadcasts.
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra(
                                "com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra(
                                "com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER",
                                mPlaylist.getFolder());
                        intent.putExtra(
                                "com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(intent);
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read the saved JSON playlist, passing maxAgeMillis through as
     * the age limit. PlaylistManagerReceiver handles the resulting broadcasts.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(
                "com.braladex.fullholybibleniv.Audio85729.PlaylistManager.action.LOAD",
                null, this, Audio85729_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                "Audio85729_playlist.json");
        intent.putExtra(
                "com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist. It
     * then scrolls back to the row and pixel offset that saveListPosition stored, or to row 0 at
     * offset 0 when nothing is stored.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, mPlaylist,
                        R.layout.audio_list_row_audio85729));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(mPlaylist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending refresh starts track 0 only when the service is idle, or is paused on a
            // different playlist; a service playing on another list is left alone.
            if (mPendingListRefresh && mPlaylist != null && mAudio != null) {
                boolean samePlaylist =
                        mPlaylist.isSamePlaylist(mAudio.getPlaylist());
                // && binds tighter than ||, so this reads as "idle, or (paused and on a different
                // list)".
                if (mAudio.isIdle() || mAudio.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
                mPendingListRefresh = false;
            }
        }
    }

    /**
     * Fills the dialog fields from the item and from any stream metadata. Artist, album and year
     * are blanked on every call, so those dialog rows stay hidden for tracks shown through this
     * method.
     */
    void setTrackInfo(AudioItem item, TrackInfo2 info) {
        // TrackInfo2.empty() is compared by identity and means no stream metadata, so the stream
        // status block is left blank.
        if (info != null && info != TrackInfo2.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title is placed two line breaks below the item title.
            if (info.getSongTitle().length() > 0) {
                mTrackInfoTitle = item.getTitle() + newline + newline
                        + info.getSongTitle();
            } else {
                mTrackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online. Listener counts, peak,
            // maximum and bitrate follow, one per line.
            mTrackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(),
                            info.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            info.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            info.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            info.getBitrate()))
                    .toString();
        } else {
            mTrackInfoTitle = item.getTitle();
            mTrackInfoShoutcast = "";
        }
        mTrackInfoArtist = "";
        mTrackInfoAlbum = "";
        mTrackInfoYear = "";
        mTrackInfoDescription = item.getDescription();
    }

    /**
     * Marks the fetch as finished by clearing both the task and the item, so a later save does not
     * reopen the progress dialog. The result is then posted to the UI thread through
     * TrackInfoReadyRunnable.
     */
    void scheduleTrackInfo(AudioItem item, TrackInfo2 info) {
        mTrackInfoTask = null;
        mTrackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackInfoReadyRunnable(this, item, info));
        }
    }

    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Sets the play order on the activity's list and, when the service has a list, on that list as
     * well. The service list is shuffled again only when there is no activity list or hasSameOrder
     * reports a different order. The mode is stored by enum name under PLAYLIST_MODE, which
     * getPlaylistMode parses back with valueOf, and a toast appears only for a non-empty message.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if (mPlaylist != null) {
            mPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                mPlaylist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (mAudio != null) {
            servicePlaylist = mAudio.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE && (mPlaylist == null
                    || !servicePlaylist.hasSameOrder(mPlaylist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences preferences = getSharedPreferences(
                "com.braladex.fullholybibleniv.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the list, updates the indicator and stores the name
     * under REPEAT_MODE. Menu choices pass a null message; taps on the indicator pass text and get
     * a toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (mAudio != null) {
            mAudio.setRepeatMode(mode);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences preferences = getSharedPreferences(
                "com.braladex.fullholybibleniv.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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
     * Exactly one of play and pause is made visible. Pause shows only when playing is true and the
     * service plays this activity's list, so a service playing another list leaves play visible
     * here.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingPlaylist();
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            if (showPause) {
                mPlayButton.setVisibility(View.GONE);
            } else {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            if (showPause) {
                mPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the file at the cache's
     * path for it exists.
     */
    boolean isCachedFile(String uri) {
        return mAudioCache != null && uri != null && uri.length() > 0
                && new File(mAudioCache.getFilePath(uri)).exists();
    }

    /**
     * A null URL counts as not new; any URL other than the last fetched page counts as new.
     */
    boolean hasNewHtml(String url) {
        return url != null && !url.equals(mLastHtmlPage);
    }

    /**
     * Selects the track in the list, hands the whole list to the service and sends its play action
     * with TRACK_INDEX. getListAdapter() must already be set, because getItem is called on it
     * without a check.
     */
    void playTrack(int position) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null
                && mAudio != null) {
            mAudio.setPlaylist(mPlaylist);
            mAudio.updatePlaylist();
            mAudio.setAutoResume(false);
            Intent serviceIntent = new Intent(mAudio.getPlayAction(), null,
                    this, mAudio.getClass());
            serviceIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX",
                    position);
            // startService keeps the playback service alive independently of any binding.
            startService(serviceIntent);
            // Clearing the cached title view makes the next updateSeekBar write the service's
            // track title again.
            mTrackInfo = null;
            // When not yet bound, the same intent also binds the service; when already bound, the
            // seek bar is refreshed at once.
            if (!mServiceBound) {
                mBindRequested = true;
                bindService(serviceIntent, mAudioConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    // Hand the given playlist to the service, keeping the service's current
    // track selected when both lists hold the same tracks.
    void syncServicePlaylist(Playlist playlist) {
        if (mAudio != null && playlist != null) {
            Playlist servicePlaylist = mAudio.getPlaylist();
            if (servicePlaylist != null) {
                // When the service list is not this activity's list but is the same
                // playlist, the service's current track is found in the new list by item and then
                // by URI; -1 or an out-of-range index leaves the new list's index unchanged.
                if (!servicePlaylist.isSameInstance(mPlaylist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // Example: if the service index is 3 and the new list's item 3 matches the
                    // service's current item, 3 is kept. Otherwise the current item is searched
                    // with indexOf(item) and then indexOf(uri); if it is found at 5, index 5 is
                    // selected.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(
                            playlist.getItem(index),
                            mAudio.getCurrentItem())) {
                        AudioItem track = mAudio.getCurrentItem();
                        if (track != null) {
                            index = playlist.indexOf(track);
                            if (index == -1) {
                                index = playlist.indexOf(track.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Whenever the service has a list, its playback state is copied onto the new list,
                // even when the list is the activity's own instance.
                playlist.setPlaybackState(mAudio.getState());
            }
            mAudio.setPlaylist(playlist);
            mAudio.updatePlaylist();
        }
    }

    /**
     * Reuses one Toast, so quick successive messages replace its text instead of queueing several
     * toasts. Null or empty messages show nothing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (mToast == null) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(message);
                mToast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names. Any other type throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getRingtoneTypeName(int type) {
        String name;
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
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void setTotalTime(String time) {
        if (mTotalTime == null) {
            mTotalTime = (TextView) findViewById(R.id.time_total);
        }
        if (mTotalTime != null) {
            mTotalTime.setText(time);
        }
    }

    final void setCurrentTime(String time) {
        if (mCurrentTime == null) {
            mCurrentTime = (TextView) findViewById(R.id.time_current);
        }
        if (mCurrentTime != null) {
            mCurrentTime.setText(time);
        }
    }

    /**
     * Builds a named playlist without loading resources, publishes it as the manager's current
     * playlist and asks the manager to fill it from the four resource arrays and save it to the
     * JSON file. The refresh spinner runs until PlaylistManagerReceiver hides it on
     * PLAYLIST_EXPANDED or on an expansion error.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.braladex.fullholybibleniv.Audio85729.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio85729_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this)
                .setName("Audio85729/playlist_513932_530702_85729")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (playlist != null) {
            Audio85729_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(
                    "com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio85729_track_files);
            intent.putExtra(
                    "com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio85729_track_titles);
            intent.putExtra(
                    "com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio85729_track_descriptions);
            intent.putExtra(
                    "com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio85729_track_types);
            intent.putExtra(
                    "com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                    "Audio85729_playlist.json");
            intent.putExtra(
                    "com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, a toast reports the failure and the existing list is
            // shown again.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Records the text in mStatusText even when the view cannot be found, because the receivers'
     * no-track comparison and the saved state read the field.
     */
    final void setTrackTitle(String title) {
        mStatusText = title;
        if (mTrackInfo == null) {
            mTrackInfo = (TextView) findViewById(R.id.track_title);
        }
        if (mTrackInfo != null) {
            mTrackInfo.setText(title);
        }
    }

    /**
     * The stored preference decides. Because getString defaults to OFF's name, mode is non-null
     * whenever preferences are returned, so the list, service and OFF fallbacks apply only when no
     * preferences are returned. An unknown stored name makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences(
                "com.braladex.fullholybibleniv.AudioActivity", 0);
        if (preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (mPlaylist != null) {
                mode = mPlaylist.getRepeatMode();
            } else if (mAudio != null) {
                mode = mAudio.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup as getRepeatMode, under PLAYLIST_MODE and defaulting to SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences preferences = getSharedPreferences(
                "com.braladex.fullholybibleniv.AudioActivity", 0);
        if (preferences != null) {
            mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (mPlaylist != null) {
                mode = mPlaylist.getPlayOrder();
            } else if (mAudio != null) {
                mode = mAudio.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset so that updateListAdapter can restore
     * the exact scroll position. Example: row 12 scrolled 40 pixels up stores listIndex 12 and
     * listTop -40. The player state and current track are stored too when a list exists.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (mPlaylist != null) {
                    editor.putString("playerState",
                            mPlaylist.getState().name());
                    editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Uses isSamePlaylist, so a separate instance of the same playlist still counts as the one
     * being played.
     */
    final boolean isPlayingPlaylist() {
        return mAudio != null && mPlaylist != null
                && mPlaylist.isSamePlaylist(mAudio.getPlaylist());
    }

    /**
     * Sets the time view visible after stopping, so it does not stay in whatever visibility the
     * blink left. Nothing happens while the time view has not been looked up.
     */
    void stopTimeBlink() {
        if (progressIndicator != null && mCurrentTime != null) {
            progressIndicator.stop();
            mCurrentTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager is treated as having telephony. Only PHONE_TYPE_NONE counts as no
     * telephony, which blocks the ringtone entry and ringtone setting.
     */
    private boolean hasTelephony() {
        TelephonyManager telephony = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        return telephony == null
                || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's loaded track title, unless it is the no-track placeholder, followed by
     * a shareable URI. Otherwise it uses the list's current item through buildNowPlaying. An empty
     * result falls back to "listening to" plus the app title.
     */
    private Intent createShareIntent() {
        String message = "";
        if (mAudio != null && mAudio.isTrackLoaded()) {
            String nowPlaying = mAudio.getTrackTitle();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = mAudio.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + item.getUri();
            }
        } else if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
            message = buildNowPlaying(mPlaylist.getCurrentItem());
        }
        String shareMessage = message.length() == 0
                ? getString(R.string.listening_to,
                        ActionBarHelper.getAppTitle(this, mThemeIndex))
                : message;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        return intent;
    }

    /**
     * If the menu has not been created yet, the request is remembered and onCreateOptionsMenu
     * replays it.
     */
    private void showRefreshProgress() {
        if (mRefreshItem != null) {
            mRefreshItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            mProgressPending = false;
        } else {
            mProgressPending = true;
        }
    }

    /**
     * Unlike updateSeekBar, this leaves the bar's maximum, enabled state and listener untouched.
     */
    void resetSeekBar() {
        if (mSeekBar == null) {
            mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void hideRefreshProgress() {
        if (mRefreshItem != null) {
            mRefreshItem.setActionView(null);
        }
        mProgressPending = false;
    }

    /**
     * Always looks the seek bar up again, then enables it only when the service plays this list.
     * Maximum and progress come from the service's duration and position, with -1 meaning unknown
     * and shown as 0:00. The change listener is attached again on every call.
     */
    final void updateSeekBar() {
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        if (mSeekBar != null) {
            if (mAudio != null && isPlayingPlaylist()) {
                mSeekBar.setEnabled(true);
                if (mAudio.isTrackLoaded()) {
                    mSeekBar.setMax(mAudio.getDuration());
                    // A null title view means the title has not been written since the reference
                    // was dropped, so the service's title is written now.
                    if (mTrackInfo == null) {
                        setTrackTitle(mAudio.getTrackTitle());
                    }
                    int position = mAudio.getCurrentPosition();
                    if (position != -1) {
                        mSeekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        mSeekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = mAudio.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (mAudio.isPlaying()) {
                        // While playing, ProgressRunnable2 runs one second later to move the bar on.
                        mSeekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    mSeekBar.setProgress(0);
                }
                mSeekBar.setOnSeekBarChangeListener(
                        new SeekBarListener2(this));
                updatePlayPauseButtons(mAudio.isPlaying());
            } else {
                mSeekBar.setEnabled(false);
            }
        }
    }

    /**
     * The list to save goes through the manager's static current playlist, which is set before the
     * service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.braladex.fullholybibleniv.Audio85729.PlaylistManager.action.SAVE",
                null, this, Audio85729_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                "Audio85729_playlist.json");
        Audio85729_PlaylistManager.setCurrentPlaylist(mPlaylist);
        startService(intent);
    }

    void startTimeBlink() {
        if (progressIndicator != null) {
            progressIndicator.start();
        }
    }

    /**
     * The indicators follow the stored preferences, not the list's own modes.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivitySaveInstanceState(this);
        super.onBackPressed();
    }

    /**
     * Play hands the current list to the service and plays the list's current index, or 0 without
     * a list. Previous and next go through the service only when it plays this list. Shuffle
     * toggles, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (mAudio != null) {
                    mAudio.setPlaylist(mPlaylist);
                    mAudio.updatePlaylist();

                    Intent serviceIntent = new Intent(mAudio.getPlayAction(),
                            null, this, mAudio.getClass());
                    serviceIntent.putExtra(
                            "com.braladex.fullholybibleniv.extra.TRACK_INDEX",
                            (mPlaylist != null ? mPlaylist.getCurrentIndex() : 0));
                    serviceIntent.putExtra(
                            "com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
                    startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (mAudio != null) {
                    Intent serviceIntent = new Intent(mAudio.getPauseAction(),
                            null, this, mAudio.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.stop) {
                if (mAudio != null) {
                    Intent serviceIntent = new Intent(mAudio.getStopAction(),
                            null, this, mAudio.getClass());
                    startService(serviceIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(
                            mAudio.getPreviousAction(),
                            null, this, mAudio.getClass());
                    startService(serviceIntent);
                } else if (mPlaylist != null) {
                    // With the service elsewhere, only the highlighted track moves and nothing is
                    // played; the rows are redrawn to show it.
                    mPlaylist.previous();
                    BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent serviceIntent = new Intent(mAudio.getNextAction(),
                            null, this, mAudio.getClass());
                    startService(serviceIntent);
                } else if (mPlaylist != null) {
                    mPlaylist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter =
                            (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(
                            R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(
                            R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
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
     * The item id carries the row position and the group id carries the command; an id of -1 goes
     * to the superclass. Groups 1 to 4 and 6 are the entries that onCreateContextMenu adds, and
     * unknown groups also fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean consumed;

        int position = item.getItemId();
        if (position == -1) {
            consumed = super.onContextItemSelected(item);
        } else {
            // Adding mListOffset turns the row position into a playlist index.
            position += mListOffset;
            consumed = true;

            switch (item.getGroupId()) {
            case 1:
                if (mRingtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (mNotificationEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (mAlarmEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (mShareEnabled) {
                    Intent intent = null;
                    if (mPlaylist != null) {
                        AudioItem audioItem = mPlaylist.getItem(position);
                        if (audioItem != null) {
                            // Format a locale-specific message with track
                            // data.
                            String shareMessage = buildNowPlaying(audioItem);
                            if (shareMessage.length() == 0) {
                                shareMessage = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getAppTitle(
                                                this, mThemeIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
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
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(position);
                    if (audioItem != null) {
                        mTrackInfoItem = audioItem;
                        // Showing the progress dialog starts the fetch, because onPrepareDialog
                        // launches it for PROGRESS_DIALOG_ID.
                        showDialog(PROGRESS_DIALOG_ID);
                    }
                }
                break;
            case 11:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(position);
                    // Only cacheable items that are not live streams are downloaded. With the
                    // cache service bound the call goes straight to it; otherwise an intent starts
                    // the cache service with AUTOPLAY true, and AudioCacheServiceReceiver plays
                    // the track when a cache broadcast carries that flag.
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        if (mAudioCache != null) {
                            mAudioCache.download(audioItem.getUri(),
                                    false, true);
                        } else {
                            // Start the downloader in the background and
                            // play the file after caching it.
                            Intent downloadIntent = new Intent(
                                    "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.braladex.fullholybibleniv.extra.FROM_URI",
                                    audioItem.getUri());
                            downloadIntent.putExtra(
                                    "com.braladex.fullholybibleniv.extra.AUTOPLAY",
                                    true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 12:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(position);
                    // Same as group 11, but the download intent carries AUTOPLAY false.
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        if (mAudioCache != null) {
                            mAudioCache.download(audioItem.getUri(),
                                    false, false);
                        } else {
                            // Start the downloader in the background, but
                            // don't play the file after caching it.
                            Intent downloadIntent = new Intent(
                                    "com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.braladex.fullholybibleniv.extra.FROM_URI",
                                    audioItem.getUri());
                            downloadIntent.putExtra(
                                    "com.braladex.fullholybibleniv.extra.AUTOPLAY",
                                    false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            case 13:
                if (mPlaylist != null && mAudioCache != null) {
                    AudioItem audioItem = mPlaylist.getItem(position);
                    if (audioItem != null) {
                        // Cancel the download of this file.
                        mAudioCache.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            case 14:
                // Groups 14 and 15 both play the chosen row.
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                if (mAudio != null && mPlaylist != null) {
                    boolean isPlaying =
                            mPlaylist.isSamePlaylist(mAudio.getPlaylist());
                    // Pause (group 16) and stop (group 17) act only when the row is the current
                    // track of the list the service plays; other rows are ignored.
                    if (isPlaying && mPlaylist.isCurrentIndex(position)) {
                        mAudio.updatePlaylist();
                        mAudio.setAutoResume(false);

                        Intent serviceIntent = new Intent(
                                mAudio.getPauseAction(), null, this,
                                mAudio.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            case 17:
                if (mAudio != null && mPlaylist != null) {
                    boolean isPlaying =
                            mPlaylist.isSamePlaylist(mAudio.getPlaylist());
                    if (isPlaying && mPlaylist.isCurrentIndex(position)) {
                        mAudio.updatePlaylist();
                        mAudio.setAutoResume(false);

                        Intent serviceIntent = new Intent(
                                mAudio.getStopAction(), null, this,
                                mAudio.getClass());
                        startService(serviceIntent);
                    }
                }
                break;
            case 18:
                if (mAudio != null && mPlaylist != null) {
                    boolean changed = false;
                    boolean isPlaying =
                            mPlaylist.isSamePlaylist(mAudio.getPlaylist());
                    // Restart (group 18) seeks the playing track to 0. For any other row only the
                    // cached progress is reset, which needs the cache service. The rows are
                    // redrawn only when something changed.
                    if (isPlaying && mPlaylist.isCurrentIndex(position)) {
                        mAudio.updatePlaylist();
                        mAudio.setAutoResume(false);

                        mAudio.seekTo(0);
                        if (mAudioCache != null) {
                            mAudioCache.setProgress(
                                    mPlaylist.getUri(position), 0);
                        }
                        changed = true;
                    } else if (mAudioCache != null) {
                        mAudioCache.setProgress(
                                mPlaylist.getUri(position), 0);
                        changed = true;
                    }

                    // Update the list adapter so that the new position
                    // shows in the list.
                    if (changed) {
                        BaseAdapter adapter =
                                (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (mPlaylist != null) {
                    AudioItem audioItem = mPlaylist.getItem(position);
                    if (audioItem != null) {
                        // Deleting goes straight to a bound cache service, or else starts it with
                        // a DELETE intent for the item's URI.
                        if (mAudioCache != null) {
                            mAudioCache.deleteCached(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.braladex.fullholybibleniv.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.braladex.fullholybibleniv.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                consumed = super.onContextItemSelected(item);
                break;
            }
        }

        return consumed;
    }

    /**
     * Inflates the controls, wires the click listeners, styles the action bar and restores the
     * dialog and status state. It then builds the playlist: an expandable one is requested from
     * the manager unless the manager is already loading or expanding, and a fixed one is built
     * from resources and shown immediately.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean showingDialog = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Inflate the layout for the seekbar and playback controls.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated root's own id instead of replacing it.
            controlsStub.setInflatedId(View.NO_ID);
            View inflatedLayout = controlsStub.inflate();
            if (inflatedLayout == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView)
                        inflatedLayout.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // If the colour fails to parse, the default text colour is kept.
                    try {
                        trackTitleView.setTextColor(
                                ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {}
                }
            }
        }

        // Get references to UI widgets used in more than one activity method.
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleContainer = findViewById(R.id.indicator_shuffle_box);
        if (shuffleContainer != null) {
            shuffleContainer.setOnClickListener(this);
        }
        View repeatContainer = findViewById(R.id.indicator_repeat_box);
        if (repeatContainer != null) {
            repeatContainer.setOnClickListener(this);
        }

        if (mThemeIndex == -1) {
            mThemeIndex = ActionBarHelper.getThemeId(this);
        }

        // Style the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean actionBarTitleStyle =
                    sHomeUpHelper.shouldUseHomeAsUp(this, "classic");
            ActionBarHelper.setupActionBar(actionBar, false, actionBarTitleStyle);
            ActionBarHelper.applyTheme(this, actionBar, mThemeIndex);
        }

        ListView audioList = getListView();
        registerForContextMenu(audioList);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            // Restore the track info dialog state.
            showingDialog = mShowingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            mLastHtmlPage = savedInstanceState.getString("LastBad7Html");

            // A track info request was running.
            mTrackInfoItem = (AudioItem)
                    savedInstanceState.getParcelable("GettingTrackInfo");
            if (mTrackInfoItem != null) {
                showingDialog = true;
            }

            mTrackInfoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString(
                    "TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            mTrackInfoScrollY =
                    savedInstanceState.getInt("TrackInfoScrollY", 0);

            mStatusText = savedInstanceState.getString(
                    "StatusText");
            if (mStatusText != null) {
                setTrackTitle(mStatusText);
            }
            mProgressPending = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            mNeedRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            mPlaylistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        }

        // Build the playlist.
        mPendingListRefresh = false;
        if (!Audio85729_PlaylistManager.isLoadingOrExpanding(this)) {
            mPlaylistExpandable = Playlist.isExpandable(this,
                    R.array.Audio85729_track_types,
                    R.array.Audio85729_track_files);
            if (mPlaylistExpandable) {
                mNeedRefreshAction = true;
                // If the info dialog is about to show, force a refresh.
                // Otherwise, refresh no more than once per day.
                loadPlaylist(mShowingTrackInfo || showingDialog
                        ? 0L : 86400000L);
            } else {
                mPlaylist = new PlaylistExpander(this)
                        .setName("Audio85729/playlist_513932_530702_85729")
                        .loadFromResources(this, R.array.Audio85729_track_files,
                                R.array.Audio85729_track_titles,
                                R.array.Audio85729_track_descriptions,
                                R.array.Audio85729_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                updateListAdapter(audioList);
            }
        } else {
            // While the manager is busy, its result arrives by broadcast. On a fresh start the
            // expandable flag is recomputed, because no saved state can supply it.
            if (savedInstanceState == null) {
                mPlaylistExpandable = Playlist.isExpandable(
                        this, R.array.Audio85729_track_types,
                        R.array.Audio85729_track_files);
                mNeedRefreshAction = mPlaylistExpandable;
            }

            // Show indeterminate progress while the playlist is expanding.
            if (Audio85729_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set the volume slider to the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.showBanner(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.apply(this);

        // Save the display rotation.
        Display display = ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            mDisplayRotation = display.getRotation();
        }
    }

    /**
     * Entries store the raw row position as the item id and the command as the group id. The
     * track-info entry appears only when the row has an item, and the ringtone entry also needs
     * telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        AudioItem audioItem = null;
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + mListOffset;
        if (mPlaylist != null && mPlaylist.isValidIndex(position)) {
            audioItem = mPlaylist.getItem(position);
            if (audioItem != null) {
                // Use the audio item title as a header.
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (mRingtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (mNotificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (mAlarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (mShareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Id 0 is the about dialog. The info dialog's view is kept in mTrackInfoView so that
     * onPrepareDialog and onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        // Handle track metadata display.
        case TRACK_INFO_DIALOG_ID:
            mTrackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(mTrackInfoView)
                            .setPositiveButton(
                                    android.R.string.ok,
                                    new DialogClickFlagListener(
                                            this))
                            .setOnCancelListener(
                                    new DialogCancelFlagListener(
                                            this))
                            .create();
            break;

        case PROGRESS_DIALOG_ID:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(
                    new DialogCancelTaskListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share provider gets its intent when the menu is built, so its text describes the track
     * at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Set up the share action provider.
        if (mShareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add the "default" options.
        inflater.inflate(R.menu.default_options_menu, menu);

        // Only an expandable playlist gets a Refresh command; show the
        // progress indicator on it if one was requested earlier.
        if (mNeedRefreshAction) {
            mRefreshItem = menu.findItem(R.id.refresh);
            if (mProgressPending) {
                showRefreshProgress();
            }
        } else {
            mRefreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a fetch that is still running, drops the service and item references and releases
     * the frosting view's drawables.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();


        // Clean up the TrackInfoTask reference if it wasn't set to null
        // when the task finished.
        if (mTrackInfoTask != null) {
            mTrackInfoTask.cancel(true);
            mTrackInfoTask = null;
        }
        mTrackInfoItem = null;
        mAudio = null;

        if (mFrosting != null) {
            mFrosting.setImageDrawable(null);
            mFrosting.setBackgroundDrawable(null);
            mFrosting = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {
        // Negative indexes are ignored; with an offset of 0, row n plays track n.
        int trackIndex = position + mListOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(list, v, position, id);
    }

    /**
     * Refresh saves the scroll position first, so the rebuilt list can return to it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        switch (item.getItemId()) {
        case R.id.stop:
            Intent serviceIntent = null;
            if (mAudio != null) {
                serviceIntent = new Intent(
                        mAudio.getStopAction(), null, this, mAudio.getClass());
                startService(serviceIntent);
            }
            consumed = true;
            break;
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            consumed = true;
            break;
        // Handle sharing of the current track from the options menu.
        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            consumed = true;
            break;
        // Shuffle items leave consumed false, so the item is still offered to ActionBarHelper and
        // the superclass. Repeat items count as consumed only when a list exists.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                consumed = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                consumed = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (mPlaylist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                consumed = true;
            }
            break;
        // This item always shows the no-current-track toast.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            consumed = true;
            break;
        default:
            break;
        }

        // Try to handle the command using the action bar helper.
        if (consumed || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item)) {
            consumed = true;
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();

        // Save the current list position.
        saveListPosition();
        mRetainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG_ID) {
            // Each of artist, album, year, stream info and description has a heading, a divider
            // and a text that are shown together, or hidden together when the value is null or
            // empty. An empty title shows the no-title string instead.
            if (mShowingTrackInfo && mTrackInfoView != null) {
                View view = mTrackInfoView;
                TextView titleText = (TextView) view.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
                        titleText.setText(mTrackInfoTitle);
                    } else {
                        String default_message = getString(R.string.track_has_no_title);
                        titleText.setText(default_message);
                    }
                }

                // Show artist metadata.
                View artistHeading = view.findViewById(R.id.artist_heading);
                View artistLine = view.findViewById(R.id.artist_line);
                TextView artistText = (TextView) view.findViewById(R.id.artist_text);
                if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(mTrackInfoArtist);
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

                View albumHeading = view.findViewById(R.id.album_heading);
                View albumLine = view.findViewById(R.id.album_line);
                TextView albumText = (TextView) view.findViewById(R.id.album_text);
                if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(mTrackInfoAlbum);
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

                View yearHeading = view.findViewById(R.id.year_heading);
                View yearLine = view.findViewById(R.id.year_line);
                TextView yearText = (TextView) view.findViewById(R.id.year_text);
                if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(mTrackInfoYear);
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

                View shoutcastHeading =
                        view.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = view.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                        (TextView) view.findViewById(R.id.shoutcast_text);
                if (mTrackInfoShoutcast != null
                        && mTrackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(mTrackInfoShoutcast);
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

                View descriptionHeading =
                        view.findViewById(R.id.description_heading);
                View descriptionLine = view.findViewById(R.id.description_line);
                TextView descriptionText =
                        (TextView) view.findViewById(R.id.description_text);
                if (mTrackInfoDescription != null
                        && mTrackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(mTrackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollParent =
                                (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
                        if (scrollParent != null) {
                            // Posting defers the scroll until the dialog has been laid out.
                            scrollParent.post(
                                    new ScrollToPositionTask(this, scrollParent));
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
        } else if (id == PROGRESS_DIALOG_ID) {
            AudioItem item = mTrackInfoItem;
            if (item != null) {
                // For a stream, fetch the metadata again only if the page
                // has changed; otherwise show empty stream metadata.
                if (item.getType().isLiveStream()) {
                    // hasNewHtml is false for the page fetched last, so a repeated request for it
                    // shows blank stream info instead of fetching again.
                    if (hasNewHtml(item.getUri())) {
                        mTrackInfoItem = item;
                        TrackLoadListener2 listener =
                                new TrackLoadListener2(this, item);
                        MetadataFetchTask task =
                                new MetadataFetchTask(listener);
                        mTrackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        scheduleTrackInfo(item, TrackInfo2.empty());
                    }
                } else {
                    mTrackInfoItem = item;
                    PlaylistLoadCallback2 callback =
                            new PlaylistLoadCallback2(this, item);

                    // Assets are read through a file descriptor; for example, folder "f" and file
                    // "a.mp3" open "f/a.mp3". If opening fails, the fetch is cleared and
                    // ShowTrackInfoRunnable3 is posted for the item.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        mTrackInfoTask = task;
                        try {
                            String fileName = item.getUri();
                            // Assets of a playlist live in its folder.
                            String folder = mPlaylist != null
                                    ? mPlaylist.getFolder() : null;
                            String path = folder != null && !"".equals(folder)
                                    ? folder + "/" + fileName : fileName;
                            AssetFileDescriptor fd =
                                    getAssets().openFd(path);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();

                            mTrackInfoTask = null;
                            mTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(
                                        new ShowTrackInfoRunnable3(
                                                this, item));
                            }
                        }
                    } else {
                        // Items that are neither streams nor assets are read from their URI by
                        // NetworkInfoTask.
                        NetworkInfoTask task = new NetworkInfoTask(callback);
                        mTrackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no item to fetch, an error runnable is posted instead.
                handler.post(new TrackInfoErrorRunnable5(this));
            }
        }
    }

    // Update the options menu states before it is shown.
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                int currentMode = R.id.shuffle_mode_off;
                // Any order other than SEQUENTIAL checks the "on" item.
                if (getPlaylistMode() != PlayOrder.SEQUENTIAL) {
                    currentMode = R.id.shuffle_mode_on;
                }
                MenuItem modeItem =
                        subMenu.findItem(currentMode);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int currentMode;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    currentMode = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    currentMode = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    currentMode = R.id.repeat_mode_all;
                    break;
                default:
                    currentMode = R.id.repeat_mode_off;
                    break;
                }
                MenuItem modeItem =
                        subMenu.findItem(currentMode);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only for an expandable list: the EXPANDED status expands from resources again, SAVED
        // reloads the file with a one-day age limit, and any other status does nothing.
        if (mPlaylistExpandable) {
            PlaylistStatus status = Audio85729_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Applied to the list in onResume.
        mSavedListState = inState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mSavedListState != null) {
            getListView().onRestoreInstanceState(mSavedListState);
            mSavedListState = null;
        }
        AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        mRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list view position.
        mSavedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", mSavedListState);

        if (mTrackInfoItem != null) {
            // Save the item whose track info is being fetched.
            outState.putParcelable("GettingTrackInfo", mTrackInfoItem);
        }
        outState.putString("LastBad7Html", mLastHtmlPage);
        outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise no offset
        // is written.
        if (mShowingTrackInfo && mTrackInfoView != null) {
            View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                mTrackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", mTrackInfoTitle);
        outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
        outState.putString("TrackInfoArtist", mTrackInfoArtist);
        outState.putString("TrackInfoYear", mTrackInfoYear);
        outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
        outState.putString("TrackInfoDescription", mTrackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", mProgressPending);
        outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
        outState.putString("StatusText", mStatusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), mThemeIndex);
        mPlayerType = PodcastPreferences.getPlayerType(this);

        // The playback service is bound only when neither bound nor already requested. The cache
        // service is bound on every start.
        if (!mServiceBound && !mBindRequested) {
            mBindRequested = true;
            Intent audioIntent = new Intent(
                    "com.braladex.fullholybibleniv.audio.action.START", null, this,
                    AudioService.class);
            audioIntent.putExtra(
                    "com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, mAudioConnection, BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), mAudioCacheConnection,
                BIND_AUTO_CREATE);

        // Each receiver is created only while its field is null, and onStop nulls the field after
        // unregistering, so each start registers one of each.
        if (mAudioServiceReceiver == null) {
            // Listen for playback changes of the audio service.
            IntentFilter mainFilter = new IntentFilter(
                    "com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
            mainFilter.addAction(
                    "com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
            mainFilter.addAction(
                    "com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
            mainFilter.addAction(
                    "com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
            mainFilter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
            mainFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioServiceReceiver = new Audio85729$AudioServiceReceiver(this);
            if (mAudioServiceReceiver != null) {
                registerReceiver(mAudioServiceReceiver, mainFilter);
            }
        }

        if (mSetRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction(
                    "com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mSetRingtoneReceiver = new Audio85729$SetRingtoneReceiver(this);
            if (mSetRingtoneReceiver != null) {
                registerReceiver(
                        mSetRingtoneReceiver, ringtoneFilter);
            }
        }

        if (mPlaylistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.braladex.fullholybibleniv.Audio85729.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                    "com.braladex.fullholybibleniv.Audio85729.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                    "com.braladex.fullholybibleniv.Audio85729.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                    "com.braladex.fullholybibleniv.Audio85729.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                    "com.braladex.fullholybibleniv.Audio85729.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Now register the activity playlist manager receiver.
            mPlaylistManagerReceiver =
                    new Audio85729$PlaylistManagerReceiver(this);
            if (mPlaylistManagerReceiver != null) {
                registerReceiver(
                        mPlaylistManagerReceiver, playlistFilter);
            }
        }

        if (mAudioCacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(
                    "com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction(
                    "com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioCacheServiceReceiver = new Audio85729$AudioCacheServiceReceiver(this);
            registerReceiver(mAudioCacheServiceReceiver, cacheFilter);
        }

        // bindService connects asynchronously, so mAudio may still be unset here; in that case the
        // bar is only disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved when the activity leaves the screen, unless the manager is still
        // loading it or already saving or expanding it.
        if (mPlaylistExpandable && !Audio85729_PlaylistManager.isLoadingOrExpanding(this)
                && !Audio85729_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (mTrackInfoLoader != null) {
            mTrackInfoLoader.cancel(true);
            mTrackInfoLoader = null;
        }

        // Unbind from the AudioService which is still running.
        if (mServiceBound) {
            // Only the binding ends; a service started with startService keeps running.
            unbindService(mAudioConnection);
            mServiceBound = false;
            mBindRequested = false;
        }
        // The cache connection is unbound only while mPlayerReady is true.
        if (mPlayerReady) {
            unbindService(mAudioCacheConnection);
            mPlayerReady = false;
        }

        if (mAudioServiceReceiver != null) {
            unregisterReceiver(mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }

        if (mSetRingtoneReceiver != null) {
            unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }

        if (mPlaylistManagerReceiver != null) {
            unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }

        if (mAudioCacheServiceReceiver != null) {
            unregisterReceiver(mAudioCacheServiceReceiver);
            mAudioCacheServiceReceiver = null;
        }

        // The dropped view references are looked up again on next use.
        mTrackInfo = null;
        mSeekBar = null;

        // Hide any lingering progress indicator.
        hideRefreshProgress();

        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
