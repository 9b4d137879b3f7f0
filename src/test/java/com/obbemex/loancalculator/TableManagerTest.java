/*
 * Checks MonthlyTable's yearly schedule totals, its number formatting for four separator pairs,
 * and how it reads format settings from preferences, under Robolectric for an application Context.
 * getArrays gives three rows with one value per calendar year: interest paid, principal paid, and
 * the balance left at year end, as the sums and checks below bear out.
 */
package com.obbemex.loancalculator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableManagerTest {

    private final MonthlyTable table = new MonthlyTable();

    /**
     * The payment is computed first so the schedule ends exactly at the given term;
     * Double.toString passes the term as, for example, "12.0".
     */
    private static SimpleLoan loan(String start, int months) {
        SimpleLoan loan = new SimpleLoan("12000", "6", Double.toString(months), "0");
        loan.setMonthlyPayment(new SimpleCalculator().calcMonthlyPayment(loan));
        loan.setStartMonth(start);
        return loan;
    }

    private static double sum(String[] values) {
        double sum = 0;
        for (String v : values) {
            sum += Double.parseDouble(v);
        }
        return sum;
    }

    private static double value(String s) {
        return Double.parseDouble(s);
    }

    @Test
    public void yearlyTotalsFollowTheCalendarYearsTheLoanTouches() {
        // twelve months in one year
        List<String[]> one = table.getArrays(loan("Jan 2027", 12), "en_US");
        assertEquals(1, one.get(0).length);
        assertEquals(12000, value(one.get(1)[0]), 1e-6);
        assertEquals(0, value(one.get(2)[0]), 1e-6);

        // twelve months over two years: Jul to Dec, then Jan to Jun
        List<String[]> two = table.getArrays(loan("Jul 2027", 12), "es_ES");
        // Parsing with Double.parseDouble works even under es_ES, so the totals come back without
        // locale formatting.
        assertEquals(2, two.get(0).length);
        SimpleLoan l = loan("Jul 2027", 12);
        // Total interest is everything paid less the 12,000 borrowed.
        double interest = 12 * value(l.getMonthlyPayment()) - 12000;
        assertEquals(interest, sum(two.get(0)), 1e-6);
        assertEquals(12000, sum(two.get(1)), 1e-6);
        assertEquals(0, value(two.get(2)[1]), 1e-6);

        // thirty-six months from December: 1 + 12 + 12 + 11 months in four years
        List<String[]> four = table.getArrays(loan("Dec 2026", 36), "en_US");
        assertEquals(4, four.get(0).length);
        // Only December falls in the first year, giving 12,000 × 6% / 12 = 60 of interest.
        assertEquals(60.0, value(four.get(0)[0]), 1e-9);
        assertEquals(12000, sum(four.get(1)), 1e-6);
        assertEquals(0, value(four.get(2)[3]), 1e-6);
        // Year three's closing balance is year two's less year three's principal.
        assertEquals(value(four.get(2)[1]) - value(four.get(1)[2]), value(four.get(2)[2]), 1e-6);
    }

    @Test
    public void formatAndUnformatWithEachSeparatorPair() {
        String[][] pairs = {
                {",", ".", "en_US", "1,234,567.89"},
                {".", ",", "es_ES", "1.234.567,89"},
                {" ", ",", "fr_FR", "1 234 567,89"},
                {"'", ".", "de_CH", "1'234'567.89"}};
        for (String[] p : pairs) {
            // The arguments are value, kind, grouping and decimal separators, places, and locale.
            // 1234567.891 rounds to .89, and removeFormat gives a dot decimal for each of these
            // locales.
            String shown = table.addFormat("1234567.891", "double", p[0], p[1], "2", p[2]);
            assertEquals(p[3], shown);
            assertEquals(p[2], "1234567.89", table.removeFormat(shown, p[2]));
        }
        // The "int" kind drops the fraction. Empty input formats to empty but unformats to "0",
        // and non-numeric text unformats to empty.
        assertEquals("1,234,567", table.addFormat("1234567.891", "int", ",", ".", "2", "en_US"));
        assertEquals("", table.addFormat("", "double", ",", ".", "2", "en_US"));
        assertEquals("0", table.removeFormat("", "en_US"));
        assertEquals("", table.removeFormat("abc", "en_US"));
    }

    @Test
    public void settingPrefsFollowTheSeparatorLabelOrTheDeviceLocale() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, the defaults are comma, dot, en_US and 2 places.
        assertArrayEquals(new String[]{",", ".", "en_US", "2"}, table.getSettingPrefs(context));
        String[][] expected = {
                {Constants.SEPARATOR_ONE, ",", ".", "en_US"},
                {Constants.SEPARATOR_TWO, ".", ",", "es_ES"},
                {Constants.SEPARATOR_THREE, " ", ",", "fr_FR"},
                {Constants.SEPARATOR_FOUR, "'", ".", "de_CH"}};
        for (String[] e : expected) {
            // commit() writes at once, so the next read sees the new label and places.
            AppTestSupport.prefs().edit().putString("pref_sep", e[0]).putString("pref_decimal_places", "1").commit();
            assertArrayEquals(new String[]{e[1], e[2], e[3], "1"}, table.getSettingPrefs(context));
        }
    }
}
