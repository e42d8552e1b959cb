/*
 * Stand-in for the Baidu map SDK, which no registry serves: the settings of a trace (points, colour, width, animation); getOverlay() builds the TraceOverlay.
 */
package com.baidu.mapapi.map.track;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class TraceOptions {
    private List<LatLng> points;
    private int color, width, animationTime, animationDuration, animationType;
    private boolean animate, trackMove;

    public TraceOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public TraceOptions color(int color) {
        this.color = color;
        return this;
    }

    public TraceOptions width(int width) {
        this.width = width;
        return this;
    }

    public TraceOptions animate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public TraceOptions animationTime(int animationTime) {
        this.animationTime = animationTime;
        return this;
    }

    public TraceOptions animationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        return this;
    }

    public TraceOptions animationType(int animationType) {
        this.animationType = animationType;
        return this;
    }

    public TraceOptions trackMove(boolean trackMove) {
        this.trackMove = trackMove;
        return this;
    }

    public TraceOverlay getOverlay() {
        TraceOverlay overlay = new TraceOverlay();
        overlay.points = points;
        overlay.color = color;
        overlay.width = width;
        overlay.animate = animate;
        overlay.animationTime = animationTime;
        overlay.animationDuration = animationDuration;
        overlay.animationType = animationType;
        overlay.trackMove = trackMove;
        return overlay;
    }
}
