// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget.chatrow): the
// row of a text message. Its text view is built in code, or found as "tv_chatcontent" in the layout
// a subclass inflates.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

public class EaseChatRowText extends EaseChatRow {
    protected TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(Color.BLACK);
        contentView.setMaxWidth(dp(230));
        setUpRowFrame(contentView);
    }

    @Override
    protected void onFindViewById() {
        if (contentView == null) {
            contentView = (TextView) findViewByName("tv_chatcontent", TextView.class);
        }
    }

    @Override
    protected void onSetUpView() {
        if (contentView != null && message.getBody() instanceof EMTextMessageBody) {
            // The text is shown plain here, while EaseUI turns its emoji codes into smiley images.
            contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
        }
    }

    /** Tapping a text does nothing. */
    @Override
    protected void onBubbleClick() {
    }
}
