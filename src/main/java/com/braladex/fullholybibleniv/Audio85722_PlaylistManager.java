/*
 * Runs load, expand and save requests for playlists one at a time on the IntentService worker
 * thread and broadcasts each outcome. A LOAD reads a file through PlaylistStorage and keeps its
 * playlist only if the stored timestamp is within the requested age. An EXPAND rebuilds the static
 * current playlist with tracks from four string-array resources and can save the result. A SAVE
 * writes the current playlist to a named file. setStatus keeps every status change in a volatile
 * field and in private shared preferences, and the static helpers read the latter. A CANCEL intent
 * is handled in onStartCommand on the main thread, where it flags the store or expander in use.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio85722_PlaylistManager extends IntentService {
    /**
     * Actions, broadcasts and the preferences file are keyed by a prefix specific to this class.
     * Unmatched action strings are ignored by onHandleIntent.
     */
    private static final String ACTION_PREFIX =
            "com.braladex.fullholybibleniv.Audio85722.PlaylistManager";
    private static final String EXTRA_PREFIX =
            "com.braladex.fullholybibleniv.PlaylistManager";
    private static final String BROADCAST_PREFIX =
            "com.braladex.fullholybibleniv.Audio85722.PlaylistManager";
    private static final String PREFS =
            "com.braladex.fullholybibleniv.Audio85722.PlaylistManager";

    private static final String ACTION_LOAD =
            ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND =
            ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE =
            ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL =
            ACTION_PREFIX + ".action.CANCEL";

    // Broadcast Actions
    private static final String ACTION_PLAYLIST_LOADED =
            BROADCAST_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            BROADCAST_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED =
            BROADCAST_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            BROADCAST_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR =
            BROADCAST_PREFIX + ".broadcast.ERROR";

    /**
     * Names of the extras read from incoming intents and placed into outgoing broadcasts.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILENAME =
            EXTRA_PREFIX + ".extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_PREFIX + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            EXTRA_PREFIX + ".extra.STATUS";

    /**
     * Static, so it is shared across instances of this class. It is overwritten only by a
     * successful LOAD or EXPAND, or by setCurrentPlaylist. EXPAND and SAVE read it, and both fail
     * when it is null.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The main thread, through onStartCommand and onDestroy, and the worker thread, through
     * onHandleIntent, touch these fields, so volatile makes each write visible to the other
     * thread.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and no code here resets it. After that, each LOAD or EXPAND
     * on this instance reports a cancel.
     */
    private volatile boolean cancelled;

    public Audio85722_PlaylistManager() {
        super("Audio85722_PlaylistManager");
    }

    /**
     * Yields a playlist only for a successful, fresh-enough read. Otherwise it returns null with
     * status set to STALE, NOT_FOUND or ERROR_LOADING. A cancelled read that has not failed leaves
     * status at LOADING for the caller to replace.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist result = null;
        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Taken before reading, so the measured age includes none of the load time.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // In either case no age check is made, and the status changes only when the read
                // failed.
                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    // Playlist data was not read successfully
                    if (playlistStore.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    long elapsed_millisecs = now - playlistStore.timestamp;
                    // Zero or a negative max age disables the age check. A stored timestamp later
                    // than now gives a negative elapsed time and is STALE. Example: a 30 h old
                    // file has elapsed 108,000,000 ms, which exceeds the default 86,400,000 ms, so
                    // it is STALE and null is returned.
                    if ((max_age_millisecs <= 0) ||
                            ((elapsed_millisecs >= 0) && (elapsed_millisecs <= max_age_millisecs))) {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so it has to be caught first to report
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * On success it sets SAVED and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a
     * missing or empty name, or an IOException all give ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist rPlaylist, String rFilename) {
        boolean success = false;
        // When this guard fails, success remains false and no write is attempted.
        if ((rPlaylist != null) && (rFilename != null) && !"".equals(rFilename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(rPlaylist);
            if (playlistStore == null) return;
            try {
                playlistStore.save(this, rFilename);
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        if (success) {
            setStatus(PlaylistStatus.SAVED);
            Intent notifyIntent = new Intent();
            notifyIntent.setAction(ACTION_PLAYLIST_SAVED);
            notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notifyIntent.putExtra(EXTRA_FILENAME, rFilename);
            sendBroadcast(notifyIntent);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(rFilename, null);
        }
    }

    /**
     * Updates the in-memory status used by broadcastError and onDestroy, then persists it for
     * getStoredStatus. commit is synchronous, so the new value is visible as soon as this returns.
     */
    private void setStatus(PlaylistStatus rStatus) {
        status = rStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (prefsEditor == null) return;
        prefsEditor.putString("STATUS", rStatus.name());
        prefsEditor.commit();
    }

    /**
     * The broadcast carries whatever status was last set, so callers set the failure status first.
     * Null filename or id values are omitted from the extras.
     */
    private void broadcastError(String rFilename, String rPlaylistId) {
        Intent notifyIntent = new Intent();
        notifyIntent.setAction(ACTION_ERROR);
        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notifyIntent.putExtra(EXTRA_STATUS, status.name());
        if (rFilename != null) {
            notifyIntent.putExtra(EXTRA_FILENAME, rFilename);
        }
        if (rPlaylistId != null) {
            notifyIntent.putExtra(EXTRA_PLAYLIST_ID, rPlaylistId);
        }
        sendBroadcast(notifyIntent);
    }

    /**
     * Gives UNKNOWN if nothing has been stored. A stored string that is not a PlaylistStatus
     * constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper cw) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PREFS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String status = prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name());
                result = PlaylistStatus.valueOf(status);
            }
        }
        return result;
    }

    /**
     * These helpers query the persisted status, so any component with a ContextWrapper can check
     * progress without holding the service.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return getStoredStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStoredStatus(cw);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStoredStatus(cw);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store is not flagged while status is SAVING, so a write in progress continues. A load
     * store is flagged by setting its state field, while the expander is stopped with cancel.
     */
    @Override
    public void onDestroy() {
        // Cancel running threads in the service
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called by the Android system to start the service for executing
     * a given task
     *
     * @param intent the intent that specifies which task to execute and
     *               where to send the results
     *               or null if the task was killed and rescheduled
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent comes from a restart after the service was killed and is ignored.
        if (intent != null) {
            Playlist playlist = null;
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Load playlist
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 24 * 60 * 60 * 1000 equals 86,400,000 ms.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000); // 24h
                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Checked before the result, so a CANCEL that arrives mid-load discards any
                    // loaded playlist. The expander test also catches a cancel left from an
                    // earlier EXPAND on this instance.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                            if (playlist != null) {
                                Intent notifyIntent = new Intent();
                                notifyIntent.setAction(ACTION_PLAYLIST_LOADED);
                                notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                notifyIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(notifyIntent);
                            }
                    } else {
                        // Covers STALE, NOT_FOUND and ERROR_LOADING, and also FRESH when
                        // getPlaylist gave null.
                        Intent notifyIntent = new Intent();
                        notifyIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Status here is FRESH, STALE, NOT_FOUND or ERROR_LOADING.
                        notifyIntent.putExtra(EXTRA_STATUS, status.name());
                        notifyIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notifyIntent);
                    }
                } else {
                    // Storage is never touched for a null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Persisted before any work, so the helper checks see EXPANDING throughout the
                // build.
                setStatus(PlaylistStatus.EXPANDING);
                // Expand the current playlist with the track arrays from the resources
                Playlist oldPlaylist = currentPlaylist;
                String playlistId = null;
                if (oldPlaylist != null) {
                    playlistId = oldPlaylist.getId();
                    Resources resources = null;
                    String[] srcFiles = null, srcTitles = null, srcDescriptions = null,
                            srcTrackTypes = null;
                    // An absent resource-id extra becomes 0, and getStringArray(0) throws
                    // Resources.NotFoundException, which is not caught here.
                    int srcFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int srcTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int srcDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int srcTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this check. savePlaylist then refuses it and sets
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Returning here skips the outcome branches below, so neither EXPANDED nor
                    // ERROR_EXPANDING is set.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylist.getId());
                        return;
                    } else if (oldPlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Each EXPAND makes a fresh expander, and that instance is the one
                            // that cancel targets.
                            playlistExpander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getName());
                            if (playlistExpander != null) {
                                srcFiles = resources.getStringArray(srcFilesResId);
                                srcTitles = resources.getStringArray(srcTitlesResId);
                                srcDescriptions = resources.getStringArray(srcDescriptionsResId);
                                srcTrackTypes = resources.getStringArray(srcTrackTypesResId);
                                // The result keeps the id, name, author, summary, owner and items
                                // of the current playlist and adds tracks from the four parallel
                                // resource arrays.
                                playlist = playlistExpander
                                        .setAuthor(oldPlaylist.getAuthor())
                                        .setSummary(oldPlaylist.getSummary())
                                        .setOwnerClass(oldPlaylist.getOwner())
                                        .setItems(oldPlaylist.getItems())
                                        .setTracks(srcFiles, srcTitles, srcDescriptions, srcTrackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancel flagged during build overrides any playlist that build produced.
                    if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                            // The new playlist is stored and announced before any save, so an
                            // ERROR_SAVING afterwards does not undo the expansion.
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent notifyIntent = new Intent();
                                notifyIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                notifyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(notifyIntent);
                            }
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }
                    } else {
                        // Reached when build returned null or getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist existed, so no playlist id is sent with the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set before savePlaylist so that the status reads SAVING even when the save input
                // is rejected.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread ahead of queuing, so a CANCEL can flag work already running on the
     * worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Cancel any running load or expansion and stop the service
                cancelled = true;
                // Unlike in onDestroy, the store is flagged here even during a save.
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf ends in onDestroy. The CANCEL intent is still queued by the super call
                // and has no effect in onHandleIntent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
