/*
 * Checks the charts tab against readings stored directly and added through the home tab, by
 * drawing each chart to a bitmap and sampling pixel colours, and checks BPCategory's band edges
 * and the effect of the good-range settings. Native graphics mode makes the drawn pixels real for
 * those samples.
 */
package com.elretor.healthapps.bpreportfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTabTest {
    /**
     * Uses the view's laid-out size, so the chart must already be shown in its tab.
     */
    static Bitmap draw(View chart) {
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pie's colour halfway out from its centre, at the angle clockwise from twelve o'clock. */
    static int pieAt(Bitmap pie, double degrees) {
        // Mirrors PieChartView's square side, ignoring the 4-pixel inset, so the centre is at
        // (radius, radius); y subtracts the cosine because screen y grows downward. At 90 degrees
        // this samples (1.5 radius, radius), the three o'clock point.
        float radius = Math.min(pie.getWidth() * 0.6f, pie.getHeight()) / 2;
        double angle = Math.toRadians(degrees);
        return pie.getPixel((int) (radius + radius / 2 * Math.sin(angle)), (int) (radius - radius / 2 * Math.cos(angle)));
    }

    static int topmost(Bitmap chart, int x, int colour) {
        // Starts an eighth of the way down to skip the legend text at the top, and returns -1 when
        // the colour never appears in column x.
        for (int y = chart.getHeight() / 8; y < chart.getHeight(); y++) {
            if (chart.getPixel(x, y) == colour) {
                return y;
            }
        }
        return -1;
    }

    /**
     * Goes through the home tab with a pulse of 70, so the reading is saved as a user would save
     * it.
     */
    static void add(BpReadingsTabWidget tabs, int systolic, int diastolic) {
        BpReadingsActivity home = App.showTab(tabs, App.HOME);
        HomeTabTest.setReading(home, systolic, diastolic, 70);
        home.findViewById(R.id.addButton).performClick();
    }

    @Test
    public void pieFollowsTheStoredReadingsByCategoryAndNextShowsTheLineChart() {
        BpReadingsTabWidget tabs = App.start();
        ReadingsTabTest.store(tabs, "2026-01-01 08:00:00", 120, 80, 60);
        ReadingsTabTest.store(tabs, "2026-01-02 08:00:00", 150, 90, 62);
        add(tabs, 185, 100);
        add(tabs, 118, 78);
        // Two good readings, one stage 1 and one crisis give good the right half of the pie, stage
        // 1 the lower-left quarter and crisis the upper-left, which the samples at 90, 225 and 315
        // degrees hit.
        int[] colours = ((GlobalVariables) tabs.getApplicationContext()).getGradientColors();
        ReportActivity charts = App.showTab(tabs, App.CHARTS);
        Bitmap pie = draw(charts.findViewById(R.id.pieChart));
        assertEquals(colours[BPCategory.GOOD], pieAt(pie, 90));
        assertEquals(colours[BPCategory.HYPER_TENSION_STAGE1], pieAt(pie, 225));
        assertEquals(colours[BPCategory.HYPER_TENSION_CRISIS], pieAt(pie, 315));

        add(tabs, 100, 60);
        // Showing the tab again makes ReportActivity reload in onResume; with a hypo reading
        // added, five readings give hypo the first 72 degrees and good the next 144.
        charts = App.showTab(tabs, App.CHARTS);
        pie = draw(charts.findViewById(R.id.pieChart));
        assertEquals(colours[BPCategory.HYPO_TENSION], pieAt(pie, 36));
        assertEquals(colours[BPCategory.GOOD], pieAt(pie, 144));

        ViewSwitcher switcher = charts.findViewById(R.id.reportViewSwitcher);
        charts.findViewById(R.id.btnNextChart1).performClick();
        App.idle();
        assertEquals(charts.findViewById(R.id.lineChart), switcher.getCurrentView().findViewById(R.id.lineChart));
        Bitmap line = draw(charts.findViewById(R.id.lineChart));
        // Red is systolic; the sampled columns lie near the left and at the right edge of the
        // plot, and the check needs a red pixel in each, with the right one higher.
        int oldest = topmost(line, line.getWidth() / 8, Color.RED);
        int newest = topmost(line, line.getWidth() - 8, Color.RED);
        assertTrue(oldest + " " + newest, newest < oldest && newest > 0);
        charts.findViewById(R.id.btnNextChart2).performClick();
        assertEquals(charts.findViewById(R.id.pieChart), switcher.getCurrentView().findViewById(R.id.pieChart));
    }

    @Test
    public void categoryRuleAtItsBandEdgesAndTheUsersGoodRange() {
        SharedPreferences settings = RuntimeEnvironment.getApplication()
                .getSharedPreferences("BPReportPreferences", Context.MODE_PRIVATE);
        // Each row is systolic, diastolic and the expected category index, in pairs on either side
        // of a band edge; either value alone can lift a reading into the higher band.
        int[][] cases = {
            {180, 80, 5}, {179, 80, 4}, {120, 120, 5}, {120, 119, 4},
            {160, 80, 4}, {159, 80, 3}, {120, 100, 4}, {120, 99, 3},
            {140, 80, 3}, {139, 80, 2}, {120, 95, 3}, {120, 94, 2},
            {130, 80, 2}, {129, 80, 1}, {120, 85, 2}, {120, 84, 1},
            {110, 70, 1}, {109, 70, 0}, {110, 69, 0},
        };
        for (int[] reading : cases) {
            assertEquals(reading[0] + "/" + reading[1], reading[2], BPCategory.getCategory(settings, reading[0], reading[1]));
        }
        // With the good range set to 115 to 125 over 75 to 80, readings below it count as 0,
        // readings inside it as 1, and readings above either high end as 2.
        settings.edit().putInt("goodSysLow", 115).putInt("goodSysHigh", 125).putInt("goodDiaLow", 75).putInt("goodDiaHigh", 80).commit();
        assertEquals(0, BPCategory.getCategory(settings, 112, 78));
        assertEquals(1, BPCategory.getCategory(settings, 118, 78));
        assertEquals(2, BPCategory.getCategory(settings, 126, 78));
        assertEquals(2, BPCategory.getCategory(settings, 118, 81));
    }
}
