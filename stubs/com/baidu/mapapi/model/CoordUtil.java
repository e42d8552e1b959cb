/*
 * Stand-in for the Baidu map SDK, which no registry serves: lat/lng (degrees) to spherical Web-Mercator metres (GeoPoint: latitudeE6 = y, longitudeE6 = x) and back.
 */
package com.baidu.mapapi.model;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordUtil {
    private static final double RADIUS = 6378137.0;

    public static GeoPoint ll2mc(LatLng point) {
        double y = RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(point.latitude) / 2));
        return new GeoPoint(y, RADIUS * Math.toRadians(point.longitude));
    }

    public static LatLng mc2ll(GeoPoint point) {
        double latitude = Math.toDegrees(2 * Math.atan(Math.exp(point.getLatitudeE6() / RADIUS)) - Math.PI / 2);
        return new LatLng(latitude, Math.toDegrees(point.getLongitudeE6() / RADIUS));
    }
}
