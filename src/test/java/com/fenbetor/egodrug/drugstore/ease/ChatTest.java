/*
 * Tests the chat flows on top of ShopCase. Each test signs in through the login screen and makes
 * customer messages arrive by handing received EMMessage objects to the IM client's chat manager.
 * It then reads the 消息 tab's conversation list or an open ChatActivity by finding views by their
 * text. Helpers walk up from a matched text to its list row, read a row's TextView only when it is
 * visible, and search a view tree for a type. Results are checked on screen, in the IM client's
 * conversations, and in the server's store.
 */
package com.fenbetor.egodrug.drugstore.ease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.android.base.AppConfig;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.module.manager.PlatformDrugListActivity;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Chat with customers: the 消息 tab, a chat, a customer's message arriving, a drug card, signed in elsewhere. */
public class ChatTest extends ShopCase {

    /** A customer's text arrives for the store's IM account. */
    static void customerSays(String from, String name, String text) throws Exception {
        // createReceiveMessage makes the message incoming. The CustomInfo attribute carries the
        // name that the tests later find conversation rows by.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(from);
        m.addBody(new EMTextMessageBody(text));
        m.setAttribute("CustomInfo", new JSONObject().put("NICKNAME", name).put("PHONE", "13900000001"));
        EMClient.getInstance().chatManager().receive(m);
        // Draining the looper lets the app's listeners update the screen before the caller checks
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in and opens the 消息 tab; its conversation list. */
    ListView messagesTab(MainActivity main) {
        // The tab view at index 1 is the messages tab. click goes through ShopCase's pacing, so
        // the tap is not dropped as too quick.
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        click(tabs.getTabWidget().getChildTabViewAt(1));
        return (ListView) main.findViewById(R.id.lv_conversation);
    }

    /** The row of the list showing this text. */
    static View row(ListView list, String text) {
        // findText matches only shown views. Walking up through the parents stops at the view
        // whose parent is the list, which is the row itself, or yields null when no row shows the
        // text.
        View found = findText(list, text);
        while (found != null && found.getParent() != list) {
            found = (View) found.getParent();
        }
        return found;
    }

    static String rowText(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A view that is not VISIBLE reads as the empty string, so a hidden badge counts as absent
        // rather than showing its old text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** Opens the chat with the customer of this row. */
    ChatActivity openChat(ListView list, String name) {
        // The adapter position is taken from the row view, because child indexes and positions
        // differ once the list scrolls. clickItem turns the position back into a child index.
        clickItem(list, list.getPositionForView(row(list, name)));
        // next waits for the started intent and builds the ChatActivity from it.
        return (ChatActivity) next();
    }

    /** The texts the chat shows, after its list has refreshed. */
    static View chatShows(ChatActivity chat, String text) {
        // Gives the chat 300 ms of looper time to refresh its list before searching it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return findText(chat.findViewById(R.id.message_list), text);
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void messagesTabListsConversationsWithLastMessageTimeAndUnreadCount() throws Exception {
        MainActivity main = signIn();
        customerSays("cust-a", "张三", "有布洛芬吗");
        customerSays("cust-a", "张三", "多少钱");
        customerSays("cust-b", "李四", "几点关门");
        ListView list = messagesTab(main);

        // Three messages from two senders make two conversations.
        assertEquals(2, list.getAdapter().getCount());
        View zhang = row(list, "张三");
        assertEquals("多少钱", rowText(zhang, R.id.textView_last_msg));
        // cust-a sent two unread messages and cust-b one. Each row's last message is the later one
        // that sender sent.
        assertEquals("2", rowText(zhang, R.id.View_unread));
        // The last message time shows as two-digit hours and minutes, for example 21:05.
        assertTrue(rowText(zhang, R.id.textView_last_time).matches("\\d\\d:\\d\\d"));
        assertEquals("1", rowText(row(list, "李四"), R.id.View_unread));
    }

    @Test
    public void sentTextShowsInTheChatAndReachesTheCustomer() throws Exception {
        MainActivity main = signIn();
        customerSays("cust-b", "李四", "几点关门");
        ChatActivity chat = openChat(messagesTab(main), "李四");
        assertEquals("李四", ((TextView) chat.findViewById(R.id.module_title)).getText().toString());

        ((EditText) find(chat.findViewById(R.id.input_menu), EditText.class)).setText("晚上十点");
        // The text box is reached by type inside the input menu. Sending goes through the 发送
        // button, as a user would.
        clickText(chat, "发送");

        assertNotNull(chatShows(chat, "晚上十点"));
        // The conversation keyed by the customer's id holds the sent text as its last message.
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("cust-b").getLastMessage();
        assertEquals("晚上十点", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        // Outgoing messages carry the customer's CustomInfo back, plus a ShopInfo attribute with
        // the shop id from the store's data.
        assertEquals("李四", sent.getJSONObjectAttribute("CustomInfo").getString("NICKNAME"));
        assertEquals("100", sent.getJSONObjectAttribute("ShopInfo").getString("SHOPINFOID"));
    }

    @Test
    public void customerMessageRaisesTheUnreadCountOrShowsInTheOpenChat() throws Exception {
        MainActivity main = signIn();
        customerSays("cust-b", "李四", "几点关门");
        ListView list = messagesTab(main);
        // These messages arrive while the list is showing, so the rows must update on arrival.
        customerSays("cust-b", "李四", "还有一个问题");
        customerSays("cust-c", "王五", "在吗");
        View li = row(list, "李四");
        assertEquals("还有一个问题", rowText(li, R.id.textView_last_msg));
        assertEquals("2", rowText(li, R.id.View_unread));
        assertEquals("1", rowText(row(list, "王五"), R.id.View_unread));
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // The tab's new-message marker shows while unread messages exist.
        assertEquals(View.VISIBLE, tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.is_new_tag).getVisibility());

        ChatActivity chat = openChat(list, "李四");
        // With the chat open, the arriving message shows in it, and the conversation's unread
        // count drops to zero.
        customerSays("cust-b", "李四", "好的谢谢");
        assertNotNull(chatShows(chat, "好的谢谢"));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("cust-b").getUnreadMsgCount());
    }

    @Test
    public void drugFromTheLibraryIsSentAsAMedicineCard() throws Exception {
        MainActivity main = signIn();
        customerSays("cust-b", "李四", "有板蓝根颗粒吗");
        ChatActivity chat = openChat(messagesTab(main), "李四");
        clickText(chat, "+");
        // After the + button opens the extras, the 药品库 entry is clicked through the parent of its
        // text view.
        click((View) findText(chat.getWindow().getDecorView(), "药品库").getParent());
        final PlatformDrugListActivity library = (PlatformDrugListActivity) next();
        final ListView drugs = (ListView) library.findViewById(R.id.lv_endlistview);
        // The drug list loads from the server in the background, so the test waits until the
        // adapter holds more than one item.
        waitUntil(new Condition() {
            public boolean holds() {
                return drugs.getAdapter().getCount() > 1;
            }
        });
        int position = 0;
        while (!"板蓝根颗粒".equals(((DrugBean) drugs.getAdapter().getItem(position)).getMedicineName())) {
            position++;
        }
        // Scrolling the row into view gives clickItem a child view to tap.
        drugs.setSelection(position);
        clickItem(drugs, position);
        // The add button of the first dialog leads to the price dialog, which then becomes the
        // latest dialog.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_addandon));
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.editText_p_price)).setText("12.5");
        click(price.findViewById(R.id.button_p_quoteandsave));
        // The library screen finishes once the quote is saved and the card is sent.
        waitUntil(new Condition() {
            public boolean holds() {
                return library.isFinishing();
            }
        });

        View card = chatShows(chat, "板蓝根颗粒");
        assertNotNull(card);
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("cust-b").getLastMessage();
        // egMessageType 1 marks the medicine card, and its egData carries the price entered above.
        assertEquals(1, sent.getIntAttribute("egMessageType", 0));
        assertEquals(12.5, sent.getJSONObjectAttribute("egData").getDouble("price"), 0.001);
        JsonObject own = null;
        // Scans drugstore 1001's drug rows in the store for the one added. Its price and isAdded
        // flag show that the server saved the quote.
        for (JsonObject drug : server.store().where("drugs", "drugstoreInfoId", 1001)) {
            if ("板蓝根颗粒".equals(drug.get("medicineName").getAsString())) {
                own = drug;
            }
        }
        assertEquals(12.5, own.get("price").getAsDouble(), 0.001);
        assertEquals(1, own.get("isAdded").getAsInt());
    }

    @Test
    public void signedInElsewhereSignsOutAndShowsTheNotice() {
        MainActivity main = signIn();
        // Fires the IM client's signed-in-elsewhere event.
        EMClient.getInstance().signInElsewhere();
        // The notice may appear over whichever activity is current, so each check reads the
        // application's current activity again.
        waitUntil(new Condition() {
            public boolean holds() {
                return EgoDrugApplication.getCurrentActivity() != null
                        && findText(EgoDrugApplication.getCurrentActivity().getWindow().getDecorView(), "帐号在其它设备登录") != null;
            }
        });
        // By the time the notice shows, the app token is cleared and the IM client has signed out.
        assertNull(AppConfig.token);
        assertTrue(!EMClient.getInstance().isLoggedInBefore());
        clickText(EgoDrugApplication.getCurrentActivity(), "确定");
        // Confirming the notice starts the login screen.
        assertEquals(LoginActivity.class, next().getClass());
    }

    @Test
    public void signedInElsewhereWithoutAdvisoryRoleSignsTheStoreAccountBackIn() {
        // Setting isAdvisory to 0 on account 10001 before sign-in makes the app sign the store's
        // IM account back in instead of signing out.
        server.store().find("accounts", "userid", 10001).addProperty("isAdvisory", 0);
        signIn();
        EMClient.getInstance().signInElsewhere();
        waitUntil(new Condition() {
            public boolean holds() {
                return EMClient.getInstance().isConnected();
            }
        });
        // After reconnecting, the IM user is the store account, shop1001, and the app token is
        // kept.
        assertEquals("shop1001", EMClient.getInstance().getCurrentUser());
        assertNotNull(AppConfig.token);
    }
}
