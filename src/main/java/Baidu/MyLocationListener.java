/*
 * Each SDK callback overwrites the static locationJson, so every reader sees only the newest fix,
 * and a null location passed in is stored as null.
 */
package Baidu;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

/**
 * 定位监听：保存最近一次收到的位置，首次定位前为空位置
 */
public class MyLocationListener extends BDAbstractLocationListener {

    public static LocationService locationService;
    public static BDLocation locationJson = new BDLocation();

    @Override
    public void onReceiveLocation(BDLocation location) {
        locationJson = location;
    }
}
