/*
 * Manages a playlist through queued background requests, with its status kept in its own
 * preferences file and its broadcasts on its own action names. LOAD reads a stored playlist,
 * discards it if it is older than the allowed age, and publishes it as the current playlist.
 * EXPAND builds a new playlist from the current one plus tracks from string-array resources and
 * may save the result, while SAVE writes the current playlist to a named file. Every step commits
 * a status that the static queries read back, and every outcome is sent as a broadcast. CANCEL is
 * handled the moment it arrives, flagging the running storage task or expander.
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

public class Audio85704_PlaylistManager extends IntentService {

	/**
	 * Shared through static access across instances and with other components in the process. LOAD
	 * and EXPAND write it and EXPAND and SAVE read it, so it must hold a playlist before those
	 * requests arrive.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The broadcasts read this value, so each path sets the status before broadcasting an error or
	 * a not-loaded result.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The load or save task in progress, published so main-thread callbacks can flag it cancelled
	 * while the worker runs; volatile so that flag and the reference are visible across threads.
	 */
	private volatile PlaylistStorage playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Only a CANCEL sets this, and nothing clears it, so this instance treats every later LOAD or
	 * EXPAND as cancelled.
	 */
	private volatile boolean cancelled;

	public Audio85704_PlaylistManager() {
		super("Audio85704_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields a playlist only for a fresh, successful load, and null otherwise, with the cause left
	 * in status. The time is taken before reading, so reading time is not added to the age. With a
	 * max age of 3,600,000 ms, a file written 2 hours (7,200,000 ms) before now is STALE, while
	 * one written 30 minutes earlier is FRESH and returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist plist = null;
		playlistFile = new PlaylistStorage();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					long age = now - playlistFile.timestamp;
					// A non-positive max age disables the staleness check.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						plist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return plist;
	}

	/**
	 * Gives the status committed by setStatus, read from the preferences file this class writes,
	 * with no need for a service instance; UNKNOWN when no status has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.braladex.fullholybibleniv.Audio85704.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * A null playlist or a null or empty name yields ERROR_SAVING and an error broadcast. A
	 * successful write yields SAVED and PLAYLIST_SAVED, and a write that throws yields
	 * ERROR_SAVING.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStorage(p);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Stores the name under the STATUS key with commit, which finishes writing before it returns,
	 * so readStatus sees the update.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences sharedPreferences = getSharedPreferences("com.braladex.fullholybibleniv.Audio85704.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Receivers tell failures from cancellations by the STATUS extra; the filename and id extras
	 * appear only when given.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.ERROR");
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
	 * Each query reads only the committed status, so it describes the last step recorded by any
	 * request, even one handled by a stopped instance.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean isExpanding;
		PlaylistStatus status = readStatus(contextWrapper);
		isExpanding = status == PlaylistStatus.EXPANDING;
		return isExpanding;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean isLoadingOrExpanding;
		PlaylistStatus status = readStatus(contextWrapper);
		isLoadingOrExpanding = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean isSavingOrExpanding;
		PlaylistStatus status = readStatus(contextWrapper);
		isSavingOrExpanding = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
		return isSavingOrExpanding;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A load still pending or running is flagged cancelled on destroy, but a save in progress
		// is not interrupted this way.
		if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Called on the single worker thread, which handles queued intents one after another.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.action.LOAD".equals(action)) {
				final String filename;
				final long maxAgeMillisecs;
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
				// Defaults to one day, 86,400,000 ms. A value of 0 or less from the sender skips
				// the age check.
				maxAgeMillisecs = intent.getLongExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist plist = loadPlaylist(filename, maxAgeMillisecs);
					// Evaluated after loadPlaylist returns, so cancellation during the read wins
					// over a successful result.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (plist != null) {
							if (plist != null) {
								Intent intentLoaded = new Intent();
								intentLoaded.setAction("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before sending so receivers of PLAYLIST_LOADED find the new
								// playlist through getCurrentPlaylist.
								setCurrentPlaylist(plist);
								intentLoaded.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(intentLoaded);
							}
						} else {
							// The broadcast carries the reason for the null result, one of STALE,
							// NOT_FOUND or ERROR_LOADING.
							Intent intentNotLoaded = new Intent();
							intentNotLoaded.setAction("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							intentNotLoaded.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS", status.name());
							intentNotLoaded.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentNotLoaded);
						}
					}
				}
			} else if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist unexpandedPlaylist = getCurrentPlaylist();
				if (unexpandedPlaylist != null) {
					final String unexpandedId = unexpandedPlaylist.getId();
					final Playlist expandedPlaylist;
					// Missing extras default to 0. Resources.getStringArray throws
					// Resources.NotFoundException for an id it cannot resolve, so all four ids
					// must be supplied.
					final int filesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A null filename passes this test too, so saving can be turned on and then
					// fails in savePlaylist with ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					// Catches a CANCEL received before the build; one received during it shows up
					// through expander.isCancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						String id = null;
						if (unexpandedPlaylist != null) {
							id = unexpandedPlaylist.getId();
						}
						broadcastError(null, id);
						return;
					} else if (unexpandedPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getName());
							if (expander != null) {
								String[] files =    resources.getStringArray(filesResId);
								String[] titles =   resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(
										descriptionsResId);
								String[] track_types = resources.getStringArray(
										trackTypesResId);
								expandedPlaylist = expander.setAuthor(
									unexpandedPlaylist.getAuthor()).setSummary(
									unexpandedPlaylist.getSummary()).setOwnerClass(
									unexpandedPlaylist.getOwner()).setItems(
									unexpandedPlaylist.getItems()).setTracks(
									files, titles, descriptions, track_types).build();
							} else {
								expandedPlaylist = null;
							}
						} else {
							expandedPlaylist = null;
						}
					} else {
						expandedPlaylist = null;
					}
					// Cancellation takes precedence: even a built playlist is dropped and
					// CANCELLED_EXPANDING is reported.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent intentExpanded = new Intent();
							intentExpanded.setAction("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist becomes current before the broadcast, so a
							// chained or later save writes it.
							setCurrentPlaylist(expandedPlaylist);
							intentExpanded.putExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(intentExpanded);
						}
						// The save runs in this request, after the EXPANDED broadcast, and leaves
						// status at SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedId);
					}
				} else {
					// No current playlist exists, so the error broadcast carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.action.SAVE".equals(action)) {
				// Ends as SAVED, or as ERROR_SAVING if no playlist is current or the filename is
				// missing or empty.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME"));
			} else if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Called on the main thread as each intent is delivered, before queuing. This lets CANCEL
		// reach a request already running; the queued CANCEL itself is then ignored.
		if (intent != null) {
			if ("com.braladex.fullholybibleniv.Audio85704.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Requests a stop of the service, which brings onDestroy.
				stopSelf();
			}
		}
		// Hands the intent to IntentService, which queues it for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
