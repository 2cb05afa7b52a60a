package com.fenbetor.android.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 等待动画：一圈放射状短线，亮的那根沿圆周转动；start() 开始转，stop() 停下
 */
public class CircularLinesProgress extends View {

    private static final int LINE_COUNT = 12;
    private static final long FRAME_DELAY = 80;
    private static final int COLOR_LINE = 0xFF2BB673;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int step;
    private boolean running;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            step = (step + 1) % LINE_COUNT;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public CircularLinesProgress(Context context) {
        this(context, null);
    }

    public CircularLinesProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularLinesProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        removeCallbacks(ticker);
        postDelayed(ticker, FRAME_DELAY);
    }

    public void stop() {
        running = false;
        removeCallbacks(ticker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(ticker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(ticker);
            postDelayed(ticker, FRAME_DELAY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (radius <= 0) {
            return;
        }
        paint.setStrokeWidth(Math.max(2f, radius / 6f));
        float inner = radius * 0.5f;
        float outer = radius * 0.9f;
        for (int i = 0; i < LINE_COUNT; i++) {
            // 当前亮的那根最亮，后面的依次变淡
            int distance = (step - i + LINE_COUNT) % LINE_COUNT;
            int alpha = 255 - distance * (200 / LINE_COUNT);
            paint.setColor(Color.argb(alpha, Color.red(COLOR_LINE), Color.green(COLOR_LINE), Color.blue(COLOR_LINE)));
            double angle = 2 * Math.PI * i / LINE_COUNT;
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            canvas.drawLine(cx + inner * sin, cy - inner * cos, cx + outer * sin, cy - outer * cos, paint);
        }
    }
}
