/*
 * Robolectric test of a trace overlay on a map surface. It adds a two-point overlay through the
 * controller c and checks the points, color and width that reach the base map. It then feeds
 * messages through MessageProxy and checks what the animation listener records. Finally it removes
 * the overlay and checks that a later message records nothing.
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.map.track.TraceAnimationListener;
import com.baidu.mapapi.map.track.TraceOptions;
import com.baidu.mapapi.map.track.TraceOverlay;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.MapSurfaceView;
import com.baidu.platform.comapi.map.af;
import com.baidu.platform.comapi.util.i;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TraceTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Idling the main looper runs whatever the dispatch posted there, so events are checked after
     * the listener has run.
     */
    private void send(int what, int arg1, int arg2) {
        MessageProxy.dispatchMessage(what, arg1, arg2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void traceDataAnimationMessagesAndRemove() throws Exception {
        MapSurfaceView v = new MapSurfaceView();
        c ctl = new c(v);
        ctl.a();
        ctl.a(new TraceAnimationListener() {
            public void onTraceAnimationUpdate(int percent) { events.add("u" + percent); }
            public void onTraceAnimationFinish() { events.add("f"); }
            public void onTraceUpdatePosition(LatLng p) { events.add(String.format("p%.4f,%.4f", p.latitude, p.longitude)); }
        });
        List<LatLng> pts = Arrays.asList(new LatLng(39.9, 116.4), new LatLng(31.2, 121.5));
        TraceOverlay ov = ctl.a(new TraceOptions().points(pts).color(0xFF00FF00).width(9));
        // Two empty tasks are run through i.b() and awaited before the overlay data is read.
        for (int k = 0; k < 2; k++) {
            FutureTask<Void> t = new FutureTask<>(() -> {}, null);
            i.b().execute(t);
            t.get();
        }
        af data = v.getBaseMap().getOverlays().get(0).traceData;
        assertEquals(2, data.points.size());
        for (int k = 0; k < 2; k++) {
            GeoPoint want = CoordUtil.ll2mc(pts.get(k));
            // Points are compared in the units CoordUtil.ll2mc returns, to within 1e-6.
            assertEquals(want.getLatitudeE6(), data.points.get(k).getLatitudeE6(), 1e-6);
            assertEquals(want.getLongitudeE6(), data.points.get(k).getLongitudeE6(), 1e-6);
        }
        assertEquals(0xFF00FF00, data.line.color);
        assertEquals(9, data.line.width);

        GeoPoint g = CoordUtil.ll2mc(pts.get(0));
        // Per the assertion below, arg1 500 must record u50, arg1 0 nothing, and arg1 1000 with
        // arg2 1 u100 followed by f.
        send(65302, 500, 0);
        send(65302, 0, 0);
        send(65302, 1000, 1);
        // The first point's E6 coordinates times 100, longitude first, must come back as
        // 39.9000,116.4000 at four decimals.
        send(65303, (int) Math.round(g.getLongitudeE6() * 100), (int) Math.round(g.getLatitudeE6() * 100));
        assertEquals(Arrays.asList("u50", "u100", "f", "p39.9000,116.4000"), events);

        ov.remove();
        assertTrue(ctl.d());
        assertTrue(v.getBaseMap().getOverlays().isEmpty());
        // After removal this message must add nothing, so four events remain.
        send(65302, 300, 1);
        assertEquals(4, events.size());
    }
}
