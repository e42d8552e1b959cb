/*
 * Stand-in for the Baidu map SDK, which no registry serves: the trace overlay; it keeps the trace data it is given, its animation settings and whether it is shown
 * (nothing is drawn).
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.platform.comapi.map.af;

public class a {
    public af traceData;
    public boolean show, animate;
    public int animationTime, animationDuration, animationType;

    public void SetOverlayShow(boolean show) {
        this.show = show;
    }

    public void a(boolean animate, int animationTime, int animationDuration, int animationType) {
        this.animate = animate;
        this.animationTime = animationTime;
        this.animationDuration = animationDuration;
        this.animationType = animationType;
    }

    public void a(af traceData) {
        this.traceData = traceData;
    }

    public void clear() {
        traceData = null;
    }

    // redraw: this stand-in draws nothing
    public void a() {
    }
}
