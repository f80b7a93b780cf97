/*
 * Lists MyArtist rows and, from each row's menu, acts on all of that artist's tracks as returned
 * by MediaStoreHelper. The menu can play them, shuffle and play them, add them to the queue, add
 * them to a saved playlist, or delete them from the device's media store. The queue is the table
 * behind the static StoreMusicActivity.dbHelper, which the rest of the app shares. Playing does
 * not start audio here. Instead, playTracksAll writes the first track into the hosting activity's
 * intent, sets a result code and finishes the activity, so its caller receives the choice.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyArtist;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MySong;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.MediaStoreHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArtistsAdapter extends BaseAdapter {
	/**
	 * These are placeholder contents; dialogShowPlaylist overwrites them with the saved playlist
	 * names before any dialog shows them.
	 */
	private String[] playlistNames = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
	/**
	 * Holds the index of the playlist last picked in the dialog.
	 */
	private int sel = 0;
	private MediaStoreHelper mediaStoreHelper = new MediaStoreHelper();

	private Activity context;
	private List<MyArtist> artistList;

	/**
	 * Holds the cached row views, stored in the row's tag.
	 */
	private static class ViewHolder {
		public CustomFontTextView nameArt;
		public CustomFontTextView name;
		public CustomFontTextView tracksTotal;
		public CustomFontTextView albumTotal;
		public ImageView artCover;
		public ImageView menu;
	}

	public ArtistsAdapter(Activity context, List<MyArtist> artistList) {
		super();
		this.context = context;
		this.artistList = artistList;
	}

	@Override
	public int getCount() {
		return artistList != null ? artistList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return artistList != null ? artistList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.artists_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyArtist artist = (MyArtist) getItem(position);
		holder.name.setText(artist.getArtist());
		holder.albumTotal.setText(artist.getNum_albums() + " Albums");
		holder.tracksTotal.setText(artist.getNum_tracks() + " Tracks");

		// Takes the second character when the name contains "<", so "<unknown>" shows "u".
		if (artist.getArtist().contains("<"))
			holder.nameArt.setText("" + artist.getArtist().charAt(1));
		else
			holder.nameArt.setText("" + artist.getArtist().charAt(0));

		// The placeholder color comes from the position. For example, 3 gives violet, 8 gives
		// orange because it fails the red test (8 % 8 == 0), and 10 gives gray1. Positions
		// matching no test, such as 1, get blue. No image load follows, so the color stays.
		if (position % 3 == 0 && position % 9 != 0)
			holder.artCover.setImageResource(R.drawable.bg_art_covert_violet);
		else if (position % 4 == 0 && position % 8 != 0)
			holder.artCover.setImageResource(R.drawable.bg_art_covert_red);
		else if (position % 5 == 0 && position % 10 != 0)
			holder.artCover.setImageResource(R.drawable.bg_art_covert_blue);
		else if (position % 6 == 0)
			holder.artCover.setImageResource(R.drawable.bg_art_covert_gray);
		else if (position % 7 == 0)
			holder.artCover.setImageResource(R.drawable.bg_art_covert_green);
		else if (position % 8 == 0)
			holder.artCover.setImageResource(R.drawable.bg_art_covert_orange);
		else if (position % 9 == 0)
			holder.artCover.setImageResource(R.drawable.bg_art_covert_blue1);
		else if (position % 10 == 0)
			holder.artCover.setImageResource(R.drawable.bg_art_covert_gray1);
		else
			holder.artCover.setImageResource(R.drawable.bg_art_covert_blue);

		// A new listener is attached on every bind and captures this position's artist, so a
		// recycled row never acts on the artist it showed before.
		holder.menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

					PopupMenu popup = new PopupMenu(context, holder.menu);
					MenuInflater inflater = popup.getMenuInflater();
					inflater.inflate(R.menu.menu_artist, popup.getMenu());
					popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// The queue is cleared first, so afterwards it holds only this
							// artist's tracks in the helper's order. If the artist has no tracks,
							// the queue is left as it is and nothing plays.
							if (item.getItemId() == R.id.play_all) {
								ArrayList<MyTracks> list = mediaStoreHelper.getSongListWithArtist(context, artist.getId());

								if (list != null && list.size() > 0) {
									StoreMusicActivity.dbHelper.doDeleteAllTracks();
									for (int i = 0; i < list.size(); i++) {
										StoreMusicActivity.dbHelper.doInsertTracks(list.get(i).getId(),
												list.get(i).getTitle(), list.get(i).getPathSong(), list.get(i).getTime(),
												list.get(i).getArtist(), list.get(i).getAlbum(), list.get(i).getCoverArt());
									}

									// The first track of the refilled queue is handed back to be
									// played.
									playTracksAll(list.get(0), context);
								}
							} else if (item.getItemId() == R.id.add_playlist_all) {
								// MediaStoreHelper returns MyTracks, but playlist writing takes
								// MySong, so each track is copied field by field, with the title
								// becoming the name.
								ArrayList<MyTracks> list = mediaStoreHelper.getSongListWithArtist(context, artist.getId());
								if (list != null && list.size() > 0) {
									ArrayList<MySong> songList = new ArrayList<MySong>();
									for (int i = 0; i < list.size(); i++) {
										MySong song = new MySong();
										song.id = list.get(i).getId();
										song.album = list.get(i).getAlbum();
										song.album_id = list.get(i).getAlbum_id();
										song.artist = list.get(i).getArtist();
										song.coverArt = list.get(i).getCoverArt();
										song.artist_id = list.get(i).getArtist_id();
										song.duration = list.get(i).getDuration();
										song.pathSong = list.get(i).getPathSong();
										song.time = list.get(i).getTime();
										song.name = list.get(i).getTitle();
										songList.add(song);
									}

									dialogShowPlaylist(songList);
								}
							} else if (item.getItemId() == R.id.add_queue_all) {
								ArrayList<MyTracks> list = mediaStoreHelper.getSongListWithArtist(context, artist.getId());
								if (list != null && list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										// Skip tracks that are already in the queue
										int count = 0;
										// Counts the rows the queue already holds for this track
										// id, and only a count of zero lets the track be inserted.
										// Running this twice therefore adds nothing new.
										Cursor cursor = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(list.get(i).getId()));
										if (cursor != null) {
											cursor.moveToFirst();
											while (!cursor.isAfterLast()) {
												count++;
												cursor.moveToNext();
											}
											cursor.close();
										}
										if (count == 0) {
											StoreMusicActivity.dbHelper.doInsertTracks(list.get(i).getId(),
													list.get(i).getTitle(), list.get(i).getPathSong(), list.get(i).getTime(),
													list.get(i).getArtist(), list.get(i).getAlbum(), list.get(i).getCoverArt());
										}

									}
									// The toast is shown after the loop even when every track was
									// already queued.
									ToolsHelper.toast(context, context.getString(R.string.noti_add_queue));
								}
							} else if (item.getItemId() == R.id.shuffle_all) {
								ArrayList<MyTracks> list = mediaStoreHelper.getSongListWithArtist(context, artist.getId());
								if (list != null && list.size() > 0) {
									// Works like play_all's clear-and-refill, but the list is
									// shuffled first. The queue keeps the shuffled order, and its
									// first track is the one played.
									StoreMusicActivity.dbHelper.doDeleteAllTracks();
									Collections.shuffle(list);
									for (int i = 0; i < list.size(); i++) {
										StoreMusicActivity.dbHelper.doInsertTracks(list.get(i).getId(),
												list.get(i).getTitle(), list.get(i).getPathSong(), list.get(i).getTime(),
												list.get(i).getArtist(), list.get(i).getAlbum(), list.get(i).getCoverArt());
									}
									playTracksAll(list.get(0), context);
								}
							} else if (item.getItemId() == R.id.delete_all) {
								// Removes the tracks from the media store one by one; queue rows
								// for those tracks are not touched here.
								ArrayList<MyTracks> list = mediaStoreHelper.getSongListWithArtist(context, artist.getId());
								if (list != null && list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										deleteTrack(context, list.get(i));
									}
									ToolsHelper.toast(context, context.getString(R.string.noti_delete_all_tracks));
								}
							} else
								return onMenuItemClick(item);
							return true;
						}
					});
					popup.show();

			}
		});

		return convertView;
	}

	/**
	 * These are the result codes handed back to the caller. Type 1 maps to RESULT_CODE_DJ_ONE, and any
	 * other type maps to RESULT_CODE_DJ_TWO.
	 */
	static final int RESULT_CODE_DJ_ONE = 151;
	static final int RESULT_CODE_DJ_TWO = 161;

	/**
	 * Hands the chosen track back rather than playing it. The activity's own launching intent is
	 * reused as the result, carrying the "type" it arrived with (1 when absent) plus the track's
	 * cover, id, title, artist and path. Any exception is logged, and because finish is the last
	 * step, the activity then stays open.
	 */
	private void playTracksAll(MyTracks song, Activity context) {
		try {
			int type = 1;
			Intent intent = context.getIntent();
			if (intent != null)
				type = intent.getIntExtra("type", 1);
			intent.putExtra("type", type);
			intent.putExtra("art_cover", song.getCoverArt());
			intent.putExtra("id", song.getId());
			intent.putExtra("tracks", song.getTitle());
			intent.putExtra("artist", song.getArtist());
			intent.putExtra("path", song.getPathSong());

			if (type == 1)
				context.setResult(RESULT_CODE_DJ_ONE, intent);
			else
				context.setResult(RESULT_CODE_DJ_TWO, intent);

			context.finish();
		} catch (Exception e) {
			Log.e("PLAY_TRACKS", "Couldn't start editor");
		}

	}

	/**
	 * Deletes the external-storage MediaStore audio row whose _ID matches the track id; the number
	 * of rows removed is only logged.
	 */
	private void deleteTrack(Context context, MyTracks song) {
		ContentResolver contentResolver = context.getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Audio.Media._ID + "=?";
		String[] selectionArgs = new String[] { String.valueOf(song.getId()) };
		int deleteCount = contentResolver.delete(uri, selection, selectionArgs);
		Log.e("DJ", deleteCount + " ");
	}

	/**
	 * Builds the choice list from ToolsHelper.getListPlaylist with each ".lst" suffix dropped, so
	 * "party.lst" shows as "party". With no playlists, only a toast appears. The first entry is
	 * preselected, and OK adds every song to the checked playlist in list order.
	 */
	private void dialogShowPlaylist(final ArrayList<MySong> songs) {
		ArrayList<String> listplaylist = ToolsHelper.getListPlaylist();
		playlistNames = new String[listplaylist.size()];
		if (playlistNames.length > 0) {
			for (int i = 0; i < listplaylist.size(); i++) {
				playlistNames[i] = listplaylist.get(i).replace(".lst", "");
			}
		}
		if (playlistNames.length > 0) {
			new AlertDialog.Builder(context).setTitle(context.getString(R.string.choose_playlist))
					.setSingleChoiceItems(playlistNames, 0, null)
					.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (playlistNames.length > 0) {
								// No item listener was passed, so the choice is read from the
								// list's checked position when OK is pressed.
								sel = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
								Log.d("Selection ", playlistNames[sel] + "");
								if (songs.size() > 0) {
									for (int i = 0; i < songs.size(); i++) {
										ToolsHelper.addToPlaylist(context, songs.get(i), playlistNames[sel]);
									}
									ToolsHelper.toast(context, context.getString(R.string.noti_add_tracks_to_playlist));
								}
								dialog.dismiss();
							}
						}
					}).create().show();
		} else
			ToolsHelper.toast(context, context.getString(R.string.noti_not_playlist));
	}

	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.name = (CustomFontTextView) v.findViewById(R.id.tvNameArtist);
		holder.tracksTotal = (CustomFontTextView) v.findViewById(R.id.tvTracksTotalArtist);
		holder.albumTotal = (CustomFontTextView) v.findViewById(R.id.tvAlbumTotal);
		holder.nameArt = (CustomFontTextView) v.findViewById(R.id.tvNameArt);
		holder.artCover = (ImageView) v.findViewById(R.id.ivCoverArtist);
		holder.menu = (ImageView) v.findViewById(R.id.ivMenuArtist);
		return holder;
	}

}
