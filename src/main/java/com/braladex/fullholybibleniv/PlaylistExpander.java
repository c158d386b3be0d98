package com.braladex.fullholybibleniv;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist. A book screen names it and gives its modes, and its tracks when none of them
 * is a feed; the playlist manager copies a loaded playlist's fields and items and adds the book's
 * tracks, expanding each feed into the items PlaylistParser reads from it.
 */
public class PlaylistExpander {
	/**
	 * volatile so a cancel from another thread is seen by a running build.
	 */
	private volatile TaskState state = TaskState.PENDING;
	private String id;
	private String name;
	private String owner = "";
	private String author = "";
	private String summary = "";
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * Empty by default, so build adds no tracks until setTracks is called.
	 */
	private String[] files = new String[0];
	private String[] titles;
	private String[] descriptions;
	private String[] trackTypes;
	private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;

	/**
	 * A book screen's builder; the playlist's id is the name given to setName.
	 */
	public PlaylistExpander(Context context) {
		this("", "");
	}

	public PlaylistExpander(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Sets the name and the id, e.g. "Audio85679/playlist_513932_530702_85679", whose folder
	 * part holds the book's assets.
	 */
	public PlaylistExpander setName(String name) {
		this.id = name;
		this.name = name;
		return this;
	}

	/**
	 * Takes the tracks from the four string-arrays of a book: files, titles, descriptions and
	 * track types.
	 */
	public PlaylistExpander loadFromResources(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int typesResId) {
		final Resources res = context.getResources();
		return setTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	/**
	 * The arrays run in parallel: entry i of each describes track i, so titles, descriptions and
	 * types must be at least as long as files.
	 */
	public PlaylistExpander setTracks(String[] files, String[] titles, String[] descriptions,
			String[] trackTypes) {
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.trackTypes = trackTypes;
		return this;
	}

	public PlaylistExpander setLoadMode(PlaylistLoadMode loadMode) {
		this.loadMode = loadMode;
		return this;
	}

	public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setOwnerClass(String owner) {
		this.owner = owner;
		return this;
	}

	public PlaylistExpander setAuthor(String author) {
		this.author = author;
		return this;
	}

	public PlaylistExpander setSummary(String summary) {
		this.summary = summary;
		return this;
	}

	/**
	 * The items the playlist starts with; the tracks are added after them.
	 */
	public PlaylistExpander setItems(List<AudioItem> items) {
		// The items are copied in, and each call adds to those given before.
		this.items.addAll(items);
		return this;
	}

	/**
	 * Returns the playlist, or null when it is cancelled or a feed can't be fetched or read. A
	 * feed's author and summary fill those the playlist does not have yet.
	 */
	public Playlist build() {
		setState(TaskState.RUNNING);
		final Playlist playlist = new Playlist(id, name);
		playlist.owner = owner;
		playlist.author = author;
		playlist.summary = summary;
		playlist.items.addAll(items);
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		// The cancel check runs before each track, so a cancel stops between tracks, not during a
		// feed fetch.
		for (int i = 0; i < files.length; i++) {
			if (isCancelled())
				return null;
			final TrackType type = TrackType.fromWord(trackTypes[i]);
			if (type == TrackType.FEED) {
				final ParsedEntry feed;
				try {
					// A network fetch, so build must not run on the main thread.
					feed = new PlaylistParser().parse(files[i]);
				} catch (IOException e) {
					e.printStackTrace();
					setState(TaskState.FAILED);
					// One failed feed drops the whole playlist, including the tracks already
					// added.
					return null;
				}
				playlist.items.addAll(feed.items);
				// An author set on the builder is kept; otherwise the first feed with a non-empty
				// author sets it, and the same holds for the summary.
				if ("".equals(playlist.author))
					playlist.author = feed.author;
				if ("".equals(playlist.summary))
					playlist.summary = feed.summary;
			} else {
				// Non-feed tracks get empty artist, album and year.
				playlist.items.add(new AudioItem(files[i], titles[i], descriptions[i], "", "", "", type));
			}
		}
		// FINISHED does not replace a cancel, and the check after it catches a cancel that came
		// during the last track.
		setState(TaskState.FINISHED);
		return isCancelled() ? null : playlist;
	}

	/** A cancel is kept: no later state replaces it. */
	private void setState(TaskState state) {
		if (this.state != TaskState.CANCELLED)
			this.state = state;
	}

	public void cancel() {
		// Written directly, so it replaces any state, FINISHED included.
		state = TaskState.CANCELLED;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
