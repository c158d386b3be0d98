/*
 * Reads a track's tags with MediaMetadataRetriever off the UI thread, and hands the TrackInfo to
 * the listener on the UI thread.
 */
package com.braladex.fullholybibleniv;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset, from its URL or file path.
 */
final class NetworkInfoTask extends TrackInfoTask<String, TrackInfo> {
	private final TrackInfoListener2 listener;

	NetworkInfoTask(final TrackInfoListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(final String... uris) {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			return new TrackInfo(retriever);
		} catch (final RuntimeException e) {
			// Any RuntimeException from opening or reading the source gives null, which the
			// listener receives as is.
			return null;
		} finally {
			try {
				// release runs in finally so the retriever is freed on both the success and the
				// failure path.
				retriever.release();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(final TrackInfo info) {
		listener.onTrackInfo(info);
	}
}
