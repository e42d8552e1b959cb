/*
 * Wraps the location SDK client behind start, stop, option and listener calls. The client sits in
 * a static field that each constructor call replaces, so all instances and the static
 * setLocationOption act on the newest client. A LocationService must be constructed before any of
 * these methods is called.
 */
package Baidu;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：包装定位SDK的LocationClient，所有实例共用最近创建的client
 */
public class LocationService {

    private static LocationClient client = null;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    // 设置定位参数，正在定位时先停止
    public static void setLocationOption(LocationClientOption option) {
        // A null option is ignored and leaves the client as it was, running or not.
        if (option != null) {
            if (client.isStarted()) {
                client.stop();
            }
            client.setLocOption(option);
        }
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    // 默认参数：打开GPS，需要地址信息
    public LocationClientOption getDefaultLocationClientOption() {
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        return option;
    }

    public boolean isStart() {
        return client.isStarted();
    }

    public void start() {
        // Guarded, so a second start on a running client does nothing.
        if (!client.isStarted()) {
            client.start();
        }
    }

    public void stop() {
        if (client.isStarted()) {
            client.stop();
        }
    }
}
