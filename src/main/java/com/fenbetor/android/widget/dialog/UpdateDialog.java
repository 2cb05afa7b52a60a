/*
 * Builds a version-update prompt entirely in code: a rounded white card with a title, a message
 * line and a row of two equal-width text buttons, all sized in dp through the display density.
 * setUpdateInfo fills in the message and turns force mode on or off. setButtonListeners attaches
 * the click handlers; clicking does not dismiss the dialog by itself, so the listeners decide
 * that.
 */
package com.fenbetor.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.android.model.UpdateResultModel;

/**
 * 新版本提示框：显示版本号，“以后再说”和“立即更新”两个按钮；强制更新时只有“立即更新”，也不能取消
 */
public class UpdateDialog extends Dialog {

    private static final int COLOR_MAIN = 0xFF2BB673;

    /**
     * Kept as fields because setUpdateInfo and setButtonListeners change them after construction.
     */
    private final TextView messageView;
    private final TextView ignoreButton;
    private final TextView updateButton;

    public UpdateDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // 20 dp in pixels, e.g. 40 px at density 2.0; the cast truncates toward zero.
        int padding = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        // The rounded corners only show because the window background is made transparent further
        // down.
        root.setBackground(bg);

        TextView titleView = new TextView(context);
        titleView.setText("发现新版本");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, padding / 2);
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(0xFF666666);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, 0, padding, padding);
        root.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));

        ignoreButton = createButton(context, "以后再说", 0xFF999999);
        // Width 0 with weight 1 splits the row in half; when the ignore button is GONE, the update
        // button takes the whole row.
        buttons.addView(ignoreButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        updateButton = createButton(context, "立即更新", COLOR_MAIN);
        buttons.addView(updateButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // Replaces the default window background so the root's rounded white drawable is the
            // visible card.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // 300 dp wide, e.g. 600 px at density 2.0, with the height following the content.
            window.setLayout((int) (300 * density), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView createButton(Context context, String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * 显示新版本信息；强制更新时去掉“以后再说”，并且不能取消
     */
    public void setUpdateInfo(UpdateResultModel.DataModel info) {
        if (info == null) {
            return;
        }
        String version = info.getAppVersion();
        // A null version gives a generic message; otherwise the version string is placed into the
        // question.
        messageView.setText(version == null ? "有新版本可以更新" : "新版本 " + version + " 已发布，是否现在更新？");
        // Only the exact string "1" means forced; null or any other value keeps the dialog
        // optional.
        boolean force = "1".equals(info.getIsForce());
        ignoreButton.setVisibility(force ? View.GONE : View.VISIBLE);
        // When not cancelable, back presses and outside touches no longer close it, so in force
        // mode only code such as a click listener can close it.
        setCancelable(!force);
    }

    /**
     * ignoreListener：“以后再说”；updateListener：“立即更新”
     */
    public void setButtonListeners(View.OnClickListener ignoreListener, View.OnClickListener updateListener) {
        // Passing null removes a handler.
        ignoreButton.setOnClickListener(ignoreListener);
        updateButton.setOnClickListener(updateListener);
    }
}
