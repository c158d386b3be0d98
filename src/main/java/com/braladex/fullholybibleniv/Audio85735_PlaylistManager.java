/*
 * Handles playlist jobs on the IntentService worker thread, with action names and a preferences
 * file of its own. LOAD reads a stored playlist and accepts it only if recent enough, EXPAND
 * builds a new playlist from the current one plus four string arrays from resources, and SAVE
 * writes the current playlist out. Results go into the static current playlist and are announced
 * by broadcast. Each status is also committed to preferences, so static helpers in other
 * components can query it. CANCEL is handled in onStartCommand on the main thread, which flags the
 * instance, cancels any storage or expander task and stops the service.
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

public class Audio85735_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives a single service instance. It holds the last loaded or expanded
	 * playlist, or whatever setCurrentPlaylist stored, and starts as null.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy on the main thread read or change these while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStorage playlistStore = null;
	private volatile PlaylistExpander playlistExpander = null;
	/**
	 * Only a CANCEL intent sets this, and nothing clears it for this instance.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Last status set by setStatus, kept in memory for broadcasts and for the check in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio85735_PlaylistManager() {
		super("Audio85735_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Gives back a playlist only for a successful, uncancelled, fresh load; otherwise null with
	 * the cause in the status. A cancelled store leaves the status at LOADING for the caller to
	 * turn into CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// The newest store replaces any earlier one, so cancellation from onStartCommand or
		// onDestroy reaches this load.
		this.playlistStore = new PlaylistStorage();
		
		if (this.playlistStore != null) {					
			try {
				// Current time is captured before reading, and the age is this value minus the
				// stored timestamp.
				final long fileTimeStamp = System.currentTimeMillis();
				this.playlistStore.load(this, filename);

				// Failure and success are tested as two separate checks. At most one holds, and a
				// cancelled store passes neither.
				if (!this.playlistStore.isCancelled() && this.playlistStore.isFailed())
					this.setStatus(PlaylistStatus.ERROR_LOADING);

				if (!this.playlistStore.isCancelled() && !this.playlistStore.isFailed()) {
					// With the 24-hour default of 86,400,000 ms, a file saved 3 hours ago gives
					// 10,800,000 and is FRESH. One saved 30 hours ago gives 108,000,000 and is
					// STALE. A future timestamp gives a negative age and is STALE unless maxAge is
					// zero or less.
					final long elapsedTime = fileTimeStamp - this.playlistStore.timestamp;
					
					// A non-positive max age disables the staleness check
					if (maxAge <= 0 || (elapsedTime >= 0 && elapsedTime <= maxAge)) {
						playlist = this.playlistStore.getPlaylist(this);
						this.setStatus(PlaylistStatus.FRESH);
					} else {
						this.setStatus(PlaylistStatus.STALE);						
					}
				}
				
			} catch (FileNotFoundException ex) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Static and context-based, so callers need no service instance. Absent a stored value it
	 * returns UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences playlistPrefs = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85735.PlaylistManager", Context.MODE_PRIVATE);
		
		if (playlistPrefs != null && playlistPrefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(playlistPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. Otherwise it writes through a fresh store and broadcasts the filename on success.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		} else {
			this.setStatus(PlaylistStatus.SAVING);
			// While this store writes, status is SAVING, which onDestroy uses to avoid marking it
			// cancelled.
			this.playlistStore = new PlaylistStorage(playlist);
			
			if (this.playlistStore != null) {
				try {
					this.playlistStore.save(this, filename);

					// SAVED is persisted before the broadcast, so receivers querying readStatus
					// see it.
					this.setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.braladex.fullholybibleniv.Audio85735.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(intent);
				} catch (IOException ex) {
					ex.printStackTrace();
					this.setStatus(PlaylistStatus.ERROR_SAVING);
					this.broadcastError(filename, null);
				}
			}
		}
		
		return;
	}
	
	/**
	 * The in-memory field and the preference are updated together, and commit blocks until the
	 * value is written.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences playlistPrefs = this.getSharedPreferences("com.braladex.fullholybibleniv.Audio85735.PlaylistManager", Context.MODE_PRIVATE);
		
		if (playlistPrefs != null) {
			final SharedPreferences.Editor playlistPrefsEditor = playlistPrefs.edit();
			
			if (playlistPrefsEditor != null) {
				playlistPrefsEditor.putString("STATUS", status.name());
				playlistPrefsEditor.commit();
			}
		}

		return;
	}
	
	/**
	 * The status extra comes from the field, so it reports whatever setStatus last stored. The
	 * optional extras are omitted when null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();

		intent.setAction("com.braladex.fullholybibleniv.Audio85735.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", this.status.name());

		if (filename != null)
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		this.sendBroadcast(intent);
	}
	
	/**
	 * Reads the persisted status, so the answer holds across service instances until the next
	 * status write.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING is treated as busy in both combined checks, since an expand changes the current
	 * playlist and can trigger a save.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		return;
	}
	
	@Override
	public void onDestroy() {
		// Only pending or running tasks are cancelled, and never a store that is mid-save.
		if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning()))
			this.playlistStore.state = TaskState.CANCELLED;

		if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning()))
			this.playlistExpander.cancel();
		
		super.onDestroy();
		return;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// An intent without content has no action to dispatch, so it is dropped.
		if (intent == null)
			return;

		final String action = intent.getAction();

		if ("com.braladex.fullholybibleniv.Audio85735.PlaylistManager.action.LOAD".equals(action)) {
			this.setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
			// Missing extra means 24 hours. Zero or a negative value accepts any age.
			final long maxAge = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			
			if (filename == null || "".equals(filename)) {
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				this.broadcastError(filename, null);
			} else {
				final Playlist playlist = this.loadPlaylist(filename, maxAge);
				
				// Any cancellation outranks a loaded result, so the playlist is discarded and
				// CANCELLED_LOADING is reported. The expander test also catches one left cancelled
				// by an earlier EXPAND on this instance.
				if (this.cancelled || (this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85735.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Only success replaces the current playlist, and it is assigned before
						// the broadcast goes out.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(broadcastIntent);
					}
				} else {
					// Covers NOT_FOUND, STALE and ERROR_LOADING, told apart by the status extra.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85735.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", this.status.name());
					broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(broadcastIntent);
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85735.PlaylistManager.action.EXPAND".equals(action)) {
			this.setStatus(PlaylistStatus.EXPANDING);
			// Copied to a local so the whole job works from one template even if the static field
			// changes.
			final Playlist template = currentPlaylist;
			String playlistId = null;
			
			if (template == null) {
				this.setStatus(PlaylistStatus.ERROR_EXPANDING);
				this.broadcastError(null, null);
			} else {
				playlistId = template.getId();
				final int filesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String outputFilename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// Saving is skipped for an empty filename but not for a null one; savePlaylist
				// then reports ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(outputFilename) && intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				Playlist playlist = null;
				
				// A CANCEL seen before building ends the job with CANCELLED_EXPANDING and no
				// expander.
				if (this.cancelled) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
					return;
				} else {
					if (template != null) {
						final Resources resources = this.getResources();
						
						if (resources != null) {
							this.playlistExpander = new PlaylistExpander(template.getId(), template.getName());
							
							if (this.playlistExpander != null) {
								final String[] fileNames = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] types = resources.getStringArray(trackTypesResId);

								// Copies author, summary, owner and items from the template, then
								// adds tracks from the file, title, description and type arrays.
								playlist = this.playlistExpander.setAuthor(template.getAuthor())
																.setSummary(template.getSummary())
																.setOwnerClass(template.getOwner())
																.setItems(template.getItems())
																.setTracks(fileNames, titles, descriptions, types)
																.build();
							}
						}
					}
				}
				
				// Checked first, because a cancel from the main thread during build overrides any
				// playlist built.
				if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
				} else if (playlist != null) {
					this.setStatus(PlaylistStatus.EXPANDED);
					
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85735.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						// Assigned before the broadcast, so receivers reading getCurrentPlaylist
						// see the expanded result.
						currentPlaylist = playlist;
						this.sendBroadcast(broadcastIntent);
					}
					
					// Runs after the expanded broadcast, so PLAYLIST_SAVED or an error follows it.
					if (saveAfterExpanding)
						this.savePlaylist(playlist, outputFilename);
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85735.PlaylistManager.action.SAVE".equals(action)) {
			// The playlist saved is whichever is current when the job reaches the worker thread.
			this.setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
			this.savePlaylist(playlist, filename);
		} else if ("com.braladex.fullholybibleniv.Audio85735.PlaylistManager.action.CANCEL".equals(action)) {
			// Nothing left to do here, since onStartCommand already acted on CANCEL.
			return;
		}
		
		return;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.braladex.fullholybibleniv.Audio85735.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;

			if (this.playlistStore != null)
				this.playlistStore.state = TaskState.CANCELLED;

			if (this.playlistExpander != null)
				this.playlistExpander.cancel();
			
			this.stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
