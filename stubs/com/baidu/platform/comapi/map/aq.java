/*
 * Stand-in for the Baidu map SDK, which no registry serves: a line style: colour (a), width (b) and type (d).
 */
package com.baidu.platform.comapi.map;

public class aq {
    public int color, width, type;

    public aq a(int color) {
        this.color = color;
        return this;
    }

    public aq b(int width) {
        this.width = width;
        return this;
    }

    public aq d(int type) {
        this.type = type;
        return this;
    }
}
