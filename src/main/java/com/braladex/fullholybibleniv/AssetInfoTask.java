/*
 * Reads an asset's tags off the main thread with MediaMetadataRetriever and hands the TrackInfo,
 * or null, to the listener on the main thread.
 */
package com.braladex.fullholybibleniv;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset, then closes it.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
	private final TrackInfoListener2 listener;

	AssetInfoTask(final TrackInfoListener2 listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(final AssetFileDescriptor... assets) {
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(assets[0].getFileDescriptor(), assets[0].getStartOffset(),
					assets[0].getLength());
			return new TrackInfo(retriever);
		} catch (final RuntimeException e) {
			// A RuntimeException while reading yields null for the listener; the finally block
			// releases the retriever and closes the asset either way.
			return null;
		} finally {
			try {
				retriever.release();
				assets[0].close();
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
