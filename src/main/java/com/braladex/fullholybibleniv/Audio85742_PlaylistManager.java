/*
 * Runs playlist load, expand and save requests one at a time on a background worker, choosing the
 * work by intent action and reporting each outcome by broadcast. A LOAD reads a stored playlist,
 * accepts it only if it is younger than a maximum age, and keeps it in a static field. An EXPAND
 * builds a fuller playlist from that kept one plus string-array resources, and a SAVE writes the
 * kept playlist out. Each step records its status in a field and in private shared preferences, so
 * other components can query progress through the static helpers. A CANCEL intent is caught early
 * in onStartCommand, which flags the running storage or expander task and stops the service.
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

public class Audio85742_PlaylistManager extends IntentService {

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, hence volatile; nothing shown clears it, so once set, every later LOAD with a
     * filename reports CANCELLED_LOADING and every later EXPAND with a current playlist stops
     * early.
     */
    private volatile boolean cancelled;		// boolean flag to indicate loading/expansion cancellation has been requested

	/**
	 * Storage task of the most recent load or save, replaced on each call so that onDestroy and
	 * onStartCommand reach the task running now and can mark it cancelled.
	 */
	private volatile PlaylistStorage playlistFile;

	/**
	 * Builder from the most recent expansion; it outlives that request, so its cancelled state is
	 * also checked by later LOAD requests.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Static, so it survives between requests and across service instances; LOAD and EXPAND
	 * replace it on success, EXPAND reads it as its source and SAVE writes it out.
	 */
	private static Playlist currentPlaylist; 

	// status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
            

    /**
     * The name passed to the superclass names the IntentService worker thread.
     */
    public Audio85742_PlaylistManager() {
        super("Audio85742_PlaylistManager");
    }

    /**
     * Static method to get the current playlist.
     */
    static Playlist getCurrentPlaylist() {
    	// Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
    	return currentPlaylist;
    }
    
    /**
     * Returns the playlist only when it is fresh; on cancel, failure, a missing file, an I/O error
     * or a stale file it returns null and records the cause, except on a plain cancel, where
     * LOADING is left for onHandleIntent to turn into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	
    	playlistFile = new PlaylistStorage();
    	if (playlistFile == null)
    		return playlist;

    	// FileNotFoundException is a subclass of IOException and is caught first, so a missing
    	// file is reported as NOT_FOUND rather than ERROR_LOADING.
    	try {
    		// Reading the clock before load means the time spent loading is not counted in the
    		// file's age.
    		long currentTimeMillis =  System.currentTimeMillis();
    		playlistFile.load(this, filename);	// [IO]
    		// A failed load also lands here, so ERROR_LOADING is recorded before null is returned.
    		if (playlistFile.isCancelled() == true || playlistFile.isFailed() == true) { // loading was cancelled?
    			if (playlistFile.isFailed() == true)
    				setStatus(PlaylistStatus.ERROR_LOADING);
    			return playlist;
    		}
    		// check whether playlist is still current or not & load the file
    		long ageMillis = currentTimeMillis - playlistFile.timestamp;
    		// A maxAgeMillis of zero or less skips the age check. Example: a timestamp one hour
    		// back gives an age of 3600000, within the default 86400000, so FRESH; two days back,
    		// or a future timestamp giving a negative age, records STALE and returns null.
    		if (maxAgeMillis <= 0 || (ageMillis >=0 && ageMillis <= maxAgeMillis)) {
    			playlist = playlistFile.getPlaylist(this); // get playlist [IO]
    			setStatus(PlaylistStatus.FRESH);
    		}
    		else {
    			// status message STALE
    			setStatus(PlaylistStatus.STALE);
    		}
    	} catch (FileNotFoundException ex) {
    		// status message NOT_FOUND
    		setStatus(PlaylistStatus.NOT_FOUND);
    	} catch (IOException ex) {
    		ex.printStackTrace();
    		// status message ERROR_LOADING
    		setStatus(PlaylistStatus.ERROR_LOADING);
    	} 
    	return playlist;
    }
    
    /**
     * Static method to get the last saved status.
     * @param contextWrapper ContextWrapper instance required for getting shared preferences
     * @return saved status or UNKNOWN if no status has been saved
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
        // The same preference file and key that setStatus writes, so any component can see the
        // service's status.
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85742.PlaylistManager", Context.MODE_PRIVATE);
    	if (prefs != null && prefs.contains("STATUS")) {
    		// Enum.valueOf throws IllegalArgumentException if the stored name matches no
    		// PlaylistStatus constant.
    		String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    		status = PlaylistStatus.valueOf(statusName);
    	}
    	return status;
    }

    /**
     * Lets other code seed or replace the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist; 
    }
    /**
     * Saves and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty filename, or an
     * IOException all end in ERROR_SAVING and an ERROR broadcast, which carries the filename only
     * when it is not null.
     */
    private void savePlaylist (Playlist playlist, String filename) {
		boolean ok = false;
    	
    	if (playlist != null && filename != null && !"".equals(filename)) {
    		// save playlist to the specified filename
    		setStatus(PlaylistStatus.SAVING);

    		// The new storage task replaces playlistFile, so a CANCEL arriving during the save
    		// marks this task.
    		playlistFile = new PlaylistStorage(playlist);
    		if (playlistFile == null)
    			return;

    		try {
    			playlistFile.save(this, filename);
    			// ok turns true only after save returns, so an IOException leaves it false and
    			// reaches the error branch below.
    			ok = true;
    			setStatus(PlaylistStatus.SAVED);

    			// broadcast message
    			Intent i = new Intent();
    			i.setAction("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_SAVED");
    			i.addCategory(Intent.CATEGORY_DEFAULT);
    			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
    			sendBroadcast(i);    			
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	if (!ok) {
    		// status message ERROR_SAVING
    		setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
    	} 
    }
    
    /**
     * Every status change goes through here, keeping the field and the persisted copy in step;
     * broadcastError and the not-loaded broadcast read the field for their STATUS extra, so this
     * must run before them.
     */
    private void setStatus (PlaylistStatus status) {
    	
    	this.status = status;

    	// save status in persistent storage
    	SharedPreferences prefs = this.getSharedPreferences("com.braladex.fullholybibleniv.Audio85742.PlaylistManager", Context.MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("STATUS", status.name());
    			// commit writes synchronously, so a getStatus call right after sees the new value.
    			editor.commit();
    		}
    	}
    }
    /**
     * Filename and playlist ID are added only when non-null, so receivers must treat both extras
     * as optional.
     */
    private void broadcastError(String filename, String playlistId) {
    	// broadcast message
		Intent i = new Intent();
		i.setAction("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(i);    			
    }
    
    /**
     * These helpers read the persisted status, not the field, so they need no service instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
    	return (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    	PlaylistStatus status = getStatus(contextWrapper);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A storage task is left alone while status is SAVING; otherwise a pending or running load is
     * marked cancelled, and a pending or running expander is cancelled.
     */
    @Override
    public void onDestroy() {
    	// cancel expanding & loading operations
    	if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
    		playlistFile.state = TaskState.CANCELLED;
    	if (expander != null && (expander.isRunning() || expander.isPending())) 
    		expander.cancel();
    	
        super.onDestroy();
    }

    /**
     * Runs on the worker thread with one queued intent at a time, so LOAD, EXPAND and SAVE never
     * overlap here; a null intent or unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

    	if (intent != null) {
    		String action = intent.getAction();

    		// values required & obtained from intent
    		String playlistId = null;
    		int playlistFilesResId = 0, playlistTitlesResId = 0, playlistDescriptionsResId = 0, playlistTrackTypesResId = 0;
			String filename = null;
			
			// variable to hold the results of the load & expand operations
			Playlist playlist = null;
			// variable to indicate if the expanded playlist should be saved after expanding
			boolean saveAfterExpanding = false;
        	
        	// load operation
        	if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.action.LOAD".equals(action)) {
           		// LOADING is stored first, so isLoadingOrExpanding reports true while the file is
           		// read.
           		setStatus(PlaylistStatus.LOADING);

        		filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
           		long maxAgeMillis = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);	// default: one day
           		
           		// A missing or empty filename fails at once; with a null filename the ERROR
           		// broadcast has no FILENAME extra.
           		if (filename == null || "".equals(filename)) {
           			// status message ERROR_LOADING
            		setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
           		}
           		else {
           			// Cancellation is checked before the result: the flag, the storage task and
           			// any expander left from an earlier EXPAND all count, so a cancelled load
           			// reports CANCELLED_LOADING even if a playlist came back.
           			playlist = loadPlaylist(filename, maxAgeMillis);	// result may be null, check is done below
           			
           			// check if loading was cancelled
        			if (cancelled == true || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) { 
        				// broadcast LOADING CANCELLED message
        				setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
        			}
        			else {
	        			// The broadcast passes on whatever status loadPlaylist recorded, such as
	        			// STALE, NOT_FOUND or ERROR_LOADING.
	        			if (playlist == null) { // load failed
	        				// broadcast message
	        				Intent i = new Intent();
	        				i.setAction("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        				i.addCategory(Intent.CATEGORY_DEFAULT);
	    					i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
	        				i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
	        				sendBroadcast(i);    			
	        			}
	        			else { // load successful - keep the playlist & broadcast a message !!
		        			if (playlist != null) { 
		        				// broadcast message
		        				Intent i = new Intent();
		        				i.setAction("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_LOADED");
		        				i.addCategory(Intent.CATEGORY_DEFAULT);
		        				// The static field is set before sending, so a receiver calling
		        				// getCurrentPlaylist already sees the new playlist; status stays
		        				// FRESH from loadPlaylist.
		        				currentPlaylist = playlist;
		        				i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
		        				sendBroadcast(i);  
		        			}
		        		}
	        		}
           		}
        	}
        	// expand operation
        	else if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.action.EXPAND".equals(action)) {
           		// EXPAND works only on a playlist kept by an earlier LOAD, EXPAND or
           		// setCurrentPlaylist.
           		setStatus(PlaylistStatus.EXPANDING);

           		Playlist source = currentPlaylist;
        		if (source != null) {
               		playlistId  = source.getId();
               		// Each ID must name a string-array resource; an absent extra leaves 0, which
               		// names no resource, and getStringArray then throws
               		// Resources.NotFoundException.
               		playlistFilesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
               		playlistTitlesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
               		playlistDescriptionsResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               		playlistTrackTypesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

        			filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
               		saveAfterExpanding = intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
            		
            		// An empty filename turns saving off, but a null one does not, and
            		// savePlaylist then reports ERROR_SAVING.
            		if ("".equals(filename))
            			saveAfterExpanding = false;
               		
               		// A CANCEL that already arrived stops here before any resources are read.
               		if (cancelled) {
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                        return;
               		}
               		else {
                   		if (source != null) {
		                    Resources res = getResources();
		                    if (res != null) {
		                        String[] files = null;

		                        // The expander takes the source ID and name; the chain below
		                        // copies author, summary, owner and items from the source and adds
		                        // the tracks from the four arrays before build.
		                        expander = new PlaylistExpander(source.getId(), source.getName());
		                        if (expander != null)
		                        	files = res.getStringArray(playlistFilesResId);
                                String[] titles = res.getStringArray(playlistTitlesResId);
                                String[] descriptions = res.getStringArray(playlistDescriptionsResId);
                                String[] trackTypes = res.getStringArray(playlistTrackTypesResId);
                                
                                // The four arrays are passed to setTracks in this order: files,
                                // titles, descriptions, track types.
                                playlist = expander.setAuthor(source.getAuthor()).setSummary(source.getSummary())
                                		.setOwnerClass(source.getOwner()).setItems(source.getItems())
                                		.setTracks(files, titles, descriptions, trackTypes).build();
		                    }
                   		}
               		}
        			// check if expansion was cancelled
        			if (expander != null && expander.isCancelled()) {
        				// broadcast EXPANSION CANCELLED message
        				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
        			}
        			else {
	        			// check if expansion was successful or not
	        			if (playlist == null) { // expansion failed
	        				// broadcast message
	        				setStatus(PlaylistStatus.ERROR_EXPANDING);
	                        // Reached when build returned null.
	                        broadcastError(null, playlistId);
	        			}
	        			else { // expansion successful - keep the expanded playlist & broadcast a message !!
	        				// EXPANDED is stored first; if a save follows, status ends as SAVED or
	        				// ERROR_SAVING.
	        				setStatus(PlaylistStatus.EXPANDED);
		        			if (playlist != null) {
		        				// broadcast message
		        				Intent i = new Intent();
		        				i.setAction("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        				i.addCategory(Intent.CATEGORY_DEFAULT);
		        				// The expanded playlist replaces the source, so a later SAVE or
		        				// EXPAND uses it.
		        				currentPlaylist = playlist;	// remember at class level
		        				i.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
		        				// This broadcast goes out before any save, so receivers get it
		        				// ahead of PLAYLIST_SAVED or the save ERROR.
		        				sendBroadcast(i); 
		        			}
		        			// save the expanded playlist if requested to do so
	    					if (saveAfterExpanding)
	    						savePlaylist(playlist, filename);
	        			}
	        		}
        		}
        		// playlist files have not been loaded
        		else {
    				// With no current playlist, the ERROR broadcast carries neither filename nor
    				// ID.
    				setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
        		}
        	}
        	// save operation
        	else if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.action.SAVE".equals(action)) {
           		// savePlaylist sets SAVING again once its inputs pass its checks.
           		setStatus(PlaylistStatus.SAVING);

           		filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
           		
           		// A null kept playlist or a null or empty filename yields ERROR_SAVING.
           		savePlaylist(currentPlaylist, filename);
        	}
        	else if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.action.CANCEL".equals(action)) {
        		// do nothing
        	}
    	}
    }

    /**
     * Runs on the main thread before the intent joins the worker queue, so a CANCEL takes effect
     * at once rather than waiting behind the running request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	String action = null;
    	
     	if (intent != null) {
    		action = intent.getAction();
        	if ("com.braladex.fullholybibleniv.Audio85742.PlaylistManager.action.CANCEL".equals(action)) {
        		cancelled = true;
        		if (playlistFile != null) {
        			// The storage task is cancelled by setting its state directly, while the
        			// expander is told through cancel().
        			playlistFile.state = TaskState.CANCELLED;
        		}
        		if (expander != null) {
        			expander.cancel();
        		}
    			// onDestroy follows and cancels any pending or running task; the CANCEL intent
    			// still goes to the superclass, and onHandleIntent ignores it.
    			stopSelf();
        	}        		
    	}
    	
        return super.onStartCommand(intent, flags, startId);
    }

}
