/*
 * Wraps copy capabilities the same way connectors are wrapped: the simple class name goes under
 * CLASSNAME and a plain Gson tree under INSTANCE. Reading accepts only the CopyCapability name and
 * returns null for any other name.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.sdk.remotecopy.capability.CopyCapability;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CopyCapabilityAdapter implements JsonSerializer<Object>, JsonDeserializer<CopyCapability> {


    public final static CopyCapabilityAdapter INSTANCE = new CopyCapabilityAdapter();

	private static final String TAG = CopyCapabilityAdapter.class.getSimpleName();

	@Override
	public CopyCapability deserialize(
			JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject objDevice = json.getAsJsonObject();

		if (!objDevice.has("CLASSNAME") || !objDevice.has("INSTANCE")) {
			throw new JsonParseException("key not found CLASSNAME or INSTANCE " + objDevice);
		}

		JsonPrimitive typeValue = objDevice.get("CLASSNAME").getAsJsonPrimitive();
		AppLog.debug(TAG, "deserialize " + typeOfT + " CLASSNAME=" + typeValue);

		// A wrapper written from a subclass carries the subclass name, so it fails this test and
		// reads back as null.
		if(typeValue.getAsString().equals(CopyCapability.class.getSimpleName())){
			return new Gson().fromJson(objDevice.get("INSTANCE"), CopyCapability.class);
		}

		return null;
	}

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonValue = new JsonObject();
        String path = src.getClass().getSimpleName();
        // A new plain Gson ignores adapters registered elsewhere, so this serializer is not
        // re-entered for src.
        JsonElement jsonElement = new Gson().toJsonTree(src);
        jsonValue.addProperty("CLASSNAME", path);
        jsonValue.add("INSTANCE", jsonElement);
        return jsonValue;
    }

}
