package com.braladex.fullholybibleniv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A book screen's track list: a row per track of the playlist, in the book's row layout, with the
 * track's title and description. The current track's row shows whether it plays.
 */
final class PlaylistAdapter extends BaseAdapter {
    private final Activity activity;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Activity activity, Playlist playlist, int rowLayout) {
        this.activity = activity;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /** Shows another playlist, or the same one after its current track or state changed. */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist gives no rows, so getItem and getView are not asked for any.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow rows, not tracks, across setPlaylist.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every field of the row is set below, so a recycled row keeps nothing of its earlier
        // track.
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(rowLayout, parent, false);
        AudioItem item = playlist.getItem(position);
        ((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        ImageView indicator = (ImageView) row.findViewById(R.id.row_indicator);
        if (playlist.isCurrentIndex(position)) {
            // Play icon only while playing; paused, stopped and preparing all show the pause icon.
            indicator.setImageResource(playlist.getState() == PlaybackState.Playing
                    ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
            indicator.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so current and other rows keep the same layout.
            indicator.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
