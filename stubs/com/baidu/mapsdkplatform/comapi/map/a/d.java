/*
 * Stand-in for the Baidu map SDK, which no registry serves: the controller's overlay listener; a removed overlay is taken off the map through the controller.
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.mapapi.map.track.TraceOverlay;

final class d extends b {
    private final c controller;

    d(c controller) {
        this.controller = controller;
    }

    @Override
    public void a(TraceOverlay overlay) {
        c.access$3400(controller, overlay);
    }
}
