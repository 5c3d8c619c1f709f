/*
 * Converts between JSON text and Java maps and lists with org.json, and also builds JSON by plain
 * string concatenation. MapToJson and getJsonStrByDataType concatenate strings and recurse into
 * nested maps. getMapForJson and getObjectFromJson parse text, and they recurse by turning each
 * nested value back into text and parsing it again. The three instance methods build or read one
 * fixed sample record with the JSONStringer, JSONObject and JSONTokener APIs. No method keeps
 * state between calls.
 */
package com.quamevan.player.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class HttpDataWrap {
    /**
     * Fixed sample input for parser(); its keys and value types match the record that test1 and
     * test2 build.
     */
    private static final String JSON = "{   \"phone\" : [\"12345678\", \"87654321\"],   \"name\" : \"sample_user\",   \"age\" : 100,   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" },   \"married\" : false,}";

    /**
     * Builds the sample record as text with JSONStringer, whose calls must nest: each object() or
     * array() is closed by the matching endObject() or endArray(), and every value inside an
     * object must follow a key(). A call out of that order throws JSONException, which is rethrown
     * unchecked.
     */
    public void test2(){
        try {
            JSONStringer stringer = new JSONStringer();
            stringer.object();
            stringer.key("phone");
            stringer.array();    // 数组
            stringer.value("12345678").value("87654321");
            stringer.endArray();
            stringer.key("name");
            stringer.value("sample_user");
            stringer.key("age");
            stringer.value(100L);
            stringer.key("address");
            stringer.object();
            stringer.key("country");
            stringer.value("china");
            stringer.key("province");
            stringer.value("jiangsu");
            stringer.endObject();
            stringer.key("married");
            stringer.value(false);
            stringer.endObject();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the same record as a tree of JSONObject and JSONArray; a JSONException from put is
     * printed and logged rather than thrown.
     */
    public void test1(){
        JSONObject jsonObject = new JSONObject();
        JSONArray arry = new JSONArray();
        arry.put("12345678").put("87654321");
        try {
            jsonObject.put("phone", arry);
            jsonObject.put("name", "sample_user");
            jsonObject.put("age", 100);
            JSONObject jsonAddress = new JSONObject();
            jsonAddress.put("country", "china");
            jsonAddress.put("province", "jiangsu");
            jsonObject.put("address", jsonAddress);
            jsonObject.put("married", false);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(e,e.getMessage());
        }
    }

    /**
     * Reads the sample back: nextValue returns the top-level value, which is cast to JSONObject.
     * Each typed getter throws JSONException when its key is absent or its value can't be coerced,
     * and that exception is printed and logged.
     */
    public void parser() {
        try {
            JSONTokener parser = new JSONTokener(JSON);
            JSONObject jsonObject = (JSONObject) parser.nextValue();
            JSONArray arry = jsonObject.getJSONArray("phone");
            String name = jsonObject.getString("name");
            int age = jsonObject.getInt("age");
            JSONObject jsonAddress = jsonObject.getJSONObject("address");
            boolean isMarried = jsonObject.getBoolean("married");
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(e,e.getMessage());
        }
    }

    /**
     * 把 map 拼接成 JSON 字符串
     */
    public static String MapToJson(TreeMap<String, Object> map) {
        // Worked example: a TreeMap {a=1, b="x"} is walked in sorted key order to { "a" : 1, "b" :
        // "x", and trimming at the last comma plus " }" gives { "a" : 1, "b" : "x" }.
        String json = "{ ";
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            json += "\"" + entry.getKey() + "\" : ";
            json += getJsonStrByDataType(entry.getValue()) + ", ";
        }
        // Cuts off the trailing ", " left by the loop; an empty map has no comma, so lastIndexOf
        // gives -1 and substring throws StringIndexOutOfBoundsException.
        json = json.substring(0, json.lastIndexOf(","));
        json += " }";
        return json;
    }

    /**
     * 按数据类型把值转换成 JSON 字符串片段
     */
    public static String getJsonStrByDataType(Object obj) {
        // The checks run in order, so a value matching none of the typed branches, such as a Long,
        // lands in the last branch and is quoted: 5L gives "5".
        StringBuffer sb = new StringBuffer("");
        if (obj instanceof String) {
            sb.append("\"");
            sb.append(obj.toString());
            sb.append("\"");
        } else if (obj instanceof Integer || obj instanceof Boolean
                || obj instanceof Float || obj instanceof Double) {
            // Integer, Boolean, Float and Double go out bare through toString, e.g. true stays
            // true and 2.5 stays 2.5.
            sb.append(obj + "");
        } else if (obj instanceof ArrayList) {
            // Only ArrayList takes this branch, and every element is quoted via toString, so [1,
            // 2] becomes [ "1", "2"  ] once the last comma is deleted. An empty list has no comma,
            // so deleteCharAt(-1) throws StringIndexOutOfBoundsException.
            sb.append("[ ");
            ArrayList list = (ArrayList) obj;
            for (int i = 0; i < list.size(); i++) {
                sb.append("\"");
                sb.append(list.get(i).toString());
                sb.append("\"");
                sb.append(", ");
            }
            sb = sb.deleteCharAt(sb.lastIndexOf(","));
            sb.append(" ]");
        } else if (obj == null) {
            // null becomes a space, a quote, a space and a quote.
            sb.append(" \"");
            sb.append(" \"");
        } else if (obj instanceof Map) {
            // Nested maps recurse through this method and are trimmed the same way as in
            // MapToJson, in the map's own key order.
            Map<?, ?> map = (Map<?, ?>) obj;
            String json = "{ ";
            for (Object key : map.keySet()) {
                json += "\"" + key.toString() + "\" : ";
                json += getJsonStrByDataType(map.get(key)) + ", ";
            }
            json = json.substring(0, json.lastIndexOf(","));
            json += " }";
            sb.append(json);
        } else {
            // Anything else, e.g. a Long or a List that isn't an ArrayList, is wrapped in quotes
            // around its toString.
            sb.append("\"");
            sb.append(obj + "");
            sb.append("\"");
        }
        return sb.toString();
    }

    /**
     * Parses a JSON object into a HashMap and returns null if the text is not a valid object.
     * Nested object values are read with getString and parsed again by getObjectFromJson, so inner
     * scalars stay Strings: {"a":{"n":1}} gives {a={n="1"}}. Arrays become lists through the same
     * reparse. Top-level scalars keep the type opt returns, e.g. {"n":1} gives an Integer.
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);

            Iterator<String> keyIter = jsonObject.keys();
            String key;
            Object value;
            Map<String, Object> valueMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // optJSONObject returns null for a value that is not an object, which sends that
                // key down the array-or-scalar path.
                JSONObject innerObject = jsonObject.optJSONObject(key.toString());
                if (innerObject != null) {
                    if (innerObject.keys() != null) {
                        // 内部是key-value
                        Iterator<String> inKeyIter = innerObject.keys();
                        Map<String, Object> innerMap = new HashMap<String, Object>();
                        while (inKeyIter.hasNext()) {
                            Object innerK = inKeyIter.next();
                            // getString yields nested objects and arrays as their JSON text, so
                            // the recursive call rebuilds them as maps or lists.
                            Object innerValue = innerObject.getString(innerK.toString());
                            value = getObjectFromJson(innerValue.toString());
                            innerMap.put(innerK.toString(), value);
                        }
                        valueMap.put(key.toString(), innerMap);
                    } else if (innerObject.names() != null) {
                        // 内部按名字数组处理
                        JSONArray array = innerObject.names();
                        List<Object> list = new ArrayList<Object>();
                        for (int i = 0; i < array.length(); ++i) {
                            list.add(getObjectFromJson(array.getString(i)));
                        }
                        valueMap.put(key.toString(), list);
                    } else {
                        // 内部其他
                        valueMap.put(key.toString(), innerObject);
                    }
                } else {
                    // 外层是数组
                    JSONArray array = jsonObject.optJSONArray(key.toString());
                    // Each element, scalar or not, goes through getString and getObjectFromJson,
                    // so numbers in arrays come back as Strings.
                    if (array != null) {
                        List<Object> list = new ArrayList<Object>();
                        for (int i = 0; i < array.length(); ++i) {
                            list.add(getObjectFromJson(array.getString(i)));
                        }
                        valueMap.put(key.toString(), list);
                    } else {
                        // 其他
                        value = jsonObject.opt(key.toString());
                        if (value != null) {
                            valueMap.put(key.toString(), value);
                        } else {
                            valueMap.put(key.toString(), "null");
                        }
                    }
                }
            }
            return valueMap;
        } catch (JSONException e) {
            // A JSONException from parsing or from any getter drops the whole result.
            return null;
        }
    }

    /**
     * Parses text into a Map if it is a JSON object, into a List if it is a JSON array, and
     * otherwise returns the text itself. The object case repeats getMapForJson, and this method is
     * the recursive step both use for nested values. Example: "[1,\"a\"]" fails as an object and
     * parses as an array; each element is reparsed as plain text, giving the list ["1", "a"].
     */
    public static Object getObjectFromJson(String jsonStr) {
        JSONObject jsonObject = null;
        Iterator<String> keyIter = null;
        String key;
        Object value;
        Map<String, Object> valueMap;
        try {
            jsonObject = new JSONObject(jsonStr);
            keyIter = jsonObject.keys();
            valueMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                JSONObject innerObject = jsonObject.optJSONObject(key.toString());
                if (innerObject != null) {
                    if (innerObject.keys() != null) {
                        // 内部是key-value
                        Iterator<String> inKeyIter = innerObject.keys();
                        Map<String, Object> innerMap = new HashMap<String, Object>();
                        while (inKeyIter.hasNext()) {
                            Object innerK = inKeyIter.next();
                            Object innerValue = innerObject.getString(innerK.toString());

                            value = getObjectFromJson(innerValue.toString());
                            innerMap.put(innerK.toString(), value);
                        }
                        valueMap.put(key.toString(), innerMap);
                    } else if (innerObject.names() != null) {
                        // 内部按名字数组处理
                        JSONArray array = innerObject.names();
                        List<Object> list = new ArrayList<Object>();
                        for (int i = 0; i < array.length(); ++i) {
                            list.add(getObjectFromJson(array.getString(i)));
                        }
                        valueMap.put(key.toString(), list);
                    } else {
                        // 内部其他
                        valueMap.put(key.toString(), innerObject);
                    }
                } else {
                    // 外层是数组
                    JSONArray array = jsonObject.optJSONArray(key.toString());
                    if (array != null) {
                        List<Object> list = new ArrayList<Object>();
                        for (int i = 0; i < array.length(); ++i) {
                            list.add(getObjectFromJson(array.getString(i)));
                        }
                        valueMap.put(key.toString(), list);
                    } else {
                        // 其他
                        value = jsonObject.opt(key.toString());
                        if (value != null) {
                            valueMap.put(key.toString(), value);
                        } else {
                            valueMap.put(key.toString(), "null");
                        }
                    }
                }
            }
            return valueMap;
        } catch (JSONException e) {
            // Object parsing failed, so the text is tried as an array next; if that fails too, it
            // is treated as a scalar.
            try {
                // 判断是第一层外面是名字-值还是直接是数组
                List<Object> list = new ArrayList<Object>();
                JSONArray array = new JSONArray(jsonStr);

                if (array != null) {
                    for (int i = 0; i < array.length(); ++i) {
                        list.add(getObjectFromJson(array.getString(i)));
                    }
                    return list;
                }
            } catch (JSONException e1) {
                // 是字符串或其他
                if (jsonStr == null) {
                    // null input yields an empty string rather than null.
                    return "";
                } else {

                    return jsonStr;
                }
            }
        }
        return jsonObject;
    }
}
