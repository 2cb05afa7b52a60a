// Stand-in for the BGA QR code library (cn.bingoogolapple.qrcode): the scanner view. There is no
// camera here; a run or test plays the camera's part by handing a code to scan(String). While the
// view's camera is started and it is spotting, the code goes to its Delegate as a scan would; a
// code handed over while no view is spotting waits for the next one that starts. A spot ends with
// the code it found, as in the library, until startSpot is called again.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

public abstract class QRCodeView extends RelativeLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        /**
         * Nothing here calls onScanQRCodeOpenCameraError, because there is no camera that can fail
         * to open. The library calls it when opening the camera fails.
         */
        void onScanQRCodeOpenCameraError();
    }

    private static String pendingCode;
    private static WeakReference<QRCodeView> spottingView;

    private Delegate delegate;
    private boolean cameraOn;
    private boolean spotting;
    private boolean scanRectShown;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
    }

    /** Shows a code to the camera, as a run or test does in place of a real label. */
    public static void scan(String code) {
        pendingCode = code;
        QRCodeView view = spottingView == null ? null : spottingView.get();
        if (view != null) {
            view.deliverPending();
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        stopSpot();
        cameraOn = false;
    }

    public void showScanRect() {
        scanRectShown = true;
        invalidate();
    }

    public void startSpot() {
        if (!cameraOn) {
            return;
        }
        spotting = true;
        spottingView = new WeakReference<>(this);
        invalidate();
        deliverPending();
    }

    public void stopSpot() {
        spotting = false;
        if (spottingView != null && spottingView.get() == this) {
            spottingView = null;
        }
        invalidate();
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private void deliverPending() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!spotting || pendingCode == null) {
                    return;
                }
                String code = pendingCode;
                pendingCode = null;
                stopSpot();
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(code);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!scanRectShown) {
            return;
        }
        float side = Math.min(getWidth(), getHeight()) * 0.65f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left, top, left + side, top + side, paint);
        if (spotting) {
            paint.setColor(Color.GREEN);
            canvas.drawLine(left, top + side / 2f, left + side, top + side / 2f, paint);
        }
    }
}
