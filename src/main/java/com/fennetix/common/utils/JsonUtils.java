/*
 * Static helpers that send JSON conversion in both directions through one shared Gson built with
 * default settings. The Type overloads cover generic types, such as List<String>, that a Class
 * cannot express.
 */
package com.fennetix.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonUtils {

    public static Gson gson = new GsonBuilder().create();
    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object src, Class<?> typeOfSrc) {
        return gson.toJson(src,typeOfSrc);
    }

    public static String toJson(Object src, Type typeOfSrc) {
        return gson.toJson(src,typeOfSrc);
    }

}
