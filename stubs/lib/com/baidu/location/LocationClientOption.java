/* Stand-in for a location SDK (a cloud location service, not to be had here): lets the app's code run. */
package com.baidu.location;

/**
 * How a location client locates; the stand-in reads none of it.
 */
public class LocationClientOption {
}
