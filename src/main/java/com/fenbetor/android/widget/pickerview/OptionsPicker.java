/*
 * Subclass of PickerView that adds only a Builder whose build() returns this type, so a builder
 * chain yields an OptionsPicker.
 */
package com.fenbetor.android.widget.pickerview;

import android.content.Context;

/**
 * 条件选择器（见 {@link PickerView}）
 */
public class OptionsPicker extends PickerView {

    public static class Builder extends PickerView.Builder {

        public Builder(Context context, OnOptionsSelectListener listener) {
            super(context, listener);
        }

        @Override
        public OptionsPicker build() {
            return new OptionsPicker(this);
        }
    }

    protected OptionsPicker(Builder builder) {
        super(builder);
    }
}
