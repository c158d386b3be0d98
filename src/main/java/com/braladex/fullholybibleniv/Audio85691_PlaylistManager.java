/*
 * Loads, expands and saves one shared playlist in the background, driven by LOAD, EXPAND, SAVE and
 * CANCEL intents, and reports each outcome by broadcast. Intents are handled one at a time in
 * onHandleIntent, which uses loadPlaylist, savePlaylist and a PlaylistExpander builder. Each
 * status change goes through setStatus, which keeps an in-memory copy and persists its name so the
 * static readStatus helpers can query it from any ContextWrapper. EXPAND and SAVE act on the
 * static currentPlaylist, so a LOAD or setCurrentPlaylist must come first. CANCEL is caught in
 * onStartCommand so it can reach a task already running.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * As an IntentService, intents are queued and handled in order on one worker thread, while
 * onStartCommand and onDestroy run on the main thread; the fields read by both sides are therefore
 * volatile.
 */
public class Audio85691_PlaylistManager extends IntentService {
    /**
     * Name of the private SharedPreferences file where setStatus stores the status and readStatus
     * reads it back.
     */
    public static final String SHARED_PREFERENCES_KEY =
        "com.braladex.fullholybibleniv.Audio85691.PlaylistManager";
    /**
     * Key under which the status enum's name() is stored, for example "SAVED".
     */
    public static final String SHARED_PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * Actions carry this Audio85691 prefix; onHandleIntent matches them with equals, so any other
     * action string does nothing.
     */
    private static final String ACTION_PREFIX =
        "com.braladex.fullholybibleniv.Audio85691.PlaylistManager.action.";
    public static final String ACTION_EXPAND =
        ACTION_PREFIX + "EXPAND";
    public static final String ACTION_SAVE =
        ACTION_PREFIX + "SAVE";
    public static final String ACTION_LOAD =
        ACTION_PREFIX + "LOAD";
    public static final String ACTION_CANCEL =
        ACTION_PREFIX + "CANCEL";

    /**
     * Unlike the action and broadcast prefixes, this one has no Audio85691 part.
     */
    private static final String EXTRA_PREFIX =
        "com.braladex.fullholybibleniv.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME =
        EXTRA_PREFIX + "FILENAME";
    /**
     * Maximum age in milliseconds of the stored playlist that LOAD will accept.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
        EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Resource IDs of the string arrays that EXPAND reads for the new tracks.
     */
    public static final String EXTRA_FILES_RES_ID =
        EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
        EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS =
        EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_PLAYLIST_ID =
        EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Only EXPAND reads this flag, and only when the filename extra is not the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX =
        "com.braladex.fullholybibleniv.Audio85691.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Sent when a LOAD ends without a playlist and without cancellation, for example with status
     * STALE or NOT_FOUND.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    /**
     * Sent for bad input, cancellation and failed expanding or saving, carrying the status last
     * recorded.
     */
    public static final String BROADCAST_ERROR =
        BROADCAST_PREFIX + "ERROR";

    /**
     * Static, so it outlives the service instance; within this class only a successful LOAD or
     * EXPAND replaces it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * In-memory copy of the last status, read by onDestroy and broadcastError; other components
     * read the persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by CANCEL on the main thread and checked by the worker; nothing here resets it for the
     * rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Replaced by each load, save or expand, so onStartCommand and onDestroy can cancel whichever
     * task is current.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;

    public Audio85691_PlaylistManager() {
        // IntentService uses this string to name its worker thread.
        super("Audio85691_PlaylistManager");
    }

    /**
     * Null until a successful LOAD, EXPAND or a call to setCurrentPlaylist stores a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Raising the flag and marking the current storage and expander lets the worker
                // see the cancellation at its next check.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the storage is left alone, so a save is not cancelled;
        // otherwise a pending or running storage task is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the limit is one day: 24*60*60*1000 = 86,400,000 ms,
                // which fits in an int before widening to long.
                final long maxAge = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                final Playlist loaded;
                // A null or empty filename fails at once with ERROR_LOADING, without touching
                // storage.
                if (filename == null || "".equals(filename)) {
                    loaded = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    loaded = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a playlist loaded just as
                    // CANCEL arrived is discarded and CANCELLED_LOADING is reported.
                    if (cancelled ||
                        (storage != null && storage.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loaded != null) {
                        if (loaded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sendBroadcast so a receiver calling getCurrentPlaylist
                            // already sees it; the status stays FRESH as loadPlaylist left it.
                            currentPlaylist = loaded;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // loadPlaylist returned null without cancellation, so the status it
                        // recorded, such as STALE, NOT_FOUND or ERROR_LOADING, is sent.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                // EXPAND works on whatever currentPlaylist holds right now; with none it ends with
                // ERROR_EXPANDING and no playlist ID.
                final Playlist original = currentPlaylist;
                final String playlistId;
                if (original != null) {
                    playlistId = original.getId();
                    final int filesResId =
                        intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                        intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                        intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                        intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test because "".equals(null) is false;
                    // savePlaylist then reports ERROR_SAVING for it.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A CANCEL that arrived before building returns early, before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                        return;
                    }
                    else if (original != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building so onStartCommand and onDestroy
                            // can cancel it during build().
                            expander = new PlaylistExpander(original.getId(), original.getName());
                            if (expander != null) {
                                // A missing resource-ID extra gives 0, which is not a valid
                                // resource ID, so all four must be supplied.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The four arrays are handed to setTracks together, presumably
                                // read index by index as one track each, so they should be kept
                                // the same length and order.
                                expanded =
                                    expander.
                                        setAuthor(original.getAuthor()).
                                        setSummary(original.getSummary()).
                                        setOwnerClass(original.getOwner()).
                                        setItems(original.getItems()).
                                        setTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }
                        }
                    }
                    // Checked before the result, so a cancellation during build() wins even if a
                    // playlist came back.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Published before the broadcast so receivers reading
                            // getCurrentPlaylist get the expanded playlist.
                            currentPlaylist = expanded;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the expanded broadcast and sends its own SAVED or
                        // ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    }
                    else {
                        // Reached when build() returned null or no Resources were available.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    playlistId = null;
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, or ERROR_SAVING if there is no current playlist
                // or filename.
                setStatus(PlaylistStatus.SAVING);
                final Playlist p = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(p, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                //Action already handled in onStartCommand
            }
        }
    }

    /**
     * Lets callers without a reference to the service read the persisted status; UNKNOWN if none
     * is stored yet. The stored string must be a PlaylistStatus name, since valueOf throws
     * IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences =
            contextWrapper.getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        if (sharedPreferences != null &&
            sharedPreferences.contains(SHARED_PREFERENCES_KEY_STATUS)) {
            result =
                PlaylistStatus.valueOf(
                    sharedPreferences.getString(
                        SHARED_PREFERENCES_KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts here as well because an EXPAND with SAVE_AFTER_EXPANDING goes on to save.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Installs the playlist that a later EXPAND or SAVE will act on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns the stored playlist only if it loaded and is young enough, otherwise null, with the
     * reason left in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // The clock is read before load, so time spent reading does not add to the age.
                final long currentTime = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled load keeps LOADING for onHandleIntent to turn into
                // CANCELLED_LOADING; a failed one records ERROR_LOADING.
                if (storage.isCancelled() || storage.isFailed()) {
                    //Cancelled or busy: nothing is loaded
                    if (!storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    final long age = currentTime - storage.timestamp;
                    // && binds before ||. With the one-day default, a playlist stored two hours
                    // ago has age 7,200,000, within 86,400,000, so it is FRESH; one stored two
                    // days ago is STALE. A negative age is STALE unless maxAge is zero or less.
                    if (maxAge <= 0 || age >= 0 && age <= maxAge) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fileNotFoundException) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Every path ends in a broadcast: SAVED with the filename on success, ERROR otherwise.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so CANCEL can mark it; onDestroy leaves it running while the
            // status is SAVING.
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
            else {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit writes synchronously on the worker thread, so the persisted status is in place before
     * any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sharedPreferences =
            getSharedPreferences(SHARED_PREFERENCES_KEY, MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFERENCES_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status sent is whatever setStatus last recorded, so callers set the status first;
     * filename and playlist ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
