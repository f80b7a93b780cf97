package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundtouch;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;

import java.io.IOException;

/**
 * Plays one audio file through the platform's decoder and audio output (android.media.MediaPlayer)
 * with tempo, rate and pitch, a volume, and loop points. Positions and lengths are milliseconds.
 * <p>
 * Tempo and pitch start as multipliers (1.0 is unchanged). setTempoChange and setRateChange take
 * percent changes from the deck faders (0 is unchanged, 10 is 10 % faster). Tempo changes the speed
 * only; rate changes speed and pitch together, like a turntable's pitch fader.
 * <p>
 * As a Runnable it is the loop watcher: run() checks the loop end, jumps back to the loop start
 * when it is reached, and re-posts itself every 20 ms on the thread that built the player while
 * playing. Calling run() from another thread (as the service does with new Thread(player)) only
 * hands the check over to that thread.
 * <p>
 * stop() is final: it releases the platform player. Afterwards the position and length stay
 * readable and every other call is ignored.
 */
public class SoundStreamAudioPlayer implements Runnable {
    private static final String TAG = "SoundStreamAudioPlayer";
    private static final long LOOP_CHECK_MS = 20;

    private final MediaPlayer mediaPlayer;
    private final Handler handler;
    private final long duration;
    private final int sessionId;

    private float tempo;
    private float pitch;
    private float rate = 1f;
    private int loopStart = -1;
    private int loopEnd = -1;
    private int state = ConstantHelper.PAUSED;
    private boolean released = false;
    private long lastPosition = 0;

    /**
     * Opens and prepares path. id is the caller's track slot and is not used. tempo and pitch are
     * multipliers (1.0 is unchanged).
     */
    public SoundStreamAudioPlayer(int id, String path, float tempo, float pitch) throws IOException {
        this.tempo = tempo;
        this.pitch = pitch;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        handler = new Handler(looper);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException | IllegalStateException e) {
            mediaPlayer.release();
            throw new IOException("Cannot open " + path, e);
        } catch (IOException e) {
            mediaPlayer.release();
            throw e;
        }
        duration = mediaPlayer.getDuration();
        sessionId = mediaPlayer.getAudioSessionId();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the file the player rests in the paused state; start() plays it
                // again from the beginning.
                handler.removeCallbacks(SoundStreamAudioPlayer.this);
                state = ConstantHelper.PAUSED;
            }
        });
    }

    @Override
    public void run() {
        if (Looper.myLooper() != handler.getLooper()) {
            handler.post(this);
            return;
        }
        handler.removeCallbacks(this);
        if (released || state != ConstantHelper.PLAYING) return;
        if (loopStart >= 0 && loopEnd > loopStart && mediaPlayer.getCurrentPosition() >= loopEnd) {
            mediaPlayer.seekTo(loopStart);
        }
        handler.postDelayed(this, LOOP_CHECK_MS);
    }

    public void start() {
        if (released) return;
        state = ConstantHelper.PLAYING;
        applyPlaybackParams();
        mediaPlayer.start();
        run();
    }

    public void pause() {
        if (released || state != ConstantHelper.PLAYING) return;
        handler.removeCallbacks(this);
        mediaPlayer.pause();
        state = ConstantHelper.PAUSED;
    }

    public void stop() {
        if (released) return;
        handler.removeCallbacks(this);
        lastPosition = mediaPlayer.getCurrentPosition();
        mediaPlayer.stop();
        mediaPlayer.release();
        released = true;
        state = ConstantHelper.STOP;
    }

    /**
     * Moves to ms, kept between 0 and the length.
     */
    public void seekTo(long ms) {
        if (released) return;
        long target = Math.max(0, Math.min(ms, duration));
        mediaPlayer.seekTo((int) target);
    }

    public long getDuration() {
        return duration;
    }

    public long getPlayedDuration() {
        if (released) return lastPosition;
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * Playback jumps back to the loop start when it reaches the loop end. Both must be set, with
     * the end after the start.
     */
    public void setLoopStart(int ms) {
        loopStart = ms;
    }

    public void setLoopEnd(int ms) {
        loopEnd = ms;
    }

    /**
     * The loop start in ms, or -1 when none is set.
     */
    public int getLoopStart() {
        return loopStart;
    }

    /**
     * The loop end in ms, or -1 when none is set.
     */
    public int getLoopEnd() {
        return loopEnd;
    }

    public void clearLoopPoints() {
        loopStart = -1;
        loopEnd = -1;
    }

    /**
     * Tempo change in percent (0 is unchanged): speed only, the pitch stays.
     */
    public void setTempoChange(float percent) {
        tempo = 1f + percent / 100f;
        applyPlaybackParams();
    }

    /**
     * Rate change in percent (0 is unchanged): speed and pitch together.
     */
    public void setRateChange(float percent) {
        rate = 1f + percent / 100f;
        applyPlaybackParams();
    }

    /**
     * Rate as a multiplier (1.0 is unchanged): speed and pitch together.
     */
    public void setRate(float rate) {
        this.rate = rate;
        applyPlaybackParams();
    }

    /**
     * Gain of both channels, kept between 0 (silent) and 1 (full).
     */
    public void setVolume(float volume) {
        if (released) return;
        float gain = Math.max(0f, Math.min(volume, 1f));
        mediaPlayer.setVolume(gain, gain);
    }

    /**
     * The platform audio session, for audio effects such as an Equalizer.
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * ConstantHelper.PLAYING, PAUSED or STOP.
     */
    public int getStatePlayer() {
        return state;
    }

    /**
     * Speed and pitch reach the platform player only while it plays, because setting a speed on a
     * paused player starts it; start() applies them first.
     */
    private void applyPlaybackParams() {
        if (released || state != ConstantHelper.PLAYING || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        float speed = Math.max(0.1f, tempo * rate);
        float tone = Math.max(0.1f, pitch * rate);
        try {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(tone));
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "Speed " + speed + " / pitch " + tone + " refused", e);
        }
    }
}
