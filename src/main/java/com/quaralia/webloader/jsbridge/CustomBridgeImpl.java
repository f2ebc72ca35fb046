/*
 * Provides two bridge handlers, each taking a fragment, a WebView, JSON params and a Callback. One
 * reports the device's current latitude and longitude, and the other passes navigation-bar tips to
 * the fragment. Each handler does its work in a Runnable posted to the WebView. It answers through
 * the Callback with a success or failure object built by JSBridge.
 */
package com.quaralia.webloader.jsbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.quaralia.frame.application.FrmApplication;
import com.quaralia.suqian.utils.LocationHelper;
import com.quaralia.webloader.view.EJSFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomBridgeImpl implements IBridge {
    public static String RegisterName = "custom";

    /**
     * 获取当前经纬度
     */
    public static void getLocation(final EJSFragment target, WebView view, JSONObject params, final Callback callback) {
        // View.post runs the body later on the UI thread, so the callback is answered after this
        // method has already returned.
        view.post(new Runnable() {
            @Override
            public void run() {
                // The application must be a FrmApplication. Its appHelper is one shared
                // LocationHelper, so the option reset, the listener and start all act on that
                // instance.
                FrmApplication app = (FrmApplication) target.getActivity().getApplication();
                final LocationHelper locationService = app.appHelper;
                locationService.setLocationOption(locationService.getLocationOption());
                // A new listener is registered on every call. Any result unregisters it and stops
                // location; a failed one is answered as a failure.
                locationService.registerListener(
                        new BDAbstractLocationListener() {
                            @Override
                            public void onReceiveLocation(final BDLocation bdLocation) {
                                // A null result counts as a failure along with the three error
                                // types. Every other type is treated as a fix.
                                if (bdLocation == null || bdLocation.getLocType() == BDLocation.TypeServerError
                                        || bdLocation.getLocType() == BDLocation.TypeNetWorkException
                                        || bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                                    locationService.unregisterListener(this);
                                    locationService.stopLocation();
                                    callback.apply(JSBridge.getFailJSONObject());
                                } else {
                                    // Coordinates are written as JSON strings rather than numbers,
                                    // e.g. latitude 33.96 becomes {"latitude":"33.96",...}. If
                                    // parsing this text fails, jsonObject stays null and the fail
                                    // object is sent instead.
                                    String json = "{\"latitude\":\"" + bdLocation.getLatitude() + "\",\"longitude\":\"" + bdLocation.getLongitude() + "\"}";
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // These branches take no action. The failure types cannot
                                    // reach here because they were answered above.
                                    if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                                        // GPS定位成功
                                    } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                                        // 网络定位成功
                                    } else if (bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
                                        // 离线定位成功
                                    } else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
                                        // 定位服务端定位失败
                                    } else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
                                        // 网络不通导致定位失败，请检查网络是否通畅
                                    } else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                                        // 无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机
                                    }
                                    locationService.unregisterListener(this); //注销掉监听
                                    locationService.stopLocation(); //停止定位服务
                                    if (jsonObject != null) {
                                        callback.apply(JSBridge.getSuccessJSONObject(jsonObject));
                                    } else {
                                        callback.apply(JSBridge.getFailJSONObject());
                                    }
                                }
                            }
                        });
                // Location is started only after the listener is registered, so the first result
                // already has a receiver.
                locationService.start();

            }
        });
    }

    /**
     * 设置导航栏提示
     */
    public static void setNbTips(final EJSFragment target, WebView view, JSONObject params, final Callback callback) {
        // optString returns an empty string when "tips" is absent. That case skips setTips but
        // still reports success.
        final String tips = params.optString("tips");
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(tips)) {
                    // split treats its argument as a regular expression, here the letter A, so
                    // "oneAtwo" gives [one, two]. Trailing empty pieces are dropped, so "oneA"
                    // gives [one].
                    String[] slist = tips.split("A");
                    target.setTips(slist);
                }
                callback.apply(JSBridge.getSuccessJSONObject());
            }
        });
    }
}
