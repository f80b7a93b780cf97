/*
 * Shows a list of tracks as numbered rows with title, artist, duration and cover art, and gives
 * each row a popup menu of track actions. getView binds a row through a cached ViewHolder and
 * attaches a fresh menu listener that captures that row's track. Menu actions either send the
 * track back to the calling activity, add it to the tracks table or a playlist file, open a
 * details screen, share it, make it the ringtone, or delete it from the media store. The DBHelper
 * opened in the constructor is used by the play and queue actions, and deletion broadcasts an
 * update action instead of changing the list held here.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.StoreMusicActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.TracksInforActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MySong;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a caller-supplied list of MyTracks; the list is kept by reference, so changes to it
 * show after the adapter is told to refresh.
 */
public class TracksAdapterOfGenres extends BaseAdapter {
    /**
     * Held as an Activity, not a plain Context, because the play action reads its intent, sets its
     * result and finishes it.
     */
    private Activity context;

    private List<MyTracks> musicList;
    /**
     * Placeholder contents only; dialogShowPlaylist replaces the array with the real playlist
     * names before it is ever shown.
     */
    private String[] playlistNames = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private DBHelper dbHelper;

    /**
     * Opens the database and makes sure the tracks table exists, so the play and queue actions can
     * query and insert without further setup.
     */
    public TracksAdapterOfGenres(Activity context, List<MyTracks> musicList) {
        this.context = context;
        this.musicList = musicList;
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(context);
        dbHelper.doCreateTableTracks();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; getView is not reached in that case because getCount
        // reports 0.
        return musicList != null ? musicList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are only stable while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so the list view attaches the row itself; the holder is
            // stored as the tag so recycled rows skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.tracks_item_of_album, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MyTracks music = (MyTracks) getItem(position);
        // Pads the shown number to two digits: position 0 shows "01", position 8 shows "09", and
        // position 9 shows "10" with no padding.
        if (position < 9) {
            holder.number.setText("0" + (position + 1));
        } else {
            holder.number.setText("" + (position + 1));
        }
        holder.name.setText(music.getTitle());
        holder.artist.setText(music.getArtist());
        holder.duration.setText(music.getDuration());
        // A missing or empty cover path shows the logo directly; otherwise Glide loads the path,
        // showing the logo while loading and on error.
        if (music.getCoverArt() != null && !music.getCoverArt().isEmpty()) {
            Glide.with(context).load(music.getCoverArt()).placeholder(R.drawable.ic_logo_1)
                    .error(R.drawable.ic_logo_1).
                    diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.artTracks);
        } else {
            holder.artTracks.setImageResource(R.drawable.ic_logo_1);
        }

        // The listener is set again on every bind, so a recycled row's menu always acts on the
        // track now shown, not the one it was first made for.
        final ViewHolder menuHolder = holder;
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, menuHolder.menu);
                //Inflating the Popup using xml file
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.menu_tracks, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.play_tracks) {
                            try {
                                // Reuses the activity's own launch intent as the result, keeping
                                // its "type" extra (1 when absent) and adding the chosen track's
                                // fields.
                                Intent intent = context.getIntent();
                                int type = 1;

                                if (intent != null) {
                                    type = intent.getIntExtra("type", 1);
                                }
                                intent.putExtra("type", type);
                                intent.putExtra("art_cover", music.getCoverArt());
                                intent.putExtra("id", music.getId());
                                intent.putExtra("tracks", music.getTitle());
                                intent.putExtra("artist", music.getArtist());
                                intent.putExtra("path", music.getPathSong());
                                // The caller receives this result under RESULT_CODE_GENRES once
                                // finish() runs further down.
                                context.setResult(ConstantHelper.RESULT_CODE_GENRES, intent);

                                // Counts the rows returned for this track id by walking the
                                // cursor; an empty cursor leaves count at 0.
                                Cursor cursor = dbHelper.queryTracksId(String.valueOf(music.getId()));
                                int count = 0;
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()) {
                                        count++;
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                }
                                // Inserts the track only when no row with its id exists, so
                                // choosing play twice does not add a duplicate.
                                if (count == 0) {
                                    dbHelper.doInsertTracks(music.getId(),
                                            music.getTitle(), music.getPathSong(), music.getTime(),
                                            music.getArtist(), music
                                                    .getAlbum(), music.getCoverArt());
                                }
                                // Any exception before this point skips finish(), so the screen
                                // stays open and only a log line is written.
                                context.finish();
                            } catch (Exception e) {
                                Log.e("PLAY_TRACKS", "Couldn't start editor");
                            }
                        } else if (item.getItemId() == R.id.add_playlist) {
                            // Copies the track into a MySong because the playlist helper takes
                            // that type; title goes into the name field.
                            MySong mySong = new MySong();
                            mySong.id = music.getId();
                            mySong.album = music.getAlbum();
                            mySong.album_id = music.getAlbum_id();
                            mySong.artist = music.getArtist();
                            mySong.coverArt = music.getCoverArt();
                            mySong.artist_id = music.getArtist_id();
                            mySong.duration = music.getDuration();
                            mySong.pathSong = music.getPathSong();
                            mySong.time = music.getTime();
                            mySong.name = music.getTitle();
                            dialogShowPlaylist(mySong);
                        } else if (item.getItemId() == R.id.add_queue) {
                            // The existence check goes through StoreMusicActivity's shared helper
                            // while the insert goes through this adapter's own helper.
                            Cursor cursor = StoreMusicActivity.dbHelper
                                    .queryTracksId(String.valueOf(music.getId()));
                            int count = 0;
                            if (cursor != null) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    count++;
                                    cursor.moveToNext();
                                }
                                cursor.close();
                            }
                            if (count == 0) {
                                long id = dbHelper
                                        .doInsertTracks(music.getId(),
                                                music.getTitle(), music.getPathSong(),
                                                music.getTime(), music.getArtist(),
                                                music.getAlbum(), music.getCoverArt());
                                // A returned id of -1 is taken as a failed insert; any other value
                                // means the track was added.
                                if (id != -1) {
                                    ToolsHelper.toast(context, context.getString(R.string
                                            .noti_add_tracks_queue));
                                } else {
                                    ToolsHelper.toast(context, context.getString(R.string
                                            .noti_not_add_tracks_queue));
                                }
                            } else {
                                // An existing row with the same id means the track is already
                                // there, so nothing is inserted.
                                ToolsHelper.toast(context, context.getString(R.string
                                        .noti_tracks_exist_queue));
                            }
                        } else if (item.getItemId() == R.id.info_tracks) {
                            // Passes the track's fields to the details screen as bundle extras;
                            // size and duration are sent as longs.
                            Intent intent = new Intent(context, TracksInforActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("title", music.getTitle());
                            bundle.putString("artist", music.getArtist());
                            bundle.putString("album", music.getAlbum());
                            bundle.putString("path", music.getPathSong());
                            bundle.putLong("size", music.getSize());
                            bundle.putLong("duration", music.getTime());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        } else if (item.getItemId() == R.id.share_tracks) {
                            shareFile(music.getPathSong());
                        } else if (item.getItemId() == R.id.set_ringtone) {
                            if (setRingtone(music.getPathSong(), music)) {
                                ToolsHelper.toast(context, context.getString(R.string
                                        .noti_setting_ringtone));
                            }
                        } else if (item.getItemId() == R.id.delete_tracks) {
                            // Deletion asks for confirmation first; "no" just cancels the dialog.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog
                                    .Builder(context);
                            alertDialogBuilder.setMessage(context.getString(R.string
                                    .noti_delete_tracks));
                            alertDialogBuilder.setNegativeButton(context.getString(R
                                    .string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                            alertDialogBuilder.setPositiveButton(context.getString(R.string
                                    .yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Removes the media store entry, then broadcasts the update
                                    // action; the list held by this adapter is not changed here.
                                    deleteTrack(context, music);
                                    Intent intent = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
                                    context.sendBroadcast(intent);
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else {
                            return onMenuItemClick(item);
                        }
                        return true;
                    }
                });
                popup.show();//showing popup menu
            }
        });
        return convertView;
    }

    /**
     * Index last chosen in the playlist dialog, kept as a field so the dialog's click listener can
     * assign it.
     */
    private int sel = 0;

    private void deleteTrack(Context context, MyTracks song) {
        // Deletes the external audio row whose _ID matches the track id; the number of rows
        // removed is only logged, so a 0 result goes unreported to the user.
        int deleted = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns._ID + "=?", new String[]{"" + song.getId()});
        Log.e("DJ", deleted + " ");
    }

    private void dialogShowPlaylist(final MySong track) {
        // Playlist names come from ToolsHelper, with every ".lst" removed: "Party.lst" becomes
        // "Party".
        ArrayList<String> listplaylist = ToolsHelper.getListPlaylist();
        playlistNames = new String[listplaylist.size()];
        if (playlistNames.length > 0) {
            for (int i = 0; i < listplaylist.size(); i++) {
                playlistNames[i] = listplaylist.get(i).replace(".lst", "");
            }
        }
        // With no playlists, a toast is shown instead of an empty dialog.
        if (playlistNames.length > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.choose_playlist))
                    .setSingleChoiceItems(playlistNames, 0, null)
                    .setPositiveButton(context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (playlistNames.length > 0) {
                                        // Reads the checked row from the dialog's list view and
                                        // adds the track to the playlist at that index, then
                                        // confirms with a toast.
                                        sel = ((AlertDialog) dialog).getListView()
                                                .getCheckedItemPosition();
                                        Log.d("Selection ", "" + playlistNames[sel]);
                                        ToolsHelper.addToPlaylist(context, track, playlistNames[sel]);
                                        ToolsHelper.toast(context, context.getString(R.string
                                                .noti_add_tracks_to_playlist));
                                        dialog.dismiss();
                                    }
                                }
                            }).create().show();
        } else {
            ToolsHelper.toast(context, context.getString(R.string.noti_not_playlist));
        }
    }

    /**
     * Registers the file as a ringtone in the media store and makes it the default ringtone.
     * Returns false for a null path, without the right to change system settings, or when the
     * media store gives no Uri for the file.
     */
    private boolean setRingtone(String filepath, MyTracks tracks) {
        boolean success = true;
        if (filepath != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context))) {
            File ringtoneFile = new File(filepath);
            ContentValues values = new ContentValues();
            long time = System.currentTimeMillis();
            // These values are used only when the media store has no row for the path and a new
            // one must be inserted.
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, tracks.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, tracks.getArtist());
            values.put(MediaStore.MediaColumns.SIZE, tracks.getSize());
            // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000.
            values.put(MediaStore.Audio.Media.DATE_ADDED, time / 1000);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            values.put(MediaStore.Audio.Media.DURATION, tracks.getTime());
            values.put(MediaStore.Audio.Media.ALBUM, tracks.getAlbum());
            values.put(MediaStore.Audio.Media.ALBUM_ID, tracks.getAlbum_id());
            values.put(MediaStore.Audio.Media.ARTIST_ID, tracks.getArtist_id());
            values.put(MediaStore.Audio.Media.TITLE, tracks.getTitle());
            values.put(MediaStore.Audio.Media._ID, tracks.getId());
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, tracks.getName());
            // The content URI is chosen from the file path, so the update and the insert below
            // both target the same table.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            // Flags any existing row for this path as a ringtone (deleting it would delete the
            // file), rather than adding a second one.
            ContentValues ringtone = new ContentValues();
            ringtone.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            int updated = context.getContentResolver().update(uri, ringtone,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{ringtoneFile.getAbsolutePath()});
            Uri newUri = updated > 0 ? ContentUris.withAppendedId(uri, tracks.getId())
                    : context.getContentResolver().insert(uri, values);
            // Points the default ringtone at the row's URI, if the media store gave one.
            if (newUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_RINGTONE, newUri);
            } else {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Sends the file through a share chooser as a file Uri with an audio/mp3 type; a null path is
     * not guarded here.
     */
    private void shareFile(String path) {
        Uri myUri = Uri.fromFile(new File(path));
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.putExtra(Intent.EXTRA_STREAM, myUri);
        msg.setType("audio/mp3");
        context.startActivity(Intent.createChooser(msg, "Send file to.."));

    }

    /**
     * Caches the row's child views so getView looks each one up only once per inflated row.
     */
    private static class ViewHolder {
        public CustomFontTextView name;
        public CustomFontTextView number;
        public CustomFontTextView artist;
        public CustomFontTextView duration;
        public ImageView artTracks;
        public ImageView menu;
    }

    /**
     * Looks up each child by id in the tracks_item_of_album layout; the casts assume those ids
     * have these view types in that layout.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.name = (CustomFontTextView) v.findViewById(R.id.tvNameTracks);
        holder.number = (CustomFontTextView) v.findViewById(R.id.numberTrack);
        holder.artist = (CustomFontTextView) v.findViewById(R.id.tvArtistTracks);
        holder.duration = (CustomFontTextView) v.findViewById(R.id.tvDuration);
        holder.artTracks = (ImageView) v.findViewById(R.id.ivCoverTracks);
        holder.menu = (ImageView) v.findViewById(R.id.ivMenuTracks);
        return holder;
    }
}
