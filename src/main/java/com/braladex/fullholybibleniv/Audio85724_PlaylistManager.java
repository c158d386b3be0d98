/*
 * Loads, expands and saves a playlist in response to LOAD, EXPAND and SAVE intents, handled one by
 * one on the IntentService worker thread, and answers each with a broadcast. The current playlist
 * lives in a static field: LOAD and EXPAND publish into it and SAVE and EXPAND read from it, so it
 * must hold a playlist first. Status goes both to a volatile field and to private shared
 * preferences, where the static is-methods read it. CANCEL is intercepted on the main thread in
 * onStartCommand, which flags or cancels the task in progress.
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
 * <p>An <code>IntentService</code> subclass for loading, expanding and saving the playlist of tracks
 * on a background thread.
 * 
 * <p>Results and errors are reported to callers by broadcast, and the current status is kept in
 * shared preferences.
 */
public class Audio85724_PlaylistManager extends IntentService {

	/**
	 * Written by the worker and read on the main thread in onDestroy, hence volatile; error
	 * broadcasts carry its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage store;
	/**
	 * Kept from the latest EXPAND so a cancel or destroy on the main thread can stop it.
	 */
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Replaced only after a successful load or expand, or through setPlaylist.
	 */
	private static Playlist playlist = null;

	public Audio85724_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(Audio85724_PlaylistManager.class.getSimpleName());
	}

	static Playlist getPlaylist() {
		return playlist;
	}
	
	/**
	 * Yields null unless the file loads and passes the age check, leaving STALE, NOT_FOUND or
	 * ERROR_LOADING to explain why; on a cancel without failure the status stays LOADING.
	 */
	private Playlist loadPlaylist(final String playlistFile, final long maxAgeMillis) {
		store = new PlaylistStorage();
		Playlist loadedPlaylist = null;
		if (store != null) {
			try {
				// See if the playlist is fresh
				long now = System.currentTimeMillis();
				store.load(this, playlistFile);
				if (!store.isCancelled() && !store.isFailed()) {
					// Example: a limit of 3600000 ms and a file saved 2 hours ago give an age of
					// 7200000, so STALE; a stamp ahead of now makes the age negative and also
					// stale; a limit of zero or less always loads.
					long elapsedTime =  now - store.timestamp;
					// Check the age of the playlist file. If it's
					// fresh, load it. If it's too old, return null.
					if (maxAgeMillis > 0 && (elapsedTime < 0 || elapsedTime > maxAgeMillis)) {
						setStatus (PlaylistStatus.STALE);
					} else {
						loadedPlaylist = store.getPlaylist(this);								
						setStatus (PlaylistStatus.FRESH);
					}
				} else if (store.isFailed()) {
					setStatus (PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ffe) {
				// Not an error for this class; a missing file
				// is reported as NOT_FOUND.
				setStatus (PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				// The exception is only printed; the caller learns of it through ERROR_LOADING.
				ioe.printStackTrace();
				setStatus (PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
 	/**
 	 * Returns UNKNOWN until the service has stored a status, then the last value committed.
 	 */
 	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85724.PlaylistManager", 
																   Context.MODE_PRIVATE);
		
		if (sp != null && sp.contains("STATUS")) {
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}

	/**
	 * Lets a caller provide the playlist for a later SAVE or EXPAND.
	 */
	static void setPlaylist(Playlist playlist) {
		Audio85724_PlaylistManager.playlist = playlist;
	}

	private void savePlaylist(final Playlist playlist, final String playlistFile) {
		boolean saved = false;
		
		if (playlist != null && playlistFile != null && !"".equals(playlistFile)) {
			// With SAVING in place, onDestroy will not cancel this store mid-write.
			setStatus (PlaylistStatus.SAVING);
			store = new PlaylistStorage(playlist);
			if (store != null) {
				try {
					store.save(this, playlistFile);
					// Reached only if save returns without throwing.
					saved = true;
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}

		if (saved) {
			setStatus (PlaylistStatus.SAVED);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", playlistFile);
			sendBroadcast(broadcastIntent);
		} else {
			setStatus (PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFile, null);
		}
	}
	
	/**
	 * Keeps field and preferences in step; commit blocks until written, so getStatus sees the
	 * value at once.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.braladex.fullholybibleniv.Audio85724.PlaylistManager", 
													Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {							
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Uses the current status field, so callers set the status before calling it; null file name
	 * or id extras are omitted.
	 */
	private void broadcastError(final String fileName, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	// Convenience methods for callers
	
	static boolean isExpanding(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		// EXPANDING also makes isSaving true, matching the save that may follow an expand.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(final ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// If loading or expanding the playlist, stop that before calling super
		
		// If saving, we don't want to stop the storage, because something terrible
		// might happen when the file is half written.
		if (status != PlaylistStatus.SAVING) {
			// Left alone during SAVING; otherwise a running or pending store is flagged CANCELLED.
			if (store != null && (store.isRunning() || store.isPending())) {
				store.state = TaskState.CANCELLED;
			}
		}
		// Cancelled regardless of status.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent workIntent) {
		// Only one intent runs at a time here, on the worker thread; onStartCommand and onDestroy
		// may run concurrently on the main thread.
		if (workIntent != null) {
			final String action = workIntent.getAction();
			
            if ("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.action.LOAD".equals(action)) {
            	setStatus (PlaylistStatus.LOADING);
            	final String playlistFile = workIntent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
            	// Without a MAX_AGE_MILLISECS extra the limit is 86400000 ms, so a file older than
            	// that is stale.
            	final long playlistMaxAgeMillis = workIntent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 
        																   86400000L);
            	
            	if (playlistFile != null && !"".equals(playlistFile)) {
					Playlist loadedPlaylist = loadPlaylist(playlistFile, playlistMaxAgeMillis);
            	
	        		// See if we need to stop before returning to the caller
	            	if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
	            		// A loaded playlist is discarded when any cancel flag was raised while
	            		// loading.
	            		setStatus (PlaylistStatus.CANCELLED_LOADING);
	            		
	            		// The operation was cancelled, so send an
	            		// error broadcast and then return.
	            		broadcastError (playlistFile, null);
	            	} else if (loadedPlaylist != null) {
	            		// Publish the loaded playlist and tell the caller
	            		if (loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers can fetch it with getPlaylist.
							playlist = loadedPlaylist;
							broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", playlistFile);
							sendBroadcast(broadcastIntent);
	            		} 
	            	} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status extra distinguishes STALE, NOT_FOUND and ERROR_LOADING for
						// receivers.
						broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", playlistFile);
						sendBroadcast(broadcastIntent);					
	            	}
            	} else {
        			// A null or empty file name fails before any storage is created.
        			setStatus (PlaylistStatus.ERROR_LOADING);
        			broadcastError(playlistFile, null);
            	}
            } else if ("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.action.EXPAND".equals(action)) {
            	setStatus (PlaylistStatus.EXPANDING);
            	// Read once into a local so the expansion works on one playlist throughout.
            	final Playlist partialPlaylist = playlist;
            	if (partialPlaylist != null) {
	            	boolean saveAfterExpanding = false;
	            	String partialPlaylistId = partialPlaylist.getId();
	            	final int filesStringArrayResId = workIntent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
	            	final int titlesStringArrayResId = workIntent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
	            	final int descriptionsStringArrayResId = workIntent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",	0);
	            	final int trackTypesStringArrayResId = workIntent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	            	final String playlistFile = workIntent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
	
	            	// Only a non-empty name enables the save flag, but null also passes, and
	            	// savePlaylist then rejects it.
	            	if (!"".equals(playlistFile)) {
	            		saveAfterExpanding = workIntent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
	            	}
	            	
	            	// Unless cancelled, build the expanded playlist from the
	            	// partial one and the string array resources.
	            	Playlist newPlaylist = null;
	        		// Stops before touching resources when a cancel is already recorded.
	        		if (cancelled) {
	        			setStatus (PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, partialPlaylist.getId());
	        			return;
	        		} else if (partialPlaylist != null) {
	            		Resources r = getResources();
	            		if (r != null) {
	                		expander = new PlaylistExpander (partialPlaylist.getId(), partialPlaylist.getName());
	                		if (expander != null) {
	                			String [] files = r.getStringArray(filesStringArrayResId);
	                			String [] titles = r.getStringArray(titlesStringArrayResId);
	                			String [] descriptions = r.getStringArray(descriptionsStringArrayResId);
	                			String [] trackTypes = r.getStringArray(trackTypesStringArrayResId);
	                			// Copies author, summary, owner and items from the partial
	                			// playlist and adds tracks built from the four resource arrays.
	                			newPlaylist = expander.setAuthor(partialPlaylist.getAuthor())
	                		    			.setSummary(partialPlaylist.getSummary())
	                		    			.setOwnerClass(partialPlaylist.getOwner())
	                		    			.setItems(partialPlaylist.getItems())
	                		    			.setTracks(files, titles, descriptions, trackTypes)
	                		    			.build();
	                		}
	            		}
	                }
	                
	        		// See if we need to stop before returning to the caller
	            	if (expander != null && expander.isCancelled()) {            		
	            		// A cancel that lands during build discards the built playlist.
	            		setStatus (PlaylistStatus.CANCELLED_EXPANDING);
	            		
	            		// The operation was cancelled, so send an
	            		// error broadcast and then return.
	            		broadcastError (null, partialPlaylistId);
	            	} else if (newPlaylist != null) {
	            		setStatus(PlaylistStatus.EXPANDED);
	            		
	            		if (newPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Published before PLAYLIST_EXPANDED is sent, as in the LOAD branch.
							playlist = newPlaylist;
							broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
							sendBroadcast(broadcastIntent);					
	            		}
	            		
	            		// See if we need to save it
	            		if (saveAfterExpanding) {
	            			// PLAYLIST_SAVED or ERROR follows the EXPANDED broadcast sent above.
	            			savePlaylist(newPlaylist, playlistFile);
	            		}
	            	} else {
	            		setStatus (PlaylistStatus.ERROR_EXPANDING);
	        			broadcastError (null, partialPlaylistId);
	            	}
            	} else {
            		// No shared playlist exists yet, so neither file name nor id can be reported.
            		setStatus (PlaylistStatus.ERROR_EXPANDING);
            		broadcastError (null, null);
            	}
            } else if ("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.action.SAVE".equals(action)) {
            	setStatus (PlaylistStatus.SAVING);
            	final Playlist playlist = Audio85724_PlaylistManager.playlist;
            	final String playlistFile = workIntent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
        		
        		// A missing playlist or file name is reported like a failed write.
        		if (playlist != null && playlistFile != null && !"".equals(playlistFile)) {
					savePlaylist(playlist, playlistFile);
				} else {
					setStatus (PlaylistStatus.ERROR_SAVING);
					broadcastError(playlistFile, null);
				}
            } else if ("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.action.CANCEL".equals(action)) {
            }
		}
		return;
	}

	@Override
	public int onStartCommand (Intent workIntent, int flags, int startId) {
		// A cancel request is handled here, so that it takes effect
		// while the worker thread is still processing earlier work.
		if (workIntent != null) {
			final String action = workIntent.getAction();
			
			if ("com.braladex.fullholybibleniv.Audio85724.PlaylistManager.action.CANCEL".equals(action)) {
				// Seen by the worker at its next cancel check; the store and expander are stopped
				// directly as well.
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// Stop the service
				stopSelf();
			}
		}
		
		// Passing the intent on queues it; its CANCEL branch in onHandleIntent is empty.
		return super.onStartCommand(workIntent, flags, startId);
	}
}
