/*
 * Drives AudioService under Robolectric with three one-second URL tracks. Each action is sent
 * through onStartCommand, then the main looper runs so the shadow MediaPlayer's prepare and
 * completion work happens. Tests check the STATE_CHANGED broadcasts, the service's track and
 * state, and the playlist index across several cases: play, pause, stop, next and previous at the
 * ends, repeat modes after the last track, playback from a cache file, and an unreadable asset's
 * error.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final Playlist playlist = new Playlist("Audio85679/playlist", "Audio85679/playlist");
	private AudioCacheService cache;
	private AudioService service;

	@Before
	public void setUp()
	{
		// Three one-second tracks at URLs, as a device would decode them.
		for (int i = 0; i < 3; i++)
		{
			final String url = "http://localhost/track" + i + ".mp3";
			playlist.items.add(new AudioItem(url, "Track " + i, "", "", "", "", TrackType.FILE));
			// Registers a 1000 ms duration and no preparation delay for the URL, which getDuration
			// later reports.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		// Routes any bind to AudioCacheService to this cache instance's binder, so what a test
		// sets on cache is what the service sees.
		cache = Robolectric.setupService(AudioCacheService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		service = Robolectric.setupService(AudioService.class);
		service.setPlaylist(playlist);
		service.updatePlaylist();
	}

	private void send(final String action, final int index)
	{
		final Intent intent = new Intent(action, null, app, AudioService.class);
		// Every action carries an index, and the tests pass -1 when no track is named.
		intent.putExtra("com.braladex.fullholybibleniv.extra.TRACK_INDEX", index);
		service.onStartCommand(intent, 0, 1);
		// Idling runs the posted prepare and completion work before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The STATE extras broadcast so far, and the list of sent broadcasts emptied. */
	private List<String> states()
	{
		final List<String> states = new ArrayList<String>();
		for (final Intent intent : shadowOf(app).getBroadcastIntents())
		{
			if ("com.braladex.fullholybibleniv.broadcast.STATE_CHANGED".equals(intent.getAction()))
			{
				states.add(intent.getStringExtra("com.braladex.fullholybibleniv.extra.STATE"));
			}
		}
		// Clearing makes each call return only the states sent since the previous call.
		shadowOf(app).clearBroadcastIntents();
		return states;
	}

	@Test
	public void playOfAnIndexPreparesThenPlaysThatTrack()
	{
		send(service.getPlayAction(), 1);
		// A play broadcasts Preparing, then Playing once the shadow player is prepared.
		assertEquals(List.of("Preparing", "Playing"), states());
		assertEquals("Track 1", service.getTrackTitle());
		assertEquals(1000, service.getDuration());
		assertEquals(PlaybackState.Playing, playlist.getState());
	}

	@Test
	public void aDownloadedTrackPlaysFromItsCacheFile() throws IOException
	{
		final File file = new File(app.getCacheDir(), "track0.mp3");
		file.createNewFile();
		cache.setFilePath(playlist.getUri(0), file.getPath());
		cache.setDownloaded(playlist.getUri(0), true);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getState());
		// A cache file marked downloaded makes the service play from disk, so it is not streaming.
		assertEquals(false, service.isStreaming());
	}

	@Test
	public void playWithNoTrackChosenStartsTheFirstThenPausesResumesAndStops()
	{
		send(service.getPlayAction(), -1);
		assertEquals("Track 0", service.getTrackTitle());
		send(service.getPauseAction(), -1);
		// Play with index 0 on the paused current track resumes it: the next state is Playing,
		// with no Preparing.
		send(service.getPlayAction(), 0);
		send(service.getStopAction(), -1);
		assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
		// Stop unloads the track.
		assertEquals(false, service.isTrackLoaded());
	}

	@Test
	public void nextAndPreviousMoveAndStopAtTheEnds()
	{
		send(service.getPlayAction(), 0);
		// Previous on the first track stays on it, and next on the last stays on the last.
		send(service.getPreviousAction(), -1);
		assertEquals("Track 0", service.getTrackTitle());
		send(service.getNextAction(), -1);
		send(service.getNextAction(), -1);
		assertEquals("Track 2", service.getTrackTitle());
		send(service.getNextAction(), -1);
		assertEquals("Track 2", service.getTrackTitle());
		send(service.getPreviousAction(), -1);
		assertEquals(1, playlist.getCurrentIndex());
		// Moving between tracks keeps playing.
		assertEquals(true, service.isPlaying());
	}

	/** Plays the last track to its end under the given mode; returns the index then current. */
	private int finishLastTrack(final RepeatMode mode)
	{
		service.setRepeatMode(mode);
		send(service.getPlayAction(), 2);
		// Idling 1500 ms covers the 1000 ms track, so its completion runs within this call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return playlist.getCurrentIndex();
	}

	@Test
	public void repeatModeDecidesWhatFollowsTheLastTrack()
	{
		// With OFF, playback stops on the last track and the index stays 2.
		assertEquals(2, finishLastTrack(RepeatMode.OFF));
		assertEquals(PlaybackState.Stopped, service.getState());
		// With ONE_TRACK, track 2 plays again.
		assertEquals(2, finishLastTrack(RepeatMode.ONE_TRACK));
		assertEquals(PlaybackState.Playing, service.getState());
		// Stopping first means ALL_TRACKS starts from a fresh play of track 2, then wraps to index
		// 0.
		send(service.getStopAction(), -1);
		assertEquals(0, finishLastTrack(RepeatMode.ALL_TRACKS));
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void anUnreadableTrackBroadcastsAnError()
	{
		// An asset with no file and no registered media info cannot be played.
		playlist.items.add(new AudioItem("missing.mp3", "Missing", "", "", "", "", TrackType.ASSET));
		send(service.getPlayAction(), 3);
		// The error is the last broadcast sent.
		final Intent error = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.braladex.fullholybibleniv.broadcast.ERROR", error.getAction());
		// The message names the track's title.
		assertEquals("Unable to play Missing", error.getStringExtra("com.braladex.fullholybibleniv.extra.ERROR_MESSAGE"));
		assertEquals(PlaybackState.Stopped, service.getState());
	}
}
