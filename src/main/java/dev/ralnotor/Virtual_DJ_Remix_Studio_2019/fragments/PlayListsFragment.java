/*
 * Lists the saved playlists with their track counts, lets the user create a new one, and passes a
 * track chosen inside a playlist back as the host activity's result. A GetPlaylist task reloads
 * the list on first view, on swipe-to-refresh, after a playlist is created and whenever the
 * ACTION_UPDATE_TRACKS broadcast arrives. Each task builds playlist entries from the playlist
 * files in the background. It then rebuilds the adapter and click listener and switches between
 * the list and the not-found warning. A row click opens PlaylistDetailActivity for a result, and
 * onActivityResult hands that result to the host and finishes it.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.PlaylistDetailActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.PlaylistAdapter;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyPlaylist;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MySong;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.util.ArrayList;
import java.util.List;

public class PlayListsFragment extends Fragment {

    private View view;

    private LinearLayout warning;
    private ListView listViewPlaylist;
    private ImageView ivAddPlaylist;

    /**
     * Playlist file names returned by the last load. The entry names are these with ".lst"
     * removed.
     */
    private List<String> arrayList;
    private List<MyPlaylist> myPlaylistArrayList;
    /**
     * After a load this holds only the songs of the last playlist read. It is used just to count
     * tracks.
     */
    private List<MySong> mySongArrayList;
    private PlaylistAdapter playlistAdapter;
    private ToolsHelper toolsHelper;

    private SwipeRefreshLayout ref;

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastReceiver = new StoreMusicReciever();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
        // The filter admits only the track-update action, which StoreMusicReciever answers with a
        // reload. The receiver stays registered on the activity from here until onDestroy.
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
        view = inflater.inflate(R.layout.fragment_playlists, container, false);
        warning = view.findViewById(R.id.warningNotFound);
        listViewPlaylist = view.findViewById(R.id.listPlaylist);
        ivAddPlaylist = view.findViewById(R.id.ivAddPlaylist);
        toolsHelper = new ToolsHelper();

        ref = view.findViewById(R.id.swipeRefreshLayout);
        ref.setColorSchemeColors(getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1));
        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetPlaylist().execute();
            }
        });

        // The add icon opens the create dialog. The list reloads only after a name is accepted.
        ivAddPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPlaylistDialog();
            }
        });

        new GetPlaylist().execute();
        return view;
    }

    private void createPlaylistDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so a back press or an outside touch does not close it. Only the create
        // and cancel buttons do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_create_playlist);

        final EditText edt = dialog.findViewById(R.id.edtInput);
        TextView btnCreate = dialog.findViewById(R.id.btnCreate);
        TextView btnCancel = dialog.findViewById(R.id.btnCancel);
        final ImageView btnDel = dialog.findViewById(R.id.btnDel);

        btnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = edt.getText().toString();

                if ((name != null) && !name.isEmpty()) {

                    try {
                        // If creating the playlist throws, the error is printed and no reload
                        // happens. The dialog is still dismissed below.
                        ToolsHelper.createPlaylist(getActivity(), name);
                        new GetPlaylist().execute();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Empty name: warn and reopen a fresh dialog
                    ToolsHelper.toast(getActivity(), getString(R.string.noti_enter_name_playlist));
                    createPlaylistDialog();
                }

                // Dismisses only this dialog. In the empty-name case, the new dialog opened above
                // stays up.
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the input but leaves the dialog open.
                edt.setText("");
            }
        });

        // A transparent window background lets the layout's own shape show instead of the default
        // dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 180: playlist details request, 181: a track was picked there
        if (requestCode == ConstantHelper.REQUEST_CODE_PLAYLIST
                && resultCode == ConstantHelper.RESULT_CODE_PLAYLIST) {

            if (data != null) {
                // No extra means deck one, and any other value means deck two. data goes back
                // unchanged as the host's result before the host finishes.
                int type = data.getIntExtra("type", 1);
                Log.d("RESULT", "PLAYLIST: " + type);

                if (type == 1) {
                    getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_ONE, data);
                } else {
                    getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_TWO, data);
                }
                getActivity().finish();
            }
        }

    }

    private class GetPlaylist extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ref.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The adapter and listener are rebuilt each run because doInBackground replaces
            // myPlaylistArrayList. Clicks read the row from the adapter shown, not from the field,
            // which a reload may already have replaced.
            playlistAdapter = new PlaylistAdapter(getActivity(), myPlaylistArrayList);
            listViewPlaylist.setAdapter(playlistAdapter);
            listViewPlaylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    MyPlaylist playlist = (MyPlaylist) adapterView.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), PlaylistDetailActivity.class);
                    // The current static deck type is sent along, with the playlist's file path,
                    // name and track count for the detail screen.
                    intent.putExtra("type", StoreMusicActivity.type);
                    intent.putExtra("path_playlist", playlist.getPath());
                    intent.putExtra("name_playlist", playlist.getName());
                    intent.putExtra("total_tracks", playlist.getTracksTotal());

                    Log.d("PLAYLIST_SEND", playlist.getName() + " - " + playlist.getPath());

                    // Launched from the fragment, so the result returns to onActivityResult here
                    // under REQUEST_CODE_PLAYLIST.
                    startActivityForResult(intent, ConstantHelper.REQUEST_CODE_PLAYLIST);
                }
            });

            // A load that found no playlist files leaves an empty list, which shows the warning in
            // place of the list.
            if (myPlaylistArrayList.size() > 0) {
                listViewPlaylist.setVisibility(View.VISIBLE);
                warning.setVisibility(View.INVISIBLE);

            } else {
                listViewPlaylist.setVisibility(View.INVISIBLE);
                warning.setVisibility(View.VISIBLE);
            }

            ref.setRefreshing(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Fresh lists on every run, so a refresh never adds onto the previous entries. The
            // playlists are collected first and only then replace the field.
            List<MyPlaylist> playlists = new ArrayList<>();
            mySongArrayList = new ArrayList<>();
            arrayList = new ArrayList<>();

            arrayList = ToolsHelper.getListPlaylist();

            // When there are no files the loop is skipped, and the field becomes an empty list.
            if (arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {

                    // Example: a file named Party.lst gives the name Party, a count of 0 and the
                    // path folderMain + "/Playlist/Party.lst". replace removes every ".lst" in the
                    // name, not just a trailing one.
                    MyPlaylist myPlaylist = new MyPlaylist(arrayList.get(i).replace(".lst", ""),
                            0, ToolsHelper.folderMain + "/Playlist/" + arrayList.get(i));

                    // Each playlist file is read in full only to count its songs. This happens
                    // once per file on the background thread.
                    mySongArrayList = ToolsHelper.getPlayList(getActivity(), myPlaylist.getPath());

                    // An empty playlist keeps the count of 0 given to the constructor.
                    if (mySongArrayList.size() > 0) {
                        myPlaylist.setTracksTotal(mySongArrayList.size());
                    }
                    playlists.add(myPlaylist);
                }

            }
            myPlaylistArrayList = playlists;

            return null;
        }
    }

    /**
     * Reloads the playlists on each track-update broadcast while registered. A null or empty
     * action is ignored, and any exception while handling is printed rather than thrown out of
     * onReceive.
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
                            new GetPlaylist().execute();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
