/*
 * Shows playlists as rows with a name, a track count and a menu button whose popup acts on that
 * row's playlist. The actions read the playlist's songs through ToolsHelper.getPlayList and then
 * work on the shared queue table reached through StoreMusicActivity.dbHelper. Play and shuffle
 * rewrite the queue and return the first song to whoever started the host activity. Add-to-queue
 * appends songs not yet queued, detail opens PlaylistDetailActivity for a result, and delete
 * removes the playlist and broadcasts an update. Row views are cached in a ViewHolder on the row's
 * tag.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.PlaylistDetailActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyPlaylist;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MySong;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistAdapter extends BaseAdapter {
    private Activity context;
    private List<MyPlaylist> playlistList;

    public PlaylistAdapter(Activity context, List<MyPlaylist> playlistList) {
        this.context = context;
        this.playlistList = playlistList;
    }

    @Override
    public int getCount() {
        return playlistList != null ? playlistList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return playlistList != null ? playlistList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.playlist_item, null);
            viewHolder = createViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final MyPlaylist playlist = (MyPlaylist) getItem(position);
        viewHolder.name.setText(playlist.getName());
        viewHolder.tvTotal.setText(playlist.getTracksTotal() + " Tracks");
        // The listener is set on every bind and replaces the one from the row's previous use, so a
        // recycled row's menu always acts on the playlist it now shows.
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, viewHolder.menu);
                popup.getMenuInflater().inflate(R.menu.menu_playlist, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();
                        if (id == R.id.detail_playlist) {
                            // The path, name and track count travel as extras; the request code
                            // lets the host activity match the result this detail screen sends
                            // back.
                            Intent intent = new Intent(context, PlaylistDetailActivity.class);
                            intent.putExtra("type", PlaylistDetailActivity.type);
                            intent.putExtra("path_playlist", playlist.getPath());
                            intent.putExtra("name_playlist", playlist.getName());
                            intent.putExtra("total_tracks", playlist.getTracksTotal());
                            Log.d("PLAYLIST_SEND", playlist.getName() + " - " + playlist.getPath());
                            context.startActivityForResult(intent, ConstantHelper.REQUEST_CODE_PLAYLIST);
                            return true;
                        } else if (id == R.id.play_all) {
                            // Play all replaces the whole queue: it clears the table, inserts the
                            // tracks in playlist order, then hands the first one back to the
                            // caller. An empty playlist leaves the queue as it is and plays
                            // nothing.
                            ArrayList<MySong> songs = ToolsHelper.getPlayList(context, playlist.getPath());
                            // A null or empty song list skips the whole action, but the click is
                            // still consumed by returning true.
                            if (songs != null && songs.size() > 0) {
                                // The delete result only decides whether a success line is logged;
                                // the inserts below run either way.
                                if (StoreMusicActivity.dbHelper.doDeleteAllTracks() != -1L) {
                                    Log.d("POS", "Xóa db thành công");
                                }
                                for (int i = 0; i < songs.size(); i++) {
                                    StoreMusicActivity.dbHelper.doInsertTracks(songs.get(i).id, songs.get(i).name, songs.get(i).pathSong, songs.get(i).time, songs.get(i).artist, songs.get(i).album, songs.get(i).coverArt);
                                }
                                playTracksAll(songs.get(0), context);
                            }
                            return true;
                        } else if (id == R.id.shuffle_all) {
                            ArrayList<MySong> result = ToolsHelper.getPlayList(context, playlist.getPath());
                            if (result != null && result.size() > 0) {
                                // The queue is cleared and refilled from the shuffled in-memory
                                // list, so both the queue order and the first song played are
                                // random. An empty playlist leaves the queue untouched.
                                StoreMusicActivity.dbHelper.doDeleteAllTracks();
                                Collections.shuffle(result);
                                for (int i = 0; i < result.size(); i++) {
                                    StoreMusicActivity.dbHelper.doInsertTracks(result.get(i).id, result.get(i).name, result.get(i).pathSong, result.get(i).time, result.get(i).artist, result.get(i).album, result.get(i).coverArt);
                                }
                                playTracksAll(result.get(0), context);
                            }
                            return true;
                        } else if (id == R.id.add_queue_all) {
                            // Appends to the queue without clearing it. For a playlist with ids 5
                            // and 7 when 7 is already queued, only 5 is inserted. The toast
                            // appears whenever the playlist is non-empty, even if every song was
                            // skipped.
                            int count = 0;
                            ArrayList<MySong> results = ToolsHelper.getPlayList(context, playlist.getPath());
                            if (results != null && results.size() > 0) {
                                for (int j = 0; j < results.size(); j++) {
                                    // Reset for each song, so a match found for an earlier song
                                    // does not suppress the inserts for later ones.
                                    count = 0;
                                    Cursor cursor = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(results.get(j).id));
                                    if (cursor != null) {
                                        // Counts every row the id query returns; any non-zero
                                        // count means the song is already queued.
                                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                                            count++;
                                        }
                                        cursor.close();
                                    }
                                    // Only queue tracks that are not already in the queue
                                    if (count == 0) {
                                        StoreMusicActivity.dbHelper.doInsertTracks(results.get(j).id, results.get(j).name, results.get(j).pathSong, results.get(j).time, results.get(j).artist, results.get(j).album, results.get(j).coverArt);
                                    }
                                }
                                ToolsHelper.toast(context, context.getString(R.string.noti_add_queue));
                            }
                            return true;
                        } else if (id == R.id.delete_playlist) {
                            boolean isDelete = ToolsHelper.deletePlaylist(playlist.getPath());
                            if (isDelete) {
                                ToolsHelper.toast(context, context.getString(R.string.noti_delete_playlist));
                            }
                            // The broadcast is sent whether or not the delete succeeded, so
                            // receivers of this action are notified in both cases.
                            Intent intent = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
                            context.sendBroadcast(intent);
                            return true;
                        }
                        return onMenuItemClick(item);
                    }
                });
                popup.show();
            }
        });
        return view;
    }

    /**
     * Returns a song to the activity that started the host. The extras go onto the host's own
     * launch intent, which becomes the result, and finish() delivers it. The "type" extra defaults
     * to 1 and picks the result code: type 1 answers with RESULT_CODE_DJ_ONE, and a host launched
     * with type 2 or any other value answers with RESULT_CODE_DJ_TWO. Any exception is caught and
     * only logged.
     */
    private void playTracksAll(MySong song, Activity context) {
        try {
            Intent intent = context.getIntent();
            int type = 1;
            if (intent != null) {
                type = intent.getIntExtra("type", 1);
            }
            intent.putExtra("type", type);
            intent.putExtra("art_cover", song.coverArt);
            intent.putExtra("id", song.id);
            intent.putExtra("tracks", song.name);
            intent.putExtra("artist", song.artist);
            intent.putExtra("path", song.pathSong);
            if (type == 1) {
                context.setResult(ConstantHelper.RESULT_CODE_DJ_ONE, intent);
            } else {
                context.setResult(ConstantHelper.RESULT_CODE_DJ_TWO, intent);
            }
            context.finish();
        } catch (Exception ex) {
            Log.e("PLAY_TRACKS", "Couldn't start editor");
        }
    }

    /**
     * Finds the name, count and menu views of a playlist_item row once, for reuse on later binds.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.name = (CustomFontTextView) v.findViewById(R.id.tvNamePlaylist);
        holder.tvTotal = (CustomFontTextView) v.findViewById(R.id.tvTracksTotalPlaylist);
        holder.menu = (ImageView) v.findViewById(R.id.ivMenuPlaylist);
        return holder;
    }

    private static class ViewHolder {
        public CustomFontTextView name;
        public CustomFontTextView tvTotal;
        public ImageView menu;
    }
}
