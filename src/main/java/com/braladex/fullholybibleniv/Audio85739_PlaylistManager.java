package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs playlist tasks in the background: loading a playlist from a local
 * file, expanding it with the track data from string array resources and
 * saving it again. The outcome of each task is reported by broadcasts and
 * the latest status is kept in shared preferences.
 */
public class Audio85739_PlaylistManager extends IntentService {

	/**
	 * Static, so the playlist outlives each service instance and is shared with callers through
	 * getCurrentPlaylist; it is written on the worker thread and read elsewhere without volatile
	 * or locking.
	 */
	private static Playlist currentPlaylist = null;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStorage playlistFile = null;
	/**
	 * Set from onStartCommand on the main thread and read on the worker thread, hence volatile; it
	 * is never reset, so once a CANCEL arrives every later task of this instance reports a
	 * cancellation.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Held in memory as well as in preferences so that onDestroy and broadcastError can read it
	 * without touching storage.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Creates a new playlist manager service instance.
	 */
	public Audio85739_PlaylistManager() {
		// The name is given to the worker thread of the IntentService.
		super("Audio85739_PlaylistManager");
	}

	/**
	 * Gets the playlist most recently loaded or expanded by this service.
	 * 
	 * @return The Playlist instance if any is available.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads a playlist from local data storage if possible. Returns null
	 * if the file could not be loaded or is too old (stale).
	 * 
	 * @param filename The name of the file to be loaded.
	 * @param maxAgeMillis The maximum age of the file in milliseconds, or
	 * 0 or less to load the file regardless of age.
	 * @return The Playlist instance from the file if it could be loaded.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist p = null;
		// A new storage object per load, so onStartCommand and onDestroy always act on the
		// transfer of the current task.
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				// When did we start trying to load the file?
				long now = System.currentTimeMillis();

				// Attempt to load the playlist, starting with the file.
				playlistFile.load(this, filename);

				// Proceed only if loading was neither cancelled nor failed.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Is the loaded playlist file too old?
					long fileAge = (now - playlistFile.timestamp);
					// A negative age means the file timestamp lies after now, such as after a clock
					// change, and counts as stale too. With a 24 hour limit, a file written
					// 86,400,001 ms before now is stale and one written exactly 86,400,000 ms
					// before is fresh.
					if ((maxAgeMillis > 0) && ((fileAge < 0) || (fileAge > maxAgeMillis))) {
						// A stale file leaves p null, so the caller broadcasts PLAYLIST_NOT_LOADED
						// with STALE as its status.
						setStatus(PlaylistStatus.STALE);
					} else {
						// Load and return the playlist.
						p = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// The playlist file does not exist.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				// Must stay after the FileNotFoundException clause, since that is a subclass of
				// IOException and would otherwise be caught here.
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		// Return the reference to the loaded playlist or null.
		return p;
	}

	/**
	 * Gets the PlaylistStatus stored in shared preferences.
	 * 
	 * @return The most recent PlaylistStatus to be saved.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;

		// Try to retrieve the SharedPreferences instance.
		SharedPreferences prefs = context.getSharedPreferences("com.braladex.fullholybibleniv.Audio85739.PlaylistManager",
			MODE_PRIVATE);
		// Without the key, UNKNOWN is returned; a stored name that matches no constant makes
		// valueOf throw IllegalArgumentException.
		if ((prefs != null) && prefs.contains("STATUS")) {
			// Retrieve the status value.
			s = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return s;
	}

	/**
	 * Sets the playlist held by this service.
	 * 
	 * @param p The Playlist instance to be stored statically.
	 */
	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * Saves a Playlist to a file.
	 * 
	 * @param playlist The new or updated Playlist to store.
	 * @param fileName The name of the file for storing the Playlist.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		// Null playlist and null or empty filename all fall through to the ERROR_SAVING report at
		// the end of the method.
		if (playlist == null) {
			// Report an error that a valid Playlist is needed for saving.
		} else if (fileName == null) {
			// Report an error that a valid filename is needed for saving.
		} else if ("".equals(fileName)) {
			// Report an error that a valid filename is needed for saving.
		} else {
			// Set again here because EXPAND reaches this method with the status EXPANDED.
			setStatus(PlaylistStatus.SAVING);

			// Prepare a new PlaylistStorage object to save the Playlist.
			playlistFile = new PlaylistStorage(playlist);

			if (playlistFile == null) {
				return;
			}

			try {
				// Store the Playlist object in a file.
				playlistFile.save(this, fileName);

				// The status is written before the broadcast so that receivers calling getStatus
				// already see SAVED.
				setStatus(PlaylistStatus.SAVED);

				Intent intentToBroadcast = new Intent();
				intentToBroadcast.setAction("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
				intentToBroadcast.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					fileName);
				sendBroadcast(intentToBroadcast);
				// Returns so the shared error report below runs only for invalid input or a failed
				// write.
				return;
			} catch (IOException e) {
				// Report an error that the Playlist file could not be saved.
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		// fileName may be null here, in which case the FILENAME extra is left out.
		broadcastError(fileName, null);
	}

	/**
	 * Sets the PlaylistStatus and writes it to shared preferences.
	 * 
	 * @param status The PlaylistStatus to be saved.
	 */
	private void setStatus(PlaylistStatus status) {
		// Update the status immediately.
		this.status = status;

		// Try to retrieve the SharedPreferences instance.
		SharedPreferences prefs = this.getSharedPreferences("com.braladex.fullholybibleniv.Audio85739.PlaylistManager",
			MODE_PRIVATE);
		if (prefs != null) {
			// Try to open an editor for storing string values.
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Write the new status value and commit the transaction.
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the status is in storage before any following
				// broadcast is sent.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an intent with the service's current status and
	 * optionally with a filename and a playlist ID; used to report
	 * details in the case of an error.
	 * 
	 * @param fileName The filename of the current playlist or null if
	 * none is known.
	 * @param playlistId The ID of the current playlist or null if none
	 * is known.
	 */
	private void broadcastError(String fileName, String playlistId) {
		// Broadcast an intent reporting this error.
		Intent intentToBroadcast = new Intent();
		intentToBroadcast.setAction("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.ERROR");
		intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the in-memory status, so setStatus must be called before each call to this
		// method.
		intentToBroadcast.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			intentToBroadcast.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
				fileName);
		}
		if (playlistId != null) {
			intentToBroadcast.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intentToBroadcast);
	}

	/**
	 * Gets whether the stored status says a playlist is being expanded.
	 * 
	 * @param context The context used to read the shared preferences.
	 * @return True if the PlaylistStatus is EXPANDING; otherwise false.
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the stored status, so it reflects the last status written even after the service
		// has stopped.
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Gets whether the stored status says a playlist is being loaded or
	 * expanded.
	 * 
	 * @param context The context used to read the shared preferences.
	 * @return True if the PlaylistStatus is LOADING or EXPANDING;
	 * otherwise false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = getStatus(context);
		return ((current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING));
	}

	/**
	 * Gets whether the stored status says a playlist is being saved or
	 * expanded.
	 * 
	 * @param context The context used to read the shared preferences.
	 * @return True if the PlaylistStatus is SAVING or EXPANDING;
	 * otherwise false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = getStatus(context);
		return ((current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Cancels any playlist file transfer or expansion still in progress
	 * before the service is destroyed, unless a playlist is being saved.
	 */
	@Override
	public void onDestroy() {
		// If a data file is currently being transferred or parsed, mark
		// its task as cancelled.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null)
			&& (playlistFile.isRunning() || playlistFile.isPending())) {
			// Not applied while SAVING, so a save in progress is allowed to finish.
			playlistFile.state = TaskState.CANCELLED;
		}

		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handles the LOAD, EXPAND, SAVE and CANCEL actions on the worker
	 * thread of the IntentService.
	 * 
	 * @param intent The intent describing the action to perform.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				// Maximum age of the file in milliseconds; 0 or less
				// permits any age. The default value is 24 hours.
				final String fileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// 86400000 ms is 24 h × 60 min × 60 s × 1000 ms.
				final long maxAgeMillis = intent.getLongExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// An empty name is handled the same as a missing one.
				if ((fileName == null) || "".equals(fileName)) {
					// Report an error that a valid filename is needed to
					// load a playlist.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					// Try to load the current playlist.
					Playlist p = loadPlaylist(fileName, maxAgeMillis);
					// Report a cancellation if the service or the loading
					// was cancelled.
					if (cancelled
						|| ((playlistFile != null) && playlistFile.isCancelled())
						|| ((expander != null) && expander.isCancelled())) {
						// Cancellation is checked before the null result, because a cancelled load
						// also leaves p null.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (p == null) {
						// Broadcast intent to Activity saying the
						// playlist's file could not be loaded.
						final Intent intentToBroadcast = new Intent();
						intentToBroadcast.setAction("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers the reason, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						intentToBroadcast.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS",
							status.name());
						intentToBroadcast.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
							fileName);
						sendBroadcast(intentToBroadcast);
					} else if (p != null) {
						// Broadcast intent to Activity saying the
						// playlist's file was successfully loaded.
						final Intent intentToBroadcast = new Intent();
						intentToBroadcast.setAction("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_LOADED");
						intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

						// Set the currentPlaylist variable.
						currentPlaylist = p;

						// Put the filename in the intent.
						intentToBroadcast.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", fileName);

						sendBroadcast(intentToBroadcast);
					}
				}
			} else if ("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist p = currentPlaylist;
				if (p == null) {
					// Report an error that there is no playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// Get the resource IDs of the track data. If the
					// filename is empty, the playlist is not saved.
					String playlistId = p.getId();
					// 0 is the default when an extra is absent; getStringArray throws
					// Resources.NotFoundException for an ID that names no array.
					final int filesResId = intent.getIntExtra(
						"com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
						"com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(
						"com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
						"com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String fileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off; a null filename still follows the extra,
					// and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (("".equals(fileName)) ? false : intent.getBooleanExtra(
						"com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// Report a cancellation if the service was cancelled
					// before expanding started.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.getId());
						// Cleared so the result checks below report nothing further.
						p = null;
					} else {
						Resources r;

						// Read the track data from the string array
						// resources.
						if ((p != null) && ((r = getResources()) != null)) {
							// Attempt to initialize the expander.
							expander = new PlaylistExpander(p.getId(), p.getName());

							if ((expander != null)) {
								final String[] filenames = r.getStringArray(filesResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descriptionsResId);
								final String[] trackTypes = r.getStringArray(trackTypesResId);

								/*
								 * Expand the playlist with the four
								 * arrays of track data.
								 */
								p = expander.setAuthor(p.getAuthor()).setSummary(p.getSummary()).setOwnerClass(p.getOwner()).setItems(p.getItems()).setTracks(filenames, titles, descriptions, trackTypes).build();
							} else {
								p = null;
							}
						} else {
							p = null;
						}
					}

					// Report a cancellation if the expander was cancelled
					// while expanding.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancellation has already been reported above.
					} else if ((expander != null) && (expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (p == null) {
						// Report an error that the playlist could not be
						// expanded.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (p != null) {
							// Broadcast intent to Activity saying the
							// playlist was successfully expanded.
							final Intent intentToBroadcast = new Intent();
							intentToBroadcast.setAction("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);

							// Set the currentPlaylist variable.
							currentPlaylist = p;

							// Put the playlist ID in the intent.
							intentToBroadcast.putExtra(
								"com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID",
								p.getId());

							sendBroadcast(intentToBroadcast);
						}

						// Save updated Playlist if requested by caller.
						if (saveAfterExpanding) {
							// Sent after PLAYLIST_EXPANDED, so receivers get the expanded
							// broadcast before the saved or error broadcast.
							savePlaylist(p, fileName);
						}
					}
				}
			} else if ("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Get the Playlist and filename for saving.
				Playlist playlist = currentPlaylist;
				String fileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");

				// The status check and error report for a missing playlist or filename happen
				// inside savePlaylist.
				savePlaylist(playlist, fileName);
			} else if ("com.braladex.fullholybibleniv.Audio85739.PlaylistManager.action.CANCEL".equals(action)) {
				// Nothing to do; the cancellation is handled in
				// onStartCommand.
			}
		}
	}

	/**
	 * Handles the CANCEL action immediately, before the intent is queued
	 * for the worker thread: marks the service as cancelled, cancels the
	 * running tasks and stops the service.
	 * 
	 * @param intent The intent passed to startService.
	 * @param flags Additional data about the start request.
	 * @param startId A unique integer identifying this start request.
	 * @return The value returned by the super method.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null)
			&& "com.braladex.fullholybibleniv.Audio85739.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Runs on the main thread while the worker may be busy, so a cancel takes effect
			// during the task instead of waiting in the queue behind it.
			cancelled = true;

			if (playlistFile != null) {
				playlistFile.state = TaskState.CANCELLED;
			}

			if (expander != null) {
				expander.cancel();
			}

			// Stops the service now, dropping intents still queued; onDestroy then cancels any
			// task still running.
			stopSelf();
		}

		// The CANCEL intent is still queued; onHandleIntent takes no action for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
