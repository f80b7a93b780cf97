/*
 * Serves MediaStore audio URIs from an in-memory SQLite table and its grouped views, in place of
 * the device's media provider.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Stands in for the device's media store under Robolectric, which has no media provider. It keeps
 * one in-memory SQLite table of audio rows and answers the MediaStore.Audio URIs of the "media"
 * authority on either volume: Media (query, insert, update, delete), and Albums, Artists, Genres
 * and Genres.Members (query), which are views grouped from the audio rows by album_id, artist_id
 * and genre_id. Register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media") and insert the rows through
 * the resolver.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 1;
    private static final int ALBUMS = 2;
    private static final int ARTISTS = 3;
    private static final int GENRES = 4;
    private static final int MEMBERS = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", MEDIA);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/albums", ALBUMS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/artists", ARTISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres/#/members", MEMBERS);
    }

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // A null name keeps the database only in memory, so each provider instance starts with no
        // rows, unlike the device's media store, which keeps its rows across runs.
        database = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                        + " title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                        + " genre TEXT, genre_id INTEGER, duration INTEGER, _size INTEGER, year INTEGER,"
                        + " date_added INTEGER, mime_type TEXT, is_music INTEGER DEFAULT 1,"
                        + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist,"
                        + " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear"
                        + " FROM audio GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio GROUP BY artist_id");
                db.execSQL("CREATE VIEW genres AS SELECT genre_id AS _id, genre AS name"
                        + " FROM audio WHERE genre_id IS NOT NULL GROUP BY genre_id");
                db.execSQL("CREATE VIEW members AS SELECT *, _id AS audio_id FROM audio");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
                return database.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
            case ALBUMS:
                return database.query("albums", projection, selection, selectionArgs, null, null, sortOrder);
            case ARTISTS:
                return database.query("artists", projection, selection, selectionArgs, null, null, sortOrder);
            case GENRES:
                return database.query("genres", projection, selection, selectionArgs, null, null, sortOrder);
            case MEMBERS:
                // The genre id from the URI goes first in the arguments, ahead of the caller's.
                String where = "genre_id = ?" + (selection == null ? "" : " AND (" + selection + ")");
                int count = selectionArgs == null ? 0 : selectionArgs.length;
                String[] args = new String[count + 1];
                args[0] = uri.getPathSegments().get(3);
                for (int i = 0; i < count; i++) {
                    args[i + 1] = selectionArgs[i];
                }
                return database.query("members", projection, where, args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != MEDIA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = database.insert("audio", null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != MEDIA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return database.delete("audio", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != MEDIA) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return database.update("audio", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the platform's media provider, which reports a MIME
        // type for its audio URIs.
        return null;
    }
}
