/*
 * Builds a playlist of two tracks, makes track 1 current and Playing, and asks PlaylistAdapter for
 * row views. Each row must show its title and description. Only the current row shows the
 * indicator, with the play icon while Playing and the pause icon after the state changes to
 * Paused. Passing the old row back as convertView checks that the adapter rebinds that same view.
 */
package com.braladex.fullholybibleniv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {
    @Test
    public void rowsShowTheTracksAndMarkTheCurrentOne() {
        // A real Activity gives the adapter a themed context for inflating audio_list_row.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Playlist playlist = new Playlist("id", "Book");
        playlist.items.add(new AudioItem("1.mp3", "Chapter 1", "Verses 1-31", "", "", "", TrackType.ASSET));
        playlist.items.add(new AudioItem("2.mp3", "Chapter 2", "Verses 1-25", "", "", "", TrackType.ASSET));
        // Index 1 is current, so row 1 gets the indicator and row 0 does not.
        playlist.setCurrentIndex(1);
        playlist.setPlaybackState(PlaybackState.Playing);
        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlist, R.layout.audio_list_row);
        ListView list = new ListView(activity);

        // A null convertView makes the adapter inflate a new row.
        View other = adapter.getView(0, null, list);
        assertEquals("Chapter 1", ((TextView) other.findViewById(R.id.row_title)).getText().toString());
        assertEquals("Verses 1-31", ((TextView) other.findViewById(R.id.row_description)).getText().toString());
        // The test expects INVISIBLE rather than GONE, so the icon still takes its layout space on
        // rows that are not current.
        assertEquals(View.INVISIBLE, other.findViewById(R.id.row_indicator).getVisibility());

        View current = adapter.getView(1, null, list);
        ImageView indicator = (ImageView) current.findViewById(R.id.row_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The drawable's shadow reports the resource it was created from: the play icon while the
        // state is Playing.
        assertEquals(android.R.drawable.ic_media_play, shadowOf(indicator.getDrawable()).getCreatedFromResId());

        playlist.setPlaybackState(PlaybackState.Paused);
        // The old row is passed back as convertView, and the indicator fetched before is checked
        // again. This holds only if the adapter rebinds the view it is given instead of inflating
        // a new one.
        adapter.getView(1, current, list);
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        // The adapter must return the playlist's own item object, not an equal copy.
        assertSame(playlist.getItem(1), adapter.getItem(1));
    }
}
