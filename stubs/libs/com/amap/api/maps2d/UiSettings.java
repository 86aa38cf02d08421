// Stand-in for the unserved AMap 2D map SDK (com.amap.api.maps2d): which gestures the map answers. The plain surface
// draws no compass, scale, zoom or location controls, so those switches change nothing.
package com.amap.api.maps2d;

public class UiSettings {
    boolean scrollGestures = true;
    boolean zoomGestures = true;

    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
        zoomGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
