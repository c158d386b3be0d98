/*
 * Runs load, expand and save requests for one shared playlist on an IntentService worker thread
 * and reports each outcome as a broadcast. Load reads a stored playlist through PlaylistStorage
 * and keeps it only if its timestamp is within the allowed age. Expand builds a new playlist with
 * PlaylistExpander from the current playlist plus four string-array resources named in the intent.
 * Save writes the current playlist back through PlaylistStorage. The static currentPlaylist
 * carries a load result into later expand and save requests, so those need a prior successful load
 * or setCurrentPlaylist. Every step records a PlaylistStatus in a field and in private shared
 * preferences, and a cancel intent is acted on in onStartCommand before it reaches the queue.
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
 * IntentService hands intents to onHandleIntent one at a time on a single worker thread, so loads,
 * expands and saves never overlap; only onStartCommand and onDestroy run on the main thread beside
 * them.
 */
public class Audio85707_PlaylistManager extends IntentService {

    /**
     * Holds the storage task of the latest load or save and is replaced on each; it is volatile so
     * the main-thread cancel code sees the task the worker is using.
     */
    private volatile PlaylistStorage playlistFile;
    /**
     * Set only by the expand branch, but the load branch also checks it, so an expander left
     * cancelled by an earlier expand makes a later load report CANCELLED_LOADING.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a cancel intent in onStartCommand and not cleared anywhere in this class, so
     * once set, each later load or expand in this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last value written by setStatus; broadcastError and the not-loaded
     * broadcast read it, so callers set the status before sending those.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it is shared by all instances and outlives a stopped service; a successful load
     * or expand replaces it, expand reads it as its source and save writes it.
     */
    private static Playlist currentPlaylist;

    public Audio85707_PlaylistManager() {
        super("Audio85707_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the stored file is young enough. The status is set to FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING. If storage reports finished, the status is left unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long minAllowedMillisecs) {
        Playlist playlist = null;

        // Stored in the field rather than a local so a cancel arriving from the main thread during
        // load can reach this task.
        playlistFile = new PlaylistStorage();

        if (playlistFile != null) {
            try {
                // The clock is read before the load, so the age is measured from when loading
                // began and the time spent reading the file does not add to it.
                long currentTime = System.currentTimeMillis();

                playlistFile.load(this, filename);

                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long millisecsDelta = currentTime - playlistFile.timestamp;

                    // A limit of zero or less turns the age check off; a negative delta, meaning a
                    // timestamp later than the clock, counts as stale. With the default 86,400,000
                    // ms, data written 25 hours earlier gives a delta of 90,000,000, so the status
                    // becomes STALE and null is returned.
                    if (minAllowedMillisecs <= 0 || (millisecsDelta >= 0 && millisecsDelta <= minAllowedMillisecs)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the same preferences file that setStatus writes, so any component can ask for the
     * status without a service instance; UNKNOWN is returned when nothing has been stored yet, and
     * valueOf throws IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85707.PlaylistManager", MODE_PRIVATE);

        if (sharedPrefs != null && sharedPrefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Lets callers supply the source for expand or save without going through a load.
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename skips straight to ERROR_SAVING and an ERROR
     * broadcast. Otherwise the status goes SAVING then SAVED, followed by PLAYLIST_SAVED carrying
     * the filename, and an IOException drops through to the error tail.
     */
    private void savePlaylist(final Playlist playlist,
                              final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Replacing the field makes a cancel arriving now target the save task, although
            // onDestroy leaves it alone while the status is SAVING.
            playlistFile = new PlaylistStorage(playlist);

            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.braladex.fullholybibleniv.Audio85707.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);

                sendBroadcast(intent);

                // Returning here keeps a successful save out of the ERROR_SAVING tail below.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so a readStatus from another component after this returns sees
     * the new value; the field is updated first for broadcasts sent by this instance.
     */
    private void setStatus(final PlaylistStatus aStatus) {
        status = aStatus;

        SharedPreferences sharedPrefs = getSharedPreferences("com.braladex.fullholybibleniv.Audio85707.PlaylistManager", MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString("STATUS", aStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * All failures share one ERROR action and receivers tell them apart by the STATUS extra, which
     * is taken from the field at send time; filename and playlist id are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.braladex.fullholybibleniv.Audio85707.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Because the status is persisted, these helpers report the last value written, even after the
     * service has stopped.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread and can run while the worker is still inside a load or a build, so
     * it flags those tasks to stop instead of waiting for them.
     */
    @Override
    public void onDestroy() {
        /* A running save is not cancelled. */
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * A null intent or an unknown action does nothing; each handled branch first sets an
     * in-progress status so the static helpers can see work under way.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        String filename;
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the one-day default applies.
                long minAllowedMillisecs = intent.getLongExtra(
                        EXTRA_MIN_ALLOWED_MILLISECS,
                        DEFAULT_MIN_ALLOWED_MILLISECS
                );

                // A missing or empty filename gives ERROR_LOADING and an ERROR broadcast whose
                // filename extra is left out when it is null.
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, minAllowedMillisecs);

                    // Cancellation is checked after the load returns, so a cancel wins even over a
                    // playlist that loaded, and that playlist is then discarded.
                    if (cancelled
                        || (playlistFile != null && playlistFile.isCancelled())
                        || (playlistExpander != null && playlistExpander.isCancelled())
                            ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.braladex.fullholybibleniv.Audio85707.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The static is set before the broadcast so receivers calling
                                // getCurrentPlaylist get the new playlist; the status stays FRESH.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);

                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            // Reached when loadPlaylist returned null without a cancel.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.braladex.fullholybibleniv.Audio85707.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                            notLoadedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean saveAfterExpanding = false;
                Playlist playlist = null;
                String encodedFilename = null;

                // The static is read once so a setCurrentPlaylist during the build cannot change
                // the source partway through.
                final Playlist recentlyLoadedPlaylist = currentPlaylist;

                if (recentlyLoadedPlaylist != null) {
                    final String playlistId = recentlyLoadedPlaylist.getId();
                    // Each missing id extra becomes 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    encodedFilename = filename;
                    // A null filename also passes this test, but savePlaylist later turns it into
                    // ERROR_SAVING.
                    if (!"".equals(encodedFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // This branch reports the cancel and returns at once, so no expander is built
                    // and the checks below are skipped.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, recentlyLoadedPlaylist.getId());
                        return;
                    } else {
                        if (recentlyLoadedPlaylist != null) {
                            final Resources r = getResources();
                            if (r != null) {
                                // The expander is stored in the field before the build so
                                // onStartCommand or onDestroy can cancel it mid-build.
                                playlistExpander = new PlaylistExpander(recentlyLoadedPlaylist.getId(), recentlyLoadedPlaylist.getName());
                                if (playlistExpander != null) {
                                    final String[] fileNames     = r.getStringArray(filesResId);
                                    final String[] titles        = r.getStringArray(titlesResId);
                                    final String[] descriptions  = r.getStringArray(descriptionsResId);
                                    final String[] trackTypes    = r.getStringArray(trackTypesResId);

                                    // Copies author, summary, owner and existing items from the
                                    // source, adds tracks from the four parallel arrays, and takes
                                    // the result from build.
                                    playlist = playlistExpander.setAuthor(recentlyLoadedPlaylist.getAuthor())
                                            .setSummary(recentlyLoadedPlaylist.getSummary())
                                            .setOwnerClass(recentlyLoadedPlaylist.getOwner())
                                            .setItems(recentlyLoadedPlaylist.getItems())
                                            .setTracks(fileNames, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // The cancel test comes before the null test, so a cancelled build is reported
                    // as CANCELLED_EXPANDING whatever build returned.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // EXPANDED is set before the broadcast and before the optional save, which
                        // then moves the status to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.braladex.fullholybibleniv.Audio85707.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Later expand and save requests now work on the expanded playlist.
                            currentPlaylist = playlist;
                            expandedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandedIntent);
                        }

                        if (saveAfterExpanding) {
                            savePlaylist(playlist, encodedFilename);
                        }
                    }
                } else {
                    // Without a current playlist, the error broadcast carries neither filename nor
                    // playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again for valid arguments; for invalid ones it goes
                // straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                // Saves whatever the static holds at this moment, which may be null.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                /* Cancellation is handled in onStartCommand(). */
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel acts at once instead of
     * waiting behind queued work; the cancel intent still goes to super, which queues it, and
     * onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(
            final Intent intent,
            int flags,
            int startId
    ) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    // Marks whichever storage task is current, load or save.
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf asks the service to stop, which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; loadPlaylist uses this value as the largest
     * age it accepts.
     */
    public static final long DEFAULT_MIN_ALLOWED_MILLISECS = 24L * 60 * 60 * 1000;
    // Extras:
    static final String EXTRA_MIN_ALLOWED_MILLISECS = "com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Resource ids of the four string arrays that expand reads; the arrays are passed to setTracks
     * in the same order.
     */
    static final String EXTRA_FILES_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Filename extra read by load, expand and save; the broadcasts put the filename under the same
     * key text.
     */
    static final String EXTRA_FILENAME = "com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Compared in onHandleIntent and onStartCommand; intents with any other action are ignored.
     */
    private static final String ACTION_LOAD = "com.braladex.fullholybibleniv.Audio85707.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.braladex.fullholybibleniv.Audio85707.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.braladex.fullholybibleniv.Audio85707.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.braladex.fullholybibleniv.Audio85707.PlaylistManager.action.CANCEL";
}
