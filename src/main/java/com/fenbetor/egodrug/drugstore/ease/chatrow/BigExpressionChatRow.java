/*
 * Big-expression row that keeps the library's rendering and changes only the base view. After the
 * library's setup, it passes AvatarLoader the avatar view with true for messages this user sent
 * and false for received ones. It then hides the read-acknowledgement view when the layout
 * contains one.
 */
package com.fenbetor.egodrug.drugstore.ease.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowBigExpression;

public class BigExpressionChatRow extends EaseChatRowBigExpression {

    public BigExpressionChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void setUpBaseView() {
        super.setUpBaseView();

        if (message.direct() == EMMessage.Direct.SEND) {
            AvatarLoader.getInstance().loadAvatar(context, userAvatarView, true);
        } else {
            AvatarLoader.getInstance().loadAvatar(context, userAvatarView, false);
        }

        if (ackedView != null) {
            ackedView.setVisibility(View.GONE);
        }

    }

}
