package com.quaralia.frame.app.speech;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The words of a recogniser result ({"ws":[{"cw":[{"w":"word"}, ...]}, ...]}): the first
 * candidate of each, joined; "" when the JSON can't be read.
 */
public class SpeechResultParser {
    public static String parse(String json) {
        StringBuilder sb = new StringBuilder();
        try {
            JSONArray ws = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < ws.length(); i++) {
                sb.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }
}
