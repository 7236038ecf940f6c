package com.jaltano.basecompose.utils;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * 获取json对象中指定key的值
     *
     * @param json a JSON object as text
     * @param key  a top-level key
     * @return the value as text (numbers and nested JSON as their text), or "" when the text is
     * not a JSON object, or the key is missing or null
     */
    public static String getJsonDataValue(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Object value = jsonObject.opt(key);
            if (value != null && value != JSONObject.NULL) {
                return String.valueOf(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * {"msg": msg}, the reply data of a result that carries only its text
     */
    public static JSONObject msgJson(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
