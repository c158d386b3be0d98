/*
 * Tests the LOAD, SAVE, EXPAND and CANCEL actions of the playlist manager services, and Playlist
 * navigation. send() starts a manager with an action intent, polls the application's recorded
 * broadcasts, and returns the first one sent after the call. The loaded playlist is static on the
 * manager class, so setUp clears it, and tests set it before SAVE or EXPAND and read it back
 * afterwards. Feed expansion runs against a loopback RSS server. FeedManager and a wrapped context
 * make resource ids 1 to 4 return rows of the static arrays table.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Prefix for this manager's action and broadcast names, for example MANAGER +
	 * "broadcast.PLAYLIST_SAVED".
	 */
	private static final String MANAGER = "com.braladex.fullholybibleniv.Audio85679.PlaylistManager.";
	private static final String EXTRA = "com.braladex.fullholybibleniv.PlaylistManager.extra.";
	private static final String FILENAME = "Audio85679_playlist.json";
	private static final String NAME = "Audio85679/playlist_513932_530702_85679";
	/** The arrays that FeedManager and feedContext give for the resource ids 1 to 4. */
	private static String[][] arrays;

	private final Application app = RuntimeEnvironment.getApplication();

	/** A manager whose resources hold the arrays above, as a book's arrays would hold a feed. */
	public static class FeedManager extends Audio85679_PlaylistManager {
		@Override
		public Resources getResources() {
			return withArrays(super.getResources());
		}
	}

	/**
	 * The subclass shares the base's assets and configuration. Ids 1 to arrays.length are answered
	 * from the table at id - 1 (id 1 gives arrays[0], the file list); every other id goes to the
	 * real resources.
	 */
	private static Resources withArrays(Resources base) {
		return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				return id <= arrays.length ? arrays[id - 1] : super.getStringArray(id);
			}
		};
	}

	@Before
	public void setUp() {
		// The loaded playlist is static and outlives a test, so it is cleared before each one.
		Audio85679_PlaylistManager.setLoadedPlaylist(null);
	}

	private Playlist book() {
		// The book's playlist built from its resource arrays, with automatic load mode, sequential
		// order and no repeat.
		return new PlaylistExpander(app).setName(NAME)
				.loadFromResources(app, R.array.Audio85679_track_files, R.array.Audio85679_track_titles,
						R.array.Audio85679_track_descriptions, R.array.Audio85679_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setOwnerClass("com.braladex.fullholybibleniv.Audio85679").build();
	}

	/** Starts the manager with an action, as the book screen does, and waits for its broadcast. */
	private Intent send(Class<? extends Audio85679_PlaylistManager> manager, String action, Intent request)
			throws InterruptedException {
		// Counts the broadcasts already recorded, so only those that follow this request are
		// considered.
		final int before = shadowOf(app).getBroadcastIntents().size();
		request.setAction(MANAGER + "action." + action);
		// A new service instance is built for each call, with the request as its intent.
		Robolectric.buildService(manager, request).create().startCommand(0, 1);
		// Polls for up to about ten seconds.
		for (int i = 0; i < 1000; i++) {
			final List<Intent> sent = shadowOf(app).getBroadcastIntents();
			if (sent.size() > before)
				return sent.get(before);
			Thread.sleep(10);
		}
		fail("no broadcast for " + action);
		// Never reached, because fail throws.
		return null;
	}

	private Intent load(long maxAge) throws InterruptedException {
		// maxAge is the oldest the saved file may be and still load.
		return send(Audio85679_PlaylistManager.class, "LOAD",
				new Intent().putExtra(EXTRA + "FILENAME", FILENAME).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge));
	}

	private Intent save(Playlist playlist) throws InterruptedException {
		// SAVE writes whatever playlist is currently loaded on the class.
		Audio85679_PlaylistManager.setLoadedPlaylist(playlist);
		return send(Audio85679_PlaylistManager.class, "SAVE", new Intent().putExtra(EXTRA + "FILENAME", FILENAME));
	}

	@Test
	public void savedPlaylistLoadsFresh() throws Exception {
		final Playlist saved = book();
		// Order, repeat and index are changed from the defaults so the round trip shows they are
		// stored.
		saved.setPlayOrder(PlayOrder.SHUFFLE);
		saved.setRepeatMode(RepeatMode.ALL_TRACKS);
		saved.setCurrentIndex(1);
		assertEquals(MANAGER + "broadcast.PLAYLIST_SAVED", save(saved).getAction());

		// Cleared so that the playlist checked next must come from the file.
		Audio85679_PlaylistManager.setLoadedPlaylist(null);
		// A maximum age of one day makes the file just written count as fresh.
		assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", load(24 * 60 * 60 * 1000).getAction());
		assertEquals(PlaylistStatus.FRESH, Audio85679_PlaylistManager.getStatus(app));
		final Playlist loaded = Audio85679_PlaylistManager.getLoadedPlaylist();
		// The loaded playlist is a new object with the same content.
		assertNotSame(saved, loaded);
		assertTrue(loaded.matches(saved));
		assertEquals(1, loaded.getCurrentIndex());
		assertEquals(PlayOrder.SHUFFLE, loaded.getPlayOrder());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertEquals("Audio85679", loaded.getFolder());
		assertTrue(loaded.getItem(0).isAsset());
	}

	@Test
	public void missingFileIsNotFoundAndOldFileIsStale() throws Exception {
		// Nothing has been saved yet, so even with a maximum age of 0 the status is NOT_FOUND, not
		// STALE.
		final Intent none = load(0);
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", none.getAction());
		assertEquals("NOT_FOUND", none.getStringExtra(EXTRA + "STATUS"));

		save(book());
		// The file is at least 20 ms old when loaded with a 10 ms limit, so it is reported as
		// STALE.
		Thread.sleep(20);
		final Intent old = load(10);
		assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", old.getAction());
		assertEquals("STALE", old.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandingAddsTheItemsOfAFeed() throws Exception {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/feed.rss", exchange -> {
			final byte[] rss = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Readings</title>"
					+ "<author>Reader</author><description>Daily readings</description>"
					+ "<item><title>Day 1</title><description>First</description>"
					+ "<enclosure url=\"http://example.invalid/1.mp3\" type=\"audio/mpeg\"/></item>"
					+ "<item><title>Day 2</title><enclosure url=\"http://example.invalid/2.mp3\"/></item>"
					+ "<item><title>No audio</title></item></channel></rss>").getBytes("UTF-8");
			// Any other path under this context gets a 404 with the same body; /gone.rss matches
			// no context and gets the server's own 404.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/feed.rss") ? 200 : 404, rss.length);
			final OutputStream out = exchange.getResponseBody();
			out.write(rss);
			// Closing the body stream ends the exchange.
			out.close();
		});
		server.start();
		try {
			final String base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":"
					+ server.getAddress().getPort();
			final Intent request = new Intent().putExtra(EXTRA + "FILES_RES_ID", 1).putExtra(EXTRA + "TITLES_RES_ID", 2)
					.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4);
			// Four parallel arrays for ids 1 to 4: files, titles, descriptions and types. The
			// second track has type "feed", and its file entry is the feed's URL.
			arrays = new String[][] { { "track01.wav", base + "/feed.rss" }, { "Track 1", "Readings" },
					{ "A short tone", "" }, { "asset", "feed" } };
			final Context feedContext = new ContextWrapper(app) {
				@Override
				public Resources getResources() {
					return withArrays(super.getResources());
				}
			};
			// Arguments are the types id and then the files id. This is true because a feed type
			// is present; the book's real arrays hold none.
			assertTrue(Playlist.isExpandable(feedContext, 4, 1));
			assertFalse(Playlist.isExpandable(app, R.array.Audio85679_track_types, R.array.Audio85679_track_files));

			// A playlist with only a name and an owner is set as loaded; EXPAND must keep its
			// identity while adding tracks.
			final Playlist parked = new PlaylistExpander(app).setName(NAME).setOwnerClass("Audio85679").build();
			Audio85679_PlaylistManager.setLoadedPlaylist(parked);
			// FeedManager is used so the service reads the arrays table instead of the book's
			// resources.
			assertEquals(MANAGER + "broadcast.PLAYLIST_EXPANDED", send(FeedManager.class, "EXPAND", request).getAction());
			final Playlist expanded = Audio85679_PlaylistManager.getLoadedPlaylist();
			assertTrue(expanded.isSamePlaylist(parked));
			// Three items: the asset track and two feed items with enclosures. The item with no
			// enclosure is left out, and index 1 holds the first enclosure's URL.
			assertEquals(3, expanded.size());
			assertEquals("http://example.invalid/1.mp3", expanded.getUri(1));
			assertEquals("Day 2", expanded.getItem(2).getTitle());
			// The playlist author comes from the channel's author element.
			assertEquals("Reader", expanded.getAuthor());
			// The Day 2 enclosure has no type, yet its item is not treated as a live stream.
			assertFalse(expanded.getItem(2).getType().isLiveStream());

			// The feed now points at a path that gives 404. The bare playlist is set again because
			// the previous EXPAND replaced it.
			arrays[0][1] = base + "/gone.rss";
			Audio85679_PlaylistManager.setLoadedPlaylist(parked);
			final Intent error = send(FeedManager.class, "EXPAND", request);
			assertEquals(MANAGER + "broadcast.ERROR", error.getAction());
			assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
		} finally {
			server.stop(0);
		}
	}

	/** A CANCEL handled before a queued EXPAND runs gives one error, CANCELLED_EXPANDING. */
	@Test
	public void cancelBeforeExpandIsReportedOnce() throws Exception {
		final String manager = "com.braladex.fullholybibleniv.Audio85680.PlaylistManager.";
		// Uses a second book's manager, with its own action prefix.
		Audio85680_PlaylistManager.setLoadedPlaylist(book());
		final int before = shadowOf(app).getBroadcastIntents().size();
		// One controller receives all three intents, so they reach the same instance in order.
		final ServiceController<Audio85680_PlaylistManager> service =
				Robolectric.buildService(Audio85680_PlaylistManager.class).create();
		// A LOAD without a file name fails at once, so its error comes right after the EXPAND's.
		for (String action : new String[] { "CANCEL", "EXPAND", "LOAD" })
			service.withIntent(new Intent(manager + "action." + action)).startCommand(0, 1);
		// Waits for two new broadcasts, for up to about ten seconds.
		for (int i = 0; i < 1000 && shadowOf(app).getBroadcastIntents().size() < before + 2; i++)
			Thread.sleep(10);
		final List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("CANCELLED_EXPANDING", sent.get(before).getStringExtra(EXTRA + "STATUS"));
		// The very next broadcast comes from the LOAD, so no second cancel report came in between.
		assertEquals("ERROR_LOADING", sent.get(before + 1).getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void nextAndPreviousAtTheEnds() {
		final Playlist list = new PlaylistExpander(app).setName(NAME)
				.setTracks(new String[] { "a", "b", "c" }, new String[] { "A", "B", "C" }, new String[] { "", "", "" },
						new String[] { "asset", "file", "stream" })
				.build();
		// At the last index with repeat off, next returns false and the index stays at 2.
		list.setCurrentIndex(2);
		assertFalse(list.next(AdvanceReason.MANUAL));
		assertEquals(2, list.getCurrentIndex());
		list.setCurrentIndex(0);
		// The same holds at the start: previous from 0 fails and the index stays at 0.
		assertFalse(list.previous());
		assertEquals(0, list.getCurrentIndex());

		// ALL_TRACKS wraps both ways: previous from 0 goes to 2, and next from 2 goes back to 0.
		list.setRepeatMode(RepeatMode.ALL_TRACKS);
		list.previous();
		assertEquals(2, list.getCurrentIndex());
		list.next(AdvanceReason.MANUAL);
		assertEquals(0, list.getCurrentIndex());

		list.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK repeats the track when it ends, but a manual next still moves on, from 0 to 1.
		list.next(AdvanceReason.TRACK_ENDED);
		assertEquals(0, list.getCurrentIndex());
		list.next(AdvanceReason.MANUAL);
		assertEquals(1, list.getCurrentIndex());

		// Shuffled, the current track comes first and each other track once before the end.
		list.setRepeatMode(RepeatMode.OFF);
		list.setPlayOrder(PlayOrder.SHUFFLE);
		list.shuffle();
		final Set<Integer> heard = new HashSet<Integer>();
		heard.add(list.getCurrentIndex());
		// next returns false at the end of the shuffled order; by then all three indices have been
		// heard.
		while (list.next(AdvanceReason.MANUAL))
			heard.add(list.getCurrentIndex());
		assertEquals(3, heard.size());
		// With three tracks only two steps back exist, so three previous calls cannot all succeed.
		// The index ends at 1, the track that was current when shuffle ran.
		assertFalse(list.previous() && list.previous() && list.previous());
		assertEquals(1, list.getCurrentIndex());
	}
}
