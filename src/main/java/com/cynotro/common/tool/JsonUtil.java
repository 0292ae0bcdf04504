package com.cynotro.common.tool;

import com.cynotro.common.debug.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson wrapper. fromJson returns null for null, empty or malformed JSON.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * A plain Map type is read as a HashMap (Gson would build its own LinkedTreeMap), so callers
     * may assign the result to HashMap.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String json, Type type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == Map.class) {
            type = TypeToken.getParameterized(HashMap.class, ((ParameterizedType) type).getActualTypeArguments()).getType();
        }
        try {
            return (T) GSON.fromJson(json, type);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }
}
