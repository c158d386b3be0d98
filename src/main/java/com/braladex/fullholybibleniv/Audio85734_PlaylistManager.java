/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a stored playlist and checks
 * its age, EXPAND builds a new playlist from the current one plus track string arrays from
 * resources, and SAVE writes the current playlist to a file. Each job puts its result in the
 * static current playlist and announces it with a broadcast. Every status change is also written
 * to private preferences, so static helpers can read it from other components. A CANCEL intent is
 * caught in onStartCommand on the main thread, which flags the service, cancels the running
 * storage or expander task and stops the service. EXPAND and SAVE need a current playlist, set by
 * an earlier LOAD or by setCurrentPlaylist.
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

public class Audio85734_PlaylistManager extends IntentService {
	/**
	 * Static, so a playlist loaded or expanded by one service instance stays visible to later
	 * instances and to callers of getCurrentPlaylist in the same process. It is null until a LOAD
	 * or EXPAND succeeds or setCurrentPlaylist is called.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStorage playlistStore = null;
	private volatile PlaylistExpander playlistExpander = null;
	/**
	 * Set only by a CANCEL intent and never reset, so it stays true for the rest of this instance.
	 */
	private volatile boolean cancelled = false;
	/**
	 * In-memory copy of the last status. broadcastError and the not-loaded broadcast report it,
	 * and onDestroy reads it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio85734_PlaylistManager() {
		super("Audio85734_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when the store loaded without failure or cancellation and the data
	 * is fresh enough. Every other outcome returns null and leaves the reason in the status:
	 * ERROR_LOADING, NOT_FOUND or STALE, or LOADING unchanged when the store was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// A new store replaces any earlier one, so onDestroy and onStartCommand act on this load's
		// task.
		this.playlistStore = new PlaylistStorage();
		
		if (this.playlistStore != null) {					
			try {
				// Taken before the read, so elapsed time runs from the start of the load to the
				// timestamp the store reports.
				final long fileTimeStamp = System.currentTimeMillis();
				this.playlistStore.load(this, filename);

				if (!this.playlistStore.isCancelled() && this.playlistStore.isFailed()) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
				} else if (!this.playlistStore.isCancelled() && !this.playlistStore.isFailed()) {
					// With the default maxAge of 86,400,000 ms (24 hours), a file stamped 10 hours
					// ago gives 36,000,000 and is FRESH. One stamped 25 hours ago gives 90,000,000
					// and is STALE. A stamp later than now gives a negative value and is STALE
					// unless the check is disabled.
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
	 * Works from any ContextWrapper, such as an activity, because the status lives in the
	 * preferences file that setStatus writes, not in the service instance. Returns UNKNOWN when no
	 * status has ever been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences playlistPrefs = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85734.PlaylistManager", Context.MODE_PRIVATE);
		
		if (playlistPrefs != null && playlistPrefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(playlistPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
	/**
	 * Shared by the SAVE action and by EXPAND with save-after-expanding. A null playlist or a null
	 * or empty filename is reported as ERROR_SAVING with an error broadcast, and no write is
	 * attempted.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		} else {
			this.setStatus(PlaylistStatus.SAVING);
			// Replacing the store here means onDestroy, seeing status SAVING, leaves this store's
			// state alone rather than marking it cancelled.
			this.playlistStore = new PlaylistStorage(playlist);
			
			if (this.playlistStore != null) {
				try {
					this.playlistStore.save(this, filename);

					// Status becomes SAVED before the broadcast, so a receiver that calls
					// readStatus sees the final state.
					this.setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * commit writes synchronously, so once this returns the new status is readable through
	 * readStatus in any component of the app.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		final SharedPreferences playlistPrefs = this.getSharedPreferences("com.braladex.fullholybibleniv.Audio85734.PlaylistManager", Context.MODE_PRIVATE);
		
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
	 * The broadcast always carries the current status name, so callers set the status first to
	 * report the right cause. Filename and playlist ID are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();

		intent.setAction("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", this.status.name());

		if (filename != null)
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		this.sendBroadcast(intent);
	}
	
	/**
	 * These three checks read the persisted status, so they reflect this service's last job even
	 * after it has stopped, until another status is written.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as busy here and in isSavingOrExpanding, because an expand replaces the
	 * current playlist and may end with a save.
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
		// The store is not marked cancelled while a save is under way, so destroying the service
		// does not flag an unfinished write. Only pending or running tasks are touched.
		if (this.status != PlaylistStatus.SAVING && this.playlistStore != null && (this.playlistStore.isPending() || this.playlistStore.isRunning()))
			this.playlistStore.state = TaskState.CANCELLED;

		if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning()))
			this.playlistExpander.cancel();
		
		super.onDestroy();
		return;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Null intents carry no action and are ignored.
		if (intent == null)
			return;

		final String action = intent.getAction();

		if ("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.action.LOAD".equals(action)) {
			this.setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
			// The default is 86,400,000 ms, 24 hours. A caller can pass zero or a negative value
			// to accept a file of any age.
			final long maxAge = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
			
			if (filename == null || "".equals(filename)) {
				this.setStatus(PlaylistStatus.ERROR_LOADING);
				this.broadcastError(filename, null);
			} else {
				final Playlist playlist = this.loadPlaylist(filename, maxAge);
				
				// Cancellation wins over a result. Even if loadPlaylist returned a playlist, a
				// cancelled flag or task yields CANCELLED_LOADING and the playlist is dropped. The
				// expander check also covers an expander left from an earlier EXPAND on this
				// instance.
				if (this.cancelled || (this.playlistStore != null && this.playlistStore.isCancelled()) || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
					this.setStatus(PlaylistStatus.CANCELLED_LOADING);
					this.broadcastError(filename, null);
				} else if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The current playlist is replaced only on a successful load, so a failed
						// load keeps the previous one. It is set before sending, so receivers can
						// read it at once.
						currentPlaylist = playlist;
						broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
						this.sendBroadcast(broadcastIntent);
					}
				} else {
					// Reached for NOT_FOUND, STALE and ERROR_LOADING, and the status extra tells a
					// receiver which.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", this.status.name());
					broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
					this.sendBroadcast(broadcastIntent);
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.action.EXPAND".equals(action)) {
			this.setStatus(PlaylistStatus.EXPANDING);
			// The template is read once into a local, so a later change to the static field does
			// not affect this job.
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
				// An empty output filename turns saving off. A null one does not, and savePlaylist
				// then reports ERROR_SAVING after the expanded broadcast.
				final boolean saveAfterExpanding = !"".equals(outputFilename) && intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				Playlist playlist = null;
				
				// A CANCEL received before this point ends the job here, before any expander is
				// created.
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

								// The expander takes the template's author, summary, owner and
								// items, and adds tracks from the four resource arrays read just
								// above.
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
				
				// The expander may be cancelled from the main thread while build runs, so that
				// outcome is checked before the result is used.
				if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
					this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					this.broadcastError(null, playlistId);
				} else if (playlist != null) {
					this.setStatus(PlaylistStatus.EXPANDED);
					
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						// Set before sending, so a receiver that calls getCurrentPlaylist gets the
						// expanded playlist.
						currentPlaylist = playlist;
						this.sendBroadcast(broadcastIntent);
					}
					
					// The save runs after the expanded broadcast, so receivers see
					// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
					if (saveAfterExpanding)
						this.savePlaylist(playlist, outputFilename);
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			}
		} else if ("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.action.SAVE".equals(action)) {
			// SAVING is set here and again inside savePlaylist. The save uses whatever playlist is
			// current when this job runs.
			this.setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
			this.savePlaylist(playlist, filename);
		} else if ("com.braladex.fullholybibleniv.Audio85734.PlaylistManager.action.CANCEL".equals(action)) {
			// CANCEL was already handled in onStartCommand, so when it reaches the queue it does
			// nothing.
			return;
		}
		
		return;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.braladex.fullholybibleniv.Audio85734.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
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
