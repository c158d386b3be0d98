/*
 * Runs a background service that loads, expands and saves one shared playlist in response to LOAD,
 * EXPAND, SAVE and CANCEL intents, reporting results as broadcasts. onHandleIntent processes the
 * queued intents one by one, calling loadPlaylist, savePlaylist or a PlaylistExpander builder.
 * Status changes all pass through setStatus, which stores the value in a field and in
 * SharedPreferences, where the static readStatus helpers look it up. The static currentPlaylist
 * links the steps: LOAD or setCurrentPlaylist fills it, and EXPAND and SAVE read it. CANCEL is
 * handled in onStartCommand, reaching the running task through the volatile cancelled, storage and
 * expander fields.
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
 * IntentService queues intents for a single worker thread, while lifecycle callbacks run on the
 * main thread; that split is why shared fields are volatile.
 */
public class Audio85692_PlaylistManager extends IntentService {
    /**
     * SharedPreferences file used by setStatus for writing and readStatus for reading the status.
     */
    public static final String SHARED_PREFERENCES_KEY =
        "com.braladex.fullholybibleniv.Audio85692.PlaylistManager";
    /**
     * The status is stored under this key as its enum name, such as "EXPANDED".
     */
    public static final String SHARED_PREFERENCES_KEY_STATUS = "STATUS";

    /**
     * Actions and broadcasts carry this Audio85692 prefix; onHandleIntent ignores actions that
     * match none of the four constants.
     */
    private static final String ACTION_PREFIX =
        "com.braladex.fullholybibleniv.Audio85692.PlaylistManager.action.";
    public static final String ACTION_EXPAND =
        ACTION_PREFIX + "EXPAND";
    public static final String ACTION_SAVE =
        ACTION_PREFIX + "SAVE";
    public static final String ACTION_LOAD =
        ACTION_PREFIX + "LOAD";
    public static final String ACTION_CANCEL =
        ACTION_PREFIX + "CANCEL";

    /**
     * This prefix has no Audio85692 part, unlike the action and broadcast prefixes.
     */
    private static final String EXTRA_PREFIX =
        "com.braladex.fullholybibleniv.PlaylistManager.extra.";
    public static final String EXTRA_FILENAME =
        EXTRA_PREFIX + "FILENAME";
    /**
     * LOAD rejects a stored playlist older than this many milliseconds.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
        EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * These extras name string-array resources that EXPAND turns into tracks.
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
     * Read only by EXPAND, and ignored when the filename extra is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX =
        "com.braladex.fullholybibleniv.Audio85692.PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
        BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Sent when LOAD ends with no playlist and no cancellation, including status STALE, NOT_FOUND
     * or ERROR_LOADING.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
        BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    /**
     * Carries the current status name, plus filename or playlist ID when known.
     */
    public static final String BROADCAST_ERROR =
        BROADCAST_PREFIX + "ERROR";

    /**
     * Shared across instances and with callers; LOAD and EXPAND replace it only on success.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Latest status, read by onDestroy and broadcastError; outside code reads the persisted copy
     * instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Raised on the main thread by CANCEL and read on the worker; it is never cleared in this
     * class.
     */
    private volatile boolean cancelled;

    /**
     * Point at the task in progress so cancellation from onStartCommand or onDestroy reaches it.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;

    public Audio85692_PlaylistManager() {
        // The string becomes the name of IntentService's worker thread.
        super("Audio85692_PlaylistManager");
    }

    /**
     * Returns null until LOAD, EXPAND or setCurrentPlaylist has stored a playlist.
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
                // The worker checks this flag and the storage and expander states at its next
                // decision point.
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
        // CANCEL is still enqueued; onHandleIntent has nothing to do for it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save is not interrupted: only when the status is not SAVING is a pending or running
        // storage task marked cancelled.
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
                // Default limit is one day, 24*60*60*1000 = 86,400,000 ms.
                final long maxAge = intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                final Playlist loaded;
                // A missing or empty filename is rejected with ERROR_LOADING before any storage is
                // created.
                if (filename == null || "".equals(filename)) {
                    loaded = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    loaded = loadPlaylist(filename, maxAge);
                    // Cancellation takes priority over the result, so a late CANCEL discards a
                    // loaded playlist and reports CANCELLED_LOADING.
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
                            // Assigned before sending so receivers that call getCurrentPlaylist
                            // see the loaded playlist; the status remains FRESH.
                            currentPlaylist = loaded;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // No playlist and no cancellation: the broadcast carries the status
                        // loadPlaylist recorded.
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
                // Expands whatever currentPlaylist holds at this point; with none, ERROR_EXPANDING
                // is broadcast without a playlist ID.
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
                    // "".equals(null) is false, so a null filename can enable saving; savePlaylist
                    // then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // An early CANCEL stops before resources are read or an expander is made.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                        return;
                    }
                    else if (original != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field before build() so a CANCEL arriving during the
                            // build can reach it.
                            expander = new PlaylistExpander(original.getId(), original.getName());
                            if (expander != null) {
                                // A missing ID extra defaults to 0, not a valid resource ID, so
                                // the intent must carry all four.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The four arrays go to setTracks together; the other calls copy
                                // author, summary, owner and items from the original playlist.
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
                    // Cancellation during build() overrides any playlist it returned.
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
                            // Published before the broadcast so receivers see the expanded
                            // playlist through getCurrentPlaylist.
                            currentPlaylist = expanded;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The optional save follows the expanded broadcast and sends its own SAVED
                        // or ERROR broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    }
                    else {
                        // Reached when build() gave null or Resources were unavailable.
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
                // savePlaylist sets SAVING again, or ERROR_SAVING when the playlist or filename is
                // missing.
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
     * Works from any ContextWrapper, without the service instance; UNKNOWN when nothing is stored.
     * valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus name.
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
     * EXPANDING is included because an EXPAND with SAVE_AFTER_EXPANDING saves when it finishes.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Sets the playlist a later EXPAND or SAVE will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Yields the stored playlist only when loading succeeded and its age is within maxAge;
     * otherwise null, with the cause left in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Taken before the load, so read time does not count toward the age.
                final long currentTime = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled load leaves LOADING for onHandleIntent to replace with
                // CANCELLED_LOADING; only a failure sets ERROR_LOADING here.
                if (storage.isCancelled() || storage.isFailed()) {
                    //Cancelled or busy: nothing is loaded
                    if (!storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    final long age = currentTime - storage.timestamp;
                    // Parsed as maxAge <= 0 || (age >= 0 && age <= maxAge). With maxAge
                    // 86,400,000, an age of 3,600,000 (one hour) is FRESH and 90,000,000 is STALE;
                    // maxAge 0 accepts any age.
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
     * Every path ends in a broadcast: SAVED with the filename on success, ERROR on bad input or an
     * IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so CANCEL can reach it; onDestroy does not cancel it while the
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
     * commit is synchronous, so the new value is persisted before any broadcast that follows.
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
     * Sends the status last set by setStatus, so callers set it before calling; filename and
     * playlist ID are attached only when non-null.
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
