/* Stand-in for a location SDK (a cloud location service, not to be had here): lets the app's code run. */
package com.baidu.location;

/**
 * Receives the positions a location client finds.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
