/* Stand-in for a location SDK (a cloud location service, not to be had here): lets the app's code run. */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device. With no location cloud here, the position is the system's last known one
 * (GPS, else network); without one the listeners hear TypeCriteriaException.
 */
public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        BDLocation found = locate();
        for (BDAbstractLocationListener l : new ArrayList<BDAbstractLocationListener>(listeners)) {
            if (started) {
                l.onReceiveLocation(found);
            }
        }
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                return new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
            }
            Location net = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (net != null) {
                return new BDLocation(BDLocation.TypeNetWorkLocation, net.getLatitude(), net.getLongitude());
            }
        } catch (SecurityException e) {
            return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
    }
}
