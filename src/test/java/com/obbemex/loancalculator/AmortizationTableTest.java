/*
 * Robolectric tests of the amortization table screen. The main test saves a loan, opens its table
 * from the calculator, and checks the monthly rows. It then re-dates the loan through the month
 * picker, switches to the yearly view and back, and changes the number separator. Finally it hands
 * the table's result back to the calculator and checks that the new start month is carried
 * forward. Other tests rebuild the table while a build is still running and open the screen
 * without a loan.
 */
package com.obbemex.loancalculator;

import static com.obbemex.loancalculator.AppTestSupport.button;
import static com.obbemex.loancalculator.AppTestSupport.click;
import static com.obbemex.loancalculator.AppTestSupport.enterLoan;
import static com.obbemex.loancalculator.AppTestSupport.idle;
import static com.obbemex.loancalculator.AppTestSupport.prefs;
import static com.obbemex.loancalculator.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.activities.TableActivity;
import com.obbemex.loancalculator.database.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AmortizationTableTest {

    /**
     * Each test sets this field, and the helpers below read from it.
     */
    private TableActivity table;

    private TableLayout rows() {
        return table.findViewById(R.id.monthlyTable);
    }

    /** Lets the table task build its rows on its own thread and publish them. */
    private void waitForRows(int dataRows) throws InterruptedException {
        // The table holds two children before the data rows and one after them. Each pass idles
        // the main looper for 50 ms and sleeps 20 ms of real time so the building thread can
        // progress. The build counts as done once the count matches and the progress bar is
        // INVISIBLE. About 100 passes are allowed, and the failure message reports the data rows
        // found.
        for (int i = 0; i < 100; i++) {
            idle(50);
            if (rows().getChildCount() == 2 + dataRows + 1
                    && table.findViewById(R.id.progress_bar).getVisibility() == View.INVISIBLE) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("rows: " + (rows().getChildCount() - 3));
    }

    private String cell(int row, int column) {
        // Data row r is child r + 1, and column c is child 2c - 1 of that row: cell(1, 3) reads
        // child 5 of child 2.
        return ((TextView) ((TableRow) rows().getChildAt(row + 1)).getChildAt(2 * column - 1))
                .getText().toString();
    }

    private Intent tableIntent(MainActivity main) {
        // The calculator starts the table for a result. The captured intent is used to build
        // TableActivity by hand and later to return its result.
        click(main.findViewById(R.id.btn_go_to_table));
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static SimpleLoan loanOf(Intent intent) {
        return intent.getParcelableExtra("com.obbemex.loancalculator.extra_simple_loan");
    }

    @Test
    public void tableByMonthsAndYearsRedatedFromThePicker() throws Exception {
        MainActivity main = startMain().get();
        enterLoan(main);
        // The loan is saved under the name "Car" so the start month chosen in the table can be
        // checked in the database.
        shadowOf(main).clickMenuItem(R.id.action_save);
        idle();
        Fragment loanFragment = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        android.app.Dialog save = ((DialogFragment) loanFragment.getChildFragmentManager()
                .findFragmentByTag("dialog_save_calc")).getDialog();
        ((EditText) save.findViewById(R.id.et_enter_name)).setText("Car");
        click(save.findViewById(R.id.btn_save));

        Intent request = tableIntent(main);
        table = Robolectric.buildActivity(TableActivity.class, request).setup().get();
        // The test loan of 10000 at 6 % over 2 years gives 24 monthly rows. Row 1 has interest
        // 10000 × 0.005 = 50.00, principal 443.21 − 50 = 393.21 and balance 9,606.79.
        waitForRows(24);
        assertEquals("1", cell(1, 1));
        assertEquals(new SimpleLoan().getStartMonth(), cell(1, 2));
        assertEquals("50.00", cell(1, 3));
        assertEquals("393.21", cell(1, 4));
        assertEquals("9,606.79", cell(1, 5));
        assertEquals("0.00", cell(24, 5));

        click(table.findViewById(R.id.btn_start_date));
        DialogFragment picker = (DialogFragment) table.getSupportFragmentManager().findFragmentByTag("datePicker");
        View pickerView = picker.getDialog().getWindow().getDecorView();
        // The start month reads as a three-letter month, a space and the year, so substring(4) is
        // the year.
        int nextYear = Integer.parseInt(new SimpleLoan().getStartMonth().substring(4)) + 1;
        // ">" moves the picker one year ahead, grid child 0 picks the first month, and OK applies
        // the choice.
        click(button(pickerView, ">"));
        GridView months = findGrid(pickerView);
        months.performItemClick(months.getChildAt(0), 0, 0);
        idle();
        click(((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        waitForRows(24);
        String newStart = "Jan " + nextYear;
        assertEquals(newStart, cell(1, 2));
        // The new start month is stored for "Car", and the table sets RESULT_OK.
        assertEquals(newStart, DbAdapter.getSingleInstance().fetchSimpleLoanByName("Car").getStartMonth());
        assertEquals(Activity.RESULT_OK, shadowOf(table).getResultCode());

        // The yearly view has 2 rows. After year 1 the balance is 10000 − 4,850.42 = 5,149.58.
        click(table.findViewById(R.id.btn_toggle_months_years));
        waitForRows(2);
        assertEquals(String.valueOf(nextYear), cell(1, 2));
        assertEquals("468.05", cell(1, 3));
        assertEquals("4,850.42", cell(1, 4));
        assertEquals("5,149.58", cell(1, 5));
        assertEquals("0.00", cell(2, 5));
        click(table.findViewById(R.id.btn_toggle_months_years));
        waitForRows(24);

        // SEPARATOR_TWO swaps the separators, so 9,606.79 becomes 9.606,79; the broadcast makes
        // the table rebuild.
        prefs().edit().putString("pref_sep", Constants.SEPARATOR_TWO).commit();
        table.sendBroadcast(new Intent("intent_settings_format_change"));
        waitForRows(24);
        idle();
        assertEquals("9.606,79", cell(1, 5));

        // Once the table's result reaches the calculator, the next table request carries the new
        // start month.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(table).getResultIntent());
        assertEquals(newStart, loanOf(tableIntent(main)).getStartMonth());
    }

    @Test
    public void aTableRebuiltWhileTheLastOneIsStillBuildingStartsAgainFromTheStart() throws Exception {
        // This loan is 100000 at 6 % over 600 months. Row 1 has interest 500.00 and principal
        // 26.40, leaving 99,973.60, and the last row lies 599 months after the first.
        SimpleLoan loan = new SimpleLoan("100000", "6", "600", "0");
        loan.setMonthlyPayment(new SimpleCalculator().calcMonthlyPayment(loan));
        loan.setStartMonth("Mar 2030");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TableActivity.class)
                .putExtra("com.obbemex.loancalculator.extra_simple_loan", loan);
        table = Robolectric.buildActivity(TableActivity.class, intent).setup().get();
        // each switch comes while the table before it is still being built
        for (int view = 0; view < 2; view++) {
            // The wait lasts until five children exist, so the toggle arrives mid-build. Two
            // toggles end on the monthly view, which must be rebuilt whole from its first month.
            for (int wait = 0; wait < 5000 && rows().getChildCount() < 2 + 3; wait++) {
                idle(1);
                Thread.sleep(1);
            }
            table.findViewById(R.id.btn_toggle_months_years).performClick();
        }
        waitForRows(600);
        assertEquals("Mar 2030", cell(1, 2));
        assertEquals("500.00", cell(1, 3));
        assertEquals("99,973.60", cell(1, 5));
        assertEquals("Feb 2080", cell(600, 2));
    }

    @Test
    public void withoutALoanNoStartMonthCanBePicked() {
        // With no loan extra, the start date button is GONE.
        table = Robolectric.buildActivity(TableActivity.class).setup().get();
        assertEquals(View.GONE, table.findViewById(R.id.btn_start_date).getVisibility());
    }

    /**
     * Searches depth-first and returns the first GridView found, or null.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView found = findGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
