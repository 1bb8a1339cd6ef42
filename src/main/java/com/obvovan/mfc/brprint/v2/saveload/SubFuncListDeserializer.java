/*
 * Rebuilds a sub-function list from a JSON array of UUIDs. The list is attached to the function
 * FuncCreator created most recently, so it must be read while that parent function is being read.
 * Each UUID is resolved against the given FuncList, so every referenced function must already be
 * in it. The class serves as both the instance creator and the deserializer for the list type.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncList;
import com.obvovan.mfc.brprint.v2.dev.func.SubFuncBase;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.UUID;

class SubFuncListDeserializer implements InstanceCreator<SubFuncBase.SubFuncList>, JsonDeserializer<SubFuncBase.SubFuncList> {

    private final FuncCreator funcCreator;
    private final DeviceFuncProvider provider;
    private final FuncList funcList;

    public SubFuncListDeserializer(FuncCreator funcCreator, DeviceFuncProvider provider, FuncList funcList) {
        this.funcCreator = funcCreator;
        this.provider = provider;
        this.funcList = funcList;
    }


    @Override
    public SubFuncBase.SubFuncList createInstance(Type type) {
        final FuncBase func = funcCreator.getCreatedFunc();
        // The parent must be a SubFuncBase; otherwise the list has no owner and the read fails.
        if (func == null || !(func instanceof SubFuncBase)) {
            throw new JsonParseException("not found parent instance when create=" + type);
        }
        // Each new list gets the parent and the factory's null function.
        return new SubFuncBase.SubFuncList((SubFuncBase) func, provider.getFuncFactory().getNullFunc());
    }

    @Override
    public SubFuncBase.SubFuncList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final SubFuncBase.SubFuncList instance = createInstance(typeOfT);

        final JsonArray array = json.getAsJsonArray();
        final Iterator<JsonElement> it = array.iterator();
        while (it.hasNext()) {
            final JsonElement elem = it.next();
            // Each array element must parse as a UUID; a null result, such as from a JSON null
            // entry, stops the read.
            final UUID uuid = context.deserialize(elem, UUID.class);
            if (uuid == null) {
                throw new JsonParseException("not found FuncBase instance1=" + elem);
            }
            // An unknown UUID fails the whole read rather than being skipped, so a loaded list
            // never silently drops entries.
            if (!funcList.containsUuid(uuid)) {
                throw new JsonParseException("not found linked func. FuncList.containsUuid(" + uuid + ")");
            }
            // Adds the FuncList's own object, so the sub-list and FuncList share the same function
            // instances.
            instance.add(funcList.get(uuid));
        }
        return instance;
    }

}
