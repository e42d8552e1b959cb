/*
 * Stand-in for the Baidu map SDK, which no registry serves: a trace on the map, made by TraceOptions.getOverlay(); remove() tells its listener (the controller's).
 */
package com.baidu.mapapi.map.track;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapsdkplatform.comapi.map.a.b;

import java.util.List;

public class TraceOverlay {
    public b mListener;
    List<LatLng> points;
    int color, width, animationTime, animationDuration, animationType;
    boolean animate, trackMove;

    TraceOverlay() {
    }

    public void remove() {
        if (mListener != null) {
            mListener.a(this);
        }
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAnimate() {
        return animate;
    }

    public int getAnimationTime() {
        return animationTime;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public int getAnimationType() {
        return animationType;
    }

    public boolean isTrackMove() {
        return trackMove;
    }
}
