/*
 * Tests playlist files and formatting helpers on the Robolectric application. A playlist is
 * created, filled with two songs, read back and deleted; repeated FileOperations reads are checked
 * for leaked descriptors; and the duration and size formats are checked.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MySong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolsHelperTest {

    /**
     * Builds a song whose path and time follow from its id and name; id 7 gets time 7000.
     */
    private static MySong song(long id, String name) {
        MySong song = new MySong();
        song.id = id;
        song.name = name;
        song.pathSong = "/music/" + name + ".mp3";
        song.time = 1000 * id;
        return song;
    }

    @Test
    public void playlistCreateListFillReadDelete() {
        Context context = RuntimeEnvironment.getApplication();
        // createPlaylist and addToPlaylist take the bare name, while getPlayList and
        // deletePlaylist take this full path.
        String path = ToolsHelper.folderMain + "/Playlist/Party.lst";

        ToolsHelper.createPlaylist(context, "Party");
        assertTrue(ToolsHelper.getListPlaylist().contains("Party.lst"));
        assertEquals(0, ToolsHelper.getPlayList(context, path).size());

        ToolsHelper.addToPlaylist(context, song(7, "Seven"), "Party");
        ToolsHelper.addToPlaylist(context, song(3, "Three"), "Party");
        ArrayList<MySong> songs = ToolsHelper.getPlayList(context, path);
        assertEquals(2, songs.size());
        // Songs read back in the order they were added.
        assertEquals(7, songs.get(0).id);
        assertEquals("Three", songs.get(1).name);
        assertEquals("/music/Three.mp3", songs.get(1).pathSong);

        assertTrue(ToolsHelper.deletePlaylist(path));
        assertFalse(ToolsHelper.getListPlaylist().contains("Party.lst"));
    }

    @Test
    public void readingAFileClosesIt() throws Exception {
        // On Linux each entry here is one descriptor open in this process.
        File openFiles = new File("/proc/self/fd");
        File file = File.createTempFile("playlist", ".lst");
        new FileOperations().write(file.getPath(), "[]");
        int before = openFiles.list().length;
        for (int i = 0; i < 20; i++) {
            // read ends each line with \n, and getFileFromStorage ends it with \r\n.
            assertEquals("[]\n", new FileOperations().read(file.getPath()));
            assertEquals("[]\r\n", new FileOperations().getFileFromStorage(file.getPath()));
        }
        // Forty reads that each leaked a descriptor would add about 40 entries; the margin of 5
        // allows for descriptors opened elsewhere.
        assertTrue(openFiles.list().length < before + 5);
    }

    @Test
    public void formatsDurationAndFileSize() {
        assertEquals("0:00", ToolsHelper.milliSecondsToTimer(0));
        // 185000 ms is 3 minutes 5 seconds, and 3725000 ms is 1 hour 2 minutes 5 seconds; only the
        // second shows hours.
        assertEquals("3:05", ToolsHelper.milliSecondsToTimer(185000));
        assertEquals("1:02:05", ToolsHelper.milliSecondsToTimer(3725000));
        assertEquals("512 B", Utilities.getFileSize(512));
        // 1572864 bytes is 1.5 times 1048576.
        assertEquals("1.5 MB", Utilities.getFileSize(1572864));
    }
}
