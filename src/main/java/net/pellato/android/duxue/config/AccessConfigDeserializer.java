/*
 * Builds an AccessConfig by hand from a JSON object. domain and config_version become text through
 * getString. The im, yunduo and youmeng sections go through getObject, which unwraps a value held
 * as a JSON string and then hands the object to Gson's context for its target class. A missing or
 * JSON-null key leaves its field null.
 */
package net.pellato.android.duxue.config;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

import net.pellato.android.duxue.entity.response.AccessConfig;

/**
 * 把解密后的 access_config 组装成 AccessConfig。im、yunduo、youmeng 可能是对象，也可能是
 * 内容为 JSON 的字符串，两种都接受。
 */
public class AccessConfigDeserializer implements JsonDeserializer<AccessConfig> {

    @Override
    public AccessConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A non-object root, such as an array or a bare string, gives null rather than an
        // AccessConfig.
        if (json == null || !json.isJsonObject()) {
            return null;
        }
        JsonObject object = json.getAsJsonObject();
        AccessConfig accessConfig = new AccessConfig();
        accessConfig.setDomain(getString(object, "domain"));
        accessConfig.setConfigVersion(getString(object, "config_version"));
        accessConfig.setIm(getObject(object, "im", AccessConfig.Im.class, context));
        accessConfig.setYunduo(getObject(object, "yunduo", AccessConfig.Yunduo.class, context));
        accessConfig.setYoumeng(getObject(object, "youmeng", AccessConfig.Youmeng.class, context));
        return accessConfig;
    }

    private static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // Primitives give their text, so 3 becomes "3"; objects and arrays give their JSON text,
        // for example {"a":1}.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static <T> T getObject(JsonObject object, String key, Class<T> clazz, JsonDeserializationContext context) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A blank string counts as absent; otherwise its text is parsed, so "{\"x\":1}" becomes an
        // object.
        if (element.isJsonPrimitive()) {
            String text = element.getAsString();
            if (text.trim().isEmpty()) {
                return null;
            }
            // Malformed text makes JsonParser throw a JsonSyntaxException, which propagates out of
            // deserialize.
            element = new JsonParser().parse(text);
        }
        // Numbers, booleans, arrays, and strings holding any of these give null instead of
        // failing.
        return element.isJsonObject() ? context.<T>deserialize(element, clazz) : null;
    }
}
