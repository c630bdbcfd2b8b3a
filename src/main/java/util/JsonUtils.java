/*
 * Gson helpers used by the payment callbacks. getString pulls one field out of a JSON object text,
 * and fromJson and toJson convert values with one shared Gson instance. Parse failures come back
 * as null instead of exceptions.
 */
package util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String getString(String json, String key) {
        // Any runtime failure yields null, for example a null json or text such as "[]" that is
        // not a JSON object.
        try {
            return getText(JsonParser.parseString(json).getAsJsonObject(), key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getText(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A primitive comes back as plain text, so the number 5 gives "5" and a string comes back
        // without quotes. Objects and arrays come back as JSON text; an empty array gives "[]".
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            // Only JsonParseException is turned into null; any other exception still propagates.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
