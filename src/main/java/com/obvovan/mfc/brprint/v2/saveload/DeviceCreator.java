/*
 * Gson instance creator for devices. Instead of constructing objects itself, it asks the
 * provider's device factory for a device of the requested type, and Gson then fills that object's
 * fields. The classMap lists the five device classes that ClassNamedDeserializer accepts under
 * CLASSNAME and registers this creator for.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.DeviceBase;
import com.obvovan.mfc.brprint.v2.dev.EsDevice;
import com.obvovan.mfc.brprint.v2.dev.NfcDevice;
import com.obvovan.mfc.brprint.v2.dev.NoDevice;
import com.obvovan.mfc.brprint.v2.dev.StubDevice;
import com.obvovan.mfc.brprint.v2.dev.WifiDevice;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;

import lombok.Getter;

class DeviceCreator implements InstanceCreator<DeviceBase>, ClassNamedDeserializer.ClassMapProvider {

    // last instance handed out by createInstance
    private DeviceBase createdDevice;

    @Getter
    public final ElementClassMap classMap = new ElementClassMap()
            .put(NoDevice.class)
            .put(StubDevice.class)
            .put(WifiDevice.class)
            .put(NfcDevice.class)
            .put(EsDevice.class);

    private final DeviceFuncProvider provider;

    public DeviceCreator(DeviceFuncProvider provider) {
        this.provider = provider;
    }

    @Override
    public DeviceBase createInstance(Type type) {
        try {
            // A null type is reported as a parse error instead of being passed on to the factory.
            if(type == null) {
                throw new JsonParseException(DeviceCreator.class.getSimpleName() + ":can't create instance (type=null)");
            }
            createdDevice = provider.getDeviceFactory().createDevice(type);
            return createdDevice;
        } catch (IOException e) {
            // The factory's checked exceptions are wrapped in the unchecked JsonParseException so
            // they can leave Gson's callback; the suffixes 1 and 2 tell the two causes apart.
            throw new JsonParseException(DeviceCreator.class.getSimpleName() + ":can't create instance1 " + type, e);
        } catch (ClassNotFoundException e) {

            throw new JsonParseException(DeviceCreator.class.getSimpleName() + ":can't create instance2 " + type, e);
        }
    }

}
