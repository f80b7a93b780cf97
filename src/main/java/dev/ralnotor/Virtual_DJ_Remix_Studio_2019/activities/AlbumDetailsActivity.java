/*
 * Shows the tracks of one album in a scrolling list with a flexible header and hands the chosen
 * track back to the activity that started it. createScrollable reads the album id, name and art
 * from the launching intent, fills the list, and wires a tap handler and a shuffle button. Both
 * handlers write the track details into that same intent, set it as the result with the album
 * result code, and finish. A broadcast receiver registered in onCreate reloads the list for the
 * stored album id whenever a track-update broadcast arrives, and onDestroy unregisters it.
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

public class AlbumDetailsActivity extends AlbumBaseActivity<ObservableListView> implements
		ObservableScrollViewCallbacks{

	private ObservableListView listView;
	private BroadcastReceiver broadcastReceiver;
	private DBHelper dbHelper;
	private RotateLoading rotateLoading;
	/**
	 * Album id read from the "id_album" extra. It stays 0 when there is no intent, and the
	 * receiver reuses it to reload the same album.
	 */
	private long id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver reacts only to the track-update action; onDestroy unregisters it to pair
		// with this registration.
		broadcastReceiver = new StoreMusicReciever();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
		registerReceiver(broadcastReceiver, intentFilter);


		rotateLoading = (RotateLoading) findViewById(R.id.rotateloading);

		// Opens the database and makes sure the tracks table exists before the click handlers
		// query it or insert into it.
		dbHelper = new DBHelper();
		dbHelper.doCreateDB(this);
		dbHelper.doCreateTableTracks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	protected ObservableListView createScrollable() {

		final Intent intent = getIntent();
		if(intent != null) {
			id = intent.getLongExtra("id_album", 0);
			art = intent.getStringExtra("art_album");
			nameAlbum = intent.getStringExtra("name_album");
			Log.d("ALBUM_RECEIVER", id + " - " + nameAlbum + " -" + art);
		}
		listView = (ObservableListView) findViewById(R.id.scroll);
		listView.setScrollViewCallbacks(this);
		// Fills items and the list for this album id, leaving room for a header of the
		// flexible-space height.
		setDummyDataWithHeader(listView, mFlexibleSpaceImageHeight, id);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Type falls back to 1 when the intent has no "type" extra. Row 0 is the header,
				// so tapping row 3 reads items index 2.
				int type = 1;
				if(intent != null) {
					type = intent.getIntExtra("type", 1);
				}
				// position 0 is the list header
				MyTracks music = items.get(position-1);
				// The extras go into the launching intent itself, and that intent is returned as
				// the result, so the caller receives the selected track.
				intent.putExtra("type", type);
				intent.putExtra("art_cover", music.getCoverArt());
				intent.putExtra("id", music.getId());
				intent.putExtra("tracks", music.getTitle());
				intent.putExtra("artist", music.getArtist());
				intent.putExtra("path", music.getPathSong());
				setResult(ConstantHelper.RESULT_CODE_ALBUM, intent);

				// Counts the stored rows with this track id by walking the cursor. A null cursor
				// leaves the count at 0, so the track is then inserted.
				Cursor cursor = AlbumDetailsActivity.this.dbHelper.queryTracksId(String.valueOf(music.getId()));
				int count = 0;
				if (cursor != null) {
					for (cursor.moveToFirst();!cursor.isAfterLast(); cursor.moveToNext()) {
						count++;
					}
					cursor.close();
				}

				// store the track only if it is not saved yet
				if(count == 0) {
					AlbumDetailsActivity.this.dbHelper.doInsertTracks(music.getId(),
							music.getTitle(),
							music.getPathSong(),
							music.getTime(),
							music.getArtist(),
							music.getAlbum(),
							music.getCoverArt());
				}
				// Finishing after setResult delivers the chosen track to the caller.
				AlbumDetailsActivity.this.finish();
			}
		});


		btnShuffle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored list is cleared only when there are tracks to put in its place.
				if (items!= null && items.size() >0) {
					// Empties this helper's stored tracks, then shuffles items in place, which
					// also changes the order the list holds.
					AlbumDetailsActivity.this.dbHelper.doDeleteAllTracks();
					Collections.shuffle(items);

					for(int i = 0; i < items.size(); i++) {
						// Writes the shuffled order back through StoreMusicActivity's static
						// helper, not through this activity's own.
						StoreMusicActivity.dbHelper.doInsertTracks(items.get(i).getId(),
								items.get(i).getTitle(),
								items.get(i).getPathSong(),
								items.get(i).getTime(),
								items.get(i).getArtist(),
								items.get(i).getAlbum(),
								items.get(i).getCoverArt());
					}
					// The first shuffled track is returned for playback. For example, if [A,B,C]
					// becomes [C,A,B], C is returned.
					playTracksAll(items.get(0),AlbumDetailsActivity.this);

				} else {
					ToolsHelper.toast(AlbumDetailsActivity.this, getString(R.string.noti_found_tracks));
				}
			}
		});

		return listView;
	}

	/**
	 * Builds the same result as a tap: it copies the cover, id, title, artist, path and "type"
	 * (default 1) into act's launching intent, sets the album result code and finishes act. Any
	 * exception is only logged, which leaves act open.
	 */
	private void playTracksAll(MyTracks music, Activity act) {
		try {
			Intent intent = act.getIntent();
			int type = 1;
			if(intent != null) {
				type = intent.getIntExtra("type", 1);
			}
			intent.putExtra("type", type);
			intent.putExtra("art_cover", music.getCoverArt());
			intent.putExtra("id", music.getId());
			intent.putExtra("tracks", music.getTitle());
			intent.putExtra("artist", music.getArtist());
			intent.putExtra("path", music.getPathSong());
			act.setResult(ConstantHelper.RESULT_CODE_ALBUM, intent);
			act.finish();
		} catch (Exception e) {
			Log.e("PLAY_TRACKS", "Couldn't start editor");
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.albums_details;
	}

	@Override
	protected void updateViews(int scrollY, boolean animated) {
		super.updateViews(scrollY, animated);
		// Moves the list background by the header's current translation, so the two stay aligned
		// while the header scrolls.
		ViewHelper.setTranslationY(mListBackgroundView, ViewHelper.getTranslationY(mHeader));
	}

	/**
	 * Reloads the album's tracks when the update broadcast arrives and shows the spinner around
	 * the reload.
	 */
	public class StoreMusicReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					String action = intent.getAction();
					if(!TextUtils.isEmpty(action)) {
						Log.d("ACTION_RECEIVER", action);
						if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS")) {
							rotateLoading.setVisibility(View.VISIBLE);
							rotateLoading.start();
							// The reload runs synchronously inside onReceive, so the spinner is
							// started and stopped in the same pass.
							setDummyData(listView, id);
							rotateLoading.stop();
							rotateLoading.setVisibility(View.INVISIBLE);

						}
					}
				} catch (Exception e) {
					// Hides the spinner when the reload throws, so a failed reload does not leave
					// it showing.
					rotateLoading.stop();
					rotateLoading.setVisibility(View.INVISIBLE);
					e.printStackTrace();
				}
			}
		}
	}
}
