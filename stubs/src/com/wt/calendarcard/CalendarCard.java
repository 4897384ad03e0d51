/*
 * Stand-in for the CalendarCard calendar widget (com.wt.calendarcard.CalendarCard): a small
 * working replacement with the members the app calls. It shows one month as a grid, with
 * previous/next month buttons ("<" and ">" beside the title, which reads "yyyy年M月"). Each day
 * cell of the month is a TextView whose text and tag are its day number ("1".."31") and whose
 * content description is its date "yyyy-MM-dd";
 * it is selected (isSelected) when the day is in the select list and disabled (isEnabled false)
 * when it lies before the start date, on or after the end date, or in the disable list.
 * Mode 0 only shows the select list; in mode 2 a tap on an enabled day adds it to or removes it
 * from the select list. Its views are built in code.
 */
package com.wt.calendarcard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CalendarCard extends LinearLayout {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int SELECTED_COLOR = Color.parseColor("#53eb90");
	private static final int TEXT_COLOR = Color.parseColor("#333333");
	private static final int DISABLED_COLOR = Color.parseColor("#cccccc");

	private int mode = 0;
	private ArrayList<String> selectList = new ArrayList<String>();
	private ArrayList<String> disableList = new ArrayList<String>();
	/** "yyyy-MM-dd", inclusive; null means no bound. */
	private String startDate;
	/** "yyyy-MM-dd", exclusive; null means no bound. */
	private String endDate;
	/** The month shown: its first day. */
	private final Calendar month = Calendar.getInstance();

	private TextView title;
	private LinearLayout days;

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setMode(int mode) {
		this.mode = mode;
		refresh();
	}

	public void setSelectList(ArrayList<String> selectList) {
		this.selectList = selectList == null ? new ArrayList<String>() : new ArrayList<String>(selectList);
		refresh();
	}

	/** The selected days, "yyyy-MM-dd", earliest first; empty when none is selected. */
	public ArrayList<String> getSelectList() {
		ArrayList<String> list = new ArrayList<String>(selectList);
		Collections.sort(list);
		return list;
	}

	public void setDisableList(ArrayList<String> disableList) {
		this.disableList = disableList == null ? new ArrayList<String>() : new ArrayList<String>(disableList);
		refresh();
	}

	/** Days before this day cannot be picked; the calendar turns to its month. */
	public void setStartDate(Calendar start) {
		startDate = key(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		month.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), 1);
		refresh();
	}

	/** This day and the days after it cannot be picked. */
	public void setEndDate(Calendar end) {
		endDate = key(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		refresh();
	}

	private void init() {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		month.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout header = new LinearLayout(getContext());
		header.setOrientation(HORIZONTAL);
		header.setGravity(Gravity.CENTER_VERTICAL);
		TextView prev = cell("<");
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				refresh();
			}
		});
		title = cell("");
		TextView next = cell(">");
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				refresh();
			}
		});
		header.addView(prev, new LayoutParams(0, dp(44), 1));
		header.addView(title, new LayoutParams(0, dp(44), 5));
		header.addView(next, new LayoutParams(0, dp(44), 1));
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout week = new LinearLayout(getContext());
		week.setOrientation(HORIZONTAL);
		for (String w : WEEK) {
			week.addView(cell(w), new LayoutParams(0, dp(32), 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		days = new LinearLayout(getContext());
		days.setOrientation(VERTICAL);
		addView(days, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refresh();
	}

	/** Rebuilds the title and the six week rows of the shown month. */
	private void refresh() {
		int year = month.get(Calendar.YEAR);
		int monthIndex = month.get(Calendar.MONTH);
		title.setText(year + "年" + (monthIndex + 1) + "月");
		days.removeAllViews();
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int row = 0; row < 6; row++) {
			LinearLayout line = new LinearLayout(getContext());
			line.setOrientation(HORIZONTAL);
			for (int col = 0; col < 7; col++) {
				int day = row * 7 + col - offset + 1;
				TextView cell;
				if (day < 1 || day > count) {
					cell = cell("");
				} else {
					cell = dayCell(day, key(year, monthIndex, day));
				}
				line.addView(cell, new LayoutParams(0, dp(40), 1));
			}
			days.addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private TextView dayCell(int day, final String date) {
		final TextView cell = cell(String.valueOf(day));
		cell.setTag(String.valueOf(day));
		cell.setContentDescription(date);
		boolean enabled = isEnabledDate(date);
		boolean selected = selectList.contains(date);
		cell.setEnabled(enabled);
		cell.setSelected(selected);
		if (selected) {
			cell.setBackgroundColor(SELECTED_COLOR);
			cell.setTextColor(Color.WHITE);
		} else {
			cell.setTextColor(enabled ? TEXT_COLOR : DISABLED_COLOR);
		}
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode != 2 || !isEnabledDate(date)) {
					return;
				}
				if (selectList.contains(date)) {
					selectList.remove(date);
				} else {
					selectList.add(date);
				}
				refresh();
			}
		});
		return cell;
	}

	private boolean isEnabledDate(String date) {
		if (startDate != null && date.compareTo(startDate) < 0) {
			return false;
		}
		if (endDate != null && date.compareTo(endDate) >= 0) {
			return false;
		}
		return !disableList.contains(date);
	}

	private TextView cell(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(TEXT_COLOR);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		return view;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private static String key(int year, int monthIndex, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, monthIndex + 1, day);
	}
}
