/*
 * Shows the device's artists in a swipe-to-refresh list and lets the user open one to pick tracks.
 * A receiver that lives as long as the fragment listens for four update or sort actions, stores
 * the action in actionUpdate and starts a GetArtists task. Creating the view and swiping run the
 * same task with the stored action. GetArtists loads artists through MediaStoreHelper off the main
 * thread, then rebuilds the adapter and toggles the empty warning. A pick returned from an
 * artist's details screen is passed on to the host activity, which then finishes.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.ArtistDetailsActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.ArtistsAdapter;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyArtist;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.MediaStoreHelper;

import java.util.ArrayList;

public class ArtistsFragment extends Fragment
{

	/**
	 * Holds the last action received and selects the query in doInBackground. It is kept across
	 * refreshes, so a swipe repeats the current sort. Its default picks getArtistList.
	 */
	private String actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS";

	private MediaStoreHelper mediaStoreHelper;
	private SwipeRefreshLayout ref;
	private ListView listViewArtist;
	private ArtistsAdapter artistsAdapter;
	/**
	 * Each GetArtists run replaces this reference with a new list.
	 */
	private ArrayList<MyArtist> artistArrayList;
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

		// These four actions match the branches in StoreMusicReciever and doInBackground. An
		// action missing from any of the three places is never delivered or has no effect.
		filterReceiver.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");

		filterReceiver.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG");

		filterReceiver.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM");

		filterReceiver.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA");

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
		view = inflater.inflate(R.layout.fragment_artists, container, false);

		warning = view.findViewById(R.id.warningNotFound);

		listViewArtist = view.findViewById(R.id.listArtist);

		// Starts empty so onPostExecute has a list to show even if doInBackground returns early.
		artistArrayList = new ArrayList<>();

		mediaStoreHelper = new MediaStoreHelper();

		ref = view.findViewById(R.id.swipeRefreshLayout);

		ref.setColorSchemeColors(getResources().getColor(R.color.colorBlack1), getResources().getColor(R.color.colorBlack1), getResources().getColor(R.color.colorBlack1));

		ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A swipe reloads with the stored actionUpdate, so the chosen order is kept.
				new GetArtists().execute();
			}
		});

		// The initial load uses the default action, which runs the unsorted artist query.
		new GetArtists().execute();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwarding needs the artist request code, the artist result code and non-null data
		// together. A missing "type" extra counts as 1, which maps to RESULT_CODE_DJ_ONE; any
		// other value, for example 2, maps to RESULT_CODE_DJ_TWO. The returned intent is passed on
		// whole.
		super.onActivityResult(requestCode, resultCode, data);

		// 200: artist details request, 201: tracks picked there
		if (requestCode == ConstantHelper.REQUEST_CODE_ARTIST)
		{
			if (resultCode == ConstantHelper.RESULT_CODE_ARTIST)
			{
				if (data != null)
				{
					int type = data.getIntExtra("type", 1);
					Log.d("RESULT", "ARTIST: "+type);
					if (type == 1)
					{
						getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_ONE, data);
					}
					else
					{
						getActivity().setResult(ConstantHelper.RESULT_CODE_DJ_TWO, data);
					}
					// Finishing the host hands the result just set back to the screen that started
					// it.
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Empty or unknown actions are ignored. The four strings differ, so one broadcast matches at
	 * most one check. Exceptions are printed rather than thrown out of onReceive.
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
							new GetArtists().execute();
						}

						if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG"))
						{
							actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG";
							new GetArtists().execute();
						}

						if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM"))
						{
							actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM";
							new GetArtists().execute();
						}

						if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA"))
						{
							actionUpdate = "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA";
							new GetArtists().execute();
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
	 * The pre and post steps run on the main thread around the background query and drive the
	 * spinner. Every trigger creates a new task that writes the shared artistArrayList field.
	 */
	private class GetArtists extends AsyncTask<Void, Void, Void>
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

			// A fresh adapter is built because doInBackground swapped in a new list object.
			artistsAdapter = new ArtistsAdapter(getActivity(), artistArrayList);
			listViewArtist.setAdapter(artistsAdapter);

			listViewArtist.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
				{
					Intent intentArtistDetails = new Intent(getActivity(), ArtistDetailsActivity.class);

					// StoreMusicActivity.type is read when the row is clicked.
					intentArtistDetails.putExtra("type",StoreMusicActivity.type);
					// The artist is read from the list's own adapter, not from artistArrayList, which
					// a reload may already have replaced.
					MyArtist artist = (MyArtist) adapterView.getItemAtPosition(position);
					intentArtistDetails.putExtra("id_artist", artist.getId());
					intentArtistDetails.putExtra("name_artist", artist.getArtist());

					Log.d("ARTIST_SEND", artist.getId() + " - " + artist.getArtist());

					// Because the fragment starts the activity, the result returns to this
					// fragment under REQUEST_CODE_ARTIST.
					startActivityForResult(intentArtistDetails, ConstantHelper.REQUEST_CODE_ARTIST);
				}
			});

			// An empty list shows the warning and hides the list; a non-empty one restores them.
			if (artistArrayList.size() <= 0)
			{
				warning.setVisibility(View.VISIBLE);
				listViewArtist.setVisibility(View.INVISIBLE);
			} else {
				listViewArtist.setVisibility(View.VISIBLE);
				warning.setVisibility(View.INVISIBLE);
			}

			// The spinner stops only after the adapter and visibility are updated.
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
			// At most one branch runs; if none matches, the old list stays.
			if (actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS"))
			{
				artistArrayList = mediaStoreHelper.getArtistList(activity);
			}

			else if (actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_ZA"))
			{
				artistArrayList = mediaStoreHelper.getArtistListSortByZA(activity);
			}

			else if (actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_ALBUM"))
			{
				artistArrayList = mediaStoreHelper.getArtistListSortByNumberAlbum(activity);
			}

			else if (actionUpdate.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS_SORT_NUMBER_SONG"))
			{
				artistArrayList = mediaStoreHelper.getArtistListSortByNumberSong(activity);
			}
			return null;
		}
	}
}
