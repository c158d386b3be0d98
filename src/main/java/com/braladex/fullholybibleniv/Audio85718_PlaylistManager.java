/*
 * Handles load, expand and save requests for a single playlist on a background worker, reporting
 * every result as a broadcast carrying its own action prefix. onStartCommand inspects each intent
 * on the main thread and handles CANCEL immediately, while onHandleIntent processes the other
 * actions one after another. Progress is recorded as a PlaylistStatus in both a field and a
 * private preferences file, so static readers can query it without a service reference. The
 * playlist being worked on is kept in a static field, so EXPAND and SAVE depend on an earlier
 * LOAD, EXPAND or setCurrentPlaylist.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85718_PlaylistManager extends IntentService {

    /**
     * Read and written from both the main thread (onStartCommand, onDestroy) and the worker
     * thread, hence volatile. status mirrors the last setStatus call and is what error and
     * not-loaded broadcasts report.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Points at the latest load or save task only; CANCEL and onDestroy can reach nothing older.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Once a CANCEL sets this, it is never reset, so every later LOAD or EXPAND in this instance
     * ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Lives for the whole process, not one request: LOAD and EXPAND overwrite it, and EXPAND and
     * SAVE read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Supplies the playlist that a later EXPAND or SAVE works on, without reading a file.
     */
    static void setCurrentPlaylist(Playlist p_playlist) {
        currentPlaylist = p_playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored. valueOf throws IllegalArgumentException for a
     * stored name that no longer matches a constant, so renaming a PlaylistStatus constant breaks
     * reads of values already saved.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // The preferences name and key must match setStatus exactly, or this always returns
        // UNKNOWN.
        SharedPreferences shndPref = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85718.PlaylistManager", MODE_PRIVATE);
        if(shndPref != null) {
            if (shndPref.contains("STATUS")) {
                result = PlaylistStatus.valueOf(shndPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Based only on the last persisted status, not on whether the service is currently running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    /**
     * Sets the field, then commits the name synchronously so another component's readStatus sees
     * it as soon as this returns; the result of commit is ignored.
     */
    private void setStatus(PlaylistStatus p_status) {
        status = p_status;
        SharedPreferences shndPref = getSharedPreferences("com.braladex.fullholybibleniv.Audio85718.PlaylistManager", MODE_PRIVATE);
        if(shndPref != null) {
            SharedPreferences.Editor shndPrefEditor = shndPref.edit();
            if (shndPrefEditor != null) {
                shndPrefEditor.putString("STATUS", p_status.name());
                shndPrefEditor.commit();
            }
        }
    }

    /**
     * Returns a playlist only for a fresh, complete load; otherwise it returns null and leaves the
     * reason in status (STALE, NOT_FOUND or ERROR_LOADING), or leaves status unchanged when the
     * store was cancelled without failing.
     */
    private Playlist loadPlaylist(String p_filename, long p_maxAgeMilliSecs) {
        Playlist result = null;
        playlistStore = new PlaylistStorage();
        if(playlistStore != null) {
            try {
                // The clock is read before loading, so age counts from the start of the load. With
                // a maximum of 86400000 ms and a store timestamp of 5000, a start time of 86404000
                // gives an age of 86399000, which is within the limit and yields FRESH.
                long currentTimeMillis = System.currentTimeMillis();
                playlistStore.load(this, p_filename);
                if( ! playlistStore.isCancelled() && ! playlistStore.isFailed() ) {
                    // A timestamp later than the start time gives a negative age and counts as
                    // stale, unless the maximum is zero or negative, which accepts any age.
                    long elapsedTimeMillis = currentTimeMillis - playlistStore.timestamp;
                    if( p_maxAgeMilliSecs <= 0
                            || (elapsedTimeMillis >= 0 && elapsedTimeMillis <= p_maxAgeMilliSecs) ) {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if( playlistStore.isFailed() ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException p_e_fnf) {
                // This catch must precede the IOException catch, since FileNotFoundException
                // extends it; otherwise a missing file would report ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException p_e) {
                p_e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist p_playlist, String p_filename) {
        // With no playlist, or with a null or empty filename, no store is created and the request
        // fails at once with ERROR_SAVING.
        boolean ok = p_playlist != null
                && p_filename != null
                && ! "".equals(p_filename);
        if (ok){
            // While the status is SAVING, onDestroy leaves this store uncancelled.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(p_playlist);
            ok = playlistStore != null;
            if (ok) {
                try {
                    // Only a save that throws no IOException reaches SAVED and sends
                    // PLAYLIST_SAVED.
                    playlistStore.save(this, p_filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", p_filename);
                    sendBroadcast(savedIntent);
                } catch (IOException p_e) {
                    p_e.printStackTrace();
                    ok = false;
                }
                if( ! ok ) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(p_filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(p_filename, null);
        }
    }

    /**
     * Sends the current status field as STATUS, so callers must set the failure status first. The
     * optional extras are added only when non-null.
     */
    private void broadcastError(String p_filename, String p_playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
        if(p_filename != null) {
            errorIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", p_filename);
        }
        if(p_playlistId != null) {
            errorIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", p_playlistId);
        }
        sendBroadcast(errorIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Names the worker thread after this service.
     */
    public Audio85718_PlaylistManager() {
        super("Audio85718_PlaylistManager");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent p_intent) {
        // A null intent is skipped and the status is not touched.
        boolean ok = p_intent != null;
        if (ok) {
            final String action = p_intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded even for a request that is then rejected for lacking a
                // filename.
                setStatus(PlaylistStatus.LOADING);
                final String filename = p_intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // An absent extra means one day (86400000 ms); zero or less disables the age
                // check.
                final long maxAgeMilliSecs = p_intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                ok = filename != null && ! "".equals(filename);
                if (ok) {
                    final Playlist tmpPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // A cancel that arrived during the load is detected here through the flag, the
                    // store's state, or a cancelled expander from an earlier EXPAND, and the
                    // outcome becomes CANCELLED_LOADING even if a playlist was read.
                    ok = ! cancelled
                            && (playlistStore == null || ! playlistStore.isCancelled() )
                            && (expander == null || ! expander.isCancelled() );
                    if (ok) {
                        if(tmpPlaylist != null) {
                            // Send Broadcast
                            Intent playlistLoadedIntent = new Intent();
                            playlistLoadedIntent.setAction("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so that receivers calling getCurrentPlaylist get
                            // the newly loaded playlist.
                            Audio85718_PlaylistManager.currentPlaylist = tmpPlaylist;
                            playlistLoadedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistLoadedIntent);
                        } else {
                            Intent playlistNotLoadedIntent = new Intent();
                            playlistNotLoadedIntent.setAction("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The STATUS extra is whatever loadPlaylist left, so receivers can
                            // tell STALE from NOT_FOUND or ERROR_LOADING.
                            playlistNotLoadedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
                            playlistNotLoadedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(playlistNotLoadedIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.action.EXPAND".equals(action)) {
                // Builds a new playlist from the current one plus track data from four
                // string-array resources named by the intent.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currPlaylist = Audio85718_PlaylistManager.currentPlaylist;
                if (currPlaylist != null) {
                    boolean saveAfterExpanding = false;
                    // Saved up front so error broadcasts report the id of the playlist that was to
                    // be expanded.
                    String origPlaylistId = currPlaylist.getId();
                    Playlist tmpPlaylist = null;
                    String filename = null;
                    // Get data for expanding playlist
                    final int filesArrayRedId = p_intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
                    // A missing resource-id extra defaults to 0, which names no resource;
                    // getStringArray then throws Resources.NotFoundException, which this method
                    // does not catch.
                    final int titlesArrayRedId = p_intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsArrayRedId = p_intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesArrayRedId = p_intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = p_intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                    // A missing filename is null, which is not equal to the empty string, so the
                    // flag can still be true; the later save then ends in ERROR_SAVING.
                    saveAfterExpanding = !"".equals(filename) && p_intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // An earlier cancel ends the request here, before any resource is read or
                    // expander created.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currPlaylist.getId());
                        return;
                    } else if (currPlaylist != null) {
                        Resources resources = getResources();
                        ok = resources != null;
                        if(ok) {
                            // Kept in the field before building so that a CANCEL or onDestroy can
                            // stop the build in progress.
                            expander = new PlaylistExpander(currPlaylist.getId(), currPlaylist.getName());
                            ok = expander != null;
                            if(ok) {
                                String milliSecondTimes[] = resources.getStringArray(filesArrayRedId);
                                String titles[] = resources.getStringArray(titlesArrayRedId);
                                String descriptions[] = resources.getStringArray(descriptionsArrayRedId);
                                String trackTypes[] = resources.getStringArray(trackTypesArrayRedId);
                                // The result carries over the author, summary, owner and items of
                                // the current playlist, together with the new tracks.
                                tmpPlaylist = expander.setAuthor(currPlaylist.getAuthor())
                                        .setSummary(currPlaylist.getSummary()).setOwnerClass(currPlaylist.getOwner())
                                        .setItems(currPlaylist.getItems()).setTracks(milliSecondTimes, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // If the expander was cancelled, any built playlist is discarded and
                    // currentPlaylist is left as it was.
                    if(expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    } else if(tmpPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Send Broadcast
                        if(tmpPlaylist != null) {
                            Intent playlistExpandedIntent = new Intent();
                            playlistExpandedIntent.setAction("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers read the expanded
                            // playlist.
                            Audio85718_PlaylistManager.currentPlaylist = tmpPlaylist;
                            playlistExpandedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", tmpPlaylist.getId());
                            sendBroadcast(playlistExpandedIntent);
                        }
                        // Save after expanding
                        if(saveAfterExpanding) {
                            // Happens after PLAYLIST_EXPANDED is sent, so the status passes from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(tmpPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, origPlaylistId);
                    }
                } else {
                    // No current playlist means no id is known, so neither id nor filename is
                    // attached.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist replaces this SAVING with ERROR_SAVING when there is no playlist or
                // no usable filename.
                setStatus(PlaylistStatus.SAVING);
                // Get data for saving playlist
                Playlist tmpPlaylist = Audio85718_PlaylistManager.currentPlaylist;
                String filename = p_intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // Writes whatever the static field holds at this moment, whether it came from a
                // LOAD, an EXPAND or setCurrentPlaylist.
                savePlaylist(tmpPlaylist, filename);
            } else if ("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent p_intent, int p_flags, int p_startId) {
        // Called on the main thread for every start request, before super hands the intent to the
        // worker queue, so a CANCEL takes effect while another request is still running.
        boolean ok = p_intent != null;
        if(ok) {
            final String action = p_intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85718.PlaylistManager.action.CANCEL".equals(action)) {
                // The flag covers requests that have not yet built a store or expander; the calls
                // below stop any that already exist.
                cancelled = true;
                if(playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if(expander != null){
                    expander.cancel();
                }
                // Stops the service now, so intents still queued behind this one are dropped.
                stopSelf();
            }
        }
        // super still queues CANCEL intents, and onHandleIntent ignores them.
        return super.onStartCommand(p_intent, p_flags, p_startId); // return [START_STICKY|START_NOT_STICKY|START_REDELIVER_INTENT]
    }

    /**
     * Called by the system to notify a Service that it is no longer used and is being removed.
     * Cancels a running load and a running expansion.
     */
    @Override
    public void onDestroy() {
        // A store is left alone while the status is SAVING so that a write in progress is not
        // marked cancelled; otherwise running or pending loads are cancelled.
        if(status != PlaylistStatus.SAVING
                && playlistStore != null
                && (playlistStore.isRunning() || playlistStore.isPending())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if(expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();        // Cleanup service before destruction
    }
}
