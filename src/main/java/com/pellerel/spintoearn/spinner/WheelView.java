/*
 * Draws a square wheel of equal slices, one per WheelItem, all rotated by the current angle, and
 * animates a spin toward a chosen slice. setData supplies the items and redraws.
 * startLuckyWheelWithTargetIndex works out an end angle from the slice count, the current angle
 * and round. A four-second decelerating ValueAnimator then moves angle there and redraws each
 * frame. At the end, angle is folded back below 360 and the listener, if set, gets the index that
 * was passed in.
 */
package com.pellerel.spintoearn.spinner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.pellerel.spintoearn.spinner.WheelViewData.WheelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The lucky wheel: one coloured slice per item with its text, slice 1 starting at the top and the
 * others following clockwise. A spin turns the wheel round times and stops with the target slice
 * under the pointer at the top, then reports that slice's 1-based index.
 */
public class WheelView extends View {
    /**
     * Replaced by setData, not copied. For a null or empty list, onDraw draws nothing.
     */
    List<WheelItem> data = new ArrayList<>();
    /**
     * Extra whole turns added before the turn to the target slice; it is read only when a spin
     * starts.
     */
    int round = 5;
    /**
     * Current clockwise rotation in degrees, applied to the whole wheel in onDraw.
     */
    float angle = 0;
    Paint slicePaint, textPaint;
    RectF oval = new RectF();
    LuckyRoundItemSelectedListener listener;

    public interface LuckyRoundItemSelectedListener {
        void LuckyRoundItemSelected(int index);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // 18 is scaled by screen density, so the labels are 18 dp, e.g. 36 px at density 2.
        textPaint.setTextSize(18 * context.getResources().getDisplayMetrics().density);
    }

    public void setData(List<WheelItem> data) {
        this.data = data;
        invalidate();
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setLuckyRoundItemSelectedListener(LuckyRoundItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Slice i (0-based) is centred at (i + 0.5) * sweep degrees clockwise from the top, so a
     * clockwise turn of 360 - (i + 0.5) * sweep brings it under the pointer.
     */
    public void startLuckyWheelWithTargetIndex(final int index) {
        // Math.max keeps an empty list from dividing by zero; the sweep is then a full 360.
        float sweep = 360f / Math.max(1, data.size());
        // angle - angle % 360 drops to a whole turn, so the stop does not depend on where the last
        // spin ended. Example: 8 items (sweep 45), index 3, round 5, angle 247.5 gives 0 + 1800 +
        // 360 - 112.5 = 2047.5. That is 247.5 past whole turns, and slice 3's centre at 112.5 plus
        // 247.5 lands at the top.
        float target = angle - (angle % 360) + 360 * round + 360 - (index - 0.5f) * sweep;
        ValueAnimator animator = ValueAnimator.ofFloat(angle, target);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A whole turn looks the same, so folding does not move the wheel but keeps angle
                // small across many spins.
                angle = angle % 360;
                if (listener != null) {
                    listener.LuckyRoundItemSelected(index);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the smaller side for both, so the wheel is a square and the circle fits.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - Math.max(getPaddingLeft(), getPaddingTop());
        float sweep = 360f / data.size();
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int i = 0; i < data.size(); i++) {
            slicePaint.setColor(data.get(i).color);
            // drawArc measures from 3 o'clock, so -90 starts slice 0 at the top. true draws each
            // slice as a wedge to the centre.
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, slicePaint);
            canvas.save();
            // Turns to the slice's centre line, so the label, drawn straight above the centre at
            // 0.7 of the radius, sits mid-slice. The inner restore undoes the turn for the next
            // slice.
            canvas.rotate((i + 0.5f) * sweep, cx, cy);
            canvas.drawText(data.get(i).text == null ? "" : data.get(i).text, cx, cy - radius * 0.7f, textPaint);
            canvas.restore();
        }
        canvas.restore();
    }
}
