/*
 * Small device-bound helpers: one converts pixel sizes to density-independent pixels, the other
 * picks one of six currency constants from the currency of the device locale's country. The
 * currency lookup falls back to DOLLAR when the locale has no known currency or its code is not
 * listed.
 */
package com.obbemex.loancalculator;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Currency;
import java.util.Locale;

/*
Utilities
 */

public class Utils {

    //enum for currencies
    public static final int DOLLAR = 0;
    public static final int EURO = 1;
    public static final int POUND = 2;
    public static final int RUPEE = 3;
    public static final int YUAN = 4;
    public static final int YEN = 5;

    //convert pixels to dp
    public static int pxToDp(Context context, int px) {
        // The result is rounded to the nearest whole dp, so a density of 2.0 turns 300 px into
        // 150.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(px / (displayMetrics.density));
    }

    //get currency symbol
    public static int getCurrencySymbol(Context context) {

        String currencyCode = "";
        Locale loc = context.getResources()
                .getConfiguration().locale;

        // Currency.getInstance throws for a locale without a supported country, such as a
        // language-only locale; the code then stays "" and the switch falls to DOLLAR.
        try {
            Currency currency;
            currency = Currency.getInstance(loc);
            currencyCode = currency.getCurrencyCode();
        } catch (Exception ignored) {

        }

        int val = 0;

        // Several currencies named pounds share POUND; JPY and CNY both map to YEN, while TWD maps
        // to YUAN.
        switch (currencyCode) {
            case "GBP":
            case "EGP":
            case "FKP":
            case "GGP":
            case "SHP":
            case "JEP":
            case "SYP":
            case "IMP":
            case "GIP":
            case "LBP":
                val = POUND;
                break;
            case "INR":
                val = RUPEE;
                break;
            case "EUR":
                val = EURO;
                break;
            case "JPY":
            case "CNY":
                val = YEN;
                break;
            case "TWD":
                val = YUAN;
                break;
            default:
                val = DOLLAR;
                break;
        }

        return val;
    }
}
