/*
 * Reads named values from a JSONObject and turns a JSONException into a fallback after printing
 * the stack trace: null for strings and -1 for ints.
 */
package cn.obtezo.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * 解析Json字符串
     *
     * @param jsonObject
     * @param name
     * @return 错误返回null，正确返回string
     */
    public static String getJsonString(JSONObject jsonObject, String name) {
        String str = null;
        try {
            str = jsonObject.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 解析Json字符串
     *
     * @param jsonObject
     * @param name
     * @return 错误返回-1，正确返回值
     */
    public static int getJsonInt(JSONObject jsonObject, String name) {
        // A stored -1 cannot be told apart from a missing or non-numeric key.
        int num = -1;
        try {
            num = jsonObject.getInt(name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return num;
    }
}
