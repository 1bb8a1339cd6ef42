/*
 * Writes any object as a wrapper holding its simple class name under CLASSNAME and its plain Gson
 * tree under INSTANCE, and reads such wrappers back into connectors. Reading compares CLASSNAME
 * with the simple names of five connector classes and parses INSTANCE with a new plain Gson.
 * Adapters registered on the outer Gson are therefore not applied to the inner object in either
 * direction.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.generic.AppLog;
import com.obvovan.sdk.bluetooth.PJSeriesConnector;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.network.NetworkConnector;
import com.obvovan.sdk.network.NetworkDelayConnector;
import com.obvovan.sdk.network.PJSeriesNetConnector;
import com.obvovan.sdk.usb.UsbConnector;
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

class ConnectorTypeAdapter implements JsonSerializer<Object>, JsonDeserializer<IConnector> {

	/**
	 * Shared instance; the adapter holds no state, so one object can be registered wherever it is
	 * needed.
	 */
	public final static ConnectorTypeAdapter INSTANCE = new ConnectorTypeAdapter();

	private static final String TAG = ConnectorTypeAdapter.class.getSimpleName();

	@Override
	public IConnector deserialize(
			JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject objDevice = json.getAsJsonObject();

		if (!objDevice.has("CLASSNAME") || !objDevice.has("INSTANCE")) {
			throw new JsonParseException("key not found CLASSNAME or INSTANCE " + objDevice);
		}

		JsonPrimitive typeValue = objDevice.get("CLASSNAME").getAsJsonPrimitive();
		AppLog.debug(TAG, "deserialize " + typeOfT + " CLASSNAME=" + typeValue);

		// Matching is by simple name only, so a stored CLASSNAME must equal exactly what serialize
		// wrote from getSimpleName.
		if(typeValue.getAsString().equals(NetworkConnector.class.getSimpleName())){
			return new Gson().fromJson(objDevice.get("INSTANCE"), NetworkConnector.class);
		}
		else if(typeValue.getAsString().equals(NetworkDelayConnector.class.getSimpleName())){
			return new Gson().fromJson(objDevice.get("INSTANCE"), NetworkDelayConnector.class);
		}
		else if(typeValue.getAsString().equals(PJSeriesConnector.class.getSimpleName())){
			return new Gson().fromJson(objDevice.get("INSTANCE"), PJSeriesConnector.class);
		}
		else if(typeValue.getAsString().equals(PJSeriesNetConnector.class.getSimpleName())){
			return new Gson().fromJson(objDevice.get("INSTANCE"), PJSeriesNetConnector.class);
		}
		else if(typeValue.getAsString().equals(UsbConnector.class.getSimpleName())){
			return new Gson().fromJson(objDevice.get("INSTANCE"), UsbConnector.class);
		}
		// An unrecognised CLASSNAME gives null rather than an exception, so the connector field is
		// simply left empty.
		return null;
	}

	@Override
	public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject jsonValue = new JsonObject();
		String path = src.getClass().getSimpleName();
		// A new Gson has no registered adapters, so src is written field by field and never passes
		// back through this serializer.
		JsonElement jsonElement = new Gson().toJsonTree(src);
		jsonValue.addProperty("CLASSNAME", path);
		jsonValue.add("INSTANCE", jsonElement);
		return jsonValue;
	}
}
