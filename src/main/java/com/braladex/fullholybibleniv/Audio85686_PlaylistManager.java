/*
 * Carries out load, expand and save requests for a playlist on a background queue. LOAD accepts a
 * stored playlist only while it is within a maximum age. EXPAND builds a new playlist from the
 * current one plus track data in string-array resources, and SAVE writes the current playlist to a
 * named file. Every action goes through the static currentPlaylist, so it must be filled by LOAD
 * or setCurrentPlaylist before EXPAND or SAVE can succeed. Progress is stored through setStatus in
 * a field and in private preferences, which the static queries read back. Results are reported by
 * broadcast, and CANCEL is acted on at delivery rather than in queue order.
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

public class Audio85686_PlaylistManager extends IntentService {

	/**
	 * Held in a field so a cancel from onStartCommand or onDestroy can reach a build on the worker
	 * thread.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Shared by all requests and by the static accessors; LOAD and EXPAND overwrite it, and EXPAND
	 * and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set only by CANCEL and not reset in this class, so any later LOAD or EXPAND on this instance
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStorage fileStore;
	/**
	 * Its name is copied into error and not-loaded broadcasts, so the matching status must be set
	 * before sending.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio85686_PlaylistManager() {
		super("Audio85686_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist when the stored copy is young enough, and null otherwise. The time is
	 * taken before load, so the age counts from the request. Example: with maxAgeMillis
	 * 86,400,000, a copy stamped 3 hours earlier gives timeDelta 10,800,000 and is FRESH. A copy
	 * stamped 30 hours earlier gives 108,000,000 and is STALE, and so does a timestamp in the
	 * future.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist result = null;
		fileStore = new PlaylistStorage();
		if (fileStore != null) {
			try {
				long now = System.currentTimeMillis();
				fileStore.load(this, fileName);
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long timeDelta = now - fileStore.timestamp;
					// a non-positive max age means the stored copy never goes stale
					if (maxAgeMillis > 0
							&& (timeDelta < 0 || timeDelta > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (!fileStore.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException x) {
				x.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	/**
	 * Returns the status last committed by setStatus, or UNKNOWN before any has been stored, so
	 * other components can track progress.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.braladex.fullholybibleniv.Audio85686.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * On success it returns early after SAVED and a PLAYLIST_SAVED broadcast. A null playlist, a
	 * null or empty name, or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStorage(playlist);
			if (fileStore == null) {
				return;
			}
			try {
				fileStore.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent
						.setAction("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent
						.putExtra(
								"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
								fileName);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException x) {
				x.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	/**
	 * commit writes synchronously, so readStatus sees the value once this returns.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		SharedPreferences prefs = getSharedPreferences(
				"com.braladex.fullholybibleniv.Audio85686.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", value.name());
				editor.commit();
			}
		}
	}
	/**
	 * Includes the current status name, and the file name and playlist id only when they are not
	 * null; callers set the specific status beforehand.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent
				.setAction("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(
				"com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS",
				status.name());
		if (fileName != null) {
			errorIntent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
					fileName);
		}
		if (playlistId != null) {
			errorIntent.putExtra(
					"com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(errorIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These depend on the persisted status, so a state such as EXPANDING stays reported until the
	 * service stores the next one.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The load storage is marked cancelled only when the status is not SAVING, which leaves a
	 * save's storage alone; a pending or running expansion is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
				fileStore.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Called by IntentService on a single worker thread, one intent at a time, so LOAD, EXPAND and
	 * SAVE never run at once here.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist loaded = null;
				String fileName = intent
						.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// The default of 86,400,000 ms is 24 hours; zero or less disables the age check.
				long maxAgeMillis = intent
						.getLongExtra(
								"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				if (fileName != null && !"".equals(fileName)) {
					loaded = loadPlaylist(fileName, maxAgeMillis);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// Checked after loading, so a CANCEL during the read wins over the result, which
				// is dropped without touching currentPlaylist.
				if (cancelled
						|| (fileStore != null && fileStore
								.isCancelled())
						|| (expander != null && expander
								.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}
				// The broadcast carries the status from loadPlaylist, such as STALE or NOT_FOUND,
				// so receivers know why nothing was loaded.
				if (loaded == null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent
							.putExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS",
									status.name());
					broadcastIntent
							.putExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
									fileName);
					sendBroadcast(broadcastIntent);
				} else {
					if (loaded != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before the broadcast, so a receiver reading getCurrentPlaylist gets
						// the loaded playlist.
						Audio85686_PlaylistManager.currentPlaylist = loaded;
						broadcastIntent
								.putExtra(
										"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
										fileName);
						sendBroadcast(broadcastIntent);
					}

				}
			} else if ("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.action.EXPAND"
					.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist newItem = null;
				Playlist original = Audio85686_PlaylistManager.currentPlaylist;
				if (original != null) {
					String originalId = original.getId();
					int filesResId = intent
							.getIntExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
									0);
					int titlesResId = intent
							.getIntExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
									0);
					int descriptionsResId = intent
							.getIntExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);
					int trackTypesResId = intent
							.getIntExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					String fileName = intent
							.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					// A null file name passes here, but savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean savePlaylist = !"".equals(fileName)
							&& intent
									.getBooleanExtra(
											"com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
											false);
					// A cancel received earlier ends the expansion before any resource arrays are
					// read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.getId());
						return;
					} else if (original != null) {
						Resources res = Audio85686_PlaylistManager.this
								.getResources();
						if (res != null) {
							expander = new PlaylistExpander(
									original.getId(), original.getName());
							if (expander != null) {
								String[] filesArray = res
										.getStringArray(filesResId);
								String[] titlesArray = res
										.getStringArray(titlesResId);
								String[] descriptionsArray = res
										.getStringArray(descriptionsResId);
								String[] trackTypesArray = res
										.getStringArray(trackTypesResId);
								// Built from the original's id, name, author, summary, owner and
								// items, plus the four arrays in the order given.
								newItem = expander
										.setAuthor(original.getAuthor())
										.setSummary(original.getSummary())
										.setOwnerClass(original.getOwner())
										.setItems(original.getItems())
										.setTracks(filesArray, titlesArray,
												descriptionsArray,
												trackTypesArray)
										.build();
							}
						}
					}
					// A cancel during the build takes precedence over a result; a null result
					// without a cancel ends as ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalId);
					} else if (newItem != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (newItem != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audio85686_PlaylistManager.currentPlaylist = newItem;
							broadcastIntent
									.putExtra(
											"com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID",
											newItem.getId());
							sendBroadcast(broadcastIntent);
						}
						// Happens after the EXPANDED broadcast, so the status then passes through
						// SAVING to SAVED or ERROR_SAVING.
						if (savePlaylist) {
							savePlaylist(newItem, fileName);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.action.SAVE"
					.equals(action)) {
				// When currentPlaylist is null, savePlaylist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist toSave = Audio85686_PlaylistManager.currentPlaylist;
				String fileName = intent
						.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				savePlaylist(toSave, fileName);
			} else if ("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread when an intent arrives, before it is queued, so CANCEL can reach a
	 * task already running on the worker thread. The intent still goes to super and is later
	 * ignored by onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.braladex.fullholybibleniv.Audio85686.PlaylistManager.action.CANCEL"
					.equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
