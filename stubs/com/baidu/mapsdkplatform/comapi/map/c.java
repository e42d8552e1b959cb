/*
 * Stand-in for the Baidu map SDK, which no registry serves: the base map, which holds the overlays added to its view.
 */
package com.baidu.mapsdkplatform.comapi.map;

import com.baidu.mapsdkplatform.comapi.map.a.a;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<a> overlays = new ArrayList<>();

    public void addOverlay(a overlay) {
        overlays.add(overlay);
    }

    public void removeOverlay(a overlay) {
        overlays.remove(overlay);
    }

    public List<a> getOverlays() {
        return overlays;
    }
}
