/*
 * Carries out LOAD, EXPAND and SAVE requests for one playlist on the IntentService worker thread,
 * one intent at a time, and announces each result with a broadcast. All three work on the static
 * currentPlaylist: a successful LOAD or EXPAND replaces it, EXPAND combines it with four
 * string-array resources, and SAVE persists it through PlaylistStorage. setStatus is the single
 * place a status changes, updating both the field and an entry in this class's private preferences
 * file, which the static readStatus helpers query from any component. A CANCEL intent is handled
 * in onStartCommand on the main thread, which flags the active storage or expander task while the
 * worker is still running.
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

public class Audio85706_PlaylistManager extends IntentService {
    /**
     * Static, so every instance of this class shares it and it survives the service being
     * destroyed; LOAD and EXPAND overwrite it on success, and EXPAND and SAVE take it as input.
     */
    private static Playlist currentPlaylist;
    /**
     * Storage task of the most recent load or save; held as a field so main-thread callbacks
     * (onStartCommand, onDestroy) can set it to CANCELLED while the worker uses it.
     */
    private volatile PlaylistStorage playlistFile;
    /**
     * Builder of the most recent EXPAND, kept for the same cross-thread cancel; it is not cleared
     * afterwards, so its cancelled state also makes later LOAD requests in this instance report
     * cancellation.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Nothing inside an instance sets it back to false, so once a CANCEL arrives each later LOAD
     * or EXPAND handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;         // true to cancel current file I/O operation and prevent starting of new file expand task
    /**
     * Mirrors the last value passed to setStatus; broadcastError and onDestroy read this copy,
     * other components read the persisted one via readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio85706_PlaylistManager() {

        // IntentService gives its worker thread this name.
        super("Audio85706_PlaylistManager");
    }


    /**
     * Available without a service instance; null until a LOAD or EXPAND succeeds or
     * setCurrentPlaylist supplies one.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the stored playlist only if the load did not fail or get cancelled and the stored
     * timestamp is no more than max_age_millisecs older than the load start; otherwise null, with
     * status STALE, ERROR_LOADING or NOT_FOUND, or left at LOADING after a cancel without failure
     * so onHandleIntent can report CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist playlist = null;
        long now;
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            try {
                // Read before load so a slow read does not add to the measured age.
                now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age = now - playlistFile.timestamp;
                    // Zero or less switches the age check off; a negative age, meaning a timestamp
                    // later than now, is stale as well. Using the default 86400000 and a timestamp
                    // 100000000 ms old, 100000000 > 86400000, so STALE is set and null returned.
                    if (max_age_millisecs > 0 && (age < 0
                            || age > max_age_millisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // The FileNotFoundException catch must come before the IOException catch, since it
                // is a subclass and Java does not compile a subclass catch after its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);    // File that stores the playlist does not exist
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Answers UNKNOWN if no status was ever stored. Because it reads the preferences file, not a
     * running service, it returns the last value written by any instance even after the service is
     * gone; setStatus only ever stores status.name(), which valueOf converts back.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences;
        sharedPreferences = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85706.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            return PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Gives another component a way to set the playlist that the next EXPAND or SAVE works on.
     */
    static void setCurrentPlaylist(Playlist playlist) {

        currentPlaylist = playlist;
    }


    /**
     * Null playlist, null or empty filename, and a failed write all reach the ERROR_SAVING status
     * and error broadcast at the end.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set ahead of the write so onDestroy does not cancel this task and
            // isSavingOrExpanding is true during it.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Construct new Intent to broadcast message with result of the playlist save operation.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // Leaves before the error path so success is reported once.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the storage task is left alone, so a write can finish; a
        // storage task doing a load is cancelled, and a running or pending expander is cancelled
        // in every case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The field changes first because broadcastError reads it; commit persists synchronously, so
     * readStatus immediately afterwards returns the new value.
     */
    private void setStatus(PlaylistStatus status) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor sharedPreferencesEditor;
        this.status = status;
        sharedPreferences = getSharedPreferences("com.braladex.fullholybibleniv.Audio85706.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferencesEditor = sharedPreferences.edit();
            if (sharedPreferencesEditor != null) {
                sharedPreferencesEditor.putString("STATUS", status.name());
                sharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the field, so every caller sets the failure status right
     * before this call; FILENAME and PLAYLIST_ID are only attached when non-null.
     */
    private void broadcastError(String filename, String playlistPath) {
        // Construct new Intent to broadcast message that a playlist operation failed or was cancelled.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
        if (playlistPath != null) broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistPath);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Together with the two checks below, works from the persisted status, so callers need no
     * binding to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }



    /**
     * Invoked on the worker thread for each queued intent in turn. An action sets a working
     * status, then a result status with a matching broadcast; an EXPAND that succeeds with
     * autosave also runs a save that sends its own broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // 86400000 ms, 24 hours, applies when the extra is absent; a value of zero or less
                // disables the age check.
                long max_age_millisecs = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, max_age_millisecs);
                    // The cancel test comes before the result test, so a CANCEL after storage has
                    // already produced a playlist still yields CANCELLED_LOADING and leaves
                    // currentPlaylist unchanged.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            // Construct new Intent to broadcast message with results of the playlist load operation.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so a receiver that calls getCurrentPlaylist sees
                            // this playlist; loadPlaylist has already set FRESH.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Construct new Intent to broadcast message that the playlist load operation failed.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist.
                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Storage is not touched when the filename is null or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Taken from the static currentPlaylist rather than from the intent, so a prior
                // LOAD or setCurrentPlaylist has to have provided it.
                Playlist playlistFromIntent = currentPlaylist;
                if(playlistFromIntent != null) {
                    String playlistPath = playlistFromIntent.getId();
                    // All four extras must be ids of string-array resources; their default 0 is
                    // not one.
                    int resIdFiles = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
                    int resIdTitles = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int resIdDescriptions = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int resIdTrackTypes = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filenameToStoreExpandedPlaylist = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                    // When FILENAME is absent it is null, and !"".equals(null) is true, so
                    // autosave may be enabled; savePlaylist then refuses the null name with
                    // ERROR_SAVING.
                    boolean autosaveExpandedPlaylist = !"".equals(filenameToStoreExpandedPlaylist)
                            && intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL already received stops the request before an expander is made.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistFromIntent.getId());
                        return;
                    } else
                        if (playlistFromIntent != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                playlistExpander = new PlaylistExpander(playlistFromIntent.getId(), playlistFromIntent.getName());
                                if (playlistExpander != null) {
                                    String[] filesArray = resources.getStringArray(resIdFiles);
                                    String[] titlesArray = resources.getStringArray(resIdTitles);
                                    String[] descriptionsArray = resources.getStringArray(resIdDescriptions);
                                    String[] trackTypesArray = resources.getStringArray(resIdTrackTypes);
                                    // Author, summary, owner and items come from the current
                                    // playlist; track data comes from the four resource arrays.
                                    playlist = playlistExpander.setAuthor(playlistFromIntent.getAuthor())
                                            .setSummary(playlistFromIntent.getSummary())
                                            .setOwnerClass(playlistFromIntent.getOwner())
                                            .setItems(playlistFromIntent.getItems())
                                            .setTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                            .build();
                                }
                            }
                        }
                    // Checked once build returns, since onStartCommand may cancel the expander on
                    // the main thread during the build; cancellation then overrides any playlist
                    // returned.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistPath);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Construct new Intent to broadcast message with results of the playlist expand operation.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before sending so receivers using getCurrentPlaylist get the
                            // expanded playlist; only its id travels in the broadcast.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Happens after the EXPANDED broadcast, so listeners receive
                        // PLAYLIST_EXPANDED and then either PLAYLIST_SAVED or an ERROR with
                        // ERROR_SAVING.
                        if (autosaveExpandedPlaylist) savePlaylist(playlist, filenameToStoreExpandedPlaylist);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistPath);
                    }
                } else {
                    // No current playlist exists, so the error has no filename or id to attach.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filenameToStoreExpandedPlaylist = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                // Saves the current static playlist; a null one makes savePlaylist report
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filenameToStoreExpandedPlaylist);
            } else if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Called on the main thread for every incoming intent, even while the worker is inside
     * onHandleIntent, so CANCEL acts immediately instead of waiting its turn; the volatile fields
     * make the flags visible to the worker. stopSelf brings the service to onDestroy, and super
     * still queues the intent for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.braladex.fullholybibleniv.Audio85706.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
                if (playlistExpander != null) playlistExpander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
