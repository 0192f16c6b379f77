/*
 * Adapts a Playlist to a ListView, inflating playlist_row views once and reusing them through a
 * RowViewHolder kept in each view's tag. Both the playlist and the cache store can be swapped
 * later, and each setter calls notifyDataSetChanged so the visible rows redraw. With no playlist
 * the list is empty, and with no cache store every row shows its description.
 */
package com.mivorio.dev117207.app163584;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/** The rows of a playlist: title, then the description or the item's cache state, and a mark on the one playing. */
final class PlaylistAdapter extends BaseAdapter {
    private final Context context;
    private Playlist playlist;
    private CacheStore cacheStore;

    PlaylistAdapter(Context context, Playlist playlist) {
        // Without a cache store, no status label is shown.
        this(context, playlist, null);
    }

    PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheStore) {
        this.context = context;
        this.playlist = playlist;
        this.cacheStore = cacheStore;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    void setCacheStore(CacheStore cacheStore) {
        this.cacheStore = cacheStore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item across setPlaylist.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Only fresh views get a holder; recycled views already carry one in their tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.playlist_row, parent, false);
            RowViewHolder holder = new RowViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.row_title);
            holder.subtitleView = (TextView) view.findViewById(R.id.row_subtitle);
            holder.iconView = (ImageView) view.findViewById(R.id.row_icon);
            view.setTag(holder);
        }
        RowViewHolder holder = (RowViewHolder) view.getTag();
        // getView is reached only for positions below getCount, which is 0 when there is no
        // playlist.
        AudioItem item = playlist.getItem(position);
        holder.titleView.setText(item.getTitle());
        String status = cacheStore != null ? cacheStore.getState(item.getUri()).getLabel(context) : "";
        // An empty status label falls back to the item's description.
        holder.subtitleView.setText(status.length() > 0 ? status : item.getDescription());
        // The mark shows only on the current index, and only while the playlist's state is
        // anything but Stopped.
        boolean playing = playlist.isCurrentIndex(position) && playlist.getPlaybackState() != PlaybackState.Stopped;
        // INVISIBLE, unlike GONE, keeps the icon's space, so rows line up whether or not the mark
        // shows.
        holder.iconView.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
