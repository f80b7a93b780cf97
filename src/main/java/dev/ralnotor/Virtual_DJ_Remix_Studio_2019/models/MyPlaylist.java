/*
 * Holds a playlist's name, track count and path as plain mutable fields, set together by the
 * constructor or one at a time by setters; nothing here checks the count against any list.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models;

public class MyPlaylist {
    private String name;
    private int tracksTotal;
    private String path;

    public MyPlaylist(String name, int tracksTotal, String path) {
        this.name = name;
        this.tracksTotal = tracksTotal;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTracksTotal() {
        return tracksTotal;
    }

    public void setTracksTotal(int tracksTotal) {
        this.tracksTotal = tracksTotal;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
