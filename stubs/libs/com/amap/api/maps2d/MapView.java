// Stand-in for the unserved AMap 2D map SDK (com.amap.api.maps2d): a map view that draws a plain surface with the
// markers of its AMap at their projected places, pans with a drag, zooms in on a double tap and reports taps. It
// fetches and draws no map tiles.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

/**
 * Unlike AMap's MapView, the only gestures are a one-finger drag, which pans with no fling, and a
 * double tap, which zooms in one level up to 19; there is no pinch zoom. onCreate and
 * onSaveInstanceState carry only the camera through the Bundle.
 */
public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "com.amap.api.maps2d.MapView.camera";
    private static final float MAX_ZOOM = 19;

    private final AMap mMap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private boolean mMoved;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mMap = new AMap(this);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mMap.getUiSettings().scrollGestures) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                CameraPosition camera = mMap.getCameraPosition();
                LatLng target = mMap.getProjection().fromScreenLocation(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY);
                mMap.moveCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
                mMoved = true;
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                mMap.tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                CameraPosition camera = mMap.getCameraPosition();
                if (mMap.getUiSettings().zoomGestures && camera.zoom < MAX_ZOOM) {
                    mMap.moveCamera(new CameraPosition(camera.target, Math.min(MAX_ZOOM, camera.zoom + 1), camera.tilt, camera.bearing));
                    mMap.finishCameraMove();
                }
                return true;
            }
        });
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] camera = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (camera != null) {
            mMap.moveCamera(new CameraPosition(new LatLng(camera[0], camera[1]), (float) camera[2], (float) camera[3], (float) camera[4]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA,
                new double[]{camera.target.latitude, camera.target.longitude, camera.zoom, camera.tilt, camera.bearing});
    }

    /**
     * These lifecycle calls do nothing here, while AMap's MapView relies on them to start, pause
     * and free its map rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    RectF markerBounds(Marker marker) {
        PointF point = mMap.getProjection().toScreenLocation(marker.getPosition());
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        float halfWidth = icon != null ? icon.getWidth() / 2f : 8 * density();
        float height = icon != null ? icon.getHeight() : 16 * density();
        return new RectF(point.x - halfWidth, point.y - height, point.x + halfWidth, point.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        for (Marker marker : mMap.mMarkers) {
            RectF bounds = markerBounds(marker);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                canvas.drawBitmap(icon, bounds.left, bounds.top, null);
            } else {
                mPaint.setColor(Color.RED);
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2, mPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View window = mMap.mInfoWindow;
        if (window != null) {
            RectF bounds = markerBounds(mMap.mInfoWindowMarker);
            int x = (int) (bounds.centerX() - window.getMeasuredWidth() / 2f);
            int y = (int) bounds.top - window.getMeasuredHeight();
            window.layout(x, y, x + window.getMeasuredWidth(), y + window.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mMoved) {
            mMoved = false;
            mMap.finishCameraMove();
        }
        return true;
    }
}
