/*
 * Converts between JSON strings and objects, lists and lists of maps with the fastjson static API;
 * the parsing methods swallow errors and return a default instead of throwing.
 */
package com.weltavel.appmarket.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FastJsonUtils {

    // JSONObject to java object
    public static <T> T getPerson(String jsonObject, Class<T> cls) {
        T t = null;
        // A parse failure prints the stack trace and returns null.
        try {
            t = JSON.parseObject(jsonObject, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    // JSONArray[JSONObject...] to ArrayList
    public static <T> List<T> getPersons(String jsonArray, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        // On a parse error the empty list created above is returned, with nothing logged.
        try {
            list = JSON.parseArray(jsonArray, cls);
        } catch (Exception e) {
        }
        return list;
    }

    //  JSONArray[JSONObject...] to  List<HashMap>
    public static List<Map<String,Object>> getListMap(String jsonArray) {
        List<Map<String,Object>> lists = new ArrayList<Map<String,Object>>();
        // The anonymous TypeReference keeps the generic List<Map> type at runtime so fastjson
        // builds maps; failures return the empty list.
        try {
            lists = JSON.parseObject(jsonArray, new TypeReference<List<Map<String,Object>>>(){});
        } catch (Exception e) {
        }
        return lists;
    }

    //java object to json string
    public static<T> String objectToJson(T t){
        return JSON.toJSONString(t);
    }

    public static<T> String listToJson(List<T> list){

        // 使用集合构造Json字符串
        return JSONArray.toJSONString(list);
    }
}
