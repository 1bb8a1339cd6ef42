/*
 * Creates PhoenixControl objects for Gson by tying each one to the object most recently built by
 * the parent creator, so the parent must be deserialized before the control inside it.
 */
package com.obvovan.mfc.brprint.v2.saveload;

import com.obvovan.mfc.phoenix.PhoenixControl;
import com.obvovan.mfc.phoenix.serio.SerioControl;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PhoenixControlTypeAdapter implements InstanceCreator<PhoenixControl> {

    private final static String TAG = PhoenixControlTypeAdapter.class.getSimpleName()+"";

    private final ParentGetterInterface parentCreator;
    private final DeserializeFacrotyAdapter factory;
    PhoenixControlTypeAdapter(ParentGetterInterface parentCreator, DeserializeFacrotyAdapter factory) {
        this.parentCreator = parentCreator;
        this.factory = factory;
    }

    @Override
    public PhoenixControl createInstance(Type type) {
        final Object parent = parentCreator!=null ? parentCreator.getLastInstance() : null;
        // Fails when there is no parent creator, no parent yet, or a parent that is not a
        // SerioControl.ConfigInterface, the type the PhoenixControl constructor takes.
        if (parent==null || !(parent instanceof SerioControl.ConfigInterface)) {
            throw new JsonParseException(TAG + ":deserialize parent instance wrong.");
        }
        // The second constructor argument is always passed as null here.
        return new PhoenixControl((SerioControl.ConfigInterface)parent, null);
    }
}
