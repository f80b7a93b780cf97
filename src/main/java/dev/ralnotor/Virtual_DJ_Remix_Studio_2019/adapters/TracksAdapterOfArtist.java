/*
 * Shows an artist's tracks as numbered rows with title, artist, duration and cover image, each
 * with a popup menu of track actions. getView reuses rows through a ViewHolder kept in the view
 * tag, binds the MyTracks at that position, and attaches a menu listener that holds on to that
 * row's track. Menu actions go to a local DBHelper track table, ToolsHelper's playlists, the
 * system media store and settings, and other activities. Playing a track sends its details back to
 * the hosting activity as a result and finishes it, so the adapter expects to live in an activity
 * that was started for a result.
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

/**
 * Keeps the hosting Activity rather than a plain Context because menu actions set a result, finish
 * it, start activities and build dialogs on it; a null musicList gives an empty list instead of
 * failing.
 */
public class TracksAdapterOfArtist extends BaseAdapter {
    private Activity context;
    private List<MyTracks> musicList;
    private DBHelper dbHelper;

    /**
     * These ten names are only defaults: dialogShowPlaylist replaces the array with the current
     * playlist names before it builds its dialog, so the dialog never shows them; sel holds the
     * index picked in that dialog.
     */
    private String[] playlistNames = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    private int sel = 0;

    /**
     * The database and its tracks table are opened and created here, so any menu action can query
     * or insert at once; one DBHelper serves every row of the list.
     */
    public TracksAdapterOfArtist(Activity context, List<MyTracks> musicList) {
        this.context = context;
        this.musicList = musicList;
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(context);
        dbHelper.doCreateTableTracks();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated and its views are looked up once and cached in the tag; a reused
        // row gets its holder back from the tag, which avoids repeated findViewById calls while
        // scrolling.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tracks_item_of_album, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final because the listeners below capture it; the cast relies on musicList
        // holding MyTracks.
        final MyTracks music = (MyTracks) getItem(position);
        // Pads the one-based number to two digits: position 0 shows "01", position 8 shows "09",
        // position 9 shows "10" and position 99 shows "100".
        if (position < 9) {
            holder.number.setText("0" + (position + 1));
        } else {
            holder.number.setText((position + 1) + "");
        }
        holder.name.setText(music.getTitle());
        holder.artist.setText(music.getArtist());
        holder.duration.setText(music.getDuration());

        // A non-empty cover path is loaded by Glide with the logo as placeholder and error image;
        // otherwise the logo is set directly, which replaces whatever cover a reused row still
        // showed.
        if (music.getCoverArt() != null && !music.getCoverArt().isEmpty()) {
            Glide.with(context)
                    .load(music.getCoverArt())
                    .placeholder(R.drawable.ic_logo_1)
                    .error(R.drawable.ic_logo_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.artTracks);
        } else {
            holder.artTracks.setImageResource(R.drawable.ic_logo_1);
        }

        // A final copy of holder so the anonymous listener can use it as the popup's anchor.
        final ViewHolder menuHolder = holder;
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //creating a popup menu
                PopupMenu popup = new PopupMenu(context, menuHolder.menu);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.menu_tracks, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Reuses the intent that started the hosting activity: its "type"
                            // extra is read (default 1) and written back, the track details are
                            // added, and the intent is set as the result with RESULT_CODE_ARTIST.
                            case R.id.play_tracks:
                                try {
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
                                    context.setResult(ConstantHelper.RESULT_CODE_ARTIST, intent);

                                    // Counts the rows saved under this track id by walking the
                                    // cursor; only when none exist is the track inserted, so
                                    // playing the same track twice adds a single row.
                                    int numRows = 0;
                                    Cursor cursor = dbHelper.queryTracksId(String.valueOf(music.getId()));
                                    if (cursor != null) {
                                        cursor.moveToFirst();
                                        while (!cursor.isAfterLast()) {
                                            numRows++;
                                            cursor.moveToNext();
                                        }
                                        cursor.close();
                                    }
                                    if (numRows == 0) {
                                        dbHelper.doInsertTracks(music.getId(), music.getTitle(), music.getPathSong(), music.getTime(), music.getArtist(), music.getAlbum(), music.getCoverArt());
                                    }

                                    // Finishing the activity is what delivers the result set above
                                    // to the caller.
                                    context.finish();
                                } catch (Exception e) {
                                    Log.e("PLAY_TRACKS", "Couldn't start editor");
                                }
                                return true;
                            // The playlist helpers take a MySong, so each MyTracks field is copied
                            // over, with the title going into name.
                            case R.id.add_playlist:
                                MySong song = new MySong();
                                song.id = music.getId();
                                song.album = music.getAlbum();
                                song.album_id = music.getAlbum_id();
                                song.artist = music.getArtist();
                                song.coverArt = music.getCoverArt();
                                song.artist_id = music.getArtist_id();
                                song.duration = music.getDuration();
                                song.pathSong = music.getPathSong();
                                song.time = music.getTime();
                                song.name = music.getTitle();
                                dialogShowPlaylist(song);
                                return true;
                            // The lookup uses the static StoreMusicActivity.dbHelper while the
                            // insert uses this adapter's dbHelper. Three outcomes are told apart:
                            // already queued when rows exist, added when the insert returns a row
                            // id other than -1, and not added when it returns -1.
                            case R.id.add_queue:
                                int numRows = 0;
                                Cursor cursor = StoreMusicActivity.dbHelper.queryTracksId(String.valueOf(music.getId()));
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    while (!cursor.isAfterLast()) {
                                        numRows++;
                                        cursor.moveToNext();
                                    }
                                    cursor.close();
                                }
                                if (numRows == 0) {
                                    long rowId =  dbHelper.doInsertTracks(music.getId(), music.getTitle(), music.getPathSong(), music.getTime(), music.getArtist(), music.getAlbum(), music.getCoverArt());
                                    if (rowId != -1) {
                                        ToolsHelper.toast(context, context.getString(R.string.noti_add_tracks_queue));
                                    } else {
                                        ToolsHelper.toast(context, context.getString(R.string.noti_not_add_tracks_queue));
                                    }
                                } else {
                                    ToolsHelper.toast(context, context.getString(R.string.noti_tracks_exist_queue));
                                }

                                return true;
                            // Opens the details screen with the track's fields in a Bundle; size
                            // and duration (getTime) go in as longs.
                            case R.id.info_tracks:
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
                                return true;
                            case R.id.share_tracks:
                                shareFile(music.getPathSong());
                                return true;
                            // A toast appears only when setRingtone reports success; a failure
                            // shows nothing.
                            case R.id.set_ringtone:
                                if (setRingtone(music.getPathSong(), music))
                                    ToolsHelper.toast(context, context.getString(R.string.noti_setting_ringtone));
                                return true;
                            // Deleting asks for confirmation first. No just cancels the dialog.
                            // Yes removes the media store row and broadcasts ACTION_UPDATE_TRACKS
                            // so that listening components can reload, since this adapter does not
                            // change musicList itself.
                            case R.id.delete_tracks:
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setMessage(context.getString(R.string.noti_delete_tracks));
                                alertDialogBuilder.setNegativeButton(context.getString(R.string.no),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                            }
                                        });
                                alertDialogBuilder.setPositiveButton(context.getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                                deleteTrack(context, music);
                                                Intent intent = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
                                                context.sendBroadcast(intent);

                                            }
                                        });

                                AlertDialog alert = alertDialogBuilder.create();
                                alert.show();

                                return true;
                            default:
                                return onMenuItemClick(item);
                        }
                    }
                });

                // The popup is anchored on the row's menu icon.
                popup.show();
            }
        });
        return convertView;
    }

    /**
     * Deletes the media store entry whose _ID equals the track id, turned into a string for the
     * selection argument, and logs how many rows were removed.
     */
    private void deleteTrack(Context context, MyTracks song) {
        int rows = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=?", new String[]{""
                + song.getId()});
        Log.e("DJ", rows + " ");
    }

    /**
     * Builds the choice list from ToolsHelper's playlist names, dropping ".lst" wherever it
     * appears, so "party.lst" is shown as "party". With no playlists it only shows a toast. The
     * dialog preselects the first entry, and OK adds the track to the checked playlist.
     */
    private void dialogShowPlaylist(final MySong track) {
        ArrayList<String> listplaylist = ToolsHelper.getListPlaylist();
        playlistNames = new String[listplaylist.size()];
        if(playlistNames.length > 0) {
            for (int i = 0; i < listplaylist.size(); i++) {
                playlistNames[i] = listplaylist.get(i).replace(".lst", "");
            }
        }
        if(playlistNames.length > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.choose_playlist))
                    .setSingleChoiceItems(playlistNames, 0, null)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (playlistNames.length > 0) {
                                // The checked position indexes the same playlistNames array that
                                // filled the list, so the chosen name matches what the user saw.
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
     * Registers the file in MediaStore as a ringtone and makes it the default ringtone. The return
     * value is false for a null path, without the right to change system settings, or when the
     * media store gives no Uri for the file.
     */
    private boolean setRingtone(String filepath, MyTracks tracks) {
        boolean succ = true;
        File ringtonefile = null;
        Uri newUri = null;

        // Below Android M writing system settings needs no runtime check; from M on,
        // Settings.System.canWrite must allow it, or the method returns false without touching the
        // media store.
        if (filepath != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context))) {
            ringtonefile = new File(filepath);
            ContentValues values = new ContentValues();
            // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000, for
            // example 5,250 ms becomes 5.
            long current = System.currentTimeMillis();
            values.put(MediaStore.MediaColumns.DATA, ringtonefile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, tracks.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, tracks.getArtist());
            values.put(MediaStore.MediaColumns.SIZE, tracks.getSize());
            values.put(MediaStore.Audio.Media.DATE_ADDED, current / 1000);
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
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, tracks.getName());

            // The content Uri is chosen from the file's path, which selects the internal or
            // external audio table of the media store.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtonefile
                    .getAbsolutePath());

            // Flag its own row (deleting the row would delete the file)
            ContentValues ringtone = new ContentValues();
            ringtone.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            // updated counts the rows whose DATA column matches the file's absolute path, which
            // tells whether the file already has a media store row.
            int updated = context.getContentResolver().update(
                    uri,
                    ringtone,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{ringtonefile.getAbsolutePath()});

            // Insert it when it has no row
            newUri = updated > 0 ? ContentUris.withAppendedId(uri, tracks.getId())
                    : context.getContentResolver().insert(uri, values);
            // When the update matched a row, the Uri is built from the track id; otherwise it is
            // what insert returned. A null Uri leaves the default ringtone unchanged and makes the
            // method return false.
            if (newUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_RINGTONE, newUri);
            } else {
                succ = false;
            }

        } else {
            succ = false;
        }

        return succ;
    }

    /**
     * Shares the file through a file Uri built from its path, letting the user pick the target app
     * from a chooser.
     */
    private void shareFile(String path) {
        Uri uri = Uri.fromFile(new File(path));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("audio/mp3");
        context.startActivity(Intent.createChooser(share, "Send file to.."));
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when there is no list; a position outside the list is passed to
        // List.get as it is.
        return musicList != null ? musicList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not track ids, so they change when the list changes.
        return position;
    }

    /**
     * Looks up the row's views once per inflated row; the casts rely on the tracks_item_of_album
     * layout using CustomFontTextView and ImageView for these ids.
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
     * Static so it keeps no reference to the adapter; it is the object stored in each row's tag
     * and read back in getView.
     */
    private static class ViewHolder {
        public CustomFontTextView name;
        public CustomFontTextView artist;
        public CustomFontTextView duration;
        public ImageView artTracks;
        public ImageView menu;
        public CustomFontTextView number;
    }
}
