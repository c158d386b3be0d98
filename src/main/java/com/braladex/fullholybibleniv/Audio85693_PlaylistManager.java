/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread. The
 * intent action picks the job, and each outcome is reported as a broadcast. Every status change
 * goes through setStatus, which copies the status into a private SharedPreferences file, so other
 * components can poll it through readStatus and the isX helpers. The loaded or expanded playlist
 * lives in the static currentPlaylist, so EXPAND and SAVE need an earlier LOAD, EXPAND or
 * setCurrentPlaylist to have filled it. CANCEL is caught in onStartCommand on the main thread and
 * sets flags that the worker checks after each step.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85693_PlaylistManager extends IntentService {

    /**
     * A new store is created for every load and save. It is kept in a field so that onStartCommand
     * and onDestroy, on the main thread, can mark the running one CANCELLED.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set to true only by a CANCEL intent in onStartCommand. The LOAD and EXPAND branches read it
     * after their work.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value passed to setStatus. broadcastError and the NOT_LOADED
     * broadcast read it, so they must run after the setStatus call for their outcome.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance of the service and stays set after the service is
     * destroyed, for as long as the process lives.
     */
    private static Playlist currentPlaylist;

    public Audio85693_PlaylistManager() {
        super("Audio85693_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the store is neither cancelled nor failed and the file is
     * young enough. Otherwise it returns null and sets NOT_FOUND, STALE or ERROR_LOADING. On a
     * cancel it sets nothing and leaves LOADING for the caller to replace.
     */
    private Playlist loadPlaylist(String playlistFileName, long maxAgeMilliSecs) {
        Playlist playlist = null;
        long lastModified = 0;
        long fileAge;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // The clock is read before load, so the age is measured from when loading began
                // and not from when it finished.
                long currentTime = System.currentTimeMillis();
                playlistStore.load(this, playlistFileName);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    lastModified = playlistStore.timestamp;
                    fileAge = currentTime - lastModified;
                    // Example: maxAge 86400000 and a timestamp 90000000 ms before now give fileAge
                    // 90000000 > 86400000, so STALE and null. A timestamp in the future (negative
                    // age) is also stale. A maxAge of 0 or less turns the check off.
                    if (maxAgeMilliSecs > 0 && (fileAge < 0 || fileAge > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // If getPlaylist returns null, status still becomes FRESH, and the caller
                        // sends PLAYLIST_NOT_LOADED carrying FRESH.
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
     * Uses the caller's context but the same prefs file name and key that setStatus writes.
     * Returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper callingContextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sPrefs = callingContextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85693.PlaylistManager", MODE_PRIVATE);
        if (sPrefs != null) {
            if (sPrefs.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored string is not the name of
                // a PlaylistStatus constant.
                status = PlaylistStatus.valueOf(sPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio85693_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty file name. Otherwise it sets ERROR_SAVING and
     * sends an error broadcast, which omits the FILENAME extra when the name is null.
     */
    private void savePlaylist(Playlist playlist, String playlistFileName) {
        if (playlist != null && playlistFileName != null && !"".equals(playlistFileName)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, playlistFileName);
                    // SAVED is committed before PLAYLIST_SAVED is sent, so a receiver that polls
                    // readStatus sees SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * commit() writes to disk synchronously, so a readStatus call from any component after this
     * returns sees the new value. The blocking write happens on the worker thread, except in
     * onStartCommand paths, which never call this.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences sPrefs = getSharedPreferences("com.braladex.fullholybibleniv.Audio85693.PlaylistManager", MODE_PRIVATE);
        if (sPrefs != null) {
            SharedPreferences.Editor sPrefsEditor = sPrefs.edit();
            if (sPrefsEditor != null) {
                sPrefsEditor.putString("STATUS", newStatus.name());
                sPrefsEditor.commit();
            }
        }
    }

    /**
     * STATUS is always added from the status field. FILENAME and PLAYLIST_ID are added only when
     * they are non-null, so receivers must handle them being absent.
     */
    private void broadcastError(String filename, String id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.broadcast.ERROR");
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
     * These query the persisted status, so they work from any component with a context, even when
     * the service is not running. They report whatever was last committed.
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
        // While SAVING, the store is left alone. In any other state, a pending or running store is
        // marked CANCELLED by writing its state field directly.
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

    /**
     * Intents arrive one at a time on the worker thread. A CANCEL reaching this method has already
     * done its work in onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is committed before the file is read, so pollers see it for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                String playlistFileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // defaults to one day
                long maxAgeMilliSecs = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (playlistFileName != null && !"".equals(playlistFileName)) {
                    Playlist playlist = loadPlaylist(playlistFileName, maxAgeMilliSecs);
                    // Checks the flag set by onStartCommand and the store's own cancel state. The
                    // expander here can only be one left over from an earlier EXPAND.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFileName, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast, so receivers calling
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", playlistFileName);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The STATUS extra carries whatever loadPlaylist set: NOT_FOUND, STALE,
                        // ERROR_LOADING or FRESH.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", playlistFileName);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFileName, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the playlist already held in currentPlaylist, so a LOAD must
                // normally have succeeded first.
                Playlist partialPlaylist = currentPlaylist;
                Playlist fullPlaylist = null;
                boolean saveAfterExpand = false;
                String playlistID = null;
                if (partialPlaylist != null) {
                    playlistID = partialPlaylist.getId();
                    // A missing extra gives 0, which getStringArray rejects with
                    // Resources.NotFoundException, so callers must pass all four array IDs.
                    int filesResID = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String playlistFileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                    // A null file name passes this test, so saving can be requested with no name,
                    // and savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(playlistFileName)) {
                        saveAfterExpand = intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // This snapshot lets the later check tell a cancel before the build, which is
                    // reported here, apart from a cancel during the build, which is reported after
                    // it.
                    boolean cancelledBeforeExpand = cancelled;
                    if (cancelledBeforeExpand) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, partialPlaylist.getId());
                    } else if (partialPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            playlistExpander = new PlaylistExpander(partialPlaylist.getId(), partialPlaylist.getName());
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(filesResID);
                                String[] titles = res.getStringArray(titlesResID);
                                String[] descriptions = res.getStringArray(descriptionsResID);
                                String[] trackTypes = res.getStringArray(trackTypesResID);
                                // The builder copies the id, name, author, summary, owner and
                                // items from the partial playlist, then adds tracks from the four
                                // resource arrays.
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

                    // Outcomes: if the build gives a non-null result, the status is EXPANDED. A
                    // null result gives ERROR_EXPANDING. An expander cancelled during the build
                    // gives CANCELLED_EXPANDING. A cancel before the build was already reported,
                    // so none of these branches run.
                    if (!cancelledBeforeExpand && (playlistExpander == null || !playlistExpander.isCancelled())) {
                        if (fullPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (fullPlaylist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The partial playlist is replaced by the full one before the
                                // broadcast, so receivers see the expanded version.
                                currentPlaylist = fullPlaylist;
                                broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", fullPlaylist.getId());
                                sendBroadcast(broadcastIntent);
                            }
                            if (saveAfterExpand) {
                                // Runs after the EXPANDED broadcast. The status then moves to
                                // SAVING and then SAVED or ERROR_SAVING, each with its own
                                // broadcast.
                                savePlaylist(fullPlaylist, playlistFileName);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    } else if (!cancelledBeforeExpand) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    // No current playlist: the error broadcast carries only the STATUS extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String playlistFileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // Saves whatever currentPlaylist holds at this point. A null playlist leads to
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, playlistFileName);
            } else if ("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.action.CANCEL".equals(action)) {
                // Requests manager to stop what it is doing
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.braladex.fullholybibleniv.Audio85693.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stopping leads to onDestroy, which again cancels a store or expander that is
                // still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
