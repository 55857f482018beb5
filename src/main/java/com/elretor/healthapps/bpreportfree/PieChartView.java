/*
 * Draws a category breakdown: onDraw sums the counts, shows the no_readings text when the sum is
 * zero, and otherwise walks the categories in order, drawing a wedge and a legend line for each
 * non-zero count. Wedges run clockwise from twelve o'clock, and legend lines stack down the right
 * of the pie in the same order.
 */
package com.elretor.healthapps.bpreportfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie with one slice for each category that has readings, sized by its count and drawn in the
 * category's colour, and beside it each such category's name and count.
 */
public class PieChartView extends View {
    private static final int[] NAMES = { R.string.hypo, R.string.good, R.string.pre_hyper,
            R.string.stage1_hyper, R.string.stage2_hyper, R.string.hyper_crisis };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] counts = new int[0];
    /**
     * Null until setCounts; onDraw reads it only when the total is above zero, and it needs an
     * entry for every index of counts.
     */
    private int[] colors;

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** counts and colors are indexed by category, in BPCategory's order. */
    void setCounts(int[] counts, int[] colors) {
        this.counts = counts;
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = 0;
        for (int count : counts) {
            total += count;
        }
        float lineHeight = paint.getTextSize() * 1.5f;
        if (total == 0) {
            paint.setColor(Color.WHITE);
            canvas.drawText(getContext().getString(R.string.no_readings), 0, lineHeight, paint);
            return;
        }
        // The pie takes a square of at most 60% of the width, inset by 4 pixels, and the legend
        // starts just to its right.
        float side = Math.min(getWidth() * 0.6f, getHeight());
        RectF pie = new RectF(4, 4, side - 4, side - 4);
        // Minus 90 degrees is twelve o'clock, since Canvas arcs start at three o'clock and run
        // clockwise.
        float start = -90;
        float textTop = lineHeight;
        for (int category = 0; category < counts.length; category++) {
            if (counts[category] == 0) {
                continue;
            }
            // With two good, one stage 1 and one crisis reading, good sweeps 180 degrees, then
            // stage 1 and crisis 90 each.
            float sweep = 360f * counts[category] / total;
            paint.setColor(colors[category]);
            canvas.drawArc(pie, start, sweep, true, paint);
            canvas.drawText(getContext().getString(NAMES[category]) + ": " + counts[category], side + 4, textTop, paint);
            start += sweep;
            textTop += lineHeight;
        }
    }
}
