/*
 * Shows a drawable that can be zoomed and panned by combining two matrices: baseMatrix fits the
 * image into the padded view, and zoomMatrix holds the user's scaling and translation on top of
 * it. Gesture callbacks change only zoomMatrix and then call applyMatrix, which pulls the result
 * back into bounds and gives the ImageView baseMatrix followed by zoomMatrix. A new drawable
 * resets the zoom; a size change rebuilds the base fit but keeps the zoom.
 */
package com.fenbetor.android.widget.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大/复原、放大后单指拖动；图片先按 fitCenter 放进视图
 */
public class TouchImageView extends ImageView {

    /**
     * Scales are relative to the fitted image: 1 means fit, 4 means four times the fit size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** 把图片 fitCenter 放进视图的矩阵 */
    private final Matrix baseMatrix = new Matrix();
    /** 在 baseMatrix 之上的缩放和平移 */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Scratch matrix rebuilt before each use, so it holds no state between calls.
     */
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    /**
     * Buffer for Matrix.getValues, reused so scroll and scale events allocate nothing.
     */
    private final float[] matrixValues = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The MATRIX scale type is needed for setImageMatrix to control drawing.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale factors are relative to the previous event, so zoomBy multiplies them into
                // the current scale.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector only reports the scroll and tap events that follow if the down
                // is accepted.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning is ignored at fit size; applyMatrix then trims each move so no empty
                // edge appears.
                if (getCurrentScale() > MIN_SCALE) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double-tap toggles: any zoom resets to fit, and otherwise the image zooms to 2x
                // around the tap.
                if (getCurrentScale() > MIN_SCALE) {
                    zoomMatrix.reset();
                    applyMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps still reach the normal click listener, because onTouchEvent consumes
                // every event itself.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call this before the field initializers run, while
        // zoomMatrix is still null.
        if (zoomMatrix != null) {
            zoomMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // The base fit stays identity until the view has been laid out and the drawable has a
        // positive intrinsic size; a drawable reporting -1 is left unscaled.
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER scales uniformly to fit inside the view and centers the image, like
            // fitCenter.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getCurrentScale() {
        zoomMatrix.getValues(matrixValues);
        // Reads only the x scale; zoomMatrix only ever gets uniform postScale and postTranslate
        // calls, so this equals the zoom factor.
        return matrixValues[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getCurrentScale();
        // The target scale is clamped rather than the factor: at scale 3 a factor of 2 gives 4,
        // applied as a post-scale of 4/3.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    /**
     * 当前显示区域里图片所占的矩形
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        drawMatrix.mapRect(rect);
        // Returns the shared rect field, which the next call overwrites, so callers must use it
        // before calling again.
        return rect;
    }

    /**
     * 限制平移：图片比视图大时不露出边外空白，比视图小时居中
     */
    private void applyMatrix() {
        RectF r = getDisplayRect();
        if (r != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0;
            float dy = 0;
            // An image narrower than the view is centered, e.g. width 800 in 1000 with left 50
            // moves by 50 to left 100; a wider one only has an edge gap closed.
            if (r.width() <= viewWidth) {
                dx = (viewWidth - r.width()) / 2 - r.left;
            } else if (r.left > 0) {
                dx = -r.left;
            } else if (r.right < viewWidth) {
                dx = viewWidth - r.right;
            }
            if (r.height() <= viewHeight) {
                dy = (viewHeight - r.height()) / 2 - r.top;
            } else if (r.top > 0) {
                dy = -r.top;
            } else if (r.bottom < viewHeight) {
                dy = viewHeight - r.bottom;
            }
            zoomMatrix.postTranslate(dx, dy);
        }
        // drawMatrix is rebuilt after the correction so the ImageView receives the adjusted zoom.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * 放大后还能往该方向拖时返回 true，外层的 ViewPager 就不会抢走拖动
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = getDisplayRect();
        if (r == null || getCurrentScale() <= MIN_SCALE) {
            return false;
        }
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (direction < 0) {
            // The half-pixel slack absorbs float rounding, so an image resting exactly at the edge
            // does not claim it can scroll further.
            return r.left < -0.5f;
        }
        return r.right > viewWidth + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // With two or more fingers the parent is told not to intercept, so a pinch stays in this
        // view.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumes the event, so the detectors receive the whole gesture, including later
        // moves and the up.
        return true;
    }
}
