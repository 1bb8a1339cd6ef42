package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Builds the serializer of a function list: an array of {"CLASSNAME", "INSTANCE"} objects, one
 * per function whose class is marked @SerializeOption with serialize true. Functions that are
 * rebuilt from the device at every start (plugins, the null function) are left out.
 */
class FuncListSerializer {

    /**
     * A class without the annotation is left out, as is one whose serialize() is false.
     */
    static boolean isSerialized(Class<?> cls) {
        SerializeOption option = cls.getAnnotation(SerializeOption.class);
        return option != null && option.serialize();
    }

    /**
     * Each call gives a new serializer; it holds no state.
     */
    public JsonSerializer<FuncList> create() {
        return new JsonSerializer<FuncList>() {
            @Override
            public JsonElement serialize(FuncList src, Type typeOfSrc, JsonSerializationContext context) {
                JsonArray funcs = new JsonArray();
                for (FuncBase func : src) {
                    if (isSerialized(func.getClass())) {
                        // Serialized as FuncBase, so the adapter for the base type writes the
                        // class-named wrapper.
                        funcs.add(context.serialize(func, FuncBase.class));
                    }
                }
                return funcs;
            }
        };
    }
}
