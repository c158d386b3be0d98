package com.braladex.fullholybibleniv;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves one shared playlist, reporting each outcome by
 * broadcast and keeping the latest status in its own private preferences so other components can
 * poll it through readStatus.
 */
public class Audio85716_PlaylistManager extends IntentService
{
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStorage playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL intent in onStartCommand, on the main thread, while work runs on the
	 * worker thread; volatile makes the change visible across the two.
	 */
	private volatile boolean cancelled;

	// Static so that it is shared by all instances of this service and stays
	// available for as long as the app's process lives.
	private static Playlist currentPlaylist;

	public Audio85716_PlaylistManager()
	{
		super("Audio85716_PlaylistManager");
	}

	/**
	 * Returns a reference to the current playlist. Since this is a static
	 * variable, it is accessible to all instances of this service. That is,
	 * once _this_ service has a particular Playlist instance loaded or
	 * expanded, all _other_ instances of this service will be able to access
	 * (via this method) that same Playlist instance.
	 * 
	 * @return return a reference to the current playlist.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Loads a {@link Playlist} from a file.
	 * 
	 * @param filename
	 *            the filename of the file containing the playlist
	 * @param maxAgeMillis
	 *            the maximum age, in milliseconds, allowed for a playlist that
	 *            is to be loaded. Playlists with age greater than this value
	 *            will not be loaded. If <code>maxAgeMillis</code> is less than
	 *            or equal to zero (0), age is ignored and this method will
	 *            attempt to load the playlist regardless of how old it is.
	 * @return a valid Playlist or null if there were any problems loading the
	 *         playlist or none is available.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;

		playlistStore = new PlaylistStorage();

		if (playlistStore != null)
		{
			try
			{
				long now = System.currentTimeMillis();

				playlistStore.load(this, filename);

				if (!playlistStore.isCancelled() && !playlistStore.isFailed())
				{
					// Age is measured from the moment before loading began; a future timestamp
					// gives a negative delta and counts as stale unless age checks are off.
					long deltaMillis = now - playlistStore.timestamp;

					// make sure playlist is not too old if an expiration age
					// was provided
					if (maxAgeMillis <= 0 || deltaMillis >= 0
							&& deltaMillis <= maxAgeMillis)
					{
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (playlistStore.isFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException fnfe)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences preferences = context
				.getSharedPreferences(
						"com.braladex.fullholybibleniv.Audio85716.PlaylistManager",
						MODE_PRIVATE);

		// valueOf throws on any stored name that is not a PlaylistStatus constant.
		if (preferences != null && preferences.contains("STATUS"))
			status = PlaylistStatus
					.valueOf(preferences
							.getString(
									"STATUS",
									PlaylistStatus.UNKNOWN.name()));

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// Make sure we have a valid playlist to work with.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);

			playlistStore = new PlaylistStorage(playlist);

			if (playlistStore == null)
				return;

			try
			{
				// Keeps the IOException handler reachable.
				if (false)
				{
					throw new IOException();
				}

				playlistStore.save(this, filename);

				setStatus(PlaylistStatus.SAVED);

				// Broadcast a message containing the filename to indicate
				// that the playlist with that filename was successfully
				// saved.
				Intent broadcastIntent = new Intent();

				broadcastIntent
						.setAction("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_SAVED");

				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				broadcastIntent
						.putExtra(
								"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
								filename);

				sendBroadcast(broadcastIntent);

				return;
			}
			catch (IOException ioe)
			{
				// Fall through to error handling.
				ioe.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Persists the status with a synchronous commit so readStatus elsewhere sees it at once; the
	 * preferences name differs from the other manager, keeping their statuses apart.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences preferences = getSharedPreferences(
				"com.braladex.fullholybibleniv.Audio85716.PlaylistManager",
				MODE_PRIVATE);

		if (preferences != null)
		{
			SharedPreferences.Editor prefsEditor = preferences.edit();

			if (prefsEditor != null)
			{
				prefsEditor
						.putString(
								"STATUS",
								status.name());

				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(String filename, String id)
	{
		Intent broadcastIntent = new Intent();

		broadcastIntent
				.setAction("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.ERROR");

		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// Uses the field, so the status must be set before broadcasting.
		broadcastIntent
				.putExtra(
						"com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS",
						status.name());

		if (filename != null)
		{
			broadcastIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
							filename);
		}

		if (id != null)
		{
			broadcastIntent
					.putExtra(
							"com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID",
							id);
		}

		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is allowed to finish; only loading is marked cancelled.
		if (status != PlaylistStatus.SAVING && playlistStore != null
				&& (playlistStore.isPending() || playlistStore.isRunning()))
		{
			playlistStore.state = TaskState.CANCELLED;
		}

		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();

			if ("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.action.LOAD"
					.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);

				String filename = intent
						.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");

				// Missing extra means a 24-hour limit; zero or less disables the age check.
				long millis = intent
						.getLongExtra(
								"com.braladex.fullholybibleniv.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);

				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, millis);

					// A cancel during loading discards the result even if the file was read.
					if (!cancelled
							&& (playlistStore == null || !playlistStore.isCancelled())
							&& (playlistExpander == null || !playlistExpander
									.isCancelled()))
					{
						if (playlist != null)
						{
							// All is well so make the loaded playlist current
							// and broadcast its filename.
							if (playlist != null)
							{
								Intent broadcastIntent = new Intent();

								broadcastIntent
										.setAction("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_LOADED");

								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);

								currentPlaylist = playlist;

								broadcastIntent
										.putExtra(
												"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
												filename);

								sendBroadcast(broadcastIntent);
							}
						}
						else
						{
							Intent broadcastIntent = new Intent();

							broadcastIntent
									.setAction("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);

							broadcastIntent
									.putExtra(
											"com.braladex.fullholybibleniv.PlaylistManager.extra.STATUS",
											status.name());

							broadcastIntent
									.putExtra(
											"com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME",
											filename);

							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// Loading, or a running expansion, was cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.action.EXPAND"
					.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);

				Playlist playlist = null;
				// Expansion requires a current playlist from LOAD or setCurrentPlaylist.
				Playlist template = currentPlaylist;

				if (template != null)
				{
					String id = template.getId();

					// Each id defaults to 0, and getStringArray throws for it, so all four extras
					// are required.
					int filesId = intent
							.getIntExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.FILES_RES_ID",
									0);

					int titlesId = intent
							.getIntExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.TITLES_RES_ID",
									0);

					int descriptionsId = intent
							.getIntExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);

					int trackTypesId = intent
							.getIntExtra(
									"com.braladex.fullholybibleniv.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);

					String filename = intent
							.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");

					boolean savePlaylist = false;

					// A null filename passes here; savePlaylist later rejects it with
					// ERROR_SAVING.
					if (!"".equals(filename))
					{
						savePlaylist = intent
								.getBooleanExtra(
										"com.braladex.fullholybibleniv.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false);
					}

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, template.getId());
						return;
					}
					else if (template != null)
					{
						Resources resources = getResources();

						if (resources != null)
						{
							playlistExpander = new PlaylistExpander(
									template.getId(), template.getName());

							if (playlistExpander != null)
							{
								String[] files = resources
										.getStringArray(filesId);

								String[] titles = resources
										.getStringArray(titlesId);

								String[] descriptions = resources
										.getStringArray(descriptionsId);

								String[] types = resources
										.getStringArray(trackTypesId);

								playlist = playlistExpander
										.setAuthor(template.getAuthor())
										.setSummary(template.getSummary())
										.setOwnerClass(template.getOwner())
										.setItems(template.getItems())
										.setTracks(files, titles, descriptions, types)
										.build();
							}
						}
					}

					// Checked after build so a cancel during expansion overrides a built playlist.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						// The playlist expansion was cancelled. Set status and
						// broadcast error.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// All is well so make the expanded playlist current
						// and broadcast its id.
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();

							broadcastIntent
									.setAction("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);

							currentPlaylist = playlist;

							broadcastIntent
									.putExtra(
											"com.braladex.fullholybibleniv.PlaylistManager.extra.PLAYLIST_ID",
											playlist.getId());

							sendBroadcast(broadcastIntent);
						}

						if (savePlaylist)
						{
							// Runs after the EXPANDED broadcast, so the saved or error broadcast
							// follows it.
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.action.SAVE"
					.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);

				// Saves the playlist current at handling time.
				Playlist playlist = currentPlaylist;

				String filename = intent
						.getStringExtra("com.braladex.fullholybibleniv.PlaylistManager.extra.FILENAME");

				// Will broadcast.
				savePlaylist(playlist, filename);
			}
			else if ("com.braladex.fullholybibleniv.Audio85716.PlaylistManager.action.CANCEL"
					.equals(action))
			{
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// CANCEL must be caught here because queued intents would reach onHandleIntent only after
		// the current work finishes.
		if (intent != null
				&& "com.braladex.fullholybibleniv.Audio85716.PlaylistManager.action.CANCEL"
						.equals(intent.getAction()))
		{
			cancelled = true;

			if (playlistStore != null)
			{
				playlistStore.state = TaskState.CANCELLED;
			}

			if (playlistExpander != null)
			{
				playlistExpander.cancel();
			}

			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
