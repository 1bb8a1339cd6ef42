package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a device that a function refers to as its UUID only; LinkedDeviceDeserializer looks it
 * up in the loaded device list.
 */
class LinkedUuidSerializer implements JsonSerializer<DeviceBase> {

    public static final LinkedUuidSerializer INSTANCE = new LinkedUuidSerializer();

    @Override
    public JsonElement serialize(DeviceBase src, Type typeOfSrc, JsonSerializationContext context) {
        // Only the UUID is saved, none of the device's own fields. A device with a null UUID
        // throws here.
        return new JsonPrimitive(src.getUuid().toString());
    }
}
