// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.ui): the base of the
// kit's activities, a support FragmentActivity that can hide the soft keyboard.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class EaseBaseActivity extends FragmentActivity {

    protected void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
