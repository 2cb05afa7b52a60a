/*
 * Drives a PickerDialog with up to three linked NumberPicker columns. Column 2 shows
 * items2[option1] and column 3 shows items3[option1][option2], so a choice in one column refills
 * the columns after it. setPicker stores the data, creates each needed column once, resets the
 * selections to 0 and refills from column 1. Each later change goes through refreshColumns, which
 * clamps the option fields to the data actually shown. On confirm, the listener gets the three
 * indexes.
 */
package com.fenbetor.android.widget.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Collections;
import java.util.List;

/**
 * 条件选择器：一到三列滚轮（后一列的数据随前一列的选中项变化），确定时把各列选中的下标交给监听器
 */
public class PickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        final Context context;
        final OnOptionsSelectListener listener;
        String title;
        String label1 = "";
        String label2 = "";
        String label3 = "";
        boolean cyclic1;
        boolean cyclic2;
        boolean cyclic3;
        boolean outSideCancelable = true;
        boolean cancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        /**
         * 各列右边的单位
         */
        public Builder setLabels(String label1, String label2, String label3) {
            this.label1 = label1;
            this.label2 = label2;
            this.label3 = label3;
            return this;
        }

        /**
         * 各列是否循环滚动
         */
        public Builder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
            this.cyclic1 = cyclic1;
            this.cyclic2 = cyclic2;
            this.cyclic3 = cyclic3;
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

        public PickerView build() {
            return new PickerView(this);
        }
    }

    private final PickerDialog dialog;
    private final OnOptionsSelectListener listener;
    /**
     * Kept for the labels and cyclic flags, which are read when columns are created and refilled.
     */
    private final Builder builder;

    /**
     * setPicker also replaces null with an empty list, so items1 is never null.
     */
    private List<?> items1 = Collections.emptyList();
    /**
     * Null until setPicker gets a second level; items3 is dropped whenever items2 is null.
     */
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;
    private NumberPicker picker1;
    private NumberPicker picker2;
    private NumberPicker picker3;
    private int option1;
    private int option2;
    private int option3;

    protected PickerView(Builder builder) {
        this.builder = builder;
        this.listener = builder.listener;
        // Reads the option fields at click time, so the listener gets the selection as last
        // clamped by refreshColumns.
        this.dialog = new PickerDialog(builder.context, builder.title, builder.outSideCancelable,
                builder.cancelable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onOptionsSelect(option1, option2, option3, v);
                        }
                    }
                });
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        items1 = options1 == null ? Collections.emptyList() : options1;
        items2 = options2;
        items3 = options2 == null ? null : options3;
        // Columns are appended to the dialog in order and never removed, so a later call reuses
        // pickers that already exist.
        if (picker1 == null) {
            picker1 = createColumn(builder.label1, 1);
        }
        if (items2 != null && picker2 == null) {
            picker2 = createColumn(builder.label2, 2);
        }
        if (items3 != null && picker3 == null) {
            picker3 = createColumn(builder.label3, 3);
        }
        // Selections reset before the refill, so new data opens on its first row.
        option1 = 0;
        option2 = 0;
        option3 = 0;
        refreshColumns(1);
    }

    private NumberPicker createColumn(String label, final int column) {
        NumberPicker picker = dialog.addColumn(label);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // NumberPicker values equal list indexes because fill always uses a range starting
                // at 0.
                if (column == 1) {
                    option1 = newVal;
                } else if (column == 2) {
                    option2 = newVal;
                } else {
                    option3 = newVal;
                }
                // 只刷新后面随它变化的列
                refreshColumns(column + 1);
            }
        });
        return picker;
    }

    public void setSelectOptions(int option1) {
        this.option1 = option1;
        refreshColumns(1);
    }

    public void setSelectOptions(int option1, int option2) {
        this.option1 = option1;
        this.option2 = option2;
        refreshColumns(1);
    }

    private void refreshColumns(int fromColumn) {
        if (picker1 == null) {
            return;
        }
        if (fromColumn <= 1) {
            option1 = fill(picker1, items1, option1, builder.cyclic1);
        }
        if (picker2 != null) {
            if (fromColumn <= 2) {
                // A first-level index past the end of items2 gives null, which fill shows as one
                // blank row.
                List<?> column2 = option1 < items2.size() ? items2.get(option1) : null;
                option2 = fill(picker2, column2, option2, builder.cyclic2);
            }
            // Column 3 is refilled on every call once picker3 exists, whatever fromColumn is. So a
            // change in column 3 refills it with the same data and keeps option3.
            if (picker3 != null) {
                List<? extends List<?>> group = option1 < items3.size() ? items3.get(option1) : null;
                List<?> column3 = group != null && option2 < group.size() ? group.get(option2) : null;
                option3 = fill(picker3, column3, option3, builder.cyclic3);
            }
        }
    }

    /**
     * 把数据放进滚轮并选中 selected（越界时取最近的一项），返回实际选中的下标
     */
    private static int fill(NumberPicker picker, List<?> items, int selected, boolean cyclic) {
        // Example: 3 items with selected 5 give index 2. Null or empty data give one blank entry
        // and index 0, so the picker always has at least one row.
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            texts[i] = item == null ? "" : item.toString();
        }
        int index = Math.max(0, Math.min(selected, texts.length - 1));
        // Cleared before the range changes, so the old, possibly shorter array is not indexed by
        // the new range. The new array is set once min and max match its length.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setValue(index);
        picker.setWrapSelectorWheel(cyclic);
        return index;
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
