/*
 * Shows a loan either as a pie chart splitting the total payment into interest and loan amount, or
 * as a line graph of interest, principal and balance per year, with a button to switch between
 * them. The loan comes in as a parcelable argument. onCreateView reads the formatting settings,
 * binds views through initViews and draws whichever chart isPie selects, and isPie is kept across
 * recreation through the saved-state bundle. Both chart builders format numbers through a
 * MonthlyTable using the four settings fields, and tapping a slice or point fills the labels
 * beside the chart. While the fragment is resumed, a receiver listens for the format-change
 * broadcast, rereads the settings and redraws the visible chart.
 */
package com.obbemex.loancalculator.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.obbemex.adsmediation.view.SandwichNativeAdsView;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.MonthlyTable;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.SimpleLoan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Handles clicks for the toggle button only; slice and point taps use anonymous listeners set up
 * in the chart builders.
 */
public class PieFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout linearLayout;
    private LineGraph lineGraph;
    private LinearLayout mRoot;
    private TextView mYear;
    private TextView mInterest;
    private TextView mBalance;
    private TextView mPrincipal;
    private Button mToggleChartView;
    /**
     * True while the pie chart is showing. It is read by initViews, onResume, the receiver and
     * onClick to pick the title, the visible scroll view and the chart to redraw.
     */
    private boolean isPie = true;
    private PieGraph pg;
    private TextView mTextTotIntValue, mTextTotIntPercent, mTextLoanAmtValue,
            mTextLoanAmtPercent, mTextTotPmtValue, mTextTotPmtPercent,
            mPercentage, mLabel;
    private LinearLayout mSummary;
    private SimpleLoan resultLoan;
    private MonthlyTable mMonthlyTable;
    /**
     * Kept as fields because the point-click listener reads them after updateLineGraph returns;
     * index i holds the value for year iYear + i.
     */
    private String[] interestArr, principalArr, balanceArr;
    private TextView xMin, xMax, yMax;
    private TextView yTwo, yOne, yZero;
    /**
     * First calendar year of the loan, used to turn a graph point index into a year.
     */
    private int iYear;
    private ScrollView svLineGraph, svPieGraph;
    /**
     * The defaults here hold only until getSettingPrefs overwrites them in onCreateView.
     */
    private String localeCase = "en_US";
    /**
     * The locale the stored total-interest string is assumed to be formatted in; updatePieChart
     * strips formatting with it and then records the current locale.
     */
    private String oldLocaleCase = "en_US";
    private String settingDecimalType = ".";
    private String settingThousandsType = ",";
    private String settingDecimalPlaces = "2";
    private MyReceiver broadcastReceiver;
    private SandwichNativeAdsView bannerAdView;
    
    /**
     * Stores the loan under Constants.EXTRA_SIMPLE_LOAN so onCreateView can read it back; a null
     * loan is allowed and leads to the summary and toggle being hidden.
     */
    public static PieFragment newInstance(SimpleLoan resultLoan) {
        PieFragment fragment = new PieFragment();
        Bundle args = new Bundle();
        args.putParcelable(Constants.EXTRA_SIMPLE_LOAN, resultLoan);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate, which runs before onCreateView, so initViews picks the same chart
        // after recreation.
        outState.putBoolean("ISPIE", this.isPie);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because getSettingPrefs, called first thing in
        // onCreateView, depends on it.
        mMonthlyTable = new MonthlyTable();
        if (savedInstanceState != null)
            this.isPie = savedInstanceState.getBoolean("ISPIE");
        else
            this.isPie = true;
    }

    @Override
    public String getScreenName() {
        return PieFragment.class.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_piegraph, container,
                false);

        // Must run before the charts are drawn because every number shown is formatted with these
        // settings.
        getSettingPrefs();

        initViews(view);

        // Aligns the old and current locale so the first pie draw strips formatting with the
        // locale just read.
        this.oldLocaleCase = this.localeCase;

        // Created here but only registered in onResume, which runs after onCreateView.
        this.broadcastReceiver = new MyReceiver();

        // Pro users have the ad view taken out of the layout instead of loaded.
        if (!StoreManager.isPro()) {
            bannerAdView.load();
        } else {
            mRoot.removeView(bannerAdView);
        }

        resultLoan = getArguments().getParcelable(Constants.EXTRA_SIMPLE_LOAN);
        // With no loan there is nothing to summarise, so the label, summary block and toggle
        // button are hidden and no chart is drawn.
        if (resultLoan == null) {
            mLabel.setVisibility(View.GONE);
            mSummary.setVisibility(View.GONE);
            mToggleChartView.setVisibility(View.GONE);
        }

        if (resultLoan != null) {
            if (isPie)
                updatePieChart();
            else
                updateLineGraph();
        }

        return view;
    }

    /**
     * Binds every view, then shows one of the two scroll views and sets the matching toggle text
     * and action-bar title from isPie. It depends on getActivity being an AppCompatActivity with a
     * support action bar.
     */
    private void initViews(View view) {
        mRoot = (LinearLayout) view.findViewById(R.id.root_piegraph);

        svPieGraph = (ScrollView) view.findViewById(R.id.sv_piegraph);

        mTextTotIntValue = (TextView) view
                .findViewById(R.id.total_interest_value);
        mTextTotIntPercent = (TextView) view
                .findViewById(R.id.total_interest_percent);

        mTextLoanAmtValue = (TextView) view.findViewById(R.id.loan_amount_value);
        mTextLoanAmtPercent = (TextView) view
                .findViewById(R.id.loan_amount_percent);

        mTextTotPmtValue = (TextView) view.findViewById(R.id.total_payment_value);
        mTextTotPmtPercent = (TextView) view
                .findViewById(R.id.total_payment_percent);

        mPercentage = (TextView) view.findViewById(R.id.percentage);
        mLabel = (TextView) view.findViewById(R.id.label);
        mSummary = (LinearLayout) view.findViewById(R.id.ll_summary);

        pg = (PieGraph) view.findViewById(R.id.piegraph);

        mToggleChartView = (Button) view.findViewById(R.id.btn_toggle_charts);

        bannerAdView = (SandwichNativeAdsView) view.findViewById(R.id.adUnit);

        mToggleChartView.setOnClickListener(this);

        // set color
        mLabel.setTextColor(getResources().getColor(R.color.orange));
        mPercentage.setTextColor(getResources().getColor(R.color.orange));
        // end set color

        // lineGraph
        svLineGraph = (ScrollView) view.findViewById(R.id.sv_linegraph);

        linearLayout = (LinearLayout) view
                .findViewById(R.id.layout_coordinates);
        // The coordinates panel stays hidden until a graph point is tapped.
        linearLayout.setVisibility(View.INVISIBLE);
        lineGraph = (LineGraph) view.findViewById(R.id.linegraph);

        mYear = (TextView) view.findViewById(R.id.year);
        mInterest = (TextView) view.findViewById(R.id.interest_at_year);
        mPrincipal = (TextView) view.findViewById(R.id.principal_at_year);
        mBalance = (TextView) view.findViewById(R.id.balance_at_year);
        xMin = (TextView) view.findViewById(R.id.x_min);
        xMax = (TextView) view.findViewById(R.id.x_max);
        yMax = (TextView) view.findViewById(R.id.y_max);

        yTwo = (TextView) view.findViewById(R.id.y_line_two);
        yOne = (TextView) view.findViewById(R.id.y_line_one);
        yZero = (TextView) view.findViewById(R.id.y_line_zero);

        if (isPie) {
            svPieGraph.setVisibility(View.VISIBLE);
            svLineGraph.setVisibility(View.GONE);
            mToggleChartView.setText(getResources().getString(
                    R.string.view_amortization_chart));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                    getResources().getString(R.string.pie_chart_page_title));
        } else {
            svPieGraph.setVisibility(View.GONE);
            svLineGraph.setVisibility(View.VISIBLE);
            mToggleChartView.setText(getResources().getString(
                    R.string.view_pie_chart));
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar()
                    .setTitle(getResources().getString(R.string.amortization_chart_page_title));
        }
    }

    /**
     * Rebuilds the line graph from scratch: works out how many calendar years the term covers,
     * plots one point per year for each of the three series, then sets the y range and four axis
     * labels. Example: a start month of January 2020 and a 360-month term end in December 2049, so
     * span is 2049 - 2020 + 1 = 30 points per line.
     */
    private void updateLineGraph() {
        lineGraph.removeAllLines();
        String strDate = resultLoan.getStartMonth();
        // The start month string must be in this month-name-plus-year form. If parsing fails the
        // stack trace is printed and both calendars stay at the current date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
        String termStr = resultLoan.getLoanTermMonths();
        double fMonthlyPayments = Double
                .parseDouble(termStr);
        // A fractional term is rounded up, so "12.5" counts as 13 months.
        int bMonths = (int) Math.ceil(fMonthlyPayments);
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        try {
            calStart.setTime(dateFormat.parse(strDate));
            calEnd.setTime(dateFormat.parse(strDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Adds one month less than the term because the start month is itself the first payment
        // month.
        calEnd.add(Calendar.MONTH, bMonths - 1);
        int span = calEnd.get(Calendar.YEAR) - calStart.get(Calendar.YEAR) + 1;
        iYear = calStart.get(Calendar.YEAR);
        xMin.setText(Integer.toString(iYear));
        xMax.setText(Integer.toString(calEnd.get(Calendar.YEAR)));
        // The three arrays come back in the order interest, principal, balance, and each must hold
        // at least span entries or the loop below throws.
        ArrayList<String[]> result = mMonthlyTable.getArrays(resultLoan,
                localeCase);
        interestArr = result.get(0);
        principalArr = result.get(1);
        balanceArr = result.get(2);
        Line interestLine = new Line();
        Line principalLine = new Line();
        Line balanceLine = new Line();
        for (int i = 0; i < span; i++) {
            LinePoint interestPoint = new LinePoint();
            LinePoint principalPoint = new LinePoint();
            LinePoint balancePoint = new LinePoint();
            interestPoint.setColor(Color.parseColor("#7F8C8D"));
            interestPoint.setX(i);
            // Values are parsed with Double.parseDouble, so these array entries must be plain
            // numbers without thousands separators.
            interestPoint.setY((float) Double.parseDouble(interestArr[i]));
            principalPoint.setX(i);
            principalPoint.setY((float) Double.parseDouble(principalArr[i]));
            principalPoint.setColor(Color.parseColor("#7F8C8D"));
            balancePoint.setX(i);
            balancePoint.setY((float) Double.parseDouble(balanceArr[i]));
            balancePoint.setColor(Color.parseColor("#7F8C8D"));
            interestLine.addPoint(interestPoint);
            principalLine.addPoint(principalPoint);
            balanceLine.addPoint(balancePoint);
        }

        interestLine.setColor(getResources().getColor(R.color.alizarin));
        principalLine.setColor(getResources().getColor(R.color.purple));
        balanceLine.setColor(getResources().getColor(R.color.blue));

        // Each series gets its own colour and point shape so the three lines can be told apart.
        interestLine.setShape("Circle");
        principalLine.setShape("Triangle");
        balanceLine.setShape("Rect");

        interestLine.setThickness(getResources().getDimensionPixelSize(
                R.dimen.line_graph_thickness));
        principalLine.setThickness(getResources().getDimensionPixelSize(
                R.dimen.line_graph_thickness));
        balanceLine.setThickness(getResources().getDimensionPixelSize(
                R.dimen.line_graph_thickness));

        lineGraph.addLine(interestLine);
        lineGraph.addLine(principalLine);
        lineGraph.addLine(balanceLine);

        // Both extremes scan every entry of the three arrays, not only the first span entries.
        int maxY = getMaxOutOfThree(interestArr, principalArr, balanceArr);
        int minY = getMinOutOfThree(interestArr, principalArr, balanceArr);

        lineGraph.setRangeY(minY, maxY);

        // (maxY - minY) / 4 is integer division, so rounding has no effect. Example: maxY 200000
        // and minY 0 give 50000, and the labels read 200000, 150000, 100000 and 50000.
        int quarterRange = Math.round((maxY - minY) / 4);
        yMax.setText(mMonthlyTable.addFormat(Integer.toString(maxY), "int",
                settingThousandsType, settingDecimalType, settingDecimalPlaces,
                localeCase));
        yTwo.setText(mMonthlyTable.addFormat(
                Integer.toString(maxY - quarterRange), "int",
                settingThousandsType, settingDecimalType, settingDecimalPlaces,
                localeCase));
        yOne.setText(mMonthlyTable.addFormat(
                Integer.toString(maxY - 2 * quarterRange), "int",
                settingThousandsType, settingDecimalType, settingDecimalPlaces,
                localeCase));
        yZero.setText(mMonthlyTable.addFormat(
                Integer.toString(minY + quarterRange), "int",
                settingThousandsType, settingDecimalType, settingDecimalPlaces,
                localeCase));

        lineGraph
                .setOnPointClickedListener(new LineGraph.OnPointClickedListener() {

                    @Override
                    public void onClick(int line, int point) {
                        // The point index is the offset from the first year; the legend shows that
                        // year and the 1-based position, so point 0 of a loan starting in 2020
                        // reads as 2020 and 1.
                        String yearStr = Integer.toString(iYear + point);
                        String interestStr = mMonthlyTable.addFormat(
                                interestArr[point], "double", settingThousandsType,
                                settingDecimalType, settingDecimalPlaces,
                                localeCase);
                        String principalStr = mMonthlyTable.addFormat(
                                principalArr[point], "double", settingThousandsType,
                                settingDecimalType, settingDecimalPlaces,
                                localeCase);
                        String balanceStr = mMonthlyTable
                                .addFormat(balanceArr[point], "double",
                                        settingThousandsType,
                                        settingDecimalType,
                                        settingDecimalPlaces, localeCase);
                        mYear.setText(String.format(getActivity().getString(
                                R.string.legend_label), yearStr, Integer.toString(point + 1)));
                        mInterest.setText(interestStr);
                        mPrincipal.setText(principalStr);
                        mBalance.setText(balanceStr);
                        // Shows the coordinates panel that initViews hid.
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Rebuilds the pie from the loan amount and total interest, fills the value and percentage
     * labels, and wires slice taps to the summary. Interest is added as slice 0 and the loan
     * amount as slice 1, and the click listener relies on that order.
     */
    private void updatePieChart() {
        pg.removeSlices();

        double dblTotLoan, dblTotInt, dblTotPmt, dblTotLoanPercentage, dblTotIntPercentage;
        String strLoanAmt = resultLoan.getLoanAmt();
        String strTotInt = resultLoan.getTotInt();

        // An unparsable loan amount is treated as 0 rather than failing the draw.
        try {
            dblTotLoan = Double.parseDouble(strLoanAmt);
        } catch (Exception e) {
            dblTotLoan = 0.00;
        }

        try {
            // The stored interest string carries locale formatting, so it is stripped using the
            // locale it was last shown in before parsing.
            strTotInt = mMonthlyTable.removeFormat(strTotInt,
                    oldLocaleCase);
            dblTotInt = Double.parseDouble(strTotInt);
        } catch (Exception e) {
            dblTotInt = 0.00;
        }

        dblTotPmt = dblTotLoan + dblTotInt;

        String strTotPmt = Double.toString(dblTotPmt);
        // format total payment
        strTotPmt = mMonthlyTable.addFormat(strTotPmt, "double",
                settingThousandsType, settingDecimalType, settingDecimalPlaces,
                localeCase);
        // Multiplying by 100 twice and dividing back keeps two decimals. Example: loan 100000 and
        // interest 50000 give a total of 150000, so interest is 33.33% and the loan 66.67%. If
        // both amounts are 0 the ratios are NaN, Math.round turns them into 0, and both
        // percentages show 0.
        double dblTotIntPercent = Math.round((dblTotInt / dblTotPmt) * 100
                * 100.00);
        dblTotIntPercentage = dblTotIntPercent / 100.00;
        double dblTotLoanPercent = Math.round((dblTotLoan / dblTotPmt) * 100
                * 100.00);
        dblTotLoanPercentage = dblTotLoanPercent / 100.00;

        // format
        mTextTotIntValue.setText(mMonthlyTable.addFormat(
                Double.toString(dblTotInt), "double", settingThousandsType,
                settingDecimalType, settingDecimalPlaces, localeCase));

        // The loan amount label formats the raw argument string, not the parsed double.
        mTextLoanAmtValue.setText(mMonthlyTable.addFormat(strLoanAmt,
                "double", settingThousandsType, settingDecimalType,
                settingDecimalPlaces, localeCase));
        // format
        mTextTotIntPercent.setText(mMonthlyTable.addFormat(
                Double.toString(dblTotIntPercentage), "double",
                settingThousandsType, settingDecimalType, settingDecimalPlaces,
                localeCase)
                + "%");
        mTextLoanAmtPercent.setText(mMonthlyTable.addFormat(
                Double.toString(dblTotLoanPercentage), "double",
                settingThousandsType, settingDecimalType, settingDecimalPlaces,
                localeCase)
                + "%");
        mTextTotPmtValue.setText(strTotPmt);
        // The summary starts on the interest share, matching slice 0 and the orange colour set in
        // initViews.
        mPercentage.setText(mTextTotIntPercent.getText().toString());
        mTextTotPmtPercent
                .setText(mMonthlyTable.addFormat("100.0", "double",
                        settingThousandsType, settingDecimalType,
                        settingDecimalPlaces, localeCase) + "%");

        PieSlice slice = new PieSlice();
        slice.setColor(getResources().getColor(R.color.app_orange));
        // Slice sizes are rounded to whole units; only their proportions matter to the pie.
        slice.setValue(Math.round(dblTotInt));
        pg.addSlice(slice);
        slice = new PieSlice();
        slice.setColor(getResources().getColor(android.R.color.black));
        slice.setValue(Math.round(dblTotLoan));
        pg.addSlice(slice);
        pg.setThickness(getResources().getDimensionPixelSize(
                R.dimen.pie_thickness));

        pg.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {
            @Override
            public void onClick(int index) {
                // Index 0 is the interest slice and index 1 the loan slice; any other index leaves
                // the summary unchanged.
                if (index == 0) {
                    mPercentage.setText(mTextTotIntPercent.getText().toString());
                    mPercentage.setTextColor(getResources().getColor(
                            R.color.orange));
                    mLabel.setText(getActivity().getResources().getString(
                            R.string.pie_slice_one));
                    mLabel.setTextColor(getResources().getColor(R.color.orange));
                } else if (index == 1) {
                    mPercentage.setText(mTextLoanAmtPercent.getText()
                            .toString());
                    mPercentage.setTextColor(getResources().getColor(
                            android.R.color.black));
                    mLabel.setText(getActivity().getResources().getString(
                            R.string.pie_slice_two));
                    mLabel.setTextColor(getResources().getColor(
                            android.R.color.black));
                }
            }
        });

        // Records that the interest string has now been read under this locale.
        this.oldLocaleCase = this.localeCase;
    }

    /**
     * The array from MonthlyTable is positional: thousands separator, decimal separator, locale,
     * then decimal places. Changing that order there needs the same change here.
     */
    private void getSettingPrefs() {
        String[] prefs = mMonthlyTable
                .getSettingPrefs(getActivity());
        this.settingThousandsType = prefs[0];
        this.settingDecimalType = prefs[1];
        this.localeCase = prefs[2];
        this.settingDecimalPlaces = prefs[3];
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set again on every resume, so it always matches the chart that is showing.
        if (isPie)
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar()
                    .setTitle(
                            getResources().getString(
                                    R.string.pie_chart_page_title));
        else
            ((AppCompatActivity) getActivity())
                    .getSupportActionBar()
                    .setTitle(
                            getResources().getString(
                                    R.string.amortization_chart_page_title));

        IntentFilter intentFilter = new IntentFilter(
                Constants.INTENT_SETTINGS_FORMAT_CHANGE);
        // Paired with the unregister in onPause, so settings broadcasts are handled only while the
        // fragment is resumed.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        if (bannerAdView != null) {
            bannerAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Reacts only to the settings-format-change action. It saves the current locale as the old one
     * before rereading the settings, so a redraw strips the interest formatting with the locale
     * that was in effect before the change.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    Constants.INTENT_SETTINGS_FORMAT_CHANGE)) {
                oldLocaleCase = localeCase;
                getSettingPrefs();
                if (resultLoan != null) {
                    if (isPie)
                        updatePieChart();
                    else
                        updateLineGraph();
                }else{
                    // Even without a loan to draw, the old locale is moved forward so the two stay
                    // in step.
                    oldLocaleCase = localeCase;
                }
            }
        }
    }

    /**
     * Flips isPie, swaps which scroll view is visible, updates the button text and title, and then
     * rebuilds the chart now on screen from the current settings.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_toggle_charts:
            if (isPie) {
                this.isPie = false;
                mToggleChartView.setText(getResources().getString(
                        R.string.view_pie_chart));
                svPieGraph.setVisibility(View.GONE);
                svLineGraph.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity())
                        .getSupportActionBar()
                        .setTitle(
                                getResources().getString(
                                        R.string.amortization_chart_page_title));
            } else {
                this.isPie = true;
                mToggleChartView.setText(getResources().getString(
                        R.string.view_amortization_chart));
                svPieGraph.setVisibility(View.VISIBLE);
                svLineGraph.setVisibility(View.GONE);
                ((AppCompatActivity) getActivity())
                        .getSupportActionBar()
                        .setTitle(
                                getResources().getString(
                                        R.string.pie_chart_page_title));
            }
            if (this.isPie) {
                updatePieChart();
            } else {
                updateLineGraph();
            }
            break;
        }
    }

    /**
     * Each running minimum starts at 0, so only negative values can lower it and the result is
     * never above 0. If every amount is non-negative the y range starts at 0. Values are rounded
     * to int before they are compared.
     */
    private int getMinOutOfThree(String[] interestArr, String[] principalArr,
            String[] balanceArr) {
        int minA, minB, minC;
        minA = 0;
        minB = 0;
        minC = 0;
        for (int i = 0; i < interestArr.length; i++) {
            if ((int) Math.round(Double.parseDouble(interestArr[i])) < minA) {
                minA = (int) Math.round(Double.parseDouble(interestArr[i]));
            }
        }

        for (int i = 0; i < principalArr.length; i++) {
            if ((int) Math.round(Double.parseDouble(principalArr[i])) < minB) {
                minB = (int) Math.round(Double.parseDouble(principalArr[i]));
            }
        }

        for (int i = 0; i < balanceArr.length; i++) {
            if ((int) Math.round(Double.parseDouble(balanceArr[i])) < minC) {
                minC = (int) Math.round(Double.parseDouble(balanceArr[i]));
            }
        }

        return Math.max(minA, Math.max(minB, minC));
    }

    /**
     * Each running maximum starts at 0, so the result is never below 0; for rounded non-negative
     * amounts it is the largest value across all three arrays.
     */
    private int getMaxOutOfThree(String[] interestArr, String[] principalArr,
            String[] balanceArr) {
        int maxA, maxB, maxC;
        maxA = 0;
        maxB = 0;
        maxC = 0;
        for (int i = 0; i < interestArr.length; i++) {
            if ((int) Math.round(Double.parseDouble(interestArr[i])) > maxA) {
                maxA = (int) Math.round(Double.parseDouble(interestArr[i]));
            }
        }

        for (int i = 0; i < principalArr.length; i++) {
            if ((int) Math.round(Double.parseDouble(principalArr[i])) > maxB) {
                maxB = (int) Math.round(Double.parseDouble(principalArr[i]));
            }
        }

        for (int i = 0; i < balanceArr.length; i++) {
            if ((int) Math.round(Double.parseDouble(balanceArr[i])) > maxC) {
                maxC = (int) Math.round(Double.parseDouble(balanceArr[i]));
            }
        }

        return Math.max(maxA, Math.max(maxB, maxC));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
