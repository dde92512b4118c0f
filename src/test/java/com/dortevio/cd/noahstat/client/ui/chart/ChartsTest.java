/*
 * Checks chart views by drawing them off screen. Each chart gets data, is laid out at 480×400 and
 * drawn into a bitmap, and is judged by how many sampled pixels were painted. The second test also
 * checks the top of the y-axis chosen for all-zero values and for values in billions. It also
 * checks that a multi-line chart with one empty line still draws.
 */
package com.dortevio.cd.noahstat.client.ui.chart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dortevio.cd.noahstat.client.AppDriver;
import com.dortevio.cd.noahstat.client.entity.Counter;
import com.dortevio.cd.noahstat.client.entity.TrendCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Native graphics mode makes canvas drawing write real pixels into the bitmap, and the painted
 * counts depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartsTest {

    private static ArrayList<Counter> counters() {
        ArrayList<Counter> l = new ArrayList<>();
        // This builds eight counters tagged 10-01 to 10-08. The first number rises 30, 150 … 870,
        // the second 10 … 570, and the float goes from −20 to 67.5 in steps of 12.5.
        for (int i = 0; i < 8; i++) l.add(new Counter("10-0" + (i + 1), 120L * i + 30, 80L * i + 10, i * 12.5f - 20));
        return l;
    }

    private static ArrayList<TrendCounter> trend(int line) {
        ArrayList<TrendCounter> l = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            TrendCounter t = new TrendCounter();
            t.tag = "10-0" + (i + 1);
            t.value = 40 * i * line + 5;
            t.value2 = 30 * i;
            t.lineNumber = line;
            t.fValue = i * 3.5f;
            l.add(t);
        }
        return l;
    }

    /** Lays the chart out as a screen would and draws it; counts the pixels it painted. */
    private static int draw(View v) {
        // Exact measure specs force 480×400, whatever size the view would ask for.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 400);
        Bitmap b = Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        int painted = 0;
        // Every fourth pixel is sampled in both directions, 120 × 100 = 12,000 samples. A sample
        // counts unless it is fully transparent.
        for (int x = 0; x < 480; x += 4) for (int y = 0; y < 400; y += 4) if (b.getPixel(x, y) != 0) painted++;
        return painted;
    }

    @Test
    public void everyChartDrawsTheDataItIsGiven() {
        Activity a = AppDriver.login("admin", "123456");
        HistogramFView h = new HistogramFView(a);
        h.setData(counters());
        h.setLegend("销量", "环比");
        HistogramFView01 h01 = new HistogramFView01(a);
        h01.setData(counters());
        HistogramFView012 h012 = new HistogramFView012(a);
        h012.setData(counters());
        HistogramFView02 h02 = new HistogramFView02(a);
        h02.setData(trend(1));
        h02.dispalay("库存");
        HistogramFView2 h2 = new HistogramFView2(a);
        h2.setData(counters());
        HistogramFView3 h3 = new HistogramFView3(a);
        h3.setData(counters());
        h3.setLegend("今年", "去年", "同比");
        LineChartFView line = new LineChartFView(a);
        line.setData(counters());
        LineChartFView2 line2 = new LineChartFView2(a);
        line2.setData(counters());
        MultiLineChartFView multi = new MultiLineChartFView(a);
        ArrayList<ArrayList<? extends TrendCounter>> lines = new ArrayList<>();
        lines.add(trend(1));
        lines.add(trend(2));
        multi.setData(lines);
        DoughnutView doughnut = new DoughnutView(a);
        doughnut.setData(counters());
        DoughnutView2 doughnut2 = new DoughnutView2(a);
        doughnut2.setData(counters());
        for (View v : new View[]{h, h01, h012, h02, h2, h3, line, line2, multi, doughnut, doughnut2}) {
            int painted = draw(v);
            // The chart must paint more than 100 of the 12,000 samples, so a blank or nearly blank
            // chart fails, and the message names its class.
            assertTrue(v.getClass().getSimpleName() + " painted " + painted, painted > 100);
        }
    }

    @Test
    public void figuresOfZeroOrOfBillionsAndALineWithoutPointsKeepAScale() {
        Activity a = AppDriver.login("admin", "123456");
        HistogramFView02 zero = new HistogramFView02(a);
        ArrayList<TrendCounter> none = trend(1);
        for (TrendCounter t : none) t.value = t.value2 = 0;
        zero.setData(none);
        draw(zero);
        // With every value zero, the axis top is still 10, so the scale keeps a nonzero range.
        assertEquals(10, zero.mHistogramView.getMaxValue());

        HistogramFView billions = new HistogramFView(a);
        ArrayList<Counter> big = counters();
        big.get(0).value = 2_500_000_000L;
        billions.setData(big);
        draw(billions);
        // A top value of 2,500,000,000 gives an axis top of 3,000,000,000, which is beyond the int
        // range and so is held as a long.
        assertEquals(3_000_000_000L, billions.mHistogramView.getMaxValue());
        // Label index 9 is 2,700,000,000, nine steps of 300,000,000, a tenth of the axis top.
        assertEquals("2700000000", billions.mHistogramView.mYDatumTexts.get(9));

        MultiLineChartFView multi = new MultiLineChartFView(a);
        ArrayList<ArrayList<? extends TrendCounter>> lines = new ArrayList<>();
        lines.add(trend(1));
        // An empty second line must not stop the chart from drawing the first.
        lines.add(new ArrayList<TrendCounter>());
        multi.setData(lines);
        assertTrue(draw(multi) > 100);
    }
}
