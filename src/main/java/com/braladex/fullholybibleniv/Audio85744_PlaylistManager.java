package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This is an IntentService that loads, expands and saves one current playlist. It reports each
 * outcome by broadcast and keeps its status in shared preferences.
 */
public class Audio85744_PlaylistManager extends IntentService {

    //****************************************************************************************************
    //region CLASS STATIC FIELDS
    //****************************************************************************************************

    // IntentService actions
    public static final String ACTION_CANCEL =
            "com.braladex.fullholybibleniv.Audio85744.PlaylistManager.action.CANCEL";

    public static final String ACTION_EXPAND =
            "com.braladex.fullholybibleniv.Audio85744.PlaylistManager.action.EXPAND";

    public static final String ACTION_LOAD =
            "com.braladex.fullholybibleniv.Audio85744.PlaylistManager.action.LOAD";

    public static final String ACTION_SAVE =
            "com.braladex.fullholybibleniv.Audio85744.PlaylistManager.action.SAVE";

    // IntentService broadcast actions, extras, and categories.
    public static final String BROADCAST_PREFIX =
            "com.braladex.fullholybibleniv.Audio85744.PlaylistManager.broadcast.";

    public static final String EXTRA_PREFIX =
            "com.braladex.fullholybibleniv.PlaylistManager.extra.";

    // Persistent store
    public static final String PERSISTENT_STORE =
            "com.braladex.fullholybibleniv.Audio85744.PlaylistManager";


    //****************************************************************************************************
    //endregion CLASS STATIC FIELDS
    //****************************************************************************************************


    //****************************************************************************************************
    //region CLASS VARIABLES
    //****************************************************************************************************

    // Current playlist, as set upon successful load or expansion.
    private static Playlist currentPlaylist;


    //****************************************************************************************************
    //endregion CLASS VARIABLES
    //****************************************************************************************************


    //****************************************************************************************************
    //region INSTANCE VARIABLES
    //****************************************************************************************************

    // Current cache file for loading or saving.
    private volatile PlaylistStorage cacheFile;

    // Current playlist expander for expanding.
    private volatile PlaylistExpander expander;

    // Flag set when cancelled (via override of onStartCommand).
    private volatile boolean cancelled;

    // Current status.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //****************************************************************************************************
    //endregion INSTANCE VARIABLES
    //****************************************************************************************************


    //****************************************************************************************************
    //region CONSTRUCTORS
    //****************************************************************************************************

    /**
     * Constructor.
     */
    public Audio85744_PlaylistManager() {
        // The name is used for the single worker thread. All intents are handled one at a time, in
        // order, on that thread.
        super("Audio85744_PlaylistManager");
    }


    //****************************************************************************************************
    //endregion CONSTRUCTORS
    //****************************************************************************************************


    //****************************************************************************************************
    //region PLAYLIST METHODS
    //****************************************************************************************************

    /**
     * Gets the currently loaded playlist.
     *
     * @return the current playlist.
     */
    static Playlist getCurrentPlaylist() {
        // This is static and shared across service instances. It is set on the worker thread and
        // is not volatile.
        return currentPlaylist;
    }


    /**
     * Loads the playlist from the cache file specified and returns it, if the cache file exists and
     * can be read and is not stale, or null if the cache file does not exist, cannot be read, or is
     * stale.
     *
     * @param fileName  The filename of the cache file.
     * @param maxAge    The maximum age in millisecs, no maximum if 0 or less, or if older than this, null is returned.
     *
     * @return the playlist from cache, or null, if any load issues or stale.
     */
    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        // The new cache file goes in the shared field so onStartCommand and onDestroy can cancel
        // the read.
        cacheFile = new PlaylistStorage();
        if (cacheFile != null) {
            try {
                // Get current time, then read the cache file.
                long createTime = System.currentTimeMillis();
                cacheFile.load(this, fileName);

                // If cancelled or failed...
                if (cacheFile.isCancelled() || cacheFile.isFailed()) {
                    // Leave playlist null.
                    if (cacheFile.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // If not stale, load the playlist.
                    long age = createTime - cacheFile.timestamp;
                    // Java binds && tighter than ||, so this reads as "no limit, or 0 <= age <=
                    // maxAge". A negative age, meaning a cache timestamp later than now, counts as
                    // stale unless there is no limit. Example: with the default 86400000 ms (24
                    // h), a file written 25 h ago has an age of 90000000 and is stale.
                    if ((maxAge <= 0) || (age >= 0) && (age <= maxAge)) {
                        playlist = cacheFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Returns the status of the playlist manager, read from persistent store.
     *
     * @return the status or {@link PlaylistStatus#UNKNOWN} if not set yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // This is the same store and mode that setStatus writes, so the status is visible from
        // other components even when this service isn't running.
        SharedPreferences prefs = context.getSharedPreferences(PERSISTENT_STORE, MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored string is always an enum name written by setStatus. An absent key gives
            // UNKNOWN.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }


    /**
     * Sets the current playlist.
     *
     * @param playlist  The current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * Saves the playlist specified to the file specified. If a problem occurs, status is set to
     * {@link PlaylistStatus#ERROR_SAVING}.
     *
     * @param playlist  The playlist.
     * @param fileName  The file name/path.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // If playlist not specified or no filename specified, leave now.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            // A null or empty file name, or no playlist to save, is reported as a save error. No
            // write is tried.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            // Save the playlist.
            setStatus(PlaylistStatus.SAVING);
            // The field is replaced here so that onDestroy sees SAVING and leaves this write to
            // finish.
            cacheFile = new PlaylistStorage(playlist);
            if (cacheFile != null) {
                // Write the playlist to cache.
                try {
                    // SAVED and the PLAYLIST_SAVED broadcast follow only when the write returns
                    // without an IOException.
                    cacheFile.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    // Notify upon save.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
                    sendBroadcast(broadcastIntent);

                } catch (IOException ex) {
                    ex.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }


    //****************************************************************************************************
    //endregion PLAYLIST METHODS
    //****************************************************************************************************


    //****************************************************************************************************
    //region STATUS METHODS and LISTENERS
    //****************************************************************************************************

    /**
     * Sets the status of the playlist manager, written to persistent store.
     *
     * @param status    The status to set.
     */
    private void setStatus(PlaylistStatus status) {
        // Set status on this object.
        this.status = status;

        // Set status in persistent store.
        SharedPreferences prefs = getSharedPreferences(PERSISTENT_STORE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously, so a readStatus call that follows sees the new
                // value. This method runs on the worker thread, so the blocking write stays off
                // the main thread.
                editor.commit();
            }
        }
    }


    /**
     * Broadcasts an error, along with a filename or playlist ID, if any.
     *
     * @param filename      The file name or null.
     * @param playlistID    The playlist ID or null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_PREFIX + "ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This uses the status already set by the caller, so setStatus must come before
        // broadcastError.
        errorIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
        if (filename != null) errorIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        if (playlistID != null) errorIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistID);
        sendBroadcast(errorIntent);
    }


    /**
     * Indicates whether this service is expanding a playlist.
     *
     * @return true if currently expanding, false otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }


    /**
     * Indicates whether this service is loading a playlist.
     *
     * @return true if currently loading, false otherwise.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        // EXPANDING counts as loading, because an expand replaces the current playlist.
        return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
    }


    /**
     * Indicates whether this service is saving a playlist.
     *
     * @return true if currently saving, false otherwise.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus stat = readStatus(context);
        // EXPANDING counts as saving, because an expand may end with an automatic save.
        return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
    }


    // Service lifecycle

    /**
     * Called by the system when the service is first created.  Do not call
     * this method directly.
     *
     * <p>If subclasses have their own onCreate() method, they <b>must</b> always
     * call <code>super.onCreate()</code> to ensure that the Service state is initialized
     * correctly.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Handles cleanup when this service is destroyed.
     */
    @Override
    public void onDestroy() {
        // If currently saving, let the cache file finish; otherwise cancel it if still pending or running.
        if (status != PlaylistStatus.SAVING) {
            // A write in progress is left to finish, so a save is not abandoned partway through.
            // Reads that are pending or running are cancelled.
            if (cacheFile != null && (cacheFile.isPending() || cacheFile.isRunning())) {
                cacheFile.state = TaskState.CANCELLED;
            }
        }

        // If expander exists and is still pending or running, cancel it.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        // Now do default processing.
        super.onDestroy();
    }


    /**
     * The IntentService calls this method from the default worker thread with the intent that
     * started the service. When this method returns, IntentService stops the service, as
     * appropriate.
     *
     * @param intent    The startIntent that starts this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set status.
                setStatus(PlaylistStatus.LOADING);

                // Read parameters.
                final String fileName = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
                // By default a cache older than 24 hours (86400000 ms) is stale. A value of 0 or
                // less turns the age check off.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000L);

                // If no file specified, report error.
                if (fileName == null || "".equals(fileName)) {
                        // An empty or missing file name fails without touching the cache file.
                        setStatus(PlaylistStatus.ERROR_LOADING);
                        broadcastError(fileName, null);
                } else {
                    // Load the playlist from cache. Pass filename and max age.
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillis);

                    // Leave playlist unloaded if cancelled; cacheFile/expander status should be cancelled.
                    if (cancelled || (cacheFile!=null && cacheFile.isCancelled()) || (expander!=null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {

                        // If succeeded, send broadcast message.
                        if (playlist != null) {

                            // Create intent for reporting successful load.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set current playlist and extras, broadcast report.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {

                        // Else load failed so report it; status already set.
                        Intent failedIntent = new Intent();
                        failedIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED");
                        failedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Include status and filename.
                        failedIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
                        failedIntent.putExtra(EXTRA_PREFIX + "FILENAME", fileName);
                        sendBroadcast(failedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set status.
                setStatus(PlaylistStatus.EXPANDING);

                // If current playlist not loaded, report error and leave now.
                final Playlist playlist = currentPlaylist;
                if (playlist != null) {

                    // Get playlist ID from currently loaded playlist.
                    String playlistID = playlist.getId();

                    // Get resource IDs for string arrays we need.
                    final int filesID = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
                    final int titlesID = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
                    final int descriptionsID = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesID = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);

                    // Get filename for saving the playlist after it is expanded.
                    final String fileName = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");

                    // Get flag indicating we need to auto-save the expanded version.
                    final boolean autoSave =
                            (!"".equals(fileName) ?
                                    intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false)  :
                                    false);

                    // If cancelled, report it.
                    Playlist expandedPlaylist = null;
                    // A CANCEL that arrived before this intent ran skips the expansion completely.
                    if (cancelled) {

                        // Cancelled: report it.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {

                        // Expand the playlist from parallel string arrays in resources.
                        final Resources resources = getResources();
                        if (resources != null) {

                            // Set up the expander.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {

                                // Fill in the tracks on the expander with data from parallel arrays in resources.
                                final String[] files = resources.getStringArray(filesID);
                                final String[] titles = resources.getStringArray(titlesID);
                                final String[] descriptions = resources.getStringArray(descriptionsID);
                                final String[] trackTypes = resources.getStringArray(trackTypesID);
                                // The expanded playlist keeps the source's ID, name, description,
                                // category, date and tags. Only the tracks come from resources.
                                expandedPlaylist = expander
                                        .setAuthor(playlist.getAuthor())
                                        .setSummary(playlist.getSummary())
                                        .setOwnerClass(playlist.getOwner())
                                        .setItems(playlist.getItems())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Process depending on outcome.
                    if (expander != null && expander.isCancelled()) {

                        // Cancelled: report it.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedPlaylist!= null) {

                        // Successful: set status.
                        setStatus(PlaylistStatus.EXPANDED);

                        // If succeeded, send broadcast message.
                        if (expandedPlaylist != null) {

                            // Create intent for reporting successful expansion...
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set current playlist and extras, broadcast report.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Should we save this playlist?
                        if (autoSave) {
                            // The save sets its own status and broadcast, replacing EXPANDED.
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {

                        // Error: report it.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {

                    // No playlist loaded: report error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // The error carries neither a file name nor an ID, because no playlist was
                    // loaded.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set status.
                setStatus(PlaylistStatus.SAVING);

                // Get filename from intent extra.
                final String fileName = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");

                // Save the current playlist, if any.
                savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }


    /**
     * Handles cancellation via the CANCEL action.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Get action; we only care about CANCEL requests; all others we ignore.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Flag that we've been cancelled. That way we can stop after the current
            // operation and prior to doing anything else that doesn't matter now.
            cancelled = true;

            // If cache file exists, attempt to cancel.
            if (cacheFile != null) {
                // The volatile field may hold the cache file or expander that the worker thread is
                // using at this moment. Setting its state lets an ongoing read stop early.
                cacheFile.state = TaskState.CANCELLED;
            }

            // If expander exists, cancel it.
            if (expander != null) {
                expander.cancel();
                }

            // This stops the service now and drops intents still queued. onDestroy then cancels any
            // cache file or expander still pending or running.
            stopSelf();
        }

        // Every intent, CANCEL included, is still queued for onHandleIntent, where CANCEL is a
        // no-op. The flag and the cancel calls above run right away on the main thread, while the
        // worker may be mid-operation.
        return super.onStartCommand(intent, flags, startId);
    }


    //****************************************************************************************************
    //endregion STATUS METHODS and LISTENERS
    //****************************************************************************************************

}
