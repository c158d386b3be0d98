/*
 * Keeps one mutable CacheItem per track uri. The setters create an entry on first use, while the
 * getters return CacheItem.empty() for an unknown key and add nothing, so hasItem stays false.
 * Status changes are reported to the listener, and the map is flattened to a Parcel as a count
 * followed by five fields per entry.
 */
package com.braladex.fullholybibleniv;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache entries by track uri. It is Parcelable, so it travels whole to AudioCacheSaver
 * and back from AudioCacheLoader; the listener stays behind.
 */
public class AudioCacheMap implements PlaylistPresenter, Parcelable {

	/**
	 * A shared instance: any setter called on it adds entries that every user of EMPTY then sees.
	 */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/**
	 * Creates and stores an entry on first use. Every setter and createFromParcel use it.
	 */
	private CacheItem item(String key) {
		CacheItem item = items.get(key);
		if (item == null) {
			item = new CacheItem();
			items.put(key, item);
		}
		return item;
	}

	@Override
	public CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCachePath() {
		return Environment.getExternalStorageDirectory() + "/Android/data/com.braladex.fullholybibleniv/cache";
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String key, int p) {
		item(key).progress = p;
	}

	@Override
	public void setProgressStatus(String key, int p, CacheState status) {
		// Progress is stored before the status, so a listener notified of the status change
		// already sees the new progress.
		setProgress(key, p);
		setStatus(key, status);
	}

	@Override
	public void setStatus(String key, CacheState status) {
		CacheItem item = item(key);
		// The listener hears only real changes. Setting the same status twice notifies it once.
		if (item.state != status) {
			item.state = status;
			if (listener != null) {
				listener.onStatusChange(key, status);
			}
		}
	}

	@Override
	public void setFilePath(String key, String path) {
		item(key).filePath = path;
	}

	@Override
	public void setDownloaded(String key, boolean value) {
		item(key).downloaded = value;
	}

	@Override
	public boolean hasItem(String key) {
		return items.containsKey(key);
	}

	@Override
	public boolean isCached(String key) {
		return getItem(key).downloaded;
	}

	@Override
	public CacheState getStatus(String key) {
		return getItem(key).state;
	}

	@Override
	public String getFilePath(String key) {
		return getItem(key).filePath;
	}

	@Override
	public String getFileName(String key) {
		return new File(getFilePath(key)).getName();
	}

	@Override
	public String createFilePath(String fileName) {
		// The hash of the whole uri keeps apart tracks whose file names are the same.
		String name = Uri.parse(fileName).getLastPathSegment();
		return getCachePath() + File.separator + Integer.toHexString(fileName.hashCode()) + (name != null ? "_" + name : "");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The count comes first so that createFromParcel knows how many entries follow.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.filePath);
			out.writeInt(item.downloaded ? 1 : 0);
			// The state is stored by its enum name, so renaming a CacheState constant makes
			// valueOf fail when older saved data is read.
			out.writeString(item.state.name());
			out.writeInt(item.progress);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			// It reads the fields in exactly the order writeToParcel wrote them. Any change to one
			// method must be matched in the other.
			for (int n = in.readInt(); n > 0; n--) {
				CacheItem item = map.item(in.readString());
				item.filePath = in.readString();
				item.downloaded = in.readInt() != 0;
				item.state = CacheState.valueOf(in.readString());
				item.progress = in.readInt();
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
