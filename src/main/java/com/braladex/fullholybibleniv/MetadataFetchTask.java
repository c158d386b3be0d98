package com.braladex.fullholybibleniv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a live stream's statistics from its Shoutcast server's status page, /7.html, whose body
 * is the comma-separated current listeners, status, peak, max, unique listeners, bitrate and song
 * title. On failure the listener gets onError with the stream URL, then TrackInfo2.empty(), so the
 * dialog still opens.
 */
final class MetadataFetchTask extends TrackInfoTask<String, TrackInfo2> {
	private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*?)</body>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final TrackListener listener;
	private String url;
	/**
	 * 0 on success; -1 bad URL or non-200 answer, -2 I/O failure, -3 unparsable page.
	 */
	private int errorCode;

	MetadataFetchTask(final TrackListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo2 doInBackground(final String... urls) {
		// Only the first URL is used.
		url = urls[0];
		final String page;
		try {
			final HttpURLConnection connection =
					(HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
			// Shoutcast gives the status page to browsers and the stream to other clients.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					errorCode = -1;
					return TrackInfo2.empty();
				}
				page = read(connection.getInputStream());
			} finally {
				connection.disconnect();
			}
		} catch (final MalformedURLException e) {
			errorCode = -1;
			return TrackInfo2.empty();
		} catch (final IOException e) {
			errorCode = -2;
			return TrackInfo2.empty();
		}
		final Matcher body = BODY.matcher(page);
		// The limit of 7 keeps commas in the last field, the title: "5,1,9,100,4,128,A, B" gives
		// the title "A, B".
		final String[] fields = body.find() ? body.group(1).split(",", 7) : new String[0];
		try {
			// Fewer than 7 fields, or a non-number in the first six, ends with errorCode -3.
			if (fields.length == 7) {
				return new TrackInfo2(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
						Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
						Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
			}
		} catch (final NumberFormatException e) {
			// not a status line, as below
		}
		errorCode = -3;
		return TrackInfo2.empty();
	}

	private static String read(final InputStream in) throws IOException {
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever charset the server names.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	@Override
	protected void onPostExecute(final TrackInfo2 info) {
		if (errorCode != 0) {
			listener.onError(url, errorCode);
		}
		listener.onTrackLoaded(info);
	}
}
