/*
 * Stand-in for the AVLoadingIndicatorView library's view (com.wang.avi.AVLoadingIndicatorView): not served here;
 * a plain View that draws three dots, one brighter at a time, moving while the view is shown. It has no
 * custom XML attributes.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 3;
    private static final long STEP_MILLIS = 250;
    private static final int DOT_COLOR = Color.rgb(0x21, 0x96, 0xF3);
    private static final int DIM_ALPHA = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int brightDot;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(DOT_COLOR);
    }

    /** wrap_content: 48 x 16 dp. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = getPaddingLeft() + getPaddingRight() + Math.round(48 * density);
        int height = getPaddingTop() + getPaddingBottom() + Math.round(16 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // each dot gets a third of the width; the radius leaves a gap between dots
        float cell = width / (float) DOTS;
        float radius = Math.min(cell * 0.35f, height / 2f);
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < DOTS; i++) {
            paint.setAlpha(i == brightDot ? 255 : DIM_ALPHA);
            canvas.drawCircle(getPaddingLeft() + cell * (i + 0.5f), cy, radius, paint);
        }
        if (isShown()) {
            brightDot = (brightDot + 1) % DOTS;
            postInvalidateDelayed(STEP_MILLIS);
        }
    }
}
