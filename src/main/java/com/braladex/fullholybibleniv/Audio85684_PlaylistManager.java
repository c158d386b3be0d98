/*
 * Processes load, expand and save requests one at a time on the IntentService worker thread and
 * announces every outcome as a broadcast. A LOAD reads a stored playlist through PlaylistStorage,
 * keeps it only if it is young enough, and publishes it in the static currentPlaylist. An EXPAND
 * turns that current playlist plus four string-array resources into a new one through
 * PlaylistExpander, optionally followed by a save, and a SAVE writes the current playlist to a
 * file. Every step records a PlaylistStatus in a field and in private shared preferences, so the
 * static helpers can read it without an instance. A CANCEL is handled on the main thread in
 * onStartCommand by setting the flag and marking the storage and expander objects that the worker
 * polls.
 */
package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85684_PlaylistManager extends IntentService
{
	/**
	 * Storage object of the most recent load or save; it is kept in a field so main-thread code in
	 * onStartCommand and onDestroy can mark it cancelled, and volatile makes the worker's
	 * assignment visible there.
	 */
	private volatile PlaylistStorage   fileStore;
	/**
	 * Expander of the most recent EXPAND; it is not cleared afterwards, so a later LOAD on this
	 * instance also checks its cancelled state.
	 */
	private volatile PlaylistExpander  expander;
	/**
	 * Only a CANCEL seen by onStartCommand sets this; the worker reads it before and after its
	 * steps.
	 */
	private volatile boolean           cancelled;
	/**
	 * Last value passed to setStatus; broadcastError and onDestroy rely on this field rather than
	 * the preferences.
	 */
	private volatile PlaylistStatus    status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so the playlist survives the service instance, which IntentService stops when its
	 * queue empties; LOAD and EXPAND set it, and SAVE and EXPAND read it.
	 */
	private static Playlist            currentPlaylist;

	
	public Audio85684_PlaylistManager()
	{
		super("Audio85684_PlaylistManager");
	}
	
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	
	/**
	 * Yields the playlist only if the load neither failed nor was cancelled and its age fits the
	 * limit; all other paths yield null and leave the reason in the status. The time is sampled
	 * before load, so age counts from the start of the request. Example: a limit of 3,600,000 ms
	 * and a store timestamp 5,400,000 ms before now give an age of 5,400,000, which is STALE; a
	 * limit of 0 accepts any age, so the result is FRESH.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
	{
		Playlist playlist = null;
		fileStore = new PlaylistStorage();
		if (fileStore != null)
		{
			try
			{
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// A cancelled load leaves the status at LOADING and returns null.
				if (!fileStore.isCancelled() && !fileStore.isFailed())
				{
					long age = now - fileStore.timestamp;
					if ((maxAgeMilliseconds <= 0) || ((age >= 0) && (age <= maxAgeMilliseconds)))
					{
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (fileStore.isFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	
	/**
	 * Returns the status persisted by setStatus, or UNKNOWN when none has been stored, so any
	 * component with a Context can check progress; a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85684.PlaylistManager", MODE_PRIVATE);
		if ((settings != null) && settings.contains("STATUS"))
		{
			status = PlaylistStatus.valueOf(settings.getString("STATUS",   PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	
	/**
	 * Requires a non-null playlist and a non-empty filename. On success it sets SAVED and
	 * broadcasts PLAYLIST_SAVED with the filename; a rejected argument or an IOException reaches
	 * ERROR_SAVING and an ERROR broadcast. The return inside the try stops the success path before
	 * that error code.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStorage(playlist);
			if (fileStore == null)
			{
				return;
			}
			try
			{
				fileStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	
	/**
	 * Sets the field, then the preferences through commit, a synchronous write, so a readStatus
	 * call that follows returns this value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.Audio85684.PlaylistManager", MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor prefsEditor = settings.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString("STATUS",   status.name());
				prefsEditor.commit();
			}
		}
	}

	
	/**
	 * Takes the STATUS extra from the in-memory status, so the caller must set the error status
	 * first; FILENAME and PLAYLIST_ID appear only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
		if (filename   != null)
		{
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",    filename);
		}
		if (playlistId != null)
		{
			intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	
	/**
	 * All three checks read the persisted status, which holds its last value until the next
	 * setStatus, including after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	
    /**
     * Marks a pending or running store cancelled unless the status is SAVING, so a save in
     * progress is left alone; a pending or running expander is cancelled in every case.
     */
    @Override
    public void onDestroy() 
    {
    	if ((status != PlaylistStatus.SAVING) && (fileStore != null) && (fileStore.isPending() || fileStore.isRunning()))
		{
			fileStore.state = TaskState.CANCELLED;
		}
    	if ((expander != null) && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
    	super.onDestroy();
    }

    
	/**
	 * Called on the IntentService worker thread for each queued intent in turn; dispatch is by
	 * action string, and a null intent or an unknown action does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if (intent != null)
		{
			final String  action  = intent.getAction();
			
			if ("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String   filename           = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// The default age limit is one day (86,400,000 ms); a caller that passes zero or
				// less disables the age check in loadPlaylist.
				final long     maxAgeMilliseconds = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // 1 day
			    if ((filename == null) || "".equals(filename))
			    {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
			    }
			    else
			    {
			    	Playlist playlist = loadPlaylist(filename, maxAgeMilliseconds);
			    	// Cancellation overrides any outcome: a playlist that did load is discarded
			    	// when the flag is set or the store or an earlier expander reports cancelled.
			    	if (cancelled || ((fileStore != null) && fileStore.isCancelled()) || ((expander != null) && expander.isCancelled()))
			    	{
				    	setStatus(PlaylistStatus.CANCELLED_LOADING);
				    	broadcastError(filename, null);
			    	}
			    	else if (playlist == null)
			    	{
			    		Intent broadcastIntent = new Intent();
				    	broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    	// Carries why nothing was loaded: FRESH, STALE, NOT_FOUND or ERROR_LOADING as
				    	// set by loadPlaylist.
				    	broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
				    	broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
				    	sendBroadcast(broadcastIntent);
			    	}
			    	else
			    	{
						Intent broadcastIntent = new Intent();
				    	broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.broadcast.PLAYLIST_LOADED");
				    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				    	// The shared playlist is replaced before sending, so receivers that call
				    	// getCurrentPlaylist get the loaded one.
				    	setCurrentPlaylist(playlist);
						broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
				    	sendBroadcast(broadcastIntent);
					}
			    }
			}
			else if ("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.action.EXPAND".equals(action))
			{
			    setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expansion needs the shared current playlist set by an earlier LOAD or EXPAND;
				// without it, ERROR_EXPANDING goes out with no filename or id.
				Playlist currentPlaylist = getCurrentPlaylist();
			    if (currentPlaylist == null)
			    {
			    	setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
			    }
			    else
			    {
			    	final String  playlistId             = currentPlaylist.getId();
				    // The resource ids default to 0, and getStringArray throws
				    // Resources.NotFoundException for an id it cannot find, so all four ids must
				    // be supplied.
				    final int     filesResource          = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
				    final int     titlesResource         = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
				    final int     descriptionsResource   = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				    final int     trackTypesResource     = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String  filename               = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					// An empty filename disables the chained save; a null filename still reads the
					// flag and is then refused by savePlaylist with ERROR_SAVING.
					final boolean saveAfterExpanding     = ("".equals(filename) ? false : intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
			    	// Handles a CANCEL that came in before expansion started; returning here means
			    	// no expander is created.
			    	if (cancelled)
			    	{
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, currentPlaylist.getId());
			    		return;
			    	}
			    	else
			    	{
				    	Resources resources = (currentPlaylist == null ? null : getResources());
				    	if (resources != null)
				    	{
				    		expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
				    		if (expander != null)
				    		{
						    	String[] files            = resources.getStringArray(filesResource);
						    	String[] titles           = resources.getStringArray(titlesResource);
						    	String[] descriptions     = resources.getStringArray(descriptionsResource);
						    	String[] trackTypes       = resources.getStringArray(trackTypesResource);
				    			// Feeds the current playlist's id, name, author, summary, owner
				    			// and items into the expander along with the four track arrays; a
				    			// null result is turned into ERROR_EXPANDING below.
				    			playlist = expander.setAuthor(currentPlaylist.getAuthor()).setSummary(currentPlaylist.getSummary()).setOwnerClass(currentPlaylist.getOwner()).setItems(currentPlaylist.getItems()).setTracks(files, titles, descriptions, trackTypes).build();
				    		}
				    	}
			    	}
			    	// An expander cancelled during the build yields CANCELLED_EXPANDING even if a
			    	// playlist was returned.
			    	if ((expander != null) && expander.isCancelled())
			    	{
			    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, playlistId);
			    	}
			    	else if (playlist == null)
			    	{
			    		setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError(null, playlistId);
			    	}
			    	else
			    	{
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes the shared one before the broadcast,
							// so a later SAVE stores the expanded version.
							setCurrentPlaylist(playlist);
							broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The chained save emits its own PLAYLIST_SAVED or ERROR broadcast after
						// PLAYLIST_EXPANDED, and it leaves the status at SAVED or ERROR_SAVING
						// instead of EXPANDED.
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
			    	}
			    }
			}
			else if ("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.action.SAVE".equals(action))
			{
				// SAVE always uses the shared current playlist; if that is null or the filename is
				// empty, the result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancelling is handled in onStartCommand
				;
			}
		}
	}

	
	/**
	 * Runs on the main thread for each arriving intent, before the intent is queued, so a CANCEL
	 * can reach a request the worker is already processing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if ((intent != null) && ("com.braladex.fullholybibleniv.Audio85684.PlaylistManager.action.CANCEL".equals(intent.getAction())))
		{
			// Sets the flag and marks both task objects, so the worker sees the cancel at
			// whichever step it has reached.
			cancelled = true;
			if (fileStore != null)
			{
				fileStore.state = TaskState.CANCELLED;
			}
			if (expander != null)
			{
				expander.cancel();
			}
			// Asks the service to stop; onDestroy then applies its own cancel checks.
			stopSelf();
		}
		// The CANCEL intent is still handed to the superclass and queued, and onHandleIntent takes
		// no action for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
