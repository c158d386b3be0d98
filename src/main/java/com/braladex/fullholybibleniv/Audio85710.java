/*
 * Shows one bundled audio playlist as a list and controls its playback through a bound
 * AudioService. The service's state is mirrored in the seek bar, the play and pause buttons, the
 * shuffle and repeat indicators and the title. onStart binds the audio and cache services and
 * registers four broadcast receivers, and onStop undoes this. onCreate builds the list from
 * resource arrays or, when it is expandable, asks Audio85710_PlaylistManager, whose results return
 * by broadcast. Most controls act on the service only when isPlaybackActive() confirms it plays
 * this list. Shuffle and repeat live in shared preferences, which the getters read first.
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
 * Activity that lists one bundled audio playlist, drives the bound AudioService with start-service
 * intents, and mirrors its state in the seek bar, buttons and mode indicators.
 */
public class Audio85710 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so the value is shared by every instance of this activity in the process rather than
     * reset on each create.
     */
    private static boolean isFirstResume = true;
    /**
     * Static, so every instance of the activity shares one helper. onCreate asks it whether the
     * action bar home button should act as up.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    
    /**
     * Vertical scroll of the track-info dialog. It is captured in onSaveInstanceState only while
     * the dialog is showing, and restored in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are the texts of the track-info dialog. They are filled by
     * setTrackInfo, kept across recreation through the instance state, and any that are null or
     * empty hide their whole section in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. The context menu sets it before showDialog(3), and
     * it is saved as GettingTrackInfo. A restored non-null value makes onCreate request a fresh
     * playlist load. showTrackInfo and a failed asset open clear it.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. It is replaced each time dialog 3 starts a fetch and is cancelled
     * and dropped in onDestroy.
     */
    TrackInfoTask pendingTask;
    /**
     * Restored from and saved to the instance state under "LastBad7Html"; a track whose URL equals
     * it skips the metadata fetch.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays say the playlist can be expanded. It decides whether loading
     * goes through the manager service, whether onStop saves the list and whether onRestart
     * reloads it. It is saved as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListView call that has both a playlist and a bound service runs
     * the one-time sync with the service, then clears it. onCreate resets it to false.
     */
    boolean needsSync;
    private Audio85710$PlaylistManagerReceiver playlistManagerReceiver;
    private boolean retainingConfig;
    /**
     * Display rotation recorded at the end of onCreate; it stays -1 if no display is returned.
     */
    private int lastRotation = -1;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show the refresh spinner that arrived before the refresh menu item
     * existed. onCreateOptionsMenu replays it, and it is saved as StartProgressWhenActionReady.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps its refresh item. onCreate sets it from playlistExpandable,
     * so only expandable lists offer refresh.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to turn them into playlist indices in the click and context-menu
     * handlers. It is private and never assigned, so it stays 0 and a position equals an index.
     */
    private int listOffset;
    private PlaylistCacheSyncTask playlistLoadTask;
    private View trackInfoView;
    PlaylistCacheSyncTask playlistHelper;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    Playlist playlist;
    /**
     * Last text passed to setTrackTitle. The receiver compares it against the no_track string, and
     * it is saved and restored as StatusText.
     */
    String statusText;
    AudioService audioService;
    private Audio85710$AudioServiceReceiver audioServiceReceiver;
    boolean ignoreTrackChange;
    SeekBar seekBar;
    /**
     * -1 until onCreate reads the theme id from ActionBarHelper; it is later passed to the theme
     * update and the app-title lookup.
     */
    int themeMode = -1;
    AudioCacheService audioCacheService;
    private Audio85710$SetRingtoneReceiver ringtoneReceiver;
    private Audio85710$AudioCacheServiceReceiver cacheServiceReceiver;
    private PlayerType playbackType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * onStop unbinds the audio service only when serviceBound is true, and then clears both flags.
     * bindingRequested is set before every bindService call so that onStart does not bind a second
     * time while a connection is pending.
     */
    boolean serviceBound = false;
    private boolean bindingRequested = false;
    /**
     * Switches for the context-menu entries and the share action. All start true and this class
     * never changes them, so every entry is offered.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    boolean blinkOn = false;
    /**
     * Created when the activity is constructed, on the main thread, so runnables posted from
     * showTrackInfo and onPrepareDialog run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    private ServiceConnection audioConnection = new AudioServiceConnection17(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection31(this);
    /**
     * Blinking indicator started when the service reports Paused and stopped by the other states.
     */
    ProgressIndicator loadingIndicator = new ProgressIndicator(new BlinkToggleRunnable(this));
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable17(this);
    /**
     * ListView scroll state. It is captured in onSaveInstanceState, restored once in onResume and
     * then cleared so a later resume does not jump back.
     */
    private Parcelable listState;
    
    /**
     * Builds the share text for one item. If its title is empty the URL-like value from getUri() stands
     * in; otherwise any non-empty artist, album and year follow in parentheses, e.g. "Title
     * (Artist, 1999)" or "Title (Album)". A null item still gives the listening_to text with an
     * empty name.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        String detailsText = null;
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying == null || nowPlaying.length() <= 0) {
                // detailsText is used here only to test the URI; the final formatting overwrites
                // it.
                detailsText = item.getUri();
                if (detailsText != null && detailsText.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            } else {
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // Items flagged by shouldShareUri() also get getUri() appended after a space.
                if (item.shouldShareUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
        }
        // Every path, including a null item, ends with the text wrapped in the listening_to
        // resource.
        detailsText = getString(R.string.listening_to, nowPlaying);
        return detailsText;
    }
    
    /**
     * Hands the item at index to SetRingtoneService for the given RingtoneManager type. Each
     * refusal shows a toast instead: no external storage, no playlist, an index out of range, or
     * an item whose getType().isLiveStream() is true.
     */
    private void setAsRingtone(int index, int type) {
        String status = Environment.getExternalStorageState();
        // Only the exact state "mounted" passes, so read-only or missing storage is refused.
        if ("mounted".equals(status)) {
            AudioItem item = null;
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else if (item.getType().isLiveStream()) {
                    String message = getString(R.string.unable_to_set_live_stream,
                            ringtoneTypeName(type));
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                } else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    // The item, its folder and the RingtoneManager type travel as extras. The
                    // outcome comes back as RINGTONE_SET or ERROR, which ringtoneReceiver is
                    // registered for in onStart.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON; maxAgeMillis 0 is passed when a fresh load
     * is needed, and 86400000 (one day) otherwise.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        // The load runs in the manager service. Its outcome arrives as a PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast, which onStart registers playlistManagerReceiver for.
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.action.LOAD", null, this,
                Audio85710_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85710_playlist.json");
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Creates the adapter on the first call and only swaps its playlist afterwards. It then
     * restores the scroll position saved by savePosition().
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter = null;
            // Building the adapter only once keeps the same adapter on the ListView, so later
            // loads just swap the data it shows.
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85710);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences state = getPreferences(MODE_PRIVATE);
            if (state != null) {
                // Reads the row and pixel offset that savePosition wrote. When none are stored,
                // the defaults of 0 and 0 scroll to the top.
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // Runs one sync with the service after a load. When isIdle() is true, or isPaused() is true and
            // the service holds a different list, it restarts from track 0. needsSync is cleared
            // so this happens once.
            if (needsSync && playlist != null && audioService != null) {
                Playlist serviceListToSyncWith = audioService.getPlaylist();
                boolean samePlaylist = playlist.isSamePlaylist(serviceListToSyncWith);
                if (audioService.isIdle()
                        || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
                needsSync = false;
            }
        }
    }
    
    /**
     * Returns false for null or for the last URL recorded in lastBadHtml, so that URL is not
     * fetched again.
     */
    boolean isNewTrackUrl(String url) {
        return (url != null && !url.equals(lastBadHtml));
    }
    
    // True when the given track has already been downloaded into the cache.
    boolean isTrackCached(String url) {
        // Only the existence of the file at the cache service's path for the URL is checked. A
        // missing cache service, a null URL or an empty URL all count as not cached.
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }
    
    /**
     * Selects index, hands the playlist to the service and sends the play intent with TRACK_INDEX.
     * If the service is not yet bound it binds; otherwise it refreshes the seek bar at once.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            // The index is stored in the playlist before the service receives it, so the service
            // sees it as the current track.
            playlist.setCurrentIndex(index);
        }
        // The item comes from the adapter, so an index outside the adapter's range fails here even
        // when the playlist exists.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service gets this activity's playlist even if it was playing another one.
            // Auto-resume is switched off before the explicit play intent is sent.
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            // The intent is aimed at the service's own class and play action. TRACK_INDEX carries
            // the index that was just selected.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so the next updateSeekBar() refills the title from the service.
            trackTitleView = null;
            if (!serviceBound) {
                bindingRequested = true;
                // The same play intent doubles as the bind intent, and BIND_AUTO_CREATE creates
                // the service if needed.
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
    
    /**
     * May run off the UI thread. It clears the pending fetch state and posts the dialog update to
     * uiHandler.
     */
    void showTrackInfo(AudioItem item, TrackInfo2 info) {
        pendingTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            // The runnable receives the item and its info so the dialog update can run later on
            // the UI thread.
            uiHandler.post(new PlayTrackRunnable3(this, item, info));
        }
    }
    
    /**
     * Fills the track-info fields. The shoutcast block is built only for a real result; the
     * TrackInfo2.empty() sentinel and null both fall back to the bare title. Artist, album and year
     * are always reset to empty here.
     */
    void setTrackInfo(AudioItem item, TrackInfo2 info) {
        // The sentinel is compared by reference, so only the shared TrackInfo2.empty() object
        // counts as no result.
        if (info != null && info != TrackInfo2.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // For example, an item titled "Radio" whose info gives the song "Hymn" yields
                // "Radio", two line separators, then "Hymn".
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate())).toString();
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
     * Shows the on icon only for SHUFFLE; SEQUENTIAL and any other order show the off icon.
     * Nothing happens if the indicator view is absent.
     */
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
     * Applies the order to both the activity's list and the service's list, then persists it under
     * PLAYLIST_MODE. The service list is reshuffled only when hasSameOrder() reports it differs from ours, so
     * one shared list is not shuffled twice.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        Playlist playerPlaylist;
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            // Our list is reshuffled on every switch to SHUFFLE, so switching on gives a new order
            // each time.
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            playerPlaylist = audioService.getPlaylist();
        } else {
            playerPlaylist = null;
        }
        if (playerPlaylist != null) {
            playerPlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if (this.playlist != null) {
                    boolean differentPlaylists = !playerPlaylist.hasSameOrder(this.playlist);
                    if (differentPlaylists) {
                        playerPlaylist.shuffle();
                    }
                } else {
                    playerPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // Stored in the same preferences file that getPlaylistMode reads first, so the choice
        // survives restarts. commit writes before the method goes on.
        SharedPreferences state = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu-driven changes pass null and stay silent, while indicator taps pass a message and
        // show a toast.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * ONE_TRACK and ALL_TRACKS have their own icons. OFF and any other value show the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }
    
    /**
     * Repeat mode goes to the service and the playlist, and is persisted under REPEAT_MODE, which
     * the getters read first.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences state = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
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
     * Pause shows only when wasPlaying is true and our list is the one the service plays;
     * otherwise Play shows.
     */
    void updatePlayPauseButtons(boolean wasPlaying) {
        boolean showingPause = (wasPlaying && isPlaybackActive());
        // The buttons are looked up once and cached. After the call exactly one of play and pause
        // is visible, when both exist.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showingPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showingPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Reuses one Toast so rapid messages replace each other instead of queueing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The first call creates the toast with empty text, and each later call only changes
            // its text and shows it again.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    private void setTotalTimeText(String time) {
        // The view is looked up on first use and cached after that.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }
    
    /**
     * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
     */
    private String ringtoneTypeName(int type) {
        String name = "";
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
    
    final void setCurrentTimeText(String time) {
        // currentTimeView is also what stopLoadingIndicator checks, so the indicator cannot stop
        // until this has run once.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }
    
    /**
     * Builds a playlist from the asset folder and starts the EXPAND action, passing the
     * resource-array ids and asking the manager to save afterwards. The spinner stays until
     * PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio85710_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        // The play order and repeat mode come from preferences, so an expanded list keeps the
        // user's shuffle and repeat choices. The owner is this activity's class name.
        Playlist playlist2 = expander.setName("Audio85710/playlist_513932_530702_85710")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(getClass().getName())
                .build();
        if (playlist2 != null) {
            // Passed through a static slot rather than the intent; the manager reads it back from
            // there.
            Audio85710_PlaylistManager.setLoadedPlaylist(playlist2);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio85710_track_files);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio85710_track_titles);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio85710_track_descriptions);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio85710_track_types);
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
                    "Audio85710_playlist.json");
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner appears on the refresh item now, or as soon as the menu exists.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If the build failed, the list view is redrawn with whatever playlist it already had.
            updateListView(getListView());
        }
    }
    
    final void setTrackTitle(String title) {
        // statusText is updated even when the title view is missing, so the receiver and
        // onSaveInstanceState still see the latest text.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * The saved preference wins and is never null once SharedPreferences exists, since OFF is its
     * default. The playlist and service fallbacks apply only if preferences are unavailable.
     * valueOf throws on an unknown stored name.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences state = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            // For example, a stored "ALL_TRACKS" gives ALL_TRACKS, and no stored value gives OFF.
            mode = RepeatMode.valueOf(state.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same precedence as getRepeatMode, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        SharedPreferences state = getSharedPreferences("com.braladex.fullholybibleniv.AudioActivity", MODE_PRIVATE);
        if (state != null) {
            order = PlayOrder.valueOf(state.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }
    
    /**
     * Records the first visible row and its pixel offset for setSelectionFromTop, plus the
     * playlist's state and current track. A list with no children gives a top of 0.
     */
    private void savePosition() {
        // The adapter position of the top row and that row's pixel top are kept, so a row half
        // scrolled off the top comes back half scrolled.
        int listIndex = getListView().getFirstVisiblePosition();
        View firstVisibleRow = getListView().getChildAt(0);
        int listTop = (firstVisibleRow == null) ? 0 : firstVisibleRow.getTop();
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                // Playback state and the current track are written alongside the scroll position,
                // and only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when the service's playlist is the same one this activity shows, so controls act
     * on the service only for this list.
     */
    final boolean isPlaybackActive() {
        boolean isActive = false;
        if (audioService != null && playlist != null) {
            Playlist serviceList = audioService.getPlaylist();
            isActive = playlist.isSamePlaylist(serviceList);
        }
        return isActive;
    }
    
    /**
     * Despite the name, this checks whether the device has a phone radio at all; a null
     * TelephonyManager counts as having one.
     */
    private boolean isPhoneIdle() {
        boolean isIdle = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            int phoneType = telephonyManager.getPhoneType();
            isIdle = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return isIdle;
    }
    
    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder; otherwise it
     * builds text from the playlist's current item. If both give nothing, the text falls back to
     * the app title from ActionBarHelper.
     */
    private Intent createShareIntent() {
        Intent shareIntent;
        String detailsText = "";
        if (audioService != null && audioService.isTrackLoaded()) {
            String nowPlaying = audioService.getTrackTitle();
            // A title equal to no_track adds no text, so the result falls through to the item URI
            // or to the app title.
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                detailsText = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem current = audioService.getCurrentItem();
            // The URI is appended only for items whose shouldShareUri() is true, after a space
            // when text comes before it.
            if (current != null && current.shouldShareUri()) {
                if (detailsText.length() > 0) {
                    detailsText += " ";
                }
                detailsText += current.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            detailsText = buildNowPlayingText(item);
        }
        if (detailsText.length() == 0) {
            detailsText = getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, themeMode));
        }
        shareIntent = new Intent(Intent.ACTION_SEND);
        // A plain-text ACTION_SEND, so any app that accepts shared text can receive it.
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, detailsText);
        return shareIntent;
    }
    
    /**
     * If the refresh menu item does not exist yet, the request is remembered and replayed in
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }
    
    final void hideRefreshProgress() {
        // Removing the action view brings back the plain refresh icon. refreshPending is cleared
        // even when there is no item, so an old request is not replayed later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }
    
    /**
     * Re-reads duration and position from the service. Positions and durations of -1 show as 0:00.
     * While isPlaying() reports playing, it reschedules progressUpdater one second later.
     */
    final void updateSeekBar() {
        // Looked up again on every call, since onStop drops the cached seek bar.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaybackActive()) {
                seekBar.setEnabled(true);
                if (audioService.isTrackLoaded()) {
                    String timeMax = "0:00";
                    String timeStr = "0:00";
                    // Max is set before progress so that the new position is not clamped to the
                    // previous track's length.
                    seekBar.setMax(audioService.getDuration());
                    // The title is refilled only when trackTitleView was dropped, by playTrackAt
                    // or onStop.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        timeStr = TimeFormatter.format(position);
                        setCurrentTimeText(timeStr);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText(timeStr);
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        timeMax = TimeFormatter.format(duration);
                        setTotalTimeText(timeMax);
                    } else {
                        setTotalTimeText(timeMax);
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new change listener is attached on every refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener3(this));
                // The buttons follow the service's actual playing state each time the bar is
                // refreshed.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // With no service, or one playing another list, the bar is disabled. Its progress
                // and time texts stay as they were.
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Hands the current playlist to the manager through the static slot and asks it to write the
     * JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.action.SAVE", null, this,
                Audio85710_PlaylistManager.class);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", "Audio85710_playlist.json");
        // The manager reads the list from the static slot, so the slot must be filled before the
        // intent starts.
        Audio85710_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }
    
    // Hands the given playlist to the audio service, keeping the service's current track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
        // If the service is on another list that isSamePlaylist() does not match, the method returns early
        // without handing over. Otherwise it finds the service's current item in the new list, by
        // object and then by getUri(). Only an in-range position is selected.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                // If the service already holds our current playlist object, the index search is
                // skipped and only the playback state is copied.
                if (!serviceList.isSameInstance(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int position = serviceList.getCurrentIndex();
                    // For example, the service is at index 3, but its item sits at index 5 in the
                    // new list. The check at 3 fails, indexOf finds 5, and 5 is selected. If
                    // neither the object nor its URI matches, position stays -1 and the current
                    // index is left alone.
                    if (position == -1 || !AudioItem.isSame(newPlaylist.getItem(position), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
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
                // Copies the service's playback state so the new list does not look stopped while
                // playing.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Reached unless the early return fired. It also runs when the service had no playlist
            // at all, and then nothing is synced first.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }
    
    void stopLoadingIndicator() {
        // Does nothing until currentTimeView has been looked up.
        if (loadingIndicator != null && currentTimeView != null) {
            loadingIndicator.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    void startLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.start();
        }
    }
    
    void resetSeekBar() {
        // Unlike updateSeekBar, this reuses a cached bar. The time text goes back to 0:00 even
        // when there is no bar.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }
    
    void updateModeIndicators() {
        // Both indicators are redrawn from the persisted modes, not from the service.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // AdManager is told before the default back handling finishes the activity.
        AdManager.onActivitySaveInstanceState(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // Play hands this activity's list to the service even if it held another, then
                    // plays the current index. With no playlist the index is 0, and a playlist
                    // with nothing selected sends its current index unchanged. PLAYER_TYPE 0
                    // matches the value onStart binds with.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
                    intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    // Pause and stop are sent whenever a service is bound, whichever list it is
                    // playing.
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                // When the service is playing another list, prev and next only move this list's
                // selection and redraw it.
                if (isPlaybackActive()) {
                    // isPlaybackActive() being true also means audioService is not null here.
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // MANUAL marks this as a user step rather than the end of a track.
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder mode = getPlaylistMode();
                // Any order other than SEQUENTIAL switches back to SEQUENTIAL, so the box toggles
                // between the two.
                if (mode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Each tap cycles the repeat mode: off, then one track, then all tracks, then back
                // to off.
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
                }
            }
        }
    }
    
    /**
     * Menu ids are adapter positions; listOffset turns them into playlist indices. Group ids pick
     * the action, and unknown groups go to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != -1) {
            handled = true;
            // Item ids are adapter positions. An id of -1 goes straight to super without being
            // handled here.
            index += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    // notification sound
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // share
                    if (shareEnabled) {
                        AudioItem shareItem = null;
                        Intent intent = null;
                        String detailsText = "";
                        if (playlist == null) {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        } else {
                            // The share text is built from the long-pressed item, not from the
                            // track that is playing.
                            shareItem = playlist.getItem(index);
                            if (shareItem == null) {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            } else {
                                detailsText = buildNowPlayingText(shareItem);
                                if (detailsText.length() == 0) {
                                    detailsText = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, themeMode));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, detailsText);
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    // track info
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            pendingItem = trackItem;
                            // Dialog 3 starts the fetch in onPrepareDialog, which reads
                            // pendingItem.
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback at the chosen index.
                case 14:
                    playTrackAt(index);
                    break;
                case 15:
                    playTrackAt(index);
                    break;
                // Pause, stop and seek-to-start act on the service only when it plays this list
                // and isCurrentIndex(index) holds for the item.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean changedPlaylist = !playlist.isSamePlaylist(audioService.getPlaylist());
                        // For example, if the service plays this list at index 4, a pause request
                        // on row 2 is ignored.
                        changedPlaylist = changedPlaylist || !playlist.isCurrentIndex(index);
                        if (!changedPlaylist) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean changedPlaylist = !playlist.isSamePlaylist(audioService.getPlaylist());
                        changedPlaylist = changedPlaylist || !playlist.isCurrentIndex(index);
                        if (!changedPlaylist) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean seekToStart = false;
                        boolean changedPlaylist = !playlist.isSamePlaylist(audioService.getPlaylist());
                        changedPlaylist = changedPlaylist || !playlist.isCurrentIndex(index);
                        if (!changedPlaylist) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                // The cache service's saved position for the item is reset as
                                // well, so a cached copy also starts from 0.
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                            }
                            seekToStart = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                            seekToStart = true;
                        }
                        // Rows are redrawn only when a position was actually reset.
                        if (seekToStart) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 12:
                    // download without playing
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        // Downloads only items with isCacheable() true that are not streams (getType().isLiveStream() false).
                        // It calls the bound cache service directly if present, and otherwise
                        // sends an intent.
                        if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(cacheItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", cacheItem.getUri());
                                intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 11:
                    // download and play
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(cacheItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI", cacheItem.getUri());
                                intent.putExtra("com.braladex.fullholybibleniv.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        if (cacheItem != null) {
                            // Cancelling needs the bound cache service; unlike download and
                            // delete, there is no intent fallback.
                            audioCacheService.cancelDownload(cacheItem.getUri());
                        }
                    }
                    break;
                case 19:
                    // delete the cached file
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(index);
                        if (deleteItem != null) {
                            if (audioCacheService != null) {
                                // The bound cache service deletes directly. Otherwise a DELETE
                                // intent carries the item's URI.
                                audioCacheService.deleteCached(deleteItem.getUri());
                            } else {
                                Intent intent = new Intent("com.braladex.fullholybibleniv.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.braladex.fullholybibleniv.extra.FROM_URI",
                                        deleteItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    
    
    /**
     * Sets up controls and the action bar, restores dialog state and loads the playlist. An
     * expandable playlist loads through the manager service, a fixed one synchronously from
     * assets, and nothing new is requested if the manager is already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        View controls;
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id the inflated layout already has.
            controlsStub.setInflatedId(View.NO_ID);
            controls = controlsStub.inflate();
            if (controls == null) {
                // If inflation returned nothing, the stub is hidden so that no empty control area
                // takes space.
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controls.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A bad colour string leaves the default colour.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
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
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        controls = findViewById(R.id.indicator_shuffle_box);
        if (controls != null) {
            controls.setOnClickListener(this);
        }
        controls = findViewById(R.id.indicator_repeat_box);
        if (controls != null) {
            controls.setOnClickListener(this);
        }
        // The theme id is read only once per instance, since the field starts at -1.
        if (themeMode == -1) {
            themeMode = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeMode);
        }
        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frostingBackground = findViewById(R.id.background_frosting);
        if (frostingBackground != null) {
            // Alpha 0x7F makes the frosting about half transparent.
            frostingBackground.setBackgroundColor(0x7F333333);
        }
        boolean mustRefreshFirst = false;
        if (savedInstanceState != null) {
            // Dialog and title state are restored before any loading, since the load choice below
            // depends on showingTrackInfo and pendingItem.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                mustRefreshFirst = true;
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
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsSync = false;
        // When the manager is already loading or expanding, nothing new is requested. Its result
        // will still arrive by broadcast.
        if (!Audio85710_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio85710_track_types,
                    R.array.Audio85710_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day in milliseconds. A pending or shown track-info dialog forces 0 so the
                // list is reloaded regardless of age.
                long maxAgeMillis = 86400000L;
                if (showingTrackInfo || mustRefreshFirst) {
                    maxAgeMillis = 0;
                }
                requestPlaylistLoad(maxAgeMillis);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Audio85710/playlist_513932_530702_85710")
                        .loadFromResources(this, R.array.Audio85710_track_files,
                                R.array.Audio85710_track_titles,
                                R.array.Audio85710_track_descriptions,
                                R.array.Audio85710_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(getClass().getName())
                        .build();
                // A fixed list is shown at once, without waiting for a broadcast.
                updateListView(listView);
            }
        } else {
            // Expandability is worked out again only on a fresh start. After recreation the
            // restored flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio85710_track_types,
                        R.array.Audio85710_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If an expand is still running, the spinner is shown again so the user sees it is
            // still busy.
            if (Audio85710_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys change music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.apply(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The window manager is used without a null check; only the display is checked.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    
    /**
     * Item ids hold the raw adapter position; onContextItemSelected adds listOffset again. Items
     * are added only when index is valid.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = adapterMenuInfo.position + listOffset;
        // Entries are added only for a valid index, so an out-of-range row gets an empty menu.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The track-info entry is offered only when the item exists. Otherwise the header
                // falls back to a generic title.
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs isPhoneIdle() to be true, matching the check in
            // setAsRingtone. This menu adds only groups 1, 2, 3, 4 and 6.
            if (ringtoneEnabled && isPhoneIdle()) {
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * Dialog 2 shows track info and dialog 3 a spinner while it loads. Content is filled in
     * onPrepareDialog, since created dialogs are reused.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                // about
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                // track info
                LayoutInflater inflater = LayoutInflater.from(this);
                // trackInfoView is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this));
                builder.setOnCancelListener(new CancelFlagListener3(this));
                dialog = builder.create();
                break;
            case 3:
                // progress while fetching track info
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                // The spinner is indeterminate, and cancelling it is handled by its own listener.
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadDialogListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                    (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built when the menu is created, so its text reflects the
                    // track at that moment.
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            // Removed before the default menu is inflated, so the share entry never shows.
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem stays null when the action is removed, so showRefreshProgress only sets
        // refreshPending.
        if (needRefreshAction) {
            // refreshMenuItem is set before refreshPending is checked, so showRefreshProgress can
            // attach the spinner.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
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
        if (pendingTask != null) {
            // Drops any outstanding info fetch and the item it was for, so later callbacks find
            // nothing pending.
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;
        // Negative indices are ignored, so a tap on a row before the list start plays nothing.
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(listView, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                handled = true;
                // The scroll position is saved before the list is rebuilt, so updateListView can
                // restore it.
                savePosition();
                expandPlaylist();
                break;
            case R.id.share:
                handled = true;
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                break;
            // Shuffle items leave handled false. After setting the mode, the event still passes to
            // ActionBarHelper and then to super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat items act only with a loaded playlist. Without one they fall through
                // unhandled.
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
                handled = true;
                // This item always shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
        }
        if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();
        // The position is saved on every pause, so a later list update scrolls back to it.
        savePosition();
        retainingConfig = false;
    }
    
    /**
     * Dialog 2 hides each heading, rule and text whose field is empty. Dialog 3 starts the fetch
     * matching the item: stream metadata, an asset descriptor, or network info. Each task is kept
     * in pendingTask so onDestroy can cancel it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Filled only while showingTrackInfo is true and the view exists. Otherwise the dialog
            // keeps whatever its views held before.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView trackInfoScrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (trackInfoScrollView != null) {
                            // Posted to run later on the UI thread, after this method has set the
                            // texts.
                            trackInfoScrollView.post(
                                new ScrollToSavedOffsetRunnable(this, trackInfoScrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingItem;
            if (item != null) {
                // Live streams fetch stream metadata from their URL. Files either read their asset
                // descriptor or query the network.
                if (item.getType().isLiveStream()) {
                    String url = item.getUri();
                    // A URL that already failed goes straight to the empty TrackInfo2.empty() result.
                    if (isNewTrackUrl(url)) {
                        pendingItem = item;
                        PlaybackErrorListener2 callback = new PlaybackErrorListener2(this, item);
                        MetadataFetchTask metadataTask = new MetadataFetchTask(callback);
                        pendingTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    } else {
                        showTrackInfo(item, TrackInfo2.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoCallback14 callback = new TrackInfoCallback14(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        pendingTask = assetTask;
                        try {
                            String fileName = item.getUri();
                            String folderName = (playlist != null) ? playlist.getFolder() : null;
                            // Assets sit under the playlist's folder when it has one.
                            if (folderName != null && !"".equals(folderName)) {
                                // For example, folder F and URI a.mp3 open the asset F/a.mp3.
                                // Without a folder the bare URI is used.
                                fileName = folderName + "/" + fileName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(fileName);
                            assetTask.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoRunnable6(this, item));
                            }
                        }
                    } else {
                        NetworkInfoTask networkTask = new NetworkInfoTask(callback);
                        pendingTask = networkTask;
                        networkTask.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item there is nothing to fetch, so an error runnable is posted.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorRunnable11(this));
                }
            }
        }
    }
    
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffle = item.getSubMenu();
            if (shuffle != null) {
                PlayOrder mode = getPlaylistMode();
                // Any order other than SEQUENTIAL checks the shuffle-on entry.
                item = shuffle.findItem((mode == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeat = item.getSubMenu();
            if (repeat != null) {
                RepeatMode mode = getRepeatMode();
                item = null;
                switch (mode) {
                    case OFF:
                        item = repeat.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        item = repeat.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        item = repeat.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        item = repeat.findItem(R.id.repeat_mode_off);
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
        // On return, redoes whatever the manager last finished: an expanded list is expanded
        // again, and a saved one is reloaded if older than a day.
        if (playlistExpandable) {
            PlaylistStatus playlistStatus = Audio85710_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, by which time onCreate and onStart have set up the list.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once, then cleared so a later resume does not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onActivityResumed(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set for the rotation path and cleared in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is also kept in the field, which onResume applies if the same instance
        // resumes.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        
        outState.putString("LastBad7Html", lastBadHtml);
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is captured only while the dialog is showing. Otherwise no value is written
        // and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeMode);
        // The player type is read from preferences on every start.
        playbackType = PodcastPreferences.getPlayerType(this);
        // bindingRequested prevents a second bind while the first connection is pending.
        if (!serviceBound && !bindingRequested) {
            bindingRequested = true;
            // Binds with the START action and player type 0. BIND_AUTO_CREATE creates the service
            // if it is not running.
            Intent intent = new Intent("com.braladex.fullholybibleniv.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, with no flag guarding it.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        if (audioServiceReceiver == null) {
            // Each receiver is created and registered only when its field is null. onStop nulls
            // the fields after unregistering them.
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED");
            filter.addAction("com.braladex.fullholybibleniv.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio85710$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.braladex.fullholybibleniv.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio85710$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio85710$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if (cacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.braladex.fullholybibleniv.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.braladex.fullholybibleniv.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheServiceReceiver = new Audio85710$AudioCacheServiceReceiver(this);
            registerReceiver(cacheServiceReceiver, filter);
        }
        // The seek bar is refreshed at once. With no bound service yet, that only disables it.
        updateSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Saves unless the manager is already loading, saving or expanding, to avoid two writers
        // to the JSON file.
        if (playlistExpandable && !Audio85710_PlaylistManager.isLoadingOrExpanding(this) && !Audio85710_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            // Cancelled with interruption allowed and dropped, so a stopped activity has no load
            // task.
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        // Receivers registered in onStart are unregistered here so each start registers them
        // exactly once.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindingRequested = false;
        }
        if (ignoreTrackChange) {
            unbindService(cacheConnection);
            ignoreTrackChange = false;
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
        // Cached views are dropped so they are looked up again after a restart. updateSeekBar then
        // refills the title.
        trackTitleView = null;
        seekBar = null;
        // Any refresh spinner is removed, and a pending spinner request is forgotten.
        hideRefreshProgress();
        AdManager.onActivityStopped(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
}
