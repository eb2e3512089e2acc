/*
 * A custom View that draws the bar and maps touches onto it. setProgress clamps the value into min
 * to max and redraws; setMin and setMax call it again so that a new range re-clamps the current
 * value. onDraw turns progress into an x position on the padded track, and onTouchEvent turns a
 * touch x back into a rounded value.
 */
package com.pellerel.spintoearn.SeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal progress bar of the games: a grey track, the progress part in colour, a thumb at the
 * end of it and the current value written above the thumb. Touch moves it only when set
 * seekable.
 */
public class IndicatorSeekBar extends View {
    /**
     * Defaults give a 0 to 100 range that starts at 0 and can be moved by touch.
     */
    float min = 0, max = 100, progress = 0;
    boolean userSeekAble = true;
    Paint trackPaint, progressPaint, textPaint;
    /**
     * Pixels per dp, used to scale every stroke, radius, offset and text size.
     */
    float density;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor("#D7D7D7"));
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint = new Paint(trackPaint);
        progressPaint.setColor(Color.parseColor("#FF4081"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#FF4081"));
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMin(float min) {
        this.min = min;
        setProgress(progress);
    }

    public void setMax(float max) {
        this.max = max;
        setProgress(progress);
    }

    public void setUserSeekAble(boolean userSeekAble) {
        this.userSeekAble = userSeekAble;
    }

    public void setProgress(float progress) {
        // With min 0 and max 100, 150 becomes 100 and -5 becomes 0. If min is greater than max,
        // the result is always min: with min 10 and max 5, 7 gives min(5,7)=5 and then
        // max(10,5)=10.
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec, while height asks for 44dp resolved against the spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (44 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 8 * density;
        // Both ends of the track are inset by the thumb radius, so the whole thumb stays inside
        // the padding.
        float left = getPaddingLeft() + radius, right = getWidth() - getPaddingRight() - radius;
        float y = getHeight() - getPaddingBottom() - radius - 2 * density;
        // With left 20, right 220, a range of 0 to 100 and progress 25, x = 20 + 200 × 0.25 = 70.
        // An empty or inverted range puts the thumb at left, which avoids dividing by zero.
        float x = max > min ? left + (right - left) * (progress - min) / (max - min) : left;
        canvas.drawLine(left, y, right, y, trackPaint);
        canvas.drawLine(left, y, x, y, progressPaint);
        canvas.drawCircle(x, y, radius, progressPaint);
        // The label is the rounded value, so 24.6 shows 25; it is centred above the thumb, 6dp
        // clear of its top.
        canvas.drawText(String.valueOf(Math.round(progress)), x, y - radius - 6 * density, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the parent when seeking is off or the view is
        // disabled.
        if (!userSeekAble || !isEnabled()) {
            return false;
        }
        // With no padding, a width of 300 and a range of 0 to 100, a touch at x 150 gives 50;
        // touches beyond either end are clamped by setProgress.
        float left = getPaddingLeft(), width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width > 0) {
            setProgress(Math.round(min + (max - min) * (event.getX() - left) / width));
        }
        // Every event is consumed, down included, so the move events that follow keep arriving
        // here.
        return true;
    }
}
