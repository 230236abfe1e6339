/*
 * One shared Gson instance serves every call; Gson instances are thread-safe.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson reading and writing; text that does not parse as the asked type gives null.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Malformed text throws a subclass of JsonParseException, so it also gives null; a
            // null json gives null from Gson as well.
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        try {
            // The parameterized type makes Gson build elements of type T rather than generic maps.
            return gson.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson2(Object object) {
        // By default Gson leaves null fields out of the output.
        return gson.toJson(object);
    }
}
