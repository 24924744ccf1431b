/*
 * Draws a grey track with a square blue thumb as tall as the view. Touch events move the thumb and
 * report an unlock through OnUnLockListener. Once unlocked, the view ignores all touches until
 * reset() is called.
 */
package com.lanratra.ibraceletplus.keepfit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider: dragging its thumb to the right end unlocks it and tells the listener; let go
 * earlier and the thumb goes back to the start. reset() locks it again.
 */
public class SlideUnlockView extends View {

    public interface OnUnLockListener {
        void setUnLocked(boolean unLocked);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnUnLockListener onUnLockListener;
    /**
     * Ranges from 0 to maxLeft(); it stays at the end after an unlock until reset().
     */
    private float thumbLeft = 0;
    private boolean dragging = false;
    private boolean unLocked = false;

    public SlideUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        thumbPaint.setColor(Color.rgb(30, 110, 230));
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        onUnLockListener = listener;
    }

    public void reset() {
        unLocked = false;
        dragging = false;
        thumbLeft = 0;
        invalidate();
    }

    /** The thumb is a square as high as the view. */
    private float maxLeft() {
        return getWidth() - getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (unLocked) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only if the press lands on the thumb. Returning false otherwise
                // means the rest of that gesture is not delivered here.
                dragging = event.getX() >= thumbLeft && event.getX() <= thumbLeft + getHeight();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // Centres the thumb under the finger, clamped to the track. Example: width 600
                    // and height 100 give maxLeft 500; x = 300 gives 250, and x = 580 gives 530,
                    // clamped to 500, which unlocks.
                    thumbLeft = Math.max(0, Math.min(maxLeft(), event.getX() - getHeight() / 2f));
                    if (thumbLeft >= maxLeft()) {
                        unLocked = true;
                        // Clearing dragging, together with the unLocked check above, stops the
                        // listener from firing again on later moves.
                        dragging = false;
                        if (onUnLockListener != null) {
                            onUnLockListener.setUnLocked(true);
                        }
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Letting go before the end snaps the thumb back to the start.
                thumbLeft = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        canvas.drawRect(thumbLeft, 0, thumbLeft + getHeight(), getHeight(), thumbPaint);
    }
}
