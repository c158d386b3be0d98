/*
 * Handles playlist LOAD, EXPAND and SAVE intents in order on an IntentService worker thread and
 * broadcasts how each one ended. Its action strings and preferences file use the Audio85696
 * prefix, while its extra keys are the same ones Audio85695_PlaylistManager reads. A successful
 * load or expand is kept in a static playlist that later EXPAND and SAVE requests use. Every step
 * records its status with setStatus, in a field and in SharedPreferences that the static helpers
 * read. The main-thread callbacks onStartCommand and onDestroy stop running work through the
 * shared storage, expander and cancelled fields.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} subclass for handling Playlist
 * actions on a background thread.
 */
public class Audio85696_PlaylistManager extends IntentService {

    /**
     * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
     * Error and NOT_LOADED broadcasts send its name, so it is set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static so a playlist loaded by one intent is still there for later EXPAND and SAVE intents,
     * even after the service instance that loaded it is gone.
     */
    private static Playlist currentPlaylist;

    /**
     * Holds whichever load or save task runs now, so the main thread can cancel it. Each load and
     * save puts a new task here.
     */
    private volatile PlaylistStorage storage;

    /**
     * The expander of the last EXPAND. It stays after its build, so its cancelled flag also
     * affects how a later LOAD is reported.
     */
    private volatile PlaylistExpander expander;

    /**
     * Only a CANCEL request sets this, and nothing clears it, so every later check in this
     * instance sees it as true.
     */
    private volatile boolean cancelled;

    public Audio85696_PlaylistManager() {
        // The name becomes the name of IntentService's worker thread.
        super("Audio85696_PlaylistManager");
    }

    /**
     * Called when the service is created.
     */
    @Override
    public void onCreate() {
        // Must call super, which starts the worker thread that runs onHandleIntent.
        super.onCreate();
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Only the worker thread calls this, after a load or expand succeeds; the previous playlist is
     * dropped.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Lets other components read the status this service last committed; returns UNKNOWN before
     * the first setStatus.
     */
    static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences("com.braladex.fullholybibleniv.Audio85696.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // valueOf throws IllegalArgumentException for a stored name that matches no constant.
            status = PlaylistStatus.valueOf(sp.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The field updates first. The synchronous commit then writes the name under STATUS, ready for
     * the next loadStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Must name the same file as loadStatus, or the static helpers would read a stale value.
        SharedPreferences sp = getSharedPreferences("com.braladex.fullholybibleniv.Audio85696.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Any finished, error or cancelled status yields false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * When a save follows an expand, the status is EXPANDED in between, and this helper and
     * isLoadingOrExpanding both yield false then.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * {@inheritDoc}
     *
     * If this Service is destroyed, cancels file loading and playlist expanding in progress;
     * a save in progress is left to finish.
     */
    @Override
    public void onDestroy() {
        // The storage field serves both loads and saves, so only the status shows which task it
        // holds. While the status is SAVING, the write is allowed to complete.
        if (status != PlaylistStatus.SAVING && storage != null) {
            if (storage.isPending() || storage.isRunning()) {
                // Sets the task's state to cancelled; the worker checks storage.isCancelled()
                // after load returns.
                storage.state = TaskState.CANCELLED;
            }
        }
        // Only a pending or running expander is cancelled, so a completed build keeps its result.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     *
     * If this is a <code>StartService()</code> request for
     * <code>.action.CANCEL</code>, immediately cancels all file loading or saving in progress,
     * then calls <code>stopSelf()</code> to destroy the service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // This runs on the main thread before IntentService queues the intent, so cancelling
            // works at once, even while the worker is still handling an earlier intent.
            if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (storage != null) {
                    // Here the storage task is cancelled even if it is saving, which onDestroy
                    // avoids.
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Calling stopSelf() without a start id ends the service even with intents still
                // queued.
                stopSelf();
            }
        }
        // CANCEL is still queued like any intent, but onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * {@inheritDoc}
     *
     * Handles all of this Service's actions.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Hides the static field of the same name; the stored playlist changes only through
        // setCurrentPlaylist.
        Playlist currentPlaylist;
        PlaylistStatus NEW_STATE;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms equals one day. A value of zero or below disables the
                // age check in loadPlaylist.
                long maxAge = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // With no usable name, nothing is loaded and ERROR_LOADING is reported. An empty
                // name still goes into the error broadcast, a null one does not.
                if (filename != null && !"".equals(filename)) {
                    currentPlaylist = loadPlaylist(filename, maxAge);
                    // Tested after loading, so a cancel discards even a playlist read
                    // successfully, and the outcome is CANCELLED_LOADING.
                    if (cancelled || (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (currentPlaylist != null) {
                        if (currentPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only success replaces the stored playlist. After a stale or failed
                            // load, EXPAND and SAVE keep using the previous one.
                            setCurrentPlaylist(currentPlaylist);
                            i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(i);
                        }
                    } else {
                        Intent i = new Intent();
                        i.setAction("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Sends the status loadPlaylist set, for example STALE or NOT_FOUND, so
                        // receivers can tell why there is no playlist.
                        i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(i);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // If no playlist has been stored, the outer else reports ERROR_EXPANDING without
                // filename or id.
                currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    String playlistID = currentPlaylist.getId();
                    String filename;
                    // Holds four string-array resource ids in fixed order: files, titles,
                    // descriptions, track types. Each is 0 when its extra is absent.
                    int[] filesAndTitlesAndDescriptions = new int[]{
                            intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0),
                            intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0),
                            intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0),
                            intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0)
                    };
                    filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                    // Only an empty name turns saving off. A null name lets the boolean extra
                    // decide, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(
                            "com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);

                    // Expand playlist

                    Playlist expandedPlaylist = null;
                    // If a cancel came first, no expander is built and CANCELLED_EXPANDING is
                    // reported.
                    if (cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before build, so onDestroy or a CANCEL can stop
                            // this build from the main thread.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesAndTitlesAndDescriptions[0]);
                                String[] titles = resources.getStringArray(filesAndTitlesAndDescriptions[1]);
                                String[] descriptions = resources.getStringArray(filesAndTitlesAndDescriptions[2]);
                                String[] trackTypes = resources.getStringArray(filesAndTitlesAndDescriptions[3]);
                                // Copies id, name, author, summary, owner and items from the
                                // current playlist, then adds tracks built from the four arrays.
                                expandedPlaylist = expander.setAuthor(currentPlaylist.getAuthor())
                                        .setSummary(currentPlaylist.getSummary()).setOwnerClass(currentPlaylist.getOwner())
                                        .setItems(currentPlaylist.getItems()).setTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Tested ahead of the result, so a cancelled build is reported as cancelled
                    // even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if (expandedPlaylist != null) {
                        NEW_STATE = PlaylistStatus.EXPANDED;
                        setStatus(NEW_STATE);
                        if (expandedPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored ahead of the optional save, so the expanded playlist stays
                            // current even if writing it fails.
                            setCurrentPlaylist(expandedPlaylist);
                            i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(i);
                        }
                        // This save sets SAVING and then SAVED or ERROR_SAVING, and broadcasts its
                        // own outcome after PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.action.SAVE".equals(action)) {
                // Setting SAVING first keeps onDestroy from cancelling the storage task that
                // savePlaylist creates.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME"));
            } else if ("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.action.CANCEL".equals(action)) {
                // This is handled by onStartCommand()
            }
        }
    }

    /**
     * Loads the file indicated by {@code filename}
     * and parses it into an {@link Playlist}.
     *
     *
     * @param filename      the filename
     * @param max_age_msecs the maximum allowed age of the file, in milliseconds
     * @return the <code>Playlist</code>
     * on success, <code>null</code> on failure
     */
    private Playlist loadPlaylist(String filename, long max_age_msecs) {
        PlaylistStatus NEW_STATE;
        Playlist loadedPlaylist = null;
        // A new task replaces the field, so later cancel requests reach this load rather than an
        // older task.
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Read before loading, so time spent reading is not added to the file's age.
                long currentTime = java.lang.System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled read returns null without setting a new status. The status
                // stays as the caller left it (LOADING). A failed read sets ERROR_LOADING.
                if (!storage.isCancelled() && !storage.isFailed()) {
                    // With a limit of 86400000, a timestamp 600000 ms old gives an age of 600000
                    // and FRESH. One 100000000 ms old gives STALE and a null result.
                    long age = (currentTime - storage.timestamp);
                    boolean maxAgeNotConfigured = (max_age_msecs <= 0);
                    // A timestamp ahead of currentTime makes the age negative, which is treated as
                    // too old when a limit is set.
                    boolean ageIsUnknownOrTooOld = (age < 0 || age > max_age_msecs);
                    boolean isTooOld = !maxAgeNotConfigured && ageIsUnknownOrTooOld;
                    if (isTooOld) {
                        NEW_STATE = PlaylistStatus.STALE;
                        setStatus(NEW_STATE);
                    } else {
                        // Stale files are never turned into a Playlist; only files within the
                        // limit reach this call.
                        loadedPlaylist = storage.getPlaylist(this);
                        NEW_STATE = PlaylistStatus.FRESH;
                        setStatus(NEW_STATE);
                    }
                } else if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                NEW_STATE = PlaylistStatus.NOT_FOUND;
                setStatus(NEW_STATE);
            } catch (IOException e) {
                e.printStackTrace();
                NEW_STATE = PlaylistStatus.ERROR_LOADING;
                setStatus(NEW_STATE);
            }
        }
        // Only a FRESH load returns a playlist; for the other outcomes the caller reads the
        // status.
        return loadedPlaylist;
    }

    /**
     * Saves the {@link Playlist} to a configured filename.
     *
     *
     * @param playlist - the {@link Playlist}
     * @param filename - the file
     */
    private void savePlaylist(Playlist playlist, String filename) {
        PlaylistStatus NEW_STATE;
        // If the playlist is null or the name is null or empty, nothing is written and
        // ERROR_SAVING is set below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            NEW_STATE = PlaylistStatus.SAVING;
            setStatus(NEW_STATE);
            // The save task takes the storage field; the SAVING status set just before shields it
            // from onDestroy.
            storage = new PlaylistStorage(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                NEW_STATE = PlaylistStatus.SAVED;
                setStatus(NEW_STATE);
                Intent intent = new Intent();
                intent.setAction("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // Returning here skips the shared error path below, which any IOException or
                // invalid input reaches.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        NEW_STATE = PlaylistStatus.ERROR_SAVING;
        setStatus(NEW_STATE);
        broadcastError(filename, null);
    }

    /**
     * Sends an intent to notify listeners that an error occurred, carrying the current status
     * and, when known, the filename and the playlist ID.
     *
     * @param filename the file
     * @param playlistID the ID of the Playlist that this happened to
     */
    private void broadcastError(String filename, String playlistID) {
        Intent intent = new Intent();
        intent.setAction("com.braladex.fullholybibleniv.Audio85696.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the current field value, so callers set the error status before calling. The
        // filename and id extras are added only when not null.
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistID != null) {
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(intent);
    }
}
