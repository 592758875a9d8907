// Stand-in for the Baidu location client (a device service): start() reports one fix on a
// background thread, with the province and city set by the system properties
// baidu.location.province / baidu.location.city (default 广东省 / 深圳市), an address only when the
// option asks for one. stop() ends further reports.
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        final BDLocation location = option.isNeedAddress
                ? new BDLocation(System.getProperty("baidu.location.province", "广东省"),
                        System.getProperty("baidu.location.city", "深圳市"))
                : new BDLocation(null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    if (started) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        }).start();
    }

    public void stop() {
        started = false;
    }
}
