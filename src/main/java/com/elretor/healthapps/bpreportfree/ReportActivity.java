package com.elretor.healthapps.bpreportfree;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewSwitcher;

import java.sql.Timestamp;

/**
 * Charts tab: a pie chart of how the stored readings fall into the BPCategory categories, and a
 * line chart of the readings over time, one at a time. The tab keeps this activity, so the charts
 * are loaded from the stored readings each time it is shown.
 */
public class ReportActivity extends Activity {
    private BpReadingsDbAdapter mDbHelper;
    private PieChartView pieChart;
    private LineChartView lineChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_tab);
        mDbHelper = new BpReadingsDbAdapter(this);
        mDbHelper.open();
        pieChart = (PieChartView) findViewById(R.id.pieChart);
        lineChart = (LineChartView) findViewById(R.id.lineChart);

        final ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.reportViewSwitcher);
        findViewById(R.id.btnNextChart1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switcher.showNext();
            }
        });
        findViewById(R.id.btnNextChart2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switcher.showPrevious();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        GlobalVariables globalVars = (GlobalVariables) getApplicationContext();
        SharedPreferences settings = getSharedPreferences(globalVars.getPreferencesFileName(), MODE_PRIVATE);
        Cursor cursor = mDbHelper.fetchAllReadings();
        int count = cursor.getCount();
        int[] categoryCounts = new int[6];
        long[] times = new long[count];
        int[][] values = new int[3][count];
        // The newest reading comes first, so the arrays are filled from the end.
        for (int i = count - 1; cursor.moveToNext(); i--) {
            times[i] = Timestamp.valueOf(cursor.getString(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_CREATED_DATE))).getTime();
            values[0][i] = cursor.getInt(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_SYSTOLIC));
            values[1][i] = cursor.getInt(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_DIASTOLIC));
            values[2][i] = cursor.getInt(cursor.getColumnIndex(BpReadingsDbAdapter.KEY_HEART_RATE));
            categoryCounts[BPCategory.getCategory(settings, values[0][i], values[1][i])]++;
        }
        cursor.close();
        pieChart.setCounts(categoryCounts, globalVars.getGradientColors());
        lineChart.setReadings(times, values);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDbHelper.close();
    }
}
