/*
 * Maps simple class names to classes. Its put(Class) uses getSimpleName as the key and returns the
 * map for chaining, and its JSON-keyed get throws JsonParseException instead of returning null.
 * Two classes sharing a simple name collide, and the later one wins.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.HashMap;

class ElementClassMap extends HashMap<String, Class<?>> {

    public Class<?> get(final JsonElement typeValue) {
        if (typeValue == null) {
            throw new JsonParseException("unknown type=" + null);
        }
        String key = typeValue.getAsString();
        if (!super.containsKey(key)) {
            throw new JsonParseException("unknown type=" + typeValue);
        }
        return super.get(key);
    }

    public ElementClassMap put(Class<?> cls) {
        put(cls.getSimpleName(), cls);
        return this;
    }

}
