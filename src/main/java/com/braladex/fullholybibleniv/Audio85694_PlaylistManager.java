/*
 * Handles playlist jobs in a queue, one at a time on an IntentService worker thread. A LOAD reads
 * a saved playlist and rejects it if it is too old, an EXPAND builds a full playlist from the
 * current one plus string-array resources, and a SAVE writes the current playlist. The result of a
 * LOAD or EXPAND is kept in the static currentPlaylist for later intents and other components.
 * Each outcome is written through setStatus into a private SharedPreferences entry and also sent
 * as a broadcast. CANCEL works from onStartCommand by flagging the running store and expander.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85694_PlaylistManager extends IntentService {

    /**
     * Replaced on every load and save. The field lets onStartCommand and onDestroy reach the store
     * that is currently in use.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Only onStartCommand sets this, on CANCEL. The worker reads it after loading and before
     * expanding.
     */
    private volatile boolean cancelled;
    /**
     * Last status set. Error and NOT_LOADED broadcasts copy it, so setStatus must come before
     * them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static and shared across instances. It holds the playlist that EXPAND and SAVE act on.
     */
    private static Playlist currentPlaylist;

    public Audio85694_PlaylistManager() {
        super("Audio85694_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Result is null unless the load is neither cancelled nor failed and the file's timestamp is
     * within maxAgeMilliSecs. The status left behind (FRESH, STALE, NOT_FOUND, ERROR_LOADING, or
     * LOADING after a cancel) explains a null result.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliSecs) {
        Playlist playlist = null;
        long lastModified = 0;
        long fileAge;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                long currentTime = System.currentTimeMillis();
                playlistStore.load(this, playlistFileName);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    lastModified = playlistStore.timestamp;
                    fileAge = currentTime - lastModified;
                    // Example: with maxAge 3600000 (one hour), a file saved 1800000 ms ago is
                    // FRESH and one saved 7200000 ms ago is STALE. Any future timestamp counts as
                    // stale, and maxAge 0 turns the check off.
                    if (maxAgeMilliSecs > 0 && (fileAge < 0 || fileAge > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()) {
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
     * Static, so it can be called without the service running. It reads the key setStatus commits
     * and returns UNKNOWN if none exists yet.
     */
    static PlaylistStatus readStatus(ContextWrapper callingContextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sPrefs = callingContextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85694.PlaylistManager", MODE_PRIVATE);
        if (sPrefs != null) {
            if (sPrefs.contains("STATUS")) {
                // A stored string that does not match a constant name makes valueOf throw
                // IllegalArgumentException.
                status = PlaylistStatus.valueOf(sPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio85694_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Invalid input (null playlist, null or empty name) gives ERROR_SAVING with an error
     * broadcast. Otherwise the result is SAVED with PLAYLIST_SAVED, or ERROR_SAVING when save
     * throws.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, playlistFileName);
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", playlistFileName);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(playlistFileName, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(playlistFileName, null);
        }
    }

    /**
     * Updates the field and commits synchronously, so pollers using readStatus see each step in
     * order.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sPrefs = getSharedPreferences("com.braladex.fullholybibleniv.Audio85694.PlaylistManager", MODE_PRIVATE);
        if (sPrefs != null) {
            SharedPreferences.Editor sPrefsEditor = sPrefs.edit();
            if (sPrefsEditor != null) {
                sPrefsEditor.putString("STATUS", newStatus.name());
                sPrefsEditor.commit();
            }
        }
    }

    /**
     * Sends the status field plus whichever of the file name and playlist id are non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
        }
        if (id != null) {
            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", id);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Each helper makes one synchronous prefs read and compares it with one or two statuses.
     */
    static boolean isExpanding(ContextWrapper callingContextWrapper) {
        return readStatus(callingContextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper callingContextWrapper) {
        PlaylistStatus status = readStatus(callingContextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper callingContextWrapper) {
        PlaylistStatus status = readStatus(callingContextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store is not cancelled while SAVING. In other states, a pending or running store and
        // expander are flagged as cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.action.LOAD".equals(action)) {
                // Committed first, so isLoadingOrExpanding is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String playlistFileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long maxAgeMilliSecs = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (playlistFileName != null && !"".equals(playlistFileName)) {
                    Playlist playlist = loadPlaylist(playlistFileName, maxAgeMilliSecs);
                    // Any cancel signal counts: the service flag, the store's state, or an
                    // expander left from an earlier EXPAND.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the current one before receivers are
                            // told.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", playlistFileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Sent when loadPlaylist returned null without a cancel, with the reason
                        // in STATUS.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", playlistFileName);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist partialPlaylist = currentPlaylist;
                Playlist fullPlaylist = null;
                boolean saveAfterExpand = false;
                String playlistID = null;
                if (partialPlaylist != null) {
                    playlistID = partialPlaylist.getId();
                    // Each array ID defaults to 0 when absent, and getStringArray then throws
                    // Resources.NotFoundException.
                    int filesResID = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String playlistFileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                    // Only an exactly empty name blocks reading SAVE_AFTER_EXPANDING. A null name
                    // still lets it be read, and the save then fails in savePlaylist.
                    if (!"".equals(playlistFileName)) {
                        saveAfterExpand = intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // A cancel seen before building returns at once after reporting. So the check
                    // after the build only runs when no cancel was seen at this point.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, partialPlaylist.getId());
                        return;
                    } else if (partialPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new PlaylistExpander(partialPlaylist.getId(), partialPlaylist.getName());
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResID);
                                String[] titles = res.getStringArray(titlesResID);
                                String[] descriptions = res.getStringArray(descriptionsResID);
                                String[] trackTypes = res.getStringArray(trackTypesResID);
                                // Builds the full playlist from the partial one's fields and items
                                // plus the tracks named in the four resource arrays.
                                fullPlaylist = playlistExpander
                                        .setAuthor(partialPlaylist.getAuthor())
                                        .setSummary(partialPlaylist.getSummary())
                                        .setOwnerClass(partialPlaylist.getOwner())
                                        .setItems(partialPlaylist.getItems())
                                        .setTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Example: if the expander was not cancelled and build returned a playlist,
                    // the status is EXPANDED. If build returned null, it is ERROR_EXPANDING. A
                    // cancel during the build makes isCancelled true, giving CANCELLED_EXPANDING.
                    if (playlistExpander == null || !playlistExpander.isCancelled()) {
                        if (fullPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (fullPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the partial one before the
                                // broadcast goes out.
                                currentPlaylist = fullPlaylist;
                                broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", fullPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            if (saveAfterExpand) {
                                // Saving starts only after the EXPANDED broadcast, so EXPANDED is
                                // followed by SAVING and then SAVED or ERROR_SAVING.
                                savePlaylist(fullPlaylist, playlistFileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // Reached when there is no current playlist to expand.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set here and again inside savePlaylist. An invalid playlist or name
                // then turns it into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String playlistFileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, playlistFileName);
            } else if ("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.action.CANCEL".equals(action)) {
                // Requests manager to stop what it is doing
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.braladex.fullholybibleniv.Audio85694.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                // Flags are set before stopSelf, so a job still running on the worker sees the
                // cancel when it next checks.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
