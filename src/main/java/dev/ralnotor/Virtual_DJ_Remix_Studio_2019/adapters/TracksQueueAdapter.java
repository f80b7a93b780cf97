/*
 * Backs a ListView with a queue of MyTracks rows, each showing a two-digit position, title,
 * artist, duration and cover art, plus a popup menu of actions. getView binds the row and attaches
 * a fresh menu listener that captures that row's track. The listener then sends the track to one
 * of several paths: returning it to the calling activity as a result, copying it into a MySong for
 * a playlist dialog, removing it from the queue table, opening an info screen, sharing the file,
 * making it the default ringtone, or deleting it from MediaStore after a confirmation dialog.
 * Removing from the queue and confirming a delete both broadcast ACTION_UPDATE_TRACKS; musicList
 * itself is never changed here, so the displayed list only changes if a receiver of that broadcast
 * reloads it. The DBHelper is opened in the constructor, and playlistNames and sel are shared with
 * the playlist dialog callbacks.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class TracksQueueAdapter extends BaseAdapter {
    private Activity context;
    private List<MyTracks> musicList;
    private DBHelper dbHelper;
    /**
     * Initial values are never shown: dialogShowPlaylist replaces the whole array before building
     * its dialog, and no other method reads it.
     */
    private String []playlistNames={"1","2","3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Index of the playlist last confirmed in the playlist dialog, taken from the list's checked
     * position when OK is pressed.
     */
    private int sel=0;
    public TracksQueueAdapter(Activity context, List<MyTracks> musicList) {
        this.context = context;
        this.musicList = musicList;
        // The database is set up once per adapter, before any row menu can call doDeleteTracks on
        // it.
        dbHelper = new DBHelper();
        dbHelper.doCreateDB(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the ListView shows no rows instead of failing.
        return musicList != null ? musicList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return musicList != null ? musicList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable when the list changes and are
        // not the MediaStore track id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        View v = convertView;
        ViewHolder menuHolder;
        final ViewHolder mHolder;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows are recycled: a new view is inflated and its child views cached in the tag only
        // when no convertView is supplied; otherwise the cached holder is reused.
        if (v == null) {
            v = vi.inflate(R.layout.tracks_item_of_album, null);
            mHolder = createViewHolder(v);
            v.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) v.getTag();
        }
        final MyTracks music = (MyTracks) getItem(position);
        // Positions are shown 1-based and zero-padded below ten: position 0 shows "01", position 8
        // shows "09", position 9 shows "10".
        if(position < 9){
            mHolder.number.setText("0"+(position+1));
        }else {
            mHolder.number.setText(""+(position+1));
        }
        mHolder.name.setText(music.getTitle());
        mHolder.artist.setText(music.getArtist());
        mHolder.duration.setText(ToolsHelper.milliSecondsToTimer(music.getTime()));
        // Glide is used only when a non-empty cover path exists; otherwise the logo is set
        // explicitly so a recycled row does not keep the previous track's image.
        if (music.getCoverArt() != null && !music.getCoverArt().isEmpty()) {
            Glide.with(context)
                    .load(music.getCoverArt())
                    .placeholder(R.drawable.ic_logo_1)
                    .error(R.drawable.ic_logo_1)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mHolder.artTracks);
        }else {
            mHolder.artTracks.setImageResource(R.drawable.ic_logo_1);
        }

        menuHolder = mHolder;
        // A new listener is attached on every bind, replacing any earlier one, so a recycled view
        // always acts on the track at its current position.
        mHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(context, menuHolder.menu);
                popup.getMenuInflater().inflate(R.menu.menu_tracks_queue, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean ret = true;
                        int itemId = item.getItemId();
                        if (itemId == R.id.play_tracks) {
                            playTracks(music,context);

                        } else if (itemId == R.id.add_playlist) {
                            // addToPlaylist takes a MySong, so each needed MyTracks field is
                            // copied across by hand.
                            final MySong song = new MySong();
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

                        } else if (itemId == R.id.delete_queue) {
                            // doDeleteTracks returning -1 is treated as failure; any other value
                            // counts as success.
                            if(dbHelper.doDeleteTracks(String.valueOf(music.getId())) != -1){
                                ToolsHelper.toast(context,context.getString(R.string.noti_delete_tracks_from_queue));
                            }else {
                                ToolsHelper.toast(context,context.getString(R.string.noti_not_delete_tracks_from_queue));
                            }

                            // The update broadcast is sent whether or not the queue row was
                            // removed.
                            context.sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS"));
                        }
                        else if (itemId == R.id.info_tracks) {
                            detailTracks(music);

                        }
                        else if (itemId == R.id.share_tracks) {
                            shareFile(music.getPathSong());

                        }
                        else if (itemId == R.id.set_ringtone) {
                            // A toast appears only on success; when the permission is missing or
                            // no Uri is obtained, nothing is shown.
                            if(setRingtone(music.getPathSong(),music)){
                                ToolsHelper.toast(context,context.getString(R.string.noti_setting_ringtone));
                            }

                        }
                        else if (itemId == R.id.delete_tracks) {
                            delete(context,music);

                        }
                        else {
                            ret = onMenuItemClick(item);
                        }
                        return ret;
                    }
                });
                popup.show();
            }
        });

        return v;
    }

    /**
     * Hands the chosen track back to whichever activity started this one: the launching intent is
     * reused as the result, keeping its "type" extra (default 1), and the activity then finishes.
     * The caller receives the extras in onActivityResult under RESULT_CODE_QUEUE.
     */
    private void playTracks(MyTracks musicItem,Activity activity){
        try {
            Intent intent = activity.getIntent();
            int type = 1;
            if(intent != null){
                type = intent.getIntExtra("type",1);
            }
            intent.putExtra("type",type);
            intent.putExtra("id",musicItem.getId());
            intent.putExtra("art_cover",musicItem.getCoverArt());
            intent.putExtra("tracks",musicItem.getTitle());
            intent.putExtra("artist",musicItem.getArtist());
            intent.putExtra("path",musicItem.getPathSong());
            activity.setResult(ConstantHelper.RESULT_CODE_QUEUE,intent);
            activity.finish();


        }catch (Exception e){
            Log.e("PLAY_TRACKS","Couldn't start editor");
        }
    }

    /**
     * Asks for confirmation first; "no" just cancels the dialog, and only "yes" deletes and
     * broadcasts.
     */
    private void delete(final Context context, final MyTracks songs) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(context.getString(R.string.noti_delete_tracks));
        alertDialogBuilder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The MediaStore row is removed before the broadcast so that listeners reloading
                // the list no longer find the track.
                deleteTrack(context, songs);
                Intent i = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_UPDATE_TRACKS");
                context.sendBroadcast(i);
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Deletes the external MediaStore audio row whose _ID equals the track id, passing the id as a
     * selection argument. The count is only logged and is 0 when no row matches, so the caller
     * cannot tell success from failure.
     */
    private void deleteTrack(Context context, MyTracks song) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri deleteUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Media._ID + "=?";
        String[] whereVal = {"" + song.getId()};
        int deleteCount = contentResolver.delete(deleteUri, where, whereVal);
        Log.e("DJ", deleteCount + " ");
    }

    private void dialogShowPlaylist(MySong song){
        ArrayList<String> listplaylist = ToolsHelper.getListPlaylist();
        // Playlist names come from ToolsHelper.getListPlaylist with ".lst" removed, for example
        // "Party.lst" becomes "Party".
        playlistNames = new String[listplaylist.size()];
        if(playlistNames.length > 0) {
            for (int i = 0;i < listplaylist.size();i++){
                playlistNames[i] = listplaylist.get(i).replace(".lst","");
            }
        }
        // With no playlists, a toast is shown and no dialog is opened.
        if(playlistNames.length > 0){
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.choose_playlist))
                    .setSingleChoiceItems(playlistNames, 0, null)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(playlistNames.length > 0) {
                                // The checked position indexes playlistNames, which is the same
                                // array shown in the dialog, so it stays in range.
                                sel =  ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                Log.d("Selection " ,"" +  playlistNames[sel]);
                                ToolsHelper.addToPlaylist(context,song,playlistNames[sel]);
                                ToolsHelper.toast(context, context.getString(R.string.noti_add_tracks_to_playlist));
                                dialog.dismiss();
                            }
                        }
                    }).create();
            dialog.show();

        }else {
            ToolsHelper.toast(context,context.getString(R.string.noti_not_playlist));
        }

    }

    /**
     * Registers the file in MediaStore as a ringtone using the track's metadata, then makes that
     * entry the default ringtone. Without the right to change system settings nothing is done.
     */
    private boolean setRingtone(final String filepath, MyTracks tracks) {

        boolean isRing = false;
        // Before Android M, the manifest permission alone allows changing system settings; from M
        // on, Settings.System.canWrite must be true at run time. A null path also skips everything
        // and returns false.
        if (filepath != null
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context))) {
            File ringtoneFile = new File(filepath);
            ContentValues values = new ContentValues();
            long currentTimeMillis = System.currentTimeMillis();
            values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, tracks.getTitle());
            // The MIME type is fixed as "audio/mp3" whatever the file's real format is.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.ARTIST, tracks.getArtist());
            values.put(MediaStore.MediaColumns.SIZE, tracks.getSize());
            // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000; 2,500
            // ms becomes 2.
            values.put(MediaStore.MediaColumns.DATE_ADDED, currentTimeMillis / 1000);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            values.put(MediaStore.Audio.Media.DURATION, tracks.getTime());
            values.put(MediaStore.Audio.Media.ALBUM, tracks.getAlbum());
            values.put(MediaStore.Audio.Media.ALBUM_ID, tracks.getAlbum_id());
            values.put(MediaStore.Audio.Media.ARTIST_ID, tracks.getArtist_id());
            values.put(MediaStore.Audio.Media.TITLE, tracks.getTitle());
            // The insert carries the track's own id, so the new row is meant to share the id that
            // the update branch appends to the Uri.
            values.put(MediaStore.Audio.Media._ID, tracks.getId());
            values.put(MediaStore.Audio.Media.DISPLAY_NAME, tracks.getName());

            Uri newUri;

            // The content Uri is chosen from the file path, internal or external storage, so the
            // update and insert act on the table that holds this file.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
            // Flags the file's existing MediaStore row (deleting it would delete the file) and
            // inserts one only when there is none, so the same file does not end up with two rows.
            ContentValues ringtone = new ContentValues();
            ringtone.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            if (context.getContentResolver().update(uri, ringtone, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{ringtoneFile.getAbsolutePath()}) > 0) {
                // The Uri handed to RingtoneManager is built from the track id and is not read
                // back from the updated row.
                newUri = ContentUris.withAppendedId(uri, tracks.getId());
            } else {
                newUri = context.getContentResolver().insert(uri, values);
            }

            // A failed insert gives no Uri; the default ringtone is then left as it is.
            if (newUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                isRing = true;
            }
        }
        return isRing;

    }

    private void shareFile(String pathSong) {
        // The share uses a plain file Uri for the path, typed "audio/mp3", and lets the user pick
        // the target app from a chooser.
        Uri uri = Uri.fromFile(new File(pathSong));
        Intent sharingIntent =new Intent(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sharingIntent.setType("audio/mp3");
        context.startActivity(Intent.createChooser(sharingIntent, "Send file to.."));
    }

    private void detailTracks(MyTracks track) {
        // Passes the track's details under the keys "title", "artist", "album", "path", "size" and
        // "duration"; duration is the same getTime value the row displays.
        Intent intent = new Intent(context, TracksInforActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title",track.getTitle());
        bundle.putString("artist",track.getArtist());
        bundle.putString("album",track.getAlbum());
        bundle.putString("path",track.getPathSong());
        bundle.putLong("size",track.getSize());
        bundle.putLong("duration",track.getTime());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Looks up each child view once per inflated row; every id must exist in tracks_item_of_album,
     * or the matching field is null and binding it throws.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.name = (CustomFontTextView) v.findViewById(R.id.tvNameTracks);
        holder.artist = (CustomFontTextView) v.findViewById(R.id.tvArtistTracks);
        holder.number = (CustomFontTextView) v.findViewById(R.id.numberTrack);
        holder.duration = (CustomFontTextView) v.findViewById(R.id.tvDuration);
        holder.artTracks = (ImageView) v.findViewById(R.id.ivCoverTracks);
        holder.menu = (ImageView) v.findViewById(R.id.ivMenuTracks);
        return holder;
    }

    /**
     * Static, so cached holders keep no reference to the adapter or its activity.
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
