/*
 * Wraps one LocationClient of the location SDK, built from the given Context. Every method passes
 * straight through to that client, so options set and listeners registered here all apply to it,
 * and registered listeners receive what it reports after start.
 */
package com.quaralia.suqian.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's location service, over the location SDK: one client for the whole app.
 */
public class LocationHelper {
    /**
     * Created once per helper; each call below goes to this same client.
     */
    private final LocationClient client;

    public LocationHelper(Context context) {
        client = new LocationClient(context);
    }

    public LocationClientOption getLocationOption() {
        return client.getLocOption();
    }

    public void setLocationOption(LocationClientOption option) {
        client.setLocOption(option);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stopLocation() {
        client.stop();
    }
}
