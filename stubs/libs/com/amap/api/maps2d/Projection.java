// Stand-in for the unserved AMap 2D map SDK (com.amap.api.maps2d): converts between screen pixels of the map view and
// map points, in the Web Mercator projection: at zoom z the world is 256 * 2^z density-independent pixels wide.
package com.amap.api.maps2d;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class Projection {
    private final MapView mMapView;

    Projection(MapView mapView) {
        mMapView = mapView;
    }

    private double worldSize() {
        return 256 * mMapView.getResources().getDisplayMetrics().density * Math.pow(2, camera().zoom);
    }

    private CameraPosition camera() {
        return mMapView.getMap().getCameraPosition();
    }

    /** World pixel coordinates {x, y} of a map point. */
    private double[] toWorld(LatLng point) {
        double size = worldSize();
        double sin = Math.sin(Math.toRadians(point.latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[]{(point.longitude + 180) / 360 * size, y * size};
    }

    PointF toScreenLocation(LatLng point) {
        double[] world = toWorld(point);
        double[] center = toWorld(camera().target);
        return new PointF((float) (world[0] - center[0]) + mMapView.getWidth() / 2f,
                (float) (world[1] - center[1]) + mMapView.getHeight() / 2f);
    }

    LatLng fromScreenLocation(float x, float y) {
        double[] center = toWorld(camera().target);
        double size = worldSize();
        double worldX = center[0] + x - mMapView.getWidth() / 2f;
        double worldY = center[1] + y - mMapView.getHeight() / 2f;
        double longitude = worldX / size * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
        return new LatLng(Math.max(-85, Math.min(85, latitude)), ((longitude + 540) % 360) - 180);
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreenLocation(point.x, point.y);
    }
}
