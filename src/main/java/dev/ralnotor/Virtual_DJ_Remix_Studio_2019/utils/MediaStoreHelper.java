/*
 * Turns the device's media store into lists of track, album, artist and genre models for the app's
 * lists. Each public method only picks a content URI, an id column, a selection with its arguments
 * and a sort order, then hands them to one of three private readers (tracks, albums, artists).
 * Genres are read in getGenresList, which runs an extra query per genre to count its tracks. Each
 * reader walks its cursor once, builds the models by column position and closes the cursor. The
 * class keeps no state between calls beyond two constants.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyAlbum;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyArtist;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyGenres;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;

/**
 * Reads tracks, albums, artists and genres from the device's media store. Every list is new and
 * never null; it is empty when the store has no rows or cannot be queried. Text sorts run A to Z,
 * year, date added and the counts run newest or largest first, duration runs shortest first.
 */
public class MediaStoreHelper {
    /**
     * Keeps only rows the store flags as music (IS_MUSIC non-zero). The recording, album, artist
     * and genre queries below do not use it, so they can also return audio not flagged as music.
     */
    private static final String MUSIC = MediaStore.Audio.Media.IS_MUSIC + " != 0";
    /**
     * Album art is not read from the store. getTracks and getAlbums append an album id to this
     * base, so album 42 gives this URI with "/42" added.
     */
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    public ArrayList<MyTracks> getSongList(Context context) {
        // Every song query passes _ID as the id column; only the genre query differs.
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC, null, MediaStore.Audio.Media.TITLE + " ASC");
    }

    /**
     * The same query as getSongList, with the title order reversed.
     */
    public ArrayList<MyTracks> getSongListSortByZA(Context context) {
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC, null, MediaStore.Audio.Media.TITLE + " DESC");
    }

    public ArrayList<MyTracks> getSongListSortByYear(Context context) {
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC, null, MediaStore.Audio.Media.YEAR + " DESC");
    }

    /**
     * Duration is in milliseconds, the same value getTracks later formats for display.
     */
    public ArrayList<MyTracks> getSongListSortByDuration(Context context) {
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC, null, MediaStore.Audio.Media.DURATION + " ASC");
    }

    public ArrayList<MyTracks> getSongListSortByArtist(Context context) {
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC, null, MediaStore.Audio.Media.ARTIST + " ASC");
    }

    public ArrayList<MyTracks> getSongListSortByAlbum(Context context) {
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC, null, MediaStore.Audio.Media.ALBUM + " ASC");
    }

    public ArrayList<MyTracks> getSongListSortByDate(Context context) {
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    public ArrayList<MyTracks> getSongListSortByFile(Context context) {
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MUSIC, null, MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
    }

    /**
     * The audio files under ToolsHelper.folderMain, where the decks save their recordings, newest
     * first.
     */
    public ArrayList<MyTracks> getRecordAudio(Context context) {
        // The folder path is bound to the "?" rather than pasted into the SQL. The trailing "/%"
        // matches every path below the folder, subfolders included. A sibling folder whose name
        // only starts with the same text does not match, because of the slash.
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{ToolsHelper.folderMain + "/%"},
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
    }

    public ArrayList<MyTracks> getSongListWithAlbum(Context context, long albumId) {
        // The album id is bound as text, since selection arguments are strings.
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ALBUM_ID + " = ?", new String[]{String.valueOf(albumId)},
                MediaStore.Audio.Media.TITLE + " ASC");
    }

    public ArrayList<MyTracks> getSongListWithArtist(Context context, long artistId) {
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST_ID + " = ?", new String[]{String.valueOf(artistId)},
                MediaStore.Audio.Media.TITLE + " ASC");
    }

    public ArrayList<MyTracks> getSongListWithGenre(Context context, long genreId) {
        // The member list of one genre has its own URI. AUDIO_ID goes in the id slot so each
        // MyTracks gets the track's audio id. The query relies on the member rows exposing the
        // same audio columns as the Media table. Neither a selection nor the MUSIC filter is
        // applied.
        return getTracks(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Genres.Members.AUDIO_ID, null, null,
                MediaStore.Audio.Genres.Members.TITLE + " ASC");
    }

    public ArrayList<MyAlbum> getAlbumsList(Context context) {
        return getAlbums(context, MediaStore.Audio.Albums.ALBUM + " ASC");
    }

    public ArrayList<MyAlbum> getAlbumsListSortByZA(Context context) {
        return getAlbums(context, MediaStore.Audio.Albums.ALBUM + " DESC");
    }

    public ArrayList<MyAlbum> getAlbumsListSortByYear(Context context) {
        // LAST_YEAR is the latest year among the album's songs, so albums with any recent song
        // come first.
        return getAlbums(context, MediaStore.Audio.Albums.LAST_YEAR + " DESC");
    }

    public ArrayList<MyAlbum> getAlbumsListSortByArtist(Context context) {
        return getAlbums(context, MediaStore.Audio.Albums.ARTIST + " ASC");
    }

    public ArrayList<MyAlbum> getAlbumsListSortByNumberSong(Context context) {
        // Albums with the most songs come first, by the store's NUMBER_OF_SONGS count.
        return getAlbums(context, MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC");
    }

    public ArrayList<MyArtist> getArtistList(Context context) {
        return getArtists(context, MediaStore.Audio.Artists.ARTIST + " ASC");
    }

    public ArrayList<MyArtist> getArtistListSortByZA(Context context) {
        return getArtists(context, MediaStore.Audio.Artists.ARTIST + " DESC");
    }

    public ArrayList<MyArtist> getArtistListSortByNumberAlbum(Context context) {
        return getArtists(context, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS + " DESC");
    }

    public ArrayList<MyArtist> getArtistListSortByNumberSong(Context context) {
        return getArtists(context, MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " DESC");
    }

    /**
     * The genres A to Z, each with the number of its member tracks.
     */
    public ArrayList<MyGenres> getGenresList(Context context) {
        ArrayList<MyGenres> list = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME};
        // Column 0 is the genre id and column 1 its name, as the reads in the loop expect.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Genres.NAME + " ASC");
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            int total = 0;
            // One extra query per genre, so 12 genres cost 13 queries. Only the row count is
            // needed, so the projection holds a single column.
            Cursor members = context.getContentResolver().query(
                    MediaStore.Audio.Genres.Members.getContentUri("external", id),
                    new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null);
            // When the member query fails the genre is still listed, with a count of 0, like a
            // genre that has no tracks.
            if (members != null) {
                total = members.getCount();
                members.close();
            }
            list.add(new MyGenres(id, cursor.getString(1), total));
        }
        cursor.close();
        return list;
    }

    private ArrayList<MyTracks> getTracks(Context context, Uri uri, String idColumn, String selection,
                                          String[] selectionArgs, String sortOrder) {
        ArrayList<MyTracks> list = new ArrayList<>();
        // The readers below use fixed indexes 0 to 9, so adding or reordering columns here means
        // changing those indexes. Only column 0 varies between callers.
        String[] projection = {
                idColumn,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DISPLAY_NAME
        };
        // A null cursor, for example when the store cannot be queried, ends in the empty list.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            // The duration is read once and used twice: raw in milliseconds, and as text through
            // milliSecondsToTimer.
            long time = cursor.getLong(3);
            long albumId = cursor.getLong(6);
            // Constructor order: id, title, file path, duration, artist, album, art URI, album id,
            // artist id, duration text, size in bytes, display name.
            list.add(new MyTracks(cursor.getLong(0), cursor.getString(1), cursor.getString(2), time,
                    cursor.getString(4), cursor.getString(5), ContentUris.withAppendedId(ALBUM_ART, albumId).toString(),
                    albumId, cursor.getLong(7), ToolsHelper.milliSecondsToTimer(time), cursor.getLong(8),
                    cursor.getString(9)));
        }
        cursor.close();
        return list;
    }

    private ArrayList<MyAlbum> getAlbums(Context context, String sortOrder) {
        ArrayList<MyAlbum> list = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // Here the art URI is built from the album's own _ID, while getTracks uses each
            // track's ALBUM_ID. Both point at the same art for one album.
            list.add(new MyAlbum(id, cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                    ContentUris.withAppendedId(ALBUM_ART, id).toString()));
        }
        cursor.close();
        return list;
    }

    private ArrayList<MyArtist> getArtists(Context context, String sortOrder) {
        ArrayList<MyArtist> list = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder);
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            // Arguments are id, name, number of albums, then number of tracks, matching the
            // projection order.
            list.add(new MyArtist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
        }
        cursor.close();
        return list;
    }
}
