// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget.chatrow): the
// row of a location message, shown as a label (there is no map screen in this kit here).
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;

public class EaseChatRowLocation extends EaseChatRow {
    protected TextView locationView;

    public EaseChatRowLocation(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        locationView = new TextView(context);
        locationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        locationView.setTextColor(Color.BLACK);
        setUpRowFrame(locationView);
    }

    @Override
    protected void onFindViewById() {
        if (locationView == null) {
            locationView = (TextView) findViewByName("tv_location", TextView.class);
        }
    }

    @Override
    protected void onSetUpView() {
        if (locationView != null) {
            // A fixed label is shown here, while EaseUI shows the message's address.
            locationView.setText("[位置]");
        }
    }

    @Override
    protected void onBubbleClick() {
    }
}
