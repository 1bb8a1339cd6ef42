/*
 * Builds DeviceBase objects for Gson while saved devices are read back. ClassNamedDeserializer can
 * pick one of the five device classes in the class map. createInstance then has the factory's
 * device factory build the matching device. Each device it returns is kept as the last instance,
 * so a later creator such as PhoenixControlTypeAdapter can use it as the parent of the objects
 * nested inside that device.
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

class DeviceBaseCreator implements ClassNamedDeserializer.ClassNamedDeserializerInterface,
        ParentGetterInterface, InstanceCreator<DeviceBase> {

    public final ElementClassMap classMap = new ElementClassMap()
            .put(NoDevice.class)
            .put(StubDevice.class)
            .put(WifiDevice.class)
            .put(NfcDevice.class)
            .put(EsDevice.class)
            ;

    @Override public ElementClassMap getClassMap() {
        return classMap;
    }

    @Override public DeviceBase getLastInstance() {
        return lastInstance;
    }

    /**
     * Set only when createDevice returns normally. A failed call leaves the previous device in
     * place, and the field stays null until the first success.
     */
    private DeviceBase lastInstance;

    @Override
    public DeviceBase createInstance(Type type) {
        try {
            // A null Type becomes a parse error here rather than being handed to the device
            // factory.
            if (type==null) {
                throw new JsonParseException(DeviceBaseCreator.class.getSimpleName() +
                                       ":can't create instance (type=null)");
            }
            return lastInstance = factory.getDeviceFactory().createDevice(type);
        } catch (IOException e) {
            // Checked failures from the device factory are wrapped in JsonParseException with the
            // cause kept. The "1" and "2" suffixes tell an I/O failure apart from a missing class.
            throw new JsonParseException(DeviceBaseCreator.class.getSimpleName() +
                                         ":can't create instance1 " + type, e);
        } catch (ClassNotFoundException e) {
            throw new JsonParseException(DeviceBaseCreator.class.getSimpleName() +
                                         ":can't create instance2 " + type, e);
        }
    }

    private final DeserializeFacrotyAdapter factory;

    public DeviceBaseCreator(DeserializeFacrotyAdapter factory) {
        this.factory = factory;
    }



}
