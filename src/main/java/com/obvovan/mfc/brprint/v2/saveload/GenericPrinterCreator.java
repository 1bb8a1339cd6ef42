/*
 * Creates printer adapters for Gson from the Type chosen by name out of the two-entry class map.
 * The Wi-Fi adapter gets the context from the deserialize factory plus the connector, while the
 * stub adapter gets only the connector.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.annotations.Preconditions;
import com.obvovan.mfc.brprint.v2.dev.GenericPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.print.WifiPrinterAdapter;
import com.obvovan.mfc.brprint.v2.dev.stub.StubPrinterAdapter;
import com.obvovan.sdk.common.IConnector;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class GenericPrinterCreator implements ClassNamedDeserializer.ClassNamedDeserializerInterface,
        InstanceCreator<GenericPrinterAdapter> {

    public final ElementClassMap classMap = new ElementClassMap()
            .put(WifiPrinterAdapter.class)
            .put(StubPrinterAdapter.class);

    @Override public ElementClassMap getClassMap() {
        return classMap;
    }

    private final DeserializeFacrotyAdapter factory;
    private final IConnector connector;

    public GenericPrinterCreator(DeserializeFacrotyAdapter factory, IConnector connector) {
        this.factory = factory;
        this.connector = connector;
    }


    @Override
    public GenericPrinterAdapter createInstance(Type type) {
         // Matching uses Class.equals, so only these exact classes are accepted. A subclass or a
         // parameterized Type falls through to the exception below.
         if (WifiPrinterAdapter.class.equals(type)) {
             // The connector goes through Preconditions.checkNotNull here rather than in the
             // constructor, so a creator built without one is only checked once a printer is
             // actually created.
             return new WifiPrinterAdapter(factory.getContext(), Preconditions.checkNotNull(connector));
        } else
        if (StubPrinterAdapter.class.equals(type)) {
            return new StubPrinterAdapter(Preconditions.checkNotNull(connector));
        }
        throw new JsonParseException(GenericPrinterCreator.class.getSimpleName() + "::" +
                                     "unknown type=" + type);
    }
}
