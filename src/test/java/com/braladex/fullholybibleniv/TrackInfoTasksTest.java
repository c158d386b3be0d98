/*
 * Tests two background tasks that report through listeners into the shared list heard.
 * AssetInfoTask reads the artist, album and year that the metadata retriever shadow holds for a
 * temporary file's descriptor. MetadataFetchTask reads a status page served by a loopback HTTP
 * server and either fills a TrackInfo2 or reports onError followed by an empty TrackInfo2.
 * finish() waits for each task and then runs the main looper, so the callbacks land before the
 * asserts. The server is stopped after every test.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The track info tasks: tags of an asset, and a stream's statistics from its status page. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
	/**
	 * Keeps callbacks in arrival order. The error test relies on that order: the error string
	 * comes first, the empty info second.
	 */
	private final List<Object> heard = new ArrayList<>();
	private HttpServer server;

	/**
	 * Puts both outcomes in the same list: a TrackInfo2 on success, or the URL and error code
	 * joined by a space.
	 */
	private final TrackListener streamListener = new TrackListener() {
		@Override
		public void onTrackLoaded(final TrackInfo2 info) {
			heard.add(info);
		}

		@Override
		public void onError(final String url, final int errorCode) {
			heard.add(url + " " + errorCode);
		}
	};

	@After
	public void stopServer() {
		// The asset test never starts a server, so server may be null here.
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * get() blocks until the background work ends. Results posted to the main looper run only when
	 * it is idled, so without idle() heard would still be empty.
	 */
	private void finish(final AsyncTask<?, ?, ?> task) throws Exception {
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Serves body as /7.html on loopback; returns the stream URL. */
	private String serve(final String body) throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/7.html", exchange -> {
			final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		// Only /7.html is served, yet the returned URL ends in "/;stream.mp3". The task must
		// therefore derive the status page from the stream's host and port.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
	}

	@Test
	public void assetTagsReachTheListener() throws Exception {
		final File file = File.createTempFile("track", ".mp3");
		file.deleteOnExit();
		final AssetFileDescriptor asset = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
		// Registers the tags under the asset's descriptor with offset 0 and length 0, so the
		// retriever finds them when the task sets that asset as its source.
		final DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, 0);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Reader");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Genesis");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2011");
		final AssetInfoTask task = new AssetInfoTask(info -> heard.add(
				info.getArtist() + "/" + info.getAlbum() + "/" + info.getYear()));
		task.execute(asset);
		finish(task);
		assertEquals(List.of("Reader/Genesis/2011"), heard);
	}

	@Test
	public void statusPageFillsTrackInfo2() throws Exception {
		final MetadataFetchTask task = new MetadataFetchTask(streamListener);
		// The page has seven comma-separated fields inside body. The title itself contains a comma
		// and must stay whole, so the parser may split only at the first six commas.
		task.execute(serve("<html><head></head><body>12,1,40,100,9,128,Psalm 23, read</body></html>"));
		finish(task);
		final TrackInfo2 info = (TrackInfo2) heard.get(0);
		// Fields map in order: 12 current listeners, status 1, 40 peak, 100 max, 9 unique, bitrate
		// 128, and then the title.
		assertEquals(List.of(12, 1, 40, 100, 9, 128, "Psalm 23, read"), List.of(info.getCurrentListeners(),
				info.getStatus(), info.getPeakListeners(), info.getMaxListeners(), info.getUniqueListeners(),
				info.getBitrate(), info.getSongTitle()));
	}

	@Test
	public void pageThatIsNoStatusLineReachesOnError() throws Exception {
		final String url = serve("<html><body>Not found</body></html>");
		final MetadataFetchTask task = new MetadataFetchTask(streamListener);
		task.execute(url);
		finish(task);
		// A page without the field line reports onError with code -3 for the stream URL. The test
		// then expects the very instance TrackInfo2.empty() returns, not just an equal object.
		assertEquals(url + " -3", heard.get(0));
		assertSame(TrackInfo2.empty(), heard.get(1));
	}
}
