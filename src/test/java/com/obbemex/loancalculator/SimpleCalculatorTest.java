/*
 * Checks that the calculator's formulas invert one another, plus its zero-rate and too-low-payment
 * cases; each result comes back as a string and is parsed before comparing.
 */
package com.obbemex.loancalculator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimpleCalculatorTest {

    private final SimpleCalculator calc = new SimpleCalculator();

    private static double value(String s) {
        return Double.parseDouble(s);
    }

    @Test
    public void annuityFormulasAgreeWithEachOther() {
        SimpleLoan loan = new SimpleLoan("10000", "6", "24", "0");
        double payment = value(calc.calcMonthlyPayment(loan));
        assertEquals(443.2061, payment, 0.0001);

        // The fourth constructor argument is the payment, and setting it lets the inverse formulas
        // run. For example, 443.2061 × 24 = 10,636.95 repaid.
        loan.setMonthlyPayment(Double.toString(payment));
        assertEquals(10000, value(calc.calcLoanAmount(loan)), 0.001);
        assertEquals(24, value(calc.calcLoanTerm(loan)), 0.0001);
        assertEquals(6.0, value(calc.calcIntRate(loan)), 0.0);
        assertEquals(10636.95, value(calc.calcTotalRepmt(loan)), 0.0);
        assertEquals(636.95, value(calc.calcTotalInt(loan)), 0.001);
        // 10,000 × 6% / 12 = 50 of first-month interest; 443.2061 × 12 / 10,000 = 53.18%, the rate
        // this payment only just covers.
        assertEquals(50.0, value(calc.calcMinMonthlyPayment(loan)), 0.0);
        assertEquals(53.18, value(calc.calcMaxIntRate(loan)), 0.01);
    }

    @Test
    public void zeroRateSplitsTheAmountEvenly() {
        SimpleLoan loan = new SimpleLoan("1200", "0", "12", "0");
        assertEquals(100.0, value(calc.calcMonthlyPayment(loan)), 0.0);
        loan.setMonthlyPayment("100");
        assertEquals(1200.0, value(calc.calcLoanAmount(loan)), 0.0);
        loan.setMonthlyPayment("150");
        // At zero rate, 1,200 / 150 = 8 months.
        assertEquals(8.0, value(calc.calcLoanTerm(loan)), 0.0);
        assertEquals(1200.0, value(calc.calcTotalRepmt(loan)), 0.0);
        assertEquals(0.0, value(calc.calcTotalInt(loan)), 0.0);
    }

    @Test
    public void tooLowPaymentHasNoTermAndNoRate() {
        // 49 is below that 50 of monthly interest, so the loan is never repaid: the term comes
        // back 0 and the rate "-1".
        SimpleLoan loan = new SimpleLoan("10000", "6", "24", "49");
        assertEquals(0.0, value(calc.calcLoanTerm(loan)), 0.0);
        assertEquals("-1", calc.calcIntRate(loan));
        assertEquals(0.0, value(calc.calcMonthlyPayment(new SimpleLoan("x", "6", "24", "0"))), 0.0);
    }
}
