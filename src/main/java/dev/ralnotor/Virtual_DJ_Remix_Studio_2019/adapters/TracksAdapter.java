/*
 * Renders a list of MyTracks rows (title, artist, duration, cover) and gives each row a popup menu
 * to play, queue, add to a playlist, show details, share, set as ringtone or delete the track.
 * getView reuses row views through a ViewHolder kept in each view's tag, and it rebinds the menu
 * listener on every call so the menu acts on the track the row shows now. The queue actions first
 * count existing rows for the track id through StoreMusicActivity.dbHelper and insert only when
 * none exist. Playing hands the track back to the calling activity as its result and finishes that
 * activity. Deleting removes the MediaStore entry and broadcasts an update action, and the
 * playlist dialog rewrites the shared playlistNames and sel fields each time it opens.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters;

import android.app.Activity;
import android.content.ContentResolver;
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
 * The context is held as an Activity, not a plain Context, because playTracks reads its starting
 * intent, sets its result and finishes it.
 */
public class TracksAdapter extends BaseAdapter {
    /**
     * Held by reference as passed in; a null list is allowed and yields an empty adapter.
     */
    private List<MyTracks> musicList;
    private Activity context;
    /**
     * This adapter's own database helper, opened in the constructor; the add-to-queue action
     * inserts through it while playTracks inserts through StoreMusicActivity.dbHelper.
     */
    private DBHelper dbHelper;
    /**
     * dialogShowPlaylist replaces this array with the current playlist names each time it opens,
     * so the OK button always indexes the names shown in that dialog.
     */
    private String[] playlistNames = {
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "10"};
    /**
     * Position picked in the last confirmed playlist dialog, used as an index into playlistNames.
     */
    private int sel = 0;

    public TracksAdapter(Activity context, List<MyTracks> musicList) {
        this.context = context;
        this.musicList = musicList;
        dbHelper = new DBHelper();
        // The database is created here, before any row can trigger an insert through dbHelper.
        dbHelper.doCreateDB(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position in it.
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return musicList != null ? musicList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The id is only the row position, so it changes when items before it are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.tracks_item, null);
            holder = createViewHolder(view);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // createViewHolder.
            view.setTag(holder);
        } else
            holder = (ViewHolder) view.getTag();
        // Final so the menu listener below captures the track bound to this row now; the listener
        // is replaced on every bind, so a recycled row never acts on an earlier track.
        final MyTracks music = (MyTracks) getItem(i);
        holder.name.setText(music.getTitle());
        holder.artist.setText(music.getArtist());
        holder.duration.setText(music.getDuration());
        // Glide loads the cover only when there is a non-empty cover path. Otherwise a load still
        // pending for the row is cancelled and the logo is set directly, so a recycled row does
        // not keep or later get the previous track's cover.
        if (music.getCoverArt() != null && !music.getCoverArt().isEmpty()) {
            Glide.with(context)
                    .load(music.getCoverArt())
                    .placeholder(R.drawable.ic_logo_1)
                    .error(R.drawable.ic_logo_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.artTracks);
        } else {
            Glide.clear(holder.artTracks);
            holder.artTracks.setImageResource(R.drawable.ic_logo_1);
        }
        // A final copy is needed because the anonymous listener can only capture final locals.
        final ViewHolder menuHolder = holder;
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the row's menu icon.
                PopupMenu popup = new PopupMenu(context, menuHolder.menu);
                popup.getMenuInflater().inflate(R.menu.menu_tracks, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.play_tracks) {
                            playTracks(music, context);

                            return true;
                        } else if (item.getItemId() == R.id.add_playlist) {
                            // The track's fields are copied into a MySong because
                            // ToolsHelper.addToPlaylist takes a MySong.
                            MySong song = new MySong();
                            song.id = (music.getId());
                            song.album = music.getAlbum();
                            song.album_id = (music.getAlbum_id());
                            song.artist = music.getArtist();
                            song.coverArt = music.getCoverArt();
                            song.artist_id = (music.getArtist_id());
                            song.duration = music.getDuration();
                            song.pathSong = music.getPathSong();
                            song.time = music.getTime();
                            song.name = music.getTitle();
                            dialogShowPlaylist(song);
                            return true;
                        } else if (item.getItemId() == R.id.add_queue) {
                            int count = 0;
                            // Counts existing queue rows with this id; on an empty cursor
                            // moveToFirst fails and isAfterLast is already true, so count stays 0.
                            Cursor cursor = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(music.getId()));
                            if (cursor != null) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    count++;
                                    cursor.moveToNext();
                                }
                                cursor.close();
                            }
                            // Only a track with no queue row is inserted; otherwise the user is
                            // told it already exists.
                            if (count == 0) {
                                long rowId = dbHelper.doInsertTracks(
                                        music.getId(),
                                        music.getTitle(),
                                        music.getPathSong(),
                                        music.getTime(),
                                        music.getArtist(),
                                        music.getAlbum(),
                                        music.getCoverArt());
                                // A row id of -1 is treated as a failed insert.
                                if (rowId != -1) {
                                    ToolsHelper.toast(context, context.getString(R.string.noti_add_tracks_queue));
                                } else {
                                    ToolsHelper.toast(context, context.getString(R.string.noti_not_add_tracks_queue));
                                }
                            } else {
                                ToolsHelper.toast(context, context.getString(R.string.noti_tracks_exist_queue));
                            }
                            return true;
                        } else if (item.getItemId() == R.id.info_tracks) {
                            detailTracks(music);
                            return true;
                        } else if (item.getItemId() == R.id.share_tracks) {
                            shareFile(music.getPathSong());
                            return true;
                        } else if (item.getItemId() == R.id.set_ringtone) {
                            // A toast appears only when setRingtone returns true, that is when the
                            // default ringtone was set.
                            if (setRingtone(music.getPathSong(), music)) {
                                ToolsHelper.toast(context, context.getString(R.string.noti_setting_ringtone));
                            }
                            return true;
                        } else if (item.getItemId() == R.id.delete_tracks) {
                            // Nothing is deleted here; delete only opens a confirmation dialog.
                            delete(context, music);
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
     * Makes sure the track has a queue row, then returns it to the calling activity. A caller that
     * started this activity with extra type 1 gets type 1 and RESULT_CODE_DJ_ONE; any other value,
     * including a missing extra read as 0, becomes type 2 with RESULT_CODE_DJ_TWO. An exception is
     * only logged, and if it occurs before finish the activity stays open.
     */
    private void playTracks(MyTracks music, Activity context) {
        try {
            int count = 0;
            Cursor cursor = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(music.getId()));
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    count ++;
                    cursor.moveToNext();
                }
                cursor.close();
            }
            if(count == 0) {
                StoreMusicActivity.dbHelper.doInsertTracks(
                        music.getId(),
                        music.getTitle(),
                        music.getPathSong(),
                        music.getTime(),
                        music.getArtist(),
                        music.getAlbum(),
                        music.getCoverArt());
                Log.d("POSITION_ID_1", music.getId() + "");
            }

            Log.d("POSITION_ID", music.getId() + "");
            // The result reuses the activity's own starting intent, so its existing extras are
            // overwritten with the chosen track's data.
            Intent intent = context.getIntent();
            int type = 0;
            if (intent != null) {
                type =  intent.getIntExtra("type", 0);
            }
            if (type == 1) {
                intent.putExtra("type", 1);
                intent.putExtra("id", music.getId());
                intent.putExtra("art_cover", music.getCoverArt());
                intent.putExtra("tracks", music.getTitle());
                intent.putExtra("artist", music.getArtist());
                intent.putExtra("path", music.getPathSong());
                context.setResult(ConstantHelper.RESULT_CODE_DJ_ONE, intent);
            } else {
                intent.putExtra("type", 2);
                intent.putExtra("id", music.getId());
                intent.putExtra("art_cover", music.getCoverArt());
                intent.putExtra("tracks", music.getTitle());
                intent.putExtra("artist", music.getArtist());
                intent.putExtra("path", music.getPathSong());
                context.setResult(ConstantHelper.RESULT_CODE_DJ_TWO, intent);
            }
            // Finishing delivers the result set above to the activity that started this one.
            context.finish();
        } catch (Exception e) {
            Log.e("PLAY_TRACKS", "Couldn't start editor");
        }
    }

    /**
     * The track is deleted only after the user confirms; the No button just cancels the dialog.
     */
    private void delete(Context context, MyTracks music) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getString(R.string.noti_delete_tracks));
        alertDialogBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                deleteTrack(context, music);
                // The adapter does not remove the track from musicList itself; receivers of this
                // broadcast action are expected to reload the list.
                Intent intent = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
                context.sendBroadcast(intent);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void deleteTrack(Context context, MyTracks song) {
        ContentResolver resolver = context.getContentResolver();
        // The row is matched by MediaStore's _ID, with the track id passed as a string argument.
        String selection = MediaStore.Audio.Media._ID + "=?";
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        int deleteRow = resolver.delete(uri, selection, new String[]{
                song.getId() + ""
        });
        // The number of deleted rows is only logged; zero means no entry matched the id.
        Log.e("DJ", deleteRow + " ");
    }

    /**
     * Reads the playlist file names, strips ".lst" and shows them as a single-choice list with the
     * first one preselected. When there are no playlists it shows a toast instead of the dialog.
     */
    private void dialogShowPlaylist(final MySong track) {
        final ArrayList<String> listplaylist = ToolsHelper.getListPlaylist();
        playlistNames = new String[listplaylist.size()];
        if (playlistNames.length > 0) {
            for (int i = 0; i < listplaylist.size(); i++) {
                // Removes every ".lst" occurrence, so "party.lst" is shown and stored as "party".
                playlistNames[i] = listplaylist.get(i).replace(".lst", "");
            }
        }
        if (playlistNames.length > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.choose_playlist))
                    .setSingleChoiceItems(playlistNames, 0, null)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (playlistNames.length > 0) {
                                // The selection listener is null, so the choice is read from the
                                // dialog's list view only when OK is pressed.
                                sel = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                Log.d("Selection ", playlistNames[sel] + "");
                                ToolsHelper.addToPlaylist(context, track, playlistNames[sel]);
                                ToolsHelper.toast(context, context.getString(R.string.noti_add_tracks_to_playlist));
                                dialog.dismiss();
                            }
                        }
                    })
                    .create()
                    .show();
        } else {
            // Shown when ToolsHelper.getListPlaylist returns no names.
            ToolsHelper.toast(context, context.getString(R.string.noti_not_playlist));
        }
    }

    /**
     * Registers the file in MediaStore as a ringtone and makes it the default ringtone. It returns
     * false for a null path, without the right to change system settings, or when MediaStore
     * gives no entry for the file.
     */
    private boolean setRingtone(String filepath, MyTracks tracks) {
        // Below API 23 no runtime check is made; from API 23 on the app must hold the right to
        // write system settings, or nothing is changed.
        if (filepath != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context))) {
            File ringtoneFile = new File(filepath);
            ContentValues values = new ContentValues();
            // DATE_ADDED is stored in seconds, so 1,700,000 ms becomes 1700.
            long millis = System.currentTimeMillis();
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, tracks.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, tracks.getArtist());
            values.put(MediaStore.Audio.AudioColumns.SIZE, tracks.getSize());
            values.put(MediaStore.Audio.AudioColumns.DATE_ADDED, millis / 1000);
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            values.put(MediaStore.Audio.AudioColumns.DURATION, tracks.getTime());
            values.put(MediaStore.Audio.AudioColumns.ALBUM, tracks.getAlbum());
            values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, tracks.getAlbum_id());
            values.put(MediaStore.Audio.AudioColumns.ARTIST_ID, tracks.getArtist_id());
            values.put(MediaStore.MediaColumns.TITLE, tracks.getTitle());
            values.put(MediaStore.MediaColumns._ID, tracks.getId());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, tracks.getName());

            // getContentUriForPath picks the MediaStore audio table for the file's storage volume;
            // both the update and the insert below use it.
            Uri newUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            // Flag the file's existing media entry; deleting it would delete the file too
            ContentValues ringtone = new ContentValues();
            ringtone.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
            // The update matches the existing entry by its file path and returns how many rows
            // were flagged.
            int updated = context.getContentResolver().update(
                    newUri,
                    ringtone,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{ringtoneFile.getAbsolutePath()}
            );

            // Only a file with no entry yet gets one inserted.
            Uri ringtoneUri = updated > 0 ? ContentUris.withAppendedId(newUri, tracks.getId())
                    : context.getContentResolver().insert(newUri, values);
            // When the update matched, the URI is built from the track id; otherwise it comes from
            // the insert, and a null insert result ends with false before the default is changed.
            if (ringtoneUri == null) {
                return false;
            }
            // Makes the chosen entry the phone's default ringtone.
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
            return true;
        }
        return false;
    }

    private void shareFile(String path) {
        // The file is shared as a plain file URI with type audio/mp3 through a system chooser.
        Uri uri = Uri.fromFile(new File(path));
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.putExtra(Intent.EXTRA_STREAM, uri);
        msg.setType("audio/mp3");
        context.startActivity(Intent.createChooser(msg, "Send file to.."));
    }

    /**
     * Opens TracksInforActivity with the track's text fields, and with size and duration as longs,
     * in a bundle.
     */
    private void detailTracks(MyTracks music) {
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
    }

    /**
     * Looks up each row view once, when a new row is inflated; recycled rows reuse the stored
     * holder.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.name = (CustomFontTextView) v.findViewById(R.id.tvNameTracks);
        holder.artist = (CustomFontTextView) v.findViewById(R.id.tvArtistTracks);
        holder.duration = (CustomFontTextView) v.findViewById(R.id.tvDuration);
        holder.artTracks = (ImageView) v.findViewById(R.id.ivCoverTracks);
        holder.menu = (ImageView) v.findViewById(R.id.ivMenuTracks);
        return holder;
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it only caches the row's five views.
     */
    private static class ViewHolder {
        public CustomFontTextView name;
        public CustomFontTextView artist;
        public CustomFontTextView duration;
        public ImageView artTracks;
        public ImageView menu;
    }
}
