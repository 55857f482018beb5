/*
 * Draws three series of readings as connected dots on one shared scale. setReadings stores
 * parallel arrays and requests a redraw. onDraw first draws the legend, then finds the lowest and
 * highest value over all series, and maps each time to x and each value to y inside margins left
 * for the legend and labels. Index 0, 1 and 2 of NAMES, COLORS and the rows of values refer to the
 * same series.
 */
package com.elretor.healthapps.bpreportfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Systolic, diastolic and pulse against time, oldest to newest, a line each in its own colour under
 * a row of their names, with the lowest and highest value marked on the left.
 */
public class LineChartView extends View {
    private static final int[] NAMES = { R.string.systolic, R.string.diastolic, R.string.pulse };
    private static final int[] COLORS = { Color.RED, Color.YELLOW, Color.WHITE };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long[] times = new long[0];
    /**
     * Empty until setReadings, so a draw before then shows only the legend.
     */
    private int[][] values = new int[NAMES.length][0];

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setStrokeWidth(3);
    }

    /** times oldest first; values holds the systolic, diastolic and pulse values at those times. */
    void setReadings(long[] times, int[][] values) {
        // Every row of values must have times.length entries, since onDraw indexes the rows by the
        // positions in times.
        this.times = times;
        this.values = values;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = paint.getTextSize();
        for (int line = 0; line < NAMES.length; line++) {
            paint.setColor(COLORS[line]);
            // Splits the width in thirds: on a 600-pixel view the names start at 0, 200 and 400.
            canvas.drawText(getContext().getString(NAMES[line]), line * getWidth() / NAMES.length, textSize, paint);
        }
        if (times.length == 0) {
            return;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int[] line : values) {
            for (int value : line) {
                min = Math.min(min, value);
                max = Math.max(max, value);
            }
        }
        float top = textSize * 2;
        float bottom = getHeight() - textSize;
        float left = paint.measureText(String.valueOf(max)) + 8;
        float right = getWidth() - 8;
        paint.setColor(Color.LTGRAY);
        canvas.drawText(String.valueOf(max), 0, top + textSize / 2, paint);
        canvas.drawText(String.valueOf(min), 0, bottom, paint);
        long first = times[0];
        // A floor of 1 avoids dividing by zero when there is one reading or all readings share a
        // time or value; then every dot sits at left, or on the bottom line.
        float timeSpan = Math.max(1, times[times.length - 1] - first);
        float valueSpan = Math.max(1, max - min);
        for (int line = 0; line < values.length; line++) {
            paint.setColor(COLORS[line]);
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < times.length; i++) {
                float x = left + (right - left) * (times[i] - first) / timeSpan;
                // Higher values sit higher: with top 32, bottom 384, min 60 and max 150, a value
                // of 120 lands at 384 - 352 x 60 / 90, about 149.
                float y = bottom - (bottom - top) * (values[line][i] - min) / valueSpan;
                canvas.drawCircle(x, y, 4, paint);
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
