/*
 * Builds a TitleBarView from an attribute set carrying titleText and showRightBtn. It checks that
 * the title text shows, that the right image button is visible, and that the right text view is
 * gone.
 */
package com.fenbetor.android.widget.titlebar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import com.fenbetor.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarViewTest {

    @Test
    public void titleAndRightButtonComeFromTheFrameworkNumbers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.titleText, "订单详情")
                .addAttribute(R.attr.showRightBtn, "true")
                .build();
        TitleBarView bar = new TitleBarView(activity, attrs);

        assertEquals("订单详情", bar.getTitleText().getText().toString());
        assertEquals(View.VISIBLE, bar.getRightBtnImgView().getVisibility());
        assertEquals(View.GONE, bar.getRightTextView().getVisibility());
    }
}
