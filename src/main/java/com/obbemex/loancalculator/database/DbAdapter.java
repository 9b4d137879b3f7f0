package com.obbemex.loancalculator.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbemex.loancalculator.MyApplication;
import com.obbemex.loancalculator.SimpleLoan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and writes simple_loan rows through the application's writable database.
 */
public class DbAdapter {
    static private DbAdapter dbAdapter = null;
    private SQLiteDatabase db;

    public DbAdapter() {
        db = MyApplication.getWritableDatabase();
    }

    /**
     * Lazily creates one shared adapter; the null check has no locking, so first use from two
     * threads can build two adapters.
     */
    static public DbAdapter getSingleInstance() {
        if (dbAdapter == null) {
            dbAdapter = new DbAdapter();
        }
        return dbAdapter;
    }

    /**
     * Returns the new row id, or -1 when the insert fails, for example on a name that matches an
     * existing one ignoring case.
     */
    public long insertSimpleLoan(String name, long dateTime, String loanAmt, String intRate, String loanTerm, String mthlyPmt, String startMonth) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("name", name);
        initialValues.put("date_time", dateTime);
        initialValues.put("loan_amt", loanAmt);
        initialValues.put("int_rate", intRate);
        initialValues.put("loan_term", loanTerm);
        initialValues.put("mthly_pmt", mthlyPmt);
        initialValues.put("start_month", startMonth);

        return db.insert("simple_loan", null, initialValues);
    }


    public long updateSimpleLoan(int id, String name, long dateTime, String loanAmt, String intRate, String loanTerm, String mthlyPmt, String startMonth) {
        ContentValues updateValues = new ContentValues();
        updateValues.put("name", name);
        updateValues.put("date_time", dateTime);
        updateValues.put("loan_amt", loanAmt);
        updateValues.put("int_rate", intRate);
        updateValues.put("loan_term", loanTerm);
        updateValues.put("mthly_pmt", mthlyPmt);
        updateValues.put("start_month", startMonth);

        // Returns the number of rows changed, 0 when no row has that id.
        return db.update("simple_loan", updateValues, "id" + "=" + id, null);
    }

    public long deleteSimpleLoan(int id) {
        // Returns the number of rows removed.
        return db.delete("simple_loan", "id" + "=" + id, null);
    }


    public SimpleLoan fetchSimpleLoanByName(String name) {
        SimpleLoan simpleLoan = new SimpleLoan();
        Cursor cursor = null;
        String where;

        // Doubles single quotes so a name such as O'Brien stays one SQL string literal, e.g.
        // O''Brien.
        if (name.contains("'")) {
            name = name.replaceAll("'", "''");
        }

        where = "name = '" + name + "'";


        try {
            cursor = db.query("simple_loan",
                    new String[]{
                            "id",
                            "name",
                            "date_time",
                            "loan_amt",
                            "int_rate",
                            "loan_term",
                            "mthly_pmt",
                            "start_month"},
                    where, null, null, null, "name");

            // Returns null when no row matches; name is unique ignoring case, so at most one row
            // is loaded.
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

    public SimpleLoan fetchSimpleLoanById(int rowid) {
        SimpleLoan simpleLoan = new SimpleLoan();
        Cursor cursor = null;
        String where;

        where = "id = " + rowid;


        try {
            cursor = db.query("simple_loan",
                    new String[]{
                            "id",
                            "name",
                            "date_time",
                            "loan_amt",
                            "int_rate",
                            "loan_term",
                            "mthly_pmt",
                            "start_month"},
                    where, null, null, null, "id");

            // Returns null when no row has this id.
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
     * Returns loans sorted by name; an empty result returns the shared immutable empty list, so
     * callers must not add to it.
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

        if (list.size() > 0) {
            return list;
        }

        return Collections.emptyList();
    }

    /**
     * count(id) always yields one row, so moveToFirst is safe even when the table is empty.
     */
    public long getSimpleLoanCount() {
        String sql = "select " + "count( id ) " + "from " + "simple_loan";
        Cursor mCursor = db.rawQuery(sql, null);
        try {
            mCursor.moveToFirst();
            return mCursor.getLong(0);
        } finally {
            mCursor.close();
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getSimpleLoanCursor() {
        return db.query("simple_loan",
                new String[]{
                        "id",
                        "name",
                        "date_time",
                        "loan_amt",
                        "int_rate",
                        "loan_term",
                        "mthly_pmt",
                        "start_month"},
                null, null, null, null,
                "name");
    }

}
