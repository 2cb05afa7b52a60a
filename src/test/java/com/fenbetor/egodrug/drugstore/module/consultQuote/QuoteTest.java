/*
 * Exercises the store's handling of customer requests: opening the request list from a push
 * notification, answering drug and prescription requests with prices, refused prices and cancelled
 * requests, the chat's quote button, quote cards received in chat, a member's prescription record
 * and playing a voice request. The helpers chain together: openRequests signs in and delivers a
 * notification, rows waits for a loaded list, quoteScreen and pick open a request and price one
 * drug, and returnResult passes a finished screen's result back. Assertions read both the screens
 * and the records in server.store(). Tests also edit those records to change what the app sees
 * next.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ShopCase;
import com.fenbetor.egodrug.drugstore.ease.ChatActivity;
import com.fenbetor.egodrug.drugstore.model.DrugBean;
import com.fenbetor.egodrug.drugstore.model.QuoteHistory;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.QuoteActivity;
import com.fenbetor.egodrug.drugstore.module.consultQuote.quote.VoicePlayer;
import com.fenbetor.egodrug.drugstore.module.main.MainActivity;
import com.fenbetor.egodrug.drugstore.module.manager.DrugQuoteActivity;
import com.fenbetor.egodrug.drugstore.module.member.MemberRxRecordActivity;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** Customers' drug-quote and prescription requests: the lists, answering them, the sent quotes. */
public class QuoteTest extends ShopCase {

    /** Signs in and opens the request list as the push for a new request does ("xunyao" or "chufang"). */
    QuoteActivity openRequests(String msgType) {
        signIn();
        // Makes the activity manager report one running task with the main screen on top, before
        // the notification is opened.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        Bundle extras = new Bundle();
        // The extra is JSON whose extraData is itself a JSON string, hence the double escaping;
        // for xunyao it reads {"extraData":"{\"msgType\":\"xunyao\"}"}.
        extras.putString(JPushInterface.EXTRA_EXTRA, "{\"extraData\":\"{\\\"msgType\\\":\\\"" + msgType + "\\\"}\"}");
        JPushInterface.deliver(RuntimeEnvironment.getApplication(), JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
        QuoteActivity quotes = (QuoteActivity) next();
        // Waits for the list to load; the returned list is not needed here.
        rows(quotes);
        return quotes;
    }

    /** The list of a screen once it has rows. */
    static ListView rows(Activity screen) {
        final ListView list = (ListView) screen.findViewById(R.id.lv_endlistview);
        // Each check idles the main looper for 200 ms so posted loads run. It holds once the
        // adapter exists and has more entries than footers, i.e. at least one real row.
        waitUntil(new Condition() {
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        return list;
    }

    /** Taps the row whose item has this drug name, scrolling to it first. */
    static void tapDrug(ListView list, String name) {
        // Precondition: some adapter item is a DrugBean with this name. Positions are walked from
        // 0 until the name matches.
        int position = 0;
        while (!name.equals(((DrugBean) list.getAdapter().getItem(position)).getMedicineName())) {
            position++;
        }
        // Selecting the position scrolls the row into view before it is clicked.
        list.setSelection(position);
        clickItem(list, position);
    }

    /** Row position of a list as the list draws it. */
    static View row(ListView list, int position) {
        // The view is built with no recycled view, so positions that are off screen can be read
        // too.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void drugRequestsListTheirTextPictureOrVoiceWithDistanceAndTime() {
        QuoteActivity quotes = openRequests("xunyao");
        final ListView list = rows(quotes);
        // Three requests once footers are left out: a picture, a text and a voice request, in that
        // order.
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        View picture = row(list, 0);
        assertEquals("李先生", text(picture, R.id.tv_quote_name));
        assertEquals("[图片]", text(picture, R.id.tv_quote_content));
        View words = row(list, 1);
        assertEquals("有布洛芬缓释胶囊吗？要两盒", text(words, R.id.tv_quote_content));
        // The distance is digits followed by m, and the time ends with the request's hour and
        // minute.
        assertTrue(text(words, R.id.tv_quote_distance).matches("\\d+m"));
        assertTrue(text(words, R.id.tv_quote_time).endsWith("09:20"));
        assertEquals("[语音] 6″", text(row(list, 2), R.id.tv_quote_content));

        // A copy of request 7001 gets a new id, message id, content and current start time and is
        // added to the server as a newer request. A pull refresh must then bring it to the top as
        // the fourth row.
        JsonObject newer = server.store().find("consultations", "userConsultationId", 7001).deepCopy();
        newer.addProperty("userConsultationId", 7010);
        newer.addProperty("msgId", "4100007010");
        newer.addProperty("content", "有维生素C片吗");
        newer.addProperty("startDate", backend.Store.now());
        server.store().table("consultations").add(newer);
        ((com.fenbetor.android.widget.pulltorefresh.PtrFrame) quotes.findViewById(R.id.main_pull_refresh_view)).autoRefresh();
        waitUntil(new Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 4;
            }
        });
        assertEquals("有维生素C片吗", text(row(list, 0), R.id.tv_quote_content));
    }

    /** Opens the quote screen of the list's row. */
    static DrugQuoteActivity quoteScreen(QuoteActivity quotes, int position) {
        // Tapping a row starts the drug quote screen, which is taken with next().
        clickItem((ListView) quotes.findViewById(R.id.lv_endlistview), position);
        return (DrugQuoteActivity) next();
    }

    /** Picks a drug of the quote screen's list at this price ("报价并保存"). */
    static void pick(DrugQuoteActivity screen, String drug, String price) {
        // Tapping the drug opens a price dialog, read as the latest dialog. After saving, the
        // caller checks the outcome, which may be a refusing toast with the dialog still open.
        tapDrug(rows(screen), drug);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_p_price)).setText(price);
        click(dialog.findViewById(R.id.button_p_quoteandsave));
    }

    /** Hands a finished screen's result back to the screen that started it, as the system does. */
    static void returnResult(Activity from, Activity to) {
        // The request intent is the next start-for-result recorded for to, so call this once per
        // screen that to started. Idling afterwards runs the result handling.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
                shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answeringADrugRequestSendsTheQuoteAndMovesTheRequestToQuoted() throws Exception {
        final QuoteActivity quotes = openRequests("xunyao");
        // Row 1 is the text request, consultation 7001.
        final DrugQuoteActivity screen = quoteScreen(quotes, 1);
        assertEquals("有布洛芬缓释胶囊吗？要两盒", text(screen.getWindow().getDecorView(), R.id.textView_drugName));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deliveryLayout).getVisibility());
        pick(screen, "布洛芬缓释胶囊", "7.20"); // sent as a float: 7.199999809265137
        waitUntil(new Condition() {
            public boolean holds() {
                return screen.findViewById(R.id.relativeLayout_quote).getVisibility() == View.VISIBLE;
            }
        });
        // The saved price shows in a quote bar that counts one drug.
        assertEquals("共1件药品", text(screen.getWindow().getDecorView(), R.id.textView_quote_count));
        clickText(screen, "发送报价");
        clickText(screen, "确定");
        waitUntil(new Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });

        // On the server, the first offer of 7001 totals 7.20, and the shop's drug with id 2 now
        // has that price as well.
        JsonObject offer = server.store().find("consultations", "userConsultationId", 7001)
                .getAsJsonArray("offers").get(0).getAsJsonObject();
        assertEquals("7.20", offer.get("totalPrice").getAsString());
        assertEquals("7.20", server.store().find("drugs", "shopMedicineId", 2).get("price").getAsString());
        // The push to the customer is awaited separately and must name user 20011.
        waitUntil(new Condition() {
            public boolean holds() {
                return !server.store().table("offerPushes").isEmpty(); // sent as the screen closes
            }
        });
        assertEquals("20011", server.store().table("offerPushes").get(0).get("userid").getAsString());

        returnResult(screen, quotes);
        final ListView list = (ListView) quotes.findViewById(R.id.lv_endlistview);
        // After the result, the list reloads with quoted requests. The wait ends when the first
        // item is marked isOffer 1, and then 7001 must be among the listed rows.
        waitUntil(new Condition() {
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return list.getAdapter().getCount() > 0
                        && ((QuoteHistory) list.getAdapter().getItem(0)).getIsOffer() == 1;
            }
        });
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            listed |= ((QuoteHistory) list.getAdapter().getItem(i)).getUserConsultationId() == 7001;
        }
        assertTrue(listed);
    }

    @Test
    public void quotePricesAndRequestsThatAreGoneAreRefused() {
        QuoteActivity quotes = openRequests("xunyao");
        final DrugQuoteActivity screen = quoteScreen(quotes, 1);
        // A price of 0 is refused with a toast, and the dialog is closed with its close icon.
        pick(screen, "布洛芬缓释胶囊", "0");
        assertEquals("价格不能为0", lastToast());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.imageview_price_close));
        // 100000 has six digits and is refused; the same dialog's field is then set to 25 and
        // saved.
        pick(screen, "布洛芬缓释胶囊", "100000");
        assertEquals("药品价格最高5位数", lastToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText_p_price)).setText("25");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_p_quoteandsave));
        waitUntil(new Condition() {
            public boolean holds() {
                return screen.findViewById(R.id.relativeLayout_quote).getVisibility() == View.VISIBLE;
            }
        });

        // Marking the request with status 2 on the server, after the screen has loaded, makes the
        // send fail with the cancelled-request toast. The screen stays open and no offer is
        // stored.
        server.store().find("consultations", "userConsultationId", 7001).addProperty("statusCode", 2);
        clickText(screen, "发送报价");
        clickText(screen, "确定");
        waitUntil(new Condition() {
            public boolean holds() {
                return "保存报价信息失败，用户已取消询药".equals(lastToast());
            }
        });
        assertFalse(screen.isFinishing());
        assertEquals(0, server.store().find("consultations", "userConsultationId", 7001).getAsJsonArray("offers").size());
    }

    @Test
    public void answeringAPrescriptionQuotesItsMedicines() {
        QuoteActivity quotes = openRequests("chufang");
        ListView list = rows(quotes);
        // The prescription push lists one request, and its button reads as a prescription quote.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("处方报价", text(row(list, 0), R.id.btn_quote));
        clickItem(list, 0);
        final Activity send = next();
        ListView medicines = (ListView) send.findViewById(R.id.listView_prescribe_field);
        // Choosing the first medicine opens the quote screen with that medicine's name already in
        // the search field.
        click(medicines.getChildAt(0).findViewById(R.id.choose));
        final DrugQuoteActivity screen = (DrugQuoteActivity) next();
        assertEquals("阿莫西林胶囊", ((EditText) screen.findViewById(R.id.module_edit_title)).getText().toString());
        pick(screen, "阿莫西林胶囊", "16");
        // For a prescription line, saving the price finishes the quote screen at once. Its result
        // is passed to the send screen, which then counts one drug.
        waitUntil(new Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
        returnResult(screen, send);
        assertEquals("共1件药品", text(send.getWindow().getDecorView(), R.id.textView_totalPrice));

        // Pushing and confirming finishes the send screen. The server's offer for 7004 then holds
        // medicine 101 at 16.0, and the push is of type chufang.
        click(send.findViewById(R.id.button_push));
        clickText(send, "确定");
        waitUntil(new Condition() {
            public boolean holds() {
                return send.isFinishing();
            }
        });
        JsonObject line = server.store().find("consultations", "userConsultationId", 7004)
                .getAsJsonArray("offers").get(0).getAsJsonObject().getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(101, line.get("outpatientMedicineId").getAsInt());
        assertEquals(16.0, line.get("price").getAsDouble(), 0.001);
        assertEquals("chufang", server.store().table("offerPushes").get(0).get("msgType").getAsString());
    }

    @Test
    public void theQuoteButtonOfARequestsChatOpensItsQuoteScreen() throws Exception {
        QuoteActivity quotes = openRequests("xunyao");
        // A received text message with the request's message id and TYPE quote gives the chat a
        // quote entry. It is delivered before the chat is opened from row 1.
        EMMessage request = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        request.setMsgId("4100007001");
        request.setFrom("cust20011");
        request.addBody(new EMTextMessageBody("有布洛芬缓释胶囊吗？要两盒"));
        request.setAttribute("TYPE", "quote");
        EMClient.getInstance().chatManager().receive(request);
        click(row(rows(quotes), 1).findViewById(R.id.btn_quote_chat));
        // The chat's offer button is visible and leads to the quote screen of the same request.
        View offer = next().findViewById(R.id.tv_offre);
        assertEquals(View.VISIBLE, offer.getVisibility());
        click(offer);
        Activity screen = next();
        assertEquals("有布洛芬缓释胶囊吗？要两盒", text(screen.getWindow().getDecorView(), R.id.textView_drugName));
    }

    /** The customer sends the card of a quote of this store (egMessageType 3); the store opens the chat. */
    ChatActivity chatWithQuoteCard(String from, String name, int consultationId, int typeCode) throws Exception {
        MainActivity main = signIn();
        // The card carries the sender's nickname and phone in CustomInfo, and the consultation id,
        // type code and one medicine line in egData.
        EMMessage card = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        card.setFrom(from);
        card.addBody(new EMTextMessageBody("【报价信息】"));
        card.setAttribute("CustomInfo", new JSONObject().put("NICKNAME", name).put("PHONE", "13900005555").put("IMGURL", ""));
        card.setAttribute("egMessageType", 3);
        card.setAttribute("egData", new JSONObject().put("userConsultationId", consultationId).put("typeCode", typeCode)
                .put("shopOfferDetVOList", new JSONArray().put(new JSONObject().put("medicineName", "阿莫西林胶囊")
                        .put("specification", "0.25g*24粒").put("manufacturer", "华北制药股份有限公司")
                        .put("price", 15.8).put("sumPrice", 15.8))));
        EMClient.getInstance().chatManager().receive(card);
        // Tab 1 holds the conversation list, and the card's conversation is its first row.
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        click(tabs.getTabWidget().getChildTabViewAt(1));
        clickItem((ListView) main.findViewById(R.id.lv_conversation), 0);
        return (ChatActivity) next();
    }

    /** Taps the chat bubble that shows this text. */
    static void tapBubble(ChatActivity chat, String text) {
        // Idles 300 ms so the message list draws, then climbs from the text's view up to the
        // enclosing bubble, which must exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View view = findText(chat.findViewById(R.id.message_list), text);
        while (view.getId() != R.id.bubble) {
            view = (View) view.getParent();
        }
        click(view);
    }

    @Test
    public void aSentDrugQuoteShowsItsDetailsAndLeadsToTheChat() throws Exception {
        // With type code 2, the bubble opens the drug quote's detail screen.
        ChatActivity chat = chatWithQuoteCard("cust20015", "周先生", 7005, 2);
        tapBubble(chat, "阿莫西林胶囊");
        Activity detail = next();
        final ListView list = (ListView) detail.findViewById(R.id.lv_endlistview);
        waitUntil(new Condition() {
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        View line = row(list, 0);
        assertEquals("阿莫西林胶囊", text(line, R.id.qdname));
        // The line shows a finished status, and the textView_phone field shows the customer's
        // nickname. The request text comes from the server record.
        assertEquals("已完成", text(line, R.id.qdstatus));
        assertEquals("周先生", text(detail.getWindow().getDecorView(), R.id.textView_phone));
        assertEquals("阿莫西林胶囊一盒", text(detail.getWindow().getDecorView(), R.id.textView_drugName));

        // The chat button opens a chat titled with the customer's nickname.
        click(detail.findViewById(R.id.button_chat));
        ChatActivity again = (ChatActivity) next();
        assertEquals("周先生", text(again.getWindow().getDecorView(), R.id.module_title));
    }

    @Test
    public void aSentPrescriptionQuoteShowsItsLinesAndWhatIsMissing() throws Exception {
        // With type code 1, the bubble opens the prescription quote's history, which is still
        // awaiting a quote and has two rows.
        ChatActivity chat = chatWithQuoteCard("cust20016", "郑强", 7006, 1);
        tapBubble(chat, "阿莫西林胶囊");
        Activity history = next();
        final ListView list = (ListView) history.findViewById(R.id.lv_endlistview);
        waitUntil(new Condition() {
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        assertEquals("待报价", text(history.getWindow().getDecorView(), R.id.textView_quote_status));
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        View last = row(list, 1);
        // The last row sums up one quoted and one missing medicine, with a two-decimal total of
        // 15.80.
        assertEquals("共报价1件药品，缺1件", text(last, R.id.tv_remark_total));
        assertEquals("¥15.80", text(last, R.id.totalPrice));
    }

    @Test
    public void aPrescriptionShowsItsPatientHospitalAndMedicines() {
        signIn();
        // After signing in, the record screen is built directly, with the member's phone as an
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberRxRecordActivity.class);
        intent.putExtra("phone", "13900007004");
        Activity records = Robolectric.buildActivity(MemberRxRecordActivity.class, intent).setup().get();
        clickItem(rows(records), 0);
        Activity detail = next();
        final ListView list = (ListView) detail.findViewById(R.id.listView_presribe_detail);
        waitUntil(new Condition() {
            public boolean holds() {
                return list.getAdapter().getCount() > 1;
            }
        });
        // Row 0 is the patient header with name, sex and age, hospital and diagnosis; row 1 is a
        // medicine.
        View head = row(list, 0);
        assertEquals("吴敏 女 34岁", text(head, R.id.tv_name));
        assertEquals("杭州市第一人民医院", text(head, R.id.tv_organization));
        assertEquals("急性支气管炎", text(head, R.id.tv_diagnosis));
        assertTrue(text(row(list, 1), R.id.drugName).endsWith("阿莫西林胶囊"));
        // A dialog must have been shown, and it is no longer showing once the details are listed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aVoiceRequestIsDownloadedAndPlayed() {
        QuoteActivity quotes = openRequests("xunyao");
        // Row 2 is the voice request; its screen shows a download icon and a length of 6 seconds.
        DrugQuoteActivity screen = quoteScreen(quotes, 2);
        View download = screen.findViewById(R.id.iv_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals("6\"", text(screen.getWindow().getDecorView(), R.id.tv_length));
        click(download);
        waitUntil(new Condition() {
            public boolean holds() {
                return "文件下载完成".equals(lastToast());
            }
        });
        // The download is saved in the external cache under the consultation id 7003 with the .amr
        // extension.
        String file = screen.getExternalCacheDir().getPath() + "/7003.amr";
        assertTrue(new java.io.File(file).exists());
        // The player's shadow needs media info for this file, 6000 ms long, before it can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(6000, 0));
        click(screen.findViewById(R.id.iv_voice));
        // Playing sets VoicePlayer.isPlaying and starts the voice icon's frame animation.
        assertTrue(VoicePlayer.isPlaying);
        assertTrue(((AnimationDrawable) ((ImageView) screen.findViewById(R.id.iv_voice)).getDrawable()).isRunning());
    }
}
