/*
 * Shows a dialog for choosing a month and a year and reports the choice through OnDateSetListener.
 * newInstance stores the starting year, month and day in the fragment arguments. onCreateDialog
 * reads those values, or the saved state after recreation, into mSelectedDay, the one selection
 * shared by the year arrows, the MonthPickerView grid and the OK button. Arrow taps change only
 * the year and grid taps reach onMonthSelected; after each change updateDisplay rewrites the
 * header, and a month change also notifies the registered listeners. OK hands the selection to the
 * callback and dismisses; Cancel closes with no callback.
 */
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a month and a year: a header shows the selection, the arrows beside it step the year
 * between getMinYear() and getMaxYear(), and the MonthPickerView grid picks the month. OK hands the
 * chosen year and month to the OnDateSetListener and closes the dialog.
 */
public class MonthYearPickerDialog extends DialogFragment implements DatePickerController {

	private static final String KEY_YEAR = "year";
	private static final String KEY_MONTH = "month";
	private static final String KEY_DAY = "day";
	/**
	 * With these bounds the arrows stay within 1900..2100 inclusive: at 2100, ">" computes 2101,
	 * which fails the range check in yearButton, so nothing changes.
	 */
	private static final int MIN_YEAR = 1900;
	private static final int MAX_YEAR = 2100;

	public interface OnDateSetListener {
		void onDateSet(MonthYearPickerDialog dialog, int year, int month, int day);
	}

	private final List<DatePickerDialog.OnDateChangedListener> mListeners = new ArrayList<>();
	/**
	 * This is set only in newInstance and is not written to the Bundle, so a fragment instance
	 * created any other way has none, and OK then only dismisses.
	 */
	private OnDateSetListener mCallBack;
	/**
	 * The month is zero-based. The object is changed in place and getSelectedDay returns this same
	 * instance, so holders of it see later changes.
	 */
	private CalendarDay mSelectedDay;
	private TextView mHeader;

	public static MonthYearPickerDialog newInstance(OnDateSetListener onDateSetListener, int year,
			int month, int day) {
		MonthYearPickerDialog dialog = new MonthYearPickerDialog();
		Bundle args = new Bundle();
		args.putInt(KEY_YEAR, year);
		args.putInt(KEY_MONTH, month);
		args.putInt(KEY_DAY, day);
		dialog.setArguments(args);
		dialog.mCallBack = onDateSetListener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Saved state wins over the arguments, so a recreated dialog keeps the user's picks
		// instead of going back to the starting date.
		Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
		mSelectedDay = new CalendarDay(state.getInt(KEY_YEAR), state.getInt(KEY_MONTH),
				state.getInt(KEY_DAY));

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout yearRow = new LinearLayout(getActivity());
		yearRow.setGravity(Gravity.CENTER);
		// The "<" button steps the year by -1 and the ">" button by +1.
		yearRow.addView(yearButton("<", -1));
		mHeader = new TextView(getActivity());
		mHeader.setTextSize(22);
		mHeader.setPadding(32, 24, 32, 24);
		yearRow.addView(mHeader);
		yearRow.addView(yearButton(">", 1));
		root.addView(yearRow);

		root.addView(new MonthPickerView(getActivity(), this));
		// This must run after mHeader exists, because updateDisplay writes into it. It fills the
		// header before the dialog is first shown.
		updateDisplay();

		return new AlertDialog.Builder(getActivity())
				.setView(root)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mCallBack != null) {
							mCallBack.onDateSet(MonthYearPickerDialog.this, mSelectedDay.year,
									mSelectedDay.month, mSelectedDay.day);
						}
						dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	private Button yearButton(String label, final int step) {
		Button button = new Button(getActivity());
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new year is only a candidate. A tap that would leave the range does nothing,
				// with no vibration and no header change.
				int year = mSelectedDay.year + step;
				if (year >= getMinYear() && year <= getMaxYear()) {
					tryVibrate();
					mSelectedDay.year = year;
					updateDisplay();
				}
			}
		});
		return button;
	}

	private void updateDisplay() {
		// The zero-based month indexes the locale's short month names directly: month 0 gives the
		// first name, "Jan" in an English locale.
		String month = new DateFormatSymbols().getShortMonths()[mSelectedDay.month];
		mHeader.setText(month + " " + mSelectedDay.year);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The same keys as the arguments are used, so onCreateDialog can read either Bundle the
		// same way.
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_YEAR, mSelectedDay.year);
		outState.putInt(KEY_MONTH, mSelectedDay.month);
		outState.putInt(KEY_DAY, mSelectedDay.day);
	}

	@Override
	public void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener) {
		// Registrations are not de-duplicated and none are removed here; a listener added twice
		// hears each month change twice.
		mListeners.add(listener);
	}

	@Override
	public int getMinYear() {
		return MIN_YEAR;
	}

	@Override
	public int getMaxYear() {
		return MAX_YEAR;
	}

	@Override
	public void tryVibrate() {
		// mHeader is null until onCreateDialog has run, so a call made earlier does nothing.
		if (mHeader != null) {
			mHeader.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
	}

	@Override
	public void onMonthSelected(int month) {
		// The model and header are updated before listeners run, so any listener reading
		// getSelectedDay sees the new month.
		mSelectedDay.month = month;
		updateDisplay();
		for (DatePickerDialog.OnDateChangedListener listener : mListeners) {
			listener.onDateChanged();
		}
	}

	@Override
	public CalendarDay getSelectedDay() {
		return mSelectedDay;
	}
}
