/*
 * Loads a playlist from a named file, expands it with track data taken from string-array
 * resources, and saves it, handling one intent at a time on the IntentService worker thread.
 * onHandleIntent dispatches on the intent action, and each branch records progress through
 * setStatus and reports the outcome with a broadcast. setStatus also writes the status to
 * SharedPreferences, so the static getStatus helpers can read it from any context. The static
 * currentPlaylist is shared state: a successful load or expansion replaces it, and expand and save
 * read it, so a load or setCurrentPlaylist must come before either. A cancel intent is acted on in
 * onStartCommand on the main thread, which sets flags that the handler checks after loading or
 * expanding.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio85698_PlaylistManager extends IntentService {
	/**
	 * Each outgoing broadcast uses one of these actions and also carries CATEGORY_DEFAULT, so a
	 * receiver's filter has to match both the action and that category.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager.broadcast.ERROR";
	/**
	 * Private, so only this class can build a cancel intent; it takes effect in onStartCommand,
	 * not in the handler.
	 */
	private static final String ACTION_CANCEL = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager.action.CANCEL";
	/**
	 * Names the SharedPreferences file that keeps the last status under PREF_STATUS, so getStatus
	 * can read it without a running service instance.
	 */
	private static final String PREFS_NAME = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Static so the playlist outlives each service instance, because an IntentService stops itself
	 * once its queue is empty.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because the worker thread assigns it while onDestroy and onStartCommand read it on
	 * the main thread.
	 */
	private volatile PlaylistStorage playlistStore;

	private volatile PlaylistExpander playlistExpander;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * In-memory copy of the last status, read by broadcastError and the not-loaded broadcast to
	 * fill EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set to true only by a cancel intent and never reset in this class, so it affects every later
	 * load or expand this instance handles.
	 */
	private volatile boolean cancelled;

	public static final String ACTION_LOAD = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager.action.LOAD";

	public static final String ACTION_EXPAND = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager.action.EXPAND";

	public static final String ACTION_SAVE = "com.braladex.fullholybibleniv.Audio85698.PlaylistManager.action.SAVE";

	public static final String EXTRA_STATUS = "com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME";
	/**
	 * Optional on LOAD; when absent the age limit is one day, and a value of zero or less turns
	 * off the staleness check.
	 */
	public static final String EXTRA_MAX_AGE_MS = "com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public Audio85698_PlaylistManager() {
		super("Audio85698_PlaylistManager");
	}

	/**
	 * @see IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels any unfinished load or expansion, unless a save is in progress.
	 *
	 * @see Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// A running save is left alone so it can finish writing; a pending or running load is
		// marked cancelled, and an expansion is cancelled.
		if (!(status == PlaylistStatus.SAVING) && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * @see IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				// The default 1000 * 60 * 60 * 24 evaluates to 86,400,000 ms, which fits in an int
				// before it is widened to long.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MS, 1000 * 60 * 60 * 24);
				if (playlistFileName != null && !"".equals(playlistFileName)) {
					Playlist playlist = loadPlaylist(playlistFileName, maxAgeMillisecs);
					// Cancellation is checked before the result, so a playlist that finished
					// loading is still discarded if a cancel arrived in the meantime.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(playlistFileName, null);
					} else if (playlist != null) {
						if (playlist != null) {
							// Notify the Activity that the playlist has been
							// loaded
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is updated before the broadcast is sent, so a
							// receiver that calls getCurrentPlaylist sees the new playlist.
							currentPlaylist = playlist;
							bcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
							this.sendBroadcast(bcastIntent);
						}
					} else {
						// Notify the Activity that the playlist was not loaded
						Intent bcastIntent = new Intent();
						bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whichever status loadPlaylist set, such as STALE or NOT_FOUND,
						// so the receiver can tell why nothing was loaded.
						bcastIntent.putExtra(EXTRA_STATUS, status.name());
						bcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
						this.sendBroadcast(bcastIntent);
					}
				} else {
					// A null or empty file name is rejected before any storage access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFileName, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion always works from currentPlaylist, never from a file, so it needs an
				// earlier successful load or a setCurrentPlaylist call.
				Playlist playlistToExpand = currentPlaylist;
				String playlistId = null;
				if (playlistToExpand != null) {
					playlistId = playlistToExpand.getId();
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
					// An empty file name disables the save. A null name passes through, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(playlistFileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist = null;
					// A cancel that arrived before expansion starts ends the intent here without
					// building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else if (playlistToExpand != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							// Stored in the field before building so that onStartCommand or
							// onDestroy can cancel it while build runs.
							playlistExpander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getName());
							if (playlistExpander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copies author, summary, owner and items from the current
								// playlist, then adds tracks from the four parallel resource
								// arrays; build returns the new playlist.
								playlist = playlistExpander.setAuthor(playlistToExpand.getAuthor())
										.setSummary(playlistToExpand.getSummary())
										.setOwnerClass(playlistToExpand.getOwner())
										.setItems(playlistToExpand.getItems())
										.setTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// As with loading, a cancelled expander wins over any playlist that build
					// returned.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Notify the Activity that the playlist has been
							// expanded
							Intent bcastIntent = new Intent();
							bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							this.sendBroadcast(bcastIntent);
						}
						// Runs after the expanded broadcast, so receivers get EXPANDED first and
						// then SAVED or ERROR from savePlaylist.
						if (saveAfterExpanding) {
							savePlaylist(playlist, playlistFileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Reached when nothing has been loaded or set, so there is no id or file name
					// to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
				Playlist playlistToSave = currentPlaylist;
				// Saves whatever currentPlaylist holds when this intent is handled; if it is null,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(playlistToSave, playlistFileName);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// the running task right away instead of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// The cancel intent is still passed to super and queued, but the handler's cancel
			// branch does nothing with it.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns a playlist only when the stored file is fresh. Every other outcome returns null and
	 * leaves a status that explains it.
	 */
	private Playlist loadPlaylist(String playlistFileName, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStorage();
		if (playlistStore != null) {
			try {
				// The time is taken before the load, so the age is measured from when the request
				// began.
				long currentTimeMillisecs = System.currentTimeMillis();
				playlistStore.load(this, playlistFileName);
				if (!(playlistStore.isCancelled() || playlistStore.isFailed())) {
					long ageMillisecs = currentTimeMillisecs - playlistStore.timestamp;
					// With the default limit of 86,400,000 ms, a file saved 90,000,000 ms ago is
					// older than the limit and marked STALE. A timestamp in the future gives a
					// negative age and is also treated as stale.
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	private void savePlaylist(Playlist playlist, String playlistFileName) {
		// Rejects a missing playlist or file name before any storage object is created.
		if (playlist == null || playlistFileName == null || "".equals(playlistFileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFileName, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field, and status is SAVING at this point, so onDestroy leaves this
			// store running.
			playlistStore = new PlaylistStorage(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, playlistFileName);
					setStatus(PlaylistStatus.SAVED);
					Intent bcastIntent = new Intent();
					bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					bcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
					this.sendBroadcast(bcastIntent);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFileName, null);
				}
			}
		}
	}

	/**
	 * commit writes synchronously, so the stored status is in place before any broadcast that
	 * follows it; the in-memory field is set first for broadcastError.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPrefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREF_STATUS, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Reads the status field, so callers set the error status with setStatus first. Null arguments
	 * are left out of the intent rather than sent as empty extras.
	 */
	private void broadcastError(String playlistFileName, String playlistId) {
		Intent bcastIntent = new Intent();
		bcastIntent.setAction(BROADCAST_ERROR);
		bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		bcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (playlistFileName != null) {
			bcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
		}
		if (playlistId != null) {
			bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.sendBroadcast(bcastIntent);
	}

    /**
     * Checks whether the stored status shows that a {@link Playlist} is being expanded.
     *
     * @param ctx The ContextWrapper used to read the stored status
     * @return true if the stored status is EXPANDING, false otherwise
     */
	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the stored status, so it reflects the last state written by any instance and can still
	 * show LOADING or EXPANDING after a service died mid-task.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has ever been written. valueOf needs an exact constant name,
	 * which setStatus provides by writing name().
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Lets callers supply the playlist used by later EXPAND or SAVE intents without loading one
	 * from a file.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
}
