// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget.chatrow): one
// row of the chat message list: the time stamp, the sender's avatar and the message bubble, with a
// progress bar and a failed mark for a message being sent. The rows of this kit build these views
// in code (setUpRowFrame). A subclass may instead inflate its own layout in onInflateView; the base
// then finds the kit's views in it by their usual id names: "timestamp", "iv_userhead", "bubble",
// "tv_userid", "percentage", "progress_bar", "msg_status", "tv_ack".
// Tapping the bubble asks the list's item click listener first, then onBubbleClick().
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList.MessageListItemClickListener;
import com.hyphenate.util.DateUtils;

import java.util.Date;

public abstract class EaseChatRow extends LinearLayout {
    protected LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView usernickView;
    protected TextView percentageView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected Activity activity;
    protected TextView ackedView;

    protected MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        onInflateView();
        findBaseViews();
        onFindViewById();
    }

    /**
     * Builds the row around the given bubble content: time stamp on top, then the avatar and the
     * bubble (on the left for a received message, on the right for a sent one).
     */
    protected void setUpRowFrame(View bubbleContent) {
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        int padding = dp(8);
        setPadding(padding, padding / 2, padding, padding / 2);

        timeStampView = new TextView(context);
        timeStampView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeStampView.setTextColor(Color.GRAY);
        timeStampView.setGravity(Gravity.CENTER);
        addView(timeStampView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout line = new LinearLayout(context);
        line.setOrientation(HORIZONTAL);
        line.setGravity((sent ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        line.setPadding(0, padding / 2, 0, padding / 2);

        userAvatarView = new ImageView(context);
        userAvatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        avatarParams.gravity = Gravity.TOP;

        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(HORIZONTAL);
        bubble.setGravity(Gravity.CENTER_VERTICAL);
        bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
        GradientDrawable bubbleBg = new GradientDrawable();
        bubbleBg.setCornerRadius(dp(6));
        bubbleBg.setColor(sent ? Color.parseColor("#A0E75A") : Color.WHITE);
        bubble.setBackground(bubbleBg);
        bubble.addView(bubbleContent);
        bubbleLayout = bubble;
        LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleParams.leftMargin = dp(8);
        bubbleParams.rightMargin = dp(8);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        statusView = new ImageView(context);
        statusView.setImageResource(android.R.drawable.ic_dialog_alert);
        statusView.setVisibility(GONE);
        ackedView = new TextView(context);
        ackedView.setText("已读");
        ackedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        ackedView.setTextColor(Color.GRAY);
        ackedView.setVisibility(GONE);

        LayoutParams small = new LayoutParams(dp(20), dp(20));
        if (sent) {
            line.addView(ackedView);
            line.addView(statusView, small);
            line.addView(progressBar, new LayoutParams(dp(20), dp(20)));
            line.addView(bubble, bubbleParams);
            line.addView(userAvatarView, avatarParams);
        } else {
            line.addView(userAvatarView, avatarParams);
            line.addView(bubble, bubbleParams);
            line.addView(progressBar, small);
        }
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void findBaseViews() {
        if (timeStampView == null) {
            timeStampView = (TextView) findViewByName("timestamp", TextView.class);
        }
        if (userAvatarView == null) {
            userAvatarView = (ImageView) findViewByName("iv_userhead", ImageView.class);
        }
        if (bubbleLayout == null) {
            bubbleLayout = findViewByName("bubble", View.class);
        }
        if (usernickView == null) {
            usernickView = (TextView) findViewByName("tv_userid", TextView.class);
        }
        if (percentageView == null) {
            percentageView = (TextView) findViewByName("percentage", TextView.class);
        }
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewByName("progress_bar", ProgressBar.class);
        }
        if (statusView == null) {
            statusView = (ImageView) findViewByName("msg_status", ImageView.class);
        }
        if (ackedView == null) {
            ackedView = (TextView) findViewByName("tv_ack", TextView.class);
        }
    }

    /** A view of an inflated layout found by the name of its id, or null (also when of another type). */
    protected View findViewByName(String idName, Class<? extends View> type) {
        int id = getResources().getIdentifier(idName, "id", context.getPackageName());
        View view = id == 0 ? null : findViewById(id);
        return type.isInstance(view) ? view : null;
    }

    public void setUpView(EMMessage message, int position, MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;

        setUpBaseView();
        onSetUpView();
        setClickListener();
    }

    /**
     * The avatar gets no picture here; EaseUI fills it from the sender's user info through
     * EaseUserUtils.
     */
    protected void setUpBaseView() {
        if (timeStampView != null) {
            EMMessage previous = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
            if (previous != null && DateUtils.isCloseEnough(message.getMsgTime(), previous.getMsgTime())) {
                timeStampView.setVisibility(GONE);
            } else {
                timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timeStampView.setVisibility(VISIBLE);
            }
        }
        if (usernickView != null) {
            usernickView.setVisibility(GONE);
        }
        boolean sent = message.direct() == EMMessage.Direct.SEND;
        if (ackedView != null) {
            ackedView.setVisibility(sent && message.isAcked() ? VISIBLE : GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(sent && message.status() == EMMessage.Status.INPROGRESS ? VISIBLE : GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(sent && message.status() == EMMessage.Status.FAIL ? VISIBLE : GONE);
        }
    }

    private void setClickListener() {
        View bubble = bubbleLayout != null ? bubbleLayout : this;
        bubble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null && itemClickListener.onBubbleClick(message)) {
                    return;
                }
                onBubbleClick();
            }
        });
        bubble.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(message);
                }
                return true;
            }
        });
        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onResendClick(message);
                    }
                }
            });
        }
        if (userAvatarView != null) {
            userAvatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onUserAvatarClick(message.getFrom() != null ? message.getFrom() : "");
                    }
                }
            });
            userAvatarView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onUserAvatarLongClick(message.getFrom() != null ? message.getFrom() : "");
                    }
                    return true;
                }
            });
        }
    }

    protected int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Builds (or inflates) the row's views. */
    protected abstract void onInflateView();

    /** Finds the views of the message content. */
    protected abstract void onFindViewById();

    /** Shows the message in the views. */
    protected abstract void onSetUpView();

    /** The bubble was tapped and the list's listener did not take it. */
    protected abstract void onBubbleClick();
}
