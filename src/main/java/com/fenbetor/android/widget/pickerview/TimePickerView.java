/*
 * Lets the user pick a date, or a date and time, in a PickerDialog whose columns follow FIELDS,
 * keeping every choice inside the start–end range. Three int arrays in FIELDS order hold the two
 * range ends and the current choice. Each column's bounds depend on the values before it, so after
 * a change normalize clamps the later values and refreshPickers resets the later columns' ranges,
 * working left to right. The choice starts at the current time clamped to the range, and confirm
 * hands getSelectedDate to the listener. In the three-column type, the hour, minute and second
 * still come from values and go into the returned Date.
 */
package com.fenbetor.android.widget.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 时间选择器：年月日（或年月日时分秒）滚轮，限定在 setRangeDate 的范围内，确定时把选中的时间交给监听器
 */
public class TimePickerView {

    public enum Type {
        /** 年月日时分秒 */
        ALL,
        /** 年月日 */
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.ALL;
        private Calendar startDate;
        private Calendar endDate;
        private String title;
        private boolean cyclic;
        private boolean centerLabel = true;
        private boolean outSideCancelable = true;
        private boolean cancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        /**
         * 可选的时间范围
         */
        public Builder setRangeDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /**
         * 滚轮是否循环滚动
         */
        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /**
         * true：单位（年、月、日…）只在选中行旁边显示一次；false：每一行都带单位
         */
        public Builder setCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        /**
         * 点弹框外面是否关闭
         */
        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        /**
         * 返回键是否关闭
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }

    /**
     * Sets the column order and the order of every int array below; compare relies on it running
     * from the largest unit to the smallest.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final PickerDialog dialog;
    private final OnTimeSelectListener listener;
    private final boolean cyclic;
    private final boolean centerLabel;
    private final NumberPicker[] pickers;
    /** 范围的起点、终点和当前选中时间，按 FIELDS 的顺序（月份从 0 起） */
    private final int[] start;
    private final int[] end;
    private final int[] values;

    private TimePickerView(Builder builder) {
        this.listener = builder.listener;
        this.cyclic = builder.cyclic;
        this.centerLabel = builder.centerLabel;

        Calendar startDate = builder.startDate;
        Calendar endDate = builder.endDate;
        // Without a range, far-apart default bounds apply, and a reversed range is swapped so
        // start never follows end.
        if (startDate == null) {
            startDate = Calendar.getInstance();
            startDate.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
        }
        if (endDate == null) {
            endDate = Calendar.getInstance();
            endDate.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }
        if (startDate.after(endDate)) {
            Calendar tmp = startDate;
            startDate = endDate;
            endDate = tmp;
        }
        start = toValues(startDate);
        end = toValues(endDate);
        // The first choice is now, pulled into the range by normalize(0).
        values = toValues(Calendar.getInstance());
        normalize(0);

        dialog = new PickerDialog(builder.context, builder.title, builder.outSideCancelable, builder.cancelable,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTimeSelect(getSelectedDate(), v);
                        }
                    }
                });
        // The picker array is shorter than FIELDS for the date-only type. normalize still covers
        // all six fields, while refreshPickers covers only the columns shown.
        int columns = builder.type == Type.YEAR_MONTH_DAY ? 3 : 6;
        pickers = new NumberPicker[columns];
        for (int i = 0; i < columns; i++) {
            final int column = i;
            pickers[i] = dialog.addColumn(centerLabel ? LABELS[i] : null);
            pickers[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // Column 1 holds Calendar months counted from 0 but shows them from 1, and
                    // columns after the year are padded to two digits. For example, month value 0
                    // shows as "01" and day 5 as "05", or "05日" when centerLabel is false.
                    String text = String.valueOf(column == 1 ? value + 1 : value);
                    if (column > 0 && text.length() < 2) {
                        text = "0" + text;
                    }
                    return centerLabel ? text : text + LABELS[column];
                }
            });
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // Only later columns can lose validity when this one changes, so clamping and
                    // range updates start at column + 1.
                    values[column] = newVal;
                    normalize(column + 1);
                    refreshPickers(column + 1);
                }
            });
        }
        refreshPickers(0);
    }

    private static int[] toValues(Calendar calendar) {
        int[] result = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            result[i] = calendar.get(FIELDS[i]);
        }
        return result;
    }

    /**
     * 第 index 列在前面各列取当前值时允许的最小值
     */
    private int lowerBound(int index) {
        // If any earlier value differs from start, this field is free down to its natural minimum:
        // 1 for the day, 0 for the others. Example: with year and month equal to start's and
        // start's day 15, days below 15 are cut; one month later the day may go down to 1. For
        // index 0 the loop is empty and start[0] applies.
        for (int i = 0; i < index; i++) {
            if (values[i] != start[i]) {
                return index == 2 ? 1 : 0;
            }
        }
        return start[index];
    }

    /**
     * 第 index 列在前面各列取当前值时允许的最大值
     */
    private int upperBound(int index) {
        for (int i = 0; i < index; i++) {
            if (values[i] != end[i]) {
                // The same test against end; the natural maxima come from naturalMax, so the day
                // limit follows the chosen year and month.
                return naturalMax(index);
            }
        }
        return end[index];
    }

    private int naturalMax(int index) {
        switch (index) {
            case 1:
                return 11;
            case 2: {
                // clear() drops the current time's fields before year and month are set, so the
                // actual maximum is 28 to 31. For example, month 1 in a leap year gives 29.
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(values[0], values[1], 1);
                return c.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    /**
     * 从第 from 列起把各列的值收进允许的范围
     */
    private void normalize(int from) {
        for (int i = from; i < FIELDS.length; i++) {
            // Left-to-right order matters here. With day 31 and the month changed to 3 (April),
            // the day's upper bound becomes 30 and the day is clamped to 30 before later fields
            // are checked.
            values[i] = Math.max(lowerBound(i), Math.min(upperBound(i), values[i]));
        }
    }

    private void refreshPickers(int from) {
        for (int i = from; i < pickers.length; i++) {
            NumberPicker picker = pickers[i];
            // The range is set before the value; values are already inside these bounds after
            // normalize.
            picker.setMinValue(lowerBound(i));
            picker.setMaxValue(upperBound(i));
            picker.setValue(values[i]);
            picker.setWrapSelectorWheel(cyclic);
        }
    }

    /**
     * 设置选中的时间（超出范围时取范围内最近的时间）
     */
    public void setDate(Calendar date) {
        if (date == null) {
            return;
        }
        int[] picked = toValues(date);
        System.arraycopy(picked, 0, values, 0, values.length);
        // Whole timestamps are compared before field-wise clamping. A date a month before start
        // would otherwise keep its own day in start's month; copying start gives exactly start.
        if (compare(values, start) < 0) {
            System.arraycopy(start, 0, values, 0, values.length);
        } else if (compare(values, end) > 0) {
            System.arraycopy(end, 0, values, 0, values.length);
        }
        normalize(0);
        refreshPickers(0);
    }

    /**
     * Compares field by field in FIELDS order, which is chronological because the fields run from
     * year down to second.
     */
    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return a[i] < b[i] ? -1 : 1;
            }
        }
        return 0;
    }

    private Date getSelectedDate() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and any other field not set below.
        c.clear();
        c.set(values[0], values[1], values[2], values[3], values[4], values[5]);
        return c.getTime();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
