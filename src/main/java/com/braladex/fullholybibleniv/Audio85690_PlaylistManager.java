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
 * When instructed to load or save, handles setting
 * a cached playlist and either loading one from
 * storage into that cache or saving the current
 * cache out to file.  When instructed to
 * expand, handles cacheing the results.
 * 
 * @see IntentService
 */
public class Audio85690_PlaylistManager extends IntentService {

    /**
     * The name is handed to IntentService for its worker thread. Intents are handled there one at
     * a time, in start order.
     */
    public Audio85690_PlaylistManager() {
        super("Audio85690_PlaylistManager");
    }

    /**
     * Runs on the worker thread. LOAD, EXPAND and SAVE do work; CANCEL also lands here after
     * onStartCommand and does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                /*
                 * Other steps may check the status, so
                 * make sure it's set before we start
                 * other work.
                 */
                setStatus(PlaylistStatus.LOADING);
                
                /*
                 * The max age defaults to one day if the
                 * caller didn't set it.
                 */
                final String filename
                    = intent.getStringExtra(EXTRA_FILENAME);
                // 86400000 is 24 × 60 × 60 × 1000 ms. Zero or less disables the age check in
                // loadPlaylist.
                final long maxAgeMillis = 
                    intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        86400000 /*Milliseconds in one day.*/
                    );
                /*
                 * Without a file name there's nothing to load.
                 */
                if (filename != null && !"".equals(filename)) {
                    /*
                     * Load the playlist. A maximum age of zero
                     * or less means the age is ignored.
                     */
                    Playlist loadedPlaylist =
                            loadPlaylist(filename, maxAgeMillis);
                    
                    /*
                     * If cancelled, exit without further
                     * processing.
                     */
                    if (cancelled
                        || (playlistStorage != null && playlistStorage.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())) {
                        // Any cancel signal overrides a successful load. The playlist is not
                        // cached, and the error carries CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {                    
                            if (loadedPlaylist != null) {
                                /*
                                 * Broadcast "we're done."
                                 */
                                final Intent loadedIntent = new Intent();
                                loadedIntent.setAction(ACTION_PLAYLIST_LOADED);

                                /* Also specify the default category to ensure we get the message. */
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                /* Cache the loaded playlist. */
                                cachedPlaylist = loadedPlaylist;   // Re-assign playlist structure.

                                /* Add the filename to the "I'm done" message. */
                                loadedIntent.putExtra(
                                    EXTRA_FILENAME, filename);

                                /* Broadcast the "I'm done" message. */
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            /* Broadcast "we're done."
                               Because there's no Playlist, we'll
                               treat this as the same as an error
                               except send a different message
                               type. */
                            final Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);

                            /* Also specify the default category to ensure we get the message. */
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            if (status == PlaylistStatus.LOADING) {
                                setStatus(PlaylistStatus.ERROR_LOADING);
                            }
                            // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING. A storage failure without a throw gives ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());

                            /* Add the filename to the "I'm done" message. */
                            notLoadedIntent.putExtra(
                                EXTRA_FILENAME, filename);

                            /* Broadcast the "I'm done" message. */
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    // A null or empty file name ends here. The name is attached to the error only
                    // when it is not null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                /*
                 * Other steps may check the status, so
                 * make sure it's set before we start
                 * other work.
                 */
                setStatus(PlaylistStatus.EXPANDING);
                
                /*
                 * Get the playlist from the cache. This cache
                 * has been filled either by setCachedPlaylist()
                 * or by an earlier load or expansion. If this
                 * is null, we'll need to send a failed message
                 * back to the caller.
                 */
                Playlist loadedPlaylist =
                    Audio85690_PlaylistManager.cachedPlaylist;
                
                /*
                 * If we got <code>null</code>, we can't
                 * continue (not even far enough to get the
                 * current playlist's ID to return with the
                 * status message).
                 */
                if (null == loadedPlaylist) {
                    // With an empty cache there is no ID or file name to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    /*
                     * Note the current ID for use in error
                     * reporting.
                     */
                    final String currentPlaylistId =
                        loadedPlaylist.getId();
                    
                    /*
                     * The resource IDs of the arrays to
                     * expand with, defaulting to zero.
                     */
                    final int filesResId = 
                        intent.getIntExtra(
                            EXTRA_FILES_RES_ID,
                            0);
                    // Missing extras default to zero. getStringArray throws
                    // Resources.NotFoundException for an ID that names no array, uncaught here.
                    final int titlesResId =
                        intent.getIntExtra(
                            EXTRA_TITLES_RES_ID,
                            0);
                    final int descriptionsResId =
                        intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID,
                            0);
                    final int trackTypesResId =
                        intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID,
                            0);
                    // A null name passes the empty-string test below, so the save flag can be true
                    // with no name. savePlaylist then ends with ERROR_SAVING.
                    final String filename
                        = intent.getStringExtra(EXTRA_FILENAME);
                    
                    /*
                     * While we're at it, get the save after
                     * expanding flag.
                     */
                    final boolean saveAfterExpanding
                        = !"".equals(filename)
                        && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING,
                            false
                        );
                    
                    /*
                     * After we do our work, we're going to
                     * get results. Again, no results mean we
                     * don't have a playlist here.
                     */
                    Playlist expandedPlaylist = null;
                    
                    /*
                     * If cancelled, not much we can do.
                     */
                    if (cancelled) {
                        // An early cancel skips expansion and sends this one error broadcast.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.getId());
                        return;
                    } else {
                
                        /*
                         * Otherwise, we have a playlist.
                         * Get ready to expand it.
                         */
                        if (null == loadedPlaylist) {
                            /*
                             * ... thereby resulting in a
                             * null result.
                             */
                        } else {
                            // Without resources the result stays null, giving ERROR_EXPANDING
                            // below.
                            Resources resources = getResources();
                            if (null != resources) {
                                /*
                                 * Kept in the field so a cancel
                                 * can stop it.
                                 */
                                playlistExpander = new PlaylistExpander(
                                    loadedPlaylist.getId(),
                                    loadedPlaylist.getName()
                                );
                                if (null == playlistExpander) {
                                    /*
                                     * Still nothing to work
                                     * with.
                                     */
                                } else {
                                    /*
                                     * We have everything we
                                     * need to expand this
                                     * playlist. Get the raw
                                     * data from the resources
                                     * passed to us in the
                                     * extra properties.
                                     */
                                    String[] files =
                                        resources
                                        .getStringArray(filesResId);
                                    String[] titles =
                                        resources
                                        .getStringArray(titlesResId);
                                    String[] captions =
                                        resources.getStringArray(
                                            descriptionsResId);
                                    String[] trackTypes =
                                        resources.getStringArray(
                                            trackTypesResId);
                                    /*
                                     * Copy the playlist's
                                     * settings into the
                                     * expander, then expand it
                                     * with the resource arrays.
                                     */
                                    expandedPlaylist =
                                        playlistExpander
                                        .setAuthor(
                                            loadedPlaylist
                                            .getAuthor()
                                        )
                                        .setSummary(
                                            loadedPlaylist
                                            .getSummary()
                                        )
                                        .setOwnerClass(
                                            loadedPlaylist
                                            .getOwner()
                                        )
                                        .setItems(
                                            loadedPlaylist
                                            .getItems()
                                        )
                                        .setTracks(
                                            files,
                                            titles,
                                            captions,
                                            trackTypes
                                        )
                                        .build();
                                }
                            }
                        }
                    }
                    
                    /*
                     * A cancel during the expansion still
                     * lets it complete, so check for it here.
                     */
                    if (playlistExpander != null
                        && playlistExpander.isCancelled())
                    {
                        // Checked after build(), so a result finished under a cancel is neither
                        // cached, broadcast nor saved.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // Set before caching and broadcasting, so receivers reading the stored
                        // status see EXPANDED.
                        setStatus(PlaylistStatus.EXPANDED);                        

                        if (expandedPlaylist != null) {
                            /*
                             * Broadcast "we're done."
                             */
                            final Intent expandedIntent = new Intent();
                            expandedIntent.setAction(
                                ACTION_PLAYLIST_EXPANDED);

                            /* Also specify the default category to ensure we get the message. */
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            /*
                             * Cache the expanded playlist.
                             * We simply store the reference so
                             * it's basically 'set'.
                             */
                            cachedPlaylist = expandedPlaylist;

                            /*
                             * Add the ID to the "I'm done"
                             * message.
                             */
                            expandedIntent.putExtra(
                                EXTRA_PLAYLIST_ID,
                                expandedPlaylist.getId()
                            );
                    
                            /*
                             * Broadcast the "I'm done" message.
                             */
                            sendBroadcast(expandedIntent);
                        }

                        /*
                         * If we'd been asked to save it
                         * after expanding, now's the time.
                         */
                        if (saveAfterExpanding) {
                            // PLAYLIST_EXPANDED goes out before PLAYLIST_SAVED or the save error,
                            // and savePlaylist replaces EXPANDED with SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Setting SAVING here means an empty cache or missing name still passes through
                // SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename
                    = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the current static cache, which setCachedPlaylist() may have filled.
                savePlaylist(cachedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                /*
                 * Cancelling is handled in onStartCommand().
                 */
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand (
        Intent intent,
        int flags,
        int startId)
    {
        /*
         * Handle the "cancel" instruction here and now (when
         * we're not doing any other work on the calling
         * thread).
         */
        if (null != intent) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Written on the thread delivering start commands while the worker reads it, hence
                // volatile. Nothing here resets it, so later loads and expands on this instance
                // take their cancel path.
                cancelled = true;
                /*
                 * Clean up any active operations.
                 */
                if (null != playlistStorage) {
                    // The storage task's state is set directly; loadPlaylist checks isCancelled()
                    // once load() returns.
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if (null != playlistExpander) {
                    playlistExpander.cancel();
                }
                // The onHandleIntent call already running is not interrupted. It notices the
                // cancel only through the flags above.
                stopSelf();
            }
        }
        // The cancel intent is still queued and later reaches the empty CANCEL branch.
        return super.onStartCommand(intent, flags, startId);
    }

    /* (non-Javadoc)
     * @see android.app.IntentService#onDestroy()
     */
    @Override
    public void onDestroy() {
        /* Storage work isn't cancelled while saving. */
        if (status != PlaylistStatus.SAVING && playlistStorage != null &&
            (playlistStorage.isPending() || playlistStorage.isRunning()))
        {
            // Not done while SAVING, so a running save finishes. A pending or running load is
            // marked cancelled.
            playlistStorage.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null &&
            (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            // Only a pending or running expander is cancelled.
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Loads a playlist from an internal file.
     * 
     * @param filename the partial file name
     * @param maxAgeMilliseconds milliseconds
     * @return the playlist or <code>null</code> if
     * not found, not loaded, stale, etc.
     */
    private Playlist loadPlaylist(
        final String filename,
        final long maxAgeMilliseconds)
    {
        /*
         * Default to a null result.
         */
        Playlist result = null;
        
        /*
         * Construct a storage object we can use. If the
         * construction fails, we can't load a thing.
         */
        playlistStorage = new PlaylistStorage();
        if (null == playlistStorage) {
            /*
             * Nothing else we can do.
             */
        } else {
            /*
             * Now we have a shell to work with, go ahead and
             * try to load from the proxy object.
             */
            try {
                /*
                 * Get the current time in milliseconds.
                 */
                final long currentMillisecs =
                    System.currentTimeMillis();
                
                /*
                 * Load the file state from the passed-in file
                 * name.
                 */
                playlistStorage.load(
                    this, filename
                );
                /*
                 * Only go on if the load was neither cancelled
                 * nor failed.
                 */
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    /*
                     * Check the date, but only if we have a
                     * positive maximum age.
                    */
                    final long storageTimeInMilliseconds =
                        playlistStorage.timestamp;
                    // Negative when the timestamp is in the future. Example: saved at 2,000,000
                    // and now 2,600,000 gives 600,000 ms, fresh under the 86,400,000 default.
                    final long fileMillisecondsOld = 
                        currentMillisecs - storageTimeInMilliseconds;
                    if (maxAgeMilliseconds > 0) {
                        /*
                         * A time in the future or one older
                         * than the maximum age makes the
                         * file stale.
                         */
                        boolean fileIsStale =
                            fileMillisecondsOld < 0
                            || fileMillisecondsOld > maxAgeMilliseconds;
                        // A stale file returns null, and the caller broadcasts PLAYLIST_NOT_LOADED
                        // with STALE.
                        if (fileIsStale) {
                            /*
                             * Too old. Don't load anything.
                             */
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            /*
                             * Alright, it's not stale.
                             * Decode it.
                             */
                            result = playlistStorage.getPlaylist(this);
                            // FRESH follows a successful decode. An IOException from load
                            // gives ERROR_LOADING.
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        /*
                         * The maximum age was zero or
                         * negative, so the age is ignored.
                         */
                        result = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Must stay ahead of the IOException catch because it is a subclass. A missing
                // file reports NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        /*
         * Whether null or not, we return a playlist result.
         */
        return result;
    }

    /**
     * Returns the status stored in the shared preferences.
     * 
     * @param context
     *            the execution context
     * @return the status or UNKNOWN if it can't be determined
     */
    static PlaylistStatus readStatus (
        android.content.ContextWrapper context)
    {
        /*
         * We default to UNKNOWN.
         */
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        
        /*
         * Try reading the status from preferences.
         */
        SharedPreferences preferences
            = context
            .getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE
            );
        if (null != preferences) {
            // An absent key returns UNKNOWN without parsing.
            if ( preferences.contains(STATUS_PREFERENCE_KEY) ) {
                // A stored name that matches no constant makes valueOf throw
                // IllegalArgumentException.
                result = PlaylistStatus.valueOf(
                    preferences.getString(
                        STATUS_PREFERENCE_KEY,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        
        /*
         * Return the status to the caller.
         */
        return result;
    }
    
    /**
     * The static cache is shared by all instances and lasts as long as the process, not the
     * service.
     */
    static Playlist getCachedPlaylist() {
        return cachedPlaylist;
    }
    
    /**
     * Supplies the playlist for later EXPAND or SAVE intents. Null makes them report errors.
     */
    static void setCachedPlaylist(Playlist playlist) {
        cachedPlaylist = playlist;
    }
    
    /**
     * Saves the given playlist as internal data. If the
     * playlist or the filename is missing, an error is
     * broadcast instead.
     * 
     * @param playlist the playlist
     * @param filename the partial filename to which to save
     */
    private void savePlaylist (
        Playlist playlist,
        String filename)
    {
        if (null != playlist) {
            if (null != filename) {
                if (!"".equals(filename)) {
                    setStatus(PlaylistStatus.SAVING);
                    // The new task replaces the field so a cancel or onDestroy targets this save.
                    playlistStorage = new PlaylistStorage(playlist);
                    if (null == playlistStorage) {
                        /*
                         * Nothing to do.
                         */
                        return;
                    } else {
                        /*
                         * Dump the contents of the memory
                         * playlist to the given filename.
                         */
                        try {
                            playlistStorage.save(
                                this,
                                filename
                            );
                            // Stored before broadcasting so receivers reading the status see
                            // SAVED.
                            setStatus(PlaylistStatus.SAVED);

                            /*
                             * Broadcast the "I'm done" message to anyone who
                             * cares to update their own internal caches.
                             */
                            final Intent intent = new Intent();
                            intent.setAction(ACTION_PLAYLIST_SAVED);

                            /* Also specify the default category to ensure we get the message. */
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                    
                            /* Add the filename as a message property. */
                            intent.putExtra(
                                EXTRA_FILENAME, filename);

                            /* Broadcast the "I'm done" message. */
                            sendBroadcast(intent);
                            return;
                        } catch (IOException e) {
                            /*
                             * Well, the file couldn't be written.
                             */
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        /*
         * If we get here, we didn't save it.
         */
        setStatus(PlaylistStatus.ERROR_SAVING);
        // Covers a null playlist, a null or empty name, or a failed write. The name is added only
        // when it is not null.
        broadcastError(filename, null);
    }

    /**
     * Sets the current status as the "this.status" value and
     * stores it into the shared preferences.
     * 
     * @param status the new status
     */
    private void setStatus(
        PlaylistStatus status)
    {
        /* Set status as part of this object. */
        this.status = status;
        
        /*
         * Instantiate the preference access.
         */
        SharedPreferences preferences =
            getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        
        /*
         * We have a shared preferences object. Might be null, though.
         */
        if (null != preferences) {
            /* Instantiate an editor, which also might be null. */
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor) {
                /*
                 * Write the status synchronously with commit().
                 */
                editor.putString(
                    STATUS_PREFERENCE_KEY,
                    status.name()
                );
                // commit() writes before returning; its result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts the status's error value.
     * @param filename the filename, if known at the time this was called
     * @param currentPlaylistId the playlist ID, if known
     */
    private void broadcastError(
        String filename,
        String currentPlaylistId)
    {
        /*
         * Broadcast the current status as an error.
         */
        final Intent intent = new Intent();
        // Sends this.status, so every caller sets the status before calling.
        intent.setAction(ACTION_ERROR);

        /* Also specify the default category to ensure we get the message. */
        intent.addCategory(Intent.CATEGORY_DEFAULT);
    
        /* Add the current status as a message property. */
        intent.putExtra(
            EXTRA_STATUS,
            status.name());
        
        /*
         * If we have a filename, add it to the message.
         */
        if (null != filename) {
            intent.putExtra(
                EXTRA_FILENAME, filename);
        }
        
        /*
         * If we have a playlist ID, add it to the message.
         */
        if (null != currentPlaylistId) {
            intent.putExtra(
                EXTRA_PLAYLIST_ID, currentPlaylistId);
        }

        /* Broadcast the error message. */
        sendBroadcast(intent);
    }
    
    /**
     * Uses the stored status, so any context in the app can ask without a running instance.
     */
    static boolean isExpanding(
        ContextWrapper context)
    {
        boolean result = false;
        PlaylistStatus status = readStatus(context);
        switch (status) {
            case EXPANDING:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }
    
    /**
     * True only for a stored LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(
        ContextWrapper context)
    {
        boolean result = false;
        PlaylistStatus status = readStatus(context);
        switch (status) {
            case LOADING:
            case EXPANDING:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }
    
    /**
     * True only for a stored SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(
        ContextWrapper context)
    {
        boolean result = false;
        PlaylistStatus status = readStatus(context);
        switch (status) {
            case SAVING:
            case EXPANDING:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }
    
    /**
     * Memory copy used by broadcasts and onDestroy; the static queries use the stored one.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
        /* Volatile because onStartCommand() sets it from another thread. */
    private volatile boolean cancelled;

    /* Broadcast Receiver notices - types */
    public static final String ACTION_ERROR =
        "com.braladex.fullholybibleniv.Audio85690"
        + ".PlaylistManager.broadcast.ERROR";
    public static final String ACTION_PLAYLIST_EXPANDED =
        "com.braladex.fullholybibleniv.Audio85690"
        + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_LOADED =
        "com.braladex.fullholybibleniv.Audio85690"
        + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_SAVED =
        "com.braladex.fullholybibleniv.Audio85690"
        + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
        "com.braladex.fullholybibleniv.Audio85690"
        + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /* Intent Extras Keys - types */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.FILES_RES_ID";
    /**
     * The extra keys lack the numeric part the actions have, so they match the other manager's
     * keys.
     */
    public static final String EXTRA_FILENAME = 
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Holds the enum name() that setStatus writes and readStatus parses.
     */
    public static final String STATUS_PREFERENCE_KEY = "STATUS";

    /* Name of the shared preferences that hold the status. */
    private static final String PREFERENCES_NAME =
        "com.braladex.fullholybibleniv.Audio85690.PlaylistManager";

    /*
     * The playlist last loaded, expanded or set.
     */
    private static Playlist cachedPlaylist;
    /*
     * Handles work that can be interrupted via user input. When
     * we use a playlist storage object, we should save its
     * reference here so we can signal it to stop work.
     */
    private volatile PlaylistStorage playlistStorage;
    
    /*
     * The expander in use, kept so a cancel can stop it.
     */
    private volatile PlaylistExpander playlistExpander;
    
    /* Broadcast Receiver notices - actions */
    protected static final String ACTION_LOAD =
        "com.braladex.fullholybibleniv.Audio85690"
        + ".PlaylistManager.action.LOAD";
    protected static final String ACTION_EXPAND =
        "com.braladex.fullholybibleniv.Audio85690"
        + ".PlaylistManager.action.EXPAND";
    protected static final String ACTION_SAVE =
        "com.braladex.fullholybibleniv.Audio85690"
        + ".PlaylistManager.action.SAVE";
    /**
     * Handled in onStartCommand before queuing.
     */
    protected static final String ACTION_CANCEL =
        "com.braladex.fullholybibleniv.Audio85690"
        + ".PlaylistManager.action.CANCEL";
    
}
