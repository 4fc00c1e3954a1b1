// Stand-in for the server platform's JSON helpers: merging and diffing Gson trees.
package com.beldetia.connect.common.util;

import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;

public final class JsonUtils {

    private JsonUtils() {
    }

    /** A copy of a with b's members under it; a wins, objects are merged member by member. A null side gives the other. */
    public static JsonElement merge(JsonElement a, JsonElement b) {
        if (a == null || a.isJsonNull()) {
            return b == null ? null : b.deepCopy();
        }
        if (b == null || b.isJsonNull() || !a.isJsonObject() || !b.isJsonObject()) {
            return a.deepCopy();
        }
        JsonObject merged = a.getAsJsonObject().deepCopy();
        for (Map.Entry<String, JsonElement> e : b.getAsJsonObject().entrySet()) {
            merged.add(e.getKey(), merge(merged.get(e.getKey()), e.getValue()));
        }
        return merged;
    }

    /**
     * The members of changed (as Gson writes it) that differ from base's, as an object. With recursive,
     * differing objects are given by their own diff; otherwise whole.
     */
    public static JsonElement diff(Object base, Object changed, boolean recursive) {
        return diffTrees(WsGsonBuilder.getGson().toJsonTree(base).getAsJsonObject(),
                WsGsonBuilder.getGson().toJsonTree(changed).getAsJsonObject(), recursive);
    }

    private static JsonObject diffTrees(JsonObject base, JsonObject changed, boolean recursive) {
        JsonObject diff = new JsonObject();
        for (Map.Entry<String, JsonElement> e : changed.entrySet()) {
            JsonElement old = base.get(e.getKey());
            if (!Objects.equals(old, e.getValue())) {
                diff.add(e.getKey(), recursive && old != null && old.isJsonObject() && e.getValue().isJsonObject()
                        ? diffTrees(old.getAsJsonObject(), e.getValue().getAsJsonObject(), true) : e.getValue().deepCopy());
            }
        }
        return diff;
    }

    /**
     * A copy of json (an object) with diff merged under key. With override the diff's members win over
     * those json already has there; otherwise json's win and diff only fills in.
     */
    public static JsonElement mergeTo(JsonElement json, String key, JsonElement diff, boolean override) {
        JsonObject copy = json.getAsJsonObject().deepCopy();
        JsonElement present = copy.get(key);
        copy.add(key, override ? merge(diff, present) : merge(present, diff));
        return copy;
    }
}
