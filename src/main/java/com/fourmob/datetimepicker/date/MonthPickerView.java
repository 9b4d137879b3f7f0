/*
 * Shows the default locale's short month names as a centered grid and keeps a circular indicator
 * on the month the controller reports as selected. The view registers itself with the controller,
 * so each date change refreshes the adapter, whose getView compares every cell's month index with
 * the selected day's month. Tapping a cell moves the indicator, reports that month index to the
 * controller and refreshes the grid.
 */
package com.fourmob.datetimepicker.date;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.fourmob.datetimepicker.R;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class MonthPickerView extends GridView
		implements AdapterView.OnItemClickListener, DatePickerDialog.OnDateChangedListener {

	private final DatePickerController mController;
	private String[] months;
	private MonthAdapter mAdapter;

	/**
	 * Cell now drawing the indicator, set both by clicks and by getView when it renders the
	 * selected month, so the next click can clear it.
	 */
	private TextViewWithCircularIndicator mSelectedView;

	public MonthPickerView(Context context, MonthYearPickerDialog controller) {
		super(context);
		mController = controller;
		mController.registerOnDateChangedListener(this);

		ViewGroup.LayoutParams frame = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setLayoutParams(frame);
		Resources res = context.getResources();
		setVerticalFadingEdgeEnabled(true);
		init(context);
		setOnItemClickListener(this);
		setSelector(new StateListDrawable());
		// Must follow init, because onDateChanged calls notifyDataSetChanged on the adapter that
		// init creates.
		onDateChanged();
		setNumColumns(res.getInteger(R.integer.date_year_view_num_columns));
		setGravity(Gravity.CENTER);
	}

	private void init(Context context) {
		ArrayList<String> years = new ArrayList<String>();
		for (int year = mController.getMinYear(); year <= mController.getMaxYear(); year++) {
			years.add(String.format("%d", year));
		}
		// A month's position in this array is the index used for selection, both when drawing and
		// when clicking.
		months = (new DateFormatSymbols()).getShortMonths();
		mAdapter = new MonthAdapter(context, R.layout.month_label_text_view, months);
		setAdapter(mAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mController.tryVibrate();
		TextViewWithCircularIndicator clickedView =(TextViewWithCircularIndicator) view;
		if (clickedView != null) {
			// Clicking the cell that is already selected skips the redraw but still reports the
			// month and refreshes.
			if (clickedView != mSelectedView) {
				if (mSelectedView != null) {
					mSelectedView.drawIndicator(false);
					mSelectedView.requestLayout();
				}
				clickedView.drawIndicator(true);
				clickedView.requestLayout();
				mSelectedView = clickedView;
			}
			mController.onMonthSelected(getMonthFromTextView(clickedView));
			// The refresh makes getView redraw every cell's indicator from the controller's
			// selected day.
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear search of the month names, so a cell showing the third entry returns 2; text that
	 * matches no entry yields 0, the first month.
	 */
	private int getMonthFromTextView(TextView tv) {
		String month = tv.getText().toString();
		for (int i = 0; i < months.length; i++) {
			if (month.equals(months[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Delegates unchanged; no centering is computed.
	 */
	public void postSetSelectionCentered(final int position) {
		postSetSelection(position);
	}

	public void postSetSelection(final int position) {
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				setSelection(position);
				requestLayout();
			}
		};
		// The selection runs later from the view's message queue rather than during this call.
		post(task);
	}

	/**
	 * Returns the top offset of the first visible child, or 0 if there is none.
	 */
	public int getFirstPositionOffset() {
		final View firstChild = getChildAt(0);
		if (firstChild == null) {
			return 0;
		}
		return firstChild.getTop();
	}

	@Override
	public void onDateChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		// Scroll events report a visible range of 0 to 0 instead of the grid's real range.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
			event.setFromIndex(0);
			event.setToIndex(0);
		}
	}

	/**
	 * Adapter for the month labels
	 */
	private class MonthAdapter extends ArrayAdapter<String> {
		public MonthAdapter(Context context, int resource, String[] months) {
			super(context, resource, months);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextViewWithCircularIndicator textViewWithCircularIndicator = (TextViewWithCircularIndicator) view;
			textViewWithCircularIndicator.requestLayout();
			boolean selected = false;
			int selectedMonth = getMonthFromTextView(textViewWithCircularIndicator);
			// The index comes from the cell text rather than the position, matching what
			// onItemClick reports.
			if (mController.getSelectedDay().month == selectedMonth) {
				selected = true;
			}
			textViewWithCircularIndicator.drawIndicator(selected);
			if (selected) {
				mSelectedView = textViewWithCircularIndicator;
			}
			return textViewWithCircularIndicator;
		}
	}
}
