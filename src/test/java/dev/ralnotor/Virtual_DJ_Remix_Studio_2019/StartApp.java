/*
 * Runs one launch path on a Robolectric device after swapping out every native piece the app
 * needs. AsyncTask work runs inline, a media provider stub answers the store's queries, and
 * addTrack registers each WAV file with the extractor, the player and the provider. open turns
 * each intent an activity fired into a fully set-up activity, and shot draws its window to a PNG.
 * Each step reads the next intent from the previous activity's shadow. The start method has no
 * asserts, so the run fails only on a thrown exception.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.models.MyTracks;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.stubs.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the device (README, "Start the app"): fills
 * the media store with the WAV files of a folder (-Dmusic=DIR, default src/test/resources/music),
 * launches the manifest's launcher activity, lets the 3 s splash run, follows the activities it
 * opens (the deck, the store, a track picked there) and saves a PNG of each screen under
 * target/screens/. The device's decoder and player are Robolectric's shadows: WAV PCM is passed
 * through as decoded audio, and each file plays for its own length.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w780dp-h400dp-land", shadows = ShadowBandEqualizer.class)
public class StartApp {
    /**
     * The Robolectric application, used for the package manager and the content resolver.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        // Each AsyncTask body runs on the calling thread, so work the store starts is finished
        // when the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registered under the "media" authority that MediaStore URIs use, so both the inserts
        // below and the app's own queries reach the stub.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The decoder copies each input buffer to its output unchanged, so the WAV's PCM arrives
        // as already-decoded audio.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // Only names ending in .wav are taken; a missing folder makes listFiles return null and
        // the sort throw, and an empty one fails at files[0].
        File[] files = new File(System.getProperty("music", "src/test/resources/music")).listFiles((d, n) -> n.endsWith(".wav"));
        // Sorting fixes the media ids, so the first file by name always gets id 1.
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) addTrack(i + 1, files[i]);
        System.out.println("Media store: " + files.length + " tracks from " + files[0].getParent());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);
        shot(splash, "1-splash");
        // Moves the main looper's clock forward 3 s so the splash's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity deck = open(shadowOf(splash).getNextStartedActivity());
        shot(deck, "2-deck");

        deck.findViewById(R.id.storeMusic).performClick();
        // The request intent is kept so the store's answer can be delivered against it.
        ShadowActivity.IntentForResult toStore = shadowOf(deck).getNextStartedActivityForResult();
        Activity store = open(toStore.intent);
        shot(store, "3-store");

        ListView tracks = store.findViewById(R.id.listTracks);
        // Clicks the first row as a tap would, passing its view, position and id.
        tracks.performItemClick(tracks.getChildAt(0), 0, tracks.getItemIdAtPosition(0));
        System.out.println("Picked " + ((MyTracks) tracks.getItemAtPosition(0)).getTitle() + "; the store answers " + shadowOf(store).getResultCode());
        // Delivers the store's result code and data to the deck, as Android does when the store
        // closes.
        shadowOf(deck).receiveResult(toStore.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        // Decoding runs off the main thread, so this checks up to 300 times, sleeping 10 ms and
        // running posted work each time; after about 3 s it takes the screenshot whether or not
        // play is enabled.
        for (int i = 0; i < 300 && !deck.findViewById(R.id.playMix).isEnabled(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shot(deck, "4-deck-track-loaded");
    }

    /** One media store row, and the decoder and player the shadows need for its file. */
    private void addTrack(long id, File wav) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Reads the canonical 44-byte WAV header: the channel count as a 16-bit value at byte 22,
        // the sample rate at byte 24, and the samples from byte 44 on.
        int channels = b.getShort(22), rate = b.getInt(24);
        byte[] pcm = Arrays.copyOfRange(b.array(), 44, b.capacity());
        // Takes 2 bytes per sample: 1 s of stereo at 44100 Hz is 176400 bytes, so 176400000 /
        // 176400 = 1000 ms.
        long ms = pcm.length * 1000L / (2L * channels * rate);
        // For example, "my_song.wav" becomes the title "my song".
        String path = wav.getAbsolutePath(), title = wav.getName().replace(".wav", "").replace('_', ' ');
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/raw", rate, channels), pcm);
        // The player reports this length in ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        ContentValues v = new ContentValues();
        v.put(MediaStore.Audio.Media._ID, id);
        v.put(MediaStore.Audio.Media.TITLE, title);
        v.put(MediaStore.Audio.Media.DATA, path);
        v.put(MediaStore.Audio.Media.ARTIST, "Demo Band");
        v.put(MediaStore.Audio.Media.ARTIST_ID, 1);
        v.put(MediaStore.Audio.Media.ALBUM, "Demo Album");
        v.put(MediaStore.Audio.Media.ALBUM_ID, 1);
        v.put(MediaStore.Audio.Media.DURATION, ms);
        v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static Activity open(Intent intent) throws Exception {
        // The intent needs an explicit component, because the activity class is loaded by its
        // name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume and makes the window visible; the idle after it
        // drains the work those callbacks posted.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Opened " + type.getSimpleName());
        return activity;
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view, whose size comes from the landscape qualifiers
        // in @Config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens when the first screenshot is saved.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
