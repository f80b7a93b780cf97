/*
 * Checks DBHelper's tracks table under Robolectric: three rows go in, two of them sharing track id
 * 7, then they are read in full and by id, and deleted by id and in full.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private DBHelper dbHelper;

    @Before
    public void setUp() {
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(RuntimeEnvironment.getApplication());
        dbHelper.doCreateTableTracks();
    }

    @Test
    public void queueInsertFindDeleteOneAndAll() {
        dbHelper.doInsertTracks(7, "Seven", "/music/7.mp3", 1000, "Artist", "Album", "content://art/7");
        dbHelper.doInsertTracks(3, "Three", "/music/3.mp3", 2000, "Artist", "Album", "content://art/3");
        // A second row with id 7 is kept, not replaced; the count of 3 and the delete count of 2
        // below depend on it.
        dbHelper.doInsertTracks(7, "Seven again", "/music/7.mp3", 1000, "Artist", "Album", "content://art/7");

        Cursor all = dbHelper.queryTracksAll();
        assertEquals(3, all.getCount());
        // in the order the rows were added
        all.moveToFirst();
        // Column 1 holds the id given first to doInsertTracks, and column 7 holds its last
        // argument.
        assertEquals(7, all.getLong(1));
        all.moveToNext();
        assertEquals(3, all.getLong(1));
        assertEquals("content://art/3", all.getString(7));
        all.close();

        Cursor seven = dbHelper.queryTracksId("7");
        assertEquals(2, seven.getCount());
        seven.close();

        assertEquals(2, dbHelper.doDeleteTracks("7"));
        // Only the id 3 row is left, so deleting all reports 1.
        assertEquals(1, dbHelper.doDeleteAllTracks());
        Cursor none = dbHelper.queryTracksAll();
        assertEquals(0, none.getCount());
        none.close();
    }
}
