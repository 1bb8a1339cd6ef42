package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.SubFuncBase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a sub function list as the UUIDs of its functions; SubFuncListDeserializer links them to
 * the functions of the loaded list.
 */
class SubFuncListSerializer implements JsonSerializer<SubFuncBase.SubFuncList> {

    public static final SubFuncListSerializer INSTANCE = new SubFuncListSerializer();

    @Override
    public JsonElement serialize(SubFuncBase.SubFuncList src, Type typeOfSrc, JsonSerializationContext context) {
        JsonArray uuids = new JsonArray();
        for (FuncBase func : src) {
            // The array keeps the list's order. A function missing from the saved function list
            // leaves its UUID with nothing to link to on load.
            uuids.add(new JsonPrimitive(func.getUuid().toString()));
        }
        return uuids;
    }
}
