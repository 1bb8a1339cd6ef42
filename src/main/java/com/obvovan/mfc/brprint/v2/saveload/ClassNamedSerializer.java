package com.obvovan.mfc.brprint.v2.saveload;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes an object as {"CLASSNAME": simple class name, "INSTANCE": its fields}, the form
 * ClassNamedDeserializer reads. The fields are written for the runtime class, so it must be
 * registered for a base type only.
 */
class ClassNamedSerializer implements JsonSerializer<Object> {

    /**
     * Stateless, so one shared instance serves every registration.
     */
    public static final ClassNamedSerializer INSTANCE = new ClassNamedSerializer();

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // Only the simple name is written, without the package, so the types read back need
        // distinct simple names.
        json.addProperty("CLASSNAME", src.getClass().getSimpleName());
        // Passing the runtime class instead of typeOfSrc writes the subclass's own fields, not
        // only the declared type's.
        json.add("INSTANCE", context.serialize(src, src.getClass()));
        return json;
    }
}
