/*
 * Drives three custom views under Robolectric, with fixed layout sizes and synthetic touches. The
 * waveform test records listener callbacks through a proxy. It then gives the view a SoundFile
 * decoded through the shadow media extractor and checks pixel and time scaling before and after
 * zoom. The scratch test drags a ScratchView over a SoundStreamAudioPlayer backed by a shadow
 * media player and checks the new position. The seek bar test checks the values reported for a
 * range below zero.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.view;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundfile.SoundFile;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundtouch.SoundStreamAudioPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeckViewsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Exact measure specs give the view this size, so touch coordinates land on known positions.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * Each event goes straight to onTouchEvent, with no dispatch through a parent, and is recycled
     * afterwards.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** An 8000 Hz file of 8 frames, decoded through the shadow extractor and a pass-through codec. */
    private SoundFile decodedFile() throws Exception {
        // 16384 bytes are 8192 16-bit mono samples, eight frames of 1024.
        byte[] data = new byte[8 * 1024 * 2];
        File file = folder.newFile("wave.test");
        Files.write(file.toPath(), data);
        // The extractor shadow serves these bytes as one raw mono 8000 Hz track when
        // SoundFile.create opens this path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()),
                MediaFormat.createAudioFormat("audio/raw", 8000, 1), data);
        return SoundFile.create(file.getPath(), null);
    }

    @Test
    public void waveformReportsTouchesAndDrawsAndZoomRescalesMarks() throws Exception {
        List<String> calls = new ArrayList<>();
        // Each listener call adds its method name and, when it has arguments, the first one, so
        // the callback order can be compared.
        WaveformView.WaveformListener listener = (WaveformView.WaveformListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{WaveformView.WaveformListener.class},
                (proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : "(" + args[0] + ")")));
        WaveformView view = new WaveformView(app, null);
        view.setListener(listener);
        // The view is laid out before the touches so that it has its 400 by 100 size.
        layout(view, 400, 100);

        touch(view, MotionEvent.ACTION_DOWN, 120f, 50f);
        touch(view, MotionEvent.ACTION_MOVE, 100f, 50f);
        touch(view, MotionEvent.ACTION_UP, 100f, 50f);
        view.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        // Down and move report their x, 120 and then 100; up reports no argument, and drawing adds
        // waveformDraw.
        assertEquals(List.of("waveformTouchStart(120.0)", "waveformTouchMove(100.0)", "waveformTouchEnd", "waveformDraw"), calls);

        view.setSoundFile(decodedFile());
        view.recomputeHeights(1f);
        // 8000 Hz in frames of 1024 samples is 7.8125 frames a second, one pixel each.
        assertEquals(8, view.maxPos());
        // 1024 ms at 7.8125 pixels a second is 8 pixels, and 8 pixels convert back to 1024 ms.
        assertEquals(8, view.millisecsToPixels(1024));
        assertEquals(1024, view.pixelsToMillisecs(8));
        view.setUpCue(true, false, false, 4, 0, 0);
        // zoomIn doubles the scale, so the same time now spans 16 pixels instead of 8.
        view.zoomIn();
        assertEquals(16, view.maxPos());
        assertEquals(16, view.millisecsToPixels(1024));
        // The 4 given to setUpCue above doubles to 8 with the zoom.
        assertEquals(8, view.getPosCueRed());
    }

    @Test
    public void draggingTheDiscScratchesThePlayer() throws Exception {
        // Registers a 10000 ms track with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/scratch.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        SoundStreamAudioPlayer player = new SoundStreamAudioPlayer(0, "/music/scratch.mp3", 1f, 1f);
        player.seekTo(1000L);
        // Idles the main looper for 10 ms, running anything posted to it, before the disc is set
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ScratchView disc = new ScratchView(app, null);
        disc.setSamplePlayer(player);
        layout(disc, 200, 200);

        // A quarter turn clockwise, from the right edge to the bottom: 90 degrees of 1.8 s a turn.
        touch(disc, MotionEvent.ACTION_DOWN, 200f, 100f);
        touch(disc, MotionEvent.ACTION_MOVE, 100f, 200f);
        touch(disc, MotionEvent.ACTION_UP, 100f, 200f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        // 1000 ms plus a quarter of 1800 ms (450 ms) gives 1450.
        assertEquals(1450, player.getPlayedDuration());
    }

    @Test
    public void draggingTheBarReportsValuesBelowZero() {
        StartPointSeekBar bar = new StartPointSeekBar(app, null);
        // Sets a range from -15 to 0, starting at its low end.
        bar.setAbsoluteMinMaxValue(-15, 0);
        bar.setProgress(-15);
        List<Double> values = new ArrayList<>();
        List<StartPointSeekBar> bars = new ArrayList<>();
        bar.setOnSeekBarChangeListener((b, value) -> {
            bars.add(b);
            values.add(value);
        });
        layout(bar, 300, 30);

        // The track runs from x 10 to x 290 (a thumb radius from each edge): x 150 is the middle.
        touch(bar, MotionEvent.ACTION_DOWN, 150f, 15f);
        touch(bar, MotionEvent.ACTION_MOVE, 400f, 15f);

        // x 150 is half of the 280-pixel track, which gives -7.5; x 400 is past the end and clamps
        // to the maximum of 0.
        assertEquals(List.of(-7.5, 0.0), values);
        // The listener gets the bar itself as its first argument.
        assertSame(bar, bars.get(0));
    }
}
