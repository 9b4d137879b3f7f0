/*
 * Wraps the writable database taken from MyApplication with insert, update, delete, count and
 * lookup calls for the simple_loan table. Callers normally share the one instance from
 * getSingleInstance. Each fetch queries the same eight columns, moves to a row and lets
 * SimpleLoan.load copy it into an object, then closes the cursor in a finally block. Single
 * lookups return null when nothing matches, while the list fetch returns an empty list.
 */
package com.obbemex.loancalculator.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbemex.loancalculator.MyApplication;
import com.obbemex.loancalculator.SimpleLoan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbAdapter {
    /**
     * Created lazily on the first getSingleInstance call and reused after that.
     */
    static private DbAdapter dbAdapter = null;
    /**
     * Fetched once in the constructor and used by every method below.
     */
    private SQLiteDatabase db;

    public DbAdapter() {
        db = MyApplication.getWritableDatabase();
    }

    static public DbAdapter getSingleInstance() {
        if (dbAdapter == null) {
            dbAdapter = new DbAdapter();
        }
        return dbAdapter;
    }

    /**
     * The id is not supplied, so SQLite assigns it. Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails, for example when the name matches a stored one ignoring case.
     */
    public long insertSimpleLoan(String name, long dateTime, String loanAmt, String intRate, String loanTerm, String mthlyPmt, String startMonth) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(SimpleLoan.NAME, name);
        initialValues.put(SimpleLoan.DATE_TIME, dateTime);
        initialValues.put(SimpleLoan.LOAN_AMT, loanAmt);
        initialValues.put(SimpleLoan.INT_RATE, intRate);
        initialValues.put(SimpleLoan.LOAN_TERM, loanTerm);
        initialValues.put(SimpleLoan.MTHLY_PMT, mthlyPmt);
        initialValues.put(SimpleLoan.START_MONTH, startMonth);

        return db.insert(SimpleLoan.TABLE_NAME, null, initialValues);
    }


    /**
     * Overwrites every column of the row with the given id. Returns the number of rows changed,
     * widened to long: 0 when the id is absent, otherwise 1.
     */
    public long updateSimpleLoan(int id, String name, long dateTime, String loanAmt, String intRate, String loanTerm, String mthlyPmt, String startMonth) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(SimpleLoan.NAME, name);
        updateValues.put(SimpleLoan.DATE_TIME, dateTime);
        updateValues.put(SimpleLoan.LOAN_AMT, loanAmt);
        updateValues.put(SimpleLoan.INT_RATE, intRate);
        updateValues.put(SimpleLoan.LOAN_TERM, loanTerm);
        updateValues.put(SimpleLoan.MTHLY_PMT, mthlyPmt);
        updateValues.put(SimpleLoan.START_MONTH, startMonth);

        // The id is an int, so concatenating it gives a plain numeric clause, e.g. id 5 gives the
        // SimpleLoan.ID column name followed by =5.
        return db.update(SimpleLoan.TABLE_NAME, updateValues, SimpleLoan.ID + "=" + id, null);
    }

    /**
     * Returns how many rows were removed, which is 0 when no row has that id.
     */
    public long deleteSimpleLoan(int id) {
        return db.delete(SimpleLoan.TABLE_NAME, SimpleLoan.ID + "=" + id, null);
    }


    /**
     * The name column is declared collate nocase, so "car" finds a row saved as "Car". Returns
     * null when no row matches.
     */
    public SimpleLoan fetchSimpleLoanByName(String name) {
        SimpleLoan simpleLoan = new SimpleLoan();
        Cursor cursor = null;
        String where;

        // Doubles each single quote so the name stays inside the quoted SQL literal: O'Neil
        // becomes 'O''Neil'.
        if (name.contains("'")) {
            name = name.replaceAll("'", "''");
        }

        where = "name = '" + name + "'";


        try {
            cursor = db.query(SimpleLoan.TABLE_NAME,
                    new String[]{
                            SimpleLoan.ID,
                            SimpleLoan.NAME,
                            SimpleLoan.DATE_TIME,
                            SimpleLoan.LOAN_AMT,
                            SimpleLoan.INT_RATE,
                            SimpleLoan.LOAN_TERM,
                            SimpleLoan.MTHLY_PMT,
                            SimpleLoan.START_MONTH},
                    where, null, null, null, SimpleLoan.NAME);

            // Names are unique, so at most one row comes back and the first row is the match.
            if (cursor != null
                    && cursor.getCount() > 0
                    ) {
                cursor.moveToFirst();
                simpleLoan.load(cursor);
            } else {
                simpleLoan = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return simpleLoan;
    }

    /**
     * Same lookup keyed on the numeric id. Returns null when no such row exists.
     */
    public SimpleLoan fetchSimpleLoanById(int rowid) {
        SimpleLoan simpleLoan = new SimpleLoan();
        Cursor cursor = null;
        String where;

        where = "id = " + rowid;


        try {
            cursor = db.query(SimpleLoan.TABLE_NAME,
                    new String[]{
                            SimpleLoan.ID,
                            SimpleLoan.NAME,
                            SimpleLoan.DATE_TIME,
                            SimpleLoan.LOAN_AMT,
                            SimpleLoan.INT_RATE,
                            SimpleLoan.LOAN_TERM,
                            SimpleLoan.MTHLY_PMT,
                            SimpleLoan.START_MONTH},
                    where, null, null, null, SimpleLoan.ID);

            if (cursor != null
                    && cursor.getCount() > 0) {
                cursor.moveToFirst();
                simpleLoan.load(cursor);
            } else {
                simpleLoan = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return simpleLoan;
    }


    /**
     * Walks the name-ordered cursor from getSimpleLoanCursor and builds a new SimpleLoan for each
     * row, in the cursor's order.
     */
    public List<SimpleLoan> fetchSimpleLoanList() {
        List<SimpleLoan> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = getSimpleLoanCursor();

            if (cursor != null
                    && cursor.getCount() > 0
                    ) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    SimpleLoan simpleLoan = new SimpleLoan();
                    simpleLoan.load(cursor);
                    list.add(simpleLoan);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // When there are no rows, the shared immutable empty list is returned, so callers must not
        // add to the result in that case.
        if (list.size() > 0) {
            return list;
        }

        return Collections.emptyList();
    }

    /**
     * An aggregate count always yields exactly one row, even for an empty table (value 0), so
     * moveToFirst and getLong(0) need no row check.
     */
    public long getSimpleLoanCount() {
        String sql = "select " + "count( id ) " + "from " + SimpleLoan.TABLE_NAME;
        Cursor mCursor = db.rawQuery(sql, null);
        try {
            mCursor.moveToFirst();
            return mCursor.getLong(0);
        } finally {
            mCursor.close();
        }
    }

    /**
     * The caller owns the returned cursor and must close it. Ordering by name uses the column's
     * nocase collation, so "apple" sorts before "Bank".
     */
    public Cursor getSimpleLoanCursor() {
        return db.query(SimpleLoan.TABLE_NAME,
                new String[]{
                        SimpleLoan.ID,
                        SimpleLoan.NAME,
                        SimpleLoan.DATE_TIME,
                        SimpleLoan.LOAN_AMT,
                        SimpleLoan.INT_RATE,
                        SimpleLoan.LOAN_TERM,
                        SimpleLoan.MTHLY_PMT,
                        SimpleLoan.START_MONTH},
                null, null, null, null,
                SimpleLoan.NAME);
    }

}
