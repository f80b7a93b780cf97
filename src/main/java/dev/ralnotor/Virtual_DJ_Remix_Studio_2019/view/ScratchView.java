/*
 * Draws a vinyl disc and turns it either by the clock or by the user's finger, and both paths
 * update the same angle. While rotating and not touched, each onDraw advances the angle by the
 * time since the last frame and schedules the next frame. The loop therefore stops by itself once
 * stopRotation is called or a finger goes down. A touch suspends the clock. Each move turns the
 * disc by the finger's angular change, seeks the player by the same amount and may fire a scratch
 * sound. lastFrameTime is reset whenever the clock resumes, so time spent stopped or held is not
 * added as a sudden jump.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.soundtouch.SoundStreamAudioPlayer;
import dev.ralnotor.Virtual_DJ_Remix_Studio_2019.utils.ScratchSoundPool;

/**
 * A vinyl disc that turns at 33 1/3 rpm while rotating. Dragging it round its centre turns the
 * disc by hand: the player is moved by the same angle (one turn is 1.8 s of music, as on a real
 * turntable) and the scratch sample plays every 15 degrees, faster when turned forward.
 */
public class ScratchView extends View {
    /** 33 1/3 rpm: 200 degrees per second. */
    private static final float DEGREES_PER_MS = 0.2f;
    /** One turn (360 degrees) takes 1800 ms at 33 1/3 rpm. */
    private static final float MS_PER_DEGREE = 5f;
    /**
     * The step counts signed turn, so back-and-forth motion cancels. For example +10 then +6
     * degrees reaches 16 and fires one forward sound.
     */
    private static final float SCRATCH_STEP_DEGREES = 15f;

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint groovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ScratchSoundPool soundPool;
    private SoundStreamAudioPlayer player;
    /**
     * Set only by startRotation and stopRotation.
     */
    private boolean rotating = false;
    /**
     * True from ACTION_DOWN to ACTION_UP or CANCEL. While it is set, onDraw leaves the angle to
     * the finger.
     */
    private boolean touching = false;
    /**
     * Kept in (-360, 360). Java's % keeps the sign, so turning backward can make it negative,
     * which canvas.rotate accepts.
     */
    private float angle = 0;
    private long lastFrameTime;
    /**
     * The finger's angle at the previous event, in the -180 to 180 range that atan2 gives.
     */
    private float lastTouchAngle;
    private float scratchTurn = 0;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        discPaint.setColor(Color.rgb(20, 20, 20));
        groovePaint.setColor(Color.rgb(60, 60, 60));
        groovePaint.setStyle(Paint.Style.STROKE);
        labelPaint.setColor(Color.rgb(200, 30, 30));
        markPaint.setColor(Color.WHITE);
        // A stroke of 3 dp, converted to pixels.
        markPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setScratchSoundPool(ScratchSoundPool soundPool) {
        this.soundPool = soundPool;
    }

    /**
     * The player that dragging the disc moves; may be null.
     */
    public void setSamplePlayer(SoundStreamAudioPlayer player) {
        this.player = player;
    }

    public void startRotation() {
        rotating = true;
        // Without this reset, the first frame would add all the time since rotation last stopped.
        lastFrameTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopRotation() {
        rotating = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchAngle = angleOf(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over a circular drag.
                disallowParentIntercept(true);
                touching = true;
                lastTouchAngle = touchAngle;
                scratchTurn = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float delta = touchAngle - lastTouchAngle;
                // Undoes the jump where atan2 wraps at ±180: moving from 170 to -170 gives -340,
                // corrected to +20.
                if (delta > 180) delta -= 360;
                if (delta < -180) delta += 360;
                lastTouchAngle = touchAngle;
                angle = (angle + delta) % 360;
                scratch(delta);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                disallowParentIntercept(false);
                touching = false;
                // The clock restarts from the release moment, so the time the disc was held is not
                // added on the next frame.
                lastFrameTime = SystemClock.uptimeMillis();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        if (rotating && !touching) {
            // At 0.2 degrees per ms, a 16 ms frame turns the disc 3.2 degrees.
            angle = (angle + (now - lastFrameTime) * DEGREES_PER_MS) % 360;
        }
        lastFrameTime = now;

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The disc fits the smaller side of the view.
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, discPaint);
        // Grooves run from 45% of the radius in steps of 8% while below 95%. A radius of 100 gives
        // circles at 45, 53, …, 93, seven in all.
        for (float r = radius * 0.45f; r < radius * 0.95f; r += radius * 0.08f) {
            canvas.drawCircle(cx, cy, r, groovePaint);
        }
        canvas.drawCircle(cx, cy, radius * 0.35f, labelPaint);
        canvas.save();
        canvas.rotate(angle, cx, cy);
        // The only rotated element: a line from the label edge to the outer grooves, which shows
        // the turn.
        canvas.drawLine(cx, cy - radius * 0.35f, cx, cy - radius * 0.95f, markPaint);
        canvas.restore();

        // Schedules the next frame only while the clock drives the disc, which makes the animation
        // loop.
        if (rotating && !touching) postInvalidateOnAnimation();
    }

    /**
     * Moves the player by the turned angle, and plays the scratch sample once per step of turn.
     */
    private void scratch(float delta) {
        if (player != null) {
            // 5 ms per degree, so a 15 degree forward drag seeks 75 ms ahead. The target is then
            // clamped to the track.
            long target = player.getPlayedDuration() + (long) (delta * MS_PER_DEGREE);
            player.seekTo(Math.max(0, Math.min(target, player.getDuration())));
        }
        scratchTurn += delta;
        if (soundPool != null && Math.abs(scratchTurn) >= SCRATCH_STEP_DEGREES) {
            // Forward turns play faster (1.25) and backward ones slower (0.8), both inside the 0.5
            // to 2 range ScratchSoundPool allows.
            soundPool.play(scratchTurn > 0 ? 1.25f : 0.8f);
            scratchTurn = 0;
        }
    }

    /**
     * Clockwise angle of a point round the centre, in degrees.
     */
    private float angleOf(float x, float y) {
        // Screen y grows downward, so the angle grows clockwise. It is 0 at the right of the
        // centre and lies in -180 to 180.
        return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
    }

    private void disallowParentIntercept(boolean disallow) {
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(disallow);
    }
}
