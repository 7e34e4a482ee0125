/*
 * A custom view holding one float progress that the setters change and onDraw reads. Both setters
 * clamp to 0..100 and cancel any running animator first, so only one animation drives the value at
 * a time. Drawing fits the largest square inside the padding, inset by half the stroke. The paints
 * and arcBounds are reused across frames instead of being allocated in onDraw.
 */
package com.fenvafen.instaapi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A progress ring: an arc from the top, clockwise, covering progress percent of the circle, with
 * an optional "NN%" text in the middle. setProgress moves the ring with a short animation,
 * setProgressDefault sets it at once.
 */
public class CircularProgressBar extends View {

    private static final long ANIMATION_DURATION = 500;

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    /**
     * A float, so the animator can step through fractional values; the text rounds it.
     */
    private float progress = 0;
    private boolean showText = true;
    private ValueAnimator animator;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.GRAY);
        // 4dp is converted with the display density, e.g. 8px at density 2.
        progressPaint.setStrokeWidth(dpToPx(4));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Colour of the ring.
     */
    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Ring thickness in dp.
     */
    public void setProgressWidth(int width) {
        progressPaint.setStrokeWidth(dpToPx(width));
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void showProgressText(boolean show) {
        showText = show;
        invalidate();
    }

    /**
     * Sets the ring to progress (0..100) at once, stopping a running animation.
     */
    public void setProgressDefault(int progress) {
        cancelAnimation();
        // Out-of-range input is pinned, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = clamp(progress);
        invalidate();
    }

    /**
     * Animates the ring from its current value to progress (0..100).
     */
    public void setProgress(int progress) {
        cancelAnimation();
        // Starts from the value currently drawn, which may be partway through a cancelled
        // animation. An interrupted move therefore continues from where the ring is instead of
        // jumping.
        animator = ValueAnimator.ofFloat(this.progress, clamp(progress));
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated value and requests a redraw; onDraw uses it
                // directly.
                CircularProgressBar.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the animator from invalidating a view that is no longer
        // shown, and drops its reference to this view.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        // Inset by half the stroke because the stroke is centred on the arc path; without this,
        // the outer half of the ring would be clipped at the edges.
        float left = getPaddingLeft() + stroke / 2;
        float top = getPaddingTop() + stroke / 2;
        float right = getWidth() - getPaddingRight() - stroke / 2;
        float bottom = getHeight() - getPaddingBottom() - stroke / 2;
        // The smaller side keeps the ring circular. For example, with stroke 8, no padding and a
        // 200x120 view, left=4, right=196, top=4, bottom=116, so size=min(192,112)=112, centred at
        // (100,60).
        float size = Math.min(right - left, bottom - top);
        // Skips drawing when padding and stroke leave no room.
        if (size <= 0) {
            return;
        }
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        arcBounds.set(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
        // -90 degrees starts the arc at twelve o'clock, and the sweep is progress*3.6, e.g. 25
        // gives a 90-degree quarter clockwise.
        canvas.drawArc(arcBounds, -90, progress * 360 / 100, false, progressPaint);

        if (showText) {
            // The text is a quarter of the ring diameter, e.g. 28px for size 112.
            textPaint.setTextSize(size / 4);
            // ascent is negative and descent positive, so subtracting half their sum moves the
            // baseline down until the glyphs are vertically centred on centerY.
            float baseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
            // Math.round makes 49.6 display as "50%".
            canvas.drawText(Math.round(progress) + "%", centerX, baseline, textPaint);
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private float clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
