/*
 * Screen that shows the new-message layout. It exposes itself through a static reference from
 * creation until destruction. A static flag records whether it is in the foreground, which is true
 * between resume and pause. Close simply finishes the screen.
 */
package com.fenbetor.egodrug.drugstore.module.message;

import android.os.Bundle;
import android.view.View;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;

import java.util.List;

public class NewMessageActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy, so other classes see a non-null value only while
     * this screen exists.
     */
    public static NewMessageActivity instance = null;
    /**
     * True only between onResume and onPause.
     */
    private static boolean isVisible = false;
    private static List<String> pendingMessages = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_message);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
    }

    public void onClickClose(View view) {
        finish();
    }

    public void onClickGetOrder(View view) {
    }

    public void onClickIgnore(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

}
