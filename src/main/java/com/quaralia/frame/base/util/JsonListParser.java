package com.quaralia.frame.base.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes models from the OA service's JSON lists, where each item may wrap the model under a key
 * (e.g. {"UserInfo":{...}}).
 */
public class JsonListParser {

    public static <T> List<T> parseList(JsonArray array, Class<T> cls, String key) {
        List<T> list = new ArrayList<T>();
        for (JsonElement e : array) {
            JsonElement item = e.isJsonObject() && e.getAsJsonObject().has(key) ? e.getAsJsonObject().get(key) : e;
            list.add(new Gson().fromJson(item, cls));
        }
        return list;
    }

    public static Object parseObject(JsonObject json, Class<?> cls) {
        return new Gson().fromJson(json, cls);
    }
}
