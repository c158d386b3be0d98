package com.braladex.fullholybibleniv;

import android.media.MediaMetadataRetriever;

/**
 * The tags of a track (an asset, a file or a URL) for the track info dialog. A tag the track does
 * not have is null.
 */
final class TrackInfo {
	private final String artist;
	private final String album;
	private final String year;

	/** Reads the tags of the retriever's data source. */
	TrackInfo(final MediaMetadataRetriever retriever) {
		// The retriever must already have a data source. It is only read here, not released.
		artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
