/*
 * Checks SoundStreamAudioPlayer against the platform MediaPlayer that the create listener captures
 * in setUp. It covers start, pause, resume, stop, seek, loop points, tempo and rate changes and
 * the end of the file, read back through the player's state and played position. Time passes only
 * when play() moves the main looper's clock, so each expected position is built from the idle
 * times and seeks shown.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundtouch;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The platform player is Robolectric's ShadowMediaPlayer: the test registers the file's length
 * with addMediaInfo, and the played position follows the main looper's clock (idleFor).
 */
@RunWith(RobolectricTestRunner.class)
public class SoundStreamAudioPlayerTest {
    private static final String PATH = "/music/track.mp3";
    /**
     * The registered file length, 10 s.
     */
    private static final int LENGTH_MS = 10000;

    /** ShadowMediaPlayer has no speed; this one keeps the last PlaybackParams it was given. */
    @Implements(MediaPlayer.class)
    public static class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Null until setPlaybackParams is first called.
         */
        public PlaybackParams params;

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    private MediaPlayer platformPlayer;
    private SoundStreamAudioPlayer player;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PATH), new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        // Captures the MediaPlayer the player creates, so tests can check its shadow directly.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> platformPlayer = mediaPlayer);
        player = new SoundStreamAudioPlayer(0, PATH, 1f, 1f);
    }

    @After
    public void tearDown() {
        // Clears the listener so it does not write into a later test's fields.
        ShadowMediaPlayer.setCreateListener(null);
    }

    private void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playPauseResumeAndStop() {
        // The duration is the registered length even before the player starts.
        assertEquals(LENGTH_MS, player.getDuration());
        player.start();
        assertEquals(ConstantHelper.PLAYING, player.getStatePlayer());
        assertTrue(platformPlayer.isPlaying());
        play(1000);
        assertEquals(1000, player.getPlayedDuration());

        player.pause();
        // While paused the clock moves 500 ms but the position stays at 1000.
        play(500);
        assertEquals(ConstantHelper.PAUSED, player.getStatePlayer());
        assertEquals(1000, player.getPlayedDuration());

        player.start();
        play(500);
        // After resuming, 500 ms more gives 1000 + 500 = 1500.
        assertEquals(1500, player.getPlayedDuration());

        player.stop();
        assertEquals(ConstantHelper.STOP, player.getStatePlayer());
        // Stop takes the platform player to END, and further time leaves the position at 1500.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(platformPlayer).getState());
        play(500);
        assertEquals(1500, player.getPlayedDuration());
    }

    @Test
    public void seekMovesThePlayedPosition() {
        player.start();
        // Seeking to 6000 and then playing 1000 ms gives 7000.
        player.seekTo(6000L);
        play(1000);
        assertEquals(7000, player.getPlayedDuration());
    }

    @Test
    public void loopGoesBackToItsStartUntilCleared() throws Exception {
        // As the service does: the player runs on its own thread, then starts.
        Thread thread = new Thread(player);
        thread.start();
        // join waits for run() to return before the loop points are set.
        thread.join();
        player.setLoopStart(1000);
        player.setLoopEnd(2000);
        player.start();

        // After 2500 ms with a 1000–2000 loop, the position must have wrapped back into the loop,
        // so only the range is checked.
        play(2500);
        long position = player.getPlayedDuration();
        assertTrue("position " + position, position >= 1000 && position < 2000);

        // From at least 1000, another 1500 ms reaches at least 2500, past the old loop end.
        player.clearLoopPoints();
        play(1500);
        assertTrue(player.getPlayedDuration() > 2000);
    }

    @Test
    @Config(shadows = ShadowSpeedMediaPlayer.class)
    public void tempoAndRateChangeSpeedAndPitch() {
        player.start();
        ShadowSpeedMediaPlayer shadow = (ShadowSpeedMediaPlayer) shadowOf(platformPlayer);
        assertEquals(1f, shadow.params.getSpeed(), 0.001f);
        assertEquals(1f, shadow.params.getPitch(), 0.001f);

        // A tempo change of 20 gives speed 1.2 and leaves the pitch at 1.
        player.setTempoChange(20f);
        assertEquals(1.2f, shadow.params.getSpeed(), 0.001f);
        assertEquals(1f, shadow.params.getPitch(), 0.001f);

        // A rate change of -10 sets the pitch to 0.9 and scales the speed as well: 1.2 × 0.9 =
        // 1.08.
        player.setRateChange(-10f);
        assertEquals(1.08f, shadow.params.getSpeed(), 0.001f);
        assertEquals(0.9f, shadow.params.getPitch(), 0.001f);
    }

    @Test
    public void theEndOfTheFileLeavesItPaused() {
        player.start();
        // Runs 200 ms past the end; the player must then report paused, with the position at or
        // beyond the duration.
        play(LENGTH_MS + 200);
        assertEquals(ConstantHelper.PAUSED, player.getStatePlayer());
        assertTrue(player.getPlayedDuration() >= player.getDuration());
    }
}
