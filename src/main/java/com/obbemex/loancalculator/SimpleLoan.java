/*
 * Holds one loan's inputs as decimal strings, together with its name, timestamp, start month and
 * computed totals. It maps the loan to the simple_loan table and to Android Parcels. insert,
 * update and delete hand the fields to the DbAdapter singleton, load fills them back from a Cursor
 * row, and writeToParcel with the Parcel constructor carries the object between components. Only
 * name, dateTime, the four loan inputs and startMonth are passed to the database. The two totals
 * travel only by Parcel, and the checked flag by neither.
 */
package com.obbemex.loancalculator;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.obbemex.loancalculator.database.DbAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SimpleLoan implements Parcelable{
	
	/**
	 * Column names that load uses to find each value in a Cursor row.
	 */
	public static final String TABLE_NAME = "simple_loan";
	//column headers
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DATE_TIME = "date_time";
	public static final String LOAN_AMT = "loan_amt";
	public static final String INT_RATE = "int_rate";
	public static final String LOAN_TERM = "loan_term";
	public static final String MTHLY_PMT = "mthly_pmt";
	public static final String START_MONTH = "start_month";
	
	/**
	 * Zero until set by setId or load; update and delete address the row by it.
	 */
	private int id;
	private String name;
	private String mLoanAmt;
	private String mIntRate;
	private String mLoanTermMonths;
	private String mMonthlyPayment;
	/**
	 * Held only in memory: neither the database calls nor the Parcel carry it.
	 */
	private boolean isChecked;
	private String mTotInt;
	private String mTotRepmt;
	private long dateTime;
	private String startMonth;
	
	/**
	 * Starts every input at "0" and the start month at the current month, as an English
	 * three-letter month and a four-digit year. The name and dateTime stay unset.
	 */
	public SimpleLoan(){
		mLoanAmt = "0";
		mIntRate = "0";
		mLoanTermMonths = "0";
		mMonthlyPayment = "0";
		SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.US);
		Date date = new Date();
		startMonth = sdf.format(date);
	}
	
	public SimpleLoan (String mLoanAmt, String mIntRate, String mLoanTermMonths, String mMonthlyPayment) {
		this.mLoanAmt = mLoanAmt;
		this.mIntRate = mIntRate;
		this.mLoanTermMonths = mLoanTermMonths;
		this.mMonthlyPayment = mMonthlyPayment;
		SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.US);
		Date date = new Date();
		startMonth = sdf.format(date);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	
	public String getLoanAmt() {
		return mLoanAmt;
	}

	public void setLoanAmt(String mLoanAmt) {
		this.mLoanAmt = mLoanAmt;
	}

	public String getIntRate() {
		return mIntRate;
	}

	public void setIntRate(String mIntRate) {
		this.mIntRate = mIntRate;
	}

	public String getLoanTermMonths() {
		return mLoanTermMonths;
	}

	public void setLoanTermMonths(String mLoanTermMonths) {
		this.mLoanTermMonths = mLoanTermMonths;
	}

	public String getMonthlyPayment() {
		return mMonthlyPayment;
	}

	public void setMonthlyPayment(String mMonthlyPayment) {
		this.mMonthlyPayment = mMonthlyPayment;
	}
	
	public boolean getChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public String getTotInt() {
		return mTotInt;
	}

	public void setTotInt(String mTotInt) {
		this.mTotInt = mTotInt;
	}

	public String getTotRepmt() {
		return mTotRepmt;
	}

	public void setTotRepmt(String mTotRepmt) {
		this.mTotRepmt = mTotRepmt;
	}
	
	public String getStartMonth() {
		return startMonth;
	}

	public void setStartMonth(String startMonth) {
		this.startMonth = startMonth;
	}
	
	/**
	 * Passes DbAdapter's return value straight through; the id field is not set from it here.
	 */
	public long insert(){
		return DbAdapter.getSingleInstance().insertSimpleLoan(name, dateTime,
				mLoanAmt, mIntRate, mLoanTermMonths, mMonthlyPayment, startMonth);
	}
	
	/**
	 * Treats any result other than -1 as success.
	 */
	public boolean update(){
		return DbAdapter.getSingleInstance().updateSimpleLoan(id, name, dateTime,
				mLoanAmt, mIntRate, mLoanTermMonths, mMonthlyPayment, startMonth) != -1;
	}
	
	/**
	 * Any result of 0 or more counts as success.
	 */
	public boolean delete(){
		return DbAdapter.getSingleInstance().deleteSimpleLoan(id) > -1;
	}
	
	/**
	 * getColumnIndex gives -1 for a missing column. Any exception then ends the load silently, so
	 * fields read before it keep their new values and the rest keep their old ones.
	 */
	public void load(Cursor cursor){
		try{
			id = cursor.getInt(cursor.getColumnIndex(ID));
			name = cursor.getString(cursor.getColumnIndex(NAME));
			dateTime = cursor.getLong(cursor.getColumnIndex(DATE_TIME));
			mLoanAmt = cursor.getString(cursor.getColumnIndex(LOAN_AMT));
			mIntRate = cursor.getString(cursor.getColumnIndex(INT_RATE));
			mLoanTermMonths = cursor.getString(cursor.getColumnIndex(LOAN_TERM));
			mMonthlyPayment = cursor.getString(cursor.getColumnIndex(MTHLY_PMT));
			startMonth = cursor.getString(cursor.getColumnIndex(START_MONTH));
		}catch(Exception e){}
	}

	/**
	 * No file descriptors are written, so the flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeLong(dateTime);
		dest.writeInt(id);
		dest.writeString(mIntRate);
		dest.writeString(mLoanAmt);
		dest.writeString(mLoanTermMonths);
		dest.writeString(mMonthlyPayment);
		dest.writeString(mTotInt);
		dest.writeString(mTotRepmt);
		dest.writeString(startMonth);
	}
	
	public static final Parcelable.Creator<SimpleLoan> CREATOR = new Parcelable.Creator<SimpleLoan>() {
		public SimpleLoan createFromParcel(Parcel in) {
			return new SimpleLoan(in);
		}

		public SimpleLoan[] newArray(int size) {
			return new SimpleLoan[size];
		}
	};
	
	/**
	 * Reads in the same order writeToParcel writes. Unlike the other constructors, it takes
	 * startMonth from the parcel rather than the current date, and inputs missing from the parcel
	 * are not defaulted to "0".
	 */
	public SimpleLoan(Parcel in) {
		name = in.readString();
		dateTime = in.readLong();
		id = in.readInt();
		mIntRate = in.readString();
		mLoanAmt = in.readString();
		mLoanTermMonths = in.readString();
		mMonthlyPayment = in.readString();
		mTotInt = in.readString();
		mTotRepmt = in.readString();
		startMonth = in.readString();
	}

}
