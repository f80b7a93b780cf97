/*
 * Drives the real deck through its buttons, fields and listener methods while the test controls
 * time and threads. The main looper moves only when idle or idleFor advances it. Service intents
 * wait until runService feeds them to one shared service, and awaitLoad polls until the decode
 * thread is done. setUp writes the database rows, the files and their extractor tracks before the
 * deck is built, so the deck's first start sees a two-track queue. pick plays the store round trip
 * in lifecycle order, pickAndPlay adds play and is where most tests begin, and playToTheEnd runs a
 * whole track while collecting the service actions it triggers.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ShadowBandEqualizer;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services.MediaPlayerService;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services.NotificationUtil;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.stubs.MediaStoreProvider;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ConstantHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.DBHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ToolsHelper;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.view.StartPointSeekBar;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.view.WaveformView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The deck as the app runs it, over a queue of two 10 s tracks. The files hold a made-up
 * "audio/x-test" format (one signed byte per sample at 44.1 kHz) that ShadowMediaExtractor serves
 * and a ShadowMediaCodec decoder turns into 16-bit PCM; ShadowMediaPlayer plays every source for
 * 10 s on the main looper's clock. Service intents the deck starts are run through one
 * MediaPlayerService, and the decode thread is waited for. The queue was filled as "Shuffle all"
 * leaves it: Track 0 (media id 2) before Track 1 (media id 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBandEqualizer.class)
public class DjSoundActivityTest {
    /**
     * The extractor, the decoder and the files all use this made-up type, so no real codec takes
     * part.
     */
    private static final String MIME = "audio/x-test";
    private static final int RATE = 44100;
    /**
     * Every file and every player source lasts this long, and playToTheEnd steps through exactly
     * this span.
     */
    private static final int LENGTH_MS = 10000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every MediaPlayer shadow in creation order, filled by the create listener in setUp, so
     * tests can reach the newest player or count new ones.
     */
    private final List<ShadowMediaPlayer> platformPlayers = new ArrayList<>();
    private final String[] paths = new String[2];
    private ActivityController<DjSoundActivity> controller;
    private DjSoundActivity deck;
    /**
     * Built from the first started intent and reused afterwards, so every action reaches one
     * service instance.
     */
    private MediaPlayerService service;

    @Before
    public void setUp() throws Exception {
        // The spinning disc animates for ever, so frames come only as idleFor moves the clock.
        ShadowChoreographer.setPaused(true);
        // This field is static and shared with the deck, so it is cleared before each test.
        MediaPlayerService.mMediaPlayerOne = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> platformPlayers.add(shadow));
        // Each signed byte times 256 becomes one 16-bit sample, so 60 gives 15360; the output
        // buffer is twice the input's size because each byte becomes two.
        ShadowMediaCodec.addDecoder(MIME, new ShadowMediaCodec.CodecConfig(4096, 8192, (in, out) -> {
            while (in.hasRemaining()) out.putShort((short) (in.get() * 256));
        }));
        // The tracks table must exist before the deck is built, because the deck restores its
        // queue from it at start.
        DBHelper db = new DBHelper();
        db.doCreateDB(app);
        db.doCreateTableTracks();
        // 44100 · 10000 / 1000 = 441000 samples of one byte each, so each file holds exactly 10 s
        // of mono audio.
        byte[] data = new byte[RATE * LENGTH_MS / 1000];
        // Alternating +60 and -60 gives a nonzero signal, so the waveform has something to draw.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 2 == 0 ? 60 : -60);
        for (int i = 0; i < 2; i++) {
            File file = folder.newFile("track" + i + ".test");
            Files.write(file.toPath(), data);
            paths[i] = file.getPath();
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(paths[i]), MediaFormat.createAudioFormat(MIME, RATE, 1), data);
            // The media id is 2 - i, so Track 0 gets id 2 and Track 1 gets id 1, inserted in that
            // order.
            db.doInsertTracks(2 - i, "Track " + i, paths[i], LENGTH_MS, "Artist " + i, "Album " + i, "content://art/" + i);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // The music stream starts at volume 8, set just above, so the equalizer test can see its
        // fader change it.
        controller = Robolectric.buildActivity(DjSoundActivity.class).setup();
        deck = controller.get();
        // Lets the work the deck posted during setup run before any test step.
        idle();
    }

    /** One frame: a frame also lifts the layout barrier that holds posted work back. */
    private static void idle() {
        // A 16 ms step is about one 60 Hz frame; with the choreographer paused, moving the clock
        // is what delivers the frame.
        idleFor(16);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return deck.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int image(View view) {
        // Gives the resource id the drawable was created from, which is compared with R.drawable
        // ids to tell which icon is shown.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /**
     * The store's answer for queue track i (request 150, result 151) in Android's order: the store
     * is destroyed after the deck below has resumed. Then the decode.
     */
    private void pick(int i) throws Exception {
        // The extras mirror the database row for queue track i, with id 2 - i as in setUp.
        Intent data = new Intent().putExtra("id", 2L - i).putExtra("path", paths[i])
                .putExtra("tracks", "Track " + i).putExtra("artist", "Artist " + i).putExtra("art_cover", "content://art/" + i);
        click(R.id.storeMusic);
        // Taking the started intent both confirms the deck opened the store and gives the request
        // to answer.
        Intent request = shadowOf(deck).getNextStartedActivityForResult().intent;
        // The deck is paused and stopped before the store exists, as when a new activity covers
        // it; the store is then paused before the deck restarts and receives the result.
        controller.pause().stop();
        ActivityController<StoreMusicActivity> store = Robolectric.buildActivity(StoreMusicActivity.class, request).setup();
        store.pause();
        controller.restart();
        shadowOf(deck).receiveResult(request, 151, data);
        controller.resume();
        // The store is stopped and destroyed only after the deck has resumed.
        store.stop().destroy();
        awaitLoad("Track " + i);
    }

    /** Waits for the decode thread to hand the track to the deck, which then names it. */
    private void awaitLoad(String title) throws Exception {
        // Up to 1000 tries of a 10 ms sleep plus one frame, about 10 s of real time, because the
        // decode thread runs on the wall clock; the assertion then reports the title actually
        // shown.
        for (int i = 0; i < 1000 && !text(R.id.nameTracks).equals(title); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(title, text(R.id.nameTracks));
    }

    /** Runs every service intent the deck started, returning the actions in order. */
    private List<String> runService() {
        List<String> actions = new ArrayList<>();
        // getNextStartedService removes each intent it returns, and the idle after each command
        // may start more intents, which this same loop then picks up.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) service = Robolectric.buildService(MediaPlayerService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
            // Strips the package prefix, so
            // "dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PLAY_ONE" is recorded as
            // "ACTION_PLAY_ONE".
            actions.add(intent.getAction().replace("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.", ""));
            idle();
        }
        return actions;
    }

    private void pickAndPlay() throws Exception {
        pick(0);
        // Drains the stop action that loading starts, so the next check sees only what the play
        // click starts.
        runService();
        click(R.id.playMix);
        assertEquals(List.of("ACTION_PLAY_ONE"), runService());
        // Lets 200 ms of looper time pass with the track playing.
        idleFor(200);
    }

    /** Plays on to the end of a 10 s track, returning the service actions started meanwhile. */
    private List<String> playToTheEnd() {
        List<String> actions = new ArrayList<>();
        // One hundred steps of 100 ms cover the 10 s, and services are drained after each step so
        // actions are collected in the order they were started.
        for (int t = 0; t < LENGTH_MS; t += 100) {
            idleFor(100);
            actions.addAll(runService());
        }
        return actions;
    }

    private int notifications() {
        // Counts the notifications posted right now, so one that was cancelled no longer counts.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void splashOpensTheDeckAfterThreeSeconds() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Moves past the splash's 3 s delay.
        idleFor(3000);
        assertEquals(DjSoundActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startRestoresTheQueueAndTheSavedTheme() {
        // The theme is saved before the deck is built, so this checks that the deck reads it at
        // start.
        app.getSharedPreferences("dj_world", Context.MODE_PRIVATE).edit().putInt("theme", R.drawable.bg_0).commit();
        deck = Robolectric.buildActivity(DjSoundActivity.class).setup().get();

        assertEquals(2, DjSoundActivity.tracksQueue.size());
        assertEquals("Track 1", DjSoundActivity.tracksQueue.get(1).getTitle());
        assertEquals("content://art/1", DjSoundActivity.tracksQueue.get(1).getCoverArt());
        assertEquals(R.drawable.bg_0, shadowOf(view(R.id.bgTheme).getBackground()).getCreatedFromResId());
        // Play stays disabled until a track has been decoded.
        assertFalse(view(R.id.playMix).isEnabled());
    }

    @Test
    public void aNewDeckReattachesToTheTrackTheServiceIsPlayingAndFollowsItToTheNext() throws Exception {
        pickAndPlay();
        // The deck is destroyed while the service's player keeps playing.
        controller.pause().stop().destroy();
        // Makes AudioManager tell the new deck that music is playing.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);

        deck = Robolectric.buildActivity(DjSoundActivity.class).setup().get();
        awaitLoad("Track 0");

        // The new deck uses the service's own player object.
        assertSame(MediaPlayerService.mMediaPlayerOne, DjSoundActivity.player);
        assertEquals(ConstantHelper.PLAYING, DjSoundActivity.player.getStatePlayer());
        assertEquals(R.drawable.ic_pause1, image(view(R.id.playMix)));
        // The only service action over the rest of the track is the one that moves to the next
        // track.
        assertEquals(List.of("ACTION_NEXT_NOTI"), playToTheEnd());
        awaitLoad("Track 1");
    }

    @Test
    public void aTrackPickedInTheStoreIsDecodedAndShownStopped() throws Exception {
        pick(1);

        // Picking a track while nothing is playing starts only a stop.
        assertEquals(List.of("ACTION_STOP_ONE"), runService());
        // Queue index 1 is Track 1.
        assertEquals(1, DjSoundActivity.curPos);
        assertEquals("Artist 1", text(R.id.artist));
        assertTrue(((WaveformView) view(R.id.wave_form)).hasSoundFile());
        assertTrue(view(R.id.playMix).isEnabled() && view(R.id.nextTracks).isEnabled());
        assertEquals(R.drawable.ic_play1, image(view(R.id.playMix)));
        // The loading dialog is closed once the track is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void playPauseAndResumeFromTheDeckAndTheNotificationThenClose() throws Exception {
        pickAndPlay();
        assertSame(MediaPlayerService.mMediaPlayerOne, DjSoundActivity.player);
        assertEquals(ConstantHelper.PLAYING, DjSoundActivity.player.getStatePlayer());
        assertEquals(1, notifications());
        assertEquals(R.drawable.ic_pause1, image(view(R.id.playMix)));
        android.view.animation.Animation spin = view(R.id.coverArtDisc).getAnimation();
        assertNotNull(spin);
        idleFor(300);
        // The same animation object after 300 ms shows the spin is not restarted on every frame.
        assertSame(spin, view(R.id.coverArtDisc).getAnimation());

        click(R.id.playMix);
        assertEquals(List.of("ACTION_PAUSE_ONE"), runService());
        assertEquals(ConstantHelper.PAUSED, DjSoundActivity.player.getStatePlayer());
        click(R.id.playMix);
        assertEquals(List.of("ACTION_RESUME_ONE"), runService());
        assertEquals(ConstantHelper.PLAYING, DjSoundActivity.player.getStatePlayer());

        // The notification's play/pause button sends "pause" 1; the deck follows the broadcast.
        Intent pause = new Intent(deck, MediaPlayerService.class).setAction(ConstantHelper.ACTION_PAUSE_ONE).putExtra("pause", 1);
        // Sending the same intent twice toggles: the first pauses and the second resumes.
        deck.startService(pause);
        runService();
        assertEquals(ConstantHelper.PAUSED, DjSoundActivity.player.getStatePlayer());
        assertFalse(DjSoundActivity.mIsPlaying);
        assertEquals(R.drawable.ic_play1, image(view(R.id.playMix)));
        // Pausing from the notification keeps the notification posted.
        assertEquals(1, notifications());
        deck.startService(pause);
        runService();
        assertEquals(ConstantHelper.PLAYING, DjSoundActivity.player.getStatePlayer());
        assertEquals(R.drawable.ic_pause1, image(view(R.id.playMix)));

        // From pos 0 the deck moves to Track 1, the next queue entry, and keeps playing.
        deck.startService(new Intent(deck, MediaPlayerService.class).setAction(ConstantHelper.ACTION_NEXT_NOTI).putExtra("pos", 0));
        runService();
        awaitLoad("Track 1");
        assertSame(MediaPlayerService.mMediaPlayerOne, DjSoundActivity.player);
        assertEquals(ConstantHelper.PLAYING, DjSoundActivity.player.getStatePlayer());

        deck.startService(new Intent(deck, MediaPlayerService.class).setAction(ConstantHelper.ACTION_CLOSE_NOTI));
        runService();
        // Close stops the player, removes the notification and puts the play icon back.
        assertEquals(ConstantHelper.STOP, DjSoundActivity.player.getStatePlayer());
        assertEquals(0, notifications());
        assertEquals(R.drawable.ic_play1, image(view(R.id.playMix)));

        // Play after Close plays the track again.
        click(R.id.playMix);
        assertEquals(List.of("ACTION_PLAY_ONE"), runService());
        assertEquals(ConstantHelper.PLAYING, DjSoundActivity.player.getStatePlayer());
        assertEquals(1, notifications());

        // A track no player can open any more posts no notification and is not stored as playing.
        deck.startService(new Intent(deck, MediaPlayerService.class).setAction(ConstantHelper.ACTION_CLOSE_NOTI));
        runService();
        // From here on, preparing Track 1's path throws an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(paths[1]), new java.io.IOException());
        click(R.id.playMix);
        assertEquals(List.of("ACTION_PLAY_ONE"), runService());
        assertEquals(0, notifications());
        // The default is true, so reading false shows the preference was written as not playing.
        assertFalse(app.getSharedPreferences("dj_world", Context.MODE_PRIVATE).getBoolean("isNoti", true));
    }

    @Test
    public void nextStopsTheServiceAndLoadsTheNextTrackWritingTheDemoForAMissingFile() throws Exception {
        pickAndPlay();
        // Track 1's file is deleted before the deck moves to it.
        new File(paths[1]).delete();

        click(R.id.nextTracks);
        assertEquals(List.of("ACTION_STOP_ONE"), runService());
        // Next stops the service's player and removes its notification before loading the next
        // track.
        assertEquals(ConstantHelper.STOP, MediaPlayerService.mMediaPlayerOne.getStatePlayer());
        assertEquals(0, notifications());
        awaitLoad("Track 1");

        assertEquals(1, DjSoundActivity.curPos);
        assertTrue(DjSoundActivity.isStop);
        try (java.io.InputStream demo = app.getResources().openRawResource(R.raw.demo)) {
            // The missing file was recreated from the raw demo resource, checked by length.
            assertEquals(demo.available(), new File(paths[1]).length());
        }
    }

    @Test
    public void theEndOfATrackPlaysTheNextOneWithOneDialogLeft() throws Exception {
        pickAndPlay();

        assertEquals(List.of("ACTION_NEXT_NOTI"), playToTheEnd());
        awaitLoad("Track 1");
        // One more second of frames and sleeps, so a dialog the load opens late would still be
        // caught by the check below.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            idle();
        }

        assertEquals(1, DjSoundActivity.curPos);
        // The deck and the notification agree on the queue position.
        assertEquals(1, NotificationUtil.position);
        assertSame(MediaPlayerService.mMediaPlayerOne, DjSoundActivity.player);
        assertEquals(ConstantHelper.PLAYING, DjSoundActivity.player.getStatePlayer());
        assertTrue(DjSoundActivity.mIsPlaying);
        // Dialogs may be shown during the switch, but none is left open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());
    }

    @Test
    public void theWaveformStartsWhereTappedDragsFlingsZoomsAndSeeksOnATap() throws Exception {
        pick(0);
        runService();
        WaveformView wave = view(R.id.wave_form);
        // A start and an end with no move is a tap: playback starts at the tapped pixel, screen
        // column 150 plus the scroll offset, within 30 ms.
        deck.waveformTouchStart(150);
        deck.waveformTouchEnd();
        assertEquals(List.of("ACTION_PLAY_ONE"), runService());
        assertEquals(wave.pixelsToMillisecs(150 + wave.getOffset()), DjSoundActivity.player.getPlayedDuration(), 30);

        int start = wave.getOffset();
        // Dragging from column 300 to column 260 moves the offset up by 40, the opposite way to
        // the finger.
        deck.waveformTouchStart(300);
        deck.waveformTouchMove(260);
        assertEquals(start + 40, wave.getOffset());
        // A tap during playback seeks to the tapped pixel under the new offset.
        deck.waveformTouchStart(100);
        deck.waveformTouchEnd();
        idle();
        assertEquals(wave.pixelsToMillisecs(100 + start + 40), DjSoundActivity.player.getPlayedDuration(), 30);

        // Zooming in from the default 1 px per frame to 2 px per frame doubles the waveform's
        // width.
        int width = wave.maxPos();
        deck.waveformZoomIn();
        assertEquals(2 * width, wave.maxPos());
        int offset = wave.getOffset();
        // A leftward fling, with vx at -3000, scrolls toward later audio.
        deck.waveformFling(-3000);
        assertTrue(wave.getOffset() > offset);
    }

    @Test
    public void cuePointsAreSetJumpedToAndCleared() throws Exception {
        pickAndPlay();
        WaveformView wave = view(R.id.wave_form);
        click(R.id.btnCue);
        assertEquals(View.VISIBLE, view(R.id.formCue).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.formDisc).getVisibility());

        // After 1.8 s of playback the cue should land on the current playhead pixel.
        idleFor(1800);
        int cue = wave.millisecsToPixels((int) DjSoundActivity.player.getPlayedDuration());
        click(R.id.cueRed);
        assertEquals(cue, wave.getPosCueRed());
        idleFor(3000);
        // 3 s later, the red cue button jumps back to the cue, within 30 ms.
        click(R.id.btnCueRed);
        assertEquals(wave.pixelsToMillisecs(cue), DjSoundActivity.player.getPlayedDuration(), 30);
        click(R.id.clearCue);
        // Clearing the cues resets the stored position to 0.
        assertEquals(0, wave.getPosCueRed());
    }

    @Test
    public void loopsOfFixedSizeAndInOutLoopThePlayer() throws Exception {
        pickAndPlay();
        WaveformView wave = view(R.id.wave_form);
        click(R.id.btnLoop);
        assertEquals(View.VISIBLE, view(R.id.formLoop).getVisibility());

        idleFor(2800);
        // The playhead in waveform pixels, from which the loop bounds below are measured.
        int playhead = wave.millisecsToPixels((int) DjSoundActivity.player.getPlayedDuration());
        // Loop1 spans 50 px on each side of the playhead.
        click(R.id.btnLoop1);
        assertEquals(wave.pixelsToMillisecs(playhead - 50), DjSoundActivity.player.getLoopStart(), 30);
        assertEquals(wave.pixelsToMillisecs(playhead + 50), DjSoundActivity.player.getLoopEnd(), 30);
        idleFor(4000);
        // After 4 s the player is still held inside the loop.
        assertTrue(DjSoundActivity.player.getPlayedDuration() <= DjSoundActivity.player.getLoopEnd() + 30);
        click(R.id.btnLoop14);
        // Loop14 leaves a 20 px span, give or take a pixel of rounding.
        assertEquals(20, wave.millisecsToPixels(DjSoundActivity.player.getLoopEnd() - DjSoundActivity.player.getLoopStart()), 1);

        click(R.id.btnLoopIn);
        // Loop In sets the start and leaves the end open at -1.
        assertEquals(-1, DjSoundActivity.player.getLoopEnd());
        int in = DjSoundActivity.player.getLoopStart();
        idleFor(1000);
        click(R.id.btnLoopOut);
        // Loop Out, pressed one second later, closes the loop 1000 ms after the in point.
        assertEquals(in + 1000, DjSoundActivity.player.getLoopEnd(), 30);
    }

    @Test
    public void tempoAndPitchFadersShowTheirValueAndSyncResetsThem() throws Exception {
        pickAndPlay();
        click(R.id.btnFX);
        assertEquals(View.VISIBLE, view(R.id.formTempo).getVisibility());

        ((SeekBar) view(R.id.seekBarTempo)).setProgress(5500);
        ((SeekBar) view(R.id.seekBarPitch)).setProgress(1150);
        // Tempo is 500 above the 5000 that sync restores and reads 5.0; pitch is 150 above the
        // 1000 it restores and reads 1.5.
        assertEquals("5.0", text(R.id.tvBMP));
        assertEquals("1.5", text(R.id.tvSpeed));
        click(R.id.btnSync);
        assertEquals(5000, ((SeekBar) view(R.id.seekBarTempo)).getProgress());
        assertEquals(1000, ((SeekBar) view(R.id.seekBarPitch)).getProgress());
        assertEquals("0.0", text(R.id.tvBMP));
    }

    @Test
    public void theEqualizerPanelNeedsAPlayingTrackAndSetsTheVolume() throws Exception {
        click(R.id.btnEqualizer);
        // With no track playing, the panel shows a toast and stays hidden.
        assertEquals(app.getString(R.string.you_not_play_tracks), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, view(R.id.formEqualizer).getVisibility());

        pickAndPlay();
        // The deck's volume bar at its middle gives half gain.
        StartPointSeekBar bar = view(R.id.seek_bar);
        // A single down at the bar's centre sets the volume, which shows on the newest platform
        // player.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        assertEquals(0.5f, platformPlayers.get(platformPlayers.size() - 1).getLeftVolume(), 0.01f);
        click(R.id.btnEqualizer);
        assertEquals(View.VISIBLE, view(R.id.formEqualizer).getVisibility());
        // The button's icon switches to its on state.
        assertEquals(R.drawable.settings_mixfader_calibrer_ic_on, image(view(R.id.btnEqualizer)));
        ((SeekBar) view(R.id.seekBarVol)).setProgress(3);
        // The volume fader writes straight to the music stream, changing it from 8 to 3.
        assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theSeekKnobAndTheScratchDiscMoveThePlayingTrack() throws Exception {
        pickAndPlay();
        View knob = view(R.id.seek_mix);
        float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = cx / 2;
        // mEqualizer is private, so it is read by reflection to compare instances.
        java.lang.reflect.Field equalizer = DjSoundActivity.class.getDeclaredField("mEqualizer");
        equalizer.setAccessible(true);
        Equalizer loaded = (Equalizer) equalizer.get(deck);
        // Presses the knob one radius above its centre, at the 90° point.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy - r, 0));
        // The press's equalizer replaces the load's, which is released.
        assertNotSame(loaded, equalizer.get(deck));
        // The released equalizer throws IllegalStateException when used.
        assertThrows(IllegalStateException.class, loaded::getEnabled);
        double a = Math.toRadians(80);
        // Moves to 80° from the positive x axis, with y flipped for the screen; the deck then
        // seeks to about 10/23 of the track, which is 4347 ms, within 50.
        knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx + (float) (r * Math.cos(a)), cy - (float) (r * Math.sin(a)), 0));
        idle();
        assertEquals(10 * LENGTH_MS / 23, DjSoundActivity.player.getPlayedDuration(), 50);

        View disc = view(R.id.vinyl);
        long before = DjSoundActivity.player.getPlayedDuration();
        float dx = disc.getWidth() / 2f, dy = disc.getHeight() / 2f;
        // Drags from 50 px right of the disc's centre to 50 px below it, a clockwise quarter turn
        // on screen that moves playback forward.
        disc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dx + 50, dy, 0));
        disc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, dy + 50, 0));
        idle();
        assertTrue(DjSoundActivity.player.getPlayedDuration() > before);
    }

    @Test
    public void drumPadsPlayTheirSound() throws Exception {
        pickAndPlay();
        click(R.id.btnDrumPad);
        assertEquals(View.VISIBLE, view(R.id.formDum).getVisibility());
        assertEquals(R.drawable.ic_samples_press, image(view(R.id.btnDrumPad)));

        // A drum pad creates one new platform player and starts it.
        int created = platformPlayers.size();
        click(R.id.drumSnare);
        assertEquals(created + 1, platformPlayers.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, platformPlayers.get(created).getState());
    }

    /** Starts and stops a recording; the shadow recorder writes nothing, so the test writes its file. */
    private File record() throws Exception {
        // The recording lives in ToolsHelper.folderMain; its folder is created so the test can
        // write there.
        File demo = new File(ToolsHelper.folderMain, "record_demo.mp3");
        demo.getParentFile().mkdirs();
        click(R.id.recordSound);
        assertEquals("Start record", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_record_on, image(view(R.id.recordSound)));
        // Written between start and stop, as a recorder would.
        Files.write(demo.toPath(), new byte[]{1, 2, 3});
        click(R.id.recordSound);
        assertEquals("Stop record", ShadowToast.getTextOfLatestToast());
        return demo;
    }

    private void answer(String name, int button) {
        // Fills the name field of the newest dialog and presses the given button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtInputRecord)).setText(name);
        dialog.findViewById(button).performClick();
        idle();
    }

    @Test
    public void aRecordingIsSavedUnderItsName() throws Exception {
        pickAndPlay();
        File demo = record();
        // The name comes from System.nanoTime, so a file left by another run cannot collide with
        // it.
        File saved = new File(ToolsHelper.folderMain, "take" + System.nanoTime() + ".mp3");

        answer(saved.getName().replace(".mp3", ""), R.id.btnSaveRecord);

        assertEquals("Save record success", ShadowToast.getTextOfLatestToast());
        // Saving moves the recording to the chosen name.
        assertTrue(saved.exists() && !demo.exists());
        // The last broadcast asks the media scanner to index the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        saved.delete();
    }

    @Test
    public void theRecordingDialogRefusesAnEmptyOrTakenNameAndCancelDeletes() throws Exception {
        pickAndPlay();
        File demo = record();
        File taken = new File(ToolsHelper.folderMain, "taken.mp3");
        Files.write(taken.toPath(), new byte[]{9});

        answer("", R.id.btnSaveRecord);
        assertEquals("Please enter name record !", ShadowToast.getTextOfLatestToast());
        // An empty name shows a toast and keeps the dialog open.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        answer("taken", R.id.btnSaveRecord);
        assertEquals("Name exist !", ShadowToast.getTextOfLatestToast());
        // A name already in use keeps both the dialog and the recording.
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && demo.exists());

        int toasts = ShadowToast.shownToastCount();
        answer("", R.id.btnCancelRecord);
        assertFalse(demo.exists() || ShadowDialog.getLatestDialog().isShowing());
        // Cancel deletes the recording and closes the dialog without a toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        taken.delete();
    }

    @Test
    public void settingsChangeTheThemeOrQuitAndStoreOpensWithTheTheme() {
        click(R.id.storeMusic);
        ShadowActivity.IntentForResult store = shadowOf(deck).getNextStartedActivityForResult();
        // 150 is the store's request code, the same one pick answers.
        assertEquals(150, store.requestCode);
        assertEquals(StoreMusicActivity.class.getName(), store.intent.getComponent().getClassName());
        // The store is opened with the deck's current theme, bg_28 here.
        assertEquals(R.drawable.bg_28, store.intent.getIntExtra("theme", 0));

        click(R.id.btnFragmentSetting);
        ShadowActivity.IntentForResult setting = shadowOf(deck).getNextStartedActivityForResult();
        assertEquals(220, setting.requestCode);
        // Settings open with request 220 and type 1, and choosing a theme answers 222.
        assertEquals(1, setting.intent.getIntExtra("type", 0));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, setting.intent).setup().get();
        settings.findViewById(R.id.themeBg0).performClick();
        assertEquals(222, shadowOf(settings).getResultCode());
        shadowOf(deck).receiveResult(setting.intent, 222, shadowOf(settings).getResultIntent());
        assertEquals(R.drawable.bg_0, shadowOf(view(R.id.bgTheme).getBackground()).getCreatedFromResId());
        // The theme is applied and also saved to the preferences.
        assertEquals(R.drawable.bg_0, app.getSharedPreferences("dj_world", 0).getInt("theme", 0));

        settings = Robolectric.buildActivity(SettingActivity.class, setting.intent).setup().get();
        settings.findViewById(R.id.btnQuit).performClick();
        shadowOf(deck).receiveResult(setting.intent, shadowOf(settings).getResultCode(), null);
        // Quit in settings finishes the deck.
        assertTrue(deck.isFinishing());
    }

    @Test
    public void backAsksBeforeClosingTheDeckAndAClosedDeckDoesNoMoreWork() throws Exception {
        pickAndPlay();
        deck.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.noti_exit), shadowOf(dialog).getMessage().toString());
        // The negative button closes the dialog and keeps the deck open.
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing() || deck.isFinishing());

        deck.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(deck.isFinishing());

        // Once the deck is destroyed, playing out the track starts no service action and shows no
        // dialog.
        controller.pause().stop().destroy();
        int dialogs = ShadowDialog.getShownDialogs().size();
        assertEquals(List.of(), playToTheEnd());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
