/*
 * Turns a device list into one JSON object holding the default device's simple class name, the
 * default device, and an array of every device in the list.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a device list as {"CLASSNAME": the default device's class, "DEFAULT": the default
 * device, "INSTANCE": [the devices]}, the form DeviceListDeserializer reads.
 */
class DeviceListSerializer implements JsonSerializer<DeviceList> {

    public static final DeviceListSerializer INSTANCE = new DeviceListSerializer();

    @Override
    public JsonElement serialize(DeviceList src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        // The list must have a default device; a null default fails at getClass on the next line.
        DeviceBase defaultDevice = src.getDefault();
        json.addProperty("CLASSNAME", defaultDevice.getClass().getSimpleName());
        // Passing DeviceBase.class rather than the runtime class sends the device through whatever
        // Gson has registered for DeviceBase.
        json.add("DEFAULT", context.serialize(defaultDevice, DeviceBase.class));
        JsonArray devices = new JsonArray();
        for (DeviceBase device : src) {
            devices.add(context.serialize(device, DeviceBase.class));
        }
        json.add("INSTANCE", devices);
        return json;
    }
}
