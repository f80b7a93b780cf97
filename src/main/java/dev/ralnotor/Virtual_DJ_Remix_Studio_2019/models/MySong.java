/*
 * Gson fills these public fields from JSON, each bound by its SerializedName to the exact key
 * named there, so renaming a field keeps the JSON key it reads.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models;

import com.google.gson.annotations.SerializedName;

public class MySong {

    @SerializedName("id")
    public long id;

    @SerializedName("album")
    public String album;

    @SerializedName("name")
    public String name;

    @SerializedName("time")
    public long time;

    @SerializedName("duration")
    public String duration;

    @SerializedName("album_id")
    public long album_id;

    @SerializedName("artist_id")
    public long artist_id;

    /**
     * This key is camel-case "pathSong", unlike the snake-case id keys, and must match the JSON
     * exactly.
     */
    @SerializedName("pathSong")
    public String pathSong;

    @SerializedName("coverArt")
    public String coverArt;


    @SerializedName("artist")
    public String artist;
}
