package com.braladex.fullholybibleniv;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * The playback service every book screen binds and starts: it plays its playlist's current track
 * through MediaPlayer, and broadcasts its state, the seek position, the now-playing text, track
 * changes and errors. Repeat mode and play order, both kept by the playlist, decide what follows a
 * finished track.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener
{
	private MediaPlayer player;
	private Playlist playlist;
	/** The loaded track; the empty item when none has been loaded. */
	private AudioItem currentItem = AudioItem.empty();
	private PlaybackState state = PlaybackState.Stopped;
	/** True once the player is prepared, so duration and position can be read. */
	private boolean trackLoaded;
	/** True when the loaded track comes from its URL rather than an asset or the cache. */
	private boolean streaming;
	/**
	 * Whether a track paused for another app's sound resumes when that sound ends; cleared by every
	 * play, pause, stop or seek the user asks for.
	 */
	private boolean autoResume;
	/**
	 * The player type from the last start intent. An intent without one keeps the old value, and
	 * every STATE_CHANGED broadcast carries it.
	 */
	private int playerType;
	/** The download cache, bound while this service lives; null until it is connected. */
	private AudioCacheService cacheService;
	private final ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder binder)
		{
			// The cast assumes the cache service returns a ServiceBinder from onBind.
			cacheService = ((ServiceBinder<AudioCacheService>) binder).getService();
		}

		@Override
		public void onServiceDisconnected(final ComponentName name)
		{
			cacheService = null;
		}
	};

	public String getPlayAction()
	{
		return "com.braladex.fullholybibleniv.audio.action.PLAY";
	}

	public String getPauseAction()
	{
		return "com.braladex.fullholybibleniv.audio.action.PAUSE";
	}

	public String getStopAction()
	{
		return "com.braladex.fullholybibleniv.audio.action.STOP";
	}

	public String getNextAction()
	{
		return "com.braladex.fullholybibleniv.audio.action.NEXT";
	}

	public String getPreviousAction()
	{
		return "com.braladex.fullholybibleniv.audio.action.PREVIOUS";
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(final Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * Shows the player's state on the playlist just handed over; safe to call when it is unchanged.
	 */
	public void updatePlaylist()
	{
		if (playlist != null)
		{
			playlist.setPlaybackState(state);
		}
	}

	public void setAutoResume(final boolean autoResume)
	{
		this.autoResume = autoResume;
	}

	public PlaybackState getState()
	{
		return state;
	}

	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * The now-playing text: the loaded track's title, known from the start of preparing.
	 */
	public String getTrackTitle()
	{
		return currentItem.getTitle();
	}

	public boolean isTrackLoaded()
	{
		return trackLoaded;
	}

	/** In milliseconds; -1 when no track is loaded. */
	public int getDuration()
	{
		// MediaPlayer reports duration and position only once prepared, which trackLoaded tracks.
		return trackLoaded ? player.getDuration() : -1;
	}

	/** In milliseconds; -1 when no track is loaded. */
	public int getCurrentPosition()
	{
		return trackLoaded ? player.getCurrentPosition() : -1;
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	/** Nothing is playing, paused or preparing. */
	public boolean isIdle()
	{
		return state == PlaybackState.Stopped;
	}

	public boolean isStreaming()
	{
		return streaming;
	}

	public void seekTo(final int position)
	{
		if (trackLoaded)
		{
			// Does nothing while preparing. The broadcast carries the position that was asked for.
			player.seekTo(position);
			final Intent intent = newBroadcast("com.braladex.fullholybibleniv.broadcast.POSITION_CHANGED");
			intent.putExtra("com.braladex.fullholybibleniv.extra.SEEK_POSITION", position);
			sendBroadcast(intent);
		}
	}

	/** The repeat mode is the playlist's; with no playlist it is OFF. */
	public void setRepeatMode(final RepeatMode mode)
	{
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
	}

	public RepeatMode getRepeatMode()
	{
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public PlayOrder getPlayOrder()
	{
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		return new ServiceBinder<AudioService>(this);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		final String action = intent.getAction();
		playerType = intent.getIntExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", playerType);
		if (getPlayAction().equals(action))
		{
			play(intent.getIntExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", -1));
		}
		else if (getPauseAction().equals(action))
		{
			pause();
		}
		else if (getStopAction().equals(action))
		{
			stop();
		}
		else if (getNextAction().equals(action))
		{
			// next returns false when nothing follows, and then the loaded track carries on.
			if (playlist != null && playlist.next(AdvanceReason.MANUAL))
			{
				playCurrent();
			}
		}
		else if (getPreviousAction().equals(action))
		{
			if (playlist != null && playlist.previous())
			{
				playCurrent();
			}
		}
		else if ("com.braladex.fullholybibleniv.audio.action.PLAY_IF_PAUSED".equals(action))
		{
			// Sent when an interstitial ad closes: the track it paused goes on, unless the user has
			// moved to another one meanwhile.
			final AudioItem item = intent.getParcelableExtra("com.braladex.fullholybibleniv.extra.AUDIO_ITEM");
			if (state == PlaybackState.Paused && AudioItem.isSame(item, currentItem))
			{
				resume();
			}
		}
		// A killed service is not restarted, so playback does not come back on its own.
		return START_NOT_STICKY;
	}

	@Override
	public void onCreate()
	{
		// Bound in onCreate so the cache is usually connected before the first play. Until it is,
		// non-asset tracks stream from their URL.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy()
	{
		// Stopping first releases the player and gives up audio focus before the cache is unbound.
		stop();
		unbindService(cacheConnection);
	}

	/**
	 * Plays the track at index (the current one for -1); the loaded track, if paused, goes on
	 * where it was and, if playing or preparing, is left alone.
	 */
	private void play(final int index)
	{
		if (playlist != null)
		{
			if (playlist.isValidIndex(index))
			{
				playlist.setCurrentIndex(index);
			}
			else if (!playlist.isValidIndex(playlist.getCurrentIndex()))
			{
				// The play button on a list with no track chosen yet starts its first track.
				playlist.setCurrentIndex(0);
			}
			// A paused or preparing track that is still the current one is not reloaded. In the
			// Playing and Preparing cases nothing happens.
			if (state != PlaybackState.Stopped && AudioItem.isSame(playlist.getCurrentItem(), currentItem))
			{
				if (state == PlaybackState.Paused)
				{
					resume();
				}
			}
			else
			{
				playCurrent();
			}
		}
	}

	/**
	 * Loads the playlist's current track and prepares it; it starts once prepared. An asset is read
	 * from assets/<playlist folder>/<file>, a downloaded track from its file in the cache, others
	 * from their URL.
	 */
	private void playCurrent()
	{
		// Also clears trackLoaded and streaming, so both flags describe only the new track.
		releasePlayer();
		final AudioItem item = playlist.getCurrentItem();
		// Playback stops without an error broadcast, and currentItem keeps the previous track.
		if (item == null)
		{
			setState(PlaybackState.Stopped);
			return;
		}
		currentItem = item;
		setState(PlaybackState.Preparing);
		// Sent before preparing, so screens show the new title while the track loads.
		sendBroadcast(newBroadcast("com.braladex.fullholybibleniv.broadcast.TRACK_CHANGED"));
		final Intent text = newBroadcast("com.braladex.fullholybibleniv.broadcast.NOW_PLAYING_TEXT_CHANGED");
		text.putExtra("com.braladex.fullholybibleniv.extra.NOW_PLAYING_TEXT", item.getTitle());
		sendBroadcast(text);

		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try
		{
			if (item.isAsset())
			{
				final String folder = playlist.getFolder();
				final AssetFileDescriptor afd =
						getAssets().openFd(folder.length() != 0 ? folder + "/" + item.getUri() : item.getUri());
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// MediaPlayer lets the caller close the descriptor as soon as setDataSource
				// returns.
				afd.close();
			}
			else if (cacheService != null && cacheService.isCached(item.getUri())
					&& new File(cacheService.getFilePath(item.getUri())).exists())
			{
				player.setDataSource(cacheService.getFilePath(item.getUri()));
			}
			else
			{
				// Only this branch sets streaming. releasePlayer cleared it above.
				streaming = true;
				player.setDataSource(item.getUri());
			}
			// Prepares off the main thread. onPrepared starts playback; onError reports a failure.
			player.prepareAsync();
		}
		catch (final IOException e)
		{
			fail();
		}
	}

	@Override
	public void onPrepared(final MediaPlayer mp)
	{
		trackLoaded = true;
		// pause() acts only while Playing, so a pause sent while preparing is ignored. The track
		// starts here unless it was stopped first.
		resume();
	}

	/**
	 * The playlist decides what follows, by its repeat mode and play order; at the end of the list
	 * with nothing to repeat, playback stops.
	 */
	@Override
	public void onCompletion(final MediaPlayer mp)
	{
		if (playlist != null && playlist.next(AdvanceReason.TRACK_ENDED))
		{
			playCurrent();
		}
		else
		{
			stop();
		}
	}

	@Override
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		fail();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
		return true;
	}

	/**
	 * A short loss of audio focus pauses the track, and it resumes when focus comes back unless
	 * the user has played, paused or stopped meanwhile; a lasting loss only pauses.
	 */
	@Override
	public void onAudioFocusChange(final int focusChange)
	{
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
		{
			if (autoResume && state == PlaybackState.Paused)
			{
				resume();
			}
		}
		else if (state == PlaybackState.Playing)
		{
			pause();
			// Only AUDIOFOCUS_LOSS is lasting. Transient losses, including those that allow
			// ducking, pause and set autoResume.
			autoResume = focusChange != AudioManager.AUDIOFOCUS_LOSS;
		}
	}

	private void resume()
	{
		((AudioManager) getSystemService(AUDIO_SERVICE))
				.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// Callers must ensure player is non-null and prepared: onPrepared, or a Paused state.
		player.start();
		setState(PlaybackState.Playing);
	}

	private void pause()
	{
		if (state == PlaybackState.Playing)
		{
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop()
	{
		releasePlayer();
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(this);
		setState(PlaybackState.Stopped);
	}

	private void releasePlayer()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
		trackLoaded = false;
		streaming = false;
	}

	/** The track could not be read or played: playback stops and the error names the track. */
	private void fail()
	{
		stop();
		final Intent intent = newBroadcast("com.braladex.fullholybibleniv.broadcast.ERROR");
		intent.putExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE",
				getString(R.string.unable_to_play_track, currentItem.getTitle()));
		sendBroadcast(intent);
	}

	/** The state is shown on the playlist too, and broadcast when it changes. */
	private void setState(final PlaybackState newState)
	{
		if (playlist != null)
		{
			// Set even when the state is unchanged, so a playlist that was just handed over gets
			// it too.
			playlist.setPlaybackState(newState);
		}
		if (newState != state)
		{
			state = newState;
			final Intent intent = newBroadcast("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED");
			intent.putExtra("com.braladex.fullholybibleniv.extra.STATE", newState.name());
			intent.putExtra("com.braladex.fullholybibleniv.extra.PLAYER_TYPE", playerType);
			sendBroadcast(intent);
		}
	}

	private Intent newBroadcast(final String action)
	{
		final Intent intent = new Intent(action);
		// Receivers' intent filters must list the default category to match these broadcasts.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
