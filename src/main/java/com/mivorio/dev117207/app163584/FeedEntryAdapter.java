/*
 * Cursor adapter for feed-entry rows. newView looks up the title, subtitle and optional icon views
 * once and keeps them in a RowViewHolder tag. bindView fills them from the title, summary and
 * thumb columns, loading a thumbnail through FeedProvider by row id.
 */
package com.mivorio.dev117207.app163584;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.io.InputStream;

/** Rows of feed entries: title, summary and, in media rows, the stored thumbnail. */
final class FeedEntryAdapter extends ResourceCursorAdapter {

    FeedEntryAdapter(Context context, int layout, Cursor cursor) {
        // With flags 0 the adapter neither requeries nor registers a content observer by itself.
        super(context, layout, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        RowViewHolder holder = new RowViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.subtitleView = (TextView) view.findViewById(R.id.subtitle);
        holder.iconView = (ImageView) view.findViewById(R.id.icon);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowViewHolder holder = (RowViewHolder) view.getTag();
        holder.titleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        holder.subtitleView.setText(cursor.getString(cursor.getColumnIndexOrThrow("summary")));
        // Layouts without an icon view skip thumbnails entirely.
        if (holder.iconView != null) {
            // Hidden first because a recycled row may still show the previous entry's image.
            holder.iconView.setVisibility(View.GONE);
            // A non-empty thumb column means the thumbnail is opened through the provider's
            // openFile by this row's _id.
            if (cursor.getString(cursor.getColumnIndexOrThrow("thumb")).length() > 0) {
                try {
                    InputStream in = context.getContentResolver().openInputStream(
                            ContentUris.withAppendedId(FeedProvider.ITEMS_URI, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
                    holder.iconView.setImageBitmap(BitmapFactory.decodeStream(in));
                    in.close();
                    // Shown only once the decode succeeded; any exception leaves the icon hidden.
                    holder.iconView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }
    }
}
