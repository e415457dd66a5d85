/*
 * Static helpers that convert between JSON arrays, JSON strings and Java lists. Null or empty
 * input has a fixed result per method: some return an empty collection, others return null.
 */
package org.galvalor.stark.core.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Json & List相关工具类
 */
public class JsonListUtils {

    /**
     * 将JSONArray转换为字符串列表，为null时返回空列表
     */
    public static ArrayList<String> jsonArrayToStringList(JSONArray jsonAction) {
        ArrayList<String> result = new ArrayList<>();
        if (null == jsonAction) {
            return result;
        }
        for (int i = 0; i < jsonAction.length(); i++) {
            // optString stores each element's string form, so numbers and nested arrays become
            // text.
            result.add(jsonAction.optString(i));
        }
        return result;
    }

    @SafeVarargs
    public static <T> ArrayList<T> toArrayList(T... values) {
        // Returns null, not an empty list, when values is null or empty; otherwise it returns a
        // new list separate from the array.
        ArrayList<T> list = null;
        if (null != values && values.length != 0) {
            list = new ArrayList<>(values.length);
            list.addAll(Arrays.asList(values));
        }
        return list;
    }
    
    public static String join(String sep, String... values) {
        // Returns "" for null values or an empty separator, and null elements are appended as the
        // text null; join(",", "a", "b") gives "a,b".
        if (null == values || sep.length() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            result.append(values[i]);
            if (i != values.length - 1) {
                result.append(sep);
            }
        }
        return result.toString();
    }
    public static boolean isEmptyOrNull(String value) {
        // Also treats the literal text null, in any letter case, as empty.
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }

    public static JSONArray parseJsonArray(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONArray jsonArray = null;
        try {
            // Malformed JSON returns null, the same result as empty input, so callers see both
            // cases alike.
            jsonArray = new JSONArray(jsonString);
        } catch (JSONException e) {
            // 解析失败时返回null
        }
        return jsonArray;
    }

    public static ArrayList<String> parseStringList(String jsonString) {
        // Empty or malformed input gives an empty list, never null, because jsonArrayToStringList
        // turns a null array into an empty list.
        return jsonArrayToStringList(parseJsonArray(jsonString));
    }

    @NonNull
    public static <T> JSONArray toJsonArray(List<T> list) {
        JSONArray jsonArray = new JSONArray();
        // Always returns a new array, empty for a null or empty list; each item is put as given.
        if (null == list || list.isEmpty()) {
            return jsonArray;
        }
        for (T item : list) {
            jsonArray.put(item);
        }
        return jsonArray;
    }

    public static <T> String toJsonString(List<T> list) {
        return toJsonArray(list).toString();
    }
}
