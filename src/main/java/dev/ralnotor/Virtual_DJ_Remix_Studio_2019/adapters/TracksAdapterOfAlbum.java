/*
 * A list adapter that shows an album's tracks as numbered rows with title, artist, duration and
 * cover art, each with a popup menu of track actions. A DBHelper opened in the constructor backs
 * the play and queue actions. Both actions look up the track's id in the tracks table and insert a
 * row only when none exists. Playing writes the track into the host activity's result intent and
 * finishes the activity. Other actions add the track to a playlist, open the info screen, share
 * the file, make it the ringtone, or delete it from the media store and broadcast an update.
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

public class TracksAdapterOfAlbum extends BaseAdapter {

    /**
     * Reference to the caller's list, which may be null; getCount and getItem read it on every
     * call, so edits to that list show up when the list view next asks for rows.
     */
    private List<MyTracks> musicList;
    private Activity context;
    /**
     * Placeholder names only: dialogShowPlaylist replaces this array before any dialog reads it.
     */
    private String[] playlistNames = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Index checked in the playlist dialog when OK is pressed, read straight back to pick the
     * playlist name.
     */
    private int sel = 0;

    /**
     * Opened in the constructor with the tracks table created, so play and queue actions can query
     * and insert without further setup.
     */
    private DBHelper dbHelper;
    public TracksAdapterOfAlbum(Activity context, List<MyTracks> list) {
        this.context = context;
        this.musicList = list;
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(context);
        dbHelper.doCreateTableTracks();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never calls getView or getItem for it.
        return (musicList != null) ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions are not guarded here and fall through to the list's own bounds
        // check.
        return (musicList != null) ? musicList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
        // inflated row.
        if (convertView == null) {
            // Inflated with no parent, so the row layout's own layout params from its root are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.tracks_item_of_album, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MyTracks music = (MyTracks) getItem(position);
        // Pads single-digit numbers: position 0 shows "01", position 8 shows "09", position 9
        // shows "10".
        if (position < 9) {
            holder.number.setText("0" + (position + 1));
        } else {
            holder.number.setText((position + 1) + "");
        }

        holder.name.setText(music.getTitle());
        holder.artist.setText(music.getArtist());
        holder.duration.setText(music.getDuration());

        // A null or empty cover shows the logo; a pending load is cancelled and the logo set
        // explicitly, because a recycled row would otherwise keep or get the previous track's art.
        if (music.getCoverArt() != null && !music.getCoverArt().isEmpty()) {
            Glide.with(context).load(music.getCoverArt())
                    .placeholder(R.drawable.ic_logo_1).error(R.drawable.ic_logo_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.artTracks);
        } else {
            Glide.clear(holder.artTracks);
            holder.artTracks.setImageResource(R.drawable.ic_logo_1);
        }

        // Final copy so the anonymous click listener can reach this row's views.
        final ViewHolder menuHolder = holder;
        holder.menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, menuHolder.menu);

                popup.getMenuInflater().inflate(R.menu.menu_tracks, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Play reuses the host activity's launch intent as the result. It keeps
                        // its "type" extra (1 when absent), adds the track fields, records the
                        // track in the tracks table and finishes so the caller receives the
                        // result.
                        if (item.getItemId() == R.id.play_tracks) {
                            try {
                                Intent intent = context.getIntent();
                                int type = 1;
                                int click = 0;
                                if (intent != null) {
                                    type = intent.getIntExtra("type", 1);
                                }
                                intent.putExtra("type", type);
                                intent.putExtra("art_cover", music.getCoverArt());
                                intent.putExtra("id", music.getId());
                                intent.putExtra("tracks", music.getTitle());
                                intent.putExtra("artist", music.getArtist());
                                intent.putExtra("path", music.getPathSong());
                                context.setResult(ConstantHelper.RESULT_CODE_ALBUM, intent);
                                // Counts matching rows by walking the cursor. On an empty cursor
                                // moveToFirst leaves it after the last row, so the loop never runs
                                // and the count stays 0.
                                Cursor cursor = dbHelper.queryTracksId(String.valueOf(music.getId()));
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()) {
                                        click++;
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                }
                                // Inserting only when no row has this id keeps one entry per
                                // track.
                                if (click == 0) {
                                    dbHelper.doInsertTracks(music.getId(), music.getTitle(), music.getPathSong(), music.getTime(), music.getArtist(), music.getAlbum(), music.getCoverArt());

                                }
                                context.finish();
                            } catch (Exception e) {
                                // Any failure is logged and the activity stays open, so the caller
                                // gets no finish.
                                Log.e("PLAY_TRACKS", "Couldn't start editor");
                            }
                        } else if (item.getItemId() == R.id.add_playlist) {
                            // addToPlaylist takes a MySong, so the track's fields are copied into
                            // one, the title going into name.
                            MySong track = new MySong();
                            track.id = music.getId();
                            track.album = music.getAlbum();
                            track.album_id = music.getAlbum_id();
                            track.artist = music.getArtist();
                            track.coverArt = music.getCoverArt();
                            track.artist_id = music.getArtist_id();
                            track.duration = music.getDuration();
                            track.pathSong = music.getPathSong();
                            track.time = music.getTime();
                            track.name = music.getTitle();
                            dialogShowPlaylist(track);
                        } else if (item.getItemId() == R.id.add_queue) {
                            // Same walk-the-cursor count as in play: a track already present is
                            // reported, not inserted again.
                            Cursor cursor = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(music.getId()));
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
                                long rowId = dbHelper.doInsertTracks(music.getId(), music.getTitle(), music.getPathSong(), music.getTime(), music.getArtist(), music.getAlbum(), music.getCoverArt());

                                // An insert result of -1 is treated as failure; any other row id
                                // as added.
                                if (rowId != -1) {
                                    ToolsHelper.toast(context, context.getString(R.string.noti_add_tracks_queue));
                                } else {
                                    ToolsHelper.toast(context, context.getString(R.string.noti_not_add_tracks_queue));
                                }
                            } else {
                                ToolsHelper.toast(context, context.getString(R.string.noti_tracks_exist_queue));
                            }
                        } else if (item.getItemId() == R.id.info_tracks) {
                            // Sends title, artist, album and path as strings, and size and the
                            // track's time as longs in one Bundle.
                            Intent intent = new Intent(context, TracksInforActivity.class);
                            Bundle info = new Bundle();
                            info.putString("title", music.getTitle());
                            info.putString("artist", music.getArtist());
                            info.putString("album", music.getAlbum());
                            info.putString("path", music.getPathSong());
                            info.putLong("size", music.getSize());
                            info.putLong("duration", music.getTime());
                            intent.putExtras(info);
                            context.startActivity(intent);
                        } else if (item.getItemId() == R.id.share_tracks) {
                            shareFile(music.getPathSong());
                        } else if (item.getItemId() == R.id.set_ringtone) {
                            // A toast appears only on success; a false result gives the user no
                            // message.
                            boolean ringtone = setRingtone(music.getPathSong(), music);
                            if (ringtone) {
                                ToolsHelper.toast(context, context.getString(R.string.noti_setting_ringtone));
                            }
                        } else if (item.getItemId() == R.id.delete_tracks) {
                            // Deletion happens only on the positive button; the broadcast after it
                            // lets receivers of that action reload their track lists.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                            alertDialogBuilder.setMessage(context.getString(R.string.noti_delete_tracks));
                            alertDialogBuilder.setNegativeButton(context.getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            alertDialogBuilder.setPositiveButton(context.getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            deleteTrack(context, music);
                                            Intent i = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
                                            context.sendBroadcast(i);
                                        }
                                    });
                            alertDialogBuilder.create().show();
                        } else {
                            return onMenuItemClick(item);
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        return convertView;
    }

    private void deleteTrack(Context context, MyTracks song) {
        // Removes the media store row whose _ID equals the track id; the result is the number of
        // rows deleted, which is only logged.
        int deleted = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?",
                new String[]{"" + song.getId()});
        Log.e("DJ", deleted + " ");
    }

    private void dialogShowPlaylist(MySong track) {
        // The names come from ToolsHelper on every call, with ".lst" removed, so "party.lst" is
        // shown as "party".
        ArrayList<String> listplaylist = ToolsHelper.getListPlaylist();
        playlistNames = new String[listplaylist.size()];
        if (playlistNames.length > 0) {
            for (int i = 0; i < listplaylist.size(); i++) {
                playlistNames[i] = listplaylist.get(i).replace(".lst", "");
            }
        }
        // With no playlists a toast is shown instead of an empty dialog.
        if (playlistNames.length > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.choose_playlist))
                    .setSingleChoiceItems(playlistNames, 0, null)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (playlistNames.length > 0) {
                                // The checked position is read at the moment OK is pressed.
                                sel = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                Log.d("Selection ", "" + playlistNames[sel]);
                                ToolsHelper.addToPlaylist(context, track, playlistNames[sel]);
                                ToolsHelper.toast(context, context.getString(R.string.noti_add_tracks_to_playlist));
                                dialog.dismiss();
                            }
                        }
                    }).create().show();
        } else {
            ToolsHelper.toast(context, context.getString(R.string.noti_not_playlist));
        }
    }

    /**
     * Returns false when the path is null, without the right to change system settings, or when
     * the media store gives no entry for the file; otherwise true once the default ringtone is set.
     */
    private boolean setRingtone(String filepath, MyTracks music) {
        // Below Android M no write permission is checked; from M on, the app must hold the right
        // to change system settings or nothing is written.
        if (filepath != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context))) {
            File ringtoneFile = new File(filepath);
            ContentValues values = new ContentValues();
            long currentTimeMillis = System.currentTimeMillis();
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, music.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, music.getArtist());
            values.put(MediaStore.MediaColumns.SIZE, music.getSize());
            // DATE_ADDED is stored in seconds, so 5500 ms becomes 5.
            values.put(MediaStore.MediaColumns.DATE_ADDED, (currentTimeMillis / 1000));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            values.put(MediaStore.Audio.Media.DURATION, music.getTime());
            values.put(MediaStore.Audio.Media.ALBUM, music.getAlbum());
            values.put(MediaStore.Audio.Media.ALBUM_ID, music.getAlbum_id());
            values.put(MediaStore.Audio.Media.ARTIST_ID, music.getArtist_id());
            values.put(MediaStore.MediaColumns.TITLE, music.getTitle());
            // The insert values carry the track's own id as _ID, the same id used to build the URI
            // when an existing row is updated instead.
            values.put(MediaStore.Audio.Media._ID, music.getId());
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, music.getName());

            // Update any existing media entry for this file (deleting it would delete the file),
            // else insert a new one
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            // Matches rows by absolute path, the same value written to DATA above, so the update
            // flags the file's own entry.
            ContentValues ringtone = new ContentValues();
            ringtone.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            int updated = context.getContentResolver().update(
                    uri, ringtone, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{ringtoneFile.getAbsolutePath()});
            // After a successful update the URI is the base URI with the track id appended, for
            // example id 42 gives ".../42"; otherwise it is whatever insert returned, null on
            // failure.
            Uri newUri = updated > 0 ? ContentUris.withAppendedId(uri, music.getId())
                    : context.getContentResolver().insert(uri, values);
            if (newUri == null) {
                return false;
            }

            // Makes the resolved media URI the phone's default ringtone.
            RingtoneManager.setActualDefaultRingtoneUri(
                    context, RingtoneManager.TYPE_RINGTONE,
                    newUri
            );
            return true;
        }
        return false;

    }

    private void shareFile(String pathShare) {
        // Builds a file URI straight from the stored path for the share intent's stream.
        Uri uri = Uri.fromFile(new File(pathShare));
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.putExtra(Intent.EXTRA_STREAM, uri);
        msg.setType("audio/mp3");
        // Shows a chooser so the user picks the receiving app each time.
        context.startActivity(Intent.createChooser(msg, "Send file to.."));
    }

    /**
     * Looks up each row view once, right after inflation; getView then reuses these references
     * through the tag.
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

    /**
     * Static, so it holds no reference to the adapter, only the row's views.
     */
    private static class ViewHolder {
        public CustomFontTextView name;
        public CustomFontTextView number;
        public CustomFontTextView artist;
        public CustomFontTextView duration;
        public ImageView artTracks;
        public ImageView menu;
    }
}
