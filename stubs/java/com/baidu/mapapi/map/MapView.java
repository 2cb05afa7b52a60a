// Stand-in for the Baidu map SDK (com.baidu.mapapi): the map view. There are no map tiles here:
// it shows a plain background with a grid, draws the markers at their places (icon's bottom centre
// on the point), reports a tap on a marker to the map's OnMarkerClickListener and shows the info
// window over the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MapView extends ViewGroup {
    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        map = new BaiduMap(this);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        setWillNotDraw(false);
    }

    public BaiduMap getMap() {
        return map;
    }

    // no map engine here: nothing to resume, pause or release
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        InfoWindow window = map.getInfoWindow();
        if (window == null) {
            return;
        }
        View child = window.view;
        Point p = map.getProjection().toScreenLocation(window.position);
        int left = p.x - child.getMeasuredWidth() / 2;
        int top = p.y + window.yOffset - child.getMeasuredHeight();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFF3F1EC);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(0xFFE0DDD5);
        float step = 64 * getResources().getDisplayMetrics().density;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, paint);
        }
        Projection projection = map.getProjection();
        for (Marker marker : map.markers()) {
            Bitmap icon = marker.icon.getBitmap();
            Point p = projection.toScreenLocation(marker.getPosition());
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
        }
    }

    /**
     * Only taps on markers are handled here. Drags and pinches neither move nor zoom the map,
     * unlike the SDK's MapView, which pans and zooms on these gestures by default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        Projection projection = map.getProjection();
        List<Marker> markers = map.markers();
        // the marker drawn last is on top
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Bitmap icon = marker.icon.getBitmap();
            Point p = projection.toScreenLocation(marker.getPosition());
            if (event.getX() >= p.x - icon.getWidth() / 2f && event.getX() <= p.x + icon.getWidth() / 2f
                    && event.getY() >= p.y - icon.getHeight() && event.getY() <= p.y) {
                if (map.clickMarker(marker)) {
                    return true;
                }
            }
        }
        return true;
    }
}
