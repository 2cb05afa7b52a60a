/*
 * Holds the drawing and press state shared by several rounded views. The owning view passes its
 * attributes in and is expected to call onTouchEvent, onDraw and the listener setters. In return
 * the delegate paints a rounded fill and stroke. Press feedback runs only after a click or
 * long-click listener has been reported through the setters; while pressed it swaps the fill, the
 * stroke and, for a TextView, the text color.
 */
package com.fenbetor.android.widget.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenbetor.android.R;

/**
 * 圆角视图（RoundTextView、RoundLinearLayout、RoundRelativeLayout）的共用部分：
 * 读 rv_* 属性，画圆角背景和描边，有点击监听时按下显示按下颜色
 */
public class RoundViewDelegate {

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /**
     * Path.addRoundRect takes x/y radius pairs in the order top-left, top-right, bottom-right,
     * bottom-left.
     */
    private final float[] radii = new float[8];

    private int backgroundColor;
    private int backgroundPressColor;
    private float cornerRadius;
    private float cornerRadiusTL;
    private float cornerRadiusTR;
    private float cornerRadiusBR;
    private float cornerRadiusBL;
    private boolean radiusHalfHeight;
    private boolean widthHeightEqual;
    private int strokeWidth;
    private int strokeColor;
    private int strokePressColor;
    private int textPressColor;

    private boolean hasClickListener;
    private boolean pressed;
    private ColorStateList normalTextColors;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        // Every owning view reads the RoundTextView styleable, so all layouts use the same rv_*
        // attribute names.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backgroundColor = ta.getColor(R.styleable.RoundTextView_rv_backgroundColor, Color.TRANSPARENT);
        // Integer.MAX_VALUE marks a press color as unset; onDraw and setPressed then keep the
        // normal color.
        backgroundPressColor = ta.getColor(R.styleable.RoundTextView_rv_backgroundPressColor, Integer.MAX_VALUE);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius, 0);
        cornerRadiusTL = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TL, 0);
        cornerRadiusTR = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_TR, 0);
        cornerRadiusBR = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BR, 0);
        cornerRadiusBL = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_cornerRadius_BL, 0);
        radiusHalfHeight = ta.getBoolean(R.styleable.RoundTextView_rv_isRadiusHalfHeight, false);
        widthHeightEqual = ta.getBoolean(R.styleable.RoundTextView_rv_isWidthHeightEqual, false);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundTextView_rv_strokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.RoundTextView_rv_strokeColor, Color.TRANSPARENT);
        strokePressColor = ta.getColor(R.styleable.RoundTextView_rv_strokePressColor, Integer.MAX_VALUE);
        textPressColor = ta.getColor(R.styleable.RoundTextView_rv_textPressColor, Integer.MAX_VALUE);
        // Values are copied into fields before the TypedArray is recycled, since it must not be
        // read after recycle.
        ta.recycle();
        // 布局容器默认不调用 onDraw
        view.setWillNotDraw(false);
    }

    /**
     * Exposes the rv_isWidthHeightEqual attribute; onDraw here does not use it.
     */
    public boolean isWidthHeightEqual() {
        return widthHeightEqual;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        view.invalidate();
    }

    public void setOnClickListener(View.OnClickListener l) {
        // A null click listener turns press feedback off.
        hasClickListener = l != null;
    }

    public void setOnLongClickListener(View.OnLongClickListener l) {
        // A null long-click listener leaves the flag unchanged.
        if (l != null) {
            hasClickListener = true;
        }
    }

    public void onTouchEvent(MotionEvent event) {
        // Disabled views and views without listeners never show the pressed look.
        if (!hasClickListener || !view.isEnabled()) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            // The pressed state ends only on up or cancel; moves are ignored.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            default:
                break;
        }
    }

    private void setPressed(boolean pressed) {
        // Skipping repeated states keeps normalTextColors from being overwritten with the press
        // color.
        if (this.pressed == pressed) {
            return;
        }
        this.pressed = pressed;
        if (view instanceof TextView && textPressColor != Integer.MAX_VALUE) {
            TextView textView = (TextView) view;
            if (pressed) {
                // Saves the whole ColorStateList so release also restores state-dependent text
                // colors.
                normalTextColors = textView.getTextColors();
                textView.setTextColor(textPressColor);
            } else if (normalTextColors != null) {
                textView.setTextColor(normalTextColors);
            }
        }
        view.invalidate();
    }

    public void onDraw(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Priority is half-height, then any per-corner radius, then the uniform radius; e.g.
        // height 40 gives radius 20 on every corner, a pill shape.
        if (radiusHalfHeight) {
            fillRadii(height / 2f, height / 2f, height / 2f, height / 2f);
        } else if (cornerRadiusTL > 0 || cornerRadiusTR > 0 || cornerRadiusBR > 0 || cornerRadiusBL > 0) {
            fillRadii(cornerRadiusTL, cornerRadiusTR, cornerRadiusBR, cornerRadiusBL);
        } else {
            fillRadii(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
        }
        // The stroke is centered on the path, so insetting by half its width keeps it inside the
        // view: width 4 insets by 2.
        float inset = strokeWidth / 2f;
        rect.set(inset, inset, width - inset, height - inset);
        path.reset();
        path.addRoundRect(rect, radii, Path.Direction.CW);

        int fill = pressed && backgroundPressColor != Integer.MAX_VALUE ? backgroundPressColor : backgroundColor;
        // A fully transparent fill, which is the default, skips the draw call.
        if (Color.alpha(fill) > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fill);
            canvas.drawPath(path, paint);
        }
        int stroke = pressed && strokePressColor != Integer.MAX_VALUE ? strokePressColor : strokeColor;
        // The stroke is drawn after the fill so it sits on top.
        if (strokeWidth > 0 && Color.alpha(stroke) > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(stroke);
            canvas.drawPath(path, paint);
        }
    }

    private void fillRadii(float tl, float tr, float br, float bl) {
        radii[0] = radii[1] = tl;
        radii[2] = radii[3] = tr;
        radii[4] = radii[5] = br;
        radii[6] = radii[7] = bl;
    }
}
