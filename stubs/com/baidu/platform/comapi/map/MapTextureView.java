/*
 * Stand-in for the Baidu map SDK, which no registry serves: the texture map view, plain (nothing is drawn); it keeps
 * its overlays on its base map as the surface view does.
 */
package com.baidu.platform.comapi.map;

public class MapTextureView extends MapSurfaceView {
}
