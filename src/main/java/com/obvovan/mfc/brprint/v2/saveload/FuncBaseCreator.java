/*
 * Supplies FuncBase objects to Gson while device functions are deserialized.
 * ClassNamedDeserializer can pick one of the nine function classes through getClassMap.
 * createInstance does not construct the object itself; it asks the FuncFactory given at
 * construction for the function matching that Type. The result of each lookup is remembered for
 * getLastInstance.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.brprint.v2.dev.func.CopyFunc;
import com.obvovan.mfc.brprint.v2.dev.func.EWSFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxRxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FaxTxFunc;
import com.obvovan.mfc.brprint.v2.dev.func.FuncBase;
import com.obvovan.mfc.brprint.v2.dev.func.FuncFactory;
import com.obvovan.mfc.brprint.v2.dev.func.NullFunc;
import com.obvovan.mfc.brprint.v2.dev.func.PrintFunc;
import com.obvovan.mfc.brprint.v2.dev.func.ScanFunc;
import com.obvovan.mfc.brprint.v2.dev.func.SettingFunc;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class FuncBaseCreator implements ClassNamedDeserializer.ClassMapProvider,
        InstanceCreator<FuncBase> {

    public final ElementClassMap classMap = new ElementClassMap()
            .put(CopyFunc.class)
            .put(FaxFunc.class)
            .put(FaxRxFunc.class)
            .put(FaxTxFunc.class)
            .put(NullFunc.class)
            .put(PrintFunc.class)
            .put(ScanFunc.class)
            .put(SettingFunc.class)
            .put(EWSFunc.class);

    @Override public ElementClassMap getClassMap() {
        return classMap;
    }

    private FuncBase lastInstance;

    public FuncBase getLastInstance() {
        return lastInstance;
    }

    private final FuncFactory funcFactory;

    public FuncBaseCreator(FuncFactory funcFactory) {
        this.funcFactory = funcFactory;
    }


    @Override
    public FuncBase createInstance(Type type) {
        FuncBase base = funcFactory.findFunc(type);
        // Recorded before the null check, so a failed lookup resets the last instance to null
        // instead of keeping the previous function.
        lastInstance = base;
        // A Type the factory cannot match ends deserialization with JsonParseException rather than
        // giving Gson a null instance.
        if (base == null) {
            throw new JsonParseException("can't create func=" + type);
        }
        return base;
    }
}
