/*
 * Fetches a feed over HTTP and reads it in one pass of an XML pull parser. The package-level parse
 * rejects any status but 200 and passes the body to the private parse, closing the stream and
 * connection either way. The private parse keeps one item's title, description and enclosure,
 * resets them at each item start tag, and turns them into an AudioItem at its end tag. Title,
 * description and author tags outside an item fill the entry instead.
 */
package com.braladex.fullholybibleniv;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads an RSS feed into a ParsedEntry: the channel's title as its name, the feed URL as its
 * path, its author and description, and one item for each entry with an enclosure URL.
 */
final class PlaylistParser {

	ParsedEntry parse(String url) throws IOException {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Both timeouts are 15 seconds, so a stalled server ends in an IOException and does not
		// block the caller.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			final InputStream in = connection.getInputStream();
			try {
				return parse(in, url);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	private ParsedEntry parse(InputStream in, String url) throws IOException {
		final ParsedEntry entry = new ParsedEntry(this, (byte) 0);
		entry.path = url;
		try {
			final XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			boolean inItem = false;
			String title = "";
			String description = "";
			String enclosure = "";
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				final String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(tag)) {
						inItem = true;
						title = "";
						description = "";
						enclosure = "";
					} else if ("enclosure".equals(tag)) {
						enclosure = XmlParserUtils.readAttribute(parser, "url");
					} else if ("title".equals(tag)) {
						final String text = XmlParserUtils.readText(parser);
						if (inItem)
							title = text;
						else if ("".equals(entry.name))
							entry.name = text;
					} else if ("description".equals(tag) || "itunes:summary".equals(tag)) {
						final String text = XmlParserUtils.readText(parser);
						if (inItem)
							description = text;
						else if ("".equals(entry.summary))
							entry.summary = text;
					} else if (!inItem && ("itunes:author".equals(tag) || "author".equals(tag))) {
						entry.author = XmlParserUtils.readText(parser);
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
					// An item without an enclosure URL adds nothing. Artist and album come from
					// the channel author and name read so far, so a channel tag placed after the
					// items does not reach them.
					if (!"".equals(enclosure))
						entry.items.add(new AudioItem(enclosure, title, description, entry.author,
								entry.name, "", TrackType.FILE));
					inItem = false;
				}
			}
		} catch (XmlPullParserException e) {
			// A malformed feed surfaces as an IOException, the only checked error parse declares.
			throw new IOException(e);
		}
		return entry;
	}
}
