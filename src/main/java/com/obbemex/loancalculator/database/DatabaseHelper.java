/*
 * Creates and migrates the SQLite database that holds saved simple-loan calculations in one
 * simple_loan table. Android's SQLiteOpenHelper calls onCreate on a fresh install to build the
 * table at version 2, and calls onUpgrade when it finds an older version on disk. The only
 * migration shown adds the start_month column to databases that are still at version 1.
 */
package com.obbemex.loancalculator.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obbemex.loancalculator.SimpleLoan;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = DatabaseHelper.class.getSimpleName();

    protected static final String DATABASE_NAME = "loan_calculator_iq";
    protected static final int DATABASE_VERSION = 2;
    protected Context mCtx;

    /**
     * Loan figures are stored as text, not numbers. The name is unique ignoring case, so inserting
     * "Car" after "car" breaks the constraint.
     */
    protected static final String DATABASE_CREATE_TABLE_SIMPLE_LOAN =
            "create table simple_loan (id integer unique primary key, "
                    + "name text unique collate nocase, "
                    + "date_time integer, "
                    + "loan_amt text, "
                    + "int_rate text, "
                    + "loan_term text, "
                    + "mthly_pmt text, "
                    + "start_month text not null) ";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mCtx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_TABLE_SIMPLE_LOAN);

    }

    //Alter table
    //adding new columns in the table
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a version 1 database is migrated; any other older version passes through unchanged.
        if (oldVersion == 1) {
            // A NOT NULL column added to existing rows needs a default. Old rows get the upgrade
            // month, formatted as a three-letter month and a four-digit year in the US locale.
            final String ADD_START_MONTH_COLUMN = "ALTER TABLE " + SimpleLoan.TABLE_NAME + " ADD COLUMN " + SimpleLoan.START_MONTH + " TEXT NOT NULL DEFAULT '"
                    + new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date()) + "'";

            // The query is run only to read the table's column layout. getColumnIndex gives -1
            // when the column is absent, so the ALTER runs only then, which avoids a
            // duplicate-column error.
            Cursor cursor = db.rawQuery("SELECT * FROM " + SimpleLoan.TABLE_NAME, null);
            int indexStartMonth = cursor.getColumnIndex(SimpleLoan.START_MONTH);
            cursor.close();
            if (indexStartMonth < 0) {
                //Column does not exists
                //perform update
                db.execSQL(ADD_START_MONTH_COLUMN);
            }
        }
    }
}
