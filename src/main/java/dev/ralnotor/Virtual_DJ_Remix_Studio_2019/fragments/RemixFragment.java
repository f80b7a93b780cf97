/*
 * Lists the device's recorded audio tracks and returns a tapped track as the host activity's
 * result for one of two decks. A GetTracks task loads the tracks on first view, on
 * swipe-to-refresh and on each ACTION_UPDATE_TRACKS broadcast. It then rebuilds the adapter and
 * click listener and switches between the list and the not-found warning. A click first stores the
 * track in the local database through StoreMusicActivity.dbHelper when no row with its id exists.
 * It then fills the host's launch intent with the track's details, sets it as the result and
 * finishes the host.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.TracksAdapter;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.MediaStoreHelper;

import java.util.ArrayList;

public class RemixFragment extends Fragment {

    private LinearLayout warning;
    private View view;

    private ListView listViewTracks;
    /**
     * Replaced by each load. It starts empty, so the first onPostExecute can size it even if
     * nothing was loaded.
     */
    private ArrayList<MyTracks> tracksArrayList;
    private MediaStoreHelper mediaStoreHelper;
    private TracksAdapter tracksAdapter;

    private SwipeRefreshLayout ref;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastReceiver = new StoreMusicReciever();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
        // Registered on the activity from onCreate to onDestroy. The receiver answers the
        // track-update action with a reload.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tracks, container, false);
        ref = view.findViewById(R.id.swipeRefreshLayout);
        ref.setColorSchemeColors(getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1));
        warning = view.findViewById(R.id.warningNotFound);
        listViewTracks = view.findViewById(R.id.listTracks);
        tracksArrayList = new ArrayList<>();
        mediaStoreHelper = new MediaStoreHelper();

        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulls go through AsyncTask's serial executor, so repeated pulls queue one load
                // after another.
                new GetTracks().execute();
            }
        });
        // The first load starts as soon as the view exists, and onPreExecute shows the spinner at
        // once.
        new GetTracks().execute();

        return view;
    }

    private class GetTracks extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ref.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            tracksAdapter = new TracksAdapter(getActivity(), tracksArrayList);
            listViewTracks.setAdapter(tracksAdapter);
            listViewTracks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        MyTracks track = (MyTracks) parent.getItemAtPosition(position);
                        // Store the track in the local database if it is not there yet
                        int total = 0;
                        // The query looks up the track id passed as a string. The loop below
                        // counts the rows that match.
                        Cursor cursor = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(track.getId()));

                        if (cursor != null) {
                            cursor.moveToFirst();

                            // Walks the cursor to count rows, so an empty cursor leaves total at
                            // 0. The cursor is closed once counted.
                            while (!cursor.isAfterLast()) {
                                total++;
                                cursor.moveToNext();
                            }
                            cursor.close();
                        }

                        // Inserting only when no row matched keeps this path from adding a second
                        // row for the same id.
                        if (total == 0) {
                            StoreMusicActivity.dbHelper.doInsertTracks(track.getId(),
                                    track.getTitle(),
                                    track.getPathSong(),
                                    track.getTime(),
                                    track.getArtist(),
                                    track.getAlbum(),
                                    track.getCoverArt());
                        }

                        // The host's own launch intent is reused as the result intent, so its
                        // existing extras travel back together with the track's.
                        Intent intent = getActivity().getIntent();
                        int type = 0;

                        if (intent != null) {
                            // A missing extra gives 0, which, like every value other than 1, takes
                            // the deck-two branch.
                            type = intent.getIntExtra("type", 0);
                        }

                        // Both branches put the same track extras. They differ only in the type
                        // written back, 1 or 2, and in the result code, DJ_ONE or DJ_TWO.
                        if (type == 1) {
                            intent.putExtra("type", 1);
                            intent.putExtra("id", track.getId());
                            intent.putExtra("art_cover", track.getCoverArt());
                            intent.putExtra("tracks", track.getTitle());
                            intent.putExtra("artist", track.getArtist());
                            intent.putExtra("path", track.getPathSong());

                            getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_ONE, intent);

                        } else {

                            intent.putExtra("type", 2);
                            intent.putExtra("id", track.getId());
                            intent.putExtra("art_cover", track.getCoverArt());
                            intent.putExtra("tracks", track.getTitle());
                            intent.putExtra("artist", track.getArtist());
                            intent.putExtra("path", track.getPathSong());

                            getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_TWO, intent);
                        }

                        // Finishing delivers the result intent to the activity that started the
                        // host for a result.
                        getActivity().finish();

                    } catch (Exception e) {
                        // An exception anywhere above is only logged. When it comes before finish,
                        // the host stays open.
                        Log.e("PLAY_TRACKS", "Couldn't start editor");
                    }
                }
            });

            // An empty list shows the warning and hides the list. INVISIBLE keeps the list's
            // layout space.
            if (tracksArrayList.size() <= 0) {
                warning.setVisibility(View.VISIBLE);
                listViewTracks.setVisibility(View.INVISIBLE);
            } else {
                listViewTracks.setVisibility(View.VISIBLE);
                warning.setVisibility(View.INVISIBLE);
            }

            ref.setRefreshing(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This runs off the UI thread. tracksArrayList is replaced, not filled, and is read
            // only in onPostExecute; a click reads its track from the list's adapter. A fragment
            // left or recreated meanwhile has no activity, and loads nothing.
            Activity activity = getActivity();
            if (activity != null) {
                tracksArrayList = mediaStoreHelper.getRecordAudio(activity);
            }
            return null;
        }
    }

    /**
     * Each track-update broadcast received while registered starts a new GetTracks. A null or
     * empty action is ignored, and exceptions are printed rather than thrown out of onReceive.
     */
    public class StoreMusicReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String action = intent.getAction();

                    if (!TextUtils.isEmpty(action)) {

                        Log.d("ACTION_RECEIVER", action);

                        if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS")) {
                            new GetTracks().execute();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
