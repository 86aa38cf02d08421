// Stand-in for the unserved AMap 2D map SDK (com.amap.api.maps2d): a camera move to apply to the map.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
