/*
 * Wraps one private SQLite database file that holds a Tracks table, used as a queue of track
 * records. Call doCreateDB with a non-null Context, then doCreateTableTracks, before any insert,
 * delete or query. Until then the database field is null, and those calls throw
 * NullPointerException.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBHelper {
    /**
     * Stays null if doCreateDB was never called or was given a null context.
     */
    private SQLiteDatabase database = null;
    private static final String TABLE_NAME = "Tracks";
    private static final String DATABASE_NAME = "TracksQueue.db";

    //Create DB
    public void doCreateDB(Context context) {
        if (context != null) {
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        }
    }

    //create table tracks
    public void doCreateTableTracks() {
        // IF NOT EXISTS makes repeated calls harmless. id_tracks has no unique constraint, so the
        // same track can be queued more than once.
        String create = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_tracks LONG, name TEXT, path TEXT, duration LONG, artist TEXT, album TEXT, art TEXT);";
        database.execSQL(create);
    }

    //insert tracks
    public long doInsertTracks(long id_tracks, String name, String path, long duration, String artist, String album, String art) {
        ContentValues cv = new ContentValues();
        cv.put("id_tracks", id_tracks);
        cv.put("name", name);
        cv.put("path", path);
        cv.put("duration", duration);
        cv.put("artist", artist);
        cv.put("album", album);
        cv.put("art", art);

        // Returns the new row id, or -1 if the insert failed.
        return database.insert(TABLE_NAME, null, cv);
    }

    //delete all tracks
    public long doDeleteAllTracks() {
        // A null where clause deletes every row, and the returned value is the number of rows
        // removed.
        return database.delete(TABLE_NAME, null, null);
    }

    //delete one track
    public long doDeleteTracks(String id_tracks) {
        // Deletes every row with this id, so a track queued twice is removed in both places.
        String where = "id_tracks=?";
        String[] whereValues = {id_tracks};

        return database.delete(TABLE_NAME, where, whereValues);
    }

    //query all tracks
    public Cursor queryTracksAll() {
        String orderBy = "_id";
        // Rows come in the order they were added (_id), so a shuffled queue stays shuffled. The
        // caller must close the returned cursor.
        return database.query(TABLE_NAME, null, null, null, null, null, orderBy, null);
    }

    //query id tracks
    public Cursor queryTracksId(String id_tracks) {
        String where = "id_tracks=?";
        String[] whereValues = {id_tracks};

        // All matched rows share one id_tracks value, so this ordering does not fix their relative
        // order.
        String orderBy = "id_tracks";
        return database.query(TABLE_NAME, null, where, whereValues, null, null, orderBy, null);
    }
}
