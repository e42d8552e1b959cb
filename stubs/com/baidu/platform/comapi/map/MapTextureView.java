/*
 * Stand-in for the Baidu map SDK, which no registry serves: the map view, plain (nothing is drawn); its overlays live on its base map.
 */
package com.baidu.platform.comapi.map;

import com.baidu.mapsdkplatform.comapi.map.a.a;
import com.baidu.mapsdkplatform.comapi.map.c;

public class MapTextureView {
    private final c baseMap = new c();

    public c getBaseMap() {
        return baseMap;
    }

    public void addOverlay(a overlay) {
        baseMap.addOverlay(overlay);
    }

    public void removeOverlay(a overlay) {
        baseMap.removeOverlay(overlay);
    }
}
