/*
 * Drives a trace overlay on a map view and relays messages delivered through MessageProxy back to
 * a TraceAnimationListener. A constructor creates the overlay object a, adds it to the given
 * surface or texture view and keeps the view's base map in b. a() then registers the main-looper
 * handler for message ids 65302 and 65303 and builds the removal listener. An overlay returned by
 * a(TraceOptions) gets that listener and is handed to a task on the i.b() executor, and
 * c(TraceOverlay) turns its points and style into an af record passed to a. c() undoes the
 * registration and detachment and marks the controller released, which d() reports.
 */
package com.baidu.mapsdkplatform.comapi.map.a;

import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.map.track.TraceAnimationListener;
import com.baidu.mapapi.map.track.TraceOptions;
import com.baidu.mapapi.map.track.TraceOverlay;
import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.MapSurfaceView;
import com.baidu.platform.comapi.map.MapTextureView;
import com.baidu.platform.comapi.map.af;
import com.baidu.platform.comapi.map.ao;
import com.baidu.platform.comapi.map.aq;
import com.baidu.platform.comapi.util.h;
import com.baidu.platform.comapi.util.i;
import com.baidu.platform.comjni.engine.MessageProxy;

import java.util.ArrayList;
import java.util.List;

public class c {
    private int mapViewType = 1;// 1 surfaceview 2 textureview
    private TraceMessageHandler messageHandler = new TraceMessageHandler();
    private TraceAnimationListener animationListener;
    private MapSurfaceView surfaceView;
    private MapTextureView textureView;
    /**
     * Set only by c() and read by d(); volatile so a check from another thread sees the release.
     */
    private volatile boolean released = false;
    /**
     * Built in a() and attached to each overlay returned by a(TraceOptions); it stays null until
     * a() runs.
     */
    private b removeListener;
    com.baidu.mapsdkplatform.comapi.map.a.a a;
    com.baidu.mapsdkplatform.comapi.map.c b;

    /**
     * A null view leaves a and b null, so b(), b(TraceOverlay), c(TraceOverlay) and
     * onOverlayRemoved do nothing afterwards.
     */
    public c(MapSurfaceView view) {
        if (view == null) {
            return;
        }
        a = new com.baidu.mapsdkplatform.comapi.map.a.a();
        surfaceView = view;
        b = view.getBaseMap();
        // c() later removes this same instance from whichever view mapViewType selects.
        view.addOverlay(a);
        a.SetOverlayShow(true);
        mapViewType = 1;
    }

    public c(MapTextureView view) {
        if (view == null) {
            return;
        }
        a = new com.baidu.mapsdkplatform.comapi.map.a.a();
        textureView = view;
        b = view.getBaseMap();
        view.addOverlay(a);
        a.SetOverlayShow(true);
        mapViewType = 2;
    }

    /**
     * Releases the whole controller through c() once a non-null overlay is reported removed, and
     * returns false in every case.
     */
    private boolean onOverlayRemoved(TraceOverlay overlay) {
        if (overlay != null && this.a != null) {
            this.c();
        }
        return false;
    }

    /**
     * Static bridge so code outside this class can reach the private onOverlayRemoved.
     */
    static boolean access$3400(c controller, TraceOverlay overlay) {
        return controller.onOverlayRemoved(overlay);
    }

    /**
     * Clears what a currently holds before handing the overlay to a task on the i.b() executor; a
     * null overlay, or a controller built without a view, is ignored.
     */
    final void b(TraceOverlay overlay) {
        if (overlay == null) {
            return;
        }
        if (this.a != null) {
            this.a.clear();
            i.b().execute(new f(this, overlay));
        }
    }

    final void c(TraceOverlay overlay) {
        if (this.a == null || overlay == null) {
            return;
        }
        boolean isAnimate = overlay.isAnimate();
        this.a.a(isAnimate, overlay.getAnimationTime(), overlay.getAnimationDuration(), overlay.getAnimationType());

        // The af style and the aq settings use fixed constants, while the line's colour and width
        // come from the overlay.
        af traceData = new af(new ao().a(-15794282).b(14));
        List<GeoPoint> geoPoints = this.toGeoPoints(overlay);
        traceData.a(geoPoints);
        traceData.a(new aq().d(1032).a(overlay.getColor()).b(overlay.getWidth()));
        traceData.c = overlay.isTrackMove();
        this.a.a(traceData);
    }

    /**
     * Converts each LatLng with CoordUtil.ll2mc, keeping input order; an empty point list gives an
     * empty list, and a null overlay or null point list gives null.
     */
    private List<GeoPoint> toGeoPoints(TraceOverlay overlay) {
        if (overlay == null || overlay.getPoints() == null) {
            return null;
        }
        LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
        List<GeoPoint> out = new ArrayList<>();

        for (LatLng latlng : overlay.getPoints()) {
            out.add(CoordUtil.ll2mc(latlng));
            boundBuilder.include(latlng);
        }

        return out;
    }

    /**
     * Returns the overlay from the options without waiting for the executor task; overlays
     * returned before a() has run carry a null mListener.
     */
    public TraceOverlay a(TraceOptions option) {
        if (option == null) {
            return null;
        } else {
            TraceOverlay overlay = option.getOverlay();
            overlay.mListener = this.removeListener;
            i.b().execute(new e(this, overlay));
            return overlay;
        }
    }

    /**
     * Subscribes the handler to ids 65302 and 65303, which c() unsubscribes again.
     */
    public void a() {
        this.removeListener = new d(this);
        MessageProxy.registerMessageHandler(65302, this.messageHandler);
        MessageProxy.registerMessageHandler(65303, this.messageHandler);
    }

    public void a(TraceAnimationListener listener) {
        this.animationListener = listener;
    }

    /**
     * Clears a and then calls its no-argument a(); this is a no-op when no view was given.
     */
    public void b() {
        if (this.a == null) {
            return;
        }
        this.a.clear();
        this.a.a();
    }

    /**
     * Runs even without a view: both registrations are dropped, and the overlay is removed only
     * from the view whose type matches mapViewType.
     */
    public void c() {
        MessageProxy.unRegisterMessageHandler(65302, this.messageHandler);
        MessageProxy.unRegisterMessageHandler(65303, this.messageHandler);
        if (this.mapViewType == 1 && this.surfaceView != null) {
            this.surfaceView.removeOverlay(this.a);
        } else if (this.mapViewType == 2 && this.textureView != null) {
            this.textureView.removeOverlay(this.a);
        }

        // With the listener gone, any message still queued for the handler fails its null check
        // and reaches no app code.
        if (this.animationListener != null) {
            this.animationListener = null;
        }

        this.released = true;
    }

    public boolean d() {
        return this.released;
    }

    private class TraceMessageHandler extends h {
        TraceMessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void a(Message msg) {
            // Progress message: arg1 carries the progress and arg2 == 1 marks the end; both checks
            // run, so one message can report progress and finish together.
            if (msg.what == 65302) {
                if (msg.arg1 > 0 && msg.arg1 <= 1000 && c.this.animationListener != null) {
                    // Values outside 1..1000 are dropped; integer division scales the rest, e.g.
                    // arg1 455 becomes 45 and 1000 becomes 100.
                    c.this.animationListener.onTraceAnimationUpdate(msg.arg1 / 10);
                }

                if (msg.arg2 == 1 && c.this.animationListener != null) {
                    c.this.animationListener.onTraceAnimationFinish();
                }
            } else if (msg.what == 65303 && c.this.animationListener != null) {
                // Position message: arg2 and arg1 are divided by 100 as floats, with arg2 passed
                // first, so arg2 = 1234567 gives 12345.67; CoordUtil.mc2ll then converts the point
                // to a LatLng.
                GeoPoint geo = new GeoPoint(msg.arg2 / 100.0F, msg.arg1 / 100.0F);
                LatLng pt = CoordUtil.mc2ll(geo);
                c.this.animationListener.onTraceUpdatePosition(pt);
            }

        }
    }
}
