/*
 * Stand-in for the Baidu map SDK, which no registry serves: the trace data handed to the trace overlay: a style (ao), the Mercator points, the line style (aq) and
 * whether the map follows the trace (c).
 */
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class af {
    public final ao style;
    public List<GeoPoint> points;
    public aq line;
    public boolean c;

    public af(ao style) {
        this.style = style;
    }

    public void a(List<GeoPoint> points) {
        this.points = points;
    }

    public void a(aq line) {
        this.line = line;
    }
}
