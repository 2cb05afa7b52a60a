// Stand-in for the BGA QR code library (cn.bingoogolapple.qrcode): the ZBar scanner view, which
// reads bar codes as well as QR codes. It behaves as QRCodeView does.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.core.QRCodeView;

/**
 * Nothing is decoded here. Codes arrive only through QRCodeView.scan, whereas the library's
 * ZBarView decodes camera frames.
 */
public class ZBarView extends QRCodeView {

    public ZBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
