/*
 * Runs playlist jobs one at a time on an IntentService worker thread. LOAD reads a cached playlist
 * from a file and checks its age, EXPAND builds a larger playlist from the static current playlist
 * plus four string-array resources, and SAVE writes the current playlist to a file. The static
 * currentPlaylist passes data between jobs: LOAD and EXPAND replace it, and EXPAND and SAVE read
 * it, so those two need a prior LOAD or setPlaylist. Each step is written through setStatus to
 * shared preferences, where the static getStatus, isLoading, isExpanding and isSaving can read it
 * from any context. Results go out as broadcasts, and a CANCEL intent flags the running storage or
 * expander task from onStartCommand.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85713_PlaylistManager extends IntentService
{
	// Private Member(s)
	
    private static Playlist currentPlaylist;

    /**
     * Storage task of the latest load or save. It is kept in a field so that onStartCommand and
     * onDestroy, which run off the worker thread, can mark it cancelled, and it is volatile so the
     * worker sees that write.
     */
    private volatile PlaylistStorage playlistFile;
    /**
     * Expander of the latest EXPAND job. It stays set after that job ends, so a later LOAD also
     * checks whether it was cancelled.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent and never cleared here. Once it is true, every later LOAD or
     * EXPAND on this service instance reports a cancellation.
     */
    private volatile boolean cancelRequested;
    
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast send its name, and onDestroy reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    // Constructor(s)
    
    public Audio85713_PlaylistManager()
    {
        // The name labels the worker thread that runs onHandleIntent, one queued intent at a time.
        super("Audio85713_PlaylistManager");
    }
    
    // Method(s)
    
    static Playlist getPlaylist()
    {
    	// Returns the playlist that all instances share through the static field. It is null until
    	// a LOAD, an EXPAND or setPlaylist sets it.
    	return currentPlaylist;
    }
    
    /**
     * Returns the cached playlist only when it is fresh. A stale, missing, unreadable or cancelled
     * cache returns null, and the reason is left in the status for the caller to broadcast.
     */
    private Playlist loadPlaylist(
    		String filename,
    		long max_age_millisecs)
    {
    	long age_millisecs;
		long current_time_millisecs;
		Playlist playlist = null;
		
		// Create new storage utility.
		
		playlistFile = new PlaylistStorage();
		
		if (playlistFile != null)
		{
    		try
    		{
    			// Get current time and attempt to load cached playlist.
    			
    			current_time_millisecs = System.currentTimeMillis();
				
				// load is called on a PlaylistStorage made for this job, so a CANCEL during the
				// read marks this task through the field and not an older one.
				playlistFile.load(this, filename);
				
				if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
					// Age is measured against the time taken before the read, so the read itself
					// is not counted. Example: timestamp 1,000 and now 90,000,000 give an age of
					// 89,999,000, which is above the default limit of 86,400,000, so the cache is
					// stale.
					age_millisecs = current_time_millisecs - playlistFile.timestamp;
					
					// A max age of zero or less turns the age check off. A negative age means the
					// stored timestamp is later than now, and that is treated as stale too.
					if ((max_age_millisecs > 0)
						&& ((age_millisecs < 0) || (age_millisecs > max_age_millisecs)))
					{
						// Cached playlist is stale.
						
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// Cached playlist is still fresh.
						
						playlist = playlistFile.getPlaylist(this);
	    				
	    				setStatus(PlaylistStatus.FRESH);
	    			}
				}
				else if (!playlistFile.isCancelled())
				{
					// The load failed without throwing.
					
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
    		}
    		catch (FileNotFoundException fnfex)
    		{
    			// FileNotFoundException is a subclass of IOException, so it is caught first to
    			// report NOT_FOUND instead of ERROR_LOADING.
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException ioex)
    		{
    			ioex.printStackTrace();
    			
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
		
		return playlist;
    }
	
	/**
	 * Reads the last status that setStatus wrote to the shared preferences file, so any component
	 * can ask about a job in this service. It gives UNKNOWN before any job has run.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences sharedPreferences =
				contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85713.PlaylistManager", MODE_PRIVATE);
		
		if ((sharedPreferences != null)
			&& (sharedPreferences.contains("STATUS")))
		{
			// valueOf needs the exact constant name that setStatus stores. A stored name that
			// isn't a PlaylistStatus constant makes it throw IllegalArgumentException.
			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
    
    /**
     * Lets other code supply the playlist that a following EXPAND or SAVE will use.
     */
    static void setPlaylist(Playlist _currentPlaylist)
    {
    	currentPlaylist = _currentPlaylist;
    }
    
    /**
     * Writes playlist to filename. It ends in SAVED with a PLAYLIST_SAVED broadcast, or in
     * ERROR_SAVING with an ERROR broadcast, and serves both the SAVE action and EXPAND when saving
     * is asked for.
     */
    private void savePlaylist(
    		Playlist playlist,
    		String filename)
    {
    	// A null playlist, or a null or empty filename, ends the save with ERROR_SAVING before any
    	// storage task is made.
    	if ((playlist == null)
    		|| (filename == null)
    		|| ("".equals(filename)))
    	{
			setStatus(PlaylistStatus.ERROR_SAVING);
			
    		broadcastError(filename, null);
    		
    		return;
    	}
    	
    	// Set again because the EXPAND path arrives here with EXPANDED, and isSaving should read
    	// true while the write runs.
    	setStatus(PlaylistStatus.SAVING);
    	
    	// The storage task is kept in the field. While the status is SAVING, onDestroy leaves it
    	// alone, but a CANCEL still marks it.
    	playlistFile = new PlaylistStorage(playlist);
    	
    	if (playlistFile != null)
		{
			try
			{
				playlistFile.save(this, filename);
				
				setStatus(PlaylistStatus.SAVED);
				
				// Send broadcast with extras to indicate that the playlist has been
				// successfully saved.
				
				Intent broadcastIntent = new Intent();
				
				broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
				
				sendBroadcast(broadcastIntent);
			}
			catch (IOException ioex)
			{
				ioex.printStackTrace();
				
				setStatus(PlaylistStatus.ERROR_SAVING);
				
	    		broadcastError(filename, null);
			}
    	}
    }
    
    /**
     * Records the status in the field and in shared preferences. commit writes synchronously, so a
     * getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus _status)
    {
    	status = _status;
    	
    	SharedPreferences sharedPreferences =
				getSharedPreferences("com.braladex.fullholybibleniv.Audio85713.PlaylistManager", MODE_PRIVATE);
		
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			
			if (sharedPreferencesEditor != null)
			{
				sharedPreferencesEditor.putString("STATUS", status.name());
    			
    			sharedPreferencesEditor.commit();
			}
		}
    }
    
    /**
     * Sends the ERROR broadcast with the current status name, so callers set the status first for
     * the STATUS extra to name the failure. filename and playlistId are added only when they are
     * not null.
     */
    private void broadcastError(
    		String filename,
    		String playlistId)
    {
		// Send broadcast with extras to indicate encountered error.
		
		Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
		{
			broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (playlistId != null)
		{
			broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		
		sendBroadcast(broadcastIntent);
    }
	
	/**
	 * Returns a value indicating whether a playlist is being expanded.
	 */
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		// True only for EXPANDING. A finished job leaves EXPANDED or an error status, which reads
		// false.
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Returns a value indicating whether a playlist is being loaded or expanded.
	 */
	
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		
		// EXPANDING counts as loading and also as saving, so isLoading and isSaving are both true
		// while an expansion runs.
		return ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	 * Returns a value indicating whether a playlist is being expanded or saved.
	 */
	
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		status = getStatus(contextWrapper);
		
		// Example: after SAVED or ERROR_SAVING this is false, and while SAVING or EXPANDING it is
		// true.
		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
    @Override
    public void onDestroy()
    {
    	// A storage task that is still pending or running is marked cancelled on destroy unless
    	// the status is SAVING, so a save in progress is not flagged.
    	if ((status != PlaylistStatus.SAVING)
    		&& (playlistFile != null)
    		&& (playlistFile.isPending() || playlistFile.isRunning()))
    	{
    		playlistFile.state = TaskState.CANCELLED;
    	}
    	
    	// An expander that is still pending or running is told to cancel as the service goes away.
    	if ((playlistExpander != null)
    		&& (playlistExpander.isPending() || playlistExpander.isRunning()))
    	{
    		playlistExpander.cancel();
    	}
    	
        super.onDestroy();
    }
    
	@Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the worker thread, one intent at a time, so LOAD, EXPAND and SAVE jobs in this
        // service never overlap.
        if (intent != null)
        {
            final String action = intent.getAction();

            if ("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.action.LOAD".equals(action))
            {
            	// LOADING is published first so that isLoading reads true for the whole job,
            	// including the file read.
            	setStatus(PlaylistStatus.LOADING);
            	
            	String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
            	// The max age defaults to 86,400,000 ms, which is 24 hours. A caller can pass 0 or
            	// less to accept a cache of any age.
            	long max_age_millisecs = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	
            	if ((filename == null)
            		|| ("".equals(filename)))
            	{
            		// No filename provided to load from cache.
            		
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		
            		broadcastError(filename, null);
            	}
            	else
            	{
            		// A null result covers stale, missing, failed and cancelled loads. The status
            		// set inside loadPlaylist tells them apart.
            		Playlist playlist = loadPlaylist(filename, max_age_millisecs);
					
					// Cancellation is checked in three places after the load: the flag set by
					// onStartCommand, the storage task marked during the read, and the expander
					// from an earlier EXPAND, which still sits in its field.
					if (!cancelRequested
		        		&& (playlistFile == null || !playlistFile.isCancelled())
		        		&& (playlistExpander == null || !playlistExpander.isCancelled()))
		        	{
						// Playlist was not canceled.
						
						if (playlist != null)
						{
							// Playlist loaded from cache.
							
							if (playlist != null)
		                    {
		                        // Playlist load from cache successful.

			                    // Inform Activity / Service that playlist has been reloaded.

			                    Intent broadcastIntent = new Intent();

		                        broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_LOADED");
		                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		                        // Add extra details regarding result.

		                        currentPlaylist = playlist;
		                        // currentPlaylist is replaced before the broadcast is sent, so a
		                        // receiver that calls getPlaylist sees the loaded playlist. The
		                        // status stays FRESH.
		                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);

		                        sendBroadcast(broadcastIntent);
		                    }
						}
						else
						{
							// Playlist was not loaded.
							
							Intent broadcastIntent = new Intent();

	                        broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        // The STATUS extra carries the reason that loadPlaylist left, such as
	                        // STALE, NOT_FOUND or ERROR_LOADING.
	                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
	                        broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
	                        
	                        sendBroadcast(broadcastIntent);
						}
	            	}
		        	else
		        	{
		        		// A cancelled load is reported as an ERROR broadcast with
		        		// CANCELLED_LOADING, and any playlist that was read is dropped without
		        		// touching currentPlaylist.
		        		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		
	            		broadcastError(filename, null);
		        	}
            	}
            }
            else if ("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.action.EXPAND".equals(action))
            {
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// EXPAND works from the shared current playlist. With none, it broadcasts
            	// ERROR_EXPANDING with neither a filename nor an id.
            	Playlist sourcePlaylist = currentPlaylist;
            	
            	if (sourcePlaylist == null)
            	{
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		
            		broadcastError(null, null);
            	}
            	else
            	{
                    Playlist playlist;
                    String playlistId = sourcePlaylist.getId();
					
                    // Each resource id defaults to 0 when its extra is missing. The four ids name
                    // the string arrays that are passed to setTracks.
                    int files_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titles_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptions_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int track_types_res_id = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
                    
                    // Only an empty filename turns saving off here. A null filename passes this
                    // test, and savePlaylist later rejects it with ERROR_SAVING.
                    boolean save_after_expanding =
                    		(!"".equals(filename))
        					&& intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    
                    // A CANCEL that arrived before this point stops the job before any resources
                    // are read.
                    if (cancelRequested)
                    {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	
                    	broadcastError(null, sourcePlaylist.getId());
                    	
                    	return;
                    }
                    else if (sourcePlaylist != null)
                    {
	                    final Resources resources = getResources();
						
						if (resources != null)
	                    {
		                    // The expander is stored in the field before build runs, so a CANCEL
		                    // during the build can reach it through onStartCommand.
		                    playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
		                    
							if (playlistExpander != null)
		                    {
								String[] files = resources.getStringArray(files_res_id);
								String[] titles = resources.getStringArray(titles_res_id);
								String[] descriptions = resources.getStringArray(descriptions_res_id);
								String[] track_types = resources.getStringArray(track_types_res_id);
								
								// The builder copies author, summary, owner and items from the
								// source playlist, then adds tracks from the four arrays in that
								// order.
								playlist =
										playlistExpander
											.setAuthor(sourcePlaylist.getAuthor())
											.setSummary(sourcePlaylist.getSummary())
											.setOwnerClass(sourcePlaylist.getOwner())
											.setItems(sourcePlaylist.getItems())
											.setTracks(files, titles, descriptions, track_types)
										.build();
	                        }
		                    else
		                    {
		                    	playlist = null;
		                    }
	                    }
	                    else
	                    {
	                    	playlist = null;
	                    }
                    }
                    else
                    {
                    	playlist = null;
                    }
                    
                    // Cancellation is checked before the result, so a playlist that was built
                    // while a CANCEL came in is discarded and never published.
                    if ((playlistExpander != null)
                		&& playlistExpander.isCancelled())
                    {
                    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        // Playlist expansion successful.
                    	
                    	setStatus(PlaylistStatus.EXPANDED);
                    	
                    	if (playlist != null)
                    	{
                            // Inform Activity / Service that playlist has been expanded.

                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            
                            // The expanded playlist replaces the shared one, so a later SAVE
                            // writes the expanded version.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

                            sendBroadcast(broadcastIntent);
                    	}
                    	
	                    // Saving runs in the same job after EXPANDED and the PLAYLIST_EXPANDED
	                    // broadcast, so receivers get the expansion result before the save result.
	                    if (save_after_expanding)
	                    {
	                    	savePlaylist(playlist, filename);
	                    }
                    }
                    else
                    {
                    	// Reached when no playlist came back, for example when getResources
                    	// returned null.
                    	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    	
                    	// Playlist could not be expanded.
                    	
                        broadcastError(null, playlistId);
                    }
            	}
            }
            else if ("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.action.SAVE".equals(action))
            {
            	setStatus(PlaylistStatus.SAVING);
            	
            	// SAVE writes whatever playlist is shared at this moment. With none, savePlaylist
            	// reports ERROR_SAVING.
            	Playlist playlist = currentPlaylist;
            	String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
            	
            	savePlaylist(playlist, filename);
            }
            else if ("com.braladex.fullholybibleniv.Audio85713.PlaylistManager.action.CANCEL".equals(action))
            {
            	// Cancellation is handled in onStartCommand.
            }
        }
    }
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// Runs on the main thread when the intent is delivered, before it is queued for the
    	// worker, so a CANCEL can flag a job that onHandleIntent is still running.
    	if (intent != null
    		&& "com.braladex.fullholybibleniv.Audio85713.PlaylistManager.action.CANCEL".equals(intent.getAction()))
    	{
    		cancelRequested = true;
    		
    		if (playlistFile != null)
	    	{
	    		playlistFile.state = TaskState.CANCELLED;
	    	}
    		
    		if (playlistExpander != null)
        	{
        		playlistExpander.cancel();
        	}
    		
    		// stopSelf asks for the service to stop, which leads to onDestroy. The CANCEL intent
    		// is still passed to super, and if it reaches onHandleIntent it does nothing there.
    		stopSelf();
    	}

        return super.onStartCommand(intent, flags, startId);
    }
}
