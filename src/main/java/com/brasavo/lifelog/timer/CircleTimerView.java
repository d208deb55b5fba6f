/*
 * A custom view that draws a circular timer. With no start time it shows a full blue ring.
 * Otherwise it draws a red arc for elapsed time, a blue arc for the remainder, an optional marker
 * tick at markerTime and a diamond at the current position. Callers set public fields such as
 * startTime, accumulatedTime, running and markerTime, and use the setters for the interval and
 * direction. While running, onDraw derives elapsed time from the wall clock and invalidates
 * itself, so it redraws every frame.
 */
package com.brasavo.lifelog.timer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.brasavo.lifelog.R;

public class CircleTimerView extends View {

    /**
     * These sizes are static, so each constructed view overwrites them for every instance with
     * values from dimension resources.
     */
    public static float circleSize = 4;
    public static float diamondSize = 12;
    public static float markerSize = 2;

    public final Paint arcPaint = new Paint();
    public final Paint markerPaint = new Paint();

    public final RectF bounds = new RectF();

    public boolean running;
    /**
     * -1 means not started; onDraw then draws only the idle ring.
     */
    public long startTime = -1;
    public long intervalTime;
    public long accumulatedTime;
    public long elapsedTime;
    public boolean reverse;
    public long markerTime = -1;
    public float markerHalfSize = 6;

    public Resources r;
    public float maxSize;
    public int blueColor;
    public int redColor;
    public float dn;

    public CircleTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        r = context.getResources();

        circleSize = r.getDimension(R.dimen.circletimer_circle_size);
        diamondSize = r.getDimension(R.dimen.circletimer_diamond_size);
        markerSize = r.getDimension(R.dimen.circletimer_marker_size);
        // The largest stroke or marker size is subtracted from the radius so that nothing drawn on
        // the ring is clipped at the view edge.
        maxSize = Math.max(circleSize, Math.max(diamondSize, markerSize));

        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        blueColor = r.getColor(R.color.clock_blue);
        redColor = r.getColor(R.color.clock_red);

        DisplayMetrics dm = r.getDisplayMetrics();
        dn = dm.density;

        markerPaint.setAntiAlias(true);
        markerPaint.setStyle(Paint.Style.FILL);
        markerPaint.setColor(redColor);
        markerHalfSize = diamondSize / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {

        int xMiddle = 1 + getWidth() / 2;
        int yMiddle = getHeight() / 2;
        arcPaint.setStrokeWidth(circleSize);

        // For example, a 400x300 view gives xMiddle 201 and yMiddle 150, so with maxSize 12 the
        // radius is 138.
        float radius = Math.min(xMiddle, yMiddle) - maxSize;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the circle moves left, so its left edge sits maxSize from the view's
            // left side.
            xMiddle = (int) (radius + maxSize);
        }

        if (startTime == -1) {
            arcPaint.setColor(blueColor);
            canvas.drawCircle(xMiddle, yMiddle, radius, arcPaint);
            if (reverse) {
                drawMarker(canvas, 0, xMiddle, yMiddle, radius);
            }
        } else {
            if (running) {
                elapsedTime = System.currentTimeMillis() - startTime + accumulatedTime;
            }

            bounds.top = yMiddle - radius;
            bounds.bottom = yMiddle + radius;
            bounds.left = xMiddle - radius;
            bounds.right = xMiddle + radius;

            // For example, 45 s elapsed of a 60 s interval gives 0.75: the red arc sweeps 270
            // degrees from the top, and the blue arc covers the remaining 90.
            float elapsedProp = (float) elapsedTime / intervalTime;
            // In reverse mode the proportion is capped at 1. Otherwise it may exceed 1, so the red
            // arc keeps a full lap, while progress below is still floored at 0.
            if (elapsedProp > 1 && reverse) {
                elapsedProp = 1;
            }
            float progress = 1 - (elapsedProp > 1 ? 1 : elapsedProp);

            arcPaint.setColor(redColor);
            if (reverse) {
                // Canvas angles run clockwise from 3 o'clock, so 270 is 12 o'clock, and a negative
                // sweep draws counter-clockwise.
                canvas.drawArc(bounds, 270f, -360 * elapsedProp, false, arcPaint);
            } else {
                canvas.drawArc(bounds, 270f, 360 * elapsedProp, false, arcPaint);
            }

            arcPaint.setStrokeWidth(circleSize);
            arcPaint.setColor(blueColor);
            if (reverse) {
                canvas.drawArc(bounds, 270f, 360 * progress, false, arcPaint);
            } else {
                // In forward mode the blue arc starts where the red arc ends, so the two together
                // close the ring.
                canvas.drawArc(bounds, 270f + 360 * (1 - progress), 360 * progress, false, arcPaint);
            }

            // draw marker
            if (markerTime != -1 && radius > 0 && intervalTime != 0) {
                // The intervalTime check keeps the modulo below from dividing by zero.
                arcPaint.setStrokeWidth(markerSize);
                // The marker wraps each lap. For example, markerTime 90 s with a 60 s interval
                // gives 30 s, which is 180 degrees, the bottom of the circle.
                float degree = (float) ((markerTime % intervalTime) / (float)intervalTime) * 360;
                // A sweep of 360/(πr) degrees spans an arc length of 2 pixels, so scaling by
                // density makes the tick about 2 dp long.
                canvas.drawArc(bounds, 270 + degree, (float) (360 / (radius * Math.PI)) * dn, false, arcPaint);
            }

            drawMarker(canvas, elapsedProp, xMiddle, yMiddle, radius);
        }

        // Invalidating from within onDraw schedules the next frame, which keeps the arc moving
        // until running is cleared.
        if (running) {
            invalidate();
        }
    }

    /**
     * Draws the red diamond at the point on the ring that progress has reached, turning the same
     * way as the arcs in each mode.
     */
    public final void drawMarker(Canvas canvas, float progress, int xMiddle, int yMiddle, float radius) {
        float angle;
        arcPaint.setColor(redColor);

        if (reverse) {
            angle = 270 - progress * 360;
        } else {
            angle = 270 + progress * 360;
        }

        // Save and restore keep the translate and rotate from affecting later drawing.
        canvas.save();
        double radians = Math.toRadians(angle);

        float x = xMiddle + (float) (Math.cos(radians) * radius);
        float y = yMiddle + (float) (Math.sin(radians) * radius);
        canvas.translate(x, y);
        // The extra 45 degrees turns the axis-aligned square into a diamond relative to the
        // radius.
        canvas.rotate(angle + 45);
        canvas.drawRect(-markerHalfSize, -markerHalfSize, markerHalfSize, markerHalfSize, markerPaint);
        canvas.restore();
    }

    public final void setIntervalTime(long millis) {
        intervalTime = millis;
        // postInvalidate can be called from threads other than the UI thread.
        postInvalidate();
    }

    public final void setTimerMode(boolean reverse) {
        // No redraw is requested here, so the new direction shows on the next draw.
        this.reverse = reverse;
    }
}
