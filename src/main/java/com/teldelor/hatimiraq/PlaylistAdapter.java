/*
 * Adapts a Playlist to a list view. The row count and the items come straight from the playlist.
 * Each row is retitled and recoloured from the playlist's current index and player state every
 * time it is bound, so a change to either shows once the list is redrawn.
 */
package com.teldelor.hatimiraq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each: title and description; the current track is
 * highlighted and marked with the player's state.
 */
class PlaylistAdapter extends BaseAdapter {
    /**
     * ARGB background of the current row. Other rows get 0, which is transparent.
     */
    private static final int CURRENT_ROW_COLOR = 0x663388FF;

    private final Context context;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // Redraws the list for the new playlist.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No playlist means no rows, so getView is not reached then.
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public Object getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        AudioItem item = playlist.getItem(position);
        boolean current = playlist.isCurrentIndex(position);
        // An empty title falls back to the URI.
        String title = item.getTitle().length() > 0 ? item.getTitle() : item.getUri();
        // Only the current row gets a mark, and only for Playing or Paused. Preparing and Stopped
        // show the bare title.
        if (current && playlist.getPlayerState() == PlayerState.Playing) {
            title = "\u25B6 " + title;
        } else if (current && playlist.getPlayerState() == PlayerState.Paused) {
            title = "\u2016 " + title;
        }
        ((TextView) row.findViewById(R.id.row_title)).setText(title);
        ((TextView) row.findViewById(R.id.row_description)).setText(item.getDescription());
        // Set on every bind, so a recycled row that was current loses its highlight.
        row.setBackgroundColor(current ? CURRENT_ROW_COLOR : 0);
        return row;
    }
}
