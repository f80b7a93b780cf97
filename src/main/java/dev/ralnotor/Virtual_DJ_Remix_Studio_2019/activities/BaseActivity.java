/*
 * Gives the track-list activities two kinds of shared helpers. The first returns the theme's
 * action bar height in pixels. The others fetch an album's, artist's or genre's tracks through
 * MediaStoreHelper into the shared items list and bind them to a ListView with the matching
 * adapter. They show a toast when the query returns an empty list. Each WithHeader variant first
 * adds a blank spacer row of the given height so the list starts below an overlaid header, then
 * runs the matching loader.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.TracksAdapterOfAlbum;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.TracksAdapterOfArtist;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters.TracksAdapterOfGenres;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.MediaStoreHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.util.ArrayList;

public abstract class BaseActivity extends RootActivity {

    protected MediaStoreHelper mediaStoreHelper = new MediaStoreHelper();
    protected ToolsHelper toolsHelper = new ToolsHelper();
    /**
     * Replaced by each loader call; the empty-list toast is shown only for a non-null empty list.
     */
    protected ArrayList<MyTracks> items;

    /**
     * Resolves actionBarSize against the activity's theme and returns -1 when the attribute has no
     * value.
     */
    protected int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        @SuppressLint("Recycle") TypedArray attributes = this.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = attributes.getDimensionPixelSize(0, -1);
        attributes.recycle();
        return actionBarSize;
    }

    /**
     * The adapter is set whatever the query returns. For an album with no tracks the list is
     * empty, so the toast is shown; a null result skips the toast.
     */
    protected void setDummyData(ListView listView, long id) {
        items = mediaStoreHelper.getSongListWithAlbum(this, id);
        listView.setAdapter(new TracksAdapterOfAlbum(this, items));
        if (items != null) {
            if (items.size() <= 0)
                ToolsHelper.toast(this, getString(R.string.noti_found_tracks));
        }
    }

    /**
     * The header is added before setDummyData sets the adapter, because older Android versions
     * reject header views added after setAdapter. Both the layout params and the minimum height
     * fix the spacer at headerHeight.
     */
    protected void setDummyDataWithHeader(ListView listView, int headerHeight, long id) {
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        view.setMinimumHeight(headerHeight);
        view.setClickable(true);
        listView.addHeaderView(view);
        setDummyData(listView, id);
    }

    /**
     * Same flow as setDummyData, but queries by artist id and binds the artist adapter.
     */
    protected void setDummyDataArtist(ListView listView, long id) {
        items = mediaStoreHelper.getSongListWithArtist(this, id);
        listView.setAdapter(new TracksAdapterOfArtist(this, items));
        if (items != null) {
            if (items.size() <= 0)
                ToolsHelper.toast(this, getString(R.string.noti_found_tracks));
        }
    }

    /**
     * Same spacer-then-load order as setDummyDataWithHeader, for an artist's tracks.
     */
    protected void setDummyDataWithHeaderArtist(ListView listView, int headerHeight, long id) {
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        view.setMinimumHeight(headerHeight);
        view.setClickable(true);
        listView.addHeaderView(view);
        setDummyDataArtist(listView, id);
    }

    /**
     * Same flow as setDummyData, but queries by genre id and binds the genre adapter.
     */
    protected void setDummyDataGenre(ListView listView, long id) {
        items = mediaStoreHelper.getSongListWithGenre(this, id);
        listView.setAdapter(new TracksAdapterOfGenres(this, items));
        if (items != null) {
            if (items.size() <= 0)
                ToolsHelper.toast(this, getString(R.string.noti_found_tracks));
        }
    }

    /**
     * Same spacer-then-load order as setDummyDataWithHeader, for a genre's tracks.
     */
    protected void setDummyDataWithHeaderGenre(ListView listView, int headerHeight, long id) {
        View view = new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
        view.setMinimumHeight(headerHeight);
        view.setClickable(true);
        listView.addHeaderView(view);
        setDummyDataGenre(listView, id);
    }


}
