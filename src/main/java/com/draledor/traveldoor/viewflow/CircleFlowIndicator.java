/*
 * Draws one dot per page of a paging view, centred inside the padding, with the dot at the current
 * position filled in the active colour. ViewFlow calls show on the view's thread with the page
 * count and position. setIndicatorCount posts a count change and pulls the current dot back into
 * the new range. Only a change of count triggers a new measure, where onMeasure sizes the row;
 * every call to show redraws.
 */
package com.draledor.traveldoor.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewFlow, one a page; the dot of the page shown is filled white, the
 * others are grey.
 */
public class CircleFlowIndicator extends View {

    private int count;
    private int current;
    private final float radius;
    private final float spacing;
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Radius and gap are given in dp and scaled to pixels: at density 2 a dot has radius 8 px
        // and the gap is 16 px.
        radius = 4 * density;
        spacing = 8 * density;
        activePaint.setColor(Color.WHITE);
        inactivePaint.setColor(Color.GRAY);
    }

    /**
     * Safe to call from any thread: the change is posted to the view's thread.
     */
    public void setIndicatorCount(final int indicatorCount) {
        post(new Runnable() {
            @Override
            public void run() {
                // Keeps the current dot inside 0..count-1. With current 5 and a new count of 3 the
                // dot becomes 2. With a count of 0 the max gives 0.
                show(indicatorCount, Math.min(current, Math.max(0, indicatorCount - 1)));
            }
        });
    }

    /**
     * Called by the ViewFlow on its thread.
     */
    void show(int indicatorCount, int position) {
        // Only the count changes the measured width, so a new layout is requested only then; a
        // change of position needs just a redraw.
        boolean resize = indicatorCount != count;
        count = indicatorCount;
        current = position;
        if (resize)
            requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The row is count dots of diameter 2r plus count-1 gaps. With 3 dots at density 2 that is
        // 3*16 + 2*16 = 80 px, plus padding. With no dots the gap count is held at 0, so the width
        // is only the padding.
        int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = count * 2 * radius + Math.max(0, count - 1) * spacing;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // x is the centre of the first dot: left padding, plus half of the free space, plus one
        // radius. If the row is wider than the inner width, the free space is negative and the
        // dots spill out equally on both sides.
        float x = getPaddingLeft() + (innerWidth - rowWidth) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == current ? activePaint : inactivePaint);
            x += 2 * radius + spacing;
        }
    }
}
