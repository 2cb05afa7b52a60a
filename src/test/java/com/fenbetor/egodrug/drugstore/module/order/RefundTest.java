/*
 * Tests the shop's answer to customers' refund requests on orders E20240009 and E20240010. The
 * refund screen is reached from the list row's 退款 button or from the order detail. It checks the
 * amount it proposes, refuses amounts above the order total and empty input, and needs a reason to
 * reject. refund(id) reads the order's nested orderRefund object from the test server, so each
 * decision can be checked against the stored status code, amount and remark.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.fenbetor.egodrug.drugstore.R;
import com.google.gson.JsonObject;

import org.junit.Test;

public class RefundTest extends OrderCase {

    /**
     * Returns the orderRefund object nested in the stored order.
     */
    private JsonObject refund(long orderId) {
        return order(orderId).getAsJsonObject("orderRefund");
    }

    @Test
    public void agreeToARefundWithAnAmountAndARemark() {
        OrderActivity orders = openOrders();
        tab(orders, R.id.order_refund, 2);
        clickIn(row(orders, "E20240009"), "退款");
        final Activity screen = next();
        await(new Condition() {
            public boolean holds() {
                return text(screen, R.id.et_refund_value).length() > 0;
            }
        });
        // The proposed amount 41.50 is the order total 46.50 minus the 5.00 delivery fee shown in
        // the description below.
        assertEquals("41.50", text(screen, R.id.et_refund_value));
        assertEquals("订单总额：¥46.50，含配送费：¥5.00", text(screen, R.id.tv_total_descript));
        assertEquals("退款原因：不想要了", text(screen, R.id.tv_refund_reason));

        ((EditText) screen.findViewById(R.id.et_refund_value)).setText("46.60");
        click(screen.findViewById(R.id.bt_agree));
        assertEquals("最高不超过订单总额", lastToast());
        ((EditText) screen.findViewById(R.id.et_refund_value)).setText(".");
        click(screen.findViewById(R.id.bt_agree));
        assertEquals("请输入退款金额", lastToast());

        ((EditText) screen.findViewById(R.id.et_refund_value)).setText("40");
        ((EditText) screen.findViewById(R.id.et_agree_note)).setText("已联系顾客");
        // A valid amount still needs the 同意 confirm dialog before anything is sent.
        click(screen.findViewById(R.id.bt_agree));
        clickIn(alert(screen), "同意");
        await(new Condition() {
            public boolean holds() {
                return text(screen, R.id.tv_shop_status).equals("同意退款");
            }
        });
        // After agreeing, the screen shows the 40.00 actually refunded beside the 41.50 first
        // proposed.
        assertEquals("¥40.00", text(screen, R.id.tv_refunded_money));
        assertEquals("¥41.50", text(screen, R.id.tv_refunded_value));
        // Agreeing stores refund status 5 with the shop's remark and the chosen amount.
        assertEquals(5, refund(9009).get("refundStatusCode").getAsInt());
        assertEquals("已联系顾客", refund(9009).get("shopRemark").getAsString());
        assertEquals(40.0, refund(9009).get("refundMoney").getAsDouble(), 0.001);
    }

    @Test
    public void rejectARefundWithAReason() {
        OrderActivity orders = openOrders();
        tab(orders, R.id.order_refund, 2);
        OrderDetailActivity detail = openDetail(orders, "E20240010");
        click(detail.findViewById(R.id.order_deal_refund));
        final Activity screen = next();
        // Rejecting with an empty reason is refused before any dialog opens.
        click(screen.findViewById(R.id.bt_refund_reject));
        assertEquals("请输入拒绝理由", lastToast());

        ((EditText) screen.findViewById(R.id.et_rejectreason)).setText("药品已拆封");
        click(screen.findViewById(R.id.bt_refund_reject));
        clickIn(alert(screen), "拒绝");
        await(new Condition() {
            public boolean holds() {
                return text(screen, R.id.tv_shop_status).equals("拒绝退款");
            }
        });
        // The reason comes back on the screen prefixed with 药店回复：.
        assertEquals("药店回复：药品已拆封", text(screen, R.id.tv_refunded_note));
        // Rejecting stores refund status 3 and leaves the order itself at status 1.
        assertEquals(3, refund(9010).get("refundStatusCode").getAsInt());
        assertEquals(1, order(9010).get("status").getAsInt());
    }
}
