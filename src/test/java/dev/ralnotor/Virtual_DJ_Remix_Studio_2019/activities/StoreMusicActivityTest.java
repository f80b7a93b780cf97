/*
 * Drives the music store screen and the album, artist, genre, playlist, queue and info screens it
 * opens, end to end under Robolectric, over a stub media provider filled with four audio rows.
 * Each test builds the store for a deck, switches pager tabs, taps rows or row popup menus and
 * answers dialogs. It then checks the result the store finishes with, the toasts shown, the queue
 * table and the playlist files. The AsyncTask executor is replaced so background loads run inline,
 * and each helper that triggers work idles the main looper so views are settled before asserting.
 * A sub-screen is built from the intent the store started, and its result is handed back to the
 * store.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.stubs.MediaStoreProvider;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.MediaStoreHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store as the deck opens it (request 150, extras "theme" and "type"), over a media store of
 * three tracks (Alpha and Charlie by Zed on the album Moon, genre Rock; Bravo by Amy on Sun, Pop)
 * and one recording.
 */
/**
 * The store as the deck opens it (extras "theme" and "type"), over a media store of three tracks
 * (Alpha and Charlie by Zed on the album Moon; Bravo by Amy on Sun) and one recording (by Me on
 * Mixes). Albums: Mixes, Moon, Sun. Artists: Amy, Me, Zed. Genres: Pop (Charlie, the recording),
 * Rock (Alpha, Bravo).
 */
@RunWith(RobolectricTestRunner.class)
public class StoreMusicActivityTest {
    /**
     * Application context, used for content resolver inserts, string lookups, broadcasts and
     * playlist creation.
     */
    private Context app;

    @Before
    public void setUp() {
        // With Runnable::run each AsyncTask's background work runs at once on the calling thread,
        // so list loads are done before the looper is idled; one test overrides this again to hold
        // loads back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers the stub under the "media" authority, which MediaStore URIs use, so the
        // screens' queries reach the rows inserted here.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        app = RuntimeEnvironment.getApplication();
        tracks();
        // Playlists are files under folderMain/Playlist; each listed one is deleted so every test
        // starts with no playlists.
        for (String name : ToolsHelper.getListPlaylist()) {
            ToolsHelper.deletePlaylist(ToolsHelper.folderMain + "/Playlist/" + name);
        }
    }

    /**
     * Artist ids are Zed 1, Amy 2, Me 3; album and genre ids follow the same way (Moon 1, Sun 2,
     * Mixes 3; Rock 1, Pop 2).
     */
    private void tracks() {
        track(1, "Alpha", "Zed", 1, "Moon", 1, "Rock", 1, "/music/a.mp3");
        track(2, "Bravo", "Amy", 2, "Sun", 2, "Rock", 1, "/music/b.mp3");
        track(3, "Charlie", "Zed", 1, "Moon", 1, "Pop", 2, "/music/c.mp3");
        track(4, "My mix", "Me", 3, "Mixes", 3, "Pop", 2, ToolsHelper.folderMain + "/mix.mp3");
    }

    private void track(long id, String title, String artist, long artistId, String album, long albumId,
                       String genre, long genreId, String path) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media._ID, id);
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.DATA, path);
        v.put(MediaStore.Audio.Media.ARTIST, artist);
        v.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        v.put(MediaStore.Audio.Media.ALBUM, album);
        v.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        v.put(MediaStore.Audio.Media.GENRE, genre);
        v.put(MediaStore.Audio.Media.GENRE_ID, genreId);
        // Duration grows with the id: Alpha gets 60000 ms and the recording 240000 ms.
        v.put(MediaStore.Audio.Media.DURATION, 60000 * id);
        // Only the three rows under /music are flagged as music; the recording row under
        // folderMain gets 0.
        v.put(MediaStore.Audio.Media.IS_MUSIC, path.startsWith("/music") ? 1 : 0);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    /**
     * Runs every task now queued on the main looper, including posted UI updates and delivered
     * broadcasts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The type extra picks the deck: the tests expect deck 1 to finish with code 151 and deck 2
     * with 161. setup() takes the activity through create, start, resume and visible, and idle()
     * lets the posted tab loads land.
     */
    private StoreMusicActivity store(int type) {
        Intent intent = new Intent(app, StoreMusicActivity.class)
                .putExtra("theme", R.drawable.bg_28).putExtra("type", type);
        StoreMusicActivity store = Robolectric.buildActivity(StoreMusicActivity.class, intent).setup().get();
        idle();
        return store;
    }

    /**
     * Switches without smooth scrolling so the change is immediate, then idles so the fragment for
     * that page finishes loading.
     */
    private static void page(Activity store, int page) {
        ((ViewPager) store.findViewById(R.id.pager)).setCurrentItem(page, false);
        idle();
    }

    /**
     * Fails if the started intent names another screen, then builds the named screen with that
     * intent as its start intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static AbsListView list(Activity activity, int id) {
        return (AbsListView) activity.findViewById(id);
    }

    /**
     * Builds a fresh row view from the adapter, so it reads the adapter's data whether or not the
     * row is attached on screen; the row layout must hold tvNameTracks.
     */
    private static String title(AbsListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.tvNameTracks)).getText().toString();
    }

    /**
     * Fires the item click listener with the position also used as the id and no row view, then
     * idles so anything the listener posts runs.
     */
    private static void click(AbsListView list, int position) {
        list.performItemClick(null, position, position);
        idle();
    }

    /** Taps the "⋮" of a row, then the popup item with that id. */
    private static void rowMenu(AbsListView list, int position, int menuId, int item) {
        // The row view is built fresh, so clicking its menu button runs the handler the adapter
        // bound for that position.
        list.getAdapter().getView(position, null, list).findViewById(menuId).performClick();
        popupItem(item);
    }

    private static void popupItem(int itemId) {
        // The latest popup window's content is searched for its first ListView, whose adapter
        // items are the menu entries; the entry whose id matches is clicked.
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no popup item " + itemId);
    }

    /**
     * Depth-first, pre-order search; the loop condition stops at views that are not groups, and
     * null comes back if no ListView is found.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The latest dialog must be a support AlertDialog, or the cast fails; button is one of the
     * DialogInterface.BUTTON_ constants.
     */
    private static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A missing id extra reads as -1 and fails; artist and art_cover only have to be present, and
     * path only has to end in .mp3.
     */
    private static void assertPicked(Activity store, int code, long id, String title) {
        ShadowActivity shadow = shadowOf(store);
        assertTrue(store.isFinishing());
        assertEquals(code, shadow.getResultCode());
        Intent data = shadow.getResultIntent();
        assertEquals(id, data.getLongExtra("id", -1));
        assertEquals(title, data.getStringExtra("tracks"));
        assertTrue(data.getStringExtra("path").endsWith(".mp3"));
        assertTrue(data.hasExtra("artist") && data.hasExtra("art_cover"));
    }

    /**
     * Counts the rows of the queue table through the store's static helper, closing the cursor
     * after counting.
     */
    private static int queueSize() {
        Cursor cursor = StoreMusicActivity.dbHelper.queryTracksAll();
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Sub-screen result handed to the store (or its fragment), as the system would. */
    private static void returnTo(Activity store, Intent request, Activity sub) {
        // Keyed by the original request intent, so the store's onActivityResult gets the request
        // code it used along with the sub-screen's result code and intent.
        shadowOf(store).receiveResult(request, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        idle();
    }

    /**
     * One sort button on the store serves every tab and sorts the page shown. Albums sort Z-A to
     * Sun, Moon, Mixes; artists by song count put Zed first, since Zed has two songs and the
     * others one each.
     */
    @Test
    public void browseEachTabSortItAndLeaveThroughTheSideMenu() {
        StoreMusicActivity store = store(1);
        View sort = store.findViewById(R.id.ivSortBy);
        assertEquals("Alpha", title(list(store, R.id.listTracks), 0));
        sort.performClick();
        popupItem(R.id.menu_sort_by_za);
        // The list is looked up again because sorting reloads its contents.
        assertEquals("Charlie", title(list(store, R.id.listTracks), 0));

        page(store, 1);
        AbsListView albums = list(store, R.id.gridView_album);
        assertEquals(3, albums.getCount());
        sort.performClick();
        popupItem(R.id.menu_sort_by_za);
        assertEquals("Sun", ((TextView) list(store, R.id.gridView_album).getAdapter().getView(0, null, albums)
                .findViewById(R.id.tvNameAlbum)).getText().toString());

        page(store, 2);
        sort.performClick();
        popupItem(R.id.menu_sort_by_number_of_songs);
        AbsListView artists = list(store, R.id.listArtist);
        assertEquals("Zed", ((TextView) artists.getAdapter().getView(0, null, artists)
                .findViewById(R.id.tvNameArtist)).getText().toString());

        page(store, 3);
        assertEquals(View.INVISIBLE, sort.getVisibility());
        // Genre ids 1 and 2 give the two genres.
        assertEquals(2, list(store, R.id.gridView_genre).getCount());
        page(store, 5);
        // The recordings page shows the row outside /music.
        assertEquals("My mix", title(list(store, R.id.listTracks), 0));

        // Opens the side menu; the exit entry is found by its label and its parent row takes the
        // click.
        store.findViewById(R.id.title_bar_left_menu).performClick();
        TextView exit = findText(store.getWindow().getDecorView(), app.getString(R.string.exit_store));
        ((View) exit.getParent()).performClick();
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());
    }

    /**
     * Pre-order search for a TextView whose text equals the given text, or null; callers take
     * getParent() at once, so a missing label ends in a NullPointerException.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * In A-Z order the tracks tab rows are Alpha, Bravo, Charlie, so row 1 is Bravo, id 2. The
     * pick also leaves one row in the queue table.
     */
    @Test
    public void pickFromTracksOrRecordingsReturnsToTheDeck() {
        StoreMusicActivity store = store(1);
        click(list(store, R.id.listTracks), 1);
        assertPicked(store, 151, 2, "Bravo");
        assertEquals(1, queueSize());

        StoreMusicActivity deckTwo = store(2);
        click(list(deckTwo, R.id.listTracks), 0);
        assertPicked(deckTwo, 161, 1, "Alpha");

        StoreMusicActivity recordings = store(1);
        page(recordings, 5);
        click(list(recordings, R.id.listTracks), 0);
        // The recording has id 4.
        assertPicked(recordings, 151, 4, "My mix");
    }

    @Test
    public void albumArtistGenreAndPlaylistShowTheirSongsAndAPickReturnsToTheDeck() {
        // Columns: page, list id, detail class, detail list id, row to tap and expected title.
        // Albums in name order are Mixes, Moon, Sun, so row 1 is Moon; artists are Amy, Me, Zed,
        // so row 2 is Zed; genres are Pop, Rock, so row 1 is Rock. Each holds Alpha first.
        Object[][] screens = {
                {1, R.id.gridView_album, AlbumDetailsActivity.class, R.id.scroll, 1, "Alpha"},
                {2, R.id.listArtist, ArtistDetailsActivity.class, R.id.scrollArtist, 2, "Alpha"},
                {3, R.id.gridView_genre, GenreDetailsActivity.class, R.id.scrollGenre, 1, "Alpha"},
        };
        for (Object[] s : screens) {
            StoreMusicActivity store = store(1);
            page(store, (Integer) s[0]);
            click(list(store, (Integer) s[1]), (Integer) s[4]);
            // Takes the intent the store started for the tapped row.
            Intent request = shadowOf(store).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            Activity detail = open((Class<Activity>) s[2], request);
            AbsListView songs = list(detail, (Integer) s[3]);
            // one header row above the two songs
            assertEquals(3, songs.getCount());
            click(songs, 1);
            // The detail screen's pick reaches the store, which then finishes with it as its own
            // pick.
            returnTo(store, request, detail);
            assertPicked(store, 151, 1, (String) s[5]);
        }

        // a playlist opened from its row menu ("Details") also hands the pick to the deck
        ToolsHelper.createPlaylist(app, "Party");
        StoreMusicActivity store = store(1);
        page(store, 2);
        rowMenu(list(store, R.id.listArtist), 2, R.id.ivMenuArtist, R.id.add_playlist_all);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        page(store, 4);
        rowMenu(list(store, R.id.listPlaylist), 0, R.id.ivMenuPlaylist, R.id.detail_playlist);
        Intent request = shadowOf(store).getNextStartedActivity();
        PlaylistDetailActivity playlist = open(PlaylistDetailActivity.class, request);
        // The playlist list has no header row: Alpha is row 0 and Charlie, id 3, row 1.
        assertEquals(2, list(playlist, R.id.listTracksPlaylist).getCount());
        click(list(playlist, R.id.listTracksPlaylist), 1);
        returnTo(store, request, playlist);
        assertPicked(store, 151, 3, "Charlie");
    }

    /**
     * Play all on Zed finishes the store with Alpha, the first of Zed's two songs, and fills the
     * queue with two rows. Moon holds the same two songs, and shuffling it ends the album screen
     * with code 191 while the queue still counts two.
     */
    @Test
    public void playAllAndShuffleAll() {
        StoreMusicActivity store = store(1);
        page(store, 2);
        rowMenu(list(store, R.id.listArtist), 2, R.id.ivMenuArtist, R.id.play_all);
        assertPicked(store, 151, 1, "Alpha");
        assertEquals(2, queueSize());

        store = store(1);
        page(store, 1);
        click(list(store, R.id.gridView_album), 1);
        AlbumDetailsActivity album = open(AlbumDetailsActivity.class, shadowOf(store).getNextStartedActivity());
        album.findViewById(R.id.btnShuffleAlbum).performClick();
        assertEquals(191, shadowOf(album).getResultCode());
        assertTrue(album.isFinishing());
        assertEquals(2, queueSize());

        // shuffling an empty playlist keeps the queue
        ToolsHelper.createPlaylist(app, "Empty");
        // The playlist file path is folderMain/Playlist/ plus the name and ".lst".
        PlaylistDetailActivity empty = open(PlaylistDetailActivity.class,
                new Intent(app, PlaylistDetailActivity.class)
                        .putExtra("path_playlist", ToolsHelper.folderMain + "/Playlist/Empty.lst"));
        empty.findViewById(R.id.btnShufflePlaylist).performClick();
        assertToast(R.string.noti_found_tracks);
        assertEquals(2, queueSize());
    }

    /**
     * Page 1 is shown so that, with the pager's default offscreen limit of one, the tracks, albums
     * and artists pages all exist; after an empty load their lists are invisible until the refill
     * broadcast reloads them.
     */
    @Test
    public void tabsShowTheirListsAgainAfterAnEmptyLoad() {
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        StoreMusicActivity store = store(1);
        page(store, 1);
        int[] lists = {R.id.listTracks, R.id.gridView_album, R.id.listArtist};
        for (int id : lists) {
            assertEquals(View.INVISIBLE, list(store, id).getVisibility());
        }
        tracks();
        // This broadcast action is what makes the screens reload from the media store.
        app.sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS"));
        idle();
        for (int id : lists) {
            assertEquals(View.VISIBLE, list(store, id).getVisibility());
        }
    }

    @Test
    public void aTapWhileTheListReloadsPicksTheRowShown() {
        // the queue shows Alpha, Bravo, Charlie; Alpha is removed elsewhere and the reload has
        // not reached the screen when Bravo is tapped
        DBHelper queueTable = new DBHelper();
        // Creates and fills the queue table directly, without a store.
        queueTable.doCreateDB(app);
        queueTable.doCreateTableTracks();
        String[] titles = {"Alpha", "Bravo", "Charlie"};
        for (int i = 0; i < titles.length; i++) {
            queueTable.doInsertTracks(i + 1, titles[i], "/music/" + i + ".mp3", 0, "", "", "");
        }
        QueueTracksActivity queue = open(QueueTracksActivity.class, new Intent(app, QueueTracksActivity.class));
        // Removes the queue row with id 1, Alpha.
        queueTable.doDeleteTracks("1");
        app.sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS"));
        // Runs only the next main-looper task, so the broadcast is handled while later posted work
        // stays queued; the tap at row 1 must still return Bravo, the row on screen.
        shadowOf(Looper.getMainLooper()).runOneTask();
        click(list(queue, R.id.listTracksQueue), 1);
        assertEquals("Bravo", shadowOf(queue).getResultIntent().getStringExtra("tracks"));

        // the playlists show Party; Chill is created and Party tapped before the list reloads
        ToolsHelper.createPlaylist(app, "Party");
        StoreMusicActivity store = store(1);
        page(store, 4);
        store.findViewById(R.id.ivAddPlaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInput)).setText("Chill");
        // No idle between creating Chill and the tap, so row 0 is still the Party row shown.
        dialog.findViewById(R.id.btnCreate).performClick();
        click(list(store, R.id.listPlaylist), 0);
        assertEquals("Party", shadowOf(store).getNextStartedActivity().getStringExtra("name_playlist"));
    }

    @Test
    public void leavingTabsWhileTheyLoadDoesNotCrash() {
        List<Runnable> loads = new ArrayList<>();
        // Loads are collected instead of run, so they are still pending when their pages go away.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        StoreMusicActivity store = store(1);
        page(store, 3);
        // the tracks, albums, artists and genres tabs are gone before their loads run
        page(store, 5);
        for (Runnable load : loads) {
            load.run();
        }
        idle();
        assertEquals("My mix", title(list(store, R.id.listTracks), 0));
    }

    @Test
    public void scrollingADetailListHidesAndShowsTheHeaderGap() {
        Object[][] screens = {
                {AlbumDetailsActivity.class, R.id.header_barAlbum},
                {ArtistDetailsActivity.class, R.id.header_barArtist},
                {GenreDetailsActivity.class, R.id.header_barGenre},
        };
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<Activity> type = (Class<Activity>) s[0];
            // The detail screens are opened with no extras, since only their header bar is
            // checked.
            Activity detail = open(type, new Intent(app, type));
            View bar = detail.findViewById((Integer) s[1]);
            // Height before scrolling; a scroll of 300 must grow it and a scroll back to 0 restore
            // it, with idleFor letting the animation finish each time.
            int shown = bar.getHeight();
            ((ObservableScrollViewCallbacks) detail).onScrollChanged(300, false, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(bar.getHeight() > shown);
            ((ObservableScrollViewCallbacks) detail).onScrollChanged(0, false, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(shown, bar.getHeight());
        }
    }

    @Test
    public void queueAddRemoveClearAndPick() {
        StoreMusicActivity store = store(1);
        // The first add of Bravo succeeds; the second finds it already queued.
        rowMenu(list(store, R.id.listTracks), 1, R.id.ivMenuTracks, R.id.add_queue);
        assertToast(R.string.noti_add_tracks_queue);
        rowMenu(list(store, R.id.listTracks), 1, R.id.ivMenuTracks, R.id.add_queue);
        assertToast(R.string.noti_tracks_exist_queue);
        page(store, 2);
        // Adding all of Zed adds Alpha and Charlie, so the queue holds three rows.
        rowMenu(list(store, R.id.listArtist), 2, R.id.ivMenuArtist, R.id.add_queue_all);
        assertToast(R.string.noti_add_queue);
        assertEquals(3, queueSize());

        // The queue entry in the side menu is found by its label "Queue".
        store.findViewById(R.id.title_bar_left_menu).performClick();
        ((View) findText(store.getWindow().getDecorView(), "Queue").getParent()).performClick();
        Intent request = shadowOf(store).getNextStartedActivity();
        QueueTracksActivity queue = open(QueueTracksActivity.class, request);
        AbsListView rows = list(queue, R.id.listTracksQueue);
        // in the order it was filled: Bravo, Alpha, Charlie
        assertEquals(3, rows.getCount());
        // Row 0 is Bravo; after it is removed, row 0 is Alpha, whose pick goes back through the
        // store.
        rowMenu(rows, 0, R.id.ivMenuTracks, R.id.delete_queue);
        assertToast(R.string.noti_delete_tracks_from_queue);
        assertEquals(2, list(queue, R.id.listTracksQueue).getCount());
        click(list(queue, R.id.listTracksQueue), 0);
        returnTo(store, request, queue);
        assertPicked(store, 151, 1, "Alpha");

        // A fresh queue screen with a plain intent; confirming delete-all empties the table and
        // the total label.
        queue = open(QueueTracksActivity.class, new Intent(app, QueueTracksActivity.class));
        queue.findViewById(R.id.deleteAllQueue).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, queueSize());
        assertEquals("0 Tracks", ((TextView) queue.findViewById(R.id.tvTotalTrackQueue)).getText().toString());
    }

    @Test
    public void createPlaylistAddASongAndDeleteIt() {
        StoreMusicActivity store = store(1);
        page(store, 4);
        store.findViewById(R.id.ivAddPlaylist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCreate).performClick();
        assertToast(R.string.noti_enter_name_playlist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edtInput)).setText("Party");
        dialog.findViewById(R.id.btnCreate).performClick();
        idle();
        assertEquals(1, list(store, R.id.listPlaylist).getCount());

        page(store, 0);
        rowMenu(list(store, R.id.listTracks), 2, R.id.ivMenuTracks, R.id.add_playlist);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertToast(R.string.noti_add_tracks_to_playlist);
        String path = ToolsHelper.folderMain + "/Playlist/Party.lst";
        assertEquals("Charlie", ToolsHelper.getPlayList(app, path).get(0).name);

        page(store, 4);
        // Deleting from the row menu removes the .lst file and empties the tab.
        rowMenu(list(store, R.id.listPlaylist), 0, R.id.ivMenuPlaylist, R.id.delete_playlist);
        assertToast(R.string.noti_delete_playlist);
        assertFalse(new File(path).exists());
        assertEquals(0, list(store, R.id.listPlaylist).getCount());
    }

    @Test
    public void trackInfoRingtoneShareAndDelete() {
        StoreMusicActivity store = store(1);
        rowMenu(list(store, R.id.listTracks), 0, R.id.ivMenuTracks, R.id.info_tracks);
        TracksInforActivity info = open(TracksInforActivity.class, shadowOf(store).getNextStartedActivity());
        assertEquals(app.getString(R.string.title) + " Alpha",
                ((TextView) info.findViewById(R.id.title_info)).getText().toString());
        info.findViewById(R.id.btnOKInfo).performClick();
        assertTrue(info.isFinishing());

        // Genre 1 holds Alpha and Bravo, so a count of 2 shows Alpha is still in the media store
        // after the ringtone is set.
        rowMenu(list(store, R.id.listTracks), 0, R.id.ivMenuTracks, R.id.set_ringtone);
        assertToast(R.string.noti_setting_ringtone);
        // Alpha keeps its media row, and with it its genre
        assertEquals(2, new MediaStoreHelper().getSongListWithGenre(app, 1).size());
        // without the right to change system settings: no ringtone and no success shown
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // RINGTONE is cleared and toasts reset, so any value or toast afterwards would come from
        // the Bravo attempt made without the right.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, null);
        ShadowToast.reset();
        rowMenu(list(store, R.id.listTracks), 1, R.id.ivMenuTracks, R.id.set_ringtone);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Share starts a chooser that wraps an ACTION_SEND intent.
        rowMenu(list(store, R.id.listTracks), 0, R.id.ivMenuTracks, R.id.share_tracks);
        Intent chooser = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // deleted from the album screen: the album and the tracks tab both reload
        page(store, 1);
        // Album row 1 is Moon; its detail row 1 is Alpha, which is deleted, leaving the header and
        // Charlie. The tracks tab then keeps Bravo and Charlie.
        click(list(store, R.id.gridView_album), 1);
        AlbumDetailsActivity album = open(AlbumDetailsActivity.class, shadowOf(store).getNextStartedActivity());
        rowMenu(list(album, R.id.scroll), 1, R.id.ivMenuTracks, R.id.delete_tracks);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, list(album, R.id.scroll).getCount());
        assertEquals("Charlie", title(list(album, R.id.scroll), 1));
        page(store, 0);
        assertEquals(2, list(store, R.id.listTracks).getCount());
    }
}
