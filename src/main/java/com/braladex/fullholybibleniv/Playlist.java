package com.braladex.fullholybibleniv;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of tracks with a current index, a play order, a repeat mode and the playback
 * state shown for it. Playlists come from PlaylistExpander and PlaylistStorage.
 */
public class Playlist {
	/**
	 * Shared by all playlists; shuffle is its only user.
	 */
	private static final Random random = new Random();

	final String id;
	final String name;
	/**
	 * Empty rather than null, so the equals in isSamePlaylist and PlaylistExpander's "" checks
	 * work.
	 */
	String owner = "";
	String author = "";
	String summary = "";
	final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no track is current.
	 */
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState state = PlaybackState.Stopped;
	/** The shuffled order: the item index to play at each position. Made by shuffle. */
	private int[] order;

	Playlist(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Playlist empty() {
		return new Playlist("", "");
	}

	/**
	 * A playlist is expandable when one of its tracks is a feed, which only the playlist manager
	 * expands, off the main thread.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		final Resources res = context.getResources();
		final String[] types = res.getStringArray(typesResId);
		final String[] files = res.getStringArray(filesResId);
		// Only pairs present in both arrays are checked; extra entries in the longer array are
		// ignored.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromWord(types[i]) == TrackType.FEED)
				return true;
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The name's part before its last '/', e.g. "Audio85679" for
	 * "Audio85679/playlist_513932_530702_85679"; "" when the name has none. Assets of the
	 * playlist live under this folder.
	 */
	public String getFolder() {
		final int slash = name.lastIndexOf('/');
		// slash > 0, so a name starting with '/', e.g. "/x", also gives "".
		return slash > 0 ? name.substring(0, slash) : "";
	}

	/** The class name of the activity that built the playlist. */
	public String getOwner() {
		return owner;
	}

	public String getAuthor() {
		return author;
	}

	public String getSummary() {
		return summary;
	}

	public List<AudioItem> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}

	/** Null when the index is out of range. */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		final AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	/** -1 when no item here is the same as the given one. */
	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isSameAs(item))
				return i;
		}
		return -1;
	}

	/** -1 when no item has the given uri. */
	public int indexOf(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// First match wins; a later item with the same uri is never found.
			if (items.get(i).getUri().equals(uri))
				return i;
		}
		return -1;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** -1 when no track is current. */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * The index is not range-checked; reads go through isValidIndex, so an out-of-range value acts
	 * as no current track.
	 */
	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	/** Null when no track is current. */
	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public boolean isCurrentIndex(int index) {
		// isValidIndex first, so -1 never counts as current, even on an empty list.
		return isValidIndex(index) && index == currentIndex;
	}

	/**
	 * Moves to the next track in the play order; returns false when it stays where it is. Past
	 * the last track it wraps to the first only under ALL_TRACKS. A track that ended stays
	 * current under ONE_TRACK; a MANUAL move always goes on.
	 */
	public boolean next(AdvanceReason reason) {
		if (items.isEmpty())
			return false;
		// A track that ended is replayed, so true is returned without moving.
		if (reason != AdvanceReason.MANUAL && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex))
			return true;
		// With no current track position() is -1, so this starts at position 0.
		int position = position() + 1;
		if (position >= items.size()) {
			// Without ALL_TRACKS, going past the end leaves currentIndex unchanged.
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			position = 0;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/**
	 * Moves to the previous track in the play order; returns false when it stays where it is.
	 * Before the first track it wraps to the last only under ALL_TRACKS. With no current track
	 * it starts at the first.
	 */
	public boolean previous() {
		if (items.isEmpty())
			return false;
		int position = position() - 1;
		// -2 only when position() was -1, i.e. no track is current; e.g. 3 items, none current,
		// goes to position 0.
		if (position == -2) {
			position = 0;
		} else if (position == -1) {
			// At position 0 under ALL_TRACKS, e.g. with 3 items, this goes to position 2.
			if (repeatMode != RepeatMode.ALL_TRACKS)
				return false;
			position = items.size() - 1;
		}
		currentIndex = indexAt(position);
		return true;
	}

	/**
	 * Makes a new random play order that starts with the current track, so the track playing
	 * now is not heard again before all the others.
	 */
	public void shuffle() {
		final int[] newOrder = new int[items.size()];
		for (int i = 0; i < newOrder.length; i++)
			newOrder[i] = i;
		// Fisher-Yates: j runs over 0..i, so every order is equally likely.
		for (int i = newOrder.length - 1; i > 0; i--) {
			final int j = random.nextInt(i + 1);
			final int swap = newOrder[i];
			newOrder[i] = newOrder[j];
			newOrder[j] = swap;
		}
		// Moves the current index to position 0; e.g. [2,0,1] with current 0 becomes [0,2,1]. With
		// no current track (-1) nothing matches and the order stays as drawn.
		for (int i = 0; i < newOrder.length; i++) {
			if (newOrder[i] == currentIndex) {
				newOrder[i] = newOrder[0];
				newOrder[0] = currentIndex;
			}
		}
		order = newOrder;
	}

	/** The current track's position in the play order, -1 when none is current. */
	private int position() {
		if (!isValidIndex(currentIndex))
			return -1;
		if (playOrder != PlayOrder.SHUFFLE)
			return currentIndex;
		// An order from before the items changed is rebuilt, which also restarts it at the current
		// track.
		if (order == null || order.length != items.size())
			shuffle();
		for (int i = 0; i < order.length; i++) {
			if (order[i] == currentIndex)
				return i;
		}
		return -1;
	}

	private int indexAt(int position) {
		if (playOrder != PlayOrder.SHUFFLE)
			return position;
		if (order == null || order.length != items.size())
			shuffle();
		// position must be in 0..size()-1; next and previous keep it there.
		return order[position];
	}

	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	public PlayOrder getPlayOrder() {
		return playOrder;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public PlaybackState getState() {
		return state;
	}

	public void setPlaybackState(PlaybackState state) {
		this.state = state;
	}

	/**
	 * The same playlist: built under the same id by the same activity, whatever its tracks.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && id.equals(other.id) && owner.equals(other.owner);
	}

	/**
	 * The same playlist with the same tracks, so one can stand for the other.
	 */
	public boolean matches(Playlist other) {
		if (!isSamePlaylist(other) || other.size() != size())
			return false;
		for (int i = 0; i < items.size(); i++) {
			// Items are compared by position, so the same tracks in another order do not match.
			if (!items.get(i).isSameAs(other.items.get(i)))
				return false;
		}
		return true;
	}

	/**
	 * Whether the other list shares this list's tracks and play order, so shuffling this one has
	 * already shuffled it; only the same object does.
	 */
	public boolean hasSameOrder(Playlist other) {
		return other == this;
	}

	public boolean isSameInstance(Object other) {
		return this == other;
	}
}
