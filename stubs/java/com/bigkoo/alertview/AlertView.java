// Stand-in for the AlertView library (com.bigkoo.alertview): an alert or action sheet built from
// plain views and laid over the activity's content view. The outermost view is a dimmed mask with
// the id "outmost_container" of the app's resources, as in the library, so that callers can find it
// under android.R.id.content. Buttons report their index to the OnItemClickListener: -1 for cancel,
// then the destructive buttons, then the others, in the order given.
package com.bigkoo.alertview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AlertView {

    public enum Style {
        ActionSheet, Alert
    }

    private static final int CANCEL_POSITION = -1;
    private static final int COLOR_NORMAL = Color.parseColor("#007AFF");
    private static final int COLOR_DESTRUCTIVE = Color.parseColor("#FF3B30");
    private static final int COLOR_TITLE = Color.parseColor("#333333");
    private static final int COLOR_MESSAGE = Color.parseColor("#666666");
    private static final int COLOR_DIVIDER = Color.parseColor("#DDDDDD");

    private final Context context;
    private final Style style;
    private final OnItemClickListener onItemClickListener;
    private final String title;
    private final String msg;
    private final String cancel;
    private final List<String> destructive = new ArrayList<>();
    private final List<String> others = new ArrayList<>();

    private final FrameLayout rootView;
    private final LinearLayout extContainer;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.style = style == null ? Style.Alert : style;
        this.onItemClickListener = onItemClickListener;
        this.title = title;
        this.msg = msg;
        this.cancel = cancel;
        if (destructive != null) {
            for (String s : destructive) {
                this.destructive.add(s);
            }
        }
        if (others != null) {
            for (String s : others) {
                this.others.add(s);
            }
        }

        rootView = new FrameLayout(context);
        int maskId = context.getResources().getIdentifier("outmost_container", "id", context.getPackageName());
        if (maskId != 0) {
            rootView.setId(maskId);
        }
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(Color.parseColor("#60000000"));
        // the mask takes the touches that would otherwise reach the screen underneath
        rootView.setClickable(true);

        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);

        if (this.style == Style.Alert) {
            buildAlert();
        } else {
            buildActionSheet();
        }
    }

    public AlertView addExtView(View extView) {
        extContainer.addView(extView);
        return this;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup content = contentView();
        if (content != null) {
            content.addView(rootView);
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    public void dismiss() {
        // This stub removes the view at once, with no animation. In the library, dismiss plays an
        // exit animation before removing the view, and only dismissImmediately skips it.
        dismissImmediately();
    }

    public void dismissImmediately() {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    private ViewGroup contentView() {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // If the context wraps no activity, this stub leaves the alert unshown without an error.
        // The library casts its context straight to Activity, so there such a context throws.
        if (!(c instanceof Activity)) {
            return null;
        }
        return (ViewGroup) ((Activity) c).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private void buildAlert() {
        LinearLayout card = card();
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        cardParams.leftMargin = dp(40);
        cardParams.rightMargin = dp(40);
        rootView.addView(card, cardParams);

        addHeader(card);
        card.addView(extContainer);

        List<Integer> positions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (cancel != null) {
            positions.add(CANCEL_POSITION);
            labels.add(cancel);
        }
        for (int i = 0; i < destructive.size() + others.size(); i++) {
            positions.add(i);
            labels.add(i < destructive.size() ? destructive.get(i) : others.get(i - destructive.size()));
        }
        if (labels.isEmpty()) {
            return;
        }
        card.addView(divider());
        // two buttons or fewer side by side (cancel on the left), more in a column
        boolean inRow = labels.size() <= 2;
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(inRow ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        card.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < labels.size(); i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(COLOR_DIVIDER);
                buttons.addView(line, inRow
                        ? new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView button = button(labels.get(i), positions.get(i));
            buttons.addView(button, inRow
                    ? new LinearLayout.LayoutParams(0, dp(44), 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));
        }
    }

    private void buildActionSheet() {
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams sheetParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        sheetParams.leftMargin = dp(10);
        sheetParams.rightMargin = dp(10);
        sheetParams.bottomMargin = dp(10);
        rootView.addView(sheet, sheetParams);

        LinearLayout card = card();
        sheet.addView(card);
        boolean hasHeader = addHeader(card);
        card.addView(extContainer);
        for (int i = 0; i < destructive.size() + others.size(); i++) {
            if (hasHeader || i > 0) {
                card.addView(divider());
            }
            String label = i < destructive.size() ? destructive.get(i) : others.get(i - destructive.size());
            card.addView(button(label, i), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        }

        if (cancel != null) {
            LinearLayout cancelCard = card();
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cancelParams.topMargin = dp(8);
            sheet.addView(cancelCard, cancelParams);
            cancelCard.addView(button(cancel, CANCEL_POSITION), new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        }
    }

    private boolean addHeader(LinearLayout card) {
        boolean added = false;
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(title, 17, COLOR_TITLE);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            card.addView(titleView);
            added = true;
        }
        if (!TextUtils.isEmpty(msg)) {
            card.addView(text(msg, 14, COLOR_MESSAGE));
            added = true;
        }
        return added;
    }

    private TextView text(String s, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(s);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(16), dp(12), dp(16), dp(4));
        return view;
    }

    private TextView button(String label, final int position) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setGravity(Gravity.CENTER);
        boolean isDestructive = position >= 0 && position < destructive.size();
        button.setTextColor(isDestructive ? COLOR_DESTRUCTIVE : COLOR_NORMAL);
        if (position == CANCEL_POSITION) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        return button;
    }

    private LinearLayout card() {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        card.setBackground(background);
        card.setClickable(true);
        return card;
    }

    private View divider() {
        View line = new View(context);
        line.setBackgroundColor(COLOR_DIVIDER);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
