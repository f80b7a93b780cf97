package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MySong;

/**
 * Static helpers: the app folder, toasts, time text and the playlists. A playlist is the file
 * folderMain/Playlist/<name>.lst holding a JSON array of MySong, written and read through
 * FileOperations.
 */
public class ToolsHelper {
    // The app's folder on external storage, made on first use. Recordings are saved here.
    public static String folderMain = createFolderMain();

    private static String createFolderMain() {
        File folder = new File(Environment.getExternalStorageDirectory(), "DJ_Remix_Studio");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats ms as "m:ss", or "h:mm:ss" from one hour on. For example 185000 gives "3:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = (milliseconds % 3600000) / 60000;
        long seconds = (milliseconds % 60000) / 1000;
        String secondsText = seconds < 10 ? "0" + seconds : "" + seconds;
        if (hours > 0) {
            String minutesText = minutes < 10 ? "0" + minutes : "" + minutes;
            return hours + ":" + minutesText + ":" + secondsText;
        }
        return minutes + ":" + secondsText;
    }

    /**
     * Writes an empty playlist <name>.lst, making the Playlist folder when missing. An existing
     * playlist of that name is kept as it is.
     */
    public static void createPlaylist(Context context, String name) {
        File folder = new File(folderMain + "/Playlist");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name + ".lst");
        if (!file.exists()) {
            new FileOperations().write(file.getAbsolutePath(), new Gson().toJson(new ArrayList<MySong>()));
        }
    }

    /**
     * The file names (with ".lst") of the playlists, in name order. Empty when there are none.
     */
    public static ArrayList<String> getListPlaylist() {
        ArrayList<String> list = new ArrayList<>();
        File[] files = new File(folderMain + "/Playlist").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".lst")) {
                    list.add(file.getName());
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * The songs of the playlist file at path, in file order. Empty when the file is missing,
     * empty or unreadable.
     */
    public static ArrayList<MySong> getPlayList(Context context, String path) {
        String json = new FileOperations().read(path);
        ArrayList<MySong> songs = null;
        if (json != null) {
            try {
                songs = new Gson().fromJson(json, new TypeToken<ArrayList<MySong>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (songs == null) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    /**
     * Appends the song to the playlist <name>.lst (name without ".lst").
     */
    public static void addToPlaylist(Context context, MySong song, String name) {
        String path = folderMain + "/Playlist/" + name + ".lst";
        ArrayList<MySong> songs = getPlayList(context, path);
        songs.add(song);
        new FileOperations().write(path, new Gson().toJson(songs));
    }

    public static boolean deletePlaylist(String path) {
        return new File(path).delete();
    }
}
