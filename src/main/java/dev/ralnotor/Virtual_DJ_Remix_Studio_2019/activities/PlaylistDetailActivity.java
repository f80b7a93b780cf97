/*
 * Lists the songs of one playlist and hands a chosen song back to the activity that started it.
 * onCreate applies the saved language, reads the playlist name, path and track count from the
 * launching intent, and starts GetTracks. GetTracks loads the songs off the main thread and binds
 * them to the list, and each swipe-to-refresh runs it again. A row click or the shuffle button
 * copies a song's details onto the launching intent, sets it as the result with
 * RESULT_CODE_PLAYLIST and finishes. Before finishing, a click adds the picked song to the tracks
 * table if it is absent, while shuffle replaces all stored tracks.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.SongsAdapter;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MySong;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PlaylistDetailActivity extends RootActivity {
    private ListView listView;
    private String namePlaylist, path;
    /**
     * Track count shown as "N Tracks", taken from the "total_tracks" extra and not from the loaded
     * list, so it can differ from what GetTracks finds.
     */
    private int total;
    private ToolsHelper toolsHelper = new ToolsHelper();
    /**
     * Starts empty, so a shuffle pressed before loading finishes only shows the toast. Each
     * GetTracks run replaces the whole list.
     */
    public List<MySong> mySongArrayList;
    private ImageView btBackPlaylist, btnShuffle;
    private SongsAdapter songsAdapter;
    /**
     * Static, so every instance shares one helper, and each onCreate replaces it with a new one.
     */
    public static DBHelper dbHelper;
    /**
     * Holds the "type" extra from the latest click or shuffle. It is reset to 1 when the extra is
     * absent and is copied back into the result.
     */
    public static int type = 1;
    private SwipeRefreshLayout ref;
    private Locale myLocale;

    /**
     * Reads the "Language" entry of the "dj_world" preferences, defaulting to "en". It makes that
     * language both the JVM default locale and the locale of the base context's resources.
     */
    public void loadLocale() {

        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("dj_world", Activity.MODE_PRIVATE);
        String language = prefs.getString(langPref, "en");
        myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with strings for the chosen
        // language.
        loadLocale();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.playlist_details);

        dbHelper = new DBHelper();
        dbHelper.doCreateDB(this);

        // Tao bang Tracks
        dbHelper.doCreateTableTracks();

        ref = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        ref.setColorSchemeColors(getResources().getColor(R.color.colorBlack1), getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1));
        btBackPlaylist = (ImageView) findViewById(R.id.btBackPlaylist);
        btnShuffle = (ImageView) findViewById(R.id.btnShufflePlaylist);

        Intent intent = getIntent();
        if (intent != null) {
            namePlaylist = intent.getStringExtra("name_playlist");
            path = intent.getStringExtra("path_playlist");
            // A missing extra gives 0, so the header then reads "0 Tracks". A missing name or path
            // leaves that field null, and the path is later passed as-is to getPlayList.
            total = intent.getIntExtra("total_tracks", 0);
            Log.d("PLAYLIST_RECEIVER", namePlaylist + " - " + path);
        }

        CustomFontTextView tvTitlePlaylist = (CustomFontTextView) findViewById(R.id.tvTitlePlaylist);
        tvTitlePlaylist.setText(namePlaylist);
        CustomFontTextView tvTotalPlaylist = (CustomFontTextView) findViewById(R.id.tvTotalTrackPlaylist);
        tvTotalPlaylist.setText(total + " Tracks");

        listView = (ListView) findViewById(R.id.listTracksPlaylist);
        mySongArrayList = new ArrayList<MySong>();
        btBackPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With songs to put in their place, deletes all stored tracks, then inserts the
                // songs in shuffled order. The first shuffled song is the one returned for
                // playback.
                if (mySongArrayList != null && mySongArrayList.size() > 0) {
                    dbHelper.doDeleteAllTracks();
                    Collections.shuffle(mySongArrayList);
                    for (int j = 0; j < mySongArrayList.size(); j++) {
                        // The inserts go through StoreMusicActivity's static helper, while the
                        // delete above used this activity's helper.
                        StoreMusicActivity.dbHelper.doInsertTracks(mySongArrayList.get(j).id, mySongArrayList.get(j).name,
                                mySongArrayList.get(j).pathSong, mySongArrayList.get(j).time, mySongArrayList.get(j).artist,
                                mySongArrayList.get(j).album, mySongArrayList.get(j).coverArt);
                    }

                    playTracksAll(mySongArrayList.get(0), PlaylistDetailActivity.this);

                } else {
                    ToolsHelper.toast(PlaylistDetailActivity.this, getString(R.string.noti_found_tracks));
                }
            }
        });

        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each swipe starts a new task, and the list field is replaced when that task
                // finishes.
                new GetTracks().execute();
            }
        });

        new GetTracks().execute();

    }

    /**
     * Returns a song without touching the tracks table. It copies type (default 1, also stored in
     * the static field), cover, id, name, artist and path onto the launching intent, sets the
     * RESULT_CODE_PLAYLIST result and finishes. Any exception is caught and only logged.
     */
    private void playTracksAll(MySong music, Activity activity) {
        try {
            Intent intent = activity.getIntent();
            type = 1;
            if (intent != null) {
                type = intent.getIntExtra("type", 1);
            }
            intent.putExtra("type", type);
            intent.putExtra("art_cover", music.coverArt);
            intent.putExtra("id", music.id);
            intent.putExtra("tracks", music.name);
            intent.putExtra("artist", music.artist);
            intent.putExtra("path", music.pathSong);
            activity.setResult(ConstantHelper.RESULT_CODE_PLAYLIST, intent);
            activity.finish();
        } catch (Exception e) {
            Log.e("PLAY_TRACKS", "Couldn't start editor");
        }
    }

    /**
     * Loads the playlist at path in the background and rebinds the list. The refresh indicator is
     * on from onPreExecute until the end of onPostExecute.
     */
    private class GetTracks extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ref.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each load builds a new adapter over the list just loaded and sets the click listener
            // again.
            songsAdapter = new SongsAdapter(PlaylistDetailActivity.this, mySongArrayList);
            listView.setAdapter(songsAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = getIntent();
                    type = 1;
                    if (intent != null) {
                        type = intent.getIntExtra("type", 1);
                    }

                    // This list has no offset, so the position indexes the adapter's songs
                    // directly. They are read from the adapter, since a refresh may have replaced
                    // the field.
                    MySong music = (MySong) parent.getItemAtPosition(position);
                    intent.putExtra("type", type);
                    intent.putExtra("art_cover", music.coverArt);
                    intent.putExtra("id", music.id);
                    intent.putExtra("tracks", music.name);
                    intent.putExtra("artist", music.artist);
                    intent.putExtra("path", music.pathSong);

                    setResult(ConstantHelper.RESULT_CODE_PLAYLIST, intent);
                    // Walks the cursor to count the rows stored with this song's id, and inserts
                    // the song only when there are none, so picking it again adds no duplicate.
                    // This local total hides the field of the same name.
                    int total = 0;
                    Cursor cursorTrack = dbHelper.queryTracksId(String.valueOf(music.id));
                    if (cursorTrack != null) {
                        cursorTrack.moveToFirst();
                        while (!cursorTrack.isAfterLast()) {
                            total++;
                            cursorTrack.moveToNext();
                        }
                        cursorTrack.close();
                    }
                    if (total == 0) {
                        dbHelper.doInsertTracks(music.id, music.name, music.pathSong, music.time,
                                music.artist, music.album, music.coverArt);
                    }
                    finish();
                }
            });

            // The toast appears only for a non-null empty list; a null list skips it.
            if (mySongArrayList != null && mySongArrayList.size() <= 0) {
                ToolsHelper.toast(PlaylistDetailActivity.this, getString(R.string.noti_found_tracks));
            }
            ref.setRefreshing(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Replaces the field from the background thread, and onPostExecute then reads it on
            // the main thread.
            mySongArrayList = ToolsHelper.getPlayList(PlaylistDetailActivity.this, path);
            return null;
        }
    }
}
