package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundfile;

import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The file's bytes are a made-up "audio/x-test" format of one signed byte per sample.
 * ShadowMediaExtractor serves them as the file's only track, and a ShadowMediaCodec decoder for
 * that type turns each byte into a 16-bit PCM sample (byte * 256), so decoding runs the platform's
 * extractor and codec loop for real.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundFileTest {
    private static final String MIME = "audio/x-test";
    /** Per frame of 1024 samples: the square wave's height, in bytes. */
    private static final int[] LEVELS = {100, 10, 0, 50};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String path;

    @Before
    public void setUp() throws Exception {
        byte[] data = new byte[LEVELS.length * 1024];
        for (int i = 0; i < data.length; i++) {
            int level = LEVELS[i / 1024];
            data[i] = (byte) (i % 2 == 0 ? level : -level);
        }
        File file = folder.newFile("track.test");
        Files.write(file.toPath(), data);
        path = file.getPath();

        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MIME, 8000, 1), data);
        ShadowMediaCodec.addDecoder(MIME, new ShadowMediaCodec.CodecConfig(256, 512, (in, out) -> {
            while (in.hasRemaining()) out.putShort((short) (in.get() * 256));
        }));
    }

    @Test
    public void decodesFrameGainsAndReportsProgress() throws Exception {
        List<Double> progress = new ArrayList<>();
        SoundFile soundFile = SoundFile.create(path, fraction -> progress.add(fraction));

        assertEquals(8000, soundFile.getSampleRate());
        assertEquals(1024, soundFile.getSamplesPerFrame());
        assertEquals(4, soundFile.getNumFrames());
        assertArrayEquals(new int[]{25600, 2560, 0, 12800}, soundFile.getFrameGains());
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        assertEquals(1.0, progress.get(progress.size() - 1), 0.0);
    }

    @Test
    public void stopsWhenTheListenerSaysSo() throws Exception {
        List<Double> progress = new ArrayList<>();
        SoundFile soundFile = SoundFile.create(path, fraction -> {
            progress.add(fraction);
            return false;
        });

        assertNull(soundFile);
        assertEquals(1, progress.size());
        assertTrue(progress.get(0) < 1.0);
    }
}
