/*
 * Immutable record of one genre: the constructor fixes id, name and tracksTotal, and the getters
 * return them.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models;

/**
 * One genre with its track count, as MediaStoreHelper reads it.
 */
public class MyGenres {
    private long id;
    private String name;
    private int tracksTotal;

    /**
     * Nothing here checks name for null or tracksTotal for a negative value.
     */
    public MyGenres(long id, String name, int tracksTotal) {
        this.id = id;
        this.name = name;
        this.tracksTotal = tracksTotal;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getTracksTotal() {
        return tracksTotal;
    }
}
