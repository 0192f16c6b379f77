/*
 * Content provider over one SQLite table of feed items plus one JPEG per row in the cache dir's
 * thumbs folder. Inserts replace the matching earlier row, deletes remove thumbnails before rows,
 * and every change notifies ITEMS_URI so cursors from query reload. Thumbnails are read and
 * written through openFile using the row id of an items URI.
 */
package com.mivorio.dev117207.app163584;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** The feed items ItemSaver stores, one row each, with a thumbnail file per row. */
public class FeedProvider extends ContentProvider {
    static final String AUTHORITY = "com.mivorio.dev117207.app163584.feeds";
    public static final Uri ITEMS_URI = Uri.parse("content://" + AUTHORITY + "/items");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database file is created on the first getReadableDatabase or getWritableDatabase
        // call, not here.
        helper = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT,"
                        + " link TEXT, media_link TEXT, description TEXT, content TEXT, summary TEXT, pubdate TEXT,"
                        + " updated TEXT, thumb TEXT, has_date INTEGER)");
            }

            // With version 1 and an empty onUpgrade, a changed CREATE statement only takes effect
            // on a fresh database.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The URI is not inspected; every query reads the items table.
        Cursor c = helper.getReadableDatabase().query("items", projection, selection, args, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), ITEMS_URI);
        return c;
    }

    /** A refreshed item replaces the row the feed gave before. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Matching on channel, link and title means a refreshed item gets a new _id, and the old
        // row's thumbnail file is removed with it.
        delete(ITEMS_URI, "channel_id=? AND link=? AND title=?", new String[] {values.getAsString("channel_id"),
                values.getAsString("link"), values.getAsString("title")});
        long id = helper.getWritableDatabase().insert("items", null, values);
        getContext().getContentResolver().notifyChange(ITEMS_URI, null);
        return ContentUris.withAppendedId(ITEMS_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Ids are read before the rows are deleted, since each thumbnail file is named by its row
        // id.
        Cursor c = db.query("items", new String[] {"_id"}, selection, args, null, null, null);
        while (c.moveToNext()) {
            thumbFile(getContext(), c.getLong(0)).delete();
        }
        c.close();
        int n = db.delete("items", selection, args);
        getContext().getContentResolver().notifyChange(ITEMS_URI, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static File thumbFile(Context context, long id) {
        // Row 42 maps to thumbs/42.jpg in the cache dir.
        return new File(new File(context.getCacheDir(), "thumbs"), id + ".jpg");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = thumbFile(getContext(), ContentUris.parseId(uri));
        // Any mode containing w creates the folder and truncates the file for writing; other modes
        // open read-only and throw FileNotFoundException when no thumbnail exists.
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
                    | ParcelFileDescriptor.MODE_WRITE_ONLY);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
