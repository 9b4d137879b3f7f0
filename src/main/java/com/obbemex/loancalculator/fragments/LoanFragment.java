/*
 * Runs a loan calculator screen with four fields: loan amount, interest rate, loan term and
 * payment. One checked field is locked, and it is recomputed from the other three whenever they
 * change. User edits flow from the EditText watchers into the shared SimpleLoan model as plain
 * numbers. From there they go through getCheckedOptionResult, which asks SimpleCalculator for the
 * locked value, writes it back formatted and shows totals through displayResult. Text is formatted
 * with addFormat and read back with removeFormat, following settings that getSettingPrefs loads
 * and a broadcast receiver refreshes while the fragment is resumed. The model and the lock choice
 * survive recreation through the saved-state bundle and, on destroy, through shared preferences.
 */
package com.obbemex.loancalculator.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obbemex.adsmediation.view.SandwichNativeAdsView;
import com.obbemex.calculator.CalculatorDialogFragment;
import com.obbemex.houseads2.library.store.StoreManager;
import com.obbemex.loancalculator.Constants;
import com.obbemex.loancalculator.R;
import com.obbemex.loancalculator.SimpleCalculator;
import com.obbemex.loancalculator.SimpleLoan;
import com.obbemex.loancalculator.TableManager;
import com.obbemex.loancalculator.activities.PieActivity;
import com.obbemex.loancalculator.activities.TableActivity;
import com.obbemex.loancalculator.dialogfragments.MinValueFragment;
import com.obbemex.loancalculator.dialogfragments.SaveCalcDialogFragment;
import com.squareup.seismic.ShakeDetector;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as its own listener for the result buttons, the lock checkboxes, touches on all four
 * fields and the calculator dialog result, so each of those paths ends in a method of this class.
 */
public class LoanFragment extends BaseFragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener,
		CalculatorDialogFragment.Callbacks {

	/**
	 * Row ids understood by toggleSelected; any other value falls through its default case to the
	 * payment row.
	 */
	private final static int ROW_LOAN_AMOUNT = 1;
	private final static int ROW_INT_RATE = 2;
	private final static int ROW_LOAN_TERM = 3;
	private final static int ROW_PAYMENT = 4;
	/**
	 * Argument key for the field locked at start, numbered loan amount, interest rate, loan term,
	 * payment.
	 */
	private static final String EXTRA_TYPE = "com.obbemex.loancalculator.extra_type";
	/**
	 * Fragment tag shared by every validation message dialog on this screen.
	 */
	private static final String DIALOG_MIN_VALUE = "minimum";
	private static final String CALCULATOR_AMOUNT = "amount";
	private static final String SPINNER_LOAN_TERM_POSITION = "spinner_loan_term_position";
	private static final String SPINNER_PAYMENT_POSITION = "spinner_payment_position";
	private static final String IS_RESULT_SHOWN = "is_result_shown";
	/**
	 * Saved-state key for the id of the field last touched, read back into editTextFieldId.
	 */
	private static final String EDITTEXT_ID = "id";
	/**
	 * Request code for the table screen; onActivityResult only takes a returned loan for this
	 * code.
	 */
	private static final int START_DATE_RESULT = 1;
	private final static String DIALOG_SAVE_CALC = "dialog_save_calc";

	private LinearLayout mLoanAmtLL, mIntRateLL, mLoanTermLL, mPaymentLL,
			mRootLayout, mResultContainer, mInstrContainer;
	private View mLoanAmtRL, mIntRateRL, mLoanTermRL, mPaymentRL;
	private ScrollView mScrollView;
	private TextView mLoanAmtLabel, mIntRateLabel, mLoanTermLabel,
			mPaymentLabel, mTextViewTotInt, mTextViewTotRepmt, mInstructions;
	private EditText mLoanAmtField, mIntRateField, mLoanTermField,
			mPaymentField;
	private Button mButtonViewChart, mButtonViewTable;
	private CheckBox mLoanAmtCheckBox, mIntRateCheckBox, mLoanTermCheckBox,
			mPaymentCheckBox;

	/**
	 * Shared model whose four inputs are plain number strings; the term is held in months and the
	 * payment per month, with unit conversion done where the fields are read and written.
	 */
	private SimpleLoan mSimpleLoan;
	private Spinner spinnerLoanTermTypes, spinnerPmtTypes;

	private List<String> loanTermArrList, pmtArrList;

	private SimpleCalculator mCalc;
	private FragmentManager fm;

	/**
	 * Message templates loaded once by initStrings and filled in with String.format when a
	 * validation dialog is shown.
	 */
	private String sMinLoanTermYrs, sMinLoanTermMths, sMinLoanAmt, sMinIntRate,
			sMaxIntRate, yearlyPmtMoreThan, mthlyPmtMoreThan, tryOne,
			decLoanTermIncPmtAmt, incLoanTermAndPmtAmt;
	/**
	 * prefLoanTermTypeDef and prefPmtTypeDef hold the default unit labels. loanTermType and
	 * pmtType track the current spinner choices and are compared with those labels and with yearly
	 * to pick a conversion.
	 */
	private String prefLoanTermTypeDef, prefPmtTypeDef, loanTermType, pmtType,
			yearly;
	/**
	 * Each isInputByUser flag is true while the next text change of its field counts as user
	 * input. Code sets it false just before a programmatic setText so the watcher skips
	 * recomputation, and the watcher sets it back to true. isUpdateFormat is true only while
	 * updateText reformats, telling addFormat to parse with the previous locale.
	 */
	private boolean isUpdateFormat = false, isInputByUserLoanAmt = true,
			isInputByUserIntRate = true, isInputByUserLoanTerm = true,
			isInputByUserPmt = true;
	/**
	 * When true, the next text change only redisplays the model value in another unit. The watcher
	 * then leaves the model alone and clears the flag.
	 */
	private boolean isChangeTextOnlyLoanTerm = false;
	private boolean isChangeTextOnlyPmt = false;

	/**
	 * showFrontAnim flips the instructions in and the results out, and showBackAnim does the
	 * reverse; both stay null below Honeycomb.
	 */
	private AnimatorSet showFrontAnim, showBackAnim;
	/**
	 * Last value handed to the calculator dialog, kept in the saved-state bundle.
	 */
	private String calcAmt = "0";

	private SharedPreferences sharedPref;
	/**
	 * Read from KEY_PREF_UPDATE. When false, the receiver reloads settings but leaves the spinners
	 * and field text as they are.
	 */
	private boolean updateSettings = true;

	/**
	 * settingLocale is never reassigned, so addFormat parses model strings as Locale.US. The
	 * separator and decimal-place strings are what the user sees, and getSettingPrefs sets them.
	 */
	private Locale settingLocale = Locale.US;
	private String settingDecimalPlaces = "2", settingThousandsType = ",",
			settingDecimalType = ".";
	private String settingLoanTermType = "", settingPmtType = "";
	/**
	 * localeCase names the locale used to read field text back. oldLocaleCase keeps the previous
	 * one so updateText can parse text formatted under it.
	 */
	private String oldLocaleCase = "en_US", localeCase = "en_US";

	private MyReceiver broadcastReceiver;

	private SandwichNativeAdsView bannerAdView;
	private ShakeDetector sd;

	/**
	 * Mirrors whether the result panel is showing; toggleResults only acts when asked for the
	 * other state.
	 */
	private boolean isResultShown = true;
	private int editTextFieldId = 0;

	/**
	 * Field last released by a touch; OnResult writes the calculator value into it.
	 */
	private EditText selectedEditTextField;

	/**
	 * Builds the fragment from a lock index and an optional loan. A null loan makes onCreateView
	 * fall back to stored or zero values.
	 */
	public static LoanFragment newInstance(int type, SimpleLoan simpleLoan) {
		LoanFragment fragment = new LoanFragment();
		Bundle args = new Bundle();
		args.putInt(EXTRA_TYPE, type);
		args.putParcelable(Constants.EXTRA_SIMPLE_LOAN,
				simpleLoan);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Finds a calculator dialog restored after recreation by the tag showCalculator uses, and
		// points it back at this instance so its result can arrive here.
		Fragment f = getChildFragmentManager().findFragmentByTag("this");
		if (f != null) {
			f.setTargetFragment(this, Constants.CALC_DIALOG_FRAGMENT);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the detector that initSensor starts in onCreateView, so start and stop stay paired
		// per view.
		sd.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Records the locked field with the same numbering as EXTRA_TYPE; when neither of the
		// first three boxes is checked, the value is 3 for the payment.
		int option = 0;
		if (mLoanAmtCheckBox.isChecked())
			option = 0;
		else if (mIntRateCheckBox.isChecked())
			option = 1;
		else if (mLoanTermCheckBox.isChecked())
			option = 2;
		else
			option = 3;

		// Stores the model's plain strings, with the term in months and the payment per month.
		// onCreateView reads them back when KEY_PREF_IS_RESET_CALC is false.
		sharedPref.edit().putInt(Constants.KEY_PREF_LOCK, option)
				.putString(Constants.KEY_PREF_LAST_LOAN_AMT,
						mSimpleLoan.getLoanAmt())
				.putString(Constants.KEY_PREF_LAST_INT_RATE,
						mSimpleLoan.getIntRate())
				.putString(Constants.KEY_PREF_LAST_PMT,
						mSimpleLoan.getMonthlyPayment())
				.putString(Constants.KEY_PREF_LAST_LOAN_TERM,
						mSimpleLoan.getLoanTermMonths()).apply();

		if (bannerAdView != null) {
			bannerAdView.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				getResources().getString(R.string.app_name));

		if (mScrollView != null) {

			// The scroll is posted rather than called directly so it runs after pending layout,
			// and the screen reopens at the top.
			mScrollView.post(new Runnable() {

				@Override
				public void run() {
					mScrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}

		// The receiver only listens while the fragment is resumed. onPause unregisters it, and the
		// two calls must stay paired because unregistering a receiver that is not registered
		// throws.
		IntentFilter intentFilter = new IntentFilter(
				Constants.INTENT_SETTINGS_SPINNERS_CHANGE);
		intentFilter.addAction(Constants.INTENT_SETTINGS_FORMAT_CHANGE);
		intentFilter.addAction(Constants.INTENT_UPDATE_SIMPLE_LOAN);

		getActivity().registerReceiver(broadcastReceiver, intentFilter);

		if (bannerAdView != null) {
			bannerAdView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		getActivity().unregisterReceiver(broadcastReceiver);
		if (bannerAdView != null) {
			bannerAdView.pause();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Drops any items already in the menu so only the save action is shown.
		menu.clear();
		inflater.inflate(R.menu.menu_save, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_save:
			// getResultLoan fills in the formatted totals before the loan reaches the save dialog.
			SaveCalcDialogFragment.newInstance(getResultLoan(), false, -1)
					.show(fm, DIALOG_SAVE_CALC);
			return true;
		}
		return false;
	}

	@Override
	public String getScreenName() {

		return LoanFragment.class.getName();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Each value written here is read back in the savedInstanceState branch of onCreateView.
		savedInstanceState.putParcelable(
				Constants.EXTRA_SIMPLE_LOAN, mSimpleLoan);
		savedInstanceState.putString(CALCULATOR_AMOUNT, calcAmt);
		savedInstanceState.putInt(SPINNER_LOAN_TERM_POSITION,
				spinnerLoanTermTypes.getSelectedItemPosition());
		savedInstanceState.putInt(SPINNER_PAYMENT_POSITION,
				spinnerPmtTypes.getSelectedItemPosition());
		savedInstanceState.putBoolean(IS_RESULT_SHOWN, isResultShown);

		// The id is only stored once a field has been touched; otherwise getInt yields 0 on
		// restore.
		if(selectedEditTextField != null)
			savedInstanceState.putInt(EDITTEXT_ID, selectedEditTextField.getId());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.fragment_loan, container,
				false);

		broadcastReceiver = new MyReceiver();

		sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		setHasOptionsMenu(true);

		// Order matters. initStrings must run before getSettingPrefs, which copies the default
		// unit labels that initStrings loads. sharedPref must be set before getSettingPrefs and
		// before the model lookup below.
		initViews(view);
		initStrings();
		initSensor();
		getSettingPrefs();

		// Ads are removed from the layout for pro users or when the resource flag says so.
		// Otherwise the banner loads here and is later resumed, paused and destroyed with the
		// fragment.
		boolean isRemoveAds = StoreManager.isPro()
				|| getResources().getBoolean(R.bool.isRemoveAd);

		if (!isRemoveAds) {
			bannerAdView.load();
		} else {
			mRootLayout.removeView(bannerAdView);
		}

		if (savedInstanceState != null) {

			// On recreation the model comes from the bundle. updateText then reformats any
			// non-empty field text, and the result panel returns to its saved state.
			editTextFieldId = savedInstanceState.getInt(EDITTEXT_ID);
			mSimpleLoan = savedInstanceState
					.getParcelable(Constants.EXTRA_SIMPLE_LOAN);
			spinnerLoanTermTypes.setSelection(savedInstanceState
					.getInt(SPINNER_LOAN_TERM_POSITION));

			spinnerPmtTypes.setSelection(savedInstanceState
					.getInt(SPINNER_PAYMENT_POSITION));

			updateText();
			toggleResults(savedInstanceState.getBoolean(IS_RESULT_SHOWN));

		} else {
			// On a fresh start a passed-in loan is used if there is one. Otherwise the last stored
			// values are used, unless the reset flag, true by default, asks for zeros.
			isResultShown = true;
			if (getArguments()
					.getParcelable(Constants.EXTRA_SIMPLE_LOAN) != null) {
				mSimpleLoan = getArguments()
						.getParcelable(Constants.EXTRA_SIMPLE_LOAN);
			} else {

				if (sharedPref.getBoolean(Constants.KEY_PREF_IS_RESET_CALC, true)) {
					mSimpleLoan = new SimpleLoan("0", "0", "0", "0");
				} else {

					mSimpleLoan = new SimpleLoan(sharedPref.getString(
							Constants.KEY_PREF_LAST_LOAN_AMT, "0"), sharedPref
							.getString(Constants.KEY_PREF_LAST_INT_RATE, "0"),
							sharedPref.getString(Constants.KEY_PREF_LAST_LOAN_TERM,
									"0"), sharedPref.getString(
									Constants.KEY_PREF_LAST_PMT, "0"));
				}

				// Clears the reset flag so the next fresh start without a loan reuses the values
				// onDestroy stored.
				sharedPref.edit().putBoolean(Constants.KEY_PREF_IS_RESET_CALC, false)
						.apply();

				toggleResults(false);
			}

			// These setText calls run before the filters and watchers are attached below, so they
			// neither validate nor start a computation.
			mLoanAmtField.setText(addFormat(mSimpleLoan.getLoanAmt(), "double"));

			mIntRateField.setText(addFormat(mSimpleLoan.getIntRate(), "double"));

			// The default term unit is years: stored months are divided by 12 and rounded up, so
			// 30 months shows as 3.
			if (settingLoanTermType.equals(prefLoanTermTypeDef)) {
				int loanTermT = (int) Math.ceil(Double.parseDouble(mSimpleLoan
						.getLoanTermMonths()) / 12.0);
				mLoanTermField.setText(addFormat(Integer.toString(loanTermT), "int"));
			} else {
				mLoanTermField.setText(addFormat(mSimpleLoan.getLoanTermMonths(),
						"int"));
			}

			// The payment is stored per month; any non-default unit shows it times 12, so 150
			// shows as 1800.
			if (settingPmtType.equals(prefPmtTypeDef))
				mPaymentField.setText(addFormat(mSimpleLoan.getMonthlyPayment(),
						"double"));
			else {
				double yearlyPayment = Double.parseDouble(mSimpleLoan
						.getMonthlyPayment()) * 12.0;
				mPaymentField.setText(addFormat(Double.toString(yearlyPayment),
						"double"));
			}
		}

		// fm is the child fragment manager that hosts every dialog here, including the calculator
		// that onAttach looks up.
		fm = getChildFragmentManager();

		mCalc = new SimpleCalculator();

		// The boxes are checked before their listeners are attached below, so this only styles the
		// row and sets the instruction text, without computing. An index outside 0 to 3 locks no
		// field.
		if (getArguments() != null) {
			// the extra type is zero-based while the row ids start at 1
			switch (getArguments().getInt(EXTRA_TYPE)) {
			case 0:
				mLoanAmtCheckBox.setChecked(true);
				toggleSelected(ROW_LOAN_AMOUNT, true);

				break;
			case 1:
				mIntRateCheckBox.setChecked(true);
				toggleSelected(ROW_INT_RATE, true);

				break;
			case 2:
				mLoanTermCheckBox.setChecked(true);
				toggleSelected(ROW_LOAN_TERM, true);

				break;
			case 3:
				mPaymentCheckBox.setChecked(true);
				toggleSelected(ROW_PAYMENT, true);

				break;
			}
		} else {
			mPaymentCheckBox.setChecked(true);
			toggleSelected(ROW_PAYMENT, true);
		}

		mLoanAmtCheckBox.setOnCheckedChangeListener(this);
		mIntRateCheckBox.setOnCheckedChangeListener(this);
		mLoanTermCheckBox.setOnCheckedChangeListener(this);
		mPaymentCheckBox.setOnCheckedChangeListener(this);

		// An insertion that parses as negative is rejected and the minimum message is shown. An
		// insertion whose parse throws is rejected silently, and returning null keeps the
		// insertion as typed. A pure deletion has start equal to end, so the loop never runs and
		// the deletion passes.
		InputFilter filterLoanAmt = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					try {
						if (Double.parseDouble(removeFormat(source.toString())) < 0) {
							MinValueFragment.newInstance(
									String.format(
											sMinLoanAmt,
											Double.toString(0.0)))
									.show(fm, DIALOG_MIN_VALUE);
							return "";
						}

					} catch (Exception e) {
						e.printStackTrace();
						return "";
					}
				}

				return null;
			}
		};

		// Same checks as the loan amount filter, with the interest-rate message.
		InputFilter filterIntRate = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					try {
						if (Double.parseDouble(removeFormat(source.toString())) < 0) {
							MinValueFragment.newInstance(
									String.format(
											sMinIntRate,
											Double.toString(0.0)))
									.show(fm, DIALOG_MIN_VALUE);
							return "";
						}

					} catch (Exception e) {
						e.printStackTrace();
						return "";
					}
				}

				return null;
			}
		};

		// Same checks again, picking the months or years minimum message by the current term unit.
		// Any exception, including one from the unit lookup, rejects the insertion.
		InputFilter filterLoanTerm = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				try {
					if (loanTermType.equals(getResources().getString(R.string.months))) {
						for (int i = start; i < end; i++) {
							if (Double.parseDouble(removeFormat(source
									.toString())) < 0) {
								MinValueFragment
										.newInstance(
												String.format(
														sMinLoanTermMths,
														0))
										.show(fm, DIALOG_MIN_VALUE);
								return "";
							}
						}
					} else {
						for (int i = start; i < end; i++) {
							if (Double.parseDouble(removeFormat(source
									.toString())) < 0) {
								MinValueFragment
										.newInstance(
												String.format(
														sMinLoanTermYrs,
														0))
										.show(fm, DIALOG_MIN_VALUE);
								return "";
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					return "";
				}

				return null;
			}
		};
		// Every field sends its touches to onTouch, which opens the calculator instead of normal
		// editing.
		mLoanAmtField.setOnTouchListener(this);
		mLoanAmtField.setFilters(new InputFilter[] { filterLoanAmt });
		mLoanAmtField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The model gets the unformatted number. When the text was set by code, the
				// watcher only resets the flag, which stops a computed write-back from starting
				// another computation.
				mSimpleLoan.setLoanAmt(removeFormat(s.toString()));

				if (isInputByUserLoanAmt)
					getCheckedOptionResult();
				else
					isInputByUserLoanAmt = true;
			}
		});

		mIntRateField.setOnTouchListener(this);
		mIntRateField.setFilters(new InputFilter[] { filterIntRate });
		mIntRateField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSimpleLoan.setIntRate(removeFormat(s.toString()));

				if (isInputByUserIntRate)
					getCheckedOptionResult();
				else
					isInputByUserIntRate = true;
			}
		});

		mLoanTermField.setOnTouchListener(this);
		mLoanTermField.setFilters(new InputFilter[] { filterLoanTerm });
		mLoanTermField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// A unit-only redisplay skips the model. Otherwise the typed term is converted to
				// months, so 5 in the default unit becomes 60.0, and a value that cannot be parsed
				// stores 0.
				if (!isChangeTextOnlyLoanTerm) {
					mSimpleLoan.setLoanTermMonths(removeFormat(s.toString()));

					if (loanTermType.equals(prefLoanTermTypeDef)) {
						try {
							double lt = Double.parseDouble(mSimpleLoan
									.getLoanTermMonths()) * 12.0;
							mSimpleLoan.setLoanTermMonths(Double.toString(lt));
						} catch (Exception e) {
							e.printStackTrace();
							mSimpleLoan.setLoanTermMonths("0");
						}
					}

					if (isInputByUserLoanTerm)
						getCheckedOptionResult();
					else
						isInputByUserLoanTerm = true;
				} else {
					isChangeTextOnlyLoanTerm = false;
				}
			}
		});

		mPaymentField.setOnTouchListener(this);
		mPaymentField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The payment follows the same pattern: a yearly entry is divided by 12 before it
				// is stored, so 1200 becomes 100.0 per month.
				if (!isChangeTextOnlyPmt) {
					mSimpleLoan.setMonthlyPayment(removeFormat(s.toString()));

					if (pmtType.equals(yearly)) {
						try {
							double monthlyPayment = Double.parseDouble(mSimpleLoan
									.getMonthlyPayment()) / 12.0;
							mSimpleLoan.setMonthlyPayment(Double
									.toString(monthlyPayment));
						} catch (Exception e) {
							e.printStackTrace();
							mSimpleLoan.setMonthlyPayment("0");
						}
					}

					if (isInputByUserPmt)
						getCheckedOptionResult();
					else
						isInputByUserPmt = true;
				} else {
					isChangeTextOnlyPmt = false;
				}
			}
		});

		loanTermArrList = Arrays.asList(getResources().getStringArray(
				R.array.loan_term_array));

		ArrayAdapter<CharSequence> adapterLT = ArrayAdapter
				.createFromResource(getActivity().getBaseContext(),
						R.array.loan_term_array, R.layout.spinner_layout);
		adapterLT.setDropDownViewResource(R.layout.spinner_dropdown_layout);

		spinnerLoanTermTypes.setAdapter(adapterLT);
		spinnerLoanTermTypes
				.setSelection(loanTermArrList.indexOf(settingLoanTermType));
		spinnerLoanTermTypes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View itemView,
							int position, long id) {

						// loanTermType is updated before any conversion below, so
						// getCheckedOptionResult already sees the new unit.
						int itemPosition = parent.getSelectedItemPosition();
						loanTermType = getResources().getStringArray(
								R.array.loan_term_array)[itemPosition];

						double lt;

						try {
							// If the term is the computed field and results are showing, only the
							// display changes: the model months are shown in the new unit and the
							// watcher is told to skip. Otherwise the number already in the field
							// is read in the new unit and stored, so a shown 5 switched to years
							// stores 60.0 months and recomputes.
							if (loanTermType.equals(prefLoanTermTypeDef)) {
								if (isResultShown && mLoanTermCheckBox.isChecked()) {
									isChangeTextOnlyLoanTerm = true;
									isInputByUserLoanTerm = false;
									int loanTermT = (int) Math
											.ceil(Double
													.parseDouble(mSimpleLoan
															.getLoanTermMonths()) / 12.0);
									// Double.toString gives a value such as "3.0" here; the "int"
									// format shows it as 3.
									mLoanTermField
											.setText(addFormat(
													Double.toString(loanTermT),
													"int"));
								} else {
									lt = Double.parseDouble(removeFormat(mLoanTermField
											.getText().toString())) * 12.0;
									mSimpleLoan.setLoanTermMonths(Double
											.toString(lt));

									getCheckedOptionResult();
								}
							} else {
								if (isResultShown && mLoanTermCheckBox.isChecked()) {
									isChangeTextOnlyLoanTerm = true;
									isInputByUserLoanTerm = false;
									mLoanTermField
											.setText(addFormat(
													mSimpleLoan.getLoanTermMonths(),
													"int"));
								} else {
									mSimpleLoan.setLoanTermMonths(removeFormat(mLoanTermField
											.getText().toString()));

									getCheckedOptionResult();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							mSimpleLoan.setLoanTermMonths("0");
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		pmtArrList = Arrays.asList(getResources().getStringArray(
				R.array.pref_pmt_type_entries));

		ArrayAdapter<CharSequence> adapterPmt = ArrayAdapter
				.createFromResource(getActivity().getBaseContext(),
						R.array.pref_pmt_type_entries,
						R.layout.spinner_layout);
		adapterPmt.setDropDownViewResource(R.layout.spinner_dropdown_layout);

		spinnerPmtTypes.setAdapter(adapterPmt);
		spinnerPmtTypes.setSelection(pmtArrList.indexOf(settingPmtType));
		spinnerPmtTypes
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View itemView,
							int position, long id) {

						int itemPosition = parent.getSelectedItemPosition();
						pmtType = getResources().getStringArray(
								R.array.pref_pmt_type_entries)[itemPosition];

						double pmt;

						try {
							// Works like the term spinner. A computed payment is only redisplayed,
							// times 12 for yearly. An entered payment is reread in the new unit,
							// so 1200 read as yearly stores 100.0 per month and recomputes.
							if (pmtType.equals(yearly)) {
								if (isResultShown && mPaymentCheckBox.isChecked()) {
									isChangeTextOnlyPmt = true;
									isInputByUserPmt = false;
									double p = Double
											.parseDouble(mSimpleLoan
													.getMonthlyPayment()) * 12.0;
									mPaymentField.setText(addFormat(
											Double.toString(p),
											"double"));
								} else {
									pmt = Double.parseDouble(removeFormat(mPaymentField
											.getText().toString())) / 12.0;
									mSimpleLoan.setMonthlyPayment(Double
											.toString(pmt));

									getCheckedOptionResult();
								}
							} else {
								if (isResultShown && mPaymentCheckBox.isChecked()) {
									isChangeTextOnlyPmt = true;
									isInputByUserPmt = false;
									mPaymentField.setText(addFormat(
											mSimpleLoan.getMonthlyPayment(),
											"double"));
								} else {
									mSimpleLoan.setMonthlyPayment(removeFormat(mPaymentField
											.getText().toString()));

									getCheckedOptionResult();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							mSimpleLoan.setMonthlyPayment("0");
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		return view;
	}

	private void initViews(View view) {

		// Looks up every view once; toggleSelected later picks the label, field and row containers
		// by row id.
		bannerAdView = (SandwichNativeAdsView) view.findViewById(R.id.adUnit);

		mLoanAmtRL = view.findViewById(R.id.rl_loan_amount);
		mIntRateRL = view.findViewById(R.id.rl_interest_rate);
		mLoanTermRL = view.findViewById(R.id.rl_loan_term);
		mPaymentRL = view.findViewById(R.id.rl_monthly_payment);

		mLoanAmtLL = (LinearLayout) view.findViewById(R.id.row_loan_amount);
		mIntRateLL = (LinearLayout) view.findViewById(R.id.row_interest_rate);
		mLoanTermLL = (LinearLayout) view.findViewById(R.id.row_loan_term);
		mPaymentLL = (LinearLayout) view.findViewById(R.id.row_payment);
		mRootLayout = (LinearLayout) view.findViewById(R.id.root_layout);

		mLoanAmtLabel = (TextView) view.findViewById(R.id.loan_amount_textview);
		mIntRateLabel = (TextView) view
				.findViewById(R.id.interest_rate_textview);
		mLoanTermLabel = (TextView) view.findViewById(R.id.loan_term_textview);
		mPaymentLabel = (TextView) view.findViewById(R.id.payment_textview);

		mLoanAmtField = (EditText) view.findViewById(R.id.loan_amount);
		mIntRateField = (EditText) view.findViewById(R.id.interest_rate);
		mLoanTermField = (EditText) view.findViewById(R.id.loan_term);
		mPaymentField = (EditText) view.findViewById(R.id.monthly_payment);

		mResultContainer = (LinearLayout) view
				.findViewById(R.id.result_container);

		mInstrContainer = (LinearLayout) view
				.findViewById(R.id.ll_instructions_container);

		mLoanAmtCheckBox = (CheckBox) view
				.findViewById(R.id.checkbox_loan_amount);
		mIntRateCheckBox = (CheckBox) view
				.findViewById(R.id.checkbox_interest_rate);
		mLoanTermCheckBox = (CheckBox) view
				.findViewById(R.id.checkbox_loan_term);
		mPaymentCheckBox = (CheckBox) view
				.findViewById(R.id.checkbox_monthly_payment);

		spinnerLoanTermTypes = (Spinner) view
				.findViewById(R.id.loan_term_types_spinner);
		spinnerPmtTypes = (Spinner) view.findViewById(R.id.payment_types_spinner);

		mButtonViewChart = (Button) view.findViewById(R.id.btn_go_to_chart);
		mButtonViewTable = (Button) view.findViewById(R.id.btn_go_to_table);

		mTextViewTotInt = (TextView) view
				.findViewById(R.id.total_interest_result_textview);
		mTextViewTotRepmt = (TextView) view
				.findViewById(R.id.total_repayment_result_textview);
		mInstructions = (TextView) view.findViewById(R.id.tv_instructions);
		mScrollView = (ScrollView) view.findViewById(R.id.sv_root);

		// From Honeycomb on, the instruction and result panels swap with a card-flip pair. Earlier
		// versions hide the result panel here, and toggleResults swaps visibility instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			AnimatorSet setRightOut = (AnimatorSet) AnimatorInflater
					.loadAnimator(getActivity(), R.animator.card_flip_left_in);
			AnimatorSet setLeftOut = (AnimatorSet) AnimatorInflater
					.loadAnimator(getActivity(), R.animator.card_flip_right_out);
			AnimatorSet setRightIn = (AnimatorSet) AnimatorInflater
					.loadAnimator(getActivity(), R.animator.card_flip_left_out);
			AnimatorSet setLeftIn = (AnimatorSet) AnimatorInflater
					.loadAnimator(getActivity(), R.animator.card_flip_right_in);

			setRightOut.setTarget(mInstructions);
			setLeftOut.setTarget(mResultContainer);
			// showFrontAnim brings the instructions forward and turns the results away.
			showFrontAnim = new AnimatorSet();
			showFrontAnim.playTogether(setRightOut, setLeftOut);

			setRightIn.setTarget(mInstructions);
			setLeftIn.setTarget(mResultContainer);
			showBackAnim = new AnimatorSet();
			showBackAnim.playTogether(setRightIn, setLeftIn);

		} else {
			mResultContainer.setVisibility(View.GONE);

		}

		mButtonViewTable.setOnClickListener(this);
		mButtonViewChart.setOnClickListener(this);

	}

	/**
	 * Reads every message template and unit label. It also starts both current units at their
	 * defaults, so the filters, watchers and spinners have a value to compare before any
	 * selection.
	 */
	private void initStrings() {
		prefLoanTermTypeDef = getResources().getString(
				R.string.pref_loan_term_type_default);
		prefPmtTypeDef = getResources().getString(
				R.string.pref_pmt_type_default);

		yearly = getResources().getString(R.string.yearly);

		sMaxIntRate = getResources().getString(R.string.maximum_interest_rate);
		sMinIntRate = getResources().getString(R.string.minimum_interest_rate);
		decLoanTermIncPmtAmt = getResources().getString(
				R.string.decrease_loan_term_and_increase_payment_amount);
		incLoanTermAndPmtAmt = getResources().getString(
				R.string.increase_loan_term_and_payment_amount);
		sMinLoanAmt = getResources().getString(R.string.minimum_loan_amount);
		sMinLoanTermMths = getResources().getString(
				R.string.minimum_loan_term_months);
		sMinLoanTermYrs = getResources()
				.getString(R.string.minimum_loan_term_years);
		mthlyPmtMoreThan = getResources().getString(
				R.string.monthly_payment_should_be_more_than);
		yearlyPmtMoreThan = getResources().getString(
				R.string.yearly_payment_should_be_more_than);
		tryOne = getResources().getString(R.string.try_one_of_the_following);

		loanTermType = prefLoanTermTypeDef;
		pmtType = prefPmtTypeDef;
	}

	private void initSensor() {
		SensorManager sensorManager = (SensorManager) getActivity()
				.getSystemService(Activity.SENSOR_SERVICE);

		// Shaking the device clears all four fields and replaces the model with an empty
		// SimpleLoan.
		// Started for each view and stopped in onDestroyView.
		sd = new ShakeDetector(new ShakeDetector.Listener() {

			public void hearShake() {
				resetCalc();
			}
		});

		sd.start(sensorManager);
	}

	private void getSettingPrefs() {

		// Rebuilds the settings from scratch on each call. localeCase starts from the device
		// locale and both units start from their defaults, then any stored preference overrides
		// them.
		Map<String, ?> allPrefs = sharedPref.getAll();

		Locale currentLocale = getResources().getConfiguration().locale;
		localeCase = currentLocale.toString();

		// Without a stored separator choice, the symbols follow the device locale; a German
		// locale, for example, gives "." grouping and a "," decimal.
		if (!allPrefs.containsKey(Constants.KEY_PREF_SEP)) {
			DecimalFormat nf;
			nf = (DecimalFormat) NumberFormat.getInstance(currentLocale);
			DecimalFormatSymbols dfs = nf.getDecimalFormatSymbols();
			settingThousandsType = String.valueOf(dfs.getGroupingSeparator());
			settingDecimalType = String.valueOf(dfs.getDecimalSeparator());
		}

		settingLoanTermType = prefLoanTermTypeDef;
		settingPmtType = prefPmtTypeDef;

		for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {

			if (entry.getKey().equals(Constants.KEY_PREF_SEP)) {
				String sep = sharedPref.getString(entry.getKey(), "");

				try {
					// Each separator choice fixes the shown symbols and the locale removeFormat
					// parses with. The second choice, for example, shows 1234.5 with two places as
					// 1.234,50 and reads text as es_ES.
					switch (sep) {
					case Constants.SEPARATOR_ONE:
						settingThousandsType = ",";
						settingDecimalType = ".";
						localeCase = "en_US";
						break;

					case Constants.SEPARATOR_TWO:
						settingThousandsType = ".";
						settingDecimalType = ",";
						localeCase = "es_ES";
						break;

					case Constants.SEPARATOR_THREE:
						settingThousandsType = " ";
						settingDecimalType = ",";
						localeCase = "fr_FR";
						break;

					case Constants.SEPARATOR_FOUR:
						settingThousandsType = "'";
						settingDecimalType = ".";
						localeCase = "de_CH";
						break;
					}
				} catch (Exception e) {
					settingThousandsType = ",";
					settingDecimalType = ".";
				}

			} else if (entry.getKey().equals(Constants.KEY_PREF_LOAN_TERM_TYPE)) {
				// The int preference indexes the values array, so 0 picks its first entry.
				settingLoanTermType = getResources().getStringArray(
						R.array.pref_loan_term_type_values)[sharedPref.getInt(
						entry.getKey(), 0)];
			} else if (entry.getKey().equals(Constants.KEY_PREF_PMT_TYPE)) {
				settingPmtType = getResources().getStringArray(
						R.array.pref_pmt_type_values)[sharedPref.getInt(
						entry.getKey(), 0)];
			} else if (entry.getKey().equals(Constants.KEY_PREF_DECIMAL_PLACES)) {
				// Kept as a string; addFormat parses it into the fraction-digit count for "double"
				// output.
				settingDecimalPlaces = sharedPref.getString(entry.getKey(), "");
			} else if (entry.getKey().equals(Constants.KEY_PREF_UPDATE)) {
				updateSettings = sharedPref.getBoolean(entry.getKey(), true);
			}
		}
	}

	/**
	 * Turns a number string into display text. The input is parsed, then formatted with the chosen
	 * grouping and decimal symbols and, for "double", exactly settingDecimalPlaces fraction
	 * digits. If parsing fails, the input is returned unchanged.
	 */
	private String addFormat(String input, String type) {

		String oldCaseArray[] = oldLocaleCase.split("_");

		Locale oldLocale = (oldCaseArray.length == 2) ? new Locale(
				oldCaseArray[0], oldCaseArray[1]) : new Locale(oldLocaleCase);

		NumberFormat nf = null;
		// During updateText the fields hold text formatted under the previous settings, so it is
		// parsed with oldLocaleCase. Otherwise the input is a model string, parsed with Locale.US,
		// or with the Indian locale when localeCase contains _IN.
		if (isUpdateFormat) {
			nf = NumberFormat.getInstance(oldLocale);
			// remove old
		} else {
			if (localeCase.contains("_IN")) {
				String array[] = localeCase.split("_");
				Locale indianLocale = new Locale(array[0], array[1]);

				nf = NumberFormat.getInstance(indianLocale);
			} else {
				nf = NumberFormat.getInstance(settingLocale);
			}
			// add new
		}
		Number parsedNum = null;
		try {
			parsedNum = nf.parse(TableManager.toLocaleGrouping(input, nf));
		} catch (Exception e) {
			e.printStackTrace();
			return input;
		}

		DecimalFormat nf1;

		if (localeCase.contains("_IN")) {
			String array[] = localeCase.split("_");
			Locale indianLocale = new Locale(array[0], array[1]);

			nf1 = (DecimalFormat) NumberFormat.getInstance(indianLocale);
		} else {
			nf1 = (DecimalFormat) NumberFormat.getInstance(settingLocale);
		}

		// The grouping and decimal symbols are replaced whatever the base locale is. With "."
		// grouping, a "," decimal and 2 places, 1234.5 formats as 1.234,50.
		DecimalFormatSymbols dfs = nf1.getDecimalFormatSymbols();
		dfs.setGroupingSeparator(settingThousandsType.charAt(0));
		dfs.setDecimalSeparator(settingDecimalType.charAt(0));

		if (type.equals("double")) {
			nf1.setMinimumFractionDigits(Integer.parseInt(settingDecimalPlaces));
			nf1.setMaximumFractionDigits(Integer.parseInt(settingDecimalPlaces));
		}

		nf1.setDecimalFormatSymbols(dfs);
		// intValue drops the fraction before "int" formatting, so 59.7 months shows as 59.
		return (type.equals("double")) ? nf1.format(parsedNum
				.doubleValue()) : nf1.format(parsedNum.intValue());

	}

	/**
	 * Reads display text back into a plain number string using the locale named by localeCase; an
	 * empty field reads as "0". The parsed Number's toString gives Java notation, so 1234.5
	 * becomes "1234.5" and a whole value, returned as a Long, becomes "1234". If parsing fails,
	 * the original text is returned.
	 */
	private String removeFormat(String input) {
		try {
			if (input.equals("")) {
				input = "0";
				return input;
			} else {
				// Only a two-part value such as es_ES is split into language and country; anything
				// else is used whole as the language.
				String array[] = localeCase.split("_");
				Locale locale = (array.length == 2) ? new Locale(array[0],
						array[1]) : new Locale(localeCase);

				NumberFormat nf = NumberFormat.getInstance(locale);

				Number parsedValue = nf.parse(TableManager.toLocaleGrouping(input, nf));

				return parsedValue.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return input;
	}

	/**
	 * Recomputes the locked value from the other three. Any model string that cannot be parsed
	 * counts as 0, and a branch runs only when all three of its inputs are non-zero. Each branch
	 * stores the result in the model and clears that field's isInputByUser flag before setText, so
	 * the watcher does not recompute. It then calls displayResult. An impossible combination
	 * instead hides the results and shows a message dialog.
	 */
	private void getCheckedOptionResult() {

		double valLA = 0, valMP = 0, valLT = 0, valIR = 0;

		try {
			valLA = Double.parseDouble(mSimpleLoan.getLoanAmt());
		} catch (Exception e) {
		}

		try {
			valMP = Double.parseDouble(mSimpleLoan.getMonthlyPayment());
		} catch (Exception e) {
		}

		try {
			valLT = Double.parseDouble(mSimpleLoan.getLoanTermMonths());
		} catch (Exception e) {
		}

		try {
			valIR = Double.parseDouble(mSimpleLoan.getIntRate());
		} catch (Exception e) {
		}

		/*
		 * If loan amount is selected, calculate loan amount else if interest
		 * rate is select, calculate interest rate else if loan term is selected
		 * calculate loan term else calculate monthly payment
		 */
		if (mLoanAmtCheckBox.isChecked()) {
			if ((valIR != 0) && (valLT != 0) && (valMP != 0)) {

				mSimpleLoan.setLoanAmt(mCalc.calcLoanAmount(mSimpleLoan));
				isInputByUserLoanAmt = false;
				mLoanAmtField.setText(addFormat(mSimpleLoan.getLoanAmt(),
						"double"));
				displayResult();
			}
		} else if (mIntRateCheckBox.isChecked()) {

			if ((valLA != 0) && (valLT != 0) && (valMP != 0)) {

				try {
					// The computed rate and the maximum are both rounded to two decimals before
					// they are compared: 12.345 becomes round(1234.5) = 1235, which is 12.35. A
					// rate equal to the rounded maximum hides the results and shows the
					// maximum-rate message.
					double maxIntRate = Double.parseDouble(mCalc
							.calcMaxIntRate(mSimpleLoan));
					String s = mCalc.calcIntRate(mSimpleLoan);

					long curIntRate = Math.round(Double.parseDouble(s) * 100);
					double intRate = (double) curIntRate / 100;

					long maxI = Math.round(maxIntRate * 100);
					double roundedMaxIntRate = (double) maxI / 100;

					if (intRate == roundedMaxIntRate) {
						toggleResults(false);
						MinValueFragment.newInstance(
								String.format(
										sMaxIntRate,
										addFormat(Double.toString(maxIntRate),
												"double"))
										+ decLoanTermIncPmtAmt).show(fm,
								DIALOG_MIN_VALUE);
						return;
					}

					// A rate of zero or less is rejected the same way, with the minimum-rate
					// message.
					if (Double.parseDouble(s) > 0) {
						mSimpleLoan.setIntRate(s);
						isInputByUserIntRate = false;
						mIntRateField.setText(addFormat(s, "double"));
						displayResult();
					} else {
						toggleResults(false);
						MinValueFragment.newInstance(
								String.format(sMinIntRate, Double.toString(0.0))
										+ incLoanTermAndPmtAmt).show(fm,
								DIALOG_MIN_VALUE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (mLoanTermCheckBox.isChecked()) {

			if ((valIR != 0) && (valLA != 0) && (valMP != 0)) {
				try {
					// The term is only computed when the payment is above the minimum from
					// calcMinMonthlyPayment. Otherwise the dialog shows that minimum, times 12
					// when the payment unit is not the default.
					double minmonPay = Double.parseDouble(mCalc
							.calcMinMonthlyPayment(mSimpleLoan));
					double monPay = Double
							.parseDouble(mSimpleLoan.getMonthlyPayment());

					if (monPay <= minmonPay) {
						toggleResults(false);
						if (pmtType.equals(prefPmtTypeDef)) {
							MinValueFragment.newInstance(
									String.format(mthlyPmtMoreThan,
											Double.toString(minmonPay))).show(
									fm, DIALOG_MIN_VALUE);
						} else {
							MinValueFragment.newInstance(
									String.format(yearlyPmtMoreThan,
											Double.toString(minmonPay * 12))).show(
									fm, DIALOG_MIN_VALUE);
						}

					} else {
						mSimpleLoan.setLoanTermMonths(mCalc
								.calcLoanTerm(mSimpleLoan));
						isInputByUserLoanTerm = false;
						// This flag stops the watcher from overwriting the exact months just
						// stored with the rounded display value; without it, 30.4 months shown as
						// 3 years would be stored back as 36.
						isChangeTextOnlyLoanTerm = true;

						// In months the "int" format cuts the value to a whole number. In years it
						// is rounded up, so 25 months shows as 3.
						if (loanTermType.equals(getResources().getString(R.string.months))) {
							mLoanTermField.setText(addFormat(
									mSimpleLoan.getLoanTermMonths(),
									"int"));
						} else {
							int loanTermT = (int) Math.ceil(Double
									.parseDouble(mSimpleLoan
											.getLoanTermMonths()) / 12.0);
							mLoanTermField.setText(addFormat(
									Integer.toString(loanTermT),
									"int"));
						}

						displayResult();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (mPaymentCheckBox.isChecked()) {

			// The payment is computed and compared with the minimum. A payment at or below it
			// hides the results and lists three remedies, with the minimum shown per year when the
			// unit is not the default.
			if ((valIR != 0) && (valLT != 0) && (valLA != 0)) {

				// Determine if a monthly payment is legitimate
				double minMonPay = Double.parseDouble(mCalc
						.calcMinMonthlyPayment(mSimpleLoan));
				double monPay = Double.parseDouble(mCalc
						.calcMonthlyPayment(mSimpleLoan));

				if (monPay <= minMonPay) {
					toggleResults(false);
					if (pmtType.equals(prefPmtTypeDef)) {
						MinValueFragment.newInstance(
								String.format(mthlyPmtMoreThan,
										Double.toString(minMonPay))
										+ tryOne
										+ "1) "
										+ getResources().getString(
												R.string.increase_loan_amount)
										+ "\n2) "
										+ getResources().getString(
												R.string.increase_interest_rate)
										+ "\n3) "
										+ getResources().getString(
												R.string.decrease_loan_term))
								.show(fm, DIALOG_MIN_VALUE);
					} else {
						MinValueFragment.newInstance(
								String.format(yearlyPmtMoreThan,
										Double.toString(minMonPay * 12))
										+ tryOne
										+ "1) "
										+ getResources().getString(
												R.string.increase_loan_amount)
										+ "\n2) "
										+ getResources().getString(
												R.string.increase_interest_rate)
										+ "\n3) "
										+ getResources().getString(
												R.string.decrease_loan_term))
								.show(fm, DIALOG_MIN_VALUE);
					}
				} else {

					mSimpleLoan.setMonthlyPayment(mCalc
							.calcMonthlyPayment(mSimpleLoan));
					isInputByUserPmt = false;
					// The model keeps the exact monthly payment; the rounded display is not parsed
					// back.
					isChangeTextOnlyPmt = true;

					if (pmtType.equals(prefPmtTypeDef))
						mPaymentField.setText(addFormat(
								mSimpleLoan.getMonthlyPayment(),
								"double"));
					else {
						// A non-default unit shows the stored monthly payment times 12.
						double yearlyPayment = Double.parseDouble(mSimpleLoan
								.getMonthlyPayment()) * 12.0;
						mPaymentField.setText(addFormat(
								Double.toString(yearlyPayment),
								"double"));
					}
					displayResult();
				}
			}
		}
	}

	/**
	 * Leaves only the given box checked. Unchecking a box that was checked runs onCheckedChanged
	 * for it, which restyles its row as unlocked.
	 */
	private void uncheckAllOtherCheckBoxes(CheckBox cb) {
		mLoanAmtCheckBox.setChecked(false);
		mIntRateCheckBox.setChecked(false);
		mLoanTermCheckBox.setChecked(false);
		mPaymentCheckBox.setChecked(false);
		cb.setChecked(true);
	}

	/**
	 * Checking a box makes its field the computed one, restyles its row and recomputes at once;
	 * unchecking a box only restyles its row.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {

			uncheckAllOtherCheckBoxes((CheckBox) buttonView);

			if (buttonView == mLoanAmtCheckBox) {
				toggleSelected(ROW_LOAN_AMOUNT, true);
			} else if (buttonView == mIntRateCheckBox) {
				toggleSelected(ROW_INT_RATE, true);
			} else if (buttonView == mLoanTermCheckBox) {
				toggleSelected(ROW_LOAN_TERM, true);
			} else if (buttonView == mPaymentCheckBox) {
				toggleSelected(ROW_PAYMENT, true);
			}
			getCheckedOptionResult();
		} else {
			if (buttonView == mLoanAmtCheckBox) {
				toggleSelected(ROW_LOAN_AMOUNT, false);
			} else if (buttonView == mIntRateCheckBox) {
				toggleSelected(ROW_INT_RATE, false);
			} else if (buttonView == mLoanTermCheckBox) {
				toggleSelected(ROW_LOAN_TERM, false);
			} else if (buttonView == mPaymentCheckBox) {
				toggleSelected(ROW_PAYMENT, false);
			}
		}
	}

	/**
	 * Receives the calculator value for the field last touched. Setting that field's flag true
	 * makes the following setText run the watcher's recomputation. The loan term is cut to a whole
	 * number, so 7.8 becomes 7; the other fields are formatted with the configured decimal places.
	 */
	@Override
	public void OnResult(String value) {
		if (selectedEditTextField != null) {

			if (mLoanAmtField.equals(selectedEditTextField)) {
				isInputByUserLoanAmt = true;
			} else if (mIntRateField.equals(selectedEditTextField)) {
				isInputByUserIntRate = true;
			} else if (mLoanTermField.equals(selectedEditTextField)) {
				isInputByUserLoanTerm = true;
			} else if (mPaymentField.equals(selectedEditTextField)) {
				isInputByUserPmt = true;
			}

			if (selectedEditTextField.equals(mLoanTermField)) {
				double d = Double.parseDouble(value);
				int yrs = (int) d;
				value = Integer.toString(yrs);
				selectedEditTextField.setText(addFormat(value,
						"int"));

			} else {
				selectedEditTextField.setText(addFormat(value, "double"));
			}
		}
	}

	/**
	 * An empty field opens the calculator at 0, and the value is also kept in calcAmt for the
	 * saved state. onAttach searches for the tag "this".
	 */
	public void showCalculator(String field) {
		if (field.length() == 0)
			field = "0";
		calcAmt = field;
		CalculatorDialogFragment.newInstance(field).show(fm, "this");
	}

	/**
	 * Acts only on ACTION_UP but returns true for every event, so the EditText's own touch
	 * handling does not run. A touch on the locked field is recorded but opens no calculator.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			selectedEditTextField = (EditText) v;

			if (!isLocked())
				showCalculator(removeFormat(((EditText) v).getText().toString()));

		}
		return true;
	}

	/**
	 * True when the touched field is the one being computed; any other view id counts as unlocked.
	 * onTouch sets selectedEditTextField just before calling this.
	 */
	private boolean isLocked() {

		switch (selectedEditTextField.getId()) {
		case R.id.loan_amount:
			if (mLoanAmtCheckBox.isChecked()) {
				return true;
			}
			break;
		case R.id.interest_rate:
			if (mIntRateCheckBox.isChecked()) {
				return true;
			}
			break;
		case R.id.loan_term:
			if (mLoanTermCheckBox.isChecked()) {
				return true;
			}
			break;
		case R.id.monthly_payment:
			if (mPaymentCheckBox.isChecked()) {
				return true;
			}
			break;
		}

		return false;
	}

	/**
	 * Both screens get the loan with totals filled in by getResultLoan. Only the table is started
	 * for a result, which onActivityResult uses to replace the model.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;

		switch (v.getId()) {
		case R.id.btn_go_to_table:
			intent = new Intent(getActivity(), TableActivity.class);
			intent.putExtra(Constants.EXTRA_SIMPLE_LOAN,
					getResultLoan());
			startActivityForResult(intent, START_DATE_RESULT);

			break;
		case R.id.btn_go_to_chart:
			intent = new Intent(getActivity(), PieActivity.class);
			intent.putExtra(Constants.EXTRA_SIMPLE_LOAN,
					getResultLoan());
			startActivity(intent);

			break;
		}
	}

	/**
	 * Moves both spinners to the units stored in settings; when a position changes, their
	 * listeners convert or redisplay the values as they would for a user choice.
	 */
	private void updateSpinners() {
		spinnerLoanTermTypes
				.setSelection(loanTermArrList.indexOf(settingLoanTermType));
		spinnerPmtTypes.setSelection(pmtArrList.indexOf(settingPmtType));
	}

	/**
	 * Reformats every non-empty field and the totals under new settings, with addFormat parsing in
	 * the previous locale. Each field's flag is cleared only when that field will be rewritten, so
	 * the watcher stores the reread value without recomputing. An empty field's next edit still
	 * counts as user input.
	 */
	private void updateText() {
		isUpdateFormat = true;

		if (!mLoanAmtField.getText().toString().equals("")) {
			isInputByUserLoanAmt = false;
			mLoanAmtField.setText(addFormat(mLoanAmtField.getText().toString(),
					"double"));

		}

		if (!mIntRateField.getText().toString().equals("")) {
			isInputByUserIntRate = false;
			mIntRateField.setText(addFormat(mIntRateField.getText().toString(),
					"double"));
		}

		if (!mLoanTermField.getText().toString().equals("")) {
			isInputByUserLoanTerm = false;
			mLoanTermField.setText(addFormat(mLoanTermField.getText()
					.toString(), "int"));
		}

		if (!mPaymentField.getText().toString().equals("")) {
			isInputByUserPmt = false;
			mPaymentField.setText(addFormat(mPaymentField.getText().toString(), "double"));
		}

		// Totals only exist after a first result; an empty total text is left alone.
		if (mTextViewTotInt != null && !mTextViewTotInt.getText().toString().equals("")) {
			mTextViewTotInt.setText(addFormat(mTextViewTotInt.getText().toString(),
					"double"));
			mTextViewTotRepmt.setText(addFormat(mTextViewTotRepmt.getText()
					.toString(), "double"));
		}

		isUpdateFormat = false;
	}

	/**
	 * Hides the results first, then clears each field. Each field's watcher stores "0" in the
	 * current model before the model is replaced by a fresh SimpleLoan.
	 */
	private void resetCalc() {
		toggleResults(false);
		mLoanAmtField.setText("");
		mIntRateField.setText("");
		mLoanTermField.setText("");
		mPaymentField.setText("");

		mSimpleLoan = new SimpleLoan();
	}

	/**
	 * Totals are computed from the current model, so callers store the computed value in it first.
	 */
	private void displayResult() {

		String totInt = addFormat(mCalc.calcTotalInt(mSimpleLoan), "double");
		String totRepmt = addFormat(mCalc.calcTotalRepmt(mSimpleLoan), "double");

		mTextViewTotInt.setText(totInt);
		mTextViewTotRepmt.setText(totRepmt);
		toggleResults(true);
	}

	/**
	 * Writes the formatted totals into the model and returns the fragment's own model object, not
	 * a new one.
	 */
	public SimpleLoan getResultLoan() {
		mSimpleLoan.setTotInt(addFormat(mCalc.calcTotalInt(mSimpleLoan), "double"));
		mSimpleLoan.setTotRepmt(addFormat(mCalc.calcTotalRepmt(mSimpleLoan), "double"));
		return mSimpleLoan;
	}

	/**
	 * Switches only when the requested state differs from isResultShown, so repeated calls do not
	 * replay the flip. On Honeycomb and later, the table and chart buttons are enabled only while
	 * results show.
	 */
	private void toggleResults(boolean show) {

		if (show && !isResultShown) {

			isResultShown = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mButtonViewTable.setEnabled(true);
				mButtonViewChart.setEnabled(true);
				showBackAnim.start();
			} else {
				mResultContainer.setVisibility(View.VISIBLE);
				mInstrContainer.setVisibility(View.GONE);
			}

		} else if (!show && isResultShown) {

			isResultShown = false;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mButtonViewTable.setEnabled(false);
				mButtonViewChart.setEnabled(false);
				showFrontAnim.start();
			} else {
				mInstrContainer.setVisibility(View.VISIBLE);
				mResultContainer.setVisibility(View.GONE);

			}
		}

	}

	/**
	 * Styles one row as locked (bold text, orange header, locked background, instruction text) or
	 * as unlocked. Choosing or clearing the loan amount or interest rate row also sets the term
	 * and payment flags back to true. The next change in those fields then counts as user input
	 * even if an earlier computed write left a flag false.
	 */
	private void toggleSelected(int row, boolean isChecked) {

		TextView labelView;
		EditText fieldView;
		View rlView;
		LinearLayout llView;
		String text = "";

		switch (row) {
		case ROW_LOAN_AMOUNT:
			labelView = mLoanAmtLabel;
			fieldView = mLoanAmtField;
			rlView = mLoanAmtRL;
			llView = mLoanAmtLL;

			isInputByUserLoanTerm = true;
			isInputByUserPmt = true;

			if (isChecked)
				text = getResources().getString(R.string.loan_amount);

			break;
		case ROW_INT_RATE:
			labelView = mIntRateLabel;
			fieldView = mIntRateField;
			rlView = mIntRateRL;
			llView = mIntRateLL;
			isInputByUserLoanTerm = true;
			isInputByUserPmt = true;
			text = getResources().getString(R.string.interest_rate);
			break;
		case ROW_LOAN_TERM:
			labelView = mLoanTermLabel;
			fieldView = mLoanTermField;
			rlView = mLoanTermRL;
			llView = mLoanTermLL;
			text = getResources().getString(R.string.loan_term);
			break;
		default:
		case ROW_PAYMENT:
			labelView = mPaymentLabel;
			fieldView = mPaymentField;
			rlView = mPaymentRL;
			llView = mPaymentLL;
			text = getResources().getString(R.string.payment);
			break;
		}

		if (isChecked) {
			// Make view bold
			labelView.setTypeface(labelView.getTypeface(), Typeface.BOLD);
			fieldView.setTypeface(fieldView.getTypeface(), Typeface.BOLD);

			rlView.setBackgroundColor(getResources().getColor(R.color.app_orange));
			llView.setBackgroundResource(R.drawable.background_input_locked);

			showSnackBar(text);
		} else {
			// Typeface.create with NORMAL drops the bold style that locking applied.
			labelView.setTypeface(Typeface.create(labelView.getTypeface(),
					Typeface.NORMAL), Typeface.NORMAL);
			fieldView.setTypeface(Typeface.create(fieldView.getTypeface(),
					Typeface.NORMAL), Typeface.NORMAL);

			rlView.setBackgroundColor(getResources().getColor(R.color.app_dark_gray));
			llView.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Fills the instruction template with the field name in both of its placeholders and shows it
	 * in the instruction panel, the side visible while results are hidden.
	 */
	private void showSnackBar(String toggleItem) {
		String s = getResources().getString(R.string.on_checked_changed_text);
		s = String.format(s, toggleItem, toggleItem);

		mInstructions.setText(s);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the table screen replaces the model.
		if (requestCode == START_DATE_RESULT) {
			if (resultCode == Activity.RESULT_OK) {

				mSimpleLoan = data
						.getParcelableExtra(Constants.EXTRA_SIMPLE_LOAN);
			}
		}
	}

	/**
	 * Handles the three actions registered in onResume. Both settings actions copy localeCase into
	 * oldLocaleCase before getSettingPrefs replaces it, which lets updateText parse text formatted
	 * under the old settings. Only the spinner action also realigns the spinners.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			switch (intent.getAction()) {
			case Constants.INTENT_SETTINGS_SPINNERS_CHANGE:
				oldLocaleCase = localeCase;
				getSettingPrefs();
				if (updateSettings) {
					updateSpinners();
					updateText();
				}

				break;

			case Constants.INTENT_SETTINGS_FORMAT_CHANGE:
				oldLocaleCase = localeCase;
				getSettingPrefs();
				if (updateSettings) {
					updateText();
				}
				break;

			case Constants.INTENT_UPDATE_SIMPLE_LOAN:
				mSimpleLoan = intent
						.getParcelableExtra(Constants.EXTRA_SIMPLE_LOAN);
				break;

			}
		}
	}

}
