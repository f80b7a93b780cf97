/*
 * Draws and drives a one-value slider over a range of doubles. The same value field is written by
 * touches and by setProgress, and clamp keeps it inside the range in every path. The geometry
 * comes from the current size on each call: the track is inset at both ends by the thumb radius, a
 * third of the height. valueToX and xToValue are inverse linear maps over that track. Only touches
 * notify the listener.
 */
package dev.ralnotor.Virtual_DJ_Remix_Studio_2019.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar for a double value between an absolute minimum and maximum, which may lie below
 * zero. The filled part runs from the start point (0 when the range contains it, else the nearer
 * end) to the thumb. Dragging the thumb reports every new value; setProgress does not report.
 */
public class StartPointSeekBar extends View {

    /**
     * Called on ACTION_DOWN and on every ACTION_MOVE, with the clamped value.
     */
    public interface OnSeekBarChangeListener {
        void onOnSeekBarValueChange(StartPointSeekBar bar, double value);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Defaults: a 0 to 100 range with the value at 0.
     */
    private double absoluteMin = 0;
    private double absoluteMax = 100;
    private double value = 0;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(4 * density);
        fillPaint.setColor(Color.rgb(0, 200, 255));
        fillPaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the range; the value is kept inside it.
     */
    public void setAbsoluteMinMaxValue(double min, double max) {
        // The ends may be passed in either order: (10, -10) gives the range -10 to 10.
        absoluteMin = Math.min(min, max);
        absoluteMax = Math.max(min, max);
        value = clamp(value);
        invalidate();
    }

    public void setProgress(double value) {
        this.value = clamp(value);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                disallowParentIntercept(true);
                // With the range -50 to 50 and a 200 px track, a touch 150 px past trackLeft gives
                // 25. Touches beyond either end clamp to that end.
                value = clamp(xToValue(event.getX()));
                invalidate();
                if (listener != null) listener.onOnSeekBarValueChange(this, value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                disallowParentIntercept(false);
                // Nothing is reported on release, because the last value was already reported on
                // the move.
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb's diameter is two thirds of the height.
        float radius = getHeight() / 3f;
        float y = getHeight() / 2f;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        canvas.drawLine(left, y, right, y, trackPaint);
        // The fill's anchor: 0 for the range -50 to 50, 20 for 20 to 80, and -20 for -80 to -20.
        // Below the anchor the fill runs leftward.
        double startPoint = clamp(0);
        canvas.drawLine(valueToX(startPoint), y, valueToX(value), y, fillPaint);
        canvas.drawCircle(valueToX(value), y, radius, thumbPaint);
    }

    private double clamp(double v) {
        return Math.max(absoluteMin, Math.min(v, absoluteMax));
    }

    private float trackLeft() {
        return getPaddingLeft() + getHeight() / 3f;
    }

    private float trackWidth() {
        // At least 1 px, so xToValue never divides by zero on a very narrow view.
        return Math.max(1f, getWidth() - getPaddingRight() - getHeight() / 3f - trackLeft());
    }

    private float valueToX(double v) {
        // With an empty range, the division below would be by zero, so the thumb sits at the left
        // end.
        if (absoluteMax == absoluteMin) return trackLeft();
        return (float) (trackLeft() + (v - absoluteMin) / (absoluteMax - absoluteMin) * trackWidth());
    }

    private double xToValue(float x) {
        return absoluteMin + (x - trackLeft()) / trackWidth() * (absoluteMax - absoluteMin);
    }

    private void disallowParentIntercept(boolean disallow) {
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(disallow);
    }
}
