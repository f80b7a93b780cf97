/*
 * Binds a list of MySong entries to list rows and gives each row a popup menu of actions on that
 * song. Each row shows a zero-padded number, name, artist, duration and cover image. The menu
 * actions are: return the song to the calling activity as its result, add it to a playlist chosen
 * in a dialog, open a details screen, share it, record it in the tracks table, set it as the
 * ringtone, or delete it. The DBHelper is created and opened in the constructor, before any row
 * exists, and later menu actions read and insert tracks through it. The adapter keeps the caller's
 * list itself, so a deletion here also removes the song from the list the caller holds.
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
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.CustomFontTextView;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongsAdapter extends BaseAdapter {
    private static final int REQUEST_CODE_EDIT = 1;
    /**
     * Held as an Activity rather than a plain Context because the play action calls getIntent,
     * setResult and finish on it.
     */
    private Activity context = null;
    /**
     * Used as given, not copied, so the delete action's removal changes the caller's list object
     * as well.
     */
    private List<MySong> musicList;
    private DBHelper dbHelper;
    /**
     * These initial ten entries are replaced each time the playlist dialog opens, by the playlist
     * file names with ".lst" removed.
     */
    private String[] playlistNames = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Index of the checked playlist in the dialog, read when OK is pressed and used to pick the
     * playlist name.
     */
    private int sel = 0;

    public SongsAdapter(Activity context, List<MySong> musicList) {
        this.context = context;
        this.musicList = musicList;
        // The database is opened once per adapter, so every menu action can query and insert
        // without further setup.
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are never called for it.
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return musicList != null ? musicList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when a song is removed from the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup vg) {
        ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row reuses the ViewHolder stored in its tag, so the findViewById lookups run
        // only for newly inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tracks_item_of_album, null);
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MySong music = (MySong) getItem(position);
        viewHolder.name.setText(music.name);
        // Pads single digits to two: position 0 shows "01", position 8 shows "09", and position 9
        // shows "10" with no padding.
        if (position < 9) {
            viewHolder.number.setText("0" + (position + 1));
        } else {
            viewHolder.number.setText("" + (position + 1));
        }
        viewHolder.artist.setText(music.artist);
        viewHolder.duration.setText(music.duration);
        // Glide shows the logo while loading and on failure. A null or empty cover path sets the
        // logo directly, which also clears any image a recycled row still holds from another song.
        if (music.coverArt != null && !music.coverArt.isEmpty()) {
            Glide.with(context).load(music.coverArt)
                    .placeholder(R.drawable.ic_logo_1)
                    .error(R.drawable.ic_logo_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder.artTracks);
        } else {
            viewHolder.artTracks.setImageResource(R.drawable.ic_logo_1);
        }
        // The listener is set again on every bind, so a recycled row's menu acts on the song now
        // shown rather than the one it first held.
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(context, viewHolder.menu);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_tracks, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        // Puts the song's fields on the activity's own launching intent, keeping
                        // its "type" extra (default 1), and sets it as the result under
                        // RESULT_CODE_PLAYLIST. Finishing the activity then delivers that result
                        // to its caller.
                        if (itemId == R.id.play_tracks) {
                            try {
                                Intent intent = context.getIntent();
                                int type = 1;
                                if (intent != null) {
                                    type = intent.getIntExtra("type", 1);
                                }
                                intent.putExtra("type", type);
                                intent.putExtra("art_cover", music.coverArt);
                                intent.putExtra("id", music.id);
                                intent.putExtra("tracks", music.name);
                                intent.putExtra("artist", music.artist);
                                intent.putExtra("path", music.pathSong);
                                context.setResult(ConstantHelper.RESULT_CODE_PLAYLIST, intent);
                                // Counts rows already stored with this song id and inserts only
                                // when there are none, so playing the same song twice adds one
                                // row.
                                int count = 0;
                                Cursor c = dbHelper.queryTracksId(String.valueOf(music.id));
                                if (c != null) {
                                    for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                                        count++;
                                    }
                                    c.close();
                                }
                                if (count == 0) {
                                    dbHelper.doInsertTracks(music.id, music.name, music.pathSong
                                            , music.time, music.artist, music.album, music.coverArt);
                                }
                                context.finish();
                            } catch (Exception e) {
                                Log.e("PLAY_TRACKS", "Couldn't start editor");
                            }
                            return true;
                        } else if (itemId == R.id.add_playlist) {
                            dialogShowPlaylist(music);
                            return true;
                        } else if (itemId == R.id.info_tracks) {
                            Intent intent = new Intent(context, TracksInforActivity.class);
                            File file = new File(music.pathSong);
                            Bundle b = new Bundle();
                            b.putString("title", music.name);
                            b.putString("artist", music.artist);
                            b.putString("album", music.album);
                            b.putString("path", music.pathSong);
                            // A missing file is reported with size 0 instead of failing the
                            // details screen.
                            if (file.exists()) {
                                b.putLong("size", file.length());
                            } else {
                                b.putLong("size", 0);
                            }
                            b.putLong("duration", music.time);
                            intent.putExtras(b);
                            context.startActivity(intent);
                            return true;
                        } else if (itemId == R.id.share_tracks) {
                            shareFile(music.pathSong);
                            return true;
                        } else if (itemId == R.id.add_queue) {
                            // The lookup goes through the static DBHelper in StoreMusicActivity,
                            // while the insert goes through this adapter's own helper. An insert
                            // result of -1 selects the failure toast, and an existing row selects
                            // the already-queued toast.
                            int count = 0;
                            Cursor c = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(music.id));
                            if (c != null) {
                                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                                    count++;
                                }
                                c.close();
                            }
                            if (count == 0) {
                                if (dbHelper.doInsertTracks(music.id, music.name, music.pathSong
                                        , music.time, music.artist, music.album, music.coverArt) != -1) {
                                    ToolsHelper.toast(context, context.getString(R.string.noti_add_tracks_queue));
                                } else {
                                    ToolsHelper.toast(context, context.getString(R.string.noti_not_add_tracks_queue));
                                }
                            } else {
                                ToolsHelper.toast(context, context.getString(R.string.noti_tracks_exist_queue));
                            }
                            return true;
                        } else if (itemId == R.id.set_ringtone) {
                            // The toast appears only on success; a missing write-settings
                            // permission or a failed insert gives no message.
                            if (setRingtone(music.pathSong, music)) {
                                ToolsHelper.toast(context, context.getString(R.string.noti_setting_ringtone));
                            }
                            return true;
                        } else if (itemId == R.id.delete_tracks) {
                            // Deletion waits for confirmation; the negative button only cancels
                            // the dialog.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setMessage(context.getString(R.string.noti_delete_tracks));
                            alertDialogBuilder.setNegativeButton(context.getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.cancel();
                                        }
                                    });
                            alertDialogBuilder.setPositiveButton(context.getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Removes the media-store row whose path matches
                                            // before the song leaves the list.
                                            deleteTrack(context, music.pathSong);
                                            // The deleted song leaves the shown list too.
                                            musicList.remove(music);
                                            notifyDataSetChanged();
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            return true;
                        }
                        return onMenuItemClick(item);
                    }
                });
                popup.show();
            }
        });
        return convertView;
    }

    public void deleteTrack(Context context, String localPath) {
        // getContentUriForPath chooses the media-store audio table for this path, and the delete
        // matches only rows whose DATA column equals the path exactly. The deleted-row count is
        // not returned.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(localPath);
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{localPath});
    }

    private void dialogShowPlaylist(MySong track) {
        // Rebuilds the dialog's choices from the playlist file names on each call, so playlists
        // created since the last call appear too.
        ArrayList<String> listplaylist = ToolsHelper.getListPlaylist();
        playlistNames = new String[listplaylist.size()];
        if (playlistNames.length > 0) {
            for (int i = 0; i < listplaylist.size(); i++) {
                playlistNames[i] = listplaylist.get(i).replace(".lst", "");
            }
        }
        if (playlistNames.length > 0) {
            // The first item is preselected, so when OK is pressed the checked position is a valid
            // index into playlistNames.
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.choose_playlist))
                    .setSingleChoiceItems(playlistNames, 0, null)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // This check sees the array as it is when OK is pressed, because
                            // playlistNames is a field and not a local copy.
                            if (playlistNames.length > 0) {
                                sel = ((AlertDialog) dialogInterface).getListView().getCheckedItemPosition();
                                Log.d("Selection ", "" + playlistNames[sel]);
                                ToolsHelper.addToPlaylist(context, track, playlistNames[sel]);
                                ToolsHelper.toast(context, context.getString(R.string.noti_add_tracks_to_playlist));
                                dialogInterface.dismiss();
                            }
                        }
                    }).create().show();
        } else {
            ToolsHelper.toast(context, context.getString(R.string.noti_not_playlist));
        }

    }

    /**
     * Flags the media-store row for this path as a ringtone (adding one if there is none), then
     * makes the row's URI the default ringtone. Returns false for a null path, without the right
     * to change system settings, or when the media store gives no row.
     */
    private boolean setRingtone(String filepath, MySong mySong) {
        boolean success = false;
        if (filepath != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context))) {
            File ringtoneFile = new File(filepath);
            ContentValues values = new ContentValues();
            long date = System.currentTimeMillis();
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, mySong.name);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, mySong.artist);
            values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
            // The media store takes seconds, so milliseconds are divided by 1000; for example,
            // 1,500,000 ms becomes 1500.
            values.put(MediaStore.MediaColumns.DATE_ADDED, date / 1000L);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            values.put(MediaStore.Audio.Media.DURATION, mySong.time);
            values.put(MediaStore.Audio.Media.ALBUM, mySong.album);
            values.put(MediaStore.Audio.Media.ALBUM_ID, mySong.album_id);
            values.put(MediaStore.Audio.Media.ARTIST_ID, mySong.artist_id);
            values.put(MediaStore.MediaColumns.TITLE, mySong.name);
            values.put(MediaStore.MediaColumns._ID, mySong.id);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, mySong.name);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            // Flags the old row rather than deleting it (that would delete the file); only a path
            // without a row gets a new entry.
            ContentValues ringtone = new ContentValues();
            ringtone.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            int updated = context.getContentResolver().update(uri, ringtone, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{ringtoneFile.getAbsolutePath()});
            // When the update changed rows, the URI is the table URI with the song id appended, so
            // id 42 gives a URI ending in "/42". Otherwise it is whatever insert returns, and a
            // null result leaves success false.
            Uri newUri = updated > 0 ? ContentUris.withAppendedId(uri, mySong.id)
                    : context.getContentResolver().insert(uri, values);
            if (newUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                success = true;
            }
        }
        return success;
    }

    private void shareFile(String path) {
        // Shares a file-scheme URI of the path, typed as MP3, through the system chooser so the
        // user picks the receiving app.
        Uri uri = Uri.fromFile(new File(path));
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.putExtra(Intent.EXTRA_STREAM, uri);
        msg.setType("audio/mp3");
        context.startActivity(Intent.createChooser(msg, "Send file to.."));
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so getView can reuse it without
     * looking the views up again.
     */
    private static class ViewHolder {
        public ImageView artTracks;
        public CustomFontTextView name;
        public CustomFontTextView artist;
        public CustomFontTextView number;
        public CustomFontTextView duration;
        public ImageView menu;
    }

    /**
     * The IDs must exist in the tracks_item_of_album layout that getView inflates, or the matching
     * field stays null and binding that field fails.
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
