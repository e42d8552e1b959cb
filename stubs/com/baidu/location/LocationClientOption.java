/*
 * Stand-in for the Baidu location SDK, which no registry serves: the settings LocationClient honours.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps, needAddress;

    // false: leave the GPS provider out
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    // true: look the fix's address up with Android's Geocoder
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
