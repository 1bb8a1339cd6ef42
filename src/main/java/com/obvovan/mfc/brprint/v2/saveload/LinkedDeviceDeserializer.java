/*
 * Reads a device link stored as a UUID and returns the matching entry of the given device list, so
 * a link resolves to that list's object rather than to a copy.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceList;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.UUID;

class LinkedDeviceDeserializer implements JsonDeserializer<DeviceBase> {

    private final DeviceList deviceList;

    public LinkedDeviceDeserializer(DeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public DeviceBase deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final UUID uuid = context.deserialize(json, UUID.class);
		return deviceList.get(uuid);
    }
}
