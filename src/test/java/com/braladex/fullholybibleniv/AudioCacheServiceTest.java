/*
 * Tests AudioCacheService without a device. Each test sends the service a start intent, then
 * runUntil takes every service intent the application has recorded, hands it to a Robolectric
 * controller for that class, idles the main looper, and repeats until a condition holds or 500
 * rounds pass. A loopback HTTP server answers downloads in three ways: an audio body, the same
 * body labelled as HTML, or an endless stream used to test cancelling. Results are read through
 * the service's getters and from the files on disk. The save and load tests pass the service the
 * same cache file name.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Drives AudioCacheService by its start intents; the services it starts (FileDownloader,
 * AudioCacheSaver, AudioCacheLoader) are run with the intents it sent, and downloads come from a
 * server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

	/**
	 * A fake body that the tests only compare byte for byte; its length is also sent as the
	 * response length.
	 */
	private static final byte[] AUDIO = "ID3 not really audio".getBytes();

	private HttpServer server;
	private AudioCacheService service;
	/**
	 * Worker controllers keyed by class name, so a service started several times in one test is
	 * created once and then only gets further startCommand calls.
	 */
	private final Map<String, ServiceController<? extends Service>> workers = new HashMap<>();

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the system pick a free port, which url() reads back from the bound address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/track.mp3", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, AUDIO.length);
			exchange.getResponseBody().write(AUDIO);
			exchange.close();
		});
		// The same bytes as /track.mp3 but with an HTML content type, so a rejection can only come
		// from the type, not the body.
		server.createContext("/page.mp3", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, AUDIO.length);
			exchange.getResponseBody().write(AUDIO);
			exchange.close();
		});
		// Sends audio until the client goes away.
		server.createContext("/endless.mp3", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
			// A length of 0 makes the server use chunked encoding, so the body has no fixed end.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				while (true) {
					out.write(new byte[1024]);
					out.flush();
					// The pause paces the stream so the test can observe DOWNLOADING before it
					// cancels.
					Thread.sleep(20);
				}
			}
			catch (IOException | InterruptedException e) {
				// A write fails once the client closes the connection, and that failure is the
				// only way out of the loop.
				exchange.close();
			}
		});
		server.start();
		// The service is created but never started by Robolectric; tests call onStartCommand
		// directly through start().
		service = Robolectric.buildService(AudioCacheService.class).create().get();
	}

	@After
	public void tearDown() {
		// stop(0) does not wait for open exchanges, so a still-running endless handler does not
		// hold up teardown.
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void start(AudioCacheService target, String action, String extra, String value) {
		// The action and extra names are built from fixed prefixes, for example action DOWNLOAD
		// with extra FROM_URI; the start id is always 1.
		target.onStartCommand(new Intent("com.braladex.fullholybibleniv.AudioCache.action." + action)
				.putExtra("com.braladex.fullholybibleniv.extra." + extra, value), 0, 1);
	}

	/** Runs the services started so far and the main looper until done holds. */
	private void runUntil(Callable<Boolean> done) throws Exception {
		// Each round sleeps 10 ms, so the loop gives up after at least about five seconds, and the
		// final assert then fails.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Intent started;
			// getNextStartedService removes each intent it returns, so every started intent is
			// delivered exactly once.
			while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				String name = started.getComponent().getClassName();
				if (!workers.containsKey(name)) {
					// The worker class is loaded by name from the intent's component.
					workers.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create());
				}
				// The round index serves as the start id.
				workers.get(name).withIntent(started).startCommand(0, i);
			}
			// The sleep gives the download and server threads time to run before idle delivers the
			// callbacks they posted to the main looper.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the round limit ran out first.
		assertTrue(done.call());
	}

	@Test
	public void downloadEndsDownloadedWithTheFileInTheCache() throws Exception {
		String url = url("/track.mp3");
		start(service, "DOWNLOAD", "FROM_URI", url);
		runUntil(() -> service.getStatus(url) == CacheState.DOWNLOADED);
		File file = new File(service.getFilePath(url));
		// The downloaded file must sit directly in the cache directory, not in a subfolder.
		assertEquals(new File(service.getCachePath()), file.getParentFile());
		assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
		assertTrue(service.isCached(url));
	}

	@Test
	public void htmlAnswerEndsInError() throws Exception {
		String url = url("/page.mp3");
		start(service, "DOWNLOAD", "FROM_URI", url);
		runUntil(() -> service.getStatus(url) == CacheState.ERROR);
		// After an error no file is left for the URL, and the entry does not count as cached.
		assertFalse(new File(service.getFilePath(url)).exists());
		assertFalse(service.isCached(url));
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		String url = url("/endless.mp3");
		start(service, "DOWNLOAD", "FROM_URI", url);
		// Waiting for DOWNLOADING makes the cancel hit a transfer in progress, because
		// /endless.mp3 never finishes on its own.
		runUntil(() -> service.getStatus(url) == CacheState.DOWNLOADING);
		service.cancelDownload(url);
		runUntil(() -> service.getStatus(url) == CacheState.CANCELLED);
		assertFalse(new File(service.getFilePath(url)).exists());
		// Neither the final file nor a ".part" file next to it may remain after the cancel.
		assertFalse(new File(service.getFilePath(url) + ".part").exists());
	}

	@Test
	public void deleteRemovesTheFile() throws Exception {
		String url = url("/track.mp3");
		// Builds a cached entry by hand through the setters, with an empty file at the path the
		// service itself chooses.
		File file = new File(service.createFilePath(url));
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		service.setFilePath(url, file.getPath());
		service.setDownloaded(url, true);
		start(service, "DELETE", "FROM_URI", url);
		// The delete counts as done only once the file is gone and the status is back to READY.
		runUntil(() -> !file.exists() && service.getStatus(url) == CacheState.READY);
		assertFalse(service.isCached(url));
	}

	@Test
	public void savedCacheLoadsBack() throws Exception {
		String url = url("/track.mp3");
		// This path is never created on disk; the round trip only has to carry the entry's fields.
		service.setFilePath(url, "/cache/track.mp3");
		service.setDownloaded(url, true);
		service.setProgressStatus(url, 1234, CacheState.DOWNLOADED);
		start(service, "SAVE_CACHE", "FILENAME", "Audio85679_cache.dat");
		// Reads the saving flag directly until the save has finished.
		runUntil(() -> !service.saving);

		// A second service starts with no entries, so anything it holds after LOAD_CACHE came from
		// the file.
		AudioCacheService next = Robolectric.buildService(AudioCacheService.class).create().get();
		start(next, "LOAD_CACHE", "FILENAME", "Audio85679_cache.dat");
		runUntil(() -> next.hasItem(url));
		assertEquals("/cache/track.mp3", next.getFilePath(url));
		assertTrue(next.isCached(url));
		assertEquals(CacheState.DOWNLOADED, next.getStatus(url));
		assertEquals(1234, next.getItem(url).progress);
	}

	@Test
	public void truncatedSavedCacheEndsInError() throws Exception {
		// A saved cache whose only entry stops after its file path.
		String url = url("/track.mp3");
		Parcel parcel = Parcel.obtain();
		// The data holds a count of 1, then a URL and a path, and nothing more, so reading the
		// entry runs out of data partway through.
		parcel.writeInt(1);
		parcel.writeString(url);
		parcel.writeString("/cache/track.mp3");
		// getFileStreamPath places the file in the app's files directory under the name that
		// LOAD_CACHE is given.
		Files.write(service.getFileStreamPath("Audio85679_cache.dat").toPath(), parcel.marshall());
		parcel.recycle();

		start(service, "LOAD_CACHE", "FILENAME", "Audio85679_cache.dat");
		runUntil(() -> !service.loading);
		// The failure shows up only as an ERROR broadcast among those the application shadow has
		// recorded.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.braladex.fullholybibleniv.AudioCache.broadcast.ERROR".equals(i.getAction())));
		// The partly read entry is not kept.
		assertFalse(service.hasItem(url));
	}
}
