/*
 * Bottom popup that lets the user pick a year, from 1900 to the current year, and a month, then
 * reports the choice. The constructor stores the initial selection and the listener, then calls
 * setupPickers, which fills both PickerViews found in bind. Confirm turns the picker indexes back
 * into a year, a month number and a month name before dismissing; cancel only dismisses.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.tormelin.R;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.wheel.widget.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 年月份选择对话框
 */
public class YearMonthPickerDialog extends BottomPopup<YearMonthPickerDialog.DatePickerViewHolder> {

    // 月份名称
    private String[] monthNames = ResourceUtil.getStringArray2(R.array.title_months);
    
    /**
     * Receives the choice on confirm; when null, confirm only dismisses.
     */
    private final OnDatePickListener listener;
    
    /**
     * Initial selection; -1, or any year before 1900 or any month below 1, means the current year
     * or month is used.
     */
    private final int selectedYear;
    private final int selectedMonth;
    
    /**
     * First year in the list, so a year's picker index is the year minus 1900.
     */
    private static final int minYear = 1900;

    public interface OnDatePickListener {
        void onPick(int year, int month, String monthStr);
    }

    public YearMonthPickerDialog(Context context, OnDatePickListener listener) {
        this(context, -1, -1, listener);
    }

    /**
     * Fields are assigned before setupPickers reads them, and initializers such as monthNames have
     * already run because they execute right after super returns. setupPickers uses the pickers
     * assigned in bind, so bind must already have run on this holder.
     */
    public YearMonthPickerDialog(Context context, int selectedYear, int selectedMonth, OnDatePickListener listener) {
        super(context);
        this.selectedYear = selectedYear;
        this.selectedMonth = selectedMonth;
        this.listener = listener;

        getViewHolder().setupPickers();
    }

    @Override
    protected View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_date_picker, null);
    }

    @Override
    protected DatePickerViewHolder createViewHolder() {
        return new DatePickerViewHolder();
    }

    public class DatePickerViewHolder implements BottomPopupHolder {

        private PickerView yearPicker;
        private PickerView monthPicker;
        private View cancelButton;
        private View confirmButton;

        @Override
        public void bind(View contentView) {
            yearPicker = contentView.findViewById(R.id.picker_year);
            monthPicker = contentView.findViewById(R.id.picker_month);
            cancelButton = contentView.findViewById(R.id.btn_cancel);
            confirmButton = contentView.findViewById(R.id.btn_complete);
            
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns indexes back into values: year index 124 gives 2024, and month index 0
                    // gives month 1 with monthNames[0].
                    int selectedYear = yearPicker.getSelectedIndex() + minYear;
                    int selectedMonth = monthPicker.getSelectedIndex() + 1;
                    if (listener != null) {
                        listener.onPick(selectedYear, selectedMonth, monthNames[monthPicker.getSelectedIndex()]);
                    }
                    dismiss();
                }
            });
        }

        /**
         * Rebuilds both lists from the clock on each call, so the last year is always the current
         * one. Example in 2024: 125 years are listed, and a selectedYear of 2000 selects index
         * 100.
         */
        public void setupPickers() {
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1; // Calendar.MONTH 从0开始

            // 设置年份 PickerView，从1900年开始到当前年份
            List<String> yearList = new ArrayList<>();
            for (int year = minYear; year <= currentYear; year++) {
                yearList.add(String.valueOf(year));
            }
            yearPicker.setData(yearList);

            // 设置默认选中年份
            int selectedYearIndex;
            if (selectedYear >= minYear) {
                selectedYearIndex = selectedYear - minYear;
            } else {
                // 默认使用当前年份
                selectedYearIndex = currentYear - minYear;
            }
            yearPicker.setSelected(selectedYearIndex);

            // 设置月份 PickerView
            List<String> monthList = new ArrayList<>();
            for (int month = 1; month <= 12; month++) {
                // Labels come from the month names array, which must hold at least 12 entries.
                monthList.add(monthNames[month - 1]);
            }
            monthPicker.setData(monthList);

            // 设置默认选中月份
            int selectedMonthIndex;
            if (selectedMonth > 0) {
                selectedMonthIndex = selectedMonth - 1; // 月份从1开始，索引从0开始
            } else {
                // 默认使用当前月份
                selectedMonthIndex = currentMonth - 1;
            }
            monthPicker.setSelected(selectedMonthIndex);
        }
    }
}
