package com.fourmob.datetimepicker.date;

/**
 * What a picker view asks of the dialog that holds it: the year range, the selected date, and
 * where to report a chosen month.
 */
public interface DatePickerController {

	void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

	int getMinYear();

	int getMaxYear();

	void tryVibrate();

	/**
	 * Takes a zero-based month, the same count that CalendarDay.month keeps.
	 */
	void onMonthSelected(int month);

	CalendarDay getSelectedDay();

	/**
	 * A date with a zero-based month, as Calendar counts them.
	 */
	class CalendarDay {
		public int year;
		public int month;
		public int day;

		public CalendarDay(int year, int month, int day) {
			this.year = year;
			this.month = month;
			this.day = day;
		}
	}
}
