/*
 * Drives the missing-drug report screens from the shop drug list. openReports reaches the report
 * list through the shop's menu and waits for its three seeded rows, and both tests start there.
 * One test files a new report, first without photos to get the photo prompt and then with two
 * picked photos, and checks the stored upload and the reloaded list. The other opens an approved
 * report, which has no submit button, and a refused one, which needs a manufacturer before
 * resubmitting sets it back to pending.
 */
package com.fenbetor.egodrug.drugstore.module.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenbetor.egodrug.drugstore.R;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Reports of drugs missing from the platform: a new one with photos, the review states, a refused one resent. */
public class ReportMissingTest extends CatalogueCase {

    /**
     * Waits for three rows so callers can index rows 0 to 2 directly. The seed puts the pending
     * report first, the refused one second and the approved one third.
     */
    private Activity openReports() {
        ShopDrugListActivity list = openShopDrugs();
        click(list.findViewById(R.id.linearLayout_menu_report));
        Activity reports = next();
        waitForRows((ListView) reports.findViewById(R.id.lv_drug), 3);
        return reports;
    }

    @Test
    public void reportANewDrugWithPhotos() throws Exception {
        // Photos are staged before the screens open so the picker has three to offer; only two of
        // them are picked.
        phonePhotos(3);
        Activity reports = openReports();
        ListView rows = (ListView) reports.findViewById(R.id.lv_drug);
        assertEquals("蒲地蓝消炎片", rowText(rows, 0, R.id.tv_medicine_name));
        assertEquals("待审核", rowText(rows, 0, R.id.tv_status));
        assertEquals("审核未通过", rowText(rows, 1, R.id.tv_status));
        assertEquals("审核通过", rowText(rows, 2, R.id.tv_status));

        click(reports.findViewById(R.id.top_right_btn));
        Activity report = next();
        type(report, R.id.et_report_name, "复方甘草片");
        type(report, R.id.et_report_spec, "100片");
        type(report, R.id.et_report_manufacturer, "北京双鹤药业股份有限公司");
        click(report.findViewById(R.id.btn_report_submit));
        // Name, spec and manufacturer are filled, but without photos the submit is rejected with
        // the add-photo prompt, so nothing is stored yet.
        waitForToast("请添加药品图片");

        AdapterView<?> photos = (AdapterView<?>) report.findViewById(R.id.gv_report_photos);
        pickPhotos(report, photos, 2);
        assertEquals(3, photos.getAdapter().getCount()); // two photos and the add cell
        click(report.findViewById(R.id.btn_report_submit));
        waitForToast("上报成功");
        waitForFinish(report);
        // Three seeded uploads come first, so the new one is stored with id 4. Status code "0" is
        // the state the list shows as 待审核, and the image URLs are joined by semicolons, so two
        // photos split into two parts.
        JsonObject sent = server.store().find("medicineUploads", "medicineUploadId", 4);
        assertEquals("复方甘草片", sent.get("commonName").getAsString());
        assertEquals("0", sent.get("auditStatusCode").getAsString());
        assertEquals(2, sent.get("imgUrls").getAsString().split(";").length);
        waitForRows(rows, 4); // the list reloads on the change
        // The new report sorts ahead of the seeded ones, at position 0.
        assertEquals("复方甘草片", rowText(rows, 0, R.id.tv_medicine_name));
    }

    @Test
    public void correctARefusedReport() {
        Activity reports = openReports();
        ListView rows = (ListView) reports.findViewById(R.id.lv_drug);
        // Row 2 is the approved report, and its detail screen is read-only: the submit button is
        // GONE.
        tapRow(rows, 2);
        Activity passed = next();
        assertEquals("审核通过", text(passed, R.id.tv_report_status));
        assertEquals(View.GONE, passed.findViewById(R.id.btn_report_submit).getVisibility());

        tapRow(rows, 1);
        Activity refused = next();
        assertEquals("审核未通过", text(refused, R.id.tv_report_status));
        assertEquals("请补充生产厂家", text(refused, R.id.tv_report_remark));
        // Submitting the refused report unchanged fails the manufacturer check that the remark
        // asked for.
        click(refused.findViewById(R.id.btn_report_submit));
        waitForToast("请填写生产厂家");
        type(refused, R.id.et_report_manufacturer, "拜耳医药保健有限公司");
        click(refused.findViewById(R.id.btn_report_submit));
        waitForToast("修改成功");
        JsonObject report = server.store().find("medicineUploads", "medicineUploadId", 2);
        assertEquals("拜耳医药保健有限公司", report.get("manufacturerName").getAsString());
        assertEquals("0", report.get("auditStatusCode").getAsString());
        // After resubmission report 2 is pending again and moves to the top of the list under its
        // name 阿卡波糖片, and the refused screen has finished by then.
        waitFor(() -> "待审核".equals(rowText(rows, 0, R.id.tv_status)) && "阿卡波糖片".equals(rowText(rows, 0, R.id.tv_medicine_name)));
        assertTrue(refused.isFinishing());
    }
}
