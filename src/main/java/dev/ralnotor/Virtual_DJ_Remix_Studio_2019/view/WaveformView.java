/*
 * Turns a SoundFile's per-frame gains into a picture that can scroll and zoom. Every marker is
 * kept as a pixel in waveform space, so drawing only subtracts the scroll offset to get a screen
 * column. The owner supplies the file, the scroll and all positions through setters, and gestures
 * only become listener calls, which the owner answers with setParameters, setPlayback or zoomIn
 * and zoomOut. Zooming is the one place the view changes positions itself, and it moves all of
 * them together. Both setSoundFile and then recomputeHeights must run before any waveform is
 * drawn.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundfile.SoundFile;

/**
 * Draws a SoundFile's frame gains as a scrolling waveform with a playback line, three cue marks
 * (red, green, blue) and a loop (a shaded span, or separate in and out marks). Positions are
 * waveform pixels at the current zoom; the owner scrolls with setParameters and reads positions
 * back after zoomIn or zoomOut, which rescale every stored pixel.
 * <p>
 * Touches, flings and pinches are only reported to the WaveformListener, which decides what to do;
 * every onDraw ends with listener.waveformDraw(), so the owner can drive its animation from it.
 */
public class WaveformView extends View {

    /**
     * Touch x values are screen columns, not waveform pixels, so the owner adds getOffset() to
     * place them on the waveform.
     */
    public interface WaveformListener {
        void waveformDraw();

        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float vx);

        void waveformZoomIn();

        void waveformZoomOut();

        void waveformDrawCue();

        void waveformDrawLoop();

        void waveformDrawLoopIn();

        void waveformDrawLoopOut();
    }

    /** Pixels per frame at each zoom level. */
    private static final double[] ZOOM_LEVELS = {0.25, 0.5, 1.0, 2.0, 4.0};
    /**
     * An index into ZOOM_LEVELS, so the default draws one pixel per frame and zoomIn and zoomOut
     * each allow two steps from it.
     */
    private static final int DEFAULT_ZOOM = 2;
    /** A pinch has to grow or shrink the span this much to count as one zoom step. */
    private static final float PINCH_STEP = 1.3f;

    private final Paint wavePaint = new Paint();
    private final Paint centrePaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final Paint cuePaint = new Paint();
    private final Paint loopPaint = new Paint();
    private final Paint loopMarkPaint = new Paint();

    /**
     * Null until setListener; every call site checks it, so a view with no listener still draws
     * but reports nothing.
     */
    private WaveformListener listener;
    private SoundFile soundFile;
    /**
     * One entry per frame, each from 0 to 1, built by recomputeHeights; onDraw skips the waveform
     * while this is null.
     */
    private float[] heights;
    private int zoomLevel = DEFAULT_ZOOM;

    /**
     * Waveform pixels at the current zoom, set by setParameters and scaled by rescale; offset is
     * the waveform pixel at screen column 0, while start and end are only stored and scaled for
     * the owner.
     */
    private int start, end, offset;
    /**
     * Waveform pixel of the playback line; any negative value hides it.
     */
    private int playback = -1;
    private boolean cueRed, cueGreen, cueBlue;
    /**
     * Waveform pixels of the cues, each drawn only while its flag is true; setSoundFile clears the
     * flags but keeps these positions.
     */
    private int posCueRed, posCueGreen, posCueBlue;
    private boolean loop, loopIn, loopOut;
    /**
     * loopStart and loopEnd bound the shaded span, which is drawn only when loopEnd is past
     * loopStart; loopInPos and loopOutPos are single marks.
     */
    private int loopStart, loopEnd, loopInPos, loopOutPos;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Product of the scale factors since the pinch began or the last zoom step; 1 means no change.
     */
    private float pinchScale = 1f;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.rgb(0, 200, 255));
        centrePaint.setColor(Color.DKGRAY);
        playbackPaint.setColor(Color.WHITE);
        playbackPaint.setStrokeWidth(2);
        cuePaint.setStrokeWidth(3);
        loopPaint.setColor(Color.argb(80, 255, 255, 0));
        loopMarkPaint.setColor(Color.YELLOW);
        loopMarkPaint.setStrokeWidth(3);

        // Only flings are handled; SimpleOnGestureListener's onDown returns false, so downs still
        // fall through to the switch in onTouchEvent.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // Horizontal velocity in pixels per second as GestureDetector reports it, negative
                // for a leftward fling.
                if (listener != null) listener.waveformFling(vx);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                // Each pinch starts from 1, so growth left over from an earlier pinch cannot
                // trigger a step.
                pinchScale = 1f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // Factors multiply, so three factors of 1.1 give 1.331, which is above 1.3 and
                // makes one zoom-in step; the product then restarts at 1, so one long pinch can
                // make several steps.
                pinchScale *= d.getScaleFactor();
                if (listener == null) return true;
                // Shrinking must go below the reciprocal, about 0.769, so zooming in and out need
                // the same relative change.
                if (pinchScale > PINCH_STEP) {
                    // The view does not zoom here; the listener decides whether to call zoomIn.
                    listener.waveformZoomIn();
                    pinchScale = 1f;
                } else if (pinchScale < 1f / PINCH_STEP) {
                    listener.waveformZoomOut();
                    pinchScale = 1f;
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    /**
     * Shows a new file at the default zoom, with no playback line, cues or loop.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        zoomLevel = DEFAULT_ZOOM;
        // Heights from the previous file would not match the new frame count, so they are dropped
        // until recomputeHeights runs.
        heights = null;
        playback = -1;
        cueRed = cueGreen = cueBlue = false;
        loop = loopIn = loopOut = false;
    }

    /**
     * Scales the gains to heights from 0 to 1 (the loudest frame is 1), and sizes the marker lines
     * for the screen density.
     */
    public void recomputeHeights(float density) {
        // Stroke widths are set even without a file, so a density given first still applies to the
        // marker lines.
        playbackPaint.setStrokeWidth(2 * density);
        cuePaint.setStrokeWidth(3 * density);
        loopMarkPaint.setStrokeWidth(3 * density);
        if (soundFile == null) return;
        int[] gains = soundFile.getFrameGains();
        int frames = soundFile.getNumFrames();
        // Starting at 1 keeps the divisor positive, so a silent file gets heights of 0; gains {0,
        // 50, 100} give {0, 0.5, 1}.
        int max = 1;
        for (int i = 0; i < frames; i++) max = Math.max(max, gains[i]);
        heights = new float[frames];
        for (int i = 0; i < frames; i++) heights[i] = gains[i] / (float) max;
    }

    /**
     * The waveform's width in pixels at the current zoom.
     */
    public int maxPos() {
        if (soundFile == null) return 0;
        // For example, 1000 frames span 250 px at level 0 and 4000 px at level 4.
        return (int) (soundFile.getNumFrames() * ZOOM_LEVELS[zoomLevel]);
    }

    public int secondsToPixels(double seconds) {
        if (soundFile == null) return 0;
        // Adding 0.5 before truncating rounds non-negative values; at 44100 Hz with 1024 samples
        // per frame (about 43.07 frames/s) and 1 px per frame, 2 s gives 86.13 + 0.5, so 86 px.
        return (int) (seconds * framesPerSecond() * ZOOM_LEVELS[zoomLevel] + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        if (soundFile == null) return 0;
        // The inverse, also rounded: the 86 px above map back to 1996.9 + 0.5, so 1997 ms, which
        // means a round trip can drift by a few ms.
        return (int) (pixels * 1000.0 / (framesPerSecond() * ZOOM_LEVELS[zoomLevel]) + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        if (soundFile == null) return 0;
        return (int) (msecs * framesPerSecond() * ZOOM_LEVELS[zoomLevel] / 1000.0 + 0.5);
    }

    public void zoomIn() {
        // At the last level nothing happens, and no positions are rescaled.
        if (zoomLevel < ZOOM_LEVELS.length - 1) rescale(zoomLevel + 1);
    }

    public void zoomOut() {
        if (zoomLevel > 0) rescale(zoomLevel - 1);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getOffset() {
        return offset;
    }

    public int getPosCueRed() {
        return posCueRed;
    }

    public int getPosCueGreen() {
        return posCueGreen;
    }

    public int getPosCueBlue() {
        return posCueBlue;
    }

    public void setUpCue(boolean red, boolean green, boolean blue, int posRed, int posGreen, int posBlue) {
        cueRed = red;
        cueGreen = green;
        cueBlue = blue;
        posCueRed = posRed;
        posCueGreen = posGreen;
        posCueBlue = posBlue;
    }

    public void setUpLoop(boolean isLoop, int startPx, int endPx) {
        loop = isLoop;
        loopStart = startPx;
        loopEnd = endPx;
    }

    public void setUpLoopIn(boolean isLoopIn, int startPx) {
        loopIn = isLoopIn;
        loopInPos = startPx;
    }

    public void setUpLoopOut(boolean isLoopOut, int endPx) {
        loopOut = isLoopOut;
        loopOutPos = endPx;
    }

    public void setPlayback(int pos) {
        playback = pos;
    }

    public void setParameters(int start, int end, int offset) {
        this.start = start;
        this.end = end;
        this.offset = offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first so it can follow the second finger; while a
        // pinch is in progress, no fling or touch callback is made.
        scaleDetector.onTouchEvent(event);
        if (scaleDetector.isInProgress()) return true;
        // On the up that ends a fling, GestureDetector returns onFling's true, so that gesture
        // ends with waveformFling and no waveformTouchEnd.
        if (gestureDetector.onTouchEvent(event)) return true;
        if (listener == null) return true;
        // Only these three actions are forwarded; any other action is consumed with no callback.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int centre = height / 2;
        canvas.drawLine(0, centre, width, centre, centrePaint);

        if (heights != null) {
            double scale = ZOOM_LEVELS[zoomLevel];
            for (int x = 0; x < width; x++) {
                // Each screen column samples one frame: at 0.25 px per frame, column x shows frame
                // 4·(offset+x) and skips three frames in four, while at 4 px per frame one frame
                // fills four columns.
                int frame = (int) ((offset + x) / scale);
                // Columns before the first frame or past the last one stay blank.
                if (frame < 0 || frame >= heights.length) continue;
                // Scaling by centre - 1 keeps even the loudest frame one pixel inside the top and
                // bottom edges.
                float h = heights[frame] * (centre - 1);
                canvas.drawLine(x, centre - h, x, centre + h, wavePaint);
            }
        }

        // Subtracting offset turns waveform pixels into screen columns; the Canvas clips anything
        // off screen.
        if (loop && loopEnd > loopStart) {
            canvas.drawRect(loopStart - offset, 0, loopEnd - offset, height, loopPaint);
        }
        // The order sets the stacking: loop marks go over the shading, cues over them, and the
        // playback line is drawn last so it stays on top.
        if (loopIn) drawMark(canvas, loopInPos, height, loopMarkPaint);
        if (loopOut) drawMark(canvas, loopOutPos, height, loopMarkPaint);
        if (cueRed) drawCue(canvas, posCueRed, height, Color.RED);
        if (cueGreen) drawCue(canvas, posCueGreen, height, Color.GREEN);
        if (cueBlue) drawCue(canvas, posCueBlue, height, Color.BLUE);
        if (playback >= 0) drawMark(canvas, playback, height, playbackPaint);

        // Made after every frame is drawn, including frames with no file loaded.
        if (listener != null) listener.waveformDraw();
    }

    private void drawCue(Canvas canvas, int pos, int height, int color) {
        // All three cues share cuePaint, so its color is set just before each line is drawn.
        cuePaint.setColor(color);
        drawMark(canvas, pos, height, cuePaint);
    }

    private void drawMark(Canvas canvas, int pos, int height, Paint paint) {
        canvas.drawLine(pos - offset, 0, pos - offset, height, paint);
    }

    private double framesPerSecond() {
        // For example, 44100 / 1024 ≈ 43.07 frames per second; callers check soundFile first
        // because this reads it.
        return soundFile.getSampleRate() / (double) soundFile.getSamplesPerFrame();
    }

    /**
     * Switches zoom level and moves every stored pixel to the new scale, keeping the pixel at the
     * middle of the view in the middle.
     */
    private void rescale(int newLevel) {
        // Going from 1.0 to 2.0 px per frame gives a factor of 2; going back the other way gives
        // 0.5.
        double factor = ZOOM_LEVELS[newLevel] / ZOOM_LEVELS[zoomLevel];
        zoomLevel = newLevel;
        int half = getMeasuredWidth() / 2;
        // The waveform pixel at the view's middle stays at the middle: with width 800 (half is
        // 400) and offset 100, zooming in gives 500·2 − 400 = 600, and zooming out gives 250 −
        // 400, which is clamped to 0.
        offset = Math.max(0, (int) ((offset + half) * factor) - half);
        // Each value is truncated, so zooming out and back in can shift it by a pixel: 101 becomes
        // 50 and then 100.
        start = (int) (start * factor);
        end = (int) (end * factor);
        // The check keeps a hidden line at -1 instead of scaling it.
        if (playback >= 0) playback = (int) (playback * factor);
        posCueRed = (int) (posCueRed * factor);
        posCueGreen = (int) (posCueGreen * factor);
        posCueBlue = (int) (posCueBlue * factor);
        loopStart = (int) (loopStart * factor);
        loopEnd = (int) (loopEnd * factor);
        loopInPos = (int) (loopInPos * factor);
        loopOutPos = (int) (loopOutPos * factor);
    }
}
