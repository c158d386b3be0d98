/*
 * Takes playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each result by broadcast. A load reads a file through PlaylistStorage, rejects it
 * when too old, and on success stores it in the static currentPlaylist. An expand passes that
 * playlist and four string-array resources to PlaylistExpander, replaces currentPlaylist with the
 * result, and can save it afterwards. Each status is kept in a field and committed to a private
 * SharedPreferences entry, which the static query methods read. Cancel intents are handled in
 * onStartCommand on the main thread, so they can reach the task that is running now.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85730_PlaylistManager extends IntentService {

    /**
     * Static, so every instance and outside caller see the same playlist. It changes only on a
     * successful load or expand, or through setCurrentPlaylist. Expand and save need it to be set
     * first.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     * broadcastError sends its value, so callers assign the failure status first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Becomes true on a cancel intent and is never reset here, so each later load or expand on
     * this instance also reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Latest expander, kept so that a cancel or onDestroy can stop the expansion in progress.
     */
    private volatile PlaylistExpander expander;
    /**
     * Latest file task from a load or save, which a cancel marks as CANCELLED.
     */
    private volatile PlaylistStorage fileStore;

    public Audio85730_PlaylistManager() {
        super(com.braladex.fullholybibleniv.Audio85730_PlaylistManager.class.getSimpleName());
    }



    /**
     * Returns null until a load, an expand or setCurrentPlaylist has supplied a playlist.
     */
    static  Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    // doesn't actually load the playlist itself; fileStore.getPlaylist(this) does that
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

        // Returned as null unless the read succeeds without cancellation and passes the age check.
        Playlist playlist = null;

        // Assigned to the field before loading, so that onStartCommand can mark this task
        // cancelled during the read.
        fileStore = new PlaylistStorage();
        if (fileStore != null) {
            try {

                // The current time is taken before the read, so the age is measured from the start
                // of the load.
                long timeNow = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A cancelled header read returns null with the status left at LOADING; a failed
                // one sets ERROR_LOADING.
                // onHandleIntent then tells cancellation apart by checking
                // fileStore.isCancelled().
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {

                    // Example: a file saved 30 hours ago checked against the one-day default gives
                    // 108,000,000 > 86,400,000 ms, so the status becomes STALE and no playlist is
                    // built. A negative age also counts as stale. A limit of 0 or less skips the
                    // check.
                    long age = timeNow - fileStore.timestamp;
                    if ((maxAgeMilliSecs > 0) && ((age < 0) || (age > maxAgeMilliSecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Works without a running service because it only reads the preferences entry that setStatus
     * writes. It gives UNKNOWN when the key is absent, and valueOf throws IllegalArgumentException
     * if the stored text matches no constant.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
                context.getSharedPreferences("com.braladex.fullholybibleniv.Audio85730.PlaylistManager", MODE_PRIVATE);
        if ((preferences != null) && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Lets other components supply the playlist that a following expand or save will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * A null playlist, or a null or empty filename, yields ERROR_SAVING and an error broadcast,
     * and nothing is written.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Marking SAVING before the file task exists keeps onDestroy from cancelling it.
        setStatus(PlaylistStatus.SAVING);

        fileStore = new PlaylistStorage(playlist);
        if (fileStore == null)
            return;
        try {

            fileStore.save(this, filename);
            // Committed before the PLAYLIST_SAVED broadcast, so receivers read SAVED from
            // getStoredStatus.
            setStatus(PlaylistStatus.SAVED);

            // broadcast that the playlist has been successfully saved
            Intent broadcastIntent = new Intent();
            broadcastIntent
                    .setAction("com.braladex.fullholybibleniv.Audio85730.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);

        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    /**
     * Keeps the field and the stored entry in step. commit() blocks until written, so later
     * broadcasts follow the stored change. The preferences name has to match the one in
     * getStoredStatus.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences preferences =
                this.getSharedPreferences("com.braladex.fullholybibleniv.Audio85730.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * Broadcasts the ERROR action with the current status name; the filename and playlist id
     * extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent
                .setAction("com.braladex.fullholybibleniv.Audio85730.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
        if (playlistID != null)
            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        this.sendBroadcast(broadcastIntent);
    }

    /**
     * These three checks use the persisted status, which keeps the value from the last setStatus
     * call until the next one.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (getStoredStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread when the service ends. It marks a pending or running file task
     * cancelled unless the status is SAVING, and cancels a pending or running expander.
     */
    @Override
    public void onDestroy() {

        // DON'T cancel a save task!
        if ((status != PlaylistStatus.SAVING)
                && (fileStore != null)
                && (fileStore.isPending() || fileStore.isRunning())) {
            fileStore.state = TaskState.CANCELLED;
        }

        if ((expander != null)
                && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread for each queued intent and branches on its action.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // Storing LOADING first makes isLoadingOrExpanding true throughout the load.
                setStatus(PlaylistStatus.LOADING);

                final String filename =
                        intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // Uses one day as the limit when the intent has no age extra.
                final long maxFileAgeMilliSecs =
                        intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

                if ((filename != null) && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxFileAgeMilliSecs);

                    // A cancel wins over a loaded result, and an expander cancelled earlier on
                    // this instance also turns this load into CANCELLED_LOADING.
                    if (cancelled
                            || ((fileStore != null) && fileStore.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {

                        if (playlist != null) {
                            // broadcast that the playlist has been successfully loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction("com.braladex.fullholybibleniv.Audio85730.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting, so receivers calling getCurrentPlaylist see
                            // the loaded playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                            this.sendBroadcast(broadcastIntent);
                        }

                    } else {

                        // broadcast that loading the playlist has failed
                        // (the broadcast should include the status which was determined
                        // by loadPlaylist() above)
                        Intent broadcastIntent = new Intent();
                        broadcastIntent
                                .setAction("com.braladex.fullholybibleniv.Audio85730.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // status here is NOT_FOUND, STALE or ERROR_LOADING as set by loadPlaylist.
                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                        this.sendBroadcast(broadcastIntent);
                    }

                } else {
                    // A null or empty filename fails at once with ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the current playlist; if there is none, it fails with
                // ERROR_EXPANDING and no ids.
                Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Captured so that the failure broadcasts below carry the id of the playlist
                    // being expanded.
                    String oldPlaylistID = playlist.getId();

                    // Each id defaults to 0 when absent, and resource id 0 makes getStringArray
                    // throw Resources.NotFoundException, so senders must set all four.
                    int filesResID =
                            intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID =
                            intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResID =
                            intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesResID =
                            intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename =
                            intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                    // With a null filename the empty check is still passed, so a true flag leads
                    // savePlaylist to report ERROR_SAVING.
                    boolean saveAfterExpanding =
                            (!"".equals(filename)
                                    && intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    String[] files = null;
                    String[] titles = null;
                    String[] descriptions = null;
                    String[] trackTypes = null;

                    Playlist expandedPlaylist = null;

                    // A cancel seen before any resource is read ends the expand immediately with
                    // the playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {

                        Resources resources = getResources();
                        if (resources != null) {

                            // Stored in the field first so that onStartCommand can cancel it while
                            // build runs.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {

                                files = resources.getStringArray(filesResID);
                                titles = resources.getStringArray(titlesResID);
                                descriptions = resources.getStringArray(descsResID);
                                trackTypes = resources.getStringArray(typesResID);

                                // The result keeps author, summary, owner and items from the
                                // current playlist and gets its tracks from the four arrays read
                                // above.
                                expandedPlaylist = expander.setAuthor(playlist.getAuthor())
                                        .setSummary(playlist.getSummary())
                                        .setOwnerClass(playlist.getOwner())
                                        .setItems(playlist.getItems())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Cancellation during the build discards the built playlist and reports the
                    // old id.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistID);
                    } else if (expandedPlaylist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            // broadcast that the playlist has been successfully expanded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction("com.braladex.fullholybibleniv.Audio85730.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            this.sendBroadcast(broadcastIntent);
                        }

                        // The save overwrites the EXPANDED status with SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistID);
                    }

                }

            } else if (ACTION_SAVE.equals(action)) {

                // savePlaylist sets SAVING again or replaces it with ERROR_SAVING if inputs are
                // missing.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = getCurrentPlaylist();
                String filename =
                        intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread when each intent arrives, ahead of queued work. So a cancel marks
     * the running file task and expander at once, and stopSelf() asks the system to stop the
     * service, which leads to onDestroy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (fileStore != null)
                fileStore.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        // Passing the intent on queues it, including a cancel, which onHandleIntent then ignores.
        return super.onStartCommand(intent, flags, startId);
    }

//////////////////////////////////////////////////////////////////////////////////////////
//                                       CONSTANTS                                      //
//////////////////////////////////////////////////////////////////////////////////////////

    private static final String ACTION_LOAD =
            "com.braladex.fullholybibleniv.Audio85730.PlaylistManager.action.LOAD";
    /**
     * These action strings must match exactly what senders put in the intent; the checks use
     * equals.
     */
    private static final String ACTION_EXPAND =
            "com.braladex.fullholybibleniv.Audio85730.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.braladex.fullholybibleniv.Audio85730.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.braladex.fullholybibleniv.Audio85730.PlaylistManager.action.CANCEL";

}
