/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread,
 * selected by action string, and announces each result by broadcast. It keeps its own preference
 * file and action names, while the extra keys are shared package-wide. LOAD accepts a file only if
 * its timestamp is within the allowed age. EXPAND builds a new playlist from the current one plus
 * tracks read from resources, and can save it afterwards. SAVE writes the current playlist. Status
 * is kept in a field and persisted so other components can query it, and a CANCEL handled on the
 * main thread flags whichever task is running.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85737_PlaylistManager extends IntentService {

    /**
     * Static, so all instances share it. It is read by EXPAND and SAVE and replaced only by a
     * successful LOAD or EXPAND, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker thread writes it while onDestroy and broadcastError read it. It
     * matches the value that setStatus persists.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The storage task of the latest load or save, kept so that a CANCEL on the main thread can
     * mark it cancelled.
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * The expander of the latest EXPAND, which onStartCommand and onDestroy may cancel.
     */
    private volatile PlaylistExpander expansion;

    /**
     * Only CANCEL sets it and nothing here resets it, so each LOAD or EXPAND handled afterwards by
     * this instance ends as cancelled.
     */
    private volatile boolean cancelled;

    public Audio85737_PlaylistManager() {
        super("Audio85737_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Works from persisted status, so it can be called from any component with a context, even
     * when the service is not running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    /**
     * Returns UNKNOWN until a status has been stored. The stored name is converted with valueOf,
     * so it must be one written by setStatus.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences("com.braladex.fullholybibleniv.Audio85737.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }
    /**
     * Sets the field, then commits synchronously so that an immediate getStatus reads the new
     * value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences("com.braladex.fullholybibleniv.Audio85737.PlaylistManager", MODE_PRIVATE);
        if (preferences != null) {

            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Loads the file into a new PlaylistStorage and returns the playlist only if it loaded and is
     * fresh enough. Otherwise it returns null, leaving STALE, ERROR_LOADING or NOT_FOUND in status
     * for the not-loaded broadcast. Cancellation sets nothing here and is detected by the caller.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        playlistStore = new PlaylistStorage();
        Playlist playlist = null;
        if (playlistStore != null) {
            try {
                // Sampled before load, so the load time is not added to the age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!(playlistStore.isCancelled() || playlistStore.isFailed())) {
                    long playlistAge = now - playlistStore.timestamp;
                    // A maxAgeMillis of zero or less skips the test. For example, a limit of 60000
                    // with a timestamp 90000 ms old gives STALE, and a timestamp ahead of now
                    // gives a negative age, which is also stale.
                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) { // max age, too old or too new
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // the playlist is from disk and is fresh :)
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (!playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException noFileError) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    /**
     * Saves the playlist and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty filename,
     * or an IOException leaves isError set, which gives ERROR_SAVING and an error broadcast
     * carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean isError = true;
        try {
            if ((playlist != null) && (filename != null) && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                playlistStore = new PlaylistStorage(playlist);
                if (playlistStore != null) {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent saved = new Intent();
                    saved.setAction("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    saved.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(saved);
                }
                // Reached only after the argument check passed and save completed without
                // throwing.
                isError = false;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        if (isError) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The status extra tells receivers which step failed. The filename and playlist id extras are
     * included only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            error.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            error.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(error);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread before queueing, so a CANCEL reaches a running job immediately
     * instead of waiting for it to finish.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expansion != null) {
                    expansion.cancel();
                }
                // The intent still goes to super and is queued, and onHandleIntent then ignores
                // it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        // Skips cancelling storage during a save, so an ongoing write is not flagged cancelled as
        // the service stops.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = TaskState.CANCELLED;
                }
            }
        }
        if (expansion != null) {
            if (expansion.isPending() || expansion.isRunning()) {
                expansion.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // When the extra is missing the limit is 0x5265C00 milliseconds; zero or less
                // means no limit.
                long maxAgeMillis = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265C00);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // make sure we weren't cancelled
                    if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) || ((expansion != null) && expansion.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        // A null result means stale, missing or unreadable, and the status extra
                        // carries which.
                        if (playlist == null) {
                            Intent notFound = new Intent();
                            notFound.setAction("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notFound.addCategory(Intent.CATEGORY_DEFAULT);
                            notFound.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
                            notFound.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notFound);
                        }
                        else {
                            broadcastLoaded:
                            {
                                if (playlist == null) {
                                    break broadcastLoaded;
                                }
                                // broadcast success
                                Intent loaded = new Intent();
                                loaded.setAction("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful load replaces the current playlist; a failure
                                // keeps the previous one.
                                currentPlaylist = playlist;
                                loaded.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loaded);
                            }
                        }
                    }
                }
            }
            else if ("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Read once, so the whole branch uses one playlist even if the static field
                // changes meanwhile.
                Playlist before = currentPlaylist;
                if (before != null) {
                    String id = before.getId();
                    // These ids name string-array resources and default to 0 when absent.
                    int filesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                    // Saves only when the flag is set and the filename is not empty. A null
                    // filename still passes here and then ends in ERROR_SAVING inside
                    // savePlaylist.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL received before this job began stops it before an expander exists.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, before.getId());
                        return;
                    }
                    else {
                        if (before != null) {
                            Resources res = getResources();
                            if (res != null) {
                                expansion = new PlaylistExpander(before.getId(), before.getName());
                                if (expansion != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // Keeps the current playlist's id and name, copies its author,
                                    // summary, owner and items, then adds tracks from the four
                                    // arrays. A null result from build falls through to
                                    // ERROR_EXPANDING.
                                    playlist = expansion
                                            .setAuthor(before.getAuthor())
                                            .setSummary(before.getSummary())
                                            .setOwnerClass(before.getOwner())
                                            .setItems(before.getItems())
                                            .setTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // A cancel raised during the build overrides any playlist produced.
                    if ((expansion != null) && expansion.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // broadcast success
                            Intent expanded = new Intent();
                            expanded.setAction("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            expanded.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expanded);
                        }
                        // Happens after PLAYLIST_EXPANDED is sent, so receivers see that broadcast
                        // before the save result.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else {
                    // There is no current playlist to expand, so the error has neither a filename
                    // nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is recorded even if savePlaylist then rejects a null playlist or
                // filename.
                setStatus(PlaylistStatus.SAVING);
                Playlist before = currentPlaylist;
                String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                savePlaylist(before, filename);
            }
            else if ("com.braladex.fullholybibleniv.Audio85737.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand()
            }
        }
    }
}
