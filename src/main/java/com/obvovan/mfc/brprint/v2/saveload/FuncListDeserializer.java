package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncList;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Fills the FuncList passed in, rather than a new one: each saved function replaces the one with
 * the same UUID, or is appended. The functions are read through the ClassNamedDeserializer
 * registered for ClassNamedDeserializer.class.
 */
class FuncListDeserializer implements JsonDeserializer<FuncList> {

    /**
     * The caller's list: deserialize changes it in place and returns that same object.
     */
    private final FuncList funcList;

    FuncListDeserializer(FuncList funcList) {
        this.funcList = funcList;
    }

    @Override
    public FuncList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsJsonArray throws IllegalStateException when the saved value is not an array.
        for (JsonElement elem : json.getAsJsonArray()) {
            // A JSON null element reads as null and fails the whole load rather than being
            // skipped.
            FuncBase func = context.deserialize(elem, ClassNamedDeserializer.class);
            if (func == null) {
                throw new JsonParseException("can't read func " + elem);
            }
            // When two saved entries share a UUID, the later one wins.
            int index = funcList.indexOfUuid(func.getUuid());
            if (index < 0) {
                funcList.add(func);
            } else {
                funcList.set(index, func);
            }
        }
        return funcList;
    }
}
