/*
 * Stand-in for the Baidu map SDK, which no registry serves: the listener a TraceOverlay tells when it is removed.
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import com.baidu.mapapi.map.track.TraceOverlay;

public abstract class b {
    public abstract void a(TraceOverlay overlay);
}
