// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget.chatrow): the
// row of a file message: a label and the file's name. Files are not opened from the chat here.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;

public class EaseChatRowFile extends EaseChatRow {
    protected TextView fileNameView;

    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        fileNameView = new TextView(context);
        fileNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        fileNameView.setTextColor(Color.BLACK);
        fileNameView.setMaxWidth(dp(230));
        setUpRowFrame(fileNameView);
    }

    @Override
    protected void onFindViewById() {
        if (fileNameView == null) {
            fileNameView = (TextView) findViewByName("tv_file_name", TextView.class);
        }
    }

    @Override
    protected void onSetUpView() {
        if (fileNameView == null) {
            return;
        }
        String name = message.getBody() instanceof EMFileMessageBody
                ? ((EMFileMessageBody) message.getBody()).getFileName() : "";
        // Only the name is shown, while EaseUI's file row also shows the file's size and state in
        // views of their own.
        fileNameView.setText(label() + " " + name);
    }

    protected String label() {
        return "[文件]";
    }

    @Override
    protected void onBubbleClick() {
    }
}
