/*
 * Immutable holder for one album: the constructor sets all five fields once and the getters only
 * read them back. There are no setters and no checks, so a null name or an empty albumImg reaches
 * callers unchanged.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models;

/**
 * One album as MediaStoreHelper reads it. albumImg is the album art URI as a string.
 */
public class MyAlbum {
    private long id;
    private String albumName;
    private String artistName;
    private int nr_of_songs;
    private String albumImg;

    /**
     * Values are stored as passed; nr_of_songs is not checked against zero or against any track
     * list.
     */
    public MyAlbum(long id, String albumName, String artistName, int nr_of_songs, String albumImg) {
        this.id = id;
        this.albumName = albumName;
        this.artistName = artistName;
        this.nr_of_songs = nr_of_songs;
        this.albumImg = albumImg;
    }

    public long getId() {
        return id;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public int getNr_of_songs() {
        return nr_of_songs;
    }

    public String getAlbumImg() {
        return albumImg;
    }
}
