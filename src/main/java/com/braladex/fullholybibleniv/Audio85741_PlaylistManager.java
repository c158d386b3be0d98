package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding or saving playlists of track descriptions.
 * Results and errors are reported through broadcast {@link Intent}s.
 */
public class Audio85741_PlaylistManager extends IntentService {
	/**
	 * Static, so it is shared by every instance of this service and outlives any one instance;
	 * LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist; //this can be modified by other classes to bypass loading a playlist
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * uses this on the IntentService worker thread.
	 */
	private volatile PlaylistStorage fileStore; //loads/saves the playlist
	private volatile PlaylistExpander expander; //expands the playlist with the tracks' media files and meta-data
	/**
	 * Written on the main thread by a CANCEL intent and read on the worker thread between steps,
	 * so a cancel lands while an earlier intent is still being handled.
	 */
	private volatile boolean cancelled; //set when a cancel action is received
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Empty constructor
	 */
	public Audio85741_PlaylistManager() {
		// The name given to the worker thread that handles intents one at a time.
		super("Audio85741_PlaylistManager");
	}

	/**
	 * Get the current {@link com.braladex.fullholybibleniv.Playlist Playlist}.
	 * @return the current playlist or {@code null}
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Load an existing playlist in descriptor file format.
	 * @param filename the file name
	 * @param maxAgeMilliSecs the MAX_AGE of playlist in milli-seconds. No age limit if {@code <= 0}.
	 * @return a {@link com.braladex.fullholybibleniv.Playlist Playlist} loaded from the descriptor file.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		Playlist loadedPlaylist = null;

		fileStore = new PlaylistStorage(); //instantiate
		if(fileStore != null) {
			try {
				// Taken before opening, so time spent opening is not counted against the age
				// limit.
				final long now = System.currentTimeMillis();
				fileStore.load(this, filename); //open file input stream

				if(!fileStore.isCancelled() && !fileStore.isFailed()) {
					// A timestamp later than now gives a negative diff; this is treated as STALE
					// unless the age limit is off. Example: limit 86400000 with a file written
					// 90000000 ms ago is STALE.
					final long diff = now - fileStore.timestamp;
					if(maxAgeMilliSecs <= 0 || (diff >= 0 && diff <= maxAgeMilliSecs)) {
						// Status becomes FRESH only after reading returns; if reading throws, the
						// catch blocks set the status instead.
						loadedPlaylist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if(fileStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				//fail
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioEx) {
				//fail
				ioEx.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}

	/**
	 * Get the last stored status.
	 * @param context the {@link ContextWrapper}
	 * @return the current {@link PlaylistStatus status} of an active operation or its last status or {@link PlaylistStatus#UNKNOWN UNKNOWN}.
	 */
	static PlaylistStatus getStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences settings = context.getSharedPreferences("com.braladex.fullholybibleniv.Audio85741.PlaylistManager", MODE_PRIVATE);
		if(settings != null) {
			if(settings.contains("STATUS")) result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Save a playlist to a descriptor file.
	 * @param playlist the {@link Playlist}
	 * @param filename the file name
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		// A null or empty name or playlist falls through to ERROR_SAVING and an error broadcast.
		if(playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStorage(playlist);
			if(fileStore != null) {
				try {
					fileStore.save(this, filename); //store playlist descriptor file
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
					// Returns early so the error path below runs only on a rejected input or an
					// IOException.
					return;
				} catch(IOException ex) {
					ex.printStackTrace();
					//fail below
				}

			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously, so getStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.braladex.fullholybibleniv.Audio85741.PlaylistManager", MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlist_id) {
		Intent intent = new Intent();
		intent.setAction("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries whatever status was set just before, which tells receivers which operation
		// failed and how.
		intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
		if(playlist_id != null) intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist_id);
		sendBroadcast(intent);
	}

	/**
	 * Check if playlist is currently being expanded.
	 * @param context the {@link ContextWrapper}
	 * @return {@code true} if the last status is {@link PlaylistStatus#EXPANDING EXPANDING}
	 */
	static boolean isExpanding(final ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Check if playlist is currently being loaded or expanded.
	 * @param context the {@link ContextWrapper}
	 * @return {@code true} if the last status is {@link PlaylistStatus#LOADING LOADING} or {@link PlaylistStatus#EXPANDING EXPANDING}
	 */
	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus _status = getStatus(context);
		return (_status == PlaylistStatus.LOADING || _status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Check if playlist is currently being saved or expanded.
	 * @param context the {@link ContextWrapper}
	 * @return {@code true} if the last status is {@link PlaylistStatus#SAVING SAVING} or {@link PlaylistStatus#EXPANDING EXPANDING}
	 */
	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus _status = getStatus(context);
		return (_status == PlaylistStatus.SAVING || _status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		//cancel any async request
		if(status != PlaylistStatus.SAVING) {
			if(fileStore != null && (fileStore.isRunning() || fileStore.isPending())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}

		if(expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Handle the intent action.
	 * @param intent the {@link Intent} to handle. Its 'action' must be the LOAD, EXPAND, SAVE or CANCEL action.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			final String action = intent.getAction();
			if("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms, which is 24 hours. A value of 0 or less disables the
				// age check.
				final long max_age_millis = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if(filename != null && !"".equals(filename)) {
					//open the file and read the playlist descriptor
					final Playlist playlist = loadPlaylist(filename, max_age_millis);

					//check to see if loading was cancelled
					if(cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if(playlist != null) {
							if(playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set only on success, so a failed load keeps the earlier current
								// playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent); //broadcast for any out-standing or future broadcast-receivers
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Here status is NOT_FOUND, STALE or ERROR_LOADING,
							// which lets receivers tell these cases apart.
							broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent); //broadcast for any out-standing or future broadcast-receivers
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				//expand the play-list with media files and meta-data from the resource arrays
				final Playlist initialPlaylist = currentPlaylist;
				Playlist playlist = null;

				if(initialPlaylist != null) {
					// Captured before expanding so error broadcasts can still name the playlist.
					final String playlist_id = initialPlaylist.getId();
					// The resource ids default to 0, which is not a valid resource, so
					// getStringArray throws unless the caller supplies all four extras.
					int filesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					// A missing (null) filename still passes this test; savePlaylist then rejects
					// it with ERROR_SAVING.
					final boolean save_after_expanding = !"".equals(filename) && intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					//check to see if expanding was cancelled
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, initialPlaylist.getId());
						return;
					} else if(initialPlaylist != null) {
						Resources res = getResources();
						if(res != null) {
							// The new expander is what CANCEL reaches through the expander field.
							expander = new PlaylistExpander(initialPlaylist.getId(), initialPlaylist.getName()); //instantiate using final playlist URI
							if(expander != null) {
								String[] mediaFiles = res.getStringArray(filesResId);
								String[] trackTitles = res.getStringArray(titlesResId);
								String[] trackDescriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								//expand the initial playlist and amend tracks with media-files + meta-data
								playlist = expander
										.setAuthor(initialPlaylist.getAuthor())
										.setSummary(initialPlaylist.getSummary())
										.setOwnerClass(initialPlaylist.getOwner())
										.setItems(initialPlaylist.getItems())
										.setTracks(mediaFiles, trackTitles, trackDescriptions, trackTypes) //assign all tracks their media files and meta-data
										.build(); //build new playlist
							}
						}
					}

					//check to see if expanding was cancelled
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if(playlist != null) {
						// EXPANDED is broadcast first; a following save then moves the status to
						// SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if(playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent); //broadcast for any out-standing or future broadcast-receivers
						}

						if(save_after_expanding) {
							//replace existing playlist descriptor file
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again itself; this line also covers the moment before
				// it runs.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME"));
			} else if("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.action.CANCEL".equals(action)) {
				//cancel is handled in onStartCommand(Intent, int, int)
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//detect if user wants to cancel an in-progress operation
		if(intent != null) {
			final String action = intent.getAction();
			if("com.braladex.fullholybibleniv.Audio85741.PlaylistManager.action.CANCEL".equals(action)) {
				// The flag stays set for this instance, so later LOAD or EXPAND intents on it
				// report cancellation.
				cancelled = true;
				if(fileStore != null) fileStore.state = TaskState.CANCELLED;
				if(expander != null) expander.cancel();
				// Stops the service now, dropping intents still queued; onDestroy then cancels tasks
				// that are still running.
				stopSelf();
			}
		}
		// Passing through queues the CANCEL intent too; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
