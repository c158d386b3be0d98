/*
 * Runs an audio playlist screen. It builds or loads the playlist and shows it in a list with play,
 * pause, previous, next, seek, shuffle and repeat controls. It drives a separate audio service and
 * cache service both through start intents and through bound interfaces. onCreate decides whether
 * the playlist is built directly from resource arrays or, when expandable, requested from the
 * playlist manager service, whose broadcasts arrive through receivers registered in onStart.
 * onStart binds both services and registers four receivers; onStop unregisters the receivers,
 * unbinds only what it recorded as bound and saves an expandable playlist. Repeat and shuffle
 * choices live in shared preferences and are copied onto both the activity's playlist and the
 * service's playlist, while the list scroll position lives in the activity's own preferences.
 */
package com.braladex.fullholybibleniv;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio85703 extends SherlockListActivity implements View.OnClickListener {

    private static boolean ringtoneAllowedFlag = true;

    /**
     * One helper is shared by all instances; onCreate asks it whether the action bar's home button
     * acts as Up.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    /**
     * A value of -1 means the theme isn't resolved yet. onCreate fills it from ActionBarHelper,
     * and onStart reapplies it to the action bar.
     */
    int themeId = -1;

    private static final int DIALOG_ABOUT = 0;
    /**
     * This dialog shows the fetched title, artist, album, year, stream and description sections,
     * filled in by onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * A progress dialog whose preparation in onPrepareDialog starts the fetch for
     * gettingTrackItem.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private PlayerType streamType = PlayerType.STREAM;

    /**
     * Used when showing toasts
     */
    private Toast toast = null;

    /**
     * While this is false, playTrackAt binds again with its play intent. onStop clears it together
     * with bindRequested after unbinding.
     */
    boolean serviceConnected = false;
    /**
     * Keeps onStart and playTrackAt from binding again while a bind request is already
     * outstanding.
     */
    private boolean bindRequested = false;
    
    /**
     * Configuration flags, used to decide which menu items to show
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so every start and stop cycle registers each one once.
     */
    private Audio85703$AudioServiceReceiver audioReceiver;
    private Audio85703$SetRingtoneReceiver ringtoneReceiver;
    private Audio85703$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio85703$AudioCacheServiceReceiver cacheReceiver;

    private CacheStateTask loadTask;

    /**
     * The audio service interface
     */
    AudioService audioService;

    /**
     * onStop unbinds the cache connection only when this is set.
     */
    boolean cacheBound;

    /**
     * The audio caching service interface
     */
    AudioCacheService cacheService;

    /**
     * The item whose track info is being fetched
     */
    AudioItem gettingTrackItem;

    /**
     * Holds the running metadata, asset or network info task. updateTrackInfo clears it, and
     * onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Volatile because it may be read from another thread. isDifferentFromLast compares a live
     * stream URI against it, and it is saved under the LastBad7Html key.
     */
    volatile String lastTrackHtml;

    /**
     * Scroll offset of the info dialog's scroll view, captured only while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * The texts shown by the track info dialog. setTrackInfo fills them, and onPrepareDialog hides
     * any section whose text is null or empty; all of them are saved and restored with the
     * instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * onPrepareDialog fills the info dialog only while this is set. Together with
     * gettingTrackItem, it makes onCreate ask for a saved playlist of any age.
     */
    boolean showingTrackInfo;

    private View trackInfoView;

    boolean blinkOn = false;
    
    /**
     * Created on the UI thread as the activity is constructed, so runnables posted to it run
     * there. Track info results and errors come back through it.
     */
    private final Handler mainHandler = new Handler();

    private int lastRotation = -1;

    CacheStateTask pendingTask;

    /**
     * True when the resource arrays have to be expanded by the playlist manager. It picks loading
     * over direct building in onCreate and gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * bindPlaylistToList checks this flag and clears it once a playlist and the service both
     * exist; onCreate resets it.
     */
    boolean playlistSyncPending;

    /**
     * The activity's own playlist object. The manager receiver replaces it, and the service may
     * hold this object or another copy with the same sources.
     */
    Playlist playlist;

    /**
     * Offset added to a list position to get the playlist index
     */
    private int listOffset;

    /**
     * Found by syncSeekBar and resetSeekBar, and nulled in onStop so the next lookup finds the
     * current view.
     */
    SeekBar seekBar;

    /**
     * Used to show the currently playing track, etc.
     */
    private TextView trackTitleView;
    
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Current status
     */
    String statusText;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists and survives recreation.
     */
    private boolean needRefresh;
    /**
     * Set when the refresh spinner was requested before the menu item existed; onCreateOptionsMenu
     * shows the spinner then.
     */
    private boolean progressPending;
    /**
     * Null when the menu has no refresh item, in which case spinner requests are only remembered.
     */
    private MenuItem refreshMenuItem;
    private boolean retainingInstance;
    /**
     * The list scroll state taken from the restored bundle, applied once in onResume and then
     * dropped.
     */
    private Parcelable savedListState;

    private TextView totalTimeView;
    TextView currentTimeView;
    private ImageView backgroundView;

    /**
     * Connections for the audio service and the cache service. onStart binds them and onStop
     * unbinds them.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection9(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection27(this);

    /**
     * Started while the service is paused on this playlist, and stopped by hideLoadingIndicator.
     */
    ProgressIndicator loadingIndicator = new ProgressIndicator(new BlinkRunnable19(this));

    /**
     * syncSeekBar posts this on the seek bar with a one-second delay while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable14(this);

    /**
     * Builds the sharing text. A titled item gets "(artist, album, year)" made of its non-empty
     * parts, then its URI if the item allows sharing it; an untitled item gets its URI alone. For
     * example, title "Psalm 23", album "Psalms" and year "2010" give "Psalm 23 (Psalms, 2010)".
     * The result always goes through the listening_to format string, including for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            // An untitled item shows only its URI, with no artist details and no second copy of
            // the URI.
            if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                String text = item.getUri();
                if (text == null || text.length() <= 0) {
                    nowPlayingText = "";
                } else {
                    nowPlayingText = item.getUri();
                }
            } else {
                boolean hasArtist, hasAlbum, hasYear;
                
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                hasArtist = artist != null && artist.length() > 0;
                hasAlbum = album != null && album.length() > 0;
                hasYear = year != null && year.length() > 0;
                
                if (hasArtist || hasAlbum || hasYear) {
                    // The separators depend on which parts exist. Artist and year alone give
                    // "(artist, year)", and album and year give "(album, year)".
                    nowPlayingText += " (";
                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", ";
                            nowPlayingText += album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", ";
                            nowPlayingText += year;
                        }
                    } else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", ";
                            nowPlayingText += year;
                        }
                    } else if (hasYear) {
                        nowPlayingText += year;
                    }
                    nowPlayingText += ")";
                }
                
                if (item.shouldShareUri()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            }
        }

        String text = getString(R.string.listening_to, nowPlayingText);
        return text;
    }

    /**
     * Set the specified item as the ringtone, alarm or notification sound
     * 
     * @param position
     * @param type one of {@link RingtoneManager#TYPE_RINGTONE}, 
     * {@link RingtoneManager#TYPE_NOTIFICATION} or {@link RingtoneManager#TYPE_ALARM}
     */
    private void setRingtone(int position, int type) {
        // The checks run in this order: storage mounted, a playlist present, a valid index, not a
        // live stream, and for a ringtone a device with a phone. Each failure shows its own toast.
        // Only when every check passes is SetRingtoneService started with the item, the playlist
        // folder and the type.
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // ringtoneTypeLabel throws for any type outside the three RingtoneManager
                        // constants.
                        final String ringtoneType = ringtoneTypeLabel(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneType), Toast.LENGTH_LONG).show();
                    } else {
                        boolean ok = true;
                        // isPhone also counts a device without a TelephonyManager as a phone, so
                        // only devices reporting PHONE_TYPE_NONE refuse ringtones.
                        if (!isPhone()) {
                            if (type == RingtoneManager.TYPE_RINGTONE) {
                                ok = false;
                                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                            }
                        }
                        if (ok) {
                            Intent setRingtone = new Intent(this, SetRingtoneService.class);
                            setRingtone.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
                            setRingtone.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setRingtone.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(setRingtone);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            final String typeLabel = ringtoneTypeLabel(type);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeLabel), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist file. Callers pass 86,400,000 ms,
     * which is one day, or 0 when the playlist is expected to be unchanged.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent getPlaylist = new Intent("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.action.LOAD",
                null, this, Audio85703_PlaylistManager.class);
        getPlaylist.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85703_playlist.json");
        getPlaylist.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(getPlaylist);
    }

    /**
     * Creates the PlaylistAdapter the first time and afterwards only swaps the playlist into it.
     * It then restores the scroll position saved by saveListPosition and settles a pending sync.
     * Nothing happens for a null list.
     */
    void bindPlaylistToList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85703));
            } else {
                PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int firstIndex = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // The saved row and pixel offset come from the activity's private preferences and
                // default to 0 and 0. They are applied through getListView rather than the
                // parameter.
                getListView().setSelectionFromTop(firstIndex, top);
            }

            if (playlistSyncPending) {
                if (playlist != null && audioService != null) {
                    boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Track 0 starts when the service is idle, or when it is paused on a different
                    // playlist; a paused service on the same playlist is left alone. The flag
                    // stays set until both a playlist and the service exist.
                    if (audioService.isIdle() || (audioService.isPaused() && !same)) {
                        playTrackAt(0);
                    }
                    playlistSyncPending = false;
                }
            }
        }
    }

    /**
     * Fills the dialog fields from the item and the fetched info. With real info, the stream's
     * song title goes two line separators below the item title, and the stream section lists the
     * status, listener counts and bitrate one per line. With null info, or the instance returned
     * by TrackInfo2.empty(), only the item title is used and the stream section is emptied.
     * Artist, album and year are always cleared, so those sections stay hidden.
     */
    static void setTrackInfo(Audio85703 audio, AudioItem item, TrackInfo2 info) {
        if (info != null && info != TrackInfo2.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate()))).toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and pending item first, then posts a runnable carrying the result to the UI
     * thread, so a worker callback can call it.
     */
    void updateTrackInfo(AudioItem item, TrackInfo2 info) {
        trackInfoTask = null;
        gettingTrackItem = null;
        if (mainHandler != null) {
            mainHandler.post(new Audio85703PlaybackStartRunnable(this, item, info));
        }
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and the cache's file path
     * for that URL exists on disk.
     */
    static boolean isTrackCached(Audio85703 audio, String url) {
        return audio.cacheService != null && url != null && url.length() > 0
                && new File(audio.cacheService.getFilePath(url)).exists();
    }

    /**
     * A null value never counts as different; any other value differs unless it equals
     * lastTrackHtml.
     */
    boolean isDifferentFromLast(String badHtml) {
        return badHtml != null && !badHtml.equals(lastTrackHtml);
    }

    /**
     * Any mode other than SHUFFLE shows the off icon. A layout without the indicator is ignored.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        View shuffleView = findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            ImageView imageView = (ImageView) shuffleView;
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Persist the specified play mode and toggle the shuffle indicator, then show a Toast.
     * 
     * @param mode
     * @param toastMessage
     */
    private void setPlaylistMode(PlayOrder mode, String toastMessage) {
        // The activity's playlist is shuffled first, so the service check below can compare its
        // order against the new one.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                boolean reshuffle = true;
                if (playlist != null) {
                    // If the service's playlist already has the same order as the activity's, it
                    // isn't reshuffled, which keeps the two in step. Without an activity playlist,
                    // it is always reshuffled.
                    reshuffle = !servicePlaylist.hasSameOrder(playlist);
                }
                if (reshuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // The mode is stored even when neither playlist exists. getPlaylistMode reads this key
        // before looking at any playlist, and commit writes it synchronously.
        SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        /**
         * Show a toast saying what just happened
         */
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Every RepeatMode has its own icon, and a missing view is ignored.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        View repeatView = findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            ImageView imageView = (ImageView) repeatView;
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * @param mode
     * @param toastMessage
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        // The service gets the mode through its own setter, while the activity's playlist is set
        // directly. The stored REPEAT_MODE is what getRepeatMode returns next time.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        /**
         * Show a toast saying what just happened
         */
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Toggle the Play & Pause buttons between visible and hidden
     * 
     * @param selected
     */
    void updatePlayPauseButtons(boolean selected) {
        // A true argument turns false unless the service is playing this playlist, so another
        // playlist's playback shows the play button here. Exactly one of the two buttons stays
        // visible.
        if (selected) {
            selected = isPlayingPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            int vis = selected ? View.GONE : View.VISIBLE;
            playButton.setVisibility(vis);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            int vis = selected ? View.VISIBLE : View.GONE;
            pauseButton.setVisibility(vis);
        }
    }

    /**
     * Starts playback of the track at the given playlist index
     * 
     * @param index
     */
    void playTrackAt(final int index) {
        // The current index is set before the service receives the playlist, so the service sees
        // the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item is read from the list adapter at the same index, so adapter positions are
        // expected to match playlist indices.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            Intent audioIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            audioIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
            startService(audioIntent);

            // Dropping the cached title view makes syncSeekBar reload the title from the service.
            trackTitleView = null;

            // Without a connection, it binds with the same play intent; with one, the seek bar is
            // resynced at once.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                syncSeekBar();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the track it plays. If the service holds a
     * different object that isn't the same playlist, nothing changes and the service keeps its
     * own. Otherwise the service's current index is kept when newPlaylist has the same item there;
     * if not, the item is looked up by identity and then by URI. For example, if the service plays
     * index 3 of an older copy and the new copy has that URI at 5, the index becomes 5.
     */
    static void syncServicePlaylist(Audio85703 audio, Playlist newPlaylist) {
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The instance check compares against audio.playlist, which the receivers set to
                // newPlaylist just before calling.
                if (!servicePlaylist.isSameInstance(audio.playlist)) {
                    /**
                     * The audio service is playing a different object,
                     * but it might contain the same sources
                     */
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int newIndex = servicePlaylist.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.isSame(newPlaylist.getItem(newIndex),
                            audio.audioService.getCurrentItem())) {
                        /**
                         * Find the item playing in the audio service, first by item, then by URL.
                         */
                        AudioItem audioItem = audio.audioService.getCurrentItem();
                        if (audioItem != null) {
                            newIndex = newPlaylist.indexOf(audioItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOf(audioItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own current index.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The service's playback state is copied even when the service already holds this
                // instance.
                newPlaylist.setPlaybackState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.updatePlaylist();
        }
    }

    /**
     * Keeps a single Toast and changes its text, so quick repeated toggles update one toast
     * instead of queuing several.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * Any value other than the three RingtoneManager types throws IllegalArgumentException.
     */
    private String ringtoneTypeLabel(int type) {
    	String typeLabel;
        switch (type) {

            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * The view is looked up on first use and the call does nothing if the layout lacks it;
     * setCurrentTimeText below works the same way.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Builds an empty playlist holder with the stored modes and publishes it as the manager's
     * current playlist. It then starts an EXPAND request naming the four resource arrays and the
     * JSON file to save into. The refresh spinner stays on until the manager receiver hides it.
     */
    final void expandPlaylist() {
        Intent expander = new Intent("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Audio85703_PlaylistManager.class);

        /**
         * Create a playlist object to store the result of the playlist expansion, which is asynchronous. 
         */
        Playlist playlist = new PlaylistExpander(this)
            .setName("Audio85703/playlist_513932_530702_85703")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClass(getClass().getName())
            .build();

        if (playlist != null) {
            Audio85703_PlaylistManager.setCurrentPlaylist(playlist);

            expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85703_track_files);
            expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85703_track_titles);
            expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85703_track_descriptions);
            expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85703_track_types);
            expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85703_playlist.json");
            expander.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expander);
            
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If the builder returns null, rebinding keeps whatever playlist the activity already
            // has on screen.
            bindPlaylistToList(getListView());
        }
    }

    /**
     * statusText is updated even when the view is missing, because the receivers compare it with
     * the "no track" string.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * When preferences are available, the stored name decides, defaulting to OFF. valueOf never
     * returns null but throws for a stored name that isn't a RepeatMode, so the playlist and
     * service fallbacks below apply only without a preferences object.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist == null) {
                if (audioService == null) {
                    mode = RepeatMode.OFF;
                } else {
                    mode = audioService.getRepeatMode();
                }
            } else {
                mode = playlist.getRepeatMode();
            }
        }
        return mode;
    }

    /**
     * Works the same way as getRepeatMode, using the PLAYLIST_MODE key and defaulting to
     * SEQUENTIAL.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            final String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(modeName);
        }
        if (mode == null) {
            if (playlist == null) {
                if (audioService == null) {
                    mode = PlayOrder.SEQUENTIAL;
                } else {
                    mode = audioService.getPlayOrder();
                }
            } else {
                mode = playlist.getPlayOrder();
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px out of
     * view gives listIndex 12 and listTop -30, which bindPlaylistToList passes to
     * setSelectionFromTop. The playback state and current track are written only when a playlist
     * exists.
     */
    private void saveListPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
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
     * Playlists are compared with isSamePlaylist rather than by object, so a reloaded copy of the
     * same playlist still counts.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until setCurrentTimeText has found the time view. After that, it stops the
     * indicator and makes the current time visible again.
     */
    static void hideLoadingIndicator(Audio85703 audio) {
        if (audio.loadingIndicator != null && audio.currentTimeView != null) {
            audio.loadingIndicator.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as a phone, and only PHONE_TYPE_NONE devices do not.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public void onBackPressed() {
        AdManager.onActivitySaveInstanceState(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the two indicator boxes registered in onCreate. A null
     * view or an unknown id does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        // Play hands the activity's playlist to the service first and starts at
                        // its current index, or at 0 without a playlist.
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                        Intent audioIntent = new Intent(audioService.getPlayAction(),
                                null, this, audioService.getClass());
                        audioIntent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", playlist != null ?
                                playlist.getCurrentIndex() : 0);
                        audioIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
                        startService(audioIntent);
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent tuneStopIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(tuneStopIntent);
                    }
                    break;

                case R.id.prev:
                    // Previous and next go through the service only while it plays this playlist.
                    // Otherwise they just move the activity's current track and redraw the list,
                    // without starting playback.
                    if (isPlayingPlaylist()) {
                        Intent previousTuneIntent = new Intent(audioService.getPreviousAction(),
                                null, this, audioService.getClass());
                        startService(previousTuneIntent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent nextTuneIntent = new Intent(audioService.getNextAction(),
                                null, this, audioService.getClass());
                        startService(nextTuneIntent);
                    } else {
                        if (playlist != null) {
                            playlist.next(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    PlayOrder mode = getPlaylistMode();
                    // Any order other than SEQUENTIAL switches shuffle off.
                    if (mode == PlayOrder.SEQUENTIAL) {
                        setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    RepeatMode reap = getRepeatMode();
                    // Each tap moves OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS
                    // back to OFF, with a toast each time.
                    switch (reap) {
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
                    break;
            }
        }
    }
    
    /**
     * The item id holds the list position and the group id holds the action number from
     * onCreateContextMenu; listOffset turns the position into a playlist index. An id of -1 or an
     * unknown group is passed to the superclass, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int index = item.getItemId();
        if (index != -1) {
            result = true;
            index += listOffset;
            switch (item.getGroupId()) {

                // ringtone
                case 1:
                    // Groups 1 to 3 run only when their flag allows it, and setRingtone then does
                    // its own checks.
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                // notification sound
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                // alarm sound
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // share
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            final AudioItem item1 = playlist.getItem(index);
                            if (item1 != null) {
    
                                // The share text has the same format as buildNowPlayingText gives
                                // the options-menu share.
                                String title = buildNowPlayingText(item1);
    
                                if (title.length() == 0) {
                                    final String appName = ActionBarHelper.getAppTitle(this, themeId);
                                    title = getString(R.string.listening_to, appName);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // track info
                case 6:
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(index);
                        if (item1 != null) {
                            // Storing the item before showing the progress dialog lets
                            // onPrepareDialog start the fetch for it.
                            gettingTrackItem = item1;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // download and play
                case 11:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        // Only cacheable, non-live items are downloaded. A bound cache service is
                        // called directly; otherwise an intent starts the service with AUTOPLAY
                        // true, which the cache receiver checks before playing the track.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(),
                                        false, true);
                                // This break leaves the switch, skipping the intent path.
                                break;
                            }
                            Intent cacheIntent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
                            cacheIntent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
                            startService(cacheIntent);
                        }
                    }
                    break;

                // download
                case 12:
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        // Download works like download-and-play, but the intent carries AUTOPLAY
                        // false, so the cache receiver won't start playback.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(),
                                        false, false);
                                break;
                            }
                            Intent cacheIntent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", audioItem.getUri());
                            cacheIntent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                    break;

                // cancel download
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                // play
                case 14:
                    playTrackAt(index);
                    break;

                case 15:
                    playTrackAt(index);
                    break;

                // pause
                case 16:
                    // Pause and stop act only when the service plays this playlist and the chosen
                    // row is its current track.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        Intent audioIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                    break;

                // stop
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        Intent audioIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        startService(audioIntent);
                    }
                    break;

                // mark as played
                case 18:
                    // Resets the stored progress to 0. For the service's current track, it also
                    // seeks to the start. Without a cache service, a track that isn't current is
                    // left unchanged and the list isn't redrawn.
                    if (audioService != null && playlist != null) {
                        boolean changing = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changing = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            changing = true;
                        }
                        if (changing) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // delete cached file
                case 19:
                    // Deleting goes to the bound cache service when there is one, and otherwise
                    // through a DELETE intent that starts it.
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCached(audioItem.getUri());
                                break;
                            }
                            Intent deleteIntent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
                                    audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Sets up the layout, controls and action bar, then restores dialog, title and menu flags from
     * a saved state. The playlist is either requested from the manager or built straight from the
     * resource arrays. If the manager is already loading or expanding, onCreate starts nothing new
     * and only shows the spinner during an expansion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated layout keeps its own root id.
            stub.setInflatedId(View.NO_ID);
            // If inflation yields nothing, the stub is hidden; otherwise the track title gets its
            // fixed text colour.
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView1 = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleView1 != null) {
                    try {
                        // ColorParser may reject the string, in which case the title keeps the
                        // layout's colour.
                        trackTitleView1.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Play and pause are kept in fields because updatePlayPauseButtons toggles their
        // visibility; previous and next only need listeners.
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
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleView = findViewById(R.id.indicator_shuffle_box);
        if (shuffleView != null) {
            shuffleView.setOnClickListener(this);
        }
        View repeatView = findViewById(R.id.indicator_repeat_box);
        if (repeatView != null) {
            repeatView.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean predictUnmodifiedPlaylist;
        if (savedInstanceState != null) {
            final Bundle saved = savedInstanceState;
            showingTrackInfo = saved.getBoolean("ShowingTrackInfo");
            lastTrackHtml = saved.getString("LastBad7Html");
            gettingTrackItem = (AudioItem) saved.getParcelable("GettingTrackInfo");
            // A restored info request or open info dialog sets the load below to a maximum age of
            // 0 instead of one day.
            predictUnmodifiedPlaylist = gettingTrackItem != null || showingTrackInfo;
            trackInfoTitle = saved.getString("TrackInfoTitle");
            trackInfoAlbum = saved.getString("TrackInfoAlbum");
            trackInfoArtist = saved.getString("TrackInfoArtist");
            trackInfoYear = saved.getString("TrackInfoYear");
            trackInfoShoutcast = saved.getString("TrackInfoShoutcast");
            trackInfoDescription = saved.getString("TrackInfoDescription");
            trackInfoScrollY = saved.getInt("TrackInfoScrollY", 0);
            statusText = saved.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // These flags restore the refresh menu state, so a spinner requested before recreation
            // reappears in onCreateOptionsMenu.
            progressPending = saved.getBoolean("StartProgressWhenActionReady");
            
            needRefresh = saved.getBoolean("NeedRefreshAction");

            playlistExpandable = saved.getBoolean("PlaylistIsExpandable");
        } else {
            predictUnmodifiedPlaylist = false;
        }

        playlistSyncPending = false;
        final boolean loadingOrExpanding =
            Audio85703_PlaylistManager.isLoadingOrExpanding(this);
        if (!loadingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio85703_track_types,
                    R.array.Audio85703_track_files);

            if (playlistExpandable) {
                needRefresh = true;
                // A maximum age of 86,400,000 ms (one day) applies only when no track info was
                // pending or showing.
                final long maxAgeMillisecs = !showingTrackInfo && !predictUnmodifiedPlaylist ? 86400000L : 0L;

                requestPlaylistLoad(maxAgeMillisecs);
            } else {
                /**
                 * Create the playlist from the resources
                 */
                playlist = new PlaylistExpander(this)
                        .setName("Audio85703/playlist_513932_530702_85703")
                        .loadFromResources(this, R.array.Audio85703_track_files, R.array.Audio85703_track_titles, R.array.Audio85703_track_descriptions, R.array.Audio85703_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();

                bindPlaylistToList(list);
            }
        } else {
            // After recreation, the restored flags are kept; on a fresh start, they are recomputed
            // from the resources.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio85703_track_types,
                        R.array.Audio85703_track_files);
                needRefresh = playlistExpandable;
            }

            /**
             * Something is expanding, show the progress until that finishes
             */
            if (Audio85703_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        /**
         * Use the music stream for the hardware volume controls
         */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout contentLayout =
            (LinearLayout) findViewById(R.id.contentLayout);
        AdManager.showBanner(this, contentLayout);

        ScreenHelper.apply(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Records the display rotation at creation.
            lastRotation = display.getRotation();
        }
    }

    /**
     * Adds one entry per enabled action, each with the list position as its id and the action
     * number as its group, which onContextItemSelected reads back. The track info entry needs a
     * real item, and the ringtone entry also needs a phone. Rows outside the playlist get no
     * entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listPosition)) {
            AudioItem item = playlist.getItem(listPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isPhone()) {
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
     * The framework creates each managed dialog once per id when showDialog is first called, and
     * onPrepareDialog refills it every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new Audio85703DismissListener(this))
                    .setOnCancelListener(new Audio85703CancelListener(this))
                    .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog is handed to a listener that receives the
                // activity.
                pd.setOnCancelListener(new Audio85703CancelTaskListener(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    /**
     * The share item gets an intent built from the state at the time the menu is created; without
     * sharing, it is removed. The refresh item is kept only when needRefresh is set.
     */
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before this item existed appears now.
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task with interruption and drops the references to the service, the
     * pending item and the background drawables.
     */
    @Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackItem = null;

        audioService = null;

        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * A tap plays the row's track through playTrackAt, which binds the service if needed.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items return false, and the repeat items return false without a playlist, so
     * those items still reach ActionBarHelper and the superclass through the short-circuit at the
     * end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                result = true;
                break;

            case R.id.refresh:
                // Saving the scroll position first lets the rebuilt list come back to the same
                // row.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                result = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                } else {
                    result = false;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            default:
                result = false;
                break;
        }

        return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // The scroll position is saved on every pause, so bindPlaylistToList can restore it later.
        saveListPosition();
        retainingInstance = false;
    }
    
    /**
     * The framework calls this before each showDialog. For the info dialog, it fills and toggles
     * the sections; for the progress dialog, it starts the fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each section's heading, divider and text are shown together only when its text
                // is non-empty, and are hidden together otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            // An empty title falls back to the track_has_no_title string instead
                            // of hiding the section.
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.GONE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    
                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.GONE);
                        }

                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    
                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.GONE);
                        }

                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    
                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }

                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The runnable is posted to the scroll view's queue rather than
                                // run inline.
                                scrollView.post(new Audio85703ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }

                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // The fetcher depends on the item. A live stream uses MetadataFetchTask unless its URI
            // equals lastTrackHtml, in which case empty info is shown at once. An asset opens a
            // descriptor under the playlist folder: folder "audio" and URI "a.mp3" give
            // "audio/a.mp3". Anything else uses NetworkInfoTask. A failed asset open, or no
            // pending item, posts a fallback runnable instead.
            case DIALOG_GETTING_TRACK_INFO:
                final AudioItem item = gettingTrackItem;
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        if (isDifferentFromLast(item.getUri())) {
                            gettingTrackItem = item;
                            final Audio85703ItemListener listener = new Audio85703ItemListener(this, item);
                            final MetadataFetchTask task = new MetadataFetchTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{item.getUri()});
                        } else {
                            updateTrackInfo(item, TrackInfo2.empty());
                        }
                    } else {
                        gettingTrackItem = item;
                        final Audio85703TrackInfoCallback callback = new Audio85703TrackInfoCallback(this, item);
                        if (item.isAsset()) {
                            final AssetInfoTask task = new AssetInfoTask(callback);
                            trackInfoTask = task;
                            try {
                                String path = item.getUri();
                                final String folder = playlist != null ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                // openFd throws IOException when the asset can't be opened, which
                                // clears the task and item in the catch block.
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackItem = null;

                                if (mainHandler != null) {
                                    mainHandler.post(new Audio85703TrackInfoRunnable(this, item));
                                }
                            }
                        } else {
                            final NetworkInfoTask task = new NetworkInfoTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.getUri()});
                        }
                    }
                } else {
                    if (mainHandler != null) {
                        mainHandler.post(new Audio85703ToastErrorRunnable(this));
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each time the menu opens, the submenu entries matching the stored modes are checked; a mode
     * without its own entry marks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu sub = shuffleItem.getSubMenu();
            if (sub != null) {
                PlayOrder mode = getPlaylistMode();
                int id = mode == PlayOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem checkItem = sub.findItem(id);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu sub = repeatItem.getSubMenu();
            if (sub != null) {
                RepeatMode mode = getRepeatMode();
                int id;
                switch (mode) {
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
                MenuItem checkItem = sub.findItem(id);
                if (checkItem != null) {
                    checkItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * For an expandable playlist, the manager's stored status decides: EXPANDED expands again and
     * SAVED reloads with a one-day maximum age. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            final PlaylistStatus status = Audio85703_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only kept here; onResume applies it once to the list view.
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
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * The info dialog's scroll offset is read live only while the dialog is showing; otherwise no
     * offset is saved and it restores as 0. Everything written here matches what onCreate reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (gettingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        outState.putString("LastBad7Html", lastTrackHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View svv = trackInfoView.findViewById(R.id.scrollview);
            if (svv != null) {
                trackInfoScrollY = svv.getScrollY();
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
        
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once per connection cycle, binds the cache service and registers the
     * four receivers. It then resyncs the seek bar, which stays disabled until the service is
     * known to play this playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getPlayerType(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            // The bind uses the START action with player type 0.
            Intent audioIntent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
            bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);

        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioReceiver = new Audio85703$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio85703$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio85703$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Audio85703$AudioCacheServiceReceiver(this);
            registerReceiver(cacheReceiver, filter);
        }
        // syncSeekBar runs last so the receivers are already registered when its update is
        // scheduled.
        syncSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved when leaving, unless the manager is already loading, saving or
        // expanding it.
        if (playlistExpandable && !Audio85703_PlaylistManager.isLoadingOrExpanding(this) && !Audio85703_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Stops a running load task before the services are released.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // Unbinding clears both flags so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        
        // The views kept in fields are dropped, so they are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;

        hideRefreshSpinner();
        AdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * With a loaded track, the text is the service's title in listening_to, unless it is the "no
     * track" string, plus the item URI when shareable. Otherwise the activity's current item is
     * formatted by buildNowPlayingText. Empty text falls back to listening_to with the app title.
     */
    private Intent buildShareIntent() {
        String title = "";
        if (audioService != null && audioService.isTrackLoaded()) {
            String name = audioService.getTrackTitle();
            if (name != null && name.length() > 0) {
                if (!name.equals(getString(R.string.no_track))) {
                    title = getString(R.string.listening_to, name);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                title = buildNowPlayingText(playlist.getCurrentItem());
            }
        }

        if (title.length() == 0) {
            final String appName = ActionBarHelper.getAppTitle(this, themeId);
            title = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        return shareIntent;
    }

    /**
     * Without the refresh item, the request is remembered in progressPending for
     * onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        final MenuItem item = refreshMenuItem;
        if (item != null) {
            item.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Finds the seek bar if needed and sets both the bar and the time text to zero.
     */
    static void resetSeekBar(Audio85703 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTimeText("0:00");
    }

    /**
     * Also clears any pending request, so a later menu creation won't show the spinner.
     */
    final void hideRefreshSpinner() {
        final MenuItem item = refreshMenuItem;
        if (item != null) {
            item.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Finds the seek bar again on each call. It is disabled unless the service plays this
     * playlist. Then the maximum and progress come from the service's duration and position, where
     * -1 means unknown and shows 0:00. While playing, the progress updater is posted one second
     * ahead. The title reloads when playTrackAt or onStop cleared trackTitleView, and a new
     * listener is attached on every call.
     */
    final void syncSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingPlaylist()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    final int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    pos = audioService.getDuration();
                    if (pos != -1) {
                        setTotalTimeText(TimeFormatter.format(pos));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener13(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist is published as the manager's current playlist before the SAVE request, whose
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent save = new Intent("com.braladex.fullholybibleniv.Audio85703.PlaylistManager.action.SAVE",
                null, this, Audio85703_PlaylistManager.class);

        save.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85703_playlist.json");

        Audio85703_PlaylistManager.setCurrentPlaylist(playlist);
        startService(save);
    }

    static void showLoadingIndicator(Audio85703 audio) {
        if (audio.loadingIndicator != null) {
            audio.loadingIndicator.start();
        }
    }

    /**
     * Refreshes both indicator icons from the stored modes rather than from any playlist.
     */
    static void updateModeIndicators(Audio85703 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
