/*
 * Stand-in for the Baidu map SDK, which no registry serves: the controller's worker task that runs c.c(overlay).
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.mapapi.map.track.TraceOverlay;

final class f implements Runnable {
    private final c controller;
    private final TraceOverlay overlay;

    f(c controller, TraceOverlay overlay) {
        this.controller = controller;
        this.overlay = overlay;
    }

    @Override
    public void run() {
        controller.c(overlay);
    }
}
