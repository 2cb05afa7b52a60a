/*
 * Builds in code a full-width Dialog anchored to the bottom of the screen. A top bar holds cancel,
 * title and confirm, above a horizontal row that callers fill with NumberPicker columns through
 * addColumn. PickerView and TimePickerView each own one and pass a click listener that reads their
 * selection. The confirm button dismisses the dialog before calling that listener, and cancel only
 * dismisses. Sizes are given in dp and converted with the display density read in the constructor.
 */
package com.fenbetor.android.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * 选择器的底部弹框：顶栏（取消、标题、确定）和一排滚轮列
 */
class PickerDialog {

    private static final int COLOR_BUTTON = 0xFF2BB673;

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout columnsLayout;
    private final float density;

    PickerDialog(Context context, String title, boolean outSideCancelable, boolean cancelable,
                 final View.OnClickListener onSubmit) {
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setBackgroundColor(0xFFF5F5F5);
        // The top bar is a fixed 44dp high, and the title takes the width left between the two
        // buttons through weight 1.
        root.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        TextView cancelButton = createButton("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        topBar.addView(cancelButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF333333);
        titleView.setText(title == null ? "" : title);
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView submitButton = createButton("确定");
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Dismissed first, so the caller's listener runs with the dialog already closing.
                onSubmit.onClick(v);
            }
        });
        topBar.addView(submitButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        columnsLayout = new LinearLayout(context);
        columnsLayout.setOrientation(LinearLayout.HORIZONTAL);
        columnsLayout.setGravity(Gravity.CENTER);
        columnsLayout.setPadding(dp(8), dp(8), dp(8), dp(8));
        root.addView(columnsLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        // The title feature must be requested before setContentView; a window rejects feature
        // requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        dialog.setCancelable(cancelable);
        // getWindow can be null, in which case the dialog keeps its default placement and size.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView createButton(String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTextColor(COLOR_BUTTON);
        button.setPadding(dp(16), 0, dp(16), 0);
        return button;
    }

    private int dp(float value) {
        // Rounds half up: 44dp at density 2.625 gives 115.5 + 0.5 = 116 px.
        return (int) (value * density + 0.5f);
    }

    /**
     * 加一列滚轮，label 不为空时在它右边显示单位
     */
    NumberPicker addColumn(String label) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps focus off the picker's inner text field, so touching a value does not open the
        // soft keyboard for editing.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Width 0 with weight 1 splits the row equally among columns, while label views take only
        // their own width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        columnsLayout.addView(picker, lp);
        if (!TextUtils.isEmpty(label)) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            labelView.setTextColor(0xFF333333);
            labelView.setPadding(dp(2), 0, dp(4), 0);
            columnsLayout.addView(labelView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return picker;
    }

    void show() {
        dialog.show();
    }

    void dismiss() {
        // A call on a dialog that is not showing does nothing.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    boolean isShowing() {
        return dialog.isShowing();
    }
}
