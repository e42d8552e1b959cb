/*
 * Stand-in for the Baidu map SDK, which no registry serves: a style: colour (a) and width (b).
 */
package com.baidu.platform.comapi.map;

public class ao {
    public int color, width;

    public ao a(int color) {
        this.color = color;
        return this;
    }

    public ao b(int width) {
        this.width = width;
        return this;
    }
}
