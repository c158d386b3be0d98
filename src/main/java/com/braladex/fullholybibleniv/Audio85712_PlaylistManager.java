/*
 * Accepts LOAD, EXPAND, SAVE and CANCEL intents and works through them in order on the
 * IntentService worker thread, publishing each stage as a PlaylistStatus in a field and in its own
 * SharedPreferences file for the static readers. LOAD fills the process-wide current playlist from
 * a file of acceptable age. EXPAND adds resource-array tracks to that playlist, and SAVE writes it
 * back through PlaylistStorage. Results go out as default-category broadcasts. CANCEL is handled
 * on the main thread in onStartCommand so it reaches a task that is already running.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85712_PlaylistManager extends IntentService {

	/**
	 * Written on the main thread and read on the worker thread, hence volatile; once set, pending
	 * LOAD results and EXPAND requests of this instance end as cancellations.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Mirrors the persisted status; broadcasts copy its name, so set it before sending one.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The load or save task in progress, kept so cancellation from another thread can reach it.
	 */
	private volatile PlaylistStorage storage;
	private volatile PlaylistExpander expander;
	
	
	/**
	 * Returns UNKNOWN until setStatus has stored a value in this class's preferences file.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus rv = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.braladex.fullholybibleniv.Audio85712.PlaylistManager", MODE_PRIVATE);
		if(sp != null && sp.contains("STATUS")) {
			rv = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return rv;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Process-wide: LOAD and EXPAND write it, EXPAND and SAVE read it, and setCurrentPlaylist lets
	 * callers replace it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	
	public Audio85712_PlaylistManager() {
		super("Audio85712_PlaylistManager");
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Because this runs before the intent is queued, CANCEL interrupts an earlier request still in
	 * onHandleIntent; the CANCEL intent itself still reaches onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && "com.braladex.fullholybibleniv.Audio85712.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if(storage != null) storage.state = TaskState.CANCELLED;
			if(expander != null) expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING the storage task keeps running through destruction; an
		// unfinished load or expansion is cancelled.
		if(status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()) ) storage.state = TaskState.CANCELLED;
		if(expander != null && (expander.isPending() || expander.isRunning()) ) expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if("com.braladex.fullholybibleniv.Audio85712.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// defaults to one day
				long maxAgeMillisecs = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A missing filename fails immediately with ERROR_LOADING.
				if(filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked after loadPlaylist returns, so any cancellation overrides the status
					// it left.
					if(cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						// The not-loaded broadcast carries the status loadPlaylist set, such as
						// NOT_FOUND, STALE or ERROR_LOADING.
						if(playlist == null) {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("com.braladex.fullholybibleniv.Audio85712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notLoadedIntent);
						}
						else if(playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction("com.braladex.fullholybibleniv.Audio85712.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so receivers reading getCurrentPlaylist get
							// the loaded playlist.
							currentPlaylist = playlist;
							loadedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadedIntent);
						}
					}
				}
			}
			else if("com.braladex.fullholybibleniv.Audio85712.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Requires a current playlist from LOAD or setCurrentPlaylist; without one the
				// request reports ERROR_EXPANDING with neither filename nor id.
				Playlist basePlaylist = currentPlaylist;
				Playlist playlist = null;
				if(basePlaylist != null) {
	            	String playlistId = basePlaylist.getId();
	            	// Ids default to 0; getStringArray throws NotFoundException unless each one
	            	// names a string-array resource.
	            	int filesId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
	            	int titlesId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
	            	int descriptionsId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	            	int trackTypesId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					// Only an empty filename disables saving here; a null filename still tries to
					// save and yields ERROR_SAVING.
					boolean alsoSave = ("".equals(filename) ? false : intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					}
					else if(basePlaylist != null) {
						Resources resources = getResources();
						if(null != resources) {
							expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getName());
							if(null != expander) {
								String[] files = resources.getStringArray(filesId);
								String[] titles = resources.getStringArray(titlesId);
							  	String[] descriptions = resources.getStringArray(descriptionsId);
							  	String[] trackTypes = resources.getStringArray(trackTypesId);
								// The base playlist's author, summary, owner and items are carried
								// over, and the four resource arrays are added as tracks.
								playlist = expander.setAuthor(basePlaylist.getAuthor()).setSummary(basePlaylist.getSummary()).setOwnerClass(basePlaylist.getOwner()).setItems(basePlaylist.getItems()).setTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation takes precedence over a null result when choosing between
					// CANCELLED_EXPANDING and ERROR_EXPANDING.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if(playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						setStatus(PlaylistStatus.EXPANDED);
						if(playlist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction("com.braladex.fullholybibleniv.Audio85712.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expandedIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(expandedIntent);
						}
						// The optional save follows the EXPANDED broadcast and moves the status on
						// to SAVING and then SAVED or ERROR_SAVING.
						if(alsoSave) savePlaylist(playlist, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if("com.braladex.fullholybibleniv.Audio85712.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			}
			else if("com.braladex.fullholybibleniv.Audio85712.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		storage = new PlaylistStorage();
		if(storage != null) {
			try {
				// Taken before loading, so the age counts from when the request began.
				long currentTime = System.currentTimeMillis();
				storage.load(this, filename);
				if(storage.isCancelled() || storage.isFailed()) {
					// Inside this branch a task that isn't cancelled has failed, so only failures
					// set ERROR_LOADING; a cancelled one leaves LOADING for the LOAD handler to
					// replace.
					if(!storage.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {
					// For example, with maxAge 86,400,000, a 3,600,000 ms old file (one hour) is
					// FRESH and a 172,800,000 ms old file (two days) is STALE.
					long fileAgeMillisecs = currentTime - storage.timestamp;
					// Zero or negative maxAge accepts any age; a timestamp ahead of the clock
					// gives a negative age and counts as STALE.
					if(maxAge <= 0L || (fileAgeMillisecs >= 0L && fileAgeMillisecs <= maxAge))
					{
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// NOT_FOUND is a normal outcome that leads to the not-loaded broadcast, not an
				// error broadcast.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Publishes the new storage task in the shared field before writing, so CANCEL can reach it;
	 * success sends PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStorage(playlist);
			if(storage == null) {}
			else {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85712.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * commit is synchronous, so pollers see the new status before the broadcast that follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.braladex.fullholybibleniv.Audio85712.PlaylistManager", MODE_PRIVATE);
		if(sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if(ed != null) {
				ed.putString("STATUS", status.name());
				ed.commit();
			}
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85712.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the status field at call time, so callers must set the error status beforehand.
		broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null) broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcastIntent);
	}
}
