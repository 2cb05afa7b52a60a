// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.widget): the chat
// input bar, built from plain views: a text field, a "+" button that shows or hides the extend menu
// (EaseChatExtendMenu) and a "发送" button that hands the typed text to the listener and clears it.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatInputMenu extends LinearLayout {
    protected EditText editText;
    protected Button moreButton;
    protected Button sendButton;
    protected EaseChatExtendMenu chatExtendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#FAFAFA"));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
        bar.setPadding(padding, padding, padding, padding);

        editText = new EditText(context);
        editText.setMaxLines(4);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        moreButton = new Button(context);
        moreButton.setText("+");
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chatExtendMenu.setVisibility(chatExtendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        bar.addView(moreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                if (TextUtils.isEmpty(content.trim())) {
                    return;
                }
                editText.setText("");
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }
        });
        bar.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        chatExtendMenu = new EaseChatExtendMenu(context);
        chatExtendMenu.setVisibility(GONE);
        addView(chatExtendMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void registerExtendMenuItem(String name, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        chatExtendMenu.registerMenuItem(name, drawableRes, itemId, listener);
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        registerExtendMenuItem(getContext().getString(nameRes), drawableRes, itemId, listener);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void hideExtendMenuContainer() {
        chatExtendMenu.setVisibility(GONE);
    }

    /** Hides the extend menu if it is showing; true when there was nothing to hide. */
    public boolean onBackPressed() {
        if (chatExtendMenu.getVisibility() == VISIBLE) {
            hideExtendMenuContainer();
            return false;
        }
        return true;
    }

    public interface ChatInputMenuListener {
        void onSendMessage(String content);
    }
}
