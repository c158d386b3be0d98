/*
 * An IntentService that loads, expands and saves one shared playlist on its worker thread and
 * reports each outcome by broadcast. onHandleIntent dispatches on the intent action. LOAD reads a
 * file through PlaylistStorage and checks its age. EXPAND builds a new playlist from the current
 * one plus four string-array resources through PlaylistExpander. SAVE writes the current playlist
 * to a file. Each step records a PlaylistStatus both in a field and in a private SharedPreferences
 * file, so the static readStatus helpers can query progress from any ContextWrapper; a CANCEL
 * intent is acted on early in onStartCommand.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85699_PlaylistManager extends IntentService {
	
	/**
	 * Static, so it outlives any one service instance and is shared with callers through the
	 * accessors; LOAD and a successful EXPAND replace it, while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last value passed to persistStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast
	 * copy its name into the STATUS extra, and onDestroy uses it to spare a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only CANCEL sets this, and no code here clears it, so once set it affects every later LOAD
	 * or EXPAND handled by this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Volatile because the worker thread assigns it in onHandleIntent while onStartCommand and
	 * onDestroy read it from the main thread.
	 */
	private volatile PlaylistExpander expander;
	private volatile PlaylistStorage playlistStore;

	public Audio85699_PlaylistManager() {
		// The name is handed to IntentService, which uses it for its worker thread.
		super("Audio85699_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Reads the persisted value rather than an instance field, so it reflects the last status any
	 * instance wrote, even after that service has been destroyed.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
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
	 * Returns UNKNOWN when no status has been written yet; a stored value must be a PlaylistStatus
	 * constant name, as persistStatus writes it, for valueOf to accept it.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// The file name and the "STATUS" key must match persistStatus exactly, or readers and the
		// writer diverge.
		final SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85699.PlaylistManager", android.content.Context.MODE_PRIVATE);
		
		if (sharedPrefs == null) return status;
		
		if (sharedPrefs.contains("STATUS")) status = PlaylistStatus.valueOf(sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio85699_PlaylistManager.currentPlaylist = currentPlaylist;
	}	
	
	/**
	 * Sends the ERROR broadcast with the current status name and adds the filename and playlist id
	 * extras only when they are not null.
	 */
	private void broadcastError(final String filename, final String playlistId) {

		final Intent intent = new Intent();
		intent.setAction("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.ERROR");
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
	 * Returns a playlist only when the status ends as FRESH; NOT_FOUND, STALE, ERROR_LOADING and a
	 * cancelled load all return null. Example: with max_age_millisecs 86,400,000 and a stored
	 * timestamp 90,000,000 ms before now, age 90,000,000 exceeds the limit, giving STALE and null.
	 */
	private Playlist loadPlaylist(final String filename, final long max_age_millisecs) {
		
		Playlist playlist = null;
		
		playlistStore = new PlaylistStorage();
		
		if (playlistStore == null) return playlist;
		
		long now = 0L;
		
		try {
			
			// The time is taken before the load, so the time spent reading does not count toward
			// the file's age.
			now = System.currentTimeMillis(); 
			playlistStore.load(this, filename);
			
			// A cancelled load returns without setting a status; onHandleIntent then sees the
			// cancellation and records CANCELLED_LOADING.
			if (playlistStore.isCancelled() || playlistStore.isFailed()) {
				if (playlistStore.isFailed()) persistStatus(PlaylistStatus.ERROR_LOADING);
				return playlist;
			}
			
			long age = now - playlistStore.timestamp;
			
			// A negative age, meaning a timestamp after now, is treated as stale too; a
			// max_age_millisecs of zero or less skips the age check entirely.
			if (max_age_millisecs > 0L && (age < 0L || age > max_age_millisecs)) {  // If caller wants to validate age and the file is too old, return null
				persistStatus(PlaylistStatus.STALE);
			} else {		
				playlist = playlistStore.getPlaylist(this);
				persistStatus(PlaylistStatus.FRESH);
			}
			
		} catch (FileNotFoundException fnfe) {
			// This catch must come before the IOException catch because FileNotFoundException is a
			// subclass of IOException.
			persistStatus(PlaylistStatus.NOT_FOUND);
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
			persistStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * Updates the field and the preferences together; commit writes synchronously, so readStatus
	 * callers see the new value as soon as this returns.
	 */
	private void persistStatus(final PlaylistStatus status) {
		
		this.status = status;
		
		final SharedPreferences sharedPrefs = getSharedPreferences("com.braladex.fullholybibleniv.Audio85699.PlaylistManager", MODE_PRIVATE);
		
		if (sharedPrefs == null) return;
		
		final SharedPreferences.Editor editor = sharedPrefs.edit();
		
		if (editor == null) return;
		
		editor.putString("STATUS", status.name());
		
		editor.commit();
	}
	
	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast; on success it ends in SAVED and sends PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		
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
			intent.setAction("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
		
		// A load or expansion still pending or running is cancelled when the service is torn down,
		// while a save in progress is left to finish.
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
	 * IntentService calls this once per queued intent, one at a time, on its worker thread, so the
	 * LOAD, EXPAND and SAVE branches never overlap within one instance.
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
			
			if ("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.action.LOAD".equals(action)) {
	
				persistStatus(PlaylistStatus.LOADING);			
				
				filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// Passing 0 or a negative value turns off the age check in loadPlaylist.
				max_age_millisecs = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);  // Defaults to 24 hours
								
				if (filename == null || "".equals(filename)) {
					persistStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);					
				} else {
					final Playlist loadedPlaylist = loadPlaylist(filename, max_age_millisecs);  // May be null depending upon status set in loadPlaylist
					
					// Checked after loadPlaylist returns, so a cancel that arrives during the load
					// overrides whatever status the load set.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						
						persistStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
					} else if (loadedPlaylist != null) {
						
						final Intent resultIntent = new Intent();
						resultIntent.setAction("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The static playlist is replaced before the broadcast, so receivers that
						// call getCurrentPlaylist see the loaded one.
						currentPlaylist = loadedPlaylist;
						
						resultIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(resultIntent);

					} else {
						
						final Intent resultIntent = new Intent();
						resultIntent.setAction("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra lets receivers tell NOT_FOUND, STALE and ERROR_LOADING
						// apart.
						resultIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
						resultIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(resultIntent);
					}
				}
					
			} else if ("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.action.EXPAND".equals(action)) {
	
				persistStatus(PlaylistStatus.EXPANDING);				
				
				if (currentPlaylist != null) {
				
					// Expand the current playlist using the file, title, description and track type arrays from resources
					playlistId = currentPlaylist.getId();
					
					// A missing extra yields 0, which is not a valid resource id, so callers need
					// to supply all four array ids.
					files_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
					titles_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptions_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					track_types_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					
					// A null filename passes this test; in that case savePlaylist later rejects it
					// with ERROR_SAVING.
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
							
								// Stored in the field so that onStartCommand and onDestroy can
								// cancel it while build is running.
								expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
								
								if (expander == null) {
								
									expandedPlaylist = null;
									
								} else {
									final String[] files = resources.getStringArray(files_res_id);
									final String[] titles = resources.getStringArray(titles_res_id);
									final String[] descriptions = resources.getStringArray(descriptions_res_id);
									final String[] track_types = resources.getStringArray(track_types_res_id);
								
									// Carries over the author, summary, owner and items from the
									// current playlist, then adds tracks from the four resource
									// arrays.
									expandedPlaylist = expander.setAuthor(currentPlaylist.getAuthor()).setSummary(currentPlaylist.getSummary()).setOwnerClass(currentPlaylist.getOwner()).setItems(currentPlaylist.getItems()).setTracks(files, titles, descriptions, track_types).build();
								}
							}
						}
					}
					
					// The cancel check comes first, so a cancelled build reports
					// CANCELLED_EXPANDING even if it still returned a playlist.
					if (expander != null && expander.isCancelled()) {  // If PlaylistExpander was cancelled

						persistStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
					} else if (expandedPlaylist != null) {  // if PlaylistExpander completed the Playlist successfully

						// EXPANDED is recorded first; when a save follows, savePlaylist moves the
						// status on to SAVING and then SAVED or ERROR_SAVING.
						persistStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							final Intent resultIntent = new Intent();
							resultIntent.setAction("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							resultIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							
							// Replaced before the broadcast for the same reason as in LOAD.
							currentPlaylist = expandedPlaylist;
							
							sendBroadcast(resultIntent);
						}					
						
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
			} else if ("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.action.SAVE".equals(action)) {
				
				persistStatus(PlaylistStatus.SAVING);  // Status goes to SAVING immediately, but switches to SAVED when the save operation has completed
				
				// Saves the static current playlist; if none is set, or the filename is missing or
				// empty, the result is ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME"));
				
			} else if ("com.braladex.fullholybibleniv.Audio85699.PlaylistManager.action.CANCEL".equals(action)) {
				// Does not need to be handled in this method, just in onStartCommand()
			}
		}
	}
	
	@Override
    public int onStartCommand (final Intent intent, final int flags, final int startId) {
		
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// an earlier intent is still being handled on the worker thread.
		if (intent != null && "com.braladex.fullholybibleniv.Audio85699.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Turn on the cancelled flag for the Audio85699_PlaylistManager.
			// This is checked in onHandleIntent() before loading finishes and before expanding
			cancelled = true;
			// Cancel any load or save and any expansion in progress
			if (playlistStore != null) {
				// The storage is cancelled by setting its state directly, which its isCancelled
				// check in loadPlaylist then reports.
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// and stop the service
			stopSelf();
		}
		
        // The super call queues the intent for onHandleIntent; without it no action, including the
        // CANCEL no-op, would ever be handled.
        return super.onStartCommand(intent, flags, startId);
    }
}
