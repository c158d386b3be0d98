/*
 * Queues playlist requests and handles them one at a time on a worker thread: it loads a stored
 * playlist if the copy is fresh enough, expands the current playlist with tracks taken from
 * string-array resources, or saves it to a file. A CANCEL intent is intercepted on the main thread
 * in onStartCommand, which sets a flag and marks the live storage or expander task cancelled
 * before the intent is queued. Results are announced by broadcasts whose actions carry this
 * class's prefix. The class-wide currentPlaylist links the jobs, and each status change is
 * committed to a private preferences file that the static helpers read.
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

public class Audio85726_PlaylistManager extends IntentService {

	/**
	 * Volatile because the main thread writes it in onStartCommand while onHandleIntent reads it
	 * on the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the value last written to preferences; broadcastError sends its name and onDestroy
	 * checks it for SAVING.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage storage;
	/**
	 * Latest expander created by an EXPAND job; it stays set after that job ends, and
	 * onStartCommand and onDestroy cancel it through this field.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Static, so it is shared by all instances and survives the service being destroyed; LOAD and
	 * EXPAND overwrite it.
	 */
	private static Playlist currentPlaylist;
	
	public Audio85726_PlaylistManager() {
		super("Audio85726_PlaylistManager");
	}
	
	/**
	 * Current playlist, as last loaded, expanded or set.
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Loads a playlist from a local file if the stored copy is not too old.
	 * @param filename filename of the playlist to load
	 * @param maxAgeMillis maximum age of the stored copy in milliseconds;
	 *        set to zero or less to accept a stored copy of any age
	 * @return the loaded playlist, or null if it was stale, missing or could not be read
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Stored in the field before loading starts, so a concurrent CANCEL can mark this very
		// task.
		storage = new PlaylistStorage();
		if (this.storage != null)
			try {
				// Read before the load call, so the copy's age excludes the time the load itself
				// takes.
				long currentMillis = System.currentTimeMillis();
				this.storage.load(this, filename);
				if (! this.storage.isCancelled() && ! this.storage.isFailed()) {
					long lastModifiedMillis = currentMillis - storage.timestamp;
					// With maxAgeMillis 3,600,000 (one hour), a copy stamped 1,800,000 ms ago is
					// FRESH and one stamped 7,200,000 ms ago is STALE; a future stamp gives a
					// negative age and counts as STALE, and a limit of zero or less skips the age
					// test.
					if (maxAgeMillis > 0 && (lastModifiedMillis < 0 || lastModifiedMillis > maxAgeMillis))
						this.setStatus(PlaylistStatus.STALE);
					else { // stored copy still fresh
						playlist = this.storage.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					}
				} else if (this.storage.isFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
	}
	
	/**
	 * Provides a local way to read the current status of the background service.
	 * @param context service context, search in the SharedPreferences with name "com.braladex.fullholybibleniv.Audio85726.PlaylistManager"
	 * @return current status of the service
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.braladex.fullholybibleniv.Audio85726.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			// setStatus always stores a constant's name(), so valueOf recovers that constant; with
			// no stored key the result is UNKNOWN.
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", status.name()));
		}
		return status;
	}
	
	/**
	 * Set the current playlist as returned by subsequent calls to {@link #getCurrentPlaylist()}.
	 * @param playlist the playlist to keep as current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audio85726_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Save playlist to file.
	 * @param playlist playlist to save
	 * @param filename filename of the file
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean success = false;
		// Saving needs a playlist and a non-empty filename; otherwise success stays false and the
		// error path runs.
		if (playlist != null && filename != null && ! "".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			this.storage = new PlaylistStorage(playlist);
			if (this.storage != null)
				try {
					this.storage.save(this, filename);
					// Only a save call that returns without an IOException counts as success and
					// produces SAVED and the PLAYLIST_SAVED broadcast.
					success = true;
					this.setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		if (! success) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the field before persisting so any broadcast built next carries the new value; commit
	 * is synchronous, so the stored status is current when this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = this.getSharedPreferences("com.braladex.fullholybibleniv.Audio85726.PlaylistManager",
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Relies on the status field already holding the error or cancel status; the FILENAME and
	 * PLAYLIST_ID extras are omitted when their argument is null.
	 */
	private void broadcastError(String filename, String plid) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS",
				status.name());
		
		if (filename != null)
			broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					filename);
		
		if (plid != null)
			broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID",
					plid);
		
		this.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Status is read from preferences, so these checks need only a context, not a bound service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While SAVING, the storage task is deliberately not marked cancelled, so an in-progress
		// save can finish.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.storage != null && (this.storage.isPending() || this.storage.isRunning())) {
				this.storage.state = TaskState.CANCELLED;
			}
			
		}
		if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Handles one queued intent on the worker thread; only the LOAD, EXPAND and SAVE actions
		// do work.
		if (intent != null) {

			final String action = intent.getAction();

			if ("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// One day by default, as 24 * 60 * 60 * 1000 = 86,400,000 ms.
				final long maxAgeMillis = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
						24 * 60 * 60 * 1000); // default: one day in milliseconds
				if (filename == null || "".equals(filename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);
					// A cancel seen after loading overrides the result: even a loaded playlist is
					// dropped and CANCELLED_LOADING is broadcast with the filename.
					if (this.cancelled || this.storage != null && this.storage.isCancelled()
							|| this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before sending so a receiver of PLAYLIST_LOADED can fetch
							// it through getCurrentPlaylist.
							Audio85726_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
									filename);
							this.sendBroadcast(broadcastIntent);
						}
					} else {
						// A null result that was not cancelled means stale, missing or unreadable,
						// and the STATUS extra says which one.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS",
								this.status.name());
						broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
								filename);
						this.sendBroadcast(broadcastIntent);
					}
				}
			} else if ("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.action.EXPAND".equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Local copy of the shared playlist; all later reads in this job use it rather
				// than the static field.
				final Playlist currentPlaylist = Audio85726_PlaylistManager.currentPlaylist;
				if (currentPlaylist != null) {
					String plid = currentPlaylist.getId();
					final int filesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
							0);
					final int titlesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
							0);
					final int descriptionsResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					final int trackTypesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					final String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					// True only when the boolean extra is set and the filename is not empty; a
					// null filename still passes here and is then refused by savePlaylist.
					final boolean saveAfterExpanding = ! "".equals(filename)
							&& intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);
					// An early cancel ends the job with CANCELLED_EXPANDING and the playlist ID,
					// without building anything.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else {
						if (currentPlaylist != null) {
							Resources resources;
							if (currentPlaylist != null && (resources = this.getResources()) != null) {
								this.expander = new PlaylistExpander(currentPlaylist.getId(),
										currentPlaylist.getName());
	
								if (this.expander != null) {
									// The resource IDs come from the intent and default to 0; the
									// four arrays supply the tracks' files, titles, descriptions
									// and types, in that order.
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
	
									// Builds the expanded playlist from the current one's metadata
									// and items plus the resource tracks.
									playlist = this.expander.setAuthor(currentPlaylist.getAuthor())
											.setSummary(currentPlaylist.getSummary())
											.setOwnerClass(currentPlaylist.getOwner())
											.setItems(currentPlaylist.getItems())
											.setTracks(files, titles, descriptions, trackTypes)
											.build();
								}
	                		}
						}
					}
					// A cancelled expander turns the job into CANCELLED_EXPANDING even if build
					// returned a playlist.
					if (this.expander != null && this.expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, plid);
					} else if (playlist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before PLAYLIST_EXPANDED is
							// sent.
							Audio85726_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							this.sendBroadcast(broadcastIntent);
						}
						// The optional save runs after the expansion broadcast and writes its own
						// SAVED or ERROR_SAVING status.
						if (saveAfterExpanding) {
							this.savePlaylist(playlist, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, plid);
					}
				} else {
					// No current playlist: ERROR_EXPANDING is broadcast with neither a filename
					// nor an ID.
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.action.SAVE".equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				// Saves the playlist that is current when this intent reaches the worker, which
				// may differ from the one current when it was sent.
				this.savePlaylist(Audio85726_PlaylistManager.currentPlaylist,
						intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME"));
			} else if ("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread, so cancelling here can interrupt a job that is still running on
		// the worker thread.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.braladex.fullholybibleniv.Audio85726.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (this.storage != null)
					storage.state = TaskState.CANCELLED;
				if (this.expander != null) {
					this.expander.cancel();
				}
				// Requests a stop; onDestroy then cancels a pending or running expander.
				this.stopSelf();
			}
		}
		// The intent is still queued by the superclass, so CANCEL also reaches onHandleIntent,
		// which does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
