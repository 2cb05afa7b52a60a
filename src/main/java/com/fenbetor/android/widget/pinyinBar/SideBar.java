package com.fenbetor.android.widget.pinyinBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条：按到哪个字母就把这个字母交给监听器，并在提示框里显示它
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int COLOR_TEXT = 0xFF666666;
    private static final int COLOR_CHOSEN = 0xFF2BB673;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView tipView;
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 按下字母时显示该字母的提示框
     */
    public void setTextView(TextView tipView) {
        this.tipView = tipView;
    }

    /**
     * 按下字母时把列表滚到这个字母的分组：分组取自 indexer.getSections()（各组的字母）
     */
    public void bindListView(final ListView listView, final SectionIndexer indexer) {
        setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                Object[] sections = indexer.getSections();
                if (sections == null) {
                    return;
                }
                for (int i = 0; i < sections.length; i++) {
                    if (sections[i] != null && letter.equalsIgnoreCase(sections[i].toString())) {
                        int position = indexer.getPositionForSection(i);
                        if (position >= 0) {
                            listView.setSelection(position + listView.getHeaderViewsCount());
                        }
                        return;
                    }
                }
            }
        });
    }

    /**
     * 高度为 height 的索引条上 y 处对应的字母下标
     */
    private static int letterIndexAt(float y, int height) {
        if (height <= 0) {
            return -1;
        }
        int index = (int) (y / height * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, index));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height <= 0) {
            return;
        }
        float cell = (float) height / LETTERS.length;
        paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? COLOR_CHOSEN : COLOR_TEXT);
            paint.setFakeBoldText(i == chosen);
            float baseline = cell * i + cell / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(LETTERS[i], width / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int index = letterIndexAt(event.getY(), getHeight());
                if (index >= 0 && index != chosen) {
                    chosen = index;
                    String letter = LETTERS[index];
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letter);
                    }
                    if (tipView != null) {
                        tipView.setText(letter);
                        tipView.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                setBackgroundColor(0x22000000);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                setBackgroundColor(Color.TRANSPARENT);
                if (tipView != null) {
                    tipView.setVisibility(View.INVISIBLE);
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
