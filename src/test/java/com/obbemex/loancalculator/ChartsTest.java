/*
 * Robolectric test of the chart screen for the test loan. It checks the pie chart's amounts and
 * percentages, then taps two points on the ring to select each slice. It switches to the line
 * graph and checks the axis labels and the first year's point against a balance recomputed here.
 * It also saves screenshots and reformats both views after a separator change.
 */
package com.obbemex.loancalculator;

import static com.obbemex.loancalculator.AppTestSupport.click;
import static com.obbemex.loancalculator.AppTestSupport.enterLoan;
import static com.obbemex.loancalculator.AppTestSupport.idle;
import static com.obbemex.loancalculator.AppTestSupport.prefs;
import static com.obbemex.loancalculator.AppTestSupport.startMain;
import static com.obbemex.loancalculator.AppTestSupport.tapAt;
import static com.obbemex.loancalculator.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.activities.PieActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Native graphics and a fixed 360x640dp screen give the graphs real sizes, so taps at computed
 * points and the screenshots work.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ChartsTest {

    @Test
    public void pieAndLineGraphOfTheLoan() throws Exception {
        MainActivity main = startMain().get();
        enterLoan(main);
        click(main.findViewById(R.id.btn_go_to_chart));
        Intent intent = shadowOf(main).getNextStartedActivity();
        PieActivity pie = Robolectric.buildActivity(PieActivity.class, intent).setup().get();
        idle();

        // 636.95 / 10,636.95 is 5.99 %, and 10,000 / 10,636.95 is 94.01 %.
        assertEquals("636.95", text(pie, R.id.total_interest_value));
        assertEquals("5.99%", text(pie, R.id.total_interest_percent));
        assertEquals("10,000.00", text(pie, R.id.loan_amount_value));
        assertEquals("94.01%", text(pie, R.id.loan_amount_percent));
        assertEquals("10,636.95", text(pie, R.id.total_payment_value));
        assertEquals("100.00%", text(pie, R.id.total_payment_percent));
        assertEquals("5.99%", text(pie, R.id.percentage));
        StartAppTest.saveScreenshot(pie.getWindow().getDecorView(), new File("target/pie-chart.png"));

        View graph = pie.findViewById(R.id.piegraph);
        float cx = graph.getWidth() / 2f;
        float cy = graph.getHeight() / 2f;
        // The ring's midline is half the shorter side less half the pie thickness. The first tap
        // lands left of centre on the loan slice; the second lands 0.1 radians clockwise from the
        // top, on the small interest slice.
        float ring = Math.min(cx, cy) - pie.getResources().getDimensionPixelSize(R.dimen.pie_thickness) / 2f;
        tapAt(graph, cx - ring, cy);
        assertEquals("94.01%", text(pie, R.id.percentage));
        assertEquals("Loan amount", text(pie, R.id.label));
        tapAt(graph, cx + ring * (float) Math.sin(0.1), cy - ring * (float) Math.cos(0.1));
        assertEquals("5.99%", text(pie, R.id.percentage));
        assertEquals("Interest", text(pie, R.id.label));

        click(pie.findViewById(R.id.btn_toggle_charts));
        assertEquals("Amortization chart", pie.getSupportActionBar().getTitle().toString());
        // The x axis runs from the start year to the year of the 24th payment, 23 months after the
        // start.
        Calendar start = Calendar.getInstance();
        start.setTime(new SimpleDateFormat("MMM yyyy", Locale.US).parse(new SimpleLoan().getStartMonth()));
        int firstYear = start.get(Calendar.YEAR);
        start.add(Calendar.MONTH, 23);
        assertEquals(String.valueOf(firstYear), text(pie, R.id.x_min));
        assertEquals(String.valueOf(start.get(Calendar.YEAR)), text(pie, R.id.x_max));

        // The first year's closing balance is the highest value of the three lines, so its point
        // is drawn at the top left corner of the graph.
        double balance = 10000;
        double payment = Double.parseDouble(new SimpleCalculator().calcMonthlyPayment(
                new SimpleLoan("10000", "6", "24", "0")));
        // getMonth is zero-based, so a start in March (2) leaves 10 payments in the first year.
        // Each month, interest is balance × 0.005 (6 % / 12), and the principal paid is the
        // payment minus that interest.
        int monthsInFirstYear = 12 - new SimpleDateFormat("MMM yyyy", Locale.US)
                .parse(new SimpleLoan().getStartMonth()).getMonth();
        for (int i = 0; i < monthsInFirstYear; i++) {
            balance -= payment - balance * 0.005;
        }
        long top = Math.round(balance);
        // Integer quarter steps label the y lines. A top of 5000 gives 5,000, 3,750, 2,500 and
        // then 1,250, which is one quarter and not top minus three quarters.
        long quarter = top / 4;
        assertEquals(String.format(Locale.US, "%,d", top), text(pie, R.id.y_max));
        assertEquals(String.format(Locale.US, "%,d", top - quarter), text(pie, R.id.y_line_two));
        assertEquals(String.format(Locale.US, "%,d", top - 2 * quarter), text(pie, R.id.y_line_one));
        assertEquals(String.format(Locale.US, "%,d", quarter), text(pie, R.id.y_line_zero));

        View line = pie.findViewById(R.id.linegraph);
        // 12 dp in pixels: tapping this far in from the top-left corner hits the first year's
        // point.
        float pad = 12 * pie.getResources().getDisplayMetrics().density;
        tapAt(line, pad, pad);
        assertEquals(View.VISIBLE, pie.findViewById(R.id.layout_coordinates).getVisibility());
        assertEquals(firstYear + " (year 1)", text(pie, R.id.year));
        assertEquals(String.format(Locale.US, "%,.2f", balance), text(pie, R.id.balance_at_year));
        StartAppTest.saveScreenshot(pie.getWindow().getDecorView(), new File("target/line-graph.png"));

        // After the separator change the y labels follow German grouping, and switching back shows
        // the pie's interest as 636,95.
        prefs().edit().putString("pref_sep", Constants.SEPARATOR_TWO).commit();
        pie.sendBroadcast(new Intent("intent_settings_format_change"));
        idle();
        assertEquals(String.format(Locale.GERMANY, "%,d", top), text(pie, R.id.y_max));
        click(pie.findViewById(R.id.btn_toggle_charts));
        assertEquals("636,95", text(pie, R.id.total_interest_value));
        assertFalse(text(pie, R.id.percentage).isEmpty());
    }
}
