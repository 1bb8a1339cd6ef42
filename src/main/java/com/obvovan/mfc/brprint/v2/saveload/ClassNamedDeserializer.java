/*
 * Turns a JSON wrapper object with a CLASSNAME key and an INSTANCE key into an object of the class
 * registered under that name in an ElementClassMap. The map is given directly, or it comes from a
 * provider. The provider constructor also registers that provider as Gson's instance creator for
 * every mapped class, so the nested deserialize call on INSTANCE builds each object through the
 * provider. Those registrations only affect a Gson built from this builder afterwards.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.Map;

class ClassNamedDeserializer<T> implements JsonDeserializer<T> {
    private static final String TAG = ClassNamedDeserializer.class.getSimpleName();

    interface ClassMapProvider {
        ElementClassMap getClassMap();
    }

    private final ElementClassMap classMap;

    /**
     * The bound on A requires one object that both supplies the class map and creates instances,
     * since the same provider fills both roles below.
     */
    public <A extends ClassMapProvider & InstanceCreator<?>> ClassNamedDeserializer(GsonBuilder builder, A provider) {
        this(provider.getClassMap());
        // every known class is created through the provider
        for (Map.Entry<String, Class<?>> entry : classMap.entrySet()) {
            Class<?> cls = entry.getValue();
            builder.registerTypeAdapter(cls, provider);
        }
    }

    public ClassNamedDeserializer(ElementClassMap classMap) {
        this.classMap = classMap;
    }

    @Override
    public T deserialize(
            JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject objDevice = json.getAsJsonObject();

        // Both keys are required; a wrapper missing either one fails before any class lookup.
        if (!objDevice.has("CLASSNAME") || !objDevice.has("INSTANCE")) {
            throw new JsonParseException("key not found CLASSNAME or INSTANCE " + objDevice);
        }

        JsonPrimitive typeValue = objDevice.get("CLASSNAME").getAsJsonPrimitive();
        AppLog.debug(TAG, "deserialize " + typeOfT + " CLASSNAME=" + typeValue);
        // The lookup throws JsonParseException for an unmapped name, so cls is never null below.
        Class<?> cls = classMap.get(typeValue);

        JsonElement instanceValue = objDevice.get("INSTANCE");

        //noinspection unchecked
        T instance = (T) context.deserialize(instanceValue, cls);
        // Only an exact class match passes: a null result or an object of any other runtime class,
        // subclasses included, is rejected.
        if (instance == null || !cls.equals(instance.getClass())) {
            throw new JsonParseException("wrong instance " + instanceValue);
        }
        return instance;
    }

}
