/*
 * Keeps a static table from a registered name to that class's bridge methods; register fills it
 * and callJava reads it for each prompt message. The answer builders produce both the immediate
 * prompt reply and the JSON that each Callback sends later.
 */
package com.quaralia.webloader.jsbridge;

import android.net.Uri;
import android.webkit.WebView;

import com.quaralia.webloader.view.EJSFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Calls from a page to Java. The page calls prompt() with
 * "EpointJSBridge://registerName:port/method?{json params}"; the method runs with a Callback that
 * answers under the port. prompt() returns at once with {"code":1} when the call was made, or
 * {"code":0,"msg":why} when it could not be.
 */
public class JSBridge {
    private static final String SCHEME = "EpointJSBridge";
    /**
     * The outer key is the name given to register, which a page uses as the URI host. The inner
     * key is a method name, which the page uses as the URI path.
     */
    private static final Map<String, Map<String, Method>> bridges = new HashMap<>();

    public static void register(String name, Class<?> bridge) {
        Map<String, Method> methods = new HashMap<>();
        // getDeclaredMethods lists only the methods declared in the class itself, not inherited
        // ones. Registering a name again replaces its whole method table.
        for (Method m : bridge.getDeclaredMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()) && p.length == 4
                    && p[0] == EJSFragment.class && p[1] == WebView.class && p[2] == JSONObject.class && p[3] == Callback.class) {
                methods.put(m.getName(), m);
            }
        }
        bridges.put(name, methods);
    }

    public static String callJava(EJSFragment target, WebView view, String message) {
        Uri uri = Uri.parse(message);
        if (!SCHEME.equals(uri.getScheme()) || uri.getHost() == null || uri.getPath() == null) {
            return getFailJSONObject("调用格式错误").toString();
        }
        Map<String, Method> methods = bridges.get(uri.getHost());
        // Every slash is removed from the path, so "/openPage" becomes "openPage" and "/a/b" would
        // look up "ab".
        Method method = methods == null ? null : methods.get(uri.getPath().replace("/", ""));
        if (method == null) {
            return getFailJSONObject("未找到方法: " + uri.getHost() + uri.getPath()).toString();
        }
        String query = message.indexOf('?') < 0 ? "" : message.substring(message.indexOf('?') + 1);
        JSONObject params;
        try {
            params = query.isEmpty() ? new JSONObject() : new JSONObject(query);
        } catch (JSONException e) {
            return getFailJSONObject("参数格式错误").toString();
        }
        try {
            // The port becomes the callback's id. A message without a port makes getPort() return
            // -1, so its answers go under "-1".
            method.invoke(null, target, view, params, new Callback(view, String.valueOf(uri.getPort())));
        } catch (Exception e) {
            // invoke wraps an exception thrown by the method in InvocationTargetException, so
            // getCause is the method's own exception.
            return getFailJSONObject("调用失败: " + e.getCause()).toString();
        }
        return getSuccessJSONObject().toString();
    }

    public static JSONObject getJSONObject(int code, String msg, JSONObject result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
            json.put("result", result == null ? new JSONObject() : result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static JSONObject getSuccessJSONObject() {
        return getSuccessJSONObject(null);
    }

    public static JSONObject getSuccessJSONObject(JSONObject result) {
        return getJSONObject(1, "", result);
    }

    public static JSONObject getFailJSONObject() {
        return getFailJSONObject("");
    }

    public static JSONObject getFailJSONObject(String msg) {
        return getJSONObject(0, msg, null);
    }
}
