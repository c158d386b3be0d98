/*
 * Loads, expands and saves a playlist on the IntentService worker thread, reports each outcome as
 * a broadcast, and writes every phase as a status name into a private SharedPreferences file,
 * which the static query methods read back. LOAD reads a file through PlaylistStorage and keeps
 * the result in the static loadedPlaylist only when it is young enough. EXPAND rebuilds that
 * static playlist from four string-array resources through PlaylistExpander and replaces it. SAVE
 * writes it out, so EXPAND and SAVE need an earlier LOAD or setLoadedPlaylist call. CANCEL is
 * acted on in onStartCommand, on the main thread, by raising a flag and cancelling whichever task
 * object is current.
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

public class Audio85679_PlaylistManager extends IntentService {
    /**
     * Static, so it survives between service instances; EXPAND and SAVE read it, and
     * getLoadedPlaylist and setLoadedPlaylist expose it to callers.
     */
    private static Playlist loadedPlaylist = null;   // most recently loaded/expanded playlist
    /**
     * In-memory mirror of the last status written by setStatus; broadcastError copies it into the
     * STATUS extra and onDestroy checks it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The storage and expander fields hold the task now in use, written on the worker thread and
     * read by onStartCommand and onDestroy on the main thread, hence volatile.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so it stays true for the rest
     * of this service instance.
     */
    private volatile boolean cancelled;


    public Audio85679_PlaylistManager() {
        super("Audio85679_PlaylistManager");
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Returns the playlist only when the load neither failed nor was cancelled and its age is
     * within maxage; otherwise it returns null with the reason left in status. Example: maxage
     * 86,400,000 and a file stamped 25 hours ago gives age 90,000,000, so STALE and null.
     */
    private Playlist loadPlaylist(String filename, long maxage) {
        Playlist pl = null;

        storage = new PlaylistStorage();
        if (storage != null) {
            try {
                // The clock is read before loading, so the age is measured from the start of the
                // load.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long age = now - storage.timestamp;
                    // A maxage of zero or less turns off the age check; a negative age, from a
                    // timestamp in the future, counts as stale.
                    if (maxage <= 0 || (age >= 0 && age <= maxage)) {
                        pl = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * Reads the persisted status rather than the field, so it works from any ContextWrapper
     * without the service instance; the stored text must be a PlaylistStatus name, as setStatus
     * writes it.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences("com.braladex.fullholybibleniv.Audio85679.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Lets a caller supply the playlist that EXPAND and SAVE use without running LOAD.
     */
    static void setLoadedPlaylist(Playlist pl) {
        loadedPlaylist = pl;
    }

    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING; otherwise a
     * fresh PlaylistStorage wraps the playlist and writes it.
     */
    private void savePlaylist(Playlist pl, String filename) {
        if (pl != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(pl);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent br = new Intent();
                    br.setAction("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    br.addCategory(Intent.CATEGORY_DEFAULT);
                    br.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(br);
                    // Returning here keeps a successful save from falling through to the error
                    // tail below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached on invalid arguments or an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field and the preference together; commit writes synchronously, so a receiver of
     * the broadcast that follows sees the new status through getStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.braladex.fullholybibleniv.Audio85679.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Uses the status field, so each caller sets the status first; null filename or id extras are
     * left out.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent br = new Intent();
        br.setAction("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.broadcast.ERROR");
        br.addCategory(Intent.CATEGORY_DEFAULT);
        br.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            br.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
        if (playlist_id != null)
            br.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
        sendBroadcast(br);
    }

    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * These helpers compare against the persisted status; EXPANDING counts as both loading and
     * saving.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override public void onCreate() {
        super.onCreate();
    }

    /**
     * A pending or running storage task is marked cancelled unless a save is in progress; a
     * pending or running expander is cancelled as well.
     */
    @Override public void onDestroy() {
        if (status != PlaylistStatus.SAVING && storage != null &&
                (storage.isPending() || storage.isRunning())
                )
            storage.state = TaskState.CANCELLED;
        if (expander != null &&
                (expander.isPending() || expander.isRunning())
                )
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Handles the LOAD, EXPAND and SAVE actions on the worker thread.
     */
    @Override protected void onHandleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the
                // product fits in an int before it widens to long.
                final long max_age_millisecs = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24 * 60 * 60 * 1000);
                // Null or empty filename fails at once; a null filename is left out of the error
                // broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    final Playlist pl = loadPlaylist(filename, max_age_millisecs);
                    // A cancellation flag from any of the three sources turns the result into
                    // CANCELLED_LOADING, even if a playlist came back.
                    if (cancelled ||
                            storage != null && storage.isCancelled() ||
                            expander != null && expander.isCancelled()
                            ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {
                        // A null result here covers STALE, NOT_FOUND and ERROR_LOADING; the
                        // NOT_LOADED broadcast carries that status so receivers can tell them
                        // apart.
                        if (pl != null) {
                            if (pl != null) {
                                final Intent br = new Intent();
                                br.setAction("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                br.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is updated before sendBroadcast, so a
                                // receiver calling getLoadedPlaylist gets the new one.
                                loadedPlaylist = pl;
                                br.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(br);
                            }
                        } else {
                            final Intent br = new Intent();
                            br.setAction("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            br.addCategory(Intent.CATEGORY_DEFAULT);
                            br.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
                            br.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(br);
                        }
                    }
                }
            } else if ("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = loadedPlaylist;
                Playlist expanded_pl = null;
                if (playlist != null) {
                    final String id = playlist.getId();
                    // The four resource ids default to 0, which getStringArray cannot resolve, so
                    // the caller must supply all of them.
                    final int files_resid = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titles_resid = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptions_resid = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int track_types_resid = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                    // An empty filename forces save_after false; a null filename does not, and
                    // savePlaylist then rejects it with ERROR_SAVING.
                    final boolean save_after = "".equals(filename) ? false :
                            intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Checked before expansion starts; the early return leaves the status at
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist != null ? playlist.getId() : null);
                        return;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building, so a CANCEL arriving during
                            // build can reach it.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(files_resid);
                                String[] titles = res.getStringArray(titles_resid);
                                String[] descriptions = res.getStringArray(descriptions_resid);
                                String[] track_types = res.getStringArray(track_types_resid);
                                // Copies author, summary, owner and items from the loaded playlist
                                // and adds the four track arrays.
                                expanded_pl = expander.setAuthor(playlist.getAuthor())
                                        .setSummary(playlist.getSummary())
                                        .setOwnerClass(playlist.getOwner())
                                        .setItems(playlist.getItems())
                                        .setTracks(files, titles, descriptions, track_types)
                                        .build();
                            }
                        }
                    }
                    // Cancellation during build wins even when build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expanded_pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded_pl != null) {
                            final Intent br = new Intent();
                            br.setAction("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            br.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the static one before receivers are
                            // told.
                            loadedPlaylist = expanded_pl;
                            br.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", expanded_pl.getId());
                            sendBroadcast(br);
                        }
                        // Saving after expansion moves the status from EXPANDED to SAVING and then
                        // to SAVED or ERROR_SAVING.
                        if (save_after) {
                            savePlaylist(expanded_pl, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else {
                    // No loaded playlist: the error broadcast carries no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again only if its arguments are valid.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist,
                        intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME"));
            } else if ("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.action.CANCEL".equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued, so CANCEL acts at once
     * instead of waiting behind queued work; the super call still queues it, and onHandleIntent
     * then ignores it.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85679.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (storage != null)
                    storage.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
