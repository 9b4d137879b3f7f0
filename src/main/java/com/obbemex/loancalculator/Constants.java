/*
 * Holds the app-wide constant keys and limits shared by other classes: SharedPreferences keys,
 * display labels for separator choices, Intent extra and action names, input bounds for loan term,
 * amount and interest rate, navigation item indices and dialog request codes. Nothing here is
 * computed at run time; every value is a compile-time constant, so callers comparing against these
 * names depend on them staying unique within their group.
 */
package com.obbemex.loancalculator;

public class Constants {

	public static final String PACKAGE_NAME_PRO = "";
	public static final boolean IS_PRO_AVAILABLE = false;
	/**
	 * Keys under which settings and the last entered loan values are stored in SharedPreferences;
	 * other classes must use these same strings to read back what was written.
	 */
	public static final String KEY_PREF_LOAN_TERM_TYPE = "pref_loan_term_type";
	public static final String KEY_PREF_PMT_TYPE = "pref_pmt_type";
	public static final String KEY_PREF_DECIMAL_PLACES = "pref_decimal_places";
	public static final String KEY_PREF_SEP = "pref_sep";
	public static final String KEY_PREF_LAST_LOAN_AMT = "pref_last_loan_amt";
	public static final String KEY_PREF_LAST_PMT = "pref_last_pmt";
	public static final String KEY_PREF_LAST_INT_RATE = "pref_last_int_rate";
	public static final String KEY_PREF_LAST_LOAN_TERM = "pref_last_loan_term";
	public static final String KEY_PREF_IS_FIRST_LAUNCH = "pref_is_first_launch";
	public static final String KEY_PREF_IS_RESET_CALC = "pref_is_reset_calc";
	public static final String KEY_PREF_PRIVACY_POLICY = "pref_privacy_policy";
	public static final String KEY_PREF_UPDATE = "pref_update";
	public static final String KEY_PREF_LOCK = "pref_lock";
	/**
	 * Four user-facing labels, each pairing a thousands separator with a decimal separator; the
	 * newline splits each label into two lines when shown.
	 */
	public static final String SEPARATOR_ONE = "Thousand: Comma(,)\nDecimal: Dot (.)";
	public static final String SEPARATOR_TWO = "Thousand: Dot(.)\nDecimal: Comma(,)";
	public static final String SEPARATOR_THREE= "Thousand: Space( )\nDecimal: Comma(,)";
	public static final String SEPARATOR_FOUR= "Thousand: Apostrophe(')\nDecimal: Dot(.)";

	/**
	 * Intent extra keys carry the package name as a prefix so they cannot clash with extras from
	 * other apps or libraries.
	 */
	public static final String EXTRA_BOOL = "com.obbemex.loancalculator.extra_bool";
	public static final String EXTRA_STRING = "com.obbemex.loancalculator.extra_string";
	public static final String EXTRA_INT = "com.obbemex.loancalculator.extra_int";
	public static final String EXTRA_SIMPLE_LOAN = "com.obbemex.loancalculator.extra_simple_loan";
	
	/**
	 * Action names used to tell other components that settings, the displayed loan or the saved
	 * list changed, or that a search should start.
	 */
	public static final String INTENT_SETTINGS_SPINNERS_CHANGE = "intent_settings_spinners_change";
	public static final String INTENT_SETTINGS_FORMAT_CHANGE = "intent_settings_format_change";
  public static final String INTENT_SHOW_CALC = "intent_show_calc";
	public static final String INTENT_UPDATE_SIMPLE_LOAN = "intent_update_simple_loan";
	
	public static final String INTENT_UPDATE_SAVED_CALC_LIST= "intent_update_saved_calc_list";
	public static final String INTENT_START_SEARCH= "intent_start_search";
  public static final String PRIVACY_POLICY_URL = "http://www.sample-apps.example/privacy-policy";

  /**
   * The month limit equals the year limit times twelve (500 × 12 = 6000), so a term is allowed in
   * either unit up to the same length.
   */
  public static final int MIN_LOAN_TERM_YEAR = 0;
	public static final int MAX_LOAN_TERM_YEAR = 500;

	public static final int MIN_LOAN_TERM_MONTH= 0;
	public static final int MAX_LOAN_TERM_MONTH = 6000;

	public static final int MIN_LOAN_AMOUNT = 0;

	/**
	 * Interest rate input is accepted between 0 and 10,000,000.
	 */
	public static final int MAX_INT_RATE = 10000000;
	public static final int MIN_INT_RATE = 0;
	
	/**
	 * Index of each navigation drawer item, in display order from 0 to 3.
	 */
	public static final int NAV_ITEM_HOME = 0;
	public static final int NAV_ITEM_ANNUITY_CALC = 1;
	public static final int NAV_ITEM_SAVED_CALC = 2;
	public static final int NAV_ITEM_SETTINGS = 3;

  /**
   * Request codes that identify which dialog fragment a result comes back from; the two differ so
   * results are not confused.
   */
  public static final int SAVE_CALC_DIALOG_FRAGMENT = 998;
  public static final int CALC_DIALOG_FRAGMENT = 999;

}
