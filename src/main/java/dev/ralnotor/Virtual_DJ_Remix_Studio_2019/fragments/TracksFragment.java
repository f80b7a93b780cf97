/*
 * Lists the device's music tracks through MediaStoreHelper and lets the user pick one to hand back
 * to the activity that opened this screen. onCreate registers a receiver for eight update and sort
 * actions. Each received action is stored in actionUpdate and starts a GetTracks task;
 * onCreateView and the swipe-to-refresh gesture also start one. GetTracks runs the query that
 * matches actionUpdate off the main thread, then builds a new adapter, switches between the list
 * and the warning, and stops the loading indicators. A click stores the track in the activity's
 * database if its id is not there yet, then sets a result chosen by the intent's "type" extra and
 * finishes the activity.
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

import com.victor.loading.rotate.RotateLoading;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.TracksAdapter;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.MediaStoreHelper;

import java.util.ArrayList;

public class TracksFragment extends Fragment{

    /**
     * Root of the layout inflated in onCreateView; the other view fields are looked up from it.
     */
    private View view;
    private MediaStoreHelper mediaStoreHelper;
    private TracksAdapter tracksAdapter;
    private RotateLoading rotateLoading;
    private ListView listViewTracks;
    private LinearLayout warning;
    private SwipeRefreshLayout ref;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Last action received, shared by the receiver and GetTracks. It starts as the unsorted
     * action, so loads made before any broadcast use getSongList.
     */
    private String actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS";
    /**
     * Each load replaces this list instead of changing it, so onPostExecute shows whichever list
     * the most recent doInBackground assigned.
     */
    private ArrayList<MyTracks> tracksArrayList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastReceiver = new StoreMusicReciever();
        IntentFilter intentFilter = new IntentFilter();
        // These eight strings must match the comparisons in onReceive and doInBackground; a new
        // sort action has to be added in all three places.
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ALBUM");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DURATION");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_FILE");
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DATE_ADD");

        // Registered on the activity in onCreate and unregistered in onDestroy, so broadcasts are
        // still delivered while only the view is destroyed. The same receiver instance must reach
        // unregisterReceiver.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is only created in onCreate, so this test only guards a destroy that
        // happens without it.
        if(broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each creation of the view gets a fresh empty list and helper and starts one load. The
        // swipe listener starts later loads, each with a new GetTracks, because an AsyncTask
        // instance can execute only once.
        view = inflater.inflate(R.layout.fragment_tracks, container, false);
        rotateLoading = view.findViewById(R.id.rotateloading);
        ref = view.findViewById(R.id.swipeRefreshLayout);
        // The same color is passed three times, so the refresh spinner never changes color.
        ref.setColorSchemeColors(getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1));
        warning = view.findViewById(R.id.warningNotFound);
        listViewTracks = view.findViewById(R.id.listTracks);
        // Starting with an empty list lets onPostExecute call size() even when doInBackground
        // returns early without loading anything.
        tracksArrayList = new ArrayList<>();
        mediaStoreHelper = new MediaStoreHelper();

        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetTracks().execute();
            }
        });
        new GetTracks().execute();
        return view;
    }

    /**
     * Inner, non-static class, so it can write the fragment's actionUpdate and start GetTracks.
     * The action strings are all different, so at most one block runs; an unknown action does
     * nothing. The string is stored before the task starts, so that task, and any later swipe
     * refresh, query in the new order. Exceptions are printed and not rethrown.
     */
    public class StoreMusicReciever extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                try{
                    String action = intent.getAction();
                    if(!TextUtils.isEmpty(action)){
                        Log.d("ACTION_RECEIVER", action);
                        if(action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS")){
                            actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS";
                            new GetTracks().execute();
                        }
                        if(action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ALBUM")){
                            actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ALBUM";
                            new GetTracks().execute();
                        }
                        if(action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST")){
                            actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST";
                            new GetTracks().execute();
                        }
                        if(action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DURATION")){
                            actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DURATION";
                            new GetTracks().execute();
                        }
                        if(action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR")){
                            actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR";
                            new GetTracks().execute();
                        }
                        if(action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA")){
                            actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA";
                            new GetTracks().execute();
                        }
                        if(action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DATE_ADD")){
                            actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DATE_ADD";
                            new GetTracks().execute();
                        }
                        if(action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_FILE")){
                            actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_FILE";
                            new GetTracks().execute();
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * A broadcast and a swipe can start overlapping tasks, and each one applies its own result
     * when it finishes.
     */
    private class GetTracks extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both the swipe spinner and the rotating loader stay visible until onPostExecute
            // stops them.
            ref.setRefreshing(true);
            rotateLoading.setVisibility(View.VISIBLE);
            rotateLoading.start();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Picks the MediaStore query from the last received action, so a swipe refresh repeats
            // the current sort order. If nothing matches, the previous list is kept, as it is when
            // the fragment was left or recreated meanwhile and has no activity any more.
            Activity activity = getActivity();
            if(activity == null)
                return null;
            if(actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS"))
                tracksArrayList = mediaStoreHelper.getSongList(activity);
            else if(actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA"))
                tracksArrayList = mediaStoreHelper.getSongListSortByZA(activity);
            else if(actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR"))
                tracksArrayList = mediaStoreHelper.getSongListSortByYear(activity);
            else if(actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DURATION"))
                tracksArrayList = mediaStoreHelper.getSongListSortByDuration(activity);
            else if(actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST"))
                tracksArrayList = mediaStoreHelper.getSongListSortByArtist(activity);
            else if(actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ALBUM"))
                tracksArrayList = mediaStoreHelper.getSongListSortByAlbum(activity);
            else if(actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_DATE_ADD"))
                tracksArrayList = mediaStoreHelper.getSongListSortByDate(activity);
            else if(actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_FILE"))
                tracksArrayList = mediaStoreHelper.getSongListSortByFile(activity);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter is built from the list field as it is at this moment, rather than
            // refreshing the previous adapter.
            tracksAdapter = new TracksAdapter(getActivity(), tracksArrayList);
            listViewTracks.setAdapter(tracksAdapter);
            // The listener reads the track from the list's adapter when the item is clicked, so the
            // position indexes the list shown, even while a newer load has replaced the field.
            listViewTracks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try{
                        MyTracks track = (MyTracks) adapterView.getItemAtPosition(position);
                        // Counts the rows the database returns for this track id. For example, if
                        // one row comes back for id 42, count is 1 and the insert is skipped, so
                        // picking the same track twice does not store it twice.
                        int count = 0;
                        Cursor cursor = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(track.getId()));
                        // A null cursor leaves count at 0, so the track is inserted.
                        if (cursor != null){
                            cursor.moveToFirst();
                            while(!cursor.isAfterLast()){
                                count++;
                                cursor.moveToNext();
                            }
                            cursor.close();
                        }
                        if(count == 0)
                            StoreMusicActivity.dbHelper.doInsertTracks(track.getId(),
                                    track.getTitle(),
                                    track.getPathSong(),
                                    track.getTime(),
                                    track.getArtist(),
                                    track.getAlbum(),
                                    track.getCoverArt());

                        // Return the selected track from this activity
                        Intent intent = getActivity().getIntent();
                        // The default is 1 when the "type" extra is missing. Any other value, such
                        // as 2, selects RESULT_CODE_DJ_TWO below.
                        int type = 1;
                        if (intent != null)
                            type = intent.getIntExtra("type", 1);
                        // The track's fields are written onto the activity's own starting intent,
                        // which is then passed back as the result data.
                        intent.putExtra("type", type);
                        intent.putExtra("id", track.getId());
                        intent.putExtra("art_cover", track.getCoverArt());
                        intent.putExtra("tracks", track.getTitle());
                        intent.putExtra("artist", track.getArtist());
                        intent.putExtra("path", track.getPathSong());
                        if (type == 1) {
                            getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_ONE,intent);
                            Log.e("ONE_FRAGMENT","Go Back Dj One Fragment");
                        } else {
                            getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_TWO,intent);
                        }
                        // Finishing the activity delivers the result to the caller after setResult
                        // has chosen the result code.
                        getActivity().finish();
                    }catch (Exception e) {
                        // Any exception during the click is only logged: the activity stays open
                        // and no result is set.
                        Log.e("PLAY_TRACKS", "Couldn't start editor");
                    }
                }
            });
            // With no tracks, the not-found warning is shown and the list is hidden, and the
            // other way round once tracks are found again.
            if(tracksArrayList.size() <= 0){
                warning.setVisibility(View.VISIBLE);
                listViewTracks.setVisibility(View.INVISIBLE);
            } else {
                listViewTracks.setVisibility(View.VISIBLE);
                warning.setVisibility(View.INVISIBLE);
            }
            // The indicators are stopped after every load, whether or not tracks were found.
            ref.setRefreshing(false);
            rotateLoading.stop();
            rotateLoading.setVisibility(View.INVISIBLE);
        }
    }
}
