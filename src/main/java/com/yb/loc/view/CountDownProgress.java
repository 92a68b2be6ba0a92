/*
 * Draws a countdown ring that shrinks from full to empty over three one-second ticks, with the
 * seconds left written in its centre. startCountDown resets the count and schedules the tick
 * runnable on the view's handler. Each tick redraws and reschedules itself until it reaches zero,
 * then reports finished. A tap while running cancels the pending tick and reports clicked instead,
 * so a listener gets at most one of the two per run.
 */
package com.yb.loc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that empties over a few seconds with the seconds left in its middle. The listener is
 * told when the time is up, or when the ring is tapped before that.
 */
public class CountDownProgress extends View {

    private static final int SECONDS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private CountDownListener countDownListener;
    private int secondsLeft = SECONDS;
    /**
     * Guards the click path, so taps before the start or after the end do nothing.
     */
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            invalidate();
            if (secondsLeft > 0) {
                postDelayed(this, 1000);
            } else {
                running = false;
                if (null != countDownListener) {
                    countDownListener.onCountDownFinished();
                }
            }
        }
    };

    public interface CountDownListener {
        void onCountDownFinished();

        void onCountDownClicked();
    }

    public CountDownProgress(Context context) {
        this(context, null);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running) {
                    running = false;
                    removeCallbacks(tick);
                    if (null != countDownListener) {
                        countDownListener.onCountDownClicked();
                    }
                }
            }
        });
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void startCountDown() {
        // Removing any pending tick first means a restart never runs two tick chains at once.
        removeCallbacks(tick);
        secondsLeft = SECONDS;
        running = true;
        invalidate();
        postDelayed(tick, 1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the ring is inset by that much on each side. A
        // 120 px view gets a 10 px stroke on a 100 px ring.
        float stroke = getWidth() / 12f;
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(ring, paint);
        paint.setColor(Color.rgb(255, 152, 0));
        // The sweep runs clockwise from the top in proportion to the time left. With 2 of 3
        // seconds left it covers 240 degrees, and at 0 nothing is drawn over the grey ring.
        canvas.drawArc(ring, -90, 360f * secondsLeft / SECONDS, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(getHeight() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.DKGRAY);
        // Ascent is negative, so this baseline puts the text's visual middle at the view's
        // vertical centre.
        canvas.drawText(secondsLeft + "s", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
