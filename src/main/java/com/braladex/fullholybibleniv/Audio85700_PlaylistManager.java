/*
 * An IntentService that keeps one shared playlist and, on its worker thread, loads it from a file,
 * expands it from string-array resources, or saves it. onHandleIntent dispatches on the action.
 * LOAD goes through loadPlaylist and PlaylistStorage with an age limit, EXPAND builds a new
 * playlist with PlaylistExpander and can chain into savePlaylist, and SAVE writes the static
 * current playlist. Each step writes a PlaylistStatus to a field and to this class's own
 * preferences file, where the static readStatus helpers read it. CANCEL is handled in
 * onStartCommand by raising a flag and cancelling the active storage or expander.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85700_PlaylistManager extends IntentService {
	
	/**
	 * Shared across instances and callers; a successful LOAD or EXPAND replaces it, and EXPAND and
	 * SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the most recent status given to persistStatus and supplies the STATUS extra in error
	 * and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Raised only in onStartCommand and never lowered, so it stays set for the remaining life of
	 * this instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistExpander expander;
	/**
	 * Volatile because loadPlaylist and savePlaylist assign it on the worker thread while
	 * onStartCommand and onDestroy read it on the main thread.
	 */
	private volatile PlaylistStorage playlistStore;

	public Audio85700_PlaylistManager() {
		super("Audio85700_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// Consults the stored preference, so it can be called without a running service instance.
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		
		final PlaylistStatus status = readStatus(contextWrapper);
		
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) return true;
		
		return false;
	}	
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

		final PlaylistStatus status = readStatus(contextWrapper);
		
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) return true;
		
		return false;
	}
	
	/**
	 * Yields UNKNOWN until a status has been stored; the stored string has to be a PlaylistStatus
	 * constant name for valueOf to accept it.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Uses the same preferences name and "STATUS" key that persistStatus writes; changing one
		// without the other breaks status queries.
		final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85700.PlaylistManager", android.content.Context.MODE_PRIVATE);
		
		if (sharedPrefs == null) return status;
		
		if (sharedPrefs.contains("STATUS")) status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio85700_PlaylistManager.currentPlaylist = currentPlaylist;
	}	
	
	/**
	 * The filename and playlist id are added only when not null; the status extra is always
	 * present.
	 */
	private void broadcastError(final String filename, final String playlistId) {

		final Intent intent = new Intent();
		intent.setAction("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.ERROR");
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
	 * Only the FRESH path returns a playlist; every other outcome returns null after setting
	 * NOT_FOUND, STALE or ERROR_LOADING, or after a cancel that sets nothing.
	 */
	private Playlist loadPlaylist(final String filename, final long max_age_millisecs) {
		
		Playlist playlist = null;
		
		playlistStore = new PlaylistStorage();
		
		if (playlistStore == null) return playlist;
		
		long now = 0L;
		
		try {
			
			// Taking now before the load keeps the load's own duration out of the age.
			now = System.currentTimeMillis(); 
			playlistStore.load(this, filename);
			
			if (playlistStore.isCancelled() || playlistStore.isFailed()) {
				if (playlistStore.isFailed()) persistStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
			
			// Example: with a timestamp 3,600,000 ms before now and the default limit of
			// 86,400,000, age is 3,600,000, so the playlist is FRESH.
			long age = now - playlistStore.timestamp;
			
			if (max_age_millisecs > 0L && (age < 0L || age > max_age_millisecs)) {  // If caller wants to validate age and the file is too old, return null
				persistStatus(PlaylistStatus.STALE);
			} else {		
				playlist = playlistStore.getPlaylist(this);
				persistStatus(PlaylistStatus.FRESH);
			}
			
		} catch (FileNotFoundException fnfe) {
			// Must stay ahead of the IOException catch, since FileNotFoundException is a subclass
			// of it.
			persistStatus(PlaylistStatus.NOT_FOUND);
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
			persistStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	private void persistStatus(final PlaylistStatus status) {
		
		this.status = status;
		
		final SharedPreferences sharedPrefs = getSharedPreferences("com.braladex.fullholybibleniv.Audio85700.PlaylistManager", MODE_PRIVATE);
		
		if (sharedPrefs == null) return;
		
		final SharedPreferences.Editor editor = sharedPrefs.edit();
		
		if (editor == null) return;
		
		editor.putString("STATUS", status.name());
		
		// commit is synchronous, so the status is stored before the next step begins.
		editor.commit();
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		
		// A null playlist or a null or empty filename ends in ERROR_SAVING and an error broadcast,
		// with no storage object created.
		if (playlist == null || filename == null || "".equals(filename)) {
			persistStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}		
		
		persistStatus(PlaylistStatus.SAVING);  // Status goes to SAVING immediately, but switches to SAVED when the save operation has completed
		
		// Create a playlistStore from the supplied playlist and persist it to the given file
		playlistStore = new PlaylistStorage(playlist);
		
		if (playlistStore == null) return;
		
		try {
			playlistStore.save(this, filename);
			
			persistStatus(PlaylistStatus.SAVED);
			
			final Intent intent = new Intent();
			intent.setAction("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
			
			sendBroadcast(intent);

		} catch (IOException e) {
			e.printStackTrace();
			persistStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}	


	@Override
	public void onCreate() {
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		
		// Pending or running loads and expansions are cancelled on teardown; a save in progress is
		// allowed to finish.
		if (status != PlaylistStatus.SAVING && playlistStore != null) {  // If in the middle of a save operation, allow it to continue
			if (playlistStore.isPending() || playlistStore.isRunning()) {
				playlistStore.state = TaskState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {			
			expander.cancel();
		}
		
		super.onDestroy();
	}	
	
	/**
	 * Intents arrive here one at a time on the worker thread, in the order they were queued.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		
		Playlist expandedPlaylist = null;
		final Resources resources;
		int files_res_id, titles_res_id, descriptions_res_id, track_types_res_id;
		String filename, playlistId;
		long max_age_millisecs;
		boolean save_after_expanding = false; 
		
		if (intent != null) {
			
			final String action = intent.getAction();
			
			if ("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.action.LOAD".equals(action)) {
	
				persistStatus(PlaylistStatus.LOADING);			
				
				filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// A value of 0 or less disables the age check in loadPlaylist.
				max_age_millisecs = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);  // Defaults to 24 hours
								
				if (filename == null || "".equals(filename)) {
					persistStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);					
				} else {
					final Playlist loadedPlaylist = loadPlaylist(filename, max_age_millisecs);  // May be null depending upon status set in loadPlaylist
					
					// Cancellation is tested after the load, so it replaces any status
					// loadPlaylist recorded.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						
						persistStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
					} else if (loadedPlaylist != null) {
						
						final Intent resultIntent = new Intent();
						resultIntent.setAction("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Set before sending, so any receiver reading getCurrentPlaylist gets the
						// loaded playlist.
						currentPlaylist = loadedPlaylist;
						
						resultIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(resultIntent);

					} else {
						
						final Intent resultIntent = new Intent();
						resultIntent.setAction("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Lets receivers distinguish NOT_FOUND, STALE and ERROR_LOADING.
						resultIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
						resultIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(resultIntent);
					}
				}
					
			} else if ("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.action.EXPAND".equals(action)) {
	
				persistStatus(PlaylistStatus.EXPANDING);				
				
				if (currentPlaylist != null) {
				
					// Expand the current playlist using the file, title, description and track type arrays from resources
					playlistId = currentPlaylist.getId();
					
					files_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
					titles_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptions_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					track_types_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					
					// A null filename slips through here; savePlaylist then rejects it.
					if (!"".equals(filename) && intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
						save_after_expanding = true;
					}
					
					// if cancelled flag is true, then do not expand any further
					if (cancelled) {
						
						persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
						
					} else {

						if (currentPlaylist == null) {
							expandedPlaylist = null;
						} else {
							resources = getResources();
							
							if (resources == null) {
								expandedPlaylist = null;						
							} else {
							
								// Kept in the field so a cancel or onDestroy can reach it during
								// build.
								expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
								
								if (expander == null) {
								
									expandedPlaylist = null;
									
								} else {
									final String[] files = resources.getStringArray(files_res_id);
									final String[] titles = resources.getStringArray(titles_res_id);
									final String[] descriptions = resources.getStringArray(descriptions_res_id);
									final String[] track_types = resources.getStringArray(track_types_res_id);
								
									// Copies author, summary, owner and items from the current
									// playlist, then attaches tracks from the four resource
									// arrays.
									expandedPlaylist = expander.setAuthor(currentPlaylist.getAuthor()).setSummary(currentPlaylist.getSummary()).setOwnerClass(currentPlaylist.getOwner()).setItems(currentPlaylist.getItems()).setTracks(files, titles, descriptions, track_types).build();
								}
							}
						}
					}
					
					// Checked before the result, so a cancelled build always reports
					// CANCELLED_EXPANDING.
					if (expander != null && expander.isCancelled()) {  // If PlaylistExpander was cancelled

						persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
					} else if (expandedPlaylist != null) {  // if PlaylistExpander completed the Playlist successfully

						persistStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							final Intent resultIntent = new Intent();
							resultIntent.setAction("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							resultIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							
							// The new playlist becomes current before the broadcast goes out.
							currentPlaylist = expandedPlaylist;
							
							sendBroadcast(resultIntent);
						}					
						
						// When chained, the status moves on from EXPANDED to SAVING and then to
						// SAVED or ERROR_SAVING.
						if (save_after_expanding) {
							savePlaylist(expandedPlaylist, filename);
						}

						
					} else {  // Expansion of the Playlist failed
						
						persistStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {  // No current playlist to expand
					
					persistStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.action.SAVE".equals(action)) {
				
				persistStatus(PlaylistStatus.SAVING);  // Status goes to SAVING immediately, but switches to SAVED when the save operation has completed
				
				// A null current playlist or a missing filename leads to ERROR_SAVING inside
				// savePlaylist.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME"));
				
			} else if ("com.braladex.fullholybibleniv.Audio85700.PlaylistManager.action.CANCEL".equals(action)) {
				// Does not need to be handled in this method, just in onStartCommand()
			}
		}
	}
	
	@Override
    public int onStartCommand (final Intent intent, final int flags, final int startId) {
		
		// This runs on the main thread ahead of the queue, so it can interrupt the intent the
		// worker is currently handling.
		if (intent != null && "com.braladex.fullholybibleniv.Audio85700.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Turn on the cancelled flag for the Audio85700_PlaylistManager.
			// This is checked in onHandleIntent() before loading finishes and before expanding
			cancelled = true;
			// Cancel any load or save and any expansion in progress
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// and stop the service
			stopSelf();
		}
		
        // The super call enqueues the intent for onHandleIntent; every action depends on it.
        return super.onStartCommand(intent, flags, startId);
    }
}
