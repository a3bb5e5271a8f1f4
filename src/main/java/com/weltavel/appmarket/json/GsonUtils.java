/*
 * Converts between JSON strings and objects, lists and lists of maps through one shared Gson
 * instance. Single-object and map parsing print or swallow errors and fall back to null or an
 * empty list, whereas getPersons lets parse errors reach the caller.
 */
package com.weltavel.appmarket.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * json与实体类转换
 */
public class GsonUtils {

    /**
     * Gson instances are thread-safe, so one static instance serves every call.
     */
    private static Gson gson = new Gson();

    /**
     * 解析json获取实体类
     *
     * @param jsonObject 解析的对象
     * @param cls        实体类class对象
     * @return 返回实体类对象
     */
    public static <T> T getPerson(String jsonObject, Class<T> cls) {
        T t = null;
        try {
            t = gson.fromJson(jsonObject, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 解析json获取实体类list
     *
     * @param jsonArray 解析的对象
     * @param cls       实体类class对象
     * @return 返回实体类对象list
     */
    public static <T> List<T> getPersons(String jsonArray, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        // Null or empty input returns the empty list; input that is not a JSON array makes
        // getAsJsonArray throw, and that exception is not caught here.
        if (!TextUtils.isEmpty(jsonArray)) {
            JsonArray arry = new JsonParser().parse(jsonArray).getAsJsonArray();
            // Each element is converted on its own because a Class<T> alone cannot describe
            // List<T> to Gson.
            for (JsonElement jsonElement : arry) {
                list.add(gson.fromJson(jsonElement, cls));
            }
        }
        return list;
    }

    public static List<Map<String, Object>> getListMap(String jsonArray) {

        List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();

        try {
            // The anonymous TypeToken subclass captures List<Map<String, Object>> at runtime; any
            // failure leaves the empty list in place.
            Type type = new TypeToken<List<Map<String, Object>>>() {
            }.getType();
            maps = gson.fromJson(jsonArray, type);
        } catch (Exception e) {
        }
        return maps;
    }

    /**
     * 将java对象转为json字符串
     *
     * @param t 要转的java对象
     */
    public static <T> String objectToJson(T t) {
        return gson.toJson(t);
    }

    /**
     * 将java对象list转为json字符串
     *
     * @param list 要转的java对象list
     */
    public static <T> String listToJson(List<T> list) {
        Type type = new TypeToken<List<T>>() {
        }.getType();
        return gson.toJson(list, type);
    }

}
