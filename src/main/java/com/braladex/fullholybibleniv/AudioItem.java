package com.braladex.fullholybibleniv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is an asset file name (relative to the playlist folder) or a
 * URL, and is the track's key in the cache.
 */
public class AudioItem implements Parcelable {
	/**
	 * One shared instance, so empty() returns the same object every time and can be compared with
	 * ==.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", TrackType.FILE);

	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String year;
	private final TrackType type;

	AudioItem(String uri, String title, String description, String artist, String album,
			String year, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.type = type;
	}

	/**
	 * The placeholder item, never null; its empty uri matches no real track.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Null-safe: two nulls are the same, a null and an item are not.
	 */
	public static boolean isSame(AudioItem a, AudioItem b) {
		return a == b || a != null && a.isSameAs(b);
	}

	/**
	 * Only uri, title and type are compared; items that differ only in description, artist, album
	 * or year count as the same.
	 */
	public boolean isSameAs(AudioItem other) {
		return other != null && uri.equals(other.uri) && title.equals(other.title)
				&& type == other.type;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public TrackType getType() {
		return type;
	}

	/**
	 * An asset is read from the app's assets, under the playlist folder when one is set.
	 */
	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/**
	 * Only tracks fetched by URL can be downloaded into the cache.
	 */
	public boolean isCacheable() {
		// Same test as shouldShareUri: every type except ASSET.
		return type != TrackType.ASSET;
	}

	/**
	 * A URL is worth sharing; an asset's file name is not.
	 */
	public boolean shouldShareUri() {
		return type != TrackType.ASSET;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match the reads in createFromParcel. The type is stored by its
	 * enum name, so renaming a TrackType constant makes valueOf throw on parcels written earlier.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow the order of
			// writeToParcel.
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), TrackType.valueOf(in.readString()));
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
