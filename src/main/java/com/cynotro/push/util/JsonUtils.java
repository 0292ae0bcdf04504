/*
 * Builds JSON text by hand from a Map, recursing into nested maps and lists of maps, and parses
 * the result into a JSONObject. Strings are quoted with JSONObject.quote, other values are written
 * with their toString text, and keys are written as they are.
 */
package com.cynotro.push.util;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    private static String toJsonArray(List<Map<String, Object>> dataList) throws Exception {
        StringBuffer json = new StringBuffer();
        json.append("[");
        Map<String, Object> data;
        for (int i = 0; i < dataList.size(); i++) {
            data = dataList.get(i);
            // A comma follows every element except the last, so an empty list gives "[]"; an
            // element that is an empty map is written as null, because toJsonObject returns null
            // for it.
            if (i == dataList.size() - 1) {
                json.append(toJsonObject(data));
            } else {
                json.append(toJsonObject(data)).append(",");
            }
        }
        StringBuffer stringBuffer = json.length() > 1 ? new StringBuffer(json.substring(0, json.length())) : json;
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    public static JSONObject toJsonObject(Map data) throws Exception {
        JSONObject jsonData = null;
        StringBuffer json = new StringBuffer();
        // An empty map returns null, not an empty object.
        if (!data.isEmpty()) {
            json.append("{");
            Map.Entry entry;
            String key;
            Object value;
            for (Object aData1 : data.entrySet()) {
                entry = (Map.Entry) aData1;
                // Keys must be Strings, or the cast throws ClassCastException.
                key = (String) entry.getKey();
                value = entry.getValue();
                json.append("\"").append(key).append("\":");
                if (value instanceof Map) {
                    json.append(toJsonObject((Map) value)).append(",");
                } else if (value instanceof List) {
                    json.append(toJsonArray((List) value)).append(",");
                } else if (value instanceof String) {
                    json.append(JSONObject.quote((String) value)).append(",");
                } else {
                    json.append(value).append(",");
                }
            }
            // For {a=1, b=x} the buffer holds {"a":1,"b":"x", at this point; a non-empty map
            // always leaves more than one character, so the last character is always dropped.
            StringBuffer stringBuffer = json.length() > 1 ? new StringBuffer(json.substring(0, json.length() - 1)) : json;
            // 最后面有个逗号，需要去掉它
            stringBuffer.append("}");
            jsonData = new JSONObject(stringBuffer.toString());
        }
        return jsonData;
    }
}
