/*
 * create checks that the file exists; decode then selects the first audio track, feeds its
 * compressed samples to a decoder and passes each decoded PCM buffer to addPcm. addPcm averages
 * the channels of each sample into one mono value and adds its square to a running sum. After
 * every 1024 mono samples, endFrame stores the square root of their mean as one gain. The gain
 * array grows by doubling and is trimmed to numFrames at the end. The running fields are
 * per-instance state, so each decode needs a fresh SoundFile, which create provides.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundfile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * An audio file decoded by the platform (MediaExtractor and MediaCodec) into one gain per frame of
 * 1024 samples, for drawing its waveform. A gain is the RMS level of the frame's 16-bit PCM, with
 * the channels mixed down, from 0 to 32767.
 */
public class SoundFile {
    /**
     * At 44100 Hz, 1024 samples give one gain about every 23 ms.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Each dequeue waits at most 10 ms, so the loop polls instead of blocking forever.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Told the fraction of the file read so far, from 0 to 1. Returning false stops decoding, and
     * create then returns null.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private int sampleRate;
    private int channels;
    /**
     * Room for 64 gains at first; endFrame doubles it when it is full (64, 128, 256, and so on).
     */
    private int[] frameGains = new int[64];
    private int numFrames = 0;
    /**
     * frameSquares and frameSamples describe the frame still being filled; endFrame resets both.
     */
    private double frameSquares = 0;
    private int frameSamples = 0;

    /**
     * Decodes the file at path on the calling thread. Returns null when the listener asked to stop.
     * Throws when the file is missing, holds no audio track or cannot be decoded.
     */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) throw new FileNotFoundException(path);
        SoundFile soundFile = new SoundFile();
        return soundFile.decode(file, listener) ? soundFile : null;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    private boolean decode(File file, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(file.getPath());
            MediaFormat format = null;
            String mime = null;
            // Only the first track whose MIME type starts with audio/ is selected; later audio
            // tracks are ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String trackMime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (trackMime != null && trackMime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = trackFormat;
                    mime = trackMime;
                    break;
                }
            }
            if (format == null) throw new IOException("No audio track in " + file);
            // Taken from the container first; the decoder's output format may replace them below.
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            codec = MediaCodec.createDecoderByType(mime);
            codec.configure(format, null, null, 0);
            codec.start();

            // At least 1, so an empty file cannot cause a division by zero in the progress
            // fraction.
            long total = Math.max(1, file.length());
            long read = 0;
            boolean inputDone = false;
            boolean outputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Each pass queues at most one input buffer and drains at most one output buffer,
            // until the decoder signals end of stream on output.
            while (!outputDone) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        ByteBuffer in = codec.getInputBuffer(inIndex);
                        in.clear();
                        int size = extractor.readSampleData(in, 0);
                        // A negative size means the extractor has no more samples. An empty buffer
                        // flagged end of stream tells the decoder to flush what it holds.
                        if (size < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                            read += size;
                            // Progress is compressed bytes read against the file size, capped at
                            // 1, e.g. 2 MB read of a 4 MB file reports 0.5. A false answer returns
                            // at once, and finally still releases the codec and extractor.
                            if (listener != null && !listener.reportProgress(Math.min(1.0, (double) read / total))) {
                                return false;
                            }
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The decoder's actual channel count replaces the container's, so addPcm splits
                // the PCM by what the decoder really outputs.
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        sampleRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                } else if (outIndex >= 0) {
                    // Buffers with no data are released without being read.
                    if (info.size > 0) {
                        addPcm(codec.getOutputBuffer(outIndex), info.offset, info.size);
                    }
                    // Every dequeued output buffer goes back to the codec; otherwise the codec
                    // runs out of output buffers.
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        outputDone = true;
                    }
                }
            }
            // A partial last frame still yields a gain averaged over the samples it has, e.g. 300
            // leftover samples give one gain from 300 squares.
            if (frameSamples > 0) endFrame();
            // Trims the doubled array so its length equals numFrames.
            frameGains = Arrays.copyOf(frameGains, numFrames);
            // A final report of 1.0; a false answer here also makes create return null.
            return listener == null || listener.reportProgress(1.0);
        } finally {
            // Runs on normal return, on a stop request and on exceptions, so the codec is stopped
            // and released once it has been created.
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            extractor.release();
        }
    }

    /**
     * Adds interleaved 16-bit little-endian PCM to the running frame.
     */
    private void addPcm(ByteBuffer pcm, int offset, int size) {
        // Sets the byte order used by the getShort calls below.
        pcm.order(ByteOrder.LITTLE_ENDIAN);
        // At least 1, so a missing channel count cannot make the step zero and the loop endless.
        int channelCount = Math.max(1, channels);
        // One sample is a 16-bit value per channel, e.g. stereo steps 4 bytes.
        int step = 2 * channelCount;
        // Only whole samples are read, and a trailing partial sample is dropped. Absolute getShort
        // calls leave the buffer position unchanged.
        for (int pos = offset; pos + step <= offset + size; pos += step) {
            double sum = 0;
            for (int c = 0; c < channelCount; c++) {
                sum += pcm.getShort(pos + 2 * c);
            }
            // e.g. stereo values 1000 and -200 give a mono value of 400, which adds 160000 to
            // frameSquares.
            double mono = sum / channelCount;
            frameSquares += mono * mono;
            frameSamples++;
            // A frame can close in the middle of a buffer, so frames span buffers, and the rest of
            // this buffer starts the next frame.
            if (frameSamples == SAMPLES_PER_FRAME) endFrame();
        }
    }

    private void endFrame() {
        // Doubles the array when it is full, so adding a frame costs constant time on average.
        if (numFrames == frameGains.length) {
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        // RMS of the frame, truncated to int, e.g. 1024 samples all at 1000 give sqrt(1000000) =
        // 1000.
        frameGains[numFrames++] = (int) Math.sqrt(frameSquares / frameSamples);
        frameSquares = 0;
        frameSamples = 0;
    }
}
