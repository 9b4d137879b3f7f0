/*
 * Declares the calculations a loan calculator implementation must provide, each reading a
 * SimpleLoan and returning its result as a String, and two helpers that format a number with a
 * locale's default number format. The abstract methods are package-private, so implementations
 * live in this package; their declared NumberFormatException and ArithmeticException let them
 * report bad or non-computable input to callers instead of returning a value.
 */
package com.obbemex.loancalculator;

import java.text.NumberFormat;
import java.util.Locale;

public abstract class CalculatorManager {

    /**
     * Each calculation derives one loan figure from the others held by the SimpleLoan and returns
     * it already as text.
     */
    abstract String calcIntRate(SimpleLoan obj) throws NumberFormatException, ArithmeticException;
    abstract String calcLoanAmount(SimpleLoan obj) throws NumberFormatException, ArithmeticException;
    abstract String calcLoanTerm(SimpleLoan obj) throws NumberFormatException, ArithmeticException;
    abstract String calcMaxIntRate(SimpleLoan obj) throws NumberFormatException, ArithmeticException;
    abstract String calcMinMonthlyPayment(SimpleLoan obj) throws NumberFormatException, ArithmeticException;
    abstract String calcMonthlyPayment(SimpleLoan obj) throws NumberFormatException, ArithmeticException;
    abstract String calcTotalInt(SimpleLoan obj) throws NumberFormatException, ArithmeticException;
    abstract String calcTotalRepmt(SimpleLoan obj) throws NumberFormatException, ArithmeticException;

    //pass double
	public String customFormat(final Double value, final Locale mLocale) {
		String pattern = "0";
		try {
			// Uses the locale's general number format, so a Locale.US call with 1234.5678 gives
			// "1,234.568" (default three fraction digits), while Locale.GERMANY gives "1.234,568";
			// anything thrown here, such as for a null value, makes the method return "0".
			NumberFormat nf = NumberFormat.getInstance(mLocale);
			return nf.format(value);
		} catch (Exception e) {
			return pattern;
		}
	}

    //pass int
	public String customFormat(final int value, final Locale mLocale) {
		String pattern = "0";
		try {
			// Same as the Double overload but for an int, so Locale.US turns 1234567 into
			// "1,234,567"; any exception again yields "0".
			NumberFormat nf = NumberFormat.getInstance(mLocale);
			return nf.format(value);
		} catch (Exception e) {
			return pattern;
		}
	}
}
