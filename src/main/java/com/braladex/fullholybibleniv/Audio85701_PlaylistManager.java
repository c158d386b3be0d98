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
 * Service for manipulating playlists.
 */

public class Audio85701_PlaylistManager extends IntentService {

    // region Constants
    /* The playlist manager actions */
    private static final String ACTION_LOAD = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager.action.LOAD";
    /**
     * Action strings carry this manager's own prefix, so intents meant for the other manager never
     * match here.
     */
    private static final String ACTION_EXPAND = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager.action.CANCEL";
    /* The playlist manager results */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager.broadcast.ERROR";
    /* The playlist manager extras */
    private static final String EXTRA_FILENAME = "com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;  // One day
    /**
     * The status is kept in its own preferences file, so the last status can be read back by other
     * components, and after this service is destroyed.
     */
    private static final String SP_FILE = "com.braladex.fullholybibleniv.Audio85701.PlaylistManager";
    private static final String SP_STATUS = "STATUS";
    // endregion Constants

    private static Playlist currentPlaylist = null;                     // The currently loaded playlist

    /**
     * These fields are volatile because onHandleIntent writes them on the worker thread, while
     * onStartCommand and onDestroy read them on the main thread.
     */
    private volatile boolean cancelled = false;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;    // Gets updated after every manager operation
    private volatile PlaylistStorage storage;                           // Manages storing/retrieving playlists to/from disk
    private volatile PlaylistExpander expander;                         // Processes playlists for expanding

    public Audio85701_PlaylistManager() {
        super("Audio85701_PlaylistManager");
    }

    /**
     * Retrieves the playlist that is currently in memory
     * @return The current playlist or null if none is loaded
     */

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the last status the manager stored, so external classes can query it at a later time.
     * @param context service context
     * @return The stored status, or UNKNOWN if none was stored
     */

    static PlaylistStatus readStatus(ContextWrapper context) {

        // Stays UNKNOWN when the preferences hold no status entry.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);

        if(sp != null) {
            if (sp.contains(SP_STATUS)) {
                String status = sp.getString(SP_STATUS, PlaylistStatus.UNKNOWN.name());
                // valueOf throws if the stored name is not a PlaylistStatus constant, so renaming
                // a constant makes previously stored values unreadable.
                result = PlaylistStatus.valueOf(status);
            }
        }
        return result;
    }

    /**
     * Sets the current playlist
     * @param playlist The new playlist
     */

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Checks whether the current status of the manager is 'expanding' or not.
     * @param context
     * @return true if the manager is currently expanding a playlist, false otherwise.
     */

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the manager is currently in the process of loading a playlist, or expanding.
     * @param context
     * @return true if the manager is loading or expanding, false otherwise.
     */

    static boolean isLoading(ContextWrapper context) {
        // This is only as current as the last setStatus call. A crash mid-operation leaves LOADING
        // or EXPANDING stored.
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the manager is currently in the process of saving, or expanding (and saving after)
     * @param context
     * @return true if the manager is saving or expanding, false otherwise.
     */

    static boolean isSaving(ContextWrapper context) {
        // EXPANDING counts as saving because an expand request may save its result afterwards.
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Check the storage object, if it's currently working, we may cancel

        if(status != PlaylistStatus.SAVING) {
            if(storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }

        // Check the expander object, if it's currently working, we may cancel

        if(expander != null) {
            if(expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Intents are handled one at a time on a worker thread. A cancel request is queued behind work
     * already running, so it takes effect in onStartCommand instead.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            boolean ok;

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // Stored first, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);

                // If considered stale, it won't be returned

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // A missing or empty filename skips the disk and reports ERROR_LOADING.
                ok = filename != null && !"".equals(filename);

                if (ok) {

                    // Loading from disk

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Status may have been changed via cancellation, thrown exceptions, etc.

                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if(playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is STALE, NOT_FOUND or ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {

                // Set before anything else, so isLoading, isSaving and isExpanding are all true
                // while expanding.
                setStatus(PlaylistStatus.EXPANDING);

                // This takes a snapshot, so a later setCurrentPlaylist cannot swap the base
                // mid-expansion.
                final Playlist basePlaylist = currentPlaylist;

                if (basePlaylist != null) {

                    final Playlist playlist;
                    final String playlistId = basePlaylist.getId();
                    boolean saveAfterExpanding = false;

                    // The default id of 0 names no resource, so getStringArray will throw
                    // Resources.NotFoundException if an extra is left out.
                    final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A null filename passes this test. The save then fails in savePlaylist and
                    // broadcasts ERROR_SAVING.
                    if ("".equals(filename) == false &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = true;
                    }

                    // This flag is set by onStartCommand when a cancel request arrives before this
                    // intent is processed.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.getId());
                        return;
                    } else {

                        playlist = basePlaylist != null ? expandPlaylist(basePlaylist, filesArrayId, titlesArrayId, descriptionsArrayId, trackTypesArrayId) : null;
                    }

                    // Status may have been changed via cancellation, thrown exceptions, etc.

                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {

                        if(playlist != null) {
                            // EXPANDED is stored and broadcast before any save. The status then
                            // moves on to SAVING and then SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            if(playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcast);
                            }

                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null currentPlaylist or a missing filename ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Loads a playlist by filename. Will check to see whether the playlist is considered stale.
     * @param filename The internal storage filename to load
     * @param maxAgeMillisecs The age in milliseconds at which a playlist is considered stale
     * @return The loaded Playlist or null.
     */

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist result = null;
        // A new storage object is made per load, so onDestroy and onStartCommand act on the
        // operation in progress.
        storage = new PlaylistStorage();

        if(storage != null) {

            try {

                // The time is taken before the read, so a slow load does not add to the measured
                // age.
                long now = System.currentTimeMillis();
                storage.load(this, filename);

                if(!storage.isCancelled() && !storage.isFailed()) {
                    long ageMillisecs;
                    ageMillisecs = now - storage.timestamp;
                    // A maxAge of 0 or less turns the check off. A negative age (timestamp in the
                    // future) counts as stale. Example: saved at 10:00:00, read the next day at
                    // 10:00:01 gives 86,401,000 > 86,400,000, which is STALE.
                    if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || (ageMillisecs > maxAgeMillisecs))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This is a separate status from a read error, so callers can tell "never saved"
                // from "unreadable".
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Stores the passed-in playlist to the specified filename.  Also broadcasts successful or
     * failed results.
     * @param playlist The playlist to store
     * @param filename The internal storage filename to write
     */

    private void savePlaylist(Playlist playlist, String filename) {

        // The error broadcast at the end is reached on a null playlist, a null or empty filename,
        // or an IOException.
        if(playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            // This replaces any load storage, so onDestroy's SAVING check protects this write.
            storage = new PlaylistStorage(playlist);

            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Retrieves the expanded version of the passed-in base playlist, reading the track data from
     * string arrays in the app resources.
     * @param basePlaylist The playlist to expand
     * @param filesArrayId Resource id of the files array
     * @param titlesArrayId Resource id of the titles array
     * @param descriptionsArrayId Resource id of the descriptions array
     * @param trackTypesArrayId Resource id of the track types array
     * @return The expanded playlist or null.
     */

    private Playlist expandPlaylist(Playlist basePlaylist, int filesArrayId, int titlesArrayId, int descriptionsArrayId, int trackTypesArrayId) {

        Playlist result = null;

        if(basePlaylist != null) {

            final Resources resources = getResources();

            if(resources != null) {
                // The expander is stored in the field before build so a cancel request can reach
                // it while it is working.
                expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
                if(expander != null) {
                    String [] files = null;
                    String [] titles = null;
                    String [] descriptions = null;
                    String [] trackTypes = null;
                    files = resources.getStringArray(filesArrayId);
                    titles = resources.getStringArray(titlesArrayId);
                    descriptions = resources.getStringArray(descriptionsArrayId);
                    trackTypes = resources.getStringArray(trackTypesArrayId);
                    // Base tracks are set first, then the resource tracks are appended. The four
                    // arrays are passed as given, with no length check here.
                    result = expander.setAuthor(basePlaylist.getAuthor())
                        .setSummary(basePlaylist.getSummary())
                        .setOwnerClass(basePlaylist.getOwner())
                        .setItems(basePlaylist.getItems())
                        .setTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }

        return result;
    }

    private void setStatus(PlaylistStatus status) {

        // The field feeds the broadcasts, and the preferences feed readStatus.
        this.status = status;

        SharedPreferences sp = getSharedPreferences(SP_FILE, MODE_PRIVATE);

        if(sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if(spe != null) {
                spe.putString(SP_STATUS, status.name());
                // commit writes synchronously, so a readStatus call right after sees the new
                // value.
                spe.commit();
            }
        }
    }

    /**
     * Sends a broadcast, indicating manager has encountered an error during activity.  For use by
     * external clients.
     * @param filename The affected filename, or null
     * @param playlistId The affected playlist id, or null
     */

    private void broadcastError(String filename, String playlistId) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // This reports the status field, so setStatus must run before each call.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // The flag is raised here on the main thread, ahead of queued intents, and is
                // never reset for this instance.
                cancelled = true;
                if(storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if(expander != null) {
                    expander.cancel();
                }
                // This ends the service. Intents still queued are not handled.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
