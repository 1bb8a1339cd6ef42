/*
 * Loads JSON into an existing device list instead of creating a new one. It first sets the default
 * device, then merges the INSTANCE array into the list by UUID, and returns the same list object
 * that was passed to the constructor.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.DeviceFactory;
import com.obvovan.mfc.brprint.v2.dev.DeviceList;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.StubDevice;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

class DeviceListDeserializer implements JsonDeserializer<DeviceList> {

    private final DeviceList deviceList;
    private DeviceFactory deviceFactory;

    DeviceListDeserializer(DeviceList deviceList, DeviceFactory deviceFactory) {
        this.deviceList = deviceList;
        this.deviceFactory = deviceFactory;
    }

    @Override
    public DeviceList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();

        DeviceBase defaultDevice = null;
        JsonElement defaultDeviceElem = jsonObject.get("DEFAULT");
        // CLASSNAME decides the default: for the stub or no-device names the factory's own objects
        // are used and DEFAULT is ignored, and any other name has DEFAULT read as a DeviceBase
        // through the context.
        String cls = jsonObject.get("CLASSNAME").getAsString();
        if(StubDevice.class.getSimpleName().equals(cls)) {
            defaultDevice = deviceFactory.getStubDevice();
        } else if(NoDevice.class.getSimpleName().equals(cls)) {
            defaultDevice = deviceFactory.getNoDevice();
        } else {
            defaultDevice = context.deserialize(defaultDeviceElem, DeviceBase.class);
        }
        // A null default leaves the list's current default unchanged.
        if (defaultDevice != null) {
            deviceList.setDefault(defaultDevice);
        }

        // The anonymous TypeToken keeps the ArrayList<DeviceBase> element type, which a plain
        // class literal would lose.
        ArrayList<DeviceBase> devices = context.deserialize(jsonObject.get("INSTANCE"), new TypeToken<ArrayList<DeviceBase>>(){}.getType());
        if (devices != null) {
            for (DeviceBase device: devices) {
                // Merge by UUID: a known device replaces its entry at the same index, a new one is
                // appended, and devices absent from the JSON stay. For example, list [A, B] with
                // JSON [B', C] becomes [A, B', C].
                int index = deviceList.indexOfUuid(device.getUuid());
                if (index < 0) {
                    deviceList.add(device);
                } else {
                    deviceList.set(index, device);
                }
            }
        }

        return deviceList;
    }
}
