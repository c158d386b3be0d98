package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * PlaylistManager is an IntentService that offers loading, expanding, and saving
 * Playlists in a background thread (Service).
 */
public class Audio85733_PlaylistManager extends IntentService {

    /**
     * Actions
     */
    public static final String ACTION_LOAD
            = "com.braladex.fullholybibleniv.Audio85733.PlaylistManager.action.LOAD";
    /**
     * Every action string carries this class's own prefix, so intents for this manager never match
     * a sibling manager's actions even though the extras keys below are shared.
     */
    public static final String ACTION_EXPAND
            = "com.braladex.fullholybibleniv.Audio85733.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE
            = "com.braladex.fullholybibleniv.Audio85733.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL
            = "com.braladex.fullholybibleniv.Audio85733.PlaylistManager.action.CANCEL";
    /**
     * Receivers filter on these broadcast actions with the default category, which every outgoing
     * intent here adds.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.braladex.fullholybibleniv" +
            ".Audio85733.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.braladex.fullholybibleniv" +
            ".Audio85733.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.braladex.fullholybibleniv" +
            ".Audio85733.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.braladex.fullholybibleniv" +
            ".Audio85733.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.braladex.fullholybibleniv.Audio85733" +
            ".PlaylistManager.broadcast.ERROR";

    /**
     * Name of the shared preferences in which the status is kept.
     */
    private static final String PREFERENCES_NAME
            = "com.braladex.fullholybibleniv.Audio85733.PlaylistManager";

    /**
     * Playlist Id title (a String)
     */
    public static final String EXTRA_PLAYLIST_ID = "com.braladex.fullholybibleniv" +
            ".PlaylistManager.extra.PLAYLIST_ID";


    /**
     * The key for an extra for a String that indicates the filename of the playlist
     * file to be loaded, or the name of the file under which a playlist will be saved.
     */
    public static final String EXTRA_FILENAME = "com.braladex.fullholybibleniv.PlaylistManager" +
            ".extra.FILENAME";
    /**
     * The key for an extra for a long that indicates the maximum age, in milliseconds, of
     * the playlist file to be loaded.
     */

    public static final String EXTRA_MAX_AGE_MILLISECS = "com.braladex.fullholybibleniv" +
            ".PlaylistManager.extra.MAX_AGE_MILLISECS";


    /**
     * The key for an extra for an int that promises to be the resource id of a
     * {@code string-array} XML resource containing the files of the tracks to be
     * included in this Playlist.
     */
    public static final String EXTRA_FILES_RES_ID = "com.braladex.fullholybibleniv" +
            ".PlaylistManager.extra.FILES_RES_ID";
    /**
     * The key for an extra for an int that promises to be the resource id of a
     * {@code string-array} XML resource containing the human-readable titles of the tracks to
     * be included in this Playlist.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.braladex.fullholybibleniv" +
            ".PlaylistManager.extra.TITLES_RES_ID";
    /**
     * The key for an extra for an int that promises to be the resource id of a
     * {@code string-array} XML resource containing the human-readable description of the tracks
     * to be included in this Playlist.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.braladex.fullholybibleniv" +
            ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * The key for an extra for an int that promises to be the resource id of a
     * {@code string-array} XML resource containing the track types of the tracks
     * to be included in this Playlist.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.braladex.fullholybibleniv" +
            ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The key for an extra for a boolean that indicates whether the expanded playlist created
     * after an action to <em>expand</em> is then automatically saved to disk.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.braladex.fullholybibleniv" +
            ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";


     /**
     * The key of an extra having the PlaylistStatus as its value.
     */
    public static final String EXTRA_STATUS = "com.braladex.fullholybibleniv.PlaylistManager" +
            ".extra.STATUS";

    /**
     * The last status of this PlaylistManager.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * A reference to an instance of a PlaylistExpander while it is doing its work of
     * expanding a playlist.
     */
    private volatile PlaylistExpander expander;
    /**
     * A reference to an instance of a PlaylistStorage while it is doing its work of saving or
     * loading a playlist.
     */
    private volatile PlaylistStorage storage;
    /**
     * A flag set once a cancel action has been received.
     */
    private volatile boolean cancelled;

    /**
     * A Playlist instance populated from a playlist file after being loaded or
     * expanded.
     */

    private static Playlist playlist;


    /**
     * Getter for the {@link Playlist playlist} for this class.
     *
     * @return a playlist
     */
    static Playlist getPlaylist() {
        // The playlist is static, so it outlives any one service instance and is shared by every
        // caller in the process; a later load or expand replaces it.
        return Audio85733_PlaylistManager.playlist;
    }

    /**
     * Sets the playlist of this class.
     *
     * @param playlist a playlist
     */
    static void setPlaylist(final Playlist playlist) {
        Audio85733_PlaylistManager.playlist = playlist;
    }



    /**
     * Creates an {@link Audio85733_PlaylistManager} instance and passes
     * "Audio85733_PlaylistManager" up to the super class for naming.
     */
    public Audio85733_PlaylistManager() {
        // The name given to the superclass names the worker thread on which onHandleIntent runs
        // the queued intents one at a time.
        super("Audio85733_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // A null intent carries no action, so there is nothing to do.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if (Audio85733_PlaylistManager.ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);

            final String filename = intent
                    .getStringExtra(Audio85733_PlaylistManager.EXTRA_FILENAME);
            // Without the extra, the file may be at most one day old: 86400000 ms is 24 × 60 × 60
            // × 1000.
            final long maxAgeMillis = intent
                    .getLongExtra(Audio85733_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                    86400000L);

            // A missing or empty filename fails before any storage is created, and the error
            // broadcast carries no filename extra when it is null.
            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            Playlist tempPlaylist = this.loadPlaylist(filename, maxAgeMillis);
            // Cancellation is checked after the load returns and wins over any result, so a
            // playlist loaded just before a cancel is dropped rather than published.
            if ((Audio85733_PlaylistManager.this.cancelled) ||
                    (Audio85733_PlaylistManager.this.storage != null &&
                    Audio85733_PlaylistManager.this.storage.isCancelled()) ||
                    (Audio85733_PlaylistManager.this.expander != null) &&
                            Audio85733_PlaylistManager.this.expander.isCancelled()) {

                this.setStatus(PlaylistStatus.CANCELLED_LOADING);

                this.broadcastError(filename, null);
            } else if (tempPlaylist != null) {

                // assign and broadcast the results
                if (tempPlaylist != null) {
                    final Intent loadedIntent = new Intent();
                    loadedIntent.setAction(Audio85733_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced before the broadcast is sent, so a receiver
                    // calling getPlaylist sees the new playlist.
                    Audio85733_PlaylistManager.playlist = tempPlaylist;
                    loadedIntent.putExtra(Audio85733_PlaylistManager.EXTRA_FILENAME, filename);
                    Audio85733_PlaylistManager.this.sendBroadcast(loadedIntent);
                }
            } else {
                final Intent noPlaylistIntent = new Intent();
                noPlaylistIntent.setAction(
                        Audio85733_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                noPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The status here is the one loadPlaylist set, such as STALE or NOT_FOUND, so
                // receivers can tell why nothing was loaded.
                noPlaylistIntent.putExtra(Audio85733_PlaylistManager.EXTRA_STATUS,
                        this.status.name());
                noPlaylistIntent.putExtra(Audio85733_PlaylistManager.EXTRA_FILENAME, filename);
                this.sendBroadcast(noPlaylistIntent);
            }
        /* Otherwise, attempts to expand the currently loaded playlist with the new
         * resources located in the "string-array" resources named by the intent.
         */
        } else if (Audio85733_PlaylistManager.ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);

            String expandedPlaylistId = null;

            // Host playlist
            final Playlist hostPlaylist = Audio85733_PlaylistManager.getPlaylist();
            if (hostPlaylist != null) {
                expandedPlaylistId = hostPlaylist.getId();
            } else {

                this.setStatus(PlaylistStatus.ERROR_EXPANDING);

                this.broadcastError(null, expandedPlaylistId);
                return;
            }
            // A missing resource id extra defaults to 0, which is not a valid resource, so
            // getStringArray would throw Resources.NotFoundException on this thread.
            final int tracksId = intent
                    .getIntExtra(Audio85733_PlaylistManager.EXTRA_FILES_RES_ID, 0);

            final int titlesId = intent
                    .getIntExtra(Audio85733_PlaylistManager.EXTRA_TITLES_RES_ID, 0);

            final int descrsId = intent
                    .getIntExtra(Audio85733_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);

            final int typesId = intent
                    .getIntExtra(Audio85733_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);

            final String outputFilename = intent
                    .getStringExtra(Audio85733_PlaylistManager.EXTRA_FILENAME);

            // Saving happens only when asked for and the filename is not empty; a null filename
            // passes this test and is rejected later in savePlaylist.
            final boolean saveAfterExpanding = !"".equals(outputFilename) && intent
                    .getBooleanExtra(Audio85733_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

            final Playlist expandedPlaylist;
            // The flag is set by onStartCommand on the main thread, which can run while this
            // thread is busy; volatile makes the change visible here.
            if (Audio85733_PlaylistManager.this.cancelled) {

                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                this.broadcastError(null, hostPlaylist.getId());
                return;
            } else if (hostPlaylist != null) {
                final Resources res = this.getResources();
                if (res != null) {
                    this.expander = new PlaylistExpander(hostPlaylist.getId()
                            , hostPlaylist.getName());
                    if (this.expander != null) {
                        final String[] tracks = res.getStringArray(tracksId);
                        final String[] titles = res.getStringArray(titlesId);
                        final String[] descrs = res.getStringArray(descrsId);
                        final String[] types = res.getStringArray(typesId);
                        // The expander starts from the host playlist's description, title, tracks
                        // and track states, then appends the resource tracks; the four arrays are
                        // passed as read, so their lengths are not checked here.
                        expandedPlaylist = this.expander.setAuthor(hostPlaylist.getAuthor())
                                .setSummary(hostPlaylist.getSummary())
                                .setOwnerClass(hostPlaylist.getOwner())
                                .setItems(hostPlaylist.getItems())
                                .setTracks(tracks, titles, descrs, types)
                                .build();
                    } else {
                        expandedPlaylist = null;
                    }
                } else {
                    expandedPlaylist = null;
                }
            } else {
                expandedPlaylist = null;
            }
            // A cancelled expander takes precedence over any result.
            if (this.expander == null || !this.expander.isCancelled()) {

                if (expandedPlaylist != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);

                    if (expandedPlaylist != null) {
                        final Intent expandedIntent = new Intent();
                        expandedIntent.setAction(
                                Audio85733_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the static one before the broadcast, as
                        // on load.
                        Audio85733_PlaylistManager.playlist = expandedPlaylist;
                        expandedIntent.putExtra(Audio85733_PlaylistManager.EXTRA_PLAYLIST_ID,
                                expandedPlaylist.getId());
                        this.sendBroadcast(expandedIntent);
                    }

                    // save the expanded Playlist
                    if (saveAfterExpanding) {
                        // Saving runs on this same worker thread after the expanded broadcast, so
                        // the status moves on from EXPANDED to SAVING and then SAVED or
                        // ERROR_SAVING.
                        this.savePlaylist(expandedPlaylist, outputFilename);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);

                    this.broadcastError(null, expandedPlaylistId);
                    return;
                }
            } else {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                this.broadcastError(null, expandedPlaylistId);


            }
        } else if (Audio85733_PlaylistManager.ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);

            // Saves whatever playlist the static field holds; savePlaylist reports an error if it
            // is null.
            final Playlist playlistToSave = Audio85733_PlaylistManager.getPlaylist();
            final String filename = intent
                    .getStringExtra(Audio85733_PlaylistManager.EXTRA_FILENAME);
            this.savePlaylist(playlistToSave, filename);
        } else if (Audio85733_PlaylistManager.ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Check if the intent is a request to stop the service.
        if (intent != null && Audio85733_PlaylistManager.ACTION_CANCEL
                .equals(intent.getAction())) {
            // onStartCommand runs on the main thread before the intent is queued, so these flags
            // reach work already running on the worker thread.
            this.cancelled = true;
            if (this.storage != null) {
                this.storage.state = TaskState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // stopSelf ends the service, so the queued cancel intent may never reach
            // onHandleIntent.
            this.stopSelf();
        }
        // Otherwise, continue with the default action for this Intent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads the specified playlist from stored file, but only if the file is not too old.
     *
     * @param filename the name of the playlist file
     * @param maxAgeMillis the maximum age of the file, in milliseconds; a value of zero or
     *         less allows any age
     * @return the Playlist object, or null if it was not loaded
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist finalPlaylist = null;

        this.storage = new PlaylistStorage();
        if (this.storage != null) {
            try {

                // perform the load
                final long now = System.currentTimeMillis();
                this.storage.load(this, filename);

                /* Don't load this playlist if it was canceled, failed or is too old.
                  */
                if (!this.storage.isCancelled() && !this.storage.isFailed()) {
                    final long fileAge = now - this.storage.timestamp;
                    // A timestamp in the future gives a negative age and counts as stale; a
                    // maxAgeMillis of 0 or less skips both checks. For example, with the one-day
                    // default, a file 90000000 ms old is stale.
                    if (maxAgeMillis > 0
                            && (fileAge < 0 || fileAge > maxAgeMillis)) {

                        this.setStatus(PlaylistStatus.STALE);

                    } else {
                        finalPlaylist = this.storage.getPlaylist
                                (this);

                        this.setStatus(PlaylistStatus.FRESH);
                    }
                } else if (this.storage.isFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException notFound) {
                this.setStatus(PlaylistStatus.NOT_FOUND);

            } catch (final IOException ioe) {
                ioe.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return finalPlaylist;
    }

    /**
     * Saves the specified playlist and broadcasts a success or failure to the main application.
     *
     * @param playlistToSave the Playlist to save
     * @param filename the name of the file to use for the save
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {

        // A null playlist or a null or empty filename fails before any storage is created.
        if (playlistToSave == null ||
                filename == null ||
                "".equals(filename)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);

            this.broadcastError(filename, null);
            return;
        }

        this.setStatus(PlaylistStatus.SAVING);
        // This replaces any storage kept from an earlier load, so a later cancel or onDestroy acts
        // only on this save.
        this.storage = new PlaylistStorage(playlistToSave);

        if (this.storage != null) {
            try {
                // perform the save
                this.storage.save(this, filename);

                // SAVED is set and broadcast only when save returns without an IOException.
                this.setStatus(PlaylistStatus.SAVED);

                final Intent savedIntent = new Intent();
                savedIntent.setAction(Audio85733_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(Audio85733_PlaylistManager.EXTRA_FILENAME, filename);
                this.sendBroadcast(savedIntent);
                return;
            } catch (final IOException ioe) {
                ioe.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);

        this.broadcastError(filename, null);
    }

    /**
     * Returns the status of this Service as stored in its shared preferences, or
     * {@link PlaylistStatus#UNKNOWN} if none is stored.
     *
     * @param context the {@link android.content.ContextWrapper} used to read the preferences
     * @return the {@link android.app.Service Service}'s status
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus returnStatus = PlaylistStatus.UNKNOWN;

        final SharedPreferences sharedPreferences =
                context.getSharedPreferences(Audio85733_PlaylistManager.PREFERENCES_NAME, MODE_PRIVATE);


        // With no stored value, UNKNOWN is returned. valueOf throws IllegalArgumentException for a
        // name that is not a PlaylistStatus constant.
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            final String status =
                    sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            returnStatus = PlaylistStatus.valueOf(status);
        }

        return returnStatus;
    }

    /**
     * Updates this Service's status in this Service's shared preferences.
     *
     * @param stat the {@link PlaylistStatus} of this Service
     */
    private void setStatus(final PlaylistStatus stat) {
        // The field keeps the status for this instance, and the preferences keep it where the
        // static getters can read it without a reference to the service.
        this.status = stat;
        final SharedPreferences sharedPreferences =
                this.getSharedPreferences(Audio85733_PlaylistManager.PREFERENCES_NAME, MODE_PRIVATE);


        if (sharedPreferences != null) {
            final SharedPreferences.Editor editPreferences = sharedPreferences.edit();
            if (editPreferences != null) {
                editPreferences.putString("STATUS", stat.name());
                // commit writes synchronously, so a status read right after this call, even from
                // another thread, already sees the new value.
                editPreferences.commit();
            }
        }
    }

    /**
     * Broadcasts that some error happened, together with the current status.
     *
     * @param filename the playlist filename
     * @param playlistId the current PlaylistId
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(Audio85733_PlaylistManager.BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error carries the status set just before it, so receivers can tell which step
        // failed.
        errorIntent.putExtra(Audio85733_PlaylistManager.EXTRA_STATUS, this.status.name());

        if (filename != null) {
            errorIntent.putExtra(Audio85733_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            errorIntent.putExtra(Audio85733_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.sendBroadcast(errorIntent);
    }

    /**
     * Returns whether this {@link android.app.Service Service} is expanding a playlist.
     *
     * @param mainActivity the main {@link android.content.ContextWrapper} for the current
     *         application
     * @return true if the {@link Audio85733_PlaylistManager} will be or is expanding a {@link
     * Playlist}, or
     * false if otherwise
     */
    static boolean isExpanding(final ContextWrapper mainActivity) {
        return Audio85733_PlaylistManager.getStatus(mainActivity) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether this {@link android.app.Service Service} will be or is loading or
     * expanding a playlist.
     *
     * @param mainActivity the main {@link android.content.ContextWrapper} for the current
     *         application
     * @return true if the {@link Audio85733_PlaylistManager} will be or is loading a playlist, or
     * false if otherwise
     */
    static boolean isLoading(final ContextWrapper mainActivity) {
        final PlaylistStatus status = Audio85733_PlaylistManager.getStatus(mainActivity);
        // EXPANDING counts as loading, and isSaving counts it as saving too, because an expand can
        // end with a save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns whether this {@link android.app.Service Service} will be or is saving or
     * expanding a playlist.
     *
     * @param mainActivity the main {@link android.content.ContextWrapper} for the current
     *         application
     * @return true if the {@link Audio85733_PlaylistManager} will be or is saving a playlist, or
     * false if otherwise
     */
    static boolean isSaving(final ContextWrapper mainActivity) {
        final PlaylistStatus status = Audio85733_PlaylistManager.getStatus(mainActivity);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onDestroy() {
        // cancels unfinished storage work unless saving, and any unfinished expander
        if (this.status != PlaylistStatus.SAVING) {
            if (this.storage != null && (this.storage.isPending()
                    || this.storage.isRunning())) {
                this.storage.state = TaskState.CANCELLED;
            }
        }
        if (this.expander != null && (this.expander.isPending()
                || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

}
