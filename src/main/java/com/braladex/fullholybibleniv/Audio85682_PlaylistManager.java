/*
 * Queues playlist jobs (load from a file, expand from string-array resources, save to a file) and
 * runs them one at a time on the IntentService worker thread, announcing each result with a
 * broadcast. The static currentPlaylist links the jobs: a LOAD fills it, EXPAND replaces it with a
 * fuller copy, and SAVE writes it, so EXPAND and SAVE need a playlist installed first. Each status
 * change is held in a volatile field and committed to a private preference file, which readStatus
 * and the helper predicates read from other components. A CANCEL intent is handled in
 * onStartCommand on the main thread, where it flags the running job before the worker sees it.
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

public class Audio85682_PlaylistManager extends IntentService {

    /**
     * The preference file stores only the status, under a name with this class's prefix, so this
     * manager's status stays separate from any other manager's.
     */
    public static final String PREFS_NAME =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager";

    /**
     * setStatus stores the constant's name under this key, for example "SAVED".
     */
    public static final String KEY_STATUS = "STATUS";

    public static final String ACTION_LOAD =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager.action.LOAD";

    public static final String ACTION_EXPAND =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager.action.EXPAND";

    public static final String ACTION_SAVE =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager.action.SAVE";

    public static final String ACTION_CANCEL =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager.action.CANCEL";

    /**
     * Announces a fresh playlist. Only EXTRA_FILENAME is attached, and the playlist is fetched
     * with getCurrentPlaylist.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Announces a LOAD that produced no playlist without being cancelled. EXTRA_STATUS holds the
     * cause, for example NOT_FOUND, STALE or ERROR_LOADING.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager.broadcast.PLAYLIST_SAVED";

    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Used for every failed or cancelled job, with extras chosen by broadcastError.
     */
    public static final String BROADCAST_ERROR =
            "com.braladex.fullholybibleniv.Audio85682.PlaylistManager.broadcast.ERROR";

    /**
     * Expected: String
     */
    public static final String EXTRA_FILENAME =
            "com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME";

    /**
     * Expected: String
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Expected: boolean
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Expected: long
     */
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Expected: int
     */
    public static final String EXTRA_FILES_RES_ID =
            "com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID";

    /**
     * Expected: int
     */
    public static final String EXTRA_TITLES_RES_ID =
            "com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Expected: int
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Expected: int
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Expected: String
     */
    public static final String EXTRA_STATUS = "com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS";

    /**
     * Static storage means all instances share this playlist, and it outlives the service for as
     * long as the process lives.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Installs a playlist for EXPAND or SAVE to use without a prior LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio85682_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Gives UNKNOWN when no status was ever stored, and otherwise maps the stored name back to its
     * constant with valueOf. Any ContextWrapper can call it, since only the preference file is
     * shared.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if(prefs != null) {
            if(prefs.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * These helpers each read the stored status once. For example, a stored "LOADING" makes
     * isLoadingOrExpanding true and the other two false.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return (readStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return (readStatus == PlaylistStatus.SAVING
                || readStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = readStatus(contextWrapper);
        return (readStatus == PlaylistStatus.LOADING
                || readStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * The name passed here labels the worker thread that IntentService starts for onHandleIntent.
     */
    public Audio85682_PlaylistManager() {
        super("Audio85682_PlaylistManager");
    }

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Destruction does not mark the storage task cancelled while the status is SAVING, so a write
     * in progress is left to complete. A pending or running expander is always cancelled.
     */
    public void onDestroy() {
        if(status != PlaylistStatus.SAVING) {
            if(playlistStorage != null) {
                if(playlistStorage.isPending() || playlistStorage.isRunning()) {
                    playlistStorage.state = TaskState.CANCELLED;
                }
            }
        }

        if(playlistExpander != null) {
            if(playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Called on the main thread for every intent before IntentService queues it, which lets CANCEL
     * reach a job the worker is still running. The cancelled flag is never cleared, so any LOAD or
     * EXPAND handled later by this instance ends as cancelled. The CANCEL intent is still queued,
     * and onHandleIntent ignores it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {

        if((intent != null)
                && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if(playlistStorage != null) {
                playlistStorage.state = TaskState.CANCELLED;
            }
            if(playlistExpander != null) {
                playlistExpander.cancel();
            }
            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called on the worker thread, one intent after another, so the jobs never run at once in a
     * single instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // Storing LOADING first makes the job visible to readStatus before any work
                // begins.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // default maximum age: one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                86400000L);

                // A null or empty filename ends the job with ERROR_LOADING before any storage
                // object is made.
                if((filename == null) || ("".equals(filename))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist =  loadPlaylist(filename, maxAge);
                    // loadPlaylist returns null both on failure and on cancellation, so
                    // cancellation is tested first. A cancel during loading overrides the status
                    // loadPlaylist chose.
                    if(cancelled
                            || ((playlistStorage != null) && (playlistStorage.isCancelled()))
                            || ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if(playlist != null) {
                            if(playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Installing the playlist before sending means receivers already
                                // get it from getCurrentPlaylist.
                                setCurrentPlaylist(playlist);
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            // status still holds the cause set by loadPlaylist, so a receiver can
                            // tell a missing file from a stale or unreadable one.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist expandedPlaylist = null;
                // The input is whatever playlist LOAD or setCurrentPlaylist installed last.
                Playlist collapsedPlaylist = getCurrentPlaylist();

                if(collapsedPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistID = collapsedPlaylist.getId();
                    // All four IDs must name string-array resources. Resources.getStringArray
                    // throws Resources.NotFoundException for the default 0.
                    int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save happens only when requested and the filename is not empty. A null
                    // filename passes this test, and savePlaylist then ends with ERROR_SAVING.
                    boolean saveAfterExpanding = ((!"".equals(filename))
                            && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
                    // A CANCEL that came in earlier stops the job here, before any resources are
                    // read.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, collapsedPlaylist.getId());
                        return;
                    } else {
                        if(collapsedPlaylist != null) {
                            Resources resources = getResources();
                            if(resources != null) {
                                // Keeping the expander in a field lets the main thread cancel it
                                // during build. The chain copies author, summary, owner and items
                                // from the collapsed playlist, then adds tracks from the four
                                // resource arrays.
                                playlistExpander = new PlaylistExpander(collapsedPlaylist.getId(),
                                        collapsedPlaylist.getName());
                                if(playlistExpander != null) {
                                    String[] files = resources.getStringArray(filesResID);
                                    String[] titles = resources.getStringArray(titlesResID);
                                    String[] descriptions = resources.getStringArray(descriptionsResID);
                                    String[] trackTypes = resources.getStringArray(trackTypesResID);
                                    expandedPlaylist = playlistExpander
                                            .setAuthor(collapsedPlaylist.getAuthor())
                                            .setSummary(collapsedPlaylist.getSummary())
                                            .setOwnerClass(collapsedPlaylist.getOwner())
                                            .setItems(collapsedPlaylist.getItems())
                                            .setTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // Cancellation takes priority over the result, so a cancelled build reports
                    // CANCELLED_EXPANDING even if it returned a playlist.
                    if((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        if(expandedPlaylist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        } else {
                            setStatus(PlaylistStatus.EXPANDED);
                            if(expandedPlaylist != null) {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                sendBroadcast(expandedIntent);
                            }
                            // The optional save runs after the EXPANDED broadcast on the same
                            // thread, and takes the status through SAVING to SAVED or
                            // ERROR_SAVING.
                            if(saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {

                // Setting SAVING before savePlaylist validates anything keeps onDestroy away from
                // the storage task for the entire job.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {

            }
        }
    }

    /**
     * The field serves broadcasts and onDestroy, and the preference serves readStatus. commit is
     * synchronous, so the value is stored once this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(KEY_STATUS, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Gives back the playlist only if the load neither failed nor was cancelled and the file is
     * fresh enough. Otherwise it returns null with the reason in status. For example, with maxAge
     * 86400000, a timestamp 7200000 ms older than the start gives FRESH, and one 100000000 ms
     * older gives STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // a non-positive maximum age disables the freshness check
        boolean checkFreshness = (maxAgeMillis > 0L);
        playlistStorage = new PlaylistStorage();
        if(playlistStorage != null) {
            try {
                // The clock is read before loading, so the load's own duration is not added to the
                // age.
                long currentTimeMillis = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                // A cancelled load that did not fail keeps LOADING and yields null, and the caller
                // reports it as cancelled.
                if(playlistStorage.isCancelled() || playlistStorage.isFailed()) {
                    if(playlistStorage.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // A timestamp in the future makes the age negative, and with the check active
                    // such a playlist is treated as stale.
                    long playlistAge =  currentTimeMillis - playlistStorage.timestamp;
                    if(!checkFreshness
                            || ((playlistAge >= 0L) && (playlistAge <= maxAgeMillis))) {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // NOT_FOUND separates a missing file from other read errors. This catch has to
                // precede the IOException catch, its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the playlist to the named file and broadcasts PLAYLIST_SAVED. A null playlist, a null
     * or empty filename, or an IOException all drop through to the single ERROR_SAVING report at
     * the bottom. The early return on success is what skips that report.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if(playlist == null) {
        } else {
            if((filename == null) || ("".equals(filename))) {
            } else {
                setStatus(PlaylistStatus.SAVING);
                // This storage object replaces the field, and while the status is SAVING,
                // onDestroy does not cancel it.
                playlistStorage = new PlaylistStorage(playlist);
                if(playlistStorage == null) {
                } else {
                    try {
                        playlistStorage.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        Intent savedIntent = new Intent();
                        savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        savedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(savedIntent);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The current status name goes with every error broadcast, so the receiver can tell which job
     * ended and why. The filename and playlist ID are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistID) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistID != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(errorIntent);
    }

    /**
     * Set on the main thread and read on the worker thread, which is why it is volatile. Nothing
     * ever clears it.
     */
    private volatile boolean cancelled;
    /**
     * Always equals the last value given to setStatus, so broadcasts and onDestroy can read it
     * without a preference lookup.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The storage task of the most recent load or save, reachable from the main thread for
     * cancellation.
     */
    private volatile PlaylistStorage playlistStorage;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Shared by all instances, and onDestroy does not reset it.
     */
    private static Playlist currentPlaylist;
}
