/*
 * Converts between JSON text and plain Java values. Serializing writes null, strings, numbers and
 * booleans directly, and walks maps and collections recursively into a JSONStringer. Parsing turns
 * JSONObject and JSONArray results into HashMap and ArrayList values, and JSONObject.NULL becomes
 * null. Any JSONException is rethrown as an IOException.
 */
package com.google.firebase.database.x;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class b {
    public static String a(Object obj) throws IOException {
        if (obj == null) {
            return "null";
        }
        if (obj instanceof String) {
            return JSONObject.quote((String) obj);
        }
        if (obj instanceof Number) {
            try {
                return JSONObject.numberToString((Number) obj);
            } catch (JSONException e) {
                throw new IOException("Could not serialize number", e);
            }
        }
        if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? "true" : "false";
        }
        try {
            JSONStringer stringer = new JSONStringer();
            a(obj, stringer);
            return stringer.toString();
        } catch (JSONException e) {
            throw new IOException("Failed to serialize JSON", e);
        }
    }

    public static String a(Map<String, Object> map) throws IOException {
        return a((Object) map);
    }

    private static List<Object> a(JSONArray array) throws JSONException {
        // Elements keep their array order.
        ArrayList arrayList = new ArrayList(array.length());
        for (int i = 0; i < array.length(); i++) {
            arrayList.add(b(array.get(i)));
        }
        return arrayList;
    }

    /**
     * Only a top-level JSON object is accepted; text such as [1] fails to parse as a JSONObject
     * and surfaces as an IOException.
     */
    public static Map<String, Object> a(String str) throws IOException {
        try {
            return a(new JSONObject(str));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, Object> a(JSONObject json) throws JSONException {
        // A HashMap keeps no key order, so serializing the result again may list keys in a
        // different order from the input text.
        HashMap map = new HashMap(json.length());
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String next = keys.next();
            map.put(next, b(json.get(next)));
        }
        return map;
    }

    private static void a(Object obj, JSONStringer stringer) throws IOException, JSONException {
        if (obj instanceof Map) {
            stringer.object();
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                // Map keys must be Strings, since each one is cast before it is written.
                stringer.key((String) entry.getKey());
                a(entry.getValue(), stringer);
            }
            stringer.endObject();
            return;
        }
        if (obj instanceof Collection) {
            stringer.array();
            Iterator it = ((Collection) obj).iterator();
            while (it.hasNext()) {
                a(it.next(), stringer);
            }
            stringer.endArray();
            return;
        }
        // Anything that is neither a map nor a collection goes to stringer.value, including nested
        // strings, numbers and booleans.
        stringer.value(obj);
    }

    // Converts parsed JSON values into plain maps, lists and null.
    private static Object b(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            return a((JSONObject) obj);
        }
        if (obj instanceof JSONArray) {
            return a((JSONArray) obj);
        }
        if (obj.equals(JSONObject.NULL)) {
            return null;
        }
        return obj;
    }

    public static Object b(String str) throws IOException {
        try {
            // Unlike a(String), any JSON value is accepted: the text {"a":[1,null]} gives a map
            // whose key a holds a list of 1 and null, and the text 5 gives the number itself.
            return b(new JSONTokener(str).nextValue());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
