// Stand-in for the EaseUI kit of the Hyphenate chat SDK (com.hyphenate.easeui.ui): the chat screen
// with one peer (arguments "userId", the peer's IM id, and "chatType", 1 for a single chat).
// Its default view, built in code, is a title bar, the message list (EaseChatMessageList) and the
// input bar (EaseChatInputMenu); a subclass may inflate its own layout and set the fields (or give
// the views the ids "title_bar", "message_list", "input_menu").
// - Typed text is sent as a text message to the peer, through the IM stand-in (EMChatManager), and
//   the list shows it; the helper set with setChatFragmentListener may add attributes first.
// - Messages arriving from the peer while the screen is shown are marked read and shown.
// - The extend menu holds what registerExtendMenuItem() registers; by default taking a picture and
//   picking one (sent as an image message) and a location item, which this kit can't send here.
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class EaseChatFragment extends Fragment implements EMMessageListener {
    protected static final int REQUEST_CODE_CAMERA = 2;
    protected static final int REQUEST_CODE_LOCAL = 3;
    protected static final int ITEM_TAKE_PICTURE = 1;
    protected static final int ITEM_PICTURE = 2;
    protected static final int ITEM_LOCATION = 3;

    protected Bundle fragmentArgs;
    protected int chatType;
    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    protected EMConversation conversation;
    protected boolean isMessageListInited;

    protected String[] itemStrings = {"拍照", "图片", "位置"};
    protected int[] itemdrawables = {android.R.drawable.ic_menu_camera, android.R.drawable.ic_menu_gallery,
            android.R.drawable.ic_menu_mylocation};
    protected int[] itemIds = {ITEM_TAKE_PICTURE, ITEM_PICTURE, ITEM_LOCATION};
    protected EaseChatExtendMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener;
    protected EaseChatFragmentHelper chatFragmentHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(getActivity());
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        messageList = new EaseChatMessageList(getActivity());
        root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        inputMenu = new EaseChatInputMenu(getActivity());
        root.addView(inputMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments() != null ? getArguments() : new Bundle();
        chatType = fragmentArgs.getInt("chatType", EaseCommonUtils.CHATTYPE_SINGLE);
        toChatUsername = fragmentArgs.getString("userId");
        initView();
        setUpView();
    }

    protected void initView() {
        if (titleBar == null) {
            // EaseUI takes the title bar from its own layout. Here a missing one is replaced by a
            // new EaseTitleBar that is never added to any view, so its title shows nowhere.
            titleBar = (EaseTitleBar) findViewByName("title_bar", EaseTitleBar.class);
            if (titleBar == null) {
                titleBar = new EaseTitleBar(getActivity());
            }
        }
        if (messageList == null) {
            messageList = (EaseChatMessageList) findViewByName("message_list", EaseChatMessageList.class);
        }
        if (inputMenu == null) {
            inputMenu = (EaseChatInputMenu) findViewByName("input_menu", EaseChatInputMenu.class);
        }
        extendMenuItemClickListener = new MyItemClickListener();
        registerExtendMenuItem();
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }
        });
    }

    private View findViewByName(String idName, Class<? extends View> type) {
        View root = getView();
        if (root == null) {
            return null;
        }
        int id = getResources().getIdentifier(idName, "id", getActivity().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        return type.isInstance(view) ? view : null;
    }

    protected void setUpView() {
        // EaseUI also wires the title bar's buttons here: left to onBackPressed, right to the
        // helper's onEnterToChatDetails. This stub only sets the title, so nothing in this class
        // calls onEnterToChatDetails.
        titleBar.setTitle(toChatUsername);
        onConversationInit();
        onMessageListInit();
    }

    protected void onConversationInit() {
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatType), true);
        // EaseUI also loads older messages from the SDK's database into the conversation here.
        // This stub keeps every message in memory and only marks them read.
        conversation.markAllMessagesAsRead();
    }

    protected void onMessageListInit() {
        messageList.init(toChatUsername, chatType,
                chatFragmentHelper != null ? chatFragmentHelper.onSetCustomChatRowProvider() : null);
        messageList.setItemClickListener(new EaseChatMessageList.MessageListItemClickListener() {
            @Override
            public void onResendClick(EMMessage message) {
                resendMessage(message);
            }

            @Override
            public boolean onBubbleClick(EMMessage message) {
                return chatFragmentHelper != null && chatFragmentHelper.onMessageBubbleClick(message);
            }

            @Override
            public void onBubbleLongClick(EMMessage message) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(message);
                }
            }

            @Override
            public void onUserAvatarClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarClick(username);
                }
            }

            @Override
            public void onUserAvatarLongClick(String username) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onAvatarLongClick(username);
                }
            }
        });
        messageList.getListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                inputMenu.hideExtendMenuContainer();
                return false;
            }
        });
        isMessageListInited = true;
    }

    /** Registers the extend menu items (itemStrings, itemdrawables, itemIds). */
    protected void registerExtendMenuItem() {
        for (int i = 0; i < itemStrings.length; i++) {
            inputMenu.registerExtendMenuItem(itemStrings[i], itemdrawables[i], itemIds[i], extendMenuItemClickListener);
        }
    }

    public void setChatFragmentListener(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isMessageListInited) {
            messageList.refresh();
        }
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            // Only the sender is matched here. EaseUI matches group and chat-room messages by
            // recipient, rings or vibrates for shown messages, and hands messages from other peers
            // to its notifier. Here those other messages are not touched.
            if (toChatUsername != null && toChatUsername.equals(message.getFrom())) {
                if (conversation != null) {
                    conversation.markMessageAsRead(message.getMsgId());
                }
                if (isMessageListInited) {
                    messageList.refreshSelectLast();
                }
            }
        }
    }

    /** Back: closes the extend menu if it shows, else the screen. */
    public void onBackPressed() {
        if (inputMenu.onBackPressed()) {
            getActivity().finish();
        }
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendImageMessage(String imagePath) {
        sendMessage(EMMessage.createImageSendMessage(imagePath, false, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        // Unlike EaseUI, a chat-room chatType is not mapped to ChatType.ChatRoom here, so such a
        // message keeps the default ChatType.Chat.
        if (chatType == EaseCommonUtils.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        if (isMessageListInited) {
            messageList.refreshSelectLast();
        }
    }

    protected void resendMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.CREATE);
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refresh();
    }

    protected void selectPicFromCamera() {
        try {
            // No EXTRA_OUTPUT is given, so the camera app returns only a small preview Bitmap in
            // the "data" extra, which onActivityResult saves as the sent JPEG. EaseUI instead
            // passes a file for the full-size picture.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    protected void selectPicFromLocal() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_CODE_LOCAL);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                File file = newImageFile();
                OutputStream out = new FileOutputStream(file);
                try {
                    ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
                sendImageMessage(file.getAbsolutePath());
            } else if (requestCode == REQUEST_CODE_LOCAL && data.getData() != null) {
                // EaseUI looks up the picked Uri's file path in the media store. Here the content
                // is copied into a new file under chat_images in the app's files directory, and
                // that copy is sent.
                sendImageMessage(copyToFile(data.getData()).getAbsolutePath());
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "图片发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    private File newImageFile() {
        File dir = new File(getActivity().getFilesDir(), "chat_images");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    private File copyToFile(Uri uri) throws Exception {
        File file = newImageFile();
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }

    private void hideKeyboard() {
        View focus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    class MyItemClickListener implements EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        @Override
        public void onClick(int itemId, View view) {
            if (chatFragmentHelper != null && chatFragmentHelper.onExtendMenuItemClick(itemId, view)) {
                return;
            }
            switch (itemId) {
                case ITEM_TAKE_PICTURE:
                    selectPicFromCamera();
                    break;
                case ITEM_PICTURE:
                    selectPicFromLocal();
                    break;
                case ITEM_LOCATION:
                    // EaseUI opens its map screen to pick a location here; this stub only shows a
                    // toast.
                    Toast.makeText(getActivity(), "暂不支持发送位置", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }
}
