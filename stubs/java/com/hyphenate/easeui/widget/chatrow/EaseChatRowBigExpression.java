// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget.chatrow): the
// row of a "big expression" message (a text message marked em_is_big_expression). The kit's sticker
// pictures are not here, so the row shows the message's text.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public class EaseChatRowBigExpression extends EaseChatRowText {

    public EaseChatRowBigExpression(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }
}
