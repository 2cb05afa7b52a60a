/*
 * Tests the pharmacist's prescription audit, opened from the 查看处方 button of order E20240008 in the
 * to-accept tab. openAudit waits for the two prescription lines to load before returning. The
 * tests fill the result picker and the three name fields, submit, and check the order's audit
 * status and the prescription record on the test server. A refused audit must carry a reason,
 * which the order detail later shows in a read-only audit screen.
 */
package com.fenbetor.egodrug.drugstore.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbetor.egodrug.drugstore.R;
import com.google.gson.JsonObject;

import org.junit.Test;

public class PrescriptionAuditTest extends OrderCase {

    /**
     * Returns only after the prescription list has its 2 lines, so the tests never act on a
     * half-loaded screen.
     */
    private Activity openAudit(OrderActivity orders) {
        tab(orders, R.id.order_toaccept, 4);
        clickIn(row(orders, "E20240008"), "查看处方");
        final Activity audit = next();
        await(new Condition() {
            public boolean holds() {
                return ((ListView) audit.findViewById(R.id.listView_presribe_detail)).getAdapter().getCount() == 2;
            }
        });
        return audit;
    }

    /**
     * Fills the auditor, deployer and reviewer fields that the confirm button requires.
     */
    private static void names(Activity audit) {
        ((EditText) audit.findViewById(R.id.et_auditor)).setText("王药师");
        ((EditText) audit.findViewById(R.id.et_deployer)).setText("李调配");
        ((EditText) audit.findViewById(R.id.et_reviewer)).setText("赵核对");
    }

    /**
     * Reads prescription 8001 from the test server's prescriptions table; it is the prescription
     * the audit writes to.
     */
    private JsonObject prescription() {
        return server.store().find("prescriptions", "prescriptionInfoId", 8001);
    }

    @Test
    public void passAPrescription() {
        final Activity audit = openAudit(openOrders());
        // Submitting before any field is set is refused with the incomplete-information toast.
        click(audit.findViewById(R.id.rt_confirm));
        assertEquals("请填写完整信息", lastToast());

        click(audit.findViewById(R.id.et_result));
        // Confirming the result picker without turning it gives its first choice, 通过.
        clickInDialog("确定");
        assertEquals("通过", text(audit, R.id.et_result));
        names(audit);
        click(audit.findViewById(R.id.rt_confirm));
        await(new Condition() {
            public boolean holds() {
                return audit.isFinishing();
            }
        });
        // Passing sets the order's audit status to "01" and stores the auditor's name on the
        // prescription.
        assertEquals("01", order(9008).get("prescriptionAuditStatus").getAsString());
        assertEquals("王药师", prescription().get("auditName").getAsString());
    }

    @Test
    public void refusingNeedsAReasonThatTheAuditThenShows() throws Exception {
        OrderActivity orders = openOrders();
        final Activity audit = openAudit(orders);
        click(audit.findViewById(R.id.et_result));
        // Turning the wheel one step selects the second choice, 不通过.
        turnWheel(1);
        clickInDialog("确定");
        assertEquals("不通过", text(audit, R.id.et_result));
        names(audit);
        click(audit.findViewById(R.id.rt_confirm));
        // A refusal without a reason is refused, even though all three names are filled.
        assertEquals("请填写原因", lastToast());

        ((EditText) audit.findViewById(R.id.et_reason)).setText("剂量超出常规");
        click(audit.findViewById(R.id.rt_confirm));
        await(new Condition() {
            public boolean holds() {
                return audit.isFinishing();
            }
        });
        // Refusing sets the audit status to "02".
        assertEquals("02", order(9008).get("prescriptionAuditStatus").getAsString());

        OrderDetailActivity detail = openDetail(orders, "E20240008");
        // Opening the prescription from the detail shows the stored audit. The test waits for its
        // fields, checks the reason and reviewer, and finds the confirm button hidden.
        click(detail.findViewById(R.id.prescripeview));
        final Activity seen = next();
        await(new Condition() {
            public boolean holds() {
                return text(seen, R.id.et_reason).length() > 0;
            }
        });
        assertEquals("剂量超出常规", text(seen, R.id.et_reason));
        assertEquals("赵核对", text(seen, R.id.et_reviewer));
        assertFalse(seen.findViewById(R.id.rt_confirm).isShown());
    }
}
