package com.fenbetor.android.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pickerview.TimePickerView;
import com.fenbetor.android.widget.pinyinBar.SideBar;
import com.fenbetor.android.widget.pulltorefresh.PtrFrame;
import com.fenbetor.egodrug.drugstore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void endlessListAsksForTheNextPageAtTheEndOnlyWhileThereIsOne() {
        EndlessListView list = new EndlessListView(activity);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        final int[] asked = new int[1];
        list.setOnLoadMoreListener(new EndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                asked[0]++;
            }
        });
        list.setCanLoadMore(true);
        layout(list, 480, 800);
        assertEquals("not at the top", 0, asked[0]);

        list.setSelection(40);
        layout(list, 480, 800);
        assertEquals(1, asked[0]);
        list.setSelection(39);
        layout(list, 480, 800);
        assertEquals("not again while the page loads", 1, asked[0]);

        list.loadMoreComplete();
        list.setCanLoadMore(false);
        list.setSelection(40);
        layout(list, 480, 800);
        assertEquals("not past the last page", 1, asked[0]);
    }

    @Test
    public void pullHeaderClosesAfterAnInstantRefreshAndFollowsASlowDrag() {
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_member_day_record, null);
        layout(root, 480, 800);
        PtrFrame frame = (PtrFrame) root.findViewById(R.id.lay_ptr);
        frame.setPtrHandler(f -> f.refreshComplete()); // answered at once
        frame.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, frame.getOffset());
        assertEquals(PtrFrame.STATUS_IDLE, frame.getStatus());

        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 180; y++) { // a pixel at a time
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals(60 / 1.7f, frame.getOffset(), 1);
    }

    @Test
    public void sideBarTurnsATouchIntoItsLetter() {
        SideBar bar = new SideBar(activity);
        layout(bar, 40, 270);
        final List<String> letters = new ArrayList<String>();
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                letters.add(letter);
            }
        });
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 25, 0)); // 3rd of 27 rows
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 265, 0)); // the last
        assertEquals("[C, #]", letters.toString());
    }

    @Test
    public void timePickerHandsBackTheDatePickedWithinItsRange() throws Exception {
        final Date[] picked = new Date[1];
        Calendar from = Calendar.getInstance();
        from.set(2019, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar to = Calendar.getInstance();
        to.set(2019, Calendar.FEBRUARY, 28, 0, 0, 0);
        TimePickerView picker = new TimePickerView.Builder(activity, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                picked[0] = date;
            }
        }).setType(TimePickerView.Type.YEAR_MONTH_DAY).setRangeDate(from, to).build();
        Calendar wanted = Calendar.getInstance();
        wanted.set(2019, Calendar.FEBRUARY, 3);
        picker.setDate(wanted);
        picker.show();
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("2019-02-03", new SimpleDateFormat("yyyy-MM-dd").format(picked[0]));

        wanted.set(2019, Calendar.MARCH, 31);
        picker.setDate(wanted);
        picker.show();
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("past the range: its end", "2019-02-28", new SimpleDateFormat("yyyy-MM-dd").format(picked[0]));
    }

    private static void clickText(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
