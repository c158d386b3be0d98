package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs load, expand and save requests one at a time on its worker thread and
 * reports each outcome as a broadcast. The current playlist is a static field, so it is shared by
 * every instance of this class in the process.
 */
public class Audio85727_PlaylistManager extends IntentService {
	// Parameters for intents.
	private static final String ACTION_PREFIX = "com.braladex.fullholybibleniv.Audio85727.PlaylistManager.action.";
	/**
	 * Broadcast actions use their own prefix, so a receiver never confuses them with the request
	 * actions sent to this service.
	 */
	private static final String BROADCAST_PREFIX = "com.braladex.fullholybibleniv.Audio85727.PlaylistManager.broadcast.";
	
	public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	
	/**
	 * The extra keys have no numbered prefix, so they are the same strings in both playlist
	 * manager classes.
	 */
	public static final String EXTRA_FILENAME = 
			"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =
			"com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID =
			"com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = "com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID";
	
	public static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	/**
	 * The status is stored under this file name so that other components can read it through
	 * getStatus without binding to the service.
	 */
	private static final String PREFS_NAME = 
			"com.braladex.fullholybibleniv.Audio85727.PlaylistManager";
	private static final String PREFS_STATUS = "STATUS";
	
	// Parameters for i/o.
	private volatile PlaylistStorage playlistStorage;
	private volatile PlaylistExpander playlistExpander;
	
	// Status.
	private volatile PlaylistStatus status;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, so it is
	 * volatile. It is never reset, so once set it marks every later request to this instance as
	 * cancelled.
	 */
	private volatile boolean cancelled;
	
	// The current playlist.
	private static Playlist currentPlaylist;
	
	/**
	 * The status begins as UNKNOWN in memory only; nothing is written to preferences until
	 * setStatus runs.
	 */
	public Audio85727_PlaylistManager() {
		super("Audio85727_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Cancel has to be handled here, on the main thread, because onHandleIntent runs
			// requests one by one, and a cancel queued there would only arrive after the work it
			// is meant to stop.
			if (ACTION_CANCEL.equals(action)) {
				// Set the cancel flag and stop the service.
				cancelled = true;
				
				// Stop loading or saving in progress.
				if (playlistStorage != null) {
					playlistStorage.state = TaskState.CANCELLED;
				}

				// Stop expanding in progress.
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				
				stopSelf();
			}
		}
		// The super call still queues the intent, so a cancel also reaches onHandleIntent, where
		// it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * A save that is under way is allowed to finish, so a half-written playlist file is not left
	 * behind. Only loading and expanding are cancelled here.
	 */
	@Override
	public void onDestroy() {
		// Cancel loading or saving in progress.
		if ((status != PlaylistStatus.SAVING)
				&& (playlistStorage != null) 
				&& ((playlistStorage.isPending() == true)
				|| (playlistStorage.isRunning() == true))) {
			playlistStorage.state = TaskState.CANCELLED;
		}
		
		// Cancel expanding in progress.
		if ((playlistExpander != null) && ((playlistExpander.isRunning() == true)
				|| (playlistExpander.isPending() == true))) {
			playlistExpander.cancel();
		}

		// Call the superclass.
		super.onDestroy();
	}
	
	@SuppressWarnings("null")
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Flag that we're loading.
				setStatus(PlaylistStatus.LOADING);
				
				// Attempt to load the playlist.
				Playlist loadedPlaylist = null;
				
				// Get the filename.
				final String filename = 
						intent.getStringExtra(EXTRA_FILENAME);

				// Get the max age in milliseconds.
				final long defaultMaxAgeMillisecs = 24 * 60 * 60 * 1000;
				// If no max age is sent, it defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms, which
				// is one day.
				final long maxAgeMillisecs = 
						intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
								defaultMaxAgeMillisecs);
				
				// Continue if we have a filename.
				if ((filename != null) && (!"".equals(filename))) {
					// Load the playlist.
					loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					
					// If the thread has been cancelled, stop now.
					if (cancelled == true) {
						// The cancelled check comes before the storage and expander checks, so a
						// cancel made through onStartCommand always reports CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// If the storage or the expander was cancelled,
						// report the cancellation.
						if (((playlistStorage != null) 
								&& (playlistStorage.isCancelled() == true))
								|| 
								((playlistExpander != null) 
								&& (playlistExpander.isCancelled() == true))) {
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(filename, null);
						} else {
							// A null result with no cancellation means the status set inside
							// loadPlaylist (NOT_FOUND, STALE or ERROR_LOADING) is sent in the
							// not-loaded broadcast.
							if (loadedPlaylist != null) {
								// Broadcast a message that the playlist 
								// was loaded successfully.
								broadcastPlaylistLoaded(loadedPlaylist, 
										filename);
							} else {
								// If loading did not complete successfully,
								// broadcast a message.
								broadcastPlaylistNotLoaded(filename);
							}
						}
					}
				} else {
					// No filename. Indicate a storage error.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				// Flag that we're expanding.
				setStatus(PlaylistStatus.EXPANDING);

				// Get the current playlist.
				final Playlist thisPlaylist =
						Audio85727_PlaylistManager.getCurrentPlaylist();
				
				// Expanding works on the static current playlist, so a load or expand must have
				// set it before this runs.
				if (thisPlaylist != null) {
					// Keep a copy of the playlist ID for error reports.
					final String playlistID = thisPlaylist.getId();

					// The expanded playlist.
					Playlist expandedPlaylist = null;

					// Get the resource containing the array of files 
					// for the playlist.
					final int filesResId = 
							intent.getIntExtra(EXTRA_FILES_RES_ID, 0);

					// Get the resource containing the array of titles for the 
					// playlist.
					final int titlesResId = 
							intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);

					// Get the resource containing the array of descriptions 
					// for the playlist.
					final int descriptionsResId = 
							intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

					// Get the resource containing the array of track types 
					// for the playlist.
					final int trackTypesResId = 
							intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					
					// Determine if we're saving after expanding.
					// Get the filename.
					final String filename =
							intent.getStringExtra(EXTRA_FILENAME);
					
					boolean saveAfterExpanding = false;
					// A null filename passes this test. savePlaylist rejects it later, and the
					// result is ERROR_SAVING.
					if ((!"".equals(filename))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
							false)) {
						saveAfterExpanding = true;
					}
					
					if (cancelled == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, thisPlaylist.getId());
						return;
					} else {
						// Spawn a playlist expander.
						final Resources resources = getResources();
						
						// If we couldn't get hold to the resources, we can't 
						// expand the playlist.
						if (resources != null) {
							// The expander field is replaced on each expand, so onStartCommand and
							// onDestroy only cancel the latest one.
							playlistExpander = new PlaylistExpander(thisPlaylist.getId(),
									thisPlaylist.getName());
							
							if (playlistExpander != null) {
								// Expand the playlist.
								final String[] files = 
										resources.getStringArray(filesResId);
								final String[] titles = 
										resources.getStringArray(titlesResId);
								final String[] descriptions = 
										resources.getStringArray(
												descriptionsResId);
								final String[] trackTypes =
										resources.getStringArray(
												trackTypesResId);
								expandedPlaylist = playlistExpander.setAuthor(thisPlaylist.getAuthor())
										.setSummary(thisPlaylist.getSummary())
										.setOwnerClass(thisPlaylist.getOwner())
										.setItems(thisPlaylist.getItems())
										.setTracks(files,
												titles, 
												descriptions,
												trackTypes)
										.build();
							}
						}
					}
					
					// If we did not complete expanding...
					if ((playlistExpander != null) 
							&& (playlistExpander.isCancelled() == true)) {
						// Just broadcast that we cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else {
						// If we expanded, broadcast the final playlist and 
						// then save if necessary.
						if (expandedPlaylist != null) {
							// Ready 
							setStatus(PlaylistStatus.EXPANDED);
							
							// Broadcast expansion.
							broadcastPlaylistExpanded(expandedPlaylist);
							
							// The save runs only after the expanded broadcast has been sent, so
							// receivers see EXPANDED first and then SAVING and SAVED.
							if (saveAfterExpanding == true) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							// Expanding failed. Show an error.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);
						}
					}
				} else {
					// No playlist to expand. Show an error.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Get the filename.
				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				
				// Flag that we're saving.
				setStatus(PlaylistStatus.SAVING);
				
				// Save the playlist.
				savePlaylist(Audio85727_PlaylistManager.getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand; nothing to do here.
			}
		}
	}
	
	/**
	 * The current playlist is set only when the playlist is non-null, so a null argument does
	 * nothing.
	 */
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		// If loading completed successfully, broadcast a message.
		if (playlist != null) {
			// Create an intent.
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// Assign the current playlist before broadcast so anything listening for it will
			// find it ready.
			Audio85727_PlaylistManager.setCurrentPlaylist(playlist);

			// Add the filename.
			intent.putExtra(EXTRA_FILENAME, filename);
			
			// Broadcast the message.
			sendBroadcast(intent);		
		}
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio85727_PlaylistManager.currentPlaylist = playlist;
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		playlistStorage = new PlaylistStorage();
		if (playlistStorage != null) {
			try {
				final long nowMillisecs = System.currentTimeMillis();
				
				// Load the playlist content from the storage medium.
				playlistStorage.load(this, filename);
				// The playlist is built only when the storage reports neither cancellation nor
				// failure. On failure the status becomes ERROR_LOADING; on cancellation the
				// method returns null and keeps the status that was set before.
				if ((playlistStorage.isCancelled() == false)
						&& (playlistStorage.isFailed() == false)) {
					// Set the status to either STALE or FRESH.
					// If the max age is zero or negative, ignore the check
					// and consider the playlist fresh.
					final long ageMillisecs =
							nowMillisecs - playlistStorage.timestamp;
					// A negative age, meaning a timestamp in the future, counts as stale unless
					// maxAgeMillisecs is 0 or less. For example, with the one-day default, an age
					// of 90,000,000 ms is stale.
					if ((maxAgeMillisecs <= 0) ||
							((ageMillisecs >= 0)
							&& ((ageMillisecs >= 0) 
							&& (ageMillisecs <= maxAgeMillisecs)))) {
						// Build the playlist from the loaded content.
						playlist = playlistStorage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStorage.isFailed() == true) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// The file could not be found so we needn't complain.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename falls straight through to the
		// shared error path at the end of this method.
		if ((playlist != null) 
				&& (filename != null) 
				&& (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);

			// Save the playlist.
			playlistStorage = new PlaylistStorage(playlist);
			if (playlistStorage != null) {
				try {
					playlistStorage.save(this, filename);
					
					setStatus(PlaylistStatus.SAVED);
					
					// Broadcast that we saved.
					Intent savedIntent = new Intent();
					savedIntent.setAction(
							ACTION_PLAYLIST_SAVED);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Add the filename.
					savedIntent.putExtra(EXTRA_FILENAME, filename);
					
					// Broadcast the message.
					sendBroadcast(savedIntent);
					
					// Exit early.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// We arrive here if there was an error saving.
			}
		}
		// We arrive here if there was an error saving.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		// If loading did not complete successfully,
		// broadcast a message.
		// Create an intent.
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Add the current status.
		intent.putExtra(EXTRA_STATUS, status.name());

		// Add the filename.
		intent.putExtra(EXTRA_FILENAME, filename);

		// Broadcast the message.
		sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist expandedPlaylist) {
		// Broadcast that we're done.
		if (expandedPlaylist != null) {
			// Create an intent.
			Intent intent = new Intent();
			intent.setAction(ACTION_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Assign the final playlist before broadcast so anything listening for it will
			// find it ready.
			Audio85727_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());			
			
			sendBroadcast(intent);			
		}
	}
	
	/**
	 * commit() writes synchronously, so getStatus in another component sees the new value as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		// Set the status here.
		this.status = status;
		
		// Commit to the shared preferences.
		SharedPreferences prefs = getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(PREFS_STATUS, status.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status has ever been stored. valueOf throws if the stored name does
	 * not match a PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREFS_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(
						PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;		
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);		
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.LOADING) 
				|| (status == PlaylistStatus.EXPANDING));		
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = getStatus(context);
		return ((status == PlaylistStatus.SAVING) 
				|| (status == PlaylistStatus.EXPANDING));		
	}

	/**
	 * The status is read from the in-memory field, so setStatus must be called before this method
	 * for the broadcast to carry the right value.
	 */
	private void broadcastError(String filename, String playlistID) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Add the current status.
		intent.putExtra(EXTRA_STATUS, status.name());

		// Add the filename if we have one.
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		// Add the playlist ID if we have one.
		if (playlistID != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}

		sendBroadcast(intent);
	}
}
