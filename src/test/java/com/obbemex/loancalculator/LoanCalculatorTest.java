/*
 * Drives the main calculator screen: each test starts MainActivity, types or picks values, and
 * reads the formatted results and button states back from the views. The four loan rows (amount,
 * rate, term, payment) are linked so that the checked row is computed from the other three. The
 * tests cover payment types, term units, bounds messages, the keypad dialog, values restored on a
 * new start and clearing the fields by shaking the device.
 */
package com.obbemex.loancalculator;

import static com.obbemex.loancalculator.AppTestSupport.button;
import static com.obbemex.loancalculator.AppTestSupport.click;
import static com.obbemex.loancalculator.AppTestSupport.enterLoan;
import static com.obbemex.loancalculator.AppTestSupport.idle;
import static com.obbemex.loancalculator.AppTestSupport.startMain;
import static com.obbemex.loancalculator.AppTestSupport.tap;
import static com.obbemex.loancalculator.AppTestSupport.text;
import static com.obbemex.loancalculator.AppTestSupport.textView;
import static com.obbemex.loancalculator.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obbemex.calculator.CalculatorDialogFragment;
import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.dialogfragments.MinValueFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoanCalculatorTest {

    /**
     * The calculator screen is whatever fragment currently fills the activity's container.
     */
    private static Fragment loanFragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Returns null while no minimum-value dialog is showing; otherwise returns, as text, the
     * message passed to the dialog in its arguments bundle.
     */
    private static String minValueMessage(MainActivity main) {
        Fragment f = loanFragment(main).getChildFragmentManager().findFragmentByTag("minimum");
        if (f == null) {
            return null;
        }
        return ((MinValueFragment) f).getArguments().getSerializable(
                "com.obbemex.loancalculator.extra_msg").toString();
    }

    @Test
    public void paymentRowIsComputedFromTheOtherThree() {
        MainActivity main = startMain().get();
        enterLoan(main);

        // enterLoan leaves 10000 at 6 % over a term of 2 with the payment computed: 10000 × 0.005
        // / (1 − 1.005^−24) ≈ 443.206 a month. Then 24 × 443.206 ≈ 10,636.95 is repaid, and 636.95
        // of that is interest.
        assertEquals("443.21", text(main, R.id.monthly_payment));
        assertEquals("636.95", text(main, R.id.total_interest_result_textview));
        assertEquals("10,636.95", text(main, R.id.total_repayment_result_textview));
        // The table and chart buttons are enabled only once a valid result exists.
        assertTrue(main.findViewById(R.id.btn_go_to_table).isEnabled());
        assertTrue(main.findViewById(R.id.btn_go_to_chart).isEnabled());

        ((Spinner) main.findViewById(R.id.payment_types_spinner)).setSelection(1);
        idle();
        // A yearly payment is twelve monthly ones: 12 × 443.206 ≈ 5,318.47.
        assertEquals("5,318.47", text(main, R.id.monthly_payment));

        // the same field now read as months: 2 months at 6 %
        ((Spinner) main.findViewById(R.id.loan_term_types_spinner)).setSelection(1);
        idle();
        // 10000 × 0.005 / (1 − 1.005^−2) ≈ 5,037.53 a month, and times 12 for the yearly type ≈
        // 60,450.37.
        assertEquals("60,450.37", text(main, R.id.monthly_payment));
    }

    @Test
    public void checkingARowComputesItFromTheOtherThree() {
        MainActivity main = startMain().get();
        enterLoan(main);

        // Checking a row makes it the computed one; each result equals the value entered earlier,
        // so the four rows agree whichever one is checked.
        click(main.findViewById(R.id.checkbox_interest_rate));
        assertEquals("6.00", text(main, R.id.interest_rate));
        click(main.findViewById(R.id.checkbox_loan_amount));
        assertEquals("10,000.00", text(main, R.id.loan_amount));
        click(main.findViewById(R.id.checkbox_loan_term));
        assertEquals("2", text(main, R.id.loan_term));
        assertEquals("443.21", text(main, R.id.monthly_payment));
    }

    @Test
    public void impossibleValuesShowTheMessageAndHideTheResults() {
        MainActivity main = startMain().get();
        // With the term computed, the payment must exceed one month's interest alone: 10000 × 0.06
        // / 12 = 50, so a payment of 50 is refused.
        click(main.findViewById(R.id.checkbox_loan_term));
        type(main, R.id.loan_amount, "10000");
        type(main, R.id.interest_rate, "6");
        type(main, R.id.monthly_payment, "50");
        assertEquals("The monthly payment should be more than 50.0.", minValueMessage(main));
        assertFalse(main.findViewById(R.id.btn_go_to_table).isEnabled());

        click(main.findViewById(R.id.checkbox_interest_rate));
        type(main, R.id.loan_term, "2");
        // With the rate computed over a term of 2, 24 payments of 50 repay only 1200 of 10000, so
        // no positive rate fits.
        assertTrue(minValueMessage(main).startsWith("The interest rate must be more than 0.0."));
        assertFalse(main.findViewById(R.id.btn_go_to_chart).isEnabled());

        type(main, R.id.loan_amount, "1000");
        type(main, R.id.monthly_payment, "100");
        // 24 × 100 = 2400 covers 1000, so a rate exists and the results come back.
        assertTrue(main.findViewById(R.id.btn_go_to_chart).isEnabled());
        type(main, R.id.loan_term, "50");
        // Over a long term the payment approaches the interest alone, and 100 is one month's
        // interest on 1000 at 10 %, so the yearly rate must stay under 120.
        assertTrue(minValueMessage(main).startsWith("The interest rate must be less than 120.00."));
        assertFalse(main.findViewById(R.id.btn_go_to_chart).isEnabled());
    }

    @Test
    public void calculatorDialogResultGoesIntoTheTappedFieldAndIsComputedAgain() {
        MainActivity main = startMain().get();
        enterLoan(main);
        Fragment loan = loanFragment(main);

        // Tapping an unchecked row opens the keypad dialog in the fragment's child manager under
        // the tag "this", seeded with the row's raw value.
        tap(main.findViewById(R.id.loan_amount));
        DialogFragment calculator = (DialogFragment) loan.getChildFragmentManager().findFragmentByTag("this");
        assertTrue(calculator instanceof CalculatorDialogFragment);
        android.view.View keypad = calculator.getDialog().getWindow().getDecorView();
        assertNotNull("the calculator starts from the field's value", textView(keypad, "10000", false));
        // Clears the seed and works out 12500 + 500; OK writes 13000 back and recomputes the
        // payment as 1.3 × 443.206 ≈ 576.17.
        for (String key : new String[]{"C", "1", "2", "5", "0", "0", "+", "5", "0", "0", "="}) {
            button(keypad, key).performClick();
        }
        click(button(keypad, "OK"));
        assertEquals("13,000.00", text(main, R.id.loan_amount));
        assertEquals("576.17", text(main, R.id.monthly_payment));
        assertNull(loan.getChildFragmentManager().findFragmentByTag("this"));

        tap(main.findViewById(R.id.monthly_payment));
        // Tapping the checked, computed row opens no dialog.
        assertNull("the checked row is locked", loan.getChildFragmentManager().findFragmentByTag("this"));
    }

    @Test
    public void valuesComeBackOnTheNextStartAndAShakeClearsTheFields() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager starts with no accelerometer; adding one lets the activity
        // register its shake listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> first = startMain();
        enterLoan(first.get());
        first.pause().stop().destroy();
        assertTrue("a closed calculator stops listening", shadowOf(sensors).getListeners().isEmpty());

        // The second activity shows the first run's values, so they persist after the first
        // activity is destroyed.
        MainActivity main = startMain().get();
        assertEquals("10,000.00", text(main, R.id.loan_amount));
        assertEquals("6.00", text(main, R.id.interest_rate));
        assertEquals("2", text(main, R.id.loan_term));
        assertEquals("443.21", text(main, R.id.monthly_payment));

        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Sends twelve readings 50 ms apart with 20 on each axis; the test expects this strong,
        // repeated motion to count as a shake that empties the fields.
        for (int i = 0; i < 12; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(i * 50_000_000L)
                    .setValues(new float[]{20f, 20f, 20f}).build());
        }
        idle();
        assertEquals("", text(main, R.id.loan_amount));
        assertEquals("", text(main, R.id.monthly_payment));
    }
}
