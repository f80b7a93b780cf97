/*
 * Binds a list of MyAlbum items to grid rows showing the album name, artist, track count, an
 * initial letter and a cover. getView reuses recycled rows through a ViewHolder kept in the view's
 * tag. It gives each row a colored placeholder chosen from its position, then lets Glide replace
 * it with the album image when one is set.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyAlbum;

import java.util.List;

public class AlbumsAdapter extends BaseAdapter {
	private Activity context;
	private List<MyAlbum> albumList;

	/**
	 * Caches a row's child views, so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private static class ViewHolder {
		public TextView nameArt;
		public TextView name;
		public TextView artist;
		public TextView tvTotal;
		public ImageView image;
	}

	public AlbumsAdapter(Activity context, List<MyAlbum> albumList) {
		super();
		this.context = context;
		this.albumList = albumList;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return albumList != null ? albumList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return albumList != null ? albumList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.albums_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyAlbum album = (MyAlbum) getItem(position);

		holder.name.setText(album.getAlbumName());
		holder.artist.setText(album.getArtistName());
		holder.tvTotal.setText(album.getNr_of_songs() + " Tracks");
		// A cover still loading for the row's earlier album is cancelled, so it cannot land here.
		Glide.clear(holder.image);
		// The fallback cover is picked from the position. For example, 3 gives violet, 9 fails the
		// first test and lands on blue1, 10 gives gray1, 20 gives red, and 1 falls through to
		// orange. It is set even when an image will load, so a recycled row never keeps the
		// previous album's cover.
		if (position % 3 == 0 && position % 9 != 0)
			holder.image.setImageResource(R.drawable.bg_art_covert_violet);
		else if (position % 4 == 0 && position % 8 != 0)
			holder.image.setImageResource(R.drawable.bg_art_covert_red);
		else if (position % 5 == 0 && position % 10 != 0)
			holder.image.setImageResource(R.drawable.bg_art_covert_blue);
		else if (position % 6 == 0)
			holder.image.setImageResource(R.drawable.bg_art_covert_gray);
		else if (position % 7 == 0)
			holder.image.setImageResource(R.drawable.bg_art_covert_green);
		else if (position % 8 == 0)
			holder.image.setImageResource(R.drawable.bg_art_covert_orange);
		else if (position % 9 == 0)
			holder.image.setImageResource(R.drawable.bg_art_covert_blue1);
		else if (position % 10 == 0)
			holder.image.setImageResource(R.drawable.bg_art_covert_gray1);
		else
			holder.image.setImageResource(R.drawable.bg_art_covert_orange);

		// Uses the second character when the name contains "<", so "<unknown>" shows "u".
		if (album.getAlbumName().contains("<"))
			holder.nameArt.setText("" + album.getAlbumName().charAt(1));
		else
			holder.nameArt.setText("" + album.getAlbumName().charAt(0));

		// Only a non-empty image path starts a load. The orange drawable stands in while loading
		// and on failure, and the disk cache keeps both the source and the transformed image.
		if (album.getAlbumImg() != null && !album.getAlbumImg().isEmpty()) {
			Log.d("ALBUM", position + " - " + album.getAlbumImg());
			Glide.with(context)
					.load(album.getAlbumImg())
					.placeholder(R.drawable.bg_art_covert_orange)
					.error(R.drawable.bg_art_covert_orange)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(holder.image);
		}
		return convertView;
	}

	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) v.findViewById(R.id.tvNameAlbum);
		holder.tvTotal = (TextView) v.findViewById(R.id.tvTracksTotal);
		holder.nameArt = (TextView) v.findViewById(R.id.tvNameArtAlbum);
		holder.artist = (TextView) v.findViewById(R.id.tvArtistAlbum);
		holder.image = (ImageView) v.findViewById(R.id.grid_item_img);
		return holder;
	}

}
