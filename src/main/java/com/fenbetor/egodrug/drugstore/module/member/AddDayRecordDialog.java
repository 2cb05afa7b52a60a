/*
 * Bottom dialog offering three kinds of daily record for a store member: blood pressure, blood
 * sugar and medicine purchase. onCreate inflates the layout, and initWindow stretches the window
 * to full width at the bottom and looks up the option views. bindClicks then attaches one shared
 * listener to those views and to the blank area. Each option click opens its screen with the two
 * ids from the constructor and then dismisses the dialog; a click on the blank area only dismisses
 * it.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenbetor.egodrug.drugstore.R;

/**
 * 添加每日记录弹框
 *
 */

public class AddDayRecordDialog extends Dialog {

    private Context context;

    private View bloodPressureLayout;

    private View bloodSugarLayout;

    private View medicinePurchaseLayout;

    /**
     * Both ids are passed unchanged to whichever record screen is opened.
     */
    private long shopMemberId;
    private long drugstoreInfoId;

    public AddDayRecordDialog(Context context, long shopMemberId, long drugstoreInfoId) {
        super(context, R.style.myDialogBottom);
        this.context = context;
        this.shopMemberId = shopMemberId;
        this.drugstoreInfoId = drugstoreInfoId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_member_add_day_record);

        // initWindow must run before bindClicks because it assigns the three layout fields that
        // bindClicks dereferences, and both need setContentView first so findViewById can find the
        // views.
        initWindow();
        bindClicks();
        placeholder();

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initWindow() {
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
        Display d = m.getDefaultDisplay(); // 取得屏幕信息
        // The width comes from the default display in pixels, so the dialog spans the full screen
        // width whatever width the layout declares.
        lp.width = d.getWidth(); // 宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);//设置弹出框的显示位置在底部

        bloodPressureLayout = findViewById(R.id.lay_blood_pressure);
        bloodSugarLayout = findViewById(R.id.lay_blood_sugar);
        medicinePurchaseLayout = findViewById(R.id.lay_medicine_purchase);
    }

    private void bindClicks() {
        bloodPressureLayout.setOnClickListener(clickListener);
        bloodSugarLayout.setOnClickListener(clickListener);
        medicinePurchaseLayout.setOnClickListener(clickListener);

        // The blank area is looked up only to bind the dismiss click, so no field keeps it.
        findViewById(R.id.lay_blank).setOnClickListener(clickListener);
    }

    private void placeholder() {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_blood_pressure:
                    BloodPressureActivity.start2(context, shopMemberId, drugstoreInfoId);
                    // Each option dismisses after its start call, so the dialog closes once the
                    // record screen has been launched.
                    dismiss();
                    break;

                case R.id.lay_blood_sugar:
                    GlucometerActivity.start(context, shopMemberId, drugstoreInfoId);
                    dismiss();
                    break;

                case R.id.lay_medicine_purchase:
                    MemberAddMedicinePurchaseActivity.start(context, 101, null, shopMemberId, drugstoreInfoId);
                    dismiss();
                    break;

                case R.id.lay_blank:
                    dismiss();
                    break;
            }
        }
    };
}
