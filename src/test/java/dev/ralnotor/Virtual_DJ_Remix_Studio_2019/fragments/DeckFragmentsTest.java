/*
 * Drives the DJ activity's two deck fragments under Robolectric. Each test builds the activity in
 * setUp and selects or switches a deck. It answers the store request with a result intent, then
 * checks what the deck's controls and the playback service do. The helpers share state: deck()
 * runs a frame and finds the visible fragment, pick() fakes the store answer and waits in
 * awaitTitle, runService() feeds each started service intent into one MediaPlayerService, and
 * lastPlayer holds the newest player's shadow for volumeMiddleAndSync. A path must be registered
 * through track() or undecodedTrack() before a pick or a database row names it.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ShadowBandEqualizer;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.DjSoundActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services.MediaPlayerService;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundtouch.SoundStreamAudioPlayerTest.ShadowSpeedMediaPlayer;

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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The deck screen hosts deck one and deck two; each loads a store pick and plays it on its own
 * service player. Tracks are a made-up "audio/x-test" format that Robolectric's extractor and
 * codec decode, and its MediaPlayer plays for 10 s; the music volume is 8.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowBandEqualizer.class, ShadowSpeedMediaPlayer.class})
public class DeckFragmentsTest {
    /** Deck two's panel buttons and the panels they open. */
    private static final int[][] PANELS = {{R.id.btnEqualizer, R.id.formEqualizer}, {R.id.btnFX, R.id.formTempo},
            {R.id.btnLoop, R.id.formLoop}, {R.id.btnCue, R.id.formCue}, {R.id.btnDrumPad, R.id.formDum}};

    // JUnit gives each test a fresh folder and deletes it afterwards, so track files never clash
    // between tests.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Kept so a test can drive the same activity through pause, stop and destroy.
    private ActivityController<DjSoundActivity> controller;
    private DjSoundActivity activity;
    // Stays null until runService meets the first started intent, then is reused, so commands from
    // both decks reach one service object.
    private MediaPlayerService service;
    // Set by the create listener on each new MediaPlayer, so it points at whichever player was
    // created last.
    private ShadowSpeedMediaPlayer lastPlayer;

    @Before
    public void setUp() {
        // The spinning discs animate for ever, so frames come only as idleFor moves the clock.
        ShadowChoreographer.setPaused(true);
        // These static fields are not tied to one activity, so they are reset before setup() to
        // start with no players and deck one current.
        MediaPlayerService.mMediaPlayerOne = MediaPlayerService.mMediaPlayerTwo = null;
        DjSoundActivity.cur_fragment = 1;
        // The cast holds only because the class's Config installs ShadowSpeedMediaPlayer as the
        // MediaPlayer shadow.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = (ShadowSpeedMediaPlayer) shadow);
        // Each input byte becomes one 16-bit sample scaled by 256, so byte 3 decodes to 768.
        ShadowMediaCodec.addDecoder("audio/x-test", new ShadowMediaCodec.CodecConfig(256, 512, (in, out) -> {
            while (in.hasRemaining()) out.putShort((short) (in.get() * 256));
        }));
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // The music volume is set just above, so it is already 8 when setup() starts the activity.
        controller = Robolectric.buildActivity(DjSoundActivity.class).setup();
        activity = controller.get();
    }

    /** One frame: a frame also lifts the layout barrier that holds posted work back. */
    private static void idle() {
        // With the Choreographer paused, moving the clock 16 ms is what delivers the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** The deck on screen: the one fragment the host does not hide. */
    private Fragment deck() {
        // Runs a frame first so fragment changes posted by the last click have been applied before
        // the fragments are listed.
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) return fragment;
        }
        // Reached only when every fragment is hidden; callers then fail on their instanceof or
        // assertSame check.
        return null;
    }

    /** Runs every service intent the decks started through one service. */
    private void runService() {
        // Drains the activity's started-service queue until it returns null.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedService()) != null; ) {
            // Only the first intent builds the service; later intents, from either deck, go to the
            // same instance.
            if (service == null) service = Robolectric.buildService(MediaPlayerService.class, intent).create().get();
            service.onStartCommand(intent, 0, 1);
            // Runs a frame after each command so main-thread work it posted happens before the
            // next intent.
            idle();
        }
    }

    /** The store's answer (result 151 for deck one, 161 for deck two) to the deck v's request. */
    private void pick(View v, int result, long id, String path, String title) throws Exception {
        v.findViewById(R.id.storeMusic).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // For result 151 the request must carry type 1; any other result expects type 2.
        assertEquals(result == 151 ? 1 : 2, store.intent.getIntExtra("type", 0));
        // The fake answer carries the track id, path, title (as "tracks") and artist.
        shadowOf(activity).receiveResult(store.intent, result, new Intent().putExtra("id", id)
                .putExtra("path", path).putExtra("tracks", title).putExtra("artist", "Band"));
        // The deck loads on another thread, so the title is polled rather than read at once.
        awaitTitle(v, title);
    }

    /** The deck v's volume bar at its middle, then SYNC; the player's gain and speed. */
    private float[] volumeMiddleAndSync(View v) {
        View bar = v.findViewById(R.id.seek_bar);
        // A touch at half the bar's width; the asserts that use this expect a gain of 0.5
        // afterwards.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        v.findViewById(R.id.btnSync).performClick();
        // params stays null until the player has been given PlaybackParams.
        return new float[]{lastPlayer.getLeftVolume(), lastPlayer.params.getSpeed()};
    }

    private String track(String name) throws Exception {
        String path = undecodedTrack(name);
        // MediaInfo gives a 10000 ms duration and no preparation delay, so a player can open this
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return path;
    }

    /** A track that decodes but that no player can open. */
    private String undecodedTrack(String name) throws Exception {
        File file = folder.newFile(name);
        // The zero bytes only make the file exist on disk; the extractor serves its own 4096 bytes
        // for the path.
        Files.write(file.toPath(), new byte[4096]);
        // Only the extractor knows this path, and ShadowMediaPlayer gets no media info for it;
        // track() adds that info.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                MediaFormat.createAudioFormat("audio/x-test", 8000, 1), new byte[4096]);
        return file.getPath();
    }

    /** Waits for the deck's loader thread to decode the track and show its title. */
    private void awaitTitle(View deck, String title) throws InterruptedException {
        TextView name = deck.findViewById(R.id.nameTracks);
        // Up to 500 rounds of a 10 ms sleep plus a 16 ms frame, about 5 s of waiting before giving
        // up.
        for (int i = 0; i < 500 && !title.contentEquals(name.getText()); i++) {
            Thread.sleep(10);
            idle();
        }
        // Asserting after the loop makes a timeout fail with both titles in the message.
        assertEquals(title, name.getText().toString());
    }

    @Test
    public void switchingDecksWhileEachPlaysKeepsBothDecksWithTheirTracks() throws Exception {
        // Both tracks are made playable and stored under ids 7 and 8 so each deck can pick one.
        String first = track("first.test"), second = track("second.test");
        DjSoundActivity.dbHelper.doInsertTracks(7, "First", first, 10000, "Band", "Album", "");
        DjSoundActivity.dbHelper.doInsertTracks(8, "Second", second, 10000, "Band", "Album", "");
        activity.findViewById(R.id.btnDjOne).performClick();
        Fragment one = deck();
        assertTrue(one instanceof DjOneFragment);
        assertEquals(1, DjSoundActivity.cur_fragment);
        View v1 = one.getView();
        pick(v1, 151, 7, first, "First");
        v1.findViewById(R.id.playMix).performClick();
        runService();
        // Play only reaches the player through the service intent, so runService must run before
        // the state is read.
        assertEquals(21, DjOneFragment.player.getStatePlayer());
        // The volume bar at its middle gives a gain of 0.5, and SYNC leaves the speed at 1.
        assertArrayEquals(new float[]{0.5f, 1f}, volumeMiddleAndSync(v1), 0.001f);

        // Deck two is reached through deck one's own button, which also shows a toast.
        v1.findViewById(R.id.btnDjTwo).performClick();
        assertEquals("Switched to deck two", ShadowToast.getTextOfLatestToast());
        Fragment two = deck();
        assertTrue(two instanceof DjTwoFragment);
        assertEquals(2, DjSoundActivity.cur_fragment);
        // Lets half a second of main-looper time pass before deck two is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View v2 = two.getView();
        pick(v2, 161, 8, second, "Second");
        v2.findViewById(R.id.playMix).performClick();
        runService();
        assertEquals(21, DjTwoFragment.player.getStatePlayer());

        v2.findViewById(R.id.btnDjOne).performClick();
        // The same fragment object comes back, so switching hides and shows decks rather than
        // rebuilding them, and deck one keeps its title.
        assertSame(one, deck());
        assertEquals("First", ((TextView) v1.findViewById(R.id.nameTracks)).getText().toString());
        v1.findViewById(R.id.btnDjTwo).performClick();
        assertSame(two, deck());
        v2.findViewById(R.id.playMix).performClick();
        runService();
        // A second Play on deck two, again carried by the service, moves its player from 21 to 20.
        assertEquals(20, DjTwoFragment.player.getStatePlayer());

        // Back -> Yes: deck one, still marked playing, stops ticking with the screen.
        controller.pause().stop().destroy();
        // Runs frames and callbacks still posted after destroy; the test fails only if one of them
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void deckOnesSyncWaitsForItsOwnPlayer() throws Exception {
        String first = track("first.test");
        DjSoundActivity.dbHelper.doInsertTracks(7, "First", first, 10000, "Band", "Album", "");
        // The content root finds the starting deck's controls before any deck button is pressed.
        View host = activity.findViewById(android.R.id.content);
        pick(host, 151, 7, first, "First");
        host.findViewById(R.id.playMix).performClick();
        runService();

        // Selects deck one directly, as the host's deck callback does.
        activity.OnDjSoundTwoSelected(1);
        View v = deck().getView();
        v.findViewById(R.id.btnFX).performClick();
        v.findViewById(R.id.btnSync).performClick();
        // The not-playing message is expected even though a track was played above through the
        // content root.
        assertEquals(activity.getString(R.string.you_not_play_tracks), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deckTwosPanelsAndRecordingWaitForATrack() throws Exception {
        // Deck two with no track loaded.
        activity.OnDjSoundTwoSelected(2);
        View v = deck().getView();
        // Each panel button must show the not-playing toast and leave its panel invisible.
        for (int[] panel : PANELS) {
            v.findViewById(panel[0]).performClick();
            assertEquals(activity.getString(R.string.you_not_play_tracks), ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, v.findViewById(panel[1]).getVisibility());
        }
        // Clears the toasts so the recording check cannot pass on a toast left by the panel loop.
        ShadowToast.reset();
        v.findViewById(R.id.recordSound).performClick();
        assertEquals(activity.getString(R.string.you_not_play_tracks), ShadowToast.getTextOfLatestToast());

        // A track no player opens is not loaded, so Play stays off.
        String broken = undecodedTrack("broken.test");
        DjSoundActivity.dbHelper.doInsertTracks(7, "Broken", broken, 10000, "Band", "Album", "");
        // The answer is sent by hand because pick() would wait for a title this track never shows.
        v.findViewById(R.id.storeMusic).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 161,
                new Intent().putExtra("id", 7L).putExtra("path", broken).putExtra("tracks", "Broken"));
        // Waits, up to 500 rounds of 10 ms, while the latest dialog is still showing.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One more frame so work posted as the dialog closes runs before Play is checked.
        idle();
        assertFalse(v.findViewById(R.id.playMix).isEnabled());
    }

    @Test
    public void deckTwoLoadsAStorePickOpensItsPanelsAndPlaysOnItsOwnPlayer() throws Exception {
        String first = track("first.test");
        DjSoundActivity.dbHelper.doInsertTracks(7, "First", first, 10000, "Band", "Album", "");
        // A second row gives the deck a track to move to when Next is pressed.
        DjSoundActivity.dbHelper.doInsertTracks(8, "Second", track("second.test"), 10000, "Band", "Album", "");
        activity.OnDjSoundTwoSelected(2);
        View v = deck().getView();
        pick(v, 161, 7, first, "First");

        // With a track loaded, each panel button now opens its panel.
        for (int[] panel : PANELS) {
            v.findViewById(panel[0]).performClick();
            assertEquals(View.VISIBLE, v.findViewById(panel[1]).getVisibility());
        }
        // The first click turns recording on, shown by the ic_record_on drawable; the second
        // brings up the dialog with the save button.
        v.findViewById(R.id.recordSound).performClick();
        assertEquals(R.drawable.ic_record_on, shadowOf(((ImageView) v.findViewById(R.id.recordSound)).getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.recordSound).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveRecord));

        v.findViewById(R.id.playMix).performClick();
        runService();
        // Deck two plays on the service's second player, never on the first.
        assertSame(MediaPlayerService.mMediaPlayerTwo, DjTwoFragment.player);
        assertNotSame(MediaPlayerService.mMediaPlayerOne, DjTwoFragment.player);
        assertEquals(21, DjTwoFragment.player.getStatePlayer());
        assertArrayEquals(new float[]{0.5f, 1f}, volumeMiddleAndSync(v), 0.001f);

        v.findViewById(R.id.playMix).performClick();
        runService();
        assertEquals(20, DjTwoFragment.player.getStatePlayer());

        // Next loads the second track on the service's second player, which plays it (21) and is
        // still the fragment's player.
        v.findViewById(R.id.nextTracks).performClick();
        runService();
        awaitTitle(v, "Second");
        assertEquals(21, MediaPlayerService.mMediaPlayerTwo.getStatePlayer());
        assertSame(MediaPlayerService.mMediaPlayerTwo, DjTwoFragment.player);
    }
}
