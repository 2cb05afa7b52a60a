/*
 * Customises the chat row for video messages: after the base view is set up, it reloads the avatar
 * according to message direction and hides the read-receipt view when the layout has one.
 */
package com.fenbetor.egodrug.drugstore.ease.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVideo;

public class VideoChatRow extends EaseChatRowVideo {

    public VideoChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void setUpBaseView() {
        super.setUpBaseView();
        // Only the boolean differs between the two calls: true for messages this user sent, false
        // for received ones.
        if (message.direct() == EMMessage.Direct.SEND) {
            AvatarLoader.getInstance().setUserAvatar(context, userAvatarView, true);
        } else {
            AvatarLoader.getInstance().setUserAvatar(context, userAvatarView, false);
        }

        if (ackedView != null)
            ackedView.setVisibility(View.GONE);
    }
}
