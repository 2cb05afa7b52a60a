/*
 * Tests the store's order detail screen with Robolectric. Each test opens the order list, opens
 * one order by its number and drives the buttons and confirm dialogs through the OrderCase
 * helpers. It then checks what the screen shows and the order row that order(id) reads back from
 * the test server. Calls, chat and the user screen are checked through the intents they start. The
 * price screen's result is handed back to the detail screen through Robolectric shadows, because
 * nothing delivers it on its own in these tests.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.ease.ChatActivity;

import org.junit.Test;

public class OrderDetailTest extends OrderCase {

    /**
     * Builds the last adapter row of the medicine list, which holds the money summary. getView
     * with a null convertView creates a fresh row, so the check does not depend on which rows are
     * laid out on screen.
     */
    private static View totals(OrderDetailActivity detail) {
        ListView medicines = (ListView) detail.findViewById(R.id.d_listView);
        return medicines.getAdapter().getView(medicines.getAdapter().getCount() - 1, null, medicines);
    }

    @Test
    public void detailShowsTheOrderAndReachesTheCustomer() {
        // E20240007 is an unaccepted, cash-on-delivery order delivered by the store, and the later
        // tests reuse it.
        OrderDetailActivity detail = openDetail(openOrders(), "E20240007");
        assertEquals("收货人:李先生", text(detail, R.id.d_name));
        // The label shows a masked number, while the call intent at the end of this test carries
        // the full number.
        assertEquals("1390***1111", text(detail, R.id.d_phone));
        assertEquals("收货地址:人民路120号3单元502", text(detail, R.id.d_address));
        assertEquals("备注：下午三点后送", text(detail, R.id.d_note));
        assertEquals("货到付款", text(detail, R.id.d_paymethod));
        assertEquals("门店配送", text(detail, R.id.d_deliverymethod));
        assertEquals("待接单", text(detail, R.id.textView_status));
        assertEquals(2, ((ListView) detail.findViewById(R.id.d_listView)).getAdapter().getCount());
        // Goods total 63.50 and last pay 68.50 differ by 5.00, and the price-change test starts
        // from these figures.
        assertEquals("¥63.50", text(totals(detail), R.id.detail_item_goodstotal));
        assertEquals("¥68.50", text(totals(detail), R.id.detail_item_lastpay));
        // Only the metre suffix is checked; the distance value itself is not asserted.
        assertTrue(text(detail, R.id.tv_distance).endsWith("m"));

        // Tapping the phone first opens a confirm dialog, and only its 呼叫 button starts the
        // ACTION_CALL intent.
        click(detail.findViewById(R.id.d_phone));
        clickIn(alert(detail), "呼叫");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());

        click(detail.findViewById(R.id.d_chat));
        Intent chat = started();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

        // The user-info screen has its own phone entry, which dials the same number as the detail
        // screen.
        click(detail.findViewById(R.id.d_info));
        Activity user = next();
        assertEquals("老李", text(user, R.id.tv_nickname));
        click(user.findViewById(R.id.tv_user_phone));
        clickIn(alert(user), "呼叫");
        assertEquals("tel:13900001111", started().getDataString());
    }

    @Test
    public void detailAcceptsDeliversAndCancels() {
        final OrderDetailActivity detail = openDetail(openOrders(), "E20240007");
        // Accepting takes three steps: the 配送 choice, the store layout, then 确定 in the dialog.
        // Only after the server answers does the 确认送达 button appear, which is why the test waits
        // for it before asserting.
        clickText(detail, "配送");
        click(detail.findViewById(R.id.rl_shop_layout));
        clickIn(alert(detail), "确定");
        await(new Condition() {
            public boolean holds() {
                return detail.findViewById(R.id.order_confirm_fetch).isShown();
            }
        });
        assertEquals("确认送达", text(detail, R.id.order_confirm_fetch));
        assertEquals("配送中", text(detail, R.id.textView_status));
        // Confirming delivery takes a second dialog, and the test waits for the status text
        // because the update arrives asynchronously.
        click(detail.findViewById(R.id.order_confirm_fetch));
        clickIn(alert(detail), "确定");
        await(new Condition() {
            public boolean holds() {
                return text(detail, R.id.textView_status).equals("已完成");
            }
        });
        // The server row ends with status 3 once the detail shows 已完成.
        assertEquals(3, order(9007).get("status").getAsInt());
    }

    @Test
    public void cancellingAPaidOrderRefundsIt() {
        // E20240003 has been paid, and its totalFee is 23.8 (asserted in the last test).
        final OrderDetailActivity detail = openDetail(openOrders(), "E20240003");
        click(detail.findViewById(R.id.order_cancel));
        clickIn(alert(detail), "确定");
        await(new Condition() {
            public boolean holds() {
                // The test waits on the detailed status line, because it is the part that says
                // both cancelled and refunded.
                return text(detail, R.id.textView_status_detail).equals("药店取消订单且退款，交易关闭");
            }
        });
        assertEquals("已关闭", text(detail, R.id.textView_status));
        // The refund recorded on the server equals the whole 23.8 paid.
        assertEquals(23.8, order(9003).getAsJsonObject("orderRefund").get("refundMoney").getAsDouble(), 0.001);
    }

    @Test
    public void priceChangeShowsTheLiveTotalAndTheDetailFollows() {
        OrderDetailActivity detail = openDetail(openOrders(), "E20240007");
        click(detail.findViewById(R.id.order_btn_price));
        final Activity price = next();
        // The price screen opens with the detail's last pay of ¥68.50.
        assertEquals("¥68.50", text(price, R.id.m_tv_total_price));
        EditText unitPrice = (EditText) children((ListView) price.findViewById(R.id.drugitem_listView)).get(0)
                .findViewById(R.id.ed_drugitem_price);
        unitPrice.requestFocus();
        // Changing the first medicine's unit price, the discount and the delivery fee changes the
        // shown total to ¥69.50 at once, before anything is sent.
        unitPrice.setText("30");
        ((EditText) price.findViewById(R.id.edittext_discount)).setText("3");
        ((EditText) price.findViewById(R.id.m_delivery_price)).setText("6");
        assertEquals("¥69.50", text(price, R.id.m_tv_total_price));

        // Submitting finishes the price screen once the server accepts, and only then are the new
        // total and unit price in the store.
        click(price.findViewById(R.id.textView_update_price));
        await(new Condition() {
            public boolean holds() {
                return price.isFinishing();
            }
        });
        assertEquals(69.5, order(9007).get("totalFee").getAsDouble(), 0.001);
        assertEquals(30.0, order(9007).getAsJsonArray("medicines").get(0).getAsJsonObject().get("price").getAsDouble(), 0.001);
        // The price screen's result is passed back by hand; the detail then shows the new last pay
        // and the -¥3.00 discount.
        shadowOf(detail).receiveResult(price.getIntent(), Activity.RESULT_OK, shadowOf(price).getResultIntent());
        assertEquals("¥69.50", text(totals(detail), R.id.detail_item_lastpay));
        assertEquals("-¥3.00", text(totals(detail), R.id.detail_item_discount));
    }

    @Test
    public void priceChangeRefusesATooLargeDiscountAndPaidOrders() {
        OrderActivity orders = openOrders();
        OrderDetailActivity detail = openDetail(orders, "E20240007");
        click(detail.findViewById(R.id.order_btn_price));
        Activity price = next();
        ((EditText) price.findViewById(R.id.edittext_discount)).setText("70");
        click(price.findViewById(R.id.textView_update_price));
        assertEquals("折扣金额不可大于药品价格，请重新输入", lastToast());

        // The list screen is reused to open the paid order E20240003.
        detail = openDetail(orders, "E20240003");
        click(detail.findViewById(R.id.order_btn_price));
        price = next();
        // For a paid order the refusal comes from the server's reply, so the toast is awaited, and
        // totalFee stays 23.8.
        click(price.findViewById(R.id.textView_update_price));
        await(new Condition() {
            public boolean holds() {
                return "该订单不能改价".equals(lastToast());
            }
        });
        assertEquals(23.8, order(9003).get("totalFee").getAsDouble(), 0.001);
    }
}
