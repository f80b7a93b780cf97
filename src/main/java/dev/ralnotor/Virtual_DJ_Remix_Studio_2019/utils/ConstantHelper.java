/*
 * Central table of int codes and string action names shared across the app, so that senders and
 * receivers agree on the same values. The int codes come as request/result pairs per screen, plus
 * side numbers and playback states. The strings are action names prefixed with the app package.
 * They cover two numbered sides (ONE/TWO), notification controls, track sort orders and
 * single-song controls.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils;

public class ConstantHelper {

    //Playlist
    public static final int REQUEST_CODE_QUEUE = 170;
    /**
     * Each result code is its request code plus one (170/171, 180/181 and so on), which keeps
     * every pair apart from the others in blocks of ten.
     */
    public static final int RESULT_CODE_QUEUE = 171;

    public static final int REQUEST_CODE_PLAYLIST = 180;
    public static final int RESULT_CODE_PLAYLIST = 181;

    //Album
    public static final int REQUEST_CODE_ALBUM = 190;
    public static final int RESULT_CODE_ALBUM = 191;

    //Artist
    public static final int REQUEST_CODE_ARTIST = 200;
    public static final int RESULT_CODE_ARTIST = 201;

    //Genres
    public static final int REQUEST_CODE_GENRES = 210;
    public static final int RESULT_CODE_GENRES = 211;

    //Setting
    public static final int REQUEST_CODE_SETTING = 220;
    public static final int RESULT_CODE_SETTING = 221;
    /**
     * 222 adds a second result value to the 220 block, beyond the usual +1 result.
     */
    public static final int RESULT_CODE_SETTING_BACK = 222;

    //Start
    public static final int REQUEST_CODE_START = 230;
    /**
     * Although it is listed under Start, 223 continues the setting block (220-223), and the start
     * request 230 has no paired result constant here.
     */
    public static final int RESULT_CODE_STORE_BACK = 223;

    /**
     * The theme pair sits at 1002/1003, well apart from the 150-230 range, so it cannot clash with
     * the per-screen codes.
     */
    public static final int REQUEST_CODE_THEME = 1002;
    public static final int RESULT_CODE_THEME = 1003;

    /**
     * Each action string is namespaced with the app package, so it cannot collide with actions
     * defined by other apps or by the platform.
     */
    public static final String ACTION_PLAY_ONE = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PLAY_ONE";
    public static final String ACTION_PAUSE_ONE = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PAUSE_ONE";
    public static final String ACTION_STOP_ONE = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_STOP_ONE";
    public static final String ACTION_COMPLETE_MUSIC = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_COMPLETE_MUSIC";

    //VirtualDJ Fragment One
    public static final int REQUEST_CODE_DJ_ONE = 150;
    public static final int RESULT_CODE_DJ_ONE = 151;
    /**
     * FRAGMENT_ONE and FRAGMENT_TWO are small ids (1 and 2) that tell the two sides apart and are
     * separate from the request codes.
     */
    public static final int FRAGMENT_ONE = 1;

    /**
     * This holds the same text as ACTION_UPDATE_TRACKS, so the two constants are interchangeable:
     * an intent filter on either one matches an intent built with the other.
     */
    public static final String ACTION_UPDATE_PLAYLIST = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS";

    public static final String ACTION_PLAY_TWO = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PLAY_TWO";
    public static final String ACTION_PAUSE_TWO = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PAUSE_TWO";
    public static final String ACTION_STOP_TWO = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_STOP_TWO";

    //VirtualDJ Fragment Two
    public static final int REQUEST_CODE_DJ_TWO = 160;
    public static final int RESULT_CODE_DJ_TWO = 161;
    public static final int FRAGMENT_TWO = 2;

    public static final String ACTION_UPDATE_TRACKS = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS";

    public static final String ACTION_NEXT_ONE = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_NEXT_ONE";
    public static final String ACTION_NEXT_TWO = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_NEXT_TWO";

    public static final String ACTION_RESUME_ONE = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_RESUME_ONE";

    public static final String ACTION_CLOSE_NOTI = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_CLOSE_NOTI";
    public static final String ACTION_NEXT_NOTI = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_NEXT_NOTI";
    public static final String ACTION_RESUME_TWO = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_RESUME_TWO";

    // Track sorting
    public static final String ACTION_UPDATE_TRACKS_SORT_FILE = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_FILE";
    public static final String ACTION_UPDATE_TRACKS_SORT_ZA = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA";
    public static final String ACTION_UPDATE_TRACKS_SORT_ARTIST = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST";
    public static final String ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG";
    public static final String ACTION_UPDATE_TRACKS_SORT_ALBUM = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ALBUM";
    public static final String ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM";
    public static final String ACTION_UPDATE_TRACKS_SORT_DATE_ADD = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DATE_ADD";
    public static final String ACTION_UPDATE_TRACKS_SORT_YEAR = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR";
    public static final String ACTION_UPDATE_TRACKS_SORT_DURATION = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DURATION";

    /**
     * Unlike the action names above, these song controls carry no ONE/TWO suffix.
     */
    public static final String PLAY_SONG = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PLAY_SONG";

    public static final String NEXT_SONG = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.NEXT_SONG";

    public static final String PREVIOUS_SONG = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PREVIOUS_SONG";

    public static final String PAUSE_SONG = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG";

    public static final String RESUME_SONG = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.RESUME_SONG";

    // Playback states
    public static final int PAUSED = 20;
    public static final int PLAYING = 21;
    public static final int STOP = 22;
}
