/*
 * Shows the stored track queue in a list and hands a chosen track back to the screen that opened
 * it. Each reload runs GetTracks. It turns the spinner on, reads every row through the database
 * helper off the UI thread into a new list, then rebuilds the adapter, count label and click
 * handler on the UI thread. Reloads start on create, on pull-to-refresh, after a successful
 * delete-all, and when the update-tracks broadcast arrives through a receiver registered in
 * onCreate and removed in onDestroy. A tap or the shuffle button puts the track's fields on the
 * launching intent, returns it with the queue result code and finishes.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.TracksQueueAdapter;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class QueueTracksActivity extends RootActivity {
    private ListView listView;
    private TracksQueueAdapter tracksAdapter;
    private CustomFontTextView totalTracks;
    /**
     * Each GetTracks run replaces this list whole in its background step. It is null until the
     * first run finishes, which the shuffle handler checks for.
     */
    private ArrayList<MyTracks> arrayList;
    private ImageView back;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Opened and given its tracks table in onCreate before the first reload, since GetTracks and
     * delete-all both go through it.
     */
    private DBHelper dbHelper;
    private SwipeRefreshLayout ref;
    private ImageView shuffle;
    private ImageView deleteAllQueue;
    private Locale myLocale;

    /**
     * Reads the saved language code from the private dj_world preferences, defaulting to en, makes
     * it the default Locale and pushes it into the base context's resources. onCreate calls it
     * before setContentView so the layout inflates with that language's strings.
     */
    public void loadLocale() {
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("dj_world", Activity.MODE_PRIVATE);
        String language = prefs.getString(langPref, "en");
        myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLocale();
        setContentView(R.layout.queue_tracks);
        // The receiver listens for the same update-tracks action that the store screen's A-Z sort
        // sends, so that sort also reloads this list.
        broadcastReceiver = new QueueTrackReciever();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
        registerReceiver(broadcastReceiver, intentFilter);

        // db build tracks
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(this);
        dbHelper.doCreateTableTracks();

        ref = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        ref.setColorSchemeColors(getResources().getColor(R.color.colorBlack1), getResources().getColor(R.color.colorBlack1), getResources().getColor(R.color.colorBlack1));
        listView = (ListView) findViewById(R.id.listTracksQueue);
        totalTracks = (CustomFontTextView) findViewById(R.id.tvTotalTrackQueue);
        back = (ImageView) findViewById(R.id.btBackQueue);
        shuffle = (ImageView) findViewById(R.id.btnShuffleQueue);
        deleteAllQueue = (ImageView) findViewById(R.id.deleteAllQueue);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks uniformly from 0 to size minus one; with 5 tracks, nextInt(5) gives 0 to
                // 4, always a valid index. An empty or not yet loaded list shows the no-tracks
                // toast instead.
                if (arrayList != null && arrayList.size() > 0) {
                    int index = new Random().nextInt(arrayList.size());
                    playTracksAll(arrayList.get(index), QueueTracksActivity.this);
                } else {
                    ToolsHelper.toast(QueueTracksActivity.this, getString(R.string.noti_found_tracks));
                }
            }
        });
        deleteAllQueue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(QueueTracksActivity.this);
                alertDialogBuilder.setMessage(getString(R.string.noti_delete_queue));
                alertDialogBuilder.setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                alertDialogBuilder.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The list reloads only when the delete does not return -1; on -1
                                // the old rows stay on screen.
                                if (dbHelper.doDeleteAllTracks() != -1) {
                                    new GetTracks().execute();
                                }
                            }
                        });
                alertDialogBuilder.create().show();
            }
        });

        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Start GetTracks data
                new GetTracks().execute();
            }
        });

        // First load. Until it finishes the list is empty and shuffle only shows the toast.
        new GetTracks().execute();

    }

    /**
     * Puts the track's cover, id, title, artist and path, plus the caller's type, on the intent
     * that started this screen. Type stays 1 when none was given. The intent goes back with the
     * queue result code before finishing. Any exception is logged, and the screen stays open if it
     * comes before finish.
     */
    private void playTracksAll(MyTracks music, Activity activity) {
        try {
            Intent resultIntent = activity.getIntent();
            int type = 1;
            if (resultIntent != null) {
                type = resultIntent.getIntExtra("type", 1);
            }
            resultIntent.putExtra("type", type);
            resultIntent.putExtra("art_cover", music.getCoverArt());
            resultIntent.putExtra("id", music.getId());
            resultIntent.putExtra("tracks", music.getTitle());
            resultIntent.putExtra("artist", music.getArtist());
            resultIntent.putExtra("path", music.getPathSong());
            activity.setResult(ConstantHelper.RESULT_CODE_QUEUE, resultIntent);
            activity.finish();
        } catch (Exception ex) {
            Log.e("PLAY_TRACKS", "Couldn't start editor");
        }


    }


    //Get task Tracks
    private class GetTracks extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before doInBackground, so the spinner shows during the query even
         * when the reload did not come from a swipe.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //set the refreshing icon active before start
            ref.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // This runs on the UI thread. The click listener reads the row from the adapter shown,
            // so a reload still running does not change what a position maps to.
            tracksAdapter = new TracksQueueAdapter(QueueTracksActivity.this, arrayList);
            listView.setAdapter(tracksAdapter);
            // The handler is set again on each reload and sends back the same fields as
            // playTracksAll, read from the tapped row.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                    Intent resultIntent = getIntent();
                    int type = 1;
                    if (resultIntent != null) {
                        type = resultIntent.getIntExtra("type", 1);
                    }
                    MyTracks music = (MyTracks) adapterView.getItemAtPosition(position);
                    resultIntent.putExtra("type", type);
                    resultIntent.putExtra("art_cover", music.getCoverArt());
                    resultIntent.putExtra("id", music.getId());
                    resultIntent.putExtra("tracks", music.getTitle());
                    resultIntent.putExtra("artist", music.getArtist());
                    resultIntent.putExtra("path", music.getPathSong());
                    setResult(ConstantHelper.RESULT_CODE_QUEUE, resultIntent);
                    finish();

                }
            });
            // The label shows the raw size, so 3 rows give "3 Tracks". An empty result also shows
            // the no-tracks toast.
            if (arrayList != null) {
                totalTracks.setText(arrayList.size() + " Tracks");
                if (arrayList.size() <= 0) {
                    ToolsHelper.toast(QueueTracksActivity.this, getString(R.string.noti_found_tracks));
                }
            }
            // Stopping the spinner here ends both swipe refreshes and reloads started in code.
            ref.setRefreshing(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Cursor cursor = dbHelper.queryTracksAll();
            // A new list is filled on every run and only then replaces the field, so the field
            // never holds a half-filled list. onPostExecute then builds a fresh adapter from it
            // instead of updating the old one.
            ArrayList<MyTracks> list = new ArrayList<>();
            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MyTracks tracks = new MyTracks();
                    // Column 0 is skipped. Columns 1 to 7 are read in order as id, title, path,
                    // time, artist, album and cover, so the query's column order must match.
                    tracks.setId(cursor.getLong(1));
                    tracks.setTitle(cursor.getString(2));
                    tracks.setPathSong(cursor.getString(3));
                    tracks.setTime(cursor.getLong(4));
                    tracks.setArtist(cursor.getString(5));
                    tracks.setAlbum(cursor.getString(6));
                    tracks.setCoverArt(cursor.getString(7));
                    Log.d("DATABASE", cursor.getLong(1) + " - " + cursor.getString(2) + " - " + cursor.getString(3) + " - " + cursor.getLong(4) + " - " + cursor.getString(5) + " - " + cursor.getString(6) + " - " + cursor.getString(7));
                    list.add(tracks);
                    cursor.moveToNext();
                }
                // Closed only after every row is copied. A null cursor leaves the new list empty,
                // and it still replaces the field.
                cursor.close();
            }
            arrayList = list;
            return null;
        }
    }


    // action Receiver Track
    public class QueueTrackReciever extends BroadcastReceiver {
        /**
         * Starts a fresh GetTracks only for the update-tracks action. Null intents, empty actions
         * and other actions are ignored, and any exception is printed, not thrown.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null) {
                    final String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        Log.d("ACTION_RECEIVER", action);
                        if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS")) {
                            new GetTracks().execute();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so broadcasts no longer start reloads on a
        // destroyed screen.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }


}
