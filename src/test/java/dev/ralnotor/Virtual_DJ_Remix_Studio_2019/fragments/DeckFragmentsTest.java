package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.fragments;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.R;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ShadowBandEqualizer;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.activities.DjSoundActivity;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.services.MediaPlayerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The deck screen hosts deck one and deck two; deck two loads a store pick and plays it on the
 * service's deck-two player. Tracks are a made-up "audio/x-test" format that Robolectric's
 * extractor and codec decode, and its MediaPlayer plays for 10 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBandEqualizer.class)
public class DeckFragmentsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DjSoundActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DjSoundActivity.class).setup().get();
    }

    private Fragment deck() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.deckContainer);
    }

    private String track(String name) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), new byte[4096]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                MediaFormat.createAudioFormat("audio/x-test", 8000, 1), new byte[4096]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return file.getPath();
    }

    /** Waits for the deck's loader thread to decode the track and show its title. */
    private void awaitTitle(View deck, String title) throws InterruptedException {
        TextView name = deck.findViewById(R.id.nameTracks);
        for (int i = 0; i < 500 && !title.contentEquals(name.getText()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(title, name.getText().toString());
    }

    @Test
    public void theDeckScreenSwitchesBetweenDeckOneAndDeckTwo() {
        activity.findViewById(R.id.btnDjOne).performClick();
        Fragment one = deck();
        assertTrue(one instanceof DjOneFragment);
        assertEquals(1, DjSoundActivity.cur_fragment);

        one.getView().findViewById(R.id.btnDjTwo).performClick();
        Fragment two = deck();
        assertTrue(two instanceof DjTwoFragment);
        assertEquals(2, DjSoundActivity.cur_fragment);

        two.getView().findViewById(R.id.btnDjOne).performClick();
        assertTrue(deck() instanceof DjOneFragment);
        assertEquals(1, DjSoundActivity.cur_fragment);
    }

    @Test
    public void deckTwoLoadsAStorePickOpensItsPanelsAndPlaysOnItsOwnPlayer() throws Exception {
        ShadowMediaCodec.addDecoder("audio/x-test", new ShadowMediaCodec.CodecConfig(256, 512, (in, out) -> {
            while (in.hasRemaining()) out.putShort((short) (in.get() * 256));
        }));
        String first = track("first.test");
        DjSoundActivity.dbHelper.doInsertTracks(7, "First", first, 10000, "Band", "Album", "");
        DjSoundActivity.dbHelper.doInsertTracks(8, "Second", track("second.test"), 10000, "Band", "Album", "");
        activity.OnDjSoundTwoSelected(2);
        View v = deck().getView();

        v.findViewById(R.id.storeMusic).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, store.intent.getIntExtra("type", 0));
        shadowOf(activity).receiveResult(store.intent, 161, new Intent().putExtra("id", 7L)
                .putExtra("path", first).putExtra("tracks", "First").putExtra("artist", "Band"));
        awaitTitle(v, "First");

        int[][] panels = {{R.id.btnEqualizer, R.id.formEqualizer}, {R.id.btnFX, R.id.formTempo},
                {R.id.btnLoop, R.id.formLoop}, {R.id.btnCue, R.id.formCue}, {R.id.btnDrumPad, R.id.formDum}};
        for (int[] panel : panels) {
            v.findViewById(panel[0]).performClick();
            assertEquals(View.VISIBLE, v.findViewById(panel[1]).getVisibility());
        }
        v.findViewById(R.id.recordSound).performClick();
        assertEquals(R.drawable.ic_record_on, shadowOf(((ImageView) v.findViewById(R.id.recordSound)).getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.recordSound).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveRecord));

        shadowOf(activity).clearStartedServices();
        v.findViewById(R.id.playMix).performClick();
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals("dev.ralnotor.Virtual_DJ_Remix_Studio_2019.ACTION_PLAY_TWO", play.getAction());
        MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class, play).create().startCommand(0, 1).get();
        assertSame(MediaPlayerService.mMediaPlayerTwo, DjTwoFragment.player);
        assertNotSame(MediaPlayerService.mMediaPlayerOne, DjTwoFragment.player);
        assertEquals(21, DjTwoFragment.player.getStatePlayer());

        v.findViewById(R.id.playMix).performClick();
        service.onStartCommand(shadowOf(activity).getNextStartedService(), 0, 2);
        assertEquals(20, DjTwoFragment.player.getStatePlayer());

        v.findViewById(R.id.nextTracks).performClick();
        service.onStartCommand(shadowOf(activity).getNextStartedService(), 0, 3);
        awaitTitle(v, "Second");
        assertEquals(21, MediaPlayerService.mMediaPlayerTwo.getStatePlayer());
        assertSame(MediaPlayerService.mMediaPlayerTwo, DjTwoFragment.player);
    }
}
