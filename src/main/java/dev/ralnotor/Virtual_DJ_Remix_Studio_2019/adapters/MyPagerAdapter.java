/*
 * Supplies the six tabs of a fragment pager: tracks, albums, artists, genres, playlists and remix.
 * The constructor reads the titles from string resources, and the size of that list sets the page
 * count. getItem maps the same positions to new fragment instances, so the title order and the
 * switch cases must stay aligned.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.AlbumsFragment;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.ArtistsFragment;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.GenresFragment;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.PlayListsFragment;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.RemixFragment;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.TracksFragment;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
    private Activity context;
    Fragment fragment;
    private ArrayList<String> title;

    public MyPagerAdapter(FragmentManager fm, Activity context) {
        super(fm);
        this.context = context;
        // The insertion order here is the tab order; position 3 must hold the genres title because
        // getItem builds GenresFragment for 3.
        title = new ArrayList<>();
        title.add(context.getString(R.string.view_tracks));
        title.add(context.getString(R.string.view_album));
        title.add(context.getString(R.string.view_artist));
        title.add(context.getString(R.string.view_genres));
        title.add(context.getString(R.string.view_playlist));
        title.add(context.getString(R.string.view_remix));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title.get(position);
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment instance. FragmentStatePagerAdapter decides when to call
        // this and keeps the saved state of pages it removes. The last fragment built also stays
        // in the field.
        switch (position) {
            case 0:
                fragment = new TracksFragment();
                break;
            case 1:
                fragment = new AlbumsFragment();
                break;
            case 2:
                fragment = new ArtistsFragment();
                break;
            case 3:
                fragment = new GenresFragment();
                break;
            case 4:
                fragment = new PlayListsFragment();
                break;
            case 5:
                fragment = new RemixFragment();
                break;
        }
        return fragment;
    }
}
