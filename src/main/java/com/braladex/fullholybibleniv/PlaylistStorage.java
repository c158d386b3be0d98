package com.braladex.fullholybibleniv;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and saves a playlist in one of the app's private files, e.g. "Audio85679_playlist.json",
 * as one JSON object: timestamp (ms), id, name, owner, author, summary, playOrder, repeatMode,
 * currentIndex and items, an array of {uri, title, description, artist, album, year, type}.
 */
public class PlaylistStorage {
	/** Set to CANCELLED from outside to cancel a pending or running load. */
	volatile TaskState state = TaskState.PENDING;
	/** When the stored copy was saved, in milliseconds since the epoch. */
	long timestamp;
	private Playlist playlist;

	public PlaylistStorage() {
	}

	public PlaylistStorage(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Throws FileNotFoundException when there is no such file, and IOException when it can't be
	 * read as a playlist. A cancelled load reads nothing.
	 */
	void load(Context context, String filename) throws IOException {
		setState(TaskState.RUNNING);
		try {
			// A missing file throws here and goes through the IOException catch, which marks the
			// load FAILED.
			final InputStream in = context.openFileInput(filename);
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				final byte[] buffer = new byte[8192];
				// Checked before each 8 KB read, so a cancel stops a long file early.
				for (int n; !isCancelled() && (n = in.read(buffer)) > 0; )
					bytes.write(buffer, 0, n);
			} finally {
				in.close();
			}
			// A cancelled load returns without error and keeps the earlier playlist and timestamp.
			if (isCancelled())
				return;
			// Decoded as UTF-8, the encoding save writes.
			final JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			final Playlist loaded = new Playlist(json.getString("id"), json.getString("name"));
			loaded.owner = json.getString("owner");
			loaded.author = json.getString("author");
			loaded.summary = json.getString("summary");
			// The stored names must match current constants; after a rename, older files fail in
			// valueOf with IllegalArgumentException.
			loaded.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
			loaded.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
			final JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				final JSONObject item = items.getJSONObject(i);
				loaded.items.add(new AudioItem(item.getString("uri"), item.getString("title"),
						item.getString("description"), item.getString("artist"), item.getString("album"),
						item.getString("year"), TrackType.valueOf(item.getString("type"))));
			}
			// Restored as saved: -1 when no track was current, and not checked against the item
			// count.
			loaded.setCurrentIndex(json.getInt("currentIndex"));
			timestamp = json.getLong("timestamp");
			// Both fields are replaced only after the whole file has parsed, so a failed load
			// keeps the earlier ones.
			playlist = loaded;
		} catch (JSONException e) {
			// Written directly, so FAILED replaces even a cancel.
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		setState(TaskState.FINISHED);
	}

	/**
	 * Writes the playlist with the time now as its timestamp. A save is never cancelled, so the
	 * file is not left half written.
	 */
	void save(Context context, String filename) throws IOException {
		setState(TaskState.RUNNING);
		try {
			timestamp = System.currentTimeMillis();
			final JSONArray items = new JSONArray();
			// Needs a playlist: one made with the no-argument constructor has none until a load
			// succeeds.
			for (AudioItem item : playlist.items) {
				items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("artist", item.getArtist())
						.put("album", item.getAlbum()).put("year", item.getYear())
						.put("type", item.getType().name()));
			}
			final JSONObject json = new JSONObject().put("timestamp", timestamp)
					.put("id", playlist.id).put("name", playlist.name).put("owner", playlist.owner)
					.put("author", playlist.author).put("summary", playlist.summary)
					.put("playOrder", playlist.getPlayOrder().name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("currentIndex", playlist.getCurrentIndex()).put("items", items);
			// MODE_PRIVATE replaces the old file, so it holds only this save.
			final OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				// The whole JSON in one write, encoded UTF-8 to match load.
				out.write(json.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e);
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		}
		setState(TaskState.FINISHED);
	}

	/** The loaded playlist. */
	Playlist getPlaylist(Context context) {
		// Null until a load succeeds, for a storage made with no playlist.
		return playlist;
	}

	/** A cancel is kept: no later state replaces it. */
	private void setState(TaskState state) {
		if (this.state != TaskState.CANCELLED)
			this.state = state;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isFailed() {
		return state == TaskState.FAILED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
