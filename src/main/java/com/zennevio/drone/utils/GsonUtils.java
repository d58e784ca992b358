/*
 * Parses a JSON string into an instance of the given class, building a new Gson on every call.
 */
package com.zennevio.drone.utils;

import com.google.gson.Gson;

public class GsonUtils {
    public GsonUtils() {
    }
    public static <T> T fromJson2(String jsonStr, Class<T> clazz) {
        Gson g = new Gson();
        T jsonObject = g.fromJson(jsonStr, clazz);
        return jsonObject;
    }
}
