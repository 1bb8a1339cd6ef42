/*
 * Creates scanner adapters for Gson from the Type chosen by name out of the two-entry class map.
 * The Wi-Fi adapter needs the factory's context and the connector, while the stub adapter needs
 * only the connector.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.GenericScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.scan.WifiScannerAdapter;
import com.obvovan.mfc.brprint.v2.dev.stub.StubScannerAdapter;
import com.obvovan.sdk.common.IConnector;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class GenericScannerCreator implements ClassNamedDeserializer.ClassNamedDeserializerInterface,
        InstanceCreator<GenericScannerAdapter> {

    public final ElementClassMap classMap = new ElementClassMap()
            .put(WifiScannerAdapter.class)
            .put(StubScannerAdapter.class);

    @Override public ElementClassMap getClassMap() {
        return classMap;
    }

    private final DeserializeFacrotyAdapter factory;
    private final IConnector connector;

    public GenericScannerCreator(DeserializeFacrotyAdapter factory, IConnector connector) {
        this.factory = factory;
        this.connector = connector;
    }


    @Override
    public GenericScannerAdapter createInstance(Type type) {
        // Types are compared with Class.equals, so each branch accepts only that exact class. Any
        // other Type, subclasses included, ends in JsonParseException.
        if (WifiScannerAdapter.class.equals(type)) {
            // The connector is checked per created scanner, not when the creator is built, so a
            // missing connector surfaces only when a scanner is deserialized.
            return new WifiScannerAdapter(factory.getContext(), Preconditions.checkNotNull(connector));
        } else
        if (StubScannerAdapter.class.equals(type)) {
            return new StubScannerAdapter(Preconditions.checkNotNull(connector));
        }
        throw new JsonParseException(GenericScannerCreator.class.getSimpleName() + "::" +
                                     "unknown type=" + type);
    }
}
