/*
 * Mirrors the other playlist manager with its own preferences file and its own broadcast and
 * action names, running load, expand and save jobs one queued Intent at a time on an IntentService
 * worker thread. Each outcome is broadcast and kept as a PlaylistStatus, both in a field and in
 * SharedPreferences, so other components can poll it through the static helpers. A load accepts a
 * stored playlist from PlaylistStorage only if it is within the allowed age. An expand builds a
 * new playlist from the shared currentPlaylist plus four string-array resources through
 * PlaylistExpander and can save it; a save writes currentPlaylist out. Cancel requests are handled
 * in onStartCommand ahead of the queue.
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

public class Audio85720_PlaylistManager extends IntentService {
    /**
     * Preferences file for this manager's status under the key STATUS, separate from the other
     * manager's file.
     */
    private static final String PREFS = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager";

    /**
     * Outcome broadcasts, each with CATEGORY_DEFAULT and, depending on the case, the filename,
     * playlist id or status name as extras.
     */
    public static final String PLAYLIST_SAVED              = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_LOADED             = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED         = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_EXPANDED           = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ERROR                       = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager.broadcast.ERROR";

    /**
     * Actions handled by onHandleIntent; ACTION_CANCEL takes effect in onStartCommand.
     */
    public static final String ACTION_LOAD                 = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE                 = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND               = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL               = "com.braladex.fullholybibleniv.Audio85720.PlaylistManager.action.CANCEL";

    /**
     * These key values match the other manager's exactly, since they omit the class-specific
     * segment.
     */
    public static final String EXTRA_STATUS                = "com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID           = "com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME              = "com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID          = "com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID         = "com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID   = "com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID    = "com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING  = "com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS     = "com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Static and therefore kept across service instances; a successful load or expand replaces it,
     * and expand and save read it.
     */
    private static Playlist currentPlaylist    = null;

    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread.
     */
    private volatile PlaylistExpander  expander = null;
    private volatile PlaylistStorage   storage  = null;

    /**
     * Raised by a cancel on the main thread and polled by the worker in load and expand; it is not
     * reset within this instance.
     */
    private volatile boolean           cancelled = false;

    /**
     * The field copy drives broadcast extras and the onDestroy check; getStatus reads the stored
     * copy.
     */
    private volatile PlaylistStatus    status  = PlaylistStatus.UNKNOWN;


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Other classes can set the template here before sending ACTION_EXPAND or ACTION_SAVE.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The field is set before the synchronous commit, so the stored name is readable by getStatus
     * as soon as this returns.
     */
    private void setStatus(PlaylistStatus updatedStatus) {
        status = updatedStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs == null ? null : prefs.edit();
        if (editor != null) {
            editor.putString("STATUS", status.name());
            editor.commit();
        }
    }

    /**
     * Works from any context without a service reference by reading the stored name; with nothing
     * stored yet, the result is UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * True from the moment ACTION_LOAD or ACTION_EXPAND sets its status until a later status such
     * as FRESH or EXPANDED is committed.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The status name is always attached; the filename and playlist id only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    public Audio85720_PlaylistManager() {
        // The name passed to IntentService labels its worker thread.
        super("Audio85720_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Leaves a running save alone but cancels a load or expand that is still running or pending.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && storage != null &&  (storage.isRunning() || storage.isPending())) {
           storage.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Gives back the playlist only for a load that neither failed nor was cancelled and whose file
     * is within the age limit; otherwise null, with a status such as STALE, NOT_FOUND or
     * ERROR_LOADING, or LOADING left unchanged when the storage was just cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;
        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // Captured before reading, so the age is measured from the start of the request.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long fileAge = now - storage.timestamp;
                    // Zero or a negative limit accepts any age. With the default 86400000, a file
                    // stamped 3600000 ms ago is FRESH, one stamped 90000000 ms ago is STALE, and a
                    // future timestamp gives a negative age, which is also STALE.
                    if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
                        loadedPlaylist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // The FileNotFoundException catch must come before the IOException one, since it
                // is a subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Only a non-null playlist with a non-empty filename and no IOException ends as SAVED with
     * PLAYLIST_SAVED; everything else ends as ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction(PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                    // The early return keeps success from falling into the error status below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * One job at a time on the worker thread; every branch except the cancel no-op finishes by
     * setting a status and broadcasting.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Stored before the work starts, so isLoadingOrExpanding sees it during the load.
                setStatus(PlaylistStatus.LOADING);
                final String filename              = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long   maxAgeMillisecs       = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // A cancel flag or a cancelled storage or expander task overrides the load
                    // result; the expander may be left over from an earlier expand in this
                    // instance.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced only by a successful load, before the
                            // broadcast goes out.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status extra lets receivers tell outcomes such as STALE, NOT_FOUND
                        // and ERROR_LOADING apart.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // A null or empty filename is rejected without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The template is read into a local once; its id is kept for the error broadcasts.
                final Playlist template = Audio85720_PlaylistManager.currentPlaylist;
                final String templateId = template == null ? null : template.getId();
                if (template != null) {
                    // A missing extra gives 0, for which getStringArray throws
                    // Resources.NotFoundException, so all four ids must be sent.
                    final int  filesResId         = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int  titlesResId        = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int  descriptionsResId  = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int  trackTypesResId    = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename         = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: a true flag with no filename extra gives null, "".equals(null) is
                    // false, so the save is still tried and savePlaylist reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) &&
                                                 intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Resources resources = null;
                    Playlist playlist = null;
                    // An early cancel ends the job before any expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.getId());
                        return;
                    } else if (template != null && (resources = getResources()) != null) {
                        expander = new PlaylistExpander(template.getId(), template.getName());
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes  = resources.getStringArray(trackTypesResId);
                            // Carries over the template's author, summary, owner and items and
                            // adds tracks from the four parallel arrays.
                            playlist = expander.setAuthor(template.getAuthor()).setSummary(template.getSummary()).setOwnerClass(template.getOwner()).setItems(template.getItems()).
                                 setTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                    // An expander cancelled during the build overrides any playlist it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, templateId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist becomes the expanded playlist before receivers are
                            // told.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The optional save follows the PLAYLIST_EXPANDED broadcast, adding a
                        // PLAYLIST_SAVED or ERROR broadcast and moving the status past EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, templateId);
                    }
                } else {
                    // With no template, the error goes out without a filename or id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist repeats this status and turns a null currentPlaylist or filename
                // into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist template = Audio85720_PlaylistManager.currentPlaylist;
                final String filename   = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(template, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // no-op
            }
        }
    }

    /**
     * Runs on the main thread before the Intent is queued, so a cancel can reach a job already
     * running on the worker.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                   // Storage is cancelled by writing its state field, and the expander through its
                   // cancel method.
                   storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Without an id, stopSelf stops the service regardless of queued starts, leading
                // to onDestroy.
                stopSelf();
            }
        }
        // The cancel Intent still goes to the queue, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
