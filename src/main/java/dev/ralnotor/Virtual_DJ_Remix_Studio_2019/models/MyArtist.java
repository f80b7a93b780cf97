/*
 * Immutable record of one artist: the constructor sets every field, and the getters return them
 * unchanged, with no setters.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models;

/**
 * One artist with its album and track counts, as MediaStoreHelper reads it.
 */
public class MyArtist {
    private long id;
    private String artist;
    private int num_albums;
    private int num_tracks;

    /**
     * Both counts are stored as given, with no check that they are non-negative or consistent with
     * each other.
     */
    public MyArtist(long id, String artist, int num_albums, int num_tracks) {
        this.id = id;
        this.artist = artist;
        this.num_albums = num_albums;
        this.num_tracks = num_tracks;
    }

    public long getId() {
        return id;
    }

    public String getArtist() {
        return artist;
    }

    public int getNum_albums() {
        return num_albums;
    }

    public int getNum_tracks() {
        return num_tracks;
    }
}
