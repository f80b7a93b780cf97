/*
 * Runs DJ playback as an Android started service: start intents carry an action string that picks
 * play, pause, resume, next, stop or close for deck one or deck two, with "pos" and "start"
 * extras. onCreate prepares the database, loads the track queue and takes the activity's queue,
 * player and tempo settings where it has them. onStartCommand reloads the queue from the tracks
 * table before every action. Playback changes go through playSong, pausePlay and continuePlay,
 * which also redraw the notification and keep the service in the foreground, while the isNoti
 * preference records whether the notification should be up.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.DjSoundActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.DjOneFragment;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments.DjTwoFragment;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundtouch.SoundStreamAudioPlayer;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Started service that drives deck one's player from notification and activity intents, and deck
 * two's from DjTwoFragment's; its queue, players and positions are static fields shared with the
 * decks.
 */
public class MediaPlayerService extends Service  {
    /**
     * Opened on the "dj_world" preferences file in onCreate; the editor's commit writes isNoti
     * synchronously before the action that follows.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    /**
     * The queue both decks index into; getQueueTracks assigns a new list on each start command, so
     * a reference taken earlier keeps the old list.
     */
    public static ArrayList<MyTracks> tracksOne;

    /**
     * Deck one's player; onCreate adopts the activity's player, and playSong replaces it with a
     * new instance for every track.
     */
    public static SoundStreamAudioPlayer mMediaPlayerOne;
    /**
     * Deck two's player and queue position, played by the _TWO actions as deck one's are.
     */
    public static SoundStreamAudioPlayer mMediaPlayerTwo;
    public static int posTwo = 0;

    /**
     * Index of deck one's track in tracksOne, taken from the "pos" extra or advanced by
     * ACTION_NEXT_NOTI.
     */
    public static int posOne = 0;
    public static boolean isPlaying = false;
    private DBHelper dbHelper;
    private NotificationManager mNotifyMgr;
    private NotificationUtil notificationUtil;
    /**
     * Counter stepped by the "pause" extra; its value picks whether ACTION_PAUSE_ONE's toggle also
     * broadcasts.
     */
    private int play = 0;
    /**
     * Copied from the activity in onCreate and given to every new player that playSong builds.
     */
    private float rate = 1, pitch = 1, tempo = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationUtil = new NotificationUtil(getBaseContext());
        mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        sharedPreferences = getSharedPreferences("dj_world", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Reuses the activity's DBHelper when it has one; either way the database and tracks table
        // are created before getQueueTracks queries them.
        dbHelper = DjSoundActivity.dbHelper;
        if (DjSoundActivity.dbHelper == null){
            dbHelper = new DBHelper();
        }
        dbHelper.doCreateDB(getApplicationContext());
        dbHelper.doCreateTableTracks();

        getQueueTracks();
        // When the activity holds a queue, its tracks replace the database rows just loaded; the
        // next start command reloads from the database again.
        if (DjSoundActivity.tracksQueue != null){
            tracksOne.clear();
            tracksOne.addAll(DjSoundActivity.tracksQueue);
        }
        // Deck one's actions then act on the player the activity already holds.
        if (DjSoundActivity.player != null){
            mMediaPlayerOne = DjSoundActivity.player;
        }

        // Copied once per service instance, so players built later use the settings read at
        // creation.
        rate = DjSoundActivity.rate;
        tempo = DjSoundActivity.tempoNumber;
        pitch = DjSoundActivity.pitchSemi;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception in the dispatch, such as a bad index or a failed playSong, clears isNoti
        // and falls through to START_NOT_STICKY.
        try{
            if (intent != null){
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) return START_NOT_STICKY;

                Log.d("ACTION",action);
                // Read once per command; it decides whether pause toggles or tears down, and
                // whether next and close broadcast.
                boolean isAlive = sharedPreferences.getBoolean("isAlive",false);
                // Reloading replaces the activity's queue copied in onCreate, so "pos" extras
                // index the tracks table's row order.
                getQueueTracks();
                if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PLAY_ONE")) {
                    editor.putBoolean("isNoti", true);
                    editor.commit();
                    // A missing extra plays the first track; the guard below skips an empty queue
                    // or a position past the end, but not a negative one, which throws and is
                    // caught.
                    posOne = intent.getIntExtra("pos", 0);
                    Log.d("POSITION_Service", ""+posOne);
                    if (tracksOne != null && tracksOne.size() > 0 && posOne < tracksOne.size()) {
                        playSong(tracksOne.get(posOne).getPathSong(), mMediaPlayerOne, tracksOne, posOne);
                        // A play from a tapped point of the waveform starts there.
                        mMediaPlayerOne.seekTo(intent.getIntExtra("start", 0));
                    }
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PAUSE_ONE")) {
                    editor.putBoolean("isNoti", true);
                    editor.commit();
                    Log.e("LIVE", "" + isAlive);
                    if (isAlive) {
                        // With "pause" 1 from 0: play becomes 1 and toggles with a broadcast, then
                        // 2 toggles with a broadcast and resets to 0, so each press toggles and
                        // notifies; with "pause" 0 and play 0 it toggles silently. A value of 2 or
                        // more left when no branch matched becomes 1 on the next call.
                        int pauseStep = intent.getIntExtra("pause", 0);
                        if (play < 2) {
                            play += pauseStep;
                        } else {
                            play = 1;
                        }
                        Log.d("PLAY", "" + play);

                        // Every branch reads the player's state, so a null mMediaPlayerOne throws
                        // here and ends in the catch.
                        if (play == 0 && mMediaPlayerOne.getStatePlayer() == ConstantHelper.PLAYING) {
                            pausePlay(mMediaPlayerOne, tracksOne, posOne);
                        } else if (play == 0 && mMediaPlayerOne.getStatePlayer() == ConstantHelper.PAUSED) {
                            continuePlay(mMediaPlayerOne, tracksOne, posOne);
                        } else if (play == 1 && mMediaPlayerOne.getStatePlayer() == ConstantHelper.PLAYING) {
                            pausePlay(mMediaPlayerOne, tracksOne, posOne);
                            Intent intent1 = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG");
                            intent1.putExtra("pos", posOne);
                            sendBroadcast(intent1);
                        } else if (play == 1 && mMediaPlayerOne.getStatePlayer() == ConstantHelper.PAUSED) {
                            continuePlay(mMediaPlayerOne, tracksOne, posOne);
                            Intent intent1 = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.RESUME_SONG");
                            intent1.putExtra("pos", posOne);
                            sendBroadcast(intent1);
                        }else if (play == 2 && mMediaPlayerOne.getStatePlayer() == ConstantHelper.PAUSED) {
                            // Reset to 0, so a following step of 0 toggles silently.
                            play = 0;
                            continuePlay(mMediaPlayerOne, tracksOne, posOne);
                            Intent intent1 = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.RESUME_SONG");
                            intent1.putExtra("pos", posOne);
                            sendBroadcast(intent1);

                        }else if (play == 2 && mMediaPlayerOne.getStatePlayer() == ConstantHelper.PLAYING) {
                            play = 0;
                            pausePlay(mMediaPlayerOne, tracksOne, posOne);
                            Intent intentService = new Intent();
                            intentService.setAction("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG");
                            intentService.putExtra("pos", posOne);
                            sendBroadcast(intentService);
                        }
                    } else {
                        // When isAlive is false, a pause request pauses the player and tears down
                        // the notification and the service instead of toggling; PAUSE_SONG is still
                        // broadcast.
                        editor.putBoolean("isNoti", false);
                        editor.commit();
                        if (mMediaPlayerOne != null) mMediaPlayerOne.pause();
                        stopForeground(true);
                        stopSelf();
                        Intent intent1 = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.PAUSE_SONG");
                        intent1.putExtra("pos", posOne);
                        sendBroadcast(intent1);
                    }

                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_RESUME_ONE")) {
                    editor.putBoolean("isNoti", true);
                    editor.commit();
                    // Resumes without checking state or position; the notification shows the track
                    // at posOne.
                    continuePlay(mMediaPlayerOne, tracksOne, posOne);
                }  else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_NEXT_ONE")) {
                    editor.putBoolean("isNoti", true);
                    editor.commit();
                    // The given position is played as is; unlike ACTION_NEXT_NOTI it is not
                    // advanced.
                    posOne = intent.getIntExtra("pos", 0);
                    isPlaying = false;
                    Log.e("POSITION", "NEXT_SONG_RECEIVER: " + posOne);
                    // posOne below the size also rules out an empty queue; a negative "pos" throws
                    // and is caught.
                    if (tracksOne != null && posOne < tracksOne.size()) {
                        nextPlay(tracksOne.get(posOne).getPathSong(), mMediaPlayerOne, tracksOne, posOne);
                    }

                }else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_NEXT_NOTI")) {
                    editor.putBoolean("isNoti", true);
                    editor.commit();
                    isPlaying = false;
                    // The current player is stopped first; playSong stops it again and builds a
                    // new one.
                    if (mMediaPlayerOne != null) {
                        mMediaPlayerOne.pause();
                        mMediaPlayerOne.stop();
                    }
                    // Without a "pos" extra the current posOne is used, so this next advances from
                    // the track in place.
                    posOne = intent.getIntExtra("pos", posOne);
                    if (tracksOne != null && posOne < tracksOne.size()) {
                        // Example with five tracks: pos 2 plays index 3, while pos 4, the last,
                        // stays 4 and replays.
                        if (posOne < tracksOne.size() - 1) {
                            posOne++;
                        }
                        nextPlay(tracksOne.get(posOne).getPathSong(), mMediaPlayerOne, tracksOne, posOne);

                        // The decks hear NEXT_SONG only when isAlive is set.
                        if (isAlive) {
                            Intent intent1 = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.NEXT_SONG");
                            intent1.putExtra("pos", posOne);
                            sendBroadcast(intent1);
                        }
                    }

                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PLAY_TWO")) {
                    // Deck two reads the same queue with no bounds check; an out-of-range "pos"
                    // throws and is caught before any seek.
                    posTwo = intent.getIntExtra("pos", 0);
                    playSong(tracksOne.get(posTwo).getPathSong(), mMediaPlayerTwo, tracksOne, posTwo, true);
                    mMediaPlayerTwo.seekTo(intent.getIntExtra("start", 0));
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PAUSE_TWO")) {
                    // Pause and resume for deck two share the notification helpers, so the
                    // notification then shows deck two's track at posTwo.
                    pausePlay(mMediaPlayerTwo, tracksOne, posTwo);
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_RESUME_TWO")) {
                    continuePlay(mMediaPlayerTwo, tracksOne, posTwo);
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_NEXT_TWO")) {
                    // As ACTION_NEXT_NOTI for deck one: the track after "pos" (the last replays)
                    // plays, and deck two alone is told which it is.
                    posTwo = Math.min(intent.getIntExtra("pos", posTwo) + 1, tracksOne.size() - 1);
                    // With an empty queue the index is -1, so get throws and the catch clears
                    // isNoti.
                    playSong(tracksOne.get(posTwo).getPathSong(), mMediaPlayerTwo, tracksOne, posTwo, true);
                    // Unlike NEXT_SONG, this broadcast goes out whatever isAlive holds.
                    sendBroadcast(new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.NEXT_SONG_TWO").putExtra("pos", posTwo));
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_STOP_ONE")) {
                    editor.putBoolean("isNoti", false);
                    editor.commit();
                    stopPlay(mMediaPlayerOne);
                    // stopForeground(true) also removes the notification and stopSelf ends the
                    // service; the static player fields keep their values.
                    stopForeground(true);
                    stopSelf();
                } else if (action.equals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_CLOSE_NOTI")) {
                    editor.putBoolean("isNoti", false);
                    editor.commit();
                    if (isAlive) {
                        // Relays the close to receivers under the same action string, only while
                        // isAlive is set.
                        Intent intent1 = new Intent("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_CLOSE_NOTI");
                        sendBroadcast(intent1);
                    }
                    if (mMediaPlayerOne != null){
                        mMediaPlayerOne.pause();
                        mMediaPlayerOne.stop();
                    }
                    stopForeground(true);
                    stopSelf();
                }
            }

        }catch (Exception e){
            editor.putBoolean("isNoti", false);
            editor.commit();
        }

        // START_NOT_STICKY lets the system leave the service dead after killing it unless new
        // start intents are pending.
        return Service.START_NOT_STICKY;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service works only through start intents.
        return null;
    }

    /**
     * Reads columns 1 to 5 and 7 by index as id, title, path, time, artist and cover art, so the
     * tracks table's column order must match. A null or empty cursor leaves an empty list.
     */
    private void getQueueTracks() {
        Cursor cursor = dbHelper.queryTracksAll();
        // A new list is assigned on each call rather than the old one cleared.
        tracksOne = new ArrayList<>();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                MyTracks myTracks = new MyTracks();
                myTracks.setId(cursor.getLong(1));
                myTracks.setTitle(cursor.getString(2));
                myTracks.setPathSong(cursor.getString(3));
                myTracks.setTime(cursor.getLong(4));
                myTracks.setArtist(cursor.getString(5));
                myTracks.setCoverArt(cursor.getString(7));

                Log.d("DATABASE", cursor.getLong(1) + " - " + cursor.getString(2) + " - "
                        + cursor.getString(3) + " - " + cursor.getLong(4) + " - "
                        + cursor.getString(5) + " - " + cursor.getString(6));
                tracksOne.add(myTracks);
                cursor.moveToNext();
            }
            cursor.close();
        }
    }


    /**
     * Used by both of deck one's next actions; it logs and swallows any exception from playSong,
     * so isNoti stays true and the outer catch never runs for a failed track.
     */
    public void nextPlay(String path, SoundStreamAudioPlayer mMediaPlayer, ArrayList<MyTracks> tracks, int pos) {
        try {
            Log.e("POSITION", "NEXT_SERVICE");
            playSong(path,mMediaPlayer,tracks,pos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deck one's form, so the player stored back is mMediaPlayerOne.
     */
    public void playSong(String path, SoundStreamAudioPlayer mMediaPlayer, ArrayList<MyTracks> tracks, int pos) throws IOException {
        playSong(path, mMediaPlayer, tracks, pos, false);
    }

    /**
     * Plays path on a fresh player for deck two when two is true, otherwise for deck one.
     */
    public void playSong(String path, SoundStreamAudioPlayer mMediaPlayer, ArrayList<MyTracks> tracks, int pos, boolean two) throws IOException {

        // Stops the deck's previous player before it is replaced; a null player, as on first use,
        // is skipped.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
        }

        try {
            // Every call passes its deck's player, so a fresh player is built at the current tempo,
            // pitch and rate and stored back in that deck's static fields, so the deck's controls
            // act on the player that sounds.
            if (two || mMediaPlayer == mMediaPlayerOne) {
                Log.e("POSITION", "PLAY_SERVICE");
                // The new player takes the path with the tempo and pitch copied in onCreate; rate
                // is applied separately.
                mMediaPlayer = new SoundStreamAudioPlayer(0, path,tempo,pitch);
                mMediaPlayer.setRate(rate);
                if (two) {
                    // The chained assignment points the service's and the fragment's static fields
                    // at one instance.
                    mMediaPlayerTwo = DjTwoFragment.player = mMediaPlayer;
                } else {
                    mMediaPlayerOne = mMediaPlayer;
                    DjSoundActivity.player = DjOneFragment.player = mMediaPlayer;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Nothing can be played, so no player is started and the caller gets the error.
            throw e;
        }

        // The player is a Runnable: its loop gets a thread of its own per track, and start is
        // called on it afterwards.
        new Thread(mMediaPlayer).start();
        mMediaPlayer.start();

        Log.d("PATH", path +" -  pos: "+pos);


        // Both layouts show the pause icon, since a track has just been started.
        notificationUtil.bigViews.setImageViewResource(R.id.btnNotiPlay,R.drawable.btn_noti_pause);
        notificationUtil.smallViews.setImageViewResource(R.id.btnNotiPlay,R.drawable.btn_noti_pause);
        // pos must index tracks. notify and startForeground share one id, so the same
        // notification shows the current track and keeps the service in the foreground.
        mNotifyMgr.notify(notificationUtil.mNotificationId, notificationUtil.showNotification(tracks.get(pos),pos));
        startForeground(notificationUtil.mNotificationId, notificationUtil.showNotification(tracks.get(pos), pos));
    }


    /**
     * Pauses the player if there is one and switches both notification layouts to the play icon;
     * pos must index tracks.
     */
    private void pausePlay(SoundStreamAudioPlayer mMediaPlayer, ArrayList<MyTracks> tracks, int pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        notificationUtil.bigViews.setImageViewResource(R.id.btnNotiPlay,R.drawable.btn_noti_play);
        notificationUtil.smallViews.setImageViewResource(R.id.btnNotiPlay,R.drawable.btn_noti_play);
        mNotifyMgr.notify(notificationUtil.mNotificationId, notificationUtil.showNotification(tracks.get(pos),pos));
        startForeground(notificationUtil.mNotificationId, notificationUtil.showNotification(tracks.get(pos), pos));
    }

    /**
     * Mirrors pausePlay: starts the player if there is one, puts the pause icon on both layouts
     * and reposts the notification; pos must index tracks.
     */
    private void continuePlay(SoundStreamAudioPlayer mMediaPlayer, ArrayList<MyTracks> tracks, int pos) {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }

        notificationUtil.bigViews.setImageViewResource(R.id.btnNotiPlay,R.drawable.btn_noti_pause);
        notificationUtil.smallViews.setImageViewResource(R.id.btnNotiPlay,R.drawable.btn_noti_pause);
        mNotifyMgr.notify(notificationUtil.mNotificationId, notificationUtil.showNotification(tracks.get(pos),pos));
        startForeground(notificationUtil.mNotificationId, notificationUtil.showNotification(tracks.get(pos), pos));
    }

    /**
     * Pauses then stops a player if present; it leaves the notification alone, which the stop
     * action removes with stopForeground.
     */
    private void stopPlay(SoundStreamAudioPlayer mMediaPlayer) {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.stop();
        }
    }



}
