/*
 * Shows the tracks of one genre in a scrolling list and hands a chosen track back to the activity
 * that started it. createScrollable reads the genre id and name from the launching intent, fills
 * the list, and sets up the row click and the shuffle button. Both of these copy a track's details
 * onto the launching intent, set it as the result with RESULT_CODE_GENRES and finish. Before that,
 * a row click stores the one track if the tracks table has no row with its id, while shuffle
 * replaces every stored track with the genre's tracks in random order. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, and it reloads the list when told that
 * tracks changed.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.nineoldandroids.view.ViewHelper;
import com.victor.loading.rotate.RotateLoading;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.util.Collections;

public class GenreDetailsActivity extends GenreBaseActivity<ObservableListView> implements ObservableScrollViewCallbacks {

    private BroadcastReceiver broadcastReceiver;
    private ObservableListView listView;
    /**
     * Genre id from the "id_genre" extra. It stays 0 when there is no intent or the extra is
     * missing, and the receiver reuses it to reload the same genre.
     */
    private long id = 0;
    private DBHelper dbHelper;
    private RotateLoading rotateLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver reacts only to this one action. It stays registered until onDestroy, which
        // unregisters it only if it was created.
        broadcastReceiver = new StoreMusicReciever();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
        registerReceiver(broadcastReceiver, intentFilter);

        rotateLoading = (RotateLoading) findViewById(R.id.rotateloading);
        // Opens the database and makes sure the tracks table exists before any row click or
        // shuffle queries or writes it.
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(this);
        dbHelper.doCreateTableTracks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected ObservableListView createScrollable() {

        Intent intent = getIntent();
        if (intent != null){
            id = intent.getLongExtra("id_genre", 0);
            nameGenre = intent.getStringExtra("name_genre");
            Log.d("GENRES_RECEIVER", id + " - " + nameGenre);
        }

        listView = (ObservableListView) findViewById(R.id.scrollGenre);
        listView.setScrollViewCallbacks(this);
        setDummyDataWithHeaderGenre(listView, mFlexibleSpaceImageHeight, id);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Extras are written onto this activity's own launching intent, which then becomes
                // the result. The incoming "type" is copied back and defaults to 1 when absent.
                Intent intent = getIntent();
                int type = 1;
                if (intent != null) {
                    type = intent.getIntExtra("type", 1);
                }
                // List positions are one ahead of items, so the row at position 3 maps to
                // items.get(2).
                MyTracks music = items.get(position-1);
                intent.putExtra("type", type);
                intent.putExtra("art_cover", music.getCoverArt());
                intent.putExtra("id", music.getId());
                intent.putExtra("tracks", music.getTitle());
                intent.putExtra("artist", music.getArtist());
                intent.putExtra("path", music.getPathSong());

                setResult(ConstantHelper.RESULT_CODE_GENRES, intent);
                // Counts the rows already stored under this track id by walking the cursor. The
                // track is inserted only when the count is 0, so picking the same track again adds
                // no duplicate row.
                int total = 0;
                Cursor cursorTrack = dbHelper.queryTracksId(String.valueOf(music.getId()));
                if (cursorTrack != null) {
                    cursorTrack.moveToFirst();
                    while (!cursorTrack.isAfterLast()) {
                        total++;
                        cursorTrack.moveToNext();
                    }
                    cursorTrack.close();
                }
                if (total == 0) {
                    dbHelper.doInsertTracks(music.getId(), music.getTitle(),
                            music.getPathSong(), music.getTime(), music.getArtist(), music.getAlbum(), music.getCoverArt());
                }
                finish();

            }
        });

        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every stored track is deleted only when there are tracks to put in their place.
                // Shuffling an empty genre leaves the table as it is and only shows a toast.
                if (items != null && items.size() > 0) {
                    // The delete goes through this activity's helper, while the inserts below go
                    // through StoreMusicActivity's static helper.
                    dbHelper.doDeleteAllTracks();
                    Collections.shuffle(items);
                    for (int j = 0; j < items.size(); j++) {
                        StoreMusicActivity.dbHelper.doInsertTracks(items.get(j).getId(), items.get(j).getTitle(),
                                items.get(j).getPathSong(), items.get(j).getTime(), items.get(j).getArtist(),
                                items.get(j).getAlbum(), items.get(j).getCoverArt());
                    }
                    // The first track after shuffling is the one returned for playback, and it is
                    // also the first row inserted above.
                    playTracksAll(items.get(0), GenreDetailsActivity.this);

                } else {
                    ToolsHelper.toast(GenreDetailsActivity.this, getString(R.string.noti_found_tracks));
                }
            }
        });

        return listView;
    }

    /**
     * Gives the same result as a row click but skips the tracks-table check. It copies type
     * (default 1), cover, id, title, artist and path onto the launching intent, sets the
     * RESULT_CODE_GENRES result and finishes. Any exception is caught and only logged.
     */
    private void playTracksAll(MyTracks music, Activity activity) {
        try {
            Intent intent = activity.getIntent();
            int type = 1;
            if (intent != null) {
                type = intent.getIntExtra("type", 1);
            }
            intent.putExtra("type", type);
            intent.putExtra("art_cover", music.getCoverArt());
            intent.putExtra("id", music.getId());
            intent.putExtra("tracks", music.getTitle());
            intent.putExtra("artist", music.getArtist());
            intent.putExtra("path", music.getPathSong());
            activity.setResult(ConstantHelper.RESULT_CODE_GENRES, intent);
            activity.finish();
        } catch (Exception e) {
            Log.e("PLAY_TRACKS", "Couldn't start editor");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.genre_details;
    }

    @Override
    protected void updateViews(int scrollY, boolean animated) {
        super.updateViews(scrollY, animated);
        // Keep the list background aligned with the header.
        ViewHelper.setTranslationY(mListBackgroundView, ViewHelper.getTranslationY(mHeader));
    }

    /**
     * Reloads the list for the stored genre id when ACTION_UPDATE_TRACKS arrives. Empty or other
     * actions are ignored.
     */
    public class StoreMusicReciever extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        Log.d("ACTION_RECEIVER", action);
                        if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS")) {
                            // The spinner is started and stopped around a reload that runs
                            // synchronously inside onReceive. If the reload throws, the catch
                            // stops and hides the spinner again.
                            rotateLoading.setVisibility(View.VISIBLE);
                            rotateLoading.start();
                            setDummyDataGenre(listView, id);
                            rotateLoading.stop();
                            rotateLoading.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    rotateLoading.stop();
                    rotateLoading.setVisibility(View.INVISIBLE);
                    e.printStackTrace();
                }
            }
        }
    }
}
