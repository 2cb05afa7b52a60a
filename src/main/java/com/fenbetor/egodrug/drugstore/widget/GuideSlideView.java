/*
 * Not a View itself; it builds one in code and exposes setters for its content. The view is a
 * white vertical LinearLayout with an image filling the spare height, a title, a subtitle and a
 * fixed-size green button. getView returns the root for the host to place.
 */
package com.fenbetor.egodrug.drugstore.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 引导的一页：一张图、标题、副标题，最后一页还有
 * 离开引导的按钮。
 */
public class GuideSlideView {
    private final LinearLayout root;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final Button button;

    public GuideSlideView(Context context) {
        // Multiplied into the margins and button size to turn dp values into pixels, truncated by
        // the int casts.
        float density = context.getResources().getDisplayMetrics().density;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zero height with weight 1 gives the image whatever height the text and button leave.
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int) (24 * density);
        root.addView(titleView, titleParams);

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        subtitleView.setTextColor(Color.parseColor("#999999"));
        subtitleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = (int) (10 * density);
        root.addView(subtitleView, subtitleParams);

        button = new Button(context);
        button.setText("立即体验");
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor("#2BB673"));
        // INVISIBLE rather than GONE, so the button keeps its space and the image and text sit at
        // the same place on every page.
        button.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                (int) (160 * density), (int) (44 * density));
        buttonParams.topMargin = (int) (24 * density);
        // Keeps the button 48dp above the bottom edge.
        buttonParams.bottomMargin = (int) (48 * density);
        root.addView(button, buttonParams);
    }

    public void setImage(int drawableId) {
        imageView.setImageResource(drawableId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    /**
     * An invisible button gets no taps, so the listener in effect acts only on a page marked last.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
    }

    /** 按钮只在最后一页显示。 */
    public void setLastPage(boolean lastPage) {
        // Toggles between VISIBLE and INVISIBLE only, never GONE, so the layout height stays the
        // same.
        button.setVisibility(lastPage ? View.VISIBLE : View.INVISIBLE);
    }

    public View getView() {
        return root;
    }
}
