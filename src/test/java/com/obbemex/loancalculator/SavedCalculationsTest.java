/*
 * Walks the saved-calculations flow from end to end. It saves the calculator's loan from the
 * toolbar dialog, lists saved loans by name and filters them with the search box. It then opens a
 * loan back into the calculator, uses the per-row popup menu (rename, CSV export dialog, delete)
 * and deletes several rows through the list's action mode. The helpers find dialogs by fragment
 * tag, rows by adapter position and popup entries by title, and let the looper settle after each
 * UI action.
 */
package com.obbemex.loancalculator;

import static com.obbemex.loancalculator.AppTestSupport.button;
import static com.obbemex.loancalculator.AppTestSupport.click;
import static com.obbemex.loancalculator.AppTestSupport.enterLoan;
import static com.obbemex.loancalculator.AppTestSupport.idle;
import static com.obbemex.loancalculator.AppTestSupport.startMain;
import static com.obbemex.loancalculator.AppTestSupport.text;
import static com.obbemex.loancalculator.AppTestSupport.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.obbemex.loancalculator.activities.MainActivity;
import com.obbemex.loancalculator.database.DbAdapter;
import com.obbemex.loancalculator.fragments.LoanFragment;
import com.obbemex.loancalculator.fragments.SavedCalcFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedCalculationsTest {

    private MainActivity main;

    private Fragment current() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * The save dialog lives in the current fragment's child manager under "dialog_save_calc"; the
     * name is filled in but not submitted, so callers can check the Save button first.
     */
    private Dialog saveFromToolbar(String name) {
        shadowOf(main).clickMenuItem(R.id.action_save);
        idle();
        Dialog dialog = ((DialogFragment) current().getChildFragmentManager()
                .findFragmentByTag("dialog_save_calc")).getDialog();
        ((EditText) dialog.findViewById(R.id.et_enter_name)).setText(name);
        return dialog;
    }

    private ListView list() {
        return main.findViewById(R.id.lv_saved_calc);
    }

    /**
     * Reads names from the adapter, not from the views, so it reports the filtered list even for
     * rows that are not drawn.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(((SimpleLoan) list().getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private View row(int position) {
        idle();
        // getChildAt counts only laid-out children, starting from the first visible one, so the
        // adapter position is shifted by that offset.
        return list().getChildAt(position - list().getFirstVisiblePosition());
    }

    private void openDrawerItem(int id) {
        NavigationView nav = main.findViewById(R.id.left_drawer);
        nav.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Opens the row's overflow popup and clicks the entry whose title equals the action; a title
     * with no match clicks nothing.
     */
    private void rowMenu(int position, String action) {
        click(row(position).findViewById(R.id.btn_more));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString().equals(action)) {
                // No row view is passed, so the click is routed by position alone.
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private void confirm() {
        // Clicks the positive button of the most recently shown alert dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void saveListSearchOpenRenameExportAndDelete() {
        main = startMain().get();
        openDrawerItem(R.id.navigation_item_3);
        // With nothing saved, the empty-list message is shown in place of the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty_list).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
        openDrawerItem(R.id.navigation_item_1);
        enterLoan(main);

        Dialog dialog = saveFromToolbar("");
        // An empty name keeps Save disabled until a name is typed.
        assertFalse(dialog.findViewById(R.id.btn_save).isEnabled());
        ((EditText) dialog.findViewById(R.id.et_enter_name)).setText("Car");
        assertTrue(dialog.findViewById(R.id.btn_save).isEnabled());
        click(dialog.findViewById(R.id.btn_save));
        assertEquals("Calculation saved", ShadowToast.getTextOfLatestToast());
        // Car is already taken and names compare without case, so CAR is refused as well.
        dialog = saveFromToolbar("CAR");
        assertFalse("the name is taken in any case", dialog.findViewById(R.id.btn_save).isEnabled());
        ((EditText) dialog.findViewById(R.id.et_enter_name)).setText("Boat");
        click(dialog.findViewById(R.id.btn_save));
        // A lower-case lookup still finds Boat.
        assertNotNull(DbAdapter.getSingleInstance().fetchSimpleLoanByName("boat"));

        openDrawerItem(R.id.navigation_item_3);
        assertTrue(current() instanceof SavedCalcFragment);
        assertEquals("Saved calculations", main.getSupportActionBar().getTitle().toString());
        // The names are listed in alphabetical order.
        assertEquals(List.of("Boat", "Car"), names());
        assertTrue(((TextView) row(0).findViewById(R.id.tv_saved_calc_date)).getText().toString()
                .startsWith("Saved on "));

        shadowOf(main).clickMenuItem(R.id.action_filter);
        idle();
        EditText search = main.findViewById(R.id.et_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "oa" matches only Boat, and closing the search restores the full list.
        search.setText("oa");
        idle();
        assertEquals(List.of("Boat"), names());
        shadowOf(main).clickMenuItem(R.id.action_filter);
        idle();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(List.of("Boat", "Car"), names());

        // Row 1 is Car; opening it fills the calculator with its amount, and Back returns to the
        // list.
        list().performItemClick(row(1), 1, 1);
        idle();
        assertTrue(current() instanceof LoanFragment);
        assertEquals("10,000.00", text(main, R.id.loan_amount));
        main.onBackPressed();
        idle();
        assertTrue(current() instanceof SavedCalcFragment);

        rowMenu(1, "Edit name");
        // Unlike the save dialog, the rename dialog is attached to the activity's manager, and it
        // starts from the current name.
        dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("save_calc")).getDialog();
        assertEquals("Edit name", ((TextView) dialog.findViewById(R.id.tv_save_calc_title)).getText().toString());
        assertEquals("Car", ((EditText) dialog.findViewById(R.id.et_enter_name)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_enter_name)).setText("Yacht");
        click(dialog.findViewById(R.id.btn_save));
        // After Car is renamed to Yacht, the list re-sorts to Boat, Yacht.
        assertEquals(List.of("Boat", "Yacht"), names());

        rowMenu(1, "Export to CSV");
        DialogFragment export = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("export_csv");
        dialog = export.getDialog();
        // The export dialog preselects the row's loan and starts with Export disabled; Cancel
        // removes the fragment.
        assertEquals("Yacht", ((Spinner) dialog.findViewById(R.id.calc)).getSelectedItem());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.decimal_separator)).getCount());
        assertEquals(3, ((Spinner) dialog.findViewById(R.id.field_delimiter)).getCount());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.first_line_format)).getCount());
        assertFalse(dialog.findViewById(R.id.btn_export).isEnabled());
        click(dialog.findViewById(R.id.btn_cancel_export));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("export_csv"));

        rowMenu(0, "Delete");
        confirm();
        assertEquals(List.of("Yacht"), names());
        // Delete removes the row from both the list and the database.
        assertNull(DbAdapter.getSingleInstance().fetchSimpleLoanByName("Boat"));
        shadowOf(main).clickMenuItem(R.id.action_filter);
        idle();
        search.setText("a");
        idle();
        // The search filters the full list, so that list must also lose deleted loans.
        assertEquals("a deleted loan stays out of the search", List.of("Yacht"), names());
        rowMenu(0, "Delete");
        confirm();
        // Deleting the last loan brings back the empty-list message.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty_list).getVisibility());
    }

    @Test
    public void longPressSelectsRowsThatAreDeletedAfterConfirming() {
        // This class has no setUp, so the test starts a fresh database itself.
        AppTestSupport.newDatabase();
        for (String name : new String[]{"A", "B", "C"}) {
            SimpleLoan loan = new SimpleLoan("1000", "5", "12", "85.61");
            loan.setName(name);
            loan.setDateTime(System.currentTimeMillis());
            loan.insert();
        }
        main = startMain().get();
        openDrawerItem(R.id.navigation_item_3);
        assertEquals(List.of("A", "B", "C"), names());

        // What AbsListView does on a long press in CHOICE_MODE_MULTIPLE_MODAL: it starts the action
        // mode and checks the pressed row.
        list().setItemChecked(0, true);
        idle();
        View decor = main.getWindow().getDecorView();
        // Checking a row in multiple modal choice mode starts the action mode, whose title counts
        // the checked rows.
        assertNotNull(textView(decor, "1 selected", false));

        // While the action mode is on, a tap toggles the row's check instead of opening the loan.
        list().performItemClick(row(2), 2, 2);
        idle();
        assertNotNull(textView(decor, "2 selected", false));
        click(textView(decor, "Delete", false));
        confirm();
        // A and C are deleted, leaving only B.
        assertEquals(List.of("B"), names());
        assertEquals(1, DbAdapter.getSingleInstance().getSimpleLoanCount());

        shadowOf(main).clickMenuItem(R.id.action_filter);
        idle();
        EditText search = main.findViewById(R.id.et_search);
        search.setText("a");
        idle();
        // "a" would match A and C if they were still in the search source, so an empty result
        // shows that deleting them removed them from it.
        assertEquals("deleted loans stay out of the search", List.of(), names());
        search.setText("");
        idle();
        list().setItemChecked(0, true);
        idle();
        click(textView(decor, "Delete", false));
        confirm();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty_list).getVisibility());
        assertEquals(View.GONE, list().getVisibility());
    }
}
