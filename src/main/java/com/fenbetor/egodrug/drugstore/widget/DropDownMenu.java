/*
 * Builds a vertical layout in code: a 44dp tab bar, a 1px divider, then a full-size container
 * tinted with a translucent mask that holds every menu view. currentTab holds the open tab's
 * index, or -1 when none is open. switchMenu and closeMenu keep it in step with which menu view is
 * visible, whether the container shows, and each tab's arrow and colour. No tab can open until
 * setDropDownMenu has built the tabs and menus from two parallel lists.
 */
package com.fenbetor.egodrug.drugstore.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行筛选标签；点击标签在其下方打开对应的菜单 view（盖住变暗的遮罩），
 * 再次点击该标签或遮罩即关闭。界面用 {@link #setTabText(String)} 设置打开标签的
 * 选中文字，用 {@link #closeMenu()} 关闭菜单。
 */
public class DropDownMenu extends LinearLayout {
    private static final int TEXT_COLOR = Color.parseColor("#333333");
    private static final int SELECTED_COLOR = Color.parseColor("#2BB673");
    /**
     * ARGB with alpha 0x88: a roughly half-opaque grey behind the open menu.
     */
    private static final int MASK_COLOR = 0x88888888;

    private final LinearLayout tabBar;
    private final FrameLayout popupContainer;
    private final List<TextView> tabs = new ArrayList<>();
    private final List<View> popupViews = new ArrayList<>();
    private final List<String> tabTexts = new ArrayList<>();
    /**
     * -1 means no menu is open.
     */
    private int currentTab = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(Color.WHITE);
        addView(tabBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        View divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(divider, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        popupContainer = new FrameLayout(context);
        popupContainer.setBackgroundColor(MASK_COLOR);
        popupContainer.setVisibility(GONE);
        // Taps on the mask outside the open menu close it.
        popupContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        addView(popupContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 每段文字建一个标签，各自打开同一下标的菜单 view。
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews) {
        // Both lists must have the same length; tabTexts[i] pairs with popupViews[i].
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("each tab needs one menu view");
        }
        // Closes first so that currentTab does not point into the lists about to be cleared.
        closeMenu();
        tabBar.removeAllViews();
        popupContainer.removeAllViews();
        tabs.clear();
        this.popupViews.clear();
        this.tabTexts.clear();
        for (int i = 0; i < tabTexts.size(); i++) {
            // A final copy captured by the listener, so each tab opens its own index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setSingleLine(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(index);
                }
            });
            // Zero width with weight 1 splits the bar equally among the tabs.
            tabBar.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
            this.tabTexts.add(tabTexts.get(i));

            View popup = popupViews.get(i);
            // A view can have only one parent. Detaching it lets callers pass views that are
            // already placed, including ones from an earlier call.
            if (popup.getParent() != null) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            popup.setVisibility(GONE);
            // All menus stack in the frame; only the one at currentTab is visible.
            popupContainer.addView(popup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            this.popupViews.add(popup);
            showTab(i, false);
        }
    }

    /** 设置打开的标签的文字（没有打开的则设第一个）。 */
    public void setTabText(String text) {
        if (tabs.isEmpty()) {
            return;
        }
        // With tab 2 open, the text goes to tab 2 and it keeps its open arrow. With none open, tab
        // 0 is renamed and shown closed.
        int index = currentTab >= 0 ? currentTab : 0;
        tabTexts.set(index, text);
        showTab(index, index == currentTab);
    }

    public void closeMenu() {
        if (currentTab >= 0) {
            popupViews.get(currentTab).setVisibility(GONE);
            showTab(currentTab, false);
            currentTab = -1;
        }
        // Hides the mask even when no tab was open.
        popupContainer.setVisibility(GONE);
    }

    private void switchMenu(int index) {
        // Tapping the open tab closes it.
        if (currentTab == index) {
            closeMenu();
            return;
        }
        // Hides the previously open menu first, so at most one menu is visible.
        if (currentTab >= 0) {
            popupViews.get(currentTab).setVisibility(GONE);
            showTab(currentTab, false);
        }
        currentTab = index;
        popupViews.get(index).setVisibility(VISIBLE);
        popupContainer.setVisibility(VISIBLE);
        showTab(index, true);
    }

    private void showTab(int index, boolean open) {
        TextView tab = tabs.get(index);
        // Appends an up triangle when open and a down triangle when closed.
        tab.setText(tabTexts.get(index) + (open ? " \u25B2" : " \u25BC"));
        tab.setTextColor(open ? SELECTED_COLOR : TEXT_COLOR);
    }

    private int dp(float value) {
        // Converts dp to pixels using the display density, truncated to int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
