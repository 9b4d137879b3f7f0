/*
 * Holds one row of a yearly loan table as balance, principal and interest strings, and supplies
 * the number formatting and yearly amortization used to build such rows. getSettingPrefs reads the
 * chosen separator style and decimal places from the default shared preferences and returns a
 * thousands separator, a decimal separator, a locale string and a precision. addFormat and
 * removeFormat turn plain numbers into display text with those separators and back again.
 * getArrays computes a month-by-month schedule from a SimpleLoan and folds it into
 * per-calendar-year interest, principal and closing balance.
 */
package com.obbemex.loancalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class TableManager {

    /**
     * Balance, principal and interest of one table row, kept as text; the no-argument constructor
     * sets each to "0".
     */
    private String mBalance;
    private String mPrincipal;
    private String mInterest;


    protected TableManager() {
        mBalance = "0";
        mPrincipal = "0";
        mInterest = "0";

    }

    protected TableManager(String balance, String principal, String interest) {
        mBalance = balance;
        mPrincipal = principal;
        mInterest = interest;

    }


    /**
     * Uses the locale's grouping and default fraction digits, so 1234.5678 in Locale.US gives
     * "1,234.568"; any exception, such as a null d, leaves the fallback "0".
     */
    public String customFormat(Double d, Locale locale) {

        String num = "0";
        try {
            num = NumberFormat.getInstance(locale).format(d);

        } catch (Exception ignored) {

        }

        return num;
    }

    /**
     * Whole-number variant: 1234567 in Locale.GERMANY gives "1.234.567".
     */
    public String customFormat(int d, Locale locale) {
        String num = "0";
        try {
            num = NumberFormat.getInstance(locale).format(d);

        } catch (Exception ignored) {

        }

        return num;
    }

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String balance) {
        mBalance = balance;
    }

    public String getPrincipal() {
        return mPrincipal;
    }

    public void setPrincipal(String principal) {
        mPrincipal = principal;
    }

    public String getInterest() {
        return mInterest;
    }

    public void setInterest(String interest) {
        mInterest = interest;
    }


    /**
     * Reads value with US rules, or with the given Indian locale when locale contains "_IN", then
     * writes it with groupSep and decSep. For example, "1234.5", "double", " ", ",", "2" gives "1
     * 234,50". Any type other than "double" drops the fraction through intValue, so the same value
     * gives "1 234". groupSep and decSep must be non-empty, and places must be an integer when
     * type is "double".
     */
    public String addFormat(String value, String type, String groupSep, String decSep, String places, String locale) {

        String result;
        NumberFormat decimalFormat;
        Number num = null;

        // Indian locales keep their own number format, while every other setting uses the US
        // pattern, because only the separator characters are replaced below.
        if (locale.contains("_IN")) {

            String[] sep = locale.split("_");

            decimalFormat = NumberFormat.getInstance(new Locale(sep[0], sep[1]));
        } else {

            decimalFormat = NumberFormat.getInstance(Locale.US);
        }

        try {

            num = decimalFormat.parse(value);

        } catch (Exception e) {
            e.printStackTrace();
            // Text that is not a number is shown as it is, as LoanFragment.addFormat does.
            return value;
        }

        if (locale.contains("_IN")) {

            String[] sep = locale.split("_");

            decimalFormat = (DecimalFormat) NumberFormat.getInstance(new Locale(sep[0], sep[1]));
        } else {

            decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        }

        DecimalFormatSymbols symbols = ((DecimalFormat) decimalFormat).getDecimalFormatSymbols();

        // Only the first character of each separator is used; an empty string throws here, outside
        // the try.
        symbols.setGroupingSeparator(groupSep.charAt(0));
        symbols.setDecimalSeparator(decSep.charAt(0));

        // Minimum and maximum fraction digits are both set, so with places "2" the value 3 becomes
        // "3.00" and 3.456 becomes "3.46".
        if (type.equals("double")) {
            ((DecimalFormat) decimalFormat).setMinimumFractionDigits(Integer.parseInt(places));
            ((DecimalFormat) decimalFormat).setMaximumFractionDigits(Integer.parseInt(places));

        }
        ((DecimalFormat) decimalFormat).setDecimalFormatSymbols(symbols);

        if (type.equals("double"))
            result = decimalFormat.format(num.doubleValue());
        else
            result = decimalFormat.format(num.intValue());

        return result;
    }

    /**
     * Parses display text with the locale's own parser, so "1.234,5" with "es_ES" gives "1234.5".
     * A whole value comes back without a fraction, so "1.000" gives "1000". Empty text gives "0".
     * A null amount, a locale without a country part, or text the parser cannot read leaves the
     * result "", and only the stack trace is printed.
     */
    public String removeFormat(String amt, String locale) {

        String result = "";
        try {


            if (amt.equals("")) {

                result = "0";
            } else {

                String[] sep = locale.split("_");

                NumberFormat nf = NumberFormat.getInstance(new Locale(sep[0], sep[1]));
                result = nf.parse(toLocaleGrouping(amt, nf)).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return result;
    }

    /**
     * The app writes the space and apostrophe separators as a plain ' ' and '\'', while the locale
     * data of newer runtimes groups fr_FR with U+202F and de_CH with U+2019; such text is given the
     * parser's own grouping character so that it reads the whole number.
     */
    public static String toLocaleGrouping(String text, NumberFormat format) {
        char group = ((DecimalFormat) format).getDecimalFormatSymbols().getGroupingSeparator();
        // isSpaceChar is true for the no-break and narrow no-break spaces as well as ' ', so one
        // branch covers every space-grouped locale.
        if (Character.isSpaceChar(group)) {
            return text.replace(' ', group);
        }
        // Other grouping characters, such as '.' or ',', leave the text unchanged.
        return group == '\u2019' ? text.replace('\'', group) : text;
    }

    /**
     * Builds a monthly schedule from the loan's amount, annual rate, monthly payment, term and
     * start month, then groups it by calendar year. It returns three arrays holding interest,
     * principal and closing balance, each with one entry per calendar year the loan touches. The
     * balance entry is the last month's value in that year, not a sum. The method returns null if
     * any numeric field fails to parse, and locale must split on '_' into language and country or
     * the Calendar setup throws.
     */
    public ArrayList<String[]> getArrays(SimpleLoan template, String locale) {

        double amt;
        double iRate;
        double moPay;
        double lTerm;

        String mStart = template.getStartMonth();

        ArrayList<String[]> list = new ArrayList<>();

        try {


            amt = (Double.parseDouble(template.getLoanAmt()));
            iRate = (Double.parseDouble(template.getIntRate()) / 100);
            moPay = (Double.parseDouble(template.getMonthlyPayment()));
            // The term is kept as a plain number of months; a fractional term is rounded up to
            // whole months.
            lTerm = Math.ceil(Double.parseDouble(template.getLoanTermMonths()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        int total = (int) lTerm;

        String[] sep = locale.split("_");

        // Start months are stored with US month names, whatever the number format.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.US);
        Calendar cal = Calendar.getInstance(new Locale(sep[0], sep[1]));
        Calendar end = Calendar.getInstance(new Locale(sep[0], sep[1]));

        try {

            // If the start month does not parse, both calendars keep the current month and the
            // table starts from there.
            cal.setTime(sdf.parse(mStart));
            end.setTime(sdf.parse(mStart));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // end becomes the month of the last payment, and years counts the calendar years from
        // start to end inclusive. For example, a 24-month loan starting in March ends in February
        // two years later, so years is 3.
        end.add(Calendar.MONTH, total - 1);

        int years = end.get(Calendar.YEAR) - cal.get(Calendar.YEAR) + 1;

        String[] iArray = new String[years];
        String[] pArray = new String[years];
        String[] bArray = new String[years];

        double interest, principal, bal;

        ArrayList<String> tempIArray = new ArrayList<>(total);
        ArrayList<String> tempPArray = new ArrayList<>(total);
        ArrayList<String> tempBArray = new ArrayList<>(total);

        for (int i = 1; i <= total; i++) {

            // Interest is one twelfth of the annual rate on the balance left after the previous
            // month. For 1200 at 12% that gives 12 in the first month; with a payment of 106.62,
            // principal is 94.62 and the balance becomes 1105.38.
            interest = ((iRate / 12) * amt);

            // The final month pays off whatever balance remains, so bal ends at zero even when the
            // payments do not divide the loan evenly.
            if (i != total)
                principal = (moPay - interest);
            else {

                moPay = (amt + interest);
                principal = amt;

            }

            bal = amt - principal;
            amt = bal;

            tempIArray.add(Double.toString(interest));
            tempPArray.add(Double.toString(principal));
            tempBArray.add(Double.toString(bal));

        }

        // With one calendar year every month goes to index 0; sumBal is overwritten rather than
        // added, so it ends as the final balance.
        if (years == 1) {

            double sumInt = 0, sumPri = 0, sumBal = 0;

            for (int i = 0; i < total; i++) {


                sumInt += Double.parseDouble(tempIArray.get(i));
                sumPri += Double.parseDouble(tempPArray.get(i));
                sumBal = Double.parseDouble(tempBArray.get(i));


            }

            iArray[0] = Double.toString(sumInt);
            pArray[0] = Double.toString(sumPri);
            bArray[0] = Double.toString(sumBal);


        } else if (years == 2) {

            // monthsDec counts the months from the start month through December, and monthsJan
            // those from January through the last month. For example, a 5-month loan starting in
            // October has monthsDec 3 and monthsJan 2.
            int monthsDec = 11 - cal.get(Calendar.MONTH) + 1;
            int monthsJan = 0 + end.get(Calendar.MONTH) + 1;

            double sumInt = 0, sumPri = 0, sumBal = 0;

            for (int i = 0; i < monthsDec; i++) {


                sumInt += Double.parseDouble(tempIArray.get(i));
                sumPri += Double.parseDouble(tempPArray.get(i));
                sumBal = Double.parseDouble(tempBArray.get(i));


            }

            iArray[0] = Double.toString(sumInt);
            pArray[0] = Double.toString(sumPri);
            bArray[0] = Double.toString(sumBal);


            sumInt = 0;
            sumPri = 0;
            sumBal = 0;

            // The second year's months are the last monthsJan entries of the schedule.
            for (int i = 0; i < monthsJan; i++) {

                int id = total - monthsJan + i;
                sumInt += Double.parseDouble(tempIArray.get(id));
                sumPri += Double.parseDouble(tempPArray.get(id));
                sumBal = Double.parseDouble(tempBArray.get(id));


            }

            iArray[1] = Double.toString(sumInt);
            pArray[1] = Double.toString(sumPri);
            bArray[1] = Double.toString(sumBal);


        } else if (years > 2) {

            double sum = 0, sumInt = 0, sumPri = 0, sumBal = 0;
            int pos = 1;


            // months in the first and in the last calendar year of the loan
            int monthsDec = 11 - cal.get(Calendar.MONTH) + 1;
            int monthsJan = 0 + end.get(Calendar.MONTH) + 1;

            for (int i = 0; i < monthsDec; i++) {


                sumInt += Double.parseDouble(tempIArray.get(i));
                sumPri += Double.parseDouble(tempPArray.get(i));
                sumBal = Double.parseDouble(tempBArray.get(i));


            }

            iArray[0] = Double.toString(sumInt);
            pArray[0] = Double.toString(sumPri);
            bArray[0] = Double.toString(sumBal);

            sumInt = 0;
            sumPri = 0;
            sumBal = 0;

            // rem holds the months of the full middle years, 12 for each. The March 24-month loan
            // has monthsDec 10, monthsJan 2 and rem 12, giving one middle year at index 1.
            int rem = total - monthsDec - monthsJan;

            if (rem >= 12) {
                for (int i = 0; i < rem; i++) {

                    int id = i + monthsDec;
                    sumInt += Double.parseDouble(tempIArray.get(id));
                    sumPri += Double.parseDouble(tempPArray.get(id));
                    sumBal = Double.parseDouble(tempBArray.get(id));

                    sum++;
                    // Every twelfth month closes a middle year, writes its totals at pos and
                    // restarts the sums from zero.
                    if (sum % 12 == 0) {

                        iArray[pos] = Double.toString(sumInt);
                        pArray[pos] = Double.toString(sumPri);
                        bArray[pos] = Double.toString(sumBal);

                        pos += 1;

                        sumInt = 0;
                        sumPri = 0;
                        sumBal = 0;

                    }

                }
            }

            sumInt = 0;
            sumPri = 0;
            sumBal = 0;

            // The last calendar year is taken from the tail of the schedule and stored at the
            // final index.
            for (int i = 0; i < monthsJan; i++) {

                int id = total - monthsJan + i;
                sumInt += Double.parseDouble(tempIArray.get(id));
                sumPri += Double.parseDouble(tempPArray.get(id));
                sumBal = Double.parseDouble(tempBArray.get(id));


            }

            iArray[years - 1] = Double.toString(sumInt);
            pArray[years - 1] = Double.toString(sumPri);
            bArray[years - 1] = Double.toString(sumBal);


        }

        // The returned list holds interest, then principal, then balance.
        list.add(iArray);
        list.add(pArray);
        list.add(bArray);

        return list;


    }

    /**
     * Returns thousands separator, decimal separator, locale string and decimal places, in that
     * order. Without a stored separator choice, the separators and locale come from the device
     * locale's number symbols. With one, the label selects one of four fixed styles, and an
     * unmatched label leaves en_US with ',' and '.'. Decimal places are "2" unless a value is
     * stored.
     */
    public String[] getSettingPrefs(Context context) {

        SharedPreferences SP;
        String[] values = new String[4];

        SP = PreferenceManager.getDefaultSharedPreferences(context);


        Map<String, ?> prefs;

        String sepLabel = "";
        String precLabel;
        String locale = "en_US";
        String thousandSep = ",";

        String decimalSep = ".";

        prefs = SP.getAll();

        if (!prefs.containsKey(Constants.KEY_PREF_SEP)) {

            Locale loc = context.getResources()
                    .getConfiguration().locale;

            DecimalFormat decimalFormat = (DecimalFormat)
                    NumberFormat.getInstance(loc);
            DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();

            thousandSep = String.valueOf(symbols.getGroupingSeparator());

            decimalSep = String.valueOf(symbols.getDecimalSeparator());

            // Locale.toString joins language and country with '_', so German in Germany gives
            // "de_DE".
            locale = loc.toString();

        }

        precLabel = "2";

        // Only the separator and decimal-places keys are read; all other stored preferences are
        // skipped.
        for (Map.Entry<String, ?> entry : prefs.entrySet()) {

            if (entry.getKey().equals(Constants.KEY_PREF_SEP)) {

                sepLabel = SP.getString(entry.getKey(), "");

                try {

                    if (sepLabel.equals(Constants.SEPARATOR_ONE)) {

                        locale = "en_US";
                        decimalSep = ".";
                        thousandSep = ",";
                    } else if (sepLabel.equals(Constants.SEPARATOR_TWO)) {

                        locale = "es_ES";
                        thousandSep = ".";
                        decimalSep = ",";

                    } else if (sepLabel.equals(Constants.SEPARATOR_THREE)) {

                        locale = "fr_FR";
                        thousandSep = " ";
                        decimalSep = ",";

                    } else if (sepLabel.equals(Constants.SEPARATOR_FOUR)) {

                        locale = "de_CH";
                        thousandSep = "'";
                        decimalSep = ".";
                    }


                } catch (Exception ignored) {

                    decimalSep = ".";
                    thousandSep = ",";
                }


            } else if (entry.getKey().equals(Constants.KEY_PREF_DECIMAL_PLACES)) {

                precLabel = SP.getString(entry.getKey(), "");

            }

        }

        values[0] = thousandSep;
        values[1] = decimalSep;
        values[2] = locale;
        values[3] = precLabel;


        return values;
    }
}
