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
public class Audio85689_PlaylistManager extends IntentService {

    /**
     * The name is handed to IntentService, which uses it for the worker thread. Intents are
     * handled there one at a time, in the order they were started.
     */
    public Audio85689_PlaylistManager() {
        super("Audio85689_PlaylistManager");
    }

    /**
     * Runs on the worker thread. Only LOAD, EXPAND and SAVE do work here; CANCEL also arrives here
     * after onStartCommand has acted on it, and its branch does nothing.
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
                // getLongExtra needs a long default; 86400000 is 24 × 60 × 60 × 1000. Zero or less
                // switches the age check off inside loadPlaylist.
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
                        // Any of the three cancel signals wins over a successful load. The loaded
                        // playlist is dropped without being cached, and the error broadcast
                        // carries CANCELLED_LOADING.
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
                            // This is whatever loadPlaylist left, for example STALE, NOT_FOUND or
                            // ERROR_LOADING, so receivers can tell why nothing loaded. A storage
                            // failure without a throw gives ERROR_LOADING.
                            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());

                            /* Add the filename to the "I'm done" message. */
                            notLoadedIntent.putExtra(
                                EXTRA_FILENAME, filename);

                            /* Broadcast the "I'm done" message. */
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    // Reached for a null or empty file name. The error carries ERROR_LOADING, and
                    // carries the name only when it is not null.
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
                    Audio85689_PlaylistManager.cachedPlaylist;
                
                /*
                 * If we got <code>null</code>, we can't
                 * continue (not even far enough to get the
                 * current playlist's ID to return with the
                 * status message).
                 */
                if (null == loadedPlaylist) {
                    // Nothing is cached, so neither a playlist ID nor a file name goes with the
                    // error.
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
                    // Each missing extra defaults to zero. getStringArray throws
                    // Resources.NotFoundException for an ID that names no array, and nothing here
                    // catches it.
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
                    // A null name still passes the empty-string test below, so saveAfterExpanding
                    // can be true with no name. In that case savePlaylist ends with ERROR_SAVING.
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
                        // A cancel seen here skips expansion entirely, and this is the only error
                        // sent for the request.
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
                            // With no resources, the expanded playlist stays null and
                            // ERROR_EXPANDING is reported below.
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
                        // Checked after build(), so an expansion that finished while a cancel
                        // arrived is discarded. It is neither cached, broadcast nor saved.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expandedPlaylist != null) {
                        // The status is set before the cache is replaced and the broadcast sent,
                        // so a receiver reading the stored status sees EXPANDED.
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
                            // This runs after the expanded broadcast, so receivers get
                            // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
                            // savePlaylist replaces EXPANDED with SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, currentPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again. Setting it here first means a null cache or
                // missing name still passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename
                    = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever the static cache holds at this moment. That may have come from
                // setCachedPlaylist() rather than a load or expansion.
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
                // Set on the thread that delivers start commands while onHandleIntent runs on the
                // worker thread, hence the volatile field. Nothing in this class clears it, so
                // every later load or expand on this instance takes its cancel path.
                cancelled = true;
                /*
                 * Clean up any active operations.
                 */
                if (null != playlistStorage) {
                    // The storage task's state is written directly, and loadPlaylist checks
                    // isCancelled() after load() returns.
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if (null != playlistExpander) {
                    playlistExpander.cancel();
                }
                // This does not interrupt the onHandleIntent call already running. That work sees
                // the cancel only through the flags set above.
                stopSelf();
            }
        }
        // The cancel intent is still passed on, so it is queued like any other and later reaches
        // the empty CANCEL branch.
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
            // Skipped while SAVING so a save in progress is not cut short. A pending or running
            // load is marked cancelled.
            playlistStorage.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null &&
            (playlistExpander.isPending() || playlistExpander.isRunning()))
        {
            // Only an expander that is still pending or running is told to cancel.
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
                    // This is negative when the timestamp lies after the current time. Example:
                    // saved at 1,000,000 and now 1,500,000 gives 500,000 ms old, which is fresh
                    // against the one-day default of 86,400,000.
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
                        // A stale file leaves the result null. The caller then broadcasts
                        // PLAYLIST_NOT_LOADED with STALE.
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
                            // FRESH is set only after decoding returns. A file that load could
                            // not decode has already given ERROR_LOADING instead.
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
                // Caught before IOException because it is a subclass. A missing file reports
                // NOT_FOUND rather than ERROR_LOADING.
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
            // A key that was never written yields UNKNOWN without parsing.
            if ( preferences.contains(STATUS_PREFERENCE_KEY) ) {
                // valueOf throws IllegalArgumentException for a stored name that matches no
                // constant, for example after a constant is renamed.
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
     * The cache is static, so every instance of this class shares it, and it outlives a destroyed
     * service while the process lives.
     */
    static Playlist getCachedPlaylist() {
        return cachedPlaylist;
    }
    
    /**
     * Sets the playlist a later EXPAND or SAVE works on. Null makes those report an error.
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
                    // Replacing the field means a later cancel or onDestroy acts on this save
                    // task, not an earlier load.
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
                            // SAVED is stored before the broadcast so receivers reading the status
                            // see it.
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
        // Reached for a null playlist, a null or empty name, or a failed write. The name is
        // attached only when it is not null.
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
                // commit() writes before returning; its boolean result is not checked.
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
        // The status sent is this.status, so every caller sets the status first.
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
     * Reads the stored status, not the field, so it works from any context in the app even with no
     * running instance.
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
     * True only for LOADING or EXPANDING as last stored; UNKNOWN and every other value give false.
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
     * True only for SAVING or EXPANDING as last stored.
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
     * In-memory copy used for broadcasts and onDestroy. The static queries read the stored copy
     * instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
        /* Volatile because onStartCommand() sets it from another thread. */
    private volatile boolean cancelled;

    /* Broadcast Receiver notices - types */
    public static final String ACTION_ERROR =
        "com.braladex.fullholybibleniv.Audio85689"
        + ".PlaylistManager.broadcast.ERROR";
    public static final String ACTION_PLAYLIST_EXPANDED =
        "com.braladex.fullholybibleniv.Audio85689"
        + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_LOADED =
        "com.braladex.fullholybibleniv.Audio85689"
        + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_SAVED =
        "com.braladex.fullholybibleniv.Audio85689"
        + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
        "com.braladex.fullholybibleniv.Audio85689"
        + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /* Intent Extras Keys - types */
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILES_RES_ID =
        "com.braladex.fullholybibleniv"
        + ".PlaylistManager.extra.FILES_RES_ID";
    /**
     * The extra keys omit the numeric part that the action strings carry, so both manager classes
     * use identical extra keys.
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
     * setStatus stores the enum name() under this key, and readStatus parses it back with valueOf.
     */
    public static final String STATUS_PREFERENCE_KEY = "STATUS";

    /* Name of the shared preferences that hold the status. */
    private static final String PREFERENCES_NAME =
        "com.braladex.fullholybibleniv.Audio85689.PlaylistManager";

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
        "com.braladex.fullholybibleniv.Audio85689"
        + ".PlaylistManager.action.LOAD";
    protected static final String ACTION_EXPAND =
        "com.braladex.fullholybibleniv.Audio85689"
        + ".PlaylistManager.action.EXPAND";
    protected static final String ACTION_SAVE =
        "com.braladex.fullholybibleniv.Audio85689"
        + ".PlaylistManager.action.SAVE";
    /**
     * Acted on in onStartCommand before the intent is queued.
     */
    protected static final String ACTION_CANCEL =
        "com.braladex.fullholybibleniv.Audio85689"
        + ".PlaylistManager.action.CANCEL";
    
}
