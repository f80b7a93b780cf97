package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models;

/**
 * One audio track. MediaStoreHelper fills every field through the full constructor; the queue
 * screens build it from their own table with the no-arg constructor and the setters, so name,
 * size, duration text and the album and artist ids stay unset there. time is the length in ms and
 * duration the same length as text, e.g. "3:05".
 */
public class MyTracks {
    private long id;
    private String title;
    private String pathSong;
    private long time;
    private String artist;
    private String album;
    private String coverArt;
    private long album_id;
    private long artist_id;
    private String duration;
    private long size;
    private String name;

    public MyTracks() {
    }

    public MyTracks(long id, String title, String pathSong, long time, String artist, String album,
                    String coverArt, long album_id, long artist_id, String duration, long size,
                    String name) {
        this.id = id;
        this.title = title;
        this.pathSong = pathSong;
        this.time = time;
        this.artist = artist;
        this.album = album;
        this.coverArt = coverArt;
        this.album_id = album_id;
        this.artist_id = artist_id;
        this.duration = duration;
        this.size = size;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPathSong() {
        return pathSong;
    }

    public void setPathSong(String pathSong) {
        this.pathSong = pathSong;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getCoverArt() {
        return coverArt;
    }

    public void setCoverArt(String coverArt) {
        this.coverArt = coverArt;
    }

    public long getAlbum_id() {
        return album_id;
    }

    public long getArtist_id() {
        return artist_id;
    }

    public String getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getName() {
        return name;
    }
}
