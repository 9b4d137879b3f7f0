package com.fourmob.datetimepicker.date;

/**
 * Holds the listener type through which picker views hear that the selected date changed.
 */
public class DatePickerDialog {

	public interface OnDateChangedListener {
		/**
		 * Called after the selection changes; the new date is read from getSelectedDay().
		 */
		void onDateChanged();
	}
}
