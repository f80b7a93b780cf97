/*
 * Binds a list of MyGenres to rows inflated from genres_item. Each row shows the genre's name, its
 * track count with a " Tracks" suffix, a cover drawable chosen from the row position, and a
 * one-letter badge taken from the name. createViewHolder looks up each row's child views once and
 * caches them on the row's tag, so recycled rows skip the lookups. getCount treats a null list as
 * empty.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyGenres;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;

import java.util.List;

public class GenresAdapter extends BaseAdapter {
    private Activity context;
    private List<MyGenres> myGenres;

    public GenresAdapter(Activity context, List<MyGenres> myGenres) {
        this.context = context;
        this.myGenres = myGenres;
    }

    @Override
    public int getCount() {
        return myGenres != null ? myGenres.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return myGenres != null ? myGenres.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        // Only a freshly inflated row gets a new holder; a recycled row already carries one on its
        // tag from an earlier call.
        if (view == null) {
            view = inflater.inflate(R.layout.genres_item, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final MyGenres genres = (MyGenres) getItem(position);
        viewHolder.name.setText(genres.getName());
        viewHolder.tracksTotal.setText(genres.getTracksTotal() + " Tracks");

        // Cover background colour is picked from the row position
        if (position % 3 == 0 && position % 9 != 0) {
            viewHolder.image.setImageResource(R.drawable.bg_art_covert_violet);
        } else if (position % 4 == 0 && position % 8 != 0) {
            viewHolder.image.setImageResource(R.drawable.bg_art_covert_red);
        } else if (position % 5 == 0 && position % 10 != 0) {
            viewHolder.image.setImageResource(R.drawable.bg_art_covert_blue);
        } else if (position % 6 == 0) {
            viewHolder.image.setImageResource(R.drawable.bg_art_covert_gray);
        } else if (position % 7 == 0) {
            viewHolder.image.setImageResource(R.drawable.bg_art_covert_green);
        } else if (position % 8 == 0) {
            viewHolder.image.setImageResource(R.drawable.bg_art_covert_orange);
        } else if (position % 9 == 0) {
            viewHolder.image.setImageResource(R.drawable.bg_art_covert_blue1);
        } else if (position % 10 == 0) {
            viewHolder.image.setImageResource(R.drawable.bg_art_covert_gray1);
        } else {
            viewHolder.image.setImageResource(R.drawable.bg_art_covert_orange);
        }


        // The badge skips the first character when the name contains '<' anywhere, so "<unknown>"
        // shows 'u' and "Rock" shows 'R'. The name therefore needs at least one character, or two
        // in the '<' case, or charAt throws.
        if (genres.getName().contains("<")) {
            viewHolder.nameArt.setText("" + genres.getName().charAt(1));
        } else {
            viewHolder.nameArt.setText("" + genres.getName().charAt(0));
        }
        return view;
    }

    /**
     * Looks up the four child views of a genres_item row once, so getView can reuse them on later
     * binds.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.name = (CustomFontTextView) v.findViewById(R.id.tvNameGenres);
        holder.tracksTotal = (CustomFontTextView) v.findViewById(R.id.tvTracksTotalGenres);
        holder.nameArt = (CustomFontTextView) v.findViewById(R.id.tvNameArt);
        holder.image = (ImageView) v.findViewById(R.id.ivCoverGenres);
        return holder;
    }

    private static class ViewHolder {
        public ImageView image;
        public CustomFontTextView name;
        public CustomFontTextView tracksTotal;
        public CustomFontTextView nameArt;
    }
}
