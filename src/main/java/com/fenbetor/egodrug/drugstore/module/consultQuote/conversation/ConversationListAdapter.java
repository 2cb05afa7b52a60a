/*
 * Backs a list of chat conversations held in the shared static list
 * ChatMessageManager.chatConversations, which every count, item and row lookup here reads. The
 * constructor filters that list, keeping only conversations that contain at least one message
 * whose TYPE attribute cannot be read, sorts it newest first and writes it back. refresh re-sorts
 * the same shared list in place before redrawing. Each row shows the unread count, a name and
 * avatar taken from the last message's CustomInfo JSON, its time, and a preview of its content.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.chat.ChatMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天记录适配器
 *
 */
public class ConversationListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public ConversationListAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        // The filtered result replaces the shared list only when the list was non-empty; a null or
        // empty list is left untouched.
        List<EMConversation> conversations = ChatMessageManager.chatConversations;
        List<EMConversation> newConverts = new ArrayList<>();

        if (conversations != null && conversations.size() > 0) {

            for (EMConversation conversation : conversations) {
                List<EMMessage> msgs = conversation.getAllMessages();
                for (int i = 0; i < msgs.size(); i++) {
                    EMMessage message = msgs.get(i);
                    try {
                        // The value is ignored; only whether the read throws matters. A throw
                        // marks the conversation as kept, and break stops it from being added
                        // twice.
                        message.getStringAttribute("TYPE");
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        newConverts.add(conversation);
                        break;
                    }
                }
            }
            sortConversations(newConverts, true);
            ChatMessageManager.chatConversations = newConverts;
        }
    }


    public void refresh() {

        // Sorting in place before notifyDataSetChanged keeps row positions in step with the order
        // the rows are drawn in.
        sortConversations(ChatMessageManager.chatConversations, true);
        notifyDataSetChanged();
    }

    /**
     * sort conversations
     *
     * @param orgSource
     * @param descending
     */
    public static void sortConversations(List<EMConversation> orgSource, Boolean descending) {
        // Orders by the time of each conversation's last message. With times 100 and 200 and
        // descending true, Long.compare(200, 100) is positive, so the 200 conversation comes
        // first.
        Collections.sort(orgSource, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareConversations((EMConversation) lhs, (EMConversation) rhs);
            }

            public int compareConversations(EMConversation c1, EMConversation c2) {
                EMMessage b1 = c1.getLastMessage();
                EMMessage b2 = c2.getLastMessage();
                long t1 = b1.getMsgTime();
                long t2 = b2.getMsgTime();
                return descending ? Long.compare(t2, t1) : Long.compare(t1, t2);
            }
        });
    }

    public int getCount() {
        // Returns zero while the shared list is null, so the list view draws no rows.
        return ChatMessageManager.chatConversations != null ? ChatMessageManager.chatConversations.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return getConversation(arg0);
    }

    public EMConversation getConversation(int arg0) {
        // Reads the shared list directly, so indexes match the current sorted order.
        return ChatMessageManager.chatConversations.get(arg0);
    }

    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }


    public View getView(int index, View convertView, ViewGroup arg2) {

        final ViewHolder holder;
        // A new row is inflated and its child views are looked up only when there is no recycled
        // view. Otherwise the holder stored in the view's tag is reused.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.tablerow_chat_list, null);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.imageView_userimage);
            holder.avatar.setBackgroundColor(0);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.View_unread);
            holder.nameView = (TextView) convertView.findViewById(R.id.textView_name);
            holder.lastMessageView = (TextView) convertView.findViewById(R.id.textView_last_msg);
            holder.timeView = (TextView) convertView.findViewById(R.id.textView_last_time);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        EMConversation conv = ChatMessageManager.chatConversations.get(index);
        if (conv.getUnreadMsgCount() > 0) {

            holder.unreadCount.setText("" + conv.getUnreadMsgCount());
            holder.unreadCount.setVisibility(View.VISIBLE);
        } else {

            // INVISIBLE rather than GONE keeps the row layout the same whether or not there is a
            // badge.
            holder.unreadCount.setVisibility(View.INVISIBLE);
        }


        EMMessage lastmsg = conv.getLastMessage();
        String headUrl = null;
        try {
            // The name and avatar URL come from the last message, so they follow whoever sent it.
            // A missing CustomInfo skips all three reads and lets headUrl stay null.
            JSONObject CustomInfo = lastmsg.getJSONObjectAttribute("CustomInfo");

            String nickName = null;
            try {

                nickName = CustomInfo.getString("NICKNAME");
                if (nickName != null && nickName.length() > 0) {
                    holder.nameView.setText(nickName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // PHONE is tried only when reading NICKNAME threw. An empty nickname leaves nickName
            // non-null, so the fallback is skipped.
            if (nickName == null) {
                try {
                    nickName = CustomInfo.getString("PHONE");
                    holder.nameView.setText(nickName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                headUrl = CustomInfo.getString("IMGURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (HyphenateException e) {
            e.printStackTrace();
        }

        // Without a non-empty IMGURL, the avatar falls back to the bundled default drawable.
        if (headUrl != null && headUrl.length() > 0) {

            ImageLoader.getInstance().displayImage(headUrl, holder.avatar);
        } else {
            holder.avatar.setBackgroundResource(R.drawable.default_user);
        }

        String stamp = DateUtils.getTimestampString(new Date(lastmsg.getMsgTime()));
        holder.timeView.setText(stamp);


        // Text messages show their body. Voice, image and location messages show a short bracketed
        // label. Any other type sets no preview text.
        if (lastmsg.getType() == EMMessage.Type.TXT) {
            // 获取文本消息的内容
            EMTextMessageBody txtbody = (EMTextMessageBody) lastmsg.getBody();
            String content = txtbody.getMessage();
            holder.lastMessageView.setText(content);


        } else if (lastmsg.getType() == EMMessage.Type.VOICE) {

            String content = "[语音]";
            holder.lastMessageView.setText(content);

        } else if (lastmsg.getType() == EMMessage.Type.IMAGE) {

            String content = "[图片]";
            holder.lastMessageView.setText(content);

        } else if (lastmsg.getType() == EMMessage.Type.LOCATION) {

            String content = "[位置]";
            holder.lastMessageView.setText(content);
        }


        return convertView;
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public CircleImageView avatar;
        public TextView unreadCount;
        public TextView nameView;
        public TextView lastMessageView;
        public TextView timeView;
    }

}
