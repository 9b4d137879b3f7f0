/*
 * Covers the settings screen: five rows in a RecyclerView whose summaries show the stored choices,
 * single-choice dialogs that store a new choice and close, and a link row that opens a browser. It
 * also checks how the chosen term type, payment type, decimal places and separator show up in the
 * calculator and the pie chart. A second test checks that type preferences stored as text are
 * replaced by index 0 when the application starts.
 */
package com.obbemex.loancalculator;

import static com.obbemex.loancalculator.AppTestSupport.click;
import static com.obbemex.loancalculator.AppTestSupport.enterLoan;
import static com.obbemex.loancalculator.AppTestSupport.idle;
import static com.obbemex.loancalculator.AppTestSupport.prefs;
import static com.obbemex.loancalculator.AppTestSupport.startMain;
import static com.obbemex.loancalculator.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.activities.PieActivity;
import com.obbemex.loancalculator.fragments.LoanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The fixed screen size lets all five settings rows be laid out; findViewByPosition returns null
 * for any row that is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {

    private MainActivity main;

    private View row(int position) {
        RecyclerView list = main.findViewById(R.id.rv_settings);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String summary(int position) {
        return ((TextView) row(position).findViewById(R.id.item_description)).getText().toString();
    }

    /** Opens the row's dialog, checks which option it shows as current, and picks another. */
    private void choose(int position, String tag, int current, int choice) {
        click(row(position));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        ListView options = dialog.getDialog().findViewById(R.id.lv_settings);
        idle();
        // Option rows follow the order of the choices, so the index of the current choice is the
        // radio button that should be checked.
        assertTrue(((RadioButton) options.getChildAt(current).findViewById(R.id.rb_option)).isChecked());
        options.performItemClick(options.getChildAt(choice), choice, choice);
        idle();
        assertFalse(dialog.isAdded());
    }

    @Test
    public void choicesAreStoredShownAndAppliedToTheOpenScreens() {
        main = startMain().get();
        enterLoan(main);
        ((NavigationView) main.findViewById(R.id.left_drawer)).getMenu()
                .performIdentifierAction(R.id.navigation_item_4, 0);
        idle();

        assertEquals(5, ((RecyclerView) main.findViewById(R.id.rv_settings)).getAdapter().getItemCount());
        assertEquals("Default loan term type", text(main, R.id.item_name));
        assertEquals("Years", summary(0));
        assertEquals("Monthly", summary(1));
        // The default is 2 decimal places, shown with a sample number.
        assertEquals("2 (1,234.57)", summary(2));
        assertEquals(Constants.SEPARATOR_ONE, summary(3));
        assertEquals(View.GONE, row(4).findViewById(R.id.item_description).getVisibility());
        assertTrue(((ImageView) row(4).findViewById(R.id.icon)).getDrawable() != null);

        choose(0, "loan_dialog", 0, 1);
        assertEquals("Months", summary(0));
        choose(1, "pmt_dialog", 0, 1);
        assertEquals("Yearly", summary(1));
        // Choosing 0 decimal places stores the string "0".
        choose(2, "num_dp_dialog", 2, 0);
        assertEquals("0", prefs().getString("pref_decimal_places", null));
        choose(3, "sep_dialog", 0, 1);
        assertEquals(Constants.SEPARATOR_TWO, summary(3));

        // Registers a browser for the link so that, with activity checks on, starting it succeeds
        // instead of throwing; the checks are turned off again afterwards.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.calc-vendor.example/privacy-policy"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(row(4));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(view.getData(), opened.getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        main.onBackPressed();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof LoanFragment);
        // Back lands on the calculator, which now formats with no decimals and the second
        // separator. The term is converted from 2 years to 24 months, and the yearly payment is 12
        // × 443.206 ≈ 5,318.
        assertEquals("10.000", text(main, R.id.loan_amount));
        assertEquals("Months", ((Spinner) main.findViewById(R.id.loan_term_types_spinner)).getSelectedItem());
        assertEquals("Yearly", ((Spinner) main.findViewById(R.id.payment_types_spinner)).getSelectedItem());
        assertEquals("24", text(main, R.id.loan_term));
        assertEquals("5.318", text(main, R.id.monthly_payment));

        click(main.findViewById(R.id.btn_go_to_chart));
        // The chart activity is built from the intent that the chart button started, so it
        // receives the same loan.
        PieActivity pie = Robolectric.buildActivity(PieActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("10.000", text(pie, R.id.loan_amount_value));
        // The pie uses the same formatting, so 10,636.95 repaid rounds to 10.637.
        assertEquals("10.637", text(pie, R.id.total_payment_value));
    }

    @Test
    public void aTypeStoredWithAnotherTypeIsSetBackToTheFirstChoice() {
        // Stores the term and payment types as text under keys that the app reads as integers.
        prefs().edit().putString(Constants.KEY_PREF_LOAN_TERM_TYPE, "Months")
                .putString(Constants.KEY_PREF_PMT_TYPE, "Yearly").commit();
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Both keys are rewritten as the integer 0, the first choice.
        assertEquals(0, prefs().getInt(Constants.KEY_PREF_LOAN_TERM_TYPE, -1));
        assertEquals(0, prefs().getInt(Constants.KEY_PREF_PMT_TYPE, -1));
    }
}
