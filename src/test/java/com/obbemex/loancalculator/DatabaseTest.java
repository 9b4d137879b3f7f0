/*
 * Exercises the loan store through DbAdapter and SimpleLoan: insert, case-insensitive lookup by
 * name, rename, ordered listing and delete. It also covers the saved-list adapter's name filter
 * and the upgrade of a version-1 table that has no start-month column. setUp calls
 * AppTestSupport.newDatabase before each test.
 */
package com.obbemex.loancalculator;

import static com.obbemex.loancalculator.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obbemex.loancalculator.adapters.SavedCalcAdapter;
import com.obbemex.loancalculator.database.DbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Before
    public void setUp() {
        AppTestSupport.newDatabase();
    }

    /**
     * Stores a loan of 10000 at 6 over 24 with payment 443.21 under the given name, and keeps on
     * the object the id that insert returns, so a refused insert leaves the id at -1.
     */
    private static SimpleLoan saved(String name) {
        SimpleLoan loan = new SimpleLoan("10000", "6", "24", "443.21");
        loan.setName(name);
        loan.setId((int) loan.insert());
        return loan;
    }

    @Test
    public void insertRenameFetchAndDelete() {
        DbAdapter db = DbAdapter.getSingleInstance();
        SimpleLoan loan = saved("O'Brien's car");
        assertTrue(loan.getId() > 0);
        // A name that differs only in letter case is refused, and insert reports this as -1; the
        // apostrophes also check that quotes in a name survive the SQL.
        assertEquals(-1, saved("o'brien's CAR").getId());

        SimpleLoan found = db.fetchSimpleLoanByName("O'BRIEN'S CAR");
        assertEquals(loan.getId(), found.getId());
        assertEquals("443.21", found.getMonthlyPayment());
        assertEquals(loan.getStartMonth(), found.getStartMonth());

        found.setName("Boat");
        assertTrue(found.update());
        // After the rename the old name no longer resolves, so update rewrote the existing row
        // instead of adding one.
        assertNull(db.fetchSimpleLoanByName("O'Brien's car"));
        saved("Anchor");
        List<String> names = new ArrayList<>();
        for (SimpleLoan l : db.fetchSimpleLoanList()) {
            names.add(l.getName());
        }
        // The list comes back sorted by name, not by insert order, since Anchor was saved after
        // Boat.
        assertEquals(List.of("Anchor", "Boat"), names);

        assertTrue(found.delete());
        assertNull(db.fetchSimpleLoanById(found.getId()));
        // Of Boat and Anchor, only Anchor remains.
        assertEquals(1, db.getSimpleLoanCount());
    }

    @Test
    public void filterMatchesPartOfTheNameInAnyCaseAndEmptyShowsAll() {
        List<SimpleLoan> all = new ArrayList<>();
        all.add(saved("Car"));
        all.add(saved("Boat"));
        all.add(saved("Caravan"));
        // The adapter gets one list to show and a full list to filter from; an Android Filter
        // delivers its results through the main looper, hence the idle calls before counting.
        List<SimpleLoan> shown = new ArrayList<>(all);
        SavedCalcAdapter adapter = new SavedCalcAdapter(RuntimeEnvironment.getApplication(), shown, all);

        adapter.getFilter().filter("CAR");
        idle();
        assertEquals(2, adapter.getCount());
        // "CAR" keeps Car and Caravan in their original order, so Caravan is second.
        assertEquals("Caravan", ((SimpleLoan) adapter.getItem(1)).getName());
        adapter.getFilter().filter("");
        idle();
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void versionOneTableGetsTheStartMonthAndKeepsItsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes a version-1 file under the database name the adapter uses, without a start-month
        // column, so the adapter's fetch expects to upgrade it in place.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath("loan_calculator_iq"), null);
        old.execSQL("create table simple_loan (id integer unique primary key, name text unique collate nocase, "
                + "date_time integer, loan_amt text, int_rate text, loan_term text, mthly_pmt text)");
        old.execSQL("insert into simple_loan (name, date_time, loan_amt, int_rate, loan_term, mthly_pmt) "
                + "values ('House', 1, '200000', '4', '360', '954.83')");
        old.setVersion(1);
        old.close();

        List<SimpleLoan> loans = DbAdapter.getSingleInstance().fetchSimpleLoanList();
        assertEquals(1, loans.size());
        assertEquals("954.83", loans.get(0).getMonthlyPayment());
        // The migrated row takes the same start month that a new SimpleLoan gets by default.
        assertEquals(new SimpleLoan().getStartMonth(), loans.get(0).getStartMonth());
    }
}
