/*
 * Shows a store name with a QR image drawn from the qrCode extra; start passes both values in.
 * When QrCodeUtils returns no bitmap, the image is hidden and the empty-state text is shown
 * instead.
 */
package com.fenbetor.egodrug.drugstore.module.introduce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.barCode.util.QrCodeUtils;

/**
 * 门店的二维码，由其文本绘制，位于门店名称下方。
 */
public class QRActivity extends BaseActivity {

    /**
     * Callers use this to open the screen, so the extra keys match what onCreate reads.
     */
    public static void start(Context context, String shopName, String qrCode) {
        Intent intent = new Intent(context, QRActivity.class);
        intent.putExtra("shopName", shopName);
        intent.putExtra("qrCode", qrCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr);
        setTitleText("店铺二维码");

        String shopName = getIntent().getStringExtra("shopName");
        String qrCode = getIntent().getStringExtra("qrCode");
        ((TextView) findViewById(R.id.tv_qr_shop_name)).setText(shopName == null ? "" : shopName);

        ImageView qrImage = (ImageView) findViewById(R.id.iv_qr_code);
        TextView emptyText = (TextView) findViewById(R.id.tv_qr_empty);
        // The QR side is 240 dp converted to pixels and truncated: at a density of 2.0 it is 480
        // px.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        Bitmap bitmap = QrCodeUtils.createQrCode(qrCode, size);
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
            qrImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        } else {
            qrImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }
}
