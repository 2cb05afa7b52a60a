/*
 * Shows the chat conversation list for the messages page and opens a chat when a row is tapped.
 * refresh loads conversations through ChatMessageManager and then builds a new
 * ConversationListAdapter each time, instead of notifying the old one. The fragment is registered
 * as the Hyphenate message listener only between onResume and onPause. Each incoming batch
 * triggers refresh while the fragment is resumed. A tapped row's conversation id goes to
 * ChatActivity, along with customer details taken from that conversation's messages.
 */
package com.fenbetor.egodrug.drugstore.module.chat.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ease.ChatActivity;
import com.fenbetor.egodrug.drugstore.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager;
import com.fenbetor.egodrug.drugstore.module.consultQuote.conversation.ConversationListAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * 消息页：与顾客的聊天会话列表（最后一条消息、时间、未读数），点击进入聊天
 */
public class MessageFragment extends Fragment implements EMMessageListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private ConversationListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        listView = (ListView) view.findViewById(R.id.lv_conversation);
        // The ListView shows tv_empty by itself whenever the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // The listener is registered after the first refresh and removed in onPause, so add and
        // remove stay paired across every resume and pause.
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onPause() {
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onPause();
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // This guard skips the refresh for a batch that arrives once the fragment is no longer
        // resumed; onResume refreshes anyway when it comes back.
        if (isResumed()) {
            refresh();
        }
    }

    /**
     * 重新读取会话列表
     */
    private void refresh() {
        ChatMessageManager.getInstance().loadConversations();
        adapter = new ConversationListAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EMConversation conversation = adapter.getConversation(position);
        // The position is used as it stands, with no header offset, because this list view gets no
        // header views here.
        ChatActivity.startChatWithoutQuote(getActivity(), conversation.conversationId(),
                customInfoOf(conversation), false);
    }

    /**
     * 顾客信息：取会话中最近一条带 CustomInfo 的消息，没有时用顾客的IM帐号作昵称
     */
    private ExtChatCustomInfo customInfoOf(EMConversation conversation) {
        ExtChatCustomInfo custom = new ExtChatCustomInfo();
        // The conversation id is the fallback nickname, so a conversation with no CustomInfo
        // message still has a name.
        custom.setNICKNAME(conversation.conversationId());
        List<EMMessage> messages = conversation.getAllMessages();
        // The loop walks from the newest message (last index) to the oldest and stops at the first
        // one that carries CustomInfo. For example, with three messages where only index 1 has it,
        // index 2 throws, index 1 fills the fields and break ends the loop.
        for (int i = messages.size() - 1; i >= 0; i--) {
            try {
                // A message without the attribute makes this call throw HyphenateException, and
                // the catch below turns that into a step back to the next older message.
                JSONObject info = messages.get(i).getJSONObjectAttribute("CustomInfo");
                custom.setNICKNAME(info.optString("NICKNAME", null));
                custom.setPHONE(info.optString("PHONE", null));
                custom.setIMGURL(info.optString("IMGURL", null));
                custom.setUserid(info.optString("userid", null));
                break;
            } catch (HyphenateException e) {
                // 这条消息没有顾客信息，看上一条
            }
        }
        return custom;
    }
}
