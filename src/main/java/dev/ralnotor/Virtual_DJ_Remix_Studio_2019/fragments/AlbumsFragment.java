/*
 * Shows the device's albums in a swipe-to-refresh grid and lets the user open one to pick tracks.
 * A receiver that lives as long as the fragment listens for five update or sort actions, records
 * the action in actionUpdate and starts a GetAlbums task. Creating the view and swiping also start
 * that task, using whatever action is currently stored. GetAlbums runs the matching
 * MediaStoreHelper query off the main thread, then rebuilds the grid's adapter and switches
 * between the grid and the empty warning. A picked album opens its details screen for a result,
 * and a returned pick is passed up to the hosting activity, which then finishes.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.GridView;
import android.widget.LinearLayout;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.AlbumDetailsActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.AlbumsAdapter;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyAlbum;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.MediaStoreHelper;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment
{

	/**
	 * Holds the last update or sort action received, and GetAlbums reads it to choose its query.
	 * It is kept across refreshes, so a swipe repeats the last chosen sort order. Its starting
	 * value selects the unsorted getAlbumsList query.
	 */
	private String actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS";

	private MediaStoreHelper mediaStoreHelper;
	private SwipeRefreshLayout ref;
	private GridView listViewAlbums;
	private AlbumsAdapter albumsAdapter;
	/**
	 * Each GetAlbums run replaces this reference with a new list instead of changing the old one.
	 */
	private ArrayList<MyAlbum> albumArrayList;
	private View view;
	private LinearLayout warning;
	private BroadcastReceiver broadcastReceiver;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy ties the receiver to the fragment's
		// lifetime rather than to its view's.
		broadcastReceiver = new StoreMusicReciever();

		IntentFilter filterReceiver = new IntentFilter();

		// These five actions match the five branches in StoreMusicReciever and doInBackground. A
		// new action must be added in all three places, or it is either never delivered or
		// silently ignored.
		filterReceiver.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");

		filterReceiver.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST");

		filterReceiver.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR");

		filterReceiver.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA");

		filterReceiver.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG");

		getActivity().registerReceiver(broadcastReceiver, filterReceiver);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (broadcastReceiver != null)
		{
			getActivity().unregisterReceiver(broadcastReceiver);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_albums, container, false);

		warning = view.findViewById(R.id.warningNotFound);

		listViewAlbums = view.findViewById(R.id.gridView_album);

		// Starts empty so that onPostExecute always has a list to show, even when doInBackground
		// returns early without loading.
		albumArrayList = new ArrayList<>();

		mediaStoreHelper = new MediaStoreHelper();

		ref = view.findViewById(R.id.swipeRefreshLayout);

		ref.setColorSchemeColors(getResources().getColor(R.color.colorBlack1), getResources().getColor(R.color.colorBlack1), getResources().getColor(R.color.colorBlack1));

		ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A swipe reloads with the stored actionUpdate, so the current sort order survives
				// a manual refresh.
				new GetAlbums().execute();
			}
		});

		// The first load starts as soon as the view exists; with actionUpdate still at its
		// default, it runs the unsorted album query.
		new GetAlbums().execute();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwarding happens only when the request code, the result code and a non-null intent all
		// match. The "type" extra defaults to 1 when absent. Type 1 maps to RESULT_CODE_DJ_ONE,
		// and any other value, for example 2, maps to RESULT_CODE_DJ_TWO. The whole intent is
		// handed on unchanged as the host's result.
		super.onActivityResult(requestCode, resultCode, data);

		// 190: album details request, 191: tracks picked there
		if (requestCode == ConstantHelper.REQUEST_CODE_ALBUM)
		{
			if (resultCode == ConstantHelper.RESULT_CODE_ALBUM)
			{
				if (data != null)
				{
					int type = data.getIntExtra("type", 1);
					Log.d("RESULT", "ALBUM: "+type);
					if (type == 1)
					{
						getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_ONE, data);
					}
					else
					{
						getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_TWO, data);
					}
					// Finishing the host delivers the result just set to whichever screen started
					// it.
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * An empty or unknown action does nothing. Since the five action strings all differ, at most
	 * one of the independent checks can match per broadcast. Any exception thrown here is caught
	 * and printed rather than thrown out of onReceive.
	 */
	public class StoreMusicReciever extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				try
				{
					String action = intent.getAction();

					if (!TextUtils.isEmpty(action))
					{
						Log.d("ACTION_RECEIVER", action);

						if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS"))
						{
							actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS";
							new GetAlbums().execute();
						}

						if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST"))
						{
							actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST";
							new GetAlbums().execute();
						}

						if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG"))
						{
							actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG";
							new GetAlbums().execute();
						}

						if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR"))
						{
							actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR";
							new GetAlbums().execute();
						}

						if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA"))
						{
							actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA";
							new GetAlbums().execute();
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and bracket the background load with
	 * the refresh spinner. A new task is created for every trigger, and each one writes the shared
	 * albumArrayList field.
	 */
	private class GetAlbums extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			ref.setRefreshing(true);
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			super.onPostExecute(aVoid);

			// A fresh adapter is needed on each run because doInBackground replaced the list
			// reference rather than filling the old list.
			albumsAdapter = new AlbumsAdapter(getActivity(), albumArrayList);

			listViewAlbums.setAdapter(albumsAdapter);

			listViewAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					Intent intentAlbumDetails = new Intent(getActivity(), AlbumDetailsActivity.class);

					// StoreMusicActivity.type is read at click time, not when the listener was
					// attached.
					intentAlbumDetails.putExtra("type",StoreMusicActivity.type);
					// The album is read from the grid's own adapter, not from albumArrayList, which a
					// reload may already have replaced.
					MyAlbum album = (MyAlbum) adapterView.getItemAtPosition(position);
					intentAlbumDetails.putExtra("id_album", album.getId());
					intentAlbumDetails.putExtra("name_album", album.getAlbumName());
					intentAlbumDetails.putExtra("art_album", album.getAlbumImg());

					Log.d("ALBUM_SEND", album.getId() + " - " + album.getAlbumImg());

					// The activity is started from the fragment, so its result comes back to this
					// fragment's onActivityResult under REQUEST_CODE_ALBUM.
					startActivityForResult(intentAlbumDetails, ConstantHelper.REQUEST_CODE_ALBUM);
				}
			});

			// An empty result shows the warning and hides the grid; a non-empty one shows the grid
			// again.
			if (albumArrayList.size() <= 0)
			{
				warning.setVisibility(View.VISIBLE);
				listViewAlbums.setVisibility(View.INVISIBLE);
			} else {
				listViewAlbums.setVisibility(View.VISIBLE);
				warning.setVisibility(View.INVISIBLE);
			}

			// The spinner is stopped last, after the adapter and visibility are set, for both the
			// empty and the loaded case.
			ref.setRefreshing(false);
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			// Change array data. A fragment left or recreated meanwhile has no activity any more,
			// and keeps the old list.
			Activity activity = getActivity();
			if (activity == null)
			{
				return null;
			}
			// At most one branch runs. An actionUpdate that matches none of them leaves the
			// previous list in place.
			if (actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS"))
			{
				albumArrayList = mediaStoreHelper.getAlbumsList(activity);
			}

			else if (actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA"))
			{
				albumArrayList = mediaStoreHelper.getAlbumsListSortByZA(activity);
			}

			else if (actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_YEAR"))
			{
				albumArrayList = mediaStoreHelper.getAlbumsListSortByYear(activity);
			}

			else if (actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ARTIST"))
			{
				albumArrayList = mediaStoreHelper.getAlbumsListSortByArtist(activity);
			}

			else if (actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG"))
			{
				albumArrayList = mediaStoreHelper.getAlbumsListSortByNumberSong(activity);
			}
			return null;
		}
	}
}
