/*
 * Subclass of PickerView whose only addition is a Builder overriding build() to return an
 * OptionsPickerView from the same settings.
 */
package com.fenbetor.android.widget.pickerview;

import android.content.Context;

/**
 * 条件选择器（见 {@link PickerView}）
 */
public class OptionsPickerView extends PickerView {

    public static class Builder extends PickerView.Builder {

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context, listener);
        }

        @Override
        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    protected OptionsPickerView(Builder builder) {
        super(builder);
    }
}
