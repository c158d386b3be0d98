package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Helper class for loading, expanding and saving audio playlists in the background via an {@link IntentService}.
 */
public class Audio85687_PlaylistManager extends IntentService {
	// Constants

	// Intent actions
	/**
	 * Action for loading up a playlist from storage.
	 */
	private static final String ACTION_LOAD = "com.braladex.fullholybibleniv.Audio85687.PlaylistManager.action.LOAD";
	
	/**
	 * Action for saving an existing playlist to storage asynchronously.
	 */
	private static final String ACTION_SAVE = "com.braladex.fullholybibleniv.Audio85687.PlaylistManager.action.SAVE";
	
	/**
	 * Action for expanding from a resource the audio tracks on an existing {@link Playlist}.
	 */
	private static final String ACTION_EXPAND = "com.braladex.fullholybibleniv.Audio85687.PlaylistManager.action.EXPAND";
	
	/**
	 * Action for cancelling operations in progress.
	 */
	private static final String ACTION_CANCEL = "com.braladex.fullholybibleniv.Audio85687.PlaylistManager.action.CANCEL";
	
	// Extras
	/**
	 * Prefix of the extras.
	 */
	private static final String BASE_EXTRA = "com.braladex.fullholybibleniv.PlaylistManager.extra.";
	
	/**
	 * Indicates the filename of the playlist.
	 */
	private static final String EXTRA_FILENAME = BASE_EXTRA + "FILENAME";
	
	/**
	 * The files resource for a {@code Playlist}.
	 */
	private static final String EXTRA_FILES_RES_ID = BASE_EXTRA + "FILES_RES_ID";

	/**
	 * The titles resource for a {@code Playlist}.
	 */
	private static final String EXTRA_TITLES_RES_ID = BASE_EXTRA + "TITLES_RES_ID";
	
	/**
	 * The descriptions resource for a {@code Playlist}.
	 */
	private static final String EXTRA_DESCRIPTIONS_RES_ID = BASE_EXTRA + "DESCRIPTIONS_RES_ID";

	/**
	 * The track types resource for a {@code Playlist}.
	 */
	private static final String EXTRA_TRACK_TYPES_RES_ID = BASE_EXTRA + "TRACK_TYPES_RES_ID";

	/**
	 * Signals to save the {@code Playlist} after expanding.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = BASE_EXTRA + "SAVE_AFTER_EXPANDING";

	/**
	 * Indicates the id of the playlist.
	 */
	private static final String EXTRA_PLAYLIST_ID = BASE_EXTRA + "PLAYLIST_ID";

	/**
	 * Indicates the maximum age in milliseconds of a stored playlist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = BASE_EXTRA + "MAX_AGE_MILLISECS";
	
	/**
	 * Indicates the status of the current operations. Useful for notification of activity for errors.
	 * @see {@link PlaylistStatus}.
	 */
	private static final String EXTRA_STATUS = BASE_EXTRA + "STATUS";
	
	// Broadcasts
	/**
	 * Broadcast that indicates that an error has been encountered during the loading or
	 * saving or expanding of a {@code Playlist}.
	 */
	private static final String BROADCAST_ERROR =
			"com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Broadcast that indicates an audio playlist has been expanded with values from a resource file
	 * via {@link PlaylistExpander}.
	 */
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Broadcast that indicates an audio playlist has been successfully saved to storage as indicated
	 * by {@link PlaylistStorage}.
	 */
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Broadcast that indicates an audio playlist has been successfully loaded from storage as indicated
	 * by {@link PlaylistStorage}.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * Broadcast that indicates an audio playlist has been not been loaded from storage as indicated
	 * by {@link PlaylistStorage}.
	 */
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.braladex.fullholybibleniv.Audio85687.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	// Variables
	private volatile PlaylistStorage storage;
	private volatile PlaylistExpander expander;

	private static Playlist currentPlaylist;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile boolean cancelled;

	// Methods
	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads up a playlist of the specified filename.
	 * @requires filename != null and not an empty string.
	 * @param filename the file to load from
	 * @param maxAgeMilliSecs the maximum age of the stored playlist, or 0 or less for no limit
	 * @return the loaded {@code Playlist} object, or {@code null} if it could not be loaded or is too old.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		Playlist p = null;
		
    	// A new storage object per call, so onStartCommand and onDestroy can only cancel the most
    	// recent load or save.
    	storage = new PlaylistStorage();
    	if (storage != null) {
        	try {
        		// The time is taken before loading, so a slow load does not make the stored
        		// playlist look older than it was when the request started.
        		final long now = System.currentTimeMillis();
        		storage.load(this, filename);
        		if (!storage.isCancelled()) {
        			if (!storage.isFailed()) {
        				// Example: a timestamp 90000000 ms before now exceeds the default limit of
        				// 86400000 ms and counts as STALE. A timestamp in the future gives a
        				// negative elapsed, which also counts as STALE unless there is no limit.
        				final long elapsed = now - storage.timestamp;
        				if (maxAgeMilliSecs <= 0 || (elapsed >= 0 && elapsed <= maxAgeMilliSecs)) {
        					p = storage.getPlaylist(this);
        					setStatus(PlaylistStatus.FRESH);
        				} else {
        					// Playlist is older than specified.
        					setStatus(PlaylistStatus.STALE);
        				}
        			} else {
        				setStatus(PlaylistStatus.ERROR_LOADING);
        			}
        		}
        	} catch (FileNotFoundException e) {
        		// A missing file is reported as NOT_FOUND, not as a loading error, so callers can
        		// tell "nothing saved yet" apart from a read failure.
        		setStatus(PlaylistStatus.NOT_FOUND);
        	} catch (IOException e) {
    			e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	return p;
	}
	
	/**
	 * Returns the status of the service
	 * @param context - parent context of the service
	 * @return an element of the {@link PlaylistStatus} enumeration.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	// The file name and the "STATUS" key must match those in setStatus, or every query returns
    	// UNKNOWN.
    	SharedPreferences sp = context.getSharedPreferences("com.braladex.fullholybibleniv.Audio85687.PlaylistManager", MODE_PRIVATE);
    	if (sp != null) {
    		if (sp.contains("STATUS")) {
    			// valueOf throws IllegalArgumentException if the stored string is not an exact
    			// PlaylistStatus name.
    			result = PlaylistStatus.valueOf(sp.getString("STATUS",
    					PlaylistStatus.UNKNOWN.name()));
    		}
    	}
		return result;
	}
	
	/**
	 * Sets the current playlist to the specified one.
	 * @param playlist
	 */
	static void setPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves the specified playlist to the specified filename.
	 * @requires playlist != null
	 * @requires filename != null and not an empty string.
	 * @param playlist the object to save
	 * @param filename the filename to save the playlist under
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// A null or empty file name, or a null playlist, skips storage and falls through to
		// ERROR_SAVING.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
        	storage = new PlaylistStorage(playlist);
        	if (storage == null) {
        		return;
        	}
        	try {
        		storage.save(this, filename);
        		// SAVED is set before the broadcast, so receivers that query getStatus already see
        		// it.
        		setStatus(PlaylistStatus.SAVED);

        		Intent broadcast = new Intent();
        		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        		broadcast.putExtra(EXTRA_FILENAME, filename);
        		sendBroadcast(broadcast);
        		return;
        	} catch (IOException e) {
    			e.printStackTrace();
    		}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the status of this service for reporting of notifications.
	 * @param status - status of the service
	 */
	private void setStatus(final PlaylistStatus status) {
		// The status is kept both in memory for broadcasts and in private preferences, so the
		// static helpers can read it from any context without a service instance.
		this.status = status;
    	final SharedPreferences sp = getSharedPreferences(
    			"com.braladex.fullholybibleniv.Audio85687.PlaylistManager", MODE_PRIVATE);
    	if (sp != null) {
    		final SharedPreferences.Editor editor = sp.edit();
    		if (editor != null) {
    			editor.putString("STATUS", status.name());
    			// commit writes synchronously, so a status read right after this call reflects the
    			// new value.
    			editor.commit();
    		}
    	}
	}
	
	/**
	 * Broadcasts an error message. For convenience put into a method.
	 * @param filename - the filename in question. May be {@code null}.
	 * @param playlistId - the id of the playlist in question. May be {@code null}.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The current in-memory status is attached, so this must be called after setStatus for the
		// failing step.
		broadcast.putExtra(EXTRA_STATUS, status.name()); // For recipients to know what is the error.
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}
	
	
	// Status helpers
	/**
	 * Checks if the playlist is still being expanded
	 * @param context - the parent context to query
	 * @return {@code true} if the playlist is still expanding.
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks if a playlist is being loaded or expanded.
	 * @param context - the parent context to query
	 * @return {@code true} if the playlist is currently loading, or is being expanded.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks if a playlist is being saved or is expanding in which it may save the playlist
	 * after expansion.
	 * @param context - the parent context to query
	 * @return {@code true} if the playlist is currently saving, or is expanding.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}
	
	// Overrides
	/**
	 * Constructor with a name for debugging purposes.
	 */
	public Audio85687_PlaylistManager() {
		super("Audio85687_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
    @Override
    public void onDestroy() {
		// A save in progress is left to finish. Pending or running loads and expansions are
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
	    	if (storage != null &&
	    			(storage.isPending() || storage.isRunning())) {
	    		storage.state = TaskState.CANCELLED;
	    	}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
    	super.onDestroy();
    }

    /**
     * Cancels the running operations right away when a CANCEL action arrives,
     * before the intent is queued for {@link #onHandleIntent(Intent)}.
     */
	@Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This runs on the main thread while onHandleIntent runs on the worker thread, so
				// the volatile flag is what the worker sees. The flag is never reset, so this
				// instance refuses later loads and expansions.
				cancelled = true;
		    	if(storage != null) {
		    		storage.state = TaskState.CANCELLED;
		    	}
		    	if (expander != null) {
		    		expander.cancel();
		    	}
		    	stopSelf();
			}
		}
        // The CANCEL intent is still queued, where onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

	/**
	 * Handles intents of this particular IntentService. Currently they are of LOAD, EXPAND, SAVE
	 * and CANCEL actions.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		// Normal checks on intent and action of the intent to be done.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING); // Set the status as loading
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				if (filename != null && !"".equals(filename)) {
					// Actually do the loading of the playlist as specified by the filename
					final Playlist pl = loadPlaylist(filename, maxAge);
					// Cancellation is checked first, so a playlist loaded just before a cancel is
					// dropped and not published.
					if (cancelled || (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (pl == null) {
				    	Intent broadcast = new Intent();
			    		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    		// The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
			    		// ERROR_LOADING.
			    		broadcast.putExtra(EXTRA_STATUS, status.name());
			    		broadcast.putExtra(EXTRA_FILENAME, filename);
			    		sendBroadcast(broadcast);
					} else if (pl != null) { // Technically, not needed but written for clarity.
						// Tell the world that the playlist is loaded
				    	Intent broadcast = new Intent();
			    		broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    		// The shared playlist is replaced only on a successful load.
			    		currentPlaylist = pl; // Actually set the playlist
			    		broadcast.putExtra(EXTRA_FILENAME, filename);
			    		sendBroadcast(broadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = currentPlaylist;
				final String playlistId;
				if (playlist != null) {
					// The id is captured before the playlist variable may be set to null, so error
					// broadcasts can still name it.
					playlistId = playlist.getId();

					// Resource ids default to 0 when the extra is absent.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean savePlaylist = false;
					// A null file name passes this test. savePlaylist then reports ERROR_SAVING.
					if (!"".equals(filename)) {
						savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						final Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] types = res.getStringArray(typesResId);
								// The existing tracks are copied first, so the new tracks are added
								// after them.
								playlist = expander.setAuthor(playlist.getAuthor())
										.setSummary(playlist.getSummary())
										.setOwnerClass(playlist.getOwner())
										.setItems(playlist.getItems())
										.setTracks(files, titles, descriptions, types)
										.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// Expander cancellation takes priority over a built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Send broadcast that the playlist is now expanded
				    		Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced only after a successful expansion.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
						}
						if (savePlaylist) {
							// The save happens after the EXPANDED broadcast, so receivers can see
							// EXPANDED and then SAVING/SAVED.
							savePlaylist(playlist, filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// savePlaylist sets SAVING again and handles a null playlist or file name as
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Do nothing here since this is handled in onStartCommand
			}
		}
	}
}
