/*
 * Tests MediaStoreHelper against MediaStoreProvider, an in-memory media store registered under the
 * media authority in setUp. setUp fills it with four tracks by two artists, across three albums
 * and two genres. Each test calls helper methods on the application context. It turns the returned
 * model lists into key strings with map and compares them with the order and counts those four
 * rows imply. Track, album and artist lists are checked in their sort orders, and songs are
 * fetched for one album, one artist and one genre.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyAlbum;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyArtist;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyGenres;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.stubs.MediaStoreProvider;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreHelperTest {
    private Context context;
    private MediaStoreHelper helper;

    @Before
    public void setUp() {
        // The provider has to be registered before the inserts below, which reach it through the
        // resolver under the media authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        context = RuntimeEnvironment.getApplication();
        helper = new MediaStoreHelper();
        // Zed has the albums Moon (two tracks) and Lake, Amy has Sun. Rock is Alpha and Charlie.
        insert(1, "Alpha", "Zed", 1, "Moon", 1, "Rock", 1, 2010, 100000, 10, "b.mp3");
        // Years, durations, date_added values and file names each run in a different order from
        // the titles, so each sort below gives its own sequence.
        insert(2, "Bravo", "Amy", 2, "Sun", 2, "Pop", 2, 2001, 300000, 40, "d.mp3");
        insert(3, "Charlie", "Zed", 1, "Lake", 3, "Rock", 1, 2019, 200000, 20, "a.mp3");
        insert(4, "Delta", "Zed", 1, "Moon", 1, "Pop", 2, 2015, 400000, 30, "c.mp3");
    }

    private void insert(long id, String title, String artist, long artistId, String album, long albumId,
                        String genre, long genreId, int year, long duration, long dateAdded, String file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media._ID, id);
        values.put(MediaStore.Audio.Media.TITLE, title);
        // DATA gets the full path and DISPLAY_NAME the bare name; the file sort expects getName to
        // give the bare name, such as a.mp3.
        values.put(MediaStore.Audio.Media.DATA, "/music/" + file);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        values.put(MediaStore.Audio.Media.GENRE, genre);
        values.put(MediaStore.Audio.Media.GENRE_ID, genreId);
        values.put(MediaStore.Audio.Media.YEAR, year);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
        // Sets 1000 bytes per id, so Charlie's row is 3000.
        values.put(MediaStore.Audio.Media.SIZE, 1000 * id);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Keeps list order, so an assertEquals on the keys checks order as well as content.
     */
    private static <T> List<String> map(List<T> list, Function<T, String> key) {
        List<String> keys = new ArrayList<>();
        for (T item : list) {
            keys.add(key.apply(item));
        }
        return keys;
    }

    @Test
    public void tracksInEachSortOrder() {
        Function<MyTracks, String> title = MyTracks::getTitle;
        // Each row holds a result list, the key to read from each track and the expected keys
        // joined by spaces. Year sorts newest first (2019 Charlie, 2015 Delta, 2010 Alpha, 2001
        // Bravo). Duration sorts shortest first (100000 Alpha up to 400000 Delta), and date sorts
        // newest first (date_added 40 Bravo down to 10 Alpha).
        Object[][] orders = {
                {helper.getSongList(context), title, "Alpha Bravo Charlie Delta"},
                {helper.getSongListSortByZA(context), title, "Delta Charlie Bravo Alpha"},
                {helper.getSongListSortByYear(context), title, "Charlie Delta Alpha Bravo"},
                {helper.getSongListSortByDuration(context), title, "Alpha Charlie Bravo Delta"},
                {helper.getSongListSortByArtist(context), (Function<MyTracks, String>) MyTracks::getArtist, "Amy Zed Zed Zed"},
                {helper.getSongListSortByAlbum(context), (Function<MyTracks, String>) MyTracks::getAlbum, "Lake Moon Moon Sun"},
                {helper.getSongListSortByDate(context), title, "Bravo Delta Charlie Alpha"},
                {helper.getSongListSortByFile(context), (Function<MyTracks, String>) MyTracks::getName, "a.mp3 b.mp3 c.mp3 d.mp3"},
        };
        for (int i = 0; i < orders.length; i++) {
            // The Object[][] table drops the generic types, so both casts are unchecked.
            @SuppressWarnings("unchecked")
            List<String> keys = map((List<MyTracks>) orders[i][0], (Function<MyTracks, String>) orders[i][1]);
            // The message names a failing row by its index; splitting the expected string gives
            // the list to compare.
            assertEquals("order " + i, Arrays.asList(((String) orders[i][2]).split(" ")), keys);
        }
    }

    @Test
    public void albumsWithArtistAndSongCount() {
        ArrayList<MyAlbum> albums = helper.getAlbumsList(context);
        // Albums come in name order; Lake and Moon are Zed's, and Sun is Amy's.
        assertEquals(Arrays.asList("Lake", "Moon", "Sun"), map(albums, MyAlbum::getAlbumName));
        assertEquals(Arrays.asList("Zed", "Zed", "Amy"), map(albums, MyAlbum::getArtistName));
        // Moon, at index 1, holds Alpha and Delta, and its album id is 1.
        assertEquals(2, albums.get(1).getNr_of_songs());
        assertEquals(1, albums.get(1).getId());
        assertEquals(Arrays.asList("Sun", "Moon", "Lake"), map(helper.getAlbumsListSortByZA(context), MyAlbum::getAlbumName));
        // Newest first: Lake 2019, Moon 2010 to 2015, Sun 2001.
        assertEquals(Arrays.asList("Lake", "Moon", "Sun"), map(helper.getAlbumsListSortByYear(context), MyAlbum::getAlbumName));
        // Amy sorts before Zed, so her only album, Sun, comes first.
        assertEquals("Sun", helper.getAlbumsListSortByArtist(context).get(0).getAlbumName());
        // Moon has two songs, against one for each other album.
        assertEquals("Moon", helper.getAlbumsListSortByNumberSong(context).get(0).getAlbumName());
    }

    @Test
    public void artistsWithAlbumAndTrackCounts() {
        ArrayList<MyArtist> artists = helper.getArtistList(context);
        assertEquals(Arrays.asList("Amy", "Zed"), map(artists, MyArtist::getArtist));
        // Zed has album ids 1 and 3 and the tracks Alpha, Charlie and Delta.
        assertEquals(2, artists.get(1).getNum_albums());
        assertEquals(3, artists.get(1).getNum_tracks());
        assertEquals(Arrays.asList("Zed", "Amy"), map(helper.getArtistListSortByZA(context), MyArtist::getArtist));
        // Both orders put the larger count first: Zed's 2 albums and 3 tracks against Amy's 1 and
        // 1.
        assertEquals(Arrays.asList("Zed", "Amy"), map(helper.getArtistListSortByNumberAlbum(context), MyArtist::getArtist));
        assertEquals(Arrays.asList("Zed", "Amy"), map(helper.getArtistListSortByNumberSong(context), MyArtist::getArtist));
    }

    @Test
    public void genresWithTrackCount() {
        ArrayList<MyGenres> genres = helper.getGenresList(context);
        assertEquals(Arrays.asList("Pop", "Rock"), map(genres, MyGenres::getName));
        // Rock, at index 1, has Alpha and Charlie and genre id 1. The provider's genres view has
        // only _id and name, so this count comes from the helper, not from the view.
        assertEquals(2, genres.get(1).getTracksTotal());
        assertEquals(1, genres.get(1).getId());
    }

    @Test
    public void recordingsAreTheFilesUnderTheAppFolder() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, "mix");
        // Only this row's path is under ToolsHelper.folderMain, so the four setUp tracks under
        // /music must be left out. No _ID is given, so SQLite picks one.
        values.put(MediaStore.Audio.Media.DATA, ToolsHelper.folderMain + "/mix.mp3");
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        ArrayList<MyTracks> records = helper.getRecordAudio(context);
        assertEquals(Arrays.asList("mix"), map(records, MyTracks::getTitle));
    }

    @Test
    public void songsOfOneAlbumArtistAndGenre() {
        // Album id 1 is Moon: Alpha and Delta, but not Zed's Charlie, which is on Lake.
        ArrayList<MyTracks> moon = helper.getSongListWithAlbum(context, 1);
        assertEquals(Arrays.asList("Alpha", "Delta"), map(moon, MyTracks::getTitle));
        // Alpha lasts 100000 ms, which is 1 minute 40 seconds.
        assertEquals("1:40", moon.get(0).getDuration());
        // Artist id 2 is Amy, who has only Bravo.
        assertEquals(Arrays.asList("Bravo"), map(helper.getSongListWithArtist(context, 2), MyTracks::getTitle));
        ArrayList<MyTracks> rock = helper.getSongListWithGenre(context, 1);
        // Genre id 1 is Rock, and Charlie's track id is 3.
        assertEquals(Arrays.asList("Alpha", "Charlie"), map(rock, MyTracks::getTitle));
        assertEquals(3, rock.get(1).getId());
    }
}
