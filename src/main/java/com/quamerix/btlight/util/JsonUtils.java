/*
 * Converts objects to and from JSON through one shared Gson instance, returning null instead of
 * throwing when parsing fails.
 */
package com.quamerix.btlight.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Json的工具类
 */

public class JsonUtils {

    /**
     * Nulls are serialized, so null fields appear as explicit JSON null.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    public static String toJson(Object src) {
        // A JSONObject already renders itself as JSON text, so its string form is returned as is.
        if (src instanceof JSONObject) {
            return String.valueOf(src);
        }

        return gson.toJson(src);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        T bean;
        try {
            bean = gson.fromJson(json, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        T bean;
        try {
            bean = gson.fromJson(json, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
            bean = null;
        }
        return bean;
    }


}
