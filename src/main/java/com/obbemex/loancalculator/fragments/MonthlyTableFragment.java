/*
 * Shows the amortization schedule of one loan, passed in as a parcelable argument, as a table
 * built either one row per month or one row per calendar year. setupValues reads the loan's start
 * month, term, rate, payment and amount, and the per-year arrays from MonthlyTable. updateTable
 * then cancels any running table task and starts the monthly or the yearly AsyncTask. That task
 * builds each row in doInBackground and publishes it, and onProgressUpdate appends it to mTable.
 * The months/years toggle, the month-year picker and a settings-format broadcast each lead to
 * updateTable again. The tasks read shared fields while they run: the formatting settings, the
 * template views whose layout parameters they copy, and the calendar and amounts set by
 * setupValues.
 */
package com.obbemex.loancalculator.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fourmob.datetimepicker.date.MonthYearPickerDialog;
import com.obbemex.adsmediation.view.SandwichNativeAdsView;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.MonthlyTable;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.SimpleLoan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MonthlyTableFragment extends BaseFragment implements View.OnClickListener,
      MonthYearPickerDialog.OnDateSetListener {

   //prefs
   private String localeCase = "en_US";
   /**
    * Separator, decimal and locale settings passed to MonthlyTable.addFormat for every amount
    * cell; getSettingPrefs replaces these starting values once the fragment is added.
    */
   private String settingThousandsType = ",";
   private String settingDecimalType = ".";
   private String settingDecimalPlaces = "2";

   /**
    * Kept so updateTable can cancel a running task before starting another; after updateTable
    * starts a task, only one of the two fields is non-null.
    */
   private CreateYearlyTableTask mCreateYearlyTableTask;
   private CreateMonthlyTableTask mCreateMonthlyTableTask;

   //class instance
   private MonthlyTable mMonthlyTable;

   //Calculator instance
   private String[] principalArr;
   /**
    * Interest, principal and balance strings per year, indexed from 0 by the yearly task; each
    * array needs at least loanTermYears entries. The monthly task computes its amounts itself.
    */
   private String[] interestArr;
   private String[] balanceArr;
   private double loanAmount;
   private double interestRate;
   private double loanBalance;
   /**
    * loanTermMonths is the row count by month; loanTermYears counts the calendar years the term
    * touches and is the row count by year.
    */
   private int loanTermMonths;
   private int loanTermYears;
   private double payment;
   private SimpleLoan resultLoan;

   private TableLayout mTable;
   /**
    * Template views from the layout: the tasks never add these, they only copy their layout
    * parameters into the rows, lines and cells they generate.
    */
   private TableRow mEndRow;
   private View mHorizontalLine;
   private View mVerticalLine;
   private TextView mTextColumnOne;
   private TextView mTextColumnTwo;
   private TextView mTextColumnThree;
   private TextView mTextColumnFour;
   private TextView mTextColumnFive;
   private Button mToggleTableView;
   private Button mStartDate;
   /**
    * Start-month calendar, replaced by a new object in every setupValues call and picked up by the
    * next task in onPreExecute.
    */
   private Calendar cal;

   //formats for the displayed dates
   private SimpleDateFormat dateFormatMonthNew;
   /**
    * Year-only label for yearly rows; the monthly label format is chosen per locale in
    * setupValues.
    */
   private SimpleDateFormat dateFormatYear;
   
   private ProgressBar mProgress;
   /**
    * True shows the monthly table; saved under "ISMONTHS" so the choice survives recreation.
    */
   private boolean isMonths = true;
   private SandwichNativeAdsView bannerAdView;
   private MyReceiver broadcastReceiver;
   
   /**
    * The loan goes into the arguments so it is still there when the fragment is recreated;
    * onCreateView reads it back under the same key, and a null loan hides the table.
    */
   public static MonthlyTableFragment newInstance(SimpleLoan simpleLoan) {
      MonthlyTableFragment fragment = new MonthlyTableFragment();
      Bundle args = new Bundle();
      args.putParcelable(Constants.EXTRA_SIMPLE_LOAN, simpleLoan);
      fragment.setArguments(args);
      return fragment;
   }
   
   @Override
   public void onSaveInstanceState(Bundle out) {
      super.onSaveInstanceState(out);
      out.putBoolean("ISMONTHS", isMonths);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mMonthlyTable = new MonthlyTable();
      // With no saved state the table opens by month; otherwise the stored flag decides.
      isMonths = savedInstanceState == null || savedInstanceState.getBoolean("ISMONTHS");
   }
   
   @Override
   public String getScreenName() {
      return MonthlyTableFragment.class.getName();
   }
   
   /**
    * Stores the picked month on the loan in the English "MMM yyyy" pattern, the same pattern
    * setupValues and onClick parse. The day argument is not used.
    */
   @Override
   public void onDateSet(MonthYearPickerDialog dialog, int year, int month, int day) {
      SimpleDateFormat dateFormatMMMyyy =
            new SimpleDateFormat("MMM yyyy", new Locale("en"));
      Calendar cal = Calendar.getInstance(new Locale("en"));
      // first day of the month, so a short month does not roll over
      cal.set(Calendar.DAY_OF_MONTH, 1);
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.MONTH, month);
      resultLoan.setStartMonth(dateFormatMMMyyy.format(cal.getTime()));
      // Written back only for a loan with a positive id; otherwise only the in-memory loan
      // changes.
      if(resultLoan.getId() > 0)
         resultLoan.update();
      // Keeps the first two children of mTable and removes every generated row before rebuilding.
      mTable.removeViews(2, mTable.getChildCount()-2);
      updateTable();
      Intent intent = new Intent();
      intent.putExtra(Constants.EXTRA_SIMPLE_LOAN, resultLoan);
      // Sets the hosting activity's result to OK, with the changed loan under EXTRA_SIMPLE_LOAN.
      getActivity().setResult(Activity.RESULT_OK, intent);    
   }

   @Override
   public View onCreateView(
         LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      
      View view = inflater.inflate(R.layout.fragment_table, container, false);
      // Read before any task starts, because the tasks format every amount with these settings.
      getSettingPrefs();

      // Created here but registered only in onResume and unregistered in onPause, so format
      // changes are heard only while the fragment is resumed.
      broadcastReceiver = new MyReceiver();
      
      LinearLayout rootTable = (LinearLayout) view.findViewById(R.id.root_table);
      mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
      mTable = (TableLayout) view.findViewById(R.id.monthlyTable);
      mEndRow = (TableRow) view.findViewById(R.id.line_table_row);
      mHorizontalLine = view.findViewById(R.id.horizontal_line);
      mVerticalLine = view.findViewById(R.id.vertical_line);
      mTextColumnOne = (TextView) view.findViewById(R.id.column_one);
      mTextColumnTwo = (TextView) view.findViewById(R.id.column_two);
      mTextColumnThree = (TextView) view.findViewById(R.id.column_three);
      mTextColumnFour = (TextView) view.findViewById(R.id.column_four);
      mTextColumnFive = (TextView) view.findViewById(R.id.column_five);
      mToggleTableView = (Button) view.findViewById(R.id.btn_toggle_months_years);
      mStartDate = (Button) view.findViewById(R.id.btn_start_date);
      bannerAdView = (SandwichNativeAdsView) view.findViewById(R.id.adUnit);
      // For pro users the ad view is removed from the root layout rather than hidden.
      if(!StoreManager.isPro()){
         bannerAdView.load();
      }
      else{
         rootTable.removeView(bannerAdView);
      }
      
      // The button names the mode it switches to, so the monthly table offers the yearly view.
      if(isMonths) {
         mToggleTableView.setText(getResources().getString(R.string.view_by_years));
      } else {
         mToggleTableView.setText(getResources().getString(R.string.view_by_months));
      }
      mToggleTableView.setOnClickListener(this);
      mStartDate.setOnClickListener(this);
      // Without a loan, the table, toggle and start date are hidden, and no task runs.
      resultLoan = getArguments().getParcelable(Constants.EXTRA_SIMPLE_LOAN);
      if(resultLoan != null){
         updateTable();
      }else{
         mTable.setVisibility(View.GONE);
         mToggleTableView.setVisibility(View.GONE);
         mStartDate.setVisibility(View.GONE);
      }
      return view;
   }
   
   @Override
   public void onResume() {
      super.onResume();
      ((AppCompatActivity) getActivity())
         .getSupportActionBar().setTitle(getResources().getString(R.string.button_amortization_tables));

      // This registration pairs with the unregistration in onPause; unregistering a receiver that
      // is not registered throws IllegalArgumentException, so the two calls must stay balanced.
      IntentFilter filter = new IntentFilter(Constants.INTENT_SETTINGS_FORMAT_CHANGE);
      getActivity().registerReceiver(broadcastReceiver, filter);
   }
   
   @Override
   public void onPause() {
      super.onPause();
      getActivity().unregisterReceiver(broadcastReceiver);
      if(bannerAdView != null)
         bannerAdView.pause();
   }

   /**
    * Builds one row per calendar year the loan touches. Amounts come from the precomputed arrays
    * and the year label from cal, which moves forward one year per row.
    */
   private class CreateYearlyTableTask extends AsyncTask<String, View, String> {
      // The task's own calendar, taken when it starts, so that a cancelled task still in its loop
      // cannot move the dates of the next one.
      private Calendar cal;

      @Override
      protected void onPreExecute() {
         // The fragment's next setupValues call assigns a new Calendar instead of changing this
         // one, which is what keeps this task's dates apart from the next task's.
         cal = MonthlyTableFragment.this.cal;
         mProgress.setVisibility(View.VISIBLE);
         mProgress.setMax(loanTermYears);
         // Clears old rows here as well, because the toggle path in onClick starts a new task
         // without removing rows first.
         mTable.removeViews(2, mTable.getChildCount()-2);
      }

      @Override
      protected String doInBackground(final String... args) {
         // As in the monthly task, a cancelled task stops at the next row.
         for (int i = 0; i < loanTermYears; i++) {
            if(this.isCancelled()){
               return "";
            }
            TableRow tableRow;
            // generateRow returns null once the fragment is no longer added. Cancelling then makes
            // the loop return at its next check, and the helpers below swallow the exceptions that
            // null rows or views cause.
            if ((tableRow = generateRow()) == null)
               this.cancel(true);

            // table rows needs row color to make it more organized
            if (i % 2 == 0) setBackgroundColor_LIGHT_GRAY(tableRow);
            else setBackgroundColor_WHITE(tableRow);

            View verticalLine1 = generateVerticalLine();
            View verticalLine2 = generateVerticalLine();
            View verticalLine3 = generateVerticalLine();
            View verticalLine4 = generateVerticalLine();
            View verticalLine5 = generateVerticalLine();
            View verticalLine6 = generateVerticalLine();

            if (verticalLine1 == null || verticalLine2 == null || verticalLine3 == null ||
                  verticalLine4 == null || verticalLine5 == null || verticalLine6 == null) {
               this.cancel(true);
            }

            // First column is the 1-based year number, for example 1 for index 0.
            TextView textView1 = generateTextView(mTextColumnOne, Integer.toString(i+1));
            if(textView1 == null)
               this.cancel(true);
            else
               setTextGravity(textView1, Gravity.RIGHT);
            
            TextView textView2 = generateTextView(mTextColumnTwo, dateFormatYear.format(cal.getTime()));
            if(textView2 == null)
               this.cancel(true);
            else
               setTextGravity(textView2, Gravity.RIGHT);
            
            // The array strings are passed through addFormat as type "double", with the current
            // separators, decimal places and locale.
            TextView textView3 = generateTextView(mTextColumnThree, mMonthlyTable.addFormat(
                  interestArr[i],
                  "double",
                  settingThousandsType,
                  settingDecimalType,
                  settingDecimalPlaces,
                  localeCase));
            if(textView3 == null)
               this.cancel(true);
            else
               setTextGravity(textView3, Gravity.END);

            TextView textView4 = generateTextView(mTextColumnFour, mMonthlyTable.addFormat(
                  principalArr[i],
                  "double",
                  settingThousandsType,
                  settingDecimalType,
                  settingDecimalPlaces,
                  localeCase));
            if(textView4 == null)
               this.cancel(true);
            else
               setTextGravity(textView4, Gravity.END);

            TextView textView5 = generateTextView(mTextColumnFive, mMonthlyTable.addFormat(
                  balanceArr[i],
                  "double",
                  settingThousandsType,
                  settingDecimalType,
                  settingDecimalPlaces,
                  localeCase));
            if(textView5 == null)
               this.cancel(true);
            else
               setTextGravity(textView5, Gravity.END);

            // The five cells alternate with six divider lines, so every value sits between two
            // dividers.
            addViewToTableRow(tableRow, verticalLine1);
            addViewToTableRow(tableRow, textView1);
            addViewToTableRow(tableRow, verticalLine2);            
            addViewToTableRow(tableRow, textView2);
            addViewToTableRow(tableRow, verticalLine3);
            addViewToTableRow(tableRow, textView3);
            addViewToTableRow(tableRow, verticalLine4);
            addViewToTableRow(tableRow, textView4);
            addViewToTableRow(tableRow, verticalLine5);
            addViewToTableRow(tableRow, textView5);
            addViewToTableRow(tableRow, verticalLine6);

            // publishProgress hands the finished row to onProgressUpdate on the main thread.
            publishProgress(tableRow);

            // closing line row after the last year
            if (i == loanTermYears-1) {
               // The closing row is a silver row that takes mEndRow's layout parameters and holds
               // a single horizontal line.
               TableRow endRow;
               if ((endRow = generateRow()) == null)
                  this.cancel(true);

               setParamLayout(endRow, mEndRow);
               setBackgroundColor_SILVER(endRow);

               View horizontalLine;
               if ((horizontalLine = generateHorizontalLine()) == null)
                  this.cancel(true);

               setParamLayout_VIEW(horizontalLine, mHorizontalLine);
               addViewToTableRow(endRow, horizontalLine);

               publishProgress(endRow);
            }
            // Example: start "Mar 2020" with 360 months ends in Feb 2050, so setupValues gives 31
            // rows, labelled 2020 to 2050.
            cal.add(Calendar.YEAR, 1);
         }
         return "";
      }

      @Override
      protected void onProgressUpdate(View... progress) {
         // Rows are added on the main thread in publish order, so the closing row always lands
         // after the last data row. Rows a task published before it was cancelled are dropped.
         if(!isCancelled())
            mTable.addView(progress[0], mTable.getLayoutParams());
      }

      @Override
      protected void onPostExecute(String result) {
         // Runs only for a task that was not cancelled; a cancelled AsyncTask gets onCancelled
         // instead, which this class does not override.
         mProgress.setVisibility(View.INVISIBLE);
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if(bannerAdView != null)
         bannerAdView.destroy();
   }
   
   /**
    * Builds one row per month. It splits each payment into interest and principal from a running
    * balance, so the amounts are computed here and not read from the arrays.
    */
   private class CreateMonthlyTableTask extends AsyncTask<String, View, String> {
      // The task's own calendar, balance and payment, taken when it starts, so that a cancelled
      // task still in its loop cannot change the dates or amounts of the next one.
      private Calendar cal;
      /**
       * Primitive copies taken in onPreExecute, so reducing the balance or rewriting the payment
       * here leaves the fragment's fields untouched.
       */
      private double loanBalance, payment;

      @Override
      protected void onPreExecute() {
         cal = MonthlyTableFragment.this.cal;
         loanBalance = MonthlyTableFragment.this.loanBalance;
         payment = MonthlyTableFragment.this.payment;
         mProgress.setVisibility(View.VISIBLE);
         mProgress.setMax(loanTermMonths);
         // As in the yearly task, this also covers the toggle path, which does not clear rows
         // itself.
         mTable.removeViews(2, mTable.getChildCount()-2);
      }

      @Override
      protected String doInBackground(final String... args) {
         // Returns before building any row if the task was cancelled before its work began.
         if(this.isCancelled()){
            return "";
         }
         
         // Counting from 1 makes the row number equal the month number, and the last month is i ==
         // loanTermMonths.
         for (int i = 1; i <= loanTermMonths; i++) {
            if(this.isCancelled()){
               return "";
            }
            TableRow tableRow;
            
            if ((tableRow = generateRow()) == null)
               this.cancel(true);

            // Odd months are light gray, so the first row is light gray here as it is in the
            // yearly table.
            if (i % 2 == 0) setBackgroundColor_WHITE(tableRow);
            else setBackgroundColor_LIGHT_GRAY(tableRow);

            View verticalLine1 = generateVerticalLine();
            View verticalLine2 = generateVerticalLine();
            View verticalLine3 = generateVerticalLine();
            View verticalLine4 = generateVerticalLine();
            View verticalLine5 = generateVerticalLine();
            View verticalLine6 = generateVerticalLine();

            if (verticalLine1 == null || verticalLine2 == null || verticalLine3 == null ||
                  verticalLine4 == null || verticalLine5 == null || verticalLine6 == null) 
               this.cancel(true);

            TextView textView1 = generateTextView(mTextColumnOne, Integer.toString(i));
            if(textView1 == null)
               this.cancel(true);
            else
               setTextGravity(textView1, Gravity.RIGHT);
            

            // Month label in the locale-dependent pattern chosen by setupValues.
            TextView textView2 = generateTextView(mTextColumnTwo, dateFormatMonthNew.format(cal.getTime()));
            if(textView2 == null)
               this.cancel(true);
            else
               setTextGravity(textView2, Gravity.RIGHT);

            // split the payment into interest and principal;
            // the last month pays off the remaining balance
            double interest = (interestRate / 12) * loanBalance; 
            // Example: balance 100000 at 6 percent gives interest 0.005 * 100000 = 500; with a
            // payment of 599.55 the principal is 99.55 and the balance becomes 99900.45.
            double principal;
            if (i != loanTermMonths) principal = payment - interest;
            else {
               // The last month pays the whole remaining balance, which absorbs any drift left by
               // the earlier rows; the enlarged payment is not shown in any column.
               principal = loanBalance;
               payment = loanBalance + interest;
            }
            loanBalance -= principal;

            // Double.toString gives the raw value, and addFormat applies the user's separators and
            // decimal places.
            TextView textView3 = generateTextView(mTextColumnThree, mMonthlyTable.addFormat(
                  Double.toString(interest), "double", settingThousandsType, settingDecimalType, settingDecimalPlaces, localeCase));
            if(textView3 == null)
               this.cancel(true);
            else
               setTextGravity(textView3, Gravity.END);

            TextView textView4 = generateTextView(mTextColumnFour, mMonthlyTable.addFormat(
                  Double.toString(principal), "double", settingThousandsType, settingDecimalType, settingDecimalPlaces, localeCase));
            if(textView4 == null)
               this.cancel(true);
            else
               setTextGravity(textView4, Gravity.END);

            TextView textView5 = generateTextView(mTextColumnFive, mMonthlyTable.addFormat(
                  Double.toString(loanBalance), "double", settingThousandsType, settingDecimalType, settingDecimalPlaces, localeCase));
            if(textView5 == null)
               this.cancel(true);
            else
               setTextGravity(textView5, Gravity.END);

            addViewToTableRow(tableRow, verticalLine1);
            addViewToTableRow(tableRow, textView1);
            addViewToTableRow(tableRow, verticalLine2);
            addViewToTableRow(tableRow, textView2);
            addViewToTableRow(tableRow, verticalLine3);
            addViewToTableRow(tableRow, textView3);
            addViewToTableRow(tableRow, verticalLine4);
            addViewToTableRow(tableRow, textView4);
            addViewToTableRow(tableRow, verticalLine5);
            addViewToTableRow(tableRow, textView5);
            addViewToTableRow(tableRow, verticalLine6);
            publishProgress(tableRow);

            // closing line row after the last month
            if (i == loanTermMonths) {
               TableRow endRow;
               if ((endRow = generateRow()) == null)
                  this.cancel(true);

               setParamLayout(endRow, mEndRow);
               setBackgroundColor_SILVER(endRow);

               View horizontalLine;
               if ((horizontalLine = generateHorizontalLine()) == null)
                  this.cancel(true);

               // No separate layout copy is needed here, because generateHorizontalLine already
               // gave the line mHorizontalLine's parameters.
               addViewToTableRow(endRow, horizontalLine);
               publishProgress(endRow);
            }
            // cal is advanced on the worker thread after each row; it starts from the calendar
            // that setupValues reset.
            cal.add(Calendar.MONTH, 1);
         }
         return "";
      }

      @Override
      protected void onProgressUpdate(View... progress) {
         if(!isCancelled())
            mTable.addView(progress[0], mTable.getLayoutParams());
      }

      @Override
      protected void onPostExecute(String result) {
         mProgress.setVisibility(View.INVISIBLE);
      }
   }
   
   /**
    * Returns null when the fragment is not added; both tasks treat null as a reason to cancel.
    */
   private  TableRow generateRow(){
      
      TableRow tableRow = null;
      if(isAdded()){
         tableRow = new TableRow(getActivity());
      }
      return tableRow;
   }
   
   /**
    * Every divider receives the template's own LayoutParams object and a silver background; the
    * method returns null when the fragment is not added.
    */
   private   View generateVerticalLine(){
      View tempView = null;
      if(isAdded()){
         tempView = new View(getActivity());
         tempView.setLayoutParams(mVerticalLine.getLayoutParams());
         tempView.setBackgroundColor(getResources().getColor(R.color.silver));
      }
      return tempView;
   }
   
   /**
    * No background is set, so the line shows the silver colour of the end row that holds it.
    */
   private  View generateHorizontalLine(){
      
      View tempView = null;
      if(isAdded()){
         tempView = new View(getActivity());
         tempView.setLayoutParams(mHorizontalLine.getLayoutParams());
      }
      return tempView;
   }
   
   /**
    * Copies the template column's layout parameters so the generated cells line up with the
    * template views' columns; the method returns null when the fragment is not added.
    */
   private TextView generateTextView(TextView placeHolder, String text){
      TextView tempView = null;
      if(isAdded()){
         tempView = new TextView(getActivity());
         tempView.setLayoutParams(placeHolder.getLayoutParams());
         
         tempView.setText(text);
      }
      return tempView;
   }
   
   /**
    * Exceptions are swallowed, so a null view left by a detached fragment is skipped instead of
    * crashing the worker.
    */
   private void setTextGravity(TextView textView, int gravity){
      try {
         textView.setGravity(gravity);
      } catch (Exception e) {
      }
   }
   
   private void addViewToTableRow(TableRow row, View addedView){
      try {
         row.addView(addedView);
      } catch (Exception e) {
      }
   }
   
   /**
    * Gives a generated row the template row's layout parameters and ignores any failure, for
    * example a null row.
    */
   private void setParamLayout(TableRow viewSource, TableRow viewDes){
      try {
         viewSource.setLayoutParams(viewDes.getLayoutParams());
      } catch (Exception e) {
      }
   }
   
   private void setParamLayout_VIEW(View viewSource, View viewDes){
      try {
         viewSource.setLayoutParams(viewDes.getLayoutParams());
      } catch (Exception e) {
      }
   }
   
   /**
    * getResources throws IllegalStateException once the fragment is detached; swallowing it leaves
    * the row uncoloured.
    */
   private  void setBackgroundColor_SILVER(TableRow row){
      try {
         row.setBackgroundColor(getResources().getColor(R.color.silver));
      } catch (Exception e) {
      }
   }
   
   private void setBackgroundColor_LIGHT_GRAY(TableRow row){
      try {
         row.setBackgroundColor(getResources().getColor(R.color.app_light_gray));
      } catch (Exception e) {
      }
   }
   
   private  void setBackgroundColor_WHITE(TableRow row){
      try {
         row.setBackgroundColor(getResources().getColor(android.R.color.white));
      } catch (Exception e) {
      } 
   }
   
   /**
    * Runs only while the fragment is added, because MonthlyTable needs the activity as its
    * context.
    */
   private void getSettingPrefs(){
      if(isAdded()){
         // The array order is thousands separator, decimal separator, locale, then decimal places.
         String []tempArr = mMonthlyTable.getSettingPrefs(getActivity());
         settingThousandsType = tempArr[0];
         settingDecimalType = tempArr[1];
         localeCase = tempArr[2];
         settingDecimalPlaces = tempArr[3];
      }
   }
   
   /**
    * Rereads the format settings and rebuilds the table when the settings broadcast arrives.
    */
   private class MyReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         if(intent.getAction().equals(Constants.INTENT_SETTINGS_FORMAT_CHANGE)){
            getSettingPrefs();
            if(resultLoan != null){
               // Rows are removed only when a loan is shown; without a loan the table stays hidden
               // and no task is started.
               mTable.removeViews(2, mTable.getChildCount()-2);
               updateTable();
            }
         }
      }
   }
   
   /**
    * Only one table task may fill mTable at a time, so any running task is cancelled before the
    * new one starts. Each task works on its own copy of cal and the balance, so one still running
    * does not shift the dates or amounts of the next.
    */
   private void updateTable() {
      // If setupValues returns false, no task is cancelled or started and the table keeps its
      // current rows.
      if (setupValues()) {
         if(mCreateMonthlyTableTask != null){
            mCreateMonthlyTableTask.cancel(true);
            mCreateMonthlyTableTask = null;
         }
         if(mCreateYearlyTableTask != null){
            mCreateYearlyTableTask.cancel(true);
            mCreateYearlyTableTask = null;
         }
         // isMonths is read at call time, so the toggle must flip it before calling updateTable.
         if (isMonths) {
            // Show months
            mCreateMonthlyTableTask = new CreateMonthlyTableTask();
            mCreateMonthlyTableTask.execute();
         } else {
            // Show years
            mCreateYearlyTableTask = new CreateYearlyTableTask();
            mCreateYearlyTableTask.execute();
         }
      }
   }
   
   /**
    * Returns false only when MonthlyTable.getArrays returns null. A non-numeric term, amount, rate
    * or payment makes Double.parseDouble throw NumberFormatException out of this method.
    */
   private boolean setupValues() {
      String sStartMonth = resultLoan.getStartMonth();
      Log.d(MonthlyTableFragment.class.getName(), "sStartMonth="+sStartMonth);
      
      // The term is kept as a plain number of months and rounded; for example "360.0" gives 360
      // months.
      loanTermMonths = (int) Math.round(Double.parseDouble(resultLoan.getLoanTermMonths()));
      
      // English month names, such as "Mar", are parsed whatever the device language is.
      SimpleDateFormat dateFormat = new SimpleDateFormat("MMM yyyy", new Locale("en"));
      
      // initialize cal for monthly and yearly iterations
      cal = Calendar.getInstance(new Locale("en"));
      // A second calendar is moved to the last payment month, so the number of years can be
      // counted.
      Calendar start = Calendar.getInstance(new Locale("en"));
      
      // If parsing fails, both calendars keep the current date and time, and the table starts from
      // now.
      try {
         cal.setTime(dateFormat.parse(sStartMonth));
         start.setTime(dateFormat.parse(sStartMonth));
      } catch (Exception e) {
         e.printStackTrace();
      }
      
      // The last payment falls term minus one months after the start: 12 months from Jan 2020 end
      // in Dec 2020.
      start.add(Calendar.MONTH, loanTermMonths - 1);
      // Counts calendar years inclusively: Jan 2020 to Dec 2020 gives 1, while Jul 2020 plus 11
      // months reaches Jun 2021 and gives 2.
      loanTermYears = start.get(Calendar.YEAR)  - cal.get(Calendar.YEAR) + 1;
      dateFormatYear = new SimpleDateFormat("yyyy", new Locale("en"));

      ArrayList<String[]> tempAL = mMonthlyTable.getArrays(resultLoan, localeCase);
      if (tempAL == null) {
         return false;
      }
      
      // getArrays returns interest, principal and balance, in that order.
      interestArr  = tempAL.get(0);
      principalArr = tempAL.get(1);
      balanceArr   = tempAL.get(2);

      loanAmount = Double.parseDouble(resultLoan.getLoanAmt());
      // loanBalance is reset here on every rebuild; the monthly task reduces its own copy.
      loanBalance = loanAmount;
      
      // yearly rate as a fraction; the monthly table divides it by 12
      interestRate = Double.parseDouble(resultLoan.getIntRate()) / 100;

      // payment is read again before each run; the monthly task overwrites its own copy on the
      // last month.
      payment = Double.parseDouble(resultLoan.getMonthlyPayment());
      
      // Matches only these exact locales; a device locale with another country, such as Chinese
      // for Hong Kong, falls through to "MMM yyyy".
      Locale currentConfig = getResources().getConfiguration().locale;
      if(currentConfig.equals(Locale.JAPAN) 
            || currentConfig.equals(Locale.TAIWAN)
            || currentConfig.equals(Locale.CHINESE)
            || currentConfig.equals(Locale.SIMPLIFIED_CHINESE)
            || currentConfig.equals(Locale.TRADITIONAL_CHINESE)
            || currentConfig.equals(Locale.CHINA)){
         // Two-digit year followed by two-digit month, each marked by its CJK character, in the
         // device locale.
         dateFormatMonthNew = new SimpleDateFormat("yy年MM月", currentConfig);
      }else
         dateFormatMonthNew = new SimpleDateFormat("MMM yyyy", currentConfig);
      return true;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      // Flips the mode and relabels the button; the new task's onPreExecute clears the old rows.
      case R.id.btn_toggle_months_years:
         if(isMonths) {
            isMonths = false;
            mToggleTableView.setText(getResources().getString(R.string.view_by_months));
         } else {
            isMonths = true;
            mToggleTableView.setText(getResources().getString(R.string.view_by_years));
         }
         this.updateTable();
      break;
      
      // Opens the month-year picker preset to the loan's start month; onDateSet receives the
      // choice.
      case R.id.btn_start_date:
         SimpleDateFormat dateFormatMMMyyy =
               new SimpleDateFormat("MMM yyyy", new Locale("en"));
         Calendar cal = Calendar.getInstance(new Locale("en"));
         // On a parse failure the picker opens at the current date.
         try {
            cal.setTime(dateFormatMMMyyy.parse(resultLoan.getStartMonth()));
         } catch (Exception e) {
            e.printStackTrace();
         }
         // After a successful "MMM yyyy" parse the day is always 1.
         MonthYearPickerDialog monthYearPickerDialog = MonthYearPickerDialog.newInstance(
               this,
               cal.get(Calendar.YEAR),
               cal.get(Calendar.MONTH),
               cal.get(Calendar.DATE));
         // The picker is shown with the hosting activity's support fragment manager under the tag
         // "datePicker".
         monthYearPickerDialog.show(getActivity().getSupportFragmentManager(), "datePicker");
      break;
      }
   }
}
