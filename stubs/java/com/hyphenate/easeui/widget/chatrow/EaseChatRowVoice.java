// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget.chatrow): the
// row of a voice message: a speaker icon (a pause icon while it plays), its length in seconds and a
// red dot until a received one has been listened to. A tap plays or stops it.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

/**
 * While its message plays, the icon is a still pause picture from the platform's drawables. EaseUI
 * instead runs a frame animation on the voice icon.
 */
public class EaseChatRowVoice extends EaseChatRow {
    protected ImageView voiceImageView;
    protected TextView voiceLengthView;
    protected ImageView readStatusView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        voiceImageView = new ImageView(context);
        content.addView(voiceImageView, new LayoutParams(dp(24), dp(24)));
        voiceLengthView = new TextView(context);
        voiceLengthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        voiceLengthView.setTextColor(Color.DKGRAY);
        voiceLengthView.setPadding(dp(8), 0, dp(8), 0);
        content.addView(voiceLengthView);
        readStatusView = new ImageView(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        readStatusView.setImageDrawable(dot);
        content.addView(readStatusView, new LayoutParams(dp(8), dp(8)));
        setUpRowFrame(content);
    }

    @Override
    protected void onFindViewById() {
        if (voiceImageView == null) {
            voiceImageView = (ImageView) findViewByName("iv_voice", ImageView.class);
        }
        if (voiceLengthView == null) {
            voiceLengthView = (TextView) findViewByName("tv_length", TextView.class);
        }
        if (readStatusView == null) {
            readStatusView = (ImageView) findViewByName("iv_unread_voice", ImageView.class);
        }
    }

    @Override
    protected void onSetUpView() {
        if (!(message.getBody() instanceof EMVoiceMessageBody)) {
            return;
        }
        EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        if (voiceLengthView != null) {
            voiceLengthView.setText(voiceBody.getLength() > 0 ? voiceBody.getLength() + "\"" : "");
        }
        boolean playing = EaseChatRowVoicePlayClickListener.isPlaying
                && message.getMsgId().equals(EaseChatRowVoicePlayClickListener.playMsgId);
        if (voiceImageView != null) {
            voiceImageView.setImageResource(playing ? android.R.drawable.ic_media_pause
                    : android.R.drawable.ic_lock_silent_mode_off);
        }
        boolean received = message.direct() == EMMessage.Direct.RECEIVE;
        if (readStatusView != null) {
            readStatusView.setVisibility(received && !message.isListened() ? VISIBLE : INVISIBLE);
        }
        if (received && progressBar != null) {
            progressBar.setVisibility(message.status() == EMMessage.Status.INPROGRESS ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onBubbleClick() {
        new EaseChatRowVoicePlayClickListener(message, voiceImageView, readStatusView, adapter, activity)
                .onClick(bubbleLayout);
    }
}
