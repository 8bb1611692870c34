/*
 * Turns touches into calls on OnProgressTouchListener. A press lasting LONG_PRESS_MS runs
 * startRecord, which begins the tick loop; the loop redraws the ring until a release or the
 * duration limit ends it through endRecord. The recording flag drives both the loop and onDraw, so
 * the ring only shows progress while it is true. The listener must be set before the first touch.
 */
package com.telrarel.camera.wxcamera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The shutter: a tap takes a photo, a long press records until it is released or the duration
 * runs out. Drawn as a ring that shows the recording's progress.
 */
public class CaptureButton extends View {
    public static final int MODE_CAPTURE = 1;
    public static final int MODE_RECORD = 2;
    public static final int MODE_BOTH = 3;
    /** How long a press must last to start recording. */
    static final long LONG_PRESS_MS = 500;
    /** A recording released sooner than this is too short to keep. */
    static final long MIN_RECORD_MS = 1000;

    /**
     * As onTouchEvent checks, MODE_CAPTURE only takes photos, MODE_RECORD only records, and
     * MODE_BOTH does both.
     */
    private int mode = MODE_BOTH;
    private long duration = 60000;
    private OnProgressTouchListener listener;

    private boolean recording;
    /** Whether the current press has started a recording, so its release takes no photo. */
    private boolean recorded;
    /**
     * Uptime when the recording started, used for the duration limit, for MIN_RECORD_MS and for
     * the ring's progress.
     */
    private long recordStart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private final Runnable startRecord = new Runnable() {
        @Override
        public void run() {
            recording = true;
            recorded = true;
            recordStart = SystemClock.uptimeMillis();
            listener.onCaptureRecordStart();
            post(tick);
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            if (SystemClock.uptimeMillis() - recordStart >= duration) {
                endRecord();
            } else {
                invalidate();
                // About sixty redraws a second while recording.
                postDelayed(this, 16);
            }
        }
    };

    public CaptureButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The longest recording, in milliseconds. */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setOnProgressTouchListener(OnProgressTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on each press, so that an earlier recording does not stop this press
                // from taking a photo.
                recorded = false;
                if (mode != MODE_CAPTURE) {
                    postDelayed(startRecord, LONG_PRESS_MS);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release before LONG_PRESS_MS cancels the pending start, so the press counts as
                // a tap.
                removeCallbacks(startRecord);
                if (recording) {
                    endRecord();
                } else if (!recorded && mode != MODE_RECORD && event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onCapture();
                }
                return true;
            default:
                return true;
        }
    }

    private void endRecord() {
        recording = false;
        removeCallbacks(tick);
        invalidate();
        // A recording released at 800 ms reports an error message instead of onCaptureRecordEnd;
        // at 1000 ms or more it ends normally.
        if (SystemClock.uptimeMillis() - recordStart < MIN_RECORD_MS) {
            listener.onCaptureError("录制时间过短");
        } else {
            listener.onCaptureRecordEnd();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        float ring = radius / 6;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88DDDDDD);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        // With ring at a sixth of the radius, the white disc is two thirds of the radius at rest
        // and shrinks to half while recording.
        canvas.drawCircle(cx, cy, recording ? radius / 2 : radius - 2 * ring, paint);
        if (recording) {
            // Capped at 1 so that the arc never passes a full turn: 15 s of a 60 s limit gives
            // 0.25, a quarter circle clockwise from the top.
            float progress = Math.min(1f, (SystemClock.uptimeMillis() - recordStart) / (float) duration);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(0xFF1AAD19);
            // Inset by half the stroke width, so that the stroke stays inside the view.
            arcBounds.set(ring / 2, ring / 2, getWidth() - ring / 2, getHeight() - ring / 2);
            canvas.drawArc(arcBounds, -90, 360 * progress, false, paint);
        }
    }

    public interface OnProgressTouchListener {
        void onCapture();

        void onCaptureRecordStart();

        void onCaptureRecordEnd();

        void onCaptureError(String message);
    }
}
