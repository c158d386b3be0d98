/*
 * Queues playlist load, expand and save requests and runs them one by one on an IntentService
 * worker thread, announcing each outcome through a broadcast with a matching action. A successful
 * load or expansion is stored in a static field, and that field is the input for later EXPAND and
 * SAVE requests. Status is mirrored into private SharedPreferences, so other package code can
 * query it through the static helpers without a connection to the service. CANCEL requests are
 * intercepted in onStartCommand on the main thread and mark the active storage or expander
 * cancelled while the worker runs.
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

public class Audio85710_PlaylistManager extends IntentService
{
	
	/**
	 * Static, so the playlist survives across service instances. It is replaced after a successful
	 * LOAD or EXPAND and read by EXPAND and SAVE.
	 */
	private static Playlist loadedPlaylist;
	
	//package
	static Playlist getLoadedPlaylist()
	{
		return Audio85710_PlaylistManager.loadedPlaylist;
	}
	
	private volatile PlaylistStorage storage; // current load or save operation
	private volatile PlaylistExpander expander; // current expansion
	private volatile boolean cancelled; // set when a cancel request arrives
	/**
	 * Last status set on this instance. Error broadcasts read it directly instead of reading the
	 * preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio85710_PlaylistManager()
	{
		// The given string names the IntentService worker thread.
		super("Audio85710_PlaylistManager");
	}
	
	/**
	 * Gives back the playlist only if storage finished without a cancel or failure and the age
	 * check passes; in all other cases it gives back null.
	 */
	private Playlist loadPlaylist(String fileName, long fileAgeLimit) // the file is a saved playlist
	{
		Playlist loadedPlaylist = null;
		this.storage = new PlaylistStorage();
		if (null != this.storage) {
			try {
				// The clock is read before loading, so the time spent reading does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				this.storage.load(this, fileName);
				// Leaving status untouched keeps it at LOADING, which onHandleIntent later
				// converts to ERROR_LOADING when no cancel is found.
				if (this.storage.isCancelled() || this.storage.isFailed()) {
					// if cancelled or failed, don't set status or load
				} else {
					long age = now - this.storage.timestamp;
					// A non-positive limit means any age is acceptable.
					if (fileAgeLimit <= 0) {
						loadedPlaylist = this.storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// For example, with a limit of 86400000 ms, a file stamped 30 hours ago
						// has an age of 108000000 and is STALE. A future timestamp makes the age
						// negative and is also STALE.
						if (age < 0 || age > fileAgeLimit) {
							setStatus(PlaylistStatus.STALE);
						} else {
							loadedPlaylist = this.storage.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file becomes NOT_FOUND, while other I/O errors become ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	/**
	 * Falls back to UNKNOWN when nothing is stored. It depends on setStatus using the same
	 * preferences name and key.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)//package
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(
				"com.braladex.fullholybibleniv.Audio85710.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			String name = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(name);
		}
		return status;
	}
	
	/**
	 * Gives other package code a way to set the playlist that later EXPAND or SAVE requests act
	 * on.
	 */
	static void setLoadedPlaylist(Playlist playlist) //package
	{
		Audio85710_PlaylistManager.loadedPlaylist = playlist;
	}
	
	/**
	 * Both a non-null playlist and a non-empty file name are required, or the method reports
	 * ERROR_SAVING and broadcasts an error.
	 */
	private void savePlaylist(Playlist playlist, String fileName)
	{
		if (null != playlist && null != fileName && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			this.storage = new PlaylistStorage(playlist);
			if (null == this.storage) {
				return;
			}
			try {
				this.storage.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(
						"com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(
						"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", fileName);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached for invalid input and after a failed write, because the success path returns
		// before this point.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * The synchronous commit makes the new status visible to readStatus as soon as this method
	 * returns.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences settings = getSharedPreferences(
				"com.braladex.fullholybibleniv.Audio85710.PlaylistManager",
				Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra is taken from this.status, so the failure status must be set before
	 * calling. Optional extras are added only when non-null.
	 */
	private void broadcastError(String fileName, String id)
	{
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					fileName);
		}
		if (id != null) {
			broadcastIntent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID",
					id);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * These checks use the persisted status, so they work from any context without a reference to
	 * the service.
	 */
	static boolean isExpanding(ContextWrapper context) //package
	{
		return PlaylistStatus.EXPANDING == readStatus(context);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) //package
	{
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) //package
	{
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// While a save is running its storage is left alone. Otherwise any running or pending load
		// or expansion is marked cancelled.
		if (PlaylistStatus.SAVING != this.status
				&& null != this.storage && ( storage.isRunning() || storage.isPending() ) ) {
			this.storage.state = TaskState.CANCELLED;
		}
		if (null != this.expander && ( this.expander.isRunning() || this.expander.isPending() ) ) {
			this.expander.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Handles one queued intent at a time on the worker thread, setting the action's starting
	 * status first.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (null != intent) {
			final String action = intent.getAction();
			if ("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(
						"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// Falls back to 86400000 ms, one day, when the caller gives no age limit.
				long maxAge = intent.getLongExtra(
						"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (null != fileName && !"".equals(fileName)) {
					Playlist loaded = loadPlaylist(fileName, maxAge);
					// A cancel flagged by onStartCommand or by either task outranks a loaded
					// playlist.
					if (this.cancelled || ( null != this.storage && this.storage.isCancelled() )
							|| ( null != this.expander && this.expander.isCancelled() ) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (null != loaded) {
						if (null != loaded) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is published before the broadcast, so receivers can
							// fetch it straight away.
							Audio85710_PlaylistManager.loadedPlaylist = loaded;
							broadcastIntent.putExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
									fileName);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Still LOADING here means storage was cancelled or failed without
						// throwing, so the STATUS extra reports ERROR_LOADING. Other statuses
						// explain the miss directly.
						if (PlaylistStatus.LOADING == this.status) {
							setStatus(PlaylistStatus.ERROR_LOADING);
						}
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(
								"com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								"com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", this.status.name());
						broadcastIntent.putExtra(
								"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			}
			else if ("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				// Without a playlist from an earlier load, expansion, or setLoadedPlaylist call,
				// the request fails with ERROR_EXPANDING and no id.
				Playlist toExpand = this.loadedPlaylist;
				if (toExpand != null) {
					String id = toExpand.getId();
					// resource ids of the string arrays used for expanding
					final int filesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					final String fileName = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					// An empty name disables saving. A null name keeps the flag, and savePlaylist
					// then reports ERROR_SAVING.
					final boolean shouldSave = "".equals(fileName) ? false :
						intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist result = null;
					// A cancel received before the expander exists ends the request at once.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toExpand.getId());
						return;
					} else {
						if (toExpand != null) {
							Resources res = getResources();
							if (res != null) {
								this.expander = new PlaylistExpander(
										toExpand.getId(), toExpand.getName());
								if (null != this.expander) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] types = res.getStringArray(trackTypesResId);
									// The built playlist keeps the source's id, name, author,
									// summary, owner and items and adds tracks from the four
									// arrays.
									result = this.expander
											.setAuthor(toExpand.getAuthor()).setSummary(toExpand.getSummary())
											.setOwnerClass(toExpand.getOwner()).setItems(toExpand.getItems())
											.setTracks(files, titles, descriptions, types).build();
								}
							}
						}
					}
					// A cancel detected during build takes precedence, so no partial result is
					// stored or announced.
					if ( null != this.expander && this.expander.isCancelled() ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (null != result) {
						setStatus(PlaylistStatus.EXPANDED);
						if (null != result) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.braladex.fullholybibleniv.Audio85710.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio85710_PlaylistManager.loadedPlaylist = result;
							broadcastIntent.putExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID",
									result.getId());
							sendBroadcast(broadcastIntent);
						}
						if (shouldSave) {
							// this broadcasts saved or not saved
							savePlaylist(result, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.action.SAVE".equals(action))
			{
				// Saves the statically held playlist. A null playlist leads savePlaylist to report
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						this.loadedPlaylist,
						intent.getStringExtra
						("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.action.CANCEL".equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread for each start request, so a CANCEL reaches the running task
		// without waiting in the worker queue.
		if (null != intent) {
			final String action = intent.getAction();
			if ("com.braladex.fullholybibleniv.Audio85710.PlaylistManager.action.CANCEL".equals(action)) {
				this.cancelled = true;
				if (null != this.storage) {
					this.storage.state = TaskState.CANCELLED;
				}
				if (null != this.expander) {
					this.expander.cancel();
				}
				// Asks the service to stop, so onDestroy runs its cancellation checks.
				this.stopSelf();
			}
		}
		// The superclass still queues this intent, so onHandleIntent later receives CANCEL and
		// does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
