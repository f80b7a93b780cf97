/*
 * Shows the device's music genres in a grid and passes a track chosen under a genre back as the
 * host activity's result. onCreateView builds the views and starts a GetGenres task, and a
 * swipe-to-refresh starts another. Each task loads the genre list in the background. It then
 * rebuilds the adapter and click listener and switches between the grid and the not-found warning.
 * A grid click opens GenreDetailsActivity for a result, and onActivityResult forwards that result
 * to the host and finishes it.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.GenreDetailsActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.GenresAdapter;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyGenres;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.MediaStoreHelper;

import java.util.ArrayList;

public class GenresFragment extends Fragment {

    private ArrayList<MyGenres> genresArrayList;
    private MediaStoreHelper mediaStoreHelper;
    private LinearLayout warning;
    private SwipeRefreshLayout ref;

    private GridView listViewGenres;
    private GenresAdapter genresAdapter;

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_genres, container, false);
        warning = view.findViewById(R.id.warningNotFound);
        listViewGenres = view.findViewById(R.id.gridView_genre);
        // Starts empty, so the first onPostExecute has a list to size even when no activity was
        // attached while loading.
        genresArrayList = new ArrayList<>();
        mediaStoreHelper = new MediaStoreHelper();

        ref = view.findViewById(R.id.swipeRefreshLayout);
        // All three spinner colours are the same, so the refresh indicator does not cycle through
        // colours.
        ref.setColorSchemeColors(getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1),
                getResources().getColor(R.color.colorBlack1));
        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // execute runs tasks one after another on AsyncTask's serial executor, so a pull
                // during a running load queues a second load behind the first.
                new GetGenres().execute();
            }
        });

        // The first load starts as soon as the view exists, and onPreExecute shows the spinner at
        // once.
        new GetGenres().execute();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 210: genre details request, 211: a track was picked there
        if (requestCode == ConstantHelper.REQUEST_CODE_GENRES
                && resultCode == ConstantHelper.RESULT_CODE_GENRES) {

            if (data != null) {
                // A missing extra counts as deck one, and any value other than 1 picks deck two.
                // The intent that comes back is passed on unchanged as the host's result.
                int type = data.getIntExtra("type", 1);
                Log.d("RESULT", "GENRES: " + type);

                if (type == 1) {
                    getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_ONE, data);
                } else {
                    getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_TWO, data);
                }
                // Finishing the host ends the picker and delivers the chosen track's intent to the
                // activity that started it for a result.
                getActivity().finish();

            }
        }
    }

    private class GetGenres extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before loading, so the spinner is visible for the whole load.
            ref.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The adapter and listener are rebuilt on each run because doInBackground replaces the
            // list object. The listener reads the genre from the grid's adapter, so a reload that
            // has already replaced the field does not change what a position maps to.
            genresAdapter = new GenresAdapter(getActivity(), genresArrayList);
            listViewGenres.setAdapter(genresAdapter);
            listViewGenres.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    MyGenres genre = (MyGenres) adapterView.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), GenreDetailsActivity.class);
                    // StoreMusicActivity.type is read when the item is clicked, not when the grid
                    // was built.
                    intent.putExtra("type", StoreMusicActivity.type);
                    intent.putExtra("id_genre", genre.getId());
                    intent.putExtra("name_genre", genre.getName());

                    Log.d("GENRES_SEND", genre.getId() + " - " + genre.getName());

                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult under REQUEST_CODE_GENRES.
                    startActivityForResult(intent, ConstantHelper.REQUEST_CODE_GENRES);
                }
            });

            // An empty list shows the warning and hides the grid. INVISIBLE keeps the grid's
            // layout space.
            if (genresArrayList.size() <= 0) {
                warning.setVisibility(View.VISIBLE);
                listViewGenres.setVisibility(View.INVISIBLE);
            } else {
                listViewGenres.setVisibility(View.VISIBLE);
                warning.setVisibility(View.INVISIBLE);
            }

            // Stops the spinner started in onPreExecute, in both the empty and the filled case.
            ref.setRefreshing(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This runs off the UI thread. The field is read in onPostExecute only after this
            // returns. A fragment left or recreated meanwhile has no activity, and loads nothing.
            Activity activity = getActivity();
            if (activity != null) {
                genresArrayList = mediaStoreHelper.getGenresList(activity);
            }
            return null;
        }
    }
}
