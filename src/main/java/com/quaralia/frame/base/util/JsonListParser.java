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

    public static List<?> parseList(JsonArray array, Class<?> cls, String key) {
        List<Object> list = new ArrayList<Object>();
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
